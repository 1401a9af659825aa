/*
 * Lists music titles, each row built fresh with a tone icon, a download icon, the title and a
 * divider. A title that has no local music file keeps a visible download icon, and its title view
 * gets a shared touch listener. On release, that listener works out the row's position from the
 * view tree and starts a RefreshDownloadTask, which feeds a horizontal progress dialog. Dismissing
 * the dialog before the task completes cancels the download. Titles whose file already exists get
 * a zero-sized icon and no listener, so tapping them does nothing here.
 */
package com.zaltaren.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltaren.AppPaths;
import com.zaltaren.ListMusicActivity;
import com.zaltaren.MenuActivity;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;

import java.util.ArrayList;

public class MusicOnlineAdapter extends BaseAdapter {
    AssetManager assets;
    boolean playable;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Each title is both the shown text and the key for the local music file and the remote sound
     * URL.
     */
    private final ArrayList<String> titles;

    public MusicOnlineAdapter(Context context, ArrayList<String> titles, boolean play) {
        this.context = context;
        this.playable = play;
        this.titles = titles;
        assets = this.context.getAssets();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        return titles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and fills a new row, and the holder set
        // as its tag is never read back here.
        View rowView = LayoutInflater.from(context).inflate(R.layout.music_online_item_list, parent, false);
        MusicItemHolder musicItemHolder = new MusicItemHolder();

        FrameLayout layoutRoot = rowView.findViewById(R.id.layoutRoot);
        musicItemHolder.toneIcon = ViewFactory.createToneIcon(
                context,
                (int) (MenuActivity.screenWidth * 0.03),
                0,
                (int) (MenuActivity.screenHeight * 0.05),
                (int) (MenuActivity.screenHeight * 0.05)
        );

        musicItemHolder.downloadIcon = ViewFactory.createDownloadIcon(
                context,
                (int) (MenuActivity.screenWidth * 0.03),
                0,
                (int) (MenuActivity.screenHeight * 0.05),
                (int) (MenuActivity.screenHeight * 0.05)
        );
        // Width and height are wrap-content, so the title sizes to its text.
        musicItemHolder.titleView = ViewFactory.createTextView(context, (int) (MenuActivity.screenWidth * 0.15), 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        musicItemHolder.titleView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        musicItemHolder.titleView.setTextColor(Color.parseColor("#282828"));
        // The divider is one pixel tall and spans the full screen width.
        FrameLayout line = ViewFactory.createDivider(context, 0, 0, MenuActivity.screenWidth, 1);
        line.setBackgroundColor(Color.parseColor("#454545"));
        layoutRoot.addView(line);

        musicItemHolder.titleView.setText(titles.get(i));
        rowView.setTag(musicItemHolder);
        layoutRoot.addView(musicItemHolder.downloadIcon);
        layoutRoot.addView(musicItemHolder.toneIcon);
        layoutRoot.addView(musicItemHolder.titleView);
        // Each row is 10% of screen height tall.
        layoutRoot.getLayoutParams().height = (int) (MenuActivity.screenHeight * 0.10);

        Glide
                .with(context)
                .load(Uri.parse("file:///android_asset/icon_menu/icon_tone.png"))
                .into(musicItemHolder.toneIcon);

        Glide
                .with(context)
                .load(Uri.parse("file:///android_asset/icon_menu/icon_download_online_bl.png"))
                .into(musicItemHolder.downloadIcon);

        // A zero size hides the icon while leaving it in the layout.
        if (ViewFactory.fileExists(AppPaths.musicFile(titles.get(i)))) {
            musicItemHolder.downloadIcon.getLayoutParams().width = 0;
            musicItemHolder.downloadIcon.getLayoutParams().height = 0;
        } else {
            // This size comes from ListMusicActivity's width rather than the MenuActivity height
            // used when the icon was created.
            musicItemHolder.downloadIcon.getLayoutParams().width = (int) (ListMusicActivity.displayWidth * 0.1);
            musicItemHolder.downloadIcon.getLayoutParams().height = (int) (ListMusicActivity.displayWidth * 0.1);
            musicItemHolder.titleView.setOnTouchListener(touchListener);
        }

        return rowView;
    }

    protected class MusicItemHolder {
        public ImageView toneIcon;
        public ImageView downloadIcon;
        public TextView titleView;
    }

    /**
     * One listener serves every row, so the position is read from the view tree at touch time
     * instead of being captured per row.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View titleView, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Highlights the title while the finger is down.
                    titleView.setBackgroundColor(Color.parseColor("#e6f131"));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    titleView.setBackgroundColor(Color.TRANSPARENT);
                    titleView.setBackgroundResource(R.drawable.icon_download_online);

                    // Relies on the title's parent being the row that is a direct child of the
                    // ListView; getPositionForView maps that row back to its adapter index.
                    View parent = (View) titleView.getParent();
                    ListView listView = (ListView) parent.getParent();
                    int position = listView.getPositionForView(parent);

                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Downloading file. Please wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Being cancelable lets a back press dismiss the dialog, which reaches the
                    // dismiss listener below.
                    progressDialog.setCancelable(true);

                    String soundFile = titles.get(position);
                    // Only spaces in the URL are encoded before the download starts.
                    String soundLink = AppPaths.soundFileUrl(soundFile).replace(" ", "%20");

                    final RefreshDownloadTask task = new RefreshDownloadTask(context, MusicOnlineAdapter.this, progressDialog, soundLink, soundFile);
                    task.execute();


                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A dismiss after completion does nothing; an earlier one cancels the
                            // task and tells the user.
                            if (!task.isCompleted()) {
                                task.cancelDownload();
                                Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                }
                default: {
                    break;
                }
            }
            // Returning true consumes every event, including those that fall to the default
            // branch.
            return true;
        }
    };

}
