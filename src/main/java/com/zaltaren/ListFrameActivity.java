package com.zaltaren;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zaltaren.adapter.FrameAdapter;
import com.zaltaren.adapter.MediaItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The frames of one collage style in a grid: the bundled "bother" frames, then the frames of the
 * list the extra "link" names (relative to the server's android_ads folder). A frame on storage
 * opens the collage maker, a missing one downloads.
 */
public class ListFrameActivity extends Activity {
    int screenWidth, screenHeight;
    FrameLayout rootLayout;
    GridView gridView;
    /**
     * Shared with the adapter: bundled frames come first, then the server frames appended by the
     * load task.
     */
    ArrayList<MediaItem> frames = new ArrayList<MediaItem>();
    FrameAdapter adapter;
    String link, style;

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
        link = getIntent().getStringExtra("link");
        style = getIntent().getStringExtra("style");
        ThemeActivity.addTitleBar(this, rootLayout, style, screenWidth, screenHeight);
        gridView = ThemeActivity.addGrid(this, rootLayout, screenWidth, screenHeight);
        try {
            // Bundled frames are listed like the server's: file name and its icon_ thumbnail.
            for (String name : getAssets().list("bother")) {
                if (!name.startsWith("icon_")) {
                    // Bundled frames carry zero scale and zero position.
                    frames.add(new MediaItem(name, "icon_" + name, 0f, 0f, 0f, 0f));
                }
            }
        } catch (Exception e) {
        }
        // Cells are 0.46 of the screen width on each side, so two fit across.
        adapter = new FrameAdapter(this, style, frames, (int) (screenWidth * 0.46), (int) (screenWidth * 0.46));
        gridView.setAdapter(adapter);
        // link is appended as it stands, so a missing extra gives a URL ending in "null". The
        // table name is the same for every link.
        new ListLoadTask(this, AppConfig.SERVER_URL + "/public_html/android_ads/" + link, "table_theme_slideshow_2018", adapter) {
            @Override
            void addItem(JSONObject item) throws JSONException {
                // A missing key throws JSONException. ListLoadTask then shows "Load Error" and
                // adds no later items.
                frames.add(new MediaItem(item.getString("link"), item.getString("icon"),
                        (float) item.getDouble("scaleX"), (float) item.getDouble("scaleY"),
                        (float) item.getDouble("posX"), (float) item.getDouble("posY")));
            }
        }.execute();
    }
}
