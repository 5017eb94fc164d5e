/*
 * Backs a spinner from a fixed string array. The collapsed selection is drawn with the app's
 * spinner_item layout, and each dropdown row with the platform's one-line list item in black 15sp
 * text.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrilor.bibinotes.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    /**
     * The same array is handed to the superclass, and positions index it directly, so it must
     * match the adapter's count.
     */
    String[] items = {};
    Context context;
    public SpinnerAdapter(@NonNull Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.items = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_1,
                    parent, false);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(items[position]); // your item
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(15);
        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The custom layout is inflated only when no recycled view is supplied, and its tx_text
        // view receives the item. No colour is set here, so the layout's own colour applies.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.tx_text);
        textView.setText(items[position]); // your item
        textView.setTextSize(15);
        return convertView;
    }
}
