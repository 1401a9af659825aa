// Stand-in for an ffmpeg wrapper library's FFmpeg, not the real library: it runs the system's
// ffmpeg binary.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a worker thread and reports to a handler on the main
 * thread. "-y" is put first, as the app's commands reuse output names and ffmpeg would otherwise
 * ask before overwriting; "-nostdin" keeps it from reading input.
 */
public class FFmpeg {
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    private FFmpeg() {
    }

    /** The one instance. */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Starts ffmpeg with cmd as its arguments. The handler gets onStart() now, onProgress(line)
     * for each line ffmpeg writes, then onSuccess(output) on exit code 0 or onFailure(output)
     * otherwise, and onFinish() last.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        // Adds -y and -nostdin and runs ffmpeg from the PATH; the library passes cmd as given to
        // the binary it ships.
        final List<String> args = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
        args.addAll(Arrays.asList(cmd));
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
