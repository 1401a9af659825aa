package com.zaltaren.collagephoto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, the asset copy, and views sized w x h and placed in a FrameLayout by margins
 * x, y; each factory says what its gravity is and so what x and y are measured from.
 */
public class BitmapLoader {

    /** Decodes the whole image file, or returns null. */
    public static Bitmap decodeBitmap(String path) {
        // Decodes at full size, with no sampling.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes file halved as often as its longer side stays at least maxSize, e.g. 2000 px with
     * maxSize 720 gives 1000 px. Returns null if it can't be decoded.
     */
    public static Bitmap decodeSampled(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, not the pixels; if the file can't be read, the width stays
        // negative, the loop doesn't run and the final decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // A maxSize of 0 or less turns sampling off. With 2000 px and 720: 2000/2 = 1000 ≥ 720
        // gives 2; 2000/4 = 500 < 720 stops.
        while (maxSize > 0 && longer / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        // New options, so the real decode doesn't stay bounds-only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Copies everything inside the asset folder into targetDir, sub folders included, e.g.
     * "theme" with theme1/d1.png gives targetDir/theme1/d1.png.
     */
    public static void copyAssetFolder(Context context, AssetManager assetManager, String assetFolder, String targetDir) throws IOException {
        // The target folder is made even if the asset folder lists nothing.
        new File(targetDir).mkdirs();
        for (String name : assetManager.list(assetFolder)) {
            String assetPath = assetFolder + "/" + name;
            // A file lists no children, so only folders with contents recurse.
            String[] children = assetManager.list(assetPath);
            if (children != null && children.length > 0) {
                copyAssetFolder(context, assetManager, assetPath, targetDir + "/" + name);
            } else {
                // Some asset managers list nested files as "theme1/d1.png", so make their folder.
                File target = new File(targetDir, name);
                target.getParentFile().mkdirs();
                ViewFactory.copy(assetManager.open(assetPath), new FileOutputStream(target));
            }
        }
    }

    /** A full-screen picture centred in its parent; x, y move it from the centre. */
    public static ImageView createBackgroundImageView(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        // With CENTER gravity the margins shift the view off the centre.
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.CENTER));
        return view;
    }

    /** A picture centred across its parent, y below the top; wider ones overflow both sides. */
    public static ImageView createLogoImageView(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        // Same layout as createImageView.
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        return view;
    }

    /** A picture centred across its parent, y below the top. */
    public static ImageView createImageView(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        return view;
    }

    /** A button picture placed x right of and y below the parent's centre (negative: left, up). */
    public static ImageView createButtonImageView(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        // Same layout as createBackgroundImageView.
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.CENTER));
        return view;
    }

    /** An icon x from the parent's left edge, centred vertically. */
    public static ImageView createLeftIcon(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        // With CENTER_VERTICAL, y moves the icon down from the vertical centre.
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        return view;
    }

    /** An icon x from the parent's right edge, centred vertically. */
    public static ImageView createRightIcon(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        // With RIGHT gravity, x is a right margin.
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return view;
    }

    /** A label x from the parent's left edge, centred vertically. */
    public static TextView createTextView(Context context, int x, int y, int w, int h) {
        TextView view = new TextView(context);
        // x is a left margin; y moves the label down from the vertical centre.
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        return view;
    }

    /** A layer x from the left and y from the top of its parent. */
    public static FrameLayout createFrameLayout(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        // createFrame, createLineFrame and createBarFrame lay out the same way.
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** A tile x from the left and y from the top (its margins in a row). */
    public static FrameLayout createFrame(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** A line at the parent's top, x from the left and y down. */
    public static FrameLayout createLineFrame(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** A strip x from the left and y from the top of its parent. */
    public static FrameLayout createBarFrame(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** A button holder x from the parent's right edge, centred vertically. */
    public static FrameLayout createButtonFrame(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(ViewFactory.params(x, y, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return view;
    }
}
