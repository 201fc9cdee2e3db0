/*
 * Singleton registry that maps font names to per-modifier Typeface maps. Names come from three
 * sources: the four built-in system families, .ttf files found in a directory (stored as paths and
 * loaded on lookup), and maps registered by callers. fontNamesOrdered lists the built-ins first;
 * names added later are inserted right after them, so the newest additions come before older ones.
 * getFontByName resolves a name against the built-ins, then registered maps, then file paths, then
 * "default bold", and finally falls back to the default font. Instance methods lock on the
 * catalog, but getInstance does not.
 */
package com.ixneren.common.android.textrendering;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixneren.common.Benchmark;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FontCatalog {
  private static final String TAG = FontCatalog.class.getSimpleName();
  public static final String DEFAULT_BOLD_NAME = "default bold";

  /**
   * A fixed locale keeps lowercased names the same on every device, for example under Turkish
   * casing rules.
   */
  private static final Locale LOCALE = Locale.ENGLISH;
  private static FontCatalog instance;
  private Map<String, DefaultFontType> defaultFontsByName = new HashMap<>();
  private Map<String, String> externalFontsByName = new HashMap<>();
  private Map<String, Map<FontModifier, Typeface>> fontsByFontName = new HashMap<>();
  private List<String> fontNamesOrdered = new ArrayList<>();

  /**
   * Shared static maps that are handed straight to callers. Only DEFAULT has a BOLD entry; the
   * others offer just REGULAR.
   */
  private static Map<FontModifier, Typeface> DEFAULT_FONT_MAP = new HashMap<>(2);
  private static Map<FontModifier, Typeface> MONOSPACE_FONT_MAP = new HashMap<>(1);
  private static Map<FontModifier, Typeface> SERIF_FONT_MAP = new HashMap<>(1);
  private static Map<FontModifier, Typeface> SANS_SERIF_FONT_MAP = new HashMap<>(1);

  static {
    DEFAULT_FONT_MAP.put(FontModifier.REGULAR, Typeface.DEFAULT);
    DEFAULT_FONT_MAP.put(FontModifier.BOLD, Typeface.DEFAULT_BOLD);

    MONOSPACE_FONT_MAP.put(FontModifier.REGULAR, Typeface.MONOSPACE);

    SERIF_FONT_MAP.put(FontModifier.REGULAR, Typeface.SERIF);

    SANS_SERIF_FONT_MAP.put(FontModifier.REGULAR, Typeface.SANS_SERIF);
  }

  private enum DefaultFontType {
    DEFAULT,
    MONOSPACE,
    SANS_SERIF,
    SERIF,
  }

  private FontCatalog() {
    loadDefaultFonts();
  }

  public static FontCatalog getInstance() {
    if (instance == null){
      instance = new FontCatalog();
    }
    return instance;
  }

  /**
   * File.list returns null when the path is missing, is not a directory, or cannot be read; the
   * method then returns with nothing loaded. This step records only names and paths; no Typeface
   * is created yet.
   */
  public void loadExternalFonts(String dirPath){
    Log.d(TAG, "Loading fonts from dir: " + dirPath);
    Benchmark benchmark = Benchmark.start("loading fonts");
    File fontsDir = new File(dirPath);
    String[] fontFileNames = fontsDir.list();
    if (fontFileNames == null) {
      Log.d(TAG, "Fonts dir does not exist: " + dirPath);
      return;
    }
    loadFontNames(fontFileNames, dirPath, externalFontsByName);
    Log.d(TAG, benchmark.end().toString());
  }

  /**
   * Returns the live list rather than a copy, so later loads or registrations change what the
   * caller holds.
   */
  public synchronized List<String> getFontNames() {
    return fontNamesOrdered;
  }

  public synchronized int size(){
    return fontNamesOrdered.size();
  }

  /**
   * For a file font, a new Typeface is created from the path on every call, and the result is not
   * stored in fontsByFontName. If loading fails with any Throwable, the failure is logged and the
   * default font map is used instead.
   */
  private synchronized Map<FontModifier, Typeface> getFontByName(@NonNull String fontName) {
    DefaultFontType defaultFontType = defaultFontsByName.get(fontName);
    if (defaultFontType != null) {
      switch (defaultFontType) {
        case DEFAULT:
          return DEFAULT_FONT_MAP;

        case MONOSPACE:
          return MONOSPACE_FONT_MAP;

        case SERIF:
          return SERIF_FONT_MAP;

        case SANS_SERIF:
          return SANS_SERIF_FONT_MAP;
      }
    }

    Map<FontModifier, Typeface> cachedFonts = fontsByFontName.get(fontName);
    if (cachedFonts != null){
      Log.d(TAG, fontName + " found in cached typefaces");
      return cachedFonts;
    }

    String fontPath = externalFontsByName.get(fontName);
    if (fontPath != null) {
      try {
          Map<FontModifier, Typeface> fontsByModifier = new HashMap<>(1);
          fontsByModifier.put(FontModifier.REGULAR, Typeface.createFromFile(fontPath));
          return fontsByModifier;
      } catch (Throwable t) {
        HandledExceptionLoggerFactory.getInstance().log("Failed font path: " + fontPath);
        HandledExceptionLoggerFactory.getInstance().logException(t);
        return DEFAULT_FONT_MAP;
      }
    }

    // "default bold" is not in the ordered name list. It resolves here only when no other source
    // has claimed that name, and it yields a map whose REGULAR entry is the bold system typeface.
    if (DEFAULT_BOLD_NAME.equals(fontName)) {
      Map<FontModifier, Typeface> fontsByModifier = new HashMap<>(1);
      fontsByModifier.put(FontModifier.REGULAR, Typeface.DEFAULT_BOLD);
      return fontsByModifier;
    }

    Log.w(TAG, "Could not find font by name: " + fontName + " returning default");
    return DEFAULT_FONT_MAP;
  }

  @Nullable
  public synchronized Typeface getFont(@NonNull String fontName, FontModifier style) {
    Map<FontModifier, Typeface> fontByName = getFontByName(fontName);
    if (fontByName == null) {
      return null;
    }

    Typeface typeface = fontByName.get(style);
    if (typeface == null) {
      if (style == FontModifier.BOLD_ITALIC) {
        Typeface boldTypeface = fontByName.get(FontModifier.BOLD);
        typeface = boldTypeface != null? boldTypeface : fontByName.get(FontModifier.ITALIC);
      }

      if (typeface == null) {
        typeface = fontByName.get(FontModifier.REGULAR);
      }
    }
    return typeface;
  }

  /**
   * Only an exact entry counts; the fallbacks used by getFont do not. So "default" with BOLD is
   * true, "monospace" with BOLD is false, and a file font supports only REGULAR.
   */
  public synchronized boolean isModifierSupportedForFont(@NonNull String fontName, FontModifier style) {
    Map<FontModifier, Typeface> fontByName = getFontByName(fontName);
    if (fontByName == null) {
      Log.debugAssert("Asked about modifiers for a non registered font: " + fontName);
      return false;
    }

    return fontByName.containsKey(style);
  }

  public String getDefaultFontName() {
    return getFontNameFromFontType(DefaultFontType.DEFAULT);
  }

  public String getDefaultSerifFontName() {
    return getFontNameFromFontType(DefaultFontType.SERIF);
  }

  // Registers a font in the catalog.  fontName is the name under which the font will be registered, and
  // fontsByModifier maps each supported modifier to its corresponding typeface.
  public synchronized void registerFont(String fontName, Map<FontModifier, Typeface> fontsByModifier) {
    // Inserting at defaultFontsByName.size(), which is 4, places the name just after the
    // built-ins.
    fontNamesOrdered.add(defaultFontsByName.size(), fontName);
    fontsByFontName.put(fontName, fontsByModifier);
  }

  /**
   * The extension check ignores case, but only a lowercase ".ttf" is removed, and hyphens become
   * spaces. For example, "My-Font.ttf" becomes "My Font". A repeated name replaces the stored path
   * but is added to the order list only the first time.
   */
  private void loadFontNames(String[] list, @Nullable String dir, Map<String, String> map){
    synchronized (this) {
      for (String filename : list) {
        if (filename.toLowerCase(LOCALE).endsWith("ttf")) {
          String fontName = filename.replace('-', ' ').replace(".ttf", "");
          String fontPath = dir != null? FileUtil.appendPath(dir, filename) : filename;
          String prevPath = map.put(fontName, fontPath);
          if (prevPath == null) {
            fontNamesOrdered.add(defaultFontsByName.size(), fontName);
          }
        }
      }
    }
  }

  /**
   * Runs from the constructor, so the built-ins take indices 0 to 3 in enum order: "default",
   * "monospace", "sans serif", "serif".
   */
  private void loadDefaultFonts(){
    synchronized (this) {
      for (DefaultFontType fontType : DefaultFontType.values()) {
        String fontName = getFontNameFromFontType(fontType);
        defaultFontsByName.put(fontName, fontType);
        fontNamesOrdered.add(fontName);
      }
    }
  }

  /**
   * For example, SANS_SERIF becomes "sans serif".
   */
  private static String getFontNameFromFontType(DefaultFontType fontType) {
    return fontType.name().toLowerCase(LOCALE).replace('_', ' ');
  }
}
