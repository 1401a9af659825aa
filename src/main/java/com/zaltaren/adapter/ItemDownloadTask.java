/*
 * Downloads one border asset straight to its final path from AppPaths.borderThemeFile, reporting
 * percent progress to a ProgressView inside a caller-supplied dialog. The copy loop in
 * doInBackground sets completed on a full read without a cancel and clears succeeded on any
 * exception. onFinished then uses those flags. On success it removes the item at position from the
 * shared list, refreshes ThemeActivity.themeAdapter and sets the static
 * DownloadDialogHelper.cancelText to a completion message. On failure it shows a toast and deletes
 * the file. The dialog is never dismissed here; the caller's dismiss listener reads isCompleted to
 * decide between cancelling and refreshing.
 */
package com.zaltaren.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zaltaren.AppPaths;
import com.zaltaren.DownloadDialogHelper;
import com.zaltaren.ThemeActivity;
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

public class ItemDownloadTask extends AsyncTask<Void,String ,Void> 
{  
    Context context;
    Dialog progressDialog;
    String url;
    String itemId;
    /**
     * Receives the percentages published by the copy loop.
     */
    ProgressView progressBar;
    View view;
    boolean succeeded=true;
    volatile boolean completed;
    /**
     * Read by the worker thread and written from the main thread through cancelDownload, hence
     * volatile.
     */
    volatile boolean cancelled;
    int position;
    private ArrayList<MediaItem> items;

    public ItemDownloadTask(Context c,ArrayList<MediaItem> items,int position, View viewParam,Dialog progressDialog,ProgressView progressView, String url,String id)
    {
        this.progressDialog=progressDialog;
        this.url=url;
        this.context=c;
        this.itemId=id;
        this.progressBar=progressView;
        this.view=viewParam;
        AppPaths.createAppDirectories();
        cancelled=false;
        completed=false;
        this.position=position;
        this.items=items;
    }
    public boolean isCompleted()
    {
        return completed;
    }
    public void cancelDownload()
    {
        cancelled=true;
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the list is
        // not changed for a cancelled download.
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
        	url=url.replace(" ", "%20");
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            // The length comes from this first connection; openStream opens a second one for the
            // body.
            int lenghtOfFile = connection.getContentLength();
            InputStream input = new BufferedInputStream(downloadUrl.openStream(),8192);
            String strPath=AppPaths.borderThemeFile(itemId);
            OutputStream output = new FileOutputStream(strPath);
            // Both streams are closed however the copy ends, a failed read or write included.
            try (input; output)
            {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) 
                {
                    // Checked before the chunk is counted or written, so nothing read after a
                    // cancel reaches the file.
                    if(cancelled==true)
                        break;
                    total += count;
                    // e.g. 300000 of 600000 bytes publishes "50"; a reported length of 0 throws
                    // here and ends in the catch as a failure.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }
                if(cancelled==false)
                    completed=true;
                output.flush();
            }
            // Runs after the try block has closed the output, so the partial file can be removed.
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
            // An uncancelled failure still marks the run as ended, so the dismiss listener takes
            // its "completed" branch; succeeded is what shows the failure.
            if(cancelled==false)
            	completed=true;
        }
        return null;
    }
    protected void updateProgress(String... progress) 
    {
        progressBar.setProgress(Integer.parseInt(progress[0]));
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
            if(succeeded==true && completed==true)
            {
            }
        }
        catch(Exception e)
        {
        	Log.e("xx", e.getMessage());
        }
        if(succeeded==true && completed==true)
        {
        	((Activity)context).runOnUiThread(new Runnable(){ 
        		   public void run(){
        			   // Guards the removal in case the shared list has shrunk below position
        			   // since the task was built.
        			   if(position < items.size())
        			   {
        				   items.remove(position); 
        			   }	
        			   ThemeActivity.themeAdapter.notifyDataSetChanged();
        		   } 
        		 });
            // The static text view may be absent, so it is only updated when set.
            if(DownloadDialogHelper.cancelText!=null)
            {
            	DownloadDialogHelper.cancelText.setText("OK Completed");
            }
             
        }
       
        if(succeeded==false)
        {
        	 Toast.makeText(context, "Can't download",Toast.LENGTH_SHORT).show();
             // The same path the copy wrote to, so the partial file does not remain in the border
             // folder.
             String strPath=AppPaths.borderThemeFile(itemId);
             File file = new File(strPath);
             ViewFactory.deleteFile(file);
        }
    }
}
