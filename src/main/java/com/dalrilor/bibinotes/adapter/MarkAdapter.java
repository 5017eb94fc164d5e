/*
 * Shows marks in a RecyclerView, each with title, creation date and a colour swatch. Tapping a row
 * reports its position to callback, and tapping the edit text reports it to edtcallback, so the
 * owner looks up the mark in its own list. The one-argument constructor starts with an empty list
 * of its own and leaves both callbacks null.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.holder.Markholder;
import com.dalrilor.bibinotes.iface.AdapterInterface;
import com.dalrilor.bibinotes.model.Mark;

import java.util.ArrayList;
import java.util.List;

public class MarkAdapter extends RecyclerView.Adapter<Markholder> {
    private Context context;
    private List<Mark> data;

    int time = 60;

    AdapterInterface callback;
    AdapterInterface edtcallback;

    public MarkAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public MarkAdapter(Context context, List<Mark> data, AdapterInterface callback, AdapterInterface edtcallback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
        this.edtcallback = edtcallback;
    }

    @Override
    public Markholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_mark, parent, false);
        return new Markholder(itemView);
    }

    @Override
    public void onBindViewHolder(Markholder markholder, final int position) {
        Mark m = data.get(position);
        String title = m.getTitle();
        int color = m.getColor();
        markholder.tx_title.setText(title);
        markholder.tx_date.setText(m.getCreatetime());
        // The mark's int colour is applied to the swatch drawable on each bind, so a reused holder
        // never keeps the previous mark's colour.
        Util.setDrawColor(markholder.img_color, color);
        markholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound. The owner's list must
                // still be in the same order for that index to point at the tapped mark.
                callback.callback(position);
            }
        });
        markholder.tx_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtcallback.callback(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }


}
