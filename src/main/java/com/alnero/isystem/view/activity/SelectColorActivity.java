/*
 * Lets the user pick the light colour for one command, taken from the launching intent, and hands
 * the choice to a presenter that saves it. The carousel's adapter and the selection both come from
 * the same list built in getColorList, so an adapter position indexes straight into that list. The
 * presenter reports back through the connecting, failure, Bluetooth-off and success callbacks,
 * which drive the dialogs and close the screen.
 */
package com.alnero.isystem.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnero.isystem.R;
import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.presenter.IPresenter;
import com.alnero.isystem.presenter.SelectColorPresenter;
import com.alnero.isystem.util.AppConstants;
import com.alnero.isystem.util.ViewUtils;
import com.alnero.isystem.view.IVIew;
import com.alnero.isystem.view.adapter.ColorOptionAdapter;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.List;

public class SelectColorActivity extends AppCompatActivity
        implements IVIew.SelectColor, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
        DiscreteScrollView.ScrollListener<RecyclerView.ViewHolder> {

    /**
     * Built once in setupView and shared with the adapter, so carousel position N is
     * colors.get(N): 0 is RED, 6 is WHITE.
     */
    private List<ColorLight> colors;
    private AlertDialog mConnectingView;
    private IPresenter.SelectColor mPresenter;
    /**
     * The colour that Save sends; null until setupView reads the intent or the carousel reports an
     * item, and Save does nothing while it is null.
     */
    private ColorLight colorLightSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_color);
        setupView();
        // Built after setupView, which is enough because the button listeners only read mPresenter
        // when clicked.
        mPresenter = new SelectColorPresenter(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupView() {
        // Must run before the adapter is created, because the adapter and onCurrentItemChanged
        // share this list.
        colors = getColorList();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DiscreteScrollView scrollView = findViewById(R.id.discrete_scrollview);
        scrollView.setAdapter(new ColorOptionAdapter(colors, this));
        scrollView.addScrollListener(this);
        scrollView.addOnItemChangedListener(this);

        AppCompatButton saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an intent and before any carousel change this is still null, so a tap is
                // ignored rather than passing null to the presenter.
                if (colorLightSelected != null) {
                    mPresenter.saveColor(colorLightSelected);
                }
            }
        });

        AppCompatButton removeButton = findViewById(R.id.btn_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a color means saving black for the command
                ColorLight colorLight = new ColorLight(ColorLight.Command.fromValue(getIntent().getStringExtra(AppConstants.KEY_COMMAND)),
                                                       ColorLight.Colors.BLACK);
                mPresenter.saveColor(colorLight);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            String command = intent.getStringExtra(AppConstants.KEY_COMMAND);

            // The string resource holds a "$color" placeholder, which is replaced with the raw
            // command text.
            String instruction = getString(R.string.set_color_to_functions);
            instruction = instruction.replace("$color", command);
            TextView tvInstruction = findViewById(R.id.tv_instruction);
            tvInstruction.setText(instruction);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(command);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // With no extra this is 0, the first carousel item; the same integer serves as the
            // scroll position and as the value given to Colors.fromInt.
            int selectedColor = intent.getIntExtra(AppConstants.KEY_COLOR, 0);
            scrollView.scrollToPosition(selectedColor);

            // Preselects the colour from the intent so that Save works even if the user never
            // scrolls.
            colorLightSelected = new ColorLight(ColorLight.Command.fromValue(command),
                                                ColorLight.Colors.fromInt(selectedColor));
        }
    }

    /**
     * Every entry carries the same command, so the items differ only by colour, in the order RED,
     * GREEN, BLUE, YELLOW, MAGENTA, CYAN, WHITE. Black is left out because Remove uses it.
     */
    private List<ColorLight> getColorList() {
        List<ColorLight> colorLights = new ArrayList<>();

        ColorLight.Command command = ColorLight.Command.fromValue(getIntent().getStringExtra(AppConstants.KEY_COMMAND));

        colorLights.add(new ColorLight(command, ColorLight.Colors.RED));
        colorLights.add(new ColorLight(command, ColorLight.Colors.GREEN));
        colorLights.add(new ColorLight(command, ColorLight.Colors.BLUE));
        colorLights.add(new ColorLight(command, ColorLight.Colors.YELLOW));
        colorLights.add(new ColorLight(command, ColorLight.Colors.MAGENTA));
        colorLights.add(new ColorLight(command, ColorLight.Colors.CYAN));
        colorLights.add(new ColorLight(command, ColorLight.Colors.WHITE));

        return colorLights;
    }

    @Override
    public void onScroll(float scrollPosition, int currentIndex, int newIndex, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
        // During a swipe it dims the outgoing item to 0.4 alpha and brings the incoming item to
        // full alpha; it skips when either holder is not yet bound.
        if (currentHolder != null && newCurrent != null) {
            ((ColorOptionAdapter.ColorOptionViewHolder) currentHolder).setAlpha(0.4f);
            ((ColorOptionAdapter.ColorOptionViewHolder) newCurrent).setAlpha(1f);
        }
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        if (viewHolder != null) {
            ((ColorOptionAdapter.ColorOptionViewHolder) viewHolder).setAlpha(1f);
        }

        // When the carousel settles on position 2, for example, the selection becomes the BLUE
        // entry for this screen's command.
        colorLightSelected = colors.get(adapterPosition);
    }

    @Override
    public void showConnectingView() {
        // The dialog is kept so that each of the later callbacks can close it.
        mConnectingView = ViewUtils.showConnectingDialog(this);
    }

    @Override
    public void dismissConnectingView() {
        if (mConnectingView != null) {
            mConnectingView.dismiss();
        }
    }

    @Override
    public void showConnectionFailedView() {
        if (mConnectingView != null) {
            mConnectingView.dismiss();
        }

        // The retry button asks the presenter to reconnect; cancel only closes the alert, and the
        // chosen colour is not resent.
        ViewUtils.showAlertDialog(this,
                getString(R.string.connection_failed),
                R.string.try_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.connectBluetooth();
                        dialog.dismiss();
                    }
                },
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void showBluetoothOffView() {
        if (mConnectingView != null) {
            mConnectingView.dismiss();
        }

        ViewUtils.showAlertDialog(SelectColorActivity.this,
                getString(R.string.bluetooth_off),
                R.string.try_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This dialog offers only a retry, which closes it first and then asks the
                        // presenter to connect.
                        mPresenter.connectBluetooth();
                    }
                });
    }

    @Override
    public void showSuccessView() {
        // A save that succeeds closes the screen and returns to the caller.
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
