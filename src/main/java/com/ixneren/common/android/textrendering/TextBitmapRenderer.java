/*
 * Renders a TextSpec's text into an ARGB bitmap at the largest font size that fits. render gets
 * the typeface from FontCatalog and splits the text on newlines. When a speech bubble is set, it
 * lays the text out in the bubble's inner frame instead of the full width.
 * calculateImageAttributes binary-searches the text size, and for single-line bubble text it also
 * tries splitting into 2 to 5 lines to find a larger size. The lines are then drawn vertically
 * centred, with fill, an optional stroke, and a cursor line when only a prefix of the characters
 * is shown; the bubble, if any, wraps the finished image.
 */
package com.ixneren.common.android.textrendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixneren.common.Pair;
import com.ixneren.common.android.Log;
import com.ixneren.common.math.MathF;

public class TextBitmapRenderer {
	private static final String TAG = TextBitmapRenderer.class.getSimpleName();
	/**
	 * Multiplies the font descent to get the gap between lines. render and calculateTextBounds
	 * both use it, so measured and drawn heights agree.
	 */
	private static final float LINE_SPACING = 0.9f;
	private TextSpec textSpec;
	
	private static class Dimensions {
		float width;
		float height;
		
		public Dimensions(float width, float height) {
			this.width = width;
			this.height = height;
		}
	}
	
	private static class ImageAttributes {
		Dimensions dimensions;
		float fontSize;
		String[] lines;
		public ImageAttributes(Dimensions dimensions, float fontSize, String[] lines) {
			this.dimensions = dimensions;
			this.fontSize = fontSize;
			this.lines = lines;
		}
	}
	
	public TextBitmapRenderer(TextSpec textSpec) {
		this.textSpec = textSpec;
	}
	
	/**
	 * Passing -1 for height makes the height come from the measured text. Passing -1 for the
	 * character count shows all of the text.
	 */
	public Bitmap render(Context context, int width) {
		// context is not used
		return render(width, -1, -1);
	}

	/**
	 * A height of 0 or less means the bitmap height is derived from the text. A negative
	 * numDisplayedChars means the count starts one past the text length, so every line is drawn in
	 * full.
	 */
	public Bitmap render(int width, int height, int numDisplayedChars) {
		if (textSpec.getText() == null) {
			// Null text gives a 1x1 bitmap, so callers never get a zero-size image.
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);//return a non-empty image
		}

		Typeface fontTypeface = FontCatalog.getInstance().getFont(textSpec.getFontName(), textSpec.getFontModifier());
		
		// Trimming before the split drops leading and trailing blank lines.
		String[] lines = textSpec.getText().trim().split("\n");

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(fontTypeface);
		paint.setStyle(Paint.Style.FILL);
		
		int padding = textSpec.getPadding();

		TextBubbles.TextBubble bubble = null;
		int frameWidth = width;
		// With a bubble, the frame's width and height replace the given width and height.
		if (textSpec.getBubbleId() != 0) {
			//when bubbles are in use, the padding is ignored and the text is laid out in the bubble's inner frame.
			padding = 0;
			
			TextBubbles tbs = new TextBubbles();
			bubble = tbs.getBubble(textSpec.getBubbleId());
			Pair<Integer, Integer> frameDim = bubble.getInnerFrameDimensions(width);
			frameWidth = frameDim.getFirst();
			height = frameDim.getSecond();
		}

		// Re-breaking into more lines is only tried when text is laid out in a bubble.
		ImageAttributes imageAttributes = calculateImageAttributes(paint, frameWidth, height, padding, lines, bubble != null);
		lines = imageAttributes.lines;

		paint.setTextSize(imageAttributes.fontSize);
		float strokeWidth = imageAttributes.fontSize * textSpec.getRelativeStrokeWidth();
		float underlineWidth = imageAttributes.fontSize * 0.04f;

		int imageWidth = MathF.atLeast(frameWidth, 1);
		// Width is the frame width. Height is the given height if positive, otherwise the measured
		// text height. Both are clamped to at least 1.
		Bitmap image = Bitmap.createBitmap(imageWidth, MathF.atLeast(height > 0 ? height : (int) imageAttributes.dimensions.height, 1), Bitmap.Config.ARGB_8888); 

