/*
 * Caches one row's two text views, tx_words and tx_date, found by id once when RecyclerView
 * creates the holder.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class Ocrholder extends RecyclerView.ViewHolder {
    public TextView tx_words;
    public TextView tx_date;

    public Ocrholder(View view) {
        super(view);
        tx_words = (TextView) view.findViewById(R.id.tx_words );
        tx_date = (TextView) view.findViewById(R.id.tx_date );
    }


}
