// Stand-in for an ffmpeg wrapper library's exception, not the real library.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Thrown when a command is started while another one still runs.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
