/*
 * Defines a sticker placed on part of a face, tagged with a facepart type from a fixed enum. The
 * enum builds a lookup map from stable id to constant once its constants exist. The constructor
 * resolves the type from an id string, falls back to UNKNOWN if the id is null or does not match,
 * and then fills in the width ratio and colorize mode from a per-type table when the caller gave
 * none. That table is filled in a static block and covers every enum constant, so the lookup in
 * the constructor always finds an entry.
 */
package com.ixneren.common.android.media.model;

import com.ixneren.common.android.HandledExceptionLoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A sticker that is part of a face, like eye, glasses, etc.
 */
public class FacepartSticker extends Sticker {
	
	/**
	 * Facepart types, looked up by their stableId.
	 */
	public static enum FacepartType {
		/**
		 * UNKNOWN - don't know facepart type, might end up in any part of the face
		 */
		UNKNOWN("UNKNOWN"),
		
		BEARD("BEARD"),
		EARS("EARS"),
		EYES("EYES"),
		GLASSES("GLASSES"),
		HAIR("HAIR"),
		HAT("HAT"),		
		JEWEL("JEWEL"),		
		MASK("MASK"),
		MOUTH("MOUTH"),		
		NOSE("NOSE"),
		SCARS("SCARS"),		
		TIE("TIE"), 
		;
		
		private String stableId;
		/**
		 * Filled in the static block below, which runs after every constant has been built, so
		 * values() is complete by then.
		 */
		private static Map<String, FacepartType> valuesByStableId;
		
		
		FacepartType(String stableId) {
			this.stableId = stableId;
		}
		
		public static FacepartType fromStableId(String stableId) {
			
			// Returns null for an id not in the map; the constructor treats that null as an
			// unknown type.
			return valuesByStableId.get(stableId);
		}
		
		static {
			FacepartType[] values = values();
			
			valuesByStableId = new HashMap<String, FacepartType>(values.length);
			
			for (FacepartType type : values) {
				valuesByStableId.put(type.stableId, type);
			}
		}
	}

	private static class Attributes {
		private float widthRatio;
		private ColorizeMode colorizeMode;
		
		private Attributes(float widthRatio, ColorizeMode colorizeMode) {
			this.widthRatio = widthRatio;
			this.colorizeMode = colorizeMode;
		}
	}
	
	private static Map<FacepartType, Attributes> defaultAttributesByType;
	
	private FacepartType facepartType;
	
	public FacepartSticker(String id, AssetUri uri, Float widthRatio,
			String colorizeMode, String facepartTypeIdIdentifier) {
		// A null widthRatio passes 0.3 to the parent for now; it is replaced below with the
		// default for the facepart type once that type is known.
		super(id, uri, widthRatio == null ? 0.3f : widthRatio, 5, false, colorizeMode);
		


		if (facepartTypeIdIdentifier != null) {
			facepartType = FacepartType.fromStableId(facepartTypeIdIdentifier);
			if (facepartType == null) {
				// A bad id is reported through the handled-exception logger rather than thrown, so
				// construction still succeeds, e.g. "WINGS" ends up as UNKNOWN.
				HandledExceptionLoggerFactory.getInstance().logException(new IllegalArgumentException("No such facepart type [" + facepartTypeIdIdentifier + "]"));
				facepartType = FacepartType.UNKNOWN;
			}
		} else {
			facepartType = FacepartType.UNKNOWN;
		}
		
		
		Attributes attributes = defaultAttributesByType.get(facepartType);
		
		// Only values the caller left null are replaced; e.g. type "BEARD" with no width and no
		// mode gives width 0.45 and KEEP_COLOR_VARY_BRIGHTNESS.
		if (widthRatio==null) {
			setNaturalWidth(attributes.widthRatio);
		}

		if (colorizeMode==null) {
			setColorizeMode(attributes.colorizeMode);
		}
		
	}
	
	public FacepartType getFacepartType() {
		return facepartType;
	}
	
	static {
		// Thirteen entries follow, one for each FacepartType constant, so lookups never return
		// null for a resolved type.
		defaultAttributesByType = new HashMap<FacepartSticker.FacepartType, FacepartSticker.Attributes>(20);
		defaultAttributesByType.put(FacepartType.UNKNOWN, new Attributes(0.3f, ColorizeMode.WIDE_COLOR_RANGE));
		defaultAttributesByType.put(FacepartType.BEARD, new Attributes(0.45f, ColorizeMode.KEEP_COLOR_VARY_BRIGHTNESS));
		defaultAttributesByType.put(FacepartType.EARS, new Attributes(0.12f, ColorizeMode.KEEP_COLOR_VARY_BRIGHTNESS));
		defaultAttributesByType.put(FacepartType.EYES, new Attributes(0.20f, ColorizeMode.KEEP_COLOR_VARY_BRIGHTNESS));
		defaultAttributesByType.put(FacepartType.GLASSES, new Attributes(0.52f, ColorizeMode.WIDE_COLOR_RANGE));
		defaultAttributesByType.put(FacepartType.HAIR, new Attributes(0.55f, ColorizeMode.WIDE_COLOR_RANGE));
		defaultAttributesByType.put(FacepartType.HAT, new Attributes(0.55f, ColorizeMode.WIDE_COLOR_RANGE));
		defaultAttributesByType.put(FacepartType.JEWEL, new Attributes(0.12f, ColorizeMode.WIDE_COLOR_RANGE));
		defaultAttributesByType.put(FacepartType.MASK, new Attributes(0.55f, ColorizeMode.WIDE_COLOR_RANGE));
		defaultAttributesByType.put(FacepartType.MOUTH, new Attributes(0.28f, ColorizeMode.KEEP_COLOR_VARY_BRIGHTNESS));
		defaultAttributesByType.put(FacepartType.NOSE, new Attributes(0.15f, ColorizeMode.KEEP_COLOR_VARY_BRIGHTNESS));
		defaultAttributesByType.put(FacepartType.SCARS, new Attributes(0.20f, ColorizeMode.KEEP_COLOR_VARY_BRIGHTNESS));
		defaultAttributesByType.put(FacepartType.TIE, new Attributes(0.30f, ColorizeMode.WIDE_COLOR_RANGE));
		
	}
}
