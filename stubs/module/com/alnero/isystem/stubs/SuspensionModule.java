package com.alnero.isystem.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the air suspension module, on Robolectric's Bluetooth shadows. Switched on, it
 * advertises its name and MAC to every running scan once a second and accepts a GATT connection
 * with service FFE0, characteristic FFE1 and descriptor 2902. It keeps every frame the app writes,
 * in order, and answers from the command byte of each: SYNCHRONIZE with SYNCHRONIZE_SUCCESS, and
 * GET_FEATURES with its features and the end marker (given none, it stays silent). On its
 * caller's word it sends its accept (its own sync button), any other frame, or goes away. A
 * connection attempt made while it is off completes when it is switched on, unless the app has
 * closed that attempt by then.
 */
public class SuspensionModule {

    private static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final long ADVERTISING_INTERVAL = 1000;
    private static final byte SYNCHRONIZE = (byte) 0xEC, SYNCHRONIZE_SUCCESS = 0x43, SYNC_BUTTON = 0x42;
    private static final byte GET_FEATURES = (byte) 0xE9, FEATURES_END = 0x3E;
    /** The status a link lost out of range is reported with: the connection timed out. */
    private static final int LINK_LOST = 8;

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter =
            ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final byte[] features;
    private final List<byte[]> frames = new ArrayList<>();
    private boolean on;
    private BluetoothGatt gatt;
    private BluetoothGatt pending;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!on) return;
            ScanResult result = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    public SuspensionModule(String name, String address, byte... features) {
        this.features = features;
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public SuspensionModule switchOn() {
        on = true;
        handler.postDelayed(advertise, ADVERTISING_INTERVAL);
        if (pending != null && !shadowOf(pending).isClosed()) accept(pending);
        pending = null;
        return this;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Every frame the app wrote, in order. */
    public List<byte[]> frames() {
        return frames;
    }

    /** Byte 7, the command, of every frame the app wrote, in order. */
    public List<Byte> commands() {
        List<Byte> commands = new ArrayList<>();
        for (byte[] frame : frames) commands.add(frame[7]);
        return commands;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** The module's own sync button: it sends its accept. */
    public void pressSyncButton() {
        send(SYNC_BUTTON);
    }

    /** Sends one notification to the connected app. */
    public void send(byte... frame) {
        if (gatt == null) return;
        characteristic.setValue(frame);
        app.onCharacteristicChanged(gatt, characteristic, frame.clone());
    }

    /** Switched off or out of range: the link drops, the system says so, and no scan finds it. */
    public void goAway() {
        on = false;
        handler.removeCallbacks(advertise);
        if (gatt != null) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, LINK_LOST, BluetoothProfile.STATE_DISCONNECTED);
        }
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void accept(BluetoothGatt newGatt) {
        if (!on) {
            pending = newGatt;
            return;
        }
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(characteristic);
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        gatt = newGatt;
        handler.post(() -> shadowOf(newGatt).notifyConnection(device.getAddress()));
    }

    private void answer(byte[] frame) {
        if (frame.length < 8) return;
        if (frame[7] == SYNCHRONIZE) {
            handler.post(() -> send(SYNCHRONIZE_SUCCESS));
        } else if (frame[7] == GET_FEATURES && features.length > 0) {
            byte[] answer = Arrays.copyOf(features, features.length + 1);
            answer[features.length] = FEATURES_END;
            handler.post(() -> send(answer));
        }
    }

    /** Sits between the app's GATT and its callback: each write reaches the module as it happens. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == gatt) gatt = null;
            app.onConnectionStateChange(link, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            app.onServicesDiscovered(link, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(link, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic written, int status) {
            byte[] frame = written.getValue().clone();
            frames.add(frame);
            answer(frame);
            app.onCharacteristicWrite(link, written, status);
        }
    }
}
