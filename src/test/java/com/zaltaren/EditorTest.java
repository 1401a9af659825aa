/*
 * Robolectric tests of the slideshow and the video editor that run the real ffmpeg and ffprobe
 * programs to make input photos and music and to measure the lengths, streams and pixels of the
 * output. Robolectric's media shadows only know lengths registered with them, so media gives them
 * each file's ffprobe length before the app plays or measures it. setUp empties the app storage,
 * sets a 0.2 s frame duration and makes a red, a green and a blue photo; pick feeds these through
 * GalleryActivity, editor opens the editor on the result, and export drives save and checks the
 * file. Many checks read EditVideoActivity's static sessionData.
 */
package com.zaltaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltaren.collagephoto.BitmapLoader;
import com.zaltaren.util.ViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.zaltaren.MenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slideshow and the editor's jobs, from picked photos to an exported video, run with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    // YELLOW lies between the theme's two frames, fdd835 and ffb300
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, ORANGE = 0xff7043, YELLOW = 0xfec61a;
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The app's cache dir, where setUp and make put the generated media.
     */
    File dir;
    /**
     * The three photos, red, green and blue, in the order the slideshow shows them.
     */
    Uri[] photos;

    static String run(String... cmd) throws Exception {
        // Standard error is discarded and standard output read to its end before waitFor, so a
        // full pipe cannot hold the process up.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // A nonzero exit fails the test with the command line as the message.
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
        return out;
    }

    /** Writes a file with ffmpeg from a lavfi source; of a "color" source one frame. */
    File make(String name, String source) throws Exception {
        File file = new File(dir, name);
        // -y overwrites older files; a color source is a still, so one frame is written, while
        // other sources are capped at 99 video frames.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source, "-frames:v", source.startsWith("color") ? "1" : "99", file.getPath());
        return file;
    }

    /** Length in seconds of the file (stream null) or of its stream "v" or "a". */
    static double seconds(String path, String stream) throws Exception {
        // csv=p=0 prints the bare number; with stream null the container's duration is read,
        // otherwise that stream's, as in seconds(video, "a").
        return Double.parseDouble(run("ffprobe", "-v", "error", "-select_streams", stream == null ? "v" : stream,
                "-show_entries", stream == null ? "format=duration" : "stream=duration", "-of", "csv=p=0", path));
    }

    static String streams(String path) throws Exception {
        // ffprobe prints one codec type a line, so a file with music gives "video audio".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path).replace('\n', ' ');
    }

    /** Asserts the RGB of the pixel at (x, y) in the frame at t seconds, within 40 a channel. */
    static void assertPixel(int rgb, String video, double t, int x, int y) throws Exception {
        // -ss before -i seeks in the input; the filter converts to rgb24 and crops one pixel at
        // (x, y), so stdout holds 3 raw bytes.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "" + t, "-i", video, "-vf", "format=rgb24,crop=1:1:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        p.waitFor();
        for (int i = 0; i < 3; i++) {
            // Channel i comes from bits 16, 8 then 0: for 0xff7043 that is 255, 112 and 67; & 0xff
            // reads each byte as unsigned.
            assertEquals(rgb >> (16 - 8 * i) & 0xff, b[i] & 0xff, 40);
        }
    }

    /** Plays the device's part: the media framework learns the file's length from ffprobe. */
    static String media(String path) throws Exception {
        // Seconds times 1000, truncated: 0.6 s becomes 600 ms.
        long ms = (long) (seconds(path, null) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        // The retriever gets the same length as the player, so both ways the app reads a length
        // agree; the path is returned so calls can be nested.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return path;
    }

    static Intent started(Activity activity) throws Exception {
        // Up to 600 settle rounds, returning the first started intent that appears.
        for (int i = 0; i < 600; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            StartApp.settle(1);
        }
        throw new AssertionError("nothing started");
    }

    @Before
    public void setUp() throws Exception {
        // Storage is wiped and the folders remade so files from an earlier test cannot be found.
        ViewFactory.deleteRecursive(new File(AppPaths.storageRoot));
        AppPaths.createAppDirectories();
        // A static; set before each test because the duration dialog test changes it to 0.5.
        EditVideoActivity.frameDuration = 0.2f;
        dir = app.getCacheDir();
        dir.mkdirs();
        // three sizes, one a PNG
        photos = new Uri[]{Uri.fromFile(make("a.jpg", "color=red:size=64x48")),
                Uri.fromFile(make("b.jpg", "color=lime:size=48x80")), Uri.fromFile(make("c.png", "color=blue:size=40x40"))};
    }

    /** The bundled themes, copied as the menu does; theme1 gets a music.mp3 of the given seconds. */
    void themes(String music) throws Exception {
        // Copies the bundled theme folder into the animated theme folder.
        BitmapLoader.copyAssetFolder(app, app.getAssets(), "theme", AppPaths.aniThemeDir());
        if (music != null) {
            // A sine tone of the given seconds is made as music.mp3 and copied into theme1, then
            // its length is registered.
            ViewFactory.copyFile(make("music.mp3", "sine=d=" + music).getPath(), AppPaths.aniThemeFile("theme1"));
            media(AppPaths.aniThemeFile("theme1/music.mp3"));
        }
    }

    /** Picks the photos in the gallery started by start; returns the intent it starts the editor with. */
    Intent pick(Intent start) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
        // The gallery starts the picker as soon as it is set up.
        Intent picker = shadowOf(gallery).getNextStartedActivity();
        // Action, type and multi-select are compared as one string, so a mismatch shows all three.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/* true", picker.getAction() + " " + picker.getType() + " "
                + picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Adding the photos as a, b, c gives the slideshow order red, green, blue.
        ClipData clip = ClipData.newRawUri("", photos[0]);
        clip.addItem(new ClipData.Item(photos[1]));
        clip.addItem(new ClipData.Item(photos[2]));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent editor = started(gallery);
        // The gallery finishes once it has started the editor.
        assertTrue(gallery.isFinishing());
        // The editor's video is a file the app made, so its length is registered here before the
        // editor plays it.
        media(editor.getStringExtra("KEY_LINK_VIDEO"));
        return editor;
    }

    EditVideoActivity editor() throws Exception {
        Intent start = pick(new Intent(app, GalleryActivity.class));
        return Robolectric.buildActivity(EditVideoActivity.class, start).setup().get();
    }

    static ViewGroup dialogRoot() {
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog);
    }

    /** Save, then OK in the export dialog; returns the video SaveActivity plays, a 640x640 one. */
    static String export(EditVideoActivity editor) throws Exception {
        // The first child of the top bar's first group is save; child 3 of the dialog that follows
        // is OK.
        tap(((ViewGroup) editor.topBar.getChildAt(0)).getChildAt(0));
        tap(dialogRoot().getChildAt(3));
        Intent save = started(editor);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        String video = media(save.getStringExtra("KEY_LINK_VIDEO"));
        // The export lands in the photo collage folder and the temp output folder is removed.
        assertEquals(AppPaths.photoCollageDir(), new File(video).getParent());
        assertFalse(new File(AppPaths.outputTempDir()).exists());
        assertFalse(Robolectric.buildActivity(SaveActivity.class, save).setup().get().isFinishing());
        // ffprobe prints width and height, here "640,640".
        assertEquals("640,640", run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height", "-of", "csv=p=0", video));
        return video;
    }

    /** Music comes in as ListMusicActivity's result to the music label's request. */
    static void music(EditVideoActivity editor, File music) throws Exception {
        tap(editor.musicNameText);
        Intent list = shadowOf(editor).getNextStartedActivity();
        assertEquals(ListMusicActivity.class.getName(), list.getComponent().getClassName());
        // The music path is registered with the media shadows first so the editor can read its
        // length.
        shadowOf(editor).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("linkAudio", media(music.getPath())));
        // The label shows the file's name, not its path.
        assertEquals(music.getName(), editor.musicNameText.getText().toString());
    }

    @Test
    public void slideshowButtonTurnsPickedPhotosIntoVideoInEditor() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // the storage request the menu starts
        StartApp.settle(2);
        // Drains every started intent so the next one read is the slideshow's.
        while (shadowOf(menu).getNextStartedActivity() != null) {
        }
        tap(menu.buttonLayout.getChildAt(0));
        Intent start = pick(shadowOf(menu).getNextStartedActivity());
        // The gallery passes on the 0.2 s set in setUp.
        assertEquals(0.2f, start.getFloatExtra("KEY_DURATION", 0), 0);
        String video = start.getStringExtra("KEY_LINK_VIDEO");
        assertTrue(video.startsWith(AppPaths.outputTempDir()));
        // Three photos at 0.2 s each make 0.6 s.
        assertEquals(0.6, seconds(video, "v"), 0.15);
        // Sampling mid slot: 0.1 s is in the first photo, 0.3 s in the second, 0.5 s in the third.
        assertPixel(RED, video, 0.1, 320, 320);
        assertPixel(GREEN, video, 0.3, 320, 320);
        assertPixel(BLUE, video, 0.5, 320, 320);
        ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class, start).setup();
        EditVideoActivity editor = controller.get();
        assertFalse(editor.isFinishing());
        assertEquals(video, EditVideoActivity.sessionData.videoPath);
        // the seek bar follows the video, however often it is prepared, until the editor is gone
        for (int i = 0; i < 2; i++) {
            // Run twice so a second prepare is covered too.
            shadowOf(editor.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        }
        // After destroy and ten idle seconds nothing may remain scheduled on the main looper.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void galleryTakesOnePhotoAndCancelGoesBack() throws Exception {
        // A first pick of three photos, so leftovers from it can be checked.
        editor();
        Intent start = new Intent(app, GalleryActivity.class);
        GalleryActivity one = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
        // A single photo comes back as the data URI, with no clip data.
        shadowOf(one).receiveResult(shadowOf(one).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photos[1]));
        String video = started(one).getStringExtra("KEY_LINK_VIDEO");
        // the earlier pick's photos are gone
        assertTrue(new File(String.format(AppPaths.inputImagePattern(), 0)).exists());
        assertFalse(new File(String.format(AppPaths.inputImagePattern(), 1)).exists());
        // One photo at 0.2 s.
        assertEquals(0.2, seconds(video, "v"), 0.15);
        GalleryActivity cancelled = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
        // A cancelled pick with no data finishes the gallery.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void borderFromBundledFolderThenNone() throws Exception {
        BitmapLoader.copyAssetFolder(app, app.getAssets(), "bother", AppPaths.borderThemeDir());
        EditVideoActivity editor = editor();
        // Menu bar child 2 opens the border list.
        tap(editor.menuBar.getChildAt(2));
        assertEquals(View.VISIBLE, editor.themeLayout.getVisibility());
        // none, bother1, store
        assertEquals(3, editor.themeList.getChildCount());
        ((ViewGroup) editor.themeList.getChildAt(1)).getChildAt(1).performClick();
        // Choosing bother1 adds one view over the video.
        assertEquals(1, editor.overlayContainer.getChildCount());
        StickerItem border = EditVideoActivity.sessionData.border;
        assertEquals(AppPaths.borderThemeFile("bother1.png") + " 1", border.path + " " + border.level);
        // At level 1 the video takes the full screen width.
        assertEquals(EditVideoActivity.screenWidth, editor.videoView.getLayoutParams().width);
        ((ViewGroup) editor.themeList.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, editor.overlayContainer.getChildCount());
        assertNull(EditVideoActivity.sessionData.border);
    }

    @Test
    public void localAnimatedThemePlaysFramesAndItsMusicThenNone() throws Exception {
        themes(null);
        EditVideoActivity editor = editor();
        // more, none, theme1
        assertEquals(3, editor.aniList.getChildCount());
        // Index 2 is theme1.
        View theme = ((ViewGroup) editor.aniList.getChildAt(2)).getChildAt(0);
        theme.performClick();
        // Up to 200 settle rounds, until the preview's first image has a drawable.
        for (int i = 0; i < 200 && (editor.previewContainer.getChildCount() == 0
                || ((ImageView) editor.previewContainer.getChildAt(0)).getDrawable() == null); i++) {
            StartApp.settle(1);
        }
        assertNotNull(((ImageView) editor.previewContainer.getChildAt(0)).getDrawable());
        assertEquals(AppPaths.aniThemeFile("theme1"), EditVideoActivity.sessionData.folder.path);
        // theme1 holds two frames.
        assertEquals(2, editor.framePaths.size());
        // Without a music.mp3 the theme sets no music.
        assertNull(EditVideoActivity.sessionData.musicPath);

        // Recopying with a 1 s tone and tapping the theme again picks up that music and starts it.
        themes("1");
        theme.performClick();
        StartApp.settle(10);
        assertEquals(AppPaths.aniThemeFile("theme1/music.mp3"), EditVideoActivity.sessionData.musicPath);
        assertEquals("music.mp3", editor.musicNameText.getText().toString());
        assertTrue(editor.musicPlayer.isPlaying());

        ((ViewGroup) editor.aniList.getChildAt(1)).getChildAt(0).performClick();
        assertNull(EditVideoActivity.sessionData.folder);
        assertNull(EditVideoActivity.sessionData.musicPath);
        assertEquals(0, editor.previewContainer.getChildCount());
        assertEquals("Tap to add music", editor.musicNameText.getText().toString());
    }

    @Test
    public void durationDialogNoRestoresPreviewYesRerenders() throws Exception {
        themes("1");
        EditVideoActivity editor = editor();
        ((ViewGroup) editor.aniList.getChildAt(2)).getChildAt(0).performClick();
        StartApp.settle(10);
        // Cancel restarts video and music, so play then pauses both
        tap(editor.menuBar.getChildAt(1));
        dialogRoot().getChildAt(3).performClick();
        MediaPlayer music = editor.musicPlayer;
        editor.playButton.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertEquals(music, editor.musicPlayer);
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            tap(editor.menuBar.getChildAt(1));
            // Opening the dialog sets musicPlayer to null.
            assertNull(editor.musicPlayer);
            ViewGroup root = dialogRoot();
            // Child 2 is the duration list; item 4 is chosen, and child 4 then brings up an
            // AlertDialog whose button is pressed.
            ListView list = (ListView) root.getChildAt(2);
            list.performItemClick(list.getChildAt(4), 4, 4);
            root.getChildAt(4).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
            StartApp.settle(2);
            // No keeps the theme and plays the music again.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                assertTrue(editor.musicPlayer.isPlaying());
                assertNotNull(EditVideoActivity.sessionData.folder);
            }
        }
        // "Yes" dropped theme and music and renders at 0.5 s a photo
        assertEquals(0.5f, EditVideoActivity.frameDuration, 0);
        assertNull(EditVideoActivity.sessionData.musicPath);
        assertEquals(0, editor.previewContainer.getChildCount());
        assertEquals("Tap to add music", editor.musicNameText.getText().toString());
        // Up to 400 rounds until the re-render's progress dialog is cleared.
        for (int i = 0; i < 400 && editor.progressDialog != null; i++) {
            StartApp.settle(1);
        }
        String video = EditVideoActivity.sessionData.videoPath;
        // The re-rendered file becomes both the current and the source video.
        assertTrue(video.contains("temp_durtion") && video.equals(EditVideoActivity.sessionData.sourceVideoPath));
        // Three photos at 0.5 s give 1.5 s; 0.75 s is the middle of the second, green, slot.
        assertEquals(1.5, seconds(video, "v"), 0.15);
        assertPixel(GREEN, video, 0.75, 320, 320);
    }

    @Test
    public void exportWithUnusableMusicStaysInEditorWithNotice() throws Exception {
        BitmapLoader.copyAssetFolder(app, app.getAssets(), "bother", AppPaths.borderThemeDir());
        EditVideoActivity editor = editor();
        ((ViewGroup) editor.themeList.getChildAt(1)).getChildAt(1).performClick();
        // Three bytes that are no audio file.
        File bad = new File(dir, "bad.mp3");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        // first its length can't be read, then ffmpeg can't read it
        for (String notice : new String[]{"Can't use this music, please choice again!", "Can't create video, exit to menu again"}) {
            tap(editor.musicNameText);
            // In the first round the path has no registered length.
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("linkAudio", bad.getPath()));
            tap(((ViewGroup) editor.topBar.getChildAt(0)).getChildAt(0));
            tap(dialogRoot().getChildAt(3));
            // Waits while a progress dialog shows, for up to 400 rounds.
            for (int i = 0; i < 400 && editor.progressDialog != null && editor.progressDialog.isShowing(); i++) {
                StartApp.settle(1);
            }
            assertTrue(editor.progressDialog == null || !editor.progressDialog.isShowing());
            assertEquals(notice, ShadowToast.getTextOfLatestToast());
            // Nothing is started, so the editor stays open.
            assertNull(shadowOf(editor).getNextStartedActivity());
            // A 2 s length is registered so the next round gets past the length check and fails in
            // ffmpeg.
            ShadowMediaMetadataRetriever.addMetadata(bad.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
    }

    @Test
    public void exportPlainCopiesVideo() throws Exception {
        String video = export(editor());
        // Without music or border only a video stream, of the input's 0.6 s.
        assertEquals("video", streams(video));
        assertEquals(0.6, seconds(video, "v"), 0.15);
    }

    @Test
    public void exportWithMusicShorterAndLongerKeepsVideoLength() throws Exception {
        // One tone shorter and one longer than the 0.6 s video.
        for (String length : new String[]{"0.25", "2"}) {
            EditVideoActivity editor = editor();
            music(editor, make("tone" + length + ".mp3", "sine=d=" + length));
            String video = export(editor);
            // Both streams come out at the video's 0.6 s either way.
            assertEquals(0.6, seconds(video, "a"), 0.15);
            assertEquals(0.6, seconds(video, "v"), 0.15);
        }
    }

    @Test
    public void exportWithBorderPlacesVideoForLevelAndAddsBorder() throws Exception {
        // level 7 reads its place from the icon's sidecar: half size, a quarter in
        String border = AppPaths.borderThemeDir();
        // The assets go to the cache dir, then bother1 and its icon are copied into the border
        // folder as level 7.
        BitmapLoader.copyAssetFolder(app, app.getAssets(), "bother", dir.getPath());
        ViewFactory.copyFile(dir + "/bother1.png", border, "bother7.png");
        ViewFactory.copyFile(dir + "/icon_bother1.png", border, "icon_bother7.png");
        // The fractions are width, height, left and top, as the layout test below shows.
        ViewFactory.writeText(app, border + "/icon_bother7_tst", "0.5:0.5:0.25:0.25");
        File music = make("long.mp3", "sine=d=2");
        for (boolean withMusic : new boolean[]{false, true}) {
            EditVideoActivity editor = editor();
            ((ViewGroup) editor.themeList.getChildAt(1)).getChildAt(1).performClick();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.videoView.getLayoutParams();
            int w = EditVideoActivity.screenWidth;
            // On a screen w wide the video gets width w/2 and left margin w/4.
            assertEquals(w / 2 + "," + w / 4, params.width + "," + params.leftMargin);
            if (withMusic) {
                music(editor, music);
            }
            String video = export(editor);
            // x 5 lies in the orange border; the centre shows the green second photo at 0.3 s.
            assertPixel(ORANGE, video, 0.3, 5, 320);
            assertPixel(GREEN, video, 0.3, 320, 320);
            // An audio stream appears only when music was added.
            assertEquals(withMusic ? "video audio" : "video", streams(video));
        }
    }

    @Test
    public void exportWithAnimatedThemeOverlaysFramesAndItsMusic() throws Exception {
        for (String music : new String[]{null, "0.25"}) {
            // First without music, then with a 0.25 s tone.
            themes(music);
            EditVideoActivity editor = editor();
            ((ViewGroup) editor.aniList.getChildAt(2)).getChildAt(0).performClick();
            StartApp.settle(10);
            // The length before export, which the export must keep within 0.1 s.
            double length = seconds(EditVideoActivity.sessionData.videoPath, "v");
            String video = export(editor);
            // The centre shows the theme's frame colour, the corner the red first photo.
            assertPixel(YELLOW, video, 0.1, 320, 320);
            assertPixel(RED, video, 0.1, 5, 5);
            assertEquals(length, seconds(video, "v"), 0.1);
            assertEquals(music == null ? "video" : "video audio", streams(video));
        }
    }

    @Test
    public void backButtonAndBackKeyDialogsRestartGalleryAsNewTask() throws Exception {
        EditVideoActivity editor = editor();
        // Both flags must be set on the gallery intent.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // back button: "No" (next_button) stays, "Yes" (button2) leaves
        for (int button : new int[]{R.id.next_button, R.id.button2}) {
            editor.backButton.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // Only Yes started the gallery; the queue is empty after it.
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(newTask, gallery.getFlags() & newTask);
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Back key: cancel stays, OK leaves and deletes the photos and temp videos
        for (int child : new int[]{2, 3}) {
            editor.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            tap(dialogRoot().getChildAt(child));
            assertFalse(dialog.isShowing());
        }
        // OK starts the gallery the same way.
        gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(newTask, gallery.getFlags() & newTask);
        // OK also clears the session path and removes the temp output and input photo folders.
        assertNull(EditVideoActivity.sessionData.videoPath);
        assertFalse(new File(AppPaths.outputTempDir()).exists());
        assertFalse(new File(AppPaths.inputImagePattern()).getParentFile().exists());
    }

    static String place(LayoutInfo l) {
        // Each layout as "WxH+left+top/gravity ", so a run of layouts compares as one string.
        return l.width + "x" + l.height + "+" + l.leftMargin + "+" + l.topMargin + "/" + l.layoutParams.gravity + " ";
    }

    @Test
    public void layoutLevelsReadSidecarFromSevenAndIconsFromTen() {
        for (int level : new int[]{8, 9, 12}) {
            // The sidecars for levels 8 and 12 give half the width, a quarter of the height, a
            // tenth in and a fifth down; level 9's cannot be parsed.
            ViewFactory.writeText(app, AppPaths.borderThemeFile("icon_bother" + level + "_tst"), level == 9 ? "bad" : "0.5:0.25:0.1:0.2");
        }
        String levels = "", icons = "";
        for (int level = 1; level <= 9; level++) {
            // Levels 1 to 9 on a 400x400 area.
            levels += place(LayoutParamsFactory.createLayoutForLevel(app, level, 400, 400));
        }
        for (int index : new int[]{1, 8, 11, 12}) {
            icons += place(LayoutParamsFactory.createLayoutForIcon(app, index, 400, 400));
        }
        // At 400x400 the sidecar gives 0.5 x 400 = 200 wide, 0.25 x 400 = 100 high, and margins 40
        // and 80.
        String full = "400x400+0+0/51 ", none = "400x400+0+0/-1 ", sidecar = "200x100+40+80/51 ";
        // Levels 1 to 6 fill the area; levels 7 (no sidecar) and 9 (bad) get the full size without
        // gravity; level 8 reads its sidecar.
        assertEquals(full + full + full + full + full + full + none + sidecar + none, levels);
        // Icons 1 and 8 fill the area; from 10 on a sidecar is read, which 11 lacks and 12 has.
        assertEquals(full + full + none + sidecar, icons);
    }

    @Test
    public void audioMergeCutsAtVideoEndOnlyWhenMusicIsLonger() throws Exception {
        // A 1 s, 64x64 test-pattern video.
        String video = make("v.mp4", "testsrc=d=1:size=64x64").getPath();
        for (String length : new String[]{"2", "0.5"}) {
            String audio = make("t" + length + ".mp3", "sine=d=" + length).getPath();
            String out = new File(dir, "m" + length + ".mp4").getPath();
            long ms = (long) (Double.parseDouble(length) * 1000);
            // The command comes without the program name, so "ffmpeg -y" is put in front.
            String[] cmd = CommandBuilder.buildAudioMergeCommand(video, audio, out, 1000, ms);
            String[] all = new String[cmd.length + 2];
            all[0] = "ffmpeg";
            all[1] = "-y";
            System.arraycopy(cmd, 0, all, 2, cmd.length);
            run(all);
            assertEquals(1, seconds(out, "v"), 0.1);
            // The audio is as long as the shorter of music and video: 2 s gives 1 s, 0.5 s gives
            // 0.5 s.
            assertEquals(Math.min(1, ms / 1000.0), seconds(out, "a"), 0.1);
        }
    }
}
