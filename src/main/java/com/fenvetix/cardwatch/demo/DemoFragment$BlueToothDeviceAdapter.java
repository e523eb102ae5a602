/*
 * Fills the fragment's list view from its devices list, showing each Bluetooth device's name and
 * address in one row layout. It reads the live list on every call, so the fragment must call
 * notifyDataSetChanged after changing that list.
 */
package com.fenvetix.cardwatch.demo;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.common.ViewHolder;

class DemoFragment$BlueToothDeviceAdapter extends BaseAdapter {
    final DemoFragment fragment;

    private DemoFragment$BlueToothDeviceAdapter(DemoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored, and this constructor only delegates to the private one.
     */
    DemoFragment$BlueToothDeviceAdapter(DemoFragment fragment, byte marker) {
        this(fragment);
    }

    @Override
    public Object getItem(int i) {
        return this.getDevice(i);
    }

    @Override
    public int getCount() {
        return fragment.devices.size();
    }

    private BluetoothDevice getDevice(int i) {
        return (BluetoothDevice) fragment.devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View retView = view;
        BluetoothDevice device = this.getDevice(i);
        // Inflates a new row only when no recycled view is passed in; otherwise the recycled row
        // is refilled below.
        if (view == null) {
            retView = fragment.getActivity().getLayoutInflater().inflate(R.layout.layout_device_item,
                    null);
        }

        TextView nameT = (TextView) ViewHolder.get(retView, R.id.tv_name);
        TextView addressT = (TextView) ViewHolder.get(retView, R.id.tv_address);
        nameT.setText(device.getName());
        addressT.setText(device.getAddress());
        return retView;
    }
}