		if (image != null){
			Canvas canvas = new Canvas(image);

			float lineSpacing = getLineSpacing(paint);
			float lineHeight = getLineHeight(paint);
			// Setting the first baseline at minus ascent puts the tops of the glyphs at y=0.
			// Adding half the spare height then centres the block; for example, a height of 100
			// and a text height of 60 shift it down by 20.
			float y = -1 * paint.ascent();
			float lineTotalHeight = lineHeight + lineSpacing;
			float totalHeight = lines.length * lineTotalHeight - lineSpacing;
			int actualHeight = MathF.atLeast(height > 0 ? height : (int) imageAttributes.dimensions.height, 1);
			y += Math.max(0, (actualHeight - totalHeight)) / 2;

			int numCharsLeftToDisplay = numDisplayedChars >= 0 ? numDisplayedChars : textSpec.getText().length() + 1;

			for (String line : lines) {
				line = line.trim();
				String partialLine;
				boolean showUnderlineAfterCursor = false;
				// A negative budget draws nothing. A budget within the line's length draws a
				// prefix and marks the cursor position. A larger budget draws the whole line.
				if (numCharsLeftToDisplay < 0) {
					partialLine = "";
				} else if (numCharsLeftToDisplay <= line.length()) {
					partialLine = line.substring(0, numCharsLeftToDisplay);
					showUnderlineAfterCursor = true;
				} else {
					partialLine = line;
				}

				// Alignment 0 is left-aligned with padding, 1 is centred, and 2 is right-aligned
				// with padding from the right edge. Alignment uses the full line's width, so a
				// partial line starts where the complete line will.
				float x = padding;
				int align = textSpec.getTextAlign();
				if (align == 1) {
					// center
					x = (imageWidth - paint.measureText(line)) / 2;
				} else if (align == 2) {
					// right
					x = imageWidth - paint.measureText(line) - x;
				}

				// Fill is drawn first and the stroke on top of it, so the outline stays visible
				// over the glyphs.
				if (partialLine.length() > 0) {
					paint.setColor(textSpec.getTextColor());
					paint.setStrokeWidth(0);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawText(partialLine, x, y, paint);
				}
				
				if (textSpec.getRelativeStrokeWidth() > 0 && partialLine.length() > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(strokeWidth);
					paint.setColor(textSpec.getStrokeColor());
					canvas.drawText(partialLine, x, y, paint);
				}
				
				if (showUnderlineAfterCursor) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(underlineWidth);
					// OR-ing in 0xff000000 forces full alpha, so the cursor is visible even when
					// the text colour is translucent.
					paint.setColor(textSpec.getTextColor() | 0xff000000);
					
					float lineWidth = paint.measureText(partialLine);
					// The cursor is a vertical line one font size tall. It sits three underline
					// widths past the end of the drawn prefix and ends at the baseline.
					float cursorX = x + lineWidth + underlineWidth * 3.0f;
					float cursorY = y;
					
					canvas.drawLine(cursorX, cursorY - imageAttributes.fontSize, cursorX, cursorY, paint);
				}
				
				y += lineTotalHeight;
				numCharsLeftToDisplay -= partialLine.length();
				// For example, with a budget of 7 and the lines "abc" and "defg", the first line
				// uses 3+1 and leaves 3. The second line then shows "def" followed by the cursor.
				numCharsLeftToDisplay--;//saving one for the space or new line that was there originally
			}

