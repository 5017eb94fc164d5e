/*
 * RecyclerView adapter that would inflate item_text rows into textholder views, but it reports a
 * count of zero, so RecyclerView never creates or binds a row.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.holder.textholder;
import com.dalrilor.bibinotes.iface.ConnectionInterface;

public class textadapter extends RecyclerView.Adapter<textholder> {

    private Context context;
    ConnectionInterface callback;
    int time = 60;
    public textadapter(Context context) {
        this.context = context;
    }

    public textadapter(Context context, ConnectionInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    @NonNull
    @Override
    public textholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_text, parent, false);
        return new textholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull textholder holder, final int position) {

    }
    @Override
    public int getItemCount() {
        // Fixed at zero whatever the constructor received, so onBindViewHolder is never reached.
        return 0;
    }
}
