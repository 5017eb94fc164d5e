/*
 * Shows OCR results in a RecyclerView, each row holding one Ocr record's recognised text and
 * creation date. The adapter keeps the caller's list by reference, so changes to it appear once
 * the caller notifies the adapter. Rows have no click handling.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.holder.Ocrholder;
import com.dalrilor.bibinotes.model.Ocr;

import java.util.List;

public class OcrAdapter extends RecyclerView.Adapter<Ocrholder> {
    private Context context;
    private List<Ocr> data;

    public OcrAdapter(Context context, List<Ocr> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public Ocrholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_ocr, parent, false);
        return new Ocrholder(itemView);
    }


    @Override
    public void onBindViewHolder(Ocrholder ocrholder, int position) {
        final Ocr child = data.get(position);
        String words_result = child.getWords_result();


        // Both texts are set on every bind, so a reused holder always shows the current record.
        ocrholder.tx_words.setText(words_result);
        ocrholder.tx_date.setText(child.getCreatetime());


    }


    @Override
    public int getItemCount() {
        return data.size();
    }
}
