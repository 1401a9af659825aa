/*
 * Builds the full-screen border store: a grey title bar, then a two-column grid of square tiles
 * half the screen width wide, filled by a ListLoadTask whose addItem keeps only borders not yet on
 * storage. The two static helpers lay out the title bar and the grid, and the animated theme store
 * calls them too, so both screens get the same split of 8% bar and 92% grid. onCreate requests the
 * no-title feature before setContentView, the order Android requires.
 */
package com.zaltaren;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaren.adapter.MediaItem;
import com.zaltaren.adapter.PreviewAdapter;
import com.zaltaren.util.ViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Border store: the borders on the content server in a grid, each downloadable.
 */
public class ThemeActivity extends Activity {
    /**
     * Static, so each new border screen replaces it, and the adapter of the last one stays
     * reachable after that screen closes.
     */
    public static PreviewAdapter themeAdapter;
    int screenWidth, screenHeight;
    /**
     * Filled by the addItem override below; the adapter is built on this same list.
     */
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, since Android rejects feature requests once the content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_store);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The editor rebuilds its border row however this screen is left.
        setResult(RESULT_OK);
        FrameLayout rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        addTitleBar(this, rootLayout, "BORDER", screenWidth, screenHeight);

        GridView gridView = addGrid(this, rootLayout, screenWidth, screenHeight);
        // Each tile is screenWidth/2 square, e.g. 540 x 540 on a 1080 px wide screen, so two tiles
        // fill a row.
        themeAdapter = new PreviewAdapter(this, items, screenWidth / 2, screenWidth / 2);
        gridView.setAdapter(themeAdapter);
        // The task is given the list URL, a table name and the adapter; the items that addItem
        // accepts go into items.
        new ListLoadTask(this, AppPaths.themeSlideshowListUrl(), "table_theme_slideshow_2018", themeAdapter) {
            // Borders already on storage are left out.
            @Override
            void addItem(JSONObject item) throws JSONException {
                String link = item.getString("link");
                if (!ViewFactory.fileExists(AppPaths.borderThemeFile(link))) {
                    items.add(new MediaItem(link, item.getString("icon"), (float) item.getDouble("scaleX"),
                            (float) item.getDouble("scaleY"), (float) item.getDouble("posX"), (float) item.getDouble("posY")));
                }
            }
        }.execute();
    }

    /**
     * The two column grid below the title bar of the grid screens.
     */
    static GridView addGrid(Activity activity, FrameLayout rootLayout, int screenWidth, int screenHeight) {
        GridView gridView = new GridView(activity);
        // The grid takes the 92% of the height below the 8% title bar, e.g. on 1920 px a top
        // margin of 153 and a height of 1766.
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.92));
        gridParams.topMargin = (int) (screenHeight * 0.08);
        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(2);
        rootLayout.addView(gridView);
        return gridView;
    }

    /**
     * Title bar of the store screens: a back button that closes the screen and the title.
     */
    static void addTitleBar(final Activity activity, FrameLayout rootLayout, String title, int screenWidth, int screenHeight) {
        FrameLayout titleLayout = ViewFactory.createPanel(activity, 0, 0, screenWidth, (int) (screenHeight * 0.08));
        titleLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
        rootLayout.addView(titleLayout);
        // The back button is 4.5% of the height square and sits 3% of the width from the left,
        // e.g. on 1080 x 1920 it is 86 px at x 32, y 33 in a 153 px bar.
        ImageView backButton = ViewFactory.createImageView(activity, (int) (screenWidth * 0.03), (int) (screenHeight * 0.0175), (int) (screenHeight * 0.045), (int) (screenHeight * 0.045));
        backButton.setBackgroundResource(R.drawable.back_change);
        titleLayout.addView(backButton);
        // The title starts after the button's left margin, its width and a gap of the same 3%,
        // e.g. 32 + 86 + 32, about x 151.
        TextView titleText = ViewFactory.createTextView(activity, (int) (screenWidth * 0.06 + screenHeight * 0.045), (int) (screenHeight * 0.02), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#3b393a"));
        titleText.setText(title);
        titleLayout.addView(titleText);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the caller with whatever result the screen has already set.
                activity.finish();
            }
        });
    }
}
