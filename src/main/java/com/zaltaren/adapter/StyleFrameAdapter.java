/*
 * Shows a grid of frame styles, one cell per Triple; tapping a cell opens ListFrameActivity with
 * that style's link and name. A cell's image is taken first from the bundled "style/" assets, then
 * from the style icon directory, and only then from the remote editor URL. A remote image is
 * cached in the icon directory together with a text sidecar. Once the remote image is saved under
 * the same name, later binds find it and take the local-file branch instead of downloading again.
 */
package com.zaltaren.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.b.a.a.c.o;
import com.zaltaren.AppPaths;
import com.zaltaren.ListFrameActivity;
import com.zaltaren.ListStyleFrameActivity;
import com.zaltaren.MenuActivity;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class StyleFrameAdapter extends BaseAdapter {
    /**
     * Static, so the most recently created adapter's inflater is the one all instances use.
     */
    private static LayoutInflater inflater = null;
    int itemWidth;
    int itemHeight;
    /**
     * As used below, first is the style name, second the link and third the icon file name.
     */
    ArrayList<Triple> items;
    ImageView thumbnail = null;
    private ListStyleFrameActivity activity;

    public StyleFrameAdapter(ListStyleFrameActivity activity, ArrayList<Triple> triples, int width, int height) {
        this.activity = activity;
        this.itemWidth = width;
        this.itemHeight = height;
        this.items = triples;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call; the recycled view is not used.
        View grid = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = grid.findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundColor(Color.parseColor("#dfdfdf"));
        layoutRoot.getLayoutParams().width = itemWidth;
        layoutRoot.getLayoutParams().height = itemHeight;

        final ImageView imageView = new ImageView(activity);
        // The image fills the whole cell, with FIT_CENTER keeping its aspect ratio.
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        frameParam.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(frameParam);
        layoutRoot.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ListFrameActivity.class);
                // The link and style travel as the "link" and "style" extras.
                intent.putExtra("link", items.get(position).second);
                intent.putExtra("style", items.get(position).first);
                activity.startActivity(intent);
            }
        });
        // A bundled asset wins even when a downloaded copy also exists.
        if (ViewFactory.assetExists(activity, "style/" + items.get(position).third)) {
            Glide
                    .with(activity)
                    .load(Uri.parse("file:///android_asset/style/" + items.get(position).third))
                    .into(imageView);
        } else {
            if (ViewFactory.fileExists(AppPaths.styleIconDir() + "/" + items.get(position).third)) {
                Glide
                        .with(activity)
                        .load(new File(AppPaths.styleIconDir() + "/" + items.get(position).third))
                        .into(imageView);
            } else {
                // A spinner covers the cell only while the remote image loads.
                final com.github.b.a.a.b progressBar = new com.github.b.a.a.b(activity);
                FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.07), (int) (MenuActivity.screenHeight * 0.07));
                lparams.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(lparams);
                progressBar.setIndeterminateDrawable(new o());
                layoutRoot.addView(progressBar);

                // Loading as a Bitmap into a SimpleTarget gives the raw image, which is then both
                // shown and written to disk.
                Glide
                        .with(activity)
                        .load(AppPaths.styleFrameEditorFileUrl(items.get(position).third))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                imageView.setImageBitmap(resource);
                                String theme = items.get(position).first;
                                String link = items.get(position).second;
                                String icon = items.get(position).third;
                                // Sidecar text is "theme::link::icon", for example
                                // "red::x::a.jpg".
                                String content = theme + "::" + link + "::" + icon;

                                // Every "jpg" is removed, then "_ts" is appended, so "a.jpg"
                                // becomes "a._ts".
                                String fileIconTs = icon.replace("jpg", "") + "_ts";
                                // Old sidecar and image are deleted before writing so stale copies
                                // are replaced.
                                ViewFactory.deleteFile(new File(AppPaths.styleIconDir() + "/" + fileIconTs));
                                ViewFactory.deleteFile(new File(AppPaths.styleIconDir() + "/" + icon));
                                ViewFactory.writeText(activity, AppPaths.styleIconDir() + "/" + fileIconTs, content);
                                // Saved under the third value, so the fileExists check in the
                                // second branch succeeds on later binds.
                                ViewFactory.saveBitmap(resource, AppPaths.styleIconDir(), items.get(position).third);
                                // Spinner is hidden only once the image has arrived.
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        }
        return grid;
    }
}
