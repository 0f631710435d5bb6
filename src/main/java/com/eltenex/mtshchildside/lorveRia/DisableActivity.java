/*
 * Shows a blocking notice that only closes when its acknowledgement view is tapped. Tapping
 * finishes the activity and opens the launcher home screen, and Back is ignored.
 */
package com.eltenex.mtshchildside.lorveRia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

public class DisableActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable);
        TextView view_iknow = findViewById(R.id.disable_iknow);
        view_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisableActivity.this.finish();
                /*返回页面到手机桌面，当这个应用被禁用后，立刻返回手机桌面，不让用户在此应用内停留*/
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK is needed because the intent is started from the application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                getApplicationContext().startActivity(intent);
            }
        });
    }

    /*禁用Back键*/
    @Override
    public void onBackPressed() {
    }
}
