/*
 * Binds a list of JSON objects to rows that show each object's "text" value. Tapping a row passes
 * that object's "url" value to ShareCommond.shareFile. During binding the URL is stored in the row
 * view's tag, and the click listener reads it back, so a reused row shares the URL of the item it
 * last displayed.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.ShareCommond;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.holder.Beifenholder;
import com.google.gson.JsonObject;

import java.util.List;

public class BeifenAdapter extends RecyclerView.Adapter<Beifenholder> {
    private Context context;
    private List<JsonObject> data;

    public BeifenAdapter(Context context, List<JsonObject> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public Beifenholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_beifen, parent, false);
        return new Beifenholder(itemView);
    }


    @Override
    public void onBindViewHolder(Beifenholder holder, int position) {
        final JsonObject child = data.get(position);
        String text = Util.getJsonToStr(child.get("text"));


        holder.tx_words.setText(text);
        // The tag is set on every bind because RecyclerView reuses holders. Without this, the tag
        // would still hold a previous item's URL.
        holder.itemView.setTag(Util.getJsonToStr(child.get("url")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Util.getStrbyobj(holder.itemView.getTag());
                ShareCommond.shareFile(context,url);
            }
        });


    }


    @Override
    public int getItemCount() {
        return data.size();
    }
}
