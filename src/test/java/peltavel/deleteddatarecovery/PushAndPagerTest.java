/*
 * Robolectric tests of push handling and pager animation. deliver builds MyFCMService, sends it a
 * messaging-event intent and returns the notification manager for inspection. The last test
 * reaches the pager's scroller by reflection and compares scroll durations before and after
 * scaling.
 */
package peltavel.deleteddatarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import bullshit.dontopen.CustomDurationScroller;
import bullshit.dontopen.MainTabsFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndPagerTest {

    static NotificationManager deliver(Intent message) {
        // The action and explicit class direct the intent to this service as a messaging event;
        // the extras become the message fields.
        message.setAction("com.google.firebase.MESSAGING_EVENT").setClass(RuntimeEnvironment.getApplication(), MyFCMService.class);
        Robolectric.buildService(MyFCMService.class, message).create().startCommand(0, 1);
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A message with a notification part raises a notification that opens the splash screen. */
    @Test
    public void notificationMessageRaisesNotification() {
        NotificationManager notifications = deliver(new Intent().putExtra("from", "server").putExtra("body", "Files found"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Files found", shadowOf(notification).getContentText().toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageRaisesNone() {
        NotificationManager notifications = deliver(new Intent().putExtra("from", "server").putExtra("key", "value"));
        // Only a key/value extra and no body, so no notification is posted.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** The pager's scroll time is scaled by setScrollDurationFactor. */
    @Test
    public void scrollDurationFactorScalesPageScroll() throws Exception {
        AppDriver.launchMain();
        ViewPagerCustomDuration pager = MainTabsFragment.viewPager;
        // mScroller is ViewPager's private scroller field; reading it shows which Scroller the
        // custom pager installed.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller scroller = (Scroller) field.get(pager);
        assertTrue(scroller instanceof CustomDurationScroller);
        pager.setCurrentItem(1, true);
        // Duration of a one-page smooth scroll at factor 1.
        int plain = scroller.getDuration();
        // Jumps back without animation, so the next smooth scroll covers the same one-page
        // distance.
        pager.setCurrentItem(0, false);
        pager.setScrollDurationFactor(3);
        pager.setCurrentItem(1, true);
        // With a whole-number factor the int cast loses nothing, so the result is exactly three
        // times the plain duration.
        assertEquals(plain * 3, scroller.getDuration());
    }
}
