/*
 * Shows the rating prompt with three choices and records its showing, which later launch checks
 * read. Each start stamps the prompt time and resets the launch counter through the shared
 * preferences helper. "No" persists a never-show-again flag in the background, "later" simply
 * closes, and "rate" opens a store page for this package before closing. IntentBuilder only wraps
 * an explicit intent aimed at this activity.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixneren.android.common.lib.R;

public class RateAppDialogActivity extends Activity {
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_code_rate_app_dialog);
		
		Button noButton = (Button) findViewById(R.id.noButton);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RateNagger.setDontShowAgain(RateAppDialogActivity.this);
				finish();
			}
		});

		Button laterButton = (Button) findViewById(R.id.laterButton);
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button rateButton = (Button) findViewById(R.id.rateButton);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A version name containing this marker opens a store-specific product page
				// instead of the market details page; both are keyed by package name.
				if(AndroidUtil.getApplicationVersionName(RateAppDialogActivity.this).contains("SMSNG")){
					Intent intent = new Intent();
					intent.setData(Uri.parse("samsungapps://ProductDetail/" + AndroidUtil.getApplicationPackageName(RateAppDialogActivity.this)));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return;
				}
				
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AndroidUtil.getApplicationPackageName(RateAppDialogActivity.this))));
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns to this screen, so each showing restarts the
		// launch count from zero and refreshes the prompt time.
		RateNagger.markProptShown(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public static class IntentBuilder {
		private Intent intent;
		
		public IntentBuilder(Context context) {
			this.intent = new Intent(context, RateAppDialogActivity.class);
		}
		
		public Intent getIntent(){
			return intent;
		}
	}
}
