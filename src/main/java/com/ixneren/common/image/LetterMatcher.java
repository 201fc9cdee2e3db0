/*
 * Recognises one capital letter in a bounding box of a GrayscaleImage by comparing it with
 * reference pattern strips keyed by box height. findBestMatch first narrows the alphabet with
 * quick stroke and serif probes and the Config flags, then adds language letters.
 * findBestFromCandidates then scores each candidate against that letter's column range in the
 * pattern and keeps the lowest error. O, G and in some modes Q are then settled by
 * decideBetweenOQG's shape checks. Config and MatchConfig must be filled through their builders
 * before matching, and findTopAnnotation separately classifies a mark box above a letter.
 */
package com.ixneren.common.image;

import com.ixneren.common.Language;

import java.util.HashMap;
import java.util.Map;

public class LetterMatcher {
	private static final boolean DEBUG_PRINT_INPUT = false;
	private static final boolean DEBUG_PRINT_TESTED_PATTERN = false;
	
	
	public enum TopAnnotation {
		NONE,
		TWO_DOTS,
		APOS_LEFT_TO_RIGHT,
		APOS_RIGHT_TO_LEFT
	}
	
	private Config config;

	/**
	 * Tolerance 1.0 with no partial right edge; the five-argument findBestMatch passes this
	 * instance.
	 */
	private final static MatchConfig DEFAULT_MATCH_CONFIG = new MatchConfig();
	
	/**
	 * Index order of letters inside each pattern: the letter at index i has its start and end
	 * columns at positionStartEnd[2*i] and positionStartEnd[2*i+1].
	 */
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZÅÇÆØ";

	
	/**
	 * Winning letter paired with its error score; lower rank means a closer match.
	 */
	private static class RankedCharacter {
		char character;
		int rank;
		
		RankedCharacter(char character, int rank) {
			this.character = character;
			this.rank = rank;
		}
	}
	
	/**
	 * Reference strip for one letter height; the encoded image is decoded on the first getImage
	 * call and then cached in image.
	 */
	private static class Pattern {
		String encodedImage;
		int[] positionStartEnd;
		GrayscaleImage image = null;
		
		public Pattern(String pattern, int[] positionStartEnd) {
			this.encodedImage = pattern;
			this.positionStartEnd = positionStartEnd;
		}
		
		GrayscaleImage getImage() {
			if (image == null) {
				image = GrayscaleImage.decode(encodedImage);
			}
			return image;
		}
	}
	
	/**
	 * Per-font settings: language adds extra candidates, patternBySize maps an exact box height to
	 * its pattern, and the flags reshape candidate sets and the O/Q/G decision.
	 */
	public static class Config {
		
		public static class Builder {
			Config config = new Config();
			
			public Builder setLanguage(Language language) {
				config.language = language;
				return this;
			}

			public Builder setModeQU() {
				config.isModeQU = true;
				return this;
			}
			
			public Builder setReachingBottomM() {
				config.isReachingBottomM = true;
				return this;
			}
			
			public Builder setNarrow() {
				config.isNarrow = true;
				return this;
			}
			
			public Builder setTopLineI() {
				config.isTopLineI = true;
				return this;
			}
			
			public Builder setOutsideLineQ() {
				config.isOutsideLineQ = true;
				return this;
			}
			
			public Builder addPattern(int patternHeight, String encodedImage, int[] positionStartEnd) {
				// HashMap.put replaces any earlier pattern registered for the same height.
				config.patternBySize.put(patternHeight, new Pattern(encodedImage, positionStartEnd));
				return this;
			}
			
