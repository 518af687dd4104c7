/*
 * Lets the user choose, for each of four recovery tabs, which groups of file extensions are
 * enabled, and stores each tab's choice through PreferenceHelper as a comma-separated list of
 * booleans. Each row opens a fresh multi-choice dialog seeded from the stored list. Its Ok button
 * shows a progress dialog and, one second later, saves the list, asks the static pager in
 * MainTabsFragment to reload that tab, returns RESULT_OK with the tab index in the string extra
 * "id", and finishes. Ad objects live on the MyApp application object so they outlast this
 * activity: the interstitial is loaded in onCreate and onResume and shown only once loaded. Share
 * and rate rows and menu items open a share chooser, a rating dialog or store pages.
 */
package peltavel.deleteddatarecovery;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bullshit.dontopen.FileRecoveryFragment;
import bullshit.dontopen.MainTabsFragment;
import bullshit.dontopen.MusicFileFragment;
import bullshit.dontopen.PhotoRecoverFragment;
import bullshit.dontopen.PreferenceHelper;
import bullshit.dontopen.RecoverVideoFragment;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;
import angtrim.com.fivestarslibrary.ReviewListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Settings screen for choosing which file-extension groups each recovery tab scans. The rating
 * dialog's review callbacks are left empty.
 */
public class SettingActivity extends AppCompatActivity implements NegativeReviewListener, ReviewListener {

    Toolbar toolbar;
    LinearLayout imageLayout, musicLayout, videoLayout, otherFilesLayout, shareLayout, rateLayout;
    /**
     * One field is shared by all four dialogs: pressing Ok assigns it and the delayed action
     * dismisses it, so it always points to the latest progress dialog.
     */
    ProgressDialog progressDialog;
    ImageLoader imageLoader;
    ImageView photoView1, photoView2, photoView3;

    /**
     * Assigned in onCreate before any ad or view setup, because loadInterstitialAd and
     * showInterstitialAd dereference it directly.
     */
    private MyApp app = null;
    /**
     * Built in initViews: a placeholder for loading and empty URIs, RGB_565 bitmaps (2 bytes per
     * pixel) and both memory and disk caching.
     */
    private DisplayImageOptions displayOptions;

    // Zoom animations for the photo previews
    private Runnable photoView1Animation = new Runnable() {
        @Override
        public void run() {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
            Animation shakeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
            photoView1.startAnimation(shake);
            photoView1.startAnimation(shakeIn);
        }
    };

    private Runnable photoView2Animation = new Runnable() {
        @Override
        public void run() {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
            Animation shakeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
            photoView2.startAnimation(shake);
            photoView2.startAnimation(shakeIn);
        }
    };

