package app.launch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * Rows of the personal info page: type 0 rows (icon, title, value) and type 1 gap rows.
 */
public class InfoAdapter extends BaseAdapter {

    private LinkedList<InfoItem> items;
    private LayoutInflater inflater;

    public InfoAdapter(LinkedList<InfoItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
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
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type == 1 ? 1 : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InfoItem item = items.get(i);
        if (item.type == 1) {
            if (view == null)
                view = inflater.inflate(R.layout.userinfo_listview_gap, viewGroup, false);
            return view;
        }
        if (view == null)
            view = inflater.inflate(R.layout.userinfo_listview_item, viewGroup, false);
        ImageView icon = view.findViewById(R.id.userinfo_item_icon);
        icon.setImageResource(item.iconRes);
        TextView title = view.findViewById(R.id.userinfo_item_title);
        title.setText(item.title);
        TextView value = view.findViewById(R.id.userinfo_item_value);
        value.setText(item.value);
        return view;
    }
}
