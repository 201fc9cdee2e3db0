/*
 * Keeps the photoshoot processing and notification switches in memory as a lazily created
 * singleton. Both are loaded once from the EncryptedPreferences store and default to true. The
 * setters change only the in-memory values, which reach the store when save or saveAsync writes
 * both keys and commits.
 */
package com.ixneren.common.android.photoshoot;

import android.content.Context;

import com.ixneren.common.android.obfuscation.EncryptedPreferences;
import com.ixneren.common.android.obfuscation.PreferenceObfuscator;

public class PhotoshootPrefs {

    private static PhotoshootPrefs instance;

    private boolean enablePhotoshootProcessing;
    private boolean showPhotoshootNotification;

    private static final String KEY_ENABLE_PHOTOSHOOT_PROCESSING = "com.ixneren.photoshoot.epp";
    private static final String KEY_SHOW_PHOTOSHOOT_NOTIFICATIONS = "com.ixneren.photoshoot.spn";

    private PhotoshootPrefs(Context context) {
        PreferenceObfuscator preferences = EncryptedPreferences.get(context);

        // The store is read only here, so values written to it by other code after the first get
        // are not seen by this instance.
        enablePhotoshootProcessing = preferences.getBoolean(KEY_ENABLE_PHOTOSHOOT_PROCESSING, true);
        showPhotoshootNotification = preferences.getBoolean(KEY_SHOW_PHOTOSHOOT_NOTIFICATIONS, true);
    }

    /**
     * Only the first call's context is used, to load the values. Later calls return the same
     * instance and ignore their context.
     */
    public static PhotoshootPrefs get(Context context) {
        if(instance == null) {
            instance = new PhotoshootPrefs(context.getApplicationContext());
        }

        return instance;
    }

    public void saveAsync(Context context) {
        final Context applicationContext = context.getApplicationContext();
        // Each call starts a new thread. Because save is synchronized, overlapping saves run one
        // after another.
        new Thread() {
            @Override
            public void run() {
                save(applicationContext);
            }
        }.start();
    }

    public synchronized void save(Context context) {
        PreferenceObfuscator preferences = EncryptedPreferences.get(context);
        // Both keys are written on every save, even if only one setter was called.
        preferences.putBoolean(KEY_ENABLE_PHOTOSHOOT_PROCESSING, enablePhotoshootProcessing);
        preferences.putBoolean(KEY_SHOW_PHOTOSHOOT_NOTIFICATIONS, showPhotoshootNotification);
        preferences.commit();
    }

    public boolean isEnablePhotoshootProcessing() {
        return enablePhotoshootProcessing;
    }

    public void setKeyEnablePhotoshootProcessing(boolean enable) {
        this.enablePhotoshootProcessing = enable;
    }

    public boolean isShowPhotoshootNotification() {
        return showPhotoshootNotification;
    }

    public void setShowPhotoshootNotification(boolean showPhotoshootNotification) {
        this.showPhotoshootNotification = showPhotoshootNotification;
    }
}
