package com.alnero.isystem.view;

import android.content.Context;
import android.support.design.widget.Snackbar;

import com.alnero.isystem.model.enums.ISystemCommand;

/**
 * One nested contract per screen; implementers supply the UI reactions and a Context.
 */
public interface IVIew {

    /** Main View Section **/

    interface Main{
        void showBluetoothOff();

        void showConnectionFailed();

        void showConnectionSuccess();

        void showSnackbar(String message, int toastTime);

        void showSnackbar(String message, int toastTime, Snackbar.Callback callback);

        void showFullDownCommand();

        void adjustLayout(boolean withBluetooth);

        void showConnectingView();

        void updateView();

        Context getContext();

        void changeAutoButtonState(boolean enabled);

        void changePulseButtonState(boolean enabled);

        /**
         * Lets the caller read the pulse toggle that changePulseButtonState sets.
         */
        boolean isPulseEnabled();

        void showReconnectView();

        void unselectMemory();

        void selectMemory(ISystemCommand command);

        void showMemoryPositionRecorded(ISystemCommand command);

        void showSynchronizeSuccess();
    }

    /** Select Color View Section **/

    interface SelectColor{
        /**
         * SelectColor and MemorySettings add dismissConnectingView, the counterpart of
         * showConnectingView.
         */
        void showBluetoothOffView();

        void showConnectionFailedView();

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

        void setViewSelected(int position);

        /**
         * Carries the four command strings for the position; showConfirmDiscardView takes the same
         * set.
         */
        void setViewSelected(int position, String upCommands, String downCommands, String holdCommands, String pulseCommands);

        int getHeightValue(int position);

        void upValue(int position);

        void downValue(int position);

        void showConfirmDiscardView(int position, String upCommands, String downCommands, String holdCommands, String pulseCommands);
    }
}
