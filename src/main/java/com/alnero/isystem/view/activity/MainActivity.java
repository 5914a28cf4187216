/*
 * Runs the main control screen for a Bluetooth-connected system and passes user input to an
 * IPresenter.Main, which calls back through the IVIew.Main methods to redraw buttons and show
 * dialogs and snackbars. Each command button carries an ISystemCommand tag set in bindViews. The
 * inner OnTouchListener reads that tag, sends a first command on press and then repeats it on a
 * Handler while the button is held. onCreate reads the pulse, auto and control-type settings,
 * binds and sets up the views, then creates the presenter, and onResume rereads settings before
 * refreshing every button drawable. Most presenter-facing methods wrap their work in runOnUiThread
 * so they can be called from any thread.
 */
package com.alnero.isystem.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alnero.isystem.R;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.controller.SystemController;
import com.alnero.isystem.model.enums.ISystemCommand;
import com.alnero.isystem.model.enums.MemoryMapper;
import com.alnero.isystem.presenter.IPresenter;
import com.alnero.isystem.presenter.MainPresenter;
import com.alnero.isystem.util.AppConstants;
import com.alnero.isystem.util.ExifUtil;
import com.alnero.isystem.util.FileUtils;
import com.alnero.isystem.util.ViewUtils;
import com.alnero.isystem.view.IVIew;

import jp.wasabeef.blurry.Blurry;

