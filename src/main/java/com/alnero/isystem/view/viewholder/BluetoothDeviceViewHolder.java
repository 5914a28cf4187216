/*
 * Holds the two text views of a Bluetooth device row, looked up once when the row is created; the
 * fields are public so BluetoothDeviceAdapter can set them while binding.
 */
package com.alnero.isystem.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnero.isystem.R;

public class BluetoothDeviceViewHolder extends RecyclerView.ViewHolder{

    public TextView tvName;
    public TextView tvMacAddress;

    public BluetoothDeviceViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_bluetooth_name);
        tvMacAddress = itemView.findViewById(R.id.tv_bluetooth_mac);
    }
}
