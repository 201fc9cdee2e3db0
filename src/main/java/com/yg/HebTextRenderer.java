/*
 * Draws strings with the bitmap fonts so that Hebrew reads right to left while numbers keep their
 * left-to-right digit order. Fonts are registered once per VirtualFont in a static map shared by
 * all instances. drawString first converts the logical string to left-to-right visual order, then
 * draws from its last character leftwards from rightAt.
 */
package com.yg;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.EnumMap;
import java.util.Map;

/**
 * Renders text, takes care of Heb.
 *
 */
public class HebTextRenderer {
    
    /**
     * Static, so a font registered through one instance is visible to all, and the first
     * registration for a font wins.
     */
    private static Map<VirtualFont, FontImage> allFonts = new EnumMap<VirtualFont, FontImage>(VirtualFont.class);
    
    public void registerFont(Resources resources, VirtualFont vtype, int drawableId) {
        if (!allFonts.containsKey(vtype)) {
            FontImage fi = new FontImage(vtype, (BitmapDrawable)resources.getDrawable(drawableId));
            allFonts.put(vtype, fi);
        }
    }
    
    /**
     * Character order is irrelevant for a sum, so no reordering happens here. An unregistered font
     * gives 0.
     */
    public int getStringWidth(VirtualFont vtype, String str) {
        FontImage font = allFonts.get(vtype);
        if (font == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += font.getCharWidth(str.charAt(i));
        }

        return width;
    }

    /**
     * @return The total string width
     */
    public int drawString(Canvas canvas, VirtualFont vtype, String str, int rightAt, int y) {
        str = logicalToVisual(str);
        FontImage font = allFonts.get(vtype);
        if (font == null) {
            return 0;
        }
        int last = rightAt;

        // Each glyph ends where the previous one began, so the string grows leftwards from
        // rightAt.
        for (int i = str.length() - 1; i >= 0; i--) {
            final int width = font.drawChar(canvas, str.charAt(i), last, y);
            last -= width;
        }

        return rightAt - last;
    }

    /**
     * Collects digit runs, with '.' joining only a run already started, writes them reversed, and
     * finally reverses everything. For example, "אב 12" becomes "12 בא", with the digits back in
     * reading order.
     */
    private String logicalToVisual(String str) {
        StringBuilder sb = new StringBuilder();
        String nums = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= '0' && c <= '9') || (c == '.' && nums.length() > 0)) {
                nums += c;
            } else {
                if (nums.length() > 0) {
                    for (int j = nums.length() - 1; j >= 0; j--) {
                        sb.append(nums.charAt(j));
                    }
                    nums = "";
                }
                sb.append(c);
            }
        }
        
        for (int i = nums.length() - 1; i >= 0; i--) {
            sb.append(nums.charAt(i));
        }
        
        return sb.reverse().toString();
    }
}
