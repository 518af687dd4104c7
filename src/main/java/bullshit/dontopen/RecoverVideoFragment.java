/*
 * Lists video files found in hidden folders on external storage as a grid of selectable
 * thumbnails, and copies the chosen files into recoveryDir. onCreateView calls initViews, which
 * starts scanInBackground. Its background step collects hidden folders through scanFolders. Its UI
 * step runs findVideos, which filters files by extension, fills the VideoAdapter and wires the
 * cancel and recover buttons. Selection lives in the adapter's selectedItems, keyed by grid
 * position, and getSelectedPaths turns it into the path list that RecoverTask copies off the UI
 * thread. loadAd prepares an interstitial that showAd displays after cancel and after recovery.
 */
package bullshit.dontopen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import peltavel.deleteddatarecovery.MainActivity;
import peltavel.deleteddatarecovery.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RecoverVideoFragment extends Fragment {

    /**
     * Every recovered copy goes here under its file name; RecoverTask prefixes a name already
     * taken in the same batch.
     */
    public static final String recoveryDir = Environment.getExternalStorageDirectory() + "/DataRecovery/";
    /**
     * Replaced by both loadVideos and initViews; findVideos, the button handlers and RecoverTask
     * all work through whichever instance is current at the time they run.
     */
    VideoAdapter adapter;
    ImageLoader imageLoader;
    LinearLayout bottomLayout;
    LinearLayout noDataLayout;
    GridView gridView;
    TextView cancelButton;
    TextView recoverButton;
    View rootView;
    /**
     * Results of the latest findVideos pass. The adapter keeps its own copy through setVideos, so
     * cancel and recovery push this list again to reset the grid.
     */
    ArrayList<VideoItem> videos = new ArrayList();
    /**
     * Hidden folders found by scanFolders. The recursion appends to this field and returns it, so
     * it must be emptied before each new scan.
     */
    ArrayList<VideoItem> folders = new ArrayList();
    private DisplayImageOptions displayOptions;
    /**
     * Created in RecoverTask.onPreExecute, then updated by that task's progress callback and
     * dismissed in its completion callback.
     */
    ProgressDialog progressDialog = null;

    /**
     * Copies source to target in 1024-byte chunks until read reports end of stream, overwriting
     * any existing target; try-with-resources closes both streams. When both resolve to the same
     * absolute path nothing is opened, because opening the target for output would truncate the
     * source before it is read. Returns true, or throws the IOException that RecoverTask counts as
     * a failure.
     */
    private boolean copyFile(final File source, final File target) throws IOException {
        if (source.getAbsolutePath().equals(target.getAbsolutePath()))
            return true;
        else {
            try (final InputStream input = new FileInputStream(source);
                 final OutputStream output = new FileOutputStream(target)) {
                byte[] buf = new byte[1024];
                int bytesRead;
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
            }

            return true;
        }
    }


    /**
     * Prepares the interstitial shared through MainActivity.app so a later showAd can display
     * it. Each object is created only once, and a load starts only if none is running or finished.
     */
    private void loadAd() {
        if (MainActivity.app.adRequest == null) {
            MainActivity.app.adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        }
        if (MainActivity.app.interstitialAd == null) {
            MainActivity.app.interstitialAd = new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        if (!MainActivity.app.interstitialAd.isLoading() && !MainActivity.app.interstitialAd.isLoaded()) {
            MainActivity.app.interstitialAd.loadAd(MainActivity.app.adRequest);
        }
    }

    /**
     * Creates the request and the ad object if loadAd has not yet done so, but never starts a load
     * itself. It shows only an ad that an earlier loadAd call has finished loading, and otherwise
     * does nothing.
     */
    private void showAd() {
        if (MainActivity.app.adRequest == null) {
            MainActivity.app.adRequest = new AdRequest.Builder().build();
        }
        if (MainActivity.app.interstitialAd == null) {
            MainActivity.app.interstitialAd = new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        if (MainActivity.app.interstitialAd.isLoaded()) {
            MainActivity.app.interstitialAd.show();
        }
    }

    // collects every hidden folder (except .thumbnails) below the given path
    public ArrayList<VideoItem> scanFolders(String path) {
        int fileSize = 0;
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null for a directory that cannot be read, and that directory
                // is then skipped.
                if (files != null) {
                    // The recursion enters every subdirectory, hidden or not, so nested hidden
                    // folders are collected too: for /sdcard/.a/.b both .a and .b are added. A
                    // .thumbnails folder itself is not added, but its subfolders are still
                    // scanned.
                    for (File single_file : files) {
                        if (single_file.isDirectory()) {
                            if (single_file.isHidden() && !single_file.getName().equals(".thumbnails")) {
                                VideoItem fileInfo = new VideoItem();
                                fileInfo.folderPath = single_file.getAbsolutePath();
                                folders.add(fileInfo);
                            }
                            scanFolders(single_file.getAbsolutePath());
                        } else {
                            fileSize++;
                        }
                    }

                }
            }
        }
        // Returns the shared folders field rather than a fresh list, so the nested calls all add
        // to the same list.
        return folders;
    }

    public void loadVideos() {

        // Fresh lists and a fresh adapter clear the previous results from the grid before the
        // rescan fills them again.
        videos = new ArrayList<>();
        folders = new ArrayList<>();
        adapter = new VideoAdapter(getActivity());
        gridView.setAdapter(adapter);
        // The recursive scan of all external storage runs off the UI thread.
        scanInBackground();
    }


    public void initViews(View view) {

        gridView = (GridView) view.findViewById(R.id.list_allfile);
        bottomLayout = (LinearLayout) view.findViewById(R.id.lay_bottom);
        cancelButton = (TextView) view.findViewById(R.id.text_cancel);
        recoverButton = (TextView) view.findViewById(R.id.text_recover);
        noDataLayout = (LinearLayout) view.findViewById(R.id.lay_nodatafound);
        adapter = new VideoAdapter(getActivity());
        gridView.setAdapter(adapter);
        scanInBackground();
    }

    /**
     * Scans storage for hidden folders off the UI thread, then runs findVideos on it. The tasks run
     * one at a time, so a later scan starts after an earlier one ends and shows only its own
     * folders.
     */
    void scanInBackground() {
        new AsyncTask<Void, Void, ArrayList<VideoItem>>() {
            @Override
            protected ArrayList<VideoItem> doInBackground(Void... params) {
                // Emptied here because scanFolders appends to this field instead of building a new
                // list.
                folders = new ArrayList<>();
                return scanFolders(Environment.getExternalStorageDirectory().getPath());
            }

            @Override
            protected void onPostExecute(ArrayList<VideoItem> found) {
                // The scan can finish after the fragment is detached. findVideos needs
                // getActivity() for the preference and the views, so the result is dropped in that
                // case.
                if (isAdded()) {
                    folders = found;
                    // Reset so that findVideos does not append to the list of an earlier pass.
                    videos = new ArrayList<>();
                    findVideos();
                }
            }
        }.execute();
    }


    public void findVideos() {

        // Extension groups indexed by position: the j-th comma-separated entry of the "video"
        // preference turns group j on when it equals "true".
        final CharSequence[] mime_types =
                {"3g2,3gp,avi", "mpg,mp4,mpv", "vp6,vob,vp7", "3gp2,3gpp,m21",
                        "m2p,mvd,mve", "zm2,zm3,zmv", "veg,vep,vf"};

        for (int i = 0; i < folders.size(); i++) {


            File[] folder = new File(folders.get(i).folderPath).listFiles();
            if (folder != null) {
                for (File file1 : folder) {

                    if (file1 != null) {

                        if (file1.isFile()) {
                            // With a saved preference, only the extensions of the selected groups
                            // count. Without one, the fixed list below is used, which also accepts
                            // .mkv, a suffix found in no group.
                            if (!PreferenceHelper.getString(getActivity(), "video").equals("")) {
                                ArrayList<String> selected_mime_types = new ArrayList<>();
                                // For the preference "true,false,true", groups 0 and 2 are
                                // selected, so 3g2, 3gp, avi, vp6, vob and vp7 are accepted.
                                String[] sel_mime = PreferenceHelper.getString(getActivity(), "video").split(",");
                                for (int j = 0; j < sel_mime.length; j++) {

                                    if (sel_mime[j].equals("true")) {
                                        selected_mime_types.add(String.valueOf(mime_types[j]));
                                    }
                                }
                                for (int i1 = 0; i1 < selected_mime_types.size(); i1++) {
                                    String mime_values = selected_mime_types.get(i1).toString();
                                    String[] mimetypes = mime_values.split(",");
                                    for (String s : mimetypes) {
                                        // The match is on an exact, case-sensitive suffix after a
                                        // dot: neither "clip.MP4" nor "clip.3gp2" matches "3gp" or
                                        // "mp4".
                                        if (file1.getName().endsWith("." + s)) {
                                            Log.e("folder name", "" + file1.getName());
                                            VideoItem fileInfo = new VideoItem();
                                            fileInfo.name = file1.getName();
                                            // Whole megabytes by integer division: 5,500,000 bytes
                                            // gives 5, and any file under 1,048,576 bytes gives 0.
                                            fileInfo.sizeMb = file1.length() / (1024 * 1024);
                                            fileInfo.path = file1.getAbsolutePath();
                                            videos.add(fileInfo);
                                        }
                                    }
                                }


                            } else {

                                if (file1.getName().endsWith(".mkv") || file1.getName().endsWith(".mp4") ||
                                        file1.getName().endsWith(".avi") ||
                                        file1.getName().endsWith(".3g2") || file1.getName().endsWith(".3gp") ||
                                        file1.getName().endsWith(".mpg") || file1.getName().endsWith(".vp6") ||
                                        file1.getName().endsWith(".vob") || file1.getName().endsWith(".vp7") ||
                                        file1.getName().endsWith(".3gp2") || file1.getName().endsWith(".3gpp") ||
                                        file1.getName().endsWith(".m21")) {

                                    Log.e("folder name", "" + file1.getName());
                                    VideoItem fileInfo = new VideoItem();
                                    fileInfo.name = file1.getName();
                                    fileInfo.sizeMb = file1.length() / (1024 * 1024);
                                    fileInfo.path = file1.getAbsolutePath();
                                    videos.add(fileInfo);
                                }

                            }
                        }
                    }
                }
            }
        }


        // Shows the grid or the no-data layout depending on whether any file matched. When nothing
        // matched, setVideos is not called.
        if (videos.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            adapter.setVideos(videos);
        } else {
            gridView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // The handlers are set again on each findVideos run. setOnClickListener replaces the
        // previous handler, so the latest one applies.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the adapter again and giving it a new selection array clears every
                // check, and setVideos then redraws the cells.
                gridView.setAdapter(adapter);
                adapter.selectedItems = new SparseBooleanArray();
                adapter.setVideos(videos);
                bottomLayout.setVisibility(View.GONE);
                showAd();
            }
        });

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {

                    ArrayList<String> paths = adapter.getSelectedPaths();
                    // Nothing happens when no cell is checked. Otherwise the folder is created
                    // before the task starts, because each copy writes straight into it.
                    if (paths.size() > 0) {
                        createRecoveryDir();
                        new RecoverTask(paths).execute();
                        showAd();
                    }
                }
            }
        });
    }

    /**
     * Creates recoveryDir including missing parents. If that fails, each later copy fails on its
     * own and the final toast reports it.
     */
    public void createRecoveryDir() {

        File dir = new File(recoveryDir);
        if (dir.exists() && dir.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                dir.mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The image loader and options are set up before initViews, so the folder scan starts while
     * the view is being created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_gallary, container, false);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_photo_back) // resource or drawable
                .showImageOnFail(R.drawable.iv_photo_back) // resource or drawable
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisk(true).build();

        initViews(rootView);
        loadAd();
        return rootView;
    }


    /**
     * Backs the grid with its own copy of the video list, a per-position selection map and a
     * thumbnail cache keyed by path that ThumbnailTask fills.
     */
    public class VideoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<VideoItem> videos = new ArrayList();
        public int gridColumns = 15;
        /**
         * A null value marks a thumbnail that is still loading or that failed, so containsKey
         * keeps getView from starting a second task for that path. An entry can disappear once
         * nothing else holds its key string.
         */
        Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
        /**
         * Keyed by grid position, not by path, so after the list changes the same positions refer
         * to other videos. For that reason, cancel and RecoverTask replace it together with the
         * list.
         */
        SparseBooleanArray selectedItems;
        private Activity activity;

        public VideoAdapter(Activity activity) {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
            selectedItems = new SparseBooleanArray();
        }

        /**
         * Builds a micro-kind video thumbnail and scales it to 80x80, recycling the intermediate
         * bitmap. Any exception is printed, and the bitmap reached so far is returned, which may
         * be null.
         */
        public Bitmap loadThumbnail(String path) {
            Bitmap bitmap = null;
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                bitmap = ThumbnailUtils
                        .extractThumbnail(bitmap, 80, 80,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
            } catch (Exception e) {
                try {

                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return bitmap;
        }

        public class ViewHolder {
            ImageView thumbnail, switchIcon, overlay;
        }

        public VideoItem getVideo(int position) {
            return videos.get(position);
        }

        /**
         * Returns the paths of checked positions in list order. Checked positions beyond the
         * current list size are ignored.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < videos.size(); i++) {
                if (selectedItems.get(i)) {
                    paths.add(videos.get(i).path);
                }
            }
            return paths;
        }

        /**
         * Copies the given list into the adapter's own list, so later reassignment of the
         * fragment's videos field does not reach the grid until the next call.
         */
        public void setVideos(List<VideoItem> videos) {
            try {
                this.videos.clear();
                this.videos.addAll(videos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        public Integer getSelectedCount() {
            Integer count = 0;
            for (int i = 0; i < videos.size(); i++) {

                if (selectedItems.get(i)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return getVideo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_gallary, null);
                viewHolder = new ViewHolder();
                viewHolder.switchIcon = (ImageView) convertView.findViewById(R.id.iv_switch);
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_img);
                viewHolder.overlay = (ImageView) convertView.findViewById(R.id.picture1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GalleryState.gridColumns = 2;
            try {
                // A recycled cell may have shown a different position before, so both the checked
                // and the unchecked look are applied on every bind.
                boolean state = selectedItems.get(position);
                Log.e("state", "" + state);
                if (state) {
                    viewHolder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                    viewHolder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
                } else {
                    viewHolder.switchIcon.setBackgroundResource(0);
                    viewHolder.overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                try {
                    // The cell's current path, so a task started for an earlier bind leaves it.
                    viewHolder.thumbnail.setTag(videos.get(position).path);
                    if (thumbnailCache.containsKey(videos.get(position).path)) {
                        viewHolder.thumbnail.setImageBitmap(thumbnailCache.get(videos.get(position).path));
                    } else {
                        // The cell is blanked and a null placeholder is cached, so rebinds while
                        // the task runs start no second task. A load that fails leaves null
                        // cached, so that path is not tried again.
                        viewHolder.thumbnail.setImageBitmap(null);
                        thumbnailCache.put(videos.get(position).path, null);
                        new ThumbnailTask(viewHolder.thumbnail).execute(videos.get(position).path);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The listener captures this bind's position. It flips that entry in
                // selectedItems, updates this cell's look directly, and shows the bottom bar while
                // at least one video is checked.
                viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = selectedItems.get(position);

                        if (isChecked) {
                            viewHolder.switchIcon.setBackgroundResource(0);
                            viewHolder.overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }

                        if (!isChecked) {
                            viewHolder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                            viewHolder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
                        }

                        selectedItems.put(position, !isChecked);

                        if (getSelectedCount() > 0) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
            String path;
            private ImageView imageView;

            public ThumbnailTask(ImageView iv) {
                imageView = iv;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                // Kept so that onPostExecute can compare it with the view's tag.
                path = params[0];
                Bitmap bmp = loadThumbnail(params[0]);
                // Cached even when null, and from the background thread, which the synchronized
                // map allows.
                thumbnailCache.put(path, bmp);
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A cancelled task, or one whose cell now shows another path, leaves the view
                // untouched.
                if (isCancelled()) {
                    result = null;
                }
                if (imageView != null && result != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }

        }


    }

    public class RecoverTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths;
        /**
         * Incremented on the background thread and read in onPostExecute for the result toast.
         */
        int failed = 0;

        public RecoverTask(ArrayList<String> paths) {
            this.paths = paths;
        }


        @Override
        protected Void doInBackground(Void... params) {

            int total = paths.size();
            int idx = 0;
            // For three selected files all named v.mp4, the targets are v.mp4, 1_v.mp4 and
            // 2_v.mp4: the third file tries 1_v.mp4, finds it taken, then takes 2_v.mp4.
            HashSet<String> names = new HashSet<>();
            for (int i = 0; i < paths.size(); i++) {

                File file = new File(paths.get(i));
                // A name already taken in this batch gets a "1_", "2_"... prefix.
                String name = file.getName();
                for (int n = 1; !names.add(name); n++) name = n + "_" + file.getName();
                try {
                    // A failing file is logged, counted and skipped. The rest are still copied and
                    // still counted in progress, and a file of the same name left by an earlier
                    // recovery is overwritten.
                    copyFile(file, new File(recoveryDir + name));
                } catch (IOException e) {
                    e.printStackTrace();
                    failed++;
                }

                idx = idx + 1;
                // Published after each file, whether it failed or not: finishing the second of
                // five files gives "2/5".
                publishProgress(idx + "/" + total);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread and replaces the dialog text with the latest count.
            progressDialog.setMessage(values[0] + " Recover Videos... ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Any failure to create or show the dialog is swallowed, and the copy still runs.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Recover  Videos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Resets the grid the same way the cancel button does: the bottom bar is hidden, the
            // selection is cleared and the list is pushed again.
            bottomLayout.setVisibility(View.GONE);
            gridView.setAdapter(adapter);
            adapter.selectedItems = new SparseBooleanArray();
            adapter.setVideos(videos);

            // With 2 of 5 copies failing, the toast reads "2/5 Videos Could Not Be Recovered!".
            // Only a run with no failures reports success.
            Toast.makeText(getActivity(), failed > 0 ? failed + "/" + paths.size() + " Videos Could Not Be Recovered!" : "Videos Recover Done!Please Check DataRecovery Folder On Your InternalStorage.", Toast.LENGTH_LONG).show();
            showAd();

        }
    }

}
