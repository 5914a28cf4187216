/*
 * Exercises the driving screen. Each test pairs a module of a given control type, opens Main,
 * touches its buttons, and checks the bytes the module received, the stored preferences, and the
 * snackbars and dialogs shown. Timing runs on the paused main looper through idle, except in the
 * control-type-4 test, which waits on wall-clock time with Thread.sleep. Expected commands are
 * compared as lists of Byte built by bytes.
 */
package com.alnero.isystem.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.alnero.isystem.AppTest;
import com.alnero.isystem.R;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.model.ColorLight;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DrivingTest extends AppTest {

    private static final byte FRONT_UP = (byte) 0xFD, RESET_VALVES = (byte) 0xD0;
    private MainActivity main;

    private void open(int controlType, boolean moduleOn) {
        paired(controlType, moduleOn);
        main = openMain();
    }

    private void press(int id) {
        // This is a down with no up, so the button stays held until a release or a cancel is
        // dispatched.
        touch(main.findViewById(id), MotionEvent.ACTION_DOWN);
    }

    private void release(int id) {
        touch(main.findViewById(id), MotionEvent.ACTION_UP);
    }

    private static List<Byte> bytes(int... commands) {
        Byte[] list = new Byte[commands.length];
        // The cast keeps the low eight bits, so 0xFD becomes -3 and equals the Byte the module
        // records.
        for (int i = 0; i < commands.length; i++) list[i] = (byte) commands[i];
        return Arrays.asList(list);
    }

    @Test
    public void holdingAWheelButtonRepeatsItsCommandAndReleasingResetsTheValves() {
        open(2, true);
        assertTrue(module.isConnected());
        assertEquals(main.getString(R.string.connection_success), snackbar(main));

        press(R.id.btn_front_up);
        idle(600);
        release(R.id.btn_front_up);
        idle(600);
        // Holding for 600 ms yields four FRONT_UP commands, and releasing adds a single
        // RESET_VALVES; each command went out in an 8-byte frame.
        assertEquals(bytes(FRONT_UP, FRONT_UP, FRONT_UP, FRONT_UP, RESET_VALVES), module.commands());
        assertEquals(8, module.frames().get(0).length);

        press(R.id.btn_front_up);
        // A cancel counts as a release: after the five earlier commands, exactly one press and one
        // reset follow.
        touch(main.findViewById(R.id.btn_front_up), MotionEvent.ACTION_CANCEL);
        idle(600);
        assertEquals(bytes(FRONT_UP, RESET_VALVES), module.commands().subList(5, module.commands().size()));
    }

    @Test
    public void pulseModeSendsOnePulsePerPressAndNothingOnRelease() {
        open(2, true);
        main.findViewById(R.id.btn_pulse).performClick();
        assertTrue(SharedPrefController.readBooleanValueDefaultFalse(context, SharedPrefController.PULSE_ENABLED));
        press(R.id.btn_back_left_up);
        idle(600);
        release(R.id.btn_back_left_up);
        idle(600);
        // In pulse mode the press sends only 0xDC, and neither holding nor releasing adds
        // anything, not even a reset.
        assertEquals(bytes(0xDC), module.commands());
    }

    @Test
    public void autoAdjustTogglesAndIsStoredOnControlTypeTwo() {
        open(2, true);
        main.findViewById(R.id.btn_auto).performClick();
        assertTrue(SharedPrefController.readBooleanValueDefaultFalse(context, SharedPrefController.AUTO_ENABLED));
        main.findViewById(R.id.btn_auto).performClick();
        assertFalse(SharedPrefController.readBooleanValueDefaultFalse(context, SharedPrefController.AUTO_ENABLED));
        // Each toggle sends its own byte: 0xF2 on the first click and 0xEA on the second.
        assertEquals(bytes(0xF2, 0xEA), module.commands());
    }

    @Test
    public void theOldControlTypeResetsInABurstAndUsesLongPresses() throws Exception {
        open(4, true);
        press(R.id.btn_front_up);
        release(R.id.btn_front_up);
        // Waits on real time rather than the looper clock for the burst to finish; one FRONT_UP
        // plus twelve RESET_VALVES gives thirteen commands.
        Thread.sleep(1000);
        assertEquals(12, Collections.frequency(module.commands(), RESET_VALVES));
        assertEquals(13, module.commands().size());

        press(R.id.btn_front_up);
        release(R.id.btn_front_up);
        Thread.sleep(60);
        press(R.id.btn_front_up);
        release(R.id.btn_front_up);
        Thread.sleep(1000);
        // A second press 60 ms after the first cuts the first burst short, yet a whole burst of
        // twelve resets still follows the last FRONT_UP.
        List<Byte> afterCutBurst = module.commands().subList(module.commands().lastIndexOf(FRONT_UP) + 1, module.commands().size());
        assertEquals(12, Collections.frequency(afterCutBurst, RESET_VALVES));

        press(R.id.btn_front_up);
        press(R.id.btn_front_down);
        release(R.id.btn_front_up);
        release(R.id.btn_front_down);
        Thread.sleep(1000);
        int sent = module.commands().size();
        Thread.sleep(300);
        // With two buttons held at once, the command count must stay unchanged over a further 300
        // ms, showing that no burst is still running.
        assertEquals("both bursts have ended", sent, module.commands().size());

        main.findViewById(R.id.btn_auto).performClick();
        main.findViewById(R.id.btn_auto).performLongClick();
        main.findViewById(R.id.btn_pulse).performLongClick();
        // On this control type, a click on auto sends 0xF2, a long click on auto sends 0xEA and a
        // long click on pulse sends 0xEB, in that order right after the bursts.
        assertEquals(bytes(0xF2, 0xEA, 0xEB), module.commands().subList(sent, sent + 3));
    }

    @Test
    public void fullDownIsHighlightedAndHoldingAMemoryForSixSecondsRecordsIt() {
        open(2, true);
        press(R.id.btn_full_down);
        release(R.id.btn_full_down);
        // Full down keeps its pressed drawable after release.
        assertEquals(shadowOf(main.findViewById(R.id.btn_full_down).getBackground()).getCreatedFromResId(),
                R.drawable.ic_btn_full_down_pressed);

        press(R.id.btn_memory_two);
        // The waits are split so that at 5800 ms held the success snackbar must not show yet, and
        // by 6300 ms it must.
        idle(5500);
        idle(300);
        assertFalse(main.getString(R.string.memory_2_record_successfully).equals(snackbar(main)));
        idle(200);
        idle(300);
        assertEquals(main.getString(R.string.memory_2_record_successfully), snackbar(main));
        release(R.id.btn_memory_two);
        assertEquals((byte) 0xF1, (byte) module.commands().get(0));
        assertEquals((byte) 0xEE, (byte) module.commands().get(1));
        // Compared after a byte cast, so the stored int may be either -18 or 238.
        assertEquals((byte) 0xEE, (byte) readInt(SharedPrefController.LAST_MEMORY_SELECTED));
        // Releasing a memory button sends no RESET_VALVES.
        assertFalse(module.commands().contains(RESET_VALVES));
    }

    /** The status of the good frame: red backlight, 60 s, auto on, memory three. */
    private void assertStatus(ColorLight.Colors specialColour) {
        assertEquals(ColorLight.Colors.RED, SharedPrefController.getColorLight(context, ColorLight.Command.BACKLIGHT).getColor());
        assertEquals(specialColour, SharedPrefController.getColorLight(context, ColorLight.Command.ESPECIAL_COMMANDS).getColor());
        assertEquals(60, readInt(SharedPrefController.BACKLIGHT_TIME));
        assertTrue(SharedPrefController.readBooleanValueDefaultFalse(context, SharedPrefController.AUTO_ENABLED));
        assertEquals((byte) 0xED, (byte) readInt(SharedPrefController.LAST_MEMORY_SELECTED));
    }

    @Test
    public void aStatusFrameIsAppliedAndMalformedOnesAreDropped() {
        open(2, true);
        module.send((byte) 0x3F, (byte) 0x06, (byte) 0x03, (byte) 0xBD, (byte) 0xF2, (byte) 0xED, (byte) 0x3C);
        // idle(0) lets the main looper run what the frame caused before the asserts read
        // preferences and views.
        idle(0);
        assertStatus(ColorLight.Colors.BLUE);
        // The good frame also repaints the wheel buttons from the red selector.
        assertEquals(R.drawable.selector_up_red,
                shadowOf(main.findViewById(R.id.btn_front_up).getBackground()).getCreatedFromResId());

        module.send((byte) 0x3F, (byte) 0x01, (byte) 0x01, (byte) 0xBB, (byte) 0xEA, (byte) 0xEF, (byte) 0x00);
        module.send((byte) 0x3F, (byte) 0x01, (byte) 0x01, (byte) 0xBB, (byte) 0xEA, (byte) 0x3C);
        // After these three frames only the special colour has changed, to CYAN, while the other
        // stored values stay as the good frame set them.
        module.send((byte) 0x3F, (byte) 0x11, (byte) 0x01, (byte) 0x12, (byte) 0x13, (byte) 0x14, (byte) 0x3C);
        idle(0);
        assertStatus(ColorLight.Colors.CYAN);
    }

    @Test
    public void buttonsAreInertWhileConnectingThenAskToReconnect() {
        open(2, false);
        press(R.id.btn_front_up);
        release(R.id.btn_front_up);
        // While the first connection attempt is running, a press shows no "not connected" dialog.
        assertFalse(main.getString(R.string.you_are_not_connected).equals(dialogMessage()));

        // After four seconds the attempt has failed, and the snackbar says so.
        idle(4000);
        assertEquals(main.getString(R.string.connection_failed), snackbar(main));
        press(R.id.btn_front_up);
        release(R.id.btn_front_up);
        assertEquals(main.getString(R.string.you_are_not_connected), dialogMessage());

        module.switchOn();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The module is switched on before the dialog's positive button is clicked, so the retry
        // can connect within a second.
        idle(1000);
        assertTrue(module.isConnected());
        press(R.id.btn_front_down);
        // Only the front-down press appears, so the presses made while unconnected sent nothing.
        assertEquals(bytes(0xFA), module.commands());
    }

    @Test
    public void theModuleGoingAwayIsReported() {
        open(2, true);
        module.goAway();
        assertEquals(main.getString(R.string.bluetooth_disconnected), snackbar(main));
        press(R.id.btn_front_up);
        assertEquals(main.getString(R.string.you_are_not_connected), dialogMessage());
    }

    @Test
    public void theReducedLayoutHidesAuto() {
        // Saved before Main is opened, so the preference is already in place when its layout is
        // set up.
        SharedPrefController.saveBooleanValue(context, SharedPrefController.IS_ISYSTEM_MANAGER, false);
        open(2, true);
        assertEquals(View.GONE, main.findViewById(R.id.btn_auto).getVisibility());
    }
}
