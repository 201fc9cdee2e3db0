/*
 * Inflates the header row layout against the parent to get layout params but does not attach it,
 * leaving that to the RecyclerView, then wraps it in a HeaderRowViewHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.android.common.lib.R;

public class HeaderRowViewHolderCreator extends RowViewHolderCreator {

	@Override
	public RowViewHolder onCreateView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.gallery_row_header, parent,false);
		return new HeaderRowViewHolder(rowView);
	}

}
