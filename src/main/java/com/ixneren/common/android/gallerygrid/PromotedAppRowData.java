/*
 * Row that shows a promoted app's bitmap icon, name and description, and can be made clickable.
 * When a listener is set, the row registers this object as its click handler, and this object
 * forwards to the listener. Otherwise the row is made unclickable and its handler cleared, so a
 * recycled view keeps no earlier listener.
 */
package com.ixneren.common.android.gallerygrid;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A row containing an icon, name and description of a promoted app.
 *
 */
public class PromotedAppRowData extends RowData implements View.OnClickListener {

	private Bitmap bitmapIcon;
	private String appName;
	private String description;
	private View.OnClickListener onClickListener = null;
	
	public PromotedAppRowData(Bitmap appIcon, String appName, String description) {
		super(5);
		this.bitmapIcon = appIcon;
		this.appName = appName;
		this.description = description;
	}

	/**
	 * Listener for clicking this row
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void bindView(RowViewHolder rowView) {
		PromotedAppRowViewHolder promotedAppViewHolder = (PromotedAppRowViewHolder) rowView;
		promotedAppViewHolder.getIconView().setImageBitmap(bitmapIcon);
		promotedAppViewHolder.getNameView().setText(appName);
		promotedAppViewHolder.getDescriptionView().setText(description);
		
		if (onClickListener == null) {
			promotedAppViewHolder.rowView.setClickable(false);
			promotedAppViewHolder.rowView.setOnClickListener(null);
		} else {
			promotedAppViewHolder.rowView.setClickable(true);
			// Forwarding through this object means one non-null listener can replace another
			// without a rebind.
			promotedAppViewHolder.rowView.setOnClickListener(this);	
		}
	}

	@Override
	public void onClick(View v) {
		onClickListener.onClick(v);
	}

}
