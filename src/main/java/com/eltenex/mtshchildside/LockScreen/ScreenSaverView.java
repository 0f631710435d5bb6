/*
 * Builds the full-screen lock view. It shows a clock and date refreshed each minute, a grid of
 * apps that can be launched, a flashlight toggle, and two drag gestures: dragging the SOS button
 * up sends a help request, and dragging the photo button left asks the server to unlock. Work from
 * other threads reaches the UI through the handler, where message 1 redraws the clock and message
 * 2 shows a tip for a given number of seconds. The constructor takes over the SosManager listener,
 * inflates the layout, wires the views in initViews and starts the minute timer, and the owner
 * must call stopTimer when it discards the view. Dragged buttons move by direct edits to their
 * layout margins, and ValueAnimators slide them back to their resting margins.
 */
package com.eltenex.mtshchildside.LockScreen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.ApiCallback;
import app.net.ApiClient;
import app.sos.SosManager;
import app.util.DeviceUtils;
import lockscreen.LockScreenAdapter;
import lockscreen.LockScreenItem;
import lockscreen.LockScreenManager;

import com.eltenex.mtshchildside.CommonUI.MyGridView;
import com.eltenex.mtshchildside.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ScreenSaverView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    public TextView timeText, dateText;
    public MyGridView gridView;
    /**
     * The one list object the adapter holds; refresh changes its contents in place instead of
     * replacing it.
     */
    public LinkedList<LockScreenItem> appList;
    public LockScreenAdapter adapter = null;
    public ImageView lightButton, sosButton, photoButton;
    public Context appContext;
    /**
     * Runs on a background thread, and its task only posts message 1, so the handler does the
     * drawing.
     */
    public Timer timer;
    public TimerTask timerTask;


    public CameraManager cameraManager;
    /**
     * The torch state as this view last set it or as getLightState last read it; toggleFlash
     * branches on it.
     */
    public boolean torchOn;
    public LinearLayout topHuadongLayout;
    public RelativeLayout popLayout;
    public LinearLayout leftHuadongLayout;
    public TextView popText;
    public SosManager sosSender;
    /**
     * Built without an explicit looper, so it binds to the looper of the thread that constructs
     * the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from the minute timer.
            if (msg.what == 1) {
                timeText.setText(DeviceUtils.formatHourMinute(System.currentTimeMillis()));
                dateText.setText(DeviceUtils.formatChineseDate(System.currentTimeMillis()));
            }
            else if (msg.what == 2) {
                // Message 2 comes from showTip; the bundle carries the tip text and a duration in
                // seconds.
                Bundle bundle = msg.getData();
                String msgData = bundle.getString("text");
                int time = bundle.getInt("time");
                popText.setText(msgData);
                popLayout.setVisibility(VISIBLE);
                // Each tip schedules its own hide and cancels an earlier tip's pending one, so a
                // later tip stays its full time. A time of 3 gives a 3000 ms delay.
                handler.removeCallbacksAndMessages(popLayout);
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        popLayout.setVisibility(GONE);
                    }
                }, popLayout, SystemClock.uptimeMillis() + time * 1000);
            }
        }
    };

    /**
     * Reapplies SOS visibility from the manager's status and reloads the app list. A null or empty
     * result keeps the old items rather than clearing the grid, and the adapter always gets the
     * same list object.
     */
    public void refresh() {
        if (sosButton != null) {
            if (sosSender.status == 1)
                sosButton.setVisibility(VISIBLE);
            else
                sosButton.setVisibility(GONE);
            // The SOS label always takes the same visibility as the button.
            findViewById(R.id.lockscreen_sostext).setVisibility(sosButton.getVisibility());
        }
        LockScreenManager manager = LockScreenManager.getInstance(appContext);
        ArrayList<LockScreenItem> appList = manager.getLockItems();
        if (appList != null && appList.size() > 0) {
            this.appList.clear();
            this.appList.addAll(appList);
        }
        adapter.setItems(this.appList);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lockscreen_light:
                toggleFlash();
                break;
            case R.id.lockscreen_photo:
                expandPhoto();
                break;
            case R.id.lockscreen_sos:
                expandSos();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item id is used as the index into appList, and the bounds check stops an
        // out-of-range id from throwing.
        if (l >= 0 && l < appList.size()) {
            LockScreenItem item = appList.get((int) l);
            if (item != null && item.packageName != null) {
                PackageManager packageManager = appContext.getPackageManager();
                // Null when the package has no launchable activity; the tap then does nothing.
                Intent intent = packageManager.getLaunchIntentForPackage(item.packageName);
                if (intent != null) {
                    // The start comes from a context that is not an activity, so the activity
                    // needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the legacy camera if it is not already open, reads whether its flash mode is torch,
     * and stores that result in torchOn.
     */
    private boolean getLightState() {
        if (camera == null)
            camera = Camera.open();
        if(camera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            torchOn = true;
            return true;
        }
        torchOn = false;
        return false;
    }

    public ScreenSaverView(Context context) {
        super(context);
        this.appContext = context;
        // sosSender must be set before initViews, because initViews reads its status to decide
        // whether the SOS button is shown. Setting the listener replaces any earlier one, so only
        // the newest lock view gets SOS results.
        sosSender = SosManager.getInstance(context);
        sosSender.listener = new SosManager.SosListener() {
            @Override
            public void onSuccess() {
                showTip("发送成功", 3);
            }

            @Override
            public void onError(String errorMsg) {
                showTip(errorMsg, 3);
            }
        };

        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root adds the layout's views as children, which lets
        // initViews find them by id.
        inflater.inflate(R.layout.screen_saver, this);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        initViews();
        startTimer();
    }

    /**
     * Cancels the timer and its task and clears both fields, so startTimer can create new ones.
     * With both fields already null, the call does nothing.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public LayoutInflater inflater;
    public final void initViews() {
        //handle time
        timeText = findViewById(R.id.lockscreen_time);
        // Sets the time and date at once, so they show before the first timer tick up to a minute
        // later.
        timeText.setText(DeviceUtils.formatHourMinute(System.currentTimeMillis()));
        dateText = findViewById(R.id.lockscreen_date);
        dateText.setText(DeviceUtils.formatChineseDate(System.currentTimeMillis()));

        //handle gridview
        gridView = findViewById(R.id.lockscreen_gridView);
        LockScreenManager manager = LockScreenManager.getInstance(appContext);
        appList = new LinkedList<>();
        // This local list shadows the field; this.appList is the list the grid uses.
        ArrayList<LockScreenItem> appList = manager.getLockItems();
        if (appList != null) {
            this.appList.addAll(appList);
        }
        adapter = new LockScreenAdapter(this.appList, inflater);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        //其他按钮
        lightButton = findViewById(R.id.lockscreen_light);
        lightButton.setOnClickListener(this);


        sosButton = findViewById(R.id.lockscreen_sos);

        // Status 1 shows the SOS button and its label; any other value hides both.
        if (sosSender.status == 1)
            sosButton.setVisibility(VISIBLE);
        else
            sosButton.setVisibility(GONE);
        findViewById(R.id.lockscreen_sostext).setVisibility(sosButton.getVisibility());
        sosButton.setOnClickListener(this);
        // A touch that returns false still lets the click fire and run the bounce animation. A
        // drag that triggers returns true on release, so no click follows it.
        sosButton.setOnTouchListener(this);

        photoButton = findViewById(R.id.lockscreen_photo);
        photoButton.setOnClickListener(this);
        photoButton.setOnTouchListener(this);
        topHuadongLayout = findViewById(R.id.lockscreen_tophuadong);
        // The hint layouts stay hidden until a click on the SOS or photo button shows them for 3
        // seconds.
        topHuadongLayout.setVisibility(GONE);
        leftHuadongLayout = findViewById(R.id.lockscreen_lefthuadong);
        leftHuadongLayout.setVisibility(GONE);
        popText = findViewById(R.id.lockscreen_poptext);
        popLayout = findViewById(R.id.lockscreen_popLayout);
        popLayout.setVisibility(GONE);
    }

    public Camera camera = null;
    /**
     * From API 23, switches the torch on camera id "0" through CameraManager. Older releases open
     * the legacy Camera, set torch flash mode and start a preview, and turning the light off
     * releases that camera.
     */
    public final void toggleFlash() {

        // torchOn flips before the torch call; a failed turn-on from API 23 flips it back.
        if (torchOn) {
            torchOn = false;
            //turn off
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode("0", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
            lightButton.setImageResource(R.drawable.lockscreen_shou_dian);
        } else {
            torchOn = true;
            // The lit icon is set before the torch call and put back if the call throws.
            lightButton.setImageResource(R.drawable.lockscreen_shou_xuanzhong);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // the light did not come on
                    torchOn = false;
                    lightButton.setImageResource(R.drawable.lockscreen_shou_dian);
                }
            } else {
                // Opens the camera only if the system lists the camera flash feature among its
                // available features.
                FeatureInfo[] featureInfos = appContext.getPackageManager().getSystemAvailableFeatures();
                for (int i = 0; i < featureInfos.length; i++) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfos[i].name)) {
                        // 获取Camera实例
                        if (camera == null)
                            camera = Camera.open();
                        Camera.Parameters mParameters = camera.getParameters();
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(mParameters);
                        camera.startPreview();
                    }
                }
            }


        }
    }

    /**
     * Click feedback for the SOS button. It shows the top hint, moves the hint and the button up
     * 10 dp and back over 500 ms, then hides the hint 3 s after the click.
     */
    public final void expandSos() {
        topHuadongLayout.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topHuadongLayout.getLayoutParams();
        // Start margins are captured once, so each frame is computed from them and not from the
        // previous frame.
        final int topStartMargin = topLayoutParams.topMargin;

        final RelativeLayout.LayoutParams sosLayoutParams = (RelativeLayout.LayoutParams) sosButton.getLayoutParams();
        final int sosStartMargin = sosLayoutParams.topMargin;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                float topMargin, sosMargin;
                // Up 10 dp at half time, then back down. At ratio 0.25 both margins are 5 dp less
                // than at the start, at 0.5 they are 10 dp less, and at 1 they are back at the
                // start.
                if (ratio <= 0.5) {
                    topMargin = topStartMargin - DeviceUtils.dpToPx(10, appContext) * ratio * 2;
                    sosMargin = sosStartMargin - DeviceUtils.dpToPx(10, appContext) * ratio * 2;
                } else {
                    topMargin = topStartMargin - DeviceUtils.dpToPx(10, appContext) + DeviceUtils.dpToPx(10, appContext) * (ratio - 0.5f) * 2;
                    sosMargin = sosStartMargin - DeviceUtils.dpToPx(10, appContext) + DeviceUtils.dpToPx(10, appContext) * (ratio - 0.5f) * 2;
                }
                topLayoutParams.topMargin = (int) topMargin;
                topHuadongLayout.setLayoutParams(topLayoutParams);
                sosLayoutParams.topMargin = (int) sosMargin;
                sosButton.setLayoutParams(sosLayoutParams);
            }
        });
        animator.start();
        // Each click posts its own hide, 3 s later and independent of the animation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topHuadongLayout.setVisibility(GONE);
            }
        }, 3 * 1000);
    }

    /**
     * Animates the SOS button's top margin back to its 87 dp rest over 500 ms, starting from where
     * the drag left it. For example, a margin of 47 dp gives a difference of 40 dp, so the margin
     * is 67 dp at ratio 0.5. If the button is already at rest, no animation runs.
     */
    public final void collapseSos() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sosButton.getLayoutParams();
        final int startMargin = layoutParams.topMargin;
        final int differentMargin = DeviceUtils.dpToPx(87, appContext) - layoutParams.topMargin;
        if (differentMargin == 0)
            return;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sosButton.getLayoutParams();
                layoutParams.topMargin = startMargin + (int)(differentMargin * ratio);
                sosButton.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * Same bounce as expandSos, but toward the left: the right margins of the left hint and the
     * photo button grow by 10 dp and shrink back.
     */
    public final void expandPhoto() {
        leftHuadongLayout.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftHuadongLayout.getLayoutParams();
        final int leftStartMargin = leftLayoutParams.rightMargin;
        final RelativeLayout.LayoutParams photoLayoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
        final int photoStartMargin = photoLayoutParams.rightMargin;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                float leftMargin, photoMargin;
                if (ratio <= 0.5) {
                    leftMargin = leftStartMargin + DeviceUtils.dpToPx(10, appContext) * ratio * 2;
                    photoMargin = photoStartMargin + DeviceUtils.dpToPx(10, appContext) * ratio * 2;
                } else {
                    leftMargin = leftStartMargin + DeviceUtils.dpToPx(10, appContext)- DeviceUtils.dpToPx(10, appContext) * (ratio - 0.5f) * 2;
                    photoMargin = photoStartMargin + DeviceUtils.dpToPx(10, appContext) - DeviceUtils.dpToPx(10, appContext) * (ratio - 0.5f) * 2;
                }
                leftLayoutParams.rightMargin = (int) leftMargin;
                leftHuadongLayout.setLayoutParams(leftLayoutParams);
                photoLayoutParams.rightMargin = (int) photoMargin;
                photoButton.setLayoutParams(photoLayoutParams);
            }
        });
        animator.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftHuadongLayout.setVisibility(GONE);
            }
        }, 3 * 1000);
    }

    /**
     * Animates the photo button's right margin back to its 30 dp rest. For example, a start of 80
     * dp gives a difference of 50 dp, so the margin is 55 dp at ratio 0.5.
     */
    public final void collapsePhoto() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
        final int startMargin = layoutParams.rightMargin;
        final int differentMargin = startMargin - DeviceUtils.dpToPx(30, appContext);
        if (differentMargin == 0)
            return;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
                layoutParams.rightMargin = startMargin - (int)(differentMargin * ratio);
                photoButton.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    public final void requestUnlock() {
        // In-memory 3 s guard against repeated triggers; it is reset each time the view is
        // rebuilt.
        if (System.currentTimeMillis() - lastRequestTime < 3 * 1000)
            return;
        lastRequestTime = System.currentTimeMillis();
        // The stored time outlives the view, so the 30-minute window holds across locks and app
        // restarts.
        final SharedPreferences preferences = appContext.getSharedPreferences("unlockRequest", Context.MODE_PRIVATE);
        long lastTime = preferences.getLong("requestTime", 0);
        // With the stored default of 0, the first request always goes out. If a request succeeded
        // 10 minutes ago, 600000 ms is not more than 1800000 ms, so only the wait tip shows.
        if (System.currentTimeMillis() - lastTime > 30*60*1000) {
            ApiClient.getInstance(appContext).applyUnlock(new ApiCallback() {
                @Override
                public void onSuccess(Object params, JSONObject source) {
                    int code = source.optInt("code");
                    if (code == 1) {
                        // Only a success code records the time; after a failure the user can retry
                        // once the 3 s guard passes.
                        preferences.edit().putLong("requestTime", System.currentTimeMillis()).commit();
                        showTip("发送成功", 3);
                    } else {
                        String msg = source.optString("msg");
                        // Falls back to a fixed failure text when the server gives no message.
                        if (msg == null || msg.length() == 0)
                            msg = "发送失败";
                        showTip(msg, 3);
                    }
                }
                @Override
                public void onFailure(Object params) {
                    showTip("发送失败", 3);
                }
            });

        } else {
            showTip("半小时内只能请求一次，再稍后再试", 3);
        }

    }

    public long lastRequestTime = 0;
    public final void startTimer() {
        // Stopping first leaves both fields null, so a second call never leaves an older timer
        // running.
        stopTimer();
        if (timer == null)
            timer = new Timer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
        }
        if (timerTask != null && timer != null) {
            // first tick at the start of the next minute, then every minute
            int second = DeviceUtils.getSecondFromMillis(System.currentTimeMillis());
            // Waits until the next whole minute, then ticks every minute. For example, at second
            // 45 the first tick comes after 15000 ms.
            int thisSecond = 60 - second;
            timer.schedule(timerTask, thisSecond * 1000, 60 * 1000);
        }
    }

    /**
     * Down positions are in the touched button's own coordinates, and the SOS and photo gestures
     * share touchDownTime.
     */
    public float photoDownX;
    public float sosDownY;
    public long touchDownTime;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.lockscreen_sos:
                return handleSosTouch(event);

            case R.id.lockscreen_photo:
                return handlePhotoTouch(event);
        }
        return false;
    }

    public final boolean handlePhotoTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                photoDownX = event.getX();
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                // Positive when the finger moves left of where it went down.
                float disX = photoDownX - currentX;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
                // The button follows the finger only while its margin is below 87 dp and the drag
                // is at least 30 dp. The margin becomes 30 dp plus the drag distance, measured
                // from its 30 dp rest.
                if (layoutParams.rightMargin < DeviceUtils.dpToPx(87, appContext)) {
                    if (disX >= DeviceUtils.dpToPx(30, appContext)) {
                        if (disX >= 0) {
                            layoutParams.rightMargin = DeviceUtils.dpToPx(30, appContext) + (int)disX;
                            photoButton.setLayoutParams(layoutParams);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float currentX2 = event.getX();
                float disX2 = photoDownX - currentX2;
                long period = System.currentTimeMillis() - touchDownTime;
                // Speed is in pixels per second. For example, 200 px in 250 ms gives 800, which is
                // above 600 and triggers the unlock request.
                float speed = disX2 * 1000 / period;
                // The button slides back on every release, whether or not the request is sent.
                collapsePhoto();
                // A drag of at least 57 dp, or a fast flick, sends the unlock request.
                if (disX2 >= DeviceUtils.dpToPx(57, appContext) || (speed > 600)) {
                    showTip("正在发送解锁请求", 3);
                    requestUnlock();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Can be called from any thread, such as the API or SOS callbacks, because it only posts
     * message 2 to the handler.
     */
    public final void showTip(String text, int time) {
        Message msg = new Message();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putInt("time", time);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public final boolean handleSosTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                sosDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                // Positive when the finger moves above where it went down.
                float disY = sosDownY - currentY;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sosButton.getLayoutParams();
                // Follows the finger only while the margin is above 0 and the upward drag is
                // between 0 and 87 dp. The margin is 87 dp minus the drag, so a full 87 dp drag
                // brings it to 0.
                if (layoutParams.topMargin > 0) {
                    if (disY <= DeviceUtils.dpToPx(87, appContext)) {
                        if (disY >= 0) {
                            layoutParams.topMargin = DeviceUtils.dpToPx(87, appContext) - (int)disY;
                            sosButton.setLayoutParams(layoutParams);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float currentY2 = event.getY();
                float disY2 = sosDownY - currentY2;
                long period = System.currentTimeMillis() - touchDownTime;
                // For example, 300 px in 400 ms gives 750 px/s, which is above 700 and triggers
                // the request.
                float speed = disY2 * 1000 / period;
                collapseSos();
                // Sends the help request only for a drag of more than 87 dp or a flick faster than
                // 700 px/s.
                if (disY2 > DeviceUtils.dpToPx(87, appContext) || (speed > 700)) {
                    showTip("正在发送呼救", 3);
                    this.sosSender.requestHelp();
                    return true;
                }
                break;
        }
        return false;
    }
}
