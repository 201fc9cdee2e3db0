/*
 * Holds the string names used when reporting analytics events. It defines an enum of referrer
 * sources, where each source has a stable id built from its group and source name. It also defines
 * plain value and key strings. ReferrerSource builds each id in its constructor, and its static
 * block then indexes every constant by id. This lets fromStableId turn a stored string back into a
 * constant, falling back to SOURCE_ERROR and logging when the string matches none.
 */
package com.ixneren.common.android;

import java.util.HashMap;
import java.util.Map;

public class CommonAnalyticsConstants {

	/**
	 * Group names. Each one becomes the prefix of a referrer id, and isIxnerenAds singles out only
	 * this first group.
	 */
	private static final String HIGH_LEVEL_ADS = "IxnerenAds";
	private static final String HIGH_LEVEL_CARD = "PromoCard";
	private static final String HIGH_LEVEL_DIALOG = "Dialog";
	private static final String HIGH_LEVEL_DRAWER = "Drawer";
	private static final String HIGH_LEVEL_NATIVE = "Native";
	private static final String HIGH_LEVEL_NOTIFICATION = "Notification";
	private static final String HIGH_LEVEL_SHARE = "Share";
	private static final String HIGH_LEVEL_PLUGIN = "Plugin";

	/**
	 * Each constant's stable id is "<highLevel>-<sourceName>", e.g. DOC_LIST gives
	 * "IxnerenAds-DocList". Ids must stay unique, since a duplicate would overwrite an earlier
	 * entry in the lookup map.
	 */
	public enum ReferrerSource {
	
		// ads
		DOC_LIST("DocList", HIGH_LEVEL_ADS),
		OFFER_WALL("Offer", HIGH_LEVEL_ADS),
		FULL_SCREEN_OFFER("FullScreenOffer", HIGH_LEVEL_ADS),
	
		// promo
		POST_SHARE_WALL_CARD("PostShareWall", HIGH_LEVEL_CARD),
		GALLERY_FEED_CARD("GalleryFeed", HIGH_LEVEL_CARD),
		HELP_SCREEN_CARD("HelpScreen", HIGH_LEVEL_CARD),

		// post edit
		POST_EDIT_DIALOG("PostEdit", HIGH_LEVEL_DIALOG),
		
		//drawer
		PHOTOSUITE_DRAWER("PhotosuiteDrawer", HIGH_LEVEL_DRAWER),
		
		// native
		EDIT_SOUND("EditSound", HIGH_LEVEL_NATIVE),
		EDIT_IMAGE("EditImage", HIGH_LEVEL_NATIVE),

		// notification
		PUSH_NOTIFICATION("Push", HIGH_LEVEL_NOTIFICATION),
		IN_APP_NOTIFICATION("InApp", HIGH_LEVEL_NOTIFICATION),
		
		// share
		MAIN_SHARE("Main", HIGH_LEVEL_SHARE),
		PHOTOBOOTH_SHARE("Photobooth", HIGH_LEVEL_SHARE),
		QUIZ_SHARE("Quiz", HIGH_LEVEL_SHARE),
		DIFF_GAME_SHARE("DiffGame", HIGH_LEVEL_SHARE),

		//plugin
		PLUGIN_EDIT("Edit",HIGH_LEVEL_PLUGIN),
		PLUGIN_EDIT_CONTEXTUAL("EditContextual",HIGH_LEVEL_PLUGIN),
		PLUGIN_PLAY("Play",HIGH_LEVEL_PLUGIN),

		// undefined
		SOURCE_ERROR("Undefined", "Error")	
		
		;
		
		private String stableId;
		private String highLevel;
		
		/**
		 * Built once in the static block below and keyed by id string, so "Share-Main" maps to
		 * MAIN_SHARE.
		 */
		private static Map<String, ReferrerSource> valuesByStableId;
		static {
			// The map is filled here rather than in the constructor because enum constants are
			// constructed before the enum's static fields are initialised, so the map would still
			// be null there.
			ReferrerSource values[] = ReferrerSource.values();
			valuesByStableId = new HashMap<String, ReferrerSource>(values.length);
			for (ReferrerSource v: values) {
				valuesByStableId.put(v.stableId, v);
			}
		}
		
