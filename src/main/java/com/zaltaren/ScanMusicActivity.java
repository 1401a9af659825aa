/*
 * Lets the user walk the device's shared storage and pick a music file, returned as the
 * "linkAudio" extra with RESULT_OK. It starts at the storage root; openFolder rewrites the files
 * list the adapter reads and records the shown folder, which a tap on a folder moves down and Back
 * moves up until the root, where Back leaves.
 */
package com.zaltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses the device's folders for music files.
 */
public class ScanMusicActivity extends Activity {
    public static int screenWidth;
    /**
     * Matched at the end of the lowercased name, so "Song.MP3" counts as audio.
     */
    static final String[] audioTypes = {".mp3", ".m4a", ".aac", ".wav", ".ogg"};
    /**
     * Fixed when the screen is created; Back stops climbing here.
     */
    File root = Environment.getExternalStorageDirectory();
    /**
     * The folder on screen, set only by openFolder and read by onBackPressed.
     */
    File folder;
    ArrayList<File> files = new ArrayList<File>();
    FileListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_store);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        FrameLayout rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        ThemeActivity.addTitleBar(this, rootLayout, "MUSIC ON DEVICE", screenWidth, screenHeight);

        ListView listView = new ListView(this);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.92));
        listParams.topMargin = (int) (screenHeight * 0.08);
        listView.setLayoutParams(listParams);
        rootLayout.addView(listView);
        adapter = new FileListAdapter(this, files, true);
        listView.setAdapter(adapter);
        // A folder opens in place; an audio file is returned as "linkAudio".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    openFolder(file);
                } else {
                    Intent data = new Intent();
                    data.putExtra("linkAudio", file.getPath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // Fills the first listing before the user can tap.
        openFolder(root);
    }

    /**
     * Lists the folder's sub folders and audio files, sorted by name.
     */
    void openFolder(File dir) {
        folder = dir;
        files.clear();
        // Null when the folder can't be read, which shows an empty list; folder is still set, so
        // Back still climbs.
        File[] entries = dir.listFiles();
        if (entries != null) {
            // File order compares whole paths as text, so folders and files mix and, on a
            // case-sensitive system, "B.mp3" comes before "a.mp3".
            Arrays.sort(entries);
            for (File f : entries) {
                if (f.isDirectory() || isAudio(f.getName())) {
                    files.add(f);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    static boolean isAudio(String name) {
        for (String type : audioTypes) {
            if (name.toLowerCase().endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back goes up one folder, and leaves from the top one.
     */
    @Override
    public void onBackPressed() {
        // Equality compares paths, and a parent reached from one of root's sub folders has root's
        // path, so climbing ends here.
        if (folder.equals(root)) {
            super.onBackPressed();
        } else {
            openFolder(folder.getParentFile());
        }
    }
}
