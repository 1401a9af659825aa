/*
 * Downloads an archive from a URL into the animated-theme folder as itemId.ip while a
 * ProgressDialog shows the percentage, then unpacks it there, deletes it and adds a "use" badge to
 * the given frame. The copy loop runs in doInBackground; it sets completed when the stream ends
 * without a cancel and clears succeeded on any exception. onFinished reads both flags to choose
 * between unpacking with the badge, or a toast with removal of the archive. cancelDownload sets
 * the flag the loop checks on each chunk and also cancels the AsyncTask. After that cancel,
 * AsyncTask calls onCancelled instead of onPostExecute, so onFinished does not run.
 */
package com.zaltaren.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltaren.AppPaths;
import com.zaltaren.MenuActivity;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FrameDownloadTask extends AsyncTask<Void,String ,Void>
{
    Context context;
    ProgressDialog progressDialog;
    String url;
    String itemId;
    /**
     * Reset to true in onPreExecute; only exceptions, including a failed unpack in onFinished, set
     * it to false.
     */
    boolean succeeded=true;
    /**
     * Set by the worker thread and read from other threads through isCompleted, hence volatile.
     */
    volatile boolean completed;
    volatile boolean cancelled;
    int position;
    private ArrayList<MediaItem> items;
    FrameLayout frame;

    public FrameDownloadTask(Context c,ArrayList<MediaItem> items,int position, ProgressDialog progressDialog, String url,String id,FrameLayout frame)
    {
        this.progressDialog=progressDialog;
        this.url=url;
        this.context=c;
        this.itemId=id;

        // Makes the app folders before the download, so the FileOutputStream in doInBackground has
        // a parent folder to write into.
        AppPaths.createAppDirectories();
        cancelled=false;
        completed=false;
        this.position=position;
        this.items=items;
        this.frame=frame;
    }
    public boolean isCompleted()
    {
        return completed;
    }
    public void cancelDownload()
    {
        // The flag is set first so the copy loop stops at its next chunk even if the interrupt
        // from cancel(true) is not noticed.
        cancelled=true;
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
            // Only spaces are percent-encoded; the rest of the URL is used as given.
            url=url.replace(" ", "%20");
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            // The length comes from this first connection; openStream below opens a separate
            // connection for the body.
            int lenghtOfFile = connection.getContentLength();
            InputStream input = new BufferedInputStream(downloadUrl.openStream(),8192);
            String strPath=AppPaths.aniThemeDir()+"/"+itemId+".ip";
            OutputStream output = new FileOutputStream(strPath);
            // Both streams are closed however the copy ends, a failed read or write included.
            try (input; output)
            {
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1)
                {
                    // The check comes before counting and writing, so a chunk read after a cancel
                    // is neither counted nor written.
                    if(cancelled==true)
                        break;
                    total += count;
                    // Percentage as a string, e.g. 512000 of 1024000 bytes gives
                    // (512000*100)/1024000 = 50. If the reported length is 0, the division throws
                    // and the catch marks the download failed.
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }
                if(cancelled==false)
                    completed=true;
                output.flush();
            }
            // The partial file is deleted only after the try block has closed both streams.
            if(cancelled==true)
            {
                File file = new File(strPath);
                ViewFactory.deleteFile(file);
            }
        }
        catch (Exception e)
        {
            Log.e("Error: ", ""+e.getMessage());
            this.succeeded=false;
            // completed also turns true after an uncancelled failure, so isCompleted means the run
            // ended; succeeded tells success from failure.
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
            if(succeeded==true && completed==true)
            {

                String strPath=AppPaths.aniThemeDir()+"/"+itemId+".ip";
                // Unpacking runs on the main thread, since onPostExecute calls this method there.
                ViewFactory.unzipFile(strPath, AppPaths.aniThemeDir());
                File file = new File(strPath);
                ViewFactory.deleteFile(file);
            }
        }
        catch(Exception e)
        {
            Log.e("xx", ""+e.getMessage());
            // An archive that can't be unpacked is a failed download, so the frame is not marked
            // usable.
            succeeded=false;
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
            // Cleared even when dismissal threw, so this task never touches the dialog again.
            progressDialog = null;
        }
        if(succeeded==true && completed==true)
        {
            ((Activity)context).runOnUiThread(new Runnable(){
                public void run(){

                    ImageView useFrame=new ImageView(context);

                    // The badge uses ItemAdapter's proportions with the item width taken as half
                    // the screen: a 1080 px screen gives width 162, height 162*247/300 = 133,
                    // margins 540*0.06 = 32.
                    FrameLayout.LayoutParams layoutParamsItem=new FrameLayout.LayoutParams((int)((MenuActivity.screenWidth*0.3)/2),(int)(((MenuActivity.screenWidth*0.3)/2)*247/300));
                    layoutParamsItem.bottomMargin=(int)((MenuActivity.screenWidth/2)*0.06);
                    layoutParamsItem.rightMargin=(int)((MenuActivity.screenWidth/2)*0.06);
                    layoutParamsItem.gravity=Gravity.RIGHT | Gravity.BOTTOM;
                    useFrame.setLayoutParams(layoutParamsItem);
                    useFrame.setBackgroundResource(R.drawable.icon_use);
                    frame.addView(useFrame);

                }
            });
        }

        if(succeeded==false)
        {
            Toast.makeText(context, "Can't download",Toast.LENGTH_SHORT).show();
            // Removes the partial or unpackable .ip archive written above.
            String strPath=AppPaths.aniThemeDir()+"/"+itemId+".ip";
            File file = new File(strPath);
            ViewFactory.deleteFile(file);
        }
    }
}
