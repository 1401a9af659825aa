/*
 * Downloads one remote file into the border theme directory on a background thread and reports
 * progress as a percentage to a ProgressView. The UI thread shows the dialog first, and the copy
 * loop sends each percentage back through publishProgress. On completion the task either hides the
 * cell's status view or shows a toast and deletes the file. The volatile flags are shared with the
 * UI thread: cancelDownload sets one of them, and callers poll the other through isFinished to
 * tell a cancel from a finished download.
 */
package com.zaltaren.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaren.AppPaths;
import com.zaltaren.DownloadDialogHelper;
import com.zaltaren.util.ViewFactory;
import com.zaltaren.widget.ProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FileDownloadTask extends AsyncTask<Void, String, Void> {
    String url;
    String fileName;
    /**
     * Reset to true in onPreExecute and cleared only by an exception in doInBackground.
     */
    boolean success = true;
    Context context;
    Dialog progressDialog;
    ProgressView progressView;
    View statusView;
    /**
     * Volatile because cancelDownload writes it on the UI thread while the copy loop reads it on
     * the background thread.
     */
    volatile boolean cancelled;
    /**
     * Set when the copy completes without a cancel, and also after a failure that was not a
     * cancel, so isFinished is true in both cases.
     */
    volatile boolean finished;
    int index;
    private ArrayList<MediaItem> items;

    public FileDownloadTask(Context context, ArrayList<MediaItem> mediaItems, int position, View statusView, Dialog progressDialog, ProgressView progressView, String url, String fileName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.progressView = progressView;
        this.statusView = statusView;
        // Creates the app directories before the background copy opens its output file inside
        // them.
        AppPaths.createAppDirectories();
        cancelled = false;
        finished = false;
        this.index = position;
        this.items = mediaItems;
    }

    public boolean isFinished() {
        return finished;
    }

    public void cancelDownload() {
        cancelled = true;
        // Besides the flag, cancel(true) interrupts the worker, and AsyncTask then runs
        // onCancelled instead of onPostExecute.
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        success = true;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Only spaces are encoded, so "a b.png" becomes "a%20b.png".
            url = url.replace(" ", "%20");
            URL downloadFileUrl = new URL(url);
            URLConnection ucon = downloadFileUrl.openConnection();
            ucon.connect();
            // Taken from this first connection; openStream below opens a second connection for the
            // bytes themselves.
            int total = ucon.getContentLength();

            InputStream input = new BufferedInputStream(downloadFileUrl.openStream(), 8192);
            String fileOutput = AppPaths.borderThemeFile(fileName);
            OutputStream output = new FileOutputStream(fileOutput);

            // Both streams are closed however the copy ends, a failed read or write included.
            try (input; output) {
                byte[] data = new byte[1024];
                long downloaded = 0;
                int count = 0;
                // The flag is checked after each read, so after a cancel the chunk just read is
                // dropped instead of written.
                while ((count = input.read(data)) != -1 && !cancelled) {
                    downloaded += count;
                    // The long product keeps the multiplication from overflowing; 512000 of
                    // 1024000 bytes gives 51200000 / 1024000 = 50.
                    int progress = (int) (downloaded * 100 / total);
                    publishProgress("" + progress);
                    output.write(data, 0, count);
                }
                if (!cancelled) {
                    finished = true;
                }
                // flushing output
                output.flush();
            }

            // The partial file is removed only after the try block has closed both streams.
            if (cancelled) {
                ViewFactory.deleteFile(new File(fileOutput));
            }
            return null;
        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            success = false;
            if (!cancelled) {
                finished = true;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Parses back the percentage string that doInBackground published.
        progressView.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void unused) {
        // The status view is the download icon the caller passed in, so it is hidden only on an
        // uncancelled, error-free copy.
        if (success && finished) {
            statusView.setVisibility(View.INVISIBLE);
            statusView.invalidate();
            TextView text = DownloadDialogHelper.cancelText;
            if (text != null) {
                text.setText("OK Completed");
            }
        }
        if (!success) {
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            // Deletes whatever bytes were written before the failure.
            String fileOutput = AppPaths.borderThemeFile(fileName);
            ViewFactory.deleteFile(new File(fileOutput));
        }
    }
}
