package com.zaltaren.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.b.a.a.c.o;
import com.zaltaren.AppPaths;
import com.zaltaren.DownloadDialogHelper;
import com.zaltaren.ImageLoader;
import com.zaltaren.MenuActivity;
import com.zaltaren.R;
import com.zaltaren.collagephoto.MainMagazineActivity;
import com.zaltaren.util.ViewFactory;
import com.zaltaren.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid adapter for border frames. Each cell shows a thumbnail. A cell whose frame file is not yet
 * in the border theme directory also gets a download icon. Tapping a present or bundled frame
 * opens MainMagazineActivity; tapping a missing one starts a download.
 */
public class FrameAdapter extends BaseAdapter {
    /**
     * Static, so all instances share it, and each constructor call replaces it with one from its
     * own context.
     */
    private static LayoutInflater inflater = null;
    int itemSize;
    String style;
    int itemHeight;
    ArrayList<MediaItem> items;
    /**
     * Holds the icon of the most recently built cell that lacked its frame file. Each such cell
     * keeps its own icon as its thumbnail's tag, and a tap downloads only where that tag is set.
     */
    ImageView downloadIcon = null;
    private Context context;

    public FrameAdapter(Context context, String style, ArrayList<MediaItem> mediaItems, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemSize = itemWidth;
        this.style = style;
        this.itemHeight = itemHeight;
        this.items = mediaItems;
        inflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the MediaItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call and convertView is ignored, so listeners and
        // icons never carry over between positions.
        View grid = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = grid.findViewById(R.id.layoutRoot);

        layoutRoot.setBackgroundResource(R.drawable.item_background_photo);
        layoutRoot.getLayoutParams().width = itemSize;
        layoutRoot.getLayoutParams().height = itemHeight;

        final ImageView imageView = new ImageView(context);
        // The thumbnail is a square at 90% of itemSize on both sides, ignoring itemHeight;
        // itemSize 300 gives 270x270 px.
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams((int) (itemSize * 0.9), (int) (itemSize * 0.9));
        frameParam.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(frameParam);
        layoutRoot.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bundled frames count as present, as in the bind below; one the menu has not
                // copied to storage yet is copied now.
                if (!ViewFactory.fileExists(AppPaths.borderThemeDir() + "/" + items.get(position).id) && ViewFactory.assetExists(context, "bother/" + items.get(position).id)) {
                    try {
                        ViewFactory.copy(context.getAssets().open("bother/" + items.get(position).id), new FileOutputStream(AppPaths.borderThemeDir() + "/" + items.get(position).id));
                    } catch (IOException e) {
                    }
                }
                // The frame is already on disk: pass its full path and this adapter's style to the
                // editor.
                if (ViewFactory.fileExists(AppPaths.borderThemeDir() + "/" + items.get(position).id)) {
                    String frameFile = items.get(position).id;
                    Intent intent = new Intent(context, MainMagazineActivity.class);
                    intent.putExtra("current_index_frame", AppPaths.borderThemeDir() + "/" + frameFile);
                    intent.putExtra("style", style);
                    context.startActivity(intent);
                } else {
                    if (imageView.getTag() != null) {
                        ProgressView progressView = new ProgressView(context);
                        // The dialog is 90% of screen width wide and two thirds of that tall; a
                        // width of 1080 gives 972 x 648 px.
                        final Dialog progressDialog = DownloadDialogHelper.showDownloadDialog(context, progressView,
                                (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3 / 4.5));
                        progressDialog.show();
                        progressView.setProgress(0.0f);

                        // Sidecar name: every ".png" in thumbnail becomes "_tst", so "a.png"
                        // becomes "a_tst". Its text is scaleX:scaleY:posX:posY, separated by
                        // colons.
                        String fileTs = items.get(position).thumbnail.replace(".png", "_tst");
                        String content = items.get(position).scaleX + ":" + items.get(position).scaleY + ":" + items.get(position).posX + ":" + items.get(position).posY;
                        // Any earlier sidecar is removed before the new text is written.
                        ViewFactory.deleteFile(new File(AppPaths.borderThemeFile(fileTs)));
                        ViewFactory.writeText(context, AppPaths.borderThemeFile(fileTs), content);
                        final String downloadLink = AppPaths.themeSlideshowAssetUrl(items.get(position).id);
                        final FileDownloadTask task = new FileDownloadTask(context, items, position, (View) imageView.getTag(), progressDialog, progressView, downloadLink, items.get(position).id);
                        task.execute();

                        // Saves the thumbnail on screen under thumbnail. Once the frame file
                        // exists, later binds load this local copy instead of the remote one.
                        Bitmap bitmap = ViewFactory.toBitmap(imageView);
                        ViewFactory.saveBitmap(bitmap, AppPaths.borderThemeDir(), items.get(position).thumbnail);

                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A dismiss before the task has finished counts as a cancel, and
                                // the sidecar and saved thumbnail are removed. Otherwise the
                                // cells are rebuilt so the downloaded frame loses its icon.
                                if (!task.isFinished()) {
                                    task.cancelDownload();
                                    Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                                    ViewFactory.deleteFile(new File(AppPaths.borderThemeFile(fileTs)));
                                    ViewFactory.deleteFile(new File(AppPaths.borderThemeFile(items.get(position).thumbnail)));
                                } else {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        });
        // Bundled frames under "bother/" win over downloaded ones. The check uses id but
        // loads thumbnail, decoded at itemSize / 2.
        if (ViewFactory.assetExists(context, "bother/" + items.get(position).id)) {
            ImageLoader
                    .getInstance(context)
                    .load("bother/" + items.get(position).thumbnail, imageView, itemSize / 2);

        } else {
            // Tests for the frame file itself, not its thumbnail.
            if (ViewFactory.fileExists(AppPaths.borderThemeFile(items.get(position).id))) {
                ImageLoader
                        .getInstance(context)
                        .load(AppPaths.borderThemeFile(items.get(position).thumbnail), imageView, itemSize / 2);
            } else {
                // Neither bundled nor downloaded: a spinner 7% of screen height square (134 px at
                // 1920) shows until the remote bitmap arrives.
                final com.github.b.a.a.b progressBar = new com.github.b.a.a.b(context);
                FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.07), (int) (MenuActivity.screenHeight * 0.07));
                lparams.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(lparams);
                progressBar.setIndeterminateDrawable(new o());
                layoutRoot.addView(progressBar);
                Glide
                        .with(context)
                        .load(AppPaths.themeSlideshowFileUrl(items.get(position).thumbnail))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                imageView.setImageBitmap(resource);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                // set Icon Download
                downloadIcon = new ImageView(context);
                imageView.setTag(downloadIcon);
                // The icon is itemSize / 8 square, itemSize / 8 from the top and itemSize / 13
                // from the left; itemSize 240 gives a 30 px icon at top 30, left 18.
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(itemSize / 8, itemSize / 8);
                iconParams.topMargin = itemSize / 8;
                iconParams.leftMargin = itemSize / 13;
                downloadIcon.setLayoutParams(iconParams);
                // The params object is held by reference, so setting gravity after assigning it
                // still takes effect.
                iconParams.gravity = Gravity.LEFT | Gravity.TOP;
                downloadIcon.setBackgroundResource(R.drawable.icon_download_2);
                layoutRoot.addView(downloadIcon);
                // Being clickable, the icon takes taps over its area, so they do not reach the
                // thumbnail beneath it.
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }
        return grid;
    }
}
