/*
 * Adds nothing to RowViewHolder except a distinct type; it passes the row view up.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;

class GenericLayoutRowViewHolder extends RowViewHolder {
	public GenericLayoutRowViewHolder(ViewGroup rowView) {
		super(rowView);
	}
}