			public Builder addPattern(int patternHeight, String encodedImage, int[] positionStartEnd, int leftMargin, int rightMargin) {
				//the positionStartEnd array stores the left positions in even positions, and right positions in odd positions 
				int[] expandedPositionStartEnd = new int[positionStartEnd.length];
			    // Moves every start left and every end right, e.g. start 10 and end 19 with
			    // margins 1 and 2 become 9 and 21; i advances twice per pass, so the array length
			    // must be even.
			    for (int i = 0; i < positionStartEnd.length; i++) {
			    	expandedPositionStartEnd[i] = positionStartEnd[i] - leftMargin;
			    	i++;
			    	expandedPositionStartEnd[i] = positionStartEnd[i] + rightMargin;
			    }

			    config.patternBySize.put(patternHeight, new Pattern(encodedImage, expandedPositionStartEnd));
				
				return this;
			}
			

			/**
			 * Returns the builder's own instance, so builder calls made after build still change
			 * it.
			 */
			public Config build() {
				return config;
			}
		}
		
		private Language language = Language.ENGLISH;
		private Map<Integer, Pattern> patternBySize = new HashMap<Integer, Pattern>();
				
		private boolean isModeQU = false;
		private boolean isTopLineI = false;
		private boolean isOutsideLineQ = false;
		private boolean isReachingBottomM = false;
		private boolean isNarrow = false;
	}
	
	public static final class MatchConfig {
		public static class Builder {
			MatchConfig config = new MatchConfig();
			
			/**
			 * Scales the maximum allowed error. Lower values require a closer match to the pattern.
			 */
			public Builder setErrorTolerance(float errorTolerance) {
				config.errorTolerance = errorTolerance;
				return this;
			}
			
			/**
			 * Treats the right edge as possibly cut off, so candidates with and without a right line are tried.
			 */
			public Builder setRightEdgePartial() {
				config.isRightEdgePartial = true;
				return this;
			}
			
			public MatchConfig build() {
				return config;
			}
		}
		
		private float errorTolerance = 1.0f; 
		private boolean isRightEdgePartial = false;
	}
	
	public LetterMatcher(Config config) {
		this.config = config;
	}
	
	public Character findBestMatch(GrayscaleImage image, int left, int top, int right, int bottom) {
		return findBestMatch(image, left, top, right, bottom, DEFAULT_MATCH_CONFIG);
	}
	
