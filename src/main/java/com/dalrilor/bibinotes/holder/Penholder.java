/*
 * Caches the many views of one pen row so callers can reach them without repeated lookups. The
 * constructor resolves every public field by id from the inflated item view in one pass and stores
 * nothing else. Layouts, text views, radio controls and an edit field all come from the same
 * layout, so that layout must define each id with a matching view type. A missing id yields a null
 * field rather than an error, which shows only when a caller touches it.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class Penholder extends RecyclerView.ViewHolder {
    public LinearLayout ll_pen, ll_pow1, ll_restbfb;
    public TextView tx_penname;
    public TextView tx_xinghao;
    public TextView tx_mac;
    public TextView tx_pow;
    public TextView tx_phone;
    public TextView tx_phone_label;
    public TextView tx_status;
    /**
     * Every field named btn_ in this holder is declared as TextView, so any TextView subclass at
     * those ids satisfies the cast.
     */
    public TextView btn_unbind_phone;
    public TextView btn_bind_phone;
    public TextView btn_connect_device;
    public TextView btn_highlight;
    public TextView btn_download_device;
    public TextView btn_del;
    public LinearLayout ll_pow, ll_update;
    public TextView tx_disconect;
    public TextView tx_device;

    public TextView tx_restbfb;


    public RadioButton rb_close;
    public RadioButton rb_open;
    public RadioGroup rg_dataupdata;
    public TextView btn_request, btn_sleeptime;
    /**
     * edt_time is the only editable field here, and its cast requires an EditText at that id.
     */
    public EditText edt_time;

    public TextView btn_penshutdown, btn_penstatus, btn_penhatshutdown, btn_penhatnoshutdown;

    /**
     * Runs once per holder. RecyclerView then reuses the holder for other positions, so these
     * references stay fixed while the data bound to them changes.
     */
    public Penholder(View view) {
        super(view);

        ll_pen = (LinearLayout) view.findViewById(R.id.ll_pen);
        ll_pow1 = (LinearLayout) view.findViewById(R.id.ll_pow1);
        ll_restbfb = (LinearLayout) view.findViewById(R.id.ll_restbfb);



        tx_penname = (TextView) view.findViewById(R.id.tx_penname);
        tx_xinghao = (TextView) view.findViewById(R.id.tx_xinghao);
        tx_mac = (TextView) view.findViewById(R.id.tx_mac);
        tx_pow = (TextView) view.findViewById(R.id.tx_pow);
        tx_phone = (TextView) view.findViewById(R.id.tx_phone);
        tx_phone_label = (TextView) view.findViewById(R.id.tx_phone_label);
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


        // tx_restbfb sits with its container ll_restbfb, which was resolved at the top of the
        // constructor.
        tx_restbfb = (TextView) view.findViewById(R.id.tx_restbfb);


        rb_close = (RadioButton) view.findViewById(R.id.rb_close);
        rb_open = (RadioButton) view.findViewById(R.id.rb_open);
        rg_dataupdata = (RadioGroup) view.findViewById(R.id.rg_dataupdata);
        btn_request = (TextView) view.findViewById(R.id.btn_request);
        btn_sleeptime = (TextView) view.findViewById(R.id.btn_sleeptime);
        edt_time = (EditText) view.findViewById(R.id.edt_time);
        btn_penshutdown = (TextView) view.findViewById(R.id.btn_penshutdown);
        btn_penstatus = (TextView) view.findViewById(R.id.btn_penstatus);
        btn_penhatshutdown = (TextView) view.findViewById(R.id.btn_penhatshutdown);
        btn_penhatnoshutdown = (TextView) view.findViewById(R.id.btn_penhatnoshutdown);

    }
}
