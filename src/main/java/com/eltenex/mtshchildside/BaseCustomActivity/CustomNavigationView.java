/*
 * Navigation bar built entirely in code, used as the header of CustomBaseActivity. It lays out a
 * hidden background image, a back icon area, a hidden close text, a centred title, an empty right
 * area and a 1dp bottom divider. The back area and the close text carry fixed ids so that one
 * shared click listener can tell them apart. The setters only forward text or visibility to these
 * child views.
 */
package com.eltenex.mtshchildside.BaseCustomActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DeviceUtils;

import com.eltenex.mtshchildside.R;

public class CustomNavigationView extends RelativeLayout {

    /**
     * All children are created in initViews, which the constructor calls. They are public so
     * callers can style them or add views to them directly.
     */
    public ImageView bgImage,backIcon;
    public RelativeLayout leftLayout,rightLayout;
    public TextView titleText,closeText;
    public View dividerView;

    public CustomNavigationView(Context context) {
        super(context);
        initViews(context);
    }

    //设置标题的文本信息
    public void setTitleText(String text)
    {
        // Null or empty text is ignored and the previous title stays. To blank the title, pass a
        // single space instead.
        if(text == null || text.length() == 0)
            return;
        titleText.setText(text);
    }

    /**
     * Unlike setTitleText, this sets any text, including null or empty.
     */
    public void setCloseText(String text)
    {
        closeText.setText(text);
    }

    //设置关闭是否可见
    public void setCloseTextVisible(int visible)
    {
        closeText.setVisibility(visible);
    }

    public void setLeftLayoutVisible(int visible) {
        leftLayout.setVisibility(visible);
    }

    //设置分割线是否可见
    public void setDividerVisible(int visible)
    {
        dividerView.setVisibility(visible);
    }

    //设置左边返回、关闭和右边布局的监听
    public void SetLeftLayoutListener(OnClickListener listener)
    {
        // The same listener is registered on all three areas. CustomBaseActivity uses it to finish
        // on back or close.
        leftLayout.setOnClickListener(listener);
        closeText.setOnClickListener(listener);
        rightLayout.setOnClickListener(listener);
    }

    /**
     * The order of the addView calls sets the stacking order: background, close text, back area,
     * title, right area, then divider. Sizes are converted from dp with DeviceUtils.dpToPx.
     */
    public final void initViews(Context context)
    {
        bgImage = new ImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.MATRIX);
        bgImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(bgImage, bgParams);

        leftLayout = new RelativeLayout(context);
        // This id is what CustomBaseActivity.onClick matches to handle a back tap.
        leftLayout.setId(R.id.navigation_leftBack);
        RelativeLayout.LayoutParams leftLayoutPrams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        backIcon = new ImageView(context);
        backIcon.setBackgroundResource(R.drawable.activity_back_img);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(24,context), DeviceUtils.dpToPx(24,context));
        // The 15dp margin plus the 24dp icon make the back area about 39dp wide. The close text
        // starts at 40dp, just to its right.
        backParams.setMargins(DeviceUtils.dpToPx(15,context), 0, 0, 0);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayout.addView(backIcon, backParams);

        closeText = new TextView(context);
        closeText.setText("关闭");
        closeText.setTextSize(15);
        closeText.setTextColor(Color.parseColor("#333333"));
        closeText.setGravity(Gravity.CENTER);
        // Hidden at first. MyWebView shows it once its page history allows going back.
        closeText.setVisibility(View.GONE);
        // This id is what CustomBaseActivity.onClick matches to handle a close tap.
        closeText.setId(R.id.navigation_close);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeParams.setMargins(DeviceUtils.dpToPx(40, context), 0, 0, 0);
        addView(closeText, closeParams);

        addView(leftLayout, leftLayoutPrams);

        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title fills the bar minus 50dp on each side, so centred text does not reach the side
        // areas.
        titleTextParams.setMargins(DeviceUtils.dpToPx(50, context), 0, DeviceUtils.dpToPx(50, context), 0);
        titleText = new TextView(context);
        titleText.setTextColor(getResources().getColor(R.color.textcolor1));
        titleText.setTextSize(16);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText, titleTextParams);

        rightLayout = new RelativeLayout(context);
        // Nothing is added to the right area here. It stays empty until a caller adds views
        // through the public field.
        rightLayout.setId(R.id.navigation_right);
        RelativeLayout.LayoutParams rightLayoutPrams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightLayoutPrams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayoutPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutPrams.rightMargin = DeviceUtils.dpToPx(15, context);
        addView(rightLayout, rightLayoutPrams);

        dividerView = new View(context);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(1,context));
        // The 1dp line is pinned to the bottom edge of the bar.
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerView.setBackgroundColor(getResources().getColor(R.color.line_color));
        addView(dividerView, dividerParams);
    }
}
