/*
 * Backs a RecyclerView whose data mixes Biji notebooks and Ocr page records, and treats any
 * element that is not a Biji as an Ocr. A Biji row shows title, date, page count, note, lock icon,
 * cover, an optional sync progress bar and a selection checkbox, and tapping it opens
 * BlackboardDrawActivity or DrawActivity. An Ocr row shows page number, date and thumbnail, and
 * opens the same editors at that page. Selection is kept in biji_ids as id strings, which callers
 * read with getCheckId, fill with addall and empty with cleanbiji_ids. Checkbox changes and long
 * presses reach the owner through callback with codes 4 and 5.
 */
package com.dalrilor.bibinotes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.activity.BlackboardDrawActivity;
import com.dalrilor.bibinotes.activity.DrawActivity;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.holder.Bijiholder;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.iface.DeleteInterface;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.Ocr;
import com.dalrilor.bibinotes.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

public class BijiAdapter extends RecyclerView.Adapter<Bijiholder> {
    private Context context;
    /**
     * Each element is either a Biji or an Ocr. onBindViewHolder casts every non-Biji element to
     * Ocr, so any other type would throw a ClassCastException.
     */
    private List<Object> data;
    /**
     * Used for checkbox and long-press events. The two-argument constructor leaves it null, so
     * that form suits only lists where those events never fire.
     */
    CommonInterface callback;
    DeleteInterface deletecallback;


    /**
     * Read only in onBindViewHolder, so changing it shows or hides checkboxes only after the
     * caller refreshes the list.
     */
    boolean isshowcheckbox = false;
    /**
     * Selected notebook ids stored as decimal strings; for example, id 7 is stored as "7". Every
     * add, lookup and removal builds the same "" + id form, so contains and remove match.
     */
    List<String> biji_ids = new ArrayList<>();


    public BijiAdapter(Context context, List<Object> data) {
        this.context = context;
        this.data = data;
    }

    public BijiAdapter(Context context, List<Object> data, DeleteInterface deletecallback, CommonInterface callback) {
        this.context = context;
        this.data = data;
        this.deletecallback = deletecallback;
        this.callback = callback;
    }

    public void setIsshowcheckbox(boolean isshowcheckbox){
        this.isshowcheckbox = isshowcheckbox;
    }
    public boolean getIsshowcheckbox(){
        return isshowcheckbox;
    }