/**
 * Acts as the presenter's view and as the shared click and long-click listener for the bluetooth,
 * settings, pulse and auto buttons; touch handling for the command buttons lives in the inner
 * OnTouchListener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, IVIew.Main {

  // request codes
  private static final int REQUEST_BLUETOOTH_CONNECTION = 1;
  /**
   * Passed to startActivityForResult when settings are opened; a RESULT_OK for this code makes
   * onActivityResult reload the wallpaper.
   */
  private static final int REQUEST_SETTINGS_ACTIVITY = 2;
  /**
   * Dialog from showConnectingView, kept so the connection callbacks and onDestroy can dismiss it;
   * stays null until a connection attempt is shown.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private AlertDialog mConnectingView;
  /**
   * Created at the end of onCreate, so no presenter call may happen before the views are bound.
   */
  private IPresenter.Main mPresenter;

  /**
   * Reloaded in each onResume so a change made in settings applies on return; vibrateDevice does
   * nothing while it is false.
   */
  boolean isVibrationEnabled;

  /**
   * Set once the reconnect dialog is shown and cleared only by its two buttons, so repeated
   * showReconnectView calls do not stack dialogs.
   */
  private boolean isShowingDialog = false;

  /**
   * In pulse mode a wheel press sends only its first command with no repeat, and vibrateDevice
   * uses the pulse vibration time.
   */
  private boolean mIsPulseEnabled = false;
  /**
   * Last auto-adjust state drawn on btnAdjust, reapplied by updateView.
   */
  private boolean mIsAutoEnabled = false;

  /**
   * True for the older control type; only then do the adjust and pulse buttons get long-click
   * handlers.
   */
  private boolean isOldControl = true;

  // views
  private ImageView ivWallpaper;
  private Button btnAdjust;
  private ImageButton btnBluetooth, btnSettings;
  private Button btnFrontUp, btnFrontDown;
  private Button btnFrontLeftUp, btnFrontLeftDown;
  private Button btnFrontRightUp, btnFrontRightDown;
  private Button btnBackUp, btnBackDown;
  private Button btnBackLeftUp, btnBackLeftDown;
  private Button btnBackRightUp, btnBackRightDown;
  private Button btnFullDown;
  private Button btnMemoryOne, btnMemoryTwo, btnMemoryThree;
  private Button btnPulse;

  /**
   * Turns an ACL disconnect broadcast into a presenter event; any other action is ignored.
   */
  private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A broadcast with no action cannot be matched, so it is dropped before logging.
      if (action == null) {
        return;
      }
      Log.d(AppConstants.TAG, "Intent action received");
      switch (action) {
        case BluetoothDevice.ACTION_ACL_DISCONNECTED:
          mPresenter.onBluetoothDisconnectedEvent();
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Only ACL disconnects are subscribed, which is the single case the receiver handles.
    IntentFilter mBluetoothIntentFilter = new IntentFilter();
    mBluetoothIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

    // Registered here and unregistered in onDestroy, so it lives for the whole activity instance.
    registerReceiver(mBroadcastReceiver, mBluetoothIntentFilter);

    // Both flags are read before setupView because setupView draws the pulse and auto buttons from
    // them; a missing preference reads as false.
    mIsPulseEnabled = SharedPrefController.readBooleanValueDefaultFalse(this, SharedPrefController.PULSE_ENABLED);
    mIsAutoEnabled = SharedPrefController.readBooleanValueDefaultFalse(this, SharedPrefController.AUTO_ENABLED);

    this.isOldControl = SystemController.getInstance().isOldControl(this);

    // Must run before setupView, which sizes, tags and attaches listeners to the fields bound
    // here.
    bindViews();

    // set up views
    setupView();

    // set up presenter
    mPresenter = new MainPresenter(this);
    // The presenter gets the launching intent; touch and click handlers that call it only fire
    // after this point.
    mPresenter.onCreate(getIntent());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reread on every resume so settings changed in SettingsActivity take effect without
    // recreating the activity.
    isVibrationEnabled = SharedPrefController.readBooleanValue(this, SharedPrefController.VIBRATE_WHEN_CLICK);
    // The flag is set or cleared on every resume, so turning the setting off also stops a
    // previously kept-on screen.
    if (SharedPrefController.readBooleanValue(this, SharedPrefController.KEEP_SCREEN_ON)) { // specific on this activity
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    this.isOldControl = SystemController.getInstance().isOldControl(this);

    // Redraws all buttons from the current flags before the presenter resumes and may change them.
    updateView();
    mPresenter.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate; the connecting dialog is dismissed as well so it is
    // not left attached to a destroyed window.
    unregisterReceiver(mBroadcastReceiver);
    mPresenter.onDestroy();
    if (mConnectingView != null) {
      mConnectingView.dismiss();
    }
  }

  /**
   * Resizes for small screens, makes the wallpaper grayscale, then attaches listeners. Each
   * OnTouchListener gets (wheel, memory) flags: the twelve up/down wheel buttons are (true,
   * false), full down is (false, false), and the three memory buttons are (false, true). Finally
   * it draws the remembered memory, the wallpaper and the pulse and auto states.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void setupView() {
    // set layout
    adaptLayout();

    // set wallpaper
    ColorMatrix colorMatrix = new ColorMatrix();
    // Saturation 0 removes all color, so the wallpaper is shown in grayscale behind the controls.
    colorMatrix.setSaturation(0);

    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
    ivWallpaper.setColorFilter(filter);

    btnAdjust.setOnClickListener(this);
    // Long clicks on adjust and pulse send CALIBRATE or AUTO_ADJUST_OFF, and only the older
    // control type has them.
    if (this.isOldControl) {
      btnAdjust.setOnLongClickListener(this);
    }
    btnPulse.setOnClickListener(this);
    if (this.isOldControl) {
      btnPulse.setOnLongClickListener(this);
    }
    btnBluetooth.setOnClickListener(this);
    btnSettings.setOnClickListener(this);

    // Setting up button listeners
    btnFrontUp.setOnTouchListener(new OnTouchListener(true, false));
    btnFrontDown.setOnTouchListener(new OnTouchListener(true, false));
    btnFrontLeftUp.setOnTouchListener(new OnTouchListener(true, false));
    btnFrontLeftDown.setOnTouchListener(new OnTouchListener(true, false));
    btnFrontRightUp.setOnTouchListener(new OnTouchListener(true, false));
    btnFrontRightDown.setOnTouchListener(new OnTouchListener(true, false));
    btnBackUp.setOnTouchListener(new OnTouchListener(true, false));
    btnBackDown.setOnTouchListener(new OnTouchListener(true, false));
    btnBackLeftUp.setOnTouchListener(new OnTouchListener(true, false));
    btnBackLeftDown.setOnTouchListener(new OnTouchListener(true, false));
    btnBackRightUp.setOnTouchListener(new OnTouchListener(true, false));
    btnBackRightDown.setOnTouchListener(new OnTouchListener(true, false));
    // Full down is not a wheel button, so even in pulse mode it repeats while held and uses the
    // non-memory long-click time.
    btnFullDown.setOnTouchListener(new OnTouchListener(false, false));
    // Memory buttons take their long-click time from HOLD_SCHEDULER_TIME_MEMORY instead of the
    // non-memory time.
    btnMemoryOne.setOnTouchListener(new OnTouchListener(false, true));
    btnMemoryTwo.setOnTouchListener(new OnTouchListener(false, true));
    btnMemoryThree.setOnTouchListener(new OnTouchListener(false, true));

    updateMemoryViews();

    setWallpaper();

    changePulseButtonState(mIsPulseEnabled);

    if (!this.isOldControl) {
      changeAutoButtonState(mIsAutoEnabled);
    }
  }

  /**
   * Update memory views
   */
  private void updateMemoryViews() {
    // Clears all highlights first, so a stored value that maps to no memory command leaves every
    // memory button unselected; the stored int is cut to a byte before lookup.
    unselectMemory();
    ISystemCommand lastMemory = ISystemCommand.fromValue(
        (byte) SharedPrefController.readIntegerValue(this, SharedPrefController.LAST_MEMORY_SELECTED));
    if (lastMemory != null) {
      switch (lastMemory) {
        case MEMORY_ONE:
          btnMemoryOne.setBackgroundResource(MemoryMapper.getPressedDrawable(this, ISystemCommand.MEMORY_ONE));
          break;
        case MEMORY_TWO:
          btnMemoryTwo.setBackgroundResource(MemoryMapper.getPressedDrawable(this, ISystemCommand.MEMORY_TWO));
          break;
        case MEMORY_THREE:
          btnMemoryThree.setBackgroundResource(MemoryMapper.getPressedDrawable(this, ISystemCommand.MEMORY_THREE));
          break;
      }
    }
  }

  /**
   * Set the wallpaper
   * It checks if there's a new picture and sets the blur to it
   */
  private void setWallpaper() {

    // Four cases: a current image and a different new one recycles the old bitmap and blurs the
    // new one in; a current image and no new file recycles the old bitmap and clears the view; no
    // current image but a new file blurs it in; otherwise nothing changes.
    Drawable currentDrawable = ivWallpaper.getDrawable();
    Bitmap newImage = FileUtils.
        decodeSampledBitmapFromStorage(this, FileUtils.getWallpaperPath());

    // if there's a current wallpaper
    if (currentDrawable != null) {
      // Assumes whatever the view holds is a BitmapDrawable, which is how this method and Blurry
      // fill it.
      Bitmap currBitmap = ((BitmapDrawable) currentDrawable).getBitmap();
      // if there's a new image set it as wallpaper
      if (newImage != null && !newImage.equals(currBitmap)) {
        if (currBitmap != null) {
          currBitmap.recycle();
        }
        // The decoded bitmap is rotated using the file's EXIF orientation before blurring, so
        // photos display upright.
        Bitmap blurredImage = ExifUtil.rotateBitmap(FileUtils.getWallpaperPath(), newImage);
        if (blurredImage != null) {
          // Blurs with radius 5 after downsampling by 2 and writes the result straight into
          // ivWallpaper.
          Blurry.with(this)
              .radius(5)
              .sampling(2)
              .from(blurredImage)
              .into(ivWallpaper);
        }
      } else if (newImage == null) { // remove old wallpaper and set default
        if (currBitmap != null) {
          currBitmap.recycle();
        }
        ivWallpaper.setImageDrawable(null);
      }
    } else if (newImage != null) {
      Bitmap blurredImage = ExifUtil.rotateBitmap(FileUtils.getWallpaperPath(), newImage);
      if (blurredImage != null) {
        Blurry.with(this)
            .radius(5)
            .sampling(2)
            .from(blurredImage)
            .into(ivWallpaper);
      }
    }
  }

  @Override
  public void adjustLayout(boolean visible) {
    // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
    if (!visible) {
      this.btnAdjust.setVisibility(View.GONE);
    }
    else {
      this.btnAdjust.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showConnectingView() {
    // Not posted to the UI thread, so it must be called on the main thread; the returned dialog is
    // kept for later dismissal.
    mConnectingView = ViewUtils.showConnectingDialog(this);
  }

  @Override
  public void showConnectionSuccess() {
    // Dismisses any pending connecting dialog before showing the success snackbar.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mConnectingView != null) {
          mConnectingView.dismiss();
        }
        ViewUtils.showSnackbar(findViewById(android.R.id.content),
            getString(R.string.connection_success), Snackbar.LENGTH_LONG);
      }
    });
  }

  @Override
  public void showConnectionFailed() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mConnectingView != null) {
          // Skips the dismiss once the activity is destroyed, since onDestroy has already
          // dismissed the dialog.
          if (isDestroyed()) return;
          mConnectingView.dismiss();
        }
      }
    });
  }

  @Override
  public void showBluetoothOff() {
    // Its only button dismisses the alert and asks the presenter to try connecting again.
    ViewUtils.showAlertDialog(this, getString(R.string.bluetooth_off), R.string.try_again,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mPresenter.connectToBluetooth();
          }
        });
  }

  @Override
  public void showFullDownCommand() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        vibrateDevice();
        unselectMemory();
        // Full down gets the special-command drawable after unselectMemory has reset every memory
        // button to its selector.
        btnFullDown.setBackgroundResource(MemoryMapper.getEspecialCommandDrawable(MainActivity.this,
            ISystemCommand.FULL_DOWN));
      }
    });
  }

  @Override
  public void showMemoryPositionRecorded(ISystemCommand command) {
    // Runs on the calling thread and uses the pressed drawable for the recorded slot. A command
    // other than the three memories leaves the message empty, so an empty snackbar is shown.
    vibrateDevice();
    unselectMemory();
    String message = "";
    switch (command) {
      case MEMORY_ONE:
        message = getString(R.string.memory_1_record_successfully);
        btnMemoryOne.setBackgroundResource(MemoryMapper.getPressedDrawable(this, ISystemCommand.MEMORY_ONE));
        break;
      case MEMORY_TWO:
        message = getString(R.string.memory_2_record_successfully);
        btnMemoryTwo.setBackgroundResource(MemoryMapper.getPressedDrawable(this, ISystemCommand.MEMORY_TWO));
        break;
      case MEMORY_THREE:
        message = getString(R.string.memory_3_record_successfully);
        btnMemoryThree.setBackgroundResource(MemoryMapper.getPressedDrawable(this, ISystemCommand.MEMORY_THREE));
        break;
    }
    ViewUtils.showSnackbar(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
  }

  @Override
  public void unselectMemory() {
    // Resets the three memory buttons and full down to their normal selectors; every highlight
    // path calls this first, so at most one of them stays marked.
    btnMemoryOne.setBackgroundResource(MemoryMapper.getSelectorDrawable(this, ISystemCommand.MEMORY_ONE));
    btnMemoryTwo.setBackgroundResource(MemoryMapper.getSelectorDrawable(this, ISystemCommand.MEMORY_TWO));
    btnMemoryThree.setBackgroundResource(MemoryMapper.getSelectorDrawable(this, ISystemCommand.MEMORY_THREE));
    btnFullDown.setBackgroundResource(MemoryMapper.getSelectorDrawable(this, ISystemCommand.FULL_DOWN));
  }

  @Override
  public void selectMemory(final ISystemCommand command) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        unselectMemory();
        switch (command) {
          case MEMORY_ONE:
            // selectMemory marks the slot with the special-command drawable, whereas a restored or
            // newly recorded slot uses the pressed drawable.
            btnMemoryOne.setBackgroundResource(MemoryMapper.getEspecialCommandDrawable(MainActivity.this,
                command));
            break;
          case MEMORY_TWO:
            btnMemoryTwo.setBackgroundResource(MemoryMapper.getEspecialCommandDrawable(MainActivity.this,
                command));
            break;
          case MEMORY_THREE:
            btnMemoryThree.setBackgroundResource(MemoryMapper.getEspecialCommandDrawable(MainActivity.this,
                command));
            break;
        }
      }
    });
  }

  @Override
  public void showSynchronizeSuccess() {
    // Tints the bluetooth icon with the accent color to show the device is synchronized.
    btnBluetooth.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
    ViewUtils.showSnackbar(findViewById(android.R.id.content),
        getString(R.string.sync_success), Snackbar.LENGTH_LONG);
  }

  @Override
  public void showReconnectView() {
    if (isShowingDialog) return;
    ViewUtils.showAlertDialog(this, getString(R.string.you_are_not_connected),
        R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Asks the presenter to reconnect, then clears the guard so a later disconnect can
            // prompt again.
            mPresenter.connectToBluetooth();
            dialog.dismiss();
            isShowingDialog = false;
          }
        }, R.string.no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            isShowingDialog = false;
          }
        });
    // Set after the dialog is built; the button handlers set it back to false.
    isShowingDialog = true;
  }

  @Override
  public void showSnackbar(final String message, final int duration) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ViewUtils.showSnackbar(findViewById(android.R.id.content), message, duration);
      }
    });
  }

  @Override
  public void showSnackbar(final String message, final int duration, final Snackbar.Callback callback) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ViewUtils.showSnackbar(findViewById(android.R.id.content), message, duration, callback);
      }
    });
  }

  @Override
  public void changePulseButtonState(boolean isEnabled) {
    // Stores the flag that the touch listener and vibrateDevice read, then swaps the pulse
    // selector; not posted, so callers must be on the main thread.
    mIsPulseEnabled = isEnabled;
    int drawable = MemoryMapper.getPulseSelectorDrawable(this, isEnabled);
    btnPulse.setBackgroundResource(drawable);
  }

  @Override
  public void changeAutoButtonState(final boolean isEnabled) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The flag is updated inside the posted block, so it changes together with the drawable.
        mIsAutoEnabled = isEnabled;
        int drawable = MemoryMapper.getAutoSelectorDrawable(MainActivity.this, isEnabled);
        btnAdjust.setBackgroundResource(drawable);
      }
    });
  }

  @Override
  public boolean isPulseEnabled() {
    return mIsPulseEnabled;
  }

  private void adaptLayout() {
    int screenHeight = ViewUtils.getScreenHeight(this);

    // adapt views to smaller screens
    if (screenHeight < 960) {
      int fullWheelSize = ViewUtils.convertDpToPixel(this, 45);
      int smallWheelSize = ViewUtils.convertDpToPixel(this, 65);
      int wheelSize = ViewUtils.convertDpToPixel(this, 70);

      btnFrontUp.getLayoutParams().height = wheelSize;
      btnFrontUp.getLayoutParams().width = wheelSize;
      btnFrontDown.getLayoutParams().height = wheelSize;
      btnFrontDown.getLayoutParams().width = wheelSize;

      btnFrontLeftUp.getLayoutParams().height = smallWheelSize;
      btnFrontLeftUp.getLayoutParams().width = smallWheelSize;
      btnFrontLeftDown.getLayoutParams().height = smallWheelSize;
      btnFrontLeftDown.getLayoutParams().width = smallWheelSize;
      btnFrontRightUp.getLayoutParams().height = smallWheelSize;
      btnFrontRightUp.getLayoutParams().width = smallWheelSize;
      btnFrontRightDown.getLayoutParams().height = smallWheelSize;
      btnFrontRightDown.getLayoutParams().width = smallWheelSize;

      btnBackUp.getLayoutParams().height = wheelSize;
      btnBackUp.getLayoutParams().width = wheelSize;
      btnBackDown.getLayoutParams().height = wheelSize;
      btnBackDown.getLayoutParams().width = wheelSize;

      btnBackLeftUp.getLayoutParams().height = smallWheelSize;
      btnBackLeftUp.getLayoutParams().width = smallWheelSize;
      btnBackLeftDown.getLayoutParams().height = smallWheelSize;
      btnBackLeftDown.getLayoutParams().width = smallWheelSize;
      btnBackRightUp.getLayoutParams().height = smallWheelSize;
      btnBackRightUp.getLayoutParams().width = smallWheelSize;
      btnBackRightDown.getLayoutParams().height = smallWheelSize;
      btnBackRightDown.getLayoutParams().width = smallWheelSize;

      btnFullDown.getLayoutParams().height = fullWheelSize;
      btnFullDown.getLayoutParams().width = fullWheelSize;
    }
  }

  /**
   * Every command button is tagged with its ISystemCommand, which the touch listener casts back
   * and sends to the presenter, so an untagged button would fail that cast.
   */
  private void bindViews() {

    // background
    ivWallpaper = findViewById(R.id.iv_background);

    // auto adjust
    btnAdjust = findViewById(R.id.btn_auto);
    // The adjust button carries AUTO_ADJUST_ON; its long click sends AUTO_ADJUST_OFF directly
    // instead.
    btnAdjust.setTag(ISystemCommand.AUTO_ADJUST_ON);

    // connection part
    btnBluetooth = findViewById(R.id.ib_bluetooth);
    btnSettings = findViewById(R.id.ib_settings);

    // front part
    btnFrontUp = findViewById(R.id.btn_front_up);
    btnFrontUp.setTag(ISystemCommand.FRONT_UP);
    btnFrontDown = findViewById(R.id.btn_front_down);
    btnFrontDown.setTag(ISystemCommand.FRONT_DOWN);
    btnFrontLeftUp = findViewById(R.id.btn_front_left_up);
    btnFrontLeftUp.setTag(ISystemCommand.FRONT_LEFT_UP);
    btnFrontLeftDown = findViewById(R.id.btn_front_left_down);
    btnFrontLeftDown.setTag(ISystemCommand.FRONT_LEFT_DOWN);
    btnFrontRightUp = findViewById(R.id.btn_front_right_up);
    btnFrontRightUp.setTag(ISystemCommand.FRONT_RIGHT_UP);
    btnFrontRightDown = findViewById(R.id.btn_front_right_down);
    btnFrontRightDown.setTag(ISystemCommand.FRONT_RIGHT_DOWN);

    // back buttons
    btnBackUp = findViewById(R.id.btn_back_up);
    btnBackUp.setTag(ISystemCommand.BACK_UP);
    btnBackDown = findViewById(R.id.btn_back_down);
    btnBackDown.setTag(ISystemCommand.BACK_DOWN);
    btnBackLeftUp = findViewById(R.id.btn_back_left_up);
    btnBackLeftUp.setTag(ISystemCommand.BACK_LEFT_UP);
    btnBackLeftDown = findViewById(R.id.btn_back_left_down);
    btnBackLeftDown.setTag(ISystemCommand.BACK_LEFT_DOWN);
    btnBackRightUp = findViewById(R.id.btn_back_right_up);
    btnBackRightUp.setTag(ISystemCommand.BACK_RIGHT_UP);
    btnBackRightDown = findViewById(R.id.btn_back_right_down);
    btnBackRightDown.setTag(ISystemCommand.BACK_RIGHT_DOWN);

    // full down
    btnFullDown = findViewById(R.id.btn_full_down);
    btnFullDown.setTag(ISystemCommand.FULL_DOWN);

    // calibrate
    btnPulse = findViewById(R.id.btn_pulse);
    btnPulse.setTag(ISystemCommand.CALIBRATE);

    // memory buttons
    btnMemoryOne = findViewById(R.id.btn_memory_one);
    btnMemoryOne.setTag(ISystemCommand.MEMORY_ONE);
    btnMemoryTwo = findViewById(R.id.btn_memory_two);
    btnMemoryTwo.setTag(ISystemCommand.MEMORY_TWO);
    btnMemoryThree = findViewById(R.id.btn_memory_three);
    btnMemoryThree.setTag(ISystemCommand.MEMORY_THREE);
  }

  @Override
  public void onClick(View v) {
    // Vibrates before dispatch, so each handled click gives feedback even when the presenter does
    // nothing.
    vibrateDevice();
    switch (v.getId()) {
      case R.id.ib_bluetooth:
        mPresenter.onButtonBtClick();
        break;
      case R.id.btn_pulse:
        mPresenter.onButtonPulseClick();
        break;
      case R.id.btn_auto:
        mPresenter.onButtonAutoClick();
        break;
      case R.id.ib_settings:
        Intent intent = new Intent(this, SettingsActivity.class);
        // Started for a result so that returning with RESULT_OK reloads the wallpaper in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_SETTINGS_ACTIVITY);
        break;
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // Returning true consumes the long press, so the normal onClick for the same button does not
    // also fire.
    vibrateDevice();
    switch (v.getId()) {
      case R.id.btn_pulse:
        // Calibration is sent as a one-off first-click command with no repeat.
        mPresenter.onButtonFirstClick(ISystemCommand.CALIBRATE);
        showSnackbar(getString(R.string.calibrate_command_sent), Snackbar.LENGTH_SHORT, null);
        break;
      case R.id.btn_auto:
        mPresenter.onButtonFirstClick(ISystemCommand.AUTO_ADJUST_OFF);
        showSnackbar(getString(R.string.auto_adjust_off), Snackbar.LENGTH_SHORT, null);
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Codes other than the two handled ones, and any result other than RESULT_OK, are ignored.
    switch (requestCode) {
      case REQUEST_BLUETOOTH_CONNECTION:
        if (resultCode == Activity.RESULT_OK) {
          ViewUtils.showSnackbar(findViewById(android.R.id.content),
              getString(R.string.connection_success), Snackbar.LENGTH_SHORT);
        }
        break;
      case REQUEST_SETTINGS_ACTIVITY:
        if (resultCode == Activity.RESULT_OK) {
          setWallpaper();
        }
        break;
    }
  }

  /**
   * Does nothing when vibration is disabled or the system has no vibrator; pulse mode picks the
   * pulse vibration time.
   */
  private void vibrateDevice() {
    if (isVibrationEnabled) {
      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null) vibrator.vibrate(mIsPulseEnabled ? AppConstants.VIBRATE_TIME_WHEN_PULSE : AppConstants.VIBRATE_TIME);
    }

  }

  /**
   * Get memory mapper selector drawable for a button
   * @param command wanted button
   * @return selector drawable
   */
  private int getSelectorDrawable(ISystemCommand command) {
    // Resolves the normal selector drawable for a command through MemoryMapper.
    return MemoryMapper.getSelectorDrawable(this, command);
  }

  @Override
  public void updateView() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        btnFrontUp.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_UP));
        btnFrontDown.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_DOWN));
        btnFrontLeftUp.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_UP));
        btnFrontLeftDown.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_DOWN));
        btnFrontRightUp.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_UP));
        btnFrontRightDown.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_DOWN));
        btnBackUp.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_UP));
        btnBackDown.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_DOWN));
        btnBackLeftUp.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_UP));
        btnBackLeftDown.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_DOWN));
        btnBackRightUp.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_UP));
        btnBackRightDown.setBackgroundResource(getSelectorDrawable(ISystemCommand.FRONT_DOWN));
        changePulseButtonState(mIsPulseEnabled);
        changeAutoButtonState(mIsAutoEnabled);
        btnFullDown.setBackgroundResource(getSelectorDrawable(ISystemCommand.FULL_DOWN));
        updateMemoryViews();
      }
    });
  }

  @Override
  public Context getContext() {
    return this;
  }

  /**
   * One instance per button. A press sends the first command, then a Handler reruns CustomRunnable
   * every TRIGGER_FREQUENCY until release. A non-null mHandler means a hold is in progress.
   */
  class OnTouchListener implements View.OnTouchListener {

    /**
     * Rebuilt on every press for the pressed view, so a repeat always targets the button that
     * started it.
     */
    private CustomRunnable mAction;
    private Handler mHandler;
    /**
     * Time spent holding, in TRIGGER_FREQUENCY steps, used to find the long-click moment; reset to
     * 0 on release.
     */
    private long accumulatedTime = 0;
    private boolean vibrated = false;

    /**
     * Both defaults are overwritten by the constructor.
     */
    private boolean mIsWheelButton = true; // default
    private boolean mIsMemoryButton = false; // default

    OnTouchListener(boolean isWheelButton, boolean isMemoryButton) {
      mIsWheelButton = isWheelButton;
      mIsMemoryButton = isMemoryButton;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // While the presenter locks clicks, every event is consumed and no command is sent.
      if (mPresenter.isClickLocked()) {
        return true;
      }
      switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          // A second down while a hold is active is ignored, so only one repeat loop runs per
          // listener.
          if (mHandler != null) return true;
          performFirstTouch(v);
          // In pulse mode a wheel button sends one command and creates no handler, so its release
          // falls into the null-handler branch below.
          if (mIsPulseEnabled && mIsWheelButton) { // if it's pulse just send first touch
            return false;
          }
          mHandler = new Handler();
          // The first repeat comes one TRIGGER_FREQUENCY after the press, not immediately.
          mHandler.postDelayed(mAction, AppConstants.TRIGGER_FREQUENCY);
          break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
          // In pulse mode the vibration flag is cleared even when no hold is running, so the next
          // pulse press vibrates again.
          if (mIsPulseEnabled) vibrated = false;
          // No hold running: returns false in pulse mode, letting the button finish its own
          // handling, and true otherwise.
          if (mHandler == null) return !mIsPulseEnabled;
          // Only a continuous wheel hold asks the presenter to reset valves on release; pulse
          // presses and other buttons do not.
          if (mIsWheelButton && !mIsPulseEnabled)
            mPresenter.resetValves();
          // Stops the repeat and clears the hold state so the next down starts fresh.
          mHandler.removeCallbacks(mAction);
          mHandler = null;
          accumulatedTime = 0;
          vibrated = false;
          break;
        }
      }

      // False lets the button's own touch handling run as well, so its pressed-state drawable
      // still shows.
      return false;
    }

    /**
     * Repeat step for one hold; ignoreLongClick comes from the presenter for the button's command
     * at press time.
     */
    class CustomRunnable implements Runnable {

      private View view;
      private boolean ignoreLongClick;

      CustomRunnable(View view, boolean ignoreLongClick) {
        this.view = view;
        this.ignoreLongClick = ignoreLongClick;
      }

      @Override
      public void run() {
        performTouch(view);
        // Reposts itself, so the command repeats every 200 ms until ACTION_UP or ACTION_CANCEL
        // removes the callback and drops the handler.
        mHandler.postDelayed(this, AppConstants.TRIGGER_FREQUENCY);
        // The long click fires once, on the run where the sum exactly equals the hold time; for
        // example, with a step of 500 and a time of 6000 it fires on the twelfth run.
        accumulatedTime += AppConstants.TRIGGER_FREQUENCY;
        if (accumulatedTime == getLongClickTime() && !ignoreLongClick) {
          performLongClick(view);
        }
      }

      private long getLongClickTime() {
        if (mIsMemoryButton) {
          return AppConstants.HOLD_SCHEDULER_TIME_MEMORY;
        }
        else {
          // Wheel and full-down buttons reach their long click after 6000 ms of holding.
          return 6000L;
        }
      }
    }

    private void performFirstTouch(View view) {
      // Vibrates, builds the repeat step for this view, then sends the first command; the vibrated
      // flag keeps a hold to one vibration.
      vibrate();
      mAction = new CustomRunnable(view, mPresenter.ignoreLongClick((ISystemCommand) view.getTag()));
      mPresenter.onButtonFirstClick((ISystemCommand) view.getTag());
    }

    private void performTouch(View view) {
      // Sent on every repeat while the button is held, after the first command.
      mPresenter.onButtonClick((ISystemCommand) view.getTag());
    }

    private void performLongClick(View view) {
      // Sent once per hold when the accumulated time reaches the long-click time, unless the
      // command ignores long clicks.
      mPresenter.onButtonLongCLick((ISystemCommand) view.getTag());
    }

    private void vibrate() {
      // Vibrates at most once per press. The flag is cleared on ACTION_UP and ACTION_CANCEL.
      if (!vibrated) {
        vibrateDevice();
        vibrated = true;
      }
    }
  }
}
