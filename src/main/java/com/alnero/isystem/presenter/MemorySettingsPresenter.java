/*
 * Edits the stored memory slots on the memory settings screen. onClick maps view ids to slot
 * choice, wheel choice, height steps kept between 0 and 100, test and save. The current slot, the
 * last chosen wheel and the editing flag are held here and set both by onClick and by the view
 * through the setters. Test and save read the view's four heights and send them through
 * SystemController in the order left back, right back, left front, right front. Other Bluetooth
 * events only log or switch the connecting, failure and Bluetooth-off views.
 */
package com.alnero.isystem.presenter;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.alnero.isystem.R;
import com.alnero.isystem.controller.BluetoothController;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.controller.SystemController;
import com.alnero.isystem.model.BLEEvent;
import com.alnero.isystem.model.enums.ISystemCommand;
import com.alnero.isystem.view.IVIew;

import java.util.Map;

import static com.alnero.isystem.model.enums.ISystemCommand.SAVE_MEMORY_ONE;
import static com.alnero.isystem.model.enums.ISystemCommand.SAVE_MEMORY_THREE;
import static com.alnero.isystem.model.enums.ISystemCommand.SAVE_MEMORY_TWO;

/**
 * Presenter for editing the memory slots, each holding four wheel heights. A test or save
 * requested while disconnected is stored in operation and connects first.
 * onCharacteristicDiscovered then replays the request once.
 */
public class MemorySettingsPresenter implements BLEEvent, IPresenter.MemorySettings {

    private final String TAG = getClass().getSimpleName();
    /**
     * Distinct marker values for operation.
     */
    private final int TESTING = 22, SAVING = 11;

    private SystemController mSystemController;
    private String mBluetoothAddress;
    private int operation = 0; // 0 = nothing, otherwise SAVING or TESTING

    private IVIew.MemorySettings mView;
    private BluetoothController mBluetoothController;
    /**
     * The slot that save writes to; onClick also compares it with the pressed slot to decide
     * whether a discard must be confirmed.
     */
    private ISystemCommand mMemorySelected = SAVE_MEMORY_ONE;
    /**
     * Set by up or down presses and cleared after a sent save; while it is set, choosing another
     * slot asks for a discard confirmation first.
     */
    private boolean isEditing = false;
    /**
     * The wheel that up and down change; it starts on the left front wheel.
     */
    private int mLastPositionSelected = R.id.tv_left_front;

    public MemorySettingsPresenter(IVIew.MemorySettings view) {
        mView = view;
        // Controllers and the device address are read once here, whereas MainPresenter re-reads
        // them on every resume.
        mSystemController = SystemController.getInstance();
        mBluetoothController = BluetoothController.getInstance(this);
        mBluetoothAddress = SharedPrefController.readStringValue(mView.getContext(), SharedPrefController.BLUETOOTH_DEVICE_ADDRESS);
    }

    @Override
    public void onCreate() {
        Map<String, String> map = SharedPrefController.selectMemoryValues(mView.getContext(), SAVE_MEMORY_ONE);
        mMemorySelected = SAVE_MEMORY_ONE;
        // Shows slot one's stored heights, passing -1 instead of a button id, and leaves isEditing
        // as it was.
        mView.setViewSelected(-1, map.get(SharedPrefController.FRONT_LEFT), map.get(SharedPrefController.FRONT_RIGHT), map.get(SharedPrefController.BACK_LEFT), map.get(SharedPrefController.BACK_RIGHT));

    }

    @Override
    public void onClick(int selected) {
        switch (selected) {
            case R.id.btn_memory_one:
                Map<String, String> mapOne = SharedPrefController.selectMemoryValues(mView.getContext(), SAVE_MEMORY_ONE);
                // The slot switches directly when it is already current or nothing has been
                // edited; otherwise the view gets the target's heights for the discard prompt, and
                // mMemorySelected is not changed here.
                if(mMemorySelected == SAVE_MEMORY_ONE || !isEditing) {
                    mMemorySelected = SAVE_MEMORY_ONE;
                    mView.setViewSelected(selected, mapOne.get(SharedPrefController.FRONT_LEFT), mapOne.get(SharedPrefController.FRONT_RIGHT), mapOne.get(SharedPrefController.BACK_LEFT), mapOne.get(SharedPrefController.BACK_RIGHT));
                } else {
                    mView.showConfirmDiscardView(selected, mapOne.get(SharedPrefController.FRONT_LEFT), mapOne.get(SharedPrefController.FRONT_RIGHT), mapOne.get(SharedPrefController.BACK_LEFT), mapOne.get(SharedPrefController.BACK_RIGHT));
                }
                break;
            case R.id.btn_memory_two:
                Map<String, String> mapTwo = SharedPrefController.selectMemoryValues(mView.getContext(), SAVE_MEMORY_TWO);
                if(mMemorySelected == SAVE_MEMORY_TWO || !isEditing) {
                    mMemorySelected = SAVE_MEMORY_TWO;
                    mView.setViewSelected(selected, mapTwo.get(SharedPrefController.FRONT_LEFT), mapTwo.get(SharedPrefController.FRONT_RIGHT), mapTwo.get(SharedPrefController.BACK_LEFT), mapTwo.get(SharedPrefController.BACK_RIGHT));
                } else {
                    mView.showConfirmDiscardView(selected, mapTwo.get(SharedPrefController.FRONT_LEFT), mapTwo.get(SharedPrefController.FRONT_RIGHT), mapTwo.get(SharedPrefController.BACK_LEFT), mapTwo.get(SharedPrefController.BACK_RIGHT));
                }
                break;
            case R.id.btn_memory_three:
                Map<String, String> mapThree = SharedPrefController.selectMemoryValues(mView.getContext(), SAVE_MEMORY_THREE);
                if(mMemorySelected == SAVE_MEMORY_THREE || !isEditing) {
                    mMemorySelected = SAVE_MEMORY_THREE;
                    mView.setViewSelected(selected, mapThree.get(SharedPrefController.FRONT_LEFT), mapThree.get(SharedPrefController.FRONT_RIGHT), mapThree.get(SharedPrefController.BACK_LEFT), mapThree.get(SharedPrefController.BACK_RIGHT));
                } else {
                    mView.showConfirmDiscardView(selected, mapThree.get(SharedPrefController.FRONT_LEFT), mapThree.get(SharedPrefController.FRONT_RIGHT), mapThree.get(SharedPrefController.BACK_LEFT), mapThree.get(SharedPrefController.BACK_RIGHT));
                }
                break;
            case R.id.tv_left_front:
            case R.id.tv_right_front:
            case R.id.tv_left_back:
            case R.id.tv_right_back:
                // Picking a wheel changes only the target of up and down; the shown heights stay
                // as they are.
                mLastPositionSelected = selected;
                mView.setViewSelected(selected);
                break;
            case R.id.btn_up:
                // isEditing is set even when the limit blocks the step; for example, an up press
                // at 100 keeps 100 but still marks the slot as edited.
                isEditing = true;
                if(mView.getHeightValue(mLastPositionSelected) < 100) {
                    mView.upValue(mLastPositionSelected);
                }
                break;
            case R.id.btn_down:
                isEditing = true;
                if(mView.getHeightValue(mLastPositionSelected) > 0) {
                    mView.downValue(mLastPositionSelected);
                }
                break;
            case R.id.btn_test:
                testHeight();
                break;
            case R.id.btn_save:
                saveMemory();
                break;
        }
    }

