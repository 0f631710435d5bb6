package app.mypage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * Backs the "my page" list. getItem always returns null, so row data is read by position from the
 * held list.
 */
public class MypageAdapter extends BaseAdapter {

    private LinkedList<MypageItem> items;
    private LayoutInflater inflater;

    public MypageAdapter(LinkedList<MypageItem> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    /**
     * Swaps in the new list and triggers a redraw of every row.
     */
    public void setItems(LinkedList<MypageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the row view when one is passed in. The description is written only when it is
     * non-null and non-empty; otherwise the reused row's text is cleared.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.mypage_listview_item, viewGroup, false);
        }
        MypageItem item = items.get(i);
        ImageView itemImage = view.findViewById(R.id.listview_image);
        itemImage.setBackgroundResource(item.iconRes);
        TextView titleText = view.findViewById(R.id.listview_item_title);
        titleText.setText(item.title);
        TextView desText =  view.findViewById(R.id.listview_item_des);
        String des = item.description;
        desText.setText("");
        if (des != null) {
            if (des.length() > 0) {
                desText.setText(item.description);
            }

        }
        return view;
    }
}
