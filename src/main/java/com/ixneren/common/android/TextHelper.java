/*
 * Static helpers for placing and measuring text drawn with a Paint. They compute x and baseline
 * positions that align text within a span, measure widths, and split text into glyphs that keep
 * lam followed by alif together. measureSides finds each glyph's horizontal extent in pixels by
 * drawing every glyph in its own colour and scanning the result. The remaining helpers wrap text
 * into lines, shrink a text size to fit, and test for Arabic characters.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextHelper {
	
	public static final char ARABIC_ALIF = 'ا';
	public static final char ARABIC_LAM = 'ل';

	public static enum HAlign {LEFT,CENTER,RIGHT};
	public static enum VAlign {TOP,CENTER,BOTTOM};

	/**
	 * Width comes from getTextBounds. CENTER with start 0, end 100 and a 40 px wide text returns
	 * 30, and RIGHT returns 59, which leaves one pixel before endX.
	 */
	public static float getTextX(float startX, float endX, HAlign align, Paint p, String text) {
		if (align==HAlign.LEFT) {
			return startX;
		} else {
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			if (align==HAlign.RIGHT) {
				return endX -1 - bounds.width();
			} else if (align==HAlign.CENTER) {
				return startX + (endX-startX-bounds.width())/2.0f;
			}
		}
		return 0;
	}	
		
	public static float getTextX(RectF bounds, HAlign align, Paint p, String text) {
		return getTextX(bounds.left, bounds.right, align, p, text);
	}
	
	public static float getTextX(Rect bounds, HAlign align, Paint p, String text) {
		return getTextX(bounds.left, bounds.right, align, p, text);
	}
	
	public static int getTextWidth(Paint p, String text) {
		Rect bounds = new Rect();
		p.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	
	public static int getTextWidth(String text, Paint p) {
		Rect bounds = new Rect();
		p.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	
	/**
	 * Returns a baseline y. For CENTER it subtracts half of (descent + ascent) from the span's
	 * midpoint: with top 0, bottom 40, ascent -20 and descent 6 the midpoint is 20, the offset is
	 * -7 and the baseline is 27. TOP places the ascent at top, and BOTTOM places the descent one
	 * pixel above bottom.
	 */
	public static float getTextY(float top, float bottom, VAlign align, Paint p) {
		Paint.FontMetrics metrics = p.getFontMetrics();
		float ascent = 0;
		switch (align) {
		case BOTTOM:
			return bottom -1 - metrics.descent;
			
		case TOP:
			ascent = metrics.ascent;
			break;
		
		case CENTER:
			float halfHeight = (bottom-top)/2;
			top += halfHeight;
			float middleLineDistance = (metrics.descent + metrics.ascent)/2;
			ascent =  middleLineDistance;
			break;

		default:
			return 0;
		}
		
		return top - ascent;
		
	}
	
	public static float getTextY(RectF bounds, VAlign align, Paint p) {
		return getTextY(bounds.top, bounds.bottom, align, p);
	}
	
	public static float getTextY(Rect bounds, VAlign align, Paint p) {
		return getTextY(bounds.top, bounds.bottom, align, p);
	}
	

	/**
	 * A lam directly followed by an alif stays as one two-character entry, since the pair renders
	 * as a single ligature; every other char becomes its own entry.
	 */
	public static String[] splitToGlyphs(String text) {
		List<String> glyphs = new ArrayList<String>();

		int i =0;
		while(i < text.length()) {
			int chars = 1;
			if (i < text.length() - 1) {
				if (text.charAt(i) == ARABIC_LAM && text.charAt(i+1) == ARABIC_ALIF) {
					chars = 2;
				}
			}
			glyphs.add(text.substring(i, i + chars));
			i += chars;
		}

		return glyphs.toArray(new String[glyphs.size()]);
	}

	public static int[] measureGlyphSides(String text, Paint paint) {
		return measureSides(splitToGlyphs(text), paint);
	}
	
	/**
	 * Returns two ints per glyph, the leftmost and rightmost pixel x for glyph i at 2i and 2i+1.
	 * Anti-aliasing is turned off so each drawn pixel carries exactly its glyph's span colour and
	 * can be matched back to the glyph.
	 */
	public static int[] measureSides(String[] split, Paint paint) {
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
			sb.append(s);
		}
		String text = sb.toString();

		int width = (int) (TextHelper.getTextWidth(text, paint) * 1.1f + 6);
		int height = (int) (paint.getTextSize() * 1.1f + 4);

		int[] sides = new int[split.length * 2];

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		TextPaint localPaint = new TextPaint(paint);
		localPaint.setAntiAlias(false);
		localPaint.setStyle(Paint.Style.FILL);

		int[] r = {0, 0xff, 0x22, 0x44, 0x66, 0x88, 0xAA, 0xCC, 0xEE};

		Spannable spannable = new SpannableString(text);
		Map<Integer, Integer> colors = new HashMap<Integer, Integer>();
		int start = 0;
		for (int i=0; i<split.length; i++) {

			String word = split[i];
			// The index is read as base-9 digits that pick the red, green and blue values from r,
			// giving 729 distinct opaque colours. Index 0 is opaque black and index 10 is (0xff,
			// 0xff, 0x00).
			int color = Color.argb(255, r[i % r.length], r[(i / r.length) % r.length], r[(i / r.length / r.length) % r.length]);
			colors.put(color, i);
			spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start += word.length();
		}

		// The layout width equals the bitmap width, with line spacing multiplier 1 and no extra
		// spacing.
		StaticLayout staticLayout = new StaticLayout(spannable, localPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

		staticLayout.draw(canvas);

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);



		int i=0;
		for (int y=0; y<height; y++) {
			for (int x=0; x<width; x++) {
				int color = pixels[i];

				// Transparent pixels are 0 and are skipped, while opaque black for glyph 0 is not
				// 0 and still counts.
				if (color != 0) {
					if (colors.containsKey(color)) {
						int j = colors.get(color) * 2;
						// A side of 0 is treated as not yet set, so the first matching pixel in
						// the row-major scan sets both edges.
						if (sides[j] == 0) {
							sides[j] = sides[j+1] = x;
						} else {
							sides[j] = Math.min(sides[j], x);
							sides[j+1] = Math.max(sides[j+1], x);
						}
					}
				}
				i++;
			}
		}
		
		// Shift all sides so the leftmost measured pixel is at 0
		int firstPixelX = 0;
		for (i=0; i< sides.length; i+=2) {
			if (firstPixelX == 0) {
				firstPixelX = sides[i];
			} else if (sides[i] != 0) {
				firstPixelX = Math.min(firstPixelX, sides[i]);
			}
		}
		
		if (firstPixelX > 0) {
			for (i=0; i< sides.length; i+=2) {
				if (sides[i] != 0) {
					sides[i] -= firstPixelX;
					sides[i+1] -= firstPixelX;
				}
			}
		}
		

		return sides;
	}

	/**
	 * Trims the text, then keeps a space only when the previous kept char is not a space, so "a
	 * b" becomes "a b". Tabs and other whitespace are left as they are.
	 */
	public static String removeSpaces(String text) {
		StringBuilder b = new StringBuilder();
		text = text.trim();
		char lastChar = ' ';
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if (c != ' ' || lastChar != ' ') {
				b.append(c);
				lastChar=c;
			}
		}
		return b.toString();
	}
	
	public static String[] split(String text) {
		return text.split("\\n");
	}
	
	/**
	 * Wraps after collapsing spaces. When a line reaches maxLineLength chars it is cut just after
	 * the last char from CUT_CHARS, or cut hard when none occurs since the line start. With max 4,
	 * "ab cd ef" gives "ab", "cd" and "ef".
	 */
	public static List<String> split(String text, int maxLineLength) {
		List<String> split = new ArrayList<String>();
		text = removeSpaces(text);
		
		final String CUT_CHARS = " .,;:-+";
		final int maxLength = maxLineLength;
		int start = 0;
		int andToThere = 0;
		
		for (int i=0; i<text.length(); i++) {
			if (CUT_CHARS.indexOf(text.charAt(i))>=0) {
				andToThere = i;
			}
			if (i-start>=maxLength-1) {
				if (andToThere==start) {
					andToThere = i;
				}
				andToThere++;
				split.add(text.substring(start,andToThere).trim());
				start = andToThere;
			}
		}
		
		if (start<text.length()) {
			split.add(text.substring(start).trim());
		}
		return split;
	}



	/**
	 * Only shrinks, aiming at 95% of the width: a 200 px text in 100 px gets its size scaled by
	 * 0.475.
	 */
	public static void decreaseTextSizeToFitWidth(Paint p, String text, float width) {
		float textWidth = getTextWidth(text, p);
		if (textWidth>width) {
			float targetWidth = width*0.95f;
			float scalar = targetWidth/textWidth;
			p.setTextSize(p.getTextSize() * scalar);
		}
	}

	/**
	 * Steps by code point so a surrogate pair counts once, and returns at the first code point in
	 * 0x600..0x6E0.
	 */
	public static boolean isArabic(String text) {
	    for (int i = 0; i < text.length();) {
	        int c = text.codePointAt(i);
	        if (c >= 0x00600 && c <=0x06E0)
	            return true;
	        i += Character.charCount(c);
	    }
	    return false;
	}

}
