/*
 * Groups per-build debug switches by feature into static nested classes, each with static
 * accessors that other code consults. Every accessor here returns a literal false or null, so
 * callers get that value whatever the private constants beside it hold. The constants are written
 * as 1>0 (true) and 1>2 (false), which are constant expressions the compiler evaluates.
 */
package com.ixneren.common.android;

/**
 * Sets debugging spefic definitions.
 * Should be only code here that is set per build.
 * 
 * Normally used values should always remain false/null unless returned to default. When having a temporary set value make sure to remove it!
 *
 */

public class DebugSettings {
	
	public static class VideoRenderingLib {
		/**
		 * 1>0 evaluates to true and 1>2 to false, so VERBOSE_VIDEO and VERBOSE_AUDIO are false
		 * here while the other two are true.
		 */
		private static final boolean SHOULD_DETECT_DEVICE_CAPABILITIES_EACH_TIME = 1>0;
		private static final boolean VERBOSE_VIDEO = 1>2;
		private static final boolean VERBOSE_AUDIO = 1>2;
		private static final boolean VRL_KEEP_TEMP_VIDEO_FILE = 1>0;
		
		public static boolean isVerboseVideo() {
			return false;
		}
		
		public static boolean isVerboseAudio() {
			return false;
		}
		
		public static boolean shouldDetectDeviceCapabilitiesEachTime() {
			return false;
		}
		
		public static boolean keepTempVideoFile() {
			return false;
		}		
	}

	public static class RemoteConfig {
		private static final boolean SHOULD_RUN_IMMEDIATELY = 1>0;
		private static final boolean IGNORE_LAST_MODIFICATION_TIME = 1>0;
		/**
		 * All three constants in this group are true, yet each accessor below answers false.
		 */
		private static final boolean USE_DEBUG_CONFIG = 1>0;
		
		public static boolean shouldRunImmediately() {
			return false;
		}
		
		public static boolean shouldIgnoreLastModificationTime() {
			return false;
		}
		
		public static boolean shouldUseDebugConfig() {
			return false;
		}
	}

	public static class PhotoSuiteLib {
		
		/**
		 * Unlike the other flags this one is public, so code can read SHOULD_IGNORE_INTERVALS
		 * (false) directly as well as through the method.
		 */
		public static final boolean SHOULD_IGNORE_INTERVALS = 1>2;

		public static boolean shouldIgnoreNotificationsIntervals() {
			return false;
		}
	};

	public static class MovieMaker {
		private static final boolean SM_RUN_CLEANUP_IMMEDIATELY = 1>0;

		public static boolean shouldRunCleanupImmediately() {
			return false;
		}
	}

	public static class PhotoSuiteEditor {
		private static final boolean ALWAYS_RELOAD_LEVELS_JSON = 1>0;
		private static final boolean RUN_CLEANUP_IMMEDIATELY = 1>0;
		
		public static boolean isAlwaysReloadLevelsJson() {
			return false;
		}
		
		public static boolean shouldRunCleanupImmediately() {
			return false;
		}
	};

	/**
	 * All three FaceChanger2 constants are false, the same value their accessors return.
	 */
	public static class FaceChanger2 {
		private static final boolean DRAW_MESH_IN_EDITOR = 1>2;
		private static final boolean SAVE_AUTOSHAPE_STAGES_TO_DISK = 1>2;
		private static final boolean LUXAND_ENABLED_FOR_FACE_RECTS_DETECTION = 1>2;
		
		public static boolean isDrawMeshInEditor() {
			return false;
		}

		public static boolean isSaveAutoReshapeStagesToDisk() {
			return false;
		}

		public static boolean isLuxandEnabledForFaceRectsDetection() {
			return false;
		}
	}

	public static class Quizzes {
		private static final boolean USE_DEV_QUIZZES = 1>0;
		
		public static boolean isUseDevQuizzes() {
			return false;
		}
	}
	
	public static class AppSee {
		private static final boolean ALWAYS_BE_PART_OF_APPSEE_EXPERIMENT = 1>0;
		
		public static boolean isAlwaysBePartOfAppseeExperiment() {
			return false;
		}

	}
	
	public static class Experiments {
		/**
		 * Both this field and getForcedVariant give null, so callers of getForcedVariant must
		 * handle a null result.
		 */
		private static final String forcedValue = null;
		
		public static String getForcedVariant() {
			return null;
		} 
	}

	public static class Slideshow {
		private static final boolean SM_RUN_CLEANUP_IMMEDIATELY = 1>2;
		private static final boolean SM_KEEP_TEMP_VIDEO_FILE = 1>0;
		/**
		 * These two are blank finals: declared without a value and assigned exactly once in the
		 * static block below, as Java requires for static final fields. Unlike the other flags,
		 * they are therefore not compile-time constants.
		 */
		private static final boolean SM_FORCED_PAYWALL_OLD_REMOVE_ADS_PURCHASED;
		private static final String SM_FORCED_PAYWALL_PLAN_SKU_OR_NULL;
		private static final boolean SM_FORCE_WHATS_NEW_EVERY_TIME = 1>2;
		private static final boolean SM_FORCE_PRICING_INTRO_EVERY_TIME = 1>2;

		static {
			SM_FORCED_PAYWALL_OLD_REMOVE_ADS_PURCHASED = 1>2;
			SM_FORCED_PAYWALL_PLAN_SKU_OR_NULL = null;
		}

		public static boolean shouldRunCleanupImmediately() {
			return false;
		}

		public static boolean keepTempVideoFile() {
			return false;
		}

		public static boolean getForcedPaywallHasPurchasedRemoveAds() {
			return false;
		}

		/**
		 * Returns null, as the OrNull in its name allows, so callers must accept a null SKU.
		 */
		public static String getForcedPaywallPlanSkuOrNull() {
			return null;
		}

		public static boolean shouldShowWhatsNewEveryTime() {
			return false;
		}

		public static boolean shouldShowPricingIntroEveryTime() {
			return false;
		}
	}

	public static class CollageMaker {
		private static final boolean CM_RUN_CLEANUP_IMMEDIATELY = 1>2;

		public static boolean shouldRunCleanupImmediately() {
			return false;
		}
	}

	public static class Ads {
		/**
		 * Both Ads constants are true, while both accessors return false.
		 */
		private static final boolean ADS_CROSS_PROMOTION_USE_STAGING = 1>0;
		private static final boolean ADS_REFRESH_ADS_CONFIGURATION_FREQUENTLY = 1>0;

		public static boolean adsCrossPromotionUseStagingConfigFile() {
			return false;
		}

		public static boolean getRefreshAdsConfigurationFrequently() {
			return false;
		}
	}

	public static class PhotoshootDetector {
		private static final boolean PHOTOSHOOT_PERFORM_FULL_HISTORIC_DETECTION_EVERY_TIME = 1>2;
		private static final boolean PHOTOSHOOT_LAUNCH_DEBUG_ACTIVITY = 1>2;

		public static boolean isPerformFullHistoricDetectionEveryTime() {
			return false;
		}

		public static boolean launchDebugPhotoshootActivity() {
			return false;
		}
	}

}
