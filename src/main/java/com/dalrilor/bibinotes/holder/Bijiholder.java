/*
 * Caches the views of one RecyclerView item so callers can reach them without searching the view
 * tree on each bind. The constructor resolves every field by id from the inflated item view in a
 * single pass and keeps nothing else. Any id absent from that layout leaves its field null instead
 * of failing here. The holder must therefore be paired with a layout that defines each id a caller
 * touches.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class Bijiholder extends RecyclerView.ViewHolder {
    public TextView tx_title;
    public TextView tx_createtime;
    public TextView tx_pageuse;
    public TextView tx_beizhu;
    public ImageView img_book;
    public ImageView img_lock;

    public ProgressBar pgb_update;
    public CheckBox cb_select;

    public LinearLayout ll_pgb_update;
    public LinearLayout ll_beizhu;
    public LinearLayout ll_title;
    public RelativeLayout rl_p, rl_page,rl_biji;

    /**
     * A second image and text set beside img_book, tx_title and tx_createtime, resolved from the
     * same item view.
     */
    public ImageView img_book_page;
    public TextView tx_title_page;
    public TextView tx_createtime_page;
    public TextView tx_pageno_page;

    /**
     * Each cast throws ClassCastException if the layout puts a view of another type at that id. A
     * missing id yields null, which the cast accepts, so the error appears only when the field is
     * used.
     */
    public Bijiholder(View view) {
        super(view);
        tx_title = (TextView) view.findViewById(R.id.tx_title);
        tx_createtime = (TextView) view.findViewById(R.id.tx_createtime);
        tx_pageuse = (TextView) view.findViewById(R.id.tx_pageuse);
        tx_beizhu = (TextView) view.findViewById(R.id.tx_beizhu);
        img_book = (ImageView) view.findViewById(R.id.img_book);
        img_lock = (ImageView) view.findViewById(R.id.img_lock);


        pgb_update = (ProgressBar) view.findViewById(R.id.pgb_update);
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);

        ll_pgb_update = (LinearLayout) view.findViewById(R.id.ll_pgb_update);
        ll_beizhu = (LinearLayout) view.findViewById(R.id.ll_beizhu);
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);

        rl_p = (RelativeLayout) view.findViewById(R.id.rl_p);
        rl_page = (RelativeLayout) view.findViewById(R.id.rl_page);
        rl_biji = (RelativeLayout) view.findViewById(R.id.rl_biji);
        img_book_page = (ImageView) view.findViewById(R.id.img_book_page);
        tx_title_page = (TextView) view.findViewById(R.id.tx_title_page);
        tx_createtime_page = (TextView) view.findViewById(R.id.tx_createtime_page);
        tx_pageno_page = (TextView) view.findViewById(R.id.tx_pageno_page);




    }


}
