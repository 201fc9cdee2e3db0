/*
 * Holds the icon, name and description views of a promoted-app row. They are looked up once from
 * the inflated row, so binding code can fill them without searching the view tree again.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

public class PromotedAppRowViewHolder extends RowViewHolder {
	private ImageView iconView;
	private TextView nameView;
	private TextView descriptionView;
	
	/**
	 * The row layout needs views with the ids icon, name and description. If an id is missing,
	 * findViewById returns null and the matching getter returns null.
	 */
	public PromotedAppRowViewHolder(ViewGroup rowView) {
		super(rowView);
		iconView = (ImageView)rowView.findViewById(R.id.icon);
		nameView = (TextView)rowView.findViewById(R.id.name);
		descriptionView = (TextView)rowView.findViewById(R.id.description);
	}

	public ImageView getIconView() {
		return iconView;
	}

	public TextView getNameView() {
		return nameView;
	}

	public TextView getDescriptionView() {
		return descriptionView;
	}	
}
