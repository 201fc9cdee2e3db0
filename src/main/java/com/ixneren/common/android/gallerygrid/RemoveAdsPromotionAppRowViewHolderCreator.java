/*
 * Inflates gallery_row_remove_ads_promotion and wraps it in a plain RowViewHolder, with no child
 * views looked up. RemoveAdsPromotionRowData sets the row's click behaviour at bind time.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class RemoveAdsPromotionAppRowViewHolderCreator extends RowViewHolderCreator {

	@Override
	public RowViewHolder onCreateView(ViewGroup recyclerView) {
		LayoutInflater li = LayoutInflater.from(recyclerView.getContext());
		ViewGroup rowView = (ViewGroup) li.inflate(R.layout.gallery_row_remove_ads_promotion, recyclerView, false);
		
		return new RowViewHolder(rowView);
	}

}
