/*
 * Spinner adapter that draws each choice as a bar 30dp wide whose thickness grows with its
 * position. The closed spinner and its drop-down inflate different layouts but size the bar the
 * same way. These methods set no text, so the item strings matter only for the count and for
 * selection.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.Util;

public class LineSpinnerAdapter extends ArrayAdapter<String> {
    String[] items = new String[]{};
    Context context;
    int line_width = Util.getDimensRes(R.dimen.dp1);

    public LineSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_line_1, parent, false);
        }

        TextView tv_line = convertView.findViewById(R.id.tv_line);
        // The height is the dp1 pixel size times (position + 1), divided by 2 with integer
        // division. If dp1 were 3 px, positions 0 to 3 would give 1, 3, 4 and 6 px.
        tv_line.setHeight(line_width * (position + 1) / 2);
        tv_line.setWidth(Util.getDimensRes(R.dimen.dp30));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_line, parent, false);
        }

        TextView tv_line = convertView.findViewById(R.id.tv_line);
        tv_line.setHeight(line_width * (position + 1) / 2);
        tv_line.setWidth(Util.getDimensRes(R.dimen.dp30));
        return convertView;
    }
}
