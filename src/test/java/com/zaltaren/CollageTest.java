/*
 * Robolectric tests that walk the collage feature through the real activities, each built from the
 * intent the one before it started, against a ContentServer that runs for each test and whose port
 * is written into AppConfig.SERVER_URL. waitFor advances the main looper until a condition holds,
 * and the colour checks read back the saved bitmap with a small tolerance per channel. One test
 * follows a frame from the menu to a saved picture listed in MyVideoActivity; the other downloads
 * a missing frame with its layout sidecar and tries a frame the server lacks.
 */
package com.zaltaren;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltaren.adapter.MediaItem;
import com.zaltaren.collagephoto.MainMagazineActivity;
import com.zaltaren.server.ContentServer;
import com.zaltaren.util.ViewFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics so bitmaps are really drawn, encoded and decoded, which the colour checks on the
 * saved picture depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {
    ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer();
        // The URL below is built from getPort(), not from the 0 passed here.
        server.start(0);
        // A static, so every request the app makes during this test goes to this server.
        AppConfig.SERVER_URL = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Settles the main looper until done holds, at most 2000 rounds (about a minute). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each settle round, so one already true costs no time;
        // the assert after the loop turns a timeout into a failure.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            StartApp.settle(1);
        }
        assertTrue(done.call());
    }

    /** A grid cell's layoutRoot: its picture first, then any spinner and download icon. */
    static ViewGroup cell(GridView grid, int position) {
        // getChildAt counts attached children, so the index matches the adapter position only
        // while the grid shows from its first item.
        return (ViewGroup) grid.getChildAt(position).findViewById(R.id.layoutRoot);
    }

    static Intent next(Activity activity) {
        // Each call takes the intent off the queue, so a second call gives the next started
        // activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertColor(int expected, int actual) {
        // Each RGB channel may differ by up to 15 to allow for JPEG loss; alpha is ignored, and
        // the failure message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void collageFromMenuToSavedPictureInMyVideo() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Calls the permission callback directly with the activity's own request code, as if
        // storage access had been granted.
        menu.onRequestPermissionsResult(menu.permissionRequestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The menu copies the bundled themes after the grant; the test goes on once this file has
        // appeared.
        waitFor(() -> new File(AppPaths.aniThemeFile("theme1/d2.png")).exists());
        // The menu's fifth child holds the collage button; a down then an up at (1,1) taps it
        // through touch handling.
        View collage = ((ViewGroup) menu.rootLayout.getChildAt(4)).getChildAt(0);
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        ListStyleFrameActivity styles = Robolectric.buildActivity(ListStyleFrameActivity.class, next(menu)).setup().get();
        // One style, classic, is expected from the server.
        waitFor(() -> styles.gridView.getChildCount() == 1);
        cell(styles.gridView, 0).getChildAt(0).performClick();
        Intent frameList = next(styles);
        assertEquals("classic", frameList.getStringExtra("style"));

        ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class, frameList).setup().get();
        waitFor(() -> frames.gridView.getChildCount() == 3);
        // the bundled frame comes first, with no download icon
        assertEquals(1, cell(frames.gridView, 0).getChildCount());
        cell(frames.gridView, 0).getChildAt(0).performClick();
        Intent maker = next(frames);
        // The frame is passed on as a full path under the border theme folder.
        assertEquals(AppPaths.borderThemeFile("bother1.png"), maker.getStringExtra("current_index_frame"));

        MainMagazineActivity magazine = Robolectric.buildActivity(MainMagazineActivity.class, maker).setup().get();
        // The magazine screen opens the picker for a result as soon as it is set up.
        Intent picker = shadowOf(magazine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        int blue = Color.rgb(30, 60, 200);
        // The picked photo is a solid 400x300 blue bitmap written as a JPEG at quality 95 into the
        // cache dir.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(blue);
        File photoFile = new File(magazine.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(magazine).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile)));
        // back, title, save, then the collage: the photo under the frame
        ViewGroup root = magazine.findViewById(R.id.layout_root);
        // Waits until the collage's image view has been given the decoded photo before saving.
        waitFor(() -> ((ImageView) ((ViewGroup) root.getChildAt(3)).getChildAt(0)).getDrawable() != null);
        // Child 2 is the save button.
        root.getChildAt(2).performClick();

        Intent saved = next(magazine);
        assertEquals(com.zaltaren.collagephoto.SaveActivity.class.getName(), saved.getComponent().getClassName());
        String path = saved.getStringExtra("linksave");
        // The picture is saved under the photo collage folder as a JPEG.
        assertTrue(path.startsWith(AppPaths.photoCollageDir() + "/") && path.endsWith(".jpg"));
        Bitmap picture = BitmapFactory.decodeFile(path);
        // the frame's border (bother1's colour) over the photo, the photo in its transparent middle
        assertColor(Color.rgb(255, 112, 67), picture.getPixel(3, 3));
        assertColor(blue, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // SaveActivity must take the path it is given rather than finish.
        assertFalse(Robolectric.buildActivity(com.zaltaren.collagephoto.SaveActivity.class, saved).setup().get().isFinishing());

        MyVideoActivity myVideo = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // The saved picture is the one entry MyVideoActivity lists.
        waitFor(() -> myVideo.videoFiles.size() == 1);
        assertEquals(path, myVideo.videoFiles.get(0).getPath());
    }

    @Test
    public void missingFrameDownloadsWithItsSidecarThenCountsAsPresent() throws Exception {
        // The frame list is opened straight from an intent with the endpoint and style extras,
        // without the menu and style screens.
        Intent intent = new Intent().putExtra("link", "get_theme_slideshow_2018.php").putExtra("style", "classic");
        ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class, intent).setup().get();
        waitFor(() -> frames.gridView.getChildCount() == 3);
        // not on storage: a download icon over the remote thumbnail
        assertEquals(3, cell(frames.gridView, 1).getChildCount());
        cell(frames.gridView, 1).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The sidecar is on storage right after the click, before the frame download has finished.
        assertEquals("0.8:0.8:0.1:0.1", ViewFactory.readText(frames, AppPaths.borderThemeFile("icon_bother20_tst")));
        // The dialog's cancel label changes to this text when the download ends.
        waitFor(() -> "OK Completed".equals(DownloadDialogHelper.cancelText.getText().toString()));
        // The stored frame is byte for byte the stub server's file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/THEME_SLIDESHOW_2018/bother20.png").toPath()),
                Files.readAllBytes(new File(AppPaths.borderThemeFile("bother20.png")).toPath()));
        // the sidecar places the video box of border level 20
        LayoutInfo box = LayoutParamsFactory.createLayoutForIcon(frames, 20, 100, 100);
        assertEquals(80, box.layoutParams.width);
        assertEquals(10, box.layoutParams.leftMargin);

        ShadowDialog.getLatestDialog().dismiss();
        // Once the dialog is gone the cell is rebound with only its picture, so a click opens the
        // maker with the local path.
        waitFor(() -> cell(frames.gridView, 1).getChildCount() == 1);
        cell(frames.gridView, 1).getChildAt(0).performClick();
        assertEquals(AppPaths.borderThemeFile("bother20.png"), next(frames).getStringExtra("current_index_frame"));

        // a frame the server lacks: the toast, and no file left behind
        frames.frames.add(new MediaItem("bother99.png", "icon_bother99.png", 1f, 1f, 0f, 0f));
        frames.adapter.notifyDataSetChanged();
        waitFor(() -> frames.gridView.getChildCount() == 4);
        cell(frames.gridView, 3).getChildAt(0).performClick();
        waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no partial file behind.
        assertFalse(new File(AppPaths.borderThemeFile("bother99.png")).exists());
    }
}
