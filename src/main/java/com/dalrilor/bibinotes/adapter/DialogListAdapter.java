/*
 * Fills dialog list rows with an icon and a title, both taken by position from parallel arrays. It
 * can grey out titles marked as disabled and show a divider under flagged rows. images must be at
 * least as long as titles, and so must isenable and showline when they are given. The shorter
 * constructors leave those arrays null, which skips greying and hides every divider.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.Util;

public class DialogListAdapter extends ArrayAdapter<String> {
    Context context;
    private Integer images[];
    private String titles[];
    private boolean isenable[];
    private boolean showline[];

    public DialogListAdapter(Context context, String titles[], Integer images[]) {

        super(context, R.layout.item_dialog_select, titles);
        this.context = context;
        this.images = images;
        this.titles = titles;
    }


    public DialogListAdapter(Context context, String titles[], Integer images[], boolean isenable[]) {

        super(context, R.layout.item_dialog_select, titles);
        this.context = context;
        this.images = images;
        this.titles = titles;
        this.isenable = isenable;
    }
    public DialogListAdapter(Context context, String titles[], Integer images[], boolean isenable[],boolean showline[]) {

        super(context, R.layout.item_dialog_select, titles);
        this.context = context;
        this.images = images;
        this.titles = titles;
        this.isenable = isenable;
        this.showline = showline;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        icon.setImageResource(images[position]);

        if (isenable != null) {
            // The title's original colours are saved in its tag once per view. A recycled row that
            // was greyed out can then get them back when it shows an enabled item.
            if (txtTitle.getTag() == null) {
                txtTitle.setTag(txtTitle.getTextColors());
            }
            // Only sets the title text colour. Whether the row can be clicked is not changed here.
            if (!isenable[position]) {
                txtTitle.setTextColor(Util.getColorRes(R.color.grey_d6));
            } else {
                txtTitle.setTextColor((ColorStateList) txtTitle.getTag());
            }
        }
        // Both branches set the divider's visibility because convertView may be a recycled row
        // whose divider was shown.
        if (showline != null && showline[position]) {
            LinearLayout ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
            ll_line.setVisibility(View.VISIBLE);
        }else{
            LinearLayout ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
            ll_line.setVisibility(View.GONE);
        }


        txtTitle.setText(titles[position]);

        return convertView;
    }


}
