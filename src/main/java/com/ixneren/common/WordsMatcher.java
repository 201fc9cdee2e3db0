package com.ixneren.common;

import java.util.ArrayList;

/**
 * Every successful match returns the same shared Match, so each call overwrites earlier results.
 * Copy the values to keep them.
 */
public class WordsMatcher {
  // This is a reused object representing a match.
  // It can be assigned (copied) if the values need to be retained.
  static class Match {
    private String inputOption;
    private WordsPattern pattern;
    
    public String getInput() {
      return inputOption;
    }
    
    public WordsPattern getPattern() {
      return pattern;
    }
  }

  private Match match = new Match();
  
  /**
   * @param inputOption the input words to match against the pattern
   * @param wordsPattern the pattern of words to match against
   * @return a match object or null if the input didn't match the pattern
   */
  public Match match(String inputOption, WordsPattern wordsPattern) {
    // Leading whitespace yields an empty first word that must match too.
    if (wordsPattern.matches(splitInputOption(inputOption))) {
      match.inputOption = inputOption;
      match.pattern = wordsPattern;
      return match;
    }
    return null;
  }

  /**
   * The first matching input option wins.
   */
  public Match match(ArrayList<String> inputOptions, WordsPattern wordsPattern) {
    for (int i = 0; i < inputOptions.size(); i++) {
      String[] words = splitInputOption(inputOptions.get(i));

      if (wordsPattern.matches(words)) {
         match.inputOption = inputOptions.get(i);
         match.pattern = wordsPattern;
         return match;
      }
    }
     
    return null;
  }

  /**
   * @param inputOption the input words to match against the pattern
   * @return a match object from one of the patterns or null if none matches
   */
  public Match match(String inputOption, ArrayList<WordsPattern> patterns) {
    String[] words = splitInputOption(inputOption);

    for (int i = 0; i < patterns.size(); i++) {
      WordsPattern pattern = patterns.get(i);
      
      if (pattern.matches(words)) {
        match.inputOption = inputOption;
        match.pattern = pattern;
        return match;
      }
    }
    return null;
  }
  
  /**
   * Input order takes precedence over pattern order.
   */
  public Match match(ArrayList<String> inputOptions, ArrayList<WordsPattern> patterns) {
    for (int i = 0; i < inputOptions.size(); i++) {
      String[] words = splitInputOption(inputOptions.get(i));
      for (int j = 0; j < patterns.size(); j++) {
        WordsPattern pattern = patterns.get(j);
        
        if (pattern.matches(words)) {
          match.inputOption = inputOptions.get(i);
          match.pattern = pattern;
          return match;
        }
      }
    }
    return null;
  }
  
  private String[] splitInputOption(String inputOption) {
    // " a b" splits to ["", "a", "b"].
    return inputOption.split("\\s+");
  }
}
