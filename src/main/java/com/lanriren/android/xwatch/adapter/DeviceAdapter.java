/*
 * Backs a list of Bluetooth devices, showing each device's name above its address in Android's
 * built-in two-line list row. setData swaps in the caller's list and refreshes the list, and
 * getDevice returns the device at a tapped position.
 */
package com.lanriren.android.xwatch.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The watches found by BleSettingActivity's scan: name and address of each.
 */
public class DeviceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    public DeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<BluetoothDevice> devices) {
        // The caller's list object is kept, not copied, so changes the caller makes to it later
        // appear after the next refresh.
        mDevices = devices;
        notifyDataSetChanged();
    }

    public BluetoothDevice getDevice(int position) {
        return mDevices.get(position);
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id can point at a different device after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a new row is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = mDevices.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
        return convertView;
    }
}
