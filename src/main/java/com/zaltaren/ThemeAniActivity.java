/*
 * Lists the animated themes of the content server in the shared two-column grid and downloads one
 * when it is tapped. A tap on a theme whose folder already holds d1.png does nothing. Otherwise a
 * horizontal progress dialog is built, and a FrameDownloadTask is started with the item list, the
 * position, that dialog, the theme's URL and the tapped tile's layout_item. Closing the dialog
 * before the task reports completion cancels the download. Unlike the border store, this list
 * keeps every theme, whether it is downloaded or not.
 */
package com.zaltaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.zaltaren.adapter.FrameDownloadTask;
import com.zaltaren.adapter.ItemAdapter;
import com.zaltaren.adapter.MediaItem;
import com.zaltaren.util.ViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Animated theme store: the animated themes on the content server in a grid, each downloadable.
 */
public class ThemeAniActivity extends Activity {
    int screenWidth, screenHeight;
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Grid positions index items, which both the click listener and the list loader use.
     */
    ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_store);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The editor rebuilds its animated row however this screen is left.
        setResult(RESULT_OK);
        FrameLayout rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        ThemeActivity.addTitleBar(this, rootLayout, "ANIMATED THEME", screenWidth, screenHeight);

        GridView gridView = ThemeActivity.addGrid(this, rootLayout, screenWidth, screenHeight);
        adapter = new ItemAdapter(this, items, screenWidth / 2, screenWidth / 2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the theme's "link" from the list, and it names both the theme's folder
                // and its download URL.
                String themeId = items.get(position).id;
                // d1.png in the theme folder marks the theme as downloaded, so the tap is ignored.
                if (ViewFactory.fileExists(AppPaths.aniThemeFile(themeId) + "/d1.png")) {
                    return;
                }
                ProgressDialog downloadDialog = new ProgressDialog(ThemeAniActivity.this);
                downloadDialog.setMessage("Downloading file. Please wait...");
                downloadDialog.setIndeterminate(false);
                // A max of 100 makes the progress a percentage.
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancelable, so Back can close the dialog; the dismiss listener below then
                // decides whether the download is cancelled.
                downloadDialog.setCancelable(true);
                final FrameDownloadTask downloadTask = new FrameDownloadTask(ThemeAniActivity.this, items, position, downloadDialog,
                        AppPaths.libAnimatorSlideshowIpUrl(themeId), themeId, (FrameLayout) view.findViewById(R.id.layout_item));
                downloadTask.execute();
                // Dismissing before the task completes cancels the download.
                downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!downloadTask.isCompleted()) {
                            downloadTask.cancelDownload();
                            Toast.makeText(ThemeAniActivity.this, "Download is canceled", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        new ListLoadTask(this, AppPaths.libAnimatorSlideshowListUrl(), "table_lib_animator_slideshow2018", adapter) {
            @Override
            void addItem(JSONObject item) throws JSONException {
                // Only link and icon are read; all four video-box numbers are set to 0.
                items.add(new MediaItem(item.getString("link"), item.getString("icon"), 0f, 0f, 0f, 0f));
            }
        }.execute();
    }
}
