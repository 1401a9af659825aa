/*
 * Shows a saved picture from the "linksave" extra as a screen-wide square, with a back button and
 * a share button. A missing file ends the screen at once with a toast, before any view is built.
 * Share offers the file through a chooser. Back, from the button or the system key, goes to
 * MenuActivity.
 */
package com.zaltaren.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltaren.MenuActivity;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;

import java.io.File;

/**
 * Preview and share of a saved collage picture, the path in the extra "linksave". Back returns to
 * the menu in a fresh task, like the video preview.
 */
public class SaveActivity extends Activity {
    /**
     * Static, so each new preview overwrites the sizes held by the class.
     */
    public static int screenWidth, screenHeight;
    FrameLayout rootLayout;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_activity);
        rootLayout = findViewById(R.id.layout_root);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        imagePath = getIntent().getStringExtra("linksave");
        // fileExists is false for null too, so a missing extra also ends the screen here.
        if (!ViewFactory.fileExists(imagePath)) {
            Toast.makeText(this, "Image can't load", Toast.LENGTH_SHORT).show();
            finish();
            // The return stops onCreate from building views after finish.
            return;
        }
        rootLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
        // The picture is a square below the top bar, decoded at the screen width.
        ImageView picture = ViewFactory.createImageView(this, 0, (int) (screenHeight * 0.2), screenWidth, screenWidth);
        picture.setImageBitmap(BitmapLoader.decodeSampled(new File(imagePath), screenWidth));
        rootLayout.addView(picture);

        // Back is 6.5% of the height square, e.g. 124 px on 1920, at the top left.
        ImageView backButton = ViewFactory.createImageView(this, screenWidth / 40, 0, (int) (screenHeight * 0.065), (int) (screenHeight * 0.065));
        backButton.setBackgroundResource(R.drawable.back_change);
        rootLayout.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This factory centres across the width, so an x of 0 means centred; on 1920 the button
        // sits 153 px down and is 192 px square, ending at 345, above the picture at 384.
        ImageView shareButton = BitmapLoader.createImageView(this, 0, (int) (screenHeight * 0.08), (int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
        shareButton.setImageResource(R.drawable.icon_share_change);
        rootLayout.addView(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shared as a content Uri through the FileProvider, as the video preview does.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The authority comes from a string resource and has to match the app's
                    // declared FileProvider, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(SaveActivity.this,
                            getString(R.string.file_provider_authority), new File(imagePath));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(SaveActivity.this, MenuActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task first, so this screen and those under
        // it are gone and the menu starts fresh; super is not called.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
