package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.eltenex.mtshchildside.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.usage.AppInfoLoader;
import app.usage.PackageUsage;
import app.util.AppConfig;

/**
 * Calls of the server API under AppConfig.baseUrl + "api/" (the calls stubs/server.py answers).
 * Requests run on one background thread; the whole answer JSON goes to the callback on the main
 * thread.
 */
public class ApiClient {
    private static ApiClient instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        this.context = context;
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /** MyApplication's OAID when there is one, else an id made once and kept in prefs. */
    public synchronized String getDeviceId() {
        String oaid = MyApplication.getOaid(context);
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        }
        SharedPreferences prefs = context.getSharedPreferences("ApiClient", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }

    public void fetchUserInfo(ApiCallback cb) {
        request("user/info", null, cb);
    }

    public void bind(String code, ApiCallback cb) {
        request("bind", body("code", code), cb);
    }

    public void fetchFamilyNumberConfig(ApiCallback cb) {
        request("family", null, cb);
    }

    public void fetchPlan(ApiCallback cb) {
        request("plan", null, cb);
    }

    public void fetchHome(int type, ApiCallback cb) {
        request("home?type=" + type, null, cb);
    }

    public void fetchSafeZones(ApiCallback cb) {
        request("safezone", null, cb);
    }

    public void fetchSosConfig(ApiCallback cb) {
        request("sos", null, cb);
    }

    public void requestHelp(Location location, ApiCallback cb) {
        JSONObject body = new JSONObject();
        if (location != null) {
            try {
                body.put("latitude", location.getLatitude());
                body.put("longitude", location.getLongitude());
            } catch (JSONException ignored) {
            }
        }
        request("sos", body, cb);
    }

    public void applyUnlock(ApiCallback cb) {
        request("unlock", new JSONObject(), cb);
    }

    public void checkUpdate(ApiCallback cb) {
        request("update", null, cb);
    }

    /** Sends the installed launchable apps, collected on the background thread. */
    public void uploadAppList(final ApiCallback cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray apps = new JSONArray();
                ArrayList<PackageUsage> list = AppInfoLoader.load(context);
                try {
                    if (list != null) {
                        for (PackageUsage p : list) {
                            apps.put(new JSONObject().put("name", p.getAppName()).put("package_name", p.getPackageName()));
                        }
                    }
                } catch (JSONException ignored) {
                }
                send("apps", body("apps", apps), cb);
            }
        });
    }

    /** Sends today's usage per app, collected on the background thread. */
    public void syncData(final ApiCallback cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray usage = new JSONArray();
                AppInfoLoader loader = AppInfoLoader.getInstance(context);
                loader.loadUsage(0);
                ArrayList<PackageUsage> list = loader.getUsageList();
                try {
                    if (list != null) {
                        for (PackageUsage p : list) {
                            usage.put(new JSONObject().put("package_name", p.getPackageName())
                                    .put("name", p.getAppName()).put("used_time", p.getUsedTime()));
                        }
                    }
                } catch (JSONException ignored) {
                }
                send("sync", body("usage", usage), cb);
            }
        });
    }

    private static JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException ignored) {
        }
        return body;
    }

    /** GET when body is null, else POST of body; runs on the background thread. */
    private void request(final String path, final JSONObject body, final ApiCallback cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(path, body, cb);
            }
        });
    }

    /** Does the HTTP call on the calling (background) thread and posts the outcome to the main thread. */
    private void send(final String path, JSONObject body, final ApiCallback cb) {
        JSONObject answer = null;
        HttpURLConnection conn = null;
        try {
            String deviceId = getDeviceId();
            String url = AppConfig.baseUrl + "api/" + path;
            if (body == null) {
                url += (path.contains("?") ? "&" : "?") + "device_id=" + URLEncoder.encode(deviceId, "UTF-8");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (body != null) {
                body.put("device_id", deviceId);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            answer = new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            // network error or unreadable answer: onFailure
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final JSONObject result = answer;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    cb.onSuccess(path, result);
                } else {
                    cb.onFailure(path);
                }
            }
        });
    }
}
