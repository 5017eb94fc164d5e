package com.dalrilor.bibinotes.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.SharedPreferencesUtils;
import com.dalrilor.bibinotes.view.ColorImageView;

/**
 * Pen colour picker opened from the drawing screens' colour button. The int extras "left" and
 * "right" are that button's horizontal extent; the arrow is centred between them. The picked
 * colour is stored as "default_color" (alpha stays in "default_alpha"); callers re-read it in onResume.
 */
public class SelectColorActivity extends BaseActivity {

    TextView img_arrow;
    LinearLayout ll_colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcolor);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        img_arrow = findViewById(R.id.img_arrow);
        ll_colors = findViewById(R.id.ll_colors);
        findViewById(R.id.ll_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int left = getIntent().getIntExtra("left", 0);
        int right = getIntent().getIntExtra("right", 0);
        int arrowwidth = getResources().getDimensionPixelSize(R.dimen.scr_arrow_width);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_arrow.getLayoutParams();
        params.leftMargin = Math.max(0, (left + right) / 2 - arrowwidth / 2);
        img_arrow.setLayoutParams(params);
        bindColors(ll_colors);
    }

    /**
     * Every ColorImageView inside the panel reports the colour of its background when touched.
     */
    void bindColors(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorImageView) {
                ((ColorImageView) child).setOnColorSelectedListener(listener);
            } else if (child instanceof ViewGroup) {
                bindColors((ViewGroup) child);
            }
        }
    }

    ColorImageView.OnColorSelectedListener listener = new ColorImageView.OnColorSelectedListener() {
        @Override
        public void onColorSelectedL(int r, int g, int b, int a) {
            SharedPreferencesUtils.setParam(SelectColorActivity.this, SharedPreferencesUtils.DEFAULT_COLOR, Color.rgb(r, g, b));
            finish();
        }
    };
}
