/*
 * Caches the single tx_text view of a plain text row, found by id once when the holder is created.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class textholder extends RecyclerView.ViewHolder {
    public TextView tx_text;

    public textholder(View view) {
        super(view);
        tx_text = (TextView) view.findViewById(R.id.tx_text );

    }


}
