/*
 * An about screen that shows the app version and has four tappable rows. Three of the rows (the
 * main site, the service agreement and the privacy policy) each open webViewActivity with a URL
 * from AppConfig and a title. The update row shows a ProtectTipController prompt instead of
 * leaving the screen. The activity registers itself as the click listener for every row, so all
 * taps arrive in onClick.
 */
package com.eltenex.mtshchildside.AbountUs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tip.ProtectTipController;
import app.util.AppConfig;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.webViewActivity.webViewActivity;

public class aboutUsActivity extends CustomBaseActivity {

    public TextView mainUrlText;
    public TextView versionText;
    public RelativeLayout updateLayout;
    public RelativeLayout slaLayout;
    public RelativeLayout privacyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and handed to the base class. initViews must
        // follow this call, because it looks every id up through the activity's findViewById.
        View view = getLayoutInflater().inflate(R.layout.activity_aboutus, null, false);
        LinearLayoutAddContentView(view);
        setTitleText("关于我们");

        initViews();
    }

    /**
     * Each clickable view gets the activity itself as its listener. The version label is filled
     * once here from DeviceUtils.getAppVersionName and is not refreshed later.
     */
    public final void initViews(){
        mainUrlText = findViewById(R.id.aboutus_mainurl);
        mainUrlText.setOnClickListener(this);
        versionText = findViewById(R.id.aboutus_ver);
        String ver = DeviceUtils.getAppVersionName(this);
        versionText.setText(ver);

        updateLayout = findViewById(R.id.aboutus_update);
        updateLayout.setOnClickListener(this);
        slaLayout = findViewById(R.id.aboutus_sla);
        slaLayout.setOnClickListener(this);
        privacyLayout = findViewById(R.id.aboutus_priva);
        privacyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first on every tap, so whatever the base class handles still happens
        // before this switch.
        super.onClick(v);

        // The three web cases pass the same two extra keys, "url" and "title", which
        // webViewActivity has to read under exactly those names.
        switch (v.getId()){
            case R.id.aboutus_mainurl:{
                Intent intent = new Intent(this, webViewActivity.class);
                intent.putExtra("url", AppConfig.baseUrl);
                intent.putExtra("title", "官网");
                startActivity(intent);
            } break;

            case R.id.aboutus_update:{
                // The update row stays on this screen and shows a TYPE_UPDATE prompt.
                new ProtectTipController(this, ProtectTipController.TYPE_UPDATE).show();
            } break;

            case R.id.aboutus_sla:{
                Intent intent = new Intent(this, webViewActivity.class);
                intent.putExtra("url", AppConfig.eulaUrl);
                intent.putExtra("title", "用户服务协议");
                startActivity(intent);
            } break;

            case R.id.aboutus_priva:{
                Intent intent = new Intent(this, webViewActivity.class);
                intent.putExtra("url", AppConfig.privacyUrl);
                intent.putExtra("title", "隐私协议");
                startActivity(intent);
            } break;

            // Clicks from any other view registered on this activity are ignored here.
            default: break;
        }
    }
}