	public Character findBestMatch(GrayscaleImage image, int left, int top, int right, int bottom, MatchConfig matchConfig) {
		
		// Bounds are inclusive on all sides, hence the +1.
		int height = bottom-top+1;
		int width = right-left+1;
		
		// Stroke width is 16% of the height, capped at 2, e.g. height 10 gives 1 and height 20
		// gives 2.
		int lineWidth = Math.min((int)(0.16f*height), 2);
		
		// A stroke down the whole left edge splits the alphabet into stemmed letters and the rest.
		boolean isFullHeightVerticalLine = LineMatcher.isVerticalBlackLine(image, left, top, left+lineWidth-1, bottom);
		final String candidates;
		
		if (isFullHeightVerticalLine) {
			boolean isTopSerif = false;
			boolean isBottomSerif = false;
			// Serifs are probed only on boxes at least half as wide as tall, over the middle
			// third, e.g. width 12 gives t = 4 and columns left+4 to right-4.
			if (width >= height*0.5f) {
				int t = (width+2)/3;
				int serifLeft = left+t;
				int serifRight = right-t;
				
				int topAverage = image.averageColor(serifLeft, top, serifRight, top + lineWidth);
				// An average below 110 across the band counts as a horizontal bar.
				isTopSerif = topAverage < 110;
				
				int bottomAverage = image.averageColor(serifLeft, bottom-lineWidth, serifRight, bottom);
				isBottomSerif = bottomAverage < 110;
			}
			
			if (isTopSerif) {
				if (isBottomSerif) {
					candidates = "BDE";
				} else {
					candidates = "FPR" + "W";
				}
			} else {
				if ( isBottomSerif ) {
					candidates = "LMTU";
				} else {
					final float TOP_LINE_LENGTH_RATIO_TO_HEIGHT = 0.36f;
					// Probes only the middle of the right edge, skipping 36% of the height at each
					// end, e.g. height 20 gives 7 and rows top+7 to bottom-7.
					int topLineColorY = (int)(TOP_LINE_LENGTH_RATIO_TO_HEIGHT*height+0.5f);
					boolean isTopLine = LineMatcher.isVerticalBlackLine(image, right-lineWidth, top+topLineColorY, right, bottom-topLineColorY);
					
					String c = "";
					// A partial right edge may have lost its stroke, so both the stroked and
					// unstroked sets are joined.
					if (isTopLine || matchConfig.isRightEdgePartial) {
						// Boxes at most half as wide as tall with strokes on both sides are taken
						// as I; otherwise isReachingBottomM and isNarrow add M and W.
						if (width <= height / 2) {
							c = "I";
						} else {	
							c = "HN" + (config.isReachingBottomM ? "M" : "") + (config.isNarrow ? "W" : "");
						}
					}
					if (!isTopLine || matchConfig.isRightEdgePartial) {
						c += "K";
					}
					candidates = c;
				}
			}
			
		} else { //not a full height vertical line
			final float RIGHT_LINE_LENGTH_RATIO_TO_HEIGHT = 0.36f;
			int topLineColorY = (int)(RIGHT_LINE_LENGTH_RATIO_TO_HEIGHT*height+0.5f);
			// Without a left stem, a right stroke points to J, O, U (and Q unless isModeQU); no
			// right stroke points to C, T, X, Y, Z.
			boolean isRightLine = LineMatcher.isVerticalBlackLine(image, right-lineWidth, top + topLineColorY, right, bottom - topLineColorY);

			String c = "";
			if (isRightLine || matchConfig.isRightEdgePartial) {
				c += "JOU";
				if (width <= height/2) {
					c+="I";
				}
				if (!config.isModeQU) {
					c+="Q";
				}
			}
			
			if (!isRightLine || matchConfig.isRightEdgePartial) {
				c+="CTXYZ";
				if (config.isTopLineI) {
					c+="I";
				}
			}
			
			c+="AGSW";
			
			// In QU mode, a box at least as wide as tall is limited to G, W and Q, replacing
			// everything built above.
			if (config.isModeQU && width >= height) {
				c = "GWQ";
			}
			
			// V is added to boxes no wider than tall, even after the QU replacement.
			if (width <= height) {
				c+="V";
			}
			candidates = c;
		}
		
		String charsToMatch = candidates;

	    // Language letters join every candidate set and need their own column ranges in the
	    // pattern like the base letters.
	    if (config.language == Language.SWEDISH) {
	    	charsToMatch+="Å";
	    } else if (config.language == Language.NORWEGIAN) {
	    	charsToMatch+="ÅÆØ";
	    } else if (config.language == Language.DANISH) {
	    	charsToMatch+="ÅÆØ";
	    }
	    
		RankedCharacter bestMatch = findBestFromCandidates(image, left, top, right, bottom, matchConfig.errorTolerance, charsToMatch);
		if (bestMatch == null) {
			return null;
		}
		
		
		if (bestMatch.rank > 10) {
			//bad match: try again with the left bound moved one pixel to the right
			RankedCharacter secondTry = findBestFromCandidates(image, left+1, top, right, bottom, matchConfig.errorTolerance, charsToMatch);
			// Only a strictly lower rank replaces the first try, so ties keep the original bounds.
			if (secondTry != null && secondTry.rank < bestMatch.rank) {
				bestMatch = secondTry;
			}
		}
		
		char character = bestMatch.character;
		// With isModeQU or isOutsideLineQ set, a Q match stands without the shape check.
		if (character == 'O' || character == 'G' || (character == 'Q' && !config.isModeQU && !config.isOutsideLineQ)) {
			//O, Q and G look alike, so decide by their shape
			character = decideBetweenOQG(image, left, top, right, bottom, character);
		}
		return character;
	}
	
