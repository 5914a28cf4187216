/*
 * Groups the contracts the screens call on their presenters. Main covers the control screen's
 * buttons and connection, MemorySettings covers editing the stored memory slots, and SelectColor
 * covers saving a light color.
 */
package com.alnero.isystem.presenter;

import android.content.Intent;

import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.model.enums.ISystemCommand;

public interface IPresenter {

    interface Main {
        void connectToBluetooth();
        void onDestroy();
        void onCreate(Intent data);
        void onResume();
        void onButtonFirstClick(ISystemCommand command);
        void onButtonClick(ISystemCommand command);
        void onButtonLongCLick(ISystemCommand atuatorCommand);
        void onButtonPulseClick();
        void onButtonAutoClick();
        void onButtonBtClick();
        /**
         * In MainPresenter this is true from the start of a connection until a connection outcome
         * callback clears it.
         */
        boolean isClickLocked();
        /**
         * Returns true when the command's long press should be ignored; MainPresenter returns true
         * for position commands.
         */
        boolean ignoreLongClick(ISystemCommand atuatorCommand);
        void resetValves();

        void onBluetoothDisconnectedEvent();
    }
    interface MemorySettings {
        void onCreate();
        void onClick(int id);
        void connectBluetooth();
        void setMemorySelected(ISystemCommand memorySelected);
        void setLastPositionSelected(int lastPositionSelected);
        boolean isEditing();
        void setEditing(boolean isEditing);
    }
    interface SelectColor {
        void saveColor(ColorLight colorLight);

        void connectBluetooth();
    }
}
