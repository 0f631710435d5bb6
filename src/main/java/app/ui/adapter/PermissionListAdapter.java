/*
 * Feeds a ListView with PermissionItem rows. A row view is inflated from permissionlist_item only
 * when none is offered for reuse. getView writes the title, plus a status text and colour chosen
 * from state. setItems replaces the backing list and asks the view to redraw.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

import java.util.List;

public class PermissionListAdapter extends BaseAdapter {
    private List<PermissionItem> items;
    private final LayoutInflater inflater;

    /**
     * items must not be null, since getCount and getView use it without a check.
     */
    public PermissionListAdapter(List<PermissionItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    public void setItems(List<PermissionItem> items) {
        this.items = items;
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
            // A reused row keeps its layout; both its text and its status colour are reset below,
            // so nothing stale from another position remains.
            convertView = inflater.inflate(R.layout.permissionlist_item, parent, false);
        }
        PermissionItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.permissionitem_title)).setText(item.title);
        TextView state = convertView.findViewById(R.id.permissionitem_state);
        // Only state 1 counts as granted and shows in grey (0xFF999999). Any other value shows the
        // prompt text in blue (0xFF2D8CF0).
        state.setText(item.state == 1 ? "已开启" : "去开启");
        state.setTextColor(item.state == 1 ? 0xFF999999 : 0xFF2D8CF0);
        return convertView;
    }
}