	private RankedCharacter findBestFromCandidates(GrayscaleImage image, int left, int top, int right, int bottom, float errorTolerance, 
			String candidatesToMatch) {
		
		// Scores each candidate against its slice of the height's pattern and keeps the lowest
		// score. Once a candidate wins, its score becomes the limit, so later candidates must be
		// strictly lower; a score of zero ends the search.
		int height = bottom-top+1;
		int width = right-left+1;

		Pattern basePattern = config.patternBySize.get(height);
		if (basePattern == null) {
			return null;
		}
		
		GrayscaleImage baseImage = basePattern.getImage();
		
		// Limit starts at 1.2 per pixel, e.g. 10x20 gives 240, while 8x20 gives 192 and then 288
		// after the narrow-box boost, before errorTolerance scales it.
		int error = (int)(width*height*1.2f);
		
		if (config.isModeQU) {
			if (width > height) {
				error *= 1.4f;
			}
		}
		
		if (width < height/2) {
			error *= 1.5f;
		}
		
		error *= errorTolerance;
		
		Character bestCharacter = null;
		
		loop: for (int n = 0; n < candidatesToMatch.length(); n++) {
			char c = candidatesToMatch.charAt(n);

			int index = CHARS.indexOf(c);
			int patternOffset = basePattern.positionStartEnd[2*index];
			int patternEnd = basePattern.positionStartEnd[2*index+1];
			
			// Column range ends are inclusive, so the slice width adds one.
			int patternN = patternEnd-patternOffset+1;
			
			int N = Math.min(patternN, width);
			
			int[][] diff = new int[width][height]; //array of pixels that are different
			int inflatedWidthByN = 0; //how much wider the pattern is than the target area
			// A pattern slice wider than the box is compared through its centred part of box
			// width, and the dark pattern pixels trimmed from both sides become starting error.
			if (patternN > width) {
				inflatedWidthByN = patternN-width;
			}
			
			//find the part that's in conflict: white pixels where the pattern has black pixel, or vice versa.
			//Dark pixels of the input beyond the pattern width count as conflicts as well.

			int scoreCountingWPatternAgainstJustN = 0; //dark pattern pixels left out of the comparison when the pattern is wider than the target area
			if (inflatedWidthByN > 0) {
				// E.g. slice width 14 against box width 10: comparison starts 2 columns in, and
				// slice columns 0-1 and 12-13 are counted.
				int wStartX = patternOffset + inflatedWidthByN/2;

				final int DIFF_PIXEL_THRESHOLD = 40; //pattern pixels darker than this count as black
				//count the dark pattern pixels outside the compared part
				for(int y = 0; y < height; y++) {
					for (int x = patternOffset; x < wStartX; x++) {
						if (baseImage.getPixel(x, y) < DIFF_PIXEL_THRESHOLD) {
							scoreCountingWPatternAgainstJustN++;
						}
					}
					for (int x = wStartX+width; x <= patternEnd; x++) {
						if (baseImage.getPixel(x, y) < DIFF_PIXEL_THRESHOLD) {
							scoreCountingWPatternAgainstJustN++;
						}
					}
				}
				
				patternOffset = wStartX;
			}
			
			final int WHITE_MUST_BE_OVER_THIS_THRESHOLD = 190;
			
			for(int dx = 0; dx < N; dx++) {
				for(int y = 0; y < height; y++) {
					// Only differences above 190, dark against light, are recorded; milder shading
					// mismatches are ignored.
					int pixelDiff = Math.abs(image.getPixel(dx+left, y+top) - baseImage.getPixel(dx+patternOffset, y));
					if (pixelDiff > WHITE_MUST_BE_OVER_THIS_THRESHOLD) { //only strongly different pixels count
						diff[dx][y] = pixelDiff;
					}
				}
			}
			
			// When the box is wider than the slice, input pixels below 60 in the extra columns are
			// recorded as 255 minus their value.
			for(int dx = N; dx < width; dx++) {
				for(int y = 0; y < height; y++) {
					//dark pixels beyond the pattern width count as errors
					int val = image.getPixel(dx+left, y+top);
					if (val < 60 ) {
						diff[dx][y] = 255-val;
					}
				}
			}
			
			int usedError = scoreCountingWPatternAgainstJustN;

			int[][] resultBlobAmount = new int[width][height];
			// Weights each interior difference pixel by how many of its eight neighbours also
			// differ: 3 gives 1, 4 gives 2, 5 gives 3, 6 gives 6, and 7 or 8 give 9. Fewer than 3
			// gives nothing, so isolated noise is not scored, and border pixels are never
			// weighted.
			for(int x = 1; x < width-1; x++) {
				for(int y = 1; y < height-1; y++) {
					if (diff[x][y] > 0) {
						int countDiffPixelsAroundHere = -1; //the pixel itself is counted below
						for(int dx = x-1; dx <= x+1; dx++) {
							for(int dy = y-1; dy <= y+1; dy++) {
								if (diff[dx][dy] > 0) {
									countDiffPixelsAroundHere++;
								}
							}
						}
						
						//countDiffPixelsAroundHere will always be at least 0, because [x][y] is part of diff blob (we ensured at top of this for)
						if (countDiffPixelsAroundHere >= 3) { 
							if (countDiffPixelsAroundHere >= 7) {
								resultBlobAmount[x][y]=9;
							} else if (countDiffPixelsAroundHere >= 6) {
								resultBlobAmount[x][y]=6;
							} else if (countDiffPixelsAroundHere >= 5) {
								resultBlobAmount[x][y]=3;
							} else if (countDiffPixelsAroundHere >= 4) {
								resultBlobAmount[x][y]=2;
							} else {
								resultBlobAmount[x][y]=1;
							}
						}
					}
				}
			}

			loop_dy: for(int y = 1; y < height-1; y++) {
				for(int x = 1; x < width-1; x++) {
					int pointsHere = resultBlobAmount[x][y];
					// Recorded raw differences all exceed 190, so any differing right or lower
					// neighbour lets the weight count; weights 6 and 9 count on their own.
					// Reaching the limit stops the scan because this candidate can no longer win.
					if (pointsHere + diff[x+1][y] + diff[x][y+1] >= 6) { 
						usedError += pointsHere;
						if (usedError >= error) {
							break loop_dy;
						}
					}
				}
			}
			
			if (usedError < error) {
				bestCharacter = c;
				error = usedError;
				
				if (error == 0) {
					break loop;
				}
			}
			
		}
		if (bestCharacter == null) {
			return null;
		}
		// Rank is the winning candidate's final score.
		return new RankedCharacter(bestCharacter, error);
	}
	
