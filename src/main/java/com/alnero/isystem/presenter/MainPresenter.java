/*
 * Drives the main control screen. Button handlers turn clicks into ISystemCommand values that
 * SystemController sends over the shared BluetoothController, and Bluetooth callbacks update the
 * view and stored preferences. onCreate must run before any send, because it sets
 * mSystemController; onResume fetches the BluetoothController and starts a connection when there
 * is none. mClickLock is set when a connection starts and is cleared when the scan ends, the
 * device connects or disconnects, or Bluetooth turns off; while it is set, clicks are dropped.
 * Status frames from the board are decoded into saved colors, backlight time, auto adjust and
 * memory selection.
 */
package com.alnero.isystem.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.alnero.isystem.R;
import com.alnero.isystem.controller.BluetoothController;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.controller.SystemController;
import com.alnero.isystem.model.BLEEvent;
import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.model.enums.ISystemCommand;
import com.alnero.isystem.util.AppConstants;
import com.alnero.isystem.view.IVIew;
import com.alnero.isystem.view.activity.DiscoverActivity;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import static com.alnero.isystem.model.ColorLight.Command.BACKLIGHT;
import static com.alnero.isystem.model.ColorLight.Command.ESPECIAL_COMMANDS;
import static com.alnero.isystem.model.enums.ISystemCommand.AUTO_ADJUST_OFF;
import static com.alnero.isystem.model.enums.ISystemCommand.AUTO_ADJUST_ON;
import static com.alnero.isystem.model.enums.ISystemCommand.FULL_DOWN;
import static com.alnero.isystem.model.enums.ISystemCommand.RESET_VALVES;
import static com.alnero.isystem.model.enums.ISystemCommand.UPDATE_FINISH;
import static com.alnero.isystem.model.enums.ISystemCommand.UPDATE_START;

public class MainPresenter implements BLEEvent, IPresenter.Main {

    private IVIew.Main mView;
    private BluetoothController mBluetoothController;
    private SystemController mSystemController;
    private String mBluetoothAddress;
    /**
     * While true, each click handler and resetValves returns at once without sending anything.
     */
    private boolean mClickLock;

    /**
     * Runs the RESET_VALVES burst for old controls; scheduleTimer replaces it for each burst
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer = new Timer(false);
    /**
     * Number of RESET_VALVES sends in the current burst; the burst stops when it reaches 12.
     */
    private int mSendResetValvesCount = 0;

    public MainPresenter(IVIew.Main view) {
        mView = view;
    }

    @Override
    public void onCreate(Intent startIntent) {
        // This is the only place mSystemController is set, so every send depends on onCreate
        // having run first.
        mSystemController = SystemController.getInstance();
        // Coming from DiscoverActivity means the device was just synchronized
        if(startIntent != null) {
            // Checking hasExtra first means equals is never called on a missing extra.
            if(startIntent.hasExtra(AppConstants.KEY_CALLING_ACTIVITY) &&
                    startIntent.getStringExtra(AppConstants.KEY_CALLING_ACTIVITY).equals(DiscoverActivity.class.getSimpleName())) {
                mView.showSynchronizeSuccess();
            }
        }
    }

    @Override
    public void onResume() {
        mBluetoothController = BluetoothController.getInstance(this);
        // The device address is re-read on each resume, so connectBluetooth uses whatever address
        // is saved at that moment.
        mBluetoothAddress = SharedPrefController.readStringValue(mView.getContext(), SharedPrefController.BLUETOOTH_DEVICE_ADDRESS);
        if(!mBluetoothController.isConnected()) {
            mView.showConnectingView();
            connectBluetooth();
        }
        // Notifications are enabled even when a connection has only just been started.
        mBluetoothController.enableCharacteristicNotification(true);
        // The layout depends on the stored IS_ISYSTEM_MANAGER flag, which isSensorPresent reads.
        mView.adjustLayout(isSensorPresent());
    }

    @Override
    public void onDestroy() {
        // Any reset burst is stopped first. The null check covers a destroy that happens before
        // onResume has set the controller.
        cancelTimer();
        if(mBluetoothController != null) {
            mBluetoothController.enableCharacteristicNotification(false);
            mBluetoothController.disconnect();
        }
    }

    @Override
    public void connectToBluetooth() {
        // Unlike onResume, this does nothing before onResume has run or while already connected.
        if(mBluetoothController != null && !mBluetoothController.isConnected()) {
            mView.showConnectingView();
            connectBluetooth();
        }
    }

