/*
 * Row model for the remove-ads promotion. Binding makes the whole row clickable only when a
 * listener is set, and this object itself becomes the view's click listener, forwarding to the
 * stored one.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;

public class RemoveAdsPromotionRowData extends RowData implements View.OnClickListener {
	private View.OnClickListener onClickListener = null;

	public RemoveAdsPromotionRowData() {
		super(RowTypes.REMOVE_ADS_PROMOTION);
	}
	
	/**
	 * If this is not set, the row will not be clickable.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	@Override
	public void bindView(RowViewHolder rowViewHolder) {
		// Both branches set clickability and the listener because the holder may be recycled from
		// a row bound with the opposite state.
		if (onClickListener == null){
			rowViewHolder.rowView.setClickable(false);
			rowViewHolder.rowView.setOnClickListener(null);
		}else{
			rowViewHolder.rowView.setClickable(true);
			rowViewHolder.rowView.setOnClickListener(this);
		}
	}

	/**
	 * Passes the clicked view on unchanged to the listener given to setOnClickListener.
	 */
	@Override
	public void onClick(View v) {
		onClickListener.onClick(v);
	}
}
