/*
 * Keeps each user's assigned experiment variants in one process-wide object. The object holds an
 * in-memory map keyed by experiment id name, fills it from private shared preferences on a
 * background thread when created, and writes it back in save. A read takes the in-memory value
 * when one is present and otherwise reads the prefs directly, so a read made before loading
 * finishes still sees stored values. Callers set a value and then call save or saveAsync to
 * persist it.
 */
package com.ixneren.common.android.experiments;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores experiment assigned variants in shared preferences.
 */
class ExperimentPrefs {
    private static final String PREFS_NAME = "experiments";

    private static ExperimentPrefs instance = null;

    private Map<String, String> experimentVariants;
    private final SharedPreferences prefs;

    private ExperimentPrefs(Context context, final Collection<ExperimentUtil.ExperimentInfo> experimentInfoList) {
        experimentVariants = new HashMap<>();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Loading runs on a background thread under this object's lock. A read that gets the lock
        // first takes the stored variant from the prefs itself.
        new Thread() {
            @Override
            public void run() {
                synchronized (ExperimentPrefs.this) {
                     for (ExperimentUtil.ExperimentInfo experimentInfo : experimentInfoList) {
                         // An id that setExperimentVariant filled before loading reaches it keeps
                         // that newer value, not the stored one.
                         if (prefs.contains(experimentInfo.id.name()) && !experimentVariants.containsKey(experimentInfo.id.name())) {
                             experimentVariants.put(experimentInfo.id.name(), prefs.getString(experimentInfo.id.name(), experimentInfo.defaultValue));
                         }
                     }
                }
            }
        }.start();
    }

    /**
     * The first call creates the instance and starts loading; later calls return that instance and
     * ignore their arguments.
     */
    static ExperimentPrefs get(Context context, final Collection<ExperimentUtil.ExperimentInfo> experimentInfoList) {
        if (instance == null) {
            instance = new ExperimentPrefs(context, experimentInfoList);
        }

        return instance;
    }

    void save(Context context, final Collection<ExperimentUtil.ExperimentInfo> experimentInfoList) {
        synchronized (this) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            for (ExperimentUtil.ExperimentInfo experimentInfo : experimentInfoList) {
                // A null value removes the key, so ids set to null are cleared from the prefs.
                if (experimentVariants.containsKey(experimentInfo.id.name())) {
                    editor.putString(experimentInfo.id.name(), experimentVariants.get(experimentInfo.id.name()));
                }
            }

            // commit blocks until the write is done; saveAsync keeps that wait off the caller's
            // thread.
            editor.commit();
        }
    }

    void saveAsync(final Context context, final Collection<ExperimentUtil.ExperimentInfo> experimentInfoList) {
        new Thread() {
            @Override
            public void run() {
                save(context, experimentInfoList);
            }
        }.start();
    }

    synchronized String getExperimentVariant(ExperimentUtil.ExperimentInfo experimentInfo) {
        String name = experimentInfo.id.name();
        // Returns null when neither the map nor the prefs hold the id, which getUserVariant treats
        // as not yet assigned.
        return experimentVariants.containsKey(name) ? experimentVariants.get(name) : prefs.getString(name, null);
    }

    synchronized ExperimentPrefs setExperimentVariant(ExperimentUtil.ExperimentInfo experimentInfo, String variant) {
        experimentVariants.put(experimentInfo.id.name(), variant);

        return this;
    }
}
