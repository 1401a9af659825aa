/*
 * Plays one saved video in a looping player, offers a share button for it, and shows a native
 * app-install ad below it, all inside one vertical scroll view. onCreate reads the video path from
 * the KEY_LINK_VIDEO extra and builds the tree: root, then ScrollView, then a vertical
 * LinearLayout holding contentLayout and adContainer. buildTopBar and setupVideoPlayer fill
 * contentLayout with frames at fixed positions, and loadAds fills adContainer when an ad arrives.
 * The screen size is stored in static fields first, because every view size here is a fraction of
 * it. Back and the top-bar button restart MenuActivity in a cleared task, and onDestroy stops
 * playback and strips drawables and children from the view tree.
 */
package com.zaltaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zaltaren.collagephoto.BitmapLoader;
import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.util.List;

public class SaveActivity extends Activity {
    /**
     * Pixels from the default display, overwritten on every onCreate. They are static so other
     * classes can read them.
     */
    public static int screenWidth, screenHeight;
    FrameLayout rootLayout;
    FrameLayout videoContainer;
    VideoView videoView;
    MediaController mediaController;
    String videoPath;
    FrameLayout contentLayout;
    FrameLayout adContainer;
    LinearLayout  scrollContent;
    ScrollView scrollView;
    AdView adView;
    /**
     * The position in ms that onPrepared seeks to. At 0 playback starts; any other value seeks
     * there and stays paused.
     */
    private int seekPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hidden status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_activity);
        rootLayout = findViewById(R.id.layout_root);
        // get screen size, use for calculate view size
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // setupVideoPlayer checks this path with ViewFactory.fileExists before using it, and
        // closes the screen if the check fails.
        videoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
        //setup scroll view and content view
        LayoutParams scrollParams = new FrameLayout.LayoutParams(screenWidth,screenHeight);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(scrollParams);
        rootLayout.addView(scrollView);
        // setup content layout
        scrollContent = new LinearLayout(this);
        // The wrap-content height lets the column grow with the top bar, video and ad, which is
        // what gives the scroll view something to scroll.
        LayoutParams scrollContentParams = new FrameLayout.LayoutParams(
                screenWidth,  ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollContent.setLayoutParams(scrollContentParams);
        scrollView.addView(scrollContent);
        //set orientation for scroll content
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        // setup ad layout
        LayoutParams adParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both frames share one params object: full screen width and wrap-content height.
        // contentLayout is added first, so the ad sits below the video.
        contentLayout = new FrameLayout(this);
        adContainer=new FrameLayout(this);
        contentLayout.setLayoutParams(adParams);
        adContainer.setLayoutParams(adParams);
        scrollContent.addView(contentLayout);
        scrollContent.addView(adContainer);
        // contentLayout must exist before these two calls add into it. loadAds runs last and only
        // fills adContainer later, when a load completes.
        buildTopBar();
        setupVideoPlayer();
        /***************ADS MANAGER********************/
        loadAds(true,false);

    }
    /**
     * Requests one native ad in the chosen formats, and whichever format loads replaces the
     * content of adContainer. With both flags false it only shows a toast and sends no request.
     */
    private void loadAds(boolean appInstall, boolean contentAd) {

        if (!appInstall && !contentAd) {
            Toast.makeText(this, "At least one ad format must be checked to request an ad.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, AppConfig.REWARD_AD_UNIT_ID);
        if (appInstall) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Inflated without a parent. The view is filled before it is attached to
                    // adContainer.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);
                    SaveActivity.this.populateAppInstallAd(ad, adView);
                    // removeAllViews runs before the add, so a new ad replaces the previous one
                    // instead of stacking under it.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });

        }
        if (contentAd) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content, null);
                    SaveActivity.this.populateContentAd(ad, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
        }

        // Video assets in native ads start muted.
        VideoOptions adOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(adOptions).build());
        builder.withAdListener(new AdListener() {
            // Failures are ignored: adContainer stays empty and the rest of the screen works
            // without an ad.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                //after ad loaded, scroll full scroll down
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                },500);

            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each asset of an app-install ad to its view in the inflated layout. The asset views
     * are registered with the NativeAppInstallAdView before setNativeAd, which lets the SDK attach
     * click and impression handling to them.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        VideoController videoController = nativeAppInstallAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The asset views must be registered first, because the getters used below
        // (getHeadlineView and the rest) return what was registered here.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // The layout contains both a MediaView and an ImageView. Only one is registered and left
        // visible, depending on whether the ad has video.
        MediaView mediaView = adView.findViewById(
                R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        // Apps can check the VideoController's hasVideoContent property to determine if
        // the NativeAppInstallAd has a video asset.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            // Without video, the first image in the ad's list fills the main image view.
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the space of a missing price, store or rating, so
            // the other views stay where the layout puts them.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * The same binding steps for the content-ad format: register the asset views, set the texts,
     * add the image and logo when present, then call setNativeAd.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // Some aren't guaranteed, however, and should be checked.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is used. With no images, the image view keeps whatever the layout
        // gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo hides its view but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }
    /**
     * Releases the banner if one was set, stops the player, then clears drawables and children
     * across the whole tree starting at rootLayout.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        videoView.stopPlayback();
        recycleViews(rootLayout);

    }
    /**
     * Walks the view tree depth first. It detaches each background drawable's callback, clears
     * ImageView drawables, recurses into children and then removes them. Adapter-backed views are
     * not walked or emptied, because AdapterView throws on removeAllViews.
     */
    protected void recycleViews(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);

        }

        if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
            // Children are removed only after this loop, so getChildCount and the indexes stay
            // stable while recursing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleViews(((ViewGroup) view).getChildAt(i));
            }
            if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back does not return to the previous screen. It starts MenuActivity with NEW_TASK and
        // CLEAR_TASK, which ends every activity in the task and leaves the menu as the only one.
        Intent i= new Intent(SaveActivity.this,MenuActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
    public void buildTopBar(){

        // The top bar is 8% of screen height at the top of contentLayout, e.g. 153 px on a 1920 px
        // screen.
        FrameLayout headLayout = ViewFactory.createFrameLayout(this,0,0,screenWidth,(int)(screenHeight*0.08));
        headLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
        contentLayout.addView(headLayout);

        ImageView backButton = new ImageView(this);
        backButton.setBackgroundResource(R.drawable.back_change);
        // The back button is a square of 6.5% of screen height (124 px on 1920), centered
        // vertically, with a left margin of one fortieth of the width (27 px on 1080).
        LayoutParams backParams = new FrameLayout.LayoutParams((int)(screenHeight*0.065),(int)(screenHeight*0.065));
        backParams.gravity = Gravity.CENTER_VERTICAL;
        backParams.leftMargin = screenWidth/40;
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i= new Intent(SaveActivity.this,MenuActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });
        headLayout.addView(backButton);

        TextView titleText = new TextView(this);
        titleText.setText("Preview & Share");
        // setTextAppearance(int) exists only from API 23, so older versions use the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT < 23) {
            titleText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            titleText.setTextAppearance(android.R.style.TextAppearance_Medium);
        }

        // The color is set after the appearance, because applying a text appearance also sets the
        // text color.
        titleText.setTextColor(Color.parseColor("#4d4d4d"));
        LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleText.setLayoutParams(titleParams);
        headLayout.addView(titleText);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        /*************BUILD SHARE LAYOUT**************/
        FrameLayout shareLayout = BitmapLoader.createFrameLayout(this, 0, (int)(screenHeight*0.08), screenWidth, (int)(screenHeight*0.12));
        // The share row sits right under the top bar at y = 8% and is 12% of screen height tall.
        // The button inside it is a square of 10% of the height.
        shareLayout.setBackgroundColor(Color.parseColor("#e9f5f7"));
        contentLayout.addView(shareLayout);
        ImageView shareButton = BitmapLoader.createImageView(this, 0, 0, (int)(screenHeight*0.1), (int)(screenHeight*0.1));
        shareButton.setImageResource(R.drawable.icon_share_change);
        shareLayout.addView(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 1/ Create the Intent
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    // 2/ Set the type to "image/*" or "video/*" to share the item to other apps that handle the image/video.
                    emailIntent.setType("video/*");

                    // 3/ Add your subject and text to the email to be sent
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "Subject Here");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "Here is the share content body");

                    File file = new File(videoPath);

                    // Sharing needs a content URI rather than a file path. The authority string
                    // must match the FileProvider declared in the manifest. getUriForFile throws
                    // for paths outside the provider's configured roots, and the catch tells the
                    // user so.
                    Uri uri = FileProvider.getUriForFile(SaveActivity.this,
                            getString(R.string.file_provider_authority), file);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // createChooser shows an app picker every time instead of using a default app.
                    startActivity(Intent.createChooser(emailIntent, "Share via"));

                } catch (Exception e) {
                    Toast.makeText(SaveActivity.this, "Can't share this video", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    public void setupVideoPlayer(){
        // The video frame is a square of screen width, placed at 20% of screen height, right under
        // the top bar (8%) and the share row (12%).
        videoContainer = ViewFactory.createFrameLayout(this,0,(int)(screenHeight*0.2),screenWidth,screenWidth);
        contentLayout.addView(videoContainer);
        videoView = ViewFactory.createVideoView(this,0,0,screenWidth,screenWidth);
        videoContainer.addView(videoView);
        //create media controller for video
        if (mediaController == null) {

            mediaController = new MediaController(this ) {
            };
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
        }
        /******CHECK IF VIDEO PATH IS EXIST OR NOT****/
        if(!ViewFactory.fileExists(videoPath)){
            // When the file is missing the screen closes at once, and return keeps setVideoPath
            // from running on that path.
            Toast.makeText(this,"Video can't load",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView.setVideoPath(videoPath);
        // Preparation is asynchronous, so all playback setup waits for this callback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping restarts the video when it ends instead of stopping.
                mp.setLooping(true);
                mediaController.show();
                mediaController.setEnabled(true);
                videoView.seekTo(seekPosition);
                // With seekPosition at 0 playback starts right away. Any other position is
                // restored paused, with both the VideoView and its MediaPlayer paused.
                if(seekPosition == 0){
                    videoView.start();
                }
                else{
                    videoView.pause();
                    mp.pause();
                }
            }
        });
    }

}
