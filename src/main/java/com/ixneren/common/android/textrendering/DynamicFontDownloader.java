/*
 * Builds a downloadable-font query from a family name, weight, italic flag, a fixed width of 100
 * and best-effort set to true, then wraps it in a FontRequest addressed to the Google Play
 * services font provider. requestDownload is asynchronous: FontsContractCompat runs the fetch on a
 * lazily created background thread and reports through the caller's callback. requestFont is
 * blocking: it fetches and builds the Typeface on the calling thread and returns null if anything
 * throws. Callers reach both through the getInstance singleton, which is created lazily without
 * locking.
 */
package com.ixneren.common.android.textrendering;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

public class DynamicFontDownloader {
    private static final String TAG = DynamicFontDownloader.class.getSimpleName();

    /**
     * The query builder rejects widths and weights at or beyond these bounds, so 0 and 1000
     * themselves are refused.
     */
    private static final int WIDTH_DEFAULT = 100;
    private static final int WIDTH_MIN = 0;
    private static final int WIDTH_MAX = 1000;
    private static final int WEIGHT_MIN = 0;
    /**
     * Normal text weight, exposed so callers have a standard value to pass as the weight argument.
     */
    public static final int WEIGHT_REGULAR = 400;
    private static final int WEIGHT_MAX = 1000;

    private static DynamicFontDownloader instance;
    private Handler handler = null;

    public static DynamicFontDownloader getInstance() {
        if (instance == null) {
            instance = new DynamicFontDownloader();
        }
        return instance;
    }

    /**
     * The weight must lie strictly between 0 and 1000, or withWeight throws
     * IllegalArgumentException before any request is made. For example, weight 700 with italic
     * gives "name=<fontName>&weight=700&width=100.0&italic=1.0&besteffort=true".
     */
    public void requestDownload(Context context, String fontName, int weightRegular, boolean italic, @NonNull FontsContractCompat.FontRequestCallback callback) {
        String query = new DownloadableFontQueryBuilder(fontName)
                .withWidth(WIDTH_DEFAULT)
                .withWeight(weightRegular)
                .withItalic(italic)
                .withBestEffort(true)
                .build();

        Log.d(TAG, "Requesting a font. Query: " + query);

        // The provider authority and package name pick the Play services font provider; the
        // certificate array resource lets the framework check that provider's signing
        // certificates.
        FontRequest request =
                new FontRequest("com.google.android.gms.fonts",
                        "com.google.android.gms",
                        query,
                        R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.requestFont(
                context,
                request,
                callback,
                getHandlerThreadHandler());
    }

    @Nullable
    public Typeface requestFont(Context context, String fontName, int weightRegular, boolean italic) {
        String query = new DownloadableFontQueryBuilder(fontName)
                .withWidth(WIDTH_DEFAULT)
                .withWeight(weightRegular)
                .withItalic(italic)
                .withBestEffort(true)
                .build();

        Log.d(TAG, "Requesting a font. Query: " + query);

        FontRequest request =
                new FontRequest("com.google.android.gms.fonts",
                        "com.google.android.gms",
                        query,
                        R.array.com_google_android_gms_fonts_certs);

        Typeface typeface = null;
        try {
            // fetchFonts blocks until the provider answers, and its font list is turned straight
            // into a Typeface with no cancellation signal. Any exception on the way is logged and
            // the method returns null.
            typeface = FontsContractCompat.buildTypeface(context, null,
                    FontsContractCompat.fetchFonts(
                            context,
                            null,
                            request
                    ).getFonts());
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(e);
        }
        return typeface;
    }

    /**
     * Creates one thread named "fonts" on first use and reuses it for every later asynchronous
     * request. The thread must be started before getLooper is called, or there is no looper to
     * bind the Handler to.
     */
    private Handler getHandlerThreadHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * A field left null, or italic left false, is omitted from the built query.
     */
    private static class DownloadableFontQueryBuilder {
        @NonNull private String familyName;
        @Nullable private Float width = null;
        @Nullable private Integer weight = null;
        private boolean italic = false;
        @Nullable private Boolean besteffort = null;

        DownloadableFontQueryBuilder(@NonNull String fontFamily) {
            this.familyName = fontFamily;
        }

        DownloadableFontQueryBuilder withWidth(float width) {
            if (width <= WIDTH_MIN || width >= WIDTH_MAX) {
                throw new IllegalArgumentException("Width must be between " + WIDTH_MIN + " and " + WIDTH_MAX + " (exclusive)");
            }
            this.width = width;
            return this;
        }

        DownloadableFontQueryBuilder withWeight(int weight) {
            if (weight <= WEIGHT_MIN || weight >= WEIGHT_MAX) {
                throw new IllegalArgumentException("Weight must be between " + WEIGHT_MIN + " and " + WEIGHT_MAX + " (exclusive)");
            }
            this.weight = weight;
            return this;
        }

        DownloadableFontQueryBuilder withItalic(boolean italic) {
            this.italic = italic;
            return this;
        }

        DownloadableFontQueryBuilder withBestEffort(boolean besteffort) {
            this.besteffort = besteffort;
            return this;
        }

        /**
         * If nothing was set, the bare family name is returned. Otherwise the result is "name="
         * plus one "&key=value" pair for each set field. Width is a Float, so 100 prints as
         * "100.0". Italic is written as the float 1f, giving "1.0", and appears only when true.
         */
        String build() {
            boolean defaultRequest = weight == null && width == null && !italic && besteffort == null;
            if (defaultRequest) {
                return familyName;
            }

            StringBuilder query = new StringBuilder();
            query.append("name=");
            query.append(familyName);
            if (weight != null) {
                query.append("&weight=").append(weight);
            }
            if (width != null) {
                query.append("&width=").append(width);
            }
            if (italic) {
                query.append("&italic=").append(1f);
            }
            if (besteffort != null) {
                query.append("&besteffort=").append(besteffort);
            }
            return query.toString();
        }
    }
}
