/*
 * Manages Bluetooth Low Energy scanning and a single GATT connection as a shared singleton, and
 * reports every outcome to one static BLEEvent listener. initConnection first looks for the target
 * address among devices already connected over GATT and connects straight away; otherwise it
 * starts an address-filtered scan whose callback stops the scan and hands the device to the
 * listener. connectToBLE opens the GATT link with a GattCallback that calls back into
 * gattConnected, gattDisconnected, characteristicFound and onCharacteristicChanged. writeBytes and
 * enableCharacteristicNotification only act once both mGatt and mGattCharacteristic are set. Scans
 * and connect attempts are each bounded by a Runnable posted on the shared handler and cancelled
 * when the matching event arrives.
 */
package com.alnero.isystem.controller;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alnero.isystem.model.BLECallback;
import com.alnero.isystem.model.BLEEvent;
import com.alnero.isystem.model.GattCallback;
import com.alnero.isystem.util.AppConstants;

import java.util.List;

public class BluetoothController implements BLECallback {
    private final String TAG = getClass().getSimpleName();

    /**
     * Created lazily by getInstance without locking, so concurrent first calls could each build an
     * instance.
     */
    private static BluetoothController sInstance = null;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mGattCharacteristic;
    /**
     * Only one of these two scan callbacks is built, chosen by the same API-level test that
     * startBLEScan and stopBLEScan use, so each scan is started and stopped through the same API.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;

    /**
     * Static, so the last non-null listener passed to getInstance receives all events, including
     * those for scans and connections started by an earlier caller.
     */
    private static BLEEvent mEventListener;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * the scan and connect timeouts run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Scan timeout: the listener hears onScanFinish first, then the scan is stopped. stopBLEScan
     * also removes this Runnable, which does no harm while it is already running.
     */
    private Runnable mStopScanCallback = new Runnable() {
        @Override
        public void run() {
            if (mEventListener != null) {
                mEventListener.onScanFinish();
            }
            stopBLEScan();
        }
    };

    /**
     * Posted by connectToBLE. If gattConnected or gattDisconnected does not cancel it within
     * 5000 ms, the attempt is closed and the listener is told the device disconnected.
     */
    private Runnable mStoppedConnectCallback = new Runnable() {
        @Override
        public void run() {
            // Closing releases the GATT client, and nulling the field makes isConnected and
            // writeBytes treat the link as gone.
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
            if (mEventListener != null) {
                mEventListener.onDeviceDisconnected();
            }
        }
    };


    /**
     * A null listener keeps the one already registered, so callers that only need the instance can
     * pass null without detaching the current listener.
     */
    public static BluetoothController getInstance(BLEEvent eventListener){
        if(sInstance == null){
            sInstance = new BluetoothController();
        }
        if(eventListener != null){
            mEventListener = eventListener;
        }

        return sInstance;
    }

    public void initConnection(Context context, String target) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(manager == null) return;
        boolean isDeviceConnected = false;

