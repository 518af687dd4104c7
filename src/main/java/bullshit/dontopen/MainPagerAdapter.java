/*
 * Feeds a fragment pager four tabs. getCount and getPageTitle both read the titles array, and
 * getItem builds a new fragment for each position.
 */
package bullshit.dontopen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four recovery tabs, by position: 0 Photos, 1 Videos, 2 Music, 3 Other Files.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private static final String[] titles = {"Photos", "Videos", "Music", "Other Files"};

    public MainPagerAdapter(FragmentActivity activity, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PhotoRecoverFragment();
            case 1:
                return new RecoverVideoFragment();
            case 2:
                return new MusicFileFragment();
            // Any position past 2 lands here; the pager asks only for positions below getCount,
            // which is 4.
            default:
                return new FileRecoveryFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
