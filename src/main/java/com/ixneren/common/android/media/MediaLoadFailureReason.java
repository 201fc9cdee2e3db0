package com.ixneren.common.android.media;

/**
 * Why a bitmap or other media could not be loaded.
 */
public enum MediaLoadFailureReason {
    FILE_NOT_FOUND, OUT_OF_MEMORY, CANCELLED
}
