package com.eltenex.mtshchildside.webViewActivity;

import android.os.Bundle;
import android.view.View;

import app.net.ApiClient;

import com.eltenex.mtshchildside.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.mtshchildside.CommonUI.MyWebView;
import com.eltenex.mtshchildside.R;

import org.json.JSONObject;

/**
 * Shows a web page under the navigation bar. Extras: url, title, isJs (1: once the page has
 * loaded, the page's setDeviceId is called with this phone's id).
 * Back steps through the page history first; the close text (shown by MyWebView while there is
 * history) finishes at once.
 */
public class webViewActivity extends CustomBaseActivity {

    public MyWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new MyWebView(this);
        webView.setBaseActivity(this);
        LinearLayoutAddContentView(webView);

        setTitleText(getIntent().getStringExtra("title"));
        if (getIntent().getIntExtra("isJs", 0) == 1) {
            // MyWebView runs this itself (evaluateJavascript, or a javascript: URL on old versions).
            String deviceId = ApiClient.getInstance(this).getDeviceId();
            webView.setJsStr("setDeviceId(" + JSONObject.quote(deviceId) + ")");
        }
        String url = getIntent().getStringExtra("url");
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_leftBack && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
