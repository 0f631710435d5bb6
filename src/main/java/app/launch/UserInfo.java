package app.launch;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The child's profile from the server's user/info (or bind) answer, kept in prefs "UserInfo".
 */
public class UserInfo {
    private static UserInfo instance;

    private final SharedPreferences prefs;
    private final Context context;

    public int isBind;
    public int guardianLv;
    /** 1 male, 2 female, else unknown. */
    public int sex;
    public String headImageUrl = "";
    public String nickname = "";
    public String grade = "";
    public String guardianPhoneNumber = "";
    /** yyyy-MM-dd, "" when unknown. */
    public String birthday = "";

    private UserInfo(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        isBind = prefs.getInt("isBind", 0);
        guardianLv = prefs.getInt("guardianLv", 0);
        sex = prefs.getInt("sex", 0);
        headImageUrl = prefs.getString("headImageUrl", "");
        nickname = prefs.getString("nickname", "");
        grade = prefs.getString("grade", "");
        guardianPhoneNumber = prefs.getString("guardianPhoneNumber", "");
        birthday = prefs.getString("birthday", "");
    }

    public static synchronized UserInfo getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfo(context.getApplicationContext());
        }
        return instance;
    }

    public void save() {
        prefs.edit().putInt("isBind", isBind).putInt("guardianLv", guardianLv).putInt("sex", sex)
                .putString("headImageUrl", headImageUrl).putString("nickname", nickname)
                .putString("grade", grade).putString("guardianPhoneNumber", guardianPhoneNumber)
                .putString("birthday", birthday).commit();
    }

    /**
     * Takes the whole answer (used only when code is 1). The guardian level of a bound
     * phone goes to prefs protect_message/level; guardianLv takes it only on the first fill, later changes are
     * copied by MyApplication on the next return to the foreground (with changeLevelActivity).
     */
    public void updateFromResponse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (json.optInt("code") != 1 || data == null) return;
        isBind = data.optInt("is_bind", isBind);
        sex = data.optInt("sex", sex);
        nickname = text(data, "nickname");
        headImageUrl = text(data, "head_image");
        birthday = text(data, "birthday");
        grade = text(data, "grade");
        guardianPhoneNumber = text(data, "guardian_phone");

        SharedPreferences sp = context.getSharedPreferences("protect_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int level = data.optInt("guardian_level", 0);
        if (level > 0 && isBind == 1) {
            if (sp.getInt("level", -1) == -1) {
                guardianLv = level;
            }
            editor.putInt("level", level);
        }
        if (isBind == 1) {
            editor.putInt("bindstate", 1);
        }
        editor.commit();
        save();
    }

    private static String text(JSONObject data, String key) {
        return data.isNull(key) ? "" : data.optString(key, "");
    }

    public String getDisplayName() {
        return nickname.length() > 0 ? nickname : "宝贝";
    }

    public String getSexText() {
        return sex == 1 ? "男" : sex == 2 ? "女" : "未知";
    }

    /** Birthday at local midnight, 0 when unknown. */
    public long getBirthdayMillis() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Full years since the birthday, 0 when unknown. */
    public int getAge() {
        long millis = getBirthdayMillis();
        if (millis == 0) return 0;
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) age--;
        return Math.max(age, 0);
    }
}
