/*
 * Caches the views of one device row (name, address, rssi and connect text, and a confirm button),
 * each found by id in the constructor.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class BlueDeviceholder extends RecyclerView.ViewHolder {
    public TextView tx_name;
    public TextView tx_mac;
    /**
     * btn_rssi and btn_connect are declared as TextView, so a Button or any other TextView
     * subclass at those ids satisfies the cast.
     */
    public TextView btn_rssi;
    public TextView btn_connect;
    public Button btn_cofirm;

    public BlueDeviceholder(View view) {
        super(view);

        tx_name = (TextView) view.findViewById(R.id.tx_name);
        tx_mac = (TextView) view.findViewById(R.id.tx_mac);
        btn_rssi = (TextView) view.findViewById(R.id.btn_rssi);
        btn_connect = (TextView) view.findViewById(R.id.btn_connect);

        btn_cofirm=(Button)view.findViewById(R.id.btn_cofirm);
    }
}
