/*
 * Holds a header row view and looks up its title and more button once, so each bind avoids
 * repeated view searches. The layout must give R.id.title to a TextView.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

public class HeaderRowViewHolder extends RowViewHolder {
	private TextView titleView;
	private View moreButton;
	
	public HeaderRowViewHolder(ViewGroup rowView) {
		super(rowView);
		this.titleView = (TextView) rowView.findViewById(R.id.title);
		this.moreButton = rowView.findViewById(R.id.more);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public View getMoreButton() {
		return moreButton;
	}
}
