/*
 * Shows the app's main tabbed pager, but only once write-storage permission is held. onCreateView
 * inflates the layout and asks checkStoragePermission; if that reports the permission granted,
 * setupTabs wires a MainPagerAdapter into the ViewPagerCustomDuration and the SmartTabLayout,
 * otherwise requestMissingPermissions asks the system for what is missing with request code 1. The
 * adapter and pager sit in static fields, so they hold whichever instance was built last, across
 * fragment instances.
 */
package bullshit.dontopen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import peltavel.deleteddatarecovery.R;
import peltavel.deleteddatarecovery.ViewPagerCustomDuration;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainTabsFragment extends Fragment {


    public static MainPagerAdapter pagerAdapter;
    View rootView;
    public static ViewPagerCustomDuration viewPager;

    /**
     * Adds permissionStr to permissionsList when it is not granted. Returns false when it is
     * missing and no rationale should be shown, true when it is granted or a rationale applies,
     * and always false below API 23, where there are no runtime permissions.
     */
    private boolean checkPermission(List<String> permissionsList, String permissionStr) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(permissionStr) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissionStr);
                if (!shouldShowRequestPermissionRationale(permissionStr)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Both permissions go into one system request, sent with request code 1 whenever
     * checkPermission queued at least one of them.
     */
    private void requestMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        List<String> requestPermissions = new ArrayList<>();

        if (!checkPermission(requestPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            missingPermissions.add("Write Storage");
        }
        if (!checkPermission(requestPermissions, Manifest.permission.READ_PHONE_STATE)) {
            missingPermissions.add("Phone state");
        }

        if (requestPermissions.size() > 0) {
            if (missingPermissions.size() > 0) {
                requestPermissions(requestPermissions.toArray(new String[ requestPermissions.size()]), 1);

            } else
                requestPermissions(requestPermissions.toArray(new String[ requestPermissions.size()]), 1);

        }
    }

    public void setupTabs() {
        ViewGroup tab = (ViewGroup) rootView.findViewById(R.id.tab);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, tab, false);
        tab.addView(view);
        viewPager = (ViewPagerCustomDuration) rootView.findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout)rootView.findViewById(R.id.viewpagertab);


        pagerAdapter = new MainPagerAdapter(getActivity(),getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(5);

        viewPagerTab.setViewPager(viewPager);
    }

    /**
     * Returns true only when write-storage access is usable now (below API 23 it is granted at
     * install); otherwise it starts the permission request and returns false, so the caller must
     * not touch storage yet.
     */
    public boolean checkStoragePermission() {
        boolean per = false;
        if (Build.VERSION.SDK_INT < 23) {

            Log.v("sdcard", "Permission is granted");
            per = true;

        } else {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                per = true;

            } else {
                Log.v("sdcard", "Permission is revoked");
                requestMissingPermissions();
            }
        }
        return per;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainapp, container, false);
        Log.e("mainapp", "true");
      // Tabs are built only if the permission is already held; otherwise the view is returned
      // without a pager adapter.
      if(checkStoragePermission()) {
          setupTabs();
      }
        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