        // Only devices that currently hold a GATT link are checked, so a bonded device that is not
        // connected still goes through the scan path.
        List<BluetoothDevice> devicesConnected = manager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
        if(devicesConnected != null && !devicesConnected.isEmpty()){
            for(BluetoothDevice device : devicesConnected){
                // The comparison is an exact, case-sensitive string match, so "aa:bb:cc:dd:ee:ff"
                // does not match "AA:BB:CC:DD:EE:FF" and the call falls back to scanning.
                if(device.getAddress().equals(target)){
                    Log.d(TAG ,"Device " + target + " already connected.");
                    isDeviceConnected = true;
                    mBluetoothAdapter = manager.getAdapter();
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        // enable() only starts switching the radio on and returns at once, so
                        // Bluetooth may still be off when the connect or scan that follows begins.
                        mBluetoothAdapter.enable();
                    }
                    connectToBLE(context, device);
                    break;
                }
            }
            // A non-empty list without the target still falls through to the scan below.
            if(isDeviceConnected) return;
        }
        scanForBLE(context,target);
    }

    /**
     * Generic scan method
     */
    public void scanForBLE(final Context context) {
        // Unlike the address-filtered overload, this scan never stops itself on a result. Every
        // advertisement is passed to onDeviceFound until the SCAN_PERIOD timeout fires.
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager == null) return;
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth, so the scan ends at once with
        // onScanFinish.
        if (mBluetoothAdapter == null) {
            if (mEventListener != null) {
                mEventListener.onScanFinish();
            }
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @TargetApi(21)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (mEventListener != null) {
                        byte[] record = null;
                        // An advertisement without a scan record reaches the listener with a null
                        // record rather than an empty array.
                        if (result.getScanRecord() != null) {
                            record = result.getScanRecord().getBytes();
                        }
                        mEventListener.onDeviceFound(result.getDevice(), result.getRssi(), record);
                    }
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (mEventListener != null) {
                        mEventListener.onDeviceFound(device, rssi, scanRecord);
                    }
                }
            };
        }
        // The timeout is posted before the scan starts, so even when startBLEScan returns early
        // (for example when location permission is missing) the listener still gets onScanFinish
        // after SCAN_PERIOD.
        handler.postDelayed(mStopScanCallback, AppConstants.SCAN_PERIOD);
        startBLEScan(context);
    }

    /**
     * Scans until the first advertisement whose address equals the given one, then stops the scan
     * and reports onTargetDeviceFound. Stopping also cancels the timeout, so onScanFinish is sent
     * only if the target never appears.
     */
    private void scanForBLE(Context context, final String address) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager == null) return;
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            if (mEventListener != null) {
                mEventListener.onScanFinish();
            }
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        //start scan
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @TargetApi(21)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    if (device != null && device.getAddress().equals(address)) {
                        stopBLEScan();
                        if (mEventListener != null) {
                            mEventListener.onTargetDeviceFound(device);
                        }
                    }
                }
            };

        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (device != null && device.getAddress().equals(address)) {
                        stopBLEScan();
                        if (mEventListener != null) {
                            mEventListener.onTargetDeviceFound(device);
                        }
                    }
                }
            };
        }
        startBLEScan(context);
        handler.postDelayed(mStopScanCallback, AppConstants.SCAN_PERIOD);
    }

    /**
     * On API levels below 21 the scan starts through the adapter without a permission check. From
     * 21 on, a missing coarse-location permission makes this return without scanning and without
     * telling the listener.
     */
    private void startBLEScan(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.startLeScan(leScanCallback);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (mBluetoothAdapter == null) {
                if (mEventListener != null) {
                    mEventListener.onScanFinish();
                }
                return;
            }

            BluetoothLeScanner bluetoothLeScanner =
                    mBluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                // Needed because enable() in the callers is asynchronous: if the radio is not
                // fully on yet, the listener gets onBluetoothOff instead of a scan.
                if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    bluetoothLeScanner.startScan(scanCallback);
                } else {
                    if (mEventListener != null) mEventListener.onBluetoothOff();
                }
            } else {
                // getBluetoothLeScanner returns null while Bluetooth is off, and that case is
                // reported as a finished scan.
                if(mEventListener != null) mEventListener.onScanFinish();
            }
        }
    }

    /**
     * Cancels the scan timeout first, so a later onScanFinish is not sent for a scan that already
     * ended. A scan callback is only built after mBluetoothAdapter has been assigned a non-null
     * value, so the adapter is set whenever the stop call below is reached.
     */
    private void stopBLEScan() {
        Log.d(TAG, "stopping ble scan.");
        if (handler != null) {
            handler.removeCallbacks(mStopScanCallback);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (leScanCallback != null) {
                mBluetoothAdapter.stopLeScan(leScanCallback);
            }
        } else {
            if (scanCallback != null) {
                BluetoothLeScanner bluetoothLeScanner =
                        mBluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null) {
                    bluetoothLeScanner.stopScan(scanCallback);
                }
            }
        }
    }

    /**
     * Method to connect to a BLE device
     */
    public synchronized void connectToBLE(Context context, BluetoothDevice device) {
        // Any running scan is stopped first. The 5000 ms connect timeout is cancelled by
        // gattConnected or gattDisconnected. With autoConnect set to false, this is a single
        // direct connection attempt.
        stopBLEScan();
        Log.d(TAG, "Trying to connect...");
        this.handler.postDelayed(mStoppedConnectCallback, AppConstants.CONNECTING_PERIOD);
        // connectGatt returns the client object at once. mGatt is therefore set before the link is
        // up, and the connection state arrives later through GattCallback.
        mGatt = device.connectGatt(context, false, new GattCallback(this));
    }


    /**
     * True only after characteristicFound has run on the current link. A GATT object whose
     * characteristic has not been discovered yet counts as not connected.
     */
    public boolean isConnected() {
        return mGatt != null && mGattCharacteristic != null;
    }

    /**
     * Fetches and caches the adapter if no scan or connect has done so yet. Both checks must pass,
     * so an adapter that is still turning on reports false.
     */
    public boolean isBluetoothEnabled(Context context) {
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if(bluetoothManager == null) return false;
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
        }
        return mBluetoothAdapter.isEnabled()
                && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * The order of the checks sets the error code. With no characteristic, a service discovery is
     * requested so that a later write can succeed, and CHARACTERISTIC_NULL is returned even when
     * mGatt is also null. GATT_NULL is returned only when a characteristic is held without a GATT
     * object.
     */
    public int writeBytes(byte[] bytes) {
        if (mGattCharacteristic == null) {
            if (mGatt != null) {
                mGatt.discoverServices();
            }
            return AppConstants.ISYSTEM_ERROR_CHARACTERISTIC_NULL;
        }
        if (mGatt == null) {
            return AppConstants.ISYSTEM_ERROR_GATT_NULL;
        }

        mGattCharacteristic.setValue(bytes);
        // writeCharacteristic returns true when the write was started, not when the peripheral
        // confirmed it, so ISYSTEM_SUCCESS means "queued".
        if (mGatt.writeCharacteristic(mGattCharacteristic)) {
            return AppConstants.ISYSTEM_SUCCESS;
        } else {
            return AppConstants.ISYSTEM_ERROR_TO_SEND_DATA;
        }
    }

    /**
     * Does nothing until both the GATT object and the characteristic are known.
     */
    public void enableCharacteristicNotification(Boolean enabled) {
        if (mGatt == null || mGattCharacteristic == null) {
            return;
        }
        mGatt.setCharacteristicNotification(mGattCharacteristic, enabled);
    }

    /*Callbacks*/

    @Override
    public void gattConnected(BluetoothGatt gatt) {
        Log.d(TAG, "Device connected.");
        if (handler != null) {
            // Stops the connect timeout so it cannot close a link that did succeed.
            handler.removeCallbacks(mStoppedConnectCallback);
        }
        if (mEventListener != null) {
            mEventListener.onDeviceConnected(gatt.getDevice());
        }
    }

    @Override
    public void gattDisconnected(BluetoothGatt gatt) {
        Log.d(TAG, "Device disconnected.");
        if (handler != null) {
            handler.removeCallbacks(mStoppedConnectCallback);
        }
        // Only the references are dropped here. isConnected then reports false and writeBytes
        // returns an error until a new connection finds a characteristic.
        mGatt = null;
        mGattCharacteristic = null;
        if (mEventListener != null) {
            mEventListener.onDeviceDisconnected();
        }
    }

    @Override
    public void characteristicFound(BluetoothGattCharacteristic characteristic) {
        // A later discovery replaces the held characteristic, so writes and notifications go to
        // the most recently reported one.
        this.mGattCharacteristic = characteristic;
        if (mEventListener != null) {
            mEventListener.onCharacteristicDiscovered();
        }
    }

    @Override
    public void onCharacteristicChanged(byte[] data) {
        // Null payloads are dropped and never reach the listener.
        if (data == null) return;
        if (mEventListener != null) {
            mEventListener.onCharacteristicChanged(data);
        }
    }


    /**
     * Only asks the stack to disconnect. The references stay set until gattDisconnected runs.
     */
    public synchronized void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    /**
     * Clears the references without disconnecting or closing the GATT client and without
     * cancelling a pending connect timeout.
     */
    public void removeReferences(){
        mGatt = null;
        mGattCharacteristic = null;
    }
}
