/*
 * Defines the device command set as named single-byte codes, and fromValue maps a byte back to its
 * constant. Helper methods classify commands as position or memory commands and map each
 * directional command to its PULSE counterpart. Others pick the ColorLight target and backlight
 * number for a command, or build the two-byte color frame from a ColorLight. Literals above 0x7F
 * are cast to signed bytes, so comparisons work on byte values.
 */
package com.alnero.isystem.model.enums;

import com.alnero.isystem.model.ColorLight;

public enum ISystemCommand {

    WAKE_UP((byte) 0xB7),

    FRONT_UP((byte) 0xFD),
    FRONT_DOWN((byte) 0xFA),
    FRONT_LEFT_UP((byte) 0xFE),
    FRONT_LEFT_DOWN((byte) 0xFB),
    FRONT_RIGHT_UP((byte) 0xFC),
    FRONT_RIGHT_DOWN((byte) 0xF9),

    BACK_UP((byte) 0xF7),
    BACK_DOWN((byte) 0XF4),
    BACK_LEFT_UP((byte) 0xF8),
    BACK_LEFT_DOWN((byte) 0xF5),
    BACK_RIGHT_UP((byte) 0xF6),
    BACK_RIGHT_DOWN((byte) 0xF3),

    FRONT_UP_PULSE((byte) 0xE6),
    FRONT_DOWN_PULSE((byte) 0xE5),
    FRONT_LEFT_UP_PULSE((byte) 0xE2),
    FRONT_LEFT_DOWN_PULSE((byte) 0xE1),
    FRONT_RIGHT_UP_PULSE((byte) 0xE4),
    FRONT_RIGHT_DOWN_PULSE((byte) 0xE3),
    BACK_UP_PULSE((byte) 0xE0),
    BACK_DOWN_PULSE((byte) 0xDF),
    BACK_LEFT_UP_PULSE((byte) 0xDC),
    BACK_LEFT_DOWN_PULSE((byte) 0xDB),
    BACK_RIGHT_UP_PULSE((byte) 0xDE),
    BACK_RIGHT_DOWN_PULSE((byte) 0xDD),

    MEMORY_ONE((byte) 0xEF),
    MEMORY_TWO((byte) 0xEE),
    MEMORY_THREE((byte) 0xED),

    SAVE_MEMORY_ONE((byte) 0xCE),
    SAVE_MEMORY_TWO((byte) 0xCD),
    SAVE_MEMORY_THREE((byte) 0xCC),

    TEST_MEMORY((byte) 0xCF),

    FULL_DOWN((byte) 0xF1),
    AUTO_ADJUST_ON((byte) 0xF2),
    AUTO_ADJUST_OFF((byte) 0xEA),

    SYNCHRONIZE((byte) 0xEC),
    SYNCHRONIZE_ACCEPT((byte) 0x42),
    SYNCHRONIZE_SUCCESS((byte) 0x43),
    CALIBRATE((byte) 0xEB),
    RESET_VALVES((byte) 0xD0),
    GET_FEATURES((byte) 0xE9),
    SENSOR_INSTALLED((byte) 0x41),
    COLOR_INSTALLED((byte) 0x40),
    GET_FEATURES_STOP((byte) 0x3e),

    COLOR_RED((byte) 0x06),
    COLOR_GREEN((byte) 0x05),
    COLOR_BLUE((byte) 0x03),
    COLOR_YELLOW((byte) 0x04),
    COLOR_MAGENTA((byte) 0x02),
    COLOR_CYAN((byte) 0x01),
    COLOR_WHITE((byte) 0X00),
    COLOR_BLACK((byte) 0x07),

    DEFINE_BACKLIGHT_COLOR((byte) 0xBA),
    DEFINE_MEMORY_COLOR((byte) 0xB9),

    BACKLIGHT_10((byte) 0xBF),
    BACKLIGHT_30((byte) 0xBE),
    BACKLIGHT_60((byte) 0xBD),
    BACKLIGHT_120((byte) 0xBC),
    BACKLIGHT_300((byte) 0xBB),

    UPDATE_START((byte) 0x3F),
    UPDATE_FINISH((byte) 0x3C),

    NO_MEMORY_SELECTED((byte) 0xA0);

    /**
     * Stored as a signed byte, so 0xB7 is held as -73.
     */
    private byte value;

    ISystemCommand(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }

    /**
     * Linear scan in declaration order that returns the first constant whose byte matches, or null
     * for an unknown byte.
     */
    public static ISystemCommand fromValue(byte value) {
        for (ISystemCommand command :
                ISystemCommand.values()) {
            if (command.getValue() == value) {
                return command;
            }
        }
        return null;
    }

