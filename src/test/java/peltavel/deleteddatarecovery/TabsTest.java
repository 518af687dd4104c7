/*
 * Tests the main screen's four file tabs under Robolectric against a fixed set of files on
 * emulated external storage. The tests cover which names each tab lists, selecting, cancelling and
 * recovering, failed copies and name clashes, stored extension groups, recreation, thumbnail reuse
 * and permission handling. makeFiles runs before each test and is also called by SettingsTest,
 * along with the static helpers names, set and tap. Every tab copies into the single folder
 * PhotoRecoverFragment.recoverDir, so tests that touch it share it.
 */
package peltavel.deleteddatarecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import bullshit.dontopen.FileRecoveryFragment;
import bullshit.dontopen.MainTabsFragment;
import bullshit.dontopen.MusicFileFragment;
import bullshit.dontopen.PhotoRecoverFragment;
import bullshit.dontopen.PreferenceHelper;
import bullshit.dontopen.RecoverVideoFragment;
import bullshit.dontopen.VideoItem;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /** Files in hidden folders (one nested in a visible folder, one in a hidden one), in .thumbnails and in a visible folder. */
    @Before
    public void makeFiles() throws Exception {
        // Mixes files in hidden folders with files in .thumbnails and in plain folders; the
        // asserted lists show that only the hidden-folder files appear. For example, the photos
        // tab lists a.jpg, c.gif and e.jpeg, but not t.jpg or d.jpg. Each file's content is "bytes
        // of " plus its path, so any recovered copy can be matched to exactly one source.
        File storage = Environment.getExternalStorageDirectory();
        for (String path : new String[]{".hidden/a.jpg", ".hidden/pic.webp", ".hidden/clip.mp4", ".hidden/movie.mkv",
                ".hidden/song.mp3", ".hidden/doc.pdf", ".hidden/notes.txt", ".hidden/arch.7z", ".hidden/.deeper/e.jpeg",
                "Pictures/.nested/c.gif", "Pictures/.nested/sound.vox", "Pictures/.nested/pack.zip",
                ".thumbnails/t.jpg", ".thumbnails/t.mp3", "Pictures/d.jpg", "Music/m.mp3", "Docs/x.txt"}) {
            AppDriver.write(new File(storage, path), "bytes of " + path);
        }
    }

    static Set<String> names(Fragment tab) {
        // Reads every item from the adapter rather than the laid-out rows, so off-screen items
        // count too; the tab's view must already exist.
        AbsListView list = tab.getView().findViewById(R.id.list_allfile);
        // A sorted set makes the comparison ignore order and collapses two rows of one name, such
        // as two a.jpg, into one entry.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((VideoItem) list.getAdapter().getItem(i)).name);
        return names;
    }

    static Set<String> set(String... names) {
        // Builds the sorted set the names helper is compared against.
        return new TreeSet<>(Arrays.asList(names));
    }

    /** Taps every row of that name. */
    static void tap(Fragment tab, String name) {
        AbsListView list = tab.getView().findViewById(R.id.list_allfile);
        // Rows are looked up by child index below, which only works for rows the layout pass has
        // placed on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the next frame lays the rows out
        int tapped = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((VideoItem) list.getAdapter().getItem(i)).name.equals(name)) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                (list instanceof GridView ? row.findViewById(R.id.iv_img) : row).performClick();
                tapped++;
            }
        }
        // A name with no row fails the test here, rather than silently tapping nothing.
        if (tapped == 0) throw new AssertionError(name + " not listed");
    }

    /** Tap selects and shows the bottom bar; Cancel clears it, so Recover then copies nothing; Recover copies. */
    static ProgressDialog selectCancelAndRecover(Fragment tab, String name, String doneToast) throws Exception {
        View root = tab.getView();
        // Before any selection the recover bar is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.lay_bottom).getVisibility());
        tap(tab, name);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_bottom).getVisibility());
        root.findViewById(R.id.text_cancel).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.lay_bottom).getVisibility());
        // With the selection cleared, Recover must open no dialog, so the latest dialog stays the
        // same object.
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(R.id.text_recover).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        tap(tab, name);
        root.findViewById(R.id.text_recover).performClick();
        // Recovering a real selection shows a ProgressDialog, which must be closed by the time the
        // done toast appears.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppDriver.waitFor(() -> doneToast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, root.findViewById(R.id.lay_bottom).getVisibility());
        File source = null;
        // The names passed in live in one of these two hidden folders; the source found there must
        // match, byte for byte, the copy at recoverDir followed directly by the name.
        for (File dir : new File[]{new File(Environment.getExternalStorageDirectory(), ".hidden"),
                new File(Environment.getExternalStorageDirectory(), "Pictures/.nested")}) {
            if (new File(dir, name).exists()) source = new File(dir, name);
        }
        assertArrayEquals(Files.readAllBytes(source.toPath()),
                Files.readAllBytes(new File(PhotoRecoverFragment.recoverDir + name).toPath()));
        // Returned so a caller can read the dialog's last message.
        return progress;
    }

    @Test
    public void photosTabListsHiddenImagesAndRecoversThem() throws Exception {
        PhotoRecoverFragment photos = AppDriver.tab(AppDriver.launchMain(), PhotoRecoverFragment.class);
        // e.jpeg is two hidden levels deep and c.gif sits in a hidden folder inside the visible
        // Pictures, so both nesting cases are listed.
        assertEquals(set("a.jpg", "c.gif", "e.jpeg"), names(photos));
        selectCancelAndRecover(photos, "c.gif", "Photos Recover Done!Please Check DataRecovery Folder On Your InternalStorage.");
    }

    @Test
    public void videosTabListsHiddenVideosAndRecoversThem() throws Exception {
        RecoverVideoFragment videos = AppDriver.tab(AppDriver.launchMain(), RecoverVideoFragment.class);
        // Only the hidden mp4 and mkv are listed.
        assertEquals(set("clip.mp4", "movie.mkv"), names(videos));
        selectCancelAndRecover(videos, "clip.mp4", "Videos Recover Done!Please Check DataRecovery Folder On Your InternalStorage.");
    }

    @Test
    public void musicTabListsHiddenMusicAndRecoversIt() throws Exception {
        MusicFileFragment music = AppDriver.tab(AppDriver.launchMain(), MusicFileFragment.class);
        // The hidden .vox file counts as music, while t.mp3 in .thumbnails and Music/m.mp3 are
        // left out.
        assertEquals(set("song.mp3", "sound.vox"), names(music));
        selectCancelAndRecover(music, "sound.vox", "Music Files Recover Done!Please Check DataRecovery Folder On Your InternalStorage.");
    }

    /** Other files, whose progress message reads "count/total Recover Files... ". */
    @Test
    public void otherFilesTabListsHiddenFilesAndRecoversThem() throws Exception {
        FileRecoveryFragment files = AppDriver.tab(AppDriver.launchMain(), FileRecoveryFragment.class);
        // arch.7z is absent here; it is listed only when its group is chosen, as
        // chosenGroupsReplaceDefaultLists shows.
        assertEquals(set("doc.pdf", "notes.txt", "pack.zip"), names(files));
        ProgressDialog progress = selectCancelAndRecover(files, "doc.pdf",
                "Files Recover Done!Please Check DataRecovery Folder On Your InternalStorage.");
        // One file recovered out of one selected gives "1/1" in the last progress message.
        assertEquals("1/1 Recover Files... ", shadowOf(progress).getMessage().toString());
    }

    /** Two chosen photos of one name, from two hidden folders, are both recovered. */
    @Test
    public void sameNamesFromTwoFoldersAreBothKept() throws Exception {
        // Adds a second a.jpg in another hidden folder, so tap below selects two rows of that
        // name.
        AppDriver.write(new File(Environment.getExternalStorageDirectory(), ".other/a.jpg"), "another a.jpg");
        PhotoRecoverFragment photos = AppDriver.tab(AppDriver.launchMain(), PhotoRecoverFragment.class);
        tap(photos, "a.jpg");
        photos.getView().findViewById(R.id.text_recover).performClick();
        AppDriver.waitFor(() -> "Photos Recover Done!Please Check DataRecovery Folder On Your InternalStorage."
                .equals(ShadowToast.getTextOfLatestToast()));
        Set<String> recovered = new HashSet<>();
        // One copy keeps the name and the other is stored as 1_a.jpg; since which one gets which
        // name is not fixed, the contents are compared as a set.
        for (String name : new String[]{"a.jpg", "1_a.jpg"}) {
            recovered.add(new String(Files.readAllBytes(new File(PhotoRecoverFragment.recoverDir + name).toPath())));
        }
        assertEquals(set("bytes of .hidden/a.jpg", "another a.jpg"), recovered);
    }

    /** A copy that fails, here because DataRecovery can't be made as a folder, is reported in every tab. */
    @Test
    public void failedCopyIsReported() throws Exception {
        File recoverDir = new File(PhotoRecoverFragment.recoverDir); // one folder for the whole run
        // Empties and removes the folder, then puts a plain file at its path, so creating the
        // folder and every copy into it fail.
        for (File file : recoverDir.exists() ? recoverDir.listFiles() : new File[0]) file.delete();
        recoverDir.delete();
        AppDriver.write(recoverDir, "a file where the folder goes");
        MainActivity main = AppDriver.launchMain();
        // Each row holds the tab, a file it lists and its failure toast, where "1/1" counts one
        // failed copy out of one selected.
        Object[][] tabs = {{PhotoRecoverFragment.class, "c.gif", "1/1 Photos Could Not Be Recovered!"},
                {RecoverVideoFragment.class, "clip.mp4", "1/1 Videos Could Not Be Recovered!"},
                {MusicFileFragment.class, "song.mp3", "1/1 Music Files Could Not Be Recovered!"},
                {FileRecoveryFragment.class, "doc.pdf", "1/1 Files Could Not Be Recovered!"}};
        try {
            for (Object[] t : tabs) {
                @SuppressWarnings("unchecked")
                Fragment tab = AppDriver.tab(main, (Class<? extends Fragment>) t[0]);
                tap(tab, (String) t[1]);
                tab.getView().findViewById(R.id.text_recover).performClick();
                AppDriver.waitFor(() -> t[2].equals(ShadowToast.getTextOfLatestToast()));
            }
        } finally {
            // Removes the blocking file even when an assertion fails, so later tests can create
            // the folder again.
            recoverDir.delete();
        }
    }

    /** Recreated, as on rotation, the main screen's pager shows its pages again. */
    @Test
    public void recreatedMainScreenShowsItsPages() {
        // Permissions are granted first, so the main screen sets up its tabs at creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        // Lets three seconds of posted and delayed work run on the recreated screen before its tab
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PhotoRecoverFragment photos = AppDriver.tab(controller.get(), PhotoRecoverFragment.class);
        // The photos fragment must sit inside the pager held in the static viewPager field, so
        // that field has to point at the recreated screen's pager.
        assertSame(MainTabsFragment.viewPager, photos.getView().getParent());
    }

    /** A grid cell reused for another video before its first thumbnail loads keeps the new video's thumbnail. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the thumbnails' pixels
    public void reusedCellKeepsItsOwnThumbnail() {
        RecoverVideoFragment videos = AppDriver.tab(AppDriver.launchMain(), RecoverVideoFragment.class);
        String[] names = {"clip.mp4", "movie.mkv"};
        int[] colors = {Color.RED, Color.BLUE};
        List<VideoItem> items = new ArrayList<>();
        // Each video gets a 64x64 size, a 1000 ms duration and one frame at 500000 microseconds
        // filled with its own colour: red for clip.mp4, blue for movie.mkv.
        for (int i = 0; i < 2; i++) {
            VideoItem item = new VideoItem();
            item.name = names[i];
            item.path = new File(Environment.getExternalStorageDirectory(), ".hidden/" + names[i]).getPath();
            items.add(item);
            ShadowMediaMetadataRetriever.addMetadata(item.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(item.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
            ShadowMediaMetadataRetriever.addMetadata(item.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            ShadowMediaMetadataRetriever.addFrame(item.path, 500000, frame);
        }
        // A separate adapter lets the test call getView in a chosen order without the grid's own
        // layout calls.
        RecoverVideoFragment.VideoAdapter adapter = videos.new VideoAdapter(videos.getActivity());
        adapter.setVideos(items);
        GridView grid = videos.getView().findViewById(R.id.list_allfile);
        // Shows movie.mkv first, so its thumbnail finishes loading before the cell is reused.
        adapter.getView(1, null, grid);
        AppDriver.finishBackgroundWork(); // the second video's thumbnail is loaded
        // Starts clip.mp4's load in a new cell and leaves it unfinished.
        View cell = adapter.getView(0, null, grid);
        adapter.getView(1, cell, grid); // scrolled: the cell now shows the second video
        AppDriver.finishBackgroundWork(); // the first video's load ends
        ImageView image = cell.findViewById(R.id.iv_img);
        // The pixel must be blue from movie.mkv's frame; red would mean the late clip.mp4 load
        // overwrote the reused cell.
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(40, 40));
    }

    /** The chosen extension groups replace each tab's default list. */
    @Test
    public void chosenGroupsReplaceDefaultLists() {
        // Each stored string ticks one group per tab; the tabs then list only that group's files.
        // For example, index 5 of the image key gives pic.webp, which the default list leaves out.
        PreferenceHelper.setString(RuntimeEnvironment.getApplication(), "iamge", "false,false,false,false,false,true,false");
        PreferenceHelper.setString(RuntimeEnvironment.getApplication(), "video", "false,true,false,false,false,false,false");
        PreferenceHelper.setString(RuntimeEnvironment.getApplication(), "music", "false,true,false,false,false,false,false");
        PreferenceHelper.setString(RuntimeEnvironment.getApplication(), "otherfile", "false,false,false,false,true,false");
        MainActivity main = AppDriver.launchMain();
        assertEquals(set("pic.webp"), names(AppDriver.tab(main, PhotoRecoverFragment.class)));
        assertEquals(set("clip.mp4"), names(AppDriver.tab(main, RecoverVideoFragment.class)));
        assertEquals(set("song.mp3"), names(AppDriver.tab(main, MusicFileFragment.class)));
        assertEquals(set("arch.7z"), names(AppDriver.tab(main, FileRecoveryFragment.class)));
    }

    /** An empty tab shows its "No Data Found" layout instead of the list. */
    @Test
    public void tabWithoutMatchesShowsNoData() {
        // Only the last music group is ticked, and none of the created files fall in it, so the
        // tab is empty.
        PreferenceHelper.setString(RuntimeEnvironment.getApplication(), "music", "false,false,false,false,false,false,true");
        View root = AppDriver.tab(AppDriver.launchMain(), MusicFileFragment.class).getView();
        assertEquals(View.GONE, root.findViewById(R.id.list_allfile).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lay_nodatafound).getVisibility());
    }

    /** With storage permission the four tabs are set up in order; without it, it asks and shows none until storage is granted. */
    @Test
    public void tabsNeedStoragePermission() {
        MainActivity main = AppDriver.launchMain();
        Class<?>[] order = {PhotoRecoverFragment.class, RecoverVideoFragment.class, MusicFileFragment.class, FileRecoveryFragment.class};
        // The pager adapter holds four pages, and instantiating each index must give the fragment
        // types in this order.
        assertEquals(4, MainTabsFragment.pagerAdapter.getCount());
        for (int i = 0; i < order.length; i++) {
            assertTrue(order[i].isInstance(MainTabsFragment.pagerAdapter.instantiateItem(MainTabsFragment.viewPager, i)));
        }

        // With permissions denied, a new main screen leaves the tab layout empty and asks for
        // permissions that include storage writing and phone state.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LaunchTest.PERMISSIONS);
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabsFragment tabs = (MainTabsFragment) denied.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(0, ((android.view.ViewGroup) tabs.getView().findViewById(R.id.tab)).getChildCount());
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertTrue(new HashSet<>(Arrays.asList(request.requestedPermissions))
                .containsAll(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE)));

        // Granted in the main screen's dialog (code 92), the tabs are set up at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
        // An all-zero result array reports every permission as PERMISSION_GRANTED, whose value is
        // 0.
        denied.onRequestPermissionsResult(92, LaunchTest.PERMISSIONS, new int[LaunchTest.PERMISSIONS.length]);
        // The grant result fills the tab layout, and the static viewPager now points to this
        // screen's pager with four pages.
        assertEquals(1, ((android.view.ViewGroup) tabs.getView().findViewById(R.id.tab)).getChildCount());
        assertSame(tabs.getView().findViewById(R.id.viewpager), MainTabsFragment.viewPager);
        assertEquals(4, MainTabsFragment.viewPager.getAdapter().getCount());
    }

    /** Copying a file onto itself leaves it whole, in every tab. */
    @Test
    public void copyOntoItselfKeepsTheFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), ".hidden/a.jpg");
        byte[] bytes = Files.readAllBytes(file.toPath());
        for (Class<?> type : new Class<?>[]{PhotoRecoverFragment.class, RecoverVideoFragment.class, MusicFileFragment.class, FileRecoveryFragment.class}) {
            // copyFile is private in each fragment class, so it is reached through reflection on a
            // fresh instance.
            Method copy = type.getDeclaredMethod("copyFile", File.class, File.class);
            copy.setAccessible(true);
            // The target is a distinct File object for the same path, so the method sees two
            // objects naming one file; it must return true and leave the bytes unchanged.
            assertEquals(true, copy.invoke(type.getDeclaredConstructor().newInstance(), file, new File(file.getPath())));
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        }
    }
}