    @Override
    public void connectBluetooth() {
        mView.showConnectingView();
        // Any pending test or save is replayed from onCharacteristicDiscovered.
        mBluetoothController.initConnection(mView.getContext(), mBluetoothAddress);
    }

    @Override
    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    @Override
    public void setMemorySelected(ISystemCommand memorySelected) {
        mMemorySelected = memorySelected;
    }

    @Override
    public void setLastPositionSelected(int lastPositionSelected) {
        mLastPositionSelected = lastPositionSelected;
    }

    @Override
    public boolean isEditing() {
        return isEditing;
    }

    private void testHeight() {
        if(mBluetoothController.isConnected()) {
            // The heights are read from the view at send time, so a test replayed after connecting
            // uses the values shown then.
            mSystemController.sendCommandTestMemory(
                    mView.getContext(),
                    mView.getHeightValue(R.id.tv_left_back),
                    mView.getHeightValue(R.id.tv_right_back),
                    mView.getHeightValue(R.id.tv_left_front),
                    mView.getHeightValue(R.id.tv_right_front),
                    mBluetoothController
            );
        } else {
            // Records the request and connects; nothing is sent on this call.
            operation = TESTING;
            connectBluetooth();
        }

    }

    private void saveMemory() {
        if(mBluetoothController.isConnected()) {
            mSystemController.sendCommandSaveMemory(
                    mView.getContext(),
                    mMemorySelected,
                    mView.getHeightValue(R.id.tv_left_back),
                    mView.getHeightValue(R.id.tv_right_back),
                    mView.getHeightValue(R.id.tv_left_front),
                    mView.getHeightValue(R.id.tv_right_front),
                    mBluetoothController
            );
            // isEditing is cleared only after the command is sent; a save that waits for a
            // connection leaves it set.
            isEditing = false;
            mView.showSuccessView(mMemorySelected);
        } else {
            operation = SAVING;
            connectBluetooth();
        }
    }

    //region ============= BLE EVENTS =============
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.d(TAG, "DeviceFound");
    }

    @Override
    public void onTargetDeviceFound(final BluetoothDevice device) {
        Log.d(TAG, "TargetDeviceFound");
        // The connect call is posted to a Handler on the context's main looper, so it runs on the
        // main thread.
        new Handler(mView.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBluetoothController.connectToBLE(mView.getContext(), device);
            }
        });
    }

    @Override
    public void onScanFinish() {
        // A failed scan leaves operation set, so a later successful discovery still replays the
        // request.
        mView.showConnectionFailedView();
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.d(TAG, "DeviceConnected");
    }

    @Override
    public void onCharacteristicDiscovered() {
        Log.d(TAG, "CharacteristicDiscovered");
        mView.dismissConnectingView();
        // operation is cleared before the call, so if the link is down again the method records
        // one new request rather than repeating the old one. With 0, only the connecting view is
        // dismissed.
        switch (operation) {
            case TESTING:
                operation = 0;
                testHeight();
                break;
            case SAVING:
                operation = 0;
                saveMemory();
                break;
        }
    }

    @Override
    public void onDeviceDisconnected() {
        Log.d(TAG, "DeviceDisconnected");
        // Like onScanFinish, this keeps any pending operation.
        mView.dismissConnectingView();
    }

    @Override
    public void onBluetoothOff() {
        Log.d(TAG, "DeviceConnected");
        mView.showBluetoothOffView();
    }

    @Override
    public void onCharacteristicChanged(byte[] value) {
        // Board status frames are only logged here.
        Log.d(TAG, "CharacteristicChanged");
    }
    //endregion
}
