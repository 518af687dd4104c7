/*
 * Robolectric tests of startup, driven by idling the main looper for set durations rather than
 * waiting in real time. They cover the splash screen's permission request and timed hand-off to
 * MainActivity, and the main screen's delayed reveal of drawer and tabs. They also cover the
 * refusal toast and how back moves from the open drawer to the exit screen.
 */
package peltavel.deleteddatarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bullshit.dontopen.FileInfo;
import bullshit.dontopen.MainTabsFragment;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The two permissions the splash requests; AppDriver grants this same array before it launches
     * the main screen.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS};

    /** The splash asks for both permissions, opens MainActivity after 5 s, which shows its drawer and tabs after 3 s. */
    @Test
    public void splashOpensMainScreenWithDrawerAndTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 92 is the request code the splash uses; refusedPermissionShowsToast answers with the
        // same code.
        assertEquals(92, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(splash).getNextStartedActivity(); // the permission prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // 4.9 s stops just short of the 5 s delay, so nothing has started yet; the next 0.1 s
        // crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());

        // Built with the splash's intent, so the main screen starts as it would from the splash.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash).getVisibility());
        // Until its 3 s delay passes, the main screen shows its splash view and keeps the drawer
        // layout hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.drawerLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawerLayout).getVisibility());

        ListView drawer = main.findViewById(R.id.left_drawer);
        // Seven rows but six labels: the labels sit at positions 1 to 6, and row 0 is not checked.
        assertEquals(7, drawer.getCount());
        String[] labels = {"Data Recovery", "Contact Recovery", "Settings", "Invite Friends", "More Apps", "Feedback"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((FileInfo) drawer.getItemAtPosition(i + 1)).label);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainTabsFragment);
        SmartTabLayout tabs = main.findViewById(R.id.viewpagertab);
        String[] titles = {"Photos", "Videos", "Music", "Other Files"};
        for (int i = 0; i < titles.length; i++) {
            // Case is ignored, so only the letters have to match MainPagerAdapter's titles.
            assertEquals(titles[i].toUpperCase(), ((TextView) tabs.getTabAt(i)).getText().toString().toUpperCase());
        }
    }

    /** Left with back before the 5 s pass, the splash opens no main screen. */
    @Test
    public void splashLeftEarlyOpensNothing() {
        // Kept as a controller so the activity can be paused, stopped and destroyed after back.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(splash.get()).getNextStartedActivity(); // the permission prompt
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Idling past the 5 s mark shows that the delayed start does not fire once the splash has
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionShowsToast() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Calls the result callback directly with the same request code and both permissions
        // denied, with no real prompt.
        splash.onRequestPermissionsResult(92, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Enable Permission for Save photo in Gallary & Get Contact", ShadowToast.getTextOfLatestToast());
    }

    /** Back closes an open drawer; with the drawer closed it opens the exit screen. */
    @Test
    public void backClosesDrawerThenOpensExitScreen() {
        // Launched directly rather than through AppDriver, so the storage scans are not awaited.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawerLayout);
        // Opened without animation, so the drawer is fully open at once.
        drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        for (int i = 0; i < 50; i++) { // the drawer slides shut as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll advances the drawer's settle animation one step per simulated frame.
            drawerLayout.computeScroll();
        }
        assertTrue(!drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
