/*
 * Edits the three stored memory presets for four corner heights (front left, front right, back
 * left, back right) and passes every user action to a MemorySettingsPresenter by view id. The
 * presenter then drives the screen through the IVIew.MemorySettings callbacks. It highlights the
 * field being edited, steps its value up or down, reads values back, and shows connecting, failure
 * and success messages. The up and down buttons fire once on press and then repeat on a timer
 * until release. The presenter keeps the unsaved-edits flag, and leaving the screen while editing
 * asks for confirmation first.
 */
package com.alnero.isystem.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnero.isystem.R;
import com.alnero.isystem.model.enums.ISystemCommand;
import com.alnero.isystem.presenter.IPresenter;
import com.alnero.isystem.presenter.MemorySettingsPresenter;
import com.alnero.isystem.util.AppConstants;
import com.alnero.isystem.util.ViewUtils;
import com.alnero.isystem.view.IVIew;

public class MemorySettingsActivity extends AppCompatActivity implements View.OnClickListener, IVIew.MemorySettings {

    private Button btnMemoryOne;
    private Button btnMemoryTwo;
    private Button btnMemoryThree;
    private Button btnSave;
    private Button btnTest;

    private TextView tvFrontLeft;
    private TextView tvFrontRight;
    private TextView tvBackLeft;
    private TextView tvBackRight;

    private Button btnUp;
    private Button btnDown;

