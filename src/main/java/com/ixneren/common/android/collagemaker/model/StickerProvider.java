/*
 * Maps a sticker id to its AssetUri, given an Android Context.
 */
package com.ixneren.common.android.collagemaker.model;

import android.content.Context;

import com.ixneren.common.android.media.model.AssetUri;

public interface StickerProvider {
    AssetUri getStickerAsset(Context context, String stickerId);
}
