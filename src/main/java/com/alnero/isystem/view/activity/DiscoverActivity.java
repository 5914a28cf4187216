package com.alnero.isystem.view.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnero.isystem.R;
import com.alnero.isystem.controller.BluetoothController;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.controller.SystemController;
import com.alnero.isystem.model.BLEEvent;
import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.model.enums.ISystemCommand;
import com.alnero.isystem.util.AppConstants;
import com.alnero.isystem.util.RecyclerItemClickListener;
import com.alnero.isystem.util.ViewUtils;
import com.alnero.isystem.view.adapter.BluetoothDeviceAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Scans for BLE devices and connects to the chosen one. It then runs the synchronize handshake and
 * reads the module feature list, and finally stores the control type and device address before
 * opening MainActivity. Callbacks that touch views do their work inside runOnUiThread.
 */
public class DiscoverActivity extends AppCompatActivity implements BLEEvent {

    private final String TAG = getClass().getSimpleName();
    private RelativeLayout rlDiscover, rlWizard1, rlWizard2, rlWizard3;
    private ImageButton btnRefresh;
    private Button btnNext;
    private LinearLayout llSearching, llNotFound;
    private ProgressBar pbToolbar;
    private RecyclerView rvDevices;
    private Toolbar toolbar;
    private MaterialDialog mProgressDialog;
    private Set<BluetoothDevice> mBluetoothDevicesList;
    private BluetoothController mBluetoothController;
    private BluetoothDeviceAdapter mListAdapter;
    /**
     * Collects feature bytes across notifications until an end marker arrives. Its size and first
     * element decide the saved control type and whether wizard 3 is shown.
     */
    private ArrayList<Byte> mModulesFeatures = new ArrayList<>();
    /**
     * Used only for the connect timeout. The feature-list timeout uses the separate handler below,
     * so cancelling one never cancels the other.
     */
    private Handler mHander = new Handler();
    private Runnable mConnectRunnableStop = new Runnable() {
        @Override
        public void run() {
            // Only a connection attempt creates the dialog, so the failure snackbar appears only
            // after a device was tapped.
            if (mProgressDialog != null){
                mProgressDialog.dismiss();
                ViewUtils.showSnackbar(findViewById(android.R.id.content),
                        getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
            }
        }
    };
    private Handler handler = new Handler();
    private Runnable mStopGetFeaturesCallback = new Runnable() {
        @Override
        public void run() {
            // No feature list arrived in time: treat it as a module without features
            byte[] result = new byte[]{AppConstants.OLD_MODULE};
            // Sending 0xFF through the normal path makes setModuleFeatures(4) run. That stores
            // control type 4 and black lights, the same as a module that reports no features.
            onCharacteristicChanged(result);
        }
    };
    private String mBluetoothAddress;
    /**
     * Set after the first SYNCHRONIZE_ACCEPT so repeated accept notifications do not resend
     * SYNCHRONIZE. Cleared by the wizard 2 back button and when the feature exchange ends.
     */
    private boolean mIgnoreAcceptCommand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        // setupViewDiscover must run first: it creates mBluetoothController and the action bar
        // that the branch below uses.
        setupViewDiscover();
        setupViewWizard2();
        setupViewWizard3();

        Intent intent = getIntent();
        // When launched from SplashActivity, the intro wizard is shown and scanning waits for its
        // Next button. Otherwise any current connection is dropped and scanning starts at once.
        if (intent != null &&
                intent.hasExtra(AppConstants.KEY_CALLING_ACTIVITY) &&
                intent.getStringExtra(AppConstants.KEY_CALLING_ACTIVITY)
                        .equals(SplashActivity.class.getSimpleName())) {
            setupViewWizard1();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.sync_control));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            mBluetoothController.disconnect();
            searchForBluetooth();
        }
    }

    private void setupViewWizard1(){
        rlWizard1 = findViewById(R.id.rl_wizard_1);
        btnNext = findViewById(R.id.btn_next_1);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlWizard1.setVisibility(View.GONE);
                searchForBluetooth();
            }
        });
        rlWizard1.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.sync_control));
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void setupViewWizard2(){
        rlWizard2 = findViewById(R.id.rl_wizard_2);
        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIgnoreAcceptCommand = false;
                handler.removeCallbacks(mStopGetFeaturesCallback);
                mModulesFeatures.clear();
                rlDiscover.setVisibility(View.VISIBLE);
                rlWizard2.setVisibility(View.GONE);
                rlWizard3.setVisibility(View.GONE);
            }
        });
    }

    private void setupViewWizard3(){
        rlWizard3 = findViewById(R.id.rl_wizard_3);
        // Looked up inside rlWizard3 because wizard 2 uses the same btn_back id. A lookup on the
        // whole activity would return wizard 2's button.
        Button btnBack = rlWizard3.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlDiscover.setVisibility(View.VISIBLE);
                rlWizard2.setVisibility(View.GONE);
                rlWizard3.setVisibility(View.GONE);
            }
        });

        Button btnCode = findViewById(R.id.btn_code);
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CALIBRATE is sent and the screen moves on straight away, without waiting for a
                // reply.
                SystemController.getInstance().sendCommand(DiscoverActivity.this, ISystemCommand.CALIBRATE, mBluetoothController);
                goToMainScreen();
            }
        });
    }

    private void goToMainScreen(){
        // Stores the address recorded in onDeviceConnected.
        SharedPrefController.saveStringValue(this, SharedPrefController.BLUETOOTH_DEVICE_ADDRESS,
                mBluetoothAddress);
        Intent intent = new Intent(DiscoverActivity.this, MainActivity.class);
        intent.putExtra(AppConstants.KEY_CALLING_ACTIVITY, this.getClass().getSimpleName());
        startActivity(intent);
        finish();
    }

    private void setupViewDiscover(){
        rlDiscover = findViewById(R.id.rl_discover);
        llSearching = findViewById(R.id.ll_searching);
        llNotFound = findViewById(R.id.ll_not_found);
        btnRefresh = findViewById(R.id.ib_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchForBluetooth();
            }
        });
        Button btnTryAgain = findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchForBluetooth();
            }
        });
        pbToolbar = findViewById(R.id.pb_toolbar);
        pbToolbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,
                R.color.white), PorterDuff.Mode.SRC_IN);
        rvDevices = findViewById(R.id.rv_devices);
        rvDevices.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvDevices.setLayoutManager(layoutManager);
        rvDevices.addOnItemTouchListener(
                new RecyclerItemClickListener(this, rvDevices, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        connectToDevice(mListAdapter.getItem(position));
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {}
                })
        );
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set membership drops repeat reports of one device during a scan. BluetoothDevice
        // equality compares addresses.
        mBluetoothDevicesList = new HashSet<>();
        mBluetoothController = BluetoothController.getInstance(this);
    }

    @Override
    protected void onPause() {
        // The progress dialog is closed so it does not outlive the paused window.
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        super.onPause();
    }

    private void connectToDevice(BluetoothDevice device) {
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(R.string.connecting)
                .progress(true, 0)
                .show();
        mBluetoothController.connectToBLE(this, device);
        // The 5000 ms timeout is cancelled in onCharacteristicDiscovered.
        mHander.postDelayed(mConnectRunnableStop, AppConstants.CONNECTING_PERIOD);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Request code 1 matches searchForBluetooth. An empty grantResults, as from an interrupted
        // request, is handled as a denial.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchForBluetooth();
            } else {
                showDeniedPermissionDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the app settings screen
        if (requestCode == 2) {
            // The permission is checked again because the settings screen returns no result data,
            // and resultCode is not used.
            if (ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                searchForBluetooth();
            } else {
                showDeniedPermissionDialog();
            }
        }
    }

    /**
     * Not cancelable, so the user must either open app settings (answered in onActivityResult with
     * code 2) or leave this screen.
     */
    private void showDeniedPermissionDialog(){
        new MaterialDialog.Builder(this)
                .content(getString(R.string.location_permission_denied))
                .positiveText(R.string.give_access)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 2);
                    }
                })
                .negativeText(R.string.sign_out)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DiscoverActivity.this.finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    private void searchForBluetooth() {
        // From API 23, BLE scans need location permission at runtime. Scanning resumes from
        // onRequestPermissionsResult once it is granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean hasLocationPermission = ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED;
            if(!hasLocationPermission){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
                return;
            }
        }
        if (!mBluetoothController.isBluetoothEnabled(this)) {
            ViewUtils.showAlertDialog(this, getString(R.string.bluetooth_off), R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // Clears the previous results and installs a fresh empty adapter. onDeviceFound's
            // addItem and the row click's getItem then refer only to the current scan.
            mBluetoothDevicesList.clear();
            mListAdapter = new BluetoothDeviceAdapter(this, new ArrayList<>(mBluetoothDevicesList));
            rvDevices.setAdapter(mListAdapter);
            rvDevices.setVisibility(View.GONE);
            llSearching.setVisibility(View.VISIBLE);
            llNotFound.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
            // The toolbar spinner stays hidden until the first device arrives. Until then
            // llSearching shows progress.
            pbToolbar.setVisibility(View.GONE);
            mBluetoothController.scanForBLE(this);
        }
    }

    private void showSyncSuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlWizard2.setVisibility(View.GONE);
                rlDiscover.setVisibility(View.GONE);
                // With no feature bytes, wizard 3 offers calibration before the main screen. This
                // happens after the 0xFF path and also after a stop marker with an empty list.
                if (mModulesFeatures.size() > 0) {
                    goToMainScreen();
                } else {
                    rlWizard3.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // STOP_CAPABILITIES: feature list finished, OLD_CONTROL: no feature list received
    private void setModuleFeatures(int value) {
        // Any other value is ignored.
        if (value == AppConstants.STOP_CAPABILITIES || value == AppConstants.OLD_CONTROL) {
            if (handler != null) {
                // Cancels the feature timeout so it cannot trigger a second completion after the
                // list has ended.
                handler.removeCallbacks(mStopGetFeaturesCallback);
            }
            SystemController.getInstance().enableCharacteristicNotification(mBluetoothController, false);
            mIgnoreAcceptCommand = false;
            if(value == AppConstants.STOP_CAPABILITIES) {
                // Two or more bytes give 2, even two copies of one feature. A single
                // SENSOR_INSTALLED gives 3, and a single COLOR_INSTALLED gives 1. An empty list
                // saves no type.
                if (mModulesFeatures.size() >= 2) {
                    SharedPrefController.saveIntegerValue(this, SharedPrefController.ISYSTEM_CONTROL_TYPE, AppConstants.LUMINOUS_AND_SENSOR_CONTROL);
                } else if (!mModulesFeatures.isEmpty()
                        && mModulesFeatures.get(0) == ISystemCommand.SENSOR_INSTALLED.getValue()) {
                    SharedPrefController.saveIntegerValue(this, SharedPrefController.ISYSTEM_CONTROL_TYPE, AppConstants.SENSOR_CONTROL);
                } else if (!mModulesFeatures.isEmpty()
                        && mModulesFeatures.get(0) == ISystemCommand.COLOR_INSTALLED.getValue()) {
                    SharedPrefController.saveIntegerValue(this, SharedPrefController.ISYSTEM_CONTROL_TYPE, AppConstants.LUMINOUS_CONTROL);
                }
            } else{
                // No feature list arrived: type 4, and both light commands are reset to BLACK.
                SharedPrefController.saveIntegerValue(this, SharedPrefController.ISYSTEM_CONTROL_TYPE, AppConstants.OLD_CONTROL);
                SharedPrefController.saveColorLight(this, new ColorLight(ColorLight.Command.BACKLIGHT, ColorLight.Colors.BLACK));
                SharedPrefController.saveColorLight(this, new ColorLight(ColorLight.Command.ESPECIAL_COMMANDS, ColorLight.Colors.BLACK));
            }
            showSyncSuccess();
        }
    }

    private void addModuleFeatures(byte value) {
        mModulesFeatures.add(value);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device){
        mBluetoothAddress = device.getAddress();
    }

    @Override
    public void onCharacteristicDiscovered() {
        // Characteristic discovery counts as a successful connection. The connect timeout is
        // cancelled before wizard 2 is shown.
        mHander.removeCallbacks(mConnectRunnableStop);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null){
                    mProgressDialog.dismiss();
                }
                rlDiscover.setVisibility(View.GONE);
                rlWizard2.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDeviceDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null){
                    mProgressDialog.dismiss();
                }
                rlDiscover.setVisibility(View.VISIBLE);
                rlWizard2.setVisibility(View.GONE);
                ViewUtils.showSnackbar(findViewById(android.R.id.content),
                        getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
            }
        });
    }

    private void printTestLog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onCharacteristicChanged(byte[] value) {
        Log.d(TAG, "listener received onCharacteristicChanged: " + Integer.toHexString(value[0]));
        // While the flag is set, repeated accept bytes are dropped before any other handling.
        if(value[0] == ISystemCommand.SYNCHRONIZE_ACCEPT.getValue() && mIgnoreAcceptCommand){
            Log.d(TAG, "Rejected: " + "0x42");
            return;
        }
        // A first byte of 0 is reported as a failed connection.
        if (value[0] == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showSnackbar(findViewById(android.R.id.content),
                            getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                    rlWizard2.setVisibility(View.GONE);
                }
            });
        } else if(value[0] == ISystemCommand.SYNCHRONIZE_ACCEPT.getValue()){
            mIgnoreAcceptCommand = true;
            SystemController.getInstance().sendCommand(this, ISystemCommand.SYNCHRONIZE, mBluetoothController);
        } else if(value[0] == ISystemCommand.SYNCHRONIZE_SUCCESS.getValue()){
            SystemController.getInstance().sendCommand(this, ISystemCommand.GET_FEATURES, mBluetoothController);
            handler.postDelayed(mStopGetFeaturesCallback, AppConstants.GET_FEATURES_PERIOD);
        }  else {
            // Every byte of the packet is checked, including bytes after a terminator. For
            // example, [COLOR_INSTALLED, GET_FEATURES_STOP] adds one feature and then saves type
            // 1.
            for (byte b : value) {
                Log.d(TAG, "Processing command: " + Integer.toHexString(b));
                if (b == ISystemCommand.COLOR_INSTALLED.getValue()) {
                    addModuleFeatures(ISystemCommand.COLOR_INSTALLED.getValue());
                } else if (b == ISystemCommand.SENSOR_INSTALLED.getValue()) {
                    addModuleFeatures(ISystemCommand.SENSOR_INSTALLED.getValue());
                } else if (b == AppConstants.OLD_MODULE) {
                    setModuleFeatures(AppConstants.OLD_CONTROL);
                } else if (b == ISystemCommand.GET_FEATURES_STOP.getValue()) {
                    setModuleFeatures(AppConstants.STOP_CAPABILITIES);
                }
            }
        }
    }

    @Override
    public void onDeviceFound(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scans report the same device repeatedly, so only its first report adds a row.
                if (!mBluetoothDevicesList.contains(device)) {
                    Log.d(TAG, "BLE FOUND!\nDevice name:" + device.getName() +
                            "\nDevice MAC:" + device.getAddress());

                    mBluetoothDevicesList.add(device);
                    if (mListAdapter != null) {
                        mListAdapter.addItem(device);
                    }
                    rvDevices.setVisibility(View.VISIBLE);
                    llSearching.setVisibility(View.GONE);
                    pbToolbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onTargetDeviceFound(BluetoothDevice targetDevice) {
        Log.d(TAG, "onTargetDeviceFound");
    }

    @Override
    public void onScanFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty result shows the not-found panel with Try again. Otherwise the refresh
                // button allows a new scan.
                if (mBluetoothDevicesList.isEmpty()) {
                    rvDevices.setVisibility(View.GONE);
                    llNotFound.setVisibility(View.VISIBLE);
                } else {
                    btnRefresh.setVisibility(View.VISIBLE);
                }
                pbToolbar.setVisibility(View.GONE);
                llSearching.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBluetoothOff() {
        ViewUtils.showAlertDialog(this, getString(R.string.bluetooth_off), R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
