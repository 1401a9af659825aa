package com.zaltaren.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers, and views sized w x h and placed in a FrameLayout by margins x, y; each factory
 * says what its gravity is and so what x and y are measured from.
 */
public class ViewFactory {

    /** Params of size w x h with the gravity; x is the margin from the right for RIGHT, else the left. */
    public static FrameLayout.LayoutParams params(int x, int y, int w, int h, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = gravity;
        // Only the horizontal bits are compared, so RIGHT | CENTER_VERTICAL counts as right.
        // CENTER holds CENTER_HORIZONTAL, so its x goes to leftMargin.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            params.rightMargin = x;
        } else {
            // With centred gravity FrameLayout adds leftMargin to the centred position, which is
            // why x shifts the view from the centre.
            params.leftMargin = x;
        }
        // Measured from the top for TOP, and an offset from the middle for CENTER_VERTICAL.
        params.topMargin = y;
        return params;
    }

    /** A panel x from the left and y from the top of its parent. */
    public static FrameLayout createPanel(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** A layer x from the left and y from the top of its parent. */
    public static FrameLayout createFrameLayout(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** A layer centred in its parent; x, y move it from the centre (negative: left, up). */
    public static FrameLayout createLayer(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.CENTER));
        return view;
    }

    /** A tile of a row, centred in its cell; x, y are offsets (its margins in a row). */
    public static FrameLayout createItemFrame(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.CENTER));
        return view;
    }

    /** A row's divider line along the parent's bottom, x from the left. */
    public static FrameLayout createDivider(Context context, int x, int y, int w, int h) {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.LEFT | Gravity.BOTTOM));
        return view;
    }

    /** A button centred in its parent; x, y move it from the centre. */
    public static Button createButton(Context context, int x, int y, int w, int h) {
        Button view = new Button(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.CENTER));
        return view;
    }

    /** A picture x from the left and y from the top of its parent. */
    public static ImageView createImageView(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** An icon centred in its parent; x, y move it from the centre. */
    public static ImageView createIconView(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.CENTER));
        return view;
    }

    /** A row's leading icon, x from the left edge, centred vertically. */
    public static ImageView createToneIcon(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        return view;
    }

    /** A row's download icon, x from the right edge, centred vertically. */
    public static ImageView createDownloadIcon(Context context, int x, int y, int w, int h) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return view;
    }

    /** A label x from the left and y from the top of its parent. */
    public static TextView createTextView(Context context, int x, int y, int w, int h) {
        TextView view = new TextView(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** A video view x from the left and y from the top of its parent. */
    public static VideoView createVideoView(Context context, int x, int y, int w, int h) {
        VideoView view = new VideoView(context);
        view.setLayoutParams(params(x, y, w, h, Gravity.LEFT | Gravity.TOP));
        return view;
    }

    /** Makes the folder and its missing parents. */
    public static void createDirectory(String path) {
        // mkdirs returns false both when the folder already exists and when it can't be made.
        // Nothing is reported either way.
        new File(path).mkdirs();
    }

    /** True if path names an existing file or folder; false for null. */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes one file. */
    public static void deleteFile(File file) {
        file.delete();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursive(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so a file goes straight
        // to its own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first, because File.delete fails on a folder that isn't empty.
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** True if the app's assets hold path, e.g. "bother/bother1.png". */
    public static boolean assetExists(Context context, String path) {
        try {
            // open throws IOException when the asset is missing. The stream is closed at once,
            // since only its presence matters.
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies the file at source to dir/name. */
    public static void copyFile(String source, String dir, String name) {
        try {
            createDirectory(dir);
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(new File(dir, name));
            copy(in, out);
        } catch (IOException e) {
        }
    }

    /** Copies the file at source into dir under the same name. */
    public static void copyFile(String source, String dir) {
        // Only the last name part is kept: "/a/b/c.png" is copied into dir as c.png.
        copyFile(source, dir, new File(source).getName());
    }

    /** Saves bitmap as dir/name; same as saveBitmap. */
    public static void copyFile(Bitmap bitmap, String dir, String name) {
        saveBitmap(bitmap, dir, name);
    }

    /** Copies in to out and closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read may return fewer bytes than the buffer holds, so only count bytes are written. -1
        // means the end of the stream.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.close();
        in.close();
    }

    /** Returns the text of the file at path, or null if it can't be read. */
    public static String readText(Context context, String path) {
        try {
            InputStream in = new FileInputStream(path);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded only after the whole file is read, so a multi-byte UTF-8
            // character is never split between buffers.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes text as the whole content of the file at path. */
    public static void writeText(Context context, String path, String text) {
        try {
            // Opened without append, so any older content is cut off first.
            OutputStream out = new FileOutputStream(path);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Saves bitmap as dir/name: JPEG when name ends in .jpg or .jpeg, PNG otherwise. A null
     * bitmap saves nothing.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        try {
            createDirectory(dir);
            OutputStream out = new FileOutputStream(new File(dir, name));
            // Locale.US makes the extension check independent of the device language.
            String lower = name.toLowerCase(Locale.US);
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                // Quality 95 applies to JPEG only. PNG is lossless and ignores the 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        } catch (IOException e) {
        }
    }

    /** Returns bitmap stretched to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The aspect ratio isn't kept: 400x300 scaled to 100x100 comes out squashed. true turns on
        // filtering for smoother results.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Draws view as it is on screen into a new bitmap; null if it has no size yet. */
    public static Bitmap saveViewAsImage(View view) {
        // A view that isn't laid out yet has size 0, and createBitmap throws on a zero size. Hence
        // the null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bitmap imageView shows, or its drawing when that is no plain bitmap; may be null. */
    public static Bitmap toBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy, so changing it changes what the view
            // shows.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return saveViewAsImage(imageView);
    }

    /** A prefix from the current time in ms, so names made at different moments differ. */
    public static String uniquePrefix() {
        // Two calls within the same millisecond give the same prefix.
        return System.currentTimeMillis() + "_";
    }

    /** The current date and time as yyyyMMdd_HHmmss. */
    public static String timeStamp() {
        // Locale.US keeps the digits ASCII on every device. The fixed-width fields make the names
        // sort in time order as text.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** Length of the media file at path in ms, or 0 if it can't be read. */
    public static long getDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata returns null when the duration is unknown. parseLong(null) then
            // throws, and that ends in 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Guarded on its own, so a failing release can't replace the value already being
                // returned.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The file path behind uri: its path for a file:// Uri, else the media store's DATA column;
     * null if the provider doesn't say.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row counts. An empty cursor gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Unpacks the zip into targetDir, keeping its folders. An entry that would land outside
     * targetDir stops the unpacking with an IOException.
     */
    public static void unzipFile(String zipPath, String targetDir) throws IOException {
        // The separator is added so that a sibling like "/data/pack2" doesn't pass as inside
        // "/data/pack".
        String base = new File(targetDir).getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // The canonical path resolves ".." and links, so an entry like "../x" is caught
                // here. Entries written before it stay on disk.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent is made here as well, because a zip need not hold folder entries
                // before their files.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the current entry, not at the end of the zip.
                while ((count = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
            }
        } finally {
            zip.close();
        }
    }
}
