/*
 * Feeds a ListView with LevelItem rows. A row view is inflated from levellist_item only when none
 * is offered for reuse. getView fills its icon, title and description from the item at that
 * position. setItems swaps in another backing list and asks the view to redraw.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

import java.util.List;

public class LevelListAdapter extends BaseAdapter {
    private List<LevelItem> items;
    private final LayoutInflater inflater;

    public LevelListAdapter(List<LevelItem> items, LayoutInflater inflater) {
        // items must not be null, since getCount and getView use it without a check.
        this.items = items;
        this.inflater = inflater;
    }

    public void setItems(List<LevelItem> items) {
        this.items = items;
        // Without this call the ListView would keep drawing rows from the old list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /** The position: callers use the id as the index into their list. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // convertView is null only when no row is offered for reuse; a reused row keeps its
            // layout and has all three views rewritten below.
            convertView = inflater.inflate(R.layout.levellist_item, parent, false);
        }
        LevelItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.levelitem_icon)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.levelitem_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.levelitem_des)).setText(item.des);
        return convertView;
    }
}
