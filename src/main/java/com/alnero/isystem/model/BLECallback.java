/*
 * Listener contract through which GattCallback reports connect, disconnect, discovery of the
 * target characteristic, and incoming notification bytes.
 */
package com.alnero.isystem.model;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BLECallback {
    void gattDisconnected(BluetoothGatt gatt);

    void gattConnected(BluetoothGatt gatt);

    void characteristicFound(BluetoothGattCharacteristic characteristic);

    void onCharacteristicChanged(byte[] value);
}
