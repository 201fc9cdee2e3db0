/*
 * Checks model classes under Robolectric. It covers Crop's JSON keys and path, Image rotation and
 * cloning, and the serialization and scaling of areas of interest. It also covers AssetUri
 * resource lookup, sticker defaults and tile animation, the static MovieAnimationStyleProvider
 * registry, and SoundFileInfo read from an Intent. Each test builds its own objects, and the one
 * shared state, the style registry, is cleared at the start and at the end of its test.
 */
package com.ixneren.common.android.media.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.media.SoundFileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void cropKeepsItsJsonKeysAndPath() {
		String path = Crop.createRectPath(200, 100);
		// A 200 by 100 rectangle is scaled by its width: half-width 0.5 and half-height 0.25,
		// centred on the origin.
		assertEquals("M -0.5 -0.25 L 0.5 -0.25 L 0.5 0.25 L -0.5 0.25 Z", path);
		Crop crop = new Crop(path, 0.4f, 0.6f, 2f, 90f);
		String json = new Gson().toJson(crop);
		// Each field's JSON name must appear literally in Gson's output.
		for (String key : new String[] { "\"path\"", "\"cx\"", "\"cy\"", "\"scale\"", "\"rotate\"" }) {
			assertTrue(json, json.contains(key));
		}
		Crop read = new Gson().fromJson(json, Crop.class);
		assertEquals(crop, read);
		assertNotNull(read.getGeneralPath());
		// The parsed path is built once, and the same object is returned on later calls.
		assertSame(read.getGeneralPath(), read.getGeneralPath());
		assertEquals(crop, crop.clone());
	}

	@Test
	public void imageMovesAndClones() {
		Image image = new Image(Image.TYPE_PHOTO, "/a.jpg", "1", 0);
		assertFalse(image.wasMovedManually());
		image.setRotate(370);
		// 370 degrees wraps to 10.
		assertEquals(10, image.getRotate(), 0.001);
		// -540 wraps to 180; the true argument marks a manual move, which the clone keeps.
		image.setRotate(-540, true);
		assertEquals(180, image.getRotate(), 0.001);
		assertTrue(image.wasMovedManually());
		image.setCenterXRatio(Float.NaN);
		// NaN is replaced by the centre, 0.5.
		assertEquals(0.5f, image.getCenterXRatio(), 0.001);
		Image clone = image.clone();
		assertTrue(clone.wasMovedManually());
		assertEquals(image.getRotate(), clone.getRotate(), 0);
	}

	@Test
	public void areasOfInterestSerializeAndScale() throws Exception {
		ImageAreaOfInterest area = new ImageAreaOfInterest(0.1f, 0.2f, 0.3f, 0.4f);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(area);
		Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(area, read);
		assertEquals(0.3f, area.toRectF().right, 0);

		List<ImageAreaOfInterest2> rel = ImageAreaOfInterest2.toRelative(
				Arrays.asList(new ImageAreaOfInterest2(50, 20, 150, 80, "lep")), 200, 100);
		assertEquals(new ImageAreaOfInterest2(0.25f, 0.2f, 0.75f, 0.8f, "lep"), rel.get(0));
	}

	@Test
	public void assetUrisFindResourcesByName() {
		AssetUri drawable = AssetUri.fromDrawable("gallery_missing_thumbnail");
		assertTrue(drawable.isFromResources());
		// The drawable's id is found by its name in the library's resources.
		assertEquals(R.drawable.gallery_missing_thumbnail, drawable.getResourceId(RuntimeEnvironment.getApplication()));
		assertEquals("gallery_missing_thumbnail", AssetUri.fromAssetUriString(drawable.toString()).getName());
		AssetUri external = AssetUri.fromExternal("/sdcard/a.png");
		assertTrue(external.isExternal());
		// An external file and an unknown raw name both give the id 0.
		assertEquals(0, external.getResourceId(RuntimeEnvironment.getApplication()));
		assertEquals(0, AssetUri.fromRaw("no_such_sound").getResourceId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void stickersTakeDefaultsAndAnimate() {
		FacepartSticker beard = new FacepartSticker("b", AssetUri.fromDrawable("b"), null, null, "BEARD");
		// The facepart type comes from its name, and BEARD takes KEEP_COLOR_VARY_BRIGHTNESS as its
		// colorize mode; a name that is not a type, such as WINGS, gives UNKNOWN.
		assertEquals(FacepartSticker.FacepartType.BEARD, beard.getFacepartType());
		assertEquals(Sticker.ColorizeMode.KEEP_COLOR_VARY_BRIGHTNESS, beard.getColorizeMode());
		assertEquals(FacepartSticker.FacepartType.UNKNOWN,
				new FacepartSticker("x", AssetUri.fromDrawable("x"), 0.2f, null, "WINGS").getFacepartType());

		AnimatedSticker a = new AnimatedSticker("a", AssetUri.fromDrawable("a"), null, null, 4, 10, 10, 1000, "ROUND_TRIP", 0,
				null, null, null, 4, 10, 10, 1000, "LOOP", null, null, false, false);
		long now = System.currentTimeMillis();
		// 6 round-trip steps a second: 0 1 2 3 2 1; the preview loops 0 1 2 3
		assertEquals(2, a.getTilePosition(now - 680, false));
		// The round trip's 680 ms falls on step 4 at six steps a second, which is tile 2. The
		// looped preview's 510 ms falls on step 2 at four steps a second, also tile 2.
		assertEquals(2, a.getTilePosition(now - 510, true));
		Bitmap tiles = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		tiles.eraseColor(Color.RED);
		tiles.setPixel(15, 15, Color.BLUE);
		// The 20 by 20 sheet splits into 10 by 10 tiles, and tile 3 is the lower right one, so its
		// pixel (5, 5) is the sheet's only blue pixel at (15, 15).
		assertEquals(Color.BLUE, a.getTileBitmap(tiles, 3).getPixel(5, 5));
	}

	@Test
	public void movieAnimationStylesAreRegisteredOncePerId() {
		MovieAnimationStyleProvider.clear();
		MovieAnimationStyle fade = () -> "fade";
		MovieAnimationStyleProvider.add(fade);
		try {
			// A second style with the same id is rejected, even though it is a different object.
			MovieAnimationStyleProvider.add(() -> "fade");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Any instance reads the static registry that add fills.
		MovieAnimationStyleProvider provider = new MovieAnimationStyleProvider() {
		};
		assertEquals(1, provider.size());
		assertSame(fade, provider.getAnimation("fade"));
		// A style can be found by its id or by its position.
		assertSame(fade, provider.getAnimation(0));
		assertNull(provider.getAnimation("zoom"));
		MovieAnimationStyleProvider.clear();
		assertTrue(MovieAnimationStyleProvider.isEmpty());
	}

	@Test
	public void soundFileInfoComesFromTheIntent() {
		Intent intent = new Intent().putExtra(SoundFileInfo.RETURN_VALUE_DURATION_MS, 1500)
				.putExtra(SoundFileInfo.RETURN_VALUE_FULL_PATH, "/s.mp3").putExtra(SoundFileInfo.RETURN_VALUE_TITLE, "Song");
		SoundFileInfo info = SoundFileInfo.get(intent);
		assertEquals(1500, info.getDurationMs());
		assertEquals("/s.mp3", info.getFullPath());
		assertEquals("Song", info.getTitle());
		assertNull(SoundFileInfo.get(null));
	}
}
