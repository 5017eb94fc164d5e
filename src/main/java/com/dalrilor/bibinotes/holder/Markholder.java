/*
 * Caches one row's title, date and edit text views plus the img_color image view, each resolved by
 * id once when the holder is created.
 */
package com.dalrilor.bibinotes.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;

public class Markholder extends RecyclerView.ViewHolder {
    public TextView tx_title;
    public ImageView img_color;
    public TextView tx_edit;

    public TextView tx_date;


    /**
     * A missing id leaves its field null, so callers should bind only views the inflated layout
     * defines.
     */
    public Markholder(View view) {
        super(view);
        tx_title = (TextView) view.findViewById(R.id.tx_title);
        img_color = (ImageView) view.findViewById(R.id.img_color);
        tx_edit = (TextView) view.findViewById(R.id.tx_edit);
        tx_date = (TextView) view.findViewById(R.id.tx_date);


    }


}
