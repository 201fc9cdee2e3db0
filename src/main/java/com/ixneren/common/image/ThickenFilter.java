package com.ixneren.common.image;

/**
 * Thickens dark pixels by taking the minimum value over a small neighborhood.
 *
 */
public class ThickenFilter implements GrayscaleFilter{
	
    private Type type;
    
    public enum Type {
        /** 
         * In all directions.
         * Good for keeping the shape of black shapes (like eyes on background),
         * but will eat its way into the shapes and join shapes with gaps.
         */
        ALL_AROUND,
        /** 
         * Try yor best to thicken away from center, while keeping the symmetry.
         * Good for keeping the shape of black shapes (like eyes on background),
         * but will eat its way into the shapes and join shapes with gaps.
         */
        TOWARD_CENTER,
        /** 
         * Try yor best to thicken away from center, while keeping the Y symmetry and push black pixels to X=0.
         * Good for making black-framed rectangles be fully black.
         * The downside - it will eat at the framing of the left edge.
         */
        CENTER_Y_LEFT;
    };
	
    public ThickenFilter() {
    		this.type = Type.TOWARD_CENTER;
    }
    
    public ThickenFilter(Type type) {
        this.type = type;
    }
	
	
	@Override
	public GrayscaleImage apply(GrayscaleImage src) {
	    switch (type) {
	    case ALL_AROUND: return applyAllAround(src);
	    case TOWARD_CENTER: return applyTowardCenter(src);
	    case CENTER_Y_LEFT: return applyCenterYLeft(src);
	    }
	    
	    // Reached only if Type gains a value not handled above. A null type throws at the switch
	    // instead.
	    return null;
	}
	
	/**
	 * Each output pixel is the darkest value in its 3x3 neighborhood, clipped at the image edges.
	 */
	private GrayscaleImage applyAllAround(GrayscaleImage src) {
	    GrayscaleImage dst = new GrayscaleImage(src.getWidth(), src.getHeight());
	     
	        for (int y = 0; y<dst.getHeight(); y++) {
	            for (int x = 0; x < dst.getWidth(); x++) {
	                
	                int min = 255;
	                // The upper bounds are exclusive, hence x+1+1 to include x+1.
	                for (int dx = Math.max(0, x-1); dx < Math.min(dst.getWidth(), x+1+1); dx++) {
	                    for (int dy = Math.max(0, y-1); dy < Math.min(dst.getHeight(), y+1+1); dy++) {
	                        int px =  src.getPixel(dx, dy);
	                        min = Math.min(min,px);
	                    }
	                }
	                
	                dst.setPixel(x, y, min);
	            }
	        }
	        

	        return dst;
	 }

	/**
	 * Each pixel takes the minimum of itself and its neighbors on the side away from the image center.
	 */
	private GrayscaleImage applyTowardCenter(GrayscaleImage src) {
		GrayscaleImage dst = new GrayscaleImage(src.getWidth(), src.getHeight());
		// Pixels before the midpoint use themselves and the previous pixel; the others use
		// themselves and the next. For width 6, mx is 3, so x 1 reads 0..1 and x 4 reads 4..5.
		int mx = src.getWidth()/2;
		int my = src.getHeight()/2;
		
		for (int y = 0; y<dst.getHeight(); y++) {
			int minDy;
			int maxDy;
			
			if (y<my) {
				minDy = Math.max(0, y-1);
				maxDy = y +1;
			} else {
				minDy = y;
				maxDy = Math.min(dst.getHeight(), y+1+1);
			}
			
			for (int x = 0; x < dst.getWidth(); x++) {
				int minDx;
				int maxDx;
				
				if  (x<mx) {
					minDx = Math.max(0, x-1);
					maxDx = x+1;
				} else {
					minDx = x;
					maxDx = Math.min(dst.getWidth(), x+1+1);
				}
				
				// Starting at 255 caps every result at 255.
				int min = 255;
				for (int dx = minDx; dx < maxDx; dx++) {
					for (int dy = minDy; dy < maxDy; dy++) {
						int px =  src.getPixel(dx, dy);
						min = Math.min(min,px);
					}
				}

				dst.setPixel(x, y, min);
			}
		}
		

		return dst;
	}

    /**
     * Rows behave as in applyTowardCenter. Every column reads itself and the pixel to its right,
     * so dark pixels spread toward x = 0 regardless of the center.
     */
    private GrayscaleImage applyCenterYLeft(GrayscaleImage src) {
        GrayscaleImage dst = new GrayscaleImage(src.getWidth(), src.getHeight());
        int my = src.getHeight()/2;

        for (int y = 0; y<dst.getHeight(); y++) {
            int minDy;
            int maxDy;

            if (y<my) {
                minDy = Math.max(0, y-1);
                maxDy = y +1;
            } else {
                minDy = y;
                maxDy = Math.min(dst.getHeight(), y+1+1);
            }

            for (int x = 0; x < dst.getWidth(); x++) {
                int minDx = x;
                int maxDx = Math.min(dst.getWidth(), x+1+1);

                int min = 255;
                for (int dx = minDx; dx < maxDx; dx++) {
                    for (int dy = minDy; dy < maxDy; dy++) {
                        int px =  src.getPixel(dx, dy);
                        min = Math.min(min,px);
                    }
                }

                dst.setPixel(x, y, min);
            }
        }


        return dst;
    }

}
