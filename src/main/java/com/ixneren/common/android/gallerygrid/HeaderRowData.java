/*
 * Header row with a title, an optional more button and an optional click listener, whose
 * visibility can be toggled after binding. RecyclerView recycles row views, so a static weak map
 * records which header last bound each view. setIsVisible touches the view only while this header
 * is still that owner.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class HeaderRowData extends RowData implements View.OnClickListener {
	private String title;
	private boolean showMoreButton = true;
	private View.OnClickListener onClickListener = null;
	
	private View rowView;
	private boolean isVisible = true;
	/**
	 * Weak keys and weak values let both views and headers be collected. The map is shared by all
	 * headers.
	 */
	private static final WeakHashMap<View, WeakReference<HeaderRowData>> boundRows = new WeakHashMap<View, WeakReference<HeaderRowData>>();

	public HeaderRowData(String title, boolean showMoreButton) {
		super(0);
		this.title = title;
		this.showMoreButton = showMoreButton;
		
	}
	
	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
		// Before any bind only the flag is stored, and bindView applies it later.
		if (rowView != null && isStillBound()) {
			applyVisibility();
		}
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void bindView(RowViewHolder rowView) {
		HeaderRowViewHolder headerRowViewHolder = (HeaderRowViewHolder) rowView;
		headerRowViewHolder.getTitleView().setText(title);
		headerRowViewHolder.getMoreButton().setVisibility(showMoreButton?View.VISIBLE:View.GONE);
		
		if (onClickListener == null) {
			headerRowViewHolder.rowView.setClickable(false);
			headerRowViewHolder.rowView.setOnClickListener(null);
		} else {
			headerRowViewHolder.rowView.setClickable(true);
			// Registering this object instead of the listener lets a later non-null listener take
			// effect without a rebind.
			headerRowViewHolder.rowView.setOnClickListener(this);	
		}
		
		this.rowView = headerRowViewHolder.rowView;
		boundRows.put(this.rowView, new WeakReference<HeaderRowData>(this));
		applyVisibility();
	}
	
	private boolean isStillBound() {
		WeakReference<HeaderRowData> owner = boundRows.get(rowView);
		return owner != null && owner.get() == this;
	}
	
	private void applyVisibility() {
		if (isVisible) {
			rowView.setVisibility(View.VISIBLE);
		} else {
			rowView.setVisibility(View.GONE);
		}
	}
	
	public View getRowView() {
		return rowView;
	}

	@Override
	public void onClick(View v) {
		onClickListener.onClick(v);
	}
}
