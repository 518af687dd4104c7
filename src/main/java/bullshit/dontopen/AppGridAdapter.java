/*
 * Shows AppItem entries in a grid. The constructor sets up the process-wide ImageLoader if nothing
 * has done so yet. getView then fills each cell's name text and starts loading the item's
 * attachment url into the cell's icon view.
 */
package bullshit.dontopen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peltavel.deleteddatarecovery.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Exit screen grid: each app's name and its attachment image, loaded from the attachment's url.
 */
public class AppGridAdapter extends ArrayAdapter<AppItem> {
    /**
     * Layout resource inflated for each new cell; the same id is also handed to ArrayAdapter.
     */
    private int layout;

    public AppGridAdapter(Context context, int layout, List<AppItem> apps) {
        super(context, layout, apps);
        this.layout = layout;
        // The ImageLoader is a singleton, so this guard lets only the first adapter built give it
        // the default configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its inflated views and is only rebound; attachToRoot is false
        // because the grid adds the cell itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.app_name)).setText(getItem(position).getAppName());
        // The image loads in the background, so the icon can stay empty until the download
        // arrives.
        ImageLoader.getInstance().displayImage(getItem(position).getAttachment(), (ImageView) convertView.findViewById(R.id.app_icon));
        return convertView;
    }
}
