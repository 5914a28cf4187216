/*
 * Runs the settings screen. Switches write preferences straight away, rows open other screens or
 * dialogs, and the control type stored in preferences decides which rows are shown. Picking a
 * wallpaper goes through a storage-permission check on Android M and later, then the system image
 * chooser, then FileUtils. Setting or removing a wallpaper raises newWallpaperSet, which becomes
 * the result code when the screen closes. The backlight dialog sends its value to the device over
 * Bluetooth and stores it only while connected.
 */
package com.alnero.isystem.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnero.isystem.R;
import com.alnero.isystem.controller.BluetoothController;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.controller.SystemController;
import com.alnero.isystem.util.AppConstants;
import com.alnero.isystem.util.FileUtils;
import com.alnero.isystem.util.ViewUtils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The two request codes tell the permission callback apart from the image-picker result.
     */
    private static final int REQUEST_PERMISSION = 22;
    private static final int REQUEST_CODE_PICKER = 11;
    /**
     * Set to true by both a successful pick and a successful removal, so the caller gets RESULT_OK
     * whenever the wallpaper changed in either way.
     */
    private boolean newWallpaperSet = false;
    /**
     * Kept as a field so that the picker result and removeWallpaper can show or hide the row after
     * setup.
     */
    private LinearLayout llRemoveWallpaper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.settings));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupView();
    }

    private void setupView() {
        LinearLayout llSync = findViewById(R.id.ll_sync);
        LinearLayout llColors = findViewById(R.id.ll_colors);
        LinearLayout llBacklightTime = findViewById(R.id.ll_backlight_time);
        LinearLayout llMemorySettings = findViewById(R.id.ll_memory_settings);
        LinearLayout llControlType = findViewById(R.id.ll_control_type);
        LinearLayout llWallpaper = findViewById(R.id.ll_wallpaper);
        llRemoveWallpaper = findViewById(R.id.ll_remove_wallpaper);
        LinearLayout llDownload = findViewById(R.id.ll_download);

        SwitchCompat sbVibrate = findViewById(R.id.sb_vibrate);
        sbVibrate.setChecked(SharedPrefController.readBooleanValue(this, SharedPrefController.VIBRATE_WHEN_CLICK));

        SwitchCompat sbScreenOn = findViewById(R.id.sb_screen_on);
        sbScreenOn.setChecked(SharedPrefController.readBooleanValue(this, SharedPrefController.KEEP_SCREEN_ON));

        // The remove row is shown only while a wallpaper image exists on disk.
        llRemoveWallpaper.setVisibility(FileUtils.existWallpaperImage() ? View.VISIBLE : View.GONE);

        llSync.setOnClickListener(this);
        llColors.setOnClickListener(this);
        llBacklightTime.setOnClickListener(this);
        llMemorySettings.setOnClickListener(this);
        llControlType.setOnClickListener(this);
        llWallpaper.setOnClickListener(this);
        llRemoveWallpaper.setOnClickListener(this);
        llDownload.setOnClickListener(this);

        sbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on gives one vibration of VIBRATE_TIME as feedback; turning
                // it off is silent. Both states are saved.
                if (isChecked) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    assert v != null;
                    v.vibrate(AppConstants.VIBRATE_TIME);
                }

                SharedPrefController.saveBooleanValue(SettingsActivity.this,
                        SharedPrefController.VIBRATE_WHEN_CLICK,
                        isChecked);
            }
        });

        sbScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefController.saveBooleanValue(SettingsActivity.this,
                        SharedPrefController.KEEP_SCREEN_ON,
                        isChecked);
            }
        });

        // Backlight and color settings only apply to control types 1 and 2
        int controlType = SharedPrefController.readIntegerValue(this, SharedPrefController.ISYSTEM_CONTROL_TYPE);
        switch (controlType) {
            case AppConstants.LUMINOUS_CONTROL:
            case AppConstants.LUMINOUS_AND_SENSOR_CONTROL:
                llBacklightTime.setVisibility(View.VISIBLE);
                llColors.setVisibility(View.VISIBLE);
                break;
            // Sensor-only control and any unrecognised stored value both hide the backlight and
            // colour rows.
            case AppConstants.SENSOR_CONTROL:
                llBacklightTime.setVisibility(View.GONE);
                llColors.setVisibility(View.GONE);
                break;
            default:
                llBacklightTime.setVisibility(View.GONE);
                llColors.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Home and back both come through here, so the result code reflects wallpaper changes
     * whichever way the user leaves.
     */
    private void finishActivity() {
        setResult(newWallpaperSet ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sync:
                startActivity(new Intent(this, DiscoverActivity.class));
                break;
            case R.id.ll_backlight_time:
                createBacklightDialog();
                break;
            case R.id.ll_colors:
                startActivity(new Intent(this, ColorsActivity.class));
                break;
            case R.id.ll_control_type:
                createControlDialog();
                break;
            case R.id.ll_wallpaper:
                // Before Android M the permission is granted at install, so the chooser opens
                // directly. From M on it must be checked at runtime and requested if missing, and
                // onRequestPermissionsResult finishes the flow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasPermission = (ContextCompat.checkSelfPermission(getBaseContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                    if (!hasPermission) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_PERMISSION);
                    } else {
                        openImageChooser();
                    }
                } else {
                    openImageChooser();
                }
                break;
            case R.id.ll_remove_wallpaper:
                removeWallpaper();
                break;
            case R.id.ll_memory_settings:
                startActivity(new Intent(this, MemorySettingsActivity.class));
                break;
            case R.id.ll_download:
                startActivity(new Intent(this, PDFActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The chooser's result comes back to onActivityResult under REQUEST_CODE_PICKER.
     */
    private void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)),
                REQUEST_CODE_PICKER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array, which a cancelled request can produce, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageChooser();
            } else {
                // The notice cannot be dismissed by tapping outside; the user has to press OK.
                new MaterialDialog.Builder(this)
                        .content(getString(R.string.storage_permission_not_granted))
                        .positiveText(getString(R.string.ok))
                        .cancelable(false)
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without a URI is ignored silently.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A non-null return from savePicture is treated as success.
            if (FileUtils.savePicture(SettingsActivity.this, data.getData()) != null) {
                ViewUtils.showSnackbar(findViewById(android.R.id.content),
                        getString(R.string.wallpaper_success),
                        Snackbar.LENGTH_LONG);
                newWallpaperSet = true;
                llRemoveWallpaper.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.showSnackbar(findViewById(android.R.id.content),
                        getString(R.string.wallpaper_fail),
                        Snackbar.LENGTH_LONG);
            }
        }
    }

    private void createControlDialog() {
        // The stored flag is true for the full layout and false for the reduced one; it preselects
        // the matching radio button.
        boolean controlFullLayout = SharedPrefController.readBooleanValue(this, SharedPrefController.IS_ISYSTEM_MANAGER);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_control, null);
        alertDialog.setView(dialogView);

        final RadioGroup radioGroup = dialogView.findViewById(R.id.rg_layout);
        RadioButton radioFullLayout = dialogView.findViewById(R.id.rb_full_layout);
        RadioButton radioReducedLayout = dialogView.findViewById(R.id.rb_reduced_layout);

        if (controlFullLayout) {
            radioFullLayout.setChecked(true);
        } else {
            radioReducedLayout.setChecked(true);
        }

        alertDialog.setTitle(getString(R.string.control_type));
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                // Only the full-layout button gives true, so any other checked state is stored as
                // the reduced layout. The dialog has no cancel button, and closing it without OK
                // leaves the preference as it was.
                boolean isFullLayout = radioButtonId == R.id.rb_full_layout;

                SharedPrefController.saveBooleanValue(SettingsActivity.this,
                        SharedPrefController.IS_ISYSTEM_MANAGER,
                        isFullLayout);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void createBacklightDialog() {
        // The stored value is in seconds and is one of 10, 30, 60, 120 or 300.
        int backlightTime = SharedPrefController.readIntegerValue(SettingsActivity.this, SharedPrefController.BACKLIGHT_TIME);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_backlight_time, null);
        alertDialog.setView(dialogView);

        final RadioGroup radioGroup = dialogView.findViewById(R.id.rg_layout);

        RadioButton rb10 = dialogView.findViewById(R.id.rb_10);
        RadioButton rb30 = dialogView.findViewById(R.id.rb_30);
        RadioButton rb60 = dialogView.findViewById(R.id.rb_60);
        RadioButton rb120 = dialogView.findViewById(R.id.rb_120);
        RadioButton rb300 = dialogView.findViewById(R.id.rb_300);

        rb10.setText("10 " + getString(R.string.seconds));
        rb30.setText("30 " + getString(R.string.seconds));
        rb60.setText("1 " + getString(R.string.minute));
        rb120.setText("2 " + getString(R.string.minutes));
        rb300.setText("5 " + getString(R.string.minutes));

        switch (backlightTime) {
            case 10:
                rb10.setChecked(true);
                break;
            case 30:
                rb30.setChecked(true);
                break;
            case 60:
                rb60.setChecked(true);
                break;
            case 120:
                rb120.setChecked(true);
                break;
            case 300:
                rb300.setChecked(true);
                break;
            // A stored value outside those five, such as 45, preselects 10 seconds.
            default:
                rb10.setChecked(true);
                break;
        }

        alertDialog.setTitle(getString(R.string.backlight_time));
        alertDialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();
                        // Falls back to 10 seconds if the checked id matches none of the five
                        // buttons.
                        int backlightTime = 10;

                        switch (radioButtonId) {
                            case R.id.rb_10:
                                backlightTime = 10;
                                break;
                            case R.id.rb_30:
                                backlightTime = 30;
                                break;
                            case R.id.rb_60:
                                backlightTime = 60;
                                break;
                            case R.id.rb_120:
                                backlightTime = 120;
                                break;
                            case R.id.rb_300:
                                backlightTime = 300;
                                break;
                            default:
                                break;
                        }

                        BluetoothController controller = BluetoothController.getInstance(null);
                        // The value is sent to the device first and stored locally only after
                        // that, so the saved preference and the device stay in step. When
                        // disconnected, nothing is sent or stored.
                        if (controller.isConnected()) {
                            SystemController.getInstance().sendCommandSaveBacklightTime(SettingsActivity.this, backlightTime, controller);
                            SharedPrefController.saveIntegerValue(SettingsActivity.this, SharedPrefController.BACKLIGHT_TIME, backlightTime);
                            dialog.dismiss();

                            ViewUtils.showSnackbar(findViewById(android.R.id.content),
                                    getString(R.string.backlight_time_defined),
                                    Snackbar.LENGTH_SHORT);
                        } else {
                            ViewUtils.showAlertDialog(SettingsActivity.this,
                                    getString(R.string.connection_failed),
                                    R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }

                    }
                }
        );

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void removeWallpaper() {
        // Success clears the flag state of the row, hides it, and sets newWallpaperSet, because
        // removing a wallpaper also changes what the caller shows.
        boolean removeWallpaper = FileUtils.removeWallpaper();
        if (removeWallpaper) {
            ViewUtils.showSnackbar(findViewById(android.R.id.content),
                    getString(R.string.wallpaper_remove_success),
                    Snackbar.LENGTH_LONG);
            newWallpaperSet = true;
            llRemoveWallpaper.setVisibility(View.GONE);
        } else {
            ViewUtils.showSnackbar(findViewById(android.R.id.content),
                    getString(R.string.wallpaper_remove_fail),
                    Snackbar.LENGTH_LONG);
        }
    }
}
