package app.family;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.ApiCallback;
import app.net.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the family-number config. It is cached in the "familyPhoneNumber"
 * preferences as the raw data JSON and refreshed from the server.
 */
public class FamilyPhoneManager {
    public ArrayList<FamilyPhone> phoneList;
    public ArrayList<String> phoneNumbers;
    private ArrayList<FamilyPhone> specialPhoneList;
    public int familyNumberOpenStatus;// 亲情白名单是否开启 1-开启, 0-关闭
    public int interceptHarassmentOpenStatus;// 是否开启陌生号码拦截 1-开启, 0-关闭

    private static FamilyPhoneManager instance;
    private Context context;

    /**
     * The cached config is loaded here, so the first getInstance already has data without a
     * network call.
     */
    private FamilyPhoneManager(Context context) {
        this.context = context;
        phoneList = new ArrayList<>();
        specialPhoneList = new ArrayList<>();
        phoneNumbers = new ArrayList<>();

        loadFromPreferences();
    }

    /**
     * The first caller's context is kept for the life of the singleton; contexts passed later are
     * ignored.
     */
    public static synchronized FamilyPhoneManager getInstance(Context context) {
        if (instance == null) {
            instance = new FamilyPhoneManager(context);
        }
        return instance;
    }

    private void loadFromPreferences() {
        SharedPreferences preferences = context.getSharedPreferences("familyPhoneNumber", Context.MODE_PRIVATE);
        String phoneInfo = preferences.getString("phoneInfo", "");
        // With no cache yet, the lists stay empty and both statuses stay 0.
        if (phoneInfo.length() == 0) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(phoneInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A cache that fails to parse is treated the same as no cache.
        if (jsonObject == null) {
            return;
        }
        parseJson(jsonObject);
    }

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.length() == 0) {
            return;
        }
        // Both statuses are updated before the list checks. A missing or empty list still changes
        // them, while the previous lists are kept.
        familyNumberOpenStatus = jsonObject.optInt("family_number_open_status");
        interceptHarassmentOpenStatus = jsonObject.optInt("intercept_harassment_open_status");
        JSONArray jsonArray = jsonObject.optJSONArray("family_number_list");
        if (jsonArray == null) {
            return;
        }
        if (jsonArray.length() == 0) {
            return;
        }
        // The three lists are rebuilt together, in server order. specialPhoneList holds the same
        // objects as phoneList.
        phoneList.clear();
        specialPhoneList.clear();
        phoneNumbers.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            FamilyPhone phone = new FamilyPhone();
            phone.name = obj.optString("name");
            phone.phoneNumber = obj.optString("phone_number");
            phone.specialStatus = obj.optInt("special_status");
            phoneList.add(phone);

            if (phone.specialStatus == 1) {
                specialPhoneList.add(phone);
            }

            // phoneNumbers gets one entry per contact, duplicates included, in step with
            // phoneList.
            phoneNumbers.add(phone.phoneNumber);
        }
    }

    public void fetchFromServer(final FamilyPhoneCallback callback) {
        final ApiClient api = ApiClient.getInstance(context);
        api.fetchFamilyNumberConfig(new ApiCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        parseJson(data);
                        SharedPreferences preferences = FamilyPhoneManager.this.context.getSharedPreferences("familyPhoneNumber", Context.MODE_PRIVATE);
                        // commit writes synchronously, so the cache is stored before onSuccess
                        // runs.
                        preferences.edit().putString("phoneInfo", data.toString()).commit();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(Object tag) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface FamilyPhoneCallback {
        void onSuccess();

        void onFailure();
    }
}
