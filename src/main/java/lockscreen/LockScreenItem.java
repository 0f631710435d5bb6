package lockscreen;

import android.graphics.drawable.Drawable;

/**
 * An app that may be opened from the lock screen: its package, label and icon.
 */
public class LockScreenItem {
    public String packageName;
    public String name;
    public Drawable icon;

    public LockScreenItem(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }
}
