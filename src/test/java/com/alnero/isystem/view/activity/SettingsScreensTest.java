/*
 * Drives the settings screens under Robolectric and checks each change in three places: the frames
 * the module recorded, the values SharedPrefController holds, and what the screens show or start
 * next. Small helpers confirm dialogs, follow started activities, read window flags and cut frames
 * down to their tail. Frames are compared from byte 7 on, so the first seven bytes of every frame
 * go unchecked.
 */
package com.alnero.isystem.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnero.isystem.AppTest;
import com.alnero.isystem.R;
import com.alnero.isystem.controller.BluetoothController;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.model.ColorLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

public class SettingsScreensTest extends AppTest {

    /**
     * The dialog shown most recently anywhere in the app, cast to the support AlertDialog; a
     * dialog of another type would fail the cast.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answerYes() {
        // Clicks the positive button of the newest dialog, so it must be called only after that
        // dialog has appeared.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void choose(AlertDialog dialog, int radioId) {
        ((RadioButton) dialog.findViewById(radioId)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity also removes the intent from the shadow's queue; with nothing
        // started it is null and the getComponent call fails. The activity is then built from that
        // same intent so its extras reach it, and setup() takes it through create, start and
        // resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean keepsScreenOn(Activity activity) {
        // The bitwise and masks out every other window flag, so this is true only while
        // FLAG_KEEP_SCREEN_ON is set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String frameTail(byte[] frame) {
        // Drops bytes 0 to 6 and prints the rest with signed bytes; a frame of 8 bytes gives one
        // element, as in "[-68]".
        return Arrays.toString(Arrays.copyOfRange(frame, 7, frame.length));
    }

    /**
     * Main is created and idled for a second before Settings is opened from it, and it must keep
     * the screen on at that point; each setting is then changed in turn.
     */
    @Test
    public void settingsSendAndStoreTheBacklightTimeAndStoreSwitchesAndLayout() {
        paired(2, true);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        idle(1000);
        assertTrue(keepsScreenOn(main));
        SettingsActivity settings = openSettings(main);

        settings.findViewById(R.id.ll_backlight_time).performClick();
        choose(latestAlert(), R.id.rb_120);
        // The backlight frame is the first one recorded, and its tail is the command byte alone:
        // the chosen 120 does not appear after byte 7, though the preference holds 120.
        assertEquals("[-68]", frameTail(module.frames().get(0)));
        assertEquals(120, readInt(SharedPrefController.BACKLIGHT_TIME));

        // One click on each switch must leave its stored value false.
        settings.findViewById(R.id.sb_vibrate).performClick();
        assertFalse(SharedPrefController.readBooleanValue(context, SharedPrefController.VIBRATE_WHEN_CLICK));
        settings.findViewById(R.id.sb_screen_on).performClick();
        assertFalse(SharedPrefController.readBooleanValue(context, SharedPrefController.KEEP_SCREEN_ON));
        settings.findViewById(R.id.ll_control_type).performClick();
        choose(latestAlert(), R.id.rb_reduced_layout);
        assertFalse(SharedPrefController.readBooleanValue(context, SharedPrefController.IS_ISYSTEM_MANAGER));

        // Main applies the keep-screen-on setting again on resume, so pausing and resuming it is
        // what clears the flag that was set at the start.
        mainScreen.pause().resume();
        assertFalse(keepsScreenOn(main));

        // Only the intent is checked here; DiscoverActivity itself is never built.
        settings.findViewById(R.id.ll_sync).performClick();
        assertEquals(DiscoverActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAConnectionTheBacklightTimeIsNotStoredAndLightRowsFollowTheControlType() {
        paired(1, false);
        // After paired(1, false), Settings is opened on its own rather than from Main, and the
        // colours row shows.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_colors).getVisibility());
        settings.findViewById(R.id.ll_backlight_time).performClick();
        choose(latestAlert(), R.id.rb_30);
        // The failed send shows the connection_failed dialog, and the preference stays at -1, so
        // the choice was not stored.
        assertEquals(settings.getString(R.string.connection_failed), dialogMessage());
        assertEquals(-1, readInt(SharedPrefController.BACKLIGHT_TIME));

        // Control types 3 and 4 each hide both the colours and backlight rows; a new Settings is
        // set up after each save so that it reads the stored type again.
        for (int type : new int[]{3, 4}) {
            SharedPrefController.saveIntegerValue(context, SharedPrefController.ISYSTEM_CONTROL_TYPE, type);
            settings = Robolectric.setupActivity(SettingsActivity.class);
            assertEquals(View.GONE, settings.findViewById(R.id.ll_colors).getVisibility());
            assertEquals(View.GONE, settings.findViewById(R.id.ll_backlight_time).getVisibility());
        }
    }

    @Test
    public void coloursListBothLightsAndOpenSelectColourForTheTappedOne() {
        // Only the special-commands light is saved here, as cyan, and the backlight row is
        // expected to show black.
        SharedPrefController.saveColorLight(context, new ColorLight(ColorLight.Command.ESPECIAL_COMMANDS, ColorLight.Colors.CYAN));
        ColorsActivity colours = Robolectric.setupActivity(ColorsActivity.class);
        RecyclerView list = colours.findViewById(R.id.recycler_view);
        String[] labels = {colours.getString(R.string.backlight), colours.getString(R.string.special_commands)};
        int[] swatches = {colours.getColor(R.color.black), colours.getColor(R.color.cyan)};
        for (int row = 0; row < 2; row++) {
            View view = list.getLayoutManager().findViewByPosition(row);
            assertEquals(labels[row], ((TextView) view.findViewById(R.id.tv_command)).getText().toString());
            GradientDrawable swatch = (GradientDrawable) view.findViewById(R.id.view_color).getBackground();
            assertEquals(swatches[row], swatch.getColor().getDefaultColor());
        }

        // Tapping row 1 must pass its command's value as COMMAND and its colour's int as COLOR;
        // the -1 fallback would fail the check if COLOR were missing.
        tapRow(list, 1);
        Intent intent = shadowOf(colours).getNextStartedActivity();
        assertEquals(SelectColorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ColorLight.Command.ESPECIAL_COMMANDS.value, intent.getStringExtra("COMMAND"));
        assertEquals(ColorLight.Colors.CYAN.getValue(), intent.getIntExtra("COLOR", -1));
    }

    /**
     * Saves the given backlight colour, taps the backlight row (row 0) of a new colours list and
     * returns the SelectColorActivity it starts. The final idle(0) comes before the caller
     * measures the carousel.
     */
    private SelectColorActivity selectColourFor(ColorLight.Colors stored) {
        SharedPrefController.saveColorLight(context, new ColorLight(ColorLight.Command.BACKLIGHT, stored));
        ColorsActivity colours = Robolectric.setupActivity(ColorsActivity.class);
        tapRow(colours.findViewById(R.id.recycler_view), 0);
        SelectColorActivity select = follow(colours, SelectColorActivity.class);
        idle(0);
        return select;
    }

    /** A finger's slow drag leftwards along a row by this many pixels, lifted after a stop. */
    private static void drag(View row, int distance) {
        // The press starts at the row's vertical middle on its last pixel column, so a leftward
        // drag has the whole width to travel.
        int y = row.getHeight() / 2;
        int x = row.getWidth() - 1;
        touch(row, MotionEvent.ACTION_DOWN, x, y);
        // Moves 4 px at a time with 16 ms between moves. For a distance of 170 that makes 43
        // moves, at offsets 0, 4, ... 168, and the lift then lands at the full 170.
        for (int moved = 0; moved < distance; moved += 4) {
            idle(16);
            touch(row, MotionEvent.ACTION_MOVE, x - moved, y);
        }
        // The 200 ms still pause lets the row go from rest, and the 2000 ms after the lift give
        // the snap scroll time to settle.
        idle(200);
        touch(row, MotionEvent.ACTION_UP, x - distance, y);
        idle(2000);
    }

    /**
     * Stored green is carousel position 1 and must sit centred within one pixel. A drag of 1.7
     * swatch widths moves the centre to about position 2.7, so the row settles on 3, and that
     * position is saved as yellow.
     */
    @Test
    public void selectColourSavesTheSettledColourAndRemoveSavesBlack() {
        paired(2, true);
        openMain();
        SelectColorActivity select = selectColourFor(ColorLight.Colors.GREEN);
        RecyclerView carousel = select.findViewById(R.id.discrete_scrollview);
        View swatch = carousel.getLayoutManager().findViewByPosition(1);
        assertEquals(carousel.getWidth() / 2, (swatch.getLeft() + swatch.getRight()) / 2, 1);

        drag(carousel, swatch.getWidth() * 17 / 10);
        View settled = carousel.getLayoutManager().findViewByPosition(3);
        assertEquals(1f, settled.findViewById(R.id.view_color).getAlpha(), 0);
        select.findViewById(R.id.btn_save).performClick();
        // This is the first recorded frame, so nothing was sent while the screen was opening or
        // dragging.
        assertEquals("[-70, 4]", frameTail(module.frames().get(0)));
        assertEquals(ColorLight.Colors.YELLOW, SharedPrefController.getColorLight(context, ColorLight.Command.BACKLIGHT).getColor());
        // Saving also finishes the screen.
        assertTrue(select.isFinishing());

        // In the second round yellow is stored first; Remove sends the second recorded frame and
        // stores BLACK in place of the colour.
        select = selectColourFor(ColorLight.Colors.YELLOW);
        select.findViewById(R.id.btn_remove).performClick();
        assertEquals("[-70, 7]", frameTail(module.frames().get(1)));
        assertEquals(ColorLight.Colors.BLACK, SharedPrefController.getColorLight(context, ColorLight.Command.BACKLIGHT).getColor());
    }

    @Test
    public void selectColourConnectsFirstAndReportsAModuleNotFound() {
        paired(2, false);
        SelectColorActivity select = selectColourFor(ColorLight.Colors.BLUE);
        select.findViewById(R.id.btn_save).performClick();
        idle(5000);
        assertEquals(select.getString(R.string.connection_failed), dialogMessage());

        module.switchOn();
        answerYes();
        assertFalse(select.isFinishing());
        idle(1000);
        assertEquals("[-70, 3]", frameTail(module.frames().get(0)));
        assertTrue(select.isFinishing());
    }

    /**
     * Presses, waits the given time and releases; with 0 ms it is a press and release with no wait
     * between them.
     */
    private static void hold(View button, long millis) {
        touch(button, MotionEvent.ACTION_DOWN);
        idle(millis);
        touch(button, MotionEvent.ACTION_UP);
    }

    /**
     * A label that is not a plain integer throws NumberFormatException.
     */
    private static int height(Activity activity, int id) {
        return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void memorySettingsTestAndSaveTheEditedHeights() {
        paired(2, true);
        openMain();
        MemorySettingsActivity memories = Robolectric.setupActivity(MemorySettingsActivity.class);
        assertEquals(100, height(memories, R.id.tv_left_front));
        memories.findViewById(R.id.tv_right_back).performClick();
        hold(memories.findViewById(R.id.btn_down), 300);
        assertEquals(97, height(memories, R.id.tv_right_back));

        memories.findViewById(R.id.btn_test).performClick();
        memories.findViewById(R.id.btn_save).performClick();
        // Test and Save send the same four heights in that order, and only the command byte
        // differs between them; Save also stores them as memory one and shows a snackbar.
        assertEquals("[-49, 100, 97, 100, 100]", frameTail(module.frames().get(0)));
        assertEquals("[-50, 100, 97, 100, 100]", frameTail(module.frames().get(1)));
        Map<String, String> saved = SharedPrefController.selectMemoryValues(context,
                com.alnero.isystem.model.enums.ISystemCommand.SAVE_MEMORY_ONE);
        assertEquals("97", saved.get(SharedPrefController.BACK_RIGHT));
        assertEquals("100", saved.get(SharedPrefController.FRONT_LEFT));
        assertEquals(memories.getString(R.string.memory_1_record_successfully), snackbar(memories));
    }

    @Test
    public void memoryHeightsStayWithinBoundsAndUnsavedChangesAskToBeDiscarded() {
        SharedPrefController.insertMemoryValues(context,
                com.alnero.isystem.model.enums.ISystemCommand.SAVE_MEMORY_TWO, 1, 50, 50, 50);
        MemorySettingsActivity memories = Robolectric.setupActivity(MemorySettingsActivity.class);
        memories.findViewById(R.id.tv_left_front).performClick();
        hold(memories.findViewById(R.id.btn_up), 0);
        assertEquals(100, height(memories, R.id.tv_left_front));

        // Moving to memory two first asks to discard, and yes loads its heights.
        memories.findViewById(R.id.btn_memory_two).performClick();
        assertEquals(memories.getString(R.string.ask_confirm_discard), dialogMessage());
        answerYes();
        assertEquals(1, height(memories, R.id.tv_left_front));
        assertEquals(50, height(memories, R.id.tv_right_front));

        // A press that is cancelled rather than lifted still takes its first step (1 to 2) but
        // repeats no further in the next 300 ms.
        touch(memories.findViewById(R.id.btn_up), MotionEvent.ACTION_DOWN);
        touch(memories.findViewById(R.id.btn_up), MotionEvent.ACTION_CANCEL);
        idle(300);
        assertEquals("a cancelled press stops repeating", 2, height(memories, R.id.tv_left_front));

        // Holding Down for 300 ms from 2 stops at the floor of 0, while the same hold took 100
        // down to 97 above.
        hold(memories.findViewById(R.id.btn_down), 300);
        assertEquals(0, height(memories, R.id.tv_left_front));
        // With heights changed, Back asks first, and the screen finishes only after yes.
        memories.onBackPressed();
        assertFalse(memories.isFinishing());
        answerYes();
        assertTrue(memories.isFinishing());
    }

    @Test
    public void memorySettingsConnectFirstWhenNotConnected() {
        paired(2, true);
        MemorySettingsActivity memories = Robolectric.setupActivity(MemorySettingsActivity.class);
        memories.findViewById(R.id.btn_test).performClick();
        assertTrue(module.frames().isEmpty());
        idle(1000);
        assertEquals("[-49, 100, 100, 100, 100]", frameTail(module.frames().get(0)));

        // The link is then dropped and made again through BluetoothController. The frame count
        // stays at one, so the earlier test is not resent on reconnect.
        module.goAway();
        module.switchOn();
        BluetoothController.getInstance(null).initConnection(context, ADDRESS);
        idle(2000);
        assertTrue(module.isConnected());
        assertEquals("the test is not sent again", 1, module.frames().size());
    }
}
