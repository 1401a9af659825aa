/*
 * Shows a two-column grid of the .mp4 and .jpg files found in the photo-collage folder, with a
 * title bar above it and a banner ad pinned to the bottom. onCreate stores the screen size in
 * static fields first, because setupTitleBar and setupGrid size their views from it. setupGrid
 * binds the adapter to the shared videoFiles list and then starts LoadVideosTask. That task scans
 * the folder off the UI thread and hands each match back to the UI thread, where the file is put
 * at the front of the list and the adapter is refreshed. Tapping a cell opens one of two
 * SaveActivity screens, chosen by whether the file name contains .mp4.
 */
package com.zaltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zaltaren.adapter.VideoGridAdapter;
import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends Activity {
    GridView gridView;
    FrameLayout gridContainer,titleLayout;
    /**
     * Static so other classes can read them. They hold pixels from the default display and are
     * overwritten on every onCreate.
     */
    public  static int screenWidth,screenHeight;
    /**
     * The adapter and LoadVideosTask share this list. It is only changed on the UI thread, in
     * addVideo, and the grid sees each change after notifyDataSetChanged.
     */
    public ArrayList<File> videoFiles = new ArrayList<File>();
    public VideoGridAdapter adapter;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature must come before setContentView, since
        // requestWindowFeature throws once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myvideo_layout);
        // Must be stored before setupTitleBar and setupGrid run, since both compute pixel sizes
        // from screenWidth and screenHeight.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight= display.getHeight();
        // Starts each scan from an empty list.
        videoFiles.clear();
        gridContainer = findViewById(R.id.layout_grid);
        titleLayout = findViewById(R.id.layoutTitle);
        titleLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
        setupTitleBar();
        /*********GRIDVIEW*************/
        setupGrid();
        /********ADS mẫu************/
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConfig.BANNER_AD_UNIT_ID);
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom gravity overlays the banner on the lower edge of gridContainer, in the 15% of
        // screen height that the grid leaves free.
        params.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(params);
        gridContainer.addView(adView);
        // Marks one device as a test device, so that device receives test ads.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice("738FB61EDF7E66EC00D56A83253173DD").build();
        adView.loadAd(adRequest);
    }
    @Override
    protected void onPause() {
        // The banner follows the activity lifecycle: paused here, resumed in onResume and
        // destroyed in onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    public void setupTitleBar(){
        // Sizes are fractions of the screen. On a 1080x1920 display the button sits 32 px from the
        // left and is 86 px square (0.045 x 1920 = 86.4, truncated by the int cast).
        final ImageView backButton = ViewFactory.createImageView(this, (int)(screenWidth*0.03), (int)(screenHeight*0.000), (int)(screenHeight*0.045), (int)(screenHeight*0.045));
        backButton.setBackgroundResource(R.drawable.back_change);
        titleLayout.addView(backButton);
        final TextView titleText = ViewFactory.createTextView(this, (int)(screenWidth*0.0), (int)(screenHeight*0.000), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        titleText.setTextColor(Color.parseColor("#3b393a"));
        titleText.setText("MY VIDEO");
        titleLayout.addView(titleText);
        // A touch listener rather than a click listener: the button is highlighted on press, then
        // restored on release and the screen closes. Returning true consumes the gesture, so
        // ACTION_UP also reaches this listener.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backButton.setBackgroundColor(Color.parseColor("#e6f131"));
                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.setBackgroundColor(Color.parseColor("#ffffff"));
                        finish();
                        break;
                }
                return true;

            }
        });
        // Uses the same press and release pattern as the back button, so tapping the title also
        // closes the screen.
        titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        titleText.setTextColor(Color.parseColor("#e6f131"));
                        break;
                    case MotionEvent.ACTION_UP:
                        titleText.setTextColor(Color.parseColor("#ffffff"));
                        finish();
                        break;
                }
                return true;

            }
        });
    }
    /**
     * Closes the screen whichever view is passed in.
     */
    public void onBackClick(View view) {
        view.getId();
        finish();
    }
    public void setupGrid(){
        gridView = new GridView(this);
        // The grid takes 85% of the screen height, e.g. 1920 - 288 = 1632 px, which leaves room at
        // the bottom for the banner.
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(screenHeight-(screenHeight*0.15)));
        gridParams.gravity = Gravity.TOP;
        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(2);
        gridContainer.addView(gridView);
        // The folder that LoadVideosTask scans. It holds collage images as well as videos.
        File file = new File(AppPaths.photoCollageDir());
        // The adapter holds the same list object, so files added later appear after
        // notifyDataSetChanged.
        adapter = new VideoGridAdapter(this,videoFiles,true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing goes by name. A name containing .mp4 opens the video SaveActivity with
                // the path under KEY_LINK_VIDEO. Any other name, such as a .jpg, opens the
                // collagephoto SaveActivity with the path under linksave.
                if (videoFiles.get(position).getName().contains(".mp4")) {
                    try {
                        Intent intent = new Intent(MyVideoActivity.this, SaveActivity.class);
                        intent.putExtra("KEY_LINK_VIDEO", videoFiles.get(position).getPath());
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    try {
                        Intent intent = new Intent( MyVideoActivity.this, com.zaltaren.collagephoto.SaveActivity.class);
                        intent.putExtra("linksave",videoFiles.get(position).getPath());
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
                    }}
            }
        });
        // Started last, after the adapter is set, because each progress update calls
        // adapter.notifyDataSetChanged.
        new LoadVideosTask(file).execute();

    }
    /**
     * Progress carries one File per match. doInBackground ignores its params and scans the folder
     * given to the constructor.
     */
    public class LoadVideosTask extends AsyncTask<File, File, Void>
    {

        File folder;

        public LoadVideosTask(File folder)
        {
            this.folder = folder;
        }

        @Override
        protected void onProgressUpdate(File... values) {
            addVideo(values);

        }

        protected void addVideo(File... values)
        {
            super.onProgressUpdate(values);
            // Each file is inserted at index 0, so the grid shows files in the reverse of
            // listFiles order: the last file listed comes first.
            videoFiles.add(0,values[0]);
            adapter.notifyDataSetChanged();
        }

        protected Void loadFiles(File... values)
        {
            // listFiles returns null when the folder is missing or unreadable, and the check below
            // treats that case like an empty folder.
            File[] list = folder.listFiles();
            if(list != null && list.length > 0)
            {
                for(int i = 0; i < list.length; i++)
                {
                    // Uses contains rather than endsWith, so any name with .mp4 or .jpg anywhere
                    // in it matches.
                    if(list[i].getName().contains(".mp4") || list[i].getName().contains(".jpg")) {
                        // Hands each file to onProgressUpdate on the UI thread. The list is never
                        // changed on this background thread.
                        publishProgress(list[i]);
                    }
                }
            }
            return null;
        }

        protected void showIfEmpty(Void result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread after this task's progress updates have been
            // delivered, so the size check sees every file the scan found.
            if(videoFiles.size() == 0)
            {

                Toast.makeText(MyVideoActivity.this, "No Video Create", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(File... params) {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showIfEmpty( result);
        }
    }

}
