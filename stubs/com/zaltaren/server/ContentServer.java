// Stand-in for the app's content server, not the real service.
package com.zaltaren.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Small HTTP server on 127.0.0.1 behind AppConfig.SERVER_URL. Under /public_html/android_ads/ it
 * serves the files of its data folder, and answers each .php list by listing one data folder as
 * {"success":1,"TABLE":[{...},...]}, all values strings, entries sorted by name:
 * - get_theme_slideshow_2018.php: THEME_SLIDESHOW_2018/, table_theme_slideshow_2018, one item per
 *   botherN.png: id, link (the border file), icon (icon_botherN.png), scaleX, scaleY, posX, posY
 *   (read from the side file icon_botherN_tst).
 * - get_all_ani_animator_slideshow2018.php: ANIMATOR_SLIDESHOW2018/, table_animator_slideshow2018,
 *   and get_all_lib_animator_slideshow_2018.php: LIB_ANIMATOR_SLIDESHOW2018/,
 *   table_lib_animator_slideshow2018, one item per folder themeN (holding themeN.ip and
 *   icon_themeN.png): id, link (the folder), icon.
 * - get_all_music.php: sound/, table_music, one item per file: id, link (the file).
 * - get_style_frame_editor_golbal.php: STYLE_FRAME_EDITOR/, table_style_frame_editor, one item per
 *   style icon: id, name, link (the list of the style's frames, relative to android_ads/), icon.
 * - get_all_group_sticker.php: GROUP_STICKER/, table_group_sticker, one item per folder (its
 *   stickers inside, its icon FOLDER.png beside it): id, title, icon, folder, data (the sticker
 *   file names, comma separated).
 * main serves until killed: args are the port (default 8765) and the data folder (default the
 * system property "server.data", else stubs/server-data).
 */
public class ContentServer {
    static final String ROOT = "/public_html/android_ads/";

    /**
     * One .php list: the folder it lists, its table key, which entries count and how an entry
     * becomes an item.
     */
    static class Listing {
        final String folder;
        final String table;
        final boolean folders;
        final String suffix;
        final Function<File, Map<String, String>> item;

        Listing(String folder, String table, boolean folders, String suffix, Function<File, Map<String, String>> item) {
            this.folder = folder;
            this.table = table;
            this.folders = folders;
            this.suffix = suffix;
            this.item = item;
        }
    }

    static final Map<String, Listing> LISTS = new LinkedHashMap<>();

    static {
        // Border store (ThemeActivity, PreviewAdapter) and the frames of every style
        // (ListFrameActivity, FrameAdapter): MediaItem(link, icon, scaleX, scaleY, posX, posY).
        LISTS.put("get_theme_slideshow_2018.php", new Listing("THEME_SLIDESHOW_2018", "table_theme_slideshow_2018", false, ".png", f -> {
            Map<String, String> m = fields("id", base(f), "link", f.getName(), "icon", "icon_" + f.getName());
            String[] meta = readText(new File(f.getParent(), "icon_" + base(f) + "_tst")).split(":");
            m.putAll(fields("scaleX", meta[0], "scaleY", meta[1], "posX", meta[2], "posY", meta[3]));
            return m;
        }));
        // Editor's remote animated list (EditVideoActivity.FetchThemeTask, PackDownloadTask).
        LISTS.put("get_all_ani_animator_slideshow2018.php", new Listing("ANIMATOR_SLIDESHOW2018", "table_animator_slideshow2018", true, "", ContentServer::theme));
        // Animated store (ThemeAniActivity, ItemAdapter, FrameDownloadTask).
        LISTS.put("get_all_lib_animator_slideshow_2018.php", new Listing("LIB_ANIMATOR_SLIDESHOW2018", "table_lib_animator_slideshow2018", true, "", ContentServer::theme));
        // Online music (ListMusicActivity, MusicOnlineAdapter, RefreshDownloadTask): link is the title.
        LISTS.put("get_all_music.php", new Listing("sound", "table_music", false, "", f -> fields("id", base(f), "link", f.getName())));
        // Collage styles (ListStyleFrameActivity, StyleFrameAdapter): Triple(name, link, icon);
        // every style's frames are the border list.
        LISTS.put("get_style_frame_editor_golbal.php", new Listing("STYLE_FRAME_EDITOR", "table_style_frame_editor", false, ".png",
                f -> fields("id", base(f), "name", base(f), "link", "get_theme_slideshow_2018.php", "icon", f.getName())));
        // Sticker groups (ThemeLibrarySticker, StickerListAdapter, com.zaltaren.FileDownloadTask):
        // LibraryItem title, fileName (icon), folderName, data.
        LISTS.put("get_all_group_sticker.php", new Listing("GROUP_STICKER", "table_group_sticker", true, "",
                f -> fields("id", f.getName(), "title", f.getName(), "icon", f.getName() + ".png", "folder", f.getName(),
                        "data", String.join(",", sortedNames(f.listFiles())))));
    }

    final File dataDir;
    HttpServer server;
    ExecutorService executor;

    public ContentServer() {
        this(System.getProperty("server.data", "stubs/server-data"));
    }

    public ContentServer(String dataDir) {
        this.dataDir = new File(dataDir);
    }

    /**
     * Starts serving on 127.0.0.1 at the port (0 picks a free one, see getPort).
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /**
     * Answers a .php list with its JSON, any other path with the file under the data folder.
     */
    void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        Listing listing = LISTS.get(name);
        File file = new File(dataDir, name);
        byte[] body;
        String type;
        if (listing != null) {
            body = list(listing).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
            body = Files.readAllBytes(file.toPath());
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Lists the folder of a .php list: the sub folders, or the files with the suffix that are no
     * icon_ files.
     */
    String list(Listing listing) {
        File[] entries = new File(dataDir, listing.folder).listFiles(f -> listing.folders ? f.isDirectory()
                : f.isFile() && f.getName().endsWith(listing.suffix) && !f.getName().startsWith("icon_"));
        StringBuilder json = new StringBuilder("{\"success\":1,\"" + listing.table + "\":[");
        List<String> names = sortedNames(entries);
        for (int i = 0; i < names.size(); i++) {
            Map<String, String> item = listing.item.apply(new File(dataDir, listing.folder + "/" + names.get(i)));
            json.append(i == 0 ? "{" : ",{");
            int n = 0;
            for (Map.Entry<String, String> field : item.entrySet()) {
                json.append(n++ == 0 ? "" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    /**
     * An animated theme folder themeN: its .ip and icon sit inside it.
     */
    static Map<String, String> theme(File folder) {
        return fields("id", folder.getName(), "link", folder.getName(), "icon", "icon_" + folder.getName() + ".png");
    }

    static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String base(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    static List<String> sortedNames(File[] files) {
        List<String> names = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            names.add(f.getName());
        }
        names.sort(null);
        return names;
    }

    static String readText(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = args.length > 1 ? new ContentServer(args[1]) : new ContentServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Content server on http://127.0.0.1:" + server.getPort() + ROOT + " from " + server.dataDir.getAbsolutePath());
    }
}
