/*
 * Listener contract for scan results and scan completion, device connect and disconnect, a target
 * device match, Bluetooth turning off, and characteristic discovery and value changes.
 */
package com.alnero.isystem.model;

import android.bluetooth.BluetoothDevice;

public interface BLEEvent {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanFinish();

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected();

    void onTargetDeviceFound(BluetoothDevice device);

    void onBluetoothOff();

    void onCharacteristicChanged(byte[] value);

    void onCharacteristicDiscovered();
}
