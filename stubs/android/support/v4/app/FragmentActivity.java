// Stand-in for the support library's FragmentActivity, not the real library.
package android.support.v4.app;

import android.app.Activity;

/**
 * Lets Glide compile and run; the app has no support activities, so this is never used.
 */
public class FragmentActivity extends Activity {

    /**
     * A new, empty manager each call; the library returns the same one.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager();
    }
}
