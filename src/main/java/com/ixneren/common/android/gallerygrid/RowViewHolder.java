/*
 * Base RecyclerView holder that keeps the row's root ViewGroup and a content width.
 * RowViewHolderCreator.createView sets that width to the RecyclerView width minus both side
 * paddings.
 */
package com.ixneren.common.android.gallerygrid;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class RowViewHolder extends RecyclerView.ViewHolder {
	public ViewGroup rowView;
	
	private int rowContentWidth;
	
	public RowViewHolder(ViewGroup rowView) {
		super(rowView);
		
		this.rowView = rowView;
	}
	
	/**
	 * Set by RowViewHolderCreator.createView after padding is applied. It stays 0 for holders not
	 * built through that method.
	 */
	protected final void setRowContentWidth(int rowContentWidth) {
		this.rowContentWidth = rowContentWidth;
	}
	
	public int getRowContentWidth() {
		return rowContentWidth;
	}
	
	public ViewGroup getRowView() {
		return rowView;
	}
}
