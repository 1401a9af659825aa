package com.zaltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes small images from the app's assets or from files, sampled down to the size asked for,
 * and keeps them in a memory cache shared by the whole app.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;
    private final LruCache<String, Bitmap> cache;

    private ImageLoader(Context context) {
        this.context = context;
        // An eighth of the heap, counted in KB.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /** The one loader. */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the static loader holds no Activity.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows path on imageView, decoded no smaller than size on its shorter side. An absolute
     * path is a file; any other path names an asset (e.g. "bother/icon_bother1.png"). A path that
     * can't be decoded clears the view.
     */
    public void load(String path, ImageView imageView, int size) {
        // The size is part of the key, so one image asked for at two sizes is cached twice.
        String key = path + "@" + size;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = decode(path, size);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    /** Empties the cache, so its bitmaps can be freed. */
    public void release() {
        cache.evictAll();
    }

    private Bitmap decode(String path, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds, not the pixels. The stream is then opened
            // again because this read has used it up.
            options.inJustDecodeBounds = true;
            InputStream in = open(path);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles while both sides would still reach size. For example, 2000x1500
            // with size 300 gives a sample of 4, decoding 500x375. A size of 0 or less decodes at
            // full size.
            while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private InputStream open(String path) throws IOException {
        if (path.startsWith("/")) {
            return new FileInputStream(path);
        }
        return context.getAssets().open(path);
    }
}
