/*
 * Adapts Android GATT callbacks to a BLECallback. A successful connect is reported and then starts
 * service discovery. Discovery takes the first service that holds the default characteristic,
 * reports it and subscribes to its notifications, and each notification's bytes are forwarded. Any
 * disconnect, other state or error status closes the gatt before gattDisconnected is called, so
 * the listener receives an already closed gatt.
 */
package com.alnero.isystem.model;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.alnero.isystem.util.AppConstants;

public class GattCallback extends BluetoothGattCallback {
    private final String TAG = getClass().getSimpleName();

    private BLECallback mCallback;

    public GattCallback(BLECallback callback) {
        this.mCallback = callback;
    }

    /**
     * GATT_SUCCESS transitions are acted on by state. Any error status, such as a lost link or a
     * failed connect, closes the gatt and reports a disconnect.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("onConnectionStateChange", "Status: " + status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d(TAG, "STATE_CONNECTED");
                    mCallback.gattConnected(gatt);
                    // Discovery starts only after gattConnected has been reported; its result
                    // arrives in onServicesDiscovered.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d(TAG, "STATE_DISCONNECTED");
                    gatt.close();
                    mCallback.gattDisconnected(gatt);
                    break;
                default:
                    Log.d(TAG, "STATE_OTHER");
                    gatt.close();
                    mCallback.gattDisconnected(gatt);
            }
        } else {
            gatt.close();
            mCallback.gattDisconnected(gatt);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (BluetoothGattService bluetoothGattService : gatt.getServices()) {
            BluetoothGattCharacteristic characteristicFound = bluetoothGattService.getCharacteristic(AppConstants.DEFAULT_CHARACTERISTIC_UUID);
            if (characteristicFound == null)
                continue;
            Log.d(TAG, "Characteristic Found!!");
            mCallback.characteristicFound(characteristicFound);
            // setCharacteristicNotification only enables delivery on this side. Writing
            // ENABLE_NOTIFICATION_VALUE to the configuration descriptor asks the peripheral to
            // send notifications. Both steps are needed for onCharacteristicChanged to fire.
            gatt.setCharacteristicNotification(characteristicFound, true);
            BluetoothGattDescriptor descriptor = characteristicFound.getDescriptor(AppConstants.DESCRIPTOR_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            // Stops at the first service that has the characteristic, so at most one subscription
            // is made.
            break;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Only logs that the notification configuration write finished; no listener is told.
        if (AppConstants.DESCRIPTOR_CONFIG_UUID.equals(descriptor.getUuid())) {
            Log.d(TAG, "onDescriptorWrite: finish write");
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d("onCharacteristicRead", characteristic.toString());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Logs each byte as a signed decimal, so 0xB7 prints -73, then passes the same array to
        // the listener.
        for (byte b : value) {
            Log.d(TAG, "onCharacteristicChanged: " + b);
        }
        mCallback.onCharacteristicChanged(value);
    }
}
