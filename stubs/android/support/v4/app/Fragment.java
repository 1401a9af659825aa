// Stand-in for the support library's Fragment, not the real library.
package android.support.v4.app;

import android.app.Activity;

/**
 * Lets Glide compile and run; it is never attached, so its lifecycle calls never come.
 */
public class Fragment {

    /**
     * Always null, unlike the library's getActivity().
     */
    public FragmentActivity getActivity() {
        return null;
    }

    public Fragment getParentFragment() {
        return null;
    }

    public FragmentManager getChildFragmentManager() {
        return new FragmentManager();
    }

    public void onAttach(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }
}
