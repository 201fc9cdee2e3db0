/*
 * Finds bounding boxes of nonzero pixel groups in a grayscale image in three passes. The first
 * pass grows boxes pixel by pixel, the second merges overlapping or horizontally close boxes, and
 * the third drops boxes below the minimum size. The setters must be called before findRects to
 * take effect.
 */
package com.ixneren.common.image;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RectangeLocator {
    
    /**
     * Boxes narrower or shorter than these limits are removed at the end. The default of 2
     * discards single-pixel boxes.
     */
    private int minWidth = 2;
    private int minHeight = 2;
    /**
     * Horizontal gap in pixels that still joins two boxes whose rows overlap. Zero turns this
     * joining off.
     */
    private int allowedDistanceX = 0;
    
    public void setMinimalWidth(int minWidth) {
        this.minWidth = minWidth;
    }
    
    public void setMinimalHeight(int minHeight) {
        this.minHeight = minHeight;
    }
    
    public void setAllowedDistanceX(int allowedDistanceX) {
        this.allowedDistanceX = allowedDistanceX;
    }
    
    public List<Rect> findRects(GrayscaleImage grayscaleImage) {
        
        List<Rect> rects = new ArrayList<>();
        
        
        // Rows are scanned top to bottom, each left to right. Only pixels above 0 count as
        // foreground.
        for (int y=0; y<grayscaleImage.getHeight(); y++) {
            for (int x=0 ;x<grayscaleImage.getWidth(); x++) {
                if (grayscaleImage.getPixel(x, y)>0) {
                    Set<Rect> containingRects = null;
                    for (Rect rect : rects) {
                        // A box matches when the pixel lies inside it or touches it by one pixel,
                        // diagonals included. Right and bottom are one past the last pixel, as the
                        // 1x1 box built for a new pixel shows.
                        if (x>=rect.left-1 && x<rect.right+1 && y>=rect.top-1&&y<rect.bottom+1) {
                            if (containingRects==null) {
                                containingRects = new HashSet<>();
                            }
                            containingRects.add(rect);
                        }
                    }
                    
                    // With no match a new box starts. With one match that box grows. With several
                    // matches the pixel bridges them, so they collapse into the first box the
                    // iterator returns and the rest are removed from the list.
                    if (containingRects == null) {
                        // start a new rect
                        rects.add(new Rect(x, y, x+1, y+1));
                    } else if (containingRects.size() == 1) {
                        // add pixel to existing rect
                        Rect r = containingRects.iterator().next();
                        r.left = Math.min(r.left, x);
                        r.top =  Math.min(r.top, y);
                        r.right = Math.max(r.right, x+1);
                        r.bottom = Math.max(r.bottom, y+1);
                        
                    } else {
                        // join the containing rects
                        Iterator<Rect> ri = containingRects.iterator();
                        Rect r = ri.next();
                        while (ri.hasNext()) {
                            Rect r2 = ri.next();
                            rects.remove(r2);
                            r.left = Math.min(r.left, r2.left);
                            r.top =  Math.min(r.top, r2.top);
                            r.right = Math.max(r.right, r2.right);
                            r.bottom = Math.max(r.bottom, r2.bottom);
                        }
                        r.left = Math.min(r.left, x);
                        r.top =  Math.min(r.top, y);
                        r.right = Math.max(r.right, x+1);
                        r.bottom = Math.max(r.bottom, y+1);
                    }
                }
            }
        }

        // TODO: need to merge if intersects even after growing
        
        for (int i=0; i<rects.size(); i++) {
            Rect r1 = rects.get(i);
            // j runs from the end downward, so removing index j never shifts the boxes still to be
            // compared with r1.
            for (int j=rects.size()-1; j>i; j--){
                Rect r2 = rects.get(j);
                boolean intersects = r1.intersects(r2);
                // For boxes that don't intersect, this checks whether r2's top row or its last row
                // (bottom-1) falls within r1's rows. Only then is their horizontal gap measured.
                if (!intersects && allowedDistanceX>0 && ((r2.top>=r1.top && r2.top<r1.bottom)||(r2.bottom-1>=r1.top && r2.bottom-1<r1.bottom))) {
                    // righter is r1 when r1 ends at or before r2's left edge, and otherwise r2.
                    // For r1 spanning x 0..5 and r2 spanning x 7..9 with allowedDistanceX=2,
                    // 5+2>=7, so the two boxes join.
                    Rect righter = (r1.right<=r2.left) ? r1 : r2;
                    Rect lefter = (righter==r1) ? r2 : r1;
                    
                    intersects = ((righter.right + allowedDistanceX) >= lefter.left);
                }
                
                
                if (intersects) {
                    // join
                    r1.left = Math.min(r1.left, r2.left);
                    r1.top =  Math.min(r1.top, r2.top);
                    r1.right = Math.max(r1.right, r2.right);
                    r1.bottom = Math.max(r1.bottom, r2.bottom);
                    
                    rects.remove(j);
                }
            }
        }
        
        
        
        for (Iterator<Rect> it = rects.iterator(); it.hasNext();) {
            Rect rect = it.next();
            // The size filter runs after merging, so small pieces that joined into a large box
            // survive.
            if (rect.getWidth() < minWidth || rect.getHeight() < minHeight) {
                it.remove();
            }
        }
        
        return rects;
    }
    
 

    
    
    
    
}
