package app.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * Family contact rows showing an initial, the full name and the number.
 */
public class FamilyPhoneAdapter extends BaseAdapter {

    private LinkedList<FamilyPhone> items;
    private LayoutInflater inflater;

    public FamilyPhoneAdapter(LinkedList<FamilyPhone> items, LayoutInflater inflater) {
        this.items = items;
        this.inflater = inflater;
    }

    public void setItems(LinkedList<FamilyPhone> items) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        FamilyPhone familyPhone = items.get(i);
        if (view == null) {
            // Inflated with no parent, so layout params on the item's root element are not
            // applied.
            view = inflater.inflate(R.layout.familyphonelistview_item, null, false);
        }
        TextView nameText = view.findViewById(R.id.familylistview_item_imageText);
        // The first character of the name becomes the avatar text; an empty name shows an empty
        // text.
        nameText.setText(familyPhone.name.length() > 0 ? familyPhone.name.substring(0, 1) : "");
        TextView nickname = view.findViewById(R.id.familylistview_item_nickname);
        nickname.setText(familyPhone.name);
        TextView phoneText = view.findViewById(R.id.familylistview_item_phonenumber);
        phoneText.setText(familyPhone.phoneNumber);
        return view;
    }
}
