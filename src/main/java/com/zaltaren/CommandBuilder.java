package com.zaltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.zaltaren.collagephoto.BitmapLoader;
import com.zaltaren.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Utility for building FFmpeg command lines for video export.
 */
public class CommandBuilder {

    /**
     * Builds the FFmpeg commands needed to export a video with a border overlay.
     *
     * @param activity     The context used for loading the border and showing errors
     * @param inputPath    Path to the input video file
     * @param outputPath   Path for the output video file
     * @return List of FFmpeg command strings: [command0, command1]
     *         command0: scale and overlay base
     *         command1: overlay border image
     *         Returns null if the border image can't be loaded.
     */
    public static java.util.ArrayList<String> exportVideoWithBorder(
            Context activity, String inputPath, String outputPath) {

        // The returned list is ordered: command0 must run first, because command1 reads the temp
        // file that command0 writes.
        java.util.ArrayList<String> commands = new java.util.ArrayList<String>();
        // Runs before any path is built, so the folders that both commands write into exist first.
        AppPaths.createAppDirectories();

        // command0 writes this file and command1 reads it. The name is fixed, so each export
        // reuses the same temp file.
        String outputTempFile = AppPaths.outputTempFile("outtemp.mp4");
        // The layout is computed in screen pixels and then rescaled to the 640-pixel output
        // canvas.
        int screenWidth = EditVideoActivity.screenWidth;

        // The layout is asked for a square of screenWidth by screenWidth, matching the square 640
        // canvas.
        LayoutInfo layoutInfo = LayoutParamsFactory.createLayoutForLevel(activity,
                EditVideoActivity.sessionData.border.level, screenWidth, screenWidth);

        // For example, on a 1080-wide screen the rate is about 0.593, so a 1080 by 1080 layout
        // maps to 640 by 640. A screenWidth of 0 would make this ratio infinite.
        double rate = 640.0 / screenWidth;
        // The casts truncate. For example, a width of 1000 at rate 0.5926 gives 592.59, which
        // becomes 592.
        int finalWidth = (int) (layoutInfo.width * rate);
        int finalHeight = (int) (layoutInfo.height * rate);
        int x = (int) (layoutInfo.leftMargin * rate);
        int y = (int) (layoutInfo.topMargin * rate);

        // Command 0: Scale and overlay the video onto a 640x640 canvas
        String command0 = buildScaleOverlayCommand(inputPath, outputTempFile,
                finalWidth, finalHeight, x, y);

        // Command 1: Overlay the border image
        java.util.ArrayList<String> borderCommands = createBorderOverlayCommands(
                activity, outputTempFile, outputPath);

        // If the border can't be loaded, the user gets a toast and the caller receives null
        // instead of a partial list.
        if (borderCommands == null) {
            Toast.makeText(activity, "Can't export video", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Only the command string, at element 0, is used. Element 1 holds the output path.
        String command1 = borderCommands.get(0);

        commands.add(command0);
        commands.add(command1);

        return commands;
    }

    /**
     * Writes the session border as a 640 by 640 PNG and builds the command that overlays it at 0:0
     * on inputVideo. Returns [command, outputFile]. Returns null when the border type is neither 1
     * nor 2, or when no bitmap can be decoded.
     */
    public static java.util.ArrayList<String> createBorderOverlayCommands(Context activity, String inputVideo, String outputFile) {
        java.util.ArrayList<String> commands = new java.util.ArrayList<String>();

        String borderImage = null;
        // Every branch ends with 640, so the border bitmap is always loaded at 640.
        int maxsize = 640;
        if (EditVideoActivity.screenWidth > 1080) {
            maxsize = 640;
        } else if (EditVideoActivity.screenWidth < 1080 && EditVideoActivity.screenWidth > 480) {
            maxsize = 640;
        } else {
            maxsize = 640;
        }
        Bitmap bitmap = null;

        // Frame type 1 loads through loadAssetBitmap with the context. Type 2 loads from the file path,
        // first scaled and then at full size as a fallback. Any other type leaves the bitmap null.
        if (EditVideoActivity.sessionData.border.type == 1) {
            bitmap = MenuActivity.loadAssetBitmap(activity, EditVideoActivity.sessionData.border.path);
        }
        if (EditVideoActivity.sessionData.border.type == 2) {
            bitmap = BitmapLoader.decodeSampled(new File(EditVideoActivity.sessionData.border.path), maxsize);
            if (bitmap == null) {
                bitmap = BitmapLoader.decodeBitmap(EditVideoActivity.sessionData.border.path);
            }
        }

        if (bitmap != null) {
            // The border is written to a fixed file name, so each export overwrites the previous
            // one. It is scaled to 640 by 640 to match the canvas from command0.
            ViewFactory.saveBitmap(ViewFactory.scaleBitmap(bitmap, 640, 640), AppPaths.inputImageDir(), "borther.png");
            borderImage = AppPaths.inputImageDir() + "/borther.png";

            // The command is split on spaces, so paths that contain spaces would break the
            // arguments.
            String cmd = "-i " + inputVideo + " -i " + borderImage + " -filter_complex [0:v][1:v]overlay=0:0 -vcodec mpeg4 -q:v 3 -acodec copy " + outputFile;
            commands.add(cmd);
            commands.add(outputFile);
        } else {
            // exportVideoWithBorder checks for null, not for an empty list.
            commands = null;
        }
        return commands;
    }

    /**
     * x and y place the clip's top-left corner on the canvas, in canvas pixels. Any part of the
     * clip past 640 is cut off by the canvas edge.
     */
    public static String buildScaleOverlayCommand(String inputVideo, String outputFile,
                                                     int width, int height, int x, int y) {
        // The clip is scaled to the given width, with height -2 keeping the aspect ratio at an
        // even value. It is placed at (x, y) on a 640 by 640 canvas, and shortest=1 makes the
        // output end when the clip ends.
        return "-i " + inputVideo
                + " -filter_complex nullsrc=size=640x640[base];[0:v]setpts=PTS-STARTPTS,scale="
                + width + ":-2[upperleft];[base][upperleft]overlay=shortest=1::x=" + x + ":y=" + y
                + " -vcodec mpeg4 -preset ultrafast -q:v 1 -strict experimental " + outputFile;
    }

    /**
     * Builds the command that renders the images numbered from 0 in pattern (e.g. ".../%d.jpg")
     * into a 640x640 video at videoPath, frameDuration seconds an image, each with a slow zoom.
     */
    public static String[] buildSlideshowCommand(String pattern, float frameDuration, String videoPath) {
        // -framerate 1/d reads each image as d seconds; for example, d = 0.5 gives "1/0.5", that
        // is 2 input fps. zoompan makes 25 frames of each image at fps 25/d, so they too last d
        // seconds. Images of other sizes are scaled to 640x640 in the same graph (-reinit_filter
        // 0), since a rebuilt graph would restart zoompan's clock.
        String cmdString = "-reinit_filter 0 -framerate 1/" + frameDuration + " -start_number 0" + " -i " + pattern + " -vcodec mpeg4 -q:v 1 -r 15 -preset ultrafast -pix_fmt yuv420p -filter_complex scale=640:640,zoompan=z='zoom+0.002':d=25:fps=25/" + frameDuration + ":s=640x640" + " "
                + videoPath;

        // Split on single spaces, so the pattern and output paths must contain no spaces.
        return cmdString.split(" ");
    }

    /**
     * Builds command for merging video and audio when duration should match.
     */
    public static String[] buildAudioMergeCommand(String videoPath, String audioPath,
                                                    String outputPath, long videoDuration, long audioDuration) {
        // Only when the audio is longer is -shortest added, cutting the output at the video's end.
        // Otherwise the output runs the length of the longer stream.
        if (audioDuration > videoDuration) {
            // -map 0:0 and -map 1:0 take only the first stream of each input, so any other streams
            // are dropped. Video is copied as it is; only the audio is encoded to AAC. "-strict
            // -2" lets builds that mark the aac encoder experimental use it.
            return new String[]{
                    "-i", videoPath,
                    "-i", audioPath,
                    "-acodec", "aac",
                    "-vcodec", "copy",
                    "-map", "0:0", "-map", "1:0",
                    "-strict", "-2", "-shortest",
                    outputPath
            };
        } else {
            return new String[]{
                    "-i", videoPath,
                    "-i", audioPath,
                    "-acodec", "aac",
                    "-vcodec", "copy",
                    "-map", "0:0", "-map", "1:0",
                    "-strict", "-2",
                    outputPath
            };
        }
    }

    /**
     * Builds a trim/cut command for video streaming copy.
     */
    public static String[] buildTrimCommand(String inputPath, String outputPath,
                                              String startSeconds, String durationSeconds) {
        // -ss comes before -i so the seek happens on input. With stream copy, the cut points snap
        // to keyframes.
        return new String[]{
                "-ss", startSeconds,
                "-i", inputPath,
                "-t", durationSeconds,
                "-c", "copy",
                outputPath
        };
    }
}
