package com.ixneren.common;

import java.util.HashMap;
import java.util.Map;

public class StringUtil {

  private static final long ONE_KB = 1024;
  private static final long ONE_MB = ONE_KB * ONE_KB;
  private static final long ONE_GB = ONE_KB * ONE_MB;

  /**
   * Title-cases the first character after each whitespace run and leaves every other character as
   * it is, so "hello wORLD" becomes "Hello WORLD". Null and "" are returned unchanged.
   */
  public static String capitalize(String str) {
    if (str != null) {
      final int strLen = str.length();
      if (strLen != 0) {
        final StringBuffer buffer = new StringBuffer(strLen);
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
          final char ch = str.charAt(i);

          if (Character.isWhitespace(ch)) {
            buffer.append(ch);
            capitalizeNext = true;
          } else if (capitalizeNext) {
            buffer.append(Character.toTitleCase(ch));
            capitalizeNext = false;
          } else {
            buffer.append(ch);
          }
        }
        str = buffer.toString();
      }
    }
    return str;
  }

  /**
   * Same as capitalize, but also lower-cases every non-initial character, so "hello wORLD" becomes
   * "Hello World".
   */
  public static String capitalizeFully(String str) {
    if (str != null) {
      final int strLen = str.length();
      if (strLen != 0) {
        final StringBuffer buffer = new StringBuffer(strLen);
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
          final char ch = str.charAt(i);

          if (Character.isWhitespace(ch)) {
            buffer.append(ch);
            capitalizeNext = true;
          } else if (capitalizeNext) {
            buffer.append(Character.toTitleCase(ch));
            capitalizeNext = false;
          } else {
            buffer.append(Character.toLowerCase(ch));
          }
        }
        str = buffer.toString();
      }
    }
    return str;
  }

  @Deprecated
  public static boolean emptyOrNull(String s) {
    return isEmptyOrNull(s);
  }

  public static boolean isEmptyOrNull(String s) {
    if (s == null) {
      return true;
    }
    // Only the zero-length string counts as empty. A whitespace-only string such as " " returns
    // false.
    return s.equals("");
  }
  
  public static boolean isSame(String s1, String s2) {
    if (s1 == null && s2 == null) {
      return true;
    }
    if (s1 == null || s2 == null) {
      return false;
    }
    
    return s1.equals(s2);
  }

  /**
   * Returns true of any of the provided strings are null or empty.
   * @param strings one or more strings to check
   * @return true of any of the provided strings are null or empty, false otherwise.
   */
  public static boolean areEmptyOrNull(String ... strings) {
    // Returns on the first null or empty entry. Called with no arguments, it returns false.
    for (String s : strings) {
      if (isEmptyOrNull(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first word in the string.
   * This extracts a part of separated by whitespace. See {@link String#split(String)}
   */
  public static String getFirstWord(String s) {
    return getWord(0, s);
  }
  
  /**
   * Returns the string containing the whitespace separated "word" requested.
   * This extracts a part of separated by whitespace. See {@link String#split(String)}
   */
  private static String getWord(int wordPos, String s) {
    // Splits on every single whitespace character, so leading or repeated whitespace yields empty
    // parts. For example, " a b" gives ["", "a", "b"], whose first word is "".
    String[] parts = s.split("\\s");
    return parts[wordPos];
  }
  
  public static Map<String,String> toMap(String[] parameters) {
    int numParams = parameters.length;
    // The array holds key, value pairs and needs an even length. A repeated key keeps the value of
    // its last pair.
    Map<String, String> paramMap = new HashMap<String, String>(numParams / 2);

    for (int paramIndex = 0; paramIndex < numParams; paramIndex += 2) {
      paramMap.put(parameters[paramIndex], parameters[paramIndex + 1]);
    }
    return paramMap;
  }

  /**
   * Format the given number of bytes to a nice human readable format.
   */
  public static String byteCountToDisplaySize(long numBytes) {
    // Each unit uses integer division, so the result is truncated rather than rounded. For
    // example, 1536 gives "1 KB" and 1073741823 gives "1023 MB". Zero and negative counts fall
    // through to "bytes".
    String displaySize;
    long numGB = numBytes / ONE_GB;
    if (numGB > 0) {
      displaySize = String.valueOf(numGB) + " GB";

    } else {

      long numMB = numBytes / ONE_MB;
      if (numMB > 0) {
        displaySize = String.valueOf(numMB) + " MB";

      } else {

        long numKB = numBytes / ONE_KB;
        if (numKB > 0) {
          displaySize = String.valueOf(numKB) + " KB";

        } else {

          displaySize = String.valueOf(numBytes) + " bytes";
        }
      }
    }
    return displaySize;
  }
  
  /**
   * Create a 64 bit hash code for the given string.
   */
  public static long longHashCode(String str) {
    // Each character is folded in as hash * 31 + char, and the long wraps silently on overflow. An
    // empty string returns the starting value.
    long hashCode = 1125899906842597L;
    final int length = str.length();

    for (int i = 0; i < length; i++) {
      hashCode = hashCode * 31 + str.charAt(i);
    }
    return hashCode;
  }
  
  public static String join(String[] strings, String separator) {
    StringBuilder builder = new StringBuilder();
    for (String s : strings) {
      builder.append(s);
      builder.append(separator);
    }
    if (strings.length > 0) {
      builder.setLength(builder.length() - separator.length());
    }
    return builder.toString();
  }
  
  public static String emptyIfNull(String s) {
    if (s == null) {
      return "";
    }
    
    return s;
  }
}
