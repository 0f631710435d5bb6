package app.mypage;

/**
 * Plain row data: a drawable resource id, a title and an optional description.
 */
public class MypageItem {
    public int iconRes;
    public String title;
    public String description;

    public MypageItem(int iconRes, String title, String description) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
    }
}
