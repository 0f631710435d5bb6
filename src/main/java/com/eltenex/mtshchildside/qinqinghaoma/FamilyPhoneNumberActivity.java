/*
 * Shows the family contacts both as a list and as a ring of up to six round buttons, and either
 * one places a call after a confirmation box. onCreate fills the shared contacts list from the
 * manager's local list plus two fixed entries, then builds both views. Each onResume asks the
 * manager to fetch from the server. On a non-empty result it refills the same list and rebuilds
 * the buttons. The list adapter, onItemClick and the button ring all read that one contacts list.
 */
package com.eltenex.mtshchildside.qinqinghaoma;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.family.FamilyPhone;
import app.family.FamilyPhoneAdapter;
import app.family.FamilyPhoneManager;
import app.util.DeviceUtils;
import app.util.DialogUtil;

import com.eltenex.mtshchildside.ArcLayout.ArcMenu;
import com.eltenex.mtshchildside.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

public class FamilyPhoneNumberActivity extends CustomBaseActivity implements AdapterView.OnItemClickListener {
    public ListView phoneListView;

    public ArcMenu arcMenu;
    /**
     * The list object itself is never replaced: loadContacts clears and refills it in place, and
     * the adapter, onItemClick and buildArcMenu all read it.
     */
    public LinkedList<FamilyPhone> contacts;

    /**
     * Stays null until initView runs. loadContacts can use it because onResume always comes after
     * onCreate.
     */
    public FamilyPhoneAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = this.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.activity_familyphonenumber, null, false);
        LinearLayoutAddContentView(rootView);

        setDividerVisible(View.GONE);
        setTitleText("亲情号码");

        // Created before initView, which appends to it.
        contacts = new LinkedList<>();

        initView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is checked against the contacts range before it is cast and used as an index.
        // An id outside that range makes the click do nothing.
        if (id >= 0 && id < contacts.size()) {
            final FamilyPhone contact = contacts.get((int) id);
            if (contact == null)
                return;

            // The call is placed only from onConfirm; cancelling closes the box and does nothing
            // else.
            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.showMessageBox(this,"提示","确定要拨打电话" + contact.phoneNumber + "?",
                    new String[] {"取消","确定"}, "亲情号码", new DialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            //拨打电话
                            DeviceUtils.callPhone(FamilyPhoneNumberActivity.this,contact.phoneNumber);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, including right after onCreate, so the server list
        // is fetched each time the activity comes to the front.
        loadContacts();
    }

    /**
     * 常用联系人
     */
    public final void initView()
    {
        phoneListView = findViewById(R.id.familyphonenumber_listview);

        //读取数据库
        FamilyPhoneManager manager = FamilyPhoneManager.getInstance(this);
        if (manager.phoneList.size() > 0)
            contacts.addAll(manager.phoneList);

        //末尾添加两个虚拟的联系人，写上妈妈
        for (int i = 0; i < 2; i++) {
            FamilyPhone fakeContact = new FamilyPhone();
            fakeContact.name = "妈妈";
            fakeContact.phoneNumber = "13800000000";
            fakeContact.specialStatus = 1;
            contacts.add(fakeContact);
        }

        adapter = new FamilyPhoneAdapter(contacts, this.getLayoutInflater());
        phoneListView.setAdapter(adapter);
        phoneListView.setOnItemClickListener(this);

        arcMenu = findViewById(R.id.familyphonenumber_arcmenu);
        // Hidden until buildArcMenu has at least one contact. The two fixed entries above are
        // always added, so the call below makes it visible again.
        arcMenu.setVisibility(View.GONE);

        buildArcMenu();
    }

    //重新加载通讯录
    public final void loadContacts()
    {
        final FamilyPhoneManager manager = FamilyPhoneManager.getInstance(this);

        manager.fetchFromServer(new FamilyPhoneManager.FamilyPhoneCallback() {
            @Override
            public void onSuccess() {
                // An empty server list leaves the current contents on screen, including the two
                // fixed entries. A non-empty one replaces everything, so the fixed entries drop
                // out.
                if (manager.phoneList.size() > 0)
                {
                    contacts.clear();
                    contacts.addAll(manager.phoneList);
                    // Hands the refilled list to the adapter so the rows match it.
                    adapter.setItems(contacts);

                    buildArcMenu();
                }
            }

            @Override
            public void onFailure() {
                // On failure the list and buttons keep what they showed before.
                DeviceUtils.showToast("获取通讯录失败！",FamilyPhoneNumberActivity.this);
            }
        });
    }

    //刷新圆形按键
    public final void buildArcMenu()
    {
        // Only the first six contacts become buttons. With 9 contacts, count becomes 6 and entries
        // 0 to 5 are used; the rest appear only in the list.
        int count = contacts.size();

        // An empty list changes nothing, so the ring keeps what it showed. Otherwise the old
        // buttons are cleared first, so each rebuild from initView or loadContacts replaces them
        // instead of adding a second set.
        if (count > 0) {
            //超过6个取6个
            if (count > 6)
                count = 6;

            //先移除
            arcMenu.clearItems();

            for (int i = 0; i < count; i++) {
                // Declared final so each button's click handler keeps its own contact.
                final FamilyPhone contact = contacts.get(i);

                View itemView = this.getLayoutInflater().inflate(R.layout.familyitem, null, false);

                TextView title = itemView.findViewById(R.id.familyitem_title);
                // The round label shows only the first character of the name, e.g. 妈 for 妈妈, and
                // an empty name gives an empty label. The full name goes in the line below.
                if (contact.name.length() > 0) {
                    title.setText(contact.name.substring(0, 1));
                } else
                    title.setText("");

                TextView des = itemView.findViewById(R.id.familyitem_des);
                des.setText(contact.name);

                // Clicking a button opens the same confirmation box as tapping a list row.
                arcMenu.addItem(itemView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil dialogUtil = new DialogUtil();
                        dialogUtil.showMessageBox(FamilyPhoneNumberActivity.this,"提示","确定要拨打电话" + contact.phoneNumber + "?",
                                new String[] {"取消","确定"}, "亲情号码", new DialogUtil.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        //拨打电话
                                        DeviceUtils.callPhone(FamilyPhoneNumberActivity.this,contact.phoneNumber);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                });

            }
            arcMenu.setVisibility(View.VISIBLE);
        }
    }
}