	/**
	 * Picks O, Q or G from shape. A fully light row in the right third of the upper middle means
	 * the open side of G. Otherwise isModeQU or isOutsideLineQ give O. Otherwise a Q tail is
	 * looked for in the lower right.
	 */
	private char decideBetweenOQG(GrayscaleImage image, int left, int top, int right, int bottom, char character) {

		int width = right-left+1;
		int height = bottom-top+1;
		
		
		//if we have a white area at the top right, it's G
		for (int y = (int)(0.3f*height)+top; y < (top+bottom)/2; y++) {
			boolean isBlack = false;
			// E.g. height 20 with top 0 scans rows 6 to 8, and width 15 scans columns right-5 to
			// right; any pixel below 80 marks the row dark.
			for (int x = right-width/3; x <= right; x++) {
				if (image.getPixel(x, y) < 80) {
					isBlack = true;
					break;
				}
			}
			if (!isBlack) {
				return 'G';
			}
		}
		
		//...ok, so no white areas at top right, so we have either O or Q:
		
		if (config.isModeQU) {
			return 'O';
		}
		
		if (config.isOutsideLineQ) {
			return 'O';
		}
		
		//count the rows in the lower right part that go black, white and black again
		int numberOfFarDiagonalBlackPatches = 0;
		// Counts bottom-half rows whose right half goes dark (<128), light (>200), then dark
		// again, as where a tail crosses the ring; greys between 128 and 200 change no state.
		for (int y = (int)(height*0.5f)+top; y <= bottom; y++) {
			boolean wasWhiteBefore = false;
			boolean wasBlackBefore = false;
			boolean wasWhiteBeforeWasBlack = false;
			boolean isGapAfterConsecutiveWhites = false;
			for (int x = (left+right)/2 + 1; x <= right; x++) {
				int color = image.getPixel(x, y);
				boolean isBlack = color < 128 ? true : false;
				if (isBlack) {
					if (wasWhiteBefore && wasWhiteBeforeWasBlack) {
						isGapAfterConsecutiveWhites = true;
						break;
					}
					wasWhiteBefore = false;
					wasBlackBefore = true;
				} else if (color > 200) {
					if (wasBlackBefore) {
						wasWhiteBeforeWasBlack = true;
					}
					wasWhiteBefore = true;
					wasBlackBefore = false;
				}
			}
			if (isGapAfterConsecutiveWhites) {
				numberOfFarDiagonalBlackPatches++;
			}
		}
		if (numberOfFarDiagonalBlackPatches > 0) {
			//a gap in the lower right part means Q
			return 'Q';
		} else {
			// Without such a row, a light top-right corner (>220) plus a dark (<60) pixel at the
			// bottom-right corner or one column left of it still means Q.
			if (image.getPixel(right, top) > 220) {
				if (image.getPixel(right, bottom) < 60) {
					return 'Q';
				}
				if (image.getPixel(right-1, bottom) < 60) {
					return 'Q';
				}
			}
			return 'O';
		}
	}

