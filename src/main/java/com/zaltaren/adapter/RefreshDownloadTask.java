/*
 * Downloads one music file to AppPaths.musicFile(itemId) while a ProgressDialog shows percent
 * progress. When the run ends, onFinished dismisses the dialog and refreshes the given adapter.
 * The copy loop sets completed after a full read without a cancel and clears succeeded on any
 * exception. cancelDownload only sets the flag the loop polls and does not cancel the AsyncTask,
 * so onPostExecute and onFinished still run after a cancel. As a result, the dialog is dismissed
 * and the adapter refreshed in every case.
 */
package com.zaltaren.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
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

public class RefreshDownloadTask extends AsyncTask<Void,String ,Void>
{
    Context context;
    ProgressDialog progressDialog;
    String url;
    String itemId;
    boolean succeeded=true;
    /**
     * Both flags start false by Java's field defaults, since the constructor does not set them.
     */
    volatile boolean completed;
    volatile boolean cancelled;
    BaseAdapter adapter;

    public RefreshDownloadTask(Context c,BaseAdapter adt,ProgressDialog progressDialog, String url,String id)
    {
        this.progressDialog=progressDialog;
        this.url=url;
        this.context=c;
        this.itemId=id;
        this.adapter=adt;
        AppPaths.createAppDirectories();
    }
    public boolean isCompleted()
    {
        return completed;
    }
    public void cancelDownload()
    {
        // The AsyncTask itself is not cancelled, so onFinished still runs once the loop has
        // stopped.
        cancelled=true;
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
        	
            // The URL is used exactly as given, without the space escaping the other download
            // tasks apply.
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            int lenghtOfFile = connection.getContentLength();
            InputStream input = new BufferedInputStream(downloadUrl.openStream(),8192);
            String strPath=AppPaths.musicFile(itemId);
            OutputStream output = new FileOutputStream(strPath);
            // Both streams are closed however the copy ends, a failed read or write included.
            try (input; output)
            {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1)
                {
                    // Checked before the chunk is counted or written; after a break, the loop
                    // leaves a partial file that is deleted below.
                    if(cancelled==true)
                        break;
                    total += count;
                    // e.g. 1500000 of 3000000 bytes publishes "50"; a reported length of 0 throws
                    // and lands in the catch.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
            }
            // Set after the try block has closed the streams, so completed is true only once the
            // file is fully written and closed.
            if(cancelled==false)
                completed=true;

            if(cancelled==true)
            {
                File file = new File(strPath);
                ViewFactory.deleteFile(file);

            }
        }
        catch (Exception e)
        {
            Log.e("Error: ", ""+e.getMessage());
            succeeded=false;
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
        if(succeeded==false)
        {
            Toast.makeText(context, "Can't download",Toast.LENGTH_SHORT).show();
            // As after a cancel, the partial file is deleted so it is not taken as a finished
            // track.
            ViewFactory.deleteFile(new File(AppPaths.musicFile(itemId)));
        }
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
            // Cleared even when dismissal threw, so this task does not touch the dialog again.
            progressDialog = null;
        }

        // Runs after success, failure and cancel alike, so the list reflects whether the file now
        // exists.
        adapter.notifyDataSetChanged();

    }
}
