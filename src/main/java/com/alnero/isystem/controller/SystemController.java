/*
 * Builds command packets for the module and writes them through a BluetoothController, ignoring
 * the status code writeBytes returns. Every packet starts with a 7-byte identifier unique to this
 * installation, followed by one command byte at index 7 and, for some commands, a payload. The
 * identifier is created once with SecureRandom, stored in preferences as Base64 and cached in the
 * singleton. Some methods also record what was sent in SharedPrefController.
 */
package com.alnero.isystem.controller;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.model.enums.ISystemCommand;
import com.alnero.isystem.util.AppConstants;

import java.security.SecureRandom;

public class SystemController {
    private final String TAG = getClass().getSimpleName();
    private static SystemController sInstance = null;

    /**
     * Filled on the first packet and reused for the life of the singleton, so preferences are read
     * at most once per process unless the value is missing.
     */
    private byte[] mDeviceIdentifier;

    public static SystemController getInstance(){
        if(sInstance == null){
            sInstance = new SystemController();
        }
        return sInstance;
    }

    public void sendCommand(Context context, ISystemCommand iSystemCommand, BluetoothController bluetoothController) {
        Log.d(TAG, "Command " + iSystemCommand + " send");
        // Produces the shortest packet form: 7 identifier bytes plus the command byte, 8 bytes in
        // all.
        _sendCommand(context, iSystemCommand.getValue(), bluetoothController);
    }

    public void sendCommandTestMemory(Context context, int front_right, int front_left, int back_right, int back_left, BluetoothController bluetoothController) {
        // Layout is bytes 0–6 identifier, 7 command, 8–11 the four positions. Each (byte) cast
        // keeps the low 8 bits, so 50 becomes 0x32 and 200 becomes -56, which still carries the
        // bits 0xC8.
        byte[] data = new byte[12];
        //first 7 bytes are for device identifier
        insertDeviceIdentifier(context, data);
        data[7] = ISystemCommand.TEST_MEMORY.getValue();

        data[8] = (byte) front_right;
        data[9] = (byte) front_left;
        data[10] = (byte) back_right;
        data[11] = (byte) back_left;

        bluetoothController.writeBytes(data);
    }

    public void sendCommandSaveMemory(Context context, ISystemCommand iSystemCommand, int front_right, int front_left, int back_right, int back_left, BluetoothController bluetoothController) {
        byte[] data = new byte[12];
        insertDeviceIdentifier(context, data);

        data[7] = iSystemCommand.getValue();
        data[8] = (byte) front_right;
        data[9] = (byte) front_left;
        data[10] = (byte) back_right;
        data[11] = (byte) back_left;

        bluetoothController.writeBytes(data);
        SharedPrefController.insertMemoryValues(context, iSystemCommand, back_right, back_left, front_right, front_left);
    }

    public void sendCommandSaveColor(Context context, ColorLight colorLight, BluetoothController bluetoothController) {
        // Colour packets are 9 bytes: the identifier, then the two bytes from getColorCommand at
        // indexes 7 and 8.
        byte[] data = new byte[9];
        byte[] command = ISystemCommand.getColorCommand(colorLight);
        insertDeviceIdentifier(context, data);
        data[7] = command[0];
        data[8] = command[1];

        Log.d(TAG, "************** SET COLOR");
        for(byte b : data) {
            // toHexString sign-extends negative bytes, so a byte of -56 is logged as "ffffffc8"
            // rather than "c8".
            String hex = Integer.toHexString(b);
            Log.d(TAG, "enviando: " + hex);
        }

        bluetoothController.writeBytes(data);
        // The colour is saved locally whatever writeBytes returned.
        SharedPrefController.saveColorLight(context, colorLight);
    }

