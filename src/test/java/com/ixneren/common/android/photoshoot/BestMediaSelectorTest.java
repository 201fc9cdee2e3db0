/*
 * Builds photoshoots from fake photos and videos and checks which items
 * BestMediaSelector.selectMedia keeps for a requested count and set of media types. Photos carry
 * optional face areas whose extras give one score, eyesAndSmile, to all three keys. Videos get
 * their size and duration from metadata registered on Robolectric's ShadowMediaMetadataRetriever.
 * Results are compared by path, in the order of the returned photoshoot.
 */
package com.ixneren.common.android.photoshoot;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixneren.common.android.image.MediaInfo;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;
import com.ixneren.common.android.video.VideoAttributesCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BestMediaSelectorTest {
	/**
	 * Fixed base time. Item i is dated i times ten seconds before it, so a larger index means an
	 * older item.
	 */
	private static final long T0 = 1_600_000_000_000L;

	private static PhotoshootMediaInfo photo(int i, List<ImageAreaOfInterest2> faces) {
		return new PhotoshootMediaInfo("/p" + i + ".jpg", faces, T0 - i * 10_000L, "Camera", 0, 0, 0, MediaInfo.MediaType.IMAGE);
	}

	private static PhotoshootMediaInfo video(Context c, int i, long durationMs) {
		String path = "/v" + i + ".mp4";
		DataSource source = DataSource.toDataSource(c, Uri.parse(path));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
		// Each video is dated five seconds before index i would put it. With indexes 20 to 22 they
		// fall 205 to 225 seconds before T0, older than all eight photos, which span 0 to 70
		// seconds.
		return new PhotoshootMediaInfo(path, null, T0 - i * 10_000L - 5_000L, "Camera", 0, 0, 0, MediaInfo.MediaType.VIDEO);
	}

	private static List<ImageAreaOfInterest2> face(float eyesAndSmile) {
		String extras = "{\"lep\":" + eyesAndSmile + ",\"rep\":" + eyesAndSmile + ",\"sp\":" + eyesAndSmile + "}";
		return Collections.singletonList(new ImageAreaOfInterest2(0.1f, 0.1f, 0.3f, 0.3f, extras));
	}

	private static List<String> paths(Photoshoot p) {
		List<String> r = new ArrayList<>();
		for (PhotoshootMediaInfo m : p.getImageInfoList()) {
			r.add(m.getFullMediaUri());
		}
		return r;
	}

	@Test
	public void picksLongestVideosAndPhotosWithHappyFaces() {
		Context c = RuntimeEnvironment.getApplication();
		// Initialised before selectMedia handles the video items, with its storage under the app's
		// cache directory.
		VideoAttributesCache.init(c, new File(c.getCacheDir(), "video-attrs").getPath());
		List<PhotoshootMediaInfo> items = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			// Photos 2, 5 and 6 get faces scoring 1, 0.5 and 0; the other five photos have no face
			// list.
			items.add(photo(i, i == 2 ? face(1f) : i == 5 ? face(0.5f) : i == 6 ? face(0f) : null));
		}
		items.add(video(c, 20, 4000));
		items.add(video(c, 21, 9000));
		items.add(video(c, 22, 6000));
		Photoshoot shoot = new Photoshoot(items);
		shoot.setTitle("Sunday morning");

		// A fifth of five is one video, the longest; photos with faces, the happiest first.
		Photoshoot best = BestMediaSelector.selectMedia(shoot, 5, EnumSet.allOf(MediaInfo.MediaType.class));
		assertEquals("Sunday morning", best.getTitle());
		List<String> chosen = paths(best);
		assertEquals(5, chosen.size());
		// The oldest photo also gains from the gap before it; the photoshoot stays oldest first.
		assertEquals(Arrays.asList("/v21.mp4", "/p7.jpg", "/p6.jpg", "/p5.jpg", "/p2.jpg"), chosen);

		// Photos only.
		Photoshoot photos = BestMediaSelector.selectMedia(shoot, 8, EnumSet.of(MediaInfo.MediaType.IMAGE));
		assertEquals(8, photos.size());
		// Too few of the allowed types.
		assertNull(BestMediaSelector.selectMedia(shoot, 9, EnumSet.of(MediaInfo.MediaType.IMAGE)));
		// Nine images are asked of eight photos, and twelve items of eleven, so both calls return
		// null rather than a shorter photoshoot.
		assertNull(BestMediaSelector.selectMedia(shoot, 12, EnumSet.allOf(MediaInfo.MediaType.class)));
	}

	@Test
	public void photosOnlyTakesNoVideos() {
		Context c = RuntimeEnvironment.getApplication();
		VideoAttributesCache.init(c, new File(c.getCacheDir(), "video-attrs").getPath());
		List<PhotoshootMediaInfo> items = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			items.add(photo(i, null));
		}
		items.add(video(c, 20, 4000));
		items.add(video(c, 21, 9000));

		// Only IMAGE is allowed, so neither video may appear, even though the all-types call above
		// gives one of five places to a video.
		Photoshoot best = BestMediaSelector.selectMedia(new Photoshoot(items), 5, EnumSet.of(MediaInfo.MediaType.IMAGE));
		for (String path : paths(best)) {
			assertTrue(path, path.endsWith(".jpg"));
		}
	}
}
