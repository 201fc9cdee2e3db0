/*
 * Base model for one gallery row. At construction it resolves its RowType from an id through
 * RowTypes. It also carries a top margin and an optional bind callback. Subclasses push their
 * state into a RowViewHolder in bindView.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;

public abstract class RowData {
	 private RowType rowType;
	 
	 private int marginTop;

	 private OnBindListener onBindListener = null;
	 
	 /**
	  * The id must already be registered in RowTypes, otherwise getRowType returns null.
	  */
	 public RowData(int rowTypeId) {
		 marginTop = 0;
		 this.rowType = RowTypes.getRowTypeById(rowTypeId);
	 }
	 
	 public RowType getRowType() {
		 return rowType;
	 }
	 
	 public void setMarginTop(int marginTop) {
		 this.marginTop = marginTop;
	 }
	 
	 /**
	  * @return the margin top. Defaults to 0.
	  */
	 public int getMarginTop() {
		 return marginTop;
	 }

	 public void setOnBindListener(OnBindListener onBindListener){
		 this.onBindListener = onBindListener;
	 }
	 
	 OnBindListener getOnBindListener(){
		 return onBindListener;
	 }

	 /**
	  * Subclasses such as RateRowData cast the holder to the class their type's creator builds, so
	  * the holder passed in must come from that creator.
	  */
	 public abstract void bindView(RowViewHolder rowViewHolder);

	 public interface OnBindListener{
		 public void onBind(View rowView);
	 }
}
