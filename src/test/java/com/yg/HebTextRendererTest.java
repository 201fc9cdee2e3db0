package com.yg;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HebTextRendererTest {

	@Test
	public void drawsGlyphsRightToLeftKeepingNumbers() {
		// A font strip whose column x has the blue value x, so each drawn pixel tells its glyph column
		final Bitmap strip = Bitmap.createBitmap(334, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 334; x++) {
			strip.setPixel(x, 0, Color.rgb(0, x >> 8, x & 255));
			strip.setPixel(x, 1, Color.rgb(0, x >> 8, x & 255));
		}
		final Resources base = RuntimeEnvironment.getApplication().getResources();
		Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public Drawable getDrawable(int id) {
				return new BitmapDrawable(base, strip);
			}
		};
		HebTextRenderer renderer = new HebTextRenderer();
		assertEquals(0, renderer.getStringWidth(VirtualFont.BLACK_12, "12"));
		renderer.registerFont(resources, VirtualFont.BLACK_12, 1);

		// widths in BLACK_12: '1' 9, '2' 9, ' ' 5, 'ב' 9, 'א' 10
		String text = "\u05d0\u05d1 12";
		assertEquals(42, renderer.getStringWidth(VirtualFont.BLACK_12, text));
		Bitmap out = Bitmap.createBitmap(100, 2, Bitmap.Config.ARGB_8888);
		assertEquals(42, renderer.drawString(new Canvas(out), VirtualFont.BLACK_12, text, 100, 0));
		// Visual order from the left: "12 בא", ending at x 100; in the strip '1' starts at 77, '2' at 68,
		// 'ב' at 306 and 'א' at 315
		assertEquals(77, column(out, 58));
		assertEquals(68, column(out, 67));
		assertEquals(0, column(out, 76));
		assertEquals(306, column(out, 81));
		assertEquals(315, column(out, 90));
		assertEquals(324, column(out, 99));
	}

	private static int column(Bitmap b, int x) {
		int c = b.getPixel(x, 0);
		return (Color.green(c) << 8) | Color.blue(c);
	}
}
