// Stand-in for an ffmpeg wrapper library's result handler (shortened name d), not the real library.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Receives a command's events on the main thread; every method does nothing unless overridden.
 */
public class d {

    /** The command started. */
    public void a() {
    }

    /** One line of ffmpeg's output. */
    public void b(String message) {
    }

    /** The command ended with exit code 0; message is its whole output. */
    public void a(String message) {
    }

    /** The command failed; message is its whole output. */
    public void c(String message) {
    }

    /** The command finished, after success or failure. */
    public void b() {
    }
}
