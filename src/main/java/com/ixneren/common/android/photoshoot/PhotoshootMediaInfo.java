/*
 * Extends MediaInfo with the face rectangles, bucket name and location coordinates of one media
 * item. Path, media type, date taken and orientation live in the MediaInfo part. Face rects can be
 * filled in after construction through setFaceRects.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.android.image.MediaInfo;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

/**
 * More information about the photoshoot media
 */
public class PhotoshootMediaInfo extends MediaInfo {

    private List<ImageAreaOfInterest2> faceRects;
    private String bucketName;
    private double longitude;
    private double latitude;

    public PhotoshootMediaInfo(String path, List<ImageAreaOfInterest2> faceRects, long dateTaken, String bucketName, double longitude, double latitude, int orientation, MediaType mediaType) {
        // The second MediaInfo argument is always passed as null here.
        super(path, null, mediaType, dateTaken);
        this.faceRects = faceRects;
        this.bucketName = bucketName;
        this.longitude = longitude;
        this.latitude = latitude;
        // Orientation is not among the super arguments, so it is written straight into the
        // inherited naturalOrientation field.
        this.naturalOrientation = orientation;
    }

    public void setFaceRects(List<ImageAreaOfInterest2> faceRects) {
        this.faceRects = faceRects;
    }

    /**
     * May be null, since the cursor merger builds items without face rects.
     */
    public List<ImageAreaOfInterest2> getFaceRects() {
        return faceRects;
    }

    public String getBucketName() {
        return bucketName;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public String toString() {
        return "PhotoshootMediaInfo{" +
                "" + super.toString() +
                "faceRects=" + faceRects +
                ", bucketName='" + bucketName + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}
