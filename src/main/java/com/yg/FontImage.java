/*
 * Draws single glyphs from a bitmap font: one horizontal sprite image holds every supported
 * character side by side. CHARS fixes the character order, and a per-font table gives each glyph's
 * starting x offset in that order, so a glyph's width is the gap to the next offset. drawChar
 * copies one glyph so that it ends at a given x and returns its width, which lets a caller lay
 * text out right to left.
 */
package com.yg;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.util.EnumMap;
import java.util.Map;

public class FontImage {
    /**
     * Width reported by getCharWidth for any character outside CHARS.
     */
    public static final int MISSING_CHAR_WIDTH = 9;

    /**
     * The index of a character in this string is its index into every offset table.
     */
    public static final String CHARS = " 9876543210,.'\"תשרקץצףפעסןנםמלךכיטחזוהדגבא:/\n";

    
    /**
     * Static offset tables keyed by font. Black and white variants of the same size and weight
     * share identical values, and every VirtualFont constant has an entry.
     */
    private static final Map<VirtualFont, int[]> fontCharPos = new EnumMap<VirtualFont, int[]>(VirtualFont.class);

    static {
        // Each value is a glyph's left x in the sprite. In BLACK_12, for example, '9' sits at
        // index 1 and spans 5 to 14, so it is 9 pixels wide.
        fontCharPos.put(VirtualFont.BLACK_12, new int[]{0,5,14, 23, 32, 41, 50, 59, 68, 77, 86, 95, 98, 101, 104, 111, 122, 133, 141, 150, 157, 165, 174, 183, 191, 200, 203, 209, 219, 229, 236, 244, 251, 254, 263, 273, 279, 282, 292, 300, 306, 315, 325, 328, 334});
        fontCharPos.put(VirtualFont.WHITE_12, new int[]{0,5,14, 23, 32, 41, 50, 59, 68, 77, 86, 95, 98, 101, 104, 111, 122, 133, 141, 150, 157, 165, 174, 183, 191, 200, 203, 209, 219, 229, 236, 244, 251, 254, 263, 273, 279, 282, 292, 300, 306, 315, 325, 328, 334});

        fontCharPos.put(VirtualFont.BLACK_12_BOLD, new int[]{0,5,14, 23, 32, 41, 50, 59, 68, 77, 86, 95, 99, 103, 107, 115, 126, 138, 146, 155, 163, 171, 181, 190, 199, 209, 213, 219, 229, 239, 247, 255, 263, 267, 277, 287, 294, 298, 308, 318, 325, 334, 343, 346, 352});
        fontCharPos.put(VirtualFont.WHITE_12_BOLD, new int[]{0,5,14, 23, 32, 41, 50, 59, 68, 77, 86, 95, 99, 103, 107, 115, 126, 138, 146, 155, 163, 171, 181, 190, 199, 209, 213, 219, 229, 239, 247, 255, 263, 267, 277, 287, 294, 298, 308, 318, 325, 334, 343, 346, 352});

        fontCharPos.put(VirtualFont.BLACK_14, new int[]{0,6,17,28,39,50,61,72,83,94,103,116,120,124,128,135,147,160,170,180,189,198,209,219,229,240,244,251,262,273,282,292,301,305,316,327,334,338,349,359,368,377,389,393,401});
        fontCharPos.put(VirtualFont.WHITE_14, new int[]{0,6,17,28,39,50,61,72,83,94,103,116,120,124,128,135,147,160,170,180,189,198,209,219,229,240,244,251,262,273,282,292,301,305,316,327,334,338,349,359,368,377,389,393,401});

        fontCharPos.put(VirtualFont.BLACK_14_BOLD, new int[]{0,6,17,28,39,50,61,72,83,94,105,116,121,126,132,142,156,171,181,192,201,211,222,233,243,255,260,267,279,291,300,310,319,324,336,348,357,361,373,384,393,404,415,420,427});
        fontCharPos.put(VirtualFont.WHITE_14_BOLD, new int[]{0,6,17,28,39,50,61,72,83,94,105,116,121,126,132,142,156,171,181,192,201,211,222,233,243,255,260,267,279,291,300,310,319,324,336,348,357,361,373,384,393,404,415,420,427});

        fontCharPos.put(VirtualFont.BLACK_16_BOLD, new int[]{0,7,19,31,43,55,67,79,91,103,115,127,133,139,145,156,171,185,196,208,218,229,241,253,264,277,282,290,303,316,326,337,347,352,365,378,388,392,405,417,427,440,452,457,465});
        fontCharPos.put(VirtualFont.WHITE_16_BOLD, new int[]{0,7,19,31,43,55,67,79,91,103,115,127,133,139,145,156,171,185,196,208,218,229,241,253,264,277,282,290,303,316,326,337,347,352,365,378,388,392,405,417,427,440,452,457,465});


        fontCharPos.put(VirtualFont.BLACK_20_BOLD, new int[]{0,8,23,38,53,68,83,98,113,128,143,158,166,174,181,194,213,234,247,262,276,290,305,322,337,354,361,371,388,405,419,432,446,453,470,486,499,505,521,537,549,565,582,589,600});
        fontCharPos.put(VirtualFont.WHITE_20_BOLD, new int[]{0,8,23,38,53,68,83,98,113,128,143,158,166,174,181,194,213,234,247,262,276,290,305,322,337,354,361,371,388,405,419,432,446,453,470,486,499,505,521,537,549,565,582,589,600});
    }

    /**
     * Sprite strip whose intrinsic height is used as the glyph height.
     */
    BitmapDrawable image;
	int[] charPos;
	
	public FontImage(VirtualFont vtype, BitmapDrawable image) {
		this.image = image;
		charPos = fontCharPos.get(vtype);
	}
	
	/**
	 * An unknown character falls back to the offset of the '\n' entry.
	 */
	public int getCharOffset(char c) {
		int pos = CHARS.indexOf(c);
		if (pos < 0) {
			pos = CHARS.indexOf('\n');
		}
		
		return charPos[pos];
	}
	
	/**
	 * Width is the difference of neighbouring offsets. Unknown characters get MISSING_CHAR_WIDTH,
	 * while drawChar draws them as a space, which is 5 pixels wide in BLACK_12.
	 */
	public int getCharWidth(char c) {
		int pos = CHARS.indexOf(c);
		
		if (pos < 0) {
			return MISSING_CHAR_WIDTH;
		} else {		
			return charPos[pos+1]-charPos[pos];
		}
	}
	
	/**
	 * Draws the char so that it ends at startAt.
	 * @return the width of the drawn char
	 */
	public int drawChar(Canvas canvas, char c, int startAt, int y) {
		int pos = CHARS.indexOf(c);

		if (pos < 0) {
			// char not found, use space
			pos = CHARS.indexOf(' ');
		}
		
		// For BLACK_12 '9' with startAt 100, the source is x 5 to 14 and the destination is x 91
		// to 100, from y down by the image height.
		int startpos = charPos[pos];
		int charWidth = charPos[pos+1]-startpos;
		int charHeight = image.getIntrinsicHeight();

		Rect src = new Rect(startpos, 0, startpos + charWidth, charHeight);
		Rect dest = new Rect(startAt - charWidth, y, startAt, y + charHeight);
		
		canvas.drawBitmap(image.getBitmap(), src, dest, null);

		return charWidth;
	}
}
