/*
 * Shows the HTML instructions from resources in a web view and reports RESULT_OK at once. The
 * screen closes itself as soon as it is paused, and when it stops, a long toast with further
 * instructions appears.
 */
package com.alnotec.android.hebcal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

public class LauncherActivity extends Activity{
	public static final String TAG = "LauncherActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		setContentView(R.layout.launcher);
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.loadData(getString(R.string.instructions), "text/html", "utf-8");
	}
	
	private void showToaster() {
		Toast.makeText(getApplicationContext(), getString(R.string.toaster_instructions), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		showToaster();
	}
}
