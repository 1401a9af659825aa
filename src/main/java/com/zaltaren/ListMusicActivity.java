/*
 * Lists the song titles of the content server's "table_music" and hands the editor back a music
 * file path as the "linkAudio" extra with RESULT_OK. A title whose file is already in the music
 * folder is returned on a tap, and the folder icon opens ScanMusicActivity, whose result is passed
 * on unchanged. The titles list is shared by the adapter and the click listener, so its positions
 * are the rows' positions.
 */
package com.zaltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltaren.adapter.MusicOnlineAdapter;
import com.zaltaren.util.ViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Music list: the songs on the content server, downloaded on a tap and returned to the editor.
 */
public class ListMusicActivity extends Activity {
    /**
     * Static, and both hold the same display width, set again on each onCreate.
     */
    public static int screenWidth, displayWidth;
    int screenHeight;
    /**
     * Checked in onActivityResult so only the scan screen's answer is passed on.
     */
    final int requestScan = 1;
    /**
     * Filled by addItem in onPostExecute on the main thread, in the order of the server's table.
     */
    ArrayList<String> titles = new ArrayList<String>();
    MusicOnlineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_store);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        displayWidth = display.getWidth();
        screenHeight = display.getHeight();
        FrameLayout rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        ThemeActivity.addTitleBar(this, rootLayout, "MUSIC", screenWidth, screenHeight);

        // Opens the browser of the device's music.
        ImageView folderButton = ViewFactory.createImageView(this, (int) (screenWidth * 0.97 - screenHeight * 0.05), (int) (screenHeight * 0.015), (int) (screenHeight * 0.05), (int) (screenHeight * 0.05));
        folderButton.setBackgroundResource(R.drawable.icon_folder);
        rootLayout.addView(folderButton);
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ListMusicActivity.this, ScanMusicActivity.class), requestScan);
            }
        });

        ListView listView = new ListView(this);
        // Below the title bar: on a 1920 px screen it starts at y 153 and is 1766 px tall.
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.92));
        listParams.topMargin = (int) (screenHeight * 0.08);
        listView.setLayoutParams(listParams);
        rootLayout.addView(listView);
        adapter = new MusicOnlineAdapter(this, titles, true);
        listView.setAdapter(adapter);
        // Titles not yet downloaded take their own taps (the adapter downloads them); a
        // downloaded one is returned to the editor.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = AppPaths.musicFile(titles.get(position));
                // A missing file does nothing here; the adapter's own tap handling downloads it.
                if (ViewFactory.fileExists(path)) {
                    Intent data = new Intent();
                    data.putExtra("linkAudio", path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // The answer must hold a "table_music" array, or ListLoadTask shows its error toast and
        // the list stays empty.
        new ListLoadTask(this, AppPaths.getAllMusicUrl(), "table_music", adapter) {
            @Override
            void addItem(JSONObject item) throws JSONException {
                // Only "link" is kept; it is both the shown title and the name looked up in the
                // music folder.
                titles.add(item.getString("link"));
            }
        }.execute();
    }

    /**
     * A file picked in ScanMusicActivity goes on to the editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves this list open for another choice.
        if (requestCode == requestScan && resultCode == RESULT_OK) {
            // The scan's intent already carries "linkAudio", so the editor gets the same extra
            // from either screen.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
