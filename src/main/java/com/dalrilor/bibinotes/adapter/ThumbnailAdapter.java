/*
 * Fills a list or grid with page thumbnails. Each row's image is sized to a fixed width and
 * height, loaded through Picasso from the page's local file path and labelled with a one-based
 * page number. Tapping a row reports code 1 and the row position to the CommonInterface callback,
 * so the owner can open that page.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.model.BijiPage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter<BijiPage> {

    List<BijiPage> bijiPages  = new ArrayList<BijiPage>();
    Context context;
    /**
     * Pixel size applied to every thumbnail. The floats are cast to int, which truncates them,
     * e.g. 120.7 becomes 120.
     */
    float img_width=100,img_height=200;
    CommonInterface callback;
    public ThumbnailAdapter(@NonNull Context context, int resource, @NonNull  List<BijiPage> objects,float img_width,float img_height,CommonInterface callback) {
        super(context, resource, objects);
        this.bijiPages = objects;
        this.context = context;
        this.img_width = img_width;
        this.img_height = img_height;
        this.callback = callback;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thumbnail,parent,false);
        }
        String img = bijiPages.get(position).getImageurl();
        ImageView iv_img = convertView.findViewById(R.id.iv_img);
        TextView txt_num = convertView.findViewById(R.id.txt_num);

        ViewGroup.LayoutParams params = iv_img.getLayoutParams();
        params.width = (int)img_width;
        params.height = (int)img_height;
        Log.d("MyLoader ", " MyLoader  " + img + " " +params.width + " " + params.height);
        iv_img.setLayoutParams(params);
        // The value from getImageurl is used as a path to a file on the device.
        File file = new File(img);
        // Both loads skip Picasso's memory cache for reading and for storing, so an image that
        // changed on disk is read again instead of an older cached bitmap being shown.
        if(bijiPages.get(position).isIsupdate()==1){
            Picasso.with(context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).config(Bitmap.Config.ARGB_8888).fit().into(iv_img);
        }else{
            Picasso.with(context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).config(Bitmap.Config.ARGB_8888).fit() //优化内存，避免bitmap内存过大
                    .into(iv_img);
        }
        // Stored page numbers start at zero, so "0" is shown as 1.
        txt_num.setText((Util.getLongByStr(bijiPages.get(position).getPagenol())+1)+"");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //需要定义callback来跳转本页面
                callback.callback(1,position);
            }
        });
        return convertView;
    }
}
