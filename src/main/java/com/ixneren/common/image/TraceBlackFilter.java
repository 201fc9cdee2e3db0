package com.ixneren.common.image;

import java.util.ArrayList;

/**
 * Given a starting region, it seeks those places in the grey image which are connected to it by dark pixels.
 */
public class TraceBlackFilter implements GrayscaleFilter {
    /**
     * The first four offsets are the edge neighbors. The last four add the diagonals and are used
     * only when diagonals are allowed.
     */
    private static final int[] DX_DIAG = {-1, 1, 0, 0, -1, -1, 1, 1};
    private static final int[] DY_DIAG = { 0, 0,-1, 1, -1,  1,-1, 1};

    private static final int[] DX_NO_DIAG = {-1, 1, 0, 0};
    private static final int[] DY_NO_DIAG = {0, 0, -1, 1};

    /**
     * Marks traced pixels in dest. The value 1 keeps them apart from 0 (not visited) and 255
     * (visited but too light) until the final pass.
     */
    private static final int BLACK = 1;

    
    private boolean allowDiagonals = true;
    private int minStartColor = 0; // colors at or below this value in the start region are used as starting points
    private int minNeighborColor = 128; // colors below this value will be picked to neighbors


    private int left, top, right, bottom;


    /**
     * @param left Start rectangle left boundary.
     * @param top Start rectangle top boundary.
     * @param right Start rectangle right boundary.
     * @param bottom Start rectangle bottom boundary.
     */
    public TraceBlackFilter(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setMinimumStartColor(int minStartColor) {
        this.minStartColor = minStartColor;
    }

    public void setMinimumTraceColor(int minNeighborColor) {
        this.minNeighborColor = minNeighborColor;
    }

    public void setConnectDiagonals(boolean allowDiagonals) {
        this.allowDiagonals = allowDiagonals;
    }

    @Override
    public GrayscaleImage apply(GrayscaleImage src) {
        ArrayList<Point> startingPoints = new ArrayList<>();
        // The start rectangle is inclusive on all four sides.
        for (int x = left; x<=right; x++) {
            for (int y=top; y<=bottom; y++) {
                if (src.getPixel(x, y) <= minStartColor) {
                    startingPoints.add(new Point(x, y));
                }
            }
        }

        return traceBlackPoints(src, startingPoints);
    }

    /**
     * The list passed in is used as the work stack and ends up empty.
     */
    private GrayscaleImage traceBlackPoints(GrayscaleImage src, ArrayList<Point> stack) {
        int w = src.getWidth();
        int h = src.getHeight();

        GrayscaleImage dest = new GrayscaleImage(w, h);

        for (Point p : stack) {
            dest.setPixel(p.x, p.y, BLACK);
        }

        // Depth-first fill. Each pixel is marked before it is pushed, so it is pushed at most
        // once.
        while (stack.size()>0) {
            Point p = stack.remove(stack.size()-1);
            int[] xNeighbors = allowDiagonals?DX_DIAG:DX_NO_DIAG;
            int[] yNeighbors = allowDiagonals?DY_DIAG:DY_NO_DIAG;

            for (int i=0; i<xNeighbors.length; i++) {
                int neighborX = p.x+xNeighbors[i];
                int neighborY = p.y+yNeighbors[i];
                if (neighborX >= 0 && neighborY >= 0 && neighborX < w && neighborY < h) {
                    if (dest.getPixel(neighborX, neighborY)==0) {
                        // Only values strictly below minNeighborColor are traced; with the default
                        // 128, 127 is traced and 128 is not.
                        if (src.getPixel(neighborX, neighborY) < minNeighborColor) {
                            stack.add(new Point(neighborX, neighborY));
                            dest.setPixel(neighborX, neighborY, BLACK);
                        } else {
                            // Light neighbors are marked 255 so they are not tested again from
                            // another pixel.
                            dest.setPixel(neighborX, neighborY, 255);
                        }
                    }
                }
            }
        }

        // clean 0 to 255 and BLACK to 0
        for (int y=0; y<h; y++) {
            for (int x=0;x<w; x++) {
                if (dest.getPixel(x, y) == 0) {
                    dest.setPixel(x, y, 255);
                } else if (dest.getPixel(x, y) == BLACK) {
                    dest.setPixel(x, y, 0);
                }
            }
        }

        return dest;
    }

}
