/*
 * Lists document and archive files found inside hidden folders of external storage and copies the
 * ones the user picks into a recovery folder. onCreateView sets up the image loader and calls
 * bindViews, which binds the views and starts scanInBackground. The background step walks storage
 * through findFolders; back on the UI thread, scanFiles filters each folder's direct files by
 * extension into the files list, hands that list to FileListAdapter and wires the cancel and
 * recover buttons. Tapping a row flips its flag in the adapter's selection, which shows or hides
 * the bottom bar, and recover runs RecoverTask on the selected paths. The fields files, folders,
 * adapter and the bound views are shared by every step, so bindViews must run before any scan.
 */
package bullshit.dontopen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FileRecoveryFragment extends Fragment{
    private DisplayImageOptions displayOptions;
    /**
     * Built once, when the class loads, from the external storage root. The trailing slash lets
     * RecoverTask append a bare file name to it.
     */
    public static final String recoverDir=Environment.getExternalStorageDirectory()+"/DataRecovery/";
    /**
     * Matching files shown in the list; each scan replaces this list rather than clearing it.
     */
    ArrayList<VideoItem> files=new ArrayList<VideoItem>();
    /**
     * Hidden folders found by findFolders, which adds to this field directly instead of to a local
     * list.
     */
    ArrayList<VideoItem> folders=new ArrayList<>();
    FileListAdapter adapter;
    ListView listView;
    TextView cancelText,recoverText;
    LinearLayout noDataLayout;
    LinearLayout bottomLayout;
    View rootView;
    /**
     * Stays null until RecoverTask.onPreExecute creates the dialog.
     */
    ProgressDialog progressDialog=null;
    ImageLoader imageLoader;

    /**
     * Returns true without touching anything when both paths are the same file path; otherwise it
     * overwrites the destination in 1024-byte chunks. The stream objects are closed by
     * try-with-resources even when a read or write throws, and the IOException still reaches the
     * caller.
     */
    private boolean copyFile(File source,File destination) throws IOException {

        if(source.getAbsolutePath().equals(destination.getAbsolutePath()))return true;
        try (InputStream in=new FileInputStream(source);
             OutputStream out=new FileOutputStream(destination)) {

            byte[] buf=new byte[1024];
            int len;

            // The loop ends when read returns -1 at end of file.
            while ((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
        }
        return true;
    }
    /**
     * Creates recoverDir and any missing parents when it is absent. The mkdirs result is not
     * checked, so a directory that could not be made shows up later as copies counted in
     * RecoverTask's failed total.
     */
    public void createRecoveryDir(){
        File dir=new File(recoverDir);
        if(!(dir.exists() && dir.isDirectory())){
            try{
                dir.mkdirs();
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            System.out.println("Directory exist");
        }
    }

    /**
     * Copies each selected file into recoverDir under its file name, prefixed when the batch has
     * already taken it, showing "done/total" progress in a dialog.
     */
    public class RecoverTask extends AsyncTask<Void, String, Void>{

        /**
         * Absolute paths taken from adapter.getSelectedPaths, copied in list order.
         */
        ArrayList<String> paths;
        /**
         * Copies that threw; read in onPostExecute to choose the toast text.
         */
        int failed=0;
        public RecoverTask(ArrayList<String> paths) {
            this.paths=paths;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int maxProgress=paths.size();
            int progress=0;
            // Tracks only the names used in this batch, so a file left in recoverDir by an earlier
            // run with the same name is overwritten.
            HashSet<String> names=new HashSet<>();
            for (int i=0;i<paths.size();i++){
                File file=new File(paths.get(i));
                // A name already taken in this batch gets a "1_", "2_"... prefix.
                String name=file.getName();
                // Example: three files named a.txt become a.txt, 1_a.txt and 2_a.txt; the third
                // tries 1_a.txt first, finds it taken, then takes 2_a.txt.
                for (int n=1;!names.add(name);n++) name=n+"_"+file.getName();
                // A failed copy is logged and counted; the rest of the files are still attempted.
                try {
                    copyFile(file, new File(recoverDir + name));
                }catch (IOException e){
                    e.printStackTrace();
                    failed++;
                }
                progress++;
                // Published after every file, whether its copy succeeded or not, so the count runs
                // from 1/N to N/N.
                publishProgress(progress+"/"+maxProgress);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; any exception while building or showing
            // the dialog is swallowed so the copy still starts.
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Recover Files... ");
                progressDialog.show();
            }catch (Exception e){}
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The count comes first, giving for example "3/10 Recover Files... ".
            progressDialog.setMessage(values[0]+" Recover Files... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Hides the bottom bar and rebinds the adapter to the same files, so the list
                // stays but every row shows unselected again.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){}
            bottomLayout.setVisibility(View.GONE);
            listView.setAdapter(adapter);
            // A fresh array drops all selected flags; setFiles then calls notifyDataSetChanged so
            // the rows redraw.
            adapter.selection=new SparseBooleanArray();
            adapter.setFiles(files);

            // With 2 of 5 copies failing, the toast reads "2/5 Files Could Not Be Recovered!";
            // with none failing it shows the success text.
            Toast.makeText(getActivity(),failed>0 ? failed+"/"+paths.size()+" Files Could Not Be Recovered!" : "Files Recover Done!Please Check DataRecovery Folder On Your InternalStorage.",Toast.LENGTH_LONG).show();
            showInterstitialAd();
        }
    }

    /**
     * Creates the shared request and ad object on MainActivity.app only when they are missing,
     * then starts a load unless one is already loading or loaded. showInterstitialAd reads the
     * same fields, so the ad loaded here is the one shown later.
     */
    private void loadInterstitialAd(){
        if(MainActivity.app.adRequest==null){
            MainActivity.app.adRequest=new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        }
        if(MainActivity.app.interstitialAd==null){
            MainActivity.app.interstitialAd=new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        if(MainActivity.app.interstitialAd.isLoading() || MainActivity.app.interstitialAd.isLoaded()){
        }else{
            MainActivity.app.interstitialAd.loadAd(MainActivity.app.adRequest);
        }
    }
    /**
     * Never calls loadAd; it shows an ad only once a load started by loadInterstitialAd has
     * finished, and otherwise does nothing.
     */
    private void showInterstitialAd(){
        if(MainActivity.app.adRequest==null){
            MainActivity.app.adRequest=new AdRequest.Builder().build();
        }
        if(MainActivity.app.interstitialAd==null){
            MainActivity.app.interstitialAd=new InterstitialAd(getContext().getApplicationContext());
            MainActivity.app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }
        if(MainActivity.app.interstitialAd.isLoaded()){
            MainActivity.app.interstitialAd.show();
        }
    }
    // Recursively collects hidden folders (except ".thumbnails") below the given path
    public ArrayList<VideoItem> findFolders(String rootspath) {

        int i=0;
        File root=new File(rootspath);
        File[] list;
        if((root.exists() && root.isDirectory())){
            list=root.listFiles();
            if(list!=null){

                // Each recursive call adds to the same folders field and returns it, so the caller
                // must reset folders first, as scanInBackground does.
                for (File file:list) {
                    if(file.isDirectory()){
                        // For example "/sdcard/.cache" is listed while ".thumbnails" is not;
                        // folders without the hidden flag are skipped but still searched.
                        if((file.isHidden()) && !(file.getName().equals(".thumbnails"))){
                            VideoItem item=new VideoItem();
                            item.folderPath=file.getAbsolutePath();
                            folders.add(item);
                        }
                        // Recurses into every subdirectory, including ".thumbnails" and non-hidden
                        // ones, so a hidden folder nested at any depth is also found.
                        findFolders(file.getAbsolutePath());
                    }else {
                        i++;
                    }
                }
            }
        }
        return folders;
    }
    /**
     * Swaps in empty lists and a new, empty adapter before scanning, so the list shows nothing
     * until the scan finishes.
     */
    public void loadFiles(){
        files=new ArrayList<VideoItem>();
        folders=new ArrayList<VideoItem>();
        adapter=new FileListAdapter(getActivity());
        listView.setAdapter(adapter);
        scanInBackground();

    }
    /**
     * Looks the views up in v, so it must run after the layout is inflated; every later method
     * uses these fields. It also starts the ad load and the first scan.
     */
    public void bindViews(View v){
        listView =(ListView)v.findViewById(R.id.list_allfile);
        bottomLayout=(LinearLayout)v.findViewById(R.id.lay_bottom);
        cancelText=(TextView)v.findViewById(R.id.text_cancel);
        recoverText=(TextView)v.findViewById(R.id.text_recover);
        noDataLayout =(LinearLayout)v.findViewById(R.id.lay_nodatafound);

        adapter=new FileListAdapter(getActivity());
        listView.setAdapter(adapter);

        loadInterstitialAd();
        scanInBackground();
    }

    /**
     * Scans storage for hidden folders off the UI thread, then runs scanFiles, which reads only
     * from folders, on it. The tasks run one at a time, so a later scan starts after an earlier
     * one ends and shows only its own folders.
     */
    void scanInBackground() {
        new AsyncTask<Void, Void, ArrayList<VideoItem>>() {
            @Override
            protected ArrayList<VideoItem> doInBackground(Void... params) {
                folders = new ArrayList<>();
                return findFolders(Environment.getExternalStorageDirectory().getPath());
            }

            @Override
            protected void onPostExecute(ArrayList<VideoItem> found) {
                // Skips the results once the fragment is detached, because scanFiles uses
                // getActivity and the bound views.
                if (isAdded()) {
                    folders = found;
                    files = new ArrayList<>();
                    scanFiles();
                }
            }
        }.execute();
    }

    public void scanFiles(){
        // Six groups of three extensions. The k-th comma-separated entry of the saved "otherfile"
        // preference selects group k when it equals "true", so "true,false,true" selects
        // "apk,zip,txt" and "php,rar,tar".
        CharSequence[] otherList={"apk,zip,txt","c,pdf,cpp","php,rar,tar","java,doc,htc","7z,arc,boo","tcl,vcs,c++"};
        for (int i=0;i<folders.size();i++){
            File root=new File(folders.get(i).folderPath);
            File[] fileList=root.listFiles();
            if(fileList!=null){
                for (File file:fileList){
                    if(file!=null){
                        if(file.isFile()){
                            //file find with file extension
                            if(!PreferenceHelper.getString(getActivity(),"otherfile").equals("")){
                                ArrayList<String> selectList=new ArrayList<>();
                                String selectedItems=PreferenceHelper.getString(getActivity(),"otherfile");
                                String[] items=selectedItems.split(",");

                                for (int k=0;k<items.length;k++) {
                                    if(items[k].equals("true")){
                                        selectList.add(String.valueOf(otherList[k]));
                                    }
                                }

                                for (int l=0;l<selectList.size();l++){
                                    String[] exts=selectList.get(l).toString().split(",");
                                    for (String ext:exts){
                                        // endsWith is case-sensitive, so "REPORT.PDF" does not
                                        // match "pdf".
                                        if(file.getName().endsWith("."+ext)){
                                            Log.e("folder name","" + file.getName());
                                            VideoItem item = new VideoItem();
                                            item.name = file.getName();
                                            // Integer division rounds down: 1,500,000 bytes gives
                                            // 1, and 900,000 bytes gives 0, which the adapter
                                            // shows as an empty size.
                                            item.sizeMb = file.length() / (1024 * 1024);
                                            item.path = file.getAbsolutePath();
                                            files.add(item);
                                        }
                                    }
                                }
                            }else{
                                // Fallback set of thirteen extensions; 7z, arc, boo, tcl and vcs
                                // from otherList are matched only when chosen in the preference.
                                if (file.getName().endsWith(".txt") || file.getName().endsWith(".doc") ||
                                        file.getName().endsWith(".pdf")
                                        || file.getName().endsWith(".rar")
                                        || file.getName().endsWith(".apk")
                                        || file.getName().endsWith(".c") ||
                                        file.getName().endsWith(".cpp") ||
                                        file.getName().endsWith(".php") ||
                                        file.getName().endsWith(".tar") ||
                                        file.getName().endsWith(".java")||
                                        file.getName().endsWith(".htc")||
                                        file.getName().endsWith(".c++")||
                                        file.getName().endsWith(".zip")) {
                                    Log.e("folder name","" + file.getName());
                                    VideoItem item = new VideoItem();
                                    item.name = file.getName();
                                    item.sizeMb = file.length() / (1024 * 1024);
                                    item.path = file.getAbsolutePath();
                                    files.add(item);
                                }
                            }
                        }
                    }
                }
            }

        }

        // Either the list or the no-data layout is visible, never both.
        if(files.size()>0){
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setFiles(files);
        }else {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        // Both listeners are set again on every scan; setOnClickListener keeps only the latest
        // one, so taps are not handled twice.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel clears every selection and hides the bar, but keeps the scanned files in
                // the list.
                listView.setAdapter(adapter);
                adapter.selection=new SparseBooleanArray();
                adapter.setFiles(files);
                bottomLayout.setVisibility(View.GONE);

                showInterstitialAd();
            }
        });
        recoverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens when no row is selected. The directory is created before the
                // task starts so each copy has a target folder.
                if(adapter!=null){
                    ArrayList<String> selectedPath=adapter.getSelectedPaths();
                    if(selectedPath.size()>0){
                        createRecoveryDir();
                        new RecoverTask(selectedPath).execute();
                        showInterstitialAd();
                    }

                }
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_musifile, container, false);

        // The shared loader is initialised before bindViews, so it is ready when rows are bound.
        imageLoader=ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        displayOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_photo_back)
                .showImageForEmptyUri(R.drawable.iv_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisk(true)
                .build();
        bindViews(rootView);
        return rootView;
    }
    /**
     * Keeps its own list, which setFiles fills with copies of the entries. Selection flags are
     * keyed by row position, not by file, so callers replace selection before loading a new list,
     * as onPostExecute and the cancel handler do.
     */
    public class FileListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private Activity activity;
        private ArrayList<VideoItem> files=new ArrayList<VideoItem>();
        public int maxVisible=15;
        SparseBooleanArray selection;

        public FileListAdapter(Activity activity) {
            this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity=activity;
            selection=new SparseBooleanArray();
        }
        public VideoItem getFileAt(int position){
            return files.get(position);
        }
        /**
         * Walks the rows in order and collects the paths of flagged ones; with rows 0 and 2 of
         * three flagged, it returns the paths of those two rows.
         */
        public ArrayList<String> getSelectedPaths(){
            ArrayList<String> paths=new ArrayList<String>();
            for(int i=0;i<files.size();i++){
                if(selection.get(i)){
                    paths.add(files.get(i).path);
                }
            }

            return paths;
        }
        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * appear only after another call; notifyDataSetChanged then redraws the rows.
         */
        public void setFiles(List<VideoItem>files){
            try {
                this.files.clear();
                this.files.addAll(files);
            }catch (Exception e){
                e.printStackTrace();
            }

            notifyDataSetChanged();
        }

        /**
         * Counts flagged rows among the current ones; the click handler uses it to decide whether
         * to show the bottom bar.
         */
        public Integer getSelectedCount(){
            Integer count=0;
            for(int i=0;i<files.size();i++){
                if(selection.get(i)){
                    count++;
                }
            }
            return count;
        }
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return getFileAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered; its subviews are cached
            // in a ViewHolder stored as the view's tag.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.list_item_allfile, null);

                holder=new ViewHolder();

                holder.nameText=(TextView)convertView.findViewById(R.id.text_filename);
                holder.sizeText=(TextView)convertView.findViewById(R.id.text_size);
                holder.switchIcon=(ImageView)convertView.findViewById(R.id.iv_switch);
                holder.thumbnail=(ImageView)convertView.findViewById(R.id.iv_img);
                holder.switchLayout=(RelativeLayout)convertView.findViewById(R.id.lay_switch);
                convertView.setTag(holder);

            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            try{
                boolean state=selection.get(position);
                Log.e("state",state+"");
                // A selected row gets the switch_off drawable and an unselected one gets
                // switch_on; the click handler below uses the same mapping, so the icon stays in
                // step after a tap.
                if(state){
                    holder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                }else{
                    holder.switchIcon.setBackgroundResource(R.drawable.switch_on);
                }
                holder.nameText.setText(files.get(position).name);
                // Size text is set only when the file is at least 1 MB; a smaller one clears it.
                if(files.get(position).sizeMb>0){
                    holder.sizeText.setText(String.valueOf(files.get(position).sizeMb)+" MB");
                }else{
                    holder.sizeText.setText("");
                }
                // Reset on every bind because a recycled view keeps the previous row's background;
                // any extension not named below falls through to the text icon.
                holder.thumbnail.setBackgroundResource(R.drawable.iv_photo_back);
                if(files.get(position).name.endsWith(".apk")){
                    holder.thumbnail.setBackgroundResource(R.drawable.apk);
                }
                else if(files.get(position).name.endsWith(".pdf")){
                    holder.thumbnail.setBackgroundResource(R.drawable.pdf);
                }
                else if(files.get(position).name.endsWith(".zip") || files.get(position).name.endsWith(".rar")
                        || files.get(position).name.endsWith(".tar")){
                    holder.thumbnail.setBackgroundResource(R.drawable.zip);
                }
                else{
                    holder.thumbnail.setBackgroundResource(R.drawable.text);
                }
                // A separate local is needed because holder is assigned in two branches and so
                // cannot be captured by the anonymous listener.
                ViewHolder clickHolder=holder;
                // Replaced on every bind, so a recycled view toggles the row it now shows, not the
                // one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean state=selection.get(position);

                        if(state){
                            clickHolder.switchIcon.setBackgroundResource(R.drawable.switch_on);
                        }
                        if(!state){
                            clickHolder.switchIcon.setBackgroundResource(R.drawable.switch_off);
                        }
                        // Flips the stored flag after the icon is updated, then shows the bar
                        // while at least one row stays selected.
                        selection.put(position,!state);
                        if(getSelectedCount()>0){
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else{
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                });
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            // Sets the shared GalleryState.state to 4 each time a row is bound.
            GalleryState.state=4;
            return convertView;
        }
        /**
         * Holds a row's subviews so getView can skip findViewById calls when it reuses a view.
         */
        public class ViewHolder{
            TextView nameText;
            TextView sizeText;
            ImageView switchIcon;
            ImageView thumbnail;
            RelativeLayout switchLayout;
        }
    }

}
