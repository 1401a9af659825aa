/*
 * Downloads a theme pack archive into its own folder, aniThemeDir/itemId, then unpacks it into
 * aniThemeDir, deletes the archive and adds a .nomedia file to the pack folder. The network copy
 * and the unpacking both run in doInBackground, so an unpacking error is caught like a network one
 * and clears succeeded. onFinished only dismisses the progress dialog and, on failure, shows a
 * toast and deletes the whole pack folder. cancelDownload sets the flag the copy loop polls and
 * cancels the AsyncTask, after which onFinished is not called.
 */
package com.zaltaren.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zaltaren.AppPaths;
import com.zaltaren.util.ViewFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PackDownloadTask extends AsyncTask<Void,String ,Void>
{
    Context context;
    ProgressDialog progressDialog;
    String url;
    String itemId;
    boolean succeeded=true;
    /**
     * Written on the worker thread and read by isCompleted from any thread, hence volatile.
     */
    volatile boolean completed;
    volatile boolean cancelled;

    public PackDownloadTask(Context c,ProgressDialog progressDialog, String url,String id)
    {
        this.progressDialog=progressDialog;
        this.url=url;
        this.context=c;
        this.itemId=id;
        AppPaths.createAppDirectories();
        cancelled=false;
        completed=false;
    }
    public boolean isCompleted()
    {
        return completed;
    }
    public void cancelDownload()
    {
        cancelled=true;
        // The flag stops the copy at its next chunk; cancel(true) makes AsyncTask call onCancelled
        // instead of onPostExecute.
        this.cancel(true);
    }
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDialog.show();
        succeeded=true;
    }
    @Override
    protected Void doInBackground(Void... arg0)
    {
        try
        {
            // Only spaces are percent-encoded before the URL is parsed.
            url=url.replace(" ", "%20");
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            // The length comes from this first connection; openStream opens another one for the
            // body.
            int lenghtOfFile = connection.getContentLength();
            InputStream input = new BufferedInputStream(downloadUrl.openStream(),8192);
            String strPath=AppPaths.aniThemeDir()+"/"+itemId+"/"+itemId+".ip";
            // The folder must exist before the FileOutputStream below opens the file inside it.
            ViewFactory.createDirectory(AppPaths.aniThemeDir()+"/"+itemId);
            OutputStream output = new FileOutputStream(strPath);
            // Both streams are closed however the copy ends, a failed read or write included.
            try (input; output)
            {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1)
                {
                    // Checked before the chunk is counted or written, so the file stops growing as
                    // soon as the flag is seen.
                    if(cancelled==true)
                        break;
                    total += count;
                    // e.g. 2048 of 8192 bytes publishes "25"; a reported length of 0 throws and is
                    // handled by the catch as a failure.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }
                if(cancelled==false)
                    completed=true;
                output.flush();
            }
            if(cancelled==true)
            {
                File file = new File(strPath);
                ViewFactory.deleteFile(file);
                // Returns before unpacking, so a cancelled pack never reaches the extraction step.
                return null;
            }
            // Extraction targets the parent theme folder, not the pack folder the archive sits in.
            ViewFactory.unzipFile(strPath, AppPaths.aniThemeDir());
            File file = new File(strPath);
            ViewFactory.deleteFile(file);

            String dirPath=AppPaths.aniThemeDir()+"/"+itemId;

            // A .nomedia file tells Android's media scanner to skip this folder.
            AppPaths.createNoMediaFile(dirPath, ".nomedia");
        }
        catch (Exception e)
        {
            Log.e("Error: ", ""+e.getMessage());
            succeeded=false;
            // completed may already be true here when unpacking failed after a full download;
            // either way succeeded is now false.
            if(cancelled==false)
                completed=true;
        }
        return null;
    }
    protected void updateProgress(String... progress)
    {
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    protected void onProgressUpdate(String... progress)
    {
        updateProgress(progress);
    }
    @Override
    protected void onPostExecute(Void result)
    {
        onFinished(result) ;
    }
    protected void onFinished(Void result)
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (final IllegalArgumentException e)
        {
            // Do nothing.
        }
        catch (final Exception e)
        {
            // Do nothing.
        }
        finally
        {
            // Cleared even if dismissal threw, so the dialog is not used again by this task.
            progressDialog = null;
        }
        if(succeeded==true && completed==true)
        {
            ((Activity)context).runOnUiThread(new Runnable(){
                public void run(){
                }
            });
        }

        if(succeeded==false)
        {
            Toast.makeText(context, "Can't download",Toast.LENGTH_SHORT).show();
            // Removes the pack folder, with the partial archive and anything unpacked into it.
            String strPath=AppPaths.aniThemeDir()+"/"+itemId;
            File file = new File(strPath);
            ViewFactory.deleteRecursive(file);
        }
    }
}
