package app.core.common.setting;

/**
 * One settings row. type 0 is a switch row (state 1 = on), 1 an arrow row, 2 an arrow row that
 * also shows des as its status text.
 */
public class SettingItem {
    public String title;
    public int iconRes;
    public int state;
    public int type;
    public String des;

    public SettingItem(String title, int iconRes, int state, int type, String des) {
        this.title = title;
        this.iconRes = iconRes;
        this.state = state;
        this.type = type;
        this.des = des;
    }
}
