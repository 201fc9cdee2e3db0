package com.ixneren.common.image;

/**
 * Offsets the pixel grey values by a given amount.
 *
 */
public class OffsetFilter implements GrayscaleFilter {

	private int offset;

	/**
	 * @param offset positive to lighten, negative to darken.
	 */
	public OffsetFilter(int offset) {
		this.offset = offset;
	}

	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
		GrayscaleImage dest = new GrayscaleImage(src.getWidth(), src.getHeight());
		for (int x=0; x < dest.getWidth(); x++) {
			for (int y=0; y < dest.getHeight(); y++) {
				int p = src.getPixel(x, y);
				p += offset;
				// Clamps only in the offset's direction. With offset 10, 250 becomes 255; with
				// offset 0 or below, only the lower bound 0 applies.
				if (offset > 0){
					p = Math.min(p, 255);
				} else {
					p = Math.max(p, 0);
				}
				dest.setPixel(x, y, p);
			}
		}
		return dest;
	}

}
