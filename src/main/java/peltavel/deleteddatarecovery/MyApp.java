package peltavel.deleteddatarecovery;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds ad objects at process level so they outlive activities. MainActivity creates adRequest and
 * interstitialAd lazily.
 */
public class MyApp extends Application {
    public AdRequest adRequest                  = null;
    public InterstitialAd interstitialAd        = null;
    public InterstitialAd interstitialAdSecond  = null;
    public InterstitialAd interstitialAdThird   = null;
    public InterstitialAd interstitialAdFourth  = null;
    public InterstitialAd interstitialAdFifth   = null;
}
