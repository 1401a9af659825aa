package com.zaltaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.zaltaren.ladyload.JSONParser;
import com.zaltaren.util.ViewFactory;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Animated theme store: the animated themes on the content server in a grid, each downloadable.
 */
public class ThemeAniActivity extends Activity {
    int screenWidth, screenHeight;
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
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
        FrameLayout rootLayout = (FrameLayout) findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        ThemeActivity.addTitleBar(this, rootLayout, "ANIMATED THEME", screenWidth, screenHeight);

        GridView gridView = new GridView(this);
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.92));
        gridParams.topMargin = (int) (screenHeight * 0.08);
        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(2);
        rootLayout.addView(gridView);
        adapter = new ItemAdapter(this, items, screenWidth / 2, screenWidth / 2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String themeId = items.get(position).id;
                if (ViewFactory.fileExists(AppPaths.aniThemeFile(themeId) + "/d1.png")) {
                    return;
                }
                ProgressDialog downloadDialog = new ProgressDialog(ThemeAniActivity.this);
                downloadDialog.setMessage("Downloading file. Please wait...");
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMax(100);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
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
        new LoadThemesTask().execute();
    }

    /**
     * Loads the server's animated theme list.
     */
    class LoadThemesTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.showProgressDialog(ThemeAniActivity.this, "Loading...", false);
        }

        @Override
        protected JSONObject doInBackground(Void... args) {
            return new JSONParser().makeHttpRequest(AppPaths.libAnimatorSlideshowListUrl(), "GET", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            ProgressDialogHelper.dismissProgressDialog();
            try {
                JSONArray array = json.getJSONArray("table_lib_animator_slideshow2018");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject c = array.getJSONObject(i);
                    items.add(new MediaItem(c.getString("link"), c.getString("icon"), 0f, 0f, 0f, 0f));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // No list (server not reached, or an answer without one).
                Toast.makeText(ThemeAniActivity.this, "Load Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
