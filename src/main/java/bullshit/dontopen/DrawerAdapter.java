/*
 * Backs the navigation drawer list with FileInfo rows. setItems copies the given list and notifies
 * the view. getView fills each row's icon from the entry's drawable id and its text from its
 * label, and row ids are just positions.
 */
package bullshit.dontopen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peltavel.deleteddatarecovery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer rows: each FileInfo shows its icon (a drawable id) and its label as text.
 */
public class DrawerAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts empty, so getCount is 0 before setItems; each setItems call replaces this list rather
     * than changing it.
     */
    private ArrayList<FileInfo> items = new ArrayList<>();

    public DrawerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<FileInfo> items) {
        // Because of the copy, later edits to the caller's list do not reach the drawer until
        // setItems runs again.
        this.items = new ArrayList<>(items);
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the activity's inflater and attachToRoot false; recycled rows skip
            // this step and are only rebound.
            convertView = activity.getLayoutInflater().inflate(R.layout.drawer_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(items.get(position).icon);
        ((TextView) convertView.findViewById(R.id.drawer_label)).setText(items.get(position).label);
        return convertView;
    }
}
