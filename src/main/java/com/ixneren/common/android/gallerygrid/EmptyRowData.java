/*
 * Row with no content that only holds its row view at a minimum height, given in pixels.
 */
package com.ixneren.common.android.gallerygrid;

public class EmptyRowData extends RowData {
	private int height;
	public EmptyRowData(int height) {
		super(3);
		this.height = height;
	}
	
	@Override
	public void bindView(RowViewHolder rowView) {
		EmptyRowViewHolder emptyView = (EmptyRowViewHolder) rowView;
		emptyView.rowView.setMinimumHeight(height);
	}
}
