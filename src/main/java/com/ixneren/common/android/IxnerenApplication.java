/*
 * Sets up app-wide services at startup from a Features object made with its Builder. It sets the
 * log tag from the current app's short code, optionally installs the security provider, registers
 * the analytics instance, and optionally sets up remote config with scheduled refreshes. It then
 * initialises ads and creates the default notification channel. A background thread records the
 * first installed version code, which getFirstInstalledVersionNumber later reads from the same
 * default preferences key.
 */
package com.ixneren.common.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.ixneren.android.common.lib.R;

/**
 * utility methods to be used by {@link android.app.Application#onCreate()}
 */
public class IxnerenApplication {
    private static final String TAG = IxnerenApplication.class.getSimpleName();

    public static final String YEAR_CLASS_REPORTED = "yearClassReported";

    public static final String DEFAULT_NOTIFICATION_CHANNEL = "default";

    /**
     * Options read by init. Fields left unset stay null or false, which makes init skip remote
     * config and the security provider install.
     */
    public static class Features {
        private AnalyticsBase analytics;
        private String admobApplicationId;
        private String[][] remoteConfigDefaultsArray;
        private boolean installGmsSecurityProvider;

        public AnalyticsBase getAnalytics() {
            return analytics;
        }

        /**
         * Fills one Features instance in place, and build returns that same instance, so calls
         * made after build still change it.
         */
        public static class Builder {
            private Features features = new Features();

            public Builder setAnalytics(AnalyticsBase analytics) {
                features.analytics = analytics;
                return this;
            }

            public Builder setAdmobApplicationId(String id) {
                features.admobApplicationId = id;
                return this;
            }

            /**
             * Replaces any analytics set before, so it must come before the enable calls, which
             * add to the current instance.
             */
            public Builder setFlurryAnalyticsKey(Context context, String flurryKey) {
                features.analytics = new AnalyticsBase(context, flurryKey);
                return this;
            }

            /**
             * Requires setAnalytics or setFlurryAnalyticsKey to have run first, since the call
             * below goes into features.analytics.
             */
            public Builder enableGoogleAnalytics(Context context, String googleAnalyticsPropertyId, double dispatchPeriodSeconds) {
                Log.debugAssert(features.analytics != null, "enableGoogleAnalytics() should be called after setAnalyticsXXX.");
                features.analytics.enalbeGoogleAnalytics(context, googleAnalyticsPropertyId, dispatchPeriodSeconds);
                return this;
            }

            /**
             * Same ordering rule as enableGoogleAnalytics: analytics must already be set.
             */
            public Builder enableFacebookAnalytics(Context context) {
                features.analytics.enableFacebookAnalytics(context);
                return this;
            }

            public Builder enableFirebaseAnalytics(Context context) {
                features.analytics.enableFirebaseAnalytics(context);
                return this;
            }

            /**
             * Each array holds alternating keys and values, read pairwise by
             * IxnerenRemoteConfigProvider.initApp.
             */
            public Builder setRemoteConfigDefaults(String[]... remoteConfigDefaultsArray) {
                features.remoteConfigDefaultsArray = remoteConfigDefaultsArray;
                return this;
            }

            public Builder installGmsSecurityProvider() {
                features.installGmsSecurityProvider = true;
                return this;
            }

            public Features build() {
                return features;
            }
        }
    }


    private static void setStrictMode() {
    }
    public static void init(Context context, final Features features) {
        IxnerenAppInfo appInfo = IxnerenAppInfo.getCurrentApp(context);
        // The tag is changed only for a known app, because UNKNOWN has a null short name. For
        // example, the voice changer app logs under "VC".
        if (appInfo != IxnerenAppInfo.UNKNOWN) {
            Log.setTAG(appInfo.getShortName().toUpperCase());
        }

      if (features.installGmsSecurityProvider) {
            installSecurityProvider(context);
        }

        AnalyticsFactory.setAnalytics(features.getAnalytics());

        // The provider is registered in the factory before refreshes are scheduled. The debug
        // settings choose an immediate one-off run, the test server, and whether to skip the
        // last-modified check.
        if (features.remoteConfigDefaultsArray != null) {
            IxnerenRemoteConfigProvider remoteConfigProvider = new IxnerenRemoteConfigProvider();
            remoteConfigProvider.initApp(context, features.remoteConfigDefaultsArray);
            RemoteConfigProviderFactory.set(remoteConfigProvider);

            remoteConfigProvider.schedulePeriodicRefresh(
                    context,
                    DebugSettings.RemoteConfig.shouldRunImmediately(),
                    DebugSettings.RemoteConfig.shouldUseDebugConfig(),
                    DebugSettings.RemoteConfig.shouldIgnoreLastModificationTime());
        }

        // Runs off the calling thread at background priority. A value is written only when none is
        // stored yet, so later launches and upgrades keep the version code recorded on the first
        // run.
        new Thread() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                if (getFirstInstalledVersionNumber(context) == -1) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("firstInstalledVersion",
                            AndroidUtil.getApplicationVersionCode(context));
                    edit.apply();
                }
            }
        }.start();

        // Ad setup failures are caught and logged so that the notification channel below is still
        // created.
        try {
            MobileAds.initialize(context.getApplicationContext(), features.admobApplicationId);
        } catch (Throwable t) {
            HandledExceptionLoggerFactory.getInstance().logException(t);
            Log.e(TAG, "GMS bug: ", t);
        }

        createDefaultNotificationChannel(context);
    }

    private static void createDefaultNotificationChannel(Context context) {
        // NotificationChannel exists only from API 26 (Android O), and older versions need no
        // channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel defaultChannel = new NotificationChannel(
                DEFAULT_NOTIFICATION_CHANNEL,
                context.getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );

        defaultChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(defaultChannel);
    }

    /**
     * The install is asynchronous, so init returns before it finishes. Both callbacks only log, so
     * a failed install does not stop startup.
     */
    private static void installSecurityProvider(Context context) {
        Log.logMethodStart();

        ProviderInstaller.installIfNeededAsync(
                context,
                new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        Log.d(TAG, "successfully installed provider");
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent intent) {
                        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                        if (availability.isUserResolvableError(errorCode)) {
                            Log.e(TAG, "error: "+availability.getErrorString(errorCode));
                        } else {
                            Log.e(TAG, "error: GPS not available");
                        }
                    }
                }
        );
    }

    /**
     * Returns -1 until the background thread in init has stored the version code.
     */
    public static int getFirstInstalledVersionNumber(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("firstInstalledVersion", -1);
    }

}
