/*
 * Downloads one sticker file in the background, then files it under its item's folder. It streams
 * the URL into the sticker folder and reports percentages to the progress dialog. On the UI
 * thread, onPostExecute copies the file into the item's folder, writes the item's data beside it,
 * deletes the download and drops the item from the adapter's list. Three flags carry the outcome
 * from doInBackground to onPostExecute: succeeded, downloaded and cancelled. A failure shows a
 * toast and deletes the partial file. As an AsyncTask, each instance can be executed only once.
 */
package com.zaltaren;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zaltaren.adapter.StickerListAdapter;
import com.zaltaren.util.LibraryItem;
import com.zaltaren.util.ViewFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FileDownloadTask extends AsyncTask<Void, String, Void> {
    String url;
    ProgressDialog progressDialog;
    /**
     * Used for writing data.txt, for the failure toast and for posting the list update.
     */
    ThemeLibrarySticker activity;
    int position;
    StickerListAdapter adapter;
    ArrayList<LibraryItem> items;

    String targetName;

    /**
     * Reset to true in onPreExecute and set false by any exception in either phase; the failure
     * toast and cleanup depend only on this flag.
     */
    boolean succeeded = true;

    /**
     * When true, the copy loop stops before writing the chunk just read, and the partial file is
     * deleted. Only the constructor assigns it here, to false.
     */
    boolean cancelled;
    /**
     * Means "finished without cancel", not success: the error path also sets it when not
     * cancelled. onPostExecute therefore tests it together with succeeded.
     */
    boolean downloaded;
    String fileName;

    public FileDownloadTask(ThemeLibrarySticker activity, StickerListAdapter adapter, ArrayList<LibraryItem> items, int position, ProgressDialog progressDialog, String url, String fileName, String targetName) {
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
        this.position = position;
        this.targetName = targetName;
        this.progressDialog = progressDialog;
        this.adapter = adapter;
        this.items = items;
        // Runs on the caller's thread at construction, so the sticker folder should exist before
        // doInBackground opens its output file.
        AppPaths.createAppDirectories();
        cancelled = false;
        downloaded = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        succeeded = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String outputFile = AppPaths.stickerDir() + "/" + fileName;
            // Canonical paths catch a fileName such as "../x.png" that would write outside the
            // sticker folder. The thrown IOException lands in the catch below and marks the task
            // failed.
            if (!isInsideDir(AppPaths.stickerDir(), outputFile)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // Only spaces are encoded; other reserved characters in the URL are left as they are.
            url = url.replace(" ", "%20");
            URL urlOpen = new URL(url);
            URLConnection conection = urlOpen.openConnection();
            conection.connect();
            int lenghtOfFile = conection.getContentLength();

            // This opens a second stream, so the length comes from the first connection. If the
            // length is unknown (-1) or 0, the percentages printed are wrong or the division
            // fails.
            // Both streams are closed when this block ends, also when copying throws.
            try (InputStream input = new BufferedInputStream(urlOpen.openStream(), 8192);
                 OutputStream output = new FileOutputStream(outputFile)) {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (cancelled) break;
                    total += count;
                    // total is a long, so total * 100 cannot overflow an int for large files.
                    // Example: 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                if (!cancelled) {
                    // Set only when the loop reached end of stream without a cancel break.
                    downloaded = true;
                }

                output.flush();
            }

            if (cancelled) {
                ViewFactory.deleteFile(new File(outputFile));
            }
        } catch (Exception e) {
            Log.e("Error: ", "" + e.getMessage());
            succeeded = false;
            if (!cancelled) {
                // An error without a cancel still sets downloaded, yet succeeded is false. So
                // onPostExecute skips the filing step and goes to the toast and delete branch.
                downloaded = true;
            }
        }
        return null;
    }

    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread with the string published above, parsed back into 0 to 100.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void unused) {
        try {
            if (succeeded && downloaded) { // succeeded and not cancelled
                String filePath = AppPaths.stickerDir() + "/" + fileName;
                // items.get(position) throws if the list no longer has that index. The catch turns
                // that into a failure, like a bad folder name.
                String folderItemPath = AppPaths.stickerDir() + "/" + items.get(position).folderName;
                if (!isInsideDir(AppPaths.stickerDir(), filePath) || !isInsideDir(AppPaths.stickerDir(), folderItemPath)) {
                    throw new IOException("Invalid folder name: " + items.get(position).folderName);
                }
                ViewFactory.createDirectory(folderItemPath);
                ViewFactory.copyFile(filePath, folderItemPath);

                String data = items.get(position).data;
                // This path equals folderItemPath + "/data.txt", so the item's data lands beside
                // the copied file.
                ViewFactory.writeText(activity, AppPaths.stickerFile(items.get(position).folderName) + "/data.txt", data);

                // The download in the sticker root is removed once copied; if the copy or write
                // threw first, the failure branch below deletes it instead.
                ViewFactory.deleteFile(new File(filePath));
            }
        } catch (Exception e) {
            Log.e("xx", "" + e.getMessage());
            succeeded = false;
        }

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
        } catch (final Exception e) {
        } finally {
            // Nulled even when dismiss throws, so this task never touches the dialog again.
            progressDialog = null;
        }

        if (succeeded) {
            if (downloaded) { // succeeded and not cancelled
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The bounds check skips removal if the list shrank meanwhile. Removal is
                        // by index, so it assumes the list order is unchanged since the task was
                        // built.
                        if (position < items.size()) {
                            items.remove(position);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        } else {
            Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
            // On failure, the partly downloaded file is deleted from the sticker dir. It is
            // deleted only if it resolves inside that folder.
            String filePath = AppPaths.stickerFile(fileName);
            try {
                if (isInsideDir(AppPaths.stickerDir(), filePath)) {
                    ViewFactory.deleteFile(new File(filePath));
                }
            } catch (IOException e) {
                Log.e("xx", "" + e.getMessage());
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops a sibling such as /root/sticker2/x from passing for /root/sticker, and makes the
     * folder path itself fail.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }
}
