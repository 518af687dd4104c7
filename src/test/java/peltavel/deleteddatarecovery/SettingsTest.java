/*
 * Drives the settings screen under Robolectric and checks what each of its rows does. The first
 * test opens the four extension-group dialogs in turn against one running main screen. In each, it
 * unticks one group and presses OK, then checks the stored string, the names left in the matching
 * tab, the result handed back and the ticks a fresh settings screen shows. The second test covers
 * the share and rate rows, the toolbar's up arrow and the ad view with no active network.
 */
package peltavel.deleteddatarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import bullshit.dontopen.FileRecoveryFragment;
import bullshit.dontopen.MusicFileFragment;
import bullshit.dontopen.PhotoRecoverFragment;
import bullshit.dontopen.PreferenceHelper;
import bullshit.dontopen.RecoverVideoFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void makeFiles() throws Exception {
        // Lays down TabsTest's files on external storage, so each tab holds the names this test
        // expects, such as pic.webp once the first image group is unticked.
        new TabsTest().makeFiles();
    }

    static SettingActivity openSettings() {
        // Each call builds a new SettingActivity through create, start and resume, so a reopened
        // dialog can only show ticks that were stored.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static ListView openDialog(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        // Lets the click's posted work run so the dialog is showing; the helper then relies on
        // that dialog being the latest one shown and an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Each dialog starts all ticked, saves its ticks on OK, refreshes its own tab and finishes; reopened, it shows the saved ticks. */
    @Test
    public void eachDialogSavesItsGroupsAndRefreshesItsTab() {
        // Each row holds the settings row id, the preference key, the tab class, the index of the
        // group to untick, the string expected in storage after OK, and the names that tab should
        // then list. For music, unticking index 1 should store true,false,true,true,true,true,true
        // and leave only sound.vox. The other-files dialog has six groups; the rest have seven.
        Object[][] dialogs = {
                {R.id.lay_img, "iamge", PhotoRecoverFragment.class, 0, "false,true,true,true,true,true,true", TabsTest.set("pic.webp")},
                {R.id.lay_videos, "video", RecoverVideoFragment.class, 0, "false,true,true,true,true,true,true", TabsTest.set("clip.mp4")},
                {R.id.lay_music, "music", MusicFileFragment.class, 1, "true,false,true,true,true,true,true", TabsTest.set("sound.vox")},
                {R.id.lay_otherfiles, "otherfile", FileRecoveryFragment.class, 0, "false,true,true,true,true,true", TabsTest.set("arch.7z", "doc.pdf")},
        };
        MainActivity main = AppDriver.launchMain();
        // The loop index is also the tab's index, checked against the id extra, so the rows must
        // stay in tab order.
        for (int tab = 0; tab < dialogs.length; tab++) {
            Object[] d = dialogs[tab];
            SettingActivity settings = openSettings();
            ListView list = openDialog(settings, (Integer) d[0]);
            for (int i = 0; i < list.getCount(); i++) assertTrue(list.isItemChecked(i));
            // Clicking the item at its own position toggles it from ticked to unticked.
            list.performItemClick(null, (Integer) d[3], (Integer) d[3]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work posted by OK, then a second of delayed work, then waits for the tab's
            // background rescan, so the asserts see the finished state.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppDriver.finishBackgroundWork();

            assertEquals(d[4], PreferenceHelper.getString(settings, (String) d[1]));
            assertEquals(d[5], TabsTest.names(AppDriver.tab(main, (Class<? extends Fragment>) d[2])));
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
            // The id extra carries the tab index as text, for example "2" for the music dialog.
            assertEquals(String.valueOf(tab), shadowOf(settings).getResultIntent().getStringExtra("id"));
            assertTrue(settings.isFinishing());

            // The new screen's dialog is compared item by item with the expected stored string
            // split on commas.
            list = openDialog(openSettings(), (Integer) d[0]);
            String[] saved = ((String) d[4]).split(",");
            for (int i = 0; i < list.getCount(); i++) assertEquals(Boolean.valueOf(saved[i]), list.isItemChecked(i));
        }
    }

    /** Share opens the chooser, Rate the rating dialog, the up arrow leaves with RESULT_OK; offline the ad view is hidden. */
    @Test
    public void rowsUpArrowAndOfflineAdView() {
        SettingActivity settings = openSettings();
        // With Robolectric's default active network, the ad view starts visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
        settings.findViewById(R.id.lay_share).performClick();
        // Takes the first intent the share row started, which must be a chooser wrapping a send
        // intent.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.lay_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The up arrow is found as the toolbar's ImageButton child; clicking it must set RESULT_OK
        // and finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The GONE check runs on a settings screen built after the active network was cleared.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, openSettings().findViewById(R.id.adView).getVisibility());
    }
}