    /**
     * True for the twelve FRONT_ and BACK_ directional commands plus FULL_DOWN and CALIBRATE;
     * pulse variants return false.
     */
    public boolean isPositionCommand() {
        switch (this) {
            case FRONT_UP:
            case FRONT_DOWN:
            case FRONT_LEFT_UP:
            case FRONT_LEFT_DOWN:
            case FRONT_RIGHT_UP:
            case FRONT_RIGHT_DOWN:
            case BACK_UP:
            case BACK_DOWN:
            case BACK_LEFT_UP:
            case BACK_LEFT_DOWN:
            case BACK_RIGHT_UP:
            case BACK_RIGHT_DOWN:
            case FULL_DOWN:
            case CALIBRATE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the three recall commands count; SAVE_MEMORY_ constants and TEST_MEMORY return false.
     */
    public boolean isMemoryCommand() {
        switch (this) {
            case MEMORY_ONE:
            case MEMORY_TWO:
            case MEMORY_THREE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Each of the twelve directional commands maps to its _PULSE constant, so BACK_UP (0xF7) gives
     * BACK_UP_PULSE (0xE0). Every other constant, including FULL_DOWN, CALIBRATE and the pulse
     * constants, returns itself.
     */
    public ISystemCommand getPulseCommand() {
        ISystemCommand command;
        switch (this) {
            case FRONT_UP:
                command = FRONT_UP_PULSE;
                break;
            case FRONT_DOWN:
                command = FRONT_DOWN_PULSE;
                break;
            case FRONT_LEFT_UP:
                command = FRONT_LEFT_UP_PULSE;
                break;
            case FRONT_LEFT_DOWN:
                command = FRONT_LEFT_DOWN_PULSE;
                break;
            case FRONT_RIGHT_UP:
                command = FRONT_RIGHT_UP_PULSE;
                break;
            case FRONT_RIGHT_DOWN:
                command = FRONT_RIGHT_DOWN_PULSE;
                break;
            case BACK_UP:
                command = BACK_UP_PULSE;
                break;
            case BACK_DOWN:
                command = BACK_DOWN_PULSE;
                break;
            case BACK_LEFT_UP:
                command = BACK_LEFT_UP_PULSE;
                break;
            case BACK_LEFT_DOWN:
                command = BACK_LEFT_DOWN_PULSE;
                break;
            case BACK_RIGHT_UP:
                command = BACK_RIGHT_UP_PULSE;
                break;
            case BACK_RIGHT_DOWN:
                command = BACK_RIGHT_DOWN_PULSE;
                break;
            default:
                command = this;
        }
        return command;
    }

    /**
     * Builds {target, color}. Byte 0 is DEFINE_MEMORY_COLOR for ESPECIAL_COMMANDS or
     * DEFINE_BACKLIGHT_COLOR for BACKLIGHT, and byte 1 is the matching COLOR_ code. BACKLIGHT with
     * RED gives {0xBA, 0x06}. Both the command and the color must be non-null, since switching on
     * null throws NullPointerException.
     */
    public static byte[] getColorCommand(ColorLight colorLight) {
        byte[] command = new byte[2];
        switch (colorLight.getCommand()) {
            case ESPECIAL_COMMANDS:
                command[0] = DEFINE_MEMORY_COLOR.getValue();
                break;
            case BACKLIGHT:
                command[0] = DEFINE_BACKLIGHT_COLOR.getValue();
                break;
        }
        // Uses the device color codes, which differ from the ColorLight.Colors numbers: BLUE is 2
        // there but 0x03 here.
        switch (colorLight.getColor()) {
            case RED:
                command[1] = COLOR_RED.getValue();
                break;
            case GREEN:
                command[1] = COLOR_GREEN.getValue();
                break;
            case BLUE:
                command[1] = COLOR_BLUE.getValue();
                break;
            case YELLOW:
                command[1] = COLOR_YELLOW.getValue();
                break;
            case MAGENTA:
                command[1] = COLOR_MAGENTA.getValue();
                break;
            case CYAN:
                command[1] = COLOR_CYAN.getValue();
                break;
            case WHITE:
                command[1] = COLOR_WHITE.getValue();
                break;
            case BLACK:
                command[1] = COLOR_BLACK.getValue();
                break;
        }

        return command;
    }

    /**
     * Returns the number carried in the constant's name. Any constant that is not a BACKLIGHT_ one
     * falls back to 10, the same as BACKLIGHT_10.
     */
    public int getTimeFromBacklight() {
        switch (this) {
            case BACKLIGHT_10:
                return 10;
            case BACKLIGHT_30:
                return 30;
            case BACKLIGHT_60:
                return 60;
            case BACKLIGHT_120:
                return 120;
            case BACKLIGHT_300:
                return 300;
        }
        return 10;
    }

    /**
     * Memory recalls and FULL_DOWN select the ESPECIAL_COMMANDS color setting. Every other
     * constant, including non-lighting ones, selects BACKLIGHT.
     */
    public ColorLight.Command getColorLightCommand() {
        ColorLight.Command command;
        switch (this) {
            case MEMORY_ONE:
            case MEMORY_TWO:
            case MEMORY_THREE:
            case FULL_DOWN:
                command = ColorLight.Command.ESPECIAL_COMMANDS;
                break;
            default:
                command = ColorLight.Command.BACKLIGHT;
        }
        return command;
    }
}
