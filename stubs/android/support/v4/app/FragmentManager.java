// Stand-in for the support library's FragmentManager, not the real library.
package android.support.v4.app;

/**
 * Lets Glide compile and run; it holds no fragments.
 */
public class FragmentManager {

    /**
     * Always null; the library finds fragments added under the tag.
     */
    public Fragment findFragmentByTag(String tag) {
        return null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction();
    }
}
