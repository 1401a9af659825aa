package com.zaltaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zaltaren.adapter.StickerListAdapter;
import com.zaltaren.util.LibraryItem;
import com.zaltaren.util.ViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sticker library: the sticker groups on the content server in a list; a tap downloads the group
 * into sticker/<folder>/ and takes it off the list.
 */
public class ThemeLibrarySticker extends Activity {
    FrameLayout rootLayout;
    ListView listView;
    public ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
    public StickerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_store);
        rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.WHITE);
        listView = new ListView(this);
        // The list fills the whole screen; this store has no title bar.
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new StickerListAdapter(this, items);
        listView.setAdapter(adapter);
        rootLayout.addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                downloadGroup(position);
            }
        });
        new ListLoadTask(this, AppPaths.groupStickerListUrl(), "table_group_sticker", adapter) {
            // Groups already downloaded (their data.txt exists) are left out.
            @Override
            void addItem(JSONObject item) throws JSONException {
                String folder = item.getString("folder");
                // data.txt in the group's sticker folder marks it downloaded; such groups are left
                // off the list.
                if (!ViewFactory.fileExists(AppPaths.stickerFile(folder) + "/data.txt")) {
                    items.add(new LibraryItem(item.getString("title"), item.getString("icon"), folder, item.getString("data")));
                }
            }
        }.execute();
    }

    /**
     * Downloads the group at position in a progress dialog; cancelling the dialog cancels the
     * download.
     */
    void downloadGroup(int position) {
        ProgressDialog downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Downloading file. Please wait...");
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        // position is the tapped row of items, which the adapter shows.
        LibraryItem item = items.get(position);
        final FileDownloadTask task = new FileDownloadTask(this, adapter, items, position, downloadDialog,
                AppPaths.groupStickerFileUrl(item.fileName), item.fileName, item.folderName);
        // Only a cancel (Back or a touch outside) sets the flag, not a plain dismiss; what stops
        // is up to the task.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancelled = true;
            }
        });
        // Started after the listener is set, so any cancel reaches the task.
        task.execute();
    }
}
