/*
 * Covers the collage model and its provider registries: hole geometry, layout, texture, frame,
 * shape and sound lookup by id, and deep copies of layouts and collages. Registrations go through
 * static add methods and are read back through anonymous provider instances. Since the registries
 * are static, entries from other tests can be present, so counts are checked with bounds or
 * differences rather than exact totals.
 */
package com.ixneren.common.android.collagemaker;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.media.model.Sound;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageModelTest {

	@Test
	public void layoutsAndCollageLookups() {
		// Hole corners are given on a 512 scale and stored as fractions: the centre x is 128 / 512
		// = 0.25 and the width is 256 / 512 = 0.5.
		Hole left = Hole.newRectCorners(0, 0, 256, 512);
		assertEquals(0.25f, left.getCenterX(), 1e-6);
		assertEquals(0.5f, left.getWidth(), 1e-6);
		Hole circle = Hole.newCircle(256, 256, 128);
		// A radius of 128 gives a height of 256 / 512 = 0.5.
		assertEquals(0.5f, circle.getHeight(), 1e-6);
		Hole hex = Hole.newHexagonH(256, 256, 100);
		// A radius of 100 gives a width of 200 / 512.
		assertEquals(200 / 512f, hex.getWidth(), 1e-5);
		assertEquals(12, hex.getPoints().length);

		Layout two = new Layout("m-two", "classic", 1, false, left, Hole.newRectCorners(256, 0, 512, 512));
		Layout twoFun = new Layout("m-two-fun", "fun", 2, true, circle, hex);
		// The layout built without the number and flag arguments is not listed by getLayouts(2),
		// though it is registered.
		Layout hidden = new Layout("m-two-hidden", "classic", circle, hex);
		Layout three = new Layout("m-three", "classic", 3, false, left, circle, hex);
		for (Layout l : Arrays.asList(two, twoFun, hidden, three)) {
			LayoutProvider.add(l);
		}
		// A second layout under the same id is added, yet lookup still returns the first one.
		LayoutProvider.add(new Layout("m-two", "other", 9, false, circle));
		LayoutProvider layouts = new LayoutProvider() {
		};
		assertSame(two, layouts.getLayout("m-two"));
		assertTrue(layouts.getLayouts(2).containsAll(Arrays.asList(two, twoFun)));
		assertFalse(layouts.getLayouts(2).contains(hidden));
		assertEquals(Arrays.asList(twoFun), layouts.getLayouts(2, "fun"));
		// At least three because the registry may also hold layouts from other tests.
		assertTrue(layouts.getMaximalNumberOfHoles() >= 3);
		assertTrue(two.supportsHoleOverrides());
		assertFalse(twoFun.supportsHoleOverrides());

		Collage collage = new Collage("m-two");
		// A collage names its layout by id, so lookup finds the registered instance.
		assertSame(two, layouts.getLayout(collage));
		// Once the collage holds its own clone, lookup returns that copy, with holes separate from
		// the registered layout's.
		collage.setLayout(three.clone());
		assertEquals("m-three", layouts.getLayout(collage).getId());
		assertNotSame(three.getHoles().get(0), layouts.getLayout(collage).getHoles().get(0));

		collage.setTitle("Trip");
		collage.setBorderColor(Color.RED);
		collage.setBackground(new Background("shape1", Color.BLUE));
		collage.addImageInHole(new Image(Image.TYPE_PHOTO, "/a.jpg", null, 0));
		Collage copy = collage.clone();
		assertEquals("Trip", copy.getTitle());
		assertEquals(Color.RED, copy.getBorderColor());
		assertEquals(collage.getBackground(), copy.getBackground());
		assertEquals(collage.getImagesInHoles(), copy.getImagesInHoles());
		// The clone copies each image in its holes rather than sharing them.
		assertNotSame(collage.getImagesInHoles().get(0), copy.getImagesInHoles().get(0));
		copy.getBackground().setColor(Color.GREEN);
		// Changing the copy's background leaves the original's unchanged, so the background is
		// copied as well.
		assertNotEquals(collage.getBackground(), copy.getBackground());
	}

	@Test
	public void texturesFramesShapesAndSounds() {
		TextureProvider.add(new Texture("m-wood", 11));
		// The duplicate id is added, but lookup keeps returning the first texture's image, 11.
		TextureProvider.add(new Texture("m-wood", 12));
		TextureProvider.add(new Texture("m-secret", 0.5f, true));
		TextureProvider textures = new TextureProvider() {
		};
		assertEquals(11, textures.getTexture(null, "m-wood").getImageResId());
		assertNotNull(textures.getTexture(null, "m-secret"));
		// The texture registered with the true flag is found by id but left out of the full list.
		assertFalse(textures.getAllTextures(null).contains(textures.getTexture(null, "m-secret")));

		FrameProvider.add(new Frame("m-gold", 0.8f, 21, 22));
		// As with textures, the first frame registered under the id wins, so the ratio stays 0.8.
		FrameProvider.add(new Frame("m-gold", 0.5f, 23, 24));
		FrameProvider frames = new FrameProvider() {
			public int getIconResourceId(Context c, String id) { return 0; }
			public int getImageResourceId(Context c, String id) { return 0; }
			public String getIconPath(Context c, String id) { return null; }
			public String getImagePath(Context c, String id) { return null; }
		};
		assertEquals(0.8f, frames.getFrame("m-gold").getInnerWidthRatio(), 0);
		// Lookup by id and by list index return the same frame.
		assertSame(frames.getFrame("m-gold"), frames.getFrame(frames.getFrames().indexOf(frames.getFrame("m-gold"))));

		int before = BackgroundShapeProvider.getIconIds().length;
		BackgroundShape heart = BackgroundShapeProvider.add("m-heart", 31, 0.7f);
		// A shape registered with icon 0 adds no icon, so the count grows by one and 31 comes
		// last, though the shape can still be looked up.
		BackgroundShapeProvider.add("m-hidden", 0, 0.7f);
		int[] icons = BackgroundShapeProvider.getIconIds();
		assertEquals(before + 1, icons.length);
		assertEquals(31, icons[icons.length - 1]);
		BackgroundShapeProvider shapes = new BackgroundShapeProvider() {
		};
		assertSame(heart, shapes.getBackgroundShape("m-heart"));
		assertNotNull(shapes.getBackgroundShape("m-hidden"));
		RectF bounds = new RectF();
		BackgroundShapeProvider.createRoundedRect(0.1f).computeBounds(bounds, true);
		// The rounded rectangle path spans the unit square.
		assertEquals(new RectF(0, 0, 1, 1), bounds);

		SoundProvider.add(new Sound("m-beat", "Beat", null, 1000, new int[] {0, 500}, false));
		SoundProvider sounds = new SoundProvider() {
			public String getSoundPath(Context c, String id) { return null; }
		};
		assertEquals("Beat", sounds.getSound("m-beat").getTitle());
	}
}
