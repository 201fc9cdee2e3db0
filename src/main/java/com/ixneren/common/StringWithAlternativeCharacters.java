package com.ixneren.common;

import java.util.ArrayList;

/**
 * This class is a helper that allows creating a string from a character snippet that contains
 * lists of alternate characters in certain positions.
 */
public class StringWithAlternativeCharacters {
  /**
   * Holds one entry per output position, giving the candidate characters for that position. A null
   * entry means the position was never set.
   */
  private final String[] charsByOption;

  /**
   * Create an StringWithAlternativeCharacters with the given length.
   * Use {@link #setAlternatives(int, String)} to fill in each character
   */
  public StringWithAlternativeCharacters(int length) {
    charsByOption = new String[length];
  }

  /**
   * Sets the given alternative characters to select from in string position.
   * @param alternatives the possible characters for the given position
   */
  public void setAlternatives(int position, String alternatives) {
    charsByOption[position] = alternatives;
  }

  /**
   * Returns the number of possible permutations given the number of options for each character.
   */
  public int getNumberOfPermutations() {
    // This is the product of the option counts. Null, empty and single-character positions each
    // count as 1. For example, "a[bc]d[efg]" gives 2 * 3 = 6.
    int numPermutations = 1;
    for (int i = 0; i < charsByOption.length; i++) {
      String charsForPos = charsByOption[i];
      if (charsForPos != null && charsForPos.length() > 1) {
        numPermutations *= charsForPos.length();
      }
    }
    return numPermutations;
  }

  /**
   * Returns true if there are alternative characters in any of this instance's positions.
   */
  public boolean hasMultiplePermutations() {
    for (int i = 0; i < charsByOption.length; i++) {
      String charsForPos = charsByOption[i];
      if (charsForPos != null && charsForPos.length() > 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns all possible permutations of strings that comply with the character options.
   */
  public String[] getAllPermutations() {
    // Every position must hold a non-empty string here. A null or empty entry fails when its
    // length or first character is read.
    String[] strings = new String[getNumberOfPermutations()];
    int numChars = charsByOption.length;
    int[] selectedCharPositions = new int[numChars];
    int[] maxPositionsForChars = new int[numChars];
    for (int j = 0; j < maxPositionsForChars.length; j++) {
      maxPositionsForChars[j] = charsByOption[j].length() - 1;
    }

    StringBuilder strBuilder = new StringBuilder();
    int strIndex = 0;
    // Works like an odometer. The rightmost position advances fastest, and when it passes its last
    // option it resets to 0 and carries left. For example, "[ab][cd]" yields ac, ad, bc, bd.
    do {
      strBuilder.setLength(0);
      for (int i = 0; i < selectedCharPositions.length; i++) {
        int pos = selectedCharPositions[i];
        strBuilder.append(charsByOption[i].charAt(pos));
      }

      String str = strBuilder.toString();
      strings[strIndex++] = str;

      // Stops once the array is full, so the carry that would wrap every position back to 0 never
      // runs.
      if (strIndex >= strings.length) {
        break;
      }

      for (int i = selectedCharPositions.length - 1; i >= 0; i--) {
        if (selectedCharPositions[i] < maxPositionsForChars[i]) {
          selectedCharPositions[i]++;
          break;
        } else {
          selectedCharPositions[i] = 0;
        }
      }
    } while (true);
    return strings;
  }

  /**
   * Returns the first possible string based on the contained characters
   */
  public String getValue() {
    StringBuilder strBuilder = new StringBuilder();
    for (int i = 0; i < charsByOption.length; i++) {
      String charsForPos = charsByOption[i];
      if (charsForPos != null && charsForPos.length() != 0) {
        strBuilder.append(charsForPos.charAt(0));
      } else {
        // '?' marks an unset or empty position, matching serialize.
        strBuilder.append('?');
      }
    }
    return strBuilder.toString();
  }

  @Override
  public String toString() {
    return serialize();
  }

  public String serialize() {
    StringBuilder strBuilder = new StringBuilder();
    for (int i = 0; i < charsByOption.length; i++) {
      String charsForPos = charsByOption[i];
      if (charsForPos != null && charsForPos.length() != 0) {
        // A single option is written bare and several are wrapped in brackets, so "a[bc]" parses
        // back to the same positions.
        if (charsForPos.length() == 1) {
          strBuilder.append(charsForPos);
        } else {
          strBuilder.append('[');
          strBuilder.append(charsForPos);
          strBuilder.append(']');
        }
      } else {
        strBuilder.append('?');
      }
    }
    return strBuilder.toString();
  }

  /**
   * Each character outside brackets is its own position. '[' opens one position that collects
   * characters until ']'. "[]" gives an empty position, and '?' is read as a literal character. An
   * unclosed bracket keeps collecting to the end of the input.
   */
  public static StringWithAlternativeCharacters parse(String serialized) {
    ArrayList<StringBuilder> position2chars = new ArrayList<>();
    int pos = 0;
    boolean inBrackets = false;
    while (pos < serialized.length()) {
      char ch = serialized.charAt(pos);
      if (inBrackets) {
        if (ch == ']') {
          inBrackets = false;
        } else {
          StringBuilder currStr = position2chars.get(position2chars.size() - 1);
          currStr.append(ch);
        }
      } else {
        StringBuilder currStr = new StringBuilder();
        position2chars.add(currStr);
        if (ch == '[') {
          inBrackets = true;
        } else {
          currStr.append(ch);
        }
      }
      pos++;
    }

    StringWithAlternativeCharacters alternativeCharacters = new StringWithAlternativeCharacters(position2chars.size());
    for (int i = 0; i < position2chars.size(); i++) {
      alternativeCharacters.setAlternatives(i, position2chars.get(i).toString());
    }

    return alternativeCharacters;
  }
}