		private ReferrerSource(String sourceName, String highLevel) {
			this.highLevel = highLevel;
			// The group comes first and the source name second, so POST_EDIT_DIALOG gets
			// "Dialog-PostEdit" and SOURCE_ERROR gets "Error-Undefined".
			this.stableId = highLevel + "-" + sourceName;
		}
				
		public String getStableId() {
			return stableId;
		}
		
		/**
		 * True only for the three constants built with the ads group: DOC_LIST, OFFER_WALL and
		 * FULL_SCREEN_OFFER.
		 */
		public boolean isIxnerenAds() {
			return highLevel.equals(HIGH_LEVEL_ADS);
		}
		
		public static ReferrerSource fromStableId(String stableId) {
			ReferrerSource source = valuesByStableId.get(stableId);
			// An unknown id or a null id (HashMap.get returns null for both) is logged as a
			// handled exception rather than thrown, and it becomes SOURCE_ERROR. Callers therefore
			// never get null; for example, "Share-Foo" yields SOURCE_ERROR. Passing
			// "Error-Undefined" returns SOURCE_ERROR without logging.
			if (source == null) {
				HandledExceptionLoggerFactory.getInstance()
						.logException(new IllegalStateException("Unknown referrer source string: " + stableId));
				source = SOURCE_ERROR;
			}
			return source;
		}
		
	}
	

	/**
	 * Plain value strings with no lookup or validation, unrelated to ReferrerSource ids.
	 */
	public static final String VALUE_SHARE_INTENT = "shareIntent";
	public static final String VALUE_EDIT_INTENT = "editIntent";
	public static final String VALUE_SEARCH_INTENT = "search";

	public static final String VALUE_CARD_MORE_PHOTO_SOURCES = "morePhotoSources_";
	
	public static final String VALUE_MAIN = "Main";
	public static final String VALUE_FAB = "FAB";
	public static final String VALUE_FAB_SM = "FAB_NEW_SLIDESHOW";
	public static final String VALUE_FAB_CM = "FAB_NEW_COLLAGE";
	public static final String VALUE_CARD_EXISTING_PHOTO = "CardExistingPhoto";
	public static final String VALUE_CARD_EXISTING_PHOTOS_HEADER = "CardExistingPhotosHeader";
	public static final String VALUE_CARD_DEMO_PHOTOS_HEADER = "CardDemoPhotosHeader";
	public static final String VALUE_DEMO_PHOTO = "demoPhoto_";
	public static final String VALUE_EDITOR_FRAGMENT = "EditorFragment";
	public static final String VALUE_CAMERA = "Camera";
	public static final String VALUE_GALLERY_FRAGMENT = "GalleryFragment";
	public static final String VALUE_LAST_IMAGE_BUTTON = "CardLastImageButton";

	public static final String VALUE_DIALOG_SHOWN = "dialogShown";
	public static final String VALUE_DIALOG_CONFIRMED = "dialogConfirmed";
	public static final String VALUE_DIALOG_REJECTED = "dialogRejected";

	public static final String VALUE_VIDEO_NOTIFICATION = "videoNotification";
	public static final String VALUE_CONTENT_NOTIFICATION = "contentNotification";
	public static final String VALUE_MARKETING_NOTIFICATION = "marketingNotification";
	
	/**
	 * Key names, kept apart from the VALUE_ strings; nothing in this class pairs a key with a
	 * value.
	 */
	public static final String KEY_LAUNCHED_FROM = "launchedFrom";
	public static final String KEY_NEW_DOCUMENT_CLICKED = "newDocumentClicked";
	public static final String KEY_EXISTING_DOCUMENT_CLICK = "existingDocumentClick";
	public static final String KEY_EXIT_AD_SHOWN = "exitAdShown";
	public static final String KEY_INTERSTITIAL_SHOWN = "interstitialShown";
}
