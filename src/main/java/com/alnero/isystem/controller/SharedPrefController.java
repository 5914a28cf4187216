/*
 * Static helpers that store app settings in one private SharedPreferences file, with typed read
 * and write methods whose defaults differ by method. Memory positions are kept as four string
 * entries per command, keyed by the command's text plus a position suffix, and read back as a map
 * keyed by the bare suffixes. Light colors live in one serialized string under "COLOR", which is
 * read, changed and written back as a whole. All writes use apply(), so they reach disk
 * asynchronously.
 */
package com.alnero.isystem.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.model.enums.ISystemCommand;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefController {
    /**
     * Every method opens this same file with MODE_PRIVATE, so all keys share one namespace.
     */
    private static final String PREFERENCE_FILE_NAME = "com.example.isystem.sharedpref";

    public static final String IS_ISYSTEM_MANAGER = "control_full_layout";
    public static final String BLUETOOTH_DEVICE_ADDRESS = "bluetooth_device_address";
    public static final String VIBRATE_WHEN_CLICK = "vibrate_on_button_click";
    public static final String KEEP_SCREEN_ON = "keep_screen_on";
    public static final String DEVICE_IDENTIFIER = "device_identifier";
    /**
     * These four position constants serve as key suffixes in storage and also as the keys of the
     * map that selectMemoryValues returns.
     */
    public static final String FRONT_RIGHT = "front_right";
    public static final String FRONT_LEFT = "front_left";
    public static final String BACK_LEFT = "back_left";
    public static final String BACK_RIGHT = "back_right";
    public static final String BACKLIGHT_TIME = "backlight_time";
    public static final String LAST_MEMORY_SELECTED = "last_memory_selected";
    public static final String AUTO_ENABLED = "auto_adjust_enabled";
    public static final String PULSE_ENABLED = "pulse_enabled";
    public static final String ISYSTEM_CONTROL_TYPE = "isystem_control_type";


    public static void saveStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once, so a read right after this call in the same
        // process sees the new value, while the disk write happens later.
        editor.apply();
    }

    public static String readStringValue(Context context, String key) {
        SharedPreferences mSharedPref =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);

        // Returns null for a missing key. SystemController relies on this to detect that no device
        // identifier has been stored yet.
        return mSharedPref.getString(key, null);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static Boolean readBooleanValue(Context context, String key) {
        SharedPreferences mSharedPref =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);

        // A missing key reads as true here, unlike readBooleanValueDefaultFalse, so which reader a
        // setting uses decides its default.
        return mSharedPref.getBoolean(key, true);
    }

    public static Boolean readBooleanValueDefaultFalse(Context context, String key) {
        SharedPreferences mSharedPref =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);

        return mSharedPref.getBoolean(key, false);
    }


    public static void saveIntegerValue(Context context, String key, Integer value) {
        // A null value is stored as -1, the same value readIntegerValue returns for a missing key,
        // so the two cases cannot be told apart when read back.
        if (value == null) value = -1;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int readIntegerValue(Context context, String key) {
        SharedPreferences mSharedPref =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);

        return mSharedPref.getInt(key, -1);
    }

    public static void insertMemoryValues(Context context, ISystemCommand iSystemCommand, int front_left, int front_right, int back_left, int back_right) {
        SharedPreferences mSharedPref =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        // Each key is the command's toString() followed by the suffix, so a command whose text is
        // X stores X + "front_left", and so on. The numbers are saved as decimal strings.
        editor.putString(iSystemCommand.toString().concat(FRONT_LEFT), String.valueOf(front_left));
        editor.putString(iSystemCommand.toString().concat(FRONT_RIGHT), String.valueOf(front_right));
        editor.putString(iSystemCommand.toString().concat(BACK_LEFT), String.valueOf(back_left));
        editor.putString(iSystemCommand.toString().concat(BACK_RIGHT), String.valueOf(back_right));
        editor.apply();
    }

    public static Map<String, String> selectMemoryValues(Context context, ISystemCommand iSystemCommand) {
        SharedPreferences mSharedPref =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);

        // Positions never saved for this command read as "100".
        String front_left = mSharedPref.getString(iSystemCommand.toString().concat(FRONT_LEFT), String.valueOf(100));
        String front_right = mSharedPref.getString(iSystemCommand.toString().concat(FRONT_RIGHT), String.valueOf(100));
        String back_left = mSharedPref.getString(iSystemCommand.toString().concat(BACK_LEFT), String.valueOf(100));
        String back_right = mSharedPref.getString(iSystemCommand.toString().concat(BACK_RIGHT), String.valueOf(100));
        Map<String, String> positions = new HashMap<>();
        positions.put(FRONT_LEFT, front_left);
        positions.put(FRONT_RIGHT, front_right);
        positions.put(BACK_LEFT, back_left);
        positions.put(BACK_RIGHT, back_right);

        return positions;
    }

    /**
     * Read-modify-write of the whole color map: only the entry for this color's command is
     * replaced, and the others are written back unchanged. Two callers running at once could each
     * overwrite the other's change.
     */
    public static void saveColorLight(Context context, ColorLight color) {
        SharedPreferences mSharePref = context.getSharedPreferences(
                PREFERENCE_FILE_NAME,
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = mSharePref.edit();
        HashMap<ColorLight.Command, ColorLight.Colors> colors = readColors(context);
        colors.put(color.getCommand(), color.getColor());

        editor.putString("COLOR", ColorLight.toString(colors));
        editor.apply();
    }

    public static ColorLight getColorLight(Context context, ColorLight.Command command) {
        HashMap<ColorLight.Command, ColorLight.Colors> colors = readColors(context);

        // Returns a ColorLight with a null color when the stored map has no entry for this
        // command.
        return new ColorLight(command, colors.get(command));
    }

    private static HashMap<ColorLight.Command, ColorLight.Colors> readColors(Context context) {
        SharedPreferences mSharedPref =
                context.getSharedPreferences(
                        PREFERENCE_FILE_NAME,
                        Context.MODE_PRIVATE);

        // With nothing stored, both known commands default to BLACK. That default is not written
        // back, so it is rebuilt on every read until saveColorLight runs.
        String colorsString = mSharedPref.getString("COLOR", null);
        if (colorsString != null) {
            return ColorLight.toHashMap(colorsString);
        }
        HashMap<ColorLight.Command, ColorLight.Colors> colors = new HashMap<>();
        colors.put(ColorLight.Command.BACKLIGHT, ColorLight.Colors.BLACK);
        colors.put(ColorLight.Command.ESPECIAL_COMMANDS, ColorLight.Colors.BLACK);

        return colors;
    }
}
