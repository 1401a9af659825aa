/*
 * Builds the server URLs and local storage paths the app uses, each by plain string concatenation.
 * Server URLs join AppConfig.SERVER_URL with a fixed folder or script name and, where one is
 * given, a file or folder name. Local paths hang off storageRoot. createAppDirectories lays down
 * the folder tree and its .nomedia markers. Most path getters do not create their folder, so that
 * setup should run before files are written there. borderThemeDir, musicDir and inputImageDir
 * instead pass their folder to ViewFactory.createDirectory on each call.
 */
package com.zaltaren;

import android.os.Environment;
import android.util.Log;

import com.zaltaren.util.ViewFactory;

import java.io.File;

public class AppPaths {
    /**
     * Set once when the class loads, from the external storage path plus AppConfig.PACKAGE_NAME.
     * It is public and not final, and every local getter below reads it at call time, so assigning
     * it changes all paths built afterwards.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/" + AppConfig.PACKAGE_NAME;

    // Remote URLs
    public static String getAllMusicUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_all_music.php";
    }

    /**
     * Names are appended exactly as given, with no URL encoding, so spaces or other reserved
     * characters reach the URL raw unless the caller encodes them.
     */
    public static String themeSlideshowFileUrl(String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/THEME_SLIDESHOW_2018/" + fileName;
    }

    public static String styleFrameEditorFileUrl(String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/STYLE_FRAME_EDITOR/" + fileName;
    }

    public static String groupStickerFileUrl(String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/GROUP_STICKER/" + fileName;
    }

    /**
     * For the same name this returns the same string as themeSlideshowFileUrl.
     */
    public static String themeSlideshowAssetUrl(String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/THEME_SLIDESHOW_2018/" + fileName;
    }

    public static String styleFrameEditorGlobalUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_style_frame_editor_golbal.php";
    }

    public static String themeSlideshowListUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_theme_slideshow_2018.php";
    }

    public static String animatorSlideshowListUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_all_ani_animator_slideshow2018.php";
    }

    public static String libAnimatorSlideshowListUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_all_lib_animator_slideshow_2018.php";
    }

    public static String mainStickerListUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_all_main_sticker.php";
    }

    public static String groupStickerListUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_all_group_sticker.php";
    }

    public static String subStickerListUrl() {
        return AppConfig.SERVER_URL + "/public_html/android_ads/get_all_sub_sticker.php";
    }

    public static String stickerLibraryFileUrl(String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/STICKER_LIBRARY/" + fileName;
    }

    public static String groupStickerDirUrl(String themeDir) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/GROUP_STICKER/" + themeDir;
    }

    public static String animatorSlideshowFileUrl(String folder, String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/ANIMATOR_SLIDESHOW2018/" + folder + "/" + fileName;
    }

    public static String animatorSlideshowIpUrl(String folder) {
        // The file name repeats the folder name: folder "a1" gives
        // .../ANIMATOR_SLIDESHOW2018/a1/a1.ip.
        return AppConfig.SERVER_URL + "/public_html/android_ads/ANIMATOR_SLIDESHOW2018/" + folder + "/" + folder + ".ip";
    }

    public static String libAnimatorSlideshowFileUrl(String folder, String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/LIB_ANIMATOR_SLIDESHOW2018/" + folder + "/" + fileName;
    }

    public static String libAnimatorSlideshowIpUrl(String folder) {
        // Same layout as animatorSlideshowIpUrl under LIB_ANIMATOR_SLIDESHOW2018: folder "a1"
        // gives .../a1/a1.ip.
        return AppConfig.SERVER_URL + "/public_html/android_ads/LIB_ANIMATOR_SLIDESHOW2018/" + folder + "/" + folder + ".ip";
    }

    public static String soundFileUrl(String fileName) {
        return AppConfig.SERVER_URL + "/public_html/android_ads/sound/" + fileName;
    }

    // Local storage paths
    public static String borderThemeDir() {
        String dir = storageRoot + "/border_theme";
        // The folder is passed to createDirectory on every call, not just the first, so callers
        // may use the returned path at once.
        ViewFactory.createDirectory(dir);
        return dir;
    }

    public static String musicDir() {
        String dir = storageRoot + "/music";
        ViewFactory.createDirectory(dir);
        return dir;
    }

    public static String musicFile(String name) {
        // Unlike musicDir, this does not create the folder; it depends on musicDir or
        // createAppDirectories having run first.
        return storageRoot + "/music/" + name;
    }

    public static String inputImageDir() {
        String dir = storageRoot + "/input_image";
        ViewFactory.createDirectory(dir);
        return dir;
    }

    public static String inputImagePattern() {
        // Returns a printf-style pattern, not a file path. %d is the image number, so
        // String.format(pattern, 3) gives .../input_image/3.jpg. buildSlideshowCommand hands this
        // pattern to FFmpeg with -start_number 0, so numbering must start at 0.
        return storageRoot + "/input_image/%d.jpg";
    }

    public static String outputTempFile(String name) {
        // The prefix from ViewFactory.uniquePrefix() goes between folder and name: "outtemp.mp4"
        // becomes output_temp/<prefix>outtemp.mp4, not output_temp/outtemp.mp4.
        return storageRoot + "/output_temp/" + ViewFactory.uniquePrefix() + name;
    }

    public static String outputTempDir() {
        return storageRoot + "/output_temp";
    }

    public static String stickerFile(String name) {
        return storageRoot + "/sticker/" + name;
    }

    public static String stickerDir() {
        return storageRoot + "/sticker";
    }

    public static String photoCollageDir() {
        return storageRoot + "/photocollage";
    }

    public static String photoCollageFile(String name) {
        // Same prefixing as outputTempFile, inside the photocollage folder.
        return storageRoot + "/photocollage/" + ViewFactory.uniquePrefix() + name;
    }

    public static String aniThemeDir() {
        return storageRoot + "/ani_theme";
    }

    public static String borderThemeFile(String name) {
        return storageRoot + "/border_theme/" + name;
    }

    public static String aniThemeFile(String name) {
        return storageRoot + "/ani_theme/" + name;
    }

    public static String tempDataDir() {
        return storageRoot + "/temp_data";
    }

    public static String imageTempFile(String name) {
        return storageRoot + "/image_temp/" + name;
    }

    public static String imageTempDir() {
        return storageRoot + "/image_temp";
    }

    public static String styleIconDir() {
        return storageRoot + "/style_icon";
    }

    public static String dataMusicBackgroundDir() {
        return storageRoot + "/data_music_background";
    }

    /**
     * Makes fourteen folders under storageRoot, then puts .nomedia markers in nine of them so the
     * Android media scanner skips them. output_temp, music, photocollage, output and anishowdata
     * get no marker. The folders must come first, because createNewFile fails when the parent
     * folder is missing.
     */
    public static void createAppDirectories() {
        ViewFactory.createDirectory(storageRoot + "/input_image");
        ViewFactory.createDirectory(storageRoot + "/output_temp");
        ViewFactory.createDirectory(storageRoot + "/music");
        ViewFactory.createDirectory(storageRoot + "/border_theme");
        ViewFactory.createDirectory(storageRoot + "/effect_video");
        ViewFactory.createDirectory(storageRoot + "/photocollage");
        ViewFactory.createDirectory(storageRoot + "/ani_theme");
        ViewFactory.createDirectory(storageRoot + "/image_temp");
        ViewFactory.createDirectory(storageRoot + "/style_icon");
        ViewFactory.createDirectory(storageRoot + "/sticker");
        ViewFactory.createDirectory(storageRoot + "/temp_data");
        ViewFactory.createDirectory(storageRoot + "/data_music_background");
        ViewFactory.createDirectory(storageRoot + "/output");
        ViewFactory.createDirectory(storageRoot + "/anishowdata");

        createNoMediaFile(storageRoot + "/style_icon", ".nomedia");
        createNoMediaFile(storageRoot + "/sticker", ".nomedia");
        createNoMediaFile(storageRoot + "/data_music_background", ".nomedia");
        createNoMediaFile(storageRoot + "/temp_data", ".nomedia");
        createNoMediaFile(storageRoot + "/input_image", ".nomedia");
        createNoMediaFile(storageRoot + "/border_theme", ".nomedia");
        createNoMediaFile(storageRoot + "/effect_video", ".nomedia");
        createNoMediaFile(storageRoot + "/ani_theme", ".nomedia");
        createNoMediaFile(storageRoot + "/image_temp", ".nomedia");
    }

    public static void createNoMediaFile(String dirPath, String fileName) {
        File file = new File(dirPath + "/" + fileName);
        try {
            // createNewFile returns false without throwing when the file already exists, so
            // repeated setup calls pass here quietly; its result is ignored.
            file.createNewFile();
        } catch (Exception e) {
            // IO or security failures, such as a missing folder, are only logged, and the caller
            // is not told.
            Log.d("xx", "can't create new file");
        }
    }
}
