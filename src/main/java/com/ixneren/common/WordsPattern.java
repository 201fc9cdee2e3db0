package com.ixneren.common;

public class WordsPattern {
  private String [] patternWords;
  
  /**
   * The array is kept as given, so later changes by the caller affect matching.
   */
  public WordsPattern(String[] words) {
    patternWords = words;
  }
  
  public WordsPattern(String wordsString) {
    patternWords = wordsString.split("\\s+");
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i=0; i<patternWords.length; i++) {
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(patternWords[i]);
    }
    return sb.toString();
  }
  
  /**
   * @param words the input words
   * @return true if the input words match this pattern, where "*" matches any words
   */
  public boolean matches(String[]words) {
    // "*" absorbs input greedily and ends at the first input word equal to the next pattern word,
    // with no backtracking. Pattern "a * b c" fails on input "a b b c".
    int i=0;
    int j=0;
    
    while (i<words.length && j < patternWords.length) {
      String inputWord = words[i];
      String patternWord = patternWords[j];
      
      if (inputWord.equals(patternWord)) {
        i++;
        j++;
      } else if (patternWord.equals("*")) {
        i++;
        // end the wildcard when the input word matches the pattern word following it
        // (only if the wildcard is not the last word in the pattern).
        if (j<patternWords.length-1 && patternWords[j+1].equals(inputWord)) {          
          j++;
          j++;
        }
      } else {
        return false;
      }
    }
    
    if (i >= words.length && j >= patternWords.length) { // both were exhausted
      return true;
    } 

    // Trailing "*" words may match zero input words: "a *" matches "a".
    if (i >= words.length) {
      // there was a tail on the pattern so it should end with *
      while (j<patternWords.length) {
        String patternWord = patternWords[j];
        if (patternWord.equals("*")) {
          j++;
        } else {
          return false;
        }
      }
      // now j>= patternWords.length so we're done (and we return true)
      return true;
    } else {
      // there was a tail on the input so fail
      return false;
    }
  }
}
