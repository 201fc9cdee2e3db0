/*
 * Inflates the gallery_row_promoted_app layout and wraps it in a PromotedAppRowViewHolder.
 * RowViewHolderCreator.createView calls this and then adds side padding.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class PromotedAppRowViewHolderCreator extends RowViewHolderCreator {

	@Override
	public RowViewHolder onCreateView(ViewGroup recyclerView) {
		LayoutInflater li = LayoutInflater.from(recyclerView.getContext());
		// Passing the RecyclerView as parent with attachToRoot false applies the layout's own
		// params but leaves attaching the view to the RecyclerView.
		ViewGroup landingView = (ViewGroup) li.inflate(R.layout.gallery_row_promoted_app, recyclerView, false);
		
		return new PromotedAppRowViewHolder(landingView);
	}

}
