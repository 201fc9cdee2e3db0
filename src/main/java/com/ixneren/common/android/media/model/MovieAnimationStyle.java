package com.ixneren.common.android.media.model;

/**
 * An animation style of a movie, registered in MovieAnimationStyleProvider under its id.
 */
public interface MovieAnimationStyle {
	String getId();
}
