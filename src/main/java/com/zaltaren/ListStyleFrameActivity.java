package com.zaltaren;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaren.adapter.StyleFrameAdapter;
import com.zaltaren.adapter.Triple;
import com.zaltaren.ladyload.JSONParser;
import com.zaltaren.util.ViewFactory;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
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
    ArrayList<Triple> styles = new ArrayList<Triple>();
    StyleFrameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_list_frame);
        rootLayout = (FrameLayout) findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.WHITE);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        gridView = addTitleAndGrid(this, rootLayout, "FRAME STYLE", screenWidth, screenHeight);
        // Two cells a row, square.
        adapter = new StyleFrameAdapter(this, styles, (int) (screenWidth * 0.46), (int) (screenWidth * 0.46));
        gridView.setAdapter(adapter);
        new LoadStylesTask().execute();
    }

    /**
     * Puts a title bar (back button and title) and below it a two column grid into root; returns
     * the grid. The frame list screen shares it.
     */
    static GridView addTitleAndGrid(final Activity activity, FrameLayout root, String title, int screenWidth, int screenHeight) {
        int barHeight = (int) (screenHeight * 0.07);
        FrameLayout titleBar = ViewFactory.createPanel(activity, 0, 0, screenWidth, barHeight);
        titleBar.setBackgroundColor(Color.parseColor("#e4e4e4"));
        root.addView(titleBar);
        ImageView backButton = ViewFactory.createToneIcon(activity, (int) (screenWidth * 0.03), 0, (int) (barHeight * 0.8), (int) (barHeight * 0.8));
        backButton.setBackgroundResource(R.drawable.back_change);
        titleBar.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        TextView titleText = ViewFactory.createTextView(activity, (int) (screenWidth * 0.05 + barHeight), (int) (barHeight * 0.2), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleText.setTextColor(Color.parseColor("#3b393a"));
        titleText.setText(title);
        titleBar.addView(titleText);

        GridView grid = new GridView(activity);
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(screenWidth, screenHeight - barHeight);
        gridParams.topMargin = barHeight;
        grid.setLayoutParams(gridParams);
        grid.setNumColumns(2);
        grid.setVerticalSpacing((int) (screenWidth * 0.02));
        root.addView(grid);
        return grid;
    }

    /**
     * Fetches the style list, each item a Triple of name, link (its frame list) and icon file.
     */
    public class LoadStylesTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.showProgressDialog(ListStyleFrameActivity.this, "Loading...", false);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return new JSONParser().makeHttpRequest(AppPaths.styleFrameEditorGlobalUrl(), "GET", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            ProgressDialogHelper.dismissProgressDialog();
            try {
                JSONArray table = json.getJSONArray("table_style_frame_editor");
                for (int i = 0; i < table.length(); i++) {
                    JSONObject item = table.getJSONObject(i);
                    styles.add(new Triple(item.getString("name"), item.getString("link"), item.getString("icon")));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Toast.makeText(ListStyleFrameActivity.this, "Can't connect to server", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
