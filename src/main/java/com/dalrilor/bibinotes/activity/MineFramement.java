/*
 * Fragment screen with four tappable rows. Two rows open their own activities, and two open
 * NormalWebview with a title string and a page address passed as extras. The layout comes from
 * getLayoutResource, and initView finds the rows in rootView and routes all their clicks to the
 * single onClick switch.
 */
package com.dalrilor.bibinotes.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.Util;

public class MineFramement extends BaseFramement implements View.OnClickListener {
    LinearLayout mine_about_ll;
    LinearLayout mine_yinsi_ll;
    LinearLayout mine_tiaokuan_ll;
    LinearLayout mine_zixun_ll;

    /**
     * Left empty, so this fragment sets up no presenter.
     */
    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.framement_mine;
    }

    @Override
    public void initView() {
        // Rows are looked up in rootView, which comes from BaseFramement; every row shares this
        // fragment as its click listener.
        mine_about_ll = (LinearLayout) rootView.findViewById(R.id.mine_about_ll);
        mine_yinsi_ll = (LinearLayout) rootView.findViewById(R.id.mine_yinsi_ll);
        mine_tiaokuan_ll = (LinearLayout) rootView.findViewById(R.id.mine_tiaokuan_ll);
        mine_zixun_ll = (LinearLayout) rootView.findViewById(R.id.mine_zixun_ll);
        mine_about_ll.setOnClickListener(this);
        mine_yinsi_ll.setOnClickListener(this);
        mine_tiaokuan_ll.setOnClickListener(this);
        mine_zixun_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mine_about_ll:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.mine_yinsi_ll:
                // The title comes from a string resource and the address is fixed; NormalWebview
                // reads both from the extras.
                Intent intent = new Intent(getActivity(), NormalWebview.class);
                intent.putExtra("title",Util.getStringRes(R.string.tab_mine_yinsi));
                intent.putExtra("url","https://www.notesmaker.example/yingsichengce.html");
                startActivity(intent);
                break;
            case R.id.mine_tiaokuan_ll:
                // Reuses the intent variable declared in the case above. All cases of a switch
                // share one scope, and the variable is assigned again here before use.
                intent = new Intent(getActivity(), NormalWebview.class);
                intent.putExtra("title",Util.getStringRes(R.string.tab_mine_zhengce));
                intent.putExtra("url","https://www.notesmaker.example/shiyongtiaokuan.html");
                startActivity(intent);
                break;
            case R.id.mine_zixun_ll:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
        }
    }
}
