/*
 * Walks the pairing flow: Splash choosing between the wizard and Main, DiscoverActivity's search,
 * the tap on a found module, the sync-button handshake, and the control type stored from the
 * features the module reports. Discover is reached either through the intent Splash starts or
 * directly, as from Settings, where the search begins at once. Each test reads the outcome from
 * preferences, the bytes the module got, the visible wizard panel and the next activity started.
 */
package com.alnero.isystem.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alnero.isystem.AppTest;
import com.alnero.isystem.R;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.stubs.SuspensionModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class PairingTest extends AppTest {

    /**
     * Feature bytes handed to the module; controlTypeFollowsTheReportedFeatures expects colour
     * alone to give 1, sensor alone 3 and both 2.
     */
    private static final byte COLOUR = 0x40, SENSOR = 0x41;
    private final BluetoothAdapter adapter =
            ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    /**
     * Takes the next started intent off the activity's queue, so a second call returns the one
     * after it, or null.
     */
    private Intent nextActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private DiscoverActivity startFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Discover is built from Splash's own intent, so it gets the extras a real start carries.
        return Robolectric.buildActivity(DiscoverActivity.class, nextActivity(splash)).setup().get();
    }

    private void allowLocation(DiscoverActivity discover) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Grants the permission, then delivers the answer through the activity's result callback
        // with request code 1.
        discover.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Opened from Settings: the search starts at once. */
    private DiscoverActivity searchFromSettings() {
        // Bluetooth is enabled and location granted before creation, and no Splash intent is
        // passed, so the activity can search as soon as it starts.
        adapter.enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.setupActivity(DiscoverActivity.class);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Found, tapped, connected and accepted: the handshake runs. */
    private void pair(DiscoverActivity discover, SuspensionModule module) {
        // One second lets the search list the module before its row is tapped; each idle(0) runs
        // what the tap and the sync press posted.
        idle(1000);
        tapRow(discover.findViewById(R.id.rv_devices), 0);
        idle(0);
        module.pressSyncButton();
        idle(0);
    }

    @Test
    public void splashOpensTheWizardOnAFreshInstallAndMainOnceAModuleIsSaved() {
        // A fresh install starts with Bluetooth off, and creating Splash turns it on.
        assertTrue(!adapter.isEnabled());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(adapter.isEnabled());
        Intent intent = nextActivity(splash);
        assertEquals(DiscoverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SplashActivity", intent.getStringExtra("CALLING_ACTIVITY_NAME"));
        assertTrue(splash.isFinishing());

        // Once an address is stored, Splash goes to Main instead and still finishes.
        SharedPrefController.saveStringValue(context, SharedPrefController.BLUETOOTH_DEVICE_ADDRESS, ADDRESS);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pairsAModuleFromTheWizardAndOpensMain() {
        SuspensionModule module = new SuspensionModule("isys-07", ADDRESS, COLOUR, SENSOR).switchOn();
        DiscoverActivity discover = startFromSplash();
        assertEquals(View.VISIBLE, visibility(discover, R.id.rl_wizard_1));

        discover.findViewById(R.id.btn_next_1).performClick();
        // The first Next requests coarse location; once it is granted, the searching panel shows.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(discover).getLastRequestedPermission().requestedPermissions[0]);
        allowLocation(discover);
        assertEquals(View.VISIBLE, visibility(discover, R.id.ll_searching));

        idle(5000);
        RecyclerView list = discover.findViewById(R.id.rv_devices);
        // After five seconds the module fills one row, its name upper-cased from isys-07 to
        // ISYS-07, and the refresh button shows.
        assertEquals("reported each second, listed once", 1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("ISYS-07", ((TextView) row.findViewById(R.id.tv_bluetooth_name)).getText().toString());
        assertEquals(ADDRESS, ((TextView) row.findViewById(R.id.tv_bluetooth_mac)).getText().toString());
        assertEquals(View.VISIBLE, visibility(discover, R.id.ib_refresh));

        tapRow(list, 0);
        idle(0);
        assertEquals(View.VISIBLE, visibility(discover, R.id.rl_wizard_2));
        // Tapping moves to wizard two, and no frame is sent until the module's sync button is
        // pressed.
        assertTrue(module.frames().isEmpty());

        module.pressSyncButton();
        idle(0);
        assertEquals(Arrays.asList((byte) 0xEC, (byte) 0xE9), module.commands());
        // The stored identifier is Base64 without line breaks; its decoded bytes must equal the
        // first seven bytes of the first frame the module received.
        byte[] identifier = Base64.decode(SharedPrefController.readStringValue(context,
                SharedPrefController.DEVICE_IDENTIFIER), Base64.NO_WRAP);
        assertArrayEquals(identifier, Arrays.copyOf(module.frames().get(0), 7));
        // Both feature bytes were reported, so control type 2 is stored, and the address is saved
        // as the paired module.
        assertEquals(2, readInt(SharedPrefController.ISYSTEM_CONTROL_TYPE));
        assertEquals(ADDRESS, SharedPrefController.readStringValue(context, SharedPrefController.BLUETOOTH_DEVICE_ADDRESS));

        Intent main = nextActivity(discover);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(discover.isFinishing());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Main, built from Discover's intent, opens with the sync-success snackbar.
        assertEquals(mainActivity.getString(R.string.sync_success), snackbar(mainActivity));
    }

    @Test
    public void controlTypeFollowsTheReportedFeatures() {
        List<byte[]> features = Arrays.asList(new byte[]{COLOUR}, new byte[]{SENSOR}, new byte[]{SENSOR, COLOUR});
        int[] types = {1, 3, 2};
        // Each round starts from a fresh install and sends its module away at the end, so only
        // that round's module is found and paired.
        for (int i = 0; i < types.length; i++) {
            freshInstallAgain();
            SuspensionModule module = new SuspensionModule("isys", ADDRESS, features.get(i)).switchOn();
            DiscoverActivity discover = searchFromSettings();
            pair(discover, module);
            assertEquals(types[i], readInt(SharedPrefController.ISYSTEM_CONTROL_TYPE));
            module.goAway();
        }
    }

    private void freshInstallAgain() {
        try {
            freshInstall();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Clears the preference file under the name written here, because resetting the controller
        // singletons alone would leave the previous round's pairing stored; commit writes before
        // it returns.
        context.getSharedPreferences("com.example.isystem.sharedpref", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void aModuleThatReportsNoFeaturesIsCalibratedFromWizardThree() {
        SuspensionModule module = new SuspensionModule("isys", ADDRESS).switchOn();
        SharedPrefController.saveColorLight(context, new ColorLight(ColorLight.Command.BACKLIGHT, ColorLight.Colors.RED));
        DiscoverActivity discover = searchFromSettings();
        pair(discover, module);
        discover.findViewById(R.id.btn_back).performClick();
        idle(5000);
        // Backing out before the five-second wait ends leaves the control type unset, read as -1,
        // and wizard three hidden.
        assertEquals("backing out ends the wait for features", -1, readInt(SharedPrefController.ISYSTEM_CONTROL_TYPE));
        assertEquals(View.GONE, visibility(discover, R.id.rl_wizard_3));

        pair(discover, module);
        idle(5000);
        // Letting the wait run out with no features reported gives control type 4, turns both
        // stored colours to BLACK, replacing the RED saved at the start, and shows wizard three.
        assertEquals(4, readInt(SharedPrefController.ISYSTEM_CONTROL_TYPE));
        assertEquals(ColorLight.Colors.BLACK, SharedPrefController.getColorLight(context, ColorLight.Command.BACKLIGHT).getColor());
        assertEquals(ColorLight.Colors.BLACK, SharedPrefController.getColorLight(context, ColorLight.Command.ESPECIAL_COMMANDS).getColor());
        assertEquals(View.VISIBLE, visibility(discover, R.id.rl_wizard_3));

        discover.findViewById(R.id.btn_code).performClick();
        // The code button sends 0xEB as the fifth command and opens Main.
        assertEquals((byte) 0xEB, (byte) module.commands().get(4));
        assertEquals(MainActivity.class.getName(), nextActivity(discover).getComponent().getClassName());
    }

    @Test
    public void searchWithoutModulesShowsTheNotFoundPanel() {
        DiscoverActivity discover = searchFromSettings();
        // With nothing nearby, five seconds end the search on the not-found panel.
        idle(5000);
        assertEquals(View.VISIBLE, visibility(discover, R.id.ll_not_found));
        assertEquals(View.GONE, visibility(discover, R.id.ll_searching));
    }

    @Test
    public void aModuleThatDoesNotAnswerTheConnectionFails() {
        SuspensionModule module = new SuspensionModule("isys", ADDRESS).switchOn();
        DiscoverActivity discover = searchFromSettings();
        idle(1000);
        // The module is listed, then leaves before its row is tapped, so the attempt gets no
        // answer and fails within five seconds.
        module.goAway();
        tapRow(discover.findViewById(R.id.rv_devices), 0);
        idle(5000);
        assertEquals(discover.getString(R.string.connection_failed), snackbar(discover));
        assertEquals(View.GONE, visibility(discover, R.id.rl_wizard_2));

        module.switchOn();
        idle(1000);
        // Switching the module back on does not revive the timed-out attempt.
        assertFalse("the timed-out attempt was closed", module.isConnected());
        assertEquals(View.GONE, visibility(discover, R.id.rl_wizard_2));
    }

    @Test
    public void aRefusalOrALostLinkOnWizardTwoIsReported() throws Exception {
        SuspensionModule module = new SuspensionModule("isys", ADDRESS).switchOn();
        DiscoverActivity discover = searchFromSettings();
        idle(1000);
        tapRow(discover.findViewById(R.id.rv_devices), 0);
        idle(0);
        Throwable[] thrown = new Throwable[1];
        // The module's send runs on its own thread, and the handler records anything thrown there,
        // because an exception on that thread would otherwise not fail the test.
        Thread bluetooth = new Thread(() -> module.send((byte) 0));
        bluetooth.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bluetooth.start();
        bluetooth.join();
        assertNull(thrown[0]);
        // The zero byte the module sends on wizard two ends the attempt with the failure snackbar
        // and leaves the wizard.
        assertEquals(discover.getString(R.string.connection_failed), snackbar(discover));
        assertEquals(View.GONE, visibility(discover, R.id.rl_wizard_2));

        tapRow(discover.findViewById(R.id.rv_devices), 0);
        idle(0);
        assertEquals(View.VISIBLE, visibility(discover, R.id.rl_wizard_2));
        module.goAway();
        idle(0);
        // Losing the link on wizard two returns to the discover panel.
        assertEquals(View.GONE, visibility(discover, R.id.rl_wizard_2));
        assertEquals(View.VISIBLE, visibility(discover, R.id.rl_discover));
    }

    @Test
    public void deniedLocationAsksForAccessAndBluetoothOffIsReported() {
        DiscoverActivity discover = startFromSplash();
        discover.findViewById(R.id.btn_next_1).performClick();
        discover.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(discover.getString(R.string.location_permission_denied), dialogMessage());

        // The adapter is only turning on, not on, and with location allowed this is reported as
        // Bluetooth off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_ON);
        allowLocation(discover);
        assertEquals(discover.getString(R.string.bluetooth_off), dialogMessage());
    }
}
