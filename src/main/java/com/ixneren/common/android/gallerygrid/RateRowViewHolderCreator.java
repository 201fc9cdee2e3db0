/*
 * Inflates gallery_row_rate without attaching it and wraps it in a RateRowViewHolder, which sets
 * up its text and tap handlers. createView adds side padding afterwards.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class RateRowViewHolderCreator extends RowViewHolderCreator {

	@Override
	public RowViewHolder onCreateView(ViewGroup recyclerView) {
		LayoutInflater li = LayoutInflater.from(recyclerView.getContext());
		ViewGroup landingView = (ViewGroup) li.inflate(R.layout.gallery_row_rate, recyclerView, false);
		
		return new RateRowViewHolder(landingView);
	}

}
