package com.zaltaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Start of the slideshow: the user picks photos, which are rendered into a video for the editor.
 */
public class GalleryActivity extends Activity {
    final int requestPhotos = 1;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_gallery);
        FrameLayout rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images, which then arrive in
        // clipData.
        startActivityForResult(intent, requestPhotos);
    }

    /**
     * A cancelled pick goes back. Otherwise the picked photos (several in clipData, one in data)
     * are written as JPEGs 0.jpg, 1.jpg, ... in the input image folder and rendered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick can arrive with null data, so this check comes before data is read.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Images of an earlier session would otherwise join this one's numbering.
        ViewFactory.deleteRecursive(new File(AppPaths.inputImageDir()));
        // Recreates the folder that deleteRecursive just removed, before images are saved into it.
        AppPaths.createAppDirectories();
        // count rises only after a save, so a uri that fails leaves no gap in 0.jpg, 1.jpg and so
        // on. The numbered input pattern stops reading at the first missing number.
        int count = 0;
        for (Uri uri : uris) {
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                // Decoded and saved again, so any picked image format becomes the JPEG the pattern
                // names.
                ViewFactory.saveBitmap(BitmapFactory.decodeStream(in), AppPaths.inputImageDir(), count + ".jpg");
                in.close();
                count++;
            } catch (IOException e) {
            }
        }
        renderVideo();
    }

    /**
     * Renders the input images with the editor's slideshow command at the current photo duration,
     * then opens the editor on the result.
     */
    private void renderVideo() {
        progressDialog = ProgressDialog.show(GalleryActivity.this, "Creating Video", "", true);
        final String videoPath = AppPaths.outputTempFile("slideshow.mp4");
        String[] cmdArray = CommandBuilder.buildSlideshowCommand(AppPaths.inputImagePattern(),
                EditVideoActivity.frameDuration, videoPath);
        FFmpegHelper.init(GalleryActivity.this);
        try {
            // onFinish runs after success and after failure alike, so the editor opens either way.
            FFmpegHelper.ffmpeg.execute(cmdArray, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                    Intent intent = new Intent(GalleryActivity.this, EditVideoActivity.class);
                    intent.putExtra("KEY_LINK_VIDEO", videoPath);
                    // The editor receives the duration the video was rendered with.
                    intent.putExtra("KEY_DURATION", EditVideoActivity.frameDuration);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is running, the screen closes without rendering.
            progressDialog.dismiss();
            finish();
        }
    }
}
