/*
 * Builds the collage screen: a top bar with back, a title from the "style" extra and save, then a
 * white square holding the picked photo under the frame image. The photo comes back from pickPhoto
 * through onActivityResult, which loads it into photoView. The frame view is added after the
 * photo, so it draws on top. saveCollage draws collageLayout as it shows, so the saved picture
 * matches the on-screen square, then passes its path to SaveActivity in "linksave".
 */
package com.zaltaren.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltaren.AppPaths;
import com.zaltaren.R;
import com.zaltaren.util.ViewFactory;

import java.io.File;

/**
 * Collage maker: a photo under the chosen frame (extra "current_index_frame", the frame file),
 * saved as a picture. The photo comes from the system picker, which opens at start and on a tap
 * on the collage; Save writes the collage as a .jpg under photocollage and opens SaveActivity.
 */
public class MainMagazineActivity extends Activity {
    int screenWidth, screenHeight;
    /**
     * Request code for the picker, matched in onActivityResult.
     */
    static final int PICK_PHOTO = 100;
    FrameLayout rootLayout;
    FrameLayout collageLayout;
    /**
     * Kept as a field because onActivityResult loads the picked photo into it later.
     */
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_magazine);
        rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        String framePath = getIntent().getStringExtra("current_index_frame");

        // The bar is 8% of the height, e.g. 153 px on 1920, and both buttons are 80% of it.
        int barHeight = (int) (screenHeight * 0.08);
        // On 1080 x 1920: x 27, y 15, 122 px square.
        ImageView backButton = ViewFactory.createImageView(this, screenWidth / 40, (int) (barHeight * 0.1), (int) (barHeight * 0.8), (int) (barHeight * 0.8));
        backButton.setBackgroundResource(R.drawable.back_change);
        rootLayout.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title starts at width/20 plus the bar height, e.g. 54 + 153 = 207, right of the back
        // button's end at 149.
        TextView titleText = ViewFactory.createTextView(this, screenWidth / 20 + barHeight, (int) (barHeight * 0.25), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleText.setTextColor(Color.parseColor("#3b393a"));
        titleText.setText(getIntent().getStringExtra("style"));
        rootLayout.addView(titleText);
        // Save mirrors back on the right side, e.g. x = 1080 - 27 - 153 = 900, so it ends at 1022.
        ImageView saveButton = ViewFactory.createImageView(this, screenWidth - screenWidth / 40 - barHeight, (int) (barHeight * 0.1), (int) (barHeight * 0.8), (int) (barHeight * 0.8));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_save_blue.png")).into(saveButton);
        rootLayout.addView(saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCollage();
            }
        });

        // A square below the bar: the photo, and the frame over it.
        collageLayout = ViewFactory.createFrameLayout(this, 0, (int) (barHeight * 1.5), screenWidth, screenWidth);
        collageLayout.setBackgroundColor(Color.WHITE);
        // The square's top margin is 1.5 bar heights, e.g. 229 px, which leaves half a bar of gap
        // under the buttons.
        rootLayout.addView(collageLayout);
        photoView = ViewFactory.createImageView(this, 0, 0, screenWidth, screenWidth);
        // CENTER_CROP fills the whole square and cuts off the overflow of the photo's longer side.
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        collageLayout.addView(photoView);
        ImageView frameView = ViewFactory.createImageView(this, 0, 0, screenWidth, screenWidth);
        // FIT_XY stretches the frame to the exact square, whatever its own ratio.
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With the screen width as the limit, a large frame is halved only while half its longer
        // side still reaches that width, e.g. 2400 px at width 1080 decodes at 1200.
        frameView.setImageBitmap(BitmapLoader.decodeSampled(new File(framePath), screenWidth));
        collageLayout.addView(frameView);
        collageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // Only on a fresh start; when the screen is recreated with saved state, the picker is not
        // reopened.
        if (savedInstanceState == null) {
            pickPhoto();
        }
    }

    /** Opens the system picker for one image. */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current photo as it was.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            // Decoded at the collage's size and cropped to fill it.
            Glide.with(this).load(data.getData()).centerCrop().into(photoView);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Draws the collage as it shows into a .jpg under photocollage and opens its preview. */
    public void saveCollage() {
        // The name is always the same, so each save replaces the previous collage.
        File file = new File(AppPaths.photoCollageFile("collage.jpg"));
        // saveBitmap writes JPEG because of the .jpg name; if the square has no size yet, the
        // bitmap is null and nothing is written.
        ViewFactory.saveBitmap(ViewFactory.saveViewAsImage(collageLayout), file.getParent(), file.getName());
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("linksave", file.getPath());
        // SaveActivity checks that the file exists before it shows it.
        startActivity(intent);
    }
}
