/*
 * Renders TextSpec texts through TextBitmapRenderer and checks pixel colours. It then checks
 * FontCatalog lookups, TextSpec parcelling, TtfAnalyzer on a hand-built font file, and
 * DynamicFontDownloader without a font provider. The spec helper gives black text in the catalog's
 * default font with padding 4. columns reports where a colour appears, so assertions can compare
 * position and width.
 */
package com.ixneren.common.android.textrendering;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.provider.FontsContractCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRenderingTest {

	private static TextSpec spec(String text) {
		TextSpec spec = new TextSpec();
		spec.setFontName(FontCatalog.getInstance().getDefaultFontName());
		spec.setText(text);
		spec.setTextColor(Color.BLACK);
		spec.setPadding(4);
		return spec;
	}

	/** {first column, last column, count} of pixels with the given colour. */
	private static int[] columns(Bitmap b, int color) {
		int first = -1, last = -1, count = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == color) {
					if (first < 0) first = x;
					last = x;
					count++;
				}
			}
		}
		return new int[] {first, last, count};
	}

	@Test
	public void textRenderedAtTheLargestSizeThatFitsItsBox() {
		Context c = RuntimeEnvironment.getApplication();
		TextSpec spec = spec("Hello world");
		// render(context, width) fixes the width and lets the height follow the text, so going
		// from 200 to 400 wide must raise the height by more than half.
		Bitmap small = new TextBitmapRenderer(spec).render(c, 200);
		Bitmap large = new TextBitmapRenderer(spec).render(c, 400);
		assertEquals(200, small.getWidth());
		assertTrue(large.getHeight() > small.getHeight() * 3 / 2);
		int[] cols = columns(small, Color.BLACK);
		assertTrue(cols[2] > 0);
		// With padding 4 at width 200, ink must start at x 4 or later and end before 196.
		assertTrue(cols[0] >= 4 && cols[1] < 196);
		// The text fills most of its width.
		assertTrue(cols[1] - cols[0] > 150);

		// A fixed height limits the size; centred text with a red stroke.
		spec.setTextAlign(TextSpec.ALIGN_CENTER);
		spec.setRelativeStrokeWidth(0.05f);
		spec.setStrokeColor(Color.RED);
		// A last argument of -1 draws the whole text, and at 400 by 30 the height limits the size.
		// Centring is checked by equal red margins on both sides, within 12 pixels.
		Bitmap boxed = new TextBitmapRenderer(spec).render(400, 30, -1);
		assertEquals(30, boxed.getHeight());
		int[] red = columns(boxed, Color.RED);
		assertTrue(red[2] > 0);
		assertEquals(400 - 1 - red[1], red[0], 12);

		// Typing: only the first characters show, then a cursor.
		spec.setRelativeStrokeWidth(0);
		// Only the first two characters are drawn, so the black ink ends left of the middle
		// column.
		Bitmap typing = new TextBitmapRenderer(spec).render(400, 30, 2);
		int[] typed = columns(typing, Color.BLACK);
		assertTrue(typed[2] > 0 && typed[1] < 200);
	}

	@Test
	public void bubbleBreaksLinesAndFramesTheText() {
		TextBubbles bubbles = new TextBubbles();
		assertTrue(bubbles.getIds().length > 0);
		TextSpec spec = spec("one two three four five six");
		spec.setBubbleId(11);
		spec.setBubbleColor(Color.YELLOW);
		Bitmap bubble = new TextBitmapRenderer(spec).render(RuntimeEnvironment.getApplication(), 300);
		assertEquals(300, bubble.getWidth());
		// Bubble 11 at width 300 gives a 300 by 150 image with over a thousand yellow fill pixels
		// around the black text.
		assertEquals(150, bubble.getHeight());
		assertTrue(columns(bubble, Color.YELLOW)[2] > 1000);
		assertTrue(columns(bubble, Color.BLACK)[2] > 0);
		assertNull(bubbles.getBubble(-5));

		// No text still gives an image.
		assertEquals(1, new TextBitmapRenderer(new TextSpec()).render(10, 10, -1).getWidth());
	}

	@Test
	public void fontCatalogLookupsAndSpecParcel() throws Exception {
		FontCatalog catalog = FontCatalog.getInstance();
		Typeface italic = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
		catalog.registerFont("Fancy", Collections.singletonMap(FontModifier.ITALIC, italic));
		// Fancy has only an italic face: bold italic falls back to it, bold gets null, and regular
		// is reported unsupported.
		assertSame(italic, catalog.getFont("Fancy", FontModifier.BOLD_ITALIC));
		assertNull(catalog.getFont("Fancy", FontModifier.BOLD));
		assertFalse(catalog.isModifierSupportedForFont("Fancy", FontModifier.REGULAR));
		assertTrue(catalog.isModifierSupportedForFont("default", FontModifier.BOLD));
		assertFalse(catalog.isModifierSupportedForFont("serif", FontModifier.BOLD));
		assertSame(Typeface.DEFAULT, catalog.getFont("unknown", FontModifier.REGULAR));
		assertEquals("Fancy", catalog.getFontNames().get(4));

		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fonts");
		dir.mkdirs();
		new File(dir, "My-Font.ttf").createNewFile();
		new File(dir, "notes.txt").createNewFile();
		catalog.loadExternalFonts(dir.getPath());
		// The empty My-Font.ttf is listed as My Font, while notes.txt is skipped.
		assertTrue(catalog.getFontNames().contains("My Font"));
		assertFalse(catalog.getFontNames().contains("notes.txt"));

		TextSpec spec = spec("parcel");
		spec.setFontModifier(FontModifier.BOLD_ITALIC);
		spec.setBubbleMirror(true);
		Parcel p = Parcel.obtain();
		spec.writeToParcel(p, 0);
		p.setDataPosition(0);
		TextSpec back = TextSpec.CREATOR.createFromParcel(p);
		assertEquals(spec, back);
		assertEquals(FontModifier.BOLD_ITALIC, back.getFontModifier());
		assertEquals(FontModifier.REGULAR, FontModifier.fromStableId("bogus"));
	}

	@Test
	public void ttfFullNameRead() throws Exception {
		File ttf = File.createTempFile("font", ".ttf");
		byte[] name = "Test Sans".getBytes("US-ASCII");
		ByteBuffer b = ByteBuffer.allocate(12 + 16 + 6 + 12 + name.length + 1);
		b.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
		// A 12-byte header declaring one table, then a 16-byte directory entry whose offset 28
		// points just past both. Its length covers the name table plus one trailing zero byte.
		b.putInt(0x6e616d65).putInt(0).putInt(28).putInt(6 + 12 + name.length + 1);
		// name table: format, one record, strings after the record
		b.putShort((short) 0).putShort((short) 1).putShort((short) 18);
		// One name record: platform 1, encoding 0, language 0, name id 4, the text length, and
		// offset 0 into strings that start 18 bytes in, after the 6-byte header and this 12-byte
		// record.
		b.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 4).putShort((short) name.length).putShort((short) 0);
		b.put(name);
		FileOutputStream out = new FileOutputStream(ttf);
		out.write(b.array());
		out.close();
		assertEquals("Test Sans", TtfAnalyzer.getInstance().getTtfFontName(ttf.getPath()));

		File notTtf = File.createTempFile("font", ".ttf");
		// A fresh temp file is empty, so null comes back instead of a name.
		assertNull(TtfAnalyzer.getInstance().getTtfFontName(notTtf.getPath()));
	}

	@Test
	public void downloadableFontFailsWithoutTheProvider() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		final int[] reason = {0};
		final CountDownLatch done = new CountDownLatch(1);
		DynamicFontDownloader.getInstance().requestDownload(c, "Lobster", DynamicFontDownloader.WEIGHT_REGULAR, false,
				new FontsContractCompat.FontRequestCallback() {
					@Override
					public void onTypefaceRetrieved(Typeface typeface) {
						done.countDown();
					}

					@Override
					public void onTypefaceRequestFailed(int r) {
						reason[0] = r;
						done.countDown();
					}
				});
		// Idles the main looper between 20 ms waits, up to 100 times, so a posted callback can run
		// and open the latch.
		for (int i = 0; i < 100 && done.getCount() > 0; i++) {
			done.await(20, TimeUnit.MILLISECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(FontsContractCompat.FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND, reason[0]);
		assertNull(DynamicFontDownloader.getInstance().requestFont(c, "Lobster", DynamicFontDownloader.WEIGHT_REGULAR, true));
	}
}
