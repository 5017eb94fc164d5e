/*
 * Opens a web page in an in-app WebView. initView reads the optional title and url extras, both
 * defaulting to empty, enables JavaScript and DOM storage, and loads the url only when one was
 * given. Back, from the key or the title bar, steps through the WebView's history before it closes
 * the screen, and the WebView is destroyed along with the activity.
 */
package com.dalrilor.bibinotes.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.Util;

/**
 * Shows the page named by the "url" extra, with the "title" extra in the title bar.
 */
public class NormalWebview extends BaseActivity {

    TextView txt_title;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normalwebview);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        txt_title = findViewById(R.id.txt_title);
        webview = findViewById(R.id.webview);
        String title = "";
        String url = "";
        Bundle extras = getIntent().getExtras();
        // Without extras the title is blank and nothing is loaded, so the page stays empty.
        if (extras != null) {
            title = Util.getStrbyobj(extras.getString("title"));
            url = Util.getStrbyobj(extras.getString("url"));
        }
        txt_title.setText(title);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen rather than in an outside browser.
        webview.setWebViewClient(new WebViewClient());
        if (!Util.isStringNull(url)) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void clickback() {
        // Closes the screen only once there is no earlier page to return to.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the title bar's back action.
        clickback();
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }
}
