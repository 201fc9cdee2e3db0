/*
 * Describes one media item: its identifiers, URIs, orientation, image or video type and date
 * taken. Each constructor fills a different subset of fields, and the rest keep their defaults: id
 * 0, thumbnail null, type IMAGE, date 0. Orientation is set only through the setter or by
 * subclasses. Equality and hashing use only the full media URI, so two items with the same full
 * URI but different thumbnails or dates are the same key in a set or map.
 */
package com.ixneren.common.android.image;

public class MediaInfo {
    public enum MediaType {IMAGE, VIDEO}

    private long contentResolverImageId;

    private String fullMediaUri;
    private String thumbnailUri;
    protected int naturalOrientation;
    /**
     * The IMAGE default survives only the two-argument constructor; the other constructors
     * overwrite it with the passed value, which may be null.
     */
    protected MediaType mediaType = MediaType.IMAGE;
    private long dateTaken = 0;

    /**
     * Leaves thumbnailUri null.
     */
    public MediaInfo(long contentResolverImageId, String fullMediaUri, MediaType mediaType, long dateTaken) {
        this.contentResolverImageId = contentResolverImageId;
        this.fullMediaUri = fullMediaUri;
        this.mediaType = mediaType;
        this.dateTaken = dateTaken;
    }

    /**
     * The content resolver id and dateTaken stay 0 here.
     */
    public MediaInfo(String fullMediaUri, String thumbnailUri) {
        this.fullMediaUri = fullMediaUri;
        this.thumbnailUri = thumbnailUri;
    }

    public MediaInfo(String fullMediaUri, String thumbnailUri, MediaType mediaType, long dateTaken) {
        this.fullMediaUri = fullMediaUri;
        this.thumbnailUri = thumbnailUri;
        this.mediaType = mediaType;
        this.dateTaken = dateTaken;
    }

    public long getContentResolverImageId() {
        return contentResolverImageId;
    }

    public String getFullMediaUri() {
        return fullMediaUri;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public int getNaturalOrientation() {
        return naturalOrientation;
    }

    public void setNaturalOrientation(int naturalOrientation) {
        this.naturalOrientation = naturalOrientation;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a subclass instance never equals a plain MediaInfo, even with
        // the same URI.
        if (o == null || getClass() != o.getClass()) return false;

        MediaInfo mediaInfo = (MediaInfo) o;

        // Throws NullPointerException when this item's full URI is null.
        return getFullMediaUri().equals(mediaInfo.getFullMediaUri());
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal items share a hash.
        int result = getFullMediaUri().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "contentResolverImageId=" + contentResolverImageId +
                ", fullMediaUri='" + fullMediaUri + '\'' +
                ", thumbnailUri='" + thumbnailUri + '\'' +
                ", naturalOrientation=" + naturalOrientation +
                ", mediaType=" + mediaType +
                ", dateTaken=" + dateTaken +
                '}';
    }
}
