package com.zaltaren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zaltaren.server.ContentServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start outside the tests: starts the content server stand-in, launches MenuActivity
 * under Robolectric, prints its view tree and saves a screenshot (system property "screenshot", default target/menu.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Runs the start test through JUnit so the Robolectric runner sets up the Android environment.
     * The exit code is 0 only if it passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The content server stand-in serves the lists and files the screens load.
        ContentServer server = new ContentServer();
        server.start(0);
        AppConfig.SERVER_URL = "http://127.0.0.1:" + server.getPort();
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // 40 rounds (at least 1 s) let the menu's lists and images arrive before the tree is
        // printed and drawn.
        settle(40);
        View root = menu.getWindow().getDecorView();
        print(root, "");
        // A relative path resolves against the working directory.
        String path = System.getProperty("screenshot", "target/menu.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            screenshot(menu).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
        server.stop();
    }

    /** Runs the main looper and lets background work (AsyncTask, Glide) finish, in bounded rounds. */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Runs the work already posted to the main looper, including results that background
            // tasks have posted.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads time to finish and post their results for the next idle.
            Thread.sleep(25);
        }
    }

    /**
     * Empties the app's storage folder. AppPaths.storageRoot is fixed at class load, so it
     * outlives the temporary storage of a single test.
     */
    static void clearStorage() {
        com.zaltaren.util.ViewFactory.deleteRecursive(new java.io.File(AppPaths.storageRoot));
    }

    /** Draws the activity's window into a bitmap. */
    static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window: createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * One line per view: class, position in its parent, size, and "hidden" unless VISIBLE.
     * Children are indented two more spaces.
     */
    static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
