/*
 * Row model for the rating row: on binding, it hands its listener to the RateRowViewHolder, which
 * reports BAD, NEUTRAL or GOOD taps to it.
 */
package com.ixneren.common.android.gallerygrid;

public class RateRowData extends RowData {
	private OnActionClickListener onActionClickListener;
	
	public RateRowData() {
		super(RowTypes.RATE);
	}
	
	public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
		this.onActionClickListener = onActionClickListener;
	}
	
	/**
	 * The holder must be a RateRowViewHolder or the cast throws. A null listener makes taps do
	 * nothing.
	 */
	@Override
	public void bindView(RowViewHolder rowViewHolder) {
		((RateRowViewHolder)rowViewHolder).setListener(onActionClickListener);
	}
	
	public interface OnActionClickListener {
		public enum Rating {
			BAD, NEUTRAL, GOOD
		}

		void onClick(Rating rating);
	}
}
