/*
 * Composes filters: apply feeds each filter's output into the next in insertion order, and the
 * chain is itself a filter, so chains can nest.
 */
package com.ixneren.common.image;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements GrayscaleFilter {

	private List<GrayscaleFilter> filters = new ArrayList<GrayscaleFilter>();

	public FilterChain add(GrayscaleFilter filter) {
		filters.add(filter);
		return this;
	}
	
	public void clear() {
		filters.clear();
	}
	
	@Override
	public GrayscaleImage apply(GrayscaleImage image) {
		// With no filters, the input instance itself is returned.
		GrayscaleImage filteredImage = image;
		for (GrayscaleFilter filter: filters) {
			filteredImage = filter.apply(filteredImage);
		}
		return filteredImage;
	}

}
