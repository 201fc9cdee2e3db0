/*
 * Checks bitmap filters, warps, brushes and zooming on a 40 x 40 bitmap whose columns 0 to 19 are
 * black and 20 to 39 white, so each effect shows up as a move or a softening of the edge at x 20.
 * Each test builds its own bitmaps, so filters that change a bitmap in place cannot affect other
 * tests. The grid warp is described by two WarpGrid instances, source and target, which
 * GridWarpFilter maps between. Zooming goes through ZoomableImageSourceAndroid wrapped around
 * ImageSourceAndroid.
 */
package com.ixneren.common.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixneren.common.android.media.BitmapBlur;
import com.ixneren.common.android.media.DrawingBrushServices;
import com.ixneren.common.android.media.model.DrawingBrush;
import com.ixneren.common.image.ImageSource;
import com.ixneren.common.image.ZoomableImageSource;
import com.ixneren.common.math.Point2F;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Filters on a 40 x 40 bitmap, black on the left half and white on the right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelFiltersTest {

	/**
	 * Fills the whole bitmap black, then paints columns 20 to 39 white row by row.
	 */
	static Bitmap halves() {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		for (int y = 0; y < 40; y++) {
			for (int x = 20; x < 40; x++) {
				b.setPixel(x, y, Color.WHITE);
			}
		}
		return b;
	}

	@Test
	public void blurSoftensTheEdgeOnly() {
		Bitmap b = halves();
		// The blur changes b in place. With radius 3, columns 19 and 20 turn grey, while pixels 15
		// px from the edge keep their pure colours.
		new BitmapBlur(b).blur(3);
		int left = Color.red(b.getPixel(19, 20)), right = Color.red(b.getPixel(20, 20));
		assertTrue(left > 40 && left < 128 && right > 128 && right < 215);
		assertEquals(Color.BLACK, b.getPixel(5, 20));
		assertEquals(Color.WHITE, b.getPixel(35, 20));
	}

	@Test
	public void gridWarpMovesPixelsWithTheGrid() {
		// 5 x 5 nodes over 40 px put neighbouring nodes 10 px apart, so the middle node, index 2 *
		// 5 + 2, sits at x 20, on the edge.
		WarpGrid src = new WarpGrid(5, 5, 40, 40), dst = new WarpGrid(5, 5, 40, 40);
		// A grid whose nodes have not moved reports no modified rectangle.
		assertNull(dst.getModifiedRect());
		// the middle node moves 8 px to the right, and the edge with it
		dst.movePoint(2, 2, 8, 0);
		android.graphics.Rect changed = dst.getModifiedRect();
		// The changed area runs from x 10 to x 30, the neighbouring nodes on either side of the
		// moved one.
		assertEquals(10, changed.left);
		assertEquals(30, changed.right);
		// At row 20 the edge now lies near x 28, so x 24 turns black. Near the top row, whose
		// nodes did not move, x 24 stays white, and x 5 lies outside the changed area.
		Bitmap out = new GridWarpFilter(src, dst).filter(halves(), null);
		assertEquals(Color.BLACK, out.getPixel(24, 20));
		assertEquals(Color.WHITE, out.getPixel(24, 2));
		assertEquals(Color.BLACK, out.getPixel(5, 20));

		WarpGrid half = new WarpGrid(5, 5, 40, 40);
		// Halfway between the source node at 20 and the target node at 28: 20 + 0.5 * 8 = 24.
		src.lerp(0.5f, dst, half);
		assertEquals(24, half.xGrid[2 * 5 + 2], 0.001);
		half.reset();
		assertEquals(20, half.xGrid[2 * 5 + 2], 0.001);

		// pulling drags nodes near the finger towards the target
		WarpGrid pulled = new WarpGrid(5, 5, 40, 40);
		// Pulling from (20, 20) towards (30, 20) moves the middle node right, while the node at
		// index 2 * 5, on the left border at x 0, stays put.
		pulled.pull(20, 20, 30, 20);
		assertTrue(pulled.xGrid[2 * 5 + 2] > 20);
		assertEquals(0, pulled.xGrid[2 * 5], 0.001);
	}

	@Test
	public void triangleWarpMapsQuads() {
		TriangleWarpFilter f = new TriangleWarpFilter();
		// the right half's quad is drawn 10 px further left
		f.addQuad(new Point2F(0, 0), new Point2F(40, 0), new Point2F(40, 40), new Point2F(0, 40),
				new Point2F(-10, 0), new Point2F(30, 0), new Point2F(30, 40), new Point2F(-10, 40));
		// The source edge at x 20 lands at x 10 in the output, so x 8 stays black and x 12 turns
		// white.
		Bitmap out = f.filter(halves(), null);
		assertEquals(Color.BLACK, out.getPixel(8, 20));
		assertEquals(Color.WHITE, out.getPixel(12, 20));
	}

	@Test
	public void brushesPaintEraseAndCopy() {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		Canvas c = new Canvas(b);
		// With a size of 100 for the services, a brush of size 0.1 gets a head bitmap 20 px wide,
		// as the assert shows.
		DrawingBrushServices services = new DrawingBrushServices(100);
		DrawingBrush circle = new DrawingBrush(DrawingBrush.TYPE_CIRCLE, 0.1f);
		circle.setColor(Color.RED);
		Bitmap head = services.createBrushHeadBitmap(circle);
		assertEquals(20, head.getWidth());
		// The head is centred on (30, 30). (30, 45) lies 15 px away, beyond the head's half-width
		// of 10, so it stays white.
		services.draw(b, c, 30, 30, circle, head);
		assertEquals(Color.RED, b.getPixel(30, 30));
		assertEquals(Color.WHITE, b.getPixel(30, 45));

		DrawingBrush diagonal = new DrawingBrush(DrawingBrush.TYPE_DIAGONAL, 0.1f);
		diagonal.setColor(Color.BLUE);
		services.draw(b, c, 70, 70, diagonal, services.createBrushHeadBitmap(diagonal));
		// a thin soft stroke: blue over the white
		assertTrue(Color.red(b.getPixel(70, 70)) < 128 && Color.blue(b.getPixel(70, 70)) == 255);
		assertEquals(Color.WHITE, b.getPixel(70, 80));

		DrawingBrush eraser = new DrawingBrush(DrawingBrush.TYPE_ERASER, 0.1f);
		// The eraser leaves fully transparent pixels where the red circle was.
		services.draw(b, c, 30, 30, eraser, services.createBrushHeadBitmap(eraser));
		assertEquals(Color.TRANSPARENT, b.getPixel(30, 30));

		// the copy eraser paints back from another bitmap at the same place
		Bitmap original = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		original.eraseColor(Color.GREEN);
		DrawingBrush copy = new DrawingBrush(DrawingBrush.TYPE_ERASER_COPY_SOURCE, 0.1f);
		copy.setColor(Color.BLACK);
		// The first argument here is the green bitmap, not b, while the canvas still draws into b.
		// The copy brush takes its pixels from that bitmap, so b turns green at (70, 70) although
		// the brush colour is black.
		services.draw(original, c, 70, 70, copy, services.createBrushHeadBitmap(copy));
		assertEquals(Color.GREEN, b.getPixel(70, 70));
	}

	@Test
	public void zoomsIntoTheBitmap() {
		ZoomableImageSource image = new ZoomableImageSourceAndroid(new ImageSourceAndroid(halves()));
		assertEquals(40, image.getWidth());
		// twice as large around the edge between the halves
		ZoomableImageSource zoomed = image.getZoomedImage(40, 40, 20, 20, 2f);
		ImageSource pixels = zoomed.getImage();
		assertEquals(Color.BLACK, pixels.getPixel(10, 20));
		assertEquals(Color.WHITE, pixels.getPixel(30, 20));
		assertEquals(0.5f, zoomed.getRatioX(20), 0.03);
		assertEquals(0.25f, zoomed.getRatioX(0), 0.03);
		// a zoom of the zoom is rendered from the original
		assertNotEquals(Color.BLACK, zoomed.getZoomedImage(40, 40, 30, 20, 2f).getImage().getPixel(20, 20));
		// An image source wrapping a null bitmap reports a width of 0.
		assertEquals(0, new ImageSourceAndroid(null).getWidth());
	}
}