    /**
     * Created in onCreate after the views are bound and their listeners set. Every click, touch
     * repeat and dialog button routes through it.
     */
    private IPresenter.MemorySettings mPresenter;
    /**
     * Holds the last connecting dialog shown. It stays null until showConnectingView runs, which
     * is why the dismiss paths check for null.
     */
    private AlertDialog mConnectingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.memories));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Binding and listener setup happen before the presenter exists, so any view callback the
        // presenter makes from its onCreate finds the fields already set.
        bindViews();
        setupView();

        mPresenter = new MemorySettingsPresenter(this);
        mPresenter.onCreate();
    }

    /**
     * Looks up every control from activity_memory_settings. It must run before setupView, which
     * dereferences these fields.
     */
    private void bindViews() {
        btnMemoryOne = findViewById(R.id.btn_memory_one);
        btnMemoryTwo = findViewById(R.id.btn_memory_two);
        btnMemoryThree = findViewById(R.id.btn_memory_three);

        tvFrontLeft = findViewById(R.id.tv_left_front);
        tvFrontRight = findViewById(R.id.tv_right_front);
        tvBackLeft = findViewById(R.id.tv_left_back);
        tvBackRight = findViewById(R.id.tv_right_back);

        btnUp = findViewById(R.id.btn_up);
        btnDown = findViewById(R.id.btn_down);
        btnSave = findViewById(R.id.btn_save);
        btnTest = findViewById(R.id.btn_test);
    }

    private void setupView() {
        btnMemoryOne.setOnClickListener(this);
        btnMemoryTwo.setOnClickListener(this);
        btnMemoryThree.setOnClickListener(this);

        // The height fields are clickable so the presenter can pick which one the up and down
        // buttons act on.
        tvFrontLeft.setOnClickListener(this);
        tvFrontRight.setOnClickListener(this);
        tvBackLeft.setOnClickListener(this);
        tvBackRight.setOnClickListener(this);

        // Each button gets its own listener instance because the listener keeps per-press state in
        // its handler and runnable. With one shared instance, a press on the second button would
        // be ignored while the first is held.
        btnUp.setOnTouchListener(new OnTouchListener());
        btnDown.setOnTouchListener(new OnTouchListener());
        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);
    }

    /**
     * Applies a stored memory to the screen. It highlights the memory's button, fills the four
     * heights, moves the highlight back to front left, then tells the presenter which save command
     * now applies. An id other than the three memory buttons still gets memory one styling from
     * setViewSelected, but no command is sent to the presenter.
     */
    private void resetToMemory(int memoryId, final String height_front_left, final String height_front_right, final String height_back_left, final String height_back_right) {
        setViewSelected(memoryId,
                height_front_left,
                height_front_right,
                height_back_left,
                height_back_right
        );
        resetTextViews(height_front_left, height_front_right, height_back_left, height_back_right);
        switch (memoryId) {
            case R.id.btn_memory_one:
                mPresenter.setMemorySelected(ISystemCommand.SAVE_MEMORY_ONE);
                break;
            case R.id.btn_memory_two:
                mPresenter.setMemorySelected(ISystemCommand.SAVE_MEMORY_TWO);
                break;
            case R.id.btn_memory_three:
                mPresenter.setMemorySelected(ISystemCommand.SAVE_MEMORY_THREE);
                break;
        }
    }

    /**
     * Fills the four height fields with the memory passed. It always moves the highlight back to
     * front left and reports that field to the presenter as the last one selected.
     */
    private void resetTextViews(String heightFrontLeft, String heightFrontRight, String heightBackLeft, String heightBackRight) {
        tvFrontLeft.setText(heightFrontLeft);
        tvFrontRight.setText(heightFrontRight);
        tvBackLeft.setText(heightBackLeft);
        tvBackRight.setText(heightBackRight);
        // Converts 12 dp to pixels for the current density. Setting a background resource can
        // replace a view's padding with the drawable's, so the padding is set again after the
        // selected background.
        final int dp = ViewUtils.convertDpToPixel(this, 12);
        tvFrontLeft.setBackgroundResource(R.drawable.background_height_selected);
        tvFrontLeft.setPadding(dp, dp, dp, dp);
        tvFrontRight.setBackgroundResource(R.drawable.background_height);
        tvBackLeft.setBackgroundResource(R.drawable.background_height);
        tvBackRight.setBackgroundResource(R.drawable.background_height);
        mPresenter.setLastPositionSelected(R.id.tv_left_front);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It either finishes directly or finishes only after the user
        // confirms discarding the edits.
        if(mPresenter.isEditing()) {
            showConfirmDiscardViewAndFinish();
        }else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow follows the same rule as the back key.
        if(item.getItemId() == android.R.id.home) {
            if(mPresenter.isEditing()) {
                showConfirmDiscardViewAndFinish();
            }else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // No branching happens here: the presenter decides what each id means, covering the memory
        // buttons, height fields, save and test.
        mPresenter.onClick(view.getId());
    }

    /**
     * Moves the selected background to one of the four height fields and resets the other three.
     * An id outside the four leaves all backgrounds unchanged.
     */
    @Override
    public void setViewSelected(int id) {
        final int dp = ViewUtils.convertDpToPixel(this, 12);
        switch (id) {
            case R.id.tv_left_front:
                tvFrontLeft.setBackgroundResource(R.drawable.background_height_selected);
                tvFrontLeft.setPadding(dp, dp, dp, dp);
                tvFrontRight.setBackgroundResource(R.drawable.background_height);
                tvBackLeft.setBackgroundResource(R.drawable.background_height);
                tvBackRight.setBackgroundResource(R.drawable.background_height);
                break;
            case R.id.tv_right_front:
                tvFrontRight.setBackgroundResource(R.drawable.background_height_selected);
                tvFrontRight.setPadding(dp, dp, dp, dp);
                tvFrontLeft.setBackgroundResource(R.drawable.background_height);
                tvBackLeft.setBackgroundResource(R.drawable.background_height);
                tvBackRight.setBackgroundResource(R.drawable.background_height);
                break;
            case R.id.tv_left_back:
                tvBackLeft.setBackgroundResource(R.drawable.background_height_selected);
                tvBackLeft.setPadding(dp, dp, dp, dp);
                tvFrontLeft.setBackgroundResource(R.drawable.background_height);
                tvFrontRight.setBackgroundResource(R.drawable.background_height);
                tvBackRight.setBackgroundResource(R.drawable.background_height);
                break;
            case R.id.tv_right_back:
                tvBackRight.setBackgroundResource(R.drawable.background_height_selected);
                tvBackRight.setPadding(dp, dp, dp, dp);
                tvFrontLeft.setBackgroundResource(R.drawable.background_height);
                tvFrontRight.setBackgroundResource(R.drawable.background_height);
                tvBackLeft.setBackgroundResource(R.drawable.background_height);
                break;
        }
    }

    /**
     * Every branch first refills the height fields and resets their highlight. It then gives one
     * memory button its pressed drawable and the other two their selector drawables. An unknown id
     * is styled as memory one.
     */
    @Override
    public void setViewSelected(int id, String heightFrontLeft, String heightFrontRight, String heightBackLeft, String heightBackRight) {
        switch (id) {
            case R.id.btn_memory_one:
                resetTextViews(heightFrontLeft, heightFrontRight, heightBackLeft, heightBackRight);
                btnMemoryOne.setBackgroundResource(R.drawable.ic_btn_mem_one_pressed);
                btnMemoryTwo.setBackgroundResource(R.drawable.selector_memory_two);
                btnMemoryThree.setBackgroundResource(R.drawable.selector_memory_three);
                break;
            case R.id.btn_memory_two:
                resetTextViews(heightFrontLeft, heightFrontRight, heightBackLeft, heightBackRight);
                btnMemoryOne.setBackgroundResource(R.drawable.selector_memory_one);
                btnMemoryTwo.setBackgroundResource(R.drawable.ic_btn_mem_two_pressed);
                btnMemoryThree.setBackgroundResource(R.drawable.selector_memory_three);
                break;
            case R.id.btn_memory_three:
                resetTextViews(heightFrontLeft, heightFrontRight, heightBackLeft, heightBackRight);
                btnMemoryOne.setBackgroundResource(R.drawable.selector_memory_one);
                btnMemoryTwo.setBackgroundResource(R.drawable.selector_memory_two);
                btnMemoryThree.setBackgroundResource(R.drawable.ic_btn_mem_three_pressed);
                break;
            default:
                resetTextViews(heightFrontLeft, heightFrontRight, heightBackLeft, heightBackRight);
                btnMemoryOne.setBackgroundResource(R.drawable.ic_btn_mem_one_pressed);
                btnMemoryTwo.setBackgroundResource(R.drawable.selector_memory_two);
                btnMemoryThree.setBackgroundResource(R.drawable.selector_memory_three);
                break;
        }
    }

    /**
     * Reads the field's text as an integer and writes back one more, so "40" becomes "41". Text
     * that is not a whole number throws NumberFormatException, and no range is enforced here.
     */
    @Override
    public void upValue(int id) {
        switch (id) {
            case R.id.tv_left_front:
                int leftFront = Integer.valueOf(tvFrontLeft.getText().toString());
                leftFront++;
                tvFrontLeft.setText(String.valueOf(leftFront));
                break;
            case R.id.tv_left_back:
                int leftBack = Integer.valueOf(tvBackLeft.getText().toString());
                leftBack++;
                tvBackLeft.setText(String.valueOf(leftBack));
                break;
            case R.id.tv_right_front:
                int rightFront = Integer.valueOf(tvFrontRight.getText().toString());
                rightFront++;
                tvFrontRight.setText(String.valueOf(rightFront));
                break;
            case R.id.tv_right_back:
                int rightBack = Integer.valueOf(tvBackRight.getText().toString());
                rightBack++;
                tvBackRight.setText(String.valueOf(rightBack));
                break;
        }
    }

    /**
     * Works like upValue in reverse: "40" becomes "39" and "0" becomes "-1", with the same parsing
     * rule.
     */
    @Override
    public void downValue(int id) {
        switch (id) {
            case R.id.tv_left_front:
                int leftFront = Integer.valueOf(tvFrontLeft.getText().toString());
                leftFront--;
                tvFrontLeft.setText(String.valueOf(leftFront));
                break;
            case R.id.tv_left_back:
                int leftBack = Integer.valueOf(tvBackLeft.getText().toString());
                leftBack--;
                tvBackLeft.setText(String.valueOf(leftBack));
                break;
            case R.id.tv_right_front:
                int rightFront = Integer.valueOf(tvFrontRight.getText().toString());
                rightFront--;
                tvFrontRight.setText(String.valueOf(rightFront));
                break;
            case R.id.tv_right_back:
                int rightBack = Integer.valueOf(tvBackRight.getText().toString());
                rightBack--;
                tvBackRight.setText(String.valueOf(rightBack));
                break;
        }
    }

    /**
     * Parses the chosen field's text. An id outside the four height fields returns 0, which looks
     * the same as a field that holds 0.
     */
    @Override
    public int getHeightValue(int id) {
        int height = 0;
        switch (id) {
            case R.id.tv_left_front:
                height = Integer.valueOf(tvFrontLeft.getText().toString());
                break;
            case R.id.tv_left_back:
                height = Integer.valueOf(tvBackLeft.getText().toString());
                break;
            case R.id.tv_right_front:
                height = Integer.valueOf(tvFrontRight.getText().toString());
                break;
            case R.id.tv_right_back:
                height = Integer.valueOf(tvBackRight.getText().toString());
                break;
        }
        return height;
    }

    /**
     * Asks before throwing away unsaved edits when switching memory. Yes loads the given memory
     * and clears the editing flag; no closes the dialog and keeps the edits and current selection.
     */
    @Override
    public void showConfirmDiscardView(final int memoryId, final String height_front_left, final String height_front_right, final String height_back_left, final String height_back_right) {
        ViewUtils.showAlertDialog(this, getString(R.string.ask_confirm_discard), R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetToMemory(memoryId, height_front_left, height_front_right, height_back_left, height_back_right);
                // By this point resetToMemory has already told the presenter the new memory and
                // selected position.
                mPresenter.setEditing(false);
                dialogInterface.dismiss();
            }
        }, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    private void showConfirmDiscardViewAndFinish() {
        // Yes finishes the activity and drops the edits; no leaves the screen as it was.
        ViewUtils.showAlertDialog(this, getString(R.string.ask_confirm_discard), R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                dialogInterface.dismiss();
            }
        }, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    @Override
    public void showConnectingView() {
        // Keeps the returned dialog so the failure, Bluetooth-off and dismiss paths can close it.
        mConnectingView = ViewUtils.showConnectingDialog(this);
    }

    @Override
    public void showConnectionFailedView() {
        // The connecting dialog is closed first, so only the error dialog remains on screen.
        if (null != mConnectingView) {
            mConnectingView.dismiss();
        }
        ViewUtils.showAlertDialog(this, getString(R.string.connection_failed), R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Try again restarts the Bluetooth connection through the presenter.
                mPresenter.connectBluetooth();
                dialogInterface.dismiss();
            }
        }, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    @Override
    public void showBluetoothOffView() {
        if (null != mConnectingView) {
            mConnectingView.dismiss();
        }
        // This dialog offers only the retry button, with no cancel choice.
        ViewUtils.showAlertDialog(this, getString(R.string.bluetooth_off), R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mPresenter.connectBluetooth();
            }
        });
    }

    @Override
    public void dismissConnectingView() {
        if (mConnectingView != null) {
            mConnectingView.dismiss();
        }
    }

    @Override
    public void showSuccessView(ISystemCommand command) {
        // Maps the saved memory to its message. Any other command leaves the message empty, and
        // the snackbar is still shown.
        String message = "";
        switch (command) {
            case SAVE_MEMORY_ONE:
                message = getString(R.string.memory_1_record_successfully);
                break;
            case SAVE_MEMORY_TWO:
                message = getString(R.string.memory_2_record_successfully);
                break;
            case SAVE_MEMORY_THREE:
                message = getString(R.string.memory_3_record_successfully);
                break;
        }
        // The snackbar is anchored to android.R.id.content, the root of the activity's content.
        ViewUtils.showSnackbar(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
    }

    @Override
    public Context getContext() {
        // Lets the presenter use this activity as its Context.
        return this;
    }

    // Repeats the presenter click while the button is held down
    class OnTouchListener implements View.OnTouchListener {

        /**
         * Non-null only while a finger is down, so it doubles as the pressed flag checked on each
         * event. It is created on the thread handling the touch, the UI thread, so the repeats run
         * there too.
         */
        private Handler mHandler;
        /**
         * Built fresh on each press in performFirstTouch, so it carries the view that was pressed.
         */
        private CustomRunnable mAction;

        private OnTouchListener() {}

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second ACTION_DOWN while the button is still held is consumed and ignored.
                    if (mHandler != null) return true;
                    // The first step fires at once. The first repeat waits TRIGGER_FREQUENCY, and
                    // later repeats use TRIGGER_FREQUENCY_MEMORY_SETTINGS.
                    performFirstTouch(view);
                    mHandler = new Handler();
                    mHandler.postDelayed(mAction, AppConstants.TRIGGER_FREQUENCY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A release with no recorded press is consumed and ignored.
                    if (mHandler == null) return true;
                    // Removing the pending runnable before clearing the handler stops the repeat.
                    // Both run on the UI thread, so run() cannot fire after this point.
                    mHandler.removeCallbacks(mAction);
                    mHandler = null;
                    break;
            }
            // Returning false lets the button's own touch handling still run, such as its pressed
            // state.
            return false;
        }

        private void performFirstTouch(View view) {
            mAction = new CustomRunnable(view);
            mPresenter.onClick(view.getId());
        }

        private void performTouch(View view) {
            mPresenter.onClick(view.getId());
        }

        /**
         * Holds the pressed view so every repeat sends the same id to the presenter.
         */
        class CustomRunnable implements Runnable {

            private View view;

            CustomRunnable(View view) {
                this.view = view;
            }

            @Override
            public void run() {
                performTouch(view);
                // Reschedules itself until ACTION_UP or ACTION_CANCEL removes it.
                mHandler.postDelayed(this, AppConstants.TRIGGER_FREQUENCY_MEMORY_SETTINGS);
            }
        }
    }
}
