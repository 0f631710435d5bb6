package app.lorveria;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.DeviceUtils;

import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * Grid cells that each show one time range as "start-end".
 */
public class TimeRangeAdapter extends BaseAdapter {

    private LinkedList<TimeRange> ranges;
    private LayoutInflater inflater;

    public TimeRangeAdapter(LinkedList<TimeRange> ranges, LayoutInflater inflater) {
        this.ranges = ranges;
        this.inflater = inflater;
    }

    public void setRanges(LinkedList<TimeRange> ranges) {
        this.ranges = ranges;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ranges.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike the other adapters, getItem returns the range itself.
        return ranges.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TimeRange timeRange = ranges.get(i);
        if (view == null) {
            // Inflated with no parent, so layout params on the item's root element are not
            // applied.
            view = inflater.inflate(R.layout.protectpage_gridview_item, null, false);
        }
        TextView timeText = view.findViewById(R.id.gridview_text);
        timeText.setText(DeviceUtils.formatHourMinute(timeRange.startMillis) + "-" + DeviceUtils.formatHourMinute(timeRange.endMillis));
        return view;
    }
}
