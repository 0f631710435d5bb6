/*
 * Base activity that builds its whole view tree in code. It places a hidden banner under a
 * vertical content column, and the column begins with a 50dp CustomNavigationView. Subclasses must
 * call onCreate first, then add their views with LinearLayoutAddContentView and change the bar
 * through the public fields and setters. Taps on the bar's back and close views finish the
 * activity.
 */
package com.eltenex.mtshchildside.BaseCustomActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.DeviceUtils;

import com.eltenex.mtshchildside.R;

public class CustomBaseActivity extends AppCompatActivity implements View.OnClickListener{


    // 子Activity可以通过navigationView设置 标题 关闭是否可见 是否显示分割线
    // bannerImage为顶部图片，默认隐藏
    public RelativeLayout rootLayout;
    /**
     * Created in onCreate, so it is null until super.onCreate has run.
     */
    public CustomNavigationView navigationView;
    /**
     * Hidden by default. It is added before contentLayout, so when shown it lies underneath the
     * content.
     */
    public ImageView bannerImage;
    public LinearLayout contentLayout;

    public void setTitleText(String titleText)
    {
        navigationView.setTitleText(titleText);
    }

    /**
     * Views are appended after the navigation bar in the vertical column. This only works after
     * onCreate has created contentLayout.
     */
    public void LinearLayoutAddContentView(View v)
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(v,layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        // The single RelativeLayout root stacks its children in the order they are added.
        setContentView(rootLayout, params);

        bannerImage = new ImageView(this);
        bannerImage.setAdjustViewBounds(true);
        bannerImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(bannerImage, bannerParams);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(contentLayout, contentParams);

        navigationView = new CustomNavigationView(this);
        RelativeLayout.LayoutParams naviParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(50,this));
        // The bar is added first, so it always sits at the top of the content column.
        contentLayout.addView(navigationView,naviParams);
        // One listener is shared by the back area, the close text and the right area; onClick
        // tells them apart by view id.
        navigationView.SetLeftLayoutListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Back and close both finish the activity. A tap on the right area (id navigation_right)
        // reaches this switch and matches neither case, so nothing happens unless a subclass
        // overrides onClick.
        switch (v.getId())
        {
            case R.id.navigation_leftBack:
                finish();
                break;
            case R.id.navigation_close:
                finish();
                break;
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setDividerVisible(int visible)
    {
        navigationView.setDividerVisible(visible);
    }
}
