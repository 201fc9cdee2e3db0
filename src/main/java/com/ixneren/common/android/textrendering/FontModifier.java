/*
 * Defines the four text styles. Each is a bold/italic flag pair plus a string id that a static
 * lookup maps back to the constant. fromStableId turns null into REGULAR silently, and turns an
 * unknown id into REGULAR after logging it. getFontModifier picks the constant that matches two
 * flags.
 */
package com.ixneren.common.android.textrendering;

import android.support.annotation.NonNull;

import com.ixneren.common.Nullable;
import com.ixneren.common.Proguard;
import com.ixneren.common.android.HandledExceptionLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public enum FontModifier implements Proguard.Keep {
  REGULAR("REGULAR", false, false),
  BOLD("BOLD", true, false),
  ITALIC("ITALIC", false, true),
  BOLD_ITALIC("BOLD_ITALIC", true, true)
  ;

  private boolean isBold;
  private boolean isItalic;
  private String stableId;
  /**
   * Filled in the static block below. Enum constants are built before static blocks run, so
   * values() is complete when the block runs.
   */
  private static Map<String,FontModifier> valuesByStableId = new HashMap<>(values().length);

  static {
    for(FontModifier fontModifier: values()) {
      valuesByStableId.put(fontModifier.stableId, fontModifier);
    }
  }

  FontModifier(String id, boolean isBold, boolean isItalic) {
    this.stableId = id;
    this.isBold = isBold;
    this.isItalic = isItalic;
  }

  public boolean isBold() {
    return isBold;
  }

  public boolean isItalic() {
    return isItalic;
  }

  public String getStableId() {
    return stableId;
  }

  @NonNull
  public static FontModifier fromStableId(@Nullable String modifierStr) {
    FontModifier result = REGULAR;
    if (modifierStr != null) {
      FontModifier modifier = valuesByStableId.get(modifierStr);
      if (modifier != null) {
        result = modifier;
      } else {
        HandledExceptionLoggerFactory.getInstance().logException(
            new IllegalArgumentException("Bad font modifier [" + modifierStr + "] in test spec"));
      }
    }
    return result;
  }

  @NonNull
  public static FontModifier getFontModifier(boolean bold, boolean italic) {
    if (bold && italic) {
      return BOLD_ITALIC;
    } else if (bold) {
      return BOLD;
    } else if (italic) {
      return ITALIC;
    }
    return REGULAR;
  }
}
