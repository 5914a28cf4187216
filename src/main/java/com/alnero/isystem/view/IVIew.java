/*
 * Groups the view contracts for three screens as nested interfaces: Main, SelectColor and
 * MemorySettings. Each one exposes getContext plus methods for Bluetooth-off, connection-failed,
 * connecting and success states, so code that holds only the interface can drive the screen. Main
 * adds methods for the auto and pulse buttons, memory selection, reconnect and synchronize
 * feedback. MemorySettings adds per-id value reading and stepping, selection with heights, and a
 * confirm-discard prompt.
 */
package com.alnero.isystem.view;

import android.content.Context;
import android.support.design.widget.Snackbar;

import com.alnero.isystem.model.enums.ISystemCommand;

public interface IVIew {

    /** Main View Section **/

    interface Main{
        void showBluetoothOff();

        void showConnectionFailed();

        void showConnectionSuccess();

        /**
         * Mirrors the two showSnackbar overloads in ViewUtils, one without and one with a
         * callback.
         */
        void showSnackbar(String message, int duration);

        void showSnackbar(String message, int duration, Snackbar.Callback callback);

        void showFullDownCommand();

        void adjustLayout(boolean visible);

        void showConnectingView();

        void updateView();

        Context getContext();

        void changeAutoButtonState(boolean enabled);

        void changePulseButtonState(boolean enabled);

        /**
         * Besides getContext, this is the only query on Main: it reports state rather than
         * changing the view.
         */
        boolean isPulseEnabled();

        void showReconnectView();

        void unselectMemory();

        /**
         * selectMemory and showMemoryPositionRecorded take the ISystemCommand that identifies a
         * memory, while unselectMemory takes nothing.
         */
        void selectMemory(ISystemCommand command);

        void showMemoryPositionRecorded(ISystemCommand command);

        void showSynchronizeSuccess();
    }

    /** Select Color View Section **/

    interface SelectColor{
        void showBluetoothOffView();

        void showConnectionFailedView();

        /**
         * SelectColor pairs showConnectingView with dismissConnectingView, so an implementation
         * has to keep hold of whatever it shows.
         */
        void showConnectingView();

        void dismissConnectingView();

        void showSuccessView();

        Context getContext();
    }

    /** Memory Settings View Section **/

    interface MemorySettings {
        void showBluetoothOffView();

        void showConnectionFailedView();

        void showConnectingView();

        void dismissConnectingView();

        void showSuccessView(ISystemCommand command);

        Context getContext();

        /**
         * The short form of the overload takes only the id.
         */
        void setViewSelected(int id);

        /**
         * Carries the four heights of the memory whose button id is given; showConfirmDiscardView
         * takes the same set.
         */
        void setViewSelected(int id, String heightFrontLeft, String heightFrontRight, String heightBackLeft, String heightBackRight);

        /**
         * Besides getContext, this is the only MemorySettings method that returns a value; upValue
         * and downValue take the same kind of int id.
         */
        int getHeightValue(int id);

        void upValue(int id);

        void downValue(int id);

        void showConfirmDiscardView(int memoryId, String heightFrontLeft, String heightFrontRight, String heightBackLeft, String heightBackRight);
    }
}
