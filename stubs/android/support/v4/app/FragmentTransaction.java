// Stand-in for the support library's FragmentTransaction, not the real library.
package android.support.v4.app;

/**
 * Lets Glide compile and run; it adds nothing.
 */
public class FragmentTransaction {

    /**
     * Ignores the fragment; the library adds it on commit.
     */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return this;
    }

    public int commitAllowingStateLoss() {
        return 0;
    }
}
