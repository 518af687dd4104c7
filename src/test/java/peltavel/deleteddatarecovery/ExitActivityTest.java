/*
 * Robolectric tests of ExitActivity. The screen fetches a JSON apps list from the URL in the
 * apps.list.url system property, shows the kept entries in a grid, and offers a back dialog plus
 * Cancel and Exit buttons. Each test starts an AppsListServer on a folder, opens the screen and
 * waits until the grid has an adapter, and stopServer shuts the server down afterwards. Further
 * tests cover partial JSON, server errors and the arrange-id comparator.
 */
package peltavel.deleteddatarecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import bullshit.dontopen.AppItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppsListServer;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    /**
     * Set by openExitScreen and read by stopServer; the error test also stops it between rounds.
     */
    AppsListServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    ExitActivity openExitScreen(File folder, int port, String file) throws Exception {
        server = new AppsListServer(folder, port);
        // Set before the activity is built, so the screen's fetch goes to this server and file.
        System.setProperty("apps.list.url", server.url(file));
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The fetch runs off the main thread. The error tests still see an adapter, with an empty
        // grid, so an adapter is set even when the fetch fails.
        AppDriver.waitFor(() -> ((GridView) exit.findViewById(R.id.listapp)).getAdapter() != null);
        return exit;
    }

    /**
     * Appends each app name followed by ';', for example "A;" when only the first entry was read.
     */
    static String shown(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) names.append(((AppItem) grid.getItemAtPosition(i)).getAppName()).append(';');
        return names.toString();
    }

    /** The apps with arrange id "1", not this app, each with its name and image; tap, Exit, Cancel and back. */
    @Test
    public void gridShowsKeptAppsAndButtonsLeave() throws Exception {
        ExitActivity exit = openExitScreen(new File("stubs/apps-list"), 8089, "apps.json");
        GridView grid = exit.findViewById(R.id.listapp);
        assertEquals("Call Recorder;File Manager;", shown(grid));
        // No toast means the fetch and parse succeeded.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Lets the grid lay out its cells before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("Call Recorder", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        // The image loads in the background, so this waits until the icon's drawable is set.
        AppDriver.waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.app_icon)).getDrawable() != null);

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Tapping the second cell opens that app's store link under the market: scheme.
        assertEquals("market://details?id=example.filemanager", shadowOf(exit).getNextStartedActivity().getDataString());

        exit.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog but leaves the screen open; the positive one,
        // pressed next, finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(exit.isFinishing());
        exit.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exit.isFinishing());

        // New instances exercise the Cancel and Exit buttons on their own.
        ExitActivity again = Robolectric.buildActivity(ExitActivity.class).setup().get();
        again.findViewById(R.id.cancel).performClick();
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking checks that CLEAR_TOP is set whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(again.isFinishing());
        ExitActivity closing = Robolectric.buildActivity(ExitActivity.class).setup().get();
        closing.findViewById(R.id.exit).performClick();
        // Exit sends ACTION_CLOSE as the application's first recorded broadcast and then finishes.
        assertEquals("ACTION_CLOSE", shadowOf(closing.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(closing.isFinishing());
    }

    /** A missing field stops the list there: earlier apps stay and the toast shows. */
    @Test
    public void missingFieldKeepsEarlierAppsAndShowsToast() throws Exception {
        File folder = Files.createTempDirectory("apps").toFile();
        // Entry B has no at_account_no. A is kept, and reading stops at B, so C never appears even
        // though it is complete.
        Files.write(new File(folder, "apps.json").toPath(), ("{\"attend\":["
                + "{\"at_app_name\":\"A\",\"at_store_link\":\"s\",\"at_arrange_id\":\"1\",\"at_account_no\":\"7\",\"at_attachment\":\"x\"},"
                + "{\"at_app_name\":\"B\",\"at_store_link\":\"s\",\"at_arrange_id\":\"1\",\"at_attachment\":\"x\"},"
                + "{\"at_app_name\":\"C\",\"at_store_link\":\"s\",\"at_arrange_id\":\"1\",\"at_account_no\":\"7\",\"at_attachment\":\"x\"}]}").getBytes());
        ExitActivity exit = openExitScreen(folder, 0, "apps.json");
        assertEquals("A;", shown((GridView) exit.findViewById(R.id.listapp)));
        assertEquals("Unable to fetch data from server", ShadowToast.getTextOfLatestToast());
    }

    /** A server error and a body that is not the expected JSON both end in the toast with an empty grid. */
    @Test
    public void serverErrorOrBadJsonShowsToast() throws Exception {
        File folder = Files.createTempDirectory("apps").toFile();
        // Valid JSON, but without the "attend" array the screen reads.
        Files.write(new File(folder, "bad.json").toPath(), "{\"apps\":[]}".getBytes());
        // missing.json is never written, so the server answers that request with an error.
        for (String file : new String[]{"missing.json", "bad.json"}) {
            // Clears the previous round's toast, so each round must raise its own.
            ShadowToast.reset();
            ExitActivity exit = openExitScreen(folder, 0, file);
            // Stopped here because the next round starts a new server and overwrites the field;
            // @After stops only the last one.
            server.stop();
            assertEquals(0, ((GridView) exit.findViewById(R.id.listapp)).getCount());
            assertEquals("Unable to fetch data from server", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Sorting is by integer arrange id ("10" after "2") and stable; a missing id compares as equal. */
    @Test
    public void comparatorSortsByArrangeId() throws Exception {
        List<JSONObject> apps = new ArrayList<>();
        for (String json : new String[]{"{\"n\":\"a\",\"at_arrange_id\":\"10\"}", "{\"n\":\"b\",\"at_arrange_id\":\"2\"}",
                "{\"n\":\"c\",\"at_arrange_id\":\"2\"}"}) {
            apps.add(new JSONObject(json));
        }
        // The comparator is an inner class, so it needs an enclosing ExitActivity instance,
        // created here without any lifecycle.
        ExitActivity.JsonArrangeComparator byArrangeId = new ExitActivity().new JsonArrangeComparator();
        Collections.sort(apps, byArrangeId);
        StringBuilder order = new StringBuilder();
        for (JSONObject app : apps) order.append(app.getString("n"));
        // Integer comparison puts 2 before 10, so b and c come before a; b stays ahead of c
        // because Collections.sort is stable.
        assertEquals("bca", order.toString());
        assertEquals(0, byArrangeId.compare(apps.get(0), new JSONObject("{}")));
    }
}
