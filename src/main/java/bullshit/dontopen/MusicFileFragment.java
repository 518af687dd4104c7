/*
 * Finds audio files inside hidden folders of external storage and copies the ones the user picks
 * into a DataRecovery folder. A background task walks the storage tree and collects hidden
 * directories into scannedFolders. Back on the UI thread, findMusicFiles lists the plain files
 * directly inside each of those directories, keeps the ones whose extension matches the chosen
 * groups, and hands them to FileListAdapter. Tapping rows toggles a selection keyed by position,
 * which shows the bottom bar; recover passes the selected paths to RecoverTask, which copies them
 * off the UI thread and then resets the list and selection. Interstitial ads are loaded when the
 * views are set up and shown after cancel and recover.
 */
package bullshit.dontopen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import peltavel.deleteddatarecovery.MainActivity;
import peltavel.deleteddatarecovery.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MusicFileFragment extends Fragment {
    private DisplayImageOptions displayOptions;
    /**
     * Built once, when the class loads, from the external storage root. The trailing slash lets
     * copyFiles append a bare file name, so song.mp3 becomes the DataRecovery folder plus
     * /song.mp3.
     */
    public static final String RECOVERY_DIR = Environment.getExternalStorageDirectory() + "/DataRecovery/";
    /**
     * Results of the last findMusicFiles pass. The adapter copies from this list, and cancel and
     * recover reload the rows from it after clearing the selection.
     */
    ArrayList<VideoItem> foundFiles = new ArrayList<>();
    /**
     * Hidden directories found by scanFolders. The recursion appends to this field directly, so it
     * must be replaced by an empty list before each new scan, or entries from the old scan would
     * carry over.
     */
    ArrayList<VideoItem> scannedFolders = new ArrayList<>();
    /**
     * Created in RecoverTask.onPreExecute and dismissed in onRecoverDone; it is null until the
     * first recovery starts.
     */
    ProgressDialog progressDialog = null;

    /**
     * Streams src into dst in 1 KiB chunks; try-with-resources closes both streams even when a
     * read or write throws, and the IOException then reaches the caller. An existing dst is
     * overwritten. When both files resolve to the same absolute path nothing is opened, because
     * opening dst for writing would truncate the source first. Either way the result is true, so
     * failure shows only as the exception.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {

                byte[] buf = new byte[1024];
                int len;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            return true;
        } else {
            return true;
        }

    }

    private void loadInterstitial() {
        // The ad request and interstitial live on the static MainActivity.app. They are
        // created once and then reused on later calls.
        if (MainActivity.app.adRequest == null) {
            MainActivity.app.adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }
        if (MainActivity.app.interstitialAd == null) {
            MainActivity.app.interstitialAd = new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        // A load is started only when none is in flight and no ad is already waiting, so a second
        // call from initViews does not stack requests.
        if (!MainActivity.app.interstitialAd.isLoading() && !MainActivity.app.interstitialAd.isLoaded()) {
            MainActivity.app.interstitialAd.loadAd(MainActivity.app.adRequest);
        }

    }

    /**
     * Shows the shared interstitial only if one has finished loading; otherwise it does nothing
     * and does not start a load. The lazy set-up mirrors loadInterstitial, so the call still works
     * if that method never ran.
     */
    private void showInterstitial() {
        if (MainActivity.app.adRequest == null) {
            MainActivity.app.adRequest = new AdRequest.Builder()
                    .build();
        }
        if (MainActivity.app.interstitialAd == null) {
            MainActivity.app.interstitialAd = new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        if (MainActivity.app.interstitialAd.isLoaded()) {
            MainActivity.app.interstitialAd.show();
        }
    }

    /**
     * Walks the tree depth-first from rootPath. Every subdirectory is recursed into, hidden or
     * not, but only hidden ones other than .thumbnails are recorded. Results go into the
     * scannedFolders field, and that same list is returned, even on the early exits. Example:
     * /sdcard/.a/.b and /sdcard/c/.d give entries for .a, .a/.b and c/.d, while c itself is only
     * walked through.
     */
    public ArrayList<VideoItem> scanFolders(String rootPath) {
        String filePath = rootPath;
        File f = new File(filePath);
        int currentFilesCount = 0;


        // A missing path or a plain file ends this branch of the walk without adding anything.
        if (!f.exists() || !f.isDirectory()) {
            return scannedFolders;
        }
        File[] files = f.listFiles();
        // unreadable directories yield no listing
        if (files == null) {
            return scannedFolders;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                // The name check applies only to recording: .thumbnails is still descended into,
                // so hidden folders below it are kept.
                if (file.isHidden() && !file.getName().equals(".thumbnails")) {
                    VideoItem folder = new VideoItem();
                    folder.folderPath = file.getAbsolutePath();
                    scannedFolders.add(folder);

                }
                scanFolders(file.getAbsolutePath());
            } else {
                currentFilesCount++;
            }


        }
        return scannedFolders;

    }

    ListView listView;
    LinearLayout bottomLayout;
    FileListAdapter adapter;
    LinearLayout noDataLayout;
    TextView cancelText, recoverText;

    /**
     * Starts a fresh scan with empty result lists and a new adapter, so the previous rows and any
     * selection are dropped before the new results arrive. It needs initViews to have run, since
     * it uses listView.
     */
    public void refresh() {
        foundFiles = new ArrayList<>();
        scannedFolders = new ArrayList<>();
        adapter = new FileListAdapter(getActivity());
        listView.setAdapter(adapter);
        scanInBackground();
    }

    /**
     * Scans storage for hidden folders off the UI thread, then runs findMusicFiles on it. The tasks
     * run one at a time, so a later scan starts after an earlier one ends and shows only its own
     * folders.
     */
    void scanInBackground() {
        new AsyncTask<Void, Void, ArrayList<VideoItem>>() {
            @Override
            protected ArrayList<VideoItem> doInBackground(Void... params) {
                // The accumulating field is emptied on the worker thread just before the walk
                // starts.
                scannedFolders = new ArrayList<>();
                return scanFolders(Environment.getExternalStorageDirectory().getPath());
            }

            @Override
            protected void onPostExecute(ArrayList<VideoItem> found) {
                // The result is dropped if the fragment was detached in the meantime, because
                // findMusicFiles touches its views and getActivity.
                if (isAdded()) {
                    scannedFolders = found;
                    foundFiles = new ArrayList<>();
                    findMusicFiles();
                }
            }
        }.execute();
    }

    /**
     * Binds the view fields from the inflated layout, then starts the first scan and preloads an
     * interstitial. These fields stay null until this runs, and every later step uses them.
     */
    public void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.list_allfile);
        bottomLayout = (LinearLayout) v.findViewById(R.id.lay_bottom);
        cancelText = (TextView) v.findViewById(R.id.text_cancel);
        recoverText = (TextView) v.findViewById(R.id.text_recover);
        noDataLayout = (LinearLayout) v.findViewById(R.id.lay_nodatafound);
        adapter = new FileListAdapter(getActivity());
        listView.setAdapter(adapter);
        scanInBackground();
        loadInterstitial();

    }

    /**
     * Runs on the UI thread after a scan. For each recorded hidden folder it lists only the
     * regular files directly inside, not subfolders, and matches their names against extension
     * groups. Each match becomes an item with name, absolute path and size in whole megabytes. It
     * then shows either the list or the empty layout and installs the cancel and recover handlers,
     * replacing those from any earlier pass.
     */
    public void findMusicFiles() {
        // Extension groups, in the same order as the flags stored under the music preference: flag
        // k selects itemArry[k].
        CharSequence[] itemArry = {"3ga,4mp,8svx", "mp2,mp3,mpa", "sng,sou,vox", "a2m,aa,aa3", "acd-zip,acm,act",
                "xspf,zpl,zvd", "uax,ult,uni"};
        for (int j = 0; j < scannedFolders.size(); j++) {
            File files = new File(scannedFolders.get(j).folderPath);
            File[] fileNames = files.listFiles();
            if (fileNames != null) {
                for (File name : fileNames) {
                    if (name != null&&name.isFile()) {
                        // A non-empty music preference holds comma-separated flags, and only the
                        // groups whose flag is exactly true are used. Example: true,false,true
                        // selects 3ga,4mp,8svx and sng,sou,vox, so track.vox matches and track.mp3
                        // does not.
                        if (!PreferenceHelper.getString(getActivity(), "music").equals("")) {

                            ArrayList<String> selectedList = new ArrayList<>();
                            String[] selected = PreferenceHelper.getString(getActivity(), "music").split(",");
                            for (int k = 0; k < selected.length; k++) {
                                if (selected[k].equals("true") ) {
                                    selectedList.add(itemArry[k] + "");
                                }
                            }
                            // Matching uses endsWith on a dot plus the extension and is
                            // case-sensitive, so song.MP3 is not matched by mp3.
                            for (int i= 0;i<selectedList.size();i++){
                                String[] detailarr = selectedList.get(i).toString().split(",");
                                for (String s:detailarr){
                                    if (name.getName().endsWith("." + s)) {
                                        Log.e("folder name", name.getName() + "");
                                        VideoItem Unknown = new VideoItem();
                                        Unknown.name = name.getName();
                                        // Integer division floors the size: a 3,500,000-byte file
                                        // gives 3, and anything under 1,048,576 bytes gives 0.
                                        Unknown.sizeMb = name.length() / 1048576;
                                        Unknown.path = name.getAbsolutePath();
                                        foundFiles.add(Unknown);
                                    }
                                }

                            }
                        }else {
                            // With no stored preference a fixed set is used: mp3, 3ga, 4mp, mp2,
                            // mpa, sng, sou, vox, a2m, aa and aa3. The else-if chain adds each
                            // file at most once.
                            if (name.getName().endsWith(".mp3")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".3ga")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".4mp")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".mp2")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".mpa")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".sng")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".sou")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".vox")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".a2m")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".aa")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            } else if (name.getName().endsWith(".aa3")) {
                                Log.e("folder name", name.getName() + "");
                                VideoItem Unknown = new VideoItem();
                                Unknown.name = name.getName();
                                Unknown.sizeMb = name.length() / 1048576;
                                Unknown.path = name.getAbsolutePath();
                                foundFiles.add(Unknown);
                            }
                        }

                    }
                }
            }
        }

        // The adapter copies the contents of foundFiles into its own list, so later changes to
        // this field do not reach the rows until setItems is called again.
        if (foundFiles.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(foundFiles);
        } else {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        // Cancel clears the selection by swapping in an empty SparseBooleanArray and setting the
        // adapter again, which rebuilds every row from the cleared flags, then hides the bottom
        // bar.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setAdapter(adapter);
                adapter.selectedItems = new SparseBooleanArray();
                adapter.setItems(foundFiles);
                bottomLayout.setVisibility(View.GONE);
                showInterstitial();
            }
        });
        // Recover does nothing while no row is selected. The target folder is created before the
        // task starts, because copyFiles writes into it directly.
        recoverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    ArrayList<String> filePaths = adapter.getSelectedPaths();
                    if (filePaths.size() > 0) {
                        MusicFileFragment.this.createRecoveryDir();
                        MusicFileFragment.RecoverTask recvTask = new RecoverTask(filePaths);
                        recvTask.execute();
                        showInterstitial();
                    }
                }
            }
        });

    }


    /**
     * Creates RECOVERY_DIR and any missing parents when it is not already a directory. If creation
     * fails, the later copies throw and RecoverTask counts them as failures.
     */
    public void createRecoveryDir() {
        File sd = new File(RECOVERY_DIR);
        if (sd.exists() && sd.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                sd.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds its own copy of the rows and a selection keyed by row position. Because the keys are
     * positions, any change to the rows must come with a fresh selectedItems, as cancel and
     * onRecoverDone do.
     */
    public class FileListAdapter extends BaseAdapter {
        private ArrayList<VideoItem> items = new ArrayList<VideoItem>();
        /**
         * Maps a row position to its selected flag; a position with no entry reads as false.
         */
        SparseBooleanArray selectedItems;
        private LayoutInflater inflater;
        private Activity activity;

        public int maxVisibleCount = 15;


        public FileListAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
            selectedItems = new SparseBooleanArray();

        }

        public VideoItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * Returns the paths of the selected rows in list order; flags for positions past the
         * current rows are ignored.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> filePaths = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (selectedItems.get(i)) {
                    filePaths.add(items.get(i).path);
                }
            }
            return filePaths;
        }

        /**
         * Replaces the rows with a copy of itemList, then redraws the list even if the copy threw.
         */
        public void setItems(List<VideoItem> itemList) {
            try {
                items.clear();
                items.addAll(itemList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        public Integer countSelected() {
            Integer count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (selectedItems.get(i)) {
                    count++;
                }
            }
            return count;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        public class ViewHolder {
            ImageView thumbnail;
            TextView nameText, sizeText;
            ImageView switchIcon;
            RelativeLayout switchLayout;
        }


        /**
         * Binds one row, reusing convertView and its ViewHolder tag when the list recycles a row.
         * Each call reads the embedded cover art from the file on the calling thread and falls
         * back to a placeholder; the retriever is released in finally. Any exception, such as an
         * unreadable file in setDataSource, is printed, and the row is returned as far as it was
         * bound.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            try {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_allfile, null);
                    holder = new ViewHolder();
                    holder.nameText = (TextView) convertView.findViewById(R.id.text_filename);
                    holder.sizeText = (TextView) convertView.findViewById(R.id.text_size);
                    holder.switchIcon = (ImageView) convertView.findViewById(R.id.iv_switch);
                    holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_img);
                    holder.switchLayout = (RelativeLayout) convertView.findViewById(R.id.lay_switch);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();

                }
                // The switch drawable follows the stored flag, so a recycled row shows its own
                // selection, not the previous row's.
                boolean state = selectedItems.get(position);
                Log.e("state", state + "");

                if (state) {
                    holder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                } else {
                    holder.switchIcon.setBackgroundResource(R.drawable.switch_on);
                }
                holder.nameText.setText(items.get(position).name);
                // Sizes that floored to 0 MB get an empty size text.
                if (items.get(position).sizeMb > 0) {
                    holder.sizeText.setText(String.valueOf(items.get(position).sizeMb) + " MB");
                } else {
                    holder.sizeText.setText("");
                }
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(items.get(position).path);
                    if (mmr.getEmbeddedPicture() != null) {
                        byte[] data = mmr.getEmbeddedPicture();
                        InputStream i = new ByteArrayInputStream(data);
                        holder.thumbnail.setImageBitmap(BitmapFactory.decodeStream(i));
                    } else {
                        holder.thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.iv_photo_back));
                    }
                } finally {
                    mmr.release();
                }
                // A tap flips the flag for this position and updates the switch in place, then
                // shows the bottom bar while at least one row is selected. Example: selecting rows
                // 0 and 2, then unselecting 0, leaves one selected, so the bar stays.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final boolean state = selectedItems.get(position);
                        if (state) {
                            holder.switchIcon.setBackgroundResource(R.drawable.switch_on);
                        }
                        if (!state) {
                            holder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                        }
                        selectedItems.put(position, !state);
                        if (countSelected() > 0) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                });
                // The empty listener makes the thumbnail take its own taps, so touching it does
                // not toggle the row.
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Written on every row bind, so it is set as soon as this list draws any row.
            AppState.currentTab = 3;
            return convertView;
        }
    }

    /**
     * Inflates the layout, initialises the universal image loader with default settings, builds
     * its display options, then calls initViews, which starts the scan.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_musifile, container, false);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_photo_back)
                .showImageOnFail(R.drawable.iv_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisk(true)

                .build();
        initViews(rootView);
        return rootView;
    }

    View rootView;

    /**
     * Copies the selected files into RECOVERY_DIR on a worker thread, reports progress as a
     * current/total string, and counts failures in failed for the closing toast.
     */
    public class RecoverTask extends AsyncTask<Void, String, Void> {
        ArrayList<String> paths;
        int failed = 0;

        public RecoverTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return copyFiles(voids);
        }

        protected Void copyFiles(Void... voids) {
            int total = paths.size();
            int current = 0;
            HashSet<String> names = new HashSet<>();
            for (int i = 0; i < paths.size(); i++) {
                File src = new File(paths.get(i));
                // Every file lands flat in RECOVERY_DIR under its own name. A name already taken
                // in this batch gets a "1_", "2_"... prefix, so both sources are kept.
                String name = src.getName();
                for (int n = 1; !names.add(name); n++) name = n + "_" + src.getName();
                File dest = new File(MusicFileFragment.RECOVERY_DIR + name);
                try {
                    // A failed copy is printed, counted and skipped. The count still advances, so
                    // progress always reaches total.
                    copyFile(src, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed++;
                }
                current++;
                publishProgress(current + "/" + total);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Any error while creating or showing the dialog is swallowed, and the task goes
                // on.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Recover Music Files... ");
                progressDialog.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgress(values);
        }

        protected void showProgress(String... values) {
            super.onProgressUpdate(values);
            // Example: after the second of five files the message reads 2/5 followed by the label.
            progressDialog.setMessage(values[0] + "  Recover Music Files... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onRecoverDone(aVoid);
        }

        /**
         * Runs back on the UI thread: closes the dialog, hides the bottom bar, clears the
         * selection, reloads the rows from foundFiles, then reports the result. With 2 of 5 paths
         * failed the toast reads 2/5 Music Files Could Not Be Recovered!; with no failures it
         * shows the success text.
         */
        protected void onRecoverDone(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }

            bottomLayout.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            adapter.selectedItems = new SparseBooleanArray();
            adapter.setItems(foundFiles);
            Toast.makeText(getActivity(), failed > 0 ? failed + "/" + paths.size() + " Music Files Could Not Be Recovered!" : "Music Files Recover Done!Please Check DataRecovery Folder On Your InternalStorage.", Toast.LENGTH_LONG).show();
            showInterstitial();
        }
    }


    private ImageLoader imageLoader;

}
