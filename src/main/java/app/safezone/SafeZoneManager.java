/*
 * Holds one shared, process-wide list of the parent's safe zones. getInstance creates the manager
 * on first use. fetchSafeZones asks ApiClient for the zones; when the answer has code 1 and a data
 * object, it rebuilds the list from data.zones and swaps it into the public zones field. A failure
 * or any other code leaves the previous list in place.
 */
package app.safezone;

import android.content.Context;

import app.net.ApiCallback;
import app.net.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The safe zones the parent set, as last fetched from the server.
 */
public class SafeZoneManager {
    private static SafeZoneManager instance;
    private Context context;
    public ArrayList<SafeZone> zones = new ArrayList<>();

    public static class SafeZone {
        public String name;
        public double latitude;
        public double longitude;
        public double radius;
    }

    private SafeZoneManager(Context context) {
        // The application context is kept rather than the context passed in, so the shared
        // instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SafeZoneManager getInstance(Context context) {
        if (instance == null) {
            instance = new SafeZoneManager(context);
        }
        return instance;
    }

    public void fetchSafeZones() {
        ApiClient.getInstance(context).fetchSafeZones(new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("code") != 1 || data == null) {
                    return;
                }
                // A fresh list is filled and assigned to zones at the end, instead of clearing and
                // refilling zones in place.
                ArrayList<SafeZone> list = new ArrayList<>();
                JSONArray array = data.optJSONArray("zones");
                // When the zones array is missing, the loop ends at once, so such an answer
                // replaces zones with an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    SafeZone zone = new SafeZone();
                    zone.name = item.optString("name");
                    // optDouble yields NaN for a missing or non-numeric value, and the zone is
                    // still added with it.
                    zone.latitude = item.optDouble("latitude");
                    zone.longitude = item.optDouble("longitude");
                    zone.radius = item.optDouble("radius");
                    list.add(zone);
                }
                zones = list;
            }

            @Override
            public void onFailure(Object tag) {
            }
        });
    }
}
