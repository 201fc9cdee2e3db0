package com.ixneren.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether each tip was shown or how many more requests should skip it, and round-trips that
 * state through a string.
 */
public class TipPrefsHelper {

  static class Tip {
	private String id;
	
	int skipCount;
	
	private boolean wasShown = false; 
	
	Tip(String id) {
	  this.id = id;
    }
  }

  private List<Tip> tips;

  public TipPrefsHelper() {
    tips = new ArrayList<Tip>();
  }
  
  public void addSkipCountPolicy(char tipId, int skipCount) {
	addSkipCountPolicy(Character.toString(tipId), skipCount);
  }

  /**
   * A duplicate id is ignored, so a tip restored by parse keeps its saved state instead of the new
   * skip count.
   */
  public void addSkipCountPolicy(String tipId, int skipCount) {
	// ',' and ':' are separators in the serialized form
    if (tipId.indexOf(',') >= 0 || tipId.indexOf(':') >= 0) {
      throw new IllegalStateException("Invalid character in tip id " + tipId);
    }
    
    int index = find(tipId);
    if (index >= 0) {
      return;
    }
    Tip tip = new Tip(tipId);
    tip.skipCount = skipCount;
    tips.add(tip);
  }

  public static TipPrefsHelper parse(String s) {
    // This is implemented to support both the old format, where each tip is represented by a char,
    // and the v1 format, which also stores skip counts.
    //
	// sample (old format): "ABC"
	// sample (new format): @v1,A,B:2,C
    //   where A and C were already shown, and B should be skipped 2 times
    TipPrefsHelper instance = new TipPrefsHelper();
    if (s.startsWith("@v1")) {
      // "@v1" alone yields no tips; an empty string takes the pre-v1 branch and also yields none.
      String[] tipStrings = s.split(",");
      for (int i = 1; i < tipStrings.length; i++) {
    	if (tipStrings[i].indexOf(':') >= 0) {
          String[] tipParts = tipStrings[i].split(":");
          String tipId = tipParts[0];

          Tip tip = new Tip(tipId);
          // fail silently on invalid number format
          try {
            // An invalid count leaves skipCount at 0, so the tip is shown on the next check.
            tip.skipCount = Integer.parseInt(tipParts[1]);
          } catch (NumberFormatException e) {}          
          
          // Parse does not remove duplicates; find only ever sees the first.
          instance.tips.add(tip);
    	} else {
          Tip tip = new Tip(tipStrings[i]);
          tip.wasShown = true;
          
          instance.tips.add(tip);
    	}
      }
    } else {
      // Support for pre-v1 format
      for (int i = 0; i < s.length(); i++) {
        Tip tip = new Tip(Character.toString(s.charAt(i)));
        tip.wasShown = true;
        instance.tips.add(tip);
      }
    }
    return instance;
  }
  
  public String serialize() {
	StringBuilder sb = new StringBuilder();
	sb.append("@v1");
	for (Tip tip : tips) {
	  // Shown tips are written without a count; parse relies on the missing ':' to restore
	  // wasShown.
	  if (tip.wasShown) {
        sb.append(',');
        sb.append(tip.id);
	  } else {
        sb.append(',');
        sb.append(tip.id);
        sb.append(':');
        sb.append(tip.skipCount);
	  }
	}
	return sb.toString();
  }

  @Override
  public String toString() {
    return serialize();
  }
  
  public boolean shouldShowTip(char tipId) {
    return shouldShowTip(Character.toString(tipId));
  }
  
  /**
   * A false result caused by a pending skip consumes one skip: "B:2" answers false, false, then
   * true. Persist the change with serialize.
   */
  public boolean shouldShowTip(String tipId) {
    int index = find(tipId);
    if (index < 0) {
      // Tip wasn't added with a policy, so show it.
      return true;
    }
    Tip tip = tips.get(index);
    
    if (tip.wasShown) {
      return false;
    } else if (tip.skipCount > 0) {
      tip.skipCount--;
      return false;      
    } else {
      return true;
    }
  }
  
  public void setTipShown(char tipId) {
    setTipShown(Character.toString(tipId));
  }

  /**
   * Unknown ids are added so the shown state survives serialization.
   */
  public void setTipShown(String tipId) {
    int index = find(tipId);

    Tip tip;
    if (index == -1) {
      // Tip wasn't added with a policy. We still need to set it as "shown" so it's retained.
      tip = new Tip(tipId);
      tips.add(tip);
    } else {
      tip = tips.get(index);
    }
    tip.wasShown = true;
  }

  private int find(String tipId) {
    for (int i = 0; i < tips.size(); i++) {
      Tip tip = tips.get(i);
      if (tip.id.equals(tipId)) {
        return i;
      }
    }

    return -1;
  }
}