    private Runnable photoView3Animation = new Runnable() {
        @Override
        public void run() {
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
            Animation shakeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in_out);
            photoView3.startAnimation(shake);
            photoView3.startAnimation(shakeIn);
        }
    };

    /**
     * Sends a plain-text share intent whose body is this app's store link, built from
     * getPackageName(), and wraps it in a chooser so the user picks the target app.
     */
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // With this flag, the chosen share activity is cleared from this task when the task is
        // reset, so returning to the app does not land back in it.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT,
                "Download Media Deleted Recovery Application");
        share.putExtra(
                Intent.EXTRA_TEXT,
                "Please download this application:\nhttp://play.google.com/store/apps/details?id="
                        + getPackageName());
        startActivity(Intent.createChooser(share, "Share link!"));
    }
    /**
     * Creates the shared request and the interstitial on first use and stores them on MyApp. It
     * only starts a load, and never shows anything.
     */
    private void loadInterstitialAd() {
        if (app.adRequest == null) app.adRequest = new AdRequest.Builder().build();
        if (app.interstitialAdFourth == null)
        {
            app.interstitialAdFourth = new InterstitialAd(getApplicationContext());
            app.interstitialAdFourth.setAdUnitId(getResources().getString(R.string.full));
        }
        // Skipped while a load is running or an ad is ready, so repeated calls from onCreate and
        // onResume never stack up loads.
        if (!app.interstitialAdFourth.isLoading() && !app.interstitialAdFourth.isLoaded())
            app.interstitialAdFourth.loadAd(app.adRequest);
    }

    private void showInterstitialAd() {
        if (app.adRequest == null) app.adRequest = new AdRequest.Builder().build();
        if (app.interstitialAdFourth == null) {
            app.interstitialAdFourth = new InterstitialAd(getApplicationContext());
            app.interstitialAdFourth.setAdUnitId(getResources().getString(R.string.full));
        }

        // If the ad has not finished loading, nothing is shown and no new load starts here; the
        // next onResume starts one.
        if (app.interstitialAdFourth.isLoaded())
            app.interstitialAdFourth.show();
    }

    @Override
    public void onNegativeReview(int stars) {

    }

    @Override
    public void onReview(int stars) {

    }

    /**
     * Returns true only when there is an active network and it reports connected or connecting; a
     * null active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Looks up views in the inflated layout, so it must run after setContentView; onCreate calls
     * it last.
     */
    public void initViews()
    {

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_photo_back)
                .showImageForEmptyUri(R.drawable.iv_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisk(true)
                .build();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar up-navigation returns RESULT_OK with no intent, so unlike the dialog
                // actions it carries no "id" extra.
                setResult(RESULT_OK);
                finish();
            }
        });

        imageLayout = (LinearLayout) findViewById(R.id.lay_img);
        videoLayout = (LinearLayout) findViewById(R.id.lay_videos);
        musicLayout = (LinearLayout) findViewById(R.id.lay_music);
        otherFilesLayout = (LinearLayout) findViewById(R.id.lay_otherfiles);
        shareLayout = (LinearLayout) findViewById(R.id.lay_share);
        rateLayout = (LinearLayout) findViewById(R.id.lay_rate);

        setClickListeners();

        // The key is spelled "iamge" here and in createImageDialog; both spellings must stay
        // identical or they address different entries.
        Log.e("preference image value", "" + PreferenceHelper.getString(getApplicationContext(), "iamge"));
    }


    /**
     * Each row builds a new dialog on every click, so every opening re-reads the stored selection
     * instead of reusing old checkbox state.
     */
    public void setClickListeners()
    {
        imageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
             createImageDialog().show();
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createVideoDialog().show();
            }
        });
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMusicDialog().show();
            }
        });
        otherFilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                createOtherFilesDialog().show();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loop overwrites accountName on each pass, so it ends with the last Google
                // account returned. With no accounts it keeps its initial value.
                String accountName = "";
                Account[] accountsGmailIds = AccountManager.get(SettingActivity.this).getAccountsByType("com.google");
                for (Account account : accountsGmailIds) {
                    accountName = account.name;
                }
                // Builds the library rating dialog with that account name and registers this
                // activity for both review callbacks, whose bodies are empty here.
                new FiveStarsDialog(SettingActivity.this, accountName)
                        .setTitle("Deleted Data Recovery")
                        .setRateText("Rate this app")
                        .setForceMode(false)
                        .setUpperBound(2)
                        .setNegativeReviewListener(SettingActivity.this)
                        .setReviewListener(SettingActivity.this)
                        .showAfter(0);
            }
        });
    }


    /**
     * Builds the photo-tab dialog. Position i in words matches position i in the stored list, so
     * the two must keep the same order and length. The Ok listener reads the imageDialogAction
     * field only when clicked, which works because the field is assigned further down before the
     * dialog is returned. Each call replaces that field.
     */
    public Dialog createImageDialog()
    {
        // Seven groups, so a saved list has seven entries. Reordering or inserting groups changes
        // what previously saved values mean.
        final CharSequence []words ={"jpg,jpeg,gif","png,pmg,pgf","apx,apng,pic","cpc,cpg,cps","jp2,jpc,jps","wbmp,wbz,webp","xcf,xpm,yuv"};
        // One array serves as the dialog's initial state, the toggle listener's target and the
        // save action's source, so changes made in the dialog reach the saved string.
        final boolean []checkedItems = new boolean[words.length];

        // If nothing is stored yet, every group starts checked.
        if(PreferenceHelper.getString(getApplicationContext(),"iamge").equals(""))
        {
            if (words.length > 0)
            {
                for (int i = 0; i < words.length; i++)
                    checkedItems[i] = true;
            }
        }
        else
        {
            // Parses the saved list back by position. For example,
            // "true,false,true,true,true,true,true" leaves only group 1 unchecked. Boolean.valueOf
            // yields true only for "true", ignoring case, and false for anything else.
            String []iam=PreferenceHelper.getString(getApplicationContext(),"iamge").split(",");
            Log.e("words size",""+iam.length);
            if(iam.length>0)
            {
                for(int i=0;i<iam.length;i++)
                {
                    checkedItems[i] = Boolean.valueOf(iam[i]);
                    Log.e("boolean value",""+checkedItems[i]);
                }
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The listener copies each toggle into checkedItems, so the array always matches what is
        // on screen.
        alert.setTitle("Select").setMultiChoiceItems(words, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked)
                {
                    Log.e("ischecked123", "" + isChecked);
                    checkedItems[which] = true;
                } else {
                    checkedItems[which] = false;
                }
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is indeterminate and cannot be cancelled. The save runs
                // after 1000 ms on this thread's Handler, and the chooser dialog closes at once.
                progressDialog = ProgressDialog.show(SettingActivity.this, "", "Loading...", true, false);
                new Handler().postDelayed(imageDialogAction, 1000);

                dialog.dismiss();
            }
        });

        // Saves the selection, refreshes the photo tab and closes the settings
        imageDialogAction = new Runnable() {
            @Override
            public void run() {
                // Joins the flags with commas and no trailing comma. For example, all checked
                // except index 1 gives "true,false,true,true,true,true,true".
                String nfs="";
                for(int i=0;i<words.length;i++)
                {
                    if(i==words.length-1)
                        nfs=nfs+String.valueOf(checkedItems[i]);
                    else
                        nfs=nfs+String.valueOf(checkedItems[i])+",";
                }
                PreferenceHelper.setString(getApplicationContext(), "iamge", nfs);

                try
                {
                    // Fetches the pager's fragment at position 0 and casts it, which assumes tab 0
                    // is the photo tab. Any failure, including a wrong cast, is only logged, so
                    // the result is still set and the activity still finishes.
                    PhotoRecoverFragment prf = (PhotoRecoverFragment) MainTabsFragment.pagerAdapter.instantiateItem(MainTabsFragment.viewPager, 0);
                    if (prf != null) prf.loadFiles();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                Intent intent = new Intent();
                // Carries the tab index as a string: "0" for photos, "1" for videos, "2" for
                // music, "3" for other files.
                intent.putExtra("id","0");
                setResult(RESULT_OK, intent);
                finish();
                progressDialog.dismiss(); }
        };

        return alert.create();
    }

    /**
     * Null until createImageDialog first runs, and replaced on each call. The Ok button posts
     * whatever it holds at click time.
     */
    Runnable imageDialogAction = null;


    /**
     * Same scheme as the image dialog, stored under "video". Index and "id" are 1.
     */
    public Dialog createVideoDialog()
    {
        // Seven video groups, and their order matches the order of entries stored under "video".
        final CharSequence []words ={"3g2,3gp,avi","mpg,mp4,mpv","vp6,vob,vp7","3gp2,3gpp,m21","m2p,mvd,mve","zm2,zm3,zmv","veg,vep,vf"};
        final boolean []checkedItems = new boolean[words.length];

        if(PreferenceHelper.getString(getApplicationContext(),"video").equals(""))
        {
            if (words.length > 0)
            {
                for (int i = 0; i < words.length; i++)
                    checkedItems[i] = true;
            }
        }
        else
        {
            // Same parsing as the image dialog. An entry that is not "true" leaves its group
            // unchecked.
            String []iam=PreferenceHelper.getString(getApplicationContext(),"video").split(",");
            Log.e("words size",""+iam.length);
            if(iam.length>0)
            {
                for(int i=0;i<iam.length;i++)
                {
                    checkedItems[i] = Boolean.valueOf(iam[i]);
                    Log.e("boolean value",""+checkedItems[i]);
                }
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Select").setMultiChoiceItems(words, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked)
                {
                    Log.e("ischecked123", "" + isChecked);
                    checkedItems[which] = true;
                } else {
                    checkedItems[which] = false;
                }
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = ProgressDialog.show(SettingActivity.this, "", "Loading...", true, false);
                // The video action is read from its field at click time, as in the image dialog.
                new Handler().postDelayed(videoDialogAction, 1000);

                dialog.dismiss();
            }
        });

        // Saves the selection, refreshes the video tab and closes the settings
        videoDialogAction = new Runnable() {
            @Override
            public void run() {


                // Builds the same comma-joined boolean string, with one entry per video group.
                String nfs="";
                for(int i=0;i<words.length;i++)
                {
                    if(i==words.length-1)
                        nfs=nfs+String.valueOf(checkedItems[i]);
                    else
                        nfs=nfs+String.valueOf(checkedItems[i])+",";
                }
                PreferenceHelper.setString(getApplicationContext(), "video", nfs);

                try
                {
                    // Position 1 must hold the video fragment, because the cast depends on it.
                    // Failures are logged and the activity still finishes.
                    RecoverVideoFragment rvf = (RecoverVideoFragment) MainTabsFragment.pagerAdapter.instantiateItem(MainTabsFragment.viewPager, 1);
                    if (rvf != null) rvf.loadVideos();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                Intent intent = new Intent();
                intent.putExtra("id","1");
                setResult(RESULT_OK, intent);
                finish();
                progressDialog.dismiss(); }
        };

        return alert.create();
    }

    /**
     * Null until createVideoDialog runs, and replaced on each call.
     */
    Runnable videoDialogAction = null;

    /**
     * Same scheme as the image dialog, stored under "music". Index and "id" are 2.
     */
    public Dialog createMusicDialog()
    {
        // Seven music groups, stored in this order under "music".
        final CharSequence []words ={"3ga,4mp,8svx","mp2,mp3,mpa","sng,sou,vox","a2m,aa,aa3","acd-zip,acm,act","xspf,zpl,zvd","uax,ult,uni"};
        final boolean []checkedItems = new boolean[words.length];
        if(PreferenceHelper.getString(getApplicationContext(),"music").equals(""))
        {
            if (words.length > 0)
            {
                for (int i = 0; i < words.length; i++)
                    checkedItems[i] = true;
            }
        }
        else
        {
            // Same parsing as the image dialog, applied to the "music" entry.
            String []iam=PreferenceHelper.getString(getApplicationContext(),"music").split(",");
            Log.e("words size",""+iam.length);
            if(iam.length>0)
            {
                for(int i=0;i<iam.length;i++)
                {
                    checkedItems[i] = Boolean.valueOf(iam[i]);
                    Log.e("boolean value",""+checkedItems[i]);
                }
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Select").setMultiChoiceItems(words, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked)
                {
                    Log.e("ischecked123", "" + isChecked);
                    checkedItems[which] = true;
                } else {
                    checkedItems[which] = false;
                }
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = ProgressDialog.show(SettingActivity.this, "", "Loading...", true, false);
                // Posts the current musicDialogAction after one second, then closes the chooser.
                new Handler().postDelayed(musicDialogAction, 1000);
                dialog.dismiss();
            }
        });

        // Saves the selection, refreshes the music tab and closes the settings
        musicDialogAction = new Runnable() {
            @Override
            public void run() {

                // Builds the same comma-joined boolean string, with one entry per music group.
                String nfs="";
                for(int i=0;i<words.length;i++)
                {
                    if(i==words.length-1)
                        nfs=nfs+String.valueOf(checkedItems[i]);
                    else
                        nfs=nfs+String.valueOf(checkedItems[i])+",";
                }
                PreferenceHelper.setString(getApplicationContext(), "music", nfs);

                try
                {
                    // Position 2 is expected to be the music fragment. It is reloaded through
                    // refresh(), unlike the load methods the other tabs use.
                    MusicFileFragment mff = (MusicFileFragment) MainTabsFragment.pagerAdapter.instantiateItem(MainTabsFragment.viewPager, 2);
                    if (mff != null) mff.refresh();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                Intent intent = new Intent();
                intent.putExtra("id","2");
                setResult(RESULT_OK, intent);
                finish();
                progressDialog.dismiss(); }
        };

        return alert.create();
    }

    /**
     * Null until createMusicDialog runs, and replaced on each call.
     */
    Runnable musicDialogAction = null;
    /**
     * Same scheme as the image dialog, stored under "otherfile", but with six groups. Index and
     * "id" are 3.
     */
    public Dialog createOtherFilesDialog()
    {
        // Only six groups here, so a saved "otherfile" list has six entries.
        final CharSequence []words ={"apk,zip,txt","c,pdf,cpp","php,rar,tar","java,doc,htc","7z,arc,boo","tcl,vcs,c++"};
        final boolean []checkedItems = new boolean[words.length];
        if(PreferenceHelper.getString(getApplicationContext(),"otherfile").equals(""))
        {
            if (words.length > 0)
            {
                for (int i = 0; i < words.length; i++)
                    checkedItems[i] = true;
            }
        }
        else
        {
            // Same parsing as the image dialog, applied to the "otherfile" entry.
            String []iam=PreferenceHelper.getString(getApplicationContext(),"otherfile").split(",");
            Log.e("words size",""+iam.length);
            if(iam.length>0)
            {
                for(int i=0;i<iam.length;i++)
                {
                    checkedItems[i] = Boolean.valueOf(iam[i]);
                    Log.e("boolean value",""+checkedItems[i]);
                }
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Select").setMultiChoiceItems(words, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked)
                {
                    Log.e("ischecked123", "" + isChecked);
                    checkedItems[which] = true;
                } else {
                    checkedItems[which] = false;
                }
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = ProgressDialog.show(SettingActivity.this, "", "Loading...", true, false);
                // Posts the current otherFilesDialogAction after one second, then closes the
                // chooser.
                new Handler().postDelayed(otherFilesDialogAction, 1000);
                dialog.dismiss();
            }
        });

        // Saves the selection, refreshes the other files tab and closes the settings
        otherFilesDialogAction = new Runnable() {
            @Override
            public void run() {


                // Builds the same comma-joined string, here with six entries.
                String nfs="";
                for(int i=0;i<words.length;i++)
                {
                    if(i==words.length-1)
                        nfs=nfs+String.valueOf(checkedItems[i]);
                    else
                        nfs=nfs+String.valueOf(checkedItems[i])+",";
                }
                PreferenceHelper.setString(getApplicationContext(), "otherfile",nfs);

                try
                {
                    // Position 3 is expected to be the other-files fragment.
                    FileRecoveryFragment frf = (FileRecoveryFragment) MainTabsFragment.pagerAdapter.instantiateItem(MainTabsFragment.viewPager, 3);
                    if (frf != null) frf.loadFiles();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                Intent intent = new Intent();
                intent.putExtra("id","3");
                setResult(RESULT_OK, intent);
                finish();
                // Of the four dialog actions, only this one tries the interstitial, after
                // finish(). It shows only if the ad has already loaded.
                showInterstitialAd();
                progressDialog.dismiss(); }
        };

        return alert.create();
    }

    /**
     * Null until createOtherFilesDialog runs, and replaced on each call.
     */
    Runnable otherFilesDialogAction = null;

    /**
     * Going back leaves with the out/in transition animations and tries to show the interstitial.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.out,R.anim.in);
        showInterstitialAd();
    }

    /**
     * Order matters: the layout is inflated first, then app is set (the ad code needs it), then
     * the ads are handled, then initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        app = (MyApp)getApplication();
        try
        {
            NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView);


            // When offline, the native ad view is hidden and neither ad is requested.
            if(isNetworkAvailable())
            {
                adView.setVisibility(View.VISIBLE);

                // The request object is created once and kept on MyApp, so every screen reuses it.
                if (app.adRequest == null)
                    app.adRequest = new AdRequest.Builder().build();

                adView.loadAd(app.adRequest);

                loadInterstitialAd();
            }
            else
            {
                adView.setVisibility(View.GONE);
            }
        }
        catch(NullPointerException e)
        {
            // A NullPointerException or NoSuchMethodError from ad setup is only logged, so
            // initViews still runs and the screen stays usable.
            e.printStackTrace();
        }
        catch(NoSuchMethodError e){
            e.printStackTrace();
        }
        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles three menu items, tell, more and rate, and returns true for each. Any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_tell)
        {
            //share app link Via:
            try
            {
                // Any exception from building or launching the share chooser is logged, and the
                // item still counts as handled.
                shareApp();
            }
            catch(NoSuchMethodError e)
            {
                e.printStackTrace();
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(NullPointerException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }

        if (id == R.id.action_more) {

            //Open more apps of the publisher
            try
            {
                Intent it = null;
                try
                {
                    // Tries the market URI first. If no app can handle it, startActivity throws
                    // ActivityNotFoundException and the same search opens as a web page instead.
                    it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio"));
                    startActivity(it);
                }
                catch(android.content.ActivityNotFoundException anfe)
                {
                    it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example+Studio"));
                    startActivity(it);
                }
            }
            catch(NoSuchMethodError e)
            {
                e.printStackTrace();
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(NullPointerException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }
        if (id == R.id.action_rate) {

            //Open current application page in google play store
            try
            {
                // Tries the store app's market URI for this package first, then falls back to the
                // web details page if no app handles it.
                final String appPackageName = getPackageName();
                Intent intent = null;
                try
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                }
                catch(android.content.ActivityNotFoundException anfe)
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                }
            }
            catch(NoSuchMethodError e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so a shown or failed interstitial gets another load
        // attempt. The guard in loadInterstitialAd prevents duplicate loads.
        loadInterstitialAd();
    }

}
