/*
 * Shows a splash screen that requests the storage-write and contacts-write runtime permissions and
 * starts loading an interstitial ad held on the MyApp application object. After a fixed delay it
 * opens MainActivity, finishes itself and shows the interstitial if it has loaded by then. The
 * delayed launch is posted to a Handler whose pending messages are cleared in onDestroy, so
 * leaving the splash early stops MainActivity from opening. The launch does not wait for the
 * permission answer; the permission callback only logs the result or shows a toast.
 */
package peltavel.deleteddatarecovery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    public MyApp app = null;
    /**
     * The splash waits 5000 ms before launching MainActivity.
     */
    private static int delayMillis = 5000;
    /** Holds the delayed start of MainActivity, so onDestroy can drop it. */
    private final Handler handler = new Handler();


    private void showInterstitialAd() {
        if (app.adRequest == null) app.adRequest = new AdRequest.Builder().build();
        if (app.interstitialAd == null) {
            app.interstitialAd = new InterstitialAd(getApplicationContext());
            app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }

        if (app.interstitialAd.isLoaded())
            app.interstitialAd.show();
    }

    private void loadInterstitialAd() {
        if (app.adRequest == null) app.adRequest = new AdRequest.Builder().build();
        if (app.interstitialAd == null) {
            app.interstitialAd = new InterstitialAd(getApplicationContext());
            app.interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        }

        if (!app.interstitialAd.isLoading() && !app.interstitialAd.isLoaded())
            app.interstitialAd.loadAd(app.adRequest);
    }
    /**
     * Below API 23, permissions are granted at install, so it returns true. Otherwise, if either
     * permission is missing, it requests both under code 92 and returns false; if both are
     * granted, it returns true.
     */
    public boolean checkPermissions()
    {
        if (Build.VERSION.SDK_INT < 23)
        {
            Log.v("permisson", "Permission is granted");
        }
        else
        {
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            {
                Log.v("permisson", "Permission is revoked");
                ActivityCompat.requestPermissions(SplashActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_CONTACTS}, 92);
                return false;
            }
            else
            {
                return true;
            }

        }
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashactivity);


        // getApplicationContext() is cast to MyApp here, while SettingActivity uses
        // getApplication(); both reach the same application object.
        app = (MyApp)getApplicationContext();

        // The returned flag is ignored, so the delayed launch is scheduled whether or not
        // permissions are granted.
        checkPermissions();
        loadInterstitialAd();

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
                finish();
                // The interstitial gets the whole 5-second splash to load. If it is not ready by
                // then, nothing is shown.
                showInterstitialAd();
            }
        }, delayMillis);
    }
    /** Leaving the splash early (back) cancels the pending start of MainActivity. */
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 92:
            {
                // Checks both permissions again directly instead of reading grantResults, so
                // either permission still missing leads to the toast.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                {
                    Log.v("Permission", "Permission is granted");
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Enable Permission for Save photo in Gallary & Get Contact",Toast.LENGTH_LONG).show();
                    Log.v("Permission", "Permission is revoked");
                }
            }
        }
    }
}
