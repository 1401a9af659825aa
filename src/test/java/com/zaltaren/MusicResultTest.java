/*
 * Exercises MenuActivity's audio results on real mp3 files made with ffmpeg and measured with
 * ffprobe, so both tools must be on the PATH. Request code 1 is checked through the preview
 * dialog: its texts, its play toggle and its closing button. Request code 3 is checked through the
 * CutMusicActivity it starts and the part that screen writes into the music folder. A third test
 * runs CommandBuilder's trim arguments through ffmpeg directly, to pin how start and length are
 * read.
 */
package com.zaltaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's music results: request 1 opens the preview dialog, request 3 cuts a part of the
 * picked audio into the music folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicResultTest {

    /** Runs a command and returns its output. */
    static String run(String... cmd) throws Exception {
        // Merging stderr into stdout lets one reader drain everything, so the child cannot stall
        // on a full error pipe, and the tool's diagnostics reach the failure message.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        // The collected output is the assertion message, so a nonzero exit shows the tool's own
        // error text; waitFor runs only after the stream has ended.
        assertEquals(out.toString(), 0, process.waitFor());
        // trim drops the trailing newline, so ffprobe's single value parses as a number.
        return out.toString().trim();
    }

    /** A 6-second tone mp3 at path. */
    static File tone(File file) throws Exception {
        file.getParentFile().mkdirs();
        // -y overwrites an existing file and -nostdin stops ffmpeg from reading the test's
        // standard input; the lavfi sine source produces the 6-second 440 Hz tone.
        run("ffmpeg", "-y", "-nostdin", "-f", "lavfi", "-i", "sine=frequency=440:duration=6", "-c:a", "libmp3lame", file.getPath());
        return file;
    }

    static double seconds(File file) throws Exception {
        // ffprobe prints only the container duration, as a bare decimal number of seconds.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    /**
     * Collects each TextView's text depth-first, but descends only into FrameLayout children, so
     * text inside other ViewGroup types is not collected.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof FrameLayout) {
            for (int i = 0; i < ((FrameLayout) view).getChildCount(); i++) {
                texts(((FrameLayout) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void requestOneShowsPlayingTrackWithNameAndDuration() throws Exception {
        File track = tone(new File(Environment.getExternalStorageDirectory(), "a_rather_long_track_name.mp3"));
        // The measured length, not the nominal 6 s, feeds the shadow player, so the expected
        // duration text comes from the same number; ms / 1000 truncates, e.g. 6024 ms gives
        // "0:0:6".
        int ms = (int) (seconds(track) * 1000);
        // Registering media info for this exact path lets the shadow player accept it and report
        // ms as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The dialog takes its size from ListMusicActivity, which has not run here.
        ListMusicActivity.screenWidth = 0;
        menu.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putExtra("link_audio", track.getPath()).putExtra("name_audio", track.getName()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // One settle step lets layout run, so the root has a measured width.
        StartApp.settle(1);
        FrameLayout root = dialog.findViewById(R.id.layout_root_dialog);
        assertTrue(root.getWidth() > 0);
        List<String> shown = texts(root, new ArrayList<String>());
        // The 28-character name keeps its first 19 characters followed by two dots.
        assertTrue(shown.toString(), shown.contains("Name: a_rather_long_track.."));
        assertTrue(shown.toString(), shown.contains("Duration: 0:0:" + ms / 1000));
        assertTrue(menu.mp.isPlaying());

        View play = null;
        // The loop overwrites play on each match, so the last ImageView child is the one treated
        // as the toggle.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ImageView) {
                play = root.getChildAt(i);
            }
        }
        // Two taps check that it toggles both ways: first pause, then resume.
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(menu.mp.isPlaying());
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(menu.mp.isPlaying());

        // Add Music (the right-hand bottom button) closes the dialog and stops the player.
        ShadowMediaPlayer player = shadowOf(menu.mp);
        root.getChildAt(1).performClick();
        StartApp.settle(2);
        assertFalse(dialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void requestThreeCutsThreeSecondsIntoMusicFolder() throws Exception {
        File audio = tone(new File(Environment.getExternalStorageDirectory(), "picked/tone.mp3"));
        // Code reading METADATA_KEY_DURATION for this path gets the measured length in
        // milliseconds as a string.
        ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                "" + (int) (seconds(audio) * 1000));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The pick arrives as a file Uri, and the started intent must carry it on as a plain path
        // in the "audio" extra.
        menu.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(audio.getPath(), started.getStringExtra("audio"));

        CutMusicActivity cut = Robolectric.buildActivity(CutMusicActivity.class, started).setup().get();
        File musicDir = new File(AppPaths.musicDir());
        // This listing identifies the new file afterwards, because the folder may already hold
        // files from other tests.
        List<String> before = Arrays.asList(musicDir.list());
        // The last child of rootLayout is taken as the cut button.
        View cutButton = cut.rootLayout.getChildAt(cut.rootLayout.getChildCount() - 1);
        // A start past the end: a toast, and ffmpeg does not write an empty file.
        cut.startText.setText("6.5");
        cut.lengthText.setText("3");
        cutButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nothing to cut"));
        assertEquals(before.size(), musicDir.list().length);

        cut.startText.setText("1");
        cutButton.performClick();
        // The cut runs asynchronously and the screen finishes when it is done; up to 400 settle
        // steps are allowed for ffmpeg.
        for (int i = 0; i < 400 && !cut.isFinishing(); i++) {
            StartApp.settle(1);
        }
        assertTrue(cut.isFinishing());
        File part = null;
        for (File file : musicDir.listFiles()) {
            if (!before.contains(file.getName())) {
                part = file;
            }
        }
        assertTrue(part.getName().endsWith("_tone.mp3"));
        // A 3 s length starting at 1 s lies inside the 6 s tone, so the part must last 3 s, within
        // 0.1 s for encoder rounding.
        assertEquals(3.0, seconds(part), 0.1);
    }

    @Test
    public void trimCommandReadsStartAndLengthAsSeconds() throws Exception {
        File in = tone(new File(Environment.getExternalStorageDirectory(), "in.mp3"));
        File out = new File(in.getParent(), "out.mp3");
        // The -y and -nostdin flags are prepended here because ffmpeg is invoked directly, with
        // buildTrimCommand's arguments following them.
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
        cmd.addAll(Arrays.asList(CommandBuilder.buildTrimCommand(in.getPath(), out.getPath(), "4", "3")));
        run(cmd.toArray(new String[0]));
        // From 4 s of a 6-second file, a 3-second length stops at the end: 2 s.
        assertEquals(2.0, seconds(out), 0.1);
    }
}
