/*
 * Shows Bluetooth devices in a RecyclerView, one row per device with its name and hardware
 * address. The adapter keeps the caller's own list object, so addItem appends to that same list
 * and then refreshes every row. BluetoothDeviceViewHolder supplies the two text views that
 * onBindViewHolder fills.
 */
package com.alnero.isystem.view.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnero.isystem.R;
import com.alnero.isystem.view.viewholder.BluetoothDeviceViewHolder;

import java.util.List;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceViewHolder> {
    private List<BluetoothDevice> mBluetoothDevices;
    private Context mContext;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> bluetoothDevices) {
        mBluetoothDevices = bluetoothDevices;
        mContext = context;
    }

    @Override
    public BluetoothDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutIdForListItem = R.layout.list_bluetooth_devices;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(layoutIdForListItem, parent, false);
        BluetoothDeviceViewHolder viewHolder = new BluetoothDeviceViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceViewHolder holder, int position) {
        // A null or empty device name falls back to the localized unknown string, and either
        // result is shown upper-cased, so a device named "speaker" appears as "SPEAKER".
        BluetoothDevice bluetoothDevice = mBluetoothDevices.get(position);
        String unknownDeviceName = mContext.getString(R.string.unknown);

        String deviceName = unknownDeviceName;
        boolean isDeviceNameValid = bluetoothDevice.getName() != null && !bluetoothDevice.getName().isEmpty();

        if(isDeviceNameValid) deviceName = bluetoothDevice.getName();

        holder.tvName.setText(deviceName.toUpperCase());
        holder.tvMacAddress.setText(bluetoothDevice.getAddress());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        if (mBluetoothDevices != null) {
            return mBluetoothDevices.size();
        }
        return 0;
    }

    public void addItem(BluetoothDevice bluetoothDevice){
        mBluetoothDevices.add(bluetoothDevice);
        notifyDataSetChanged();
    }

    /**
     * Returns null when the list is null or empty; otherwise position must lie within the list.
     */
    public BluetoothDevice getItem(int position){
        if(mBluetoothDevices != null && !mBluetoothDevices.isEmpty())
            return mBluetoothDevices.get(position);
        return null;
    }
}
