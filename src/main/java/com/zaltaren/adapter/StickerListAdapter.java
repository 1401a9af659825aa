/*
 * Builds one row per library item: a square thumbnail on the left, a download badge on the right
 * and the item's title beside the thumbnail. Each thumbnail is fetched remotely by Glide from the
 * group sticker URL built from the item's file name. The adapter sets no click handling, and every
 * call inflates a new row.
 */
package com.zaltaren.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltaren.AppPaths;
import com.zaltaren.MenuActivity;
import com.zaltaren.R;
import com.zaltaren.util.LibraryItem;
import com.zaltaren.util.ViewFactory;

import java.util.ArrayList;

public class StickerListAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater = null;
    ArrayList<LibraryItem> items;
    ImageView iconView = null;
    private Context context;

    public StickerListAdapter(Context context, ArrayList<LibraryItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the LibraryItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View grid = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = grid.findViewById(R.id.layoutRoot);
        // Row is 20% of screen height; the thumbnail below takes 16% and is vertically centered in
        // it.
        layoutRoot.getLayoutParams().height = (int) (MenuActivity.screenHeight * 0.20f);

        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.16f), (int) (MenuActivity.screenHeight * 0.16f));
        frameParam.gravity = Gravity.CENTER | Gravity.LEFT;
        imageView.setLayoutParams(frameParam);
        layoutRoot.addView(imageView);

        ImageView iconDownload = new ImageView(context);
        // The badge keeps a 400:150 ratio; at screen height 1000 it is 60 tall and 1000 * 0.06 *
        // 400 / 150 = 160 wide.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.06f * 400 / 150), (int) (MenuActivity.screenHeight * 0.06f));
        iconParams.gravity = Gravity.CENTER | Gravity.RIGHT;
        iconParams.rightMargin = (int) (MenuActivity.screenHeight * 0.01);
        iconDownload.setLayoutParams(iconParams);
        layoutRoot.addView(iconDownload);
        // Every row gets this badge whatever the item's state.
        iconDownload.setBackgroundResource(R.drawable.icon_download_new);

        // The title starts at 17% of screen height, just past the 16% thumbnail.
        TextView titleView = ViewFactory.createTextView(context, (int) (MenuActivity.screenHeight * 0.17f), (int) (MenuActivity.screenHeight * 0.00), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title text comes straight from the item.
        titleView.setText(items.get(position).title);
        titleView.setTextColor(Color.parseColor("#000000"));
        layoutRoot.addView(titleView);

        // Loads asynchronously, so the row is returned before the image arrives.
        Glide
                .with(context)
                .load(AppPaths.groupStickerFileUrl(items.get(position).fileName))
                .into(imageView);
        return grid;
    }
}
