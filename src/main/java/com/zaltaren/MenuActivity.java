/*
 * Builds the app's fullscreen start menu: layered asset images, a looping 45-frame animation, and
 * touch buttons that open other screens, a store page, a policy page or an image picker. onCreate
 * stores the display size in static fields and starts storage setup. On Android 6.0 and later that
 * setup is a permission request; below it, a direct asset copy. It then calls buildMenuViews,
 * which starts LoadFramesTask; that task fills frameNames and schedules a Timer whose task posts
 * to FrameHandler every 60 ms, and the lifecycle methods stop and restart this loop.
 * onActivityResult passes picker, cropper and audio results on to editing screens, and
 * showMusicDialog previews a chosen track through the shared MediaPlayer until its dialog closes.
 */
package com.zaltaren;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltaren.collagephoto.BitmapLoader;
import com.zaltaren.ladyload.AllProductsActivity;
import com.zaltaren.util.ViewFactory;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MenuActivity extends Activity {
    /**
     * Static, so values from an earlier instance survive; onCreate overwrites them from the
     * default display, and the instance field initializers below read whatever they hold at
     * construction time.
     */
    public static int screenWidth, screenHeight;
    com.google.android.gms.ads.AdView adView;
    /**
     * Set once a non-empty storage permission result arrives; while it is false,
     * ensureStorageAccess asks again.
     */
    boolean permissionAnswered;
    FrameLayout rootLayout,menuContainer,buttonLayout;
    /**
     * Field initializers run when the activity object is constructed, before onCreate, so on a
     * first launch these see 0 for both screen sizes and later instances see the previous values.
     * With 720 x 1280 stored, logoOffset = 1280 - 1280/15 - 720*626/720 = 1280 - 85 - 626 = 569.
     */
    int baseWidth = screenWidth;
    int logoOffset = screenHeight - screenHeight/15 - screenWidth*626/720;
    //frame animarion
    ImageView backgroundImage;
    /**
     * Asset paths of the animation frames, filled by LoadFramesTask and read by index in
     * FrameHandler.
     */
    ArrayList<String> frameNames = new ArrayList<>();
    /**
     * Created on the UI thread in buildMenuViews, so its messages are handled there; it is
     * non-null only once the menu views exist, which onResume relies on.
     */
    private FrameHandler frameHandler;
    private Timer frameTimer;
    FrameTimerTask frameTask;
    /**
     * Volatile because the Timer thread increments it while the UI thread reads and resets it.
     */
    private volatile int frameIndex;
    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
        // onPause tears the timer down, so resuming reloads the names and schedules a new one. On
        // the first start this runs after onCreate's own LoadFramesTask, and whichever
        // onPostExecute runs second cancels the earlier timer.
        if(frameHandler!=null)
            new LoadFramesTask().execute();

    }
    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
        // Stops the frame loop and drops pending frame messages so no handler callback reaches the
        // views after destruction; the shared ImageLoader instance is then released.
        if (frameTimer != null) {
            frameTimer.cancel();
            frameHandler.removeCallbacksAndMessages(null);
            frameTimer = null;
        }
        ImageLoader.getInstance(MenuActivity.this).release();
    }


    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
        // Stops the animation while hidden; timer, queued messages and task are all cleared so
        // onResume starts from a clean state. Any exception during teardown is ignored.
        try {
            if (this.frameHandler!=null && this.frameTask != null) {
                if (this.frameTimer != null)
                    this.frameTimer.cancel();
                this.frameHandler.removeCallbacksAndMessages(null);
                this.frameTimer = null;
                this.frameTask.cancel();
                this.frameTask = null;
            }
        }catch (Exception ignored){}
    }

    /**
     * Decodes one bitmap from the APK assets. The stream is closed by try-with-resources; the
     * result is null when the asset can't be opened or BitmapFactory can't decode it, and callers
     * receive that null.
     */
    public static Bitmap loadAssetBitmap(Context context, String filename) {
        AssetManager asset = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream stream = asset.open(filename)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException ex) {
        }
        return bitmap;
    }

    /**
     * permissionRequestCode identifies the storage permission request and is matched in
     * onRequestPermissionsResult.
     */
    final int permissionRequestCode=289,requestCodeB = 290,requestCodeC = 291,requestCodeD=292;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature have to come before setContentView;
        // requestWindowFeature throws once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        // Display.getWidth and getHeight give pixels; every layout size in buildMenuViews is a
        // fraction of these two values.
        Display display = getWindowManager().getDefaultDisplay();
         screenWidth = display.getWidth();
         screenHeight  =display.getHeight();
        rootLayout = findViewById(R.id.layout_root);
        // Runtime permissions start at Android 6.0 (API 23); below that the permission is granted
        // at install, so assets are copied straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            ensureStorageAccess();
        }else {
            new CopyAssetsTask().execute();
        }
        FFmpegHelper.init(this);
        // buildMenuViews reads screenWidth, screenHeight and rootLayout, so it has to follow the
        // lines above.
        buildMenuViews();
        rootLayout.setBackgroundColor(Color.WHITE);
        // Added last, so this empty screen-width square sits above every menu view in rootLayout.
        menuContainer = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth,screenWidth);
        menuContainer.setLayoutParams(layoutParams);
        rootLayout.addView(menuContainer);

    }
    public void  buildMenuViews(){
        // Must exist before LoadFramesTask's timer starts posting to it.
        frameHandler = new FrameHandler();

        {
            // add background color
            ImageView bgColorImage = BitmapLoader.createBackgroundImageView(MenuActivity.this,0,-4,screenWidth,screenWidth*1333/750);
            // Height keeps the artwork's 750:1333 ratio in integer arithmetic, so 720 px wide
            // gives 720*1333/750 = 1279 px; y = -4 lifts it slightly above the top edge.
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/bg_color.jpg")).into(bgColorImage);
            rootLayout.addView(bgColorImage);
        }

        {

            ImageView bottomMenu = BitmapLoader.createBackgroundImageView(MenuActivity.this,0,0,screenWidth,screenWidth*1334/750);
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_bottom.png")).into(bottomMenu);
            rootLayout.addView(bottomMenu);
        }

        {

            ImageView logoApp = BitmapLoader.createLogoImageView(MenuActivity.this,0,(int)(screenHeight*0.08),(int)(screenWidth*0.6),(int)(screenWidth*0.6 * 563/452));
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_logo.png")).into(logoApp);
            rootLayout.addView(logoApp);
        }

        // A square 1.1 times the screen width whose bitmap FrameHandler replaces on every tick.
        backgroundImage = BitmapLoader.createLogoImageView(MenuActivity.this,0,(int)(screenHeight*0.0),(int)(screenWidth*1.1),(int)(screenWidth*1.1));

        rootLayout.addView(backgroundImage);

        // Fills frameNames off the UI thread and then starts the 60 ms frame timer.
        new LoadFramesTask().execute();

        // Two half-height layers: the top one holds the collage banner; the bottom one, pinned
        // with gravity BOTTOM, holds the four round buttons and the policy link.
        FrameLayout topButtonLayout = BitmapLoader.createFrameLayout(MenuActivity.this,0,0,screenWidth,screenHeight/2);
        rootLayout.addView(topButtonLayout);
        buttonLayout = BitmapLoader.createFrameLayout(MenuActivity.this,0,0,screenWidth,screenHeight/2);
        ((FrameLayout.LayoutParams) buttonLayout.getLayoutParams()).gravity = Gravity.BOTTOM;
        rootLayout.addView(buttonLayout);
        // create 4 button
        {

            // slideshow
            ImageView slideshow= new ImageView(this);
            // On 720 x 1280 each round button is (int)201.6 = 201 px square and (int)128.0 = 128
            // px above the bottom. The inner buttons use a 0.24 margin, so the outer and inner
            // icons on each side start 172 px apart and overlap by 29 px.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) (screenWidth* 0.28), (int) (screenWidth* 0.28));
            layoutParam.gravity = Gravity.BOTTOM| Gravity.LEFT;
            layoutParam.bottomMargin = (int) (screenHeight*0.1);
            layoutParam.leftMargin = (int)(screenWidth*0.0);
            slideshow.setLayoutParams(layoutParam);
            buttonLayout.addView(slideshow);
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_slideshow.png")).into(slideshow);
            // Returning true consumes ACTION_DOWN, which is what lets the view receive the later
            // ACTION_UP. Pressing shrinks the icon to 80 %, and releasing restores it and opens
            // GalleryActivity.
            slideshow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        slideshow.setScaleX(0.8f);
                        slideshow.setScaleY(0.8f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        slideshow.setScaleX(1f);
                        slideshow.setScaleY(1f);
                        Intent intent1 =new Intent(MenuActivity.this, GalleryActivity.class);
                        startActivity(intent1);
                    }
                    return true;
                }
            });
        }
        {


            // editor
            ImageView editor= new ImageView(this);
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) (screenWidth* 0.28), (int) (screenWidth* 0.28));
            layoutParam.gravity = Gravity.BOTTOM| Gravity.LEFT;
            layoutParam.bottomMargin = (int) (screenHeight*0.1);
            layoutParam.leftMargin = (int)(screenWidth*0.24);
            editor.setLayoutParams(layoutParam);
            buttonLayout.addView(editor);
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_editor.png")).into(editor);
            editor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            editor.setScaleX(0.8f);
                            editor.setScaleY(0.8f);
                            break;
                        case MotionEvent.ACTION_UP:
                            editor.setScaleX(1f);
                            editor.setScaleY(1f);
                            // The picker result comes back with request code 100 to
                            // onActivityResult, which passes it on to the cropper.
                            openImagePicker();
                            break;
                    }
                    return true;
                }
            });
        }
        {

            // gallery
            ImageView gallery = new ImageView(this);
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) (screenWidth * 0.28), (int) (screenWidth * 0.28));
            layoutParam.gravity = Gravity.BOTTOM| Gravity.RIGHT;
            layoutParam.bottomMargin = (int) (screenHeight * 0.1);
            layoutParam.rightMargin = (int) (screenWidth * 0.24);
            gallery.setLayoutParams(layoutParam);
            buttonLayout.addView(gallery);
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_gallery.png")).into(gallery);
            gallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_UP is the last case, so without a break control simply leaves the
                    // switch.
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            gallery.setScaleX(0.8f);
                            gallery.setScaleY(0.8f);
                            break;
                        case MotionEvent.ACTION_UP:
                            gallery.setScaleX(1f);
                            gallery.setScaleY(1f);
                            Intent intent1 = new Intent(MenuActivity.this, MyVideoActivity.class);
                            startActivity(intent1);
                    }
                        return true;
                    }
            });
        }
        {
            // rate
            ImageView rate = new ImageView(this);
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int)(screenWidth * 0.28), (int) (screenWidth * 0.28));
            layoutParam.gravity = Gravity.RIGHT| Gravity.BOTTOM;
            layoutParam.bottomMargin =  (int) (screenHeight * 0.1);
            layoutParam.rightMargin = (int) (screenWidth * 0.0);
            rate.setLayoutParams(layoutParam);
            buttonLayout.addView(rate);
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_rate.png")).into(rate);
            rate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            rate.setScaleX(0.8f);
                            rate.setScaleY(0.8f);
                            break;
                        case MotionEvent.ACTION_UP:
                            rate.setScaleX(1f);
                            rate.setScaleY(1f);
                            // Builds a Play Store details URL from this app's package name and
                            // opens it with ACTION_VIEW, letting the system choose the app.
                            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                    }
                    return true;
                }
            });
        }
        {
            // collage
            ImageView collage = new ImageView(this);
            // Banner is 0.94 of the width with a 1000:261 ratio, 676 x 176 px on 720 x 1280. The
            // top margin is twice (int)(720*0.45*261/500) = 169 plus 1280*0.06 = 76.8, giving
            // (int)414.8 = 414.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) (screenWidth * 0.94), (int) (screenWidth * 0.94*261/1000));
            layoutParam.gravity = Gravity.TOP| Gravity.LEFT;
            layoutParam.topMargin = (int) (2*(int) (screenWidth * 0.45 * 261/500) + screenHeight * 0.06);
            layoutParam.leftMargin = (int)(screenWidth * 0.03);
            collage.setLayoutParams(layoutParam);
            topButtonLayout.addView(collage);
            Glide.with(MenuActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_collage.png")).into(collage);

            collage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            collage.setScaleX(0.8f);
                            collage.setScaleY(0.8f);
                            break;
                            case MotionEvent.ACTION_UP:
                                collage.setScaleX(1f);
                                collage.setScaleY(1f);
                                Intent intent1 = new Intent(MenuActivity.this, ListStyleFrameActivity.class);
                                startActivity(intent1);
                                break;
                    }
                    return true;
                }
            });
        }
        {
            // privacy policy
            ImageView privacy = new ImageView(this);
            // Policy link is 0.3 of the width with a 700:150 ratio, 216 x 46 px on a 720 px
            // screen, centred 1 % of the height above the bottom.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int)(screenWidth * 0.3), (int) (screenWidth * 0.3 *150/700));
            layoutParam.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
            layoutParam.bottomMargin =  (int) (screenHeight * 0.01);
            layoutParam.rightMargin = (int) (screenWidth * 0.0);
            privacy.setLayoutParams(layoutParam);
            buttonLayout.addView(privacy);
            privacy.setImageResource(R.drawable.icon_private);
            privacy.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP is handled, so there is no press scaling; true is still
                    // returned so the up event is delivered and the page opens.
                    switch (event.getAction()){
                        case MotionEvent.ACTION_UP:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://203.0.113.10/policy/policy.html"));
                            startActivity(intent);
                    }
                    return true;
                }
            });
        }
    }
    /**
     * Returns false when a permission dialog has just been requested and true otherwise. If the
     * permission is already held, it starts the asset copy at once; below Android 6.0 it does
     * nothing, since onCreate copies directly there.
     */
    public boolean requestStoragePermission()
    {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                result = false;
            }
            else
            {
                new CopyAssetsTask().execute();
            }
        }
        return result;
    }
    /**
     * Requests only while no result has been recorded, so after an answer, even a denial, this
     * instance doesn't prompt again.
     */
    public void ensureStorageAccess()
    {
        if (!permissionAnswered)
        {
            requestStoragePermission();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // An empty result array means an interrupted request. It is ignored and permissionAnswered
        // stays false.
        if(grantResults.length > 0)
        {
            // For the storage request, a grant starts the asset copy and a denial shows a toast;
            // either way the question counts as answered. Other request codes go to the default
            // handling.
            switch (requestCode)
            {
                case permissionRequestCode:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        new CopyAssetsTask().execute();
                    }
                    else
                    {
                        Toast.makeText(this,"Storege Permission Denied",Toast.LENGTH_SHORT).show();
                    }
                    permissionAnswered = true;
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(MenuActivity.this, AllProductsActivity.class);
        startActivity(myIntent);
    }

    ///////////________________________ ADD MUSIC________________

    int audioRequestCode=3;
    /**
     * Dispatches by request code through independent if checks, then calls super. Code 1 carries
     * an audio path and name in extras. The cropper's code carries the cropped file, and 100 is
     * the image picker from openImagePicker. audioRequestCode (3) is an audio picker whose URI
     * becomes a file path for CutMusicActivity.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Needs RESULT_OK; the extras link_audio and name_audio feed the preview dialog.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("link_audio");
            String audioName = data.getStringExtra("name_audio");
            showMusicDialog(path,audioName);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper result is read before resultCode is checked; on success the path of its
            // file URI goes to EditNewPhotoActivity with final set to true, and a URI without a
            // path starts nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                Uri uri = result.getUri();
                String path = uri.getPath();
                if (path != null) {
                    Intent intent = new Intent(MenuActivity.this,EditNewPhotoActivity.class);
                    intent.putExtra("link",path);
                    intent.putExtra("final",true);
                    startActivity(intent);
                }

            }
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The picked image goes through the cropper with guidelines shown. Its result returns
            // through the CROP_IMAGE_ACTIVITY_REQUEST_CODE branch.
            CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).start(this);
        }
        // If the URI can't be resolved to a path, the exception is swallowed and nothing opens.
        if (requestCode == this.audioRequestCode && resultCode == RESULT_OK) {
            Uri audioFileUri = data.getData();
            try {
                String path = ViewFactory.getPathFromUri(MenuActivity.this, audioFileUri);
                Intent intent = new Intent(MenuActivity.this, CutMusicActivity.class);
                intent.putExtra("audio", path);
                startActivity(intent);
            } catch (Exception ex) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Shared player for the music dialog; each showMusicDialog call assigns a new one, and the
     * dialog's dismiss listener releases it.
     */
    MediaPlayer mp;
    /**
     * Builds a fixed-size dialog that loops a preview of the track at musicPath, with play/pause,
     * name, duration and credit text, and Cancel and Add Music buttons. The player is prepared
     * synchronously before the dialog shows; if that fails a toast appears and the dialog is never
     * shown.
     */
    public void showMusicDialog( String musicPath ,String musicName){
        // ListMusicActivity sets this width in its onCreate; without it the dialog would be 0 x 0.
        if (ListMusicActivity.screenWidth == 0)
            ListMusicActivity.screenWidth = screenWidth;
        Dialog dialog = new Dialog(MenuActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_show_music);
        // Dialog is 0.9 of the width at a 1.7:1 ratio: 720 px gives 648 x 381 (648/1.7 = 381.2).
        // Each bottom button takes half that width and 20 % of the height, 324 x 76.
        dialog.getWindow().setLayout((int)(ListMusicActivity.screenWidth*0.9), (int)(ListMusicActivity.screenWidth*0.9/1.7));

        int widthDialog = (int)(ListMusicActivity.screenWidth*0.9);
        int heightDialog = (int)(ListMusicActivity.screenWidth*0.9/1.70);
        //create dialog
        FrameLayout layoutDialog = dialog.findViewById(R.id.layout_root_dialog);
        layoutDialog.setBackgroundColor(Color.parseColor("#ffffff"));
        FrameLayout buttonCancel = new FrameLayout(getApplicationContext());
        {
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(widthDialog/2, (int) (heightDialog*0.2));
            layoutParams1.gravity = Gravity.BOTTOM |Gravity.LEFT;
            buttonCancel.setLayoutParams(layoutParams1);
            buttonCancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
            layoutDialog.addView(buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // Dismissing runs the listener set at the end, which stops and releases
                        // the player.
                        buttonCancel.setBackgroundColor(Color.parseColor("#e6245f"));
                        dialog.dismiss();

                }
            });
            TextView textView = new TextView(getApplicationContext());
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams2);
            textView.setText("Cancel");
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
            buttonCancel.addView(textView);
        }
        {
            FrameLayout buttonDone = new FrameLayout(getApplicationContext());
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(widthDialog/2, (int) (heightDialog*0.2));
            layoutParams1.gravity = Gravity.BOTTOM |Gravity.RIGHT;
            buttonDone.setLayoutParams(layoutParams1);
            buttonDone.setBackgroundColor(Color.parseColor("#419ea9"));
            TextView textView1 = new TextView(getApplicationContext());
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER;
            textView1.setLayoutParams(layoutParams2);
            textView1.setText("Add Music");
            textView1.setTextColor(Color.WHITE);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
            buttonDone.addView(textView1);
            layoutDialog.addView(buttonDone);
            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // Dismisses first, then compares EditVideoActivity's session music with
                        // this path. A missing session or path, or a different path, leads to a
                        // read of the player's duration; a matching path does nothing more.
                        buttonCancel.setBackgroundColor(Color.parseColor("#e6245f"));
                        dialog.dismiss();
                        if (EditVideoActivity.sessionData == null || EditVideoActivity.sessionData.musicPath == null) {
                            mp.getDuration();
                        } else if (!EditVideoActivity.sessionData.musicPath.equals(musicPath)) {
                            mp.getDuration();
                        }
                }
            });
        }

        {
            try {
                // prepare() blocks until the source is ready, so getDuration below has a value;
                // looping repeats the preview until the dialog closes.
                mp = new MediaPlayer();
                mp.setDataSource(musicPath);
                mp.prepare();
                mp.start();
                mp.setLooping(true);
            } catch (IOException e) {
                Toast.makeText(this, "Can't play music", Toast.LENGTH_SHORT).show();
                // The player is released and the method returns before any dialog is shown.
                mp.release();
                return;
            }

            // Preparation already finished synchronously above, so this listener has no work to
            // do.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
            //add play
            ImageView imageView = BitmapLoader.createButtonImageView(getApplicationContext(),widthDialog/3,-widthDialog/14,widthDialog/6,widthDialog/6);
            // Play/pause toggle placed a third of the way across, a sixth of the dialog width in
            // size; the pressed drawable shows while the finger is down.
            imageView.setBackgroundResource(R.drawable.icon_play_music);
            layoutDialog.addView(imageView);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                                imageView.setBackgroundResource(R.drawable.icon_play_music_press);
                            break;
                        case MotionEvent.ACTION_UP:
                                imageView.setBackgroundResource(R.drawable.icon_play_music);
                            // Release toggles playback: pause if playing, otherwise start, which
                            // resumes from the paused position.
                            if(mp.isPlaying())
                            {
                                mp.pause();
                            }else {
                                mp.start();
                            }
                            break;
                    }
                    return true;
                }
            });
            //end add play
                TextView name = ViewFactory.createTextView(getApplicationContext(),widthDialog/30,heightDialog/40, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // Names over 20 characters are cut to their first 19 plus "..", so a 25-character
                // name shows as 21 characters.
                if(musicName.length()>20)
                    musicName = musicName.substring(0,19)+"..";
                name.setText("Name: " + musicName);
                name.setTextColor(Color.BLACK);
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                layoutDialog.addView(name);
            // add duration music
            {
                // Splits milliseconds into hours, minutes and seconds with no zero padding:
                // 3,725,000 ms gives 1 h with 125,000 left, 2 min with 5,000 left and 5 s, shown
                // as 1:2:5.
                int totalMillis = mp.getDuration();
                int hour = totalMillis/(1000*60*60);
                int afterHours = totalMillis - (hour*1000*60*60);
                int min = afterHours/(1000*60);
                int afterMinutes = afterHours -min*1000*60;
                int second = afterMinutes/1000;

                TextView duration = ViewFactory.createTextView(getApplicationContext(),widthDialog/30,heightDialog/4, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                duration.setText("Duration: " + hour+":"+min+":"+second);
                duration.setTextColor(Color.BLACK);
                duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                layoutDialog.addView(duration);
            }
            // add copy_right music
            {

                TextView copyRight = ViewFactory.createTextView(getApplicationContext(),widthDialog/30,heightDialog/2, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                copyRight.setText("Music: Freestockmusic");
                copyRight.setTextColor(Color.BLACK);
                copyRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                layoutDialog.addView(copyRight);
            }
        }

        //end add music
        dialog.show();
        // Releases the player on every close, whether from Cancel, Add Music or the outside; if
        // stop, reset or release throws, mp is set to null instead.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    mp.stop();
                    mp.reset();
                    mp.release();
                }catch (Exception e)
                {
                    mp = null;
                }
            }
        });
    }

    /**
     * Runs on the UI thread and shows the frame at the current frameIndex. It reads the shared
     * field rather than msg.what, and the timer increments right after sending, so the value seen
     * may be one past the one sent. An index outside frameNames resets to 0 and shows nothing that
     * tick, which makes the 45 frames repeat.
     */
    private class FrameHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if(frameIndex <0 || frameIndex >= frameNames.size())
                {
                    frameIndex =0;
                }
                else
                {
                    // Decodes synchronously from assets on every tick; a null decode result clears
                    // the image.
                    if (frameNames.get(frameIndex).contains(".png")) {
                        Bitmap btm = loadAssetBitmap(MenuActivity.this,frameNames.get(frameIndex));
                        if (backgroundImage != null)
                            backgroundImage.setImageBitmap(btm);
                    }
                }
                Log.v("Loaing Image: ",""+frameIndex);
            }
            catch (Exception er)
            {
                Log.v("Exception in Handler ","" + er.getMessage());
            }
        }
    }
    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves all view work
     * to FrameHandler.
     */
    private class FrameTimerTask extends TimerTask
    {
        @Override
        public void run() {
            frameHandler.sendEmptyMessage(frameIndex);
            frameIndex++;
        }
    }

    /**
     * Builds the 45 frame paths animator/d1.png through animator/d45.png off the UI thread, then
     * restarts the frame timer on it. The constructor clears the list on the calling thread before
     * any new names are added.
     */
    public class LoadFramesTask extends AsyncTask<Void, Integer, Void> {

        public LoadFramesTask() {
            if(frameNames!=null && frameNames.size()>0)
                frameNames.clear();
        }
        int firstIndex =1;
        @Override
        protected Void doInBackground(Void... params) {
            for(int i=firstIndex;i<=45;i++)
            {
                frameNames.add("animator/"+"d"+i+".png");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Stops here if no names were added.
            if(frameNames.size()==0)
                return;

            // Replaces any running loop so that only one timer posts frames.
            if(frameTimer!=null)
            {
                frameTimer.cancel();
                frameHandler.removeCallbacksAndMessages(null);
                frameTimer = null;
                frameTask.cancel();
                frameTask = null;
            }
            frameIndex =0;
            frameTimer = new Timer();
            frameTask = new FrameTimerTask();
            // First tick after 60 ms, then one every 60 ms, about 16 frames per second.
            frameTimer.schedule(frameTask,60,60);
        }
    }
    /**
     * Opens the system content picker for any image type; onActivityResult matches request code
     * 100.
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 100);
    }
    /**
     * Copies bundled asset folders to the app's external directories off the UI thread. Each
     * folder is copied only when a marker file from it is missing at the target, so later launches
     * skip the copy. A .nomedia file is then written into each of the three theme folders so media
     * scanners skip their images. An exception inside the try block silently ends the remaining
     * steps.
     */
    public class CopyAssetsTask extends AsyncTask<Void,Integer,Void>
    {
        @Override
        protected void onPostExecute(Void aVoid) {
            // Forwards to onAssetsCopied, which calls the base AsyncTask onPostExecute.
            onAssetsCopied(aVoid);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            AppPaths.createAppDirectories();
            try
            {
                if(!ViewFactory.fileExists(AppPaths.borderThemeFile("bother/bother1.png")))
                {
                    BitmapLoader.copyAssetFolder(MenuActivity.this, MenuActivity.this.getAssets(), "bother", AppPaths.borderThemeDir());
                }
                if(!ViewFactory.fileExists(AppPaths.aniThemeFile("theme1/icon_theme1.png")))
                {
                    BitmapLoader.copyAssetFolder(MenuActivity.this, MenuActivity.this.getAssets(),"theme", AppPaths.aniThemeDir());

                }
                AppPaths.createNoMediaFile(AppPaths.aniThemeDir()+"/theme1",".nomedia");
                AppPaths.createNoMediaFile(AppPaths.aniThemeDir()+"/theme2",".nomedia");
                AppPaths.createNoMediaFile(AppPaths.aniThemeDir()+"/theme3",".nomedia");
            }
            catch (Exception e)
            {
            }
            return null;
        }
        protected void onAssetsCopied(Void ret)
        {
            super.onPostExecute(ret);
        }
    }

    /**
     * Public method taking a View, the form required for a handler named in a layout's onClick
     * attribute; its body is empty.
     */
    public void doThing(View view) {
    }
}
