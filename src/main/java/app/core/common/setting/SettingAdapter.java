package app.core.common.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * Rows of SettingItem: icon and title, then a switch (type 0) or an arrow (types 1 and 2, type 2
 * with its status text). Switch changes are stored in the item's state and passed to the listener.
 */
public class SettingAdapter extends BaseAdapter {

    public interface OnCheckListener {
        void onItemChecked(CompoundButton buttonView, boolean isChecked, int position);
    }

    private LinkedList<SettingItem> items;
    private LayoutInflater inflater;
    private OnCheckListener onCheckListener;

    public SettingAdapter(LinkedList<SettingItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.onCheckListener = listener;
    }

    public void updateItems(LinkedList<SettingItem> items) {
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.setting_item, viewGroup, false);
        }
        final SettingItem item = items.get(i);
        ImageView icon = view.findViewById(R.id.setting_item_icon);
        icon.setImageResource(item.iconRes);
        TextView title = view.findViewById(R.id.setting_item_title);
        title.setText(item.title);
        TextView des = view.findViewById(R.id.setting_item_des);
        des.setText(item.des);
        des.setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.setting_item_arrow).setVisibility(item.type == 0 ? View.GONE : View.VISIBLE);

        CompoundButton switchView = view.findViewById(R.id.setting_item_switch);
        switchView.setVisibility(item.type == 0 ? View.VISIBLE : View.GONE);
        // The listener is removed while the stored state is shown, so binding reports nothing.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(item.state == 1);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.state = isChecked ? 1 : 0;
                if (onCheckListener != null) {
                    onCheckListener.onItemChecked(buttonView, isChecked, i);
                }
            }
        });
        return view;
    }
}
