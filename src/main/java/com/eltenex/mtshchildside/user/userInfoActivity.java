/*
 * Shows the stored user's profile as a list. The header row holds an avatar and display name, and
 * the rows below show sex, birthday, grade, device model and the guardian's phone. All values are
 * read from UserInfo and DeviceUtils once, in onCreate.
 */
package com.eltenex.mtshchildside.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.launch.InfoAdapter;
import app.launch.InfoItem;
import app.launch.UserInfo;
import app.util.DeviceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltenex.mtshchildside.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

public class userInfoActivity extends CustomBaseActivity {
    public ListView infoListView;
    public ImageView avatarView;
    public TextView nicknameView;

    public LinkedList<InfoItem> infoItems;

    public InfoAdapter infoAdapter = null;

    public final void initView() {
        infoListView = findViewById(R.id.userinfo_listview);

        View header = this.getLayoutInflater().inflate(R.layout.userinfo_listview_header, null, false);
        // Added before setAdapter below, the header becomes the first row, above the info items.
        infoListView.addHeaderView(header);

        avatarView = findViewById(R.id.userinfo_header_image);
        nicknameView = findViewById(R.id.userinfo_header_nickname);

        UserInfo userInfo = UserInfo.getInstance(this);

        // A non-empty head image URL is loaded with Glide. Otherwise a built-in picture chosen by
        // sex is shown.
        if (userInfo.headImageUrl.length() > 0)
        {
            RequestOptions requestOptions = new RequestOptions();
            // The placeholder shows while the image loads.
            requestOptions.placeholder(R.drawable.userinfo_tou_xiang);
            //加载出来的图片圆角显示
            RequestOptions.circleCropTransform();
            // Corners are rounded with a 19 dp radius, converted to pixels for this screen.
            requestOptions.transforms(new RoundedCorners(DeviceUtils.dpToPx(19,this)));

            Glide.with(this).load(userInfo.headImageUrl).apply(requestOptions).into(avatarView);
        } else
        {
            //性别：1、男 2、女 其他、未知
            int sex = userInfo.sex;
            if (sex == 1)
                avatarView.setImageResource(R.drawable.userinfo_toux_nan);
            else if (sex == 2)
                avatarView.setImageResource(R.drawable.userinfo_toux_nv);
            else
                avatarView.setImageResource(R.drawable.userinfo_toux_wu);

        }

        nicknameView.setText(userInfo.getDisplayName());

        //定义cell数据
        infoItems = new LinkedList<>();

        infoItems.add(new InfoItem("性别",userInfo.getSexText(),R.drawable.userinfo_xing_bie,0));

        // The birthday is held as milliseconds and shown as text formatted by DeviceUtils.
        String birthdayText = DeviceUtils.formatDate(userInfo.getBirthdayMillis());
        infoItems.add(new InfoItem("生日",birthdayText,R.drawable.userinfo_sheng_ri,0));

        infoItems.add(new InfoItem("年级",userInfo.grade,R.drawable.userinfo_nian_ji,0));

        // The only entry with empty texts, no icon and a last argument of 1. It sits between the
        // personal rows and the device rows.
        infoItems.add(new InfoItem("", "",0,1));

        // The device name comes from the phone's model, not from UserInfo.
        infoItems.add(new InfoItem("设备名称", DeviceUtils.getDeviceModel(), R.drawable.userinfo_she_bei,0));

        infoItems.add(new InfoItem("家长手机",userInfo.guardianPhoneNumber,R.drawable.userinfo_shebei_haoma,0));

        infoAdapter = new InfoAdapter(infoItems,this.getLayoutInflater());
        infoListView.setAdapter(infoAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = this.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.activity_userinfo, null, false);
        LinearLayoutAddContentView(rootView);

        setDividerVisible(View.GONE);
        setTitleText("个人信息");

        // Runs after the content view is added, since it looks views up by id. Values are read
        // only here, so they are not refreshed while the activity stays open.
        initView();
    }
}
