// Stand-in for an ffmpeg wrapper library's result handler, not the real library.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Receives a command's events on the main thread; every method does nothing unless overridden.
 */
public class ExecuteBinaryResponseHandler {

    /** The command started. */
    public void onStart() {
    }

    /** One line of ffmpeg's output. */
    public void onProgress(String message) {
    }

    /** The command ended with exit code 0; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** The command failed; message is its whole output. */
    public void onFailure(String message) {
    }

    /** The command finished, after success or failure. */
    public void onFinish() {
    }
}
