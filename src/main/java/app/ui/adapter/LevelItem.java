package app.ui.adapter;

/** A feature row of the guardian-level screen. */
public class LevelItem {
    public String title;
    public String des;
    public int iconRes;

    public LevelItem(String title, String des, int iconRes) {
        this.title = title;
        this.des = des;
        this.iconRes = iconRes;
    }
}
