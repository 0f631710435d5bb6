package app.util;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

public class ConfigChecker {
    /** True when AppConfig.baseUrl is an http(s) URL with a host, ending in "/" (paths are appended to it). */
    public static boolean check(Context context) {
        String url = AppConfig.baseUrl;
        if (url == null || !url.endsWith("/")) {
            return false;
        }
        try {
            URL u = new URL(url);
            return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol())) && u.getHost().length() > 0;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
