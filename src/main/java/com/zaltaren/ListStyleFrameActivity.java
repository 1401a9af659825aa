/*
 * Fetches the collage frame styles from the content server and shows them as square cells, two a
 * row, under a "FRAME STYLE" title bar. ListLoadTask fills the styles list that the adapter reads,
 * then refreshes the grid; the adapter handles a tap on a style.
 */
package com.zaltaren;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zaltaren.adapter.StyleFrameAdapter;
import com.zaltaren.adapter.Triple;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Collage frame styles from the content server in a grid. A style opens ListFrameActivity with
 * its frame list.
 */
public class ListStyleFrameActivity extends Activity {
    int screenWidth, screenHeight;
    FrameLayout rootLayout;
    GridView gridView;
    /**
     * Shared with the adapter; it stays empty until the list has loaded.
     */
    ArrayList<Triple> styles = new ArrayList<Triple>();
    StyleFrameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_store);
        rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.WHITE);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        ThemeActivity.addTitleBar(this, rootLayout, "FRAME STYLE", screenWidth, screenHeight);
        gridView = ThemeActivity.addGrid(this, rootLayout, screenWidth, screenHeight);
        // Two cells a row, square.
        adapter = new StyleFrameAdapter(this, styles, (int) (screenWidth * 0.46), (int) (screenWidth * 0.46));
        gridView.setAdapter(adapter);
        // The server's answer must hold a "table_style_frame_editor" array; without it the grid
        // stays empty and "Load Error" shows.
        new ListLoadTask(this, AppPaths.styleFrameEditorGlobalUrl(), "table_style_frame_editor", adapter) {
            // Each style is a Triple of name, link (its frame list) and icon file.
            @Override
            void addItem(JSONObject item) throws JSONException {
                // A missing field throws here, ending the loop: styles added before it stay in the
                // list, but the grid isn't refreshed and the error toast shows.
                styles.add(new Triple(item.getString("name"), item.getString("link"), item.getString("icon")));
            }
        }.execute();
    }
}
