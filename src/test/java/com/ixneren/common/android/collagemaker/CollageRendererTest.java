/*
 * Renders a two-hole collage to a bitmap and reads single pixels to check where each part lands:
 * the photos in their holes, the floating sticker, the background in the margin, the white hole
 * border, the frame over the edges and the corners cut by the background shape. The source images
 * are small PNGs written into the document directory, and the providers are anonymous instances
 * over static registries, with frames resolved to the written file. A second test checks the
 * static geometry helpers on their own.
 */
package com.ixneren.common.android.collagemaker;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageRendererTest {

	/**
	 * Writes a 100 × 100 PNG into dir: a solid colour, or, when frameEdge is not zero, a
	 * transparent image with a 4-pixel border in that colour (x or y in 0–3 or 96–99), in which
	 * case color has no effect.
	 */
	private static String png(File dir, String name, int color, int frameEdge) throws Exception {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		if (frameEdge != 0) {
			b.eraseColor(Color.TRANSPARENT);
			for (int x = 0; x < 100; x++) {
				for (int y = 0; y < 100; y++) {
					if (x < 4 || y < 4 || x > 95 || y > 95) {
						b.setPixel(x, y, frameEdge);
					}
				}
			}
		}
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void rendersHolesBorderBackgroundFrameAndShape() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File docDir = new File(c.getFilesDir(), "collage-doc");
		docDir.mkdirs();
		png(docDir, "red.png", Color.RED, 0);
		png(docDir, "green.png", Color.GREEN, 0);
		png(docDir, "yellow.png", Color.YELLOW, 0);
		final String framePath = png(docDir, "frame.png", 0, Color.MAGENTA);

		LayoutProvider.add(new Layout("r-halves", "classic", 1, false,
				Hole.newRectCorners(0, 0, 256, 512), Hole.newRectCorners(256, 0, 512, 512)));
		BackgroundShapeProvider.add("r-round", 1, 1f).setPath(BackgroundShapeProvider.createRoundedRect(0.2f));
		FrameProvider.add(new Frame("r-frame", 0.9f));
		LayoutProvider layouts = new LayoutProvider() {
		};
		BackgroundShapeProvider shapes = new BackgroundShapeProvider() {
		};
		FrameProvider frames = new FrameProvider() {
			public int getIconResourceId(Context context, String id) { return 0; }
			public int getImageResourceId(Context context, String id) { return 0; }
			public String getIconPath(Context context, String id) { return null; }
			public String getImagePath(Context context, String id) { return framePath; }
		};
		TextureProvider textures = new TextureProvider() {
		};
		StickerProvider stickers = new StickerProvider() {
			@Override
			public AssetUri getStickerAsset(Context context, String stickerId) { return null; }
		};

		Collage collage = new Collage("r-halves");
		Background background = new Background("r-round", Color.BLUE);
		background.setFrameId("r-frame");
		collage.setBackground(background);
		collage.setBorderColor(Color.WHITE);
		collage.setBorderWidthRatio(0.02f);
		collage.setMarginFactor(0.5f);
		// file: paths resolve against the document directory handed to renderImage, as the colour
		// checks below show.
		collage.addImageInHole(new Image(Image.TYPE_PHOTO, "file:red.png", null, .5f, .5f, 0, false, 0, 0));
		collage.addImageInHole(new Image(Image.TYPE_PHOTO, "file:green.png", null, .5f, .5f, 0, false, 0, 0));
		collage.addFloatingImage(new Image(Image.TYPE_STICKER, "file:yellow.png", null, .5f, .8f, .1f, false, 0, 1));

		final List<Integer> progress = new ArrayList<>();
		// Output is 400 × 400, so the left hole spans x 0–200 and the right one x 200–400.
		Bitmap out = new CollageRenderer().renderImage(c, collage, 400, 0, docDir.getPath(), layouts, shapes, frames, textures, stickers,
				new Callbacks.Callback<Integer>() {
					public void callback(Integer p) { progress.add(p); }
				});
		assertEquals(400, out.getWidth());
		assertEquals(400, out.getHeight());
		// Three images give progress steps at 1/3, 2/3 and 3/3 of 100, truncated to 33, 66 and
		// 100.
		assertEquals(Arrays.asList(33, 66, 100), progress);
		assertEquals(Color.RED, out.getPixel(110, 150));
		assertEquals(Color.GREEN, out.getPixel(290, 150));
		// The sticker is centred at (0.5, 0.8) of 400, which is (200, 320).
		assertEquals(Color.YELLOW, out.getPixel(200, 320));
		// The margin between the holes shows the background; the holes have a white border.
		assertEquals(Color.BLUE, out.getPixel(200, 100));
		// The white border is searched for between x 20 and 40 of row 150, inside the left hole's
		// edge region.
		assertTrue(columnHas(out, 150, Color.WHITE, 20, 40));
		// The frame sits on top at the edges; the shape clears the corners.
		assertEquals(Color.MAGENTA, out.getPixel(2, 200));
		// The rounded shape leaves the corner pixel outside it, so it stays transparent.
		assertEquals(Color.TRANSPARENT, out.getPixel(1, 1));
	}

	private static boolean columnHas(Bitmap b, int y, int color, int fromX, int toX) {
		for (int x = fromX; x <= toX; x++) {
			if (b.getPixel(x, y) == color) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void holeGeometry() {
		Hole left = Hole.newRectCorners(0, 0, 256, 512);
		Hole right = Hole.newRectCorners(256, 0, 512, 512);
		Hole far = Hole.newRectCorners(0, 0, 100, 100);
		List<Hole> holes = Arrays.asList(left, right);
		// Grabbing the right edge of the left hole finds the hole on the other side.
		assertEquals(new HashSet<>(Arrays.asList(0, 1)), CollageRenderer.getAdjacentHoles(holes, 0, 0.5f, 0.5f));
		// The far hole lies inside the left one's area but does not share its right edge, so only
		// index 0 is returned.
		assertEquals(Collections.singleton(0), CollageRenderer.getAdjacentHoles(Arrays.asList(left, far), 0, 0.5f, 0.5f));
		assertEquals(1f, CollageRenderer.getMarginScale(left, 0), 1e-6);
		assertTrue(CollageRenderer.getMarginScale(left, 1) < 1);
		Image image = new Image(Image.TYPE_PHOTO, "/a.png", null, .5f, .5f, .5f, false, 0, 0);
		// The expected radius is 100 × 0.1 × 0.5 = 5.
		assertEquals(100 * 0.1f * 0.5f, CollageRenderer.getRoundCornerRadius(image, 100, 0.5f), 1e-4);
	}
}
