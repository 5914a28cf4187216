/*
 * Starts the app: it turns the Bluetooth adapter on if it is off, then on each resume sends the
 * user to the main screen when a device address is saved, or to discovery otherwise, and closes
 * itself.
 */
package com.alnero.isystem.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.util.AppConstants;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothAdapter bluetoothAdapter;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a Bluetooth service the enabling step is skipped; onResume still routes the
        // user.
        if (bluetoothManager == null) {
            return;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Devices with no adapter are skipped, and an adapter that is already on is left alone.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startApplication();
    }

    private void startApplication() {
        Bundle bundle = null;

        Class activityToStart;
        String deviceAddress = SharedPrefController.readStringValue(SplashActivity.this, SharedPrefController.BLUETOOTH_DEVICE_ADDRESS);

        // Without a saved device the user has to pick one first
        if (deviceAddress != null && !deviceAddress.isEmpty()) {
            activityToStart = MainActivity.class;
        } else {
            activityToStart = DiscoverActivity.class;
            bundle = new Bundle();
            // Tells the discovery screen that it was opened from here.
            bundle.putString(AppConstants.KEY_CALLING_ACTIVITY, this.getClass().getSimpleName());
        }

        Intent intent = new Intent(SplashActivity.this, activityToStart);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back from the next screen
        // does not return to it.
        finish();
    }
}
