package app.launch;

/**
 * One row of the personal info list. type 0 is a row with icon, title and value; type 1 is an
 * empty gap row between groups.
 */
public class InfoItem {
    public String title;
    public String value;
    public int iconRes;
    public int type;

    public InfoItem(String title, String value, int iconRes, int type) {
        this.title = title;
        this.value = value;
        this.iconRes = iconRes;
        this.type = type;
    }
}
