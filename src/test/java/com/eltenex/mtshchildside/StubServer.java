package com.eltenex.mtshchildside;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.util.AppConfig;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the server stand-in (stubs/server.py, fresh state) on a free port for each
 * test, points AppConfig.baseUrl at it and clears the app's singletons, which outlive a test.
 */
public class StubServer extends ExternalResource {
    private static final String[] SINGLETONS = {"app.net.ApiClient", "app.plan.PlanManager",
            "app.usage.AppInfoLoader", "app.screenshot.ScreenShotManager", "app.safezone.SafeZoneManager",
            "app.message.PushMessageHandler", "app.sos.SosManager", "app.family.FamilyPhoneManager",
            "app.launch.UserInfo", "update.UpdateChecker", "lockscreen.LockScreenManager",
            "com.eltenex.mtshchildside.CommonUtil.LocationUtils"};
    private Process process;
    private String root;

    @Override
    protected void before() throws Throwable {
        // The app's start calls (MyApplication.onCreate runs before this rule) went to the last
        // baseUrl (8090 or an old port): let them end and drop their answers.
        Field client = Class.forName("app.net.ApiClient").getDeclaredField("instance");
        client.setAccessible(true);
        if (client.get(null) != null) {
            ExecutorService executor = (ExecutorService) field(client.get(null), "executor");
            executor.shutdown();
            executor.awaitTermination(30, TimeUnit.SECONDS);
            ((Handler) field(client.get(null), "mainHandler")).removeCallbacksAndMessages(null);
        }
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/server.py", "stubs/state.json", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        root = "http://127.0.0.1:" + port + "/";
        AppConfig.baseUrl = root;
    }

    @Override
    protected void after() {
        stop();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Stops the server: calls made after it fail. */
    public void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The parent's view of the state (GET parent). */
    public JSONObject parent() throws Exception {
        return call("GET", null);
    }

    /** Plays the parent: merges the JSON object into the server's state (POST parent). */
    public void merge(String json) throws Exception {
        call("POST", json);
    }

    private JSONObject call(String method, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(root + "api/parent").openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return answer.has("data") ? answer.getJSONObject("data") : answer;
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive there), 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }
}
