/*
 * Dialog that asks the user to rate the app, built from a custom layout with two buttons. The
 * positive button opens the store page for this app's own package through AndroidUtil, then runs
 * the optional listener. The negative button cancels the dialog.
 */
package com.ixneren.common.android.gallerygrid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.AndroidUtil;

public class GalleryRateAppDialogFragment extends DialogFragment {

	/**
	 * Held only in a field, so a fragment that the system recreates has no listener until it is
	 * set again.
	 */
	private Runnable onUserClickedRateListener;

	public void setOnUserClickedRateListener(Runnable onUserClickedRateListener) {
		this.onUserClickedRateListener = onUserClickedRateListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

	    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.gallery_dialog_rate_app, null));
	    builder
	    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		AndroidUtil.launchMarket(getActivity(),AndroidUtil.getApplicationPackageName(getActivity()));
	    		if (onUserClickedRateListener != null) {
	    			onUserClickedRateListener.run();
	    		}
	    	}
	    })
	    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		// Cancelling, rather than only dismissing, also reaches the fragment's onCancel.
	    		GalleryRateAppDialogFragment.this.getDialog().cancel();
	    	}
	    });

	    // Create the AlertDialog object and return it
	    return builder.create();
	}
}
