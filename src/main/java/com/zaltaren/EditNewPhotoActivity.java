/*
 * Shows one photo from storage on a full-screen screen with no title bar, with a button into the
 * sticker library. onCreate takes every size from the display: the photo fills a screen-wide
 * square a tenth of the height down, and the button opens ThemeLibrarySticker without waiting for
 * a result.
 */
package com.zaltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltaren.collagephoto.BitmapLoader;
import com.zaltaren.util.ViewFactory;

import java.io.File;

/**
 * Photo editor entry: shows the cropped photo at the extra "link" and opens the sticker library.
 */
public class EditNewPhotoActivity extends Activity {
    /**
     * Static, so onCreate overwrites them each time this screen is created.
     */
    public static int screenWidth, screenHeight;
    FrameLayout rootLayout;
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, since Android refuses window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_photo_layout);
        rootLayout = findViewById(R.id.layout_root);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        rootLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
        // The photo is a square below the top, decoded at the screen width.
        photoView = ViewFactory.createImageView(this, 0, (int) (screenHeight * 0.1), screenWidth, screenWidth);
        // The "link" extra must be present, as new File(null) throws; the width passed matches the
        // view's width, e.g. 1080 on a 1080 x 1920 screen.
        photoView.setImageBitmap(BitmapLoader.decodeSampled(new File(getIntent().getStringExtra("link")), screenWidth));
        rootLayout.addView(photoView);

        // The sticker button is centred in the lower part of the screen.
        Button stickerButton = ViewFactory.createButton(this, 0, (int) (screenHeight * 0.35), (int) (screenWidth * 0.4), (int) (screenHeight * 0.08));
        stickerButton.setText("Sticker");
        rootLayout.addView(stickerButton);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain start: nothing comes back here when the library closes.
                startActivity(new Intent(EditNewPhotoActivity.this, ThemeLibrarySticker.class));
            }
        });
    }
}
