/*
 * Drives MenuActivity under Robolectric through synthesised touches and direct permission
 * callbacks, and checks which intent each control starts and what the storage grant copies to
 * disk. Storage is cleared in setUp, so files copied by one test cannot satisfy the next. The
 * static helpers tap and next are shared with other test classes.
 */
package com.zaltaren;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import com.zaltaren.ladyload.AllProductsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @org.junit.Before
    public void setUp() {
        // Without this, theme files left by an earlier run would make the existence checks pass
        // before the grant has done anything.
        StartApp.clearStorage();
    }

    static void tap(View view) {
        // A DOWN then UP pair at point (1,1) goes through the view's own touch dispatch, so a
        // handler that listens to touch events fires; performClick would bypass it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static Intent next(MenuActivity menu) {
        // Each call consumes the oldest unread started intent, so assertions must read intents in
        // the order the taps started them.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachButtonStartsItsScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // four round buttons and the privacy button; the collage button in the layer above
        assertEquals(5, menu.buttonLayout.getChildCount());
        tap(menu.buttonLayout.getChildAt(0));
        assertEquals(GalleryActivity.class.getName(), next(menu).getComponent().getClassName());
        tap(menu.buttonLayout.getChildAt(1));
        // Child 1 starts an activity for a result, so its intent sits in the for-result queue
        // rather than in the one next() reads.
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        tap(menu.buttonLayout.getChildAt(2));
        assertEquals(MyVideoActivity.class.getName(), next(menu).getComponent().getClassName());
        tap(menu.buttonLayout.getChildAt(3));
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltaren", next(menu).getDataString());
        tap(menu.buttonLayout.getChildAt(4));
        assertEquals(Intent.ACTION_VIEW, next(menu).getAction());
        // Child 4 of rootLayout is a container whose first child is the collage button.
        View collage = ((android.view.ViewGroup) menu.rootLayout.getChildAt(4)).getChildAt(0);
        tap(collage);
        assertEquals(ListStyleFrameActivity.class.getName(), next(menu).getComponent().getClassName());
        // Back from the menu starts AllProductsActivity; building that activity from the same
        // intent checks that it finishes at once when launched this way.
        menu.onBackPressed();
        Intent back = next(menu);
        assertEquals(AllProductsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(AllProductsActivity.class, back).setup().get().isFinishing());
    }

    @Test
    public void storageGrantCopiesBundledThemesAndDenialShowsToast() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertFalse(new File(AppPaths.borderThemeFile("bother1.png")).exists());
        // The grant is passed straight to the callback with the activity's own request code,
        // without going through the system dialog.
        menu.onRequestPermissionsResult(menu.permissionRequestCode, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        // the task ends by marking the copied theme folder
        for (int i = 0; i < 100 && !new File(AppPaths.aniThemeFile("theme1/.nomedia")).exists(); i++) {
            // The copy runs asynchronously, so the loop polls for the marker file for up to 100
            // settle steps; the assertions below fail if the marker never appears.
            StartApp.settle(1);
        }
        assertTrue(new File(AppPaths.borderThemeFile("bother1.png")).exists());
        assertTrue(new File(AppPaths.borderThemeFile("icon_bother1.png")).exists());
        assertTrue(new File(AppPaths.aniThemeFile("theme1/icon_theme1.png")).exists());
        assertTrue(new File(AppPaths.aniThemeFile("theme1/d1.png")).exists());

        // A fresh activity handles the denial, so the toast checked here comes from this callback
        // alone.
        MenuActivity denied = Robolectric.buildActivity(MenuActivity.class).setup().get();
        denied.onRequestPermissionsResult(denied.permissionRequestCode, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storege Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
