/*
 * Keeps a list of scanned Bluetooth devices whose names pass CheckUtil.checkBlename, with a signal
 * score per MAC address. Scan results go into addDevice, which appends new matching devices or
 * refreshes the score of known ones. sortData puts the strongest first, and tapping a row hands
 * the name and MAC to the ConnectionInterface callback. The constructor that takes a device list
 * leaves map_rssi and callback null, so addDevice, scores and taps need one of the other
 * constructors.
 */
package com.dalrilor.bibinotes.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.CheckUtil;
import com.dalrilor.bibinotes.holder.BlueDeviceholder;
import com.dalrilor.bibinotes.iface.ConnectionInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BlueAdapter extends RecyclerView.Adapter<BlueDeviceholder> {
    private Context context;
    private List<BluetoothDevice> data;
    /**
     * Maps each MAC address to a 0–100 score from getSignalStrength. Because it is keyed by
     * address, a repeat scan overwrites the score instead of adding a second entry.
     */
    private HashMap<String, Integer> map_rssi;
    ConnectionInterface callback;

    boolean ishiderssi = false;

    int time = 60;

    public BlueAdapter(Context context, ConnectionInterface callback) {
        this.context = context;
        data = new ArrayList<>();
        map_rssi = new HashMap<>();
        this.callback = callback;
    }

    public BlueAdapter(Context context, List<BluetoothDevice> data) {
        this.context = context;
        this.data = data;
    }

    public BlueAdapter(Context context, boolean ishiderssi, ConnectionInterface callback) {
        this.context = context;
        data = new ArrayList<>();
        map_rssi = new HashMap<>();
        this.callback = callback;
        this.ishiderssi = ishiderssi;
    }

    @Override
    public BlueDeviceholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_bluedevice, parent, false);
        return new BlueDeviceholder(itemView);
    }

    @Override
    public void onBindViewHolder(BlueDeviceholder deviceholder, int position) {
        final BluetoothDevice device = data.get(position);
        final BluetoothDevice currentDevice = data.get(position);
        String deviceName = currentDevice.getName();
        Log.d("scan", " scan### onBindViewHolder " + deviceName + "   " + position + "  " + data.size());
        // Rows for devices with no name or a name that fails the check get no text and no click
        // listener.
        if (deviceName != null && CheckUtil.checkBlename(deviceName)) {
            final String mac = device.getAddress();
            final String name = device.getName();
            deviceholder.tx_mac.setText(device.getAddress());
            deviceholder.tx_name.setText(device.getName());
            if (ishiderssi) {
                deviceholder.btn_rssi.setVisibility(View.GONE);
            } else {
                // String.valueOf on the boxed value shows "null" for a device that has no stored
                // score.
                deviceholder.btn_rssi.setText(String.valueOf(map_rssi.get(currentDevice.getAddress())));
            }

            deviceholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.callback(name, mac);
                }
            });
        }
    }



    //更新扫描到的蓝牙
    public boolean addDevice(BluetoothDevice device, int rssi) {
        Log.d("scan", " scan### " + device.getName() + "  size  " + data.size());

        // Returns true only when a new matching device has been appended. A matching device
        // already in the list just has its score refreshed, and the method returns false.
        // data.contains relies on BluetoothDevice equality, which compares addresses.
        if ((!data.contains(device)) && (device.getName() != null)) {
            Log.d("scan", " scan### " + device.getName() + " 22 " + rssi);

            if (CheckUtil.checkBlename(device.getName())) {
                Log.d("scan", " scan### " + device.getName() + " 33 " + rssi);
                data.add(device);
                int value = getSignalStrength(rssi);
                map_rssi.put(device.getAddress(), value);
                return true;
            }


        } else {
            if (device.getName() != null && CheckUtil.checkBlename(device.getName())) {
                if (data.contains(device)) {
                    Log.d("scan", " scan### " + device.getName() + " 11 " + rssi);
                    int value = getSignalStrength(rssi);
                    map_rssi.put(device.getAddress(), value);

                }

            }

        }
        return false;
    }

    //排序
    public void sortData() {
        Collections.sort(data, new Comparator<BluetoothDevice>() {
            @Override
            public int compare(BluetoothDevice device1, BluetoothDevice device2) {
                // A pair in which either device lacks a score compares as equal, so
                // Collections.sort, being stable, leaves their relative order unchanged.
                if (map_rssi.containsKey(device1.getAddress()) && map_rssi.containsKey(device2.getAddress())) {
                    // Subtracting device1's score from device2's sorts in descending order. With
                    // scores 80 for device1 and 45 for device2, this gives 45 - 80 = -35, so
                    // device1 comes first. Scores are clamped to 0–100, so the subtraction cannot
                    // overflow.
                    return map_rssi.get(device2.getAddress()) - map_rssi.get(device1.getAddress());
                }
                return 0;
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public int getSignalStrength(int rssiDbm) {
        // Converts dBm to a 0–100 score by adding 100 and clamping; for example, -55 dBm gives 45,
        // -120 gives 0 and 5 gives 100.
        int strength = rssiDbm + 100;
        if (strength < 0) {
            strength = 0;
        } else if (strength > 100) {
            strength = 100;
        }
        return strength;
    }


}
