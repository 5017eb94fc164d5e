/*
 * Keeps the row's tx_words text view, found by id once when the holder is built, so later binds
 * reuse it.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class Beifenholder extends RecyclerView.ViewHolder {
    public TextView tx_words;

    public Beifenholder(View view) {
        super(view);
        tx_words = (TextView) view.findViewById(R.id.tx_words );

    }


}
