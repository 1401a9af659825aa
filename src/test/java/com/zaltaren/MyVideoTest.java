/*
 * Tests MyVideoActivity's listing of the collage folder and SaveActivity's preview and share
 * screen, using tiny dummy files written under the app's storage paths. Listing happens
 * asynchronously, so the tests poll with StartApp.settle until the list fills or a toast appears.
 * Storage is cleared before each test, so only the files a test writes itself are present.
 */
package com.zaltaren;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Video (job 10) and the preview and share screen (job 11). */
@RunWith(RobolectricTestRunner.class)
public class MyVideoTest {
    @org.junit.Before
    public void setUp() {
        StartApp.clearStorage();
    }

    /**
     * Creating the parent folders first lets a path be written inside a freshly cleared storage
     * tree; try-with-resources closes the stream even if the write throws.
     */
    static File write(String path, byte[] bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void listsVideosAndPicturesAndOpensEachInItsScreen() throws Exception {
        // The one-byte contents are never decoded; only the file extensions matter to these
        // checks.
        File video = write(AppPaths.photoCollageDir() + "/a.mp4", new byte[]{1});
        File picture = write(AppPaths.photoCollageDir() + "/b.jpg", new byte[]{2});
        write(AppPaths.photoCollageDir() + "/c.txt", new byte[]{3});
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // Polls until both media files are listed; the .txt file must be left out, giving an
        // adapter count of 2.
        for (int i = 0; i < 100 && activity.videoFiles.size() < 2; i++) {
            StartApp.settle(1);
        }
        assertEquals(2, activity.gridView.getAdapter().getCount());
        // List order is not asserted, so each position is checked against whichever file it holds.
        for (int i = 0; i < 2; i++) {
            File file = activity.videoFiles.get(i);
            activity.gridView.performItemClick(null, i, 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (file.equals(video)) {
                assertEquals(SaveActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(video.getPath(), intent.getStringExtra("KEY_LINK_VIDEO"));
            } else {
                // Pictures open the collagephoto SaveActivity with the path under "linksave"; this
                // is a different class from the video SaveActivity of the same simple name.
                assertEquals(com.zaltaren.collagephoto.SaveActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(picture.getPath(), intent.getStringExtra("linksave"));
            }
        }
    }

    @Test
    public void emptyFolderShowsToast() throws Exception {
        Robolectric.buildActivity(MyVideoActivity.class).setup();
        // The empty-folder toast comes after the asynchronous scan, so the loop waits for any
        // toast before checking its text.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            StartApp.settle(1);
        }
        assertEquals("No Video Create", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewPlaysTheVideoAndSharesItThroughAContentUri() throws Exception {
        byte[] bytes = {7, 8, 9};
        File video = write(AppPaths.photoCollageDir() + "/v.mp4", bytes);
        Intent start = new Intent().putExtra("KEY_LINK_VIDEO", video.getPath());
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, start).setup().get();
        assertEquals(video.getPath(), shadowOf(activity.videoView).getVideoPath());

        // The share button is the first child of the second child of contentLayout.
        ImageView share = (ImageView) ((android.view.ViewGroup) activity.contentLayout.getChildAt(1)).getChildAt(0);
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content Uri under the app's file provider authority;
        // reading it back through the resolver proves the Uri maps to the same bytes.
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getString(R.string.file_provider_authority), uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        activity.onBackPressed();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // Back returns to the menu with FLAG_ACTIVITY_CLEAR_TASK set, so the screens below it are
        // dropped.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void previewOfAMissingFileShowsToastAndFinishes() {
        // This path is never written, so the screen must show the toast and finish during setup.
        Intent start = new Intent().putExtra("KEY_LINK_VIDEO", AppPaths.photoCollageDir() + "/gone.mp4");
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, start).setup().get();
        assertEquals("Video can't load", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
