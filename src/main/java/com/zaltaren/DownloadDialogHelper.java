/*
 * Assembles a fixed-size download dialog and returns it without showing it, so the caller must
 * call show(). The dialog holds the caller's progress view, a "Download..." label, a green "Cancel
 * Download" bar and a banner ad. Back presses do not close it; only the cancel bar does, releasing
 * the ad view as it goes. Sizes and margins are fractions of the given width, except the progress
 * view's top margin, which comes from MenuActivity.screenWidth. The static fields expose the
 * latest dialog's parts to other classes.
 */
package com.zaltaren;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zaltaren.widget.ProgressView;

public class DownloadDialogHelper {

	/**
	 * These are static, so only the most recently shown dialog is reachable from here. The next
	 * call replaces them, and closing the dialog with its cancel bar clears them.
	 */
	static Dialog dialog;
	/**
	 * Public, so callers can relabel the cancel bar while a download runs. It becomes null once
	 * the bar is tapped, so callers must check it first.
	 */
	public static TextView cancelText;
	static AdView adView;

	public static Dialog showDownloadDialog(Context context, ProgressView progressView, int width, int height) {
		dialog = new Dialog(context, R.style.NewDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_show_music);
		// width and height are pixels for the dialog window. For example, width 500 gives a
		// 100x100 progress view, a label 120 down, and a 300x50 cancel bar 15 above the bottom.
		dialog.getWindow().setLayout(width, height);
		// With cancel disabled, back presses and outside taps leave the dialog up, so the cancel
		// bar's listener is the only close path set up here.
		dialog.setCancelable(false);

		FrameLayout rootDialogLayout = dialog.findViewById(R.id.layout_root_dialog);
		rootDialogLayout.setBackgroundResource(R.drawable.corner_background);

		FrameLayout.LayoutParams customProgressViewLayoutParams = new FrameLayout.LayoutParams((int)(width*0.2), (int)(width*0.2));
		customProgressViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// This margin uses MenuActivity.screenWidth, not width, so it does not scale with the
		// dialog size.
		customProgressViewLayoutParams.topMargin = (int)(MenuActivity.screenWidth*0.03);
		progressView.setLayoutParams(customProgressViewLayoutParams);
		// addView throws if the progress view already has a parent, so each call needs a view not
		// placed in another layout.
		rootDialogLayout.addView(progressView);

		TextView downloadProgressText = new TextView(context);
		FrameLayout.LayoutParams downloadProgressTextLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		downloadProgressTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		downloadProgressTextLayoutParams.topMargin = (int)(width*0.24);
		downloadProgressText.setLayoutParams(downloadProgressTextLayoutParams);
		downloadProgressText.setTextAppearance(context, android.R.style.TextAppearance_Small);
		downloadProgressText.setTextColor(Color.parseColor("#1cf2cc"));
		downloadProgressText.setText("Download...");
		rootDialogLayout.addView(downloadProgressText);
		
		FrameLayout cancelDialogFrame = new FrameLayout(context);
		FrameLayout.LayoutParams cancelDialogFrameLayoutParams = new FrameLayout.LayoutParams((int)(width*0.6), (int)(width*0.1));
		cancelDialogFrame.setBackgroundColor(Color.parseColor("#58c556"));
		cancelDialogFrameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		cancelDialogFrameLayoutParams.bottomMargin = (int)(width*0.03);
		cancelDialogFrame.setLayoutParams(cancelDialogFrameLayoutParams);
		
		cancelText = new TextView(context);
		FrameLayout.LayoutParams cancelTextLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		cancelTextLayoutParams.gravity = Gravity.CENTER;
		cancelText.setLayoutParams(cancelTextLayoutParams);
		cancelText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		cancelText.setTextColor(Color.parseColor("#ffffff"));
		cancelText.setText("Cancel Download");
		cancelDialogFrame.addView(cancelText);
		
		rootDialogLayout.addView(cancelDialogFrame);
		cancelDialogFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses the dialog. The fields are cleared and the ad view destroyed
				// whether or not dismiss succeeded, so the closed dialog and its context are let go.
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				} catch (final IllegalArgumentException e) {
				} catch (final Exception e) {
					dialog = null;
				} finally {
					dialog = null;
					cancelText = null;
					if (adView != null) {
						adView.destroy();
						adView = null;
					}
				}
			}
		});


		adView = new AdView(context);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AppConfig.BANNER_AD_UNIT_ID);
		FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adLayoutParams.gravity = Gravity.BOTTOM;
		// The cancel bar spans 3% to 13% of width up from the bottom, so a 14% bottom margin puts
		// the ad just above it.
		adLayoutParams.bottomMargin = (int)(width*0.14);
		adView.setLayoutParams(adLayoutParams);
		rootDialogLayout.addView(adView);

		// The request is built with a test device ID. Loading starts here, before the dialog is
		// shown, and fills the ad view already placed in the layout.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("738FB61EDF7E66EC00D56A83253173DD").build();
		adView.loadAd(adRequest);
		return dialog;
	} // end function showDownloadDialog
} // en class DownloadDialogHelper
