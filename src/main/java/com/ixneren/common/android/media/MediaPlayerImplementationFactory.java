/*
 * Static hook that supplies player implementations. setBuilder must be called before newInstance,
 * which uses the shared builder without a null check.
 */
package com.ixneren.common.android.media;

import android.content.Context;

public class MediaPlayerImplementationFactory {

    private static Builder builder = null;

    public interface Builder {
        MediaPlayerImplementation newInstance(Context context);
    }

    public static void setBuilder(Builder builder) {
        MediaPlayerImplementationFactory.builder = builder;
    }

    public static MediaPlayerImplementation newInstance(Context context) {
        return builder.newInstance(context);
    }
}
