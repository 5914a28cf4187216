/*
 * Pairs a lighting target (Command) with a color (Colors) and resolves that color to a UI color
 * from app resources. It also converts a Command-to-Colors map to and from a compact string such
 * as "Backlight-0/Comandos especiais-6". Keys are stored by their value text and colors by their
 * integer, so toString and toHashMap reverse each other. getColorFromISystemColor turns a device
 * color command back into a Colors constant.
 */
package com.alnero.isystem.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.alnero.isystem.R;
import com.alnero.isystem.model.enums.ISystemCommand;

import java.util.HashMap;

public class ColorLight {
    private Colors color;
    private Command command;

    public ColorLight(Command command, Colors color) {
        this.color = color;
        this.command = command;
    }

    public Colors getColor() {
        return color;
    }

    public void setColor(Colors color) {
        this.color = color;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    /**
     * Returns 0, a fully transparent ARGB int, when no color is set; otherwise it returns the
     * matching resource color, resolved through the given context.
     */
    public int getUIColor(Context context) {
        if(color == null){
            return 0;
        }
        switch (color) {
            case RED:
                return ContextCompat.getColor(context, R.color.red);
            case GREEN:
                return ContextCompat.getColor(context, R.color.green);
            case BLUE:
                return ContextCompat.getColor(context, R.color.blue);
            case YELLOW:
                return ContextCompat.getColor(context, R.color.yellow);
            case MAGENTA:
                return ContextCompat.getColor(context, R.color.magenta);
            case CYAN:
                return ContextCompat.getColor(context, R.color.cyan);
            case WHITE:
                return ContextCompat.getColor(context, R.color.white);
            case BLACK:
                return ContextCompat.getColor(context, R.color.black);
        }
        return 0;
    }

    /**
     * Writes each entry as value, dash, number, followed by '/', then drops the final '/'. It
     * expects a non-empty map whose colors are non-null. Entry order follows HashMap iteration, so
     * it is not fixed.
     */
    public static String toString(HashMap<Command, Colors> map) {
        StringBuilder builder = new StringBuilder();
        for (Command command :
                map.keySet()) {
            builder.append(command.value);
            builder.append("-");
            builder.append(map.get(command).getValue());
            builder.append("/");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Reverses toString by splitting on '/' and then on '-': "Backlight-0" gives BACKLIGHT→RED.
     * Unknown text yields a null key, and an unmatched number yields a null color. A part without
     * '-' throws ArrayIndexOutOfBoundsException, and a non-numeric color throws
     * NumberFormatException.
     */
    public static HashMap<Command, Colors> toHashMap(String hashString) {
        HashMap<Command, Colors> colorsHashMap = new HashMap<>();
        String[] configs = hashString.split("/");
        for (String config :
                configs) {
            String[] map = config.split("-");
            colorsHashMap.put(Command.fromValue(map[0]),
                    Colors.fromInt(Integer.valueOf(map[1])));
        }
        return colorsHashMap;
    }

    /**
     * Any command that is not a COLOR_ constant falls back to BLACK.
     */
    public static Colors getColorFromISystemColor(ISystemCommand iSystemCommand) {
        Colors colors;
        switch (iSystemCommand) {
            case COLOR_BLACK:
                colors = Colors.BLACK;
                break;
            case COLOR_RED:
                colors = Colors.RED;
                break;
            case COLOR_GREEN:
                colors = Colors.GREEN;
                break;
            case COLOR_BLUE:
                colors = Colors.BLUE;
                break;
            case COLOR_MAGENTA:
                colors = Colors.MAGENTA;
                break;
            case COLOR_YELLOW:
                colors = Colors.YELLOW;
                break;
            case COLOR_CYAN:
                colors = Colors.CYAN;
                break;
            case COLOR_WHITE:
                colors = Colors.WHITE;
                break;
            default:
                colors = Colors.BLACK;
        }
        return colors;
    }

    public enum Command {
        /**
         * These value strings are the persisted keys read back by fromValue; neither contains '-',
         * which keeps the toString/toHashMap separator unambiguous.
         */
        BACKLIGHT("Backlight"), ESPECIAL_COMMANDS("Comandos especiais");

        public String value;

        Command(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match on value; returns null when nothing matches.
         */
        public static Command fromValue(String value) {
            for (Command command : Command.values()) {
                if (command.value.equals(value))
                    return command;
            }
            return null;
        }

        /**
         * Gives a localized label from string resources, keeping value as the fallback.
         */
        public String toString(Context context) {
            switch (this) {
                case BACKLIGHT:
                    return context.getString(R.string.backlight);
                case ESPECIAL_COMMANDS:
                    return context.getString(R.string.special_commands);
                default:
                    return this.value;
            }
        }
    }

    public enum Colors {
        /**
         * These numbers are the persisted form used by toString and toHashMap, not the device
         * color bytes: RED is 0 here, but COLOR_RED is 0x06.
         */
        RED(0), GREEN(1), BLUE(2), YELLOW(3), MAGENTA(4), CYAN(5), WHITE(6), BLACK(7);

        private int value;

        Colors(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Returns null for a number outside 0 to 7.
         */
        public static Colors fromInt(int value) {
            for (Colors color : Colors.values()) {
                if (color.value == value)
                    return color;
            }
            return null;
        }
    }
}
