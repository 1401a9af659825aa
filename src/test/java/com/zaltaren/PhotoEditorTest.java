/*
 * Follows the editor path from the menu's editor button through picking, cropping and
 * EditNewPhotoActivity, and covers the sticker library that downloads groups from a local
 * ContentServer. Each test starts the server on a free port and points AppConfig.SERVER_URL at it.
 * NATIVE graphics mode lets real bitmaps be encoded, decoded and sampled. The download tests also
 * check that a cancelled or dropped transfer, or a name reaching outside the sticker folder,
 * leaves no file behind.
 */
package com.zaltaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zaltaren.server.ContentServer;
import com.zaltaren.util.LibraryItem;
import com.zaltaren.util.ViewFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer();
        // Port 0 lets the system choose a free port, which getPort reads back to build the URL.
        server.start(0);
        // SERVER_URL is a static, so each setup overwrites whatever the previous test left there,
        // including the dropping server's URL.
        AppConfig.SERVER_URL = "http://127.0.0.1:" + server.getPort();
        // storageRoot outlives a test: start without downloaded stickers
        ViewFactory.deleteRecursive(new File(AppPaths.stickerDir()));
    }

    @After
    public void stopServer() {
        // Stopping in @After frees the port even when a test fails.
        server.stop();
    }

    static File redImage(Activity activity) throws Exception {
        // A solid red 40 by 30 bitmap, so the editor check can compare the width and a centre
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the sampled pixel is still exactly Color.RED after decoding.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void editorButtonPicksCropsAndShowsThePhoto() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        MenuTest.tap(menu.buttonLayout.getChildAt(1));
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        Intent picked = new Intent().setData(Uri.fromFile(redImage(menu)));
        // receiveResult feeds the picked Uri into the menu's result handling as if the picker had
        // returned it; the crop request follows with code 203.
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen is built for real and its recorded result code and intent are handed
        // back, so the menu receives what the cropper actually produced.
        shadowOf(menu).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        Intent edit = shadowOf(menu).getNextStartedActivity();
        assertEquals(EditNewPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("final", false));
        EditNewPhotoActivity editor = Robolectric.buildActivity(EditNewPhotoActivity.class, edit).setup().get();
        Bitmap shown = ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // Pixel (20, 15) is the centre of the 40 by 30 image.
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    @Test
    public void stickerGroupDownloadsIntoItsFolder() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Intent edit = new Intent().putExtra("link", redImage(menu).getPath()).putExtra("final", true);
        EditNewPhotoActivity editor = Robolectric.buildActivity(EditNewPhotoActivity.class, edit).setup().get();
        // Child 1 of the editor's rootLayout opens the sticker library.
        editor.rootLayout.getChildAt(1).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ThemeLibrarySticker.class.getName(), next.getComponent().getClassName());
        ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class, next).setup().get();
        // The dialog is read straight after setup, before polling, so it is the loading dialog of
        // the list request.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Polls up to 200 settle steps until the served list arrives; the server offers one group,
        // "hearts".
        for (int i = 0; i < 200 && library.items.isEmpty(); i++) {
            StartApp.settle(1);
        }
        assertTrue(shadowOf(loading).hasBeenDismissed());
        assertEquals(1, library.adapter.getCount());
        assertEquals("hearts", library.items.get(0).title);
        library.listView.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The item leaving the list marks a finished download, so the loop waits for the list to
        // empty.
        for (int i = 0; i < 200 && !library.items.isEmpty(); i++) {
            StartApp.settle(1);
        }
        assertEquals(0, library.adapter.getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The icon lands inside the group's own folder and data.txt holds the comma-separated
        // sticker names; no copy is left at the sticker root.
        assertTrue(new File(AppPaths.stickerFile("hearts/hearts.png")).length() > 0);
        assertEquals("s1.png,s2.png", ViewFactory.readText(library, AppPaths.stickerFile("hearts/data.txt")));
        assertFalse(new File(AppPaths.stickerFile("hearts.png")).exists());
    }

    /** Runs a download of the served group icon for item and returns its list. */
    static ArrayList<LibraryItem> download(ThemeLibrarySticker library, LibraryItem item, boolean cancel) throws Exception {
        ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
        items.add(item);
        // The task is built directly, so the cancelled flag can be set before execute; index 0 is
        // the single item in the list.
        FileDownloadTask task = new FileDownloadTask(library, library.adapter, items, 0, new ProgressDialog(library),
                AppPaths.groupStickerFileUrl("hearts.png"), item.fileName, item.folderName);
        task.cancelled = cancel;
        task.execute();
        // Waiting for FINISHED rather than for the list to change also covers cancelled and failed
        // runs, where the item stays in the list.
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            StartApp.settle(1);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        return items;
    }

    @Test
    public void cancelLeavesNoFileAndNamesOutOfTheStickerFolderAreRefused() throws Exception {
        Robolectric.buildActivity(MenuActivity.class).setup();
        ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class).setup().get();
        for (int i = 0; i < 200 && library.items.isEmpty(); i++) {
            StartApp.settle(1);
        }
        // A cancelled run keeps the item and leaves neither the icon nor a group folder.
        assertEquals(1, download(library, new LibraryItem("hearts", "hearts.png", "hearts", "s1.png"), true).size());
        assertFalse(new File(AppPaths.stickerFile("hearts.png")).exists());
        assertFalse(new File(AppPaths.stickerFile("hearts")).exists());

        // A file name containing ".." is refused with the failure toast, and nothing appears at
        // storageRoot.
        assertEquals(1, download(library, new LibraryItem("x", "../escape.png", "x", "d"), false).size());
        assertEquals("Can't download", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppPaths.storageRoot + "/escape.png").exists());

        // A folder name containing ".." likewise must create nothing at storageRoot.
        download(library, new LibraryItem("x", "hearts.png", "../out", "d"), false);
        assertFalse(new File(AppPaths.storageRoot + "/out").exists());
    }

    @Test
    public void droppedDownloadLeavesNoPartialFile() throws Exception {
        Robolectric.buildActivity(MenuActivity.class).setup();
        ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class).setup().get();
        // Each request gets the first chunk of the file, then the connection drops.
        ServerSocket dropping = new ServerSocket(0);
        // The thread keeps serving until close makes accept throw, which ends it through the
        // catch.
        new Thread(() -> {
            while (true) try (Socket s = dropping.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads request headers up to the blank line before answering.
                while (!request.readLine().isEmpty()) { }
                // One 5-byte chunk is sent without the terminating zero chunk, and closing the
                // socket at the end of the try cuts the body short.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
            } catch (Exception closed) { return; }
        }).start();
        // Redirects downloads to the dropping socket for this test only; the next setup sets the
        // URL again.
        AppConfig.SERVER_URL = "http://127.0.0.1:" + dropping.getLocalPort();
        download(library, new LibraryItem("hearts", "hearts.png", "hearts", "s1.png"), false);
        dropping.close();
        // A truncated body must count as a failure: the toast appears and no partial icon file
        // remains.
        assertEquals("Can't download", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppPaths.stickerFile("hearts.png")).exists());
    }
}
