/*
 * Row whose content is either inflated from a layout resource or taken from a view group the
 * caller supplies; the constructor used decides which. Each bind empties the holder's container
 * and refills it, then sets or clears the row's click and touch listeners.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row with generic content, either from a resource or from a viewgroup
 *
 */
public class GenericLayoutRowData extends RowData {
	private int layoutResId;
	private ViewGroup layoutView;
	private LayoutType type;
	
	private View.OnClickListener onClickListener;
	private View.OnTouchListener onTouchListener;
	
	private static enum LayoutType {RESOURCE,VIEWGROUP};

	public GenericLayoutRowData(int layoutResId) {
		super(4);
		this.layoutResId = layoutResId;
		type = LayoutType.RESOURCE;
	}
	
	public GenericLayoutRowData(ViewGroup content) {
		super(4);
		this.layoutView = content;
		type = LayoutType.VIEWGROUP;
	}
	
	/**
	 * Listener for clicking this row
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}
	
	/**
	 * Listener for touch events on this row
	 */
	public void setOnTouchListener(View.OnTouchListener listener) {
		onTouchListener = listener;
	}

	@Override
	public void bindView(RowViewHolder rowView) {
		GenericLayoutRowViewHolder genericRowView = (GenericLayoutRowViewHolder) rowView;
		ViewGroup rowViewGroup = genericRowView.getRowView();
		
		// A recycled holder may still hold another row's content, so the container is emptied
		// first.
		rowViewGroup.removeAllViews();
		
		if (type == LayoutType.RESOURCE) {
			LayoutInflater inflater = LayoutInflater.from( rowViewGroup.getContext());
			// Given a root and no attach flag, inflate adds the new views straight into the
			// container.
			inflater.inflate(layoutResId,	rowViewGroup);
		} else {
			ViewGroup viewParent = (ViewGroup) layoutView.getParent();
			if (viewParent !=null) {
				// A view can have only one parent, and adding it while it is still attached
				// elsewhere throws, so it is first detached from its previous row.
				viewParent.removeView(layoutView);
			}

			rowViewGroup.addView(layoutView);
		}
		
		boolean isClickable = onClickListener != null;
		// A null click listener does not clear clickability, so the flag is set explicitly.
		genericRowView.rowView.setClickable(isClickable);
		genericRowView.rowView.setOnClickListener(onClickListener);
		genericRowView.rowView.setOnTouchListener(onTouchListener);
	}
}