			if (bubble != null) {
				// The bubble is drawn around the text image at the original full width.
				return bubble.getBubbleBitmap(width, image, textSpec.getBubbleColor(), textSpec.getBubbleStrokeColor(), textSpec.getBubbleWidthFactor(), textSpec.isBubbleMirror());
			}
		}
		return image;
	}
	
	/**
	 * Re-breaking needs a single line with at least two words. Splits of 2 to 5 lines are tried,
	 * and a split is kept only if its font size is strictly larger than the unsplit size. On ties
	 * the earlier split (fewer lines) is kept. Any exception falls back to the unsplit result.
	 */
	private static ImageAttributes calculateImageAttributes(Paint p, int width, int height, int padding, String[] lines, boolean enableTryBreak) {

		ImageAttributes defaultImageAttributes = calculateImageAttributes(p, width, height, padding, lines);
		ImageAttributes bestImageAttributesForSplit = null;

		//try to break into different number of lines and see if the result line size is big enough.
		if (enableTryBreak && lines.length == 1) {
			try {
				String singleLine = lines[0];
				String singleLineWords[] = singleLine.split(" ");
				if (singleLineWords.length <= 1) {
					return defaultImageAttributes;
				}
				for (int numNewLines = 2; numNewLines < 6; numNewLines++) {
					String[] newLines = breakIntoLines(singleLine, singleLineWords, numNewLines);
					if (newLines == null) {
						continue;
					}

					ImageAttributes currIa = calculateImageAttributes(p, width, height, padding, newLines);
					
					if (currIa.fontSize > defaultImageAttributes.fontSize) {
						if (bestImageAttributesForSplit == null || bestImageAttributesForSplit.fontSize < currIa.fontSize) {
							bestImageAttributesForSplit = currIa;
						}
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "Something went wrong here, back to defualt.", e);
			}
		}
		if (bestImageAttributesForSplit != null) {
			return bestImageAttributesForSplit;
		}
		return defaultImageAttributes;
	}
	
	/**
	 * Each break aims at a multiple of length/numLines. From there it searches up to 9 characters
	 * back (staying after the previous break) and forward for a space. The method returns null if
	 * there are fewer words than lines or no space is found. For example, "aaa bbb ccc" in 2 lines
	 * aims at 5 and finds the space at 3, giving "aaa" and " bbb ccc". The leading space is
	 * trimmed later.
	 */
	private static String[] breakIntoLines(String line, String[] singleLineWords, int numLines) {
		if (singleLineWords.length < numLines) {
			return null;
		}
		String[] retVal = new String[numLines];
		int textLineLength = line.length();
		int appxLettersPerLine = textLineLength / numLines;
		int lastBreakStart = 0;
		for (int i = 0; i < numLines - 1; i++) {
			int appxBreak = appxLettersPerLine * (i + 1);
			boolean foundBreak = false;
			for (int j = 0; j < 10 && !foundBreak; j++) {
				int perhapsBreak = appxBreak - j;
				if (perhapsBreak > lastBreakStart && line.charAt(perhapsBreak) == ' ') {
					appxBreak = perhapsBreak;
					foundBreak = true;
				} else {
					perhapsBreak = appxBreak + j;
					if (perhapsBreak < textLineLength && line.charAt(perhapsBreak) == ' ') {
						appxBreak = perhapsBreak;
						foundBreak = true;
					}
				}
			}
			if (!foundBreak) {
				return null;
			}
			retVal[i] = line.substring(lastBreakStart, appxBreak);
			lastBreakStart = appxBreak;
		}
		retVal[numLines - 1] = line.substring(lastBreakStart, textLineLength);
		return retVal;
	}
	
	/**
	 * Binary-searches the text size between 2 and 250 until the range is 0.5 or less, which takes
	 * 9 halvings. It returns the lower bound, the largest size tried that fit, or 2 if no size
	 * fit. The usable width is the width minus padding on both sides.
	 */
	private static ImageAttributes calculateImageAttributes(Paint p, int width, int height, int padding, String[] lines) {
		Paint tmpP = new Paint(p);
		
		Dimensions dimensions = null;
		float textSize;

		int availableWidth = width - padding - padding;

		// we first try to find a size of the text big enough to be as large as
		// possible within boundaries of the width,
		// or of the height if a height is specified.
		float min = 2;
		float max = 250;
		while (max - min > 0.5f) {
			textSize = (min + max) / 2;
			tmpP.setTextSize(textSize);
			
			dimensions = calculateTextBounds(tmpP, lines);

			// A size is too big when its widest line reaches the usable width, or when a height is
			// given and the block reaches that height.
			if (dimensions.width >= availableWidth || (height > 0 && dimensions.height >= height)) {
				max = textSize;
			} else {
				min = textSize;
			}
		}
		return new ImageAttributes(dimensions, min, lines);
	}

	/**
	 * Ascent is negative in Paint, so taking absolute values gives the full height from the top of
	 * a line to its bottom.
	 */
	private static float getLineHeight(Paint p) {
		return Math.abs(p.ascent()) + Math.abs(p.descent());
	}

	private static float getLineSpacing(Paint p) {
		return p.descent() * LINE_SPACING;
	}

	/**
	 * Height is the number of lines times (line height + spacing), minus one spacing, matching the
	 * block height render uses for centring. Width is the widest trimmed line.
	 */
	private static Dimensions calculateTextBounds(Paint p, String[] lines) {
		float w = 0;
		float h = 0;

		float lineHeight = getLineHeight(p);
		float lineSpacing = getLineSpacing(p);

		for (String line : lines) {
			line = line.trim();
			float textWidth = p.measureText(line);
			w = Math.max(w, textWidth);

			h += lineHeight + lineSpacing;
		}
		h -= lineSpacing;

		return new Dimensions(w, h);
	}
	
}
