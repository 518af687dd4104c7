/*
 * Robolectric tests that the main screen's drawer items, and the options menus of the main and
 * settings screens, start the expected intents. These are screens to open, SEND and SENDTO
 * choosers, and store links. A final test gives a resolver only to the web store URLs and checks
 * that the market: links fall back to them.
 */
package peltavel.deleteddatarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndMenuTest {

    /**
     * Clicks the drawer row at position and returns the next intent the activity started, or null
     * if the click started none.
     */
    static Intent tapDrawerItem(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Position doubles as the id, matching DrawerAdapter, which returns positions as item ids.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Checks that the intent is a chooser and returns the action of the intent inside it, which
     * tells SEND apart from SENDTO.
     */
    static String chosenAction(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction();
    }

    /** Only a browser answers: store links fail and fall back to the web. */
    static void onlyBrowserInstalled() {
        // With checkActivities on, starting an intent that nothing resolves fails, so the market:
        // links fail here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Only these two web URLs are given a resolver, both pointing at the browser entry.
        for (String url : new String[]{"http://play.google.com/store/search?q=pub:Example+Publisher",
                "https://play.google.com/store/apps/details?id=peltavel.deleteddatarecovery"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
    }

    /** Each drawer item does what it names; Data Recovery keeps the tabs. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = AppDriver.launchMain();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Drawer labels start at position 1, so 1 is Data Recovery; it starts nothing and keeps
        // the same tab fragment in place.
        assertNull(tapDrawerItem(main, 1));
        assertSame(tabs, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(ContactActivity.class.getName(), tapDrawerItem(main, 2).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tapDrawerItem(main, 3).getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, chosenAction(tapDrawerItem(main, 4)));
        // Without checkActivities every started intent is recorded, so the market: link comes back
        // unchanged.
        assertEquals("market://search?q=pub:Example+Publisher", tapDrawerItem(main, 5).getDataString());
        assertEquals(Intent.ACTION_SENDTO, chosenAction(tapDrawerItem(main, 6)));
    }

    /** Tell a friend, more apps and rate, on both screens that have the menu. */
    @Test
    public void optionsMenuSharesAndOpensTheStore() {
        Activity[] screens = {AppDriver.launchMain(), SettingsTest.openSettings()};
        // Each screen has its own publisher search, indexed in the same order as screens.
        String[] moreApps = {"market://search?q=pub:Example+Publisher", "market://search?q=pub:Example+Studio"};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(screens[i]).clickMenuItem(R.id.action_tell);
            assertEquals(Intent.ACTION_SEND, chosenAction(shadowOf(screens[i]).getNextStartedActivity()));
            shadowOf(screens[i]).clickMenuItem(R.id.action_more);
            assertEquals(moreApps[i], shadowOf(screens[i]).getNextStartedActivity().getDataString());
            shadowOf(screens[i]).clickMenuItem(R.id.action_rate);
            // Rate links to this app's own package on the store.
            assertEquals("market://details?id=peltavel.deleteddatarecovery", shadowOf(screens[i]).getNextStartedActivity().getDataString());
        }
    }

    /** Without a store app, More Apps and Rate open the web pages. */
    @Test
    public void storeLinksFallBackToTheWeb() {
        MainActivity main = AppDriver.launchMain();
        onlyBrowserInstalled();
        // The market: start fails, so the http search page for the same publisher is started
        // instead.
        assertEquals("http://play.google.com/store/search?q=pub:Example+Publisher", tapDrawerItem(main, 5).getDataString());
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals("https://play.google.com/store/apps/details?id=peltavel.deleteddatarecovery",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
