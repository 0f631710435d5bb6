/*
 * Shows the guardian-app install screen inside the shared base layout, displaying the download
 * image from UpdateChecker and letting the user copy the download link. The OK button closes the
 * screen, and the share button copies the download URL to the clipboard and confirms with a toast.
 */
package com.eltenex.mtshchildside.Login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ClipboardUtil;
import app.util.DeviceUtils;
import update.UpdateChecker;

import com.bumptech.glide.Glide;
import com.eltenex.mtshchildside.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.mtshchildside.R;

public class installActivity extends CustomBaseActivity {
    public TextView shareButton;
    public TextView okButton;
    public ImageView installImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent and passed to the base class, which adds it below its title
        // bar.
        View installView = getLayoutInflater().inflate(R.layout.activity_installjiazhangduan,null,false);
        LinearLayoutAddContentView(installView);

        setTitleText("安装家长端");

        initViews();

        loadImage();
    }

    public final void initViews(){
        installImage = findViewById(R.id.install_image);

        shareButton = findViewById(R.id.install_share);
        // The activity is the click listener, and onClick tells buttons apart by view id.
        shareButton.setOnClickListener(this);
        okButton = findViewById(R.id.install_OK);
        okButton.setOnClickListener(this);

    }

    public void loadImage(){
        UpdateChecker updateChecker = UpdateChecker.getInstance(this);
        // The image is loaded only for a non-null, non-empty URL; otherwise the ImageView keeps
        // its layout default.
        if(updateChecker.downloadCodeUrl != null && updateChecker.downloadCodeUrl.length() > 0) {
            Glide.with(this).load(updateChecker.downloadCodeUrl).into(installImage);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, so its own views, such as the title bar, keep
        // working.
        super.onClick(v);

        switch (v.getId()){
            case R.id.install_OK:
                finish();
                break;
            case R.id.install_share:
                UpdateChecker updateChecker = UpdateChecker.getInstance(this);
                // Copies whatever downloadUrl UpdateChecker currently holds, then shows the toast
                // without checking it.
                ClipboardUtil.copyText(ClipboardUtil.getClipboardManager(this),updateChecker.downloadUrl);
                DeviceUtils.showToast("已复制下载地址",this);
                break;
        }
    }
}
