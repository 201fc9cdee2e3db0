/*
 * Wires an EditText, a clear button and an optional search button to an OnSearchActionListener.
 * Every text change updates the clear button's visibility and forwards the text. The clear button
 * empties and focuses the field. The search button, the IME Search or Done action, or a hardware
 * Enter press each fire onSearch with the current text. Each constructor funnels into init, which
 * sets the fields before attaching any listener.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Simple helper to maintain an edit text + search view + clear view 
 * and listen to user activity with these views
 * 
 *
 */
public class SearchController implements TextWatcher, TextView.OnEditorActionListener {
	private EditText queryEdit;
	private View queryClear;
	private OnSearchActionListener onSearchListener;
	
	public SearchController(Activity activity, int queryEditId, int queryClearId, OnSearchActionListener onSearchListener, String cachedSearchQuery) {
		// Passes 0 as the search id, which the next constructor treats as having no search button.
		this(activity, queryEditId, queryClearId, 0, onSearchListener, cachedSearchQuery);
	}
	
	public SearchController(Activity activity, int queryEditId, int queryClearId, int searchId, OnSearchActionListener onSearchListener, String cachedSearchQuery) {
		// Both the edit and clear views must exist in the activity's layout, because init calls
		// methods on them directly.
		init((EditText)activity.findViewById(queryEditId),
				activity.findViewById(queryClearId),
				(searchId==0?null:activity.findViewById(searchId)),
				onSearchListener, cachedSearchQuery);
	}
	
	public SearchController(EditText queryEdit, View queryClearView, OnSearchActionListener onSearchListener, String cachedSearchQuery) {
		init(queryEdit, queryClearView, null, onSearchListener, cachedSearchQuery);
	}
	
	public SearchController(EditText queryEdit, View queryClearView, View searchView, OnSearchActionListener onSearchListener, String cachedSearchQuery) {
		init(queryEdit, queryClearView, searchView, onSearchListener, cachedSearchQuery);
	}
	
	private void init(EditText queryEdit, View queryClearView, View singleButtonSearchView, OnSearchActionListener onSearchListener, String cachedSearchQuery) {
		this.onSearchListener = onSearchListener;
		this.queryEdit = queryEdit;
		this.queryClear = queryClearView;
		// The cached query is applied before the text watcher is attached, so restoring it sends
		// no onTextChanged to the listener. It is skipped when the field already has text.
		if ((getQuery() == null || getQuery().equals("")) && cachedSearchQuery != null) { 
			setQuery(cachedSearchQuery);
		}		
		queryEdit.addTextChangedListener(this);
		queryEdit.setOnEditorActionListener(this);
		// INVISIBLE rather than GONE keeps the clear button's space in the layout, so the field
		// does not shift.
		queryClear.setVisibility(queryEdit.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
		queryClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
		if (singleButtonSearchView != null) {
			singleButtonSearchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchController.this.onSearchListener.onSearch(SearchController.this, getQuery());
				}
			});
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Runs for typing and for setQuery alike, so clear() first sends onTextChanged with "" and
		// only then onClear.
		String query = getQuery();
		queryClear.setVisibility(query.length() == 0 ? View.INVISIBLE : View.VISIBLE);
		onSearchListener.onTextChanged(this, query);
	}

	public void clear() {
		setQuery("");
		queryEdit.requestFocus();
		onSearchListener.onClear(this);
	}
	
	public String getQuery() {
		return queryEdit.getText().toString();
	}
	
	/**
	 * query must not be null, since its length is read.
	 */
	public void setQuery(String query) {
		queryEdit.setText(query);
		queryClear.setVisibility(query.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
	public void showKeyboard(final Context context) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(queryEdit, InputMethodManager.SHOW_FORCED);
		
	    // Repeats the request 100 ms later on the view's queue, after pending UI work has run.
	    queryEdit.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	imm.showSoftInput(queryEdit, InputMethodManager.SHOW_FORCED);
	        }
	    }, 100);
	}

	public void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
	}
	
	public void requestFocus() {
		queryEdit.requestFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter counts only on ACTION_DOWN, so the matching key-up does not fire a second search.
		// Returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
			|| actionId == EditorInfo.IME_ACTION_DONE
			|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() ==  KeyEvent.KEYCODE_ENTER)) {
			onSearchListener.onSearch(this, getQuery());
			return true;	
		}
		return false;
	}
	
	public interface OnSearchActionListener {
		public void onClear(SearchController sc);
		public void onSearch(SearchController sc, String query);
		public void onTextChanged(SearchController sc, String text);
	}
}
