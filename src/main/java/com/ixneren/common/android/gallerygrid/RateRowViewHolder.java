/*
 * Sets up the rating row once per holder: it fills the prompt with the app name and wires three
 * tap targets, each sending a fixed rating. The listener field is read only when a tap happens. So
 * when a recycled holder is rebound, setListener redirects its taps without rewiring the views.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.android.common.lib.R;

public class RateRowViewHolder extends RowViewHolder {
	private RateRowData.OnActionClickListener listener;
	
	public RateRowViewHolder(final ViewGroup rowView) {
		super(rowView);
		
		// The please_rate_app string takes the app_name string as its format argument.
		Resources res = rowView.getResources();
		String text = res.getString(R.string.please_rate_app, res.getString(R.string.app_name));
		
		TextView tv = (TextView)rowView.findViewById(R.id.text_how_happy_with_app);
		tv.setText(text);
		
		rowView.findViewById(R.id.layout_rate_bad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come before any listener is set, or after a null one is set, are
				// ignored.
				if (listener != null) {
					listener.onClick(RateRowData.OnActionClickListener.Rating.BAD);
				}
			}
		});
		
		rowView.findViewById(R.id.layout_rate_neutral).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(RateRowData.OnActionClickListener.Rating.NEUTRAL);
				}
			}
		});
		
		rowView.findViewById(R.id.layout_rate_good).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(RateRowData.OnActionClickListener.Rating.GOOD);
				}
			}
		});
	}
	
	public void setListener(RateRowData.OnActionClickListener listener) {
		this.listener = listener;
	}

}