    public void sendCommandSaveBacklightTime(Context context, int value, BluetoothController bluetoothController) {
        // Any value other than 10, 30, 60, 120 or 300 falls back to BACKLIGHT_10. For example, 45
        // sends the 10 command.
        ISystemCommand iSystemCommand = ISystemCommand.BACKLIGHT_10;
        switch (value) {
            case 10:
                iSystemCommand = ISystemCommand.BACKLIGHT_10;
                break;
            case 30:
                iSystemCommand = ISystemCommand.BACKLIGHT_30;
                break;
            case 60:
                iSystemCommand = ISystemCommand.BACKLIGHT_60;
                break;
            case 120:
                iSystemCommand = ISystemCommand.BACKLIGHT_120;
                break;
            case 300:
                iSystemCommand = ISystemCommand.BACKLIGHT_300;
                break;
        }

        sendCommand(context, iSystemCommand, bluetoothController);
    }

    //makes he real command, change last byte according to the command sent
    private void _sendCommand(Context context, byte command, BluetoothController bluetoothController) {
        byte[] data = new byte[8];
        // Setting the command byte before the identifier is harmless, because
        // insertDeviceIdentifier writes only indexes 0 to 6.
        data[7] = command;
        insertDeviceIdentifier(context, data);
        bluetoothController.writeBytes(data);
    }

    /**
     * Requires data to have at least 7 bytes and the stored identifier to decode to at least 7
     * bytes, or an index exception is thrown.
     */
    private void insertDeviceIdentifier(Context context, byte[] data) {
        if (mDeviceIdentifier == null) {
            mDeviceIdentifier = getDeviceIdentifier(context);
        }
        data[0] = mDeviceIdentifier[0];
        data[1] = mDeviceIdentifier[1];
        data[2] = mDeviceIdentifier[2];
        data[3] = mDeviceIdentifier[3];
        data[4] = mDeviceIdentifier[4];
        data[5] = mDeviceIdentifier[5];
        data[6] = mDeviceIdentifier[6];
    }

    private byte[] getDeviceIdentifier(Context context) {
        byte[] identifier = new byte[7];
        String id = SharedPrefController.readStringValue(
                context,
                SharedPrefController.DEVICE_IDENTIFIER);
        //if none, then need to generate - APP FIRST TIME LAUNCHED
        if (id == null) {
            SecureRandom r = new SecureRandom();
            //Fill all 7 identifier bytes with random data
            r.nextBytes(identifier);

            //Save locally in order to store between sessions
            id = Base64.encodeToString(identifier, Base64.NO_WRAP);
            SharedPrefController.saveStringValue(
                    context,
                    SharedPrefController.DEVICE_IDENTIFIER,
                    id);
            //else just get device identifier
        } else {
            // Decoded with the same NO_WRAP flag used to encode it, so the stored string
            // round-trips to the original bytes.
            identifier = Base64.decode(id, Base64.NO_WRAP);
        }

        return identifier;
    }

    /**
     * Sends nothing over Bluetooth and only records the choice. The byte-to-int cast sign-extends,
     * so a command byte of 0x81 is stored as -127, and a 0xFF command would read back as -1, the
     * same value as "nothing stored".
     */
    public void recordMemoryPosition(Context context, ISystemCommand iSystemCommand) {
        Log.d(TAG, "Command " + iSystemCommand + " send");
        SharedPrefController.saveIntegerValue(
                context,
                SharedPrefController.LAST_MEMORY_SELECTED,
                (int) iSystemCommand.getValue());
    }

    /**
     * Requests the available features from the iSystem module.
     */
    public void getModuleFeatures(Context context, BluetoothController bluetoothController) {
        byte[] data = new byte[8];
        insertDeviceIdentifier(context, data);
        data[7] = ISystemCommand.GET_FEATURES.getValue();
        bluetoothController.writeBytes(data);
    }

    public void enableCharacteristicNotification(BluetoothController bluetoothController, boolean enabled){
        bluetoothController.enableCharacteristicNotification(enabled);
    }

    public boolean isOldControl(Context context) {
        // A missing setting reads as -1, so the result is true only when a type equal to
        // OLD_CONTROL has been saved.
        return SharedPrefController.readIntegerValue(context,SharedPrefController.ISYSTEM_CONTROL_TYPE) == AppConstants.OLD_CONTROL;
    }
}