    @Override
    public void onButtonFirstClick(ISystemCommand iSystemCommand) {
        // Handles the first press of a command button: it updates the remembered memory slot, then
        // sends the command.
        if(mClickLock) return;
        if(mBluetoothController != null && !mBluetoothController.isConnected()) {
            mView.showReconnectView();
            return;
        }
        Context context = mView.getContext();
        // FULL_DOWN is excluded so it never clears the stored memory selection; it is handled by
        // its own branch instead.
        if(iSystemCommand.isPositionCommand() && iSystemCommand != FULL_DOWN) {
            SharedPrefController.saveIntegerValue(context, SharedPrefController.LAST_MEMORY_SELECTED, null);
            mView.unselectMemory();
        } else if(iSystemCommand.isMemoryCommand()){
            // A memory command stores its numeric value as LAST_MEMORY_SELECTED and is marked in
            // the view.
            SharedPrefController.saveIntegerValue(context, SharedPrefController.LAST_MEMORY_SELECTED, (int) iSystemCommand.getValue());
            mView.selectMemory(iSystemCommand);
        } else if(iSystemCommand == FULL_DOWN) {
            mView.showFullDownCommand();
        }
        // The stored selection and the view use the command as pressed; only the command that is
        // sent is swapped for its pulse variant.
        if(mView.isPulseEnabled()) {
            iSystemCommand = iSystemCommand.getPulseCommand();
        }
        // Stops a running reset burst so its remaining RESET_VALVES sends don't follow this
        // command.
        cancelTimer();
        mSystemController.sendCommand(context, iSystemCommand, mBluetoothController);

    }

    @Override
    public void onButtonClick(ISystemCommand iSystemCommand) {
        if(mClickLock) return;
        if(mBluetoothController != null && !mBluetoothController.isConnected()) {
            mView.showReconnectView();
            return;
        }
        cancelTimer();
        // Sends the command as given, with no pulse variant and no change to the memory selection.
        mSystemController.sendCommand(mView.getContext(), iSystemCommand, mBluetoothController);
    }

    @Override
    public void resetValves() {
        if(mClickLock) return;
        if(mBluetoothController != null && !mBluetoothController.isConnected()) {
            // Unlike the click handlers, this returns silently when disconnected and does not show
            // the reconnect view.
            return;
        }
        Context context = mView.getContext();
        // Old controls get the reset command repeated by a timer
        if(mSystemController.isOldControl(context)) {
            // Old controls get a burst: two sends per run every 50 ms, with runs at 0, 50, 100,
            // 150, 200 and 250 ms, until 12 have been sent.
            scheduleTimer();
        } else {
            mSystemController.sendCommand(context, RESET_VALVES, mBluetoothController);
        }
    }

    @Override
    public void onButtonLongCLick(ISystemCommand iSystemCommand) {
        if(mClickLock) return;
        boolean sensorPresent = isSensorPresent();
        // A long press records the current position into that memory only when the
        // IS_ISYSTEM_MANAGER flag is set; the connection is not checked first.
        if(iSystemCommand.isMemoryCommand() && sensorPresent) {
            mSystemController.recordMemoryPosition(mView.getContext(), iSystemCommand);
            mView.showMemoryPositionRecorded(iSystemCommand);
        } else if(iSystemCommand == FULL_DOWN) {
            // For FULL_DOWN a long press only shows the view; nothing is sent.
            mView.showFullDownCommand();
        }
    }

    @Override
    public void onButtonBtClick() {
        if(mClickLock) return;
        connectToBluetooth();
    }

    @Override
    public void onButtonPulseClick() {
        if(mClickLock) return;
        // Flips the stored PULSE_ENABLED flag, where an absent value counts as false. No command
        // is sent; onButtonFirstClick reads the mode from the view.
        boolean pulseEnabled = !SharedPrefController.readBooleanValueDefaultFalse(mView.getContext(), SharedPrefController.PULSE_ENABLED);
        SharedPrefController.saveBooleanValue(mView.getContext(), SharedPrefController.PULSE_ENABLED, pulseEnabled);
        mView.changePulseButtonState(pulseEnabled);
    }

