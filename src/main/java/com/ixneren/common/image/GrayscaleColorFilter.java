/*
 * Reduces an RGB triple to one grayscale intensity. The constants average the channels or measure
 * how far one channel exceeds the other two; the nested classes score closeness to one or several
 * target colours, or membership in an inclusive per-channel box, giving high values for matches
 * and 0 otherwise.
 */
package com.ixneren.common.image;

public interface GrayscaleColorFilter {

	public static GrayscaleColorFilter AVERAGE = new GrayscaleColorFilter() {
		
		@Override
		public int getGrayscale(int red, int green, int blue) {
			return (red + green + blue) / 3;
		}
	};
	
	public static GrayscaleColorFilter RED = new GrayscaleColorFilter() {
		@Override
		public int getGrayscale(int red, int green, int blue) {
			// Excess of red over the stronger other channel, floored at 0: (200, 80, 120) gives
			// 80.
			return Math.max(0, red - Math.max(green, blue));
		}
	};

	public static GrayscaleColorFilter GREEN = new GrayscaleColorFilter() {
		@Override
		public int getGrayscale(int red, int green, int blue) {
			return Math.max(0, green - Math.max(red, blue));
		}
	};

	public static GrayscaleColorFilter BLUE = new GrayscaleColorFilter() {
		@Override
		public int getGrayscale(int red, int green, int blue) {
			return Math.max(0, blue - Math.max(red, green));
		}
	};
	
	public int getGrayscale(int red, int green, int blue);
	
	
	
	public static class SimilarColorFilter implements GrayscaleColorFilter {

		int maxDistance = 30;
		
		int targetRed, targetGreen, targetBlue;
		
		public SimilarColorFilter(int targetRed, int targetGreen, int targetBlue, int maxDistance) {
			this.targetRed = targetRed;
			this.targetGreen = targetGreen;
			this.targetBlue = targetBlue;
			this.maxDistance = maxDistance;
		}
		
		/**
		 * maxDistance keeps its default of 30.
		 */
		public SimilarColorFilter(int targetRed, int targetGreen, int targetBlue) {
			this.targetRed = targetRed;
			this.targetGreen = targetGreen;
			this.targetBlue = targetBlue;
			
		}

		public SimilarColorFilter(int color, int maxDistance) {
			// Unpacks bits 16–23, 8–15 and 0–7 as red, green and blue, ignoring higher bits:
			// 0x336699 gives 51, 102, 153.
			targetRed= color >> 16 & 0xff;
			targetGreen =  color >> 8 & 0xff;
			targetBlue =   color & 0xff;
			this.maxDistance = maxDistance;
		}

		public SimilarColorFilter(int color) {
			targetRed = color >> 16 & 0xff;
			targetGreen =  color >> 8 & 0xff;
			targetBlue =   color & 0xff;
		}


		@Override
		public int getGrayscale(int r, int g, int b) {
			// Distance is the largest single-channel difference; at distance d below maxDistance
			// the output is 255 - 5d, e.g. target (100, 50, 50) and pixel (110, 45, 50) give d =
			// 10 and 205.
			int distance = Math.max(Math.abs(r - targetRed), Math.max(Math.abs(g - targetGreen), Math.abs(b - targetBlue)));
			return (distance < maxDistance) ?255 - distance * 5 : 0;
		}


		
		
	}
	
	public static class SimilarColorListFilter implements GrayscaleColorFilter {

		int maxDistance = 30;
		
		int[] targetRed, targetGreen, targetBlue;
		
		
		public SimilarColorListFilter(int[] colorList, int maxDistance) {
			this.maxDistance = maxDistance;
			targetRed = new int[colorList.length];
			targetGreen = new int[colorList.length];
			targetBlue = new int[colorList.length];
			
			int color;
			for (int i=0; i<colorList.length; i++) {
				color = colorList[i];
				targetRed[i] = color >> 16 & 0xff;
				targetGreen[i] =  color >> 8 & 0xff;
				targetBlue[i] =   color & 0xff;
			}
		}

		public SimilarColorListFilter(int[] colorList) {
			this(colorList, 30);
		}


		@Override
		public int getGrayscale(int r, int g, int b) {
			// Takes the distance to the nearest listed colour; an empty list leaves
			// Integer.MAX_VALUE and so always yields 0.
			int distance = Integer.MAX_VALUE;
			for (int i=0; i<targetRed.length; i++) {
				distance = Math.min(distance, Math.max(Math.abs(r - targetRed[i]), Math.max(Math.abs(g - targetGreen[i]), Math.abs(b - targetBlue[i]))));
			
			}
			return (distance < maxDistance) ?255 - distance * 5 : 0;
		}

		
		
	}
	
	
	/**
	 * A class declared inside an interface is implicitly static, so this needs no enclosing
	 * instance.
	 */
	public class RangeColorFilter implements GrayscaleColorFilter {
		
		int minRed, maxRed, minGreen, maxGreen, minBlue, maxBlue;

		public RangeColorFilter(int minRed, int maxRed, int minGreen,
				int maxGreen, int minBlue, int maxBlue) {
			super();
			this.minRed = minRed;
			this.maxRed = maxRed;
			this.minGreen = minGreen;
			this.maxGreen = maxGreen;
			this.minBlue = minBlue;
			this.maxBlue = maxBlue;
		}

		@Override
		public int getGrayscale(int r, int g, int b) {
			return (r >= minRed && r <= maxRed && g >= minGreen && g <= maxGreen && b >= minBlue && b <= maxBlue) ? 255 : 0;
		}

		
	}
}
