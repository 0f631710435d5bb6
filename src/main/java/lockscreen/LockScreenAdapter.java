/*
 * Shows LockScreenItem entries as grid cells, each an icon above a name. getView inflates
 * R.layout.lockscreen_item only when the grid passes no recycled view, then fills both fields from
 * the item at that position. setItems replaces the held list reference and calls
 * notifyDataSetChanged, so the grid asks getCount and getView again.
 */
package lockscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * Grid cells of the lock screen: app icon above its name. Ids are positions.
 */
public class LockScreenAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, and read on every getCount, getItem and getView call.
     */
    private LinkedList<LockScreenItem> items;
    private LayoutInflater inflater;

    public LockScreenAdapter(LinkedList<LockScreenItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    public void setItems(LinkedList<LockScreenItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so the same id can name a different app after setItems.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Passing the parent lets the layout's own size settings apply, and false leaves
            // adding the view to the grid itself.
            view = inflater.inflate(R.layout.lockscreen_item, viewGroup, false);
        }
        // Both the icon and the name are set on every call, so a recycled cell never keeps the
        // previous app's icon or label.
        LockScreenItem item = items.get(i);
        ImageView icon = view.findViewById(R.id.lockscreen_item_icon);
        icon.setImageDrawable(item.icon);
        TextView name = view.findViewById(R.id.lockscreen_item_name);
        name.setText(item.name);
        return view;
    }
}
