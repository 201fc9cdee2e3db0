/*
 * Template for building row holders: createView asks the subclass's onCreateView for the bare
 * holder. It then sets left and right padding by orientation and records the resulting content
 * width on the holder. Because createView is final, every holder it builds gets this padding step.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.ixneren.common.android.UnitsHelper;

public abstract class RowViewHolderCreator {
	public final RowViewHolder createView(ViewGroup recyclerView) {
		RowViewHolder rv = onCreateView(recyclerView);

		int recyclerWidth = recyclerView.getWidth();

		ViewGroup rowView = rv.rowView;
		
		int sidePadding = getSidePadding(recyclerView.getContext());
		
		rowView.setPadding(sidePadding, rowView.getPaddingTop(), sidePadding, rowView.getPaddingBottom());		
		// Example: with 48 px padding per side, a 1080 px wide RecyclerView gives a content width
		// of 984 px. A RecyclerView not yet laid out has width 0, giving -96.
		rv.setRowContentWidth(recyclerWidth - sidePadding * 2);
		return rv;
	}
	
	public static int getSidePadding(Context context) {		
        // Landscape uses 48 dp; any other orientation uses 16 dp.
        int widthInDp = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 48 : 16;
        return (int) UnitsHelper.convertDpToPixels(context, widthInDp);
	}

	abstract public RowViewHolder onCreateView(ViewGroup recyclerView);
}
