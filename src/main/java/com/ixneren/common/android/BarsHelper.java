package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A helper class that helps taking care of Titlebar and Menubar operations.
 * <p>
 * A Titlebar is composed of a left navigation icon, the title itself and
 * optionally a right navigation icon. A BarsHelper can take care of all
 * operations on the titlebar (setting a title, setting the right icon, etc)
 * <p>
 * A Menubar is an 'icon strip'.
 */
public class BarsHelper {
	/**
	 * Holds view ids looked up in the hosting activity's layout. An id with no matching view turns
	 * most operations into no-ops.
	 */
	public static class ResIdProvider {
		private int resIdTitlebarBack;
		private int resIdTitlebarRight;
		private int resIdTitlebarTitle;
		private int resIdTitlebarProgress;
		private int resIdIconStrip;
		
		public ResIdProvider(int resIdTitlebarBack, int resIdTitlebarRight,
				int resIdTitlebarTitle, int resIdTitlebarProgress, int resIdIconStrip) {
			this.resIdTitlebarBack = resIdTitlebarBack;
			this.resIdTitlebarRight = resIdTitlebarRight;
			this.resIdTitlebarTitle = resIdTitlebarTitle;
			this.resIdTitlebarProgress = resIdTitlebarProgress;
			this.resIdIconStrip = resIdIconStrip;
		}
	}

	private final Activity activity;
	private final ResIdProvider idProvider;

	/**
	 * Views are looked up immediately, so the activity's content view must already be set.
	 * Otherwise the back button gets no default finish behavior.
	 */
	public BarsHelper(ResIdProvider rIdProvider, final Activity activity) {
		this.idProvider =  rIdProvider;
		this.activity = activity;
		
		Button backButton = (Button) activity.findViewById(idProvider.resIdTitlebarBack);
		if (backButton != null) { //add default back button behavior (just finish)
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public void setTitle(CharSequence ch) {
		TextView titleText = (TextView) activity.findViewById(idProvider.resIdTitlebarTitle);
		if (titleText != null) {
			titleText.setText(ch);
		} else {
			// fallback to just setting title with setTitle. Not the best look
			// but at list some text will appear
			activity.setTitle(ch);
		}
	}

	public void setTitle(int resIdTextString) {
		String text = activity.getResources().getString(resIdTextString);
		setTitle(text);
	}
	
	public void showTitleProgress(boolean shouldShow) {
		ProgressBar progress = (ProgressBar) activity.findViewById(idProvider.resIdTitlebarProgress);
		// Unlike the other methods there is no null check, so the layout must contain the progress
		// view.
		progress.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
	}

	public void hideTitleBackButton() {
		Button backButton = (Button) activity.findViewById(idProvider.resIdTitlebarBack);
		if (backButton != null) {
			backButton.setVisibility(View.GONE);
			// This also drops the default finish listener set in the constructor.
			backButton.setOnClickListener(null);
		}
	}

	public void showTitleRightButton(int resIdTextString, View.OnClickListener rightButtonClickListener) {
		Button rightButton = (Button) activity.findViewById(idProvider.resIdTitlebarRight);
		if (rightButton != null) {
			// resIdTextString is a string resource id for the button label.
			rightButton.setText(resIdTextString);
			rightButton.setOnClickListener(rightButtonClickListener);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public void hideTitleRightButton() {
		Button rightButton = (Button) activity.findViewById(idProvider.resIdTitlebarRight);
		if (rightButton != null) {
			rightButton.setOnClickListener(null);
			rightButton.setVisibility(View.GONE);
		}
	}

	public void setOnTitleBackClickListener(View.OnClickListener l) {

		Button backButton = (Button) activity.findViewById(idProvider.resIdTitlebarBack);
		if (backButton != null) {
			backButton.setOnClickListener(l);
		}
	}

	public IconStrip getIconStrip() {
		// Returns null when the layout has no view with this id.
		return (IconStrip) activity.findViewById(idProvider.resIdIconStrip);
	}
}