    @Override
    public void onButtonAutoClick() {
        if(mClickLock) return;
        Context context = mView.getContext();
        // Old controls always get auto adjust on; newer ones toggle it
        if(mSystemController.isOldControl(context)) {
            // Old controls always get AUTO_ADJUST_ON and the AUTO_ENABLED preference stays
            // untouched. When the short snackbar is dismissed, a longer one shows the hold_to_off
            // hint.
            mSystemController.sendCommand(mView.getContext(), AUTO_ADJUST_ON, mBluetoothController);
            String autoString = context.getString(R.string.auto_adjust_on);
            Snackbar.Callback callback = new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    mView.showSnackbar(mView.getContext().getString(R.string.hold_to_off), Snackbar.LENGTH_LONG);
                }
            };
            mView.showSnackbar(autoString, Snackbar.LENGTH_SHORT, callback);
        } else {
            // The stored flag, false when absent, picks the opposite command. For example, stored
            // true sends AUTO_ADJUST_OFF, then saves false and shows it. Board status frames also
            // rewrite this flag.
            boolean state = SharedPrefController.readBooleanValueDefaultFalse(context, SharedPrefController.AUTO_ENABLED);
            mSystemController.sendCommand(mView.getContext(), state ? AUTO_ADJUST_OFF : AUTO_ADJUST_ON, mBluetoothController);
            SharedPrefController.saveBooleanValue(context, SharedPrefController.AUTO_ENABLED, !state);
            mView.changeAutoButtonState(!state);
        }
    }

    @Override
    public boolean isClickLocked() {
        return mClickLock;
    }

    @Override
    public boolean ignoreLongClick(ISystemCommand iSystemCommand) {
        return iSystemCommand.isPositionCommand();
    }

    @Override
    public void onBluetoothDisconnectedEvent() {
        // Handles the system ACL disconnect. It unlocks clicks, drops the controller's references,
        // then reuses onDeviceDisconnected for the failure view and snackbar.
        mClickLock = false;
        Log.d(AppConstants.TAG, "Intent action received: ACTION_ACL_DISCONNECTED");
        if(mBluetoothController != null) {
            mBluetoothController.removeReferences();
        }
        onDeviceDisconnected();
    }

    private void connectBluetooth() {
        // Locks clicks before starting so nothing is sent mid-connection. This needs
        // mBluetoothController, which onResume sets.
        mClickLock = true;
        mBluetoothController.initConnection(
                mView.getContext(),
                mBluetoothAddress
        );
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.d(AppConstants.TAG, "onDeviceFound");
    }

    @Override
    public void onTargetDeviceFound(final BluetoothDevice device) {
        Log.d(AppConstants.TAG, "onTargetDeviceFound");
        // The connect call is posted to a Handler on the context's main looper, so it runs on the
        // main thread whichever thread reports the device.
        new Handler(mView.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBluetoothController.connectToBLE(mView.getContext(), device);
            }
        });
    }

    @Override
    public void onScanFinish() {
        Log.d(AppConstants.TAG, "onScanFinish");
        // The end of the scan is reported as a failed connection, and the click lock is released.
        mView.showConnectionFailed();
        mView.showSnackbar(mView.getContext().getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
        mClickLock = false;
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.d(AppConstants.TAG, "onDeviceConnected");
        mView.showConnectionSuccess();
        mClickLock = false;
    }

    @Override
    public void onCharacteristicDiscovered() {
        Log.d(AppConstants.TAG, "onCharacteristicDiscovered");
    }

    @Override
    public void onDeviceDisconnected() {
        Log.d(AppConstants.TAG, "onDeviceDisconnected");
        mView.showConnectionFailed();
        mView.showSnackbar(mView.getContext().getString(R.string.bluetooth_disconnected), Snackbar.LENGTH_LONG);
        mClickLock = false;
    }

    @Override
    public void onBluetoothOff() {
        Log.d(AppConstants.TAG, "onBluetoothOff");
        mView.showBluetoothOff();
        mClickLock = false;
    }

    /**
     * @param value status returned by the Bluetooth board, 7 bytes:
     *
     *              0           | 1               | 2             | 3              | 4           | 5               | 6
     *              ------------------------------------------------------------------------------------------------------------
     *              UPDATE_START| backlight color | special color | backlight time | auto adjust | memory selected | UPDATE_FINISH
     */
    @Override
    public void onCharacteristicChanged(byte[] value) {
        Log.d(AppConstants.TAG, "onCharacteristicChanged value: " + Arrays.toString(value));
        // Frames of any other length are ignored. A 7-byte frame is used only when byte 0 is
        // UPDATE_START and byte 6 is UPDATE_FINISH.
        if(value.length == 7) {
            if(value[0] != UPDATE_START.getValue() || value[6] != UPDATE_FINISH.getValue()) {
                return;
            } else {
                // Each middle byte is decoded on its own. A null from fromValue skips just that
                // field, so one frame can update some settings and leave the others.
                ISystemCommand backlightColor = ISystemCommand.fromValue(value[1]);
                if(backlightColor != null ) {
                    SharedPrefController.saveColorLight(mView.getContext(), new ColorLight(BACKLIGHT, ColorLight.getColorFromISystemColor(backlightColor)));
                    mView.updateView();
                }
                ISystemCommand specialColor = ISystemCommand.fromValue(value[2]);
                if(specialColor != null  ) {
                    SharedPrefController.saveColorLight(mView.getContext(), new ColorLight(ESPECIAL_COMMANDS, ColorLight.getColorFromISystemColor(specialColor)));
                    mView.updateView();
                }
                ISystemCommand backlightSeconds = ISystemCommand.fromValue(value[3]);
                if(backlightSeconds != null) {
                    // Byte 3 is stored as a time derived by getTimeFromBacklight, not as the raw
                    // command.
                    int time = backlightSeconds.getTimeFromBacklight();
                    SharedPrefController.saveIntegerValue(mView.getContext(), SharedPrefController.BACKLIGHT_TIME, time);
                }
                ISystemCommand activateAutoAdjust = ISystemCommand.fromValue(value[4]);
                if(activateAutoAdjust != null) {
                    // Any recognised value other than AUTO_ADJUST_ON is saved as disabled.
                    boolean autoEnabled = activateAutoAdjust == AUTO_ADJUST_ON;
                    SharedPrefController.saveBooleanValue(mView.getContext(), SharedPrefController.AUTO_ENABLED, autoEnabled);
                    mView.changeAutoButtonState(autoEnabled);
                }
                ISystemCommand memorySelected = ISystemCommand.fromValue(value[5]);
                if(memorySelected != null ) {
                    // Only memory commands are stored; any other recognised command clears
                    // LAST_MEMORY_SELECTED to null, yet the view's selectMemory still receives it.
                    Integer saveMemoryOption = memorySelected.isMemoryCommand() ? Integer.valueOf(memorySelected.getValue()) : null;
                    SharedPrefController.saveIntegerValue(mView.getContext(), SharedPrefController.LAST_MEMORY_SELECTED, saveMemoryOption);
                    mView.selectMemory(memorySelected);
                    if(memorySelected == FULL_DOWN) {
                        mView.showFullDownCommand();
                    }
                }
            }
        }
    }

    private boolean isSensorPresent() {
        // Sensor presence is taken from the stored IS_ISYSTEM_MANAGER flag; it gates memory
        // recording and the layout.
        return SharedPrefController.readBooleanValue(mView.getContext(), SharedPrefController.IS_ISYSTEM_MANAGER);
    }

    private synchronized void scheduleTimer() {
        // A burst cut short by a new command or a new reset leaves its count behind; each burst
        // stops the one before it and starts from 0.
        cancelTimer();
        mSendResetValvesCount = 0;
        timer = new Timer(false);
        ResetValvesTimerTask task = new ResetValvesTimerTask();
        // Runs at once and then every 50 ms; the task cancels the timer itself after its sixth
        // run.
        timer.schedule(task, 0,50);
    }

    /**
     * The cancelled Timer stays in the field and cancelling it again has no effect, so only
     * scheduleTimer can start another burst.
     */
    private void cancelTimer() {
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Each run sends RESET_VALVES twice, so the count goes 2, 4, 6, 8, 10, 12 over six runs.
     */
    class ResetValvesTimerTask extends TimerTask {

        @Override
        public void run() {
            // Holds the presenter while it counts, so scheduleTimer never resets the count in the
            // middle of a run of a burst it has just cancelled.
            synchronized (MainPresenter.this) {
                for(int i = 0; i < 2; i++) {
                    mSystemController.sendCommand(mView.getContext(), RESET_VALVES, mBluetoothController);
                    mSendResetValvesCount++;
                }
                // Exact equality is enough because within a burst the count starts at 0 and only
                // ever steps by 2.
                if(mSendResetValvesCount == 12) {
                    mSendResetValvesCount = 0;
                    Log.d(AppConstants.TAG, "run: stoping timer reset valves...");
                    // Cancelling from inside a running task lets this run finish and stops every
                    // later one.
                    timer.cancel();
                }
            }
        }
    }
}
