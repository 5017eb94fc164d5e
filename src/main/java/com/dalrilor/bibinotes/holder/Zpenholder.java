/*
 * Caches the views of one pen row, each found by id once in the constructor. Its text, button and
 * layout fields match Penholder's same-named fields and ids. It lacks Penholder's ll_pen,
 * ll_restbfb, rg_dataupdata, edt_time, btn_request and btn_penshutdown group.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class Zpenholder extends RecyclerView.ViewHolder {
    public TextView tx_penname;
    public TextView tx_xinghao;
    public TextView tx_mac;
    public TextView tx_pow;
    public TextView tx_phone;
    public TextView tx_status;
    public TextView btn_unbind_phone;
    public TextView btn_bind_phone;
    public TextView btn_connect_device;
    public TextView btn_highlight;
    public TextView btn_download_device;
    public TextView btn_del;
    public LinearLayout ll_pow, ll_update;
    public TextView tx_disconect;
    public TextView tx_device;

    public CheckBox cb_update_update;

    /**
     * Every lookup here targets a TextView or LinearLayout. A layout with a different view type at
     * one of these ids makes the cast throw ClassCastException, while a missing id leaves the
     * field null.
     */
    public Zpenholder(View view) {
        super(view);
        tx_penname = (TextView) view.findViewById(R.id.tx_penname);
        tx_xinghao = (TextView) view.findViewById(R.id.tx_xinghao);
        tx_mac = (TextView) view.findViewById(R.id.tx_mac);
        tx_pow = (TextView) view.findViewById(R.id.tx_pow);
        tx_phone = (TextView) view.findViewById(R.id.tx_phone);
        tx_status = (TextView) view.findViewById(R.id.tx_status);
        btn_unbind_phone = (TextView) view.findViewById(R.id.btn_unbind_phone);
        btn_bind_phone = (TextView) view.findViewById(R.id.btn_bind_phone);
        btn_connect_device = (TextView) view.findViewById(R.id.btn_connect_device);
        btn_highlight = (TextView) view.findViewById(R.id.btn_highlight);
        btn_download_device = (TextView) view.findViewById(R.id.btn_download_device);
        btn_del = (TextView) view.findViewById(R.id.btn_del);
        ll_pow = (LinearLayout) view.findViewById(R.id.ll_update);
        ll_update = (LinearLayout) view.findViewById(R.id.ll_update);
        tx_disconect = (TextView) view.findViewById(R.id.tx_disconect);
        tx_device = (TextView) view.findViewById(R.id.tx_device);

    }
}
