/*
 * Shows the menu that the widget opens and launches the chosen action. onCreate reads the string
 * array the widget packed under OPTIONS_KEY and copies fixed indices into two parallel arrays.
 * onListItemClick maps the tapped row's target to an activity or a browser view, then closes the
 * menu.
 */
package com.alnotec.android.hebcal;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ActionChooserActivity extends ListActivity {
	private static final String TAG = "ActionChooserActivity";
	private String[] labels, urls;
	private String locale;
	private static final String PROMOTION_ID = "P";
	private static final String BROWSE_ID = "B";
	private static final String SETTINGS_ID = "S";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String args[] = intent.getStringArrayExtra(HebCalWidget.OPTIONS_KEY);

		setContentView(R.layout.action_chooser);
		// Indices 0, 3, 6 and 8 are labels, and 1 and 4 are links. urls[i] is the target for
		// labels[i], so both arrays must keep the same order and length.
		labels = new String[] { args[0], args[3], args[6], args[8]};
		urls = new String[] { args[1], args[4], SETTINGS_ID, BROWSE_ID};
		locale = args[7];
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, labels));


	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		final String url = urls[position];
		// The sentinel ids are checked first, and any other target is parsed as a URI. Every path
		// finishes the menu afterwards.
		if (url.equals(SETTINGS_ID)) {
			final Intent i = new Intent(this, PreferencesActivity.class);

			startActivity(i);

		} else if (url.equals(BROWSE_ID)) {
			final Intent i = new Intent(this, BrowseCalendarActivity.class);
			
			startActivity(i);
			
		}
		else
		{
		if(url.equals(PROMOTION_ID))
		{
		final Intent intent = new Intent(this, PromotionActivity.class);
		intent.putExtra("l", locale);
	    startActivity(intent);

	}
		else
		{
		// Launch the Web browser
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		}
		}
		this.finish();
	}
}
