/*
 * Saves a chosen light color to the board through SystemController over the shared
 * BluetoothController. saveColor stores the color in mColorLightSaving, then either sends it and
 * shows success, or starts a connection when not connected. onCharacteristicDiscovered calls
 * saveColor again with the stored color, so the send follows the connection. Other Bluetooth
 * events only log or switch the connecting, failure and Bluetooth-off views.
 */
package com.alnero.isystem.presenter;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.alnero.isystem.controller.BluetoothController;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.controller.SystemController;
import com.alnero.isystem.model.BLEEvent;
import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.view.IVIew;

public class SelectColorPresenter implements BLEEvent, IPresenter.SelectColor {

    private final String TAG = getClass().getSimpleName();
    private SystemController mSystemController;
    private String mBluetoothAddress;
    /**
     * The last color passed to saveColor, kept so it can be sent after a connection completes.
     */
    private ColorLight mColorLightSaving;


    private IVIew.SelectColor mView;
    private BluetoothController mBluetoothController;

    public SelectColorPresenter(IVIew.SelectColor view) {
        mView = view;
        mSystemController = SystemController.getInstance();
        mBluetoothController = BluetoothController.getInstance(this);
        mBluetoothAddress = SharedPrefController.readStringValue(mView.getContext(), SharedPrefController.BLUETOOTH_DEVICE_ADDRESS);
    }

    @Override
    public void saveColor(ColorLight colorLight) {
        // The color is stored before the connection check so the replay after connecting has it.
        mColorLightSaving = colorLight;
        if(mBluetoothController.isConnected()) {
            mSystemController.sendCommandSaveColor(mView.getContext(), colorLight, mBluetoothController);
            mView.showSuccessView();
        } else {
            connectBluetooth();
        }
    }

    @Override
    public void connectBluetooth() {
        mView.showConnectingView();
        mBluetoothController.initConnection(mView.getContext(), mBluetoothAddress);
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
        // Failure leaves mColorLightSaving as it was, so a later connection still sends it.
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
        // There is no pending flag, unlike MemorySettingsPresenter: each discovery calls saveColor
        // with the last stored color.
        saveColor(mColorLightSaving);
    }

    @Override
    public void onDeviceDisconnected() {
        Log.d(TAG, "DeviceDisconnected");
        mView.dismissConnectingView();
    }

    @Override
    public void onBluetoothOff() {
        Log.d(TAG, "onBluetoothOff");
        mView.showBluetoothOffView();
    }

    @Override
    public void onCharacteristicChanged(byte[] value) {
        Log.d(TAG, "CharacteristicChanged");
    }
    //endregion
}