	public TopAnnotation findTopAnnotation(GrayscaleImage image, int left, int top, int right, int bottom) {
		TopAnnotation annotation = TopAnnotation.NONE;
		int width = right-left+1;
		int height = bottom-top+1;

		// Boxes at least twice as wide as tall are treated as two dots when any of the three
		// middle columns has no pixel below 128, bottom row excluded. Boxes 3 or more wide are
		// judged by their top corners and centre column. Narrower boxes stay NONE.
		if (width >= height * 2) {
			//see if we have dots:
			int midX = (left + right)/2;
			int dotsFound = 0;
			for (int x = midX-1; x <= midX+1; x++) {
				boolean isWhite = true;
				for (int y = top; y < bottom; y++) {
					if (image.getPixel(x, y) < 128) {
						isWhite = false;
						break;
					}
				}
				
				if (isWhite) {
					dotsFound++;
				}
			}
			
			if (dotsFound >= 1) { //one white column between the dots is enough
				annotation = TopAnnotation.TWO_DOTS;
			}
		} else if (width >= 3) {
			int pleftTop = image.getPixel(left, top);
			int pcenterTop = image.getPixel((left + right) / 2, top);
			int pcenterBottom = image.getPixel((left + right) / 2, bottom);
			int prightTop = image.getPixel(right, top);
			
			// Dark top corners with a light top centre give APOS_LEFT_TO_RIGHT; a light top-left
			// with a dark centre column at top and bottom gives APOS_RIGHT_TO_LEFT.
			if (pleftTop < 50 && pcenterTop > 200 && prightTop < 50) {
				annotation = TopAnnotation.APOS_LEFT_TO_RIGHT;
			} else if (pleftTop > 200 && pcenterTop < 50 && pcenterBottom < 50) {
				annotation = TopAnnotation.APOS_RIGHT_TO_LEFT;
			}
		}
		
		return annotation; 
	}
}
