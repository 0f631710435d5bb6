package app.lorveria;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DeviceUtils;

import com.bumptech.glide.Glide;
import com.eltenex.mtshchildside.R;

import java.util.LinkedList;

/**
 * List rows for app plans. getItem always returns null, so row data is read by position.
 */
public class AppPlanAdapter extends BaseAdapter {

    private LinkedList<AppPlan> apps;
    private LayoutInflater inflater;

    public AppPlanAdapter(LinkedList<AppPlan> apps, LayoutInflater inflater) {
        this.apps = apps;
        this.inflater = inflater;
    }

    public void setApps(LinkedList<AppPlan> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.lorveria_listview_item1, viewGroup, false);
        }
        AppPlan appPlan = apps.get(i);
        ImageView imageView = view.findViewById(R.id.lorveria_listview_item1_imageView);
        // The icon is loaded from its URL by Glide, using the inflater's context.
        Glide.with(inflater.getContext()).load(appPlan.iconUrl).into(imageView);

        TextView appNameView = view.findViewById(R.id.lorveria_listview_item1_appname);
        appNameView.setText(appPlan.appName);
        RelativeLayout progressLayout = view.findViewById(R.id.lorveria_listview_item_progressLayout);
        ProgressBar progressBar = view.findViewById(R.id.lorveria_listview_item_progress);

        TextView appTypeView = view.findViewById(R.id.lorveria_listview_item1_apptype);

        // Only type 0 plans show usage. Their progress row and type label are made visible, and
        // the used time is queried again on every bind. Other types hide the progress row.
        if (appPlan.type == 0) {
            long usedMillis = appPlan.queryUsedMillis(inflater.getContext());
            progressLayout.setVisibility(View.VISIBLE);
            appTypeView.setVisibility(View.VISIBLE);
            int progress = (int) (usedMillis * 100.0f / appPlan.limitMillis);
            progressBar.setProgress(progress);
            ((TextView) view.findViewById(R.id.lorveria_listview_item_timeText)).setText(String.format("已使用%s", DeviceUtils.formatDuration(usedMillis)));
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        // The description is set for every plan type, not only type 0.
        appTypeView.setText(appPlan.description);
        return view;
    }
}
