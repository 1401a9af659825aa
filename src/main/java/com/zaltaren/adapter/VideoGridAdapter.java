/*
 * Shows the given files as a grid of square cells half the screen width wide, each with a Glide
 * thumbnail loaded from the file's path. A file whose name contains "mp4" gets a play icon
 * centered over its thumbnail. The adapter adds no click handling, and every call builds a new
 * cell.
 */
package com.zaltaren.adapter;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltaren.MyVideoActivity;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class VideoGridAdapter extends BaseAdapter {
    boolean selectable;

    VideoHolder holder = null;
    private MyVideoActivity activity;
    private final ArrayList<File> files;
    private LayoutInflater inflater;


    public VideoGridAdapter(MyVideoActivity activity, ArrayList<File> files, boolean play) {
        this.activity = activity;
        this.selectable = play;
        this.files = files;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // convertView is ignored; each call inflates a new cell.
        View grid = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = grid.findViewById(R.id.layoutRoot);
        // With screen width 1080, the cell is 540 square, the image 540 * 0.86 = 464 and the play
        // icon 162.
        int itemWidth = MyVideoActivity.screenWidth / 2;
        int itemHeight = MyVideoActivity.screenWidth / 2;
        layoutRoot.getLayoutParams().width = MyVideoActivity.screenWidth / 2;
        layoutRoot.getLayoutParams().height = MyVideoActivity.screenWidth / 2;

        FrameLayout frame = ViewFactory.createFrameLayout(activity, 0, 0, itemWidth, itemHeight);
        layoutRoot.addView(frame);
        // The one-pixel padding leaves a thin border of the background around the inner frame.
        frame.setPadding(1, 1, 1, 1);

        layoutRoot.setBackgroundResource(R.drawable.item_background_photo);

        ImageView imageView = new ImageView(activity);
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams((int) (itemWidth * 0.86), (int) (itemWidth * 0.86));
        frameParam.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(frameParam);
        frame.addView(imageView);


        Glide
                .with(activity)
                .load(Uri.fromFile(new File(files.get(position).getPath())))
                .into(imageView);
        // The match is case-sensitive and anywhere in the name, so "clip.mp4" and "mp4_a.jpg" both
        // qualify, while "CLIP.MP4" does not.
        if (files.get(position).getName().contains("mp4")) {
            ImageView playIcon = new ImageView(activity);
            FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams((int) (itemWidth * 0.3), (int) (itemWidth * 0.3));
            playParams.gravity = Gravity.CENTER;
            playIcon.setBackgroundResource(R.drawable.icon_play);
            playIcon.setLayoutParams(playParams);
            // Added after the image, so the icon draws on top of it.
            frame.addView(playIcon);
        }

        return grid;
    }

    protected class VideoHolder {

    }
}
