/*
 * Drives the editor and the store screens under Robolectric against a local content server on a
 * free port. Each test gets a fresh server, a cleared storage folder and an editor opened on an
 * empty video. Helpers poll the main looper until a condition holds, replay a started screen and
 * hand its result back, and wait for list rows to be laid out. AppConfig.SERVER_URL is static and
 * shared, so failure tests swap in an unreachable, dropping or stalling server and restore the
 * live URL before the next step.
 */
package com.zaltaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaltaren.server.ContentServer;
import com.zaltaren.util.ViewFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stores and the remote animated themes, with the content server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * Started in setUp and stopped in tearDown, one per test.
     */
    ContentServer server;
    String serverUrl;
    /**
     * The editor that most tests drive; other screens are started from it and report back to it.
     */
    EditVideoActivity editor;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        // Port 0 lets the system pick a free port, read back through getPort.
        server.start(0);
        serverUrl = "http://127.0.0.1:" + server.getPort();
        // Set before any activity is built, so every screen loads its lists from this server.
        AppConfig.SERVER_URL = serverUrl;
        // The storage root outlives a single test, so earlier downloads are removed and each test
        // starts with only remote themes.
        ViewFactory.deleteRecursive(new File(AppPaths.storageRoot));
        Robolectric.buildActivity(MenuActivity.class).setup();
        File video = new File(Environment.getExternalStorageDirectory(), "video.mp4");
        video.createNewFile();
        // The video is an empty file; the editor gets its path and a duration of 1 second.
        Intent intent = new Intent().putExtra("KEY_LINK_VIDEO", video.getPath()).putExtra("KEY_DURATION", 1f);
        editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        for (String music : new String[]{AppPaths.musicFile("tone440.mp3"), AppPaths.aniThemeFile("theme7/music.mp3")}) {
            // The shadow media player only accepts sources it has info for, so both music files
            // the tests select are registered with a 2064 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(2064, 0));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, in bounded rounds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of settle(1), each an idle plus a 25 ms sleep, so about 5 s at most.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            StartApp.settle(1);
        }
        // Checks once more, so a condition still false after the last round fails the calling test
        // here.
        assertTrue(condition.getAsBoolean());
    }

    static void tap(View view) {
        // A down and an up event at (1,1) go through dispatchTouchEvent, so views that react to
        // touch events see the gesture, which performClick would skip.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static View child(View view, int... path) {
        // Each index picks a child of the previous view; for example (grid, 0, 0, 0) is the first
        // row's first child's first child. A non-group partway through throws ClassCastException.
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }

    /** Starts the screen the activity asked for, as the app does. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Takes the last recorded startActivityForResult intent and checks that it names the
        // expected screen before building that screen with the same intent.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the editor. */
    static void back(Activity to, Activity screen) {
        // The screen must have finished; then its result code and data go to the caller's
        // onActivityResult, matched by the screen's own intent.
        assertTrue(screen.isFinishing());
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The list or grid of a store screen, once it shows count items. */
    static AbsListView list(Activity screen, int count) throws InterruptedException {
        ViewGroup root = screen.findViewById(R.id.layout_root);
        // The list is the last child of layout_root. The wait needs both the adapter count and the
        // laid-out row count, so child() can reach each row.
        AbsListView list = (AbsListView) root.getChildAt(root.getChildCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    /** A URL where no server listens. */
    static String deadUrl() throws Exception {
        // Binding port 0 and closing the socket again leaves a port with no listener, so
        // connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Test
    public void editorListsRemoteThemeDownloadsAndAppliesIt() throws Exception {
        // With storage cleared the animated row holds three tiles, and the remote theme7 is at
        // index 2.
        waitFor(() -> editor.aniList.getChildCount() == 3);
        View tile = editor.aniList.getChildAt(2);
        View mark = child(tile, 1);
        child(tile, 0).performClick();
        // The tile's second child is hidden once the download finishes.
        waitFor(() -> mark.getVisibility() == View.INVISIBLE);
        assertTrue(new File(AppPaths.aniThemeFile("theme7/d4.png")).exists());
        assertTrue(new File(AppPaths.aniThemeFile("theme7/.nomedia")).exists());
        // After the download the archive is gone and the extracted frames and a .nomedia file
        // remain.
        assertFalse(new File(AppPaths.aniThemeFile("theme7/theme7.ip")).exists());

        // A second click on the now-downloaded tile applies the theme, including its bundled
        // music.
        child(tile, 0).performClick();
        StartApp.settle(5);
        assertEquals(AppPaths.aniThemeFile("theme7"), editor.sessionData.folder.path);
        assertEquals(AppPaths.aniThemeFile("theme7/music.mp3"), editor.sessionData.musicPath);
        assertEquals("music.mp3", editor.musicNameText.getText().toString());
    }

    @Test
    public void borderStoreDownloadsBorderThatTheEditorShowsAndApplies() throws Exception {
        ViewGroup themeRow = editor.themeList;
        assertEquals(2, themeRow.getChildCount());
        child(themeRow, 1, 0).performClick();
        ThemeActivity store = started(editor, ThemeActivity.class);
        // The border store shows two remote borders.
        AbsListView grid = list(store, 2);
        StartApp.settle(20);
        child(grid, 0, 0, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's cancel text changes to "OK Completed" when the download ends; the
        // downloaded border then leaves the store's list.
        waitFor(() -> "OK Completed".equals(DownloadDialogHelper.cancelText.getText().toString()));
        assertEquals(1, ThemeActivity.themeAdapter.getCount());
        assertTrue(new File(AppPaths.borderThemeFile("bother20.png")).exists());
        assertTrue(new File(AppPaths.borderThemeFile("icon_bother20.png")).exists());
        ((View) DownloadDialogHelper.cancelText.getParent()).performClick();
        assertFalse(dialog.isShowing());
        store.onBackPressed();
        back(editor, store);

        // The editor's row gains an entry for the downloaded border. Applying it sets level 20 and
        // narrows the video view to 80% of the screen width.
        assertEquals(3, themeRow.getChildCount());
        child(themeRow, 1, 1).performClick();
        assertEquals(20, editor.sessionData.border.level);
        assertEquals((int) (editor.screenWidth * 0.8), editor.videoView.getLayoutParams().width);
    }

    @Test
    public void animatedStoreDownloadsThemeThatTheEditorShows() throws Exception {
        // The first tile of the animated row opens the animated store.
        child(editor.aniList, 0, 0).performClick();
        ThemeAniActivity store = started(editor, ThemeAniActivity.class);
        AbsListView grid = list(store, 1);
        FrameLayout item = (FrameLayout) child(grid, 0, 0);
        // Waits for the item's second child to be hidden before any clicks, so the later child
        // count starts from a settled item.
        waitFor(() -> child(item, 1).getVisibility() == View.INVISIBLE);
        // The live URL is kept so it can be restored after the failing attempt.
        String live = AppConfig.SERVER_URL;
        // download failure: the code's toast, no theme, no mark
        AppConfig.SERVER_URL = deadUrl();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(AppPaths.aniThemeFile("theme8")).exists());
        // The child count after the failed attempt is the baseline; a successful download adds
        // exactly one child.
        int views = item.getChildCount();

        AppConfig.SERVER_URL = live;
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> item.getChildCount() == views + 1);
        assertTrue(new File(AppPaths.aniThemeFile("theme8/d1.png")).exists());
        // The archive, downloaded into the animated-theme folder itself, is removed after
        // extraction.
        assertFalse(new File(AppPaths.aniThemeDir() + "/theme8.ip").exists());
        store.finish();
        back(editor, store);
        // more, none, the downloaded theme8, then the remote theme7 again
        waitFor(() -> editor.aniList.getChildCount() == 4);
    }

    @Test
    public void musicListDownloadsTitleAndReturnsItToTheEditor() throws Exception {
        tap(editor.musicNameText);
        ListMusicActivity music = started(editor, ListMusicActivity.class);
        // screenWidth is a static field that the music list fills in when it starts.
        assertTrue(ListMusicActivity.screenWidth > 0);
        AbsListView list = list(music, 1);
        // a connection that drops partway: the toast, and no truncated track left behind
        HttpServer drop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler declares a chunked body, sends 2048 bytes and then throws, so the client
        // sees the stream end early.
        drop.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[2048]);
            exchange.getResponseBody().flush();
            throw new java.io.IOException("dropped");
        });
        drop.start();
        String live = AppConfig.SERVER_URL;
        AppConfig.SERVER_URL = "http://127.0.0.1:" + drop.getAddress().getPort();
        // Child 3 of the first row starts that track's download.
        tap(child(list, 0, 3));
        waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        drop.stop(0);
        // The failed download must leave no truncated file under the track's name.
        assertFalse(new File(AppPaths.musicFile("tone440.mp3")).exists());
        AppConfig.SERVER_URL = live;
        tap(child(list, 0, 3));
        // Waits for the file and for the progress dialog to close before picking the row, which
        // returns the path to the editor.
        waitFor(() -> new File(AppPaths.musicFile("tone440.mp3")).exists() && !ShadowDialog.getLatestDialog().isShowing());
        StartApp.settle(2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        back(editor, music);
        assertEquals(AppPaths.musicFile("tone440.mp3"), editor.sessionData.musicPath);
        assertEquals("tone440.mp3", editor.musicNameText.getText().toString());
    }

    @Test
    public void bundledFrameNotYetOnStorageOpensTheCollageMaker() throws Exception {
        // The frame list is started directly with the link and style extras it reads.
        Intent intent = new Intent().putExtra("link", "get_theme_slideshow_2018.php").putExtra("style", "classic");
        ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class, intent).setup().get();
        child(list(frames, 3), 0, 0, 0).performClick();
        // Picking a bundled frame passes its storage path to the next screen and writes that file
        // to storage.
        assertEquals(AppPaths.borderThemeFile("bother1.png"), shadowOf(frames).getNextStartedActivity().getStringExtra("current_index_frame"));
        assertTrue(new File(AppPaths.borderThemeFile("bother1.png")).exists());
    }

    @Test
    public void deviceMusicBrowserOpensFoldersAndReturnsAudioFile() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Songs/song.mp3");
        song.getParentFile().mkdirs();
        // An empty file is enough for the browser to list it as a song.
        song.createNewFile();
        tap(editor.musicNameText);
        ListMusicActivity music = started(editor, ListMusicActivity.class);
        list(music, 1);
        ViewGroup root = music.findViewById(R.id.layout_root);
        root.getChildAt(1).performClick();
        ScanMusicActivity scan = started(music, ScanMusicActivity.class);
        // The Songs folder's position in the browser's file list locates its row once every entry
        // is shown.
        int songs = scan.files.indexOf(song.getParentFile());
        AbsListView files = list(scan, scan.files.size());
        assertEquals("Songs", ((TextView) files.getChildAt(songs).findViewById(R.id.name_folder)).getText().toString());
        files.performItemClick(files.getChildAt(songs), songs, 0);
        // Opening the folder replaces the list with its single entry, the song.
        list(scan, 1);
        files.performItemClick(files.getChildAt(0), 0, 0);
        assertEquals(song.getPath(), shadowOf(scan).getResultIntent().getStringExtra("linkAudio"));
        // Handing the browser's result to the music list makes that list finish with the same
        // path.
        back(music, scan);
        assertTrue(music.isFinishing());
        assertEquals(song.getPath(), shadowOf(music).getResultIntent().getStringExtra("linkAudio"));
    }

    @Test
    public void unreachableServerShowsLoadError() throws Exception {
        AppConfig.SERVER_URL = deadUrl();
        for (Class<? extends Activity> screen : new Class[]{ThemeActivity.class, ThemeAniActivity.class, ListMusicActivity.class}) {
            // Clears earlier toasts so a previous screen's message cannot satisfy the next wait.
            ShadowToast.reset();
            Robolectric.buildActivity(screen).setup();
            waitFor(() -> "Load Error".equals(ShadowToast.getTextOfLatestToast()));
            // After a load error no progress dialog may remain open.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void dismissingDownloadsCancelsAndRemovesPartialFiles() throws Exception {
        // a server that sends the first bytes of a long file, then stalls
        HttpServer stall = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch release = new CountDownLatch(1);
        stall.createContext("/", exchange -> {
            // Declares 100000 bytes but sends 2048, then holds the exchange open for up to 20 s or
            // until released.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[2048]);
            exchange.getResponseBody().flush();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        // A thread pool keeps the stalled handler from blocking other requests, which on the
        // default executor would run on the server's single dispatcher thread.
        stall.setExecutor(Executors.newCachedThreadPool());
        stall.start();
        try {
            waitFor(() -> editor.aniList.getChildCount() == 3);
            AppConfig.SERVER_URL = "http://127.0.0.1:" + stall.getAddress().getPort();
            child(editor.aniList, 2, 0).performClick();
            // A non-empty archive shows the download has started and is stalled midway.
            waitFor(() -> new File(AppPaths.aniThemeFile("theme7/theme7.ip")).length() > 0);
            // Dismissing the dialog cancels the download; the test then expects a toast and no
            // theme7 folder.
            ShadowDialog.getLatestDialog().dismiss();
            StartApp.settle(2);
            assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
            assertFalse(new File(AppPaths.aniThemeFile("theme7")).exists());
        } finally {
            // Releasing the handler first lets the stalled exchange close before stop(0) shuts the
            // server down.
            release.countDown();
            stall.stop(0);
        }
    }
}
