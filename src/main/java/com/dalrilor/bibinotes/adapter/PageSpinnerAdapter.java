/*
 * Backs a spinner with two index-aligned string lists: the labels shown to the user and the page
 * numbers they stand for. The collapsed view shows the label centred on one line and carries the
 * matching page number as its view tag, so code reading the selected view gets the page number
 * without a second lookup. Dropdown rows show only the label, in black 15sp text.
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

import java.util.ArrayList;
import java.util.List;

public class PageSpinnerAdapter extends ArrayAdapter<String> {

    List<String> items = new ArrayList<String>();
    /**
     * Read at the same position as the label list in getView, so it needs at least as many entries
     * as the labels.
     */
    List<String> itemspageno = new ArrayList<String>();

    Context context;
    public PageSpinnerAdapter(@NonNull Context context, int resource, List<String> objects, List<String>objectspageno) {
        super(context, resource, objects);
        this.items = objects;
        this.context = context;
        this.itemspageno = objectspageno;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A system one-line list row is inflated only when no recycled view is passed in; a
        // recycled row is reused and its text overwritten.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_1,
                    parent, false);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(items.get(position)); // your item
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(15);
        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_1,
                    parent, false);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(items.get(position)); // your item
        textView.setTextColor(Color.BLACK);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setMaxLines(1);
        textView.setTextSize(15);
        // The tag is the page-number string at the same index, e.g. the label at position 2
        // carries itemspageno.get(2); dropdown rows get no tag.
        convertView.setTag(itemspageno.get(position));
        return convertView;
    }
}
