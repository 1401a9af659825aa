/*
 * Builds the grid cells for a list of MediaItems: each cell shows a remote thumbnail, a centred
 * progress view until the image arrives, and a "use" badge when the item's theme folder already
 * holds d1.png. getView builds a fresh cell on every call and starts a Glide load whose callback
 * fills the image, hides the progress view and checks for the file. The list is held by reference,
 * so changes made elsewhere show up once the adapter is notified.
 */
package com.zaltaren.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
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
import com.github.b.a.a.c.b;
import com.zaltaren.AppPaths;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<MediaItem> items;
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    int itemWidth,itemHeight;

    public ItemAdapter(Context c, ArrayList<MediaItem> items,int itemWidthParam,int itemHeightParam)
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
        // Returns the position itself, not the MediaItem.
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
        // convertView is ignored, so each call inflates a new cell and starts a new image load.
        View vi = inflater.inflate(R.layout.item_frame1, null);
        FrameLayout item=vi.findViewById(R.id.layout_item);
        item.setBackgroundColor(Color.WHITE);
        item.getLayoutParams().width=itemWidth;
        // Height keeps a 300:400 ratio, e.g. itemWidth 300 gives 400.
        item.getLayoutParams().height=itemWidth*400/300;
        item.setBackgroundColor(Color.parseColor("#f0f2f5"));
        final ImageView img=new ImageView(context);
        // The image is 94% of the cell width at the same 3:4 ratio with a 6% top margin: itemWidth
        // 300 gives 282 x 376 and an 18 px margin.
        FrameLayout.LayoutParams layoutParamsItem= new FrameLayout.LayoutParams((int)(itemWidth*0.94), (int)(itemWidth*0.94*400/300));
        layoutParamsItem.topMargin=(int) (itemWidth*0.06);
        layoutParamsItem.gravity=Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        img.setLayoutParams(layoutParamsItem);
        
        item.addView(img);

        final String url=AppPaths.libAnimatorSlideshowFileUrl(items.get(position).id,items.get(position).thumbnail);

        Log.d("xxx",url);

        final com.github.b.a.a.b progressBar=new com.github.b.a.a.b(context);
        // A square 27% of the cell width, e.g. 81 px for itemWidth 300, centred in the cell.
        FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams((int)(itemWidth*0.27), (int)(itemWidth*0.27));
        layoutParams.gravity=Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
        progressBar.setLayoutParams(layoutParams);
        b mCubeGridDrawable = new b();
        progressBar.setIndeterminateDrawable(mCubeGridDrawable);
        item.addView(progressBar);

        // The target asks Glide for a 300 x 400 bitmap, matching the cell's 3:4 ratio; the
        // callback runs later, after getView has returned.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(300, 400) {
            @Override
            public void onResourceReady(Bitmap arg0, GlideAnimation<? super Bitmap> arg1) {
                img.setImageBitmap(arg0);
                progressBar.setVisibility(View.INVISIBLE);
                // The badge is decided when the image arrives, not when the cell is built, so a
                // cell shows it only after its thumbnail has loaded.
                String strPath=AppPaths.aniThemeFile(items.get(position).id)+"/d1.png";
                if(ViewFactory.fileExists(strPath))
                {
                    ImageView useFrame=new ImageView(context);
                    // Badge 30% of the item width at a 300:247 ratio: itemWidth 300 gives 90 x 74
                    // with 18 px bottom and right margins.
                    FrameLayout.LayoutParams layoutParamsItem=new FrameLayout.LayoutParams((int)(itemWidth*0.3),(int)((itemWidth*0.3)*247/300));
                    layoutParamsItem.bottomMargin=(int)(itemWidth*0.06);
                    layoutParamsItem.rightMargin=(int)(itemWidth*0.06);
                    layoutParamsItem.gravity=Gravity.RIGHT | Gravity.BOTTOM;
                    useFrame.setLayoutParams(layoutParamsItem);
                    useFrame.setBackgroundResource(R.drawable.icon_use);
                    item.addView(useFrame);
                }

            }
        });

        return vi;
    }

}