    @Override
    public Bijiholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_biji, parent, false);
        return new Bijiholder(itemView);
    }


    //获取checkid
    public List<String> getCheckId() {
        // Returns the adapter's own list rather than a copy, so a caller that changes it also
        // changes the selection.
        return biji_ids;
    }

    //清空id
    public void cleanbiji_ids(){
        biji_ids.clear();
    }

    //全选
    public void addall() {
        // Adds the id of every Biji not already selected and skips Ocr elements. It does not
        // redraw rows, so checkboxes show the new state only after the caller refreshes.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof Biji) {
                final Biji child = (Biji) data.get(i);
                if (!biji_ids.contains("" + child.getId())) {
                    biji_ids.add("" + child.getId());
                }

            }
        }

    }

    /**
     * One listener shared by all five long-pressable views in a Biji row. It reads the row
     * position from the R.id.tag_first tag set during binding and reports it with code 5.
     * Returning true consumes the press, so no normal click follows.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = Util.getIntByStr(v.getTag(R.id.tag_first));

            callback.callback(5, position);


            return true;
        }
    };

    @Override
    public void onBindViewHolder(Bijiholder bijiholder, int position) {
        if (data.get(position) instanceof Biji) {
            final Biji child = (Biji) data.get(position);
            bijiholder.tx_title.setText(child.getTitle());
            bijiholder.tx_createtime.setText(child.getCreatetime());
            bijiholder.tx_pageuse.setText(child.getPageuse() + "页");

            bijiholder.tx_beizhu.setText(child.getBeizhu());
            bijiholder.ll_pgb_update.setVisibility(View.GONE);

            //选择状态
            bijiholder.cb_select.setOnCheckedChangeListener(null);
            // The checked-change listener is removed just before these calls. That way, restoring
            // state on a reused holder does not fire the previous item's listener and change
            // biji_ids.
            if (biji_ids.contains("" + child.getId())) {
                bijiholder.cb_select.setChecked(true);
            } else {
                bijiholder.cb_select.setChecked(false);
            }

            //加锁状态
            if (child.getStatus() == 1) {
                // A status of 1 shows the lock icon; any other status hides it.
                bijiholder.img_lock.setVisibility(View.VISIBLE);
            } else {
                bijiholder.img_lock.setVisibility(View.GONE);
            }

            // The progress bar appears only in the row whose id equals Constants.data_rest_biji,
            // and only while a transfer is under way (data_rest > 0 and data_rest_get below it)
            // with connect_identify set. Otherwise the bar stays hidden by the GONE set earlier in
            // this bind.
            if (Constants.data_rest_biji == child.getId() && Constants.data_rest > 0 && Constants.data_rest_get < Constants.data_rest
                    && Constants.connect_identify) {
                bijiholder.ll_pgb_update.setVisibility(View.VISIBLE);
                // The percentage uses float division and is then truncated; for example, 37 of 120
                // gives 3700 / 120 = 30.83, shown as 30. data_rest > 0 is tested first, so the
                // divisor is never zero.
                int pro = (int) (Constants.data_rest_get * 100.0F / Constants.data_rest);
                bijiholder.pgb_update.setProgress(pro);
            }



            bijiholder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking appends the id and unchecking removes one occurrence. biji_ids is
                    // updated before the owner is told through the callback.
                    if (isChecked) {
                        biji_ids.add("" + child.getId());
                    } else {
                        if (biji_ids.contains("" + child.getId())) {
                            biji_ids.remove("" + child.getId());
                        }

                    }
                    // Code 4 tells the owner that the selection has changed. By the time it runs,
                    // biji_ids already reflects this change.
                    callback.callback(4, 1);
                }
            });


            if (isshowcheckbox) {
                bijiholder.cb_select.setVisibility(View.VISIBLE);
            } else {
                bijiholder.cb_select.setVisibility(View.GONE);
            }

            // When there is an image URL, it is loaded with rounded corners. Otherwise any pending
            // Glide load is cleared and the drawable removed, so a reused holder does not keep the
            // previous cover.
            if (!Util.isStringNull(child.getImgurl())) {
                Glide.with(context).load(child.getImgurl())
                        .transform(new BitmapTransformation[]{new GlideRoundTransform(context)}).into(bijiholder.img_book);


            } else {
                Glide.with(context).clear(bijiholder.img_book);
                bijiholder.img_book.setImageDrawable(null);
            }

            // The note area, title, cover and whole row each open the same editor. Type 1 opens
            // BlackboardDrawActivity and any other type opens DrawActivity, with the notebook id
            // passed as the string extra "id".
            bijiholder.ll_beizhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    if (child.getType() == 1) {
                        in = new Intent(context, BlackboardDrawActivity.class);
                    } else {
                        in = new Intent(context, DrawActivity.class);
                    }

                    in.putExtra("id", "" + child.getId());
                    context.startActivity(in);
                }
            });

            bijiholder.ll_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    if (child.getType() == 1) {
                        in = new Intent(context, BlackboardDrawActivity.class);
                    } else {
                        in = new Intent(context, DrawActivity.class);
                    }
                    in.putExtra("id", "" + child.getId());
                    context.startActivity(in);
                }
            });

            bijiholder.img_book.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    if (child.getType() == 1) {
                        in = new Intent(context, BlackboardDrawActivity.class);
                    } else {
                        in = new Intent(context, DrawActivity.class);
                    }
                    in.putExtra("id", "" + child.getId());
                    context.startActivity(in);
                }
            });

            bijiholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    if (child.getType() == 1) {
                        in = new Intent(context, BlackboardDrawActivity.class);
                    } else {
                        in = new Intent(context, DrawActivity.class);
                    }

                    in.putExtra("id", "" + child.getId());
                    context.startActivity(in);
                }
            });


            // Stores this bind's position for longClickListener. The value reflects the item's
            // position when it was bound, not any later move.
            bijiholder.img_book.setTag(R.id.tag_first, position);
            bijiholder.ll_title.setTag(R.id.tag_first, position);
            bijiholder.ll_beizhu.setTag(R.id.tag_first, position);
            bijiholder.cb_select.setTag(R.id.tag_first, position);
            bijiholder.rl_p.setTag(R.id.tag_first, position);

            bijiholder.img_book.setOnLongClickListener(longClickListener);
            bijiholder.ll_title.setOnLongClickListener(longClickListener);
            bijiholder.ll_beizhu.setOnLongClickListener(longClickListener);
            bijiholder.cb_select.setOnLongClickListener(longClickListener);
            bijiholder.rl_p.setOnLongClickListener(longClickListener);


            //页码信息隐藏
            bijiholder.rl_biji.setVisibility(View.VISIBLE);
            // A Biji row shows the notebook block and hides the page block, and the Ocr branch
            // does the reverse. Both branches set both blocks, so a holder reused across the two
            // kinds shows the right one.
            bijiholder.rl_page.setVisibility(View.GONE);
        } else {
            final Ocr child = (Ocr) data.get(position);
            //页码信息显示
            bijiholder.rl_biji.setVisibility(View.GONE);
            bijiholder.rl_page.setVisibility(View.VISIBLE);

            bijiholder.tx_pageno_page.setText(Util.getStrbyobj(child.getPageno()));
            bijiholder.tx_createtime_page.setText(Util.getStrbyobj(child.getCreatetime()));

            // Same pattern as the cover image: load with rounded corners, or clear Glide and the
            // drawable so a reused page thumbnail is not left over.
            if (!Util.isStringNull(child.getImageurl())) {
                Glide.with(context).load(child.getImageurl())
                        .transform(new BitmapTransformation[]{new GlideRoundTransform(context)}).into(bijiholder.img_book_page);
            } else {
                Glide.with(context).clear(bijiholder.img_book_page);
                bijiholder.img_book_page.setImageDrawable(null);
            }


            bijiholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in;
                    // Page types 24 and 26 open BlackboardDrawActivity and any other type opens
                    // DrawActivity. All three extras are passed as strings: notebook id, page
                    // number and page type.
                    if (child.getPagetype() == 24 || child.getPagetype() == 26) {
                        in = new Intent(context, BlackboardDrawActivity.class);

                    } else {
                        in = new Intent(context, DrawActivity.class);
                    }
                    in.putExtra("id", "" + Util.getStrbyobj(child.getBijiid()));
                    in.putExtra("pageno", "" + Util.getStrbyobj(child.getPageno()));
                    in.putExtra("pagetype", "" + Util.getStrbyobj(child.getPagetype()));
                    context.startActivity(in);


                }
            });


        }

    }


    @Override
    public int getItemCount() {
        return data.size();
    }
}
