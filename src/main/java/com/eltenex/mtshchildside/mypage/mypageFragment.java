/*
 * Shows the child's profile page: a list whose header holds the avatar, the name and the age/grade
 * line, followed by menu rows that open screens, send an SOS request or sync data. onCreateView
 * builds the rows into menuItems, which the adapter displays and onItemClick reads; each row's
 * Chinese title is its key for dispatch. refresh runs on every resume and whenever the fragment is
 * shown again. It redraws the header, recomputes today's usage text on the first row from stored
 * screen-on records, and adds or drops the SOS row. mainActivity must be set by onAttach before
 * any of this runs.
 */
package com.eltenex.mtshchildside.mypage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.ProgressDialog;
import app.launch.UserInfo;
import app.mypage.MypageAdapter;
import app.mypage.MypageItem;
import app.net.ApiCallback;
import app.net.ApiClient;
import app.sos.SosManager;
import app.usage.split.UsageSplitter;
import app.util.AppConfig;
import app.util.DeviceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltenex.mtshchildside.AbountUs.aboutUsActivity;
import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;
import com.eltenex.mtshchildside.user.userInfoActivity;
import com.eltenex.mtshchildside.webViewActivity.webViewActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class mypageFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach and used as the context for dialogs, preferences, singletons and every
     * activity start.
     */
    public MainActivity mainActivity;
    public ListView listView;

    public ImageView headImageView;
    public TextView nicknameView;
    public TextView desView;

    public MypageAdapter menuAdapter = null;

    /**
     * Row order matters: refresh expects the usage row at index 0 and puts the SOS row at index 2.
     */
    public LinkedList<MypageItem> menuItems;

    public ProgressDialog loadingDialog;

    public mypageFragment() {

    }

    @Override
    public void onAttach(Context cxt) {
        super.onAttach(cxt);
        // The cast throws ClassCastException if the fragment is attached to any host other than
        // MainActivity.
        mainActivity = (MainActivity) cxt;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_mypage, container, false);
        this.listView = view.findViewById(R.id.mypage_listview);

        View header = inflater.inflate(R.layout.mypage_listview_header,
                null, false);
        // The header is inflated with a null parent, so the layout params come from the list row,
        // not from a container.
        listView.addHeaderView(header);

        this.nicknameView = header.findViewById(R.id.mypage_nickname);
        this.desView = header.findViewById(R.id.mypage_des);
        this.headImageView = header.findViewById(R.id.mypage_headimage);

        this.menuItems = new LinkedList<MypageItem>();
        // 1. 使用统计
        this.menuItems
                .add(new MypageItem(R.drawable.mypage_shiyong_tongji, "使用统计", "今日已用0分钟"));
        this.menuItems.add(new MypageItem(R.drawable.mypage_geren_xinxi,
                "个人信息", ""));

        UserInfo userInfo = UserInfo.getInstance(mainActivity);
        SosManager sosManager = SosManager.getInstance(mainActivity);
        // refresh repeats this same test so the row can appear or disappear later without
        // rebuilding the view.
        if (userInfo.guardianLv == 1
                && sosManager.status == 1) {
            this.menuItems.add(new MypageItem(R.drawable.mypage_yijian_hujiu,
                    "一键呼救", ""));
        }

        // 3. 帮助反馈
        this.menuItems.add(new MypageItem(R.drawable.mypage_bangzhu_fankui,
                "帮助反馈", ""));
        // 4. 关于我们
        this.menuItems.add(new MypageItem(R.drawable.mypage_guanyu_women,
                "关于我们", ""));
        // 5. 同步数据
        this.menuItems.add(new MypageItem(R.drawable.mypage_tongbu_shuju,
                "同步数据", ""));
        // The adapter gets the same list object, so refresh changes menuItems in place and then
        // hands it back through setItems.
        this.menuAdapter = new MypageAdapter(this.menuItems, this
                .getLayoutInflater());
        listView.setAdapter(this.menuAdapter);
        listView.setOnItemClickListener(this);

        // A single dialog per view creation, reused by every sync tap.
        this.loadingDialog = new ProgressDialog(mainActivity);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps a second destroy, or a destroy before onCreateView, from failing.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with hide/show get no onResume, so this is the only point where the
        // page updates when it becomes visible again.
        if (!hidden)
            this.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The header row sits in front of the menu rows, and its id is negative, so this test
        // drops taps on it. The id then indexes menuItems directly, which relies on the adapter's
        // ids matching list indices.
        if (id < 0 || id >= this.menuItems.size())
            return;

        MypageItem item = this.menuItems.get((int) id);
        Intent intent;
        // The titles here must match the strings added in onCreateView exactly. A row whose title
        // has no case does nothing.
        switch (item.title) {
            case "使用统计":
                intent = new Intent(mainActivity, webViewActivity.class);
                intent.putExtra("title", "使用统计");
                intent.putExtra("url", AppConfig.usageUrl);
                intent.putExtra("isJs", 1);
                mainActivity.startActivity(intent);
                break;
            case "个人信息":
                intent = new Intent(mainActivity, userInfoActivity.class);
                mainActivity.startActivity(intent);
                break;
            case "绑定手机号":
                break;
            case "一键呼救":
                SosManager.getInstance(mainActivity).requestHelp();
                break;
            case "帮助反馈":
                intent = new Intent(mainActivity, webViewActivity.class);
                intent.putExtra("url", AppConfig.qaUrl);
                intent.putExtra("title", "帮助反馈");
                mainActivity.startActivity(intent);
                break;
            case "关于我们":
                intent = new Intent(mainActivity, aboutUsActivity.class);
                mainActivity.startActivity(intent);
                break;
            case "同步数据":
                // Both callbacks close this dialog, so it never stays open after a reply or a
                // failure. They hold their own reference: onDestroy closes the dialog and clears the
                // field, and dismissing a closed dialog does nothing.
                final ProgressDialog dialog = this.loadingDialog;
                dialog.show("同步中...");
                ApiClient.getInstance(mainActivity).syncData(new ApiCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject result) {
                        dialog.dismiss();
                        // Only code 1 counts as success. Any other reply goes to
                        // showToastFromJson, with "同步失败！" passed as the fallback text.
                        if (result.optInt("code") == 1) {
                            DeviceUtils.showToast("同步成功！", mainActivity);
                        } else {
                            DeviceUtils.showToastFromJson(mainActivity, result,
                                    "同步失败！");
                        }
                    }

                    @Override
                    public void onFailure(Object tag) {
                        dialog.dismiss();
                        DeviceUtils.showToast("同步失败！", mainActivity);
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refresh();
    }

    public final void refresh() {
        UserInfo user = UserInfo.getInstance(mainActivity);
        // A non-empty URL is loaded with Glide, showing a placeholder until the image arrives. An
        // empty URL falls back to a built-in drawable chosen by sex.
        if (user.headImageUrl.length() > 0) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.mypage_toux_nv);
            RequestOptions.circleCropTransform();
            // The 25dp corner radius is converted to pixels for the current screen density.
            options.transforms(new RoundedCorners(DeviceUtils.dpToPx(25.0F, mainActivity)));
            Glide.with(this).load(user.headImageUrl).apply(options).into(headImageView);
        } else {
            // Sex 1 and 2 each select their own drawable. Any other value, such as 0, gets the
            // third one.
            if (user.sex == 1) {
                this.headImageView.setImageResource(R.drawable.mypage_toux_nan);
            } else if (user.sex == 2) {
                this.headImageView.setImageResource(R.drawable.mypage_toux_nv);
            } else {
                this.headImageView.setImageResource(R.drawable.mypage_toux_wu);
            }
        }
        this.nicknameView.setText(user.getDisplayName());
        // Age and grade are joined into one line. For example, age 9 and grade "三年级" give
        // "9岁/三年级".
        this.desView.setText(String.format("%d岁/%s", user.getAge(),
                user.grade));

        MypageItem item = this.menuItems.get(0);
        // The title check stops a reordered list from writing usage text onto some other row.
        if (item.title.equals("使用统计")) {
            SharedPreferences sharedPreferences =
                    mainActivity.getSharedPreferences("ScreenUse", Context.MODE_PRIVATE);
            // Records are keyed by today's date. screenOn_<date> holds the number of sessions, and
            // each session i from 1 to that count has its own start and duration keys. A count of
            // 2 reads the keys for i=1 and i=2. The default of 0 means no sessions and a zero
            // total.
            int screenOnCount = sharedPreferences.getInt(String.format(
                    "screenOn_%d",
                    DeviceUtils.getTodayYearMonthDay()), 0);
            long duration = 0;
            for (int i = 1; i <= screenOnCount; i++) {
                long start = sharedPreferences.getLong(String.format(
                        "screenOn_lastTime_%d_%d", i,
                        DeviceUtils.getTodayYearMonthDay()),
                        System.currentTimeMillis());
                long end = sharedPreferences.getLong(String.format(
                        "screenDuration_%d_%d", i,
                        DeviceUtils.getTodayYearMonthDay()), -1L);

                UsageSplitter splitter = new UsageSplitter(start, end);
                duration += splitter.duration;
            }
            item.description = "今日已用" + DeviceUtils.formatDuration(duration);
        }

        MypageItem sosItem = null;
        //检查“一键呼救”的情况
        for (int i = 0; i < this.menuItems.size(); i++) {
            sosItem = this.menuItems.get(i);
            if (sosItem.title.equals("一键呼救")) {
                break;
            } else {
                sosItem = null;
            }
        }
        SosManager sosManager = SosManager.getInstance(mainActivity);
        if (user.guardianLv == 1
                && sosManager.status == 1) {
            // The row is inserted at index 2, right after the usage and personal-info rows, the
            // same place onCreateView puts it. The null check keeps it from being added twice.
            if (sosItem == null)
                this.menuItems.add(2, new MypageItem(R.drawable.mypage_yijian_hujiu,
                        "一键呼救", ""));
        } else {
            if (sosItem != null)
                this.menuItems.remove(sosItem);
        }
        // Pushes the updated list back to the adapter after the description change and any SOS row
        // change.
        this.menuAdapter.setItems(this.menuItems);
    }
}
