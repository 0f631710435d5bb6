package app.ui.adapter;

/** A permission row: state 1 granted, 0 not yet. */
public class PermissionItem {
    public int state;
    public String title;

    public PermissionItem(int state, String title) {
        this.state = state;
        this.title = title;
    }
}
