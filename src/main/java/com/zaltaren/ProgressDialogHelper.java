/*
 * Keeps at most one spinner ProgressDialog in a static field. showProgressDialog closes any dialog
 * already there and then shows a new one for the given context; dismissProgressDialog closes it.
 * Any dismiss error is swallowed, and the field is nulled either way.
 */
package com.zaltaren;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

public static ProgressDialog progressDialog;

public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
    try {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    } catch (final IllegalArgumentException e) {
    } catch (final Exception e) {
    } finally {
        // The field is always null after this, so the check below always builds a fresh dialog,
        // bound to the given context.
        progressDialog = null;
    }

    if (progressDialog == null) {
        progressDialog = new ProgressDialog(context, R.style.MyTheme);
    }
    progressDialog.setMessage(message);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    if (!progressDialog.isShowing()) {
        progressDialog.show();
    }
    // Applied after show(); whether back presses close the dialog depends on cancelable.
    progressDialog.setCancelable(cancelable);
    return progressDialog;
}

public static void dismissProgressDialog() {
    try {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    } catch (final IllegalArgumentException e) {
    } catch (final Exception e) {
    } finally {
        progressDialog = null;
    }
}
} // end ProgressDialogHelper
