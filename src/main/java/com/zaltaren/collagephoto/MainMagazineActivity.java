package com.zaltaren.collagephoto;

import android.app.Activity;

/**
 * Collage maker: a photo under the chosen frame, saved as a picture.
 */
public class MainMagazineActivity extends Activity {
}
