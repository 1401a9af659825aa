package com.zaltaren;

import android.app.Activity;

/**
 * Photo editor entry: shows the cropped photo and opens the sticker library.
 */
public class EditNewPhotoActivity extends Activity {
}
