package com.zaltaren;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.zaltaren.util.ViewFactory;

import java.io.File;

/**
 * Cuts a part of the audio file passed as "audio" into the music folder. Start and length are
 * typed in seconds, as ffmpeg reads them.
 */
public class CutMusicActivity extends Activity {
    int screenWidth, screenHeight;
    FrameLayout rootLayout;
    String audioPath;
    /**
     * Milliseconds. The typed start, in seconds, is multiplied by 1000 before it is compared with
     * this.
     */
    long durationMs;
    EditText startText, lengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cut_music_layout);
        rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.WHITE);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The menu may not have created the runner yet.
        FFmpegHelper.init(this);
        audioPath = getIntent().getStringExtra("audio");
        durationMs = ViewFactory.getDurationMs(audioPath);

        // Integer division shows whole seconds; for example, 95500 ms is shown as "95 s".
        addLabel("Name: " + new File(audioPath).getName() + " (" + durationMs / 1000 + " s)", screenHeight / 20);
        addLabel("Start (s)", screenHeight * 4 / 20);
        startText = addField("0", screenHeight * 4 / 20);
        addLabel("Length (s)", screenHeight * 6 / 20);
        lengthText = addField("10", screenHeight * 6 / 20);
        // The button sits at the top-left corner, a third of the screen wide and half that high.
        Button cut = ViewFactory.createButton(this, 0, 0, screenWidth / 3, screenWidth / 6);
        cut.setText("Cut");
        rootLayout.addView(cut);
        cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutMusic();
            }
        });
    }

    /** Adds a line of text y from the top. */
    private void addLabel(String text, int y) {
        TextView label = ViewFactory.createTextView(this, screenWidth / 20, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        rootLayout.addView(label);
    }

    /** Adds a number field holding value, right of its label at height y. */
    private EditText addField(String value, int y) {
        EditText field = new EditText(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = screenWidth / 2;
        layoutParams.topMargin = y;
        field.setLayoutParams(layoutParams);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setText(value);
        field.setTextColor(Color.BLACK);
        rootLayout.addView(field);
        return field;
    }

    /**
     * Writes the typed part into the music folder under a new name. A start at or past the end
     * of the file (or no length) shows a toast instead, as ffmpeg would write an empty file.
     */
    void cutMusic() {
        String start = startText.getText().toString();
        String length = lengthText.getText().toString();
        boolean inside;
        try {
            // A field that doesn't parse counts as outside. For example, start "2.5" becomes 2500
            // ms and is accepted only if durationMs is above 2500. The length isn't checked
            // against the end, because ffmpeg stops at the end of the file.
            inside = Float.parseFloat(start) * 1000 < durationMs && Float.parseFloat(length) > 0;
        } catch (NumberFormatException e) {
            inside = false;
        }
        if (!inside) {
            Toast.makeText(this, "Nothing to cut: start must be before the end", Toast.LENGTH_SHORT).show();
            return;
        }
        // The prefix goes in front of the source name, so the extension, and with it the output
        // format ffmpeg picks, stays that of the source.
        final File output = new File(AppPaths.musicDir(), ViewFactory.uniquePrefix() + new File(audioPath).getName());
        try {
            // ffmpeg receives the strings exactly as typed, not the parsed floats.
            FFmpegHelper.ffmpeg.execute(CommandBuilder.buildTrimCommand(audioPath, output.getPath(), start, length), new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Toast.makeText(CutMusicActivity.this, "Saved " + output.getName(), Toast.LENGTH_SHORT).show();
                    // The screen closes only on success. After a failure it stays open so the
                    // values can be changed.
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(CutMusicActivity.this, "Can't cut this music", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A press while a cut runs is ignored.
        }
    }
}
