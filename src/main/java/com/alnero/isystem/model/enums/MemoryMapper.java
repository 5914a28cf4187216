/*
 * Maps a button command and a stored color setting to an Android drawable resource id, so the
 * control buttons can be drawn in the color picked in the settings. Each public method first reads
 * a ColorLight through SharedPrefController, then runs a two-level switch: the outer switch picks
 * the button (down, up, full down, memory one to three, auto, pulse) and the inner switch picks
 * the color variant. The stored setting that supplies the color differs by method: it is either
 * the command's own setting, the ESPECIAL_COMMANDS setting or the BACKLIGHT setting. The class
 * holds no state, so every call reads the settings again and the methods can be called in any
 * order.
 */
package com.alnero.isystem.model.enums;

import android.content.Context;

import com.alnero.isystem.R;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.model.ColorLight;

/**
 * A holder of static lookups that each return an int id from R.drawable. In every method BLACK
 * maps to the plain, uncolored artwork, and each of the other seven colors maps to artwork named
 * after that color.
 */
public class MemoryMapper {
    /**
     * Returns the drawable for a button in its pressed state. The color comes from the setting
     * tied to the command itself, so different commands can show different colors. For example,
     * FRONT_UP with a stored BLUE gives ic_btn_up_blue_pressed, and with BLACK it gives
     * ic_btn_up_pressed. A command or color with no case here ends at the final return, which
     * yields the uncolored pressed down image rather than 0.
     */
    public static int getPressedDrawable(Context context, ISystemCommand command){
        // The setting is read on every call, and nothing is kept in this class between calls.
        ColorLight colorLight = SharedPrefController.getColorLight(context,command.getColorLightCommand());
        // Switches on the command. A command with no case here, or one whose inner switch matches
        // no color, reaches a break and then the fallback after the switch.
        switch (command) {
            case FRONT_DOWN:
                // Switches on the stored color. Eight colors have cases and each returns at once,
                // so the break below runs only for a color outside these eight.
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_down_red_pressed;
                    case GREEN:
                        return R.drawable.ic_btn_down_green_pressed;
                    case BLUE:
                        return R.drawable.ic_btn_down_blue_pressed;
                    case YELLOW:
                        return R.drawable.ic_btn_down_yellow_pressed;
                    case MAGENTA:
                        return R.drawable.ic_btn_down_magenta_pressed;
                    case CYAN:
                        return R.drawable.ic_btn_down_cyan_pressed;
                    case WHITE:
                        return R.drawable.ic_btn_down_white_pressed;
                    case BLACK:
                        // BLACK has no colored artwork, so it maps to the base pressed image.
                        return R.drawable.ic_btn_down_pressed;
                }
                break;
            case FRONT_UP:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_up_red_pressed;
                    case GREEN:
                        return R.drawable.ic_btn_up_green_pressed;
                    case BLUE:
                        return R.drawable.ic_btn_up_blue_pressed;
                    case YELLOW:
                        return R.drawable.ic_btn_up_yellow_pressed;
                    case MAGENTA:
                        return R.drawable.ic_btn_up_magenta_pressed;
                    case CYAN:
                        return R.drawable.ic_btn_up_cyan_pressed;
                    case WHITE:
                        return R.drawable.ic_btn_up_white_pressed;
                    case BLACK:
                        return R.drawable.ic_btn_up_pressed;
                }
                break;
            // For FULL_DOWN and the memory buttons, the seven colored results are the same
            // drawables that getUnselectedDrawable returns. Only the BLACK case picks a separate
            // pressed image, so a colored button of these kinds looks the same whether pressed or
            // not.
            case FULL_DOWN:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_full_down_red;
                    case GREEN:
                        return R.drawable.ic_btn_full_down_green;
                    case BLUE:
                        return R.drawable.ic_btn_full_down_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_full_down_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_full_down_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_full_down_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_full_down_white;
                    case BLACK:
                        return R.drawable.ic_btn_full_down_pressed;
                }
                break;
            case MEMORY_THREE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_three_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_three_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_three_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_three_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_three_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_three_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_three_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_three_pressed;
                }
            case MEMORY_TWO:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_two_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_two_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_two_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_two_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_two_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_two_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_two_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_two_pressed;
                }
                break;
            case MEMORY_ONE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_one_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_one_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_one_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_one_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_one_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_one_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_one_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_one_pressed;
                }
                break;
        }
        // This fallback runs when nothing above returned. Unlike the fallbacks in the other
        // methods, it gives a real drawable, the uncolored pressed down button, so this method
        // always returns a drawable id.
        return R.drawable.ic_btn_down_pressed;
    }
    /**
     * Returns the drawable for one of the special buttons, colored by the shared ESPECIAL_COMMANDS
     * setting instead of each command's own setting. Only FULL_DOWN and the three memory commands
     * have cases, so FRONT_DOWN, FRONT_UP or any other command gives 0. The ids chosen per color
     * match getPressedDrawable's, so the two give the same image whenever the command's own
     * setting and ESPECIAL_COMMANDS hold the same color.
     */
    public static int getEspecialCommandDrawable(Context context, ISystemCommand command){
        // The setting read here is fixed, so the command's own getColorLightCommand() value plays
        // no part in this method.
        ColorLight colorLight = SharedPrefController.getColorLight(context, ColorLight.Command.ESPECIAL_COMMANDS);
        switch (command) {
            // For example, FULL_DOWN with YELLOW yields ic_btn_full_down_yellow, the same id that
            // getPressedDrawable and getUnselectedDrawable give for that color.
            case FULL_DOWN:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_full_down_red;
                    case GREEN:
                        return R.drawable.ic_btn_full_down_green;
                    case BLUE:
                        return R.drawable.ic_btn_full_down_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_full_down_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_full_down_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_full_down_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_full_down_white;
                    case BLACK:
                        return R.drawable.ic_btn_full_down_pressed;
                }
                break;
            case MEMORY_THREE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_three_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_three_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_three_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_three_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_three_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_three_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_three_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_three_pressed;
                }
            case MEMORY_TWO:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_two_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_two_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_two_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_two_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_two_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_two_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_two_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_two_pressed;
                }
                break;
            case MEMORY_ONE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_one_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_one_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_one_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_one_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_one_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_one_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_one_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_one_pressed;
                }
                break;
        }
        // 0 is never a valid Android resource id, so it signals that no case matched, as with
        // FRONT_UP.
        return 0;
    }

    /**
     * Returns the drawable for a button in its normal, unpressed state. For FRONT_DOWN and
     * FRONT_UP, the colored images differ from the pressed ones only by dropping the _pressed
     * suffix. For example, FRONT_DOWN with GREEN gives ic_btn_down_green here and
     * ic_btn_down_green_pressed in getPressedDrawable. An unmatched command or color returns 0,
     * not a fallback image.
     */
    public static int getUnselectedDrawable(Context context, ISystemCommand command){
        // Uses the same per-command lookup as getPressedDrawable, so the pressed and unpressed
        // images for one command always take their color from the same setting.
        ColorLight colorLight = SharedPrefController.getColorLight(context,command.getColorLightCommand());
        switch (command) {
            case FRONT_DOWN:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_down_red;
                    case GREEN:
                        return R.drawable.ic_btn_down_green;
                    case BLUE:
                        return R.drawable.ic_btn_down_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_down_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_down_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_down_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_down_white;
                    case BLACK:
                        // BLACK selects the plain unpressed artwork, which is the counterpart of
                        // ic_btn_down_pressed.
                        return R.drawable.ic_btn_down;
                }
                break;
            case FRONT_UP:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_up_red;
                    case GREEN:
                        return R.drawable.ic_btn_up_green;
                    case BLUE:
                        return R.drawable.ic_btn_up_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_up_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_up_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_up_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_up_white;
                    case BLACK:
                        return R.drawable.ic_btn_up;
                }
                break;
            case FULL_DOWN:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_full_down_red;
                    case GREEN:
                        return R.drawable.ic_btn_full_down_green;
                    case BLUE:
                        return R.drawable.ic_btn_full_down_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_full_down_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_full_down_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_full_down_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_full_down_white;
                    case BLACK:
                        return R.drawable.ic_btn_full_down;
                }
                break;
            case MEMORY_THREE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_three_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_three_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_three_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_three_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_three_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_three_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_three_white;
                    case BLACK:
                        // BLACK gives the base ic_btn_mem_three here, while getPressedDrawable
                        // gives ic_btn_mem_three_pressed for the same command.
                        return R.drawable.ic_btn_mem_three;
                }
            case MEMORY_TWO:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_two_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_two_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_two_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_two_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_two_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_two_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_two_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_two;
                }
                break;
            case MEMORY_ONE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.ic_btn_mem_one_red;
                    case GREEN:
                        return R.drawable.ic_btn_mem_one_green;
                    case BLUE:
                        return R.drawable.ic_btn_mem_one_blue;
                    case YELLOW:
                        return R.drawable.ic_btn_mem_one_yellow;
                    case MAGENTA:
                        return R.drawable.ic_btn_mem_one_magenta;
                    case CYAN:
                        return R.drawable.ic_btn_mem_one_cyan;
                    case WHITE:
                        return R.drawable.ic_btn_mem_one_white;
                    case BLACK:
                        return R.drawable.ic_btn_mem_one;
                }
                break;
        }
        // This is reached only when no case returned, and 0 tells the caller there is no matching
        // image.
        return 0;
    }
    
    /**
     * Returns a selector_* resource for each button, colored by the BACKLIGHT setting rather than
     * by the command's own setting. Like getPressedDrawable, it has cases for six commands. For
     * example, MEMORY_ONE with a stored CYAN gives selector_memory_one_cyan, and with BLACK it
     * gives selector_memory_one.
     */
    public static int getSelectorDrawable(Context context, ISystemCommand command){
        // The color is read from BACKLIGHT for every command, so changing that one setting
        // recolors all of these selectors together.
        ColorLight colorLight = SharedPrefController.getColorLight(context,ColorLight.Command.BACKLIGHT);
        // The memory cases here use the selector_memory_* prefix, while the ic_btn lookups use
        // ic_btn_mem_*. Resource names therefore do not follow one pattern across methods, so
        // renaming a resource means checking each method by hand.
        switch (command) {
            case FRONT_DOWN:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.selector_down_red;
                    case GREEN:
                        return R.drawable.selector_down_green;
                    case BLUE:
                        return R.drawable.selector_down_blue;
                    case YELLOW:
                        return R.drawable.selector_down_yellow;
                    case MAGENTA:
                        return R.drawable.selector_down_magenta;
                    case CYAN:
                        return R.drawable.selector_down_cyan;
                    case WHITE:
                        return R.drawable.selector_down_white;
                    case BLACK:
                        return R.drawable.selector_down;
                }
                break;
            case FRONT_UP:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.selector_up_red;
                    case GREEN:
                        return R.drawable.selector_up_green;
                    case BLUE:
                        return R.drawable.selector_up_blue;
                    case YELLOW:
                        return R.drawable.selector_up_yellow;
                    case MAGENTA:
                        return R.drawable.selector_up_magenta;
                    case CYAN:
                        return R.drawable.selector_up_cyan;
                    case WHITE:
                        return R.drawable.selector_up_white;
                    case BLACK:
                        return R.drawable.selector_up;
                }
                break;
            case FULL_DOWN:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.selector_full_down_red;
                    case GREEN:
                        return R.drawable.selector_full_down_green;
                    case BLUE:
                        return R.drawable.selector_full_down_blue;
                    case YELLOW:
                        return R.drawable.selector_full_down_yellow;
                    case MAGENTA:
                        return R.drawable.selector_full_down_magenta;
                    case CYAN:
                        return R.drawable.selector_full_down_cyan;
                    case WHITE:
                        return R.drawable.selector_full_down_white;
                    case BLACK:
                        return R.drawable.selector_full_down;
                }
                break;
            case MEMORY_THREE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.selector_memory_three_red;
                    case GREEN:
                        return R.drawable.selector_memory_three_green;
                    case BLUE:
                        return R.drawable.selector_memory_three_blue;
                    case YELLOW:
                        return R.drawable.selector_memory_three_yellow;
                    case MAGENTA:
                        return R.drawable.selector_memory_three_magenta;
                    case CYAN:
                        return R.drawable.selector_memory_three_cyan;
                    case WHITE:
                        return R.drawable.selector_memory_three_white;
                    case BLACK:
                        return R.drawable.selector_memory_three;
                }
            case MEMORY_TWO:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.selector_memory_two_red;
                    case GREEN:
                        return R.drawable.selector_memory_two_green;
                    case BLUE:
                        return R.drawable.selector_memory_two_blue;
                    case YELLOW:
                        return R.drawable.selector_memory_two_yellow;
                    case MAGENTA:
                        return R.drawable.selector_memory_two_magenta;
                    case CYAN:
                        return R.drawable.selector_memory_two_cyan;
                    case WHITE:
                        return R.drawable.selector_memory_two_white;
                    case BLACK:
                        return R.drawable.selector_memory_two;
                }
                break;
            case MEMORY_ONE:
                switch (colorLight.getColor()) {
                    case RED:
                        return R.drawable.selector_memory_one_red;
                    case GREEN:
                        return R.drawable.selector_memory_one_green;
                    case BLUE:
                        return R.drawable.selector_memory_one_blue;
                    case YELLOW:
                        return R.drawable.selector_memory_one_yellow;
                    case MAGENTA:
                        return R.drawable.selector_memory_one_magenta;
                    case CYAN:
                        return R.drawable.selector_memory_one_cyan;
                    case WHITE:
                        return R.drawable.selector_memory_one_white;
                    case BLACK:
                        return R.drawable.selector_memory_one;
                }
                break;
        }
        // No case matched, so 0 is returned, as in getUnselectedDrawable.
        return 0;
    }

    /**
     * Returns the image for the auto button. The flag chooses both the setting and the resource
     * family. When pressed, the ESPECIAL_COMMANDS color picks an ic_btn_auto_* image; otherwise,
     * the BACKLIGHT color picks a selector_btn_auto_* resource. For example, pressed with
     * ESPECIAL_COMMANDS at RED gives ic_btn_auto_red, whatever BACKLIGHT holds.
     */
    public static int getAutoSelectorDrawable(Context context, boolean isPressed){
        // Both settings are read before the branch, although each path uses only one of them.
        ColorLight especialColorLight = SharedPrefController.getColorLight(context, ColorLight.Command.ESPECIAL_COMMANDS);
        ColorLight backLightColorLight = SharedPrefController.getColorLight(context,ColorLight.Command.BACKLIGHT);
        if(isPressed){
            switch (especialColorLight.getColor()) {
                case RED:
                    return R.drawable.ic_btn_auto_red;
                case GREEN:
                    return R.drawable.ic_btn_auto_green;
                case BLUE:
                    return R.drawable.ic_btn_auto_blue;
                case YELLOW:
                    return R.drawable.ic_btn_auto_yellow;
                case MAGENTA:
                    return R.drawable.ic_btn_auto_magenta;
                case CYAN:
                    return R.drawable.ic_btn_auto_cyan;
                case WHITE:
                    return R.drawable.ic_btn_auto_white;
                case BLACK:
                    // BLACK maps to the plain pressed image, following the same rule as the other
                    // buttons.
                    return R.drawable.ic_btn_auto_pressed;
            }
        } else {
            // On the unpressed path, the ESPECIAL_COMMANDS value read above goes unused and
            // BACKLIGHT alone decides the color.
            switch (backLightColorLight.getColor()) {
                case RED:
                    return R.drawable.selector_btn_auto_red;
                case GREEN:
                    return R.drawable.selector_btn_auto_green;
                case BLUE:
                    return R.drawable.selector_btn_auto_blue;
                case YELLOW:
                    return R.drawable.selector_btn_auto_yellow;
                case MAGENTA:
                    return R.drawable.selector_btn_auto_magenta;
                case CYAN:
                    return R.drawable.selector_btn_auto_cyan;
                case WHITE:
                    return R.drawable.selector_btn_auto_white;
                case BLACK:
                    return R.drawable.selector_btn_auto;
            }
        }
        // This is reached only for a color not listed in the branch taken, and 0 then means no
        // image.
        return 0;
    }

    /**
     * Follows the same scheme as getAutoSelectorDrawable, applied to the pulse button. When
     * pressed, the color comes from ESPECIAL_COMMANDS and the result is an ic_btn_pulse_* image.
     * When unpressed, the color comes from BACKLIGHT and the result is a selector_btn_pulse_*
     * resource. For example, unpressed with BACKLIGHT at BLACK gives selector_btn_pulse.
     */
    public static int getPulseSelectorDrawable(Context context,boolean isPressed){
        ColorLight especialColorLight = SharedPrefController.getColorLight(context, ColorLight.Command.ESPECIAL_COMMANDS);
        ColorLight backLightColorLight = SharedPrefController.getColorLight(context,ColorLight.Command.BACKLIGHT);
        if(isPressed) {
            switch (especialColorLight.getColor()) {
                case RED:
                    return R.drawable.ic_btn_pulse_red;
                case GREEN:
                    return R.drawable.ic_btn_pulse_green;
                case BLUE:
                    return R.drawable.ic_btn_pulse_blue;
                case YELLOW:
                    return R.drawable.ic_btn_pulse_yellow;
                case MAGENTA:
                    return R.drawable.ic_btn_pulse_magenta;
                case CYAN:
                    return R.drawable.ic_btn_pulse_cyan;
                case WHITE:
                    return R.drawable.ic_btn_pulse_white;
                case BLACK:
                    return R.drawable.ic_btn_pulse_pressed;
            }
        }else{
            // The unpressed path ignores the ESPECIAL_COMMANDS setting read above.
            switch (backLightColorLight.getColor()) {
                case RED:
                    return R.drawable.selector_btn_pulse_red;
                case GREEN:
                    return R.drawable.selector_btn_pulse_green;
                case BLUE:
                    return R.drawable.selector_btn_pulse_blue;
                case YELLOW:
                    return R.drawable.selector_btn_pulse_yellow;
                case MAGENTA:
                    return R.drawable.selector_btn_pulse_magenta;
                case CYAN:
                    return R.drawable.selector_btn_pulse_cyan;
                case WHITE:
                    return R.drawable.selector_btn_pulse_white;
                case BLACK:
                    return R.drawable.selector_btn_pulse;
            }
        }
        // 0 marks an unmatched color, as in the other methods that have no fallback image.
        return 0;
    }
}
