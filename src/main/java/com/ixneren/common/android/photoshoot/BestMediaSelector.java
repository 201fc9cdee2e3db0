/*
 * Picks a fixed number of items from a Photoshoot and returns a clone holding only those, newest
 * first. selectMedia splits the items by type and chooses counts, giving videos about a fifth of
 * the slots. It then passes each group to selectVideos, which keeps the longest clips, or to
 * selectPhotos, which ranks photos by faces, eye and smile scores and the time gap to the previous
 * photo. Both helpers throw when asked for more than they hold, so the counts must stay within
 * each group's size.
 */
package com.ixneren.common.android.photoshoot;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.SortedList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixneren.common.MultiBenchmark;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.image.MediaInfo;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;
import com.ixneren.common.android.video.VideoAttributesCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestMediaSelector {

	private static final String TAG = "BestMediaSelector";

	/**
	 * Returns null when the allowed types together hold fewer than imageCount items. It also
	 * returns null if cloning fails.
	 */
	@Nullable
	public static Photoshoot selectMedia(Photoshoot photoshoot, int imageCount, EnumSet<MediaInfo.MediaType> mediaType) {
		MultiBenchmark multiBenchmark = new MultiBenchmark("selectMedia");
		List<PhotoshootMediaInfo> allItems = photoshoot.getImageInfoList();

		multiBenchmark.mark("selection");

		List<PhotoshootMediaInfo> videos = getMediaOfType(allItems, MediaInfo.MediaType.VIDEO);
		List<PhotoshootMediaInfo> photos = getMediaOfType(allItems, MediaInfo.MediaType.IMAGE);

		int totalAllowed = 0;
		if (mediaType.contains(MediaInfo.MediaType.IMAGE)) {
			totalAllowed += photos.size();
		}
		if (mediaType.contains(MediaInfo.MediaType.VIDEO)) {
			totalAllowed += videos.size();
		}

		if (totalAllowed < imageCount) {
			Log.w(TAG, String.format("Not enough media: needs: %d got: %d", imageCount, allItems.size()));
			return null;
		}

		// Videos get round(20%) of the slots, capped by what exists and is allowed. Photos fill
		// the rest up to their count, and any shortfall goes back to videos. With 10 slots, 5
		// videos and 20 photos: videos min(2,5)=2, photos min(8,20)=8, videos 10-8=2. With only 3
		// photos: photos 3, videos 7. The total check above guarantees those 7 exist when both
		// types are allowed.
		int videosToTake = Math.min(Math.round(imageCount * 0.2f), mediaType.contains(MediaInfo.MediaType.VIDEO) ? videos.size() : 0);
		int photosToTake = Math.min(imageCount - videosToTake, mediaType.contains(MediaInfo.MediaType.IMAGE) ? photos.size() : 0);
		videosToTake = imageCount - photosToTake;

		Log.d(TAG, String.format("Choosing %d videos [have: %d] and %d photos [have: %d]", videosToTake, videos.size(), photosToTake, photos.size()));

		multiBenchmark.mark("selectVideos");
		List<PhotoshootMediaInfo> selectedVideos = selectVideos(videos, videosToTake);

		multiBenchmark.mark("selectPhotos");
		List<PhotoshootMediaInfo> selectedPhotos = selectPhotos(photos, photosToTake);

		multiBenchmark.mark("merge");
		List<PhotoshootMediaInfo> mergedList = new ArrayList<>(photoshoot.size());
		mergedList.addAll(selectedPhotos);
		mergedList.addAll(selectedVideos);

		// Sorts newest first by dateTaken, interleaving photos and videos. It compares the longs
		// directly rather than subtracting them.
		Collections.sort(mergedList, new Comparator<PhotoshootMediaInfo>() {
			@Override
			public int compare(PhotoshootMediaInfo o1, PhotoshootMediaInfo o2) {
				long c1 = o2.getDateTaken();
				long c2 = o1.getDateTaken();
				return c1 < c2 ? -1 : (c1 == c2 ? 0 : 1);
			}
		});

		try {
			Photoshoot shoot = (Photoshoot) photoshoot.clone();
			// mergedList already holds photosToTake + videosToTake = imageCount items, so subList
			// keeps all of them, as a view backed by mergedList.
			shoot.setImageInfoList(mergedList.subList(0, imageCount));
			return shoot;
		} catch (CloneNotSupportedException e) {
			Log.debugAssert("will never happen.");
		} finally {
			// Runs on both the normal return and the clone failure, so the timing is logged on
			// every exit.
			Log.d(TAG, "took: " + multiBenchmark.end().toString());
		}
		return null;
	}

	/**
	 * Keeps the imageCount longest videos. A clip whose duration can't be read counts as 0 and
	 * sorts last. When every video is needed, the input is returned unsorted; otherwise the result
	 * is a subList view of the sorted copy.
	 */
	@NonNull
	private static List<PhotoshootMediaInfo> selectVideos(List<PhotoshootMediaInfo> mediaList, int imageCount) {
		List<PhotoshootMediaInfo> list = getMediaOfType(mediaList, MediaInfo.MediaType.VIDEO);

		if (list.size() < imageCount) {
			throw new IllegalStateException(String.format("Not enough videos exist. found: %d, need: %d", list.size(), imageCount));
		}

		if (imageCount == 0) {
			return new ArrayList<>();
		}
		if (list.size() == imageCount) {
			return mediaList;
		}

		Collections.sort(list, new Comparator<PhotoshootMediaInfo>() {
			@Override
			public int compare(PhotoshootMediaInfo o1, PhotoshootMediaInfo o2) {
				long c1 = 0;
				long c2 = 0;
				try {
					c1 = VideoAttributesCache.getInstance().getDurationMS(o1.getFullMediaUri());
				} catch (IOException e) {
					Log.e(TAG, "Error getting duration: " + o1.getFullMediaUri());
				}
				try {
					c2 = VideoAttributesCache.getInstance().getDurationMS(o2.getFullMediaUri());
				} catch (IOException e) {
					Log.e(TAG, "Error getting duration: " + o2.getFullMediaUri());
				}
				// Descending by duration: -1 when o1 is longer.
				return c2 < c1 ? -1 : (c1 == c2 ? 0 : 1);
			}
		});

		return list.subList(0, imageCount);
	}

	/**
	 * Ranks every photo and returns the imageCount highest. As in selectVideos, a count of 0 gives
	 * a new empty list and needing every photo returns the input unchanged. Photos are ranked in
	 * input order, so the time gap is measured against the preceding photo in that order.
	 */
	@NonNull
	private static List<PhotoshootMediaInfo> selectPhotos(List<PhotoshootMediaInfo> mediaList, int imageCount) {
		Log.logMethodStart();
		List<PhotoshootMediaInfo> list = getMediaOfType(mediaList, MediaInfo.MediaType.IMAGE);
		if (list.size() < imageCount) {
			throw new IllegalStateException(String.format("Not enough photos exist. found: %d, need: %d", list.size(), imageCount));
		}

		if (imageCount == 0) {
			return new ArrayList<>();
		}
		if (list.size() == imageCount) {
			return mediaList;
		}

		Gson gson = new Gson();

		Map<PhotoshootMediaInfo, Double> imageRank = new HashMap<>();

		long lastPhotoTakenTime = 0;
		for (PhotoshootMediaInfo pinfo : mediaList) {
			List<ImageAreaOfInterest2> faceRects = pinfo.getFaceRects();
			double factor;
			if (faceRects != null && faceRects.size() > 0) {
				// Evaluates as (1 / faces) + 1: one face gives 2 and two faces give 1.5, so fewer
				// faces weigh more and any face still beats none, which scores 1.
				double faceFactor = 1d / faceRects.size() + 1;

				float f = 1;
				for (ImageAreaOfInterest2 faceRect : faceRects) {
					String extrsStr = faceRect.getExtras();
					Map<String, Float> extrs = getExtrasMap(gson, extrsStr);
					// Only extras maps with exactly three entries count. lep, rep and sp are each
					// clamped at 0, their mean is added to 1, and the best face sets f. For lep
					// 0.9, rep 0.9 and sp 0.6 that is 1 + 2.4/3 = 1.8.
					if (extrs != null && extrs.size() == 3) {
						float eyeDistanceFactor = Math.max(0, extrs.get("lep"));
						float eyeDistanceFactor2 = Math.max(0, extrs.get("rep"));
						float smilingFactor = Math.max(0, extrs.get("sp"));

						float myFactor = (1 +
										(eyeDistanceFactor +
												eyeDistanceFactor2 +
												smilingFactor) / 3);
						if (myFactor > f) {
							f = myFactor;
						}
					}
				}

				factor = faceFactor * f;
			} else {
				factor = 1;
			}

			// Multiplies by the gap to the previous photo divided by 3000 and clamped to 1..4, in
			// dateTaken's units. One face scoring 1.8 with a gap of 6000 ranks 2 × 1.8 × 2 = 7.2.
			// The first photo is measured against 0, so it usually gets the full 4.
			factor *= Math.max(Math.min(4, Math.abs(((double) pinfo.getDateTaken() - lastPhotoTakenTime) / 3000d)), 1);
			lastPhotoTakenTime = pinfo.getDateTaken();
			imageRank.put(pinfo, factor);
		}

		// sort all by "most interesting rank".


		SortedList<PhotoshootMediaInfo> sortedList = new SortedList<>(PhotoshootMediaInfo.class, new Sorter(imageRank));

		// Sorter keeps the list in descending rank, so the loop below copies the top imageCount
		// photos.
		sortedList.addAll(mediaList);

		List<PhotoshootMediaInfo> result = new ArrayList<>(imageCount);
		for (int i = 0; i < imageCount; i++) {
			result.add(sortedList.get(i));
		}

		return result;

	}

	/**
	 * Parses one face's extras JSON into name-to-float entries.
	 */
	private static Map<String, Float> getExtrasMap(Gson gson, String extras) {
		Map<String, Float> extrs = gson.fromJson(extras, new TypeToken<Map<String, Float>>() {
		}.getType());
		return extrs;
	}

	/**
	 * Builds a new list of the items of one type in input order; the input list is left
	 * unmodified.
	 */
	private static List<PhotoshootMediaInfo> getMediaOfType(List<PhotoshootMediaInfo> mediaList, MediaInfo.MediaType mediaType) {
		List<PhotoshootMediaInfo> list = new ArrayList<>(mediaList.size());
		for (PhotoshootMediaInfo item : mediaList) {
			if (item.getMediaType() == mediaType) {
				list.add(item);
			}
		}
		return list;
	}


	/**
	 * SortedList callback ordering photos by descending rank from the shared map. Every item added
	 * must have a rank, which selectPhotos ensures by ranking all of mediaList before adding it.
	 * The change hooks are empty because the list is only read back by index, and item identity
	 * uses equals.
	 */
	static class Sorter extends SortedList.Callback<PhotoshootMediaInfo> {
		private final Map<PhotoshootMediaInfo, Double> imageRank;

		public Sorter(Map<PhotoshootMediaInfo, Double> imageRank) {
			this.imageRank = imageRank;
		}

		@Override
		public int compare(PhotoshootMediaInfo o1, PhotoshootMediaInfo o2) {
			return imageRank.get(o2).compareTo(imageRank.get(o1));
		}

		@Override
		public void onInserted(int position, int count) {

		}

		@Override
		public void onRemoved(int position, int count) {

		}

		@Override
		public void onMoved(int fromPosition, int toPosition) {

		}

		@Override
		public void onChanged(int position, int count) {

		}

		@Override
		public boolean areContentsTheSame(PhotoshootMediaInfo oldItem, PhotoshootMediaInfo newItem) {
			return oldItem.equals(newItem);
		}

		@Override
		public boolean areItemsTheSame(PhotoshootMediaInfo item1, PhotoshootMediaInfo item2) {
			return item1.equals(item2);
		}

	}
}
