/*
 * Finds image files inside hidden folders on external storage, shows them in a selectable grid and
 * copies chosen ones into a DataRecovery folder. bindViews attaches a PhotoAdapter and starts
 * scanInBackground; scanFolders fills the shared folders list off the UI thread, then findPhotos
 * filters those folders' files by extension into photos, gives them to the adapter and wires the
 * cancel and recover buttons. Tapping a cell toggles its position in the adapter's checkedStates,
 * and recover runs RecoverTask, which copies the selected paths in the background and clears the
 * selection when done. Interstitial ads load on view creation and show after cancel or recover.
 */
package bullshit.dontopen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhotoRecoverFragment extends Fragment {
    View rootView;

    GridView gridView;

    /**
     * Built once when the class loads, from the external storage root plus /DataRecovery/; it ends
     * in a slash, so file names can be appended directly.
     */
    public static final String recoverDir = Environment.getExternalStorageDirectory()+"/DataRecovery/";
    PhotoAdapter adapter;
    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    LinearLayout bottomLayout;
    LinearLayout noDataLayout;
    /**
     * photos and folders are replaced, not cleared, on each scan; the adapter copies photos into
     * its own list in setItems, so a new photos list changes nothing on screen until setItems is
     * called again.
     */
    ArrayList<VideoItem> photos = new ArrayList<>();
    ArrayList<VideoItem> folders = new ArrayList<>();
    TextView cancelText,recoverText;


    /**
     * Copies src to dst in 1 KB chunks and returns true; when both resolve to the same absolute
     * path it copies nothing and still returns true. FileOutputStream truncates an existing dst,
     * and any open, read or write failure surfaces as an IOException, which RecoverTask counts.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        if(!src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            return true;
        }else {
            return true;
        }
    }
    /**
     * Creates the shared ad request and interstitial on MainActivity.app when they don't exist
     * yet, and starts a load only if none is loading or loaded, so repeated calls do not start a
     * second load.
     */
    private void loadAd() {

        if (MainActivity.app.adRequest == null) {
            MainActivity.app.adRequest = new AdRequest.Builder()
                    .addTestDevice("801AF7CFB49860EA2F7C008974644950")
                    .build();
        }
        if (MainActivity.app.interstitialAd == null) {
            MainActivity.app.interstitialAd = new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        if (!(MainActivity.app.interstitialAd.isLoading()||MainActivity.app.interstitialAd.isLoaded())) {
            MainActivity.app.interstitialAd.loadAd(MainActivity.app.adRequest);
        }
    }
    /**
     * Shows the interstitial only if a load has finished; it starts no load itself, so an ad
     * appears only after loadAd has run. The request it may create has no test-device setting,
     * unlike the one in loadAd.
     */
    private void showAd() {

        if (MainActivity.app.adRequest == null) {
            MainActivity.app.adRequest = new AdRequest.Builder()
                    .build();
        }
        if (MainActivity.app.interstitialAd == null) {
            MainActivity.app.interstitialAd = new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        if ((MainActivity.app.interstitialAd.isLoaded())) {
            MainActivity.app.interstitialAd.show();
        }
    }

    // Collects hidden folders (except .thumbnails) below the given path into folders
    public ArrayList<VideoItem> scanFolders(String pathname){

        int filesCount = 0;
        // files is the folders field itself, not a copy, so the recursive calls below add to the
        // same list and the method returns that list; callers empty folders before the top-level
        // call.
        ArrayList<VideoItem> files = folders;

        File path = new File(pathname);

        if ( (!path.exists()) || (!path.isDirectory()) )
        return files;

        File[] children = path.listFiles();
        if ( children == null )
        return files;

        for ( File aFile: children )
        {
            if ( aFile.isDirectory() )
            {
                // isHidden is true for names starting with a dot. Every directory is descended
                // into, hidden or not and including .thumbnails, so /sdcard/.a/.b yields entries
                // for both .a and .b.
                if ( aFile.isHidden() && !aFile.getName().equals(".thumbnails") ) {

                    VideoItem file = new VideoItem(  );
                    file.folderPath = ""+aFile.getAbsolutePath();
                    files.add( file );
                }

                scanFolders( aFile.getAbsolutePath() );
            }
            else
            {
                filesCount++;

            }
        }
        return files;
    }
    /**
     * Starts a fresh scan behind a new, empty adapter; the grid stays empty until findPhotos fills
     * it after the scan.
     */
    public void loadFiles(){
        photos = new ArrayList<>();
        folders = new ArrayList<>();
        adapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(adapter);
        scanInBackground();

    }
    public void bindViews(final View rootView){
        gridView = (GridView) rootView.findViewById(R.id.list_allfile);
        bottomLayout = (LinearLayout)rootView.findViewById(R.id.lay_bottom);
        cancelText = (TextView)rootView.findViewById(R.id.text_cancel);
        recoverText = (TextView)rootView.findViewById(R.id.text_recover);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.lay_nodatafound);
        adapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(adapter);
        scanInBackground();
    }

    /**
     * Scans storage for hidden folders off the UI thread, then runs findPhotos on it. The tasks run
     * one at a time, so a later scan starts after an earlier one ends and shows only its own
     * folders.
     */
    void scanInBackground() {
        new AsyncTask<Void, Void, ArrayList<VideoItem>>() {
            @Override
            protected ArrayList<VideoItem> doInBackground(Void... params) {
                // Emptied first because scanFolders appends into this field and returns it.
                folders = new ArrayList<>();
                return scanFolders(Environment.getExternalStorageDirectory().getPath());
            }

            @Override
            protected void onPostExecute(ArrayList<VideoItem> found) {
                // The scan can outlive the fragment; findPhotos uses views and getActivity, so it
                // runs only while the fragment is still attached.
                if (isAdded()) {
                    folders = found;
                    // findPhotos only appends, so photos must start empty for each scan.
                    photos = new ArrayList<>();
                    findPhotos();
                }
            }
        }.execute();
    }

    public void findPhotos() {
        // Seven extension groups; group k is enabled by the k-th comma-separated flag in the iamge
        // preference.
        String[] items = {"jpg,jpeg,gif","png,pmg,pgf","apx,apng,pic","cpc,cpg,cps","jp2,jpc,jps","wbmp,wbz,webp","xcf,xpm,yuv"};

        for (int i = 0; i < folders.size(); i++) {
            File f = new File(folders.get(i).folderPath);
            File file[] = f.listFiles();
            if (file != null) {
                for (File aFile : file) {
                    if (aFile != null && aFile.isFile()) {
                        // The preference holds one true/false flag per extension group in items
                        if (!PreferenceHelper.getString(getActivity(),"iamge").equals("")) {
                            // Example: a stored value "true,false,true" enables groups 0 and 2, so
                            // the file is matched against jpg, jpeg, gif, apx, apng and pic. An
                            // empty preference takes the fixed extension list below instead.
                            ArrayList<String> sub = new ArrayList<>();
                            String[] splited = PreferenceHelper.getString(getActivity(),"iamge").split(",");
                            for (int f1 = 0; f1 < splited.length; f1++) {

                                if (splited[f1].equals("true")) {

                                    sub.add(String.valueOf(items[f1]));
                                }
                            }
                            for (int j = 0; j < sub.size(); j++) {
                                for (String s : sub.get(j).toString().split(",")) {
                                    // The match is a case-sensitive endsWith on "." plus the
                                    // extension, so a name ending in ".JPG" does not match "jpg".
                                    if (aFile.getName().endsWith("." + s)) {
                                        Log.e("folder name", ""+aFile.getName());
                                        VideoItem item = new VideoItem();
                                        item.name = aFile.getName();
                                        // Integer division by 1048576 bytes truncates: a
                                        // 3,500,000-byte file gets sizeMb 3, and anything under
                                        // one MiB gets 0.
                                        item.sizeMb = aFile.length() / 1048576;
                                        item.path = aFile.getAbsolutePath();
                                        photos.add(item);
                                    }
                                }

                            }
                        } else {
                            // Without a stored preference only these eight extensions count;
                            // groups such as wbmp or webp are not checked.
                            if(aFile.getName().endsWith(".jpeg") ||
                                    aFile.getName().endsWith(".jpg") ||
                                    aFile.getName().endsWith(".png") ||
                                    aFile.getName().endsWith(".gif") ||
                                    aFile.getName().endsWith(".pmg") ||
                                    aFile.getName().endsWith(".pgf") ||
                                    aFile.getName().endsWith(".apx") ||
                                    aFile.getName().endsWith(".apng")){
                                VideoItem item = new VideoItem();
                                item.name = aFile.getName();
                                item.sizeMb = aFile.length() / 1048576;
                                item.path = aFile.getAbsolutePath();
                                photos.add(item);
                            }}
                    }
                }
            }
        }
        // Exactly one of the grid and the no-data layout is left visible after each scan.
        if (photos.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            adapter.setItems(photos);
        } else {
            gridView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // The listeners are set again after every scan, replacing the previous ones. Cancel drops
        // the selection by giving the adapter a new, empty checkedStates and redrawing with
        // photos.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.setAdapter(adapter);
                adapter.checkedStates = new SparseBooleanArray();
                adapter.setItems(photos);

                bottomLayout.setVisibility(View.GONE);
                  showAd();
            }
        });
        recoverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    ArrayList<String> paths = adapter.getSelectedPaths();
                    // Nothing happens when no cell is selected; the target folder is created
                    // before the task starts so the copies have a place to go.
                    if (paths.size() > 0) {
                        ensureRecoverDir();
                        RecoverTask task = new RecoverTask(paths);
                        task.execute();
                        showAd();
                    }}
            }
        });

    }


    /**
     * mkdirs also creates missing parent folders; its boolean result is not checked, so a failure
     * shows up later as IOExceptions in copyFile.
     */
    public void ensureRecoverDir(){
        File folder = new File(recoverDir);

        if (folder.exists() && folder.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                folder.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallary, container, false);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Shows a placeholder while loading and for empty URIs; RGB_565 uses two bytes per pixel
        // instead of four for ARGB_8888, and results are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_photo_back)
                .showImageForEmptyUri(R.drawable.iv_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisk(true)
                .build();
        // The storage scan starts here and runs off the UI thread.
        bindViews(rootView);
  loadAd();
        return rootView;

    }


    /**
     * Shared by RecoverTask's callbacks; it stays null if creating the dialog in onPreExecute
     * throws, and the catch around the dismiss in onRecoverDone absorbs that case.
     */
    ProgressDialog progressDialog = null;

    /**
     * Follows AsyncTask's order: onPreExecute shows the progress dialog, doInBackground copies
     * each path, each publishProgress reaches onCopyProgress through onProgressUpdate, and
     * onPostExecute passes to onRecoverDone on the UI thread.
     */
    public class RecoverTask extends AsyncTask<Void,String,Void>{
        ArrayList<String> paths;
        /**
         * Counts copies that threw IOException; it is read in onRecoverDone, after the background
         * loop has finished.
         */
        int failed = 0;
        public RecoverTask(ArrayList<String> paths){
            this.paths = paths;
        }
        protected Void doInBackground(Void... params) {
           return copyFiles(params);
        }
        protected Void copyFiles(Void... params){
            int total = paths.size();
            int count = 0;
            HashSet<String> names = new HashSet<>();
            for(int k = 0; k<paths.size(); k++){
                File src = new File(paths.get(k));
                // A name already taken in this batch gets a "1_", "2_"... prefix, so two selected
                // files with the same name from different folders are both kept.
                String name = src.getName();
                for (int n = 1; !names.add(name); n++) name = n + "_" + src.getName();
                try {
                    copyFile(src, new File(recoverDir + name));
                } catch (IOException e) {
                    e.printStackTrace();
                    failed++;
                }
                count++;
                // The progress text is "done/total", for example "2/5" after the second of five
                // files, whether or not that copy succeeded.
                publishProgress(""+ count+"/"+total);
            }
            return null;
        }
        protected void onRecoverDone(Void result) {
            super.onPostExecute(result);
            try{
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            } catch (Exception e){

            }
            // Runs on the UI thread after every copy has ended. checkedStates is indexed by grid
            // position, so it is replaced and the items set again to drop the selection after
            // recovery.
            bottomLayout.setVisibility(View.GONE);
            gridView.setAdapter(adapter);
            adapter.checkedStates = new SparseBooleanArray();
            adapter.setItems(photos);

            // Example: 2 failures out of 5 selected gives "2/5 Photos Could Not Be Recovered!";
            // with no failures the success text is shown.
            Toast.makeText(getActivity(),failed > 0 ? failed + "/" + paths.size() + " Photos Could Not Be Recovered!" : "Photos Recover Done!Please Check DataRecovery Folder On Your InternalStorage.",Toast.LENGTH_LONG).show();
            showAd();
        }
        protected void onCopyProgress(String... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setMessage(progress[0] + "  Recover Photos... ");
        }
        @Override
        protected void onPostExecute(Void result) {
            onRecoverDone(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                progressDialog = new ProgressDialog( getActivity());
                progressDialog.setMessage("Recover photos... ");
                progressDialog.show();
            } catch (Exception e){
            }
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            onCopyProgress(progress);
        }
    }

    /**
     * Grid adapter over its own copy of the scanned items. Selection lives in checkedStates, keyed
     * by position in items rather than by path, so a setItems that changes the list also needs a
     * fresh checkedStates, as cancel and onRecoverDone give it.
     */
    public class PhotoAdapter extends BaseAdapter {

        public int limit = 15;
        private LayoutInflater inflater;
        SparseBooleanArray checkedStates;
        private ArrayList<VideoItem> items = new ArrayList<>();
        private Activity activity;
        public class ViewHolder {
            ImageView image;
            ImageView overlay;
            ImageView switchIcon;
        }

        public PhotoAdapter(Activity act) {
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity = act;
            checkedStates = new SparseBooleanArray();
        }
        /**
         * Fits bm inside a maxImageSize square and keeps its aspect ratio: for 800x600 and 200,
         * ratio = min(0.25, 0.333) = 0.25, giving 200x150. Smaller images are scaled up by the
         * same rule.
         */
        public Bitmap scaleBitmap(Bitmap bm, float maxImageSize, boolean filter) {
            float ratio = Math.min(
                    (float) maxImageSize / bm.getWidth(),
                    (float) maxImageSize / bm.getHeight());
            int width = Math.round((float) ratio * bm.getWidth());
            int height = Math.round((float) ratio * bm.getHeight());

            Bitmap newBitmap = Bitmap.createScaledBitmap(bm, width,
                    height, filter);
            return newBitmap;
        }

        public VideoItem itemAt(int ind){
            return items.get(ind);
        }

        /**
         * Walks items in order and collects the paths at checked positions, so the copies follow
         * grid order.
         */
        public ArrayList<String> getSelectedPaths(){
            ArrayList<String> paths = new ArrayList<>();
            for(int i = 0; i<items.size(); i++) {
                if (checkedStates.get(i)) {
                    paths.add(items.get(i).path);
                }
            }
            return paths;
        }

        public void setItems(List<VideoItem> items){
            try {
                this.items.clear();
                this.items.addAll(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        public Integer countSelected(){
            Integer result = 0;
            for(int i = 0; i<items.size(); i++)
                if(checkedStates.get(i))
                    result++;
            return result;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return itemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled cell carries its ViewHolder in its tag, so the findViewById lookups
            // happen only when a cell is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_gallary, null);
                holder = new ViewHolder();
                holder.switchIcon = (ImageView)view.findViewById(R.id.iv_switch);
                holder.image = (ImageView) view.findViewById(R.id.iv_img);
                holder.overlay = (ImageView) view.findViewById(R.id.picture1);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            try {
                // The selection look is redrawn from checkedStates because a recycled view may
                // still show another position's state; the switch icon and a dark translucent
                // overlay mark a selected cell.
                final boolean state = checkedStates.get(i);
                Log.e("state",""+state);
                if (state){
                    holder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                    holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
                } else {
                    holder.switchIcon.setBackgroundResource(0);
                    holder.overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                final ViewHolder currentHolder = holder;
                imageLoader.displayImage("file://"+items.get(i).path, holder.image, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        super.onLoadingComplete(s, view, bitmap);
                        currentHolder.image.setImageBitmap(scaleBitmap(bitmap, 200, true));
                    }
                });

                // The listener captures position i and this holder; each getView call sets a new
                // one, so a recycled cell toggles the position it shows now.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean state = checkedStates.get(i);
                        if(state) {
                            currentHolder.switchIcon.setBackgroundResource(0);
                            currentHolder.overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }
                        if(!state) {
                            currentHolder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                            currentHolder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
                        }
                        checkedStates.put(i, !state);

                        // The bottom bar with cancel and recover stays visible while at least one
                        // cell is selected.
                        if (countSelected() > 0) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (Exception err) {
                err.printStackTrace();
            }
            AppState.state = 1;
            return view;

        }
    }
}
