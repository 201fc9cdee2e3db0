/*
 * Walks a photo cursor and a video cursor, each already sorted newest first, as one merged
 * sequence that is also newest first, turning each row into a PhotoshootMediaInfo. Each cursor
 * keeps one row read ahead, in nextPhoto or nextVideo. get returns the newer of the two, and
 * moveToNext replaces exactly that one by reading the next row from its cursor. Callers must call
 * moveToFirst before get or moveToNext, then loop until isAfterLast, since position counts the
 * items consumed against the combined row count. close releases both cursors.
 */
package com.ixneren.common.android.photoshoot;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixneren.common.android.image.MediaInfo;
import com.ixneren.common.android.video.VideoAttributesCache;

import java.io.IOException;

/**
 * Merge cursors for photo and video in descending time order. Assumes both cursors are also sorted in descending time order
 */
class PhotoVideoDescendingDateCursorsMerger {
    private final Context context;

    /**
     * Slot numbers into the two-element column index arrays below, one slot per cursor.
     */
    private final int PHOTO_CURSOR = 0;
    private final int VIDEO_CURSOR = 1;

    private final Cursor photoCursor;
    private final Cursor videoCursor;
    private final int count;
    /**
     * Stays -1 until moveToFirst finds a row. It is then 0 for the first merged item and reaches
     * count once both cursors are exhausted.
     */
    private int position = -1;

    /**
     * Rows read ahead. Null means that cursor has run out of rows or has not been started.
     */
    private PhotoshootMediaInfo nextVideo = null;
    private PhotoshootMediaInfo nextPhoto = null;

    private int[] dataIndex = new int[2];
    /**
     * Only the photo slot of orientationIndex is filled, because video orientation comes from
     * VideoAttributesCache rather than a column.
     */
    private int[] orientationIndex = new int[2];
    private int[] bucketNameIndex = new int[2];
    private int[] dateTakenIndex = new int[2];
    private int[] longitudeIndex = new int[2];
    private int[] latitudeIndex = new int[2];

    PhotoVideoDescendingDateCursorsMerger(Context context, @NonNull Cursor photoCursor, @NonNull Cursor videoCursor) {
        this.context = context.getApplicationContext();

        this.photoCursor = photoCursor;
        this.videoCursor = videoCursor;
        // getColumnIndexOrThrow throws if a column is missing, so both cursors must be queried
        // with every column read here.
        dataIndex[PHOTO_CURSOR] = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        orientationIndex[PHOTO_CURSOR] = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
        bucketNameIndex[PHOTO_CURSOR] = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        dateTakenIndex[PHOTO_CURSOR] = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
        longitudeIndex[PHOTO_CURSOR] = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
        latitudeIndex[PHOTO_CURSOR] = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);

        dataIndex[VIDEO_CURSOR] = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        bucketNameIndex[VIDEO_CURSOR] = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        dateTakenIndex[VIDEO_CURSOR] = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
        longitudeIndex[VIDEO_CURSOR] = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.LONGITUDE);
        latitudeIndex[VIDEO_CURSOR] = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.LATITUDE);

        // Fixed at construction. isLast and isAfterLast compare position against this value.
        count = photoCursor.getCount() + videoCursor.getCount();
    }

    boolean isFirst() {
        return position == 0;
    }

    boolean isLast() {
        return position == count - 1;
    }

    void moveToNext() {
        // Nothing is read ahead, so either moveToFirst was never called or the merge is already
        // past the end; position stays put.
        if(nextPhoto == null && nextVideo == null) {
            return;
        }

        if(nextVideo == null) {
            // no more videos - so the next photo is guaranteed to be the next item.
            nextPhoto = moveToNext(photoCursor, PHOTO_CURSOR);
        } else if(nextPhoto == null) {
            // no more photos - so the next video is guaranteed to be the next item.
            nextVideo = moveToNext(videoCursor, VIDEO_CURSOR);
        } else {
            // both cursors can potentially return the next media
            if(nextPhoto.getDateTaken() >= nextVideo.getDateTaken()) {
                nextPhoto = moveToNext(photoCursor, PHOTO_CURSOR);
            } else {
                nextVideo = moveToNext(videoCursor, VIDEO_CURSOR);
            }
        }

        // Incremented even when the advanced cursor runs dry. With one photo and one video,
        // moveToFirst sets 0 and the first moveToNext sets 1. The second leaves both read-aheads
        // null and sets 2, which equals count, so isAfterLast turns true.
        position++;
    }

    @Nullable
    private PhotoshootMediaInfo moveToNext(Cursor c, int cursorKey) {
        // Advances the given cursor and builds an item from its new row. cursorKey picks the
        // column slots, the orientation source and the media type.
        if(!c.moveToNext()) {
            return null;
        }

        String path = c.getString(dataIndex[cursorKey]);

        String bucketName = c.getString(bucketNameIndex[cursorKey]);
        long dateTaken = c.getLong(dateTakenIndex[cursorKey]);
        double longitude= c.getDouble(longitudeIndex[cursorKey]);
        double latitude = c.getDouble(latitudeIndex[cursorKey]);


        int orientation = 0;
        if(cursorKey == PHOTO_CURSOR) {
            orientation = c.getInt(orientationIndex[cursorKey]);

        } else {
            try {
                orientation = VideoAttributesCache.getInstance().getRotation( path);
            } catch (IOException e) {
                // orientation stays 0 when the video rotation can't be read
            }
        }

        MediaInfo.MediaType mediaType = (cursorKey == VIDEO_CURSOR) ? MediaInfo.MediaType.VIDEO : MediaInfo.MediaType.IMAGE;

        return new PhotoshootMediaInfo(path, null, dateTaken, bucketName, longitude, latitude, orientation, mediaType);
    }

    @Nullable
    PhotoshootMediaInfo get() {
        if(nextPhoto == null) {
            return nextVideo;
        }

        if(nextVideo == null) {
            return nextPhoto;
        }

        // Example: photos dated 300 and 100 and a video dated 200 come out as photo 300, video
        // 200, photo 100.
        if(nextPhoto.getDateTaken() >= nextVideo.getDateTaken()) {
            return nextPhoto;

        }

        return nextVideo;
    }

    boolean moveToFirst() {
        // moveToFirst followed by moveToPrevious leaves the cursor before its first row, so the
        // helper's own moveToNext lands on that row and reads it.
        boolean hasPhotos = photoCursor.moveToFirst();
        if(hasPhotos) {
            photoCursor.moveToPrevious();
            nextPhoto = moveToNext(photoCursor, PHOTO_CURSOR);
        } else {
            nextPhoto = null;
        }

        boolean hasVideos = videoCursor.moveToFirst();
        if(hasVideos) {
            videoCursor.moveToPrevious();
            nextVideo = moveToNext(videoCursor, VIDEO_CURSOR);
        } else {
            nextVideo = null;
        }

        boolean moved = (hasPhotos || hasVideos);

        // When both cursors are empty, position is left unchanged and false is returned.
        if(moved) {
            position = 0;
        }

        return moved;
    }

    boolean isAfterLast() {
        return position == count;
    }

    /**
     * Closes the cursors handed to the constructor, so neither can be used after this call.
     */
    public void close() {
        if(photoCursor != null) {
            photoCursor.close();
        }

        if(videoCursor != null) {
            videoCursor.close();
        }
    }
}
