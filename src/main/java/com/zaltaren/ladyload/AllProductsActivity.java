package com.zaltaren.ladyload;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the maker's promotion screen, which is an ad and is not rebuilt here. Reached by
 * Back on the menu, it closes the app.
 */
public class AllProductsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAffinity ends this activity and those under it with the same affinity, so the app
        // closes.
        finishAffinity();
    }
}
