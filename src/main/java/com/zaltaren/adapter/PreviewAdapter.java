/*
 * Builds grid cells of preview thumbnails; tapping a thumbnail starts a download of that item's
 * asset. A tap opens a progress dialog, starts an ItemDownloadTask on the shared list and
 * position, and writes two files next to the asset right away: a metadata text file and a copy of
 * the shown image. The dialog's dismiss listener finishes the flow. If the task has not ended, it
 * cancels the task and deletes both extra files; otherwise it refreshes this adapter. Because the
 * task removes the item from the same list on success, the refresh makes the downloaded item drop
 * out of the grid.
 */
package com.zaltaren.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.zaltaren.MenuActivity;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;
import com.zaltaren.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

public class PreviewAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<MediaItem> items;
    /**
     * Static and shared by all instances; each constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    int itemWidth,itemHeight;

    public PreviewAdapter(Context c, ArrayList<MediaItem> items,int itemWidthParam,int itemHeightParam)
    {
        this.context=c;
        this.items=items;
        this.itemWidth=itemWidthParam;
        this.itemHeight=itemHeightParam;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the MediaItem.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused, so each call inflates a new cell and starts its own Glide
        // load.
        View vi = inflater.inflate(R.layout.item_frame1, null);
        FrameLayout item=vi.findViewById(R.id.layout_item);
        item.setBackgroundColor(Color.WHITE);
        item.getLayoutParams().width=itemWidth;
        item.getLayoutParams().height=itemHeight;

        item.setBackgroundResource(R.drawable.item_background_photo);
        final ImageView img=new ImageView(context);
        // Square image at 85% of the cell width, e.g. 255 x 255 for itemWidth 300, centred.
        FrameLayout.LayoutParams layoutParamsItem= new FrameLayout.LayoutParams((int)(itemWidth*0.85), (int)(itemWidth*0.85));
        layoutParamsItem.gravity=Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
        img.setLayoutParams(layoutParamsItem);

        item.addView(img);

        final String url= AppPaths.themeSlideshowFileUrl(items.get(position).thumbnail);
        final com.github.b.a.a.b progressBar=new com.github.b.a.a.b(context);
        FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams((int)(itemWidth*0.27), (int)(itemWidth*0.27));
        layoutParams.gravity=Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
        progressBar.setLayoutParams(layoutParams);
        o mCubeGridDrawable = new o();
        progressBar.setIndeterminateDrawable(mCubeGridDrawable);
        item.addView(progressBar);

        // Glide is asked for a 200 x 200 bitmap; the spinner is hidden only when it arrives.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(200, 200) {
            @Override
            public void onResourceReady(Bitmap arg0, GlideAnimation<? super Bitmap> arg1) {
                img.setImageBitmap(arg0);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	final ProgressView progressView=new ProgressView(context);
        		// The dialog is 90% of the screen wide with height = width*3/4.5, e.g. a 1080 px
        		// screen gives 972 x 648.
        		final Dialog progressDialog= DownloadDialogHelper.showDownloadDialog(context, progressView, (int)(MenuActivity.screenWidth*0.9),(int)((MenuActivity.screenWidth*0.9)*3/4.5));
        		progressDialog.show();
        		progressView.setProgress(0f);
        		
        		final String strAssetPath= AppPaths.themeSlideshowAssetUrl(items.get(position).id); 
        		// The task receives the same list and position, and removes that entry itself once
        		// the download succeeds.
        		final ItemDownloadTask downloadTask=new ItemDownloadTask(context, items, position,img, progressDialog,progressView,strAssetPath,items.get(position).id);
                downloadTask.execute();

                // The metadata file is named after the thumbnail with ".png" replaced by "_tst",
                // e.g. "f1.png" becomes "f1_tst".
                String metadataName = items.get(position).thumbnail.replace(".png", "_tst");
                // Four values joined with colons in the order scaleX:scaleY:posX:posY.
                String metadata = items.get(position).scaleX + ":" + items.get(position).scaleY + ":" + items.get(position).posX + ":" + items.get(position).posY;
                File file = new File(AppPaths.borderThemeFile(metadataName));
                // Any earlier file of that name is removed before the new text is written.
                ViewFactory.deleteFile(file);
                ViewFactory.writeText(context, AppPaths.borderThemeFile(metadataName),metadata);
                // The image as currently shown is saved under the thumbnail's name in the border
                // folder while the download is still running.
                ViewFactory.copyFile(ViewFactory.saveViewAsImage(img), AppPaths.borderThemeDir(),items.get(position).thumbnail);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // isCompleted is true after success and after an uncancelled failure, so
                        // only a run still in progress leads to a cancel.
                        if(!downloadTask.isCompleted())
                        {
                        	downloadTask.cancelDownload();
                    		Toast.makeText(context,"Download is canceled",Toast.LENGTH_SHORT).show();
                    		ViewFactory.deleteFile(new File(AppPaths.borderThemeFile(metadataName)));
                    		// Removes the saved image copy; the partial asset itself is deleted by
                    		// the task when it sees the cancel.
                    		ViewFactory.deleteFile(new File(AppPaths.borderThemeFile(items.get(position).thumbnail)));
                        }
                        else
                        {
                        	notifyDataSetChanged();
                        	
                        }
                    }
                });
            }
        });

        return vi;
    }

}
