/*
 * Decides which variant of an experiment a user sees, using the registry that ExperimentList fills
 * and the experiments activated with an analytics dimension index. getUserVariant checks sources
 * in a fixed order: a debug forced variant, the default for inactive experiments, a remote
 * override, the default after the end time, a variant stored in ExperimentPrefs, and finally a new
 * assignment from the user's bucket, which it tracks and saves. forceVariant sets and saves a
 * variant directly, and ExperimentInfo with its Builder holds each definition.
 */
package com.ixneren.common.android.experiments;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.ixneren.common.SerializationUtil;
import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DebugSettings;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.experiments.ExperimentList.ExperimentId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ExperimentUtil {
  private static final String TAG = ExperimentUtil.class.getSimpleName();
  private static final String REMOTE_PREF_KEY = "ex_defs";
  private static final Map<ExperimentId, ExperimentInfo> experimentInfoMap = new HashMap<>();
  /**
   * Maps each activated experiment to the custom dimension index its variant is reported under;
   * getUserVariant gives the default for ids missing here unless a debug variant is forced.
   */
  private static final Map<ExperimentId, Integer> activeExperimentIds = new HashMap<>();

  /**
   * Internal use only, from ExperimentList#init.
   */
  static void addExperiment(ExperimentInfo experimentInfo) {
    experimentInfoMap.put(experimentInfo.id, experimentInfo);
  }

  /**
   * Activates an experiment. Make sure the experiment configuration is added in {@link ExperimentList#init}.
   * @param dimensionIndex Dimension index to use for experiment reporting
   */
  public static void activateExperiment(ExperimentId id, int dimensionIndex) {
    ExperimentList.init();
    // Asserts through Log.debugAssert that the registry holds one definition per ExperimentId.
    Log.debugAssert(ExperimentId.values().length == experimentInfoMap.size());
    activeExperimentIds.put(id, dimensionIndex);
  }

  public static Set<ExperimentId> getActiveExperimentIds() {
    return new HashSet<>(activeExperimentIds.keySet());
  }

  public static String getDefaultVariant(ExperimentId id) {
    return experimentInfoMap.get(id).defaultValue;
  }

  public static String[] getAdditionalVariants(ExperimentId id) {
    return experimentInfoMap.get(id).variants;
  }

  /**
   * Skips the remote, end-time and eligibility checks: the variant is tracked, set in memory and
   * saved on a background thread, so later getUserVariant calls return it from step 3 unless a
   * remote override or the end time comes first.
   */
  public static void forceVariant(Context context, ExperimentId id, String variant) {
    Log.d(TAG, "Setting a new experiment variant, saving it and tracking. Experiment: " + id.name() + ", variant: " + variant);
    ExperimentInfo experimentInfo = experimentInfoMap.get(id);
    AnalyticsFactory.get().trackCustomDimension(activeExperimentIds.get(id), id.name() + "_" + variant);
    ExperimentPrefs experimentPrefs = ExperimentPrefs.get(context, experimentInfoMap.values());

    experimentPrefs.setExperimentVariant(experimentInfo, variant).saveAsync(context, experimentInfoMap.values());
  }

  public static String getUserVariant(Context context, ExperimentId id) {
    // A forced debug variant applies to every experiment id and overrides all other sources.
    String forcedVariant = DebugSettings.Experiments.getForcedVariant();
    if (forcedVariant != null) {
      Log.d(TAG, "experiment: " + id.name() + " returning forced variant: " + forcedVariant);
      return forcedVariant;
    }

    if (experimentInfoMap.isEmpty()) {
      ExperimentList.init();
    }
    ExperimentInfo experimentInfo = experimentInfoMap.get(id);
    // Any exception in the steps below is logged and the default variant is returned.
    try {
      if (!activeExperimentIds.keySet().contains(id)) {
        return experimentInfo.defaultValue;
      }

      //1) check if remote preferences contains an override value. If so - return it.
      String variant = getRemotePrefsExperimentVariant(experimentInfo);
      // An empty string in the remote map counts as no override.
      if (variant != null && !variant.isEmpty()) {
        Log.d(TAG, "Found experiment remote value override. Experiment: " + experimentInfo.id.name() + ", variant: " + variant);
        return variant;
      }

      //2) check if experiment is over. If so - return default variant
      if (experimentInfo.endTimeMillis > 0 && experimentInfo.endTimeMillis < System.currentTimeMillis()) {
        Log.d(TAG, "Experiment is over, setting variant to default. Experiment: " + experimentInfo.id.name() + ", default variant: " + experimentInfo.defaultValue);
        return experimentInfo.defaultValue;
      }

      //3) check if the variant for the user was specified earlier. If so - return it.
      ExperimentPrefs experimentPrefs = ExperimentPrefs.get(context, experimentInfoMap.values());
      String existing = experimentPrefs.getExperimentVariant(experimentInfo);
      if (existing != null) {
        Log.d(TAG, "Found experiment variant in prefs. Experiment: " + experimentInfo.id.name() + ", variant: " + existing);
        return existing;
      }

      //4) calculate user eligibility for the experiment
      int userBucket = AndroidUtil.getUserBucketForExperiment(context);
      // Users at or above the cutoff get the default with nothing stored or tracked, so each call
      // checks them again; a share of 0.2 makes the cutoff bucket 20.
      if (experimentInfo.participationPercentage < 1.0f && userBucket >= (experimentInfo.participationPercentage * 100)) {
        Log.d(TAG, "User was not selected to participate the experiment. Experiment: " + experimentInfo.id.name() + ", variant: " + experimentInfo.defaultValue);
        return experimentInfo.defaultValue;
      }

      //5) calculate user bucket to get the variant for the user
      int bucketId = (int) ((userBucket * (experimentInfo.variants.length + 1) / 100f) / experimentInfo.participationPercentage);

      variant = bucketId == 0 ? experimentInfo.defaultValue : experimentInfo.variants[bucketId - 1];

      Log.d(TAG, "Setting a new experiment variant, saving it and tracking. Experiment: " + experimentInfo.id.name() + ", variant: " + variant);
      // A new assignment is tracked only when it is first made, because later calls return it from
      // step 3.
      AnalyticsFactory.get().trackCustomDimension(activeExperimentIds.get(experimentInfo.id), experimentInfo.id.name() + "_" + variant);
      AnalyticsFactory.get().trackEvent(AnalyticsBase.EventType.USER_EVENT, "experiment_" + experimentInfo.id.name() + "_" + variant);

      // The in-memory value is set before the background save, so the next call sees this variant
      // even if the write has not finished.
      experimentPrefs.setExperimentVariant(experimentInfo, variant).saveAsync(context, experimentInfoMap.values());
      return variant;
    } catch (Exception e) {
      Log.d(TAG, "Failed to get variant for user. Logging and returning default value. Experiment: " + experimentInfo.id.name() + ", variant: " + experimentInfo.defaultValue, e);
      HandledExceptionLoggerFactory.getInstance().logException(e);
      return experimentInfo.defaultValue;
    }
  }

  private synchronized static String getRemotePrefsExperimentVariant(ExperimentInfo experimentInfo) {
    String val = RemoteConfigProviderFactory.get().getString(REMOTE_PREF_KEY);
    Map<String, String> map = SerializationUtil.parseStringMap(val);
    return map.get(experimentInfo.id.name());
  }

  public static String[] getRemoteConfigDefaultValues() {
    // Returns the remote key and its empty default as a key/value pair.
    return new String[]{REMOTE_PREF_KEY, ""};
  }

  /**
   * Holds one experiment's definition; participationPercentage is the share of users, above zero
   * and at most one, who can be given a non-default variant.
   */
  static class ExperimentInfo {
    ExperimentId id;
    String defaultValue;
    String[] variants;
    @FloatRange(from=0.0,to=1.0)
    float participationPercentage = 1f; //default - entire population participates;
    long endTimeMillis = 0; // default: experiment doesn't end

    private ExperimentInfo(){}

    ExperimentInfo(ExperimentId id, String defaultValue, long endTimeMillis, String[] variants, @FloatRange(from=0.0,to=1.0) float participationPercentage){
      this.id = id;
      this.defaultValue = defaultValue;
      this.variants = variants;
      this.participationPercentage = participationPercentage;
      this.endTimeMillis = endTimeMillis;
      Log.debugAssert(participationPercentage > 0 && participationPercentage <= 1);
      if (participationPercentage < 1) {
        // Rounds the share down to a whole multiple of (variants + 1) percent: one variant and
        // 0.25 gives (25 / 2) * 2 / 100 = 0.24.
        this.participationPercentage = ((int) (participationPercentage * 100) / (variants.length + 1)) * (variants.length + 1) / 100f;
      }
    }

    ExperimentInfo(ExperimentId id, String defaultValue, long endTimeMillis, String[] variants) {
      this(id, defaultValue, endTimeMillis, variants, 1f);
    }

    public static class Builder {
      ExperimentInfo experimentInfo = new ExperimentInfo();

      public Builder experiment(ExperimentId id){
        experimentInfo.id = id;
        return this;
      }

      public Builder defaultVariantIs(String defaultVariant){
        experimentInfo.defaultValue = defaultVariant;
        return this;
      }

      /**
       * Parses a yyyy-MM-dd date as the start of that day in the default time zone; a date that
       * fails to parse is logged and leaves the end time unchanged.
       */
      public Builder endsOn(String date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date endDate = null;
        try {
          endDate = dateFormat.parse(date);
        } catch (ParseException e) {
          HandledExceptionLogger log = HandledExceptionLoggerFactory.getInstance();
          log.log("Couldn't parse end date [" + date + "]");
          log.logException(e);
        }

        if (endDate != null) {
          experimentInfo.endTimeMillis = endDate.getTime();
        }
        return this;
      }

      public Builder additionalVariants(String... additionalVariants){
        experimentInfo.variants = additionalVariants;
        return this;
      }

      /**
       * Stores the share as given, without the rounding the five-argument constructor applies.
       */
      public Builder withPopulationPercentage(@FloatRange(from = 0.0, to = 1.0) float participationPercentage){
        experimentInfo.participationPercentage = participationPercentage;
        return this;
      }

      /**
       * Returns the same ExperimentInfo on every call, so setter calls made after build change an
       * experiment that was already built.
       */
      public ExperimentInfo build(){
        Log.debugAssert(experimentInfo.defaultValue != null, "Must specify default value");
        Log.debugAssert(experimentInfo.variants != null, "Must specify at least one variant");
        Log.debugAssert(experimentInfo.variants.length > 0, "Must specify at least one variant");
        for (String additionalVariant : experimentInfo.variants) {
          Log.debugAssert(!additionalVariant.equals(experimentInfo.defaultValue), "default variant should not appear in 'additional variants'");
        }
        return experimentInfo;
      }
    }
  }
}
