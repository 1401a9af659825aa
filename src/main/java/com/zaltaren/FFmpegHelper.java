package com.zaltaren;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

/**
 * Holds the app's one ffmpeg runner.
 */
public class FFmpegHelper {
    /**
     * Null until init runs, so every user calls init before reaching it.
     */
    public static FFmpeg ffmpeg;

    /**
     * Creates the runner on first use; later calls keep it.
     */
    public static void init(Context context) {
        if (ffmpeg == null) {
            ffmpeg = FFmpeg.getInstance(context);
        }
    }
}
