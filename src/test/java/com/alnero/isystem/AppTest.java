/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test the listed static
 * fields of the Bluetooth and system controllers are set back to null by reflection, so every test
 * builds them anew. paired stores a module address and control type in preferences and creates the
 * module object that subclasses inspect. openMain and openSettings then build the activities, and
 * the idle, touch, snackbar and dialog helpers drive the paused main looper and read what the
 * screen shows.
 */
package com.alnero.isystem;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alnero.isystem.controller.BluetoothController;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.controller.SystemController;
import com.alnero.isystem.stubs.SuspensionModule;
import com.alnero.isystem.view.activity.MainActivity;
import com.alnero.isystem.view.activity.SettingsActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the app's Robolectric tests: each starts as a fresh install, with the app's controller
 * singletons dropped, since Robolectric keeps an app's static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by paired; it stays null in tests that never call it.
     */
    protected SuspensionModule module;

    @Before
    public void freshInstall() throws Exception {
        clear(BluetoothController.class, "sInstance");
        clear(BluetoothController.class, "mEventListener");
        clear(SystemController.class, "sInstance");
    }

    /**
     * Setup fails with NoSuchFieldException if a field is renamed; setAccessible allows writing
     * private fields, and a null receiver works only because each field is static.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A module paired earlier as this control type, nearby, switched on or off. */
    protected void paired(int controlType, boolean on) {
        SharedPrefController.saveStringValue(context, SharedPrefController.BLUETOOTH_DEVICE_ADDRESS, ADDRESS);
        SharedPrefController.saveIntegerValue(context, SharedPrefController.ISYSTEM_CONTROL_TYPE, controlType);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The two trailing bytes are the feature bytes the module reports; PairingTest names them
        // COLOUR and SENSOR.
        module = new SuspensionModule("isys", ADDRESS, (byte) 0x40, (byte) 0x41);
        if (on) module.switchOn();
    }

    /** Main opened on the paired module, connected when the module is on. */
    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the looper clock one second, so the work Main posts in its first second, such
        // as the connection outcome, has run before the caller checks it.
        idle(1000);
        return main;
    }

    /** Settings, opened from Main's settings button. */
    protected static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.ib_settings).performClick();
        // Main starts Settings for a result, so the intent is taken from the for-result queue,
        // which also removes it from that queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static int readInt(String key) {
        return SharedPrefController.readIntegerValue(RuntimeEnvironment.getApplication(), key);
    }

    /** The text of the snackbar showing now, or null. */
    protected static String snackbar(Activity activity) {
        // Runs the tasks already due, so a snackbar posted just before this call is on screen when
        // it is read.
        idle(0);
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the latest dialog, if it shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        // Falls back to the material-dialogs content view; if neither view exists, the next line
        // throws.
        if (message == null) message = dialog.findViewById(com.afollestad.materialdialogs.R.id.md_content);
        return message.getText().toString();
    }

    protected static void touch(View view, int action) {
        touch(view, action, 1, 1);
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; the event is recycled once
        // it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's tap on a row of a list. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches one pixel inside the row's top-left corner so the list's hit test lands on that
        // row; the row must already be laid out, or findViewByPosition returns null.
        touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + 1, row.getTop() + 1);
        touch(list, MotionEvent.ACTION_UP, row.getLeft() + 1, row.getTop() + 1);
    }
}
