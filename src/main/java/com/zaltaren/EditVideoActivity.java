/*
 * Runs the video editing screen: it plays the input video in a square preview with a seek bar and
 * lets the user lay a still border image over it, run an animated frame theme on top, pick looping
 * background music, or re-render the slideshow with a new per-photo duration. Every choice is
 * recorded in the static sessionData, which export, onResume and the dialogs read back. The
 * animated preview works in two stages: LoadThemeTask fills framePaths off the UI thread, then a
 * Timer whose FrameTimerTask messages FrameHandler every 60 ms draws one frame at a time.
 * Re-rendering and export build ffmpeg argument arrays and run them strictly one after another
 * through runFfmpegChain or runFfmpegChainAndSave. Those chains end by playing the result or by
 * opening SaveActivity. onCreate has to fill sessionData and the screen size before any build
 * method, since the build methods read both.
 */
package com.zaltaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zaltaren.collagephoto.BitmapLoader;
import com.zaltaren.adapter.MediaItem;
import com.zaltaren.adapter.PackDownloadTask;
import com.zaltaren.ladyload.JSONParser;
import com.zaltaren.util.DurationItem;
import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditVideoActivity extends Activity {
    /**
     * Screen size in pixels, set once in onCreate from the default display. Almost every view size
     * and offset in this class is a fraction of these two values; for example the video square is
     * screenWidth by screenWidth and the menu bar is 0.09 of screenHeight tall.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Seconds each photo stays on screen in the rendered slideshow. onCreate reads it from the
     * KEY_DURATION extra, showDurationDialog matches it against its list by exact float equality,
     * and changeDuration passes it to the ffmpeg slideshow command.
     */
    public static float frameDuration = 1f;
    /**
     * Static session state for the current edit. sourceVideoPath and videoPath start as the input
     * video path, musicPath holds the selected music path or null, folder the selected animated
     * theme, border the selected border.
     */
    public static ContentItem sessionData;
    ImageView themeIcon;
    ImageView aniThemeIcon;
    ImageView durationIcon;
    ImageView musicIcon;
    MediaPlayer musicPlayer;
    TextView musicNameText;
    ImageView deleteMusicIcon;
    FrameLayout themeLayout;
    FrameLayout aniThemeLayout;
    FrameLayout durationLayout;
    FrameLayout musicLayout;
    public FrameLayout rootLayout;
    FrameLayout videoContainer;
    FrameLayout previewContainer;
    FrameLayout overlayContainer;
    FrameLayout menuBar;
    ImageView backButton;
    VideoView videoView;
    FrameLayout topBar;
    SeekBar seekBar;
    ImageView playButton;
    int remainingMs;
    int hoursPart;
    int minutesPart;
    int secondsPart;
    public ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    boolean durationPanelOpen = false;
    int selectedIndex = 0;
    /**
     * Mirrors whether the preview is meant to be playing. The play button click acts on it and
     * then flips it, and showDurationDialog sets it false when it pauses the video.
     */
    boolean isPlaying = true;
    /**
     * Set to the final output path once the export command chain succeeds, just before the
     * interstitial or SaveActivity step.
     */
    String exportedVideoPath;
    private FrameHandler frameHandler;
    /**
     * Timer that drives the animated theme preview. It is replaced in LoadThemeTask.onPostExecute,
     * and whenever the preview stops it is cancelled together with its task and the handler's
     * queued messages.
     */
    private Timer slideTimer;
    /**
     * Index of the next theme frame to draw. The timer thread increments it, and FrameHandler
     * reads and resets it on the UI thread.
     */
    private volatile int frameIndex;
    ImageView previewImage;
    /**
     * Keeps the seek bar in step with playback. Each run copies the current position and the
     * duration, then posts itself again 1 ms later, so it repeats until removeCallbacks is called.
     * The max is set on every tick because the duration is only known once the video is prepared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            progressHandler.postDelayed(this, 1);
        }
    };
    /**
     * Created as a field, so it binds to the thread that builds the activity, the main thread;
     * progressUpdater therefore runs where views may be touched.
     */
    private Handler progressHandler = new Handler();
    /**
     * onPrepared seeks to this position and starts playback when it is 0; otherwise it leaves the
     * video paused at that point.
     */
    int seekPosition = 0;
    LinearLayout themeList;
    LinearLayout aniList;


    /**
     * Request codes passed to startActivityForResult. onActivityResult compares against them to
     * decide whether to reload music, rebuild the border list or rebuild the animated theme list.
     */
    final int requestMusic = 1;
    final int requestTheme = 3;
    final int requestAniTheme = 5;
    final String indexKey = "index_name";
    FrameTimerTask slideTimerTask;


    final int requestOther = 2;
    /**
     * Gate read by FrameHandler: while it is false no frame is drawn. It is cleared while a theme
     * loads or downloads or while the theme picker is open, and set true again when LoadThemeTask
     * finishes or a download dialog closes.
     */
    boolean previewEnabled = true;
    /**
     * Entries built from the server list in FetchThemeTask.onPostExecute. Each new FetchThemeTask
     * empties it in its constructor, so a rebuilt list does not keep stale items.
     */
    ArrayList<MediaItem> themeItems = new ArrayList<>();
    /**
     * Paths of the animated theme frames in play order, d1.png first. LoadThemeTask fills it on a
     * background thread and FrameHandler reads it on the UI thread.
     */
    ArrayList<String> framePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //No Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setContentView follows requestWindowFeature because the platform rejects a window
        // feature that is requested after content has been added.
        setContentView(R.layout.layout_edit_video);
        Display display = getWindowManager().getDefaultDisplay();
        frameHandler = new FrameHandler();
        // The screen size is captured before any build method runs, since every panel below is
        // positioned from screenWidth and screenHeight.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        rootLayout = findViewById(R.id.layout_root);
        frameDuration = getIntent().getFloatExtra("KEY_DURATION", 1f);
        // A fresh session is built for every launch, and all three paths start as the same input
        // video. sourceVideoPath is what initVideoViews opens; videoPath is later replaced by a
        // re-rendered file, and thumbPath by what the music picker returns.
        sessionData = new ContentItem();
        sessionData.clear();
        sessionData.sourceVideoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
        sessionData.videoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
        sessionData.thumbPath = getIntent().getStringExtra("KEY_LINK_VIDEO");

        //Menu bar build
        buildMenuBar();

        // Video View build
        initVideoViews();

        //Player controller build
        initPlaybackControls();

        //Top bar and button build
        buildTopBar();
        // The panels are built after the menu bar even though its touch listeners use them; this
        // works because those listeners only run on a later touch. initVideoViews must come before
        // initPlaybackControls, which attaches listeners to the videoView that initVideoViews
        // creates.
        buildThemeMenu();
        buildAniMenu();
        buildMusicMenu();

        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        // The interstitial starts loading now so that it may be ready by the time an export
        // finishes. runFfmpegChainAndSave shows it only if isLoaded reports true, and otherwise
        // goes straight to SaveActivity.
        interstitialAd = new InterstitialAd(EditVideoActivity.this);
        interstitialAd.setAdUnitId(AppConfig.INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void buildMusicMenu() {
        // The music panel fills the space below the video square and the menu bar: its top is at
        // screenWidth plus 0.18 of screenHeight, and its height is the rest of the screen. On 1080
        // by 1920 that gives top 1425 and height 494 after the int casts.
        musicLayout = ViewFactory.createPanel(EditVideoActivity.this,
                0, (int) (screenWidth + screenHeight * 0.18), screenWidth, (int) (screenHeight - screenWidth - screenHeight * 0.18));
        musicLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        rootLayout.addView(musicLayout);
        musicLayout.setVisibility(View.INVISIBLE);

        ImageView musicIcon = BitmapLoader.createLeftIcon(EditVideoActivity.this,
                (int) (screenWidth * 0.03), 0, (int) (screenHeight * 0.06), (int) (screenHeight * 0.06));

        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_tone.png")).into(musicIcon);
        musicLayout.addView(musicIcon);
        musicNameText = BitmapLoader.createTextView(EditVideoActivity.this, (int) (screenWidth * 0.16), 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        musicNameText.setTextAppearance(EditVideoActivity.this, android.R.style.TextAppearance_Medium);
        musicNameText.setTextColor(Color.parseColor("#585858"));
        musicLayout.addView(musicNameText);

        deleteMusicIcon = BitmapLoader.createRightIcon(EditVideoActivity.this,
                (int) (screenWidth * 0.03), 0, (int) (screenHeight * 0.06), (int) (screenHeight * 0.06));

        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_delete_music.png")).into(deleteMusicIcon);
        musicLayout.addView(deleteMusicIcon);

        // Removing music releases the player and clears sessionData.musicPath, so export and onResume
        // no longer add or restart audio.
        deleteMusicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (null != musicPlayer) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;
                    musicNameText.setText("Tap to add music");
                    deleteMusicIcon.setVisibility(View.GONE);
                    sessionData.musicPath = null;
                } catch (Exception ex) {

                }

            }
        });
        // The label shows the current music file name. A name longer than 21 characters is cut to
        // its last 20, so a 25-character name loses its first 5, while a name of exactly 21 is
        // shown whole.
        if (sessionData.musicPath != null) {
            File file = new File(sessionData.musicPath);
            String tail = file.getName();
            if (tail.length() > 21) {
                tail = tail.substring(tail.length() - 20);
            }
            musicNameText.setText(tail);
            deleteMusicIcon.setVisibility(View.VISIBLE);
        } else {
            musicNameText.setText("Tap to add music");
            deleteMusicIcon.setVisibility(View.GONE);
        }


        // Returning true consumes ACTION_DOWN, which is what makes ACTION_UP reach this listener.
        // The press shrinks the label; the release restores it and opens ListMusicActivity with
        // the current frame duration. The chosen track comes back under requestMusic.
        musicNameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    musicNameText.setScaleX(0.8f);
                    musicNameText.setScaleY(0.8f);
                }
                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    musicNameText.setScaleX(1f);
                    musicNameText.setScaleY(1f);
                    Intent intent = new Intent(EditVideoActivity.this, ListMusicActivity.class);
                    intent.putExtra("DURATION_FRAME", frameDuration);
                    startActivityForResult(intent, requestMusic);
                }
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and its queued handler messages are stopped first, so that no frame is drawn
        // into views that recycleView is about to clear.
        if (slideTimer != null) {
            slideTimer.cancel();
            frameHandler.removeCallbacksAndMessages(null);
            slideTimer = null;
        }
        overlayContainer.setBackground(null);
        // recycleView walks the whole view tree, clearing image drawables and background
        // callbacks. Playback and the progress updater are stopped after it, and the ImageLoader
        // instance is released last.
        recycleView(rootLayout);
        videoView.stopPlayback();
        progressHandler.removeCallbacks(progressUpdater);
        ImageLoader.getInstance(this).release();
    }

    public void buildThemeMenu() {
        // The border panel's top is at the same point as the music panel's, screenWidth plus 0.18
        // of screenHeight, but the panel is 0.03 of screenHeight shorter. On 1080 by 1920 the top
        // is 1425 and the height is 1920 minus 172.8 minus 1080 minus 230.4, cast to 436.
        themeLayout = ViewFactory.createPanel(EditVideoActivity.this,
                0, (int) (screenWidth + screenHeight * 0.09f + screenHeight * 0.09), screenWidth, (int) (screenHeight - screenHeight * 0.09 - screenWidth - screenHeight * 0.12));
        rootLayout.addView(themeLayout);

        HorizontalScrollView scrollView = new HorizontalScrollView(EditVideoActivity.this);
        scrollView.setHorizontalScrollBarEnabled(false);
        themeList = new LinearLayout(EditVideoActivity.this);
        // The row height is the full space under the menu bar, screenHeight minus 0.18 of it minus
        // screenWidth, which is 494 on 1080 by 1920; the tiles are centred vertically in that
        // band.
        FrameLayout.LayoutParams scrParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenHeight - screenHeight * 0.18 - screenWidth));
        scrParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        themeList.setLayoutParams(scrParams);
        scrollView.addView(themeList);
        themeLayout.addView(scrollView);
        themeLayout.setVisibility(View.INVISIBLE);

        // Tiles go in a fixed order: "none" first, then each stored border, then the store button.
        // onActivityResult rebuilds the row in the same order after the store returns.
        addNoneThemeOption(themeList, R.drawable.icon_none, 0);
        addCustomThemes(themeList);
        addThemeStoreButton(themeList);


        // The duration panel starts at screenWidth plus 0.21 of screenHeight and is 0.13 of it
        // tall. It is only ever made invisible, here and by the menu buttons; the duration choice
        // itself happens in showDurationDialog.
        durationLayout = ViewFactory.createPanel(EditVideoActivity.this,
                0, (int) (screenWidth + screenHeight * 0.08 + screenHeight * 0.13),
                screenWidth, (int) (screenHeight * .13));
        durationLayout.setBackgroundColor(Color.parseColor("#a0b1b6"));
        rootLayout.addView(durationLayout);
        durationLayout.setVisibility(View.INVISIBLE);
    }

    public void buildAniMenu() {
        // Unlike the other panels, this one is left visible, so the animated theme row is what
        // shows under the menu bar when the screen opens. This matches the pressed ani-theme icon
        // set in buildMenuBar.
        aniThemeLayout = ViewFactory.createPanel(EditVideoActivity.this,
                0, (int) (screenWidth + screenHeight * 0.18),
                screenWidth, (int) (screenHeight - screenHeight * 0.18 - screenWidth));
        rootLayout.addView(aniThemeLayout);

        HorizontalScrollView scrollView = new HorizontalScrollView(EditVideoActivity.this);
        scrollView.setHorizontalScrollBarEnabled(false);
        aniList = new LinearLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams scrParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenHeight - screenHeight * 0.18 - screenWidth));
        scrParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        aniList.setLayoutParams(scrParams);
        scrollView.addView(aniList);
        aniThemeLayout.addView(scrollView);

        // Fixed tiles and themes already on disk are added synchronously. FetchThemeTask then
        // appends tiles for server themes not yet downloaded once its request returns, so those
        // always come after the local ones.
        addMoreButton(aniList);
        addNoneAniOption(aniList, R.drawable.icon_none, 0);
        addLocalThemes(aniList);
        FetchThemeTask fetchThemeTask = new FetchThemeTask(EditVideoActivity.this);
        fetchThemeTask.execute();

    }

    public void addMoreButton(LinearLayout parent) {
        FrameLayout moreLayout = BitmapLoader.createFrame(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.16), (int) (screenHeight * 0.16));
        ImageView moreButton = BitmapLoader.createImageView(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.16), (int) (screenHeight * 0.16));
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_more.png")).into(moreButton);
        moreLayout.addView(moreButton);
        parent.addView(moreLayout);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is paused and the music player released before leaving for
                // ThemeAniActivity. onResume restarts the preview and the music if a theme or
                // music is still set, and a RESULT_OK rebuilds this row.
                previewEnabled = false;

                try {
                    if (null != musicPlayer) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;

                } catch (Exception ex) {
                }

                Intent intent = new Intent(EditVideoActivity.this, ThemeAniActivity.class);
                startActivityForResult(intent, requestAniTheme);
            }
        });
    }


    /**
     * Adds a tile for a server theme. If the pack is not on disk, a tap downloads it, and the tile
     * stays marked until the download completes. If the pack is already on disk, a tap applies it
     * the same way a local theme is applied.
     */
    public void addDownloadableTheme(LinearLayout parent, final String link, final String linkicon) {
        try {
            FrameLayout themeLayout = BitmapLoader.createFrame(EditVideoActivity.this, 0, 0,
                    (int) (screenHeight * 0.16), (int) (screenHeight * 0.16));
            // The tile image is 300/368 as wide as it is tall; with screenHeight 1920 the frame is
            // 307 square and the image is 250 wide by 307 tall.
            final ImageView themeButton = BitmapLoader.createImageView(EditVideoActivity.this, 0, 0,
                    (int) (screenHeight * 0.16 * 300.0 / 368.0), (int) (screenHeight * 0.16));

            final File icon = new File(link);
            themeLayout.addView(themeButton);
            parent.addView(themeLayout);

            // The download mark sits over the thumbnail and is hidden only after a completed
            // download, so it shows which server themes still need fetching.
            final ImageView downloadMark = new ImageView(EditVideoActivity.this);
            FrameLayout.LayoutParams paramsx = new FrameLayout.LayoutParams((int) (screenHeight * 0.16 * 300.0 / 368.0), (int) (screenHeight * 0.16));
            paramsx.gravity = Gravity.CENTER;
            downloadMark.setLayoutParams(paramsx);

            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon/icon_download_mark.png")).into(downloadMark);
            themeLayout.addView(downloadMark);

            final com.github.b.a.a.b loadingSpinner;
            loadingSpinner = new com.github.b.a.a.b(EditVideoActivity.this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenHeight * 0.07), (int) (screenHeight * 0.07));
            params.gravity = Gravity.CENTER;
            loadingSpinner.setLayoutParams(params);
            loadingSpinner.setIndeterminateDrawable(new com.github.b.a.a.c.b());
            themeLayout.addView(loadingSpinner);

            // Glide fetches the thumbnail as a bitmap from a URL built from the theme link and
            // icon name. When it arrives it replaces the blank tile and the loading spinner is
            // hidden.
            String themeUrl = AppPaths.animatorSlideshowFileUrl(link, linkicon);

            Glide.with(EditVideoActivity.this).load(themeUrl).asBitmap().
                    into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            themeButton.setImageBitmap(resource);
                            loadingSpinner.setVisibility(View.INVISIBLE);
                        }
                    });
            themeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A theme counts as downloaded when its folder holds d1.png or d1.pn.
                    // FetchThemeTask uses the same two names to leave downloaded themes out of the
                    // server list.
                    if (!ViewFactory.fileExists(AppPaths.aniThemeFile(link) + "/d1.png")
                            && !ViewFactory.fileExists(AppPaths.aniThemeFile(link) + "/d1.pn")) {
                        previewEnabled = false;
                        // The dialog is handed to PackDownloadTask together with the download URL
                        // and the link. It is cancelable, so the user can back out of a download.
                        final ProgressDialog downloadDialog = new ProgressDialog(EditVideoActivity.this);
                        downloadDialog.setMessage("Downloading file. Please wait...");
                        downloadDialog.setIndeterminate(false);
                        downloadDialog.setMax(100);
                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        downloadDialog.setCancelable(true);
                        String url = AppPaths.animatorSlideshowIpUrl(link);
                        final PackDownloadTask downloadTask = new PackDownloadTask(EditVideoActivity.this, downloadDialog, url, link);
                        downloadTask.execute();
                        // Runs however the dialog closes. If the task has not completed, the
                        // download is cancelled and the partly written theme folder deleted, so
                        // the next tap starts over; otherwise the download mark is hidden. Either
                        // way the preview gate is opened again.
                        downloadDialog.setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                if (!downloadTask.isCompleted()) {
                                    downloadTask.cancelDownload();
                                    Toast.makeText(EditVideoActivity.this, "Download is canceled", Toast.LENGTH_SHORT).show();
                                    ViewFactory.deleteRecursive(new File(AppPaths.aniThemeFile(link)));
                                    previewEnabled = true;
                                } else {
                                    downloadMark.setVisibility(View.INVISIBLE);
                                    previewEnabled = true;
                                }
                            }
                        });

                    } else {
                        try {
                            // Applying a theme first clears the old preview and drops any current
                            // music, so a theme without its own music.mp3 leaves the session
                            // silent.
                            previewContainer.removeAllViews();
                            if (null != musicPlayer) {
                                musicPlayer.release();
                            }
                            musicPlayer = null;
                            sessionData.musicPath = null;

                            File theme = new File(AppPaths.aniThemeFile(link));
                            // The theme number is the folder name with "theme" removed, so
                            // "theme12" gives 12, which selects the video layout for that theme. A
                            // name that does not parse throws into the surrounding catch, after
                            // the preview and music have already been cleared.
                            String indexString = new File(AppPaths.aniThemeFile(link)).getName().replace("theme", "");
                            int index = Integer.parseInt(indexString);
                            LayoutInfo layout = LayoutParamsFactory.createLayoutForIcon(EditVideoActivity.this, index,
                                    screenWidth, screenWidth);
                            videoView.setLayoutParams(layout.layoutParams);
                            // The listing returns null for an unreadable folder. An empty or
                            // unlistable theme stops here: the old music has been dropped, but the
                            // theme's music, frames and folder are not set.
                            File[] frames = theme.listFiles();
                            if (null == frames || frames.length == 0) {
                                return;
                            }

                            //Tap audio
                            if (ViewFactory.fileExists(AppPaths.aniThemeFile(link) + "/music.mp3")) {
                                try {
                                    musicPlayer = new MediaPlayer();
                                    musicPlayer.setDataSource(AppPaths.aniThemeFile(link) + "/music.mp3");
                                    musicPlayer.prepare();
                                    musicPlayer.start();
                                    musicPlayer.setLooping(true);
                                    // musicPath is set only after the player starts. If playback
                                    // setup throws, musicPath stays null from line 431.
                                    sessionData.musicPath = AppPaths.aniThemeFile(link) + "/music.mp3";
                                    //show music.
                                    String tail = new File(sessionData.musicPath).getName();
                                    if (tail.length() > 21) {
                                        tail = tail.substring(tail.length() - 20);
                                    }
                                    musicNameText.setText(tail);
                                    deleteMusicIcon.setVisibility(View.VISIBLE);
                                    // end show music.
                                } catch (Exception ex) {
                                }

                            } else {
                                sessionData.musicPath = null;
                                if (null != musicPlayer) {
                                    musicPlayer.release();
                                }
                                musicPlayer = null;
                            }
                            // end tap audio.

                            //begin start slide show.
                            previewImage = BitmapLoader.createImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
                            previewContainer.addView(previewImage);
                            previewImage.clearAnimation();
                            LoadThemeTask loadThemeTask = new LoadThemeTask(AppPaths.aniThemeFile(link));
                            loadThemeTask.execute();
                            // Export reads the folder path and file count stored here to build the
                            // frame overlay. onResume and the duration dialog use them to restart
                            // the preview.
                            sessionData.folder = new MediaFolder(AppPaths.aniThemeFile(link), frames.length);

                        }catch (Exception ex){

                        }



                    }
                }
            });
        } catch (Exception ex) {
            Log.d("x", ex.getMessage());
        }

    }

    public void addLocalThemes(LinearLayout parent) {
        // mkdir creates the theme root only when its parent already exists. If the folder cannot
        // be listed, items is null and no tile is added.
        String rootFolder = AppPaths.aniThemeDir();
        File dir = new File(rootFolder);
        dir.mkdir();
        File[] items = dir.listFiles();
        int step = 12;
        if (screenWidth > 1080) {
            step = 19;
        }
        if (null != items && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                String tail = items[i].getName();
                // Entries whose names contain "_MA" or "nomedia" are deleted from disk rather than
                // listed. Any other entry becomes a tile only when it holds a matching icon; for
                // example, folder "theme7" needs "theme7/icon_theme7.png".
                if (tail.contains("_MA") || tail.contains("nomedia")) {
                    ViewFactory.deleteRecursive(items[i]);
                } else {
                    if (ViewFactory.fileExists(items[i].getPath() + "/icon_" + tail + ".png")) {
                        addLocalThemeItem(parent, tail, items[i].getPath());
                    }
                }
            }
        }

    }


    /**
     * Tile for a theme already on disk. A tap follows the same sequence as the downloaded case in
     * addDownloadableTheme, except that creating the preview image is left to LoadThemeTask.
     */
    public void addLocalThemeItem(LinearLayout parent, final String tail, final String themePath) {
        FrameLayout localThemeLayout = BitmapLoader.createFrame(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.16), (int) (screenHeight * 0.16));
        ImageView localThemeButton = BitmapLoader.createImageView(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.16 * 300.0 / 368.0), (int) (screenHeight * 0.16));
        Glide.with(EditVideoActivity.this).load(themePath + "/icon_" + tail + ".png").into(localThemeButton);
        localThemeLayout.addView(localThemeButton);
        parent.addView(localThemeLayout);
        localThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    previewContainer.removeAllViews();
                    if (null != musicPlayer) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;
                    sessionData.musicPath = null;
                    File theme = new File(themePath);
                    String indexString = new File(themePath).getName().replace("theme", "");
                    int index = Integer.parseInt(indexString);

                    LayoutInfo layout = LayoutParamsFactory.createLayoutForIcon(EditVideoActivity.this, index,
                            screenWidth, screenWidth);
                    videoView.setLayoutParams(layout.layoutParams);
                    File[] frames = theme.listFiles();
                    if (null == frames || frames.length == 0) {
                        return;
                    }

                    //Tap audio
                    if (ViewFactory.fileExists(themePath + "/music.mp3")) {
                        try {
                            musicPlayer = new MediaPlayer();
                            musicPlayer.setDataSource(themePath + "/music.mp3");
                            musicPlayer.prepare();
                            musicPlayer.start();
                            musicPlayer.setLooping(true);
                            sessionData.musicPath = themePath + "/music.mp3";
                            //show music.
                            String tail = new File(sessionData.musicPath).getName();
                            if (tail.length() > 21) {
                                tail = tail.substring(tail.length() - 20);
                            }
                            musicNameText.setText(tail);
                            deleteMusicIcon.setVisibility(View.VISIBLE);
                            // end show music.
                        } catch (Exception ex) {
                        }

                    } else {
                        sessionData.musicPath = null;
                        if (null != musicPlayer) {
                            musicPlayer.release();
                        }
                        musicPlayer = null;
                    }
                    // end tap audio.

                    //begin start slide show.
                    LoadThemeTask loadThemeTask = new LoadThemeTask(themePath);
                    loadThemeTask.execute();
                    sessionData.folder = new MediaFolder(themePath, frames.length);

                } catch (Exception ex) {

                }


            }
        });
    }

    /**
     * The "none" tile for animated themes. It stops the frame timer, empties the preview, forgets
     * the theme folder and drops the music, so the next export takes the border or plain route in
     * exportVideo.
     */
    public void addNoneAniOption(LinearLayout parent, int bgRes, int id) {
        FrameLayout oLayout = BitmapLoader.createFrame(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.16), (int) (screenHeight * 0.16));
        ImageView oButton = BitmapLoader.createImageView(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.16), (int) (screenHeight * 0.16));
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_none2.png")).into(oButton);
        oLayout.addView(oButton);
        parent.addView(oLayout);
        oButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cancelling the Timer alone would leave already-queued messages to draw one
                    // more frame, so the handler queue is emptied too. The whole stop sits in a
                    // try, so a missing task reference does not prevent the rest of the reset.
                    if (slideTimer != null) {
                        slideTimer.cancel();
                        frameHandler.removeCallbacksAndMessages(null);
                        slideTimer = null;
                        slideTimerTask.cancel();
                        slideTimerTask = null;
                    }
                } catch (Exception ex) {

                }
                previewContainer.removeAllViews();
                sessionData.folder = null;
                sessionData.musicPath = null;
                try {

                    if (null != musicPlayer) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;
                    musicNameText.setText("Tap to add music");
                    deleteMusicIcon.setVisibility(View.GONE);
                } catch (Exception ex) {

                }
                sessionData.folder = null;

            }
        });
    }

    /**
     * "None" border option: removes the overlay, clears border, and restores the video layout for
     * level 0.
     */
    public void addNoneThemeOption(LinearLayout parent, int bgRes, int id) {
        FrameLayout oLayout = ViewFactory.createItemFrame(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.15), (int) (screenHeight * 0.15));
        Button oButton = ViewFactory.createButton(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.14), (int) (screenHeight * 0.14));
        oButton.setBackgroundResource(bgRes);
        oLayout.addView(oButton);
        parent.addView(oLayout);
        oButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayContainer.removeAllViews();
                sessionData.border = null;
                LayoutInfo videoLayout = LayoutParamsFactory.createLayoutForLevel(EditVideoActivity.this, 0, screenWidth, screenWidth);
                videoView.setLayoutParams(videoLayout.layoutParams);

            }
        });
    }

    public void addCustomThemes(LinearLayout parent) {
        // Scans the border folder. A file qualifies when its name contains "bother" but not
        // "icon_", and contains .png or .jpg. Its thumbnail must be "icon_" plus the same name in
        // the same folder; for example, "bother12.png" needs "icon_bother12.png".
        String rootFolder = AppPaths.borderThemeDir();
        File dir = new File(rootFolder);
        dir.mkdir();
        File[] items = dir.listFiles();
        int step = 12;
        if (screenWidth > 1080) {
            step = 19;
        }
        if (null != items && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                File item = items[i];
                String tail = item.getName();
                if (tail.contains("bother") && !tail.contains("icon_")) {
                    if (tail.contains(".png") || tail.contains(".jpg")) {
                        String thumb = item.getParent() + "/icon_" + tail;
                        // If either the border file or its thumbnail is missing, the border file
                        // is deleted together with a "_tst" entry named from it. For example,
                        // "bother12.png" also removes "bother12_tst", so a half-stored border is
                        // never listed.
                        if (!ViewFactory.fileExists(AppPaths.borderThemeFile("" + tail)) || !ViewFactory.fileExists(thumb)) {
                            ViewFactory.deleteRecursive(new File(item.getPath()));
                            String icon_thu = tail.replace(".png", "") + "_tst";
                            ViewFactory.deleteRecursive(new File(AppPaths.borderThemeFile("" + icon_thu)));
                        } else {
                            addCustomThemeItem(parent, thumb, item.getPath());
                        }
                    }
                }
            }
        }
    }


    /**
     * Border tile. A tap draws the border over the video and records it in sessionData.border with
     * the level parsed from the file name.
     */
    public void addCustomThemeItem(LinearLayout parent, final String thumbPath, final String path) {
        FrameLayout itemLayout = ViewFactory.createItemFrame(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.13), (int) (screenHeight * 0.13));
        FrameLayout whiteBg = ViewFactory.createLayer(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
        whiteBg.setBackgroundColor(Color.parseColor("#ffffff"));
        itemLayout.addView(whiteBg);
        final ImageView thumb;
        thumb = ViewFactory.createImageView(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
        itemLayout.addView(thumb);
        final com.github.b.a.a.b loadingSpinner;
        loadingSpinner = new com.github.b.a.a.b(EditVideoActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenHeight * 0.07), (int) (screenHeight * 0.07));
        params.gravity = Gravity.CENTER;
        loadingSpinner.setLayoutParams(params);
        loadingSpinner.setIndeterminateDrawable(new com.github.b.a.a.c.o());
        itemLayout.addView(loadingSpinner);


        // Glide decodes the thumbnail to a bitmap sized for a 150 by 150 target and hides the
        // spinner once the thumbnail is shown.
        Glide.with(EditVideoActivity.this).load(thumbPath).asBitmap().into(new SimpleTarget<Bitmap>(150, 150) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                thumb.setImageBitmap(resource);
                loadingSpinner.setVisibility(View.INVISIBLE);
            }
        });
        parent.addView(itemLayout);
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int step = 80;
                if (screenWidth > 1280) {
                    step = 125;
                }
                // Only one border is shown at a time: the overlay is emptied before the new
                // full-width square image is added.
                overlayContainer.removeAllViews();
                ImageView imv = ViewFactory.createImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
                overlayContainer.addView(imv);
                // Tries a sampled decode near 720 px first and falls back to a full decode. If
                // both fail, the overlay stays empty and border is unchanged.
                Bitmap b = BitmapLoader.decodeSampled(new File(path), 720);
                if (b == null) {
                    b = BitmapLoader.decodeBitmap(path);
                }
                if (b != null) {
                    imv.setImageBitmap(b);
                    int i = path.lastIndexOf("/");
                    String levelText = path.substring(i + 1);
                    // the level number sits between the 6-char prefix and the 4-char extension
                    levelText = levelText.substring(6, levelText.length() - 4);
                    // Example: ".../bother12.png" gives "bother12.png"; cutting the first 6 and
                    // last 4 characters leaves "12", so level 12 is stored with the border and
                    // picks the video layout for it.
                    int level = Integer.parseInt(levelText);
                    sessionData.border = new StickerItem(path, level, 2);

                    LayoutInfo videoLayout = LayoutParamsFactory.createLayoutForLevel(EditVideoActivity.this, level, screenWidth, screenWidth);
                    videoView.setLayoutParams(videoLayout.layoutParams);
                }


            }
        });


    }

    /**
     * Opens ThemeActivity to fetch more borders; on RESULT_OK, onActivityResult rebuilds the
     * border row so the new files appear. The download icon is added over the button and sized to
     * 0.06 of screenHeight after it is attached.
     */
    public void addThemeStoreButton(LinearLayout parent) {
        FrameLayout oLayout = ViewFactory.createItemFrame(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.15), (int) (screenHeight * 0.15));
        Button oButton = ViewFactory.createButton(EditVideoActivity.this, 0, 0, (int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
        oButton.setBackgroundColor(Color.parseColor("#269bd8"));
        oLayout.addView(oButton);
        parent.addView(oLayout);
        oButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditVideoActivity.this, ThemeActivity.class);
                startActivityForResult(intent, requestTheme);

            }
        });
        ImageView thumb = new ImageView(EditVideoActivity.this);
        thumb.setBackgroundResource(R.drawable.icon_download_online);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        thumb.setLayoutParams(params);
        oLayout.addView(thumb);
        thumb.getLayoutParams().width = (int) (screenHeight * 0.06);
        thumb.getLayoutParams().height = (int) (screenHeight * 0.06);
    }

    /**
     * Depth-first release used by onDestroy. Each view's background drawable loses its callback,
     * image views lose their drawable, and children are visited before their parent is emptied.
     */
    protected void recycleView(View view) {
        if (view == null)
            return;

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
        }
        // AdapterView subclasses are skipped because AdapterView does not support removeAllViews
        // and throws if it is called; their children are left to their adapter.
        if (view instanceof ViewGroup
                && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            if (!(view instanceof AbsSpinner)
                    && !(view instanceof AbsListView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }


    public void initVideoViews() {
        // The video square sits below the top bar at 0.09 of screenHeight. Three same-size layers
        // are stacked inside it, and FrameLayout draws later children on top: first the video,
        // then the border overlay, then the animated preview.
        videoContainer = ViewFactory.createPanel(EditVideoActivity.this,
                0, (int) (screenHeight * 0.09), screenWidth, screenWidth);
        videoContainer.setBackgroundColor(Color.BLUE);
        rootLayout.addView(videoContainer);
        videoView = ViewFactory.createVideoView(EditVideoActivity.this,
                0, 0, screenWidth, screenWidth);
        videoContainer.addView(videoView);
        overlayContainer = ViewFactory.createLayer(EditVideoActivity.this,
                0, 0, screenWidth, screenWidth);
        videoContainer.addView(overlayContainer);


        previewContainer = ViewFactory.createLayer(EditVideoActivity.this,
                0, 0, screenWidth, screenWidth);
        videoContainer.addView(previewContainer);

        // finish() only schedules closing, so it returns before setVideoPath.
        if (!ViewFactory.fileExists(sessionData.sourceVideoPath)) {
            Toast.makeText(EditVideoActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView.setVideoPath(sessionData.sourceVideoPath);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Dialog for leaving without saving. Its OK path clears the session and deletes the input
     * image and temp output folders before returning to GalleryActivity in a new task.
     */
    public void showExitDialog() {

        final Dialog dialog = new Dialog(EditVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // The dialog is 0.9 of the screen width wide and a third of that tall, for example 972 by
        // 324 on a 1080-wide screen.
        dialog.getWindow().setLayout((int) (screenWidth * 0.9), (int) (screenWidth * 0.9 / 3.0));

        int width = (int) (screenWidth * 0.9);
        int height = (int) (screenWidth * 0.9 / 3.0);

        // This local rootLayout is the dialog's own root; within this method it hides the activity
        // field of the same name.
        FrameLayout rootLayout = dialog.findViewById(R.id.layout_root_dialog);

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, height);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // Header layout.
        FrameLayout headerLayout = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(width, (int) (height * 0.2));
        headerParams.gravity = Gravity.TOP;
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setBackgroundColor(Color.parseColor("#ece8ed"));
        rootLayout.addView(headerLayout);

        TextView headerText = new TextView(EditVideoActivity.this);
        FrameLayout.LayoutParams headerTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerTextParams.gravity = Gravity.LEFT | Gravity.TOP;
        headerTextParams.leftMargin = (int) (width * 0.05);
        headerText.setLayoutParams(headerTextParams);
        headerText.setText("Exit without save?");
        headerText.setTextColor(Color.parseColor("#484747"));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        rootLayout.addView(headerText);

        // Cancel button
        final FrameLayout cancelLayout = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams cancelLayoutParams = new FrameLayout.LayoutParams(width / 2, (int) (height * 0.4));
        cancelLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        cancelLayout.setLayoutParams(cancelLayoutParams);
        rootLayout.addView(cancelLayout);

        ImageView cancelIcon = ViewFactory.createImageView(EditVideoActivity.this,
                0, 0, (int) (height * 0.23), (int) (height * 0.23));
        cancelIcon.setBackgroundResource(R.drawable.icon_cancel);
        cancelLayout.addView(cancelIcon);

        // Returning true keeps ACTION_UP coming to this listener. The button lights up on press
        // and acts on release, wherever the finger is lifted.
        cancelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        cancelLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        cancelLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                }
                return true;
            }

        });

        // OK button
        final FrameLayout okLayout = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams okLayoutParams = new FrameLayout.LayoutParams(width / 2, (int) (height * 0.4));
        okLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        okLayout.setLayoutParams(okLayoutParams);
        rootLayout.addView(okLayout);

        ImageView okIcon = ViewFactory.createImageView(EditVideoActivity.this,
                0, 0, (int) (height * 0.23), (int) (height * 0.23));
        okIcon.setBackgroundResource(R.drawable.icon_ok);
        okLayout.addView(okIcon);

        okLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        okLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        // The session and the working folders are wiped before GalleryActivity
                        // starts, and the new-task and clear-task flags remove this activity from
                        // the back stack.
                        sessionData.clear();
                        ViewFactory.deleteRecursive(new File(AppPaths.inputImageDir()));
                        ViewFactory.deleteRecursive(new File(AppPaths.outputTempDir()));
                        Intent intent = new Intent(EditVideoActivity.this, GalleryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        okLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                }
                return true;
            }

        });


        dialog.show();
    }

    public void buildMenuBar() {
        // The menu bar lies directly below the video square, at screenWidth plus 0.09 of
        // screenHeight, and is 0.09 of screenHeight tall. It holds four buttons, each a quarter of
        // the screen wide.
        menuBar = ViewFactory.createPanel(EditVideoActivity.this, 0,
                screenWidth + (int) (screenHeight * 0.09), screenWidth, (int) (screenHeight * 0.09));
        menuBar.setBackgroundColor(Color.parseColor("#fafafa"));
        rootLayout.addView(menuBar);
        FrameLayout topLine = BitmapLoader.createLineFrame(EditVideoActivity.this, 0, 0, screenWidth, 2);
        topLine.setBackgroundColor(Color.parseColor("#fa1581"));
        menuBar.addView(topLine);

        // Duration build
        FrameLayout durationButton = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams durationLayoutParams = new FrameLayout.LayoutParams(
                screenWidth / 4, (int) (screenHeight * 0.09));
        durationLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        durationButton.setLayoutParams(durationLayoutParams);
        durationIcon = new ImageView(EditVideoActivity.this);
        FrameLayout.LayoutParams buttonParams0 = new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 200 / 500);
        buttonParams0.gravity = Gravity.CENTER;
        durationIcon.setLayoutParams(buttonParams0);
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png")).into(durationIcon);
        durationButton.addView(durationIcon);
        menuBar.addView(durationButton);
        // Releasing the duration button hides every panel, resets all four icons and opens
        // showDurationDialog; durationPanelOpen is only flipped here.
        durationButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_duration_press.png")).into(durationIcon);


                        break;
                    case MotionEvent.ACTION_UP:
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png")).into(durationIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png")).into(themeIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png")).into(aniThemeIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_music.png")).into(musicIcon);
                        themeLayout.setVisibility(View.INVISIBLE);
                        musicLayout.setVisibility(View.INVISIBLE);
                        durationLayout.setVisibility(View.INVISIBLE);
                        aniThemeLayout.setVisibility(View.INVISIBLE);
                        durationIcon.setBackgroundResource(R.drawable.icon_duration);
                        durationPanelOpen = !durationPanelOpen;
                        showDurationDialog();
                        break;
                }
                return true;
            }

        });


        // Theme Build
        FrameLayout themeButton = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams buttonParams1 = new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 200 / 500);
        buttonParams1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        buttonParams1.leftMargin = screenWidth / 4;
        themeButton.setLayoutParams(buttonParams1);
        themeIcon = new ImageView(EditVideoActivity.this);
        FrameLayout.LayoutParams buttonParams2 = new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 200 / 500);
        buttonParams2.gravity = Gravity.CENTER;
        themeIcon.setLayoutParams(buttonParams2);
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png")).into(themeIcon);
        themeButton.addView(themeIcon);
        menuBar.addView(themeButton);
        themeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png")).into(durationIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png")).into(aniThemeIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_music.png")).into(musicIcon);
                        musicLayout.setVisibility(View.INVISIBLE);
                        durationLayout.setVisibility(View.INVISIBLE);
                        aniThemeLayout.setVisibility(View.INVISIBLE);

                        //show theme layout.
                        if (themeLayout.getVisibility() == View.VISIBLE) {
                            themeLayout.setVisibility(View.INVISIBLE);
                            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png")).into(themeIcon);
                        } else {
                            themeLayout.setVisibility(View.VISIBLE);
                            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_theme_press.png")).into(themeIcon);
                        }
                        break;
                }
                return true;
            }

        });


        // Ani theme build
        FrameLayout aniThemeButton = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams buttonParams2x = new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 200 / 500);
        buttonParams2x.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        buttonParams2x.rightMargin = screenWidth / 4;
        aniThemeButton.setLayoutParams(buttonParams2x);
        aniThemeIcon = new ImageView(EditVideoActivity.this);
        FrameLayout.LayoutParams buttonParams2xx = new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 200 / 500);
        buttonParams2xx.gravity = Gravity.CENTER;
        aniThemeIcon.setLayoutParams(buttonParams2xx);
        // The pressed icon is loaded first, matching the animated theme panel, which starts
        // visible.
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme_press.png")).into(aniThemeIcon);
        aniThemeButton.addView(aniThemeIcon);
        menuBar.addView(aniThemeButton);
        aniThemeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        try {
                            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png")).into(themeIcon);
                            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png")).into(durationIcon);
                            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_music.png")).into(musicIcon);
                            musicLayout.setVisibility(View.INVISIBLE);
                            durationLayout.setVisibility(View.INVISIBLE);
                            themeLayout.setVisibility(View.INVISIBLE);

                            //show animated theme layout.
                            if (aniThemeLayout.getVisibility() == View.VISIBLE) {
                                aniThemeLayout.setVisibility(View.INVISIBLE);
                                Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png")).into(aniThemeIcon);
                            } else {
                                aniThemeLayout.setVisibility(View.VISIBLE);
                                Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme_press.png")).into(aniThemeIcon);
                            }
                        } catch (Exception ex) {

                        }

                        break;
                }
                return true;
            }

        });


        // music build
        FrameLayout musicButton = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 200 / 500);
        buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        musicButton.setLayoutParams(buttonParams);

        musicIcon = new ImageView(EditVideoActivity.this);
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_music.png")).into(musicIcon);
        FrameLayout.LayoutParams buttonParams3 = new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 200 / 500);
        buttonParams3.gravity = Gravity.CENTER;
        musicIcon.setLayoutParams(buttonParams3);
        musicButton.addView(musicIcon);
        // Touches are taken on the icon itself rather than on its frame, unlike the other three
        // buttons.
        musicIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png")).into(aniThemeIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png")).into(themeIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png")).into(durationIcon);
                        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_music.png")).into(musicIcon);
                        themeLayout.setVisibility(View.INVISIBLE);
                        durationLayout.setVisibility(View.INVISIBLE);
                        aniThemeLayout.setVisibility(View.INVISIBLE);
                        if (musicLayout.getVisibility() == View.INVISIBLE) {
                            musicLayout.setVisibility(View.VISIBLE);
                            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_music_press.png")).into(musicIcon);
                        } else {
                            musicLayout.setVisibility(View.INVISIBLE);
                            Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon_menu/icon_music.png")).into(musicIcon);
                        }

                        break;
                }

                return true;
            }

        });

        menuBar.addView(musicButton);

    }
    public void buildTopBar() {
        topBar = ViewFactory.createPanel(EditVideoActivity.this, 0, 0, screenWidth, (int) (screenHeight * 0.09));
        topBar.setBackgroundColor(Color.parseColor("#ffffff"));
        rootLayout.addView(topBar);
        // The save button keeps a 450 by 224 shape at 0.057 of screenHeight tall, for example 219
        // wide and 109 tall on a 1920-high screen.
        FrameLayout saveButtonFrame = BitmapLoader.createButtonFrame(EditVideoActivity.this,
                (int) (screenWidth * 0.02),
                0,
                (int) (screenHeight * 0.057 * 450.0 / 224.0), (int) (screenHeight * 0.057));
        topBar.addView(saveButtonFrame);

        ImageView saveButton = new ImageView(EditVideoActivity.this);
        FrameLayout.LayoutParams saveButtonParams = new FrameLayout.LayoutParams(
                (int) (screenHeight * 0.057 * 450.0 / 224.0), (int) (screenHeight * 0.057));
        saveButtonParams.gravity = Gravity.CENTER;
        saveButton.setLayoutParams(saveButtonParams);
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon/icon_save_blue.png")).into(saveButton);
        saveButtonFrame.addView(saveButton);

        // The touch is consumed, and only the release opens the export confirmation.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:
                        showExportDialog();
                        break;
                }
                return true;
            }

        });
        backButton = new ImageView(EditVideoActivity.this);
        Glide.with(EditVideoActivity.this).load(Uri.parse("file:///android_asset/icon/icon_back_cirle.png")).into(backButton);
        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
        backButtonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backButtonParams.leftMargin = screenWidth / 30;
        backButton.setLayoutParams(backButtonParams);
        // The back arrow asks for confirmation through showConfirmExitDialog. The system back key
        // instead goes to showExitDialog, which also wipes the session and the working folders.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmExitDialog();
            }
        });
        topBar.addView(backButton);
    }

    /**
     * Confirmation before export. OK dismisses the dialog first and then calls exportVideo, which
     * pauses playback and starts the ffmpeg work.
     */
    public void showExportDialog() {

        final Dialog dialog = new Dialog(EditVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // The dialog is 0.94 of the screen width wide and that width divided by 2.2 tall, for
        // example 1015 by 461 on a 1080-wide screen.
        dialog.getWindow().setLayout((int) (screenWidth * 0.94), (int) (screenWidth * 0.94 / 2.2));

        int width = (int) (screenWidth * 0.94);
        int height = (int) (screenWidth * 0.94 / 2.2);

        FrameLayout rootLayout = dialog.findViewById(R.id.layout_root_dialog);

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, height);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // Divider line.
        FrameLayout headerLayout = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(width, 2);
        headerParams.gravity = Gravity.TOP;
        headerParams.topMargin = (int) (height * 0.48);
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setBackgroundColor(Color.parseColor("#000000"));
        rootLayout.addView(headerLayout);

        TextView headerText = new TextView(EditVideoActivity.this);
        FrameLayout.LayoutParams headerTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerTextParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        headerTextParams.topMargin = (int) (height * 0.1);
        headerText.setLayoutParams(headerTextParams);
        headerText.setText("Export Video");
        headerText.setTextColor(Color.parseColor("#484747"));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rootLayout.addView(headerText);

        // Cancel button
        final FrameLayout cancelLayout = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams cancelLayoutParams = new FrameLayout.LayoutParams(width / 2, height / 3);
        cancelLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        cancelLayout.setLayoutParams(cancelLayoutParams);
        rootLayout.addView(cancelLayout);

        ImageView cancelIcon = ViewFactory.createIconView(EditVideoActivity.this,
                0, 0, (int) (height * 0.18), (int) (height * 0.18));
        cancelIcon.setBackgroundResource(R.drawable.icon_cancel);
        cancelLayout.addView(cancelIcon);

        cancelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        cancelLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        cancelLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                }
                return true;
            }

        });

        // OK button
        final FrameLayout okLayout = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams okLayoutParams = new FrameLayout.LayoutParams(width / 2, height / 3);
        okLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        okLayout.setLayoutParams(okLayoutParams);
        rootLayout.addView(okLayout);

        ImageView okIcon = ViewFactory.createIconView(EditVideoActivity.this,
                0, 0, (int) (height * 0.18), (int) (height * 0.18));
        okIcon.setBackgroundResource(R.drawable.icon_ok);
        okLayout.addView(okIcon);

        okLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        okLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        exportVideo();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        okLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                }
                return true;
            }

        });

        dialog.show();
    }

    public void showConfirmExitDialog() {
        final Dialog dialog = new Dialog(EditVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        // The dialog is not cancelable, so back or an outside tap cannot close it; only Yes or No
        // can.
        dialog.setCancelable(false);

        TextView mymsg = dialog.findViewById(R.id.message);
        TextView mytitle = dialog.findViewById(R.id.title);
        Button yesButton = dialog.findViewById(R.id.button2);
        Button noButton = dialog.findViewById(R.id.next_button);
        RelativeLayout rlmain = dialog.findViewById(R.id.rlmain);

        mytitle.setText(boldUnderline("Exit Without Save"));
        mymsg.setText("Confirm Exit ?");

        dialog.show();

        yesButton.setText(boldUnderline("Yes"));
        noButton.setText(boldUnderline("No"));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Yes returns to GalleryActivity and clears the task, but leaves sessionData and
                // the working folders as they are.
                Intent intent = new Intent(EditVideoActivity.this, GalleryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


    }

    /**
     * Applies bold and underline to the whole string, with flags 0 for both spans.
     */
    public SpannableString boldUnderline(String s) {
        SpannableString sBold = new SpannableString(s);

        sBold.setSpan(new StyleSpan(Typeface.BOLD), 0, sBold.length(), 0);
        sBold.setSpan(new UnderlineSpan(), 0, sBold.length(), 0);

        return sBold;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a picker closed with back, change nothing.
        if (Activity.RESULT_OK == resultCode) {
            // New music: the old player is released, the new track plays looped if the file
            // exists, and the label shows its name. The video is then reloaded from videoPath and
            // restarted, so picture and music begin together.
            if (requestCode == requestMusic) {

                if (null != musicPlayer) {
                    musicPlayer.release();
                }

                // musicPath is set before the existence check and set again at line 1344, so it holds
                // the returned path even if playback failed.
                sessionData.musicPath = data.getStringExtra("linkAudio");
                // show music.
                if (ViewFactory.fileExists(sessionData.musicPath)) {
                    try {
                        musicPlayer = new MediaPlayer();
                        musicPlayer.setDataSource(sessionData.musicPath);
                        musicPlayer.prepare();
                        musicPlayer.start();
                        musicPlayer.setLooping(true);
                        String tail = new File(sessionData.musicPath).getName();
                        if (tail.length() > 21) {
                            tail = tail.substring(tail.length() - 20);
                        }
                        musicNameText.setText(tail);
                        deleteMusicIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                    }
                }
                sessionData.musicPath = data.getStringExtra("linkAudio");
                // thumbPath takes the "link_video" extra from the music picker result.
                sessionData.thumbPath = data.getStringExtra("link_video");
                videoView.pause();
                videoView.setVideoPath(sessionData.videoPath);
                videoView.start();

            }
            // The border store may have added files, so the border row is emptied and rebuilt from
            // disk in its usual order. The method returns early if the row was never built.
            if (requestCode == requestTheme) {
                if (null == themeList) {
                    return;
                }
                themeList.removeAllViews();
                addNoneThemeOption(themeList, R.drawable.icon_none, 0);
                addCustomThemes(themeList);
                addThemeStoreButton(themeList);

            }
            // The theme picker may have downloaded themes, so the animated row is rebuilt from
            // disk and the server list is fetched again; themes now on disk are skipped by
            // FetchThemeTask.
            if (requestCode == requestAniTheme) {
                if (null == aniList) {
                    return;
                }
                aniList.removeAllViews();
                addMoreButton(aniList);
                addNoneAniOption(aniList, R.drawable.icon_none, 0);
                addLocalThemes(aniList);

                FetchThemeTask fetchThemeTask = new FetchThemeTask(EditVideoActivity.this);
                fetchThemeTask.execute();

            }
        }

    }


    /**
     * Loads the list of server themes. doInBackground does the GET and keeps only entries not yet
     * on disk; onPostExecute, on the UI thread, adds one downloadable tile per entry to aniList.
     */
    public class FetchThemeTask extends AsyncTask<String, String, String> {
        JSONParser httpClient = new JSONParser();
        private String listUrl;
        Context context;
        JSONArray themeArray = null;
        public ArrayList<HashMap<String, String>> items;

        public FetchThemeTask(Activity activity) {
            this.context = activity;
            listUrl = AppPaths.animatorSlideshowListUrl();
            // Emptied in the constructor, on the UI thread, so the list is fresh before
            // onPostExecute adds to it.
            themeItems.clear();
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String options) {

            // items is created at the start of doInBackground, so it is empty rather than null
            // when the request returned nothing or the JSON could not be read; in that case no
            // tile is added.
            if (items.size() != 0) {
                for (int count = 0; count < items.size(); count++) {
                    String link = items.get(count).get("link");
                    String icon = items.get(count).get("icon");
                    MediaItem mediaItem = new MediaItem(link, icon, 0f, 0f, 0f, 0f);
                    themeItems.add(mediaItem);
                    addDownloadableTheme(aniList, link, icon);
                }
            }
        }

        @Override
        protected String doInBackground(String... args) {
            items = new ArrayList<HashMap<String, String>>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // getting JSON string from URL
            JSONObject json = httpClient.makeHttpRequest(this.listUrl, "GET", params);
            // A null response, for example with no network, ends the task with no items.
            if (json == null) {
                return "";
            }
            Log.d("All Products: ", json.toString());
            try {
                // Only a "success" value of 1 is treated as a list, and any other value shows
                // "Load Error". A missing field throws JSONException, which is printed and leaves
                // items as collected so far.
                int success = json.getInt("success");
                if (success == 1) {
                    themeArray = json.getJSONArray("table_animator_slideshow2018");
                    String appFolder = context.getPackageName();
                    String sdcardPath = Environment.getExternalStorageDirectory().getPath();
                    for (int i = 0; i < themeArray.length(); i++) {
                        JSONObject c = themeArray.getJSONObject(i);
                        String id = c.getString("id");
                        String linkIcon = c.getString("icon");
                        String link = c.getString("link");
                        AppPaths.createAppDirectories();
                        // skip themes that are already downloaded
                        if (ViewFactory.fileExists(AppPaths.aniThemeFile(link + "/d1.pn"))
                                || ViewFactory.fileExists(AppPaths.aniThemeFile(link + "/d1.png"))) {
                            continue;
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("icon", linkIcon);
                        map.put("link", link);
                        items.add(map);

                    }
                } else {
                    // Toast needs the UI thread, and doInBackground runs on a worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != sessionData.folder) {
            LoadThemeTask loadThemeTask = new LoadThemeTask(sessionData.folder.path);
            loadThemeTask.execute();
        }
        if (null != sessionData.musicPath) {
            // start audio if setting.
            if (null != musicPlayer) {
                musicPlayer.release();
            }
            if (null != sessionData.musicPath && ViewFactory.fileExists(sessionData.musicPath)) {
                try {
                    musicPlayer = new MediaPlayer();
                    musicPlayer.setDataSource(sessionData.musicPath);
                    musicPlayer.prepare();
                    musicPlayer.start();
                    musicPlayer.setLooping(true);
                } catch (Exception ex) {
                }
            }
        }
    }


    @Override
    protected void onPause() {
        // Stops the frame timer and frees the music player so nothing draws or plays while the
        // screen is hidden; onResume rebuilds both from sessionData.
        super.onPause();
        try {
            if (null != sessionData.folder) {
                if (frameHandler != null && slideTimerTask != null) {
                    slideTimer.cancel();
                    frameHandler.removeCallbacksAndMessages(null);
                    slideTimer = null;
                    slideTimerTask.cancel();
                    slideTimerTask = null;

                }
            }
            if (null != musicPlayer) {
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Runs the ffmpeg commands in cmdArr one at a time: each command's onFinish starts the next,
     * so the chain advances through callbacks rather than a loop. When the last command ends or
     * any command fails, the progress dialog closes. On success, videoPath becomes the session
     * video and plays.
     */
    private void runFfmpegChain(int index, final ArrayList<String[]> cmdArr, final String videoPath) {
        // nextIndex is 1-based. It is compared with size() to detect the last command; for 3 commands
        // that is nextIndex 1, 2, 3.
        final int nextIndex = index + 1;
        try {
            String[] cmdString = cmdArr.get(index);
            // Arguments are joined with no separator, only for the log line.
            String commandText = "";
            for (int i = 0; i < cmdString.length; i++) {
                commandText += cmdString[i];
            }
            Log.d("Start Command:", "Started command : ffmpeg " + commandText);
            // FFmpegHelper is initialised before every command, not once per chain.
            FFmpegHelper.init(EditVideoActivity.this);
            FFmpegHelper.ffmpeg.execute(cmdArr.get(index), new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                boolean failed;

                @Override
                public void onFailure(String message) {
                    Log.d("TAG", "Fail with output " + message);
                    failed = true;
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("TAG", "SUCCESS with output" + message);
                }

                @Override
                public void onProgress(String message) {
                    Log.d("TAG", "Process command : ffmpeg " + message);
                    // Each progress line from ffmpeg is shown as the dialog message while the
                    // command runs.
                    progressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // A failed command ends the chain.
                    if (nextIndex == cmdArr.size() || failed) {
                        try {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (IllegalArgumentException iex) {

                        } catch (Exception ex) {

                        } finally {
                            // Cleared so that the next LoadThemeTask or ExportVideoTask creates a
                            // fresh dialog instead of reusing a dismissed one.
                            progressDialog = null;
                        }
                        if (failed) {
                            Toast.makeText(EditVideoActivity.this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only reached after the last command succeeds; later exports and reloads
                        // read the re-rendered file from sessionData.videoPath.
                        sessionData.videoPath = videoPath;
                        videoView.setVideoPath(sessionData.videoPath);
                        videoView.start();
                        playButton.setBackgroundResource(R.drawable.icon_play);
                    } else {
                        // The next command starts only from the previous one's finish callback, so
                        // two commands of one chain never overlap.
                        runFfmpegChain(nextIndex, cmdArr, videoPath);
                    }
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }

    }

    /**
     * Same one-at-a-time chain as runFfmpegChain, but a successful end leads to the save screen.
     * The temp output folder is deleted and SaveActivity opens with videoPath, after the
     * interstitial if one is loaded.
     */
    private void runFfmpegChainAndSave(int index, final ArrayList<String[]> cmdArr, final String videoPath) {
        final int nextIndex = index + 1;
        try {
            FFmpegHelper.init(EditVideoActivity.this);
            FFmpegHelper.ffmpeg.execute(cmdArr.get(index), new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                boolean failed;

                @Override
                public void onFailure(String message) {
                    failed = true;
                }

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onProgress(String message) {
                    // The dialog may already be gone, so it is checked before each progress
                    // message.
                    Log.d("TAG", "Processs command : ffmpeg " + message);
                    if (null != progressDialog) {
                        progressDialog.setMessage("Processing\n" + message);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                    // A failed command ends the chain.
                    if (nextIndex == cmdArr.size() || failed) {
                        try {
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (IllegalArgumentException iex) {

                        } catch (Exception ex) {

                        } finally {
                            progressDialog = null;
                        }
                        if (failed) {
                            Toast.makeText(EditVideoActivity.this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Recorded before any navigation, so the path is kept while the ad is on
                        // screen.
                        exportedVideoPath = videoPath;
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            // The listener is attached after show(); navigation to SaveActivity
                            // happens only in callback onAdClosed(), so leaving depends on that callback
                            // firing.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                }

                                @Override
                                public void onAdOpened() {
                                }

                                @Override
                                public void onAdLeftApplication() {
                                }

                                @Override
                                public void onAdClosed() {
                                    ViewFactory.deleteRecursive(new File(AppPaths.outputTempDir()));
                                    Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("KEY_LINK_VIDEO", videoPath);
                                    startActivity(intent);


                                }
                            });
                        } else {
                            ViewFactory.deleteRecursive(new File(AppPaths.outputTempDir()));
                            Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("KEY_LINK_VIDEO", videoPath);
                            startActivity(intent);
                        }

                    } else {
                        runFfmpegChainAndSave(nextIndex, cmdArr, videoPath);
                    }
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }

    }

    /**
     * Re-renders the base slideshow from the input images with a new per-photo time. The session
     * is reset to the new temp file, and the overlay, preview and music are cleared. The single
     * command then runs through runFfmpegChain, which plays the result when done.
     */
    public void changeDuration(float frameDuration) {
        if (frameDuration != EditVideoActivity.frameDuration) {
            EditVideoActivity.frameDuration = frameDuration;
        }

        // ProgressDialog.show already displays the dialog; the later check only shows it again if
        // it is not on screen.
        this.progressDialog = ProgressDialog.show(EditVideoActivity.this, "Change Duration", "", true);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        String pattern = AppPaths.inputImagePattern();

        String videoPath = AppPaths.outputTempFile("temp_durtion.mp4");
        // The images are read from the input pattern and written to a temp file; for example,
        // choosing 2 seconds renders each photo for 2 seconds into temp_durtion.mp4.
        String[] cmdArray = CommandBuilder.buildSlideshowCommand(pattern, EditVideoActivity.frameDuration, videoPath);
        // clear() also drops musicPath, folder and border, so no music or theme survives the re-render.
        sessionData.clear();
        sessionData.sourceVideoPath = videoPath;
        sessionData.thumbPath = videoPath;
        sessionData.videoPath = videoPath;
        overlayContainer.removeAllViews();
        previewContainer.removeAllViews();
        musicNameText.setText("Tap to add music");
        deleteMusicIcon.setVisibility(View.GONE);
        if (null != musicPlayer) {
            musicPlayer.release();
        }
        musicPlayer = null;
        ArrayList<String[]> cmdArrayList = new ArrayList<String[]>();
        cmdArrayList.add(cmdArray);
        runFfmpegChain(0, cmdArrayList, videoPath);
    }

    /**
     * Exports the current edit by one of three routes. With an animated theme it hands over to
     * ExportVideoTask. With a border it burns the border in and then adds music if set. With
     * neither it merges the music or, if there is no music, copies the video as it is.
     */
    public void exportVideo() {
        // Playback, the preview timer and the music are stopped first, so the preview does not
        // compete with the export work.
        videoView.pause();
        try {
            if (null != sessionData.folder) {
                if (frameHandler != null && slideTimerTask != null) {
                    // finish timer.
                    slideTimer.cancel();
                    frameHandler.removeCallbacksAndMessages(null);
                    slideTimer = null;
                    slideTimerTask.cancel();
                    slideTimerTask = null;

                }
            }
            if (null != musicPlayer) {
                musicPlayer.pause();
            }
        } catch (Exception ex) {
        }

        // This dialog stays up for the whole export; ExportVideoTask's constructor finds it
        // non-null and reuses it.
        this.progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
        progressDialog.show();

        ArrayList<String[]> cmdArrayList = new ArrayList<String[]>();


        if (null != sessionData.folder) {
            ExportVideoTask exportVideoTask = new ExportVideoTask(sessionData.folder.path);
            exportVideoTask.execute();
        } else {
            if (null != sessionData.border) {
                // Without music the bordered video is the result, so it goes where the temp folder
                // delete at the end of the chain does not reach.
                boolean withMusic = null != sessionData.musicPath && ViewFactory.fileExists(sessionData.musicPath);
                String zoomVideo = withMusic ? AppPaths.outputTempFile("addframe.mp4") : AppPaths.photoCollageFile("outfinal.mp4");
                ArrayList<String> frameCmdList = CommandBuilder.exportVideoWithBorder(EditVideoActivity.this, sessionData.videoPath, zoomVideo);
                for (int i = 0; i < frameCmdList.size(); i++) {
                    // Each border command is a single string split on spaces into ffmpeg
                    // arguments.
                    cmdArrayList.add(frameCmdList.get(i).split(" "));
                }

                // audio.
                if (withMusic) {

                    String videoPath = AppPaths.photoCollageFile("outfinal.mp4");

                    // Both durations are in milliseconds and come back as 0 when the file cannot
                    // be read; either 0 stops the export with a message.
                    long videoDuration = getMediaDuration(sessionData.videoPath);
                    long musicDuration = getMediaDuration(sessionData.musicPath);
                    if (musicDuration == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(EditVideoActivity.this, "Can't use this music, please choice again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (videoDuration == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(EditVideoActivity.this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // When the music is at least as long as the video, it is merged as it is, with
                    // both durations passed to the merge command.
                    if (videoDuration <= musicDuration) {
                        String[] cmdMergeList = CommandBuilder.buildAudioMergeCommand(zoomVideo, sessionData.musicPath, videoPath, videoDuration, musicDuration);
                        cmdArrayList.add(cmdMergeList);
                        runFfmpegChainAndSave(0, cmdArrayList, videoPath);
                    } else {
                        // repeat the music until it covers the whole video.
                        int repeatCount = 1;
                        // The count starts at 2 because this branch only runs when the video is
                        // longer. Example: a 25,000 ms video with 10,000 ms music tries 2 (20,000,
                        // too short) and stops at 3 (30,000).
                        do {
                            repeatCount = repeatCount + 1;
                        } while (repeatCount * musicDuration < videoDuration);
                        // ffmpeg's concat: protocol joins the file to itself repeatCount times with
                        // stream copy into a temp file.
                        String concatMusic = "concat:" + sessionData.musicPath;
                        for (int k = 2; k <= repeatCount; k++) {
                            concatMusic += "|" + sessionData.musicPath;
                        }
                        // The joined track goes to a temp file named after the music file, so
                        // "song.mp3" becomes "finalMersong.mp3". The merge then uses it with the
                        // combined length musicDuration * repeatCount.
                        String tempOutputMp3 = AppPaths.outputTempFile("finalMer" + new File(sessionData.musicPath).getName());
                        String[] cmdStringMp3 = {"-i", concatMusic, "-c", "copy", tempOutputMp3};
                        String[] mergeCmd = CommandBuilder.buildAudioMergeCommand(zoomVideo, tempOutputMp3, videoPath, videoDuration, musicDuration * repeatCount);
                        cmdArrayList.add(cmdStringMp3);
                        cmdArrayList.add(mergeCmd);
                        runFfmpegChainAndSave(0, cmdArrayList, videoPath);

                    }
                } else {
                    // Without music, the border command writes straight to the final file, which
                    // is also the path handed to SaveActivity.
                    runFfmpegChainAndSave(0, cmdArrayList, zoomVideo);
                }
            }
            // normal slideshow
            if (null == sessionData.border) {

                String zoomVideo = sessionData.videoPath;
                if (null != sessionData.musicPath && ViewFactory.fileExists(sessionData.musicPath)) {
                    AppPaths.outputTempFile("outfinal.mp4");
                    String videoPath = AppPaths.photoCollageFile("outfinal.mp4");
                    long videoDuration = getMediaDuration(sessionData.videoPath);
                    long musicDuration = getMediaDuration(sessionData.musicPath);
                    // The error branches dismiss the dialog and show a message without running any
                    // command.
                    if (musicDuration == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(EditVideoActivity.this, "Can't use this music, please choice again!", Toast.LENGTH_LONG).show();
                    } else if (videoDuration == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(EditVideoActivity.this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                    } else if (videoDuration <= musicDuration) {
                        String[] cmdMergeList = CommandBuilder.buildAudioMergeCommand(zoomVideo, sessionData.musicPath, videoPath, videoDuration, musicDuration);
                        cmdArrayList.add(cmdMergeList);
                        runFfmpegChainAndSave(0, cmdArrayList, videoPath);
                    } else {
                        // repeat the music until it covers the whole video.
                        int repeatCount = 1;
                        do {
                            repeatCount = repeatCount + 1;
                        } while (repeatCount * musicDuration < videoDuration);
                        String concatMusic = "concat:" + sessionData.musicPath;
                        for (int k = 2; k <= repeatCount; k++) {
                            concatMusic += "|" + sessionData.musicPath;
                        }
                        String tempOutputMp3 = AppPaths.outputTempFile("finalMer" + new File(sessionData.musicPath).getName());
                        String[] cmdStringMp3 = {"-i", concatMusic, "-c", "copy", tempOutputMp3};
                        String[] mergeCmd = CommandBuilder.buildAudioMergeCommand(zoomVideo, tempOutputMp3, videoPath, videoDuration, musicDuration * repeatCount);
                        cmdArrayList.add(cmdStringMp3);
                        cmdArrayList.add(mergeCmd);
                        runFfmpegChainAndSave(0, cmdArrayList, videoPath);

                    }

                } else {
                    // With no border, theme or music there is nothing to render. The current video
                    // is copied under a timestamp name, and SaveActivity opens on the copy
                    // straight away.
                    String nowx = ViewFactory.timeStamp();
                    String fileName = nowx + "final.mp4";
                    ViewFactory.copyFile(sessionData.videoPath, AppPaths.photoCollageDir(), fileName);
                    progressDialog.dismiss();
                    ViewFactory.deleteRecursive(new File(AppPaths.outputTempDir()));
                    Intent intent = new Intent(EditVideoActivity.this, SaveActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("KEY_LINK_VIDEO", AppPaths.photoCollageDir() + "/" + fileName);
                    startActivity(intent);
                }
            }
        }


    }


    /**
     * Theme export. The constructor shows or reuses the progress dialog, and doInBackground lists
     * the theme folder. onPostExecute, on the UI thread, builds the ffmpeg chain (an optional
     * border pass, then the frame overlay, then the optional music merge) and runs it with
     * runFfmpegChainAndSave.
     */
    public class ExportVideoTask extends AsyncTask<Void, Integer, Void> {
        String folderPath;
        int fileCount = 0;

        public ExportVideoTask(String folderPath) {
            this.folderPath = folderPath;
            AppPaths.createAppDirectories();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(EditVideoActivity.this, "Copying..", "", true);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (fileCount != 0) {
                // Percent of fileCount frames; fileCount != 0 guards the division.
                progressDialog.setMessage("Copying " + progress[0] * 100 / fileCount + "%");
            }
        }


        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);

            try {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException iex) {

            } catch (Exception ex) {

            } finally {
                // The copy dialog is replaced by a fresh "Saving Video..." dialog for the ffmpeg
                // chain.
                progressDialog = null;
            }
            progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
            progressDialog.show();

            AppPaths.createAppDirectories();

            ArrayList<String[]> cmdArrayList = new ArrayList<String[]>();
            String zoomVideo = sessionData.videoPath;
            // With a border, the border pass runs first, and its output becomes the input of the
            // frame overlay.
            if (null != sessionData.border && null != sessionData.border.path) {
                zoomVideo = AppPaths.outputTempFile("addframe.mp4");
                ArrayList<String> frameCmdList = CommandBuilder.exportVideoWithBorder(EditVideoActivity.this, sessionData.videoPath, zoomVideo);
                for (int i = 0; i < frameCmdList.size(); i++) {
                    cmdArrayList.add(frameCmdList.get(i).split(" "));
                }
            }

            // audio.
            if (null != sessionData.musicPath && ViewFactory.fileExists(sessionData.musicPath)) {
                String overlayVideo = AppPaths.outputTempFile("outfinal.mp4");
                ArrayList<String> overlayCmdList = buildFrameOverlayCommand(zoomVideo, overlayVideo);
                if (null == overlayCmdList) {
                    Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
                } else {
                    String cmdString = overlayCmdList.get(0);
                    cmdArrayList.add(cmdString.split(" "));
                    String videoPath = AppPaths.photoCollageFile("outfinal.mp4");
                    // The video duration comes from the session video, not from the overlay
                    // output, which the chain has not created yet.
                    long videoDuration = getMediaDuration(sessionData.videoPath);
                    long musicDuration = getMediaDuration(sessionData.musicPath);
                    if (musicDuration == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(EditVideoActivity.this, "Can't use this music, please choice again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (videoDuration == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(EditVideoActivity.this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (videoDuration <= musicDuration) {
                        String[] cmdMergeList = CommandBuilder.buildAudioMergeCommand(overlayVideo, sessionData.musicPath, videoPath, videoDuration, musicDuration);
                        cmdArrayList.add(cmdMergeList);
                        runFfmpegChainAndSave(0, cmdArrayList, videoPath);

                    } else {
                        // repeat the music until it covers the whole video.
                        int repeatCount = 1;
                        do {
                            repeatCount = repeatCount + 1;
                        } while (repeatCount * musicDuration < videoDuration);
                        String concatMusic = "concat:" + sessionData.musicPath;
                        for (int k = 2; k <= repeatCount; k++) {
                            concatMusic += "|" + sessionData.musicPath;
                        }
                        String tempOutputMp3 = AppPaths.outputTempFile("outfinal.mp3");
                        // Here the concat command is built as one string and split on spaces; the
                        // joined track is written to outfinal.mp3 in the temp folder.
                        String cmdMp3 = "-i " + concatMusic + " -c copy " + tempOutputMp3;
                        String[] mergeCmd = CommandBuilder.buildAudioMergeCommand(overlayVideo, tempOutputMp3, videoPath, videoDuration, musicDuration * repeatCount);
                        String[] cmdStringMp3 = cmdMp3.split(" ");
                        cmdArrayList.add(cmdStringMp3);
                        cmdArrayList.add(mergeCmd);
                        runFfmpegChainAndSave(0, cmdArrayList, videoPath);

                    }
                }


            } else {
                String videoPath = AppPaths.photoCollageFile("outfinal.mp4");
                ArrayList<String> overlayCmdList = buildFrameOverlayCommand(zoomVideo, videoPath);
                if (null == overlayCmdList) {
                    progressDialog.dismiss();
                    Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
                } else {
                    String cmdString = overlayCmdList.get(0);
                    cmdArrayList.add(cmdString.split(" "));
                    runFfmpegChainAndSave(0, cmdArrayList, videoPath);
                }
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Returns early when the folder cannot be listed. fileCount is the total number of
            // entries, with music and icon included.
            File f = new File(folderPath);
            File[] files = f.listFiles();
            if (files == null) {
                return null;
            }
            fileCount = files.length;
            for (int i = 1; i <= files.length; i++) {
                String sourcePath = folderPath + "/d" + i + ".png";
                if (ViewFactory.fileExists(sourcePath)) {

                }

            }

            return null;
        }
    }


    /**
     * Returns one command that overlays d1.png, d2.png, ... on the video at 640x640 for the
     * video's length. Returns null if building it fails.
     */
    public ArrayList<String> buildFrameOverlayCommand(String videoPath, String destPath) {
        ArrayList<String> cmdList = new ArrayList<String>();
        try {

            int step = 12;
            if (screenWidth > 1080) {
                step = 19;
            }

            // overlay the animated theme frames on the video.
            String roundPath = sessionData.folder.path + "/d%d.png";
            // The video's length in seconds, e.g. 12.9 s gives -t 12.9, so the frame loop lasts as
            // long as the video (with -t 0, for a video under a second, ffmpeg never ends).
            double secondsx = ViewFactory.getDurationMs(sessionData.videoPath) / 1000.0;
            // By default the video is scaled to 640 wide, with -2 giving a height that keeps the
            // aspect ratio and is rounded to an even number.
            String resizeCmd = "scale=640:-2";
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(sessionData.videoPath);
            String rot = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            mediaMetadataRetriever.release();
            // Rotation metadata is applied by hand. A value of 90 scales to 640 high and uses
            // transpose=1, a clockwise turn; 270 uses transpose=3, a clockwise turn with a
            // vertical flip. Other values keep the default scale.
            if (null != rot) {
                if (rot.equals("90")) {
                    resizeCmd = "scale=-2:640,transpose=1";
                }
                if (rot.equals("270")) {
                    resizeCmd = "scale=-2:640,transpose=3";
                }
            }
            // The filter graph starts from a 640x640 blank canvas. The scaled video is laid on it
            // with shortest=1, so the result ends with the video, and the frames, looped at 24 fps
            // and stretched to 640x640, are laid on top. Video is re-encoded as mpeg4 at quality
            // 3, and the audio is copied.
            String frameCmd = "-i " + videoPath + " -loop 1 -t " + secondsx + " -r 24 -i " + roundPath + " -filter_complex nullsrc=size=640x640[base];[0:v]setpts=PTS-STARTPTS," + resizeCmd
                    + "[upperleft];[1:v]setpts=PTS-STARTPTS,scale=640:640[upperright];"
                    + "[base][upperleft]overlay=shortest=1:x=0:y=0[tmp1];[tmp1][upperright]overlay=shortest=0:x=0:y=0" + " -vcodec mpeg4 -q:v 3 -acodec copy " + destPath;
            cmdList.add(frameCmd);
        } catch (Exception ex) {
            // Any failure while building the command, for example metadata that cannot be read,
            // returns null; ExportVideoTask checks for null before using the list.
            cmdList = null;
        }
        return cmdList;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current position is stored and playback paused; onRestoreInstanceState seeks back to
        // the start.
        if (videoView != null) {
            outState.putInt("Position", videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoView.seekTo(0);
    }

    /**
     * Pauses everything and shows the list of photo durations. Cancel and "No" resume playback,
     * the theme preview and the music. "Yes" with a different choice re-renders through
     * changeDuration, and "Yes" with the same choice only restarts the video.
     */
    public void showDurationDialog() {
        try {
            if (null != sessionData.folder) {
                if (frameHandler != null && slideTimerTask != null) {
                    slideTimer.cancel();
                    frameHandler.removeCallbacksAndMessages(null);
                    slideTimer = null;
                    slideTimerTask.cancel();
                    slideTimerTask = null;

                }
            }
            if (null != musicPlayer) {
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception ex) {

        }


        videoView.pause();
        playButton.setBackgroundResource(R.drawable.icon_play);
        isPlaying = false;


        final Dialog dialog = new Dialog(EditVideoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // A square dialog 0.9 of the screen width on each side, for example 972 by 972 on a
        // 1080-wide screen.
        dialog.getWindow().setLayout((int) (screenWidth * 0.9), (int) (screenWidth * 0.9));

        int width = (int) (screenWidth * 0.9);
        int height = (int) (screenWidth * 0.9);

        FrameLayout rootLayout = dialog.findViewById(R.id.layout_root_dialog);

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, height);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        FrameLayout hLine = ViewFactory.createLayer(EditVideoActivity.this, 0, -height / 2 + (int) (height * 0.12), width, (int) (height * 0.005));
        hLine.setBackgroundColor(Color.parseColor("#da566f"));
        rootLayout.addView(hLine);

        TextView headerText = ViewFactory.createTextView(EditVideoActivity.this, width / 30, height / 40, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerText.setText("Set Duration for photo");
        headerText.setTextColor(Color.BLACK);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rootLayout.addView(headerText);

        // list View.
        ListView listView = new ListView(EditVideoActivity.this);
        FrameLayout.LayoutParams lvParams = new FrameLayout.LayoutParams(width * 1, (int) (height * 0.77));
        lvParams.gravity = Gravity.CENTER;
        lvParams.topMargin = (int) (height * 0.01);
        listView.setLayoutParams(lvParams);
        rootLayout.addView(listView);

        final ArrayList<DurationItem> durationItems = new ArrayList<>();
        durationItems.add(new DurationItem("0.1 Seconds", false));
        durationItems.add(new DurationItem("0.2 Seconds", false));
        durationItems.add(new DurationItem("0.3 Seconds", false));
        durationItems.add(new DurationItem("0.4 Seconds", false));
        durationItems.add(new DurationItem("0.5 Seconds", false));
        durationItems.add(new DurationItem("0.6 Seconds", false));
        durationItems.add(new DurationItem("1 Seconds", false));
        durationItems.add(new DurationItem("1.5 Seconds", false));
        durationItems.add(new DurationItem("2 Seconds", false));
        durationItems.add(new DurationItem("2.5 Seconds", false));
        durationItems.add(new DurationItem("3 Seconds", false));
        durationItems.add(new DurationItem("3.5 Seconds", false));
        durationItems.add(new DurationItem("4 Seconds", false));
        durationItems.add(new DurationItem("5 Seconds", false));

        // Same order as the labels above, so a list position indexes both.
        final float[] frameDurations = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 5f};

        int chosedIndex = -1;
        // Exact float comparison works for values that came from these same literals; the loop
        // keeps the last match.
        for (int i = 0; i < frameDurations.length; i++) {
            if (frameDurations[i] == frameDuration) {
                chosedIndex = i;
            }
        }

        // A duration not in the list, for example 0.75, leaves chosedIndex at -1, and the last
        // item, 5 seconds, is marked instead.
        if (chosedIndex != -1) {
            durationItems.get(chosedIndex).selected = true;
        } else {
            // default to the last item.
            durationItems.get(durationItems.size() - 1).selected = true;
        }

        DurationListAdapter adapter = new DurationListAdapter(EditVideoActivity.this, durationItems);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap only moves the selected flag; the chosen index is read back from the flags when
        // Apply is confirmed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < durationItems.size(); i++) {
                    durationItems.get(i).selected = false;
                }
                durationItems.get(position).selected = true;

            }
        });

        // Common cancel.
        final FrameLayout commonCancel = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(width / 2, (int) (height * 0.1));
        cancelParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        commonCancel.setLayoutParams(cancelParams);
        commonCancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        rootLayout.addView(commonCancel);
        commonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonCancel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
                if (null != videoView) {
                    videoView.start();
                    isPlaying = true;
                }
                // start animation slideshow.
                if (null != sessionData.folder) {
                    LoadThemeTask loadThemeTask = new LoadThemeTask(sessionData.folder.path);
                    loadThemeTask.execute();
                }
                // end animation slideshow.

                // start audio if setting.
                if (null != sessionData.musicPath) {
                    if (null != musicPlayer) {
                        musicPlayer.release();
                    }
                    if (null != sessionData.musicPath && ViewFactory.fileExists(sessionData.musicPath)) {
                        try {
                            musicPlayer = new MediaPlayer();
                            musicPlayer.setDataSource(sessionData.musicPath);
                            musicPlayer.prepare();
                            musicPlayer.start();
                            musicPlayer.setLooping(true);
                        } catch (Exception ex) {
                        }
                    }
                }
                //end audio if setting.
            }
        });
        TextView ctTxt = new TextView(EditVideoActivity.this);
        FrameLayout.LayoutParams ctParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctParams.gravity = Gravity.CENTER;
        ctTxt.setLayoutParams(ctParams);
        ctTxt.setText("Cancel");
        ctTxt.setTextColor(Color.WHITE);
        ctTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        commonCancel.addView(ctTxt);

        FrameLayout commonNext = new FrameLayout(EditVideoActivity.this);
        FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(width / 2, (int) (height * 0.1));
        nextParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        commonNext.setLayoutParams(nextParams);
        commonNext.setBackgroundColor(Color.parseColor("#419ea9"));
        TextView ntTxt = new TextView(EditVideoActivity.this);
        FrameLayout.LayoutParams ntParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ntParams.gravity = Gravity.CENTER;
        ntTxt.setLayoutParams(ntParams);
        ntTxt.setText("Apply");
        ntTxt.setTextColor(Color.WHITE);
        ntTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        commonNext.addView(ntTxt);
        rootLayout.addView(commonNext);

        commonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Apply asks a second question because changeDuration clears the session and
                // removes the border, theme preview and music.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Scans the flags for the marked row; -1 means nothing is marked,
                                // and then the dialog does nothing.
                                int chosedIndex = -1;
                                for (int i = 0; i < durationItems.size(); i++) {
                                    if (durationItems.get(i).selected) {
                                        chosedIndex = i;
                                    }
                                }

                                if (chosedIndex == -1) {
                                    return;
                                }
                                if (frameDuration != frameDurations[chosedIndex]) {
                                    frameDuration = frameDurations[chosedIndex];
                                } else {
                                    // no change.
                                    playButton.setBackgroundResource(R.drawable.icon_play);
                                    if (null != videoView) {
                                        videoView.start();
                                    }
                                    return;
                                }
                                // change duration.
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                                videoView.setLayoutParams(layoutParams);
                                changeDuration(frameDuration);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                if (null != videoView) {
                                    videoView.start();
                                    isPlaying = true;
                                }
                                playButton.setBackgroundResource(R.drawable.icon_play);
                                // start animation slideshow.
                                if (null != sessionData.folder) {
                                    LoadThemeTask loadThemeTask = new LoadThemeTask(sessionData.folder.path);
                                    loadThemeTask.execute();
                                }
                                // end animation slideshow.

                                // start audio if setting.
                                if (null != sessionData.musicPath) {
                                    if (null != musicPlayer) {
                                        musicPlayer.release();
                                    }
                                    if (null != sessionData.musicPath && ViewFactory.fileExists(sessionData.musicPath)) {
                                        try {
                                            musicPlayer = new MediaPlayer();
                                            musicPlayer.setDataSource(sessionData.musicPath);
                                            musicPlayer.prepare();
                                            musicPlayer.start();
                                            musicPlayer.setLooping(true);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                                //end audio if setting.

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(EditVideoActivity.this);
                builder.setMessage("Reset all setting?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }
        });

        dialog.show();
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });

    }


    public void initPlaybackControls() {
        int leftOffset = 0;
        // The seek bar strip is placed from 0.08 of screenHeight and spans the full width; the
        // thumb is removed, so the bar reads as a progress line.
        FrameLayout playLayout = BitmapLoader.createBarFrame(EditVideoActivity.this, leftOffset, (int) (screenHeight * 0.08), screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        playLayout.setBackgroundColor(Color.parseColor("#e6f1f1"));
        rootLayout.addView(playLayout);
        seekBar = new SeekBar(EditVideoActivity.this);
        FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarParams.gravity = Gravity.CENTER;
        seekBar.setLayoutParams(seekBarParams);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        seekBar.setThumb(null);
        playLayout.addView(seekBar);


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is split into hours, minutes and seconds by repeated division. For
                // example, 3,725,000 ms gives 1 hour, leaving 125,000 ms; that gives 2 minutes,
                // leaving 5,000 ms, which is 5 seconds.
                remainingMs = videoView.getDuration();
                hoursPart = remainingMs / (60 * 60 * 1000);
                remainingMs = remainingMs - hoursPart * 60 * 60 * 1000;
                minutesPart = remainingMs / (60 * 1000);
                remainingMs = remainingMs - minutesPart * 60 * 1000;
                secondsPart = remainingMs / 1000;
                // progress.
                mp.setLooping(true);
                startProgressUpdates();
                videoView.seekTo(seekPosition);
                if (seekPosition == 0) {
                    videoView.start();
                    isPlaying = true;
                    playButton.setBackgroundResource(R.drawable.icon_play);
                } else {
                    videoView.pause();
                    mp.pause();
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // If it was a user's change, move the video to the
                // corresponding point in time.
                if (fromUser) {
                    videoView.seekTo(progress);

                }
                // Updates from progressUpdater arrive with fromUser false, so they only refresh
                // the time fields and never seek.
                remainingMs = videoView.getCurrentPosition();
                hoursPart = remainingMs / (60 * 60 * 1000);
                remainingMs = remainingMs - hoursPart * 60 * 60 * 1000;
                minutesPart = remainingMs / (60 * 1000);
                remainingMs = remainingMs - minutesPart * 60 * 1000;
                secondsPart = remainingMs / 1000;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The updater is stopped while the user drags, so it does not pull the bar back to
                // the playing position.
                progressHandler.removeCallbacks(progressUpdater);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                // Move the video to the selected location.
                videoView.seekTo(seekBar.getProgress());
                // Restarts the updater through startProgressUpdates, which first removes any
                // pending run.
                startProgressUpdates();

            }
        });


        playButton = new ImageView(EditVideoActivity.this);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(
                (int) (screenWidth * 0.12), (int) (screenWidth * 0.12));
        // The play button sits over the lower left corner of the video square. Its top is
        // screenWidth plus 0.09 of screenHeight minus 0.14 of screenWidth, for example 1101 on
        // 1080 by 1920, and it is a square 0.12 of the width on each side.
        playButton.setAlpha(0.3f);
        playButton.setBackgroundResource(R.drawable.icon_play);
        playButton.getBackground().setDither(true);
        playParams.gravity = Gravity.LEFT | Gravity.TOP;
        playParams.leftMargin = (int) (screenWidth * 0.02);
        playParams.topMargin = (int) (screenWidth + screenHeight * 0.09 - screenWidth * 0.14);
        playButton.setLayoutParams(playParams);
        rootLayout.addView(playButton);


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also releases the music player, and resuming builds a new player from
                // musicPath and loops it. isPlaying flips at the end even if resuming throws.
                if (isPlaying) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.icon_pause);
                    playButton.setAlpha(0.8f);
                    if (null != musicPlayer) {
                        musicPlayer.release();
                    }

                } else {
                    try {
                        videoView.resume();
                        playButton.setBackgroundResource(R.drawable.icon_play);
                        playButton.setAlpha(0.8f);
                        if (null != sessionData.musicPath) {
                            if (null != musicPlayer) {
                                musicPlayer.release();
                            }
                            musicPlayer = new MediaPlayer();
                            musicPlayer.setDataSource(sessionData.musicPath);
                            musicPlayer.prepare();
                            musicPlayer.start();
                            musicPlayer.setLooping(true);
                        }

                    } catch (Exception ex) {

                    }

                }
                isPlaying = !isPlaying;
            }
        });
    }

    /**
     * Removing before posting keeps a single updater chain running however often this is called;
     * the first tick comes 10 ms later.
     */
    private void startProgressUpdates() {
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 10);
    }

    /**
     * Returns the media length in milliseconds from the file's duration metadata. It returns 0
     * when the file cannot be opened or the value is missing or not a number, and callers treat 0
     * as unusable media.
     */
    public long getMediaDuration(String path) {
        long duration = 0;
        try {
            Uri myUri = Uri.parse(path);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(EditVideoActivity.this, myUri);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.release();
        } catch (Exception e) {
        }
        return duration;
    }


    /**
     * Collects the frame files of a theme folder and restarts the preview. The constructor runs on
     * the UI thread and blocks drawing, doInBackground lists d1.png upward, and onPostExecute
     * builds a new preview image and a new 60 ms timer.
     */
    public class LoadThemeTask extends AsyncTask<Void, Integer, Void> {
        String themeFolder;
        int fileCount = 1;

        public LoadThemeTask(String themeFolder) {
            this.themeFolder = themeFolder;
            // framePaths is shared, so a new load empties it before the old timer is replaced in
            // onPostExecute, and the old timer's frames are skipped while it fills.
            if (null != framePaths && framePaths.size() > 0) {
                framePaths.clear();
            }
            // Drawing stays off until onPostExecute has a full list, so FrameHandler never reads a
            // list that is being filled.
            previewEnabled = false;
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(EditVideoActivity.this, "Load Theme..", "", true);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                if (null != progress) {
                    if (fileCount != 0) {
                        // Shows the percent of the folder's entries scanned; for example, frame 15
                        // in a folder of 32 entries shows 46%.
                        progressDialog.setMessage("Load " + progress[0] * 100 / fileCount + "%");
                    }
                }
            } catch (Exception ex) {

            }

        }


        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            try {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException iex) {

            } catch (Exception ex) {

            } finally {
                progressDialog = null;
            }
            //Begin load finish success.
            if (framePaths.size() == 0) {
                return;
            }
            previewContainer.removeAllViews();
            previewImage = BitmapLoader.createImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
            previewContainer.addView(previewImage);
            previewImage.clearAnimation();
            // Any older timer is stopped before the new one starts, so only one timer ever feeds
            // FrameHandler.
            if (slideTimer != null) {
                slideTimer.cancel();
                frameHandler.removeCallbacksAndMessages(null);
                slideTimer = null;
                slideTimerTask.cancel();
                slideTimerTask = null;
            }
            previewEnabled = true;
            frameIndex = 0;
            slideTimer = new Timer();
            // The first frame comes after 60 ms and then one every 60 ms, about 16.7 frames a
            // second. frameIndex restarts at 0, so the new theme plays from its first frame.
            slideTimer.schedule(slideTimerTask = new FrameTimerTask(), 60, 60);


        }

        @Override
        protected Void doInBackground(Void... params) {
            File f = new File(themeFolder);
            File[] files = f.listFiles();
            // fileCount counts every entry, so the loop tests d1.png up to d<count>.png. For
            // example, 30 frames plus an icon and music.mp3 give 32 tries and 30 paths.
            fileCount = files.length;
            for (int i = 1; i <= files.length; i++) {
                String sourcePath = themeFolder + "/d" + i + ".png";
                if (ViewFactory.fileExists(sourcePath)) {
                    publishProgress(i);
                    framePaths.add(themeFolder + "/d" + i + ".png");
                }
            }
            return null;
        }
    }

    /**
     * Runs on the UI thread, since it was created in onCreate, and draws one frame per timer
     * message onto previewImage.
     */
    private class FrameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // An index past the end, or drawing turned off, resets frameIndex to 0, which is
                // what loops the animation; 30 frames at 60 ms give a cycle of a little under 2
                // seconds.
                if (frameIndex >= 0 && frameIndex < framePaths.size() && previewEnabled) {
                    // LoadThemeTask only stores .png paths, so the first branch decodes every
                    // frame, and each tick decodes the file from disk again.
                    if (framePaths.get(frameIndex).contains(".png")) {
                        Bitmap bm = BitmapFactory.decodeFile(framePaths.get(frameIndex));
                        if (previewImage != null) {
                            previewImage.setImageBitmap(bm);
                        }
                    } else {
                        Bitmap bm = BitmapLoader.decodeBitmap(framePaths.get(frameIndex));
                        if (previewImage != null) {
                            previewImage.setImageBitmap(bm);
                        }
                    }

                } else {
                    frameIndex = 0;
                }
                Log.v("Loaing Image: ", "" + frameIndex);
            } catch (Exception ex) {
                Log.v("Exception in Handler ", ex.getMessage());
            }
        }
    }

    private class FrameTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so drawing is passed to the handler. frameIndex is shared
            // across the two threads, hence volatile.
            frameHandler.sendEmptyMessage(frameIndex);
            frameIndex++;
        }
    }

}
