/*
 * Sends the entered bind code through ApiClient.bind. On a reply with code 1 it stores the user
 * data and moves on to MainActivity or the permission guide, then closes itself. The install
 * button opens installActivity instead.
 */
package com.eltenex.mtshchildside.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.launch.UserInfo;
import app.net.ApiCallback;
import app.net.ApiClient;
import app.util.DeviceUtils;

import com.eltenex.mtshchildside.MainActivity;
import com.eltenex.mtshchildside.R;

import org.json.JSONObject;

/**
 * Binds this phone to the parent with the bind code shown in the parent app.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    public EditText codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        codeEdit = findViewById(R.id.login_code);
        findViewById(R.id.login_bind).setOnClickListener(this);
        findViewById(R.id.login_install).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only two buttons have listeners, so any other click here is the bind button.
        if (v.getId() == R.id.login_install) {
            startActivity(new Intent(this, installActivity.class));
            return;
        }
        // Trimming makes a code of only spaces count as empty.
        String code = codeEdit.getText().toString().trim();
        if (code.length() == 0) {
            DeviceUtils.showToast("请输入绑定码", this);
            return;
        }
        ApiClient.getInstance(this).bind(code, new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // A server refusal still arrives in onSuccess; only code 1 means bound, and
                // anything else shows the reply's message or the fallback text.
                if (json.optInt("code") != 1) {
                    DeviceUtils.showToastFromJson(LoginActivity.this, json, "绑定失败");
                    return;
                }
                // User info is stored before the next screen starts so that screen can read it.
                UserInfo.getInstance(LoginActivity.this).updateFromResponse(json);
                // the screen SplashActivity picks for a bound phone
                Class<?> next = DeviceUtils.hasAllPermissions(LoginActivity.this) ? MainActivity.class : OpenAccessibilityActivity.class;
                startActivity(new Intent(LoginActivity.this, next));
                // Finishing removes this screen, so Back from the next one does not return to
                // login.
                finish();
            }

            @Override
            public void onFailure(Object tag) {
                // onFailure covers requests that got no usable reply.
                DeviceUtils.showToast("网络错误，请稍后重试", LoginActivity.this);
            }
        });
    }
}
