/*
 * Touch handler for draggable mark views, with the gesture split across three events. ACTION_DOWN
 * reads the page id from the view's first tag and records the offset between the finger and the
 * view's current margins. ACTION_MOVE sets the margins to follow the finger. ACTION_UP writes the
 * final margins into the stored BijiPage's JSON mark list, at the index held in the view's second
 * tag. The fields carry state between the events of one gesture, so a DOWN must come before its
 * MOVE and UP events.
 */
package com.dalrilor.bibinotes.listener;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.model.BijiPage;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Drags a mark view inside a RelativeLayout and on release stores its margins in its page's mark
 * list.
 */
public class OnMarkTouchListener implements View.OnTouchListener {

    /**
     * The raw finger x minus the left margin at DOWN keeps the grab point under the finger. For
     * example, a finger at 300 with a margin of 100 gives 200, and moving the finger to 350 sets
     * the margin to 150.
     */
    int _xDelta;
    int _yDelta;
    /**
     * Invalidated after every event this listener handles.
     */
    ViewGroup _root;
    int pageid=0;
    int screenWidth;
    int screenHeight;
    /**
     * Time of the last ACTION_DOWN in milliseconds, used for the 500 ms threshold in the return
     * value.
     */
    long downtime=0;


    public OnMarkTouchListener(Context mContext, ViewGroup _root)
    {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // 屏幕宽度（像素）
        screenWidth = dm.widthPixels;
        // 屏幕高度（像素）
        screenHeight = dm.heightPixels;
        this._root=_root;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {

        // Raw screen coordinates are used because view-local coordinates would shift as the view
        // itself moves.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();


        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // The page id is captured here and compared with the tag again at ACTION_UP.
                pageid = Util.getIntByStr(view.getTag(R.id.tag_first));
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                downtime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:

                DebugUtil.showInfo("ACTION_UP ","ACTION_UP "+(System.currentTimeMillis()-downtime));


                int pageid_new = Util.getIntByStr(view.getTag(R.id.tag_first));
                int markindex= Util.getIntByStr(view.getTag(R.id.tag_second));
                // Nothing is saved if the view's page tag changed between DOWN and UP.
                if (pageid == pageid_new){
                    // Reads the page fresh from storage, changes only its mark list and saves it
                    // back.
                    BijiPage biji_mark = BijiPage.selectOne(pageid+"");
                    String list_mark = biji_mark.getList_mark();

                    // A mark list that Util.isStringNull rejects is left as it is, and no save
                    // happens.
                    if(!Util.isStringNull(list_mark)){
                        JsonParser parser = new JsonParser();
                        JsonArray markary = parser.parse(list_mark).getAsJsonArray();

                        for(int i=0;i<markary.size();i++){

                            // Only the entry whose array index equals the second tag changes. If
                            // the index is past the end, no entry changes, but the unchanged list
                            // is still saved.
                            if(markindex==i){

                                markary.get(i).getAsJsonObject().remove("pointx");
                                markary.get(i).getAsJsonObject().remove("pointy");

                                // Stores the margins the view was dropped at, which setMarkPosttion
                                // applies again.
                                markary.get(i).getAsJsonObject().addProperty("pointx",X - _xDelta);
                                markary.get(i).getAsJsonObject().addProperty("pointy",Y - _yDelta);

                                break;

                            }

                        }

                        biji_mark.setList_mark(markary.toString());
                        biji_mark.save();

                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                // These margins are the same values that ACTION_UP later stores as pointx and
                // pointy.
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                layoutParams.rightMargin = -250;
                layoutParams.bottomMargin = -250;
                view.setLayoutParams(layoutParams);

                DebugUtil.showInfo(" OnMarkTouchListener "," OnMarkTouchListener "+(X-_xDelta)+"  "+(Y-_yDelta));

                break;
        }


        _root.invalidate();
        // At ACTION_DOWN the elapsed time is about 0, so DOWN returns false and the view's own
        // touch handling also runs. Later events return true only after 500 ms, so an UP 300 ms
        // after the press returns false and one at 700 ms returns true.
        return System.currentTimeMillis()-downtime>=500;
    }


}
