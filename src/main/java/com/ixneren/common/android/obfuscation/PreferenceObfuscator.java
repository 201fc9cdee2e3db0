package com.ixneren.common.android.obfuscation;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>A wrapper for SharedPreferences that transparently encrypts/obfuscates values.
 */
public class PreferenceObfuscator {
	
	private static final String TAG = "PreferenceObfuscator";
	
	private final SharedPreferences mPreferences;
    private final Obfuscator mObfuscator;
    /**
     * Pending editor for the current batch. It is null when nothing is outstanding, created by the
     * first write, and reset by commit.
     */
    private SharedPreferences.Editor mEditor;

    public PreferenceObfuscator(SharedPreferences prefs, Obfuscator obfuscator) {
        mPreferences = prefs;
        mObfuscator = obfuscator;
        mEditor = null;
    }

    public synchronized void putString(String key, String val) {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }

        String obfuscatedVal = mObfuscator.obfuscate(val);
        mEditor.putString(key, obfuscatedVal);
    }

    public synchronized String getString(String key, String defValue) {
        String v = mPreferences.getString(key, null);
        if (v != null) {
            try {
                return mObfuscator.unobfuscate(v);
            } catch (ValidationException e) {
                // Unable to unobfuscate, data corrupt or tampered
                Log.w(TAG, "Validation error while reading preference: "
                        + key);
            }
        }
        return defValue;
    }
    
    public synchronized boolean getBoolean(String key, boolean defValue) {
    	try {
    		// The default is stringified so that a missing key parses back to defValue.
    		// Boolean.valueOf yields false for any text other than a case-insensitive "true", so
    		// corrupt text reads as false instead of reaching the catch.
    		String val = getString(key, String.valueOf(defValue));
    		boolean res = Boolean.valueOf(val);
    		return res;
    	} catch (Throwable t) {
    		Log.e(TAG, "converstion error: " + defValue);
    		return defValue;
    	}
    }    
    
    public synchronized void putBoolean(String key, boolean defValue) {
    	putString(key, String.valueOf(defValue));
    }
    
    public synchronized int getInt(String key, int defValue) {
    	try {
    		String val = getString(key, String.valueOf(defValue));
    		// Integer.valueOf throws on non-numeric text, for example a value saved by putLong
    		// beyond int range; the catch turns that into defValue.
    		int res = Integer.valueOf(val);
    		return res;
    	} catch (Throwable t) {
    		Log.e(TAG, "converstion error: " + defValue);
    		return defValue;
    	}        
    }
    
    public synchronized void putInt(String key, int defValue) {
    	putString(key, String.valueOf(defValue));
    }
    
    public synchronized long getLong(String key, long defValue) {
    	try {
    		String val = getString(key, String.valueOf(defValue));
    		long res = Long.valueOf(val);
    		return res;
    	} catch (Throwable t) {
    		Log.e(TAG, "converstion error: " + defValue);
    		return defValue;
    	}
    }
    
    public synchronized void putLong(String key, long defValue) {
    	putString(key, String.valueOf(defValue));
    }
    
    public synchronized float getFloat(String key, float defValue) {
    	try {
    		String val = getString(key, String.valueOf(defValue));
    		float res = Float.valueOf(val);
    		return res;
    	} catch (Throwable t) {
    		Log.e(TAG, "converstion error: " + defValue);
    		return defValue;
    	}
    }
    
    public synchronized void putFloat(String key, float defValue) {
    	putString(key, String.valueOf(defValue));
    }
    
    public synchronized List<String> getStringList(String key, List<String> defValue) {
    	try {
    		String val = getString(key, "");
    		// An empty stored string, whether the key is missing or an empty list was written,
    		// gives defValue rather than an empty list. Otherwise "a|b" yields a new mutable list
    		// [a, b].
    		if (!val.isEmpty()) {
    			String[] list = val.split("\\|");
    			return new ArrayList<String>(Arrays.asList(list));
    		} else {
    			return defValue;
    		}
    	} catch (Throwable t) {
    		return defValue;
    	}
    }
    
    public synchronized Set<String> getStringSet(String key, Set<String> defValue) {
    	try{
    		String s = getString(key, "");
    		// Same rules as getStringList; duplicate pieces collapse into one set entry.
    		if(!s.isEmpty()) {
    			String[] list = s.split("\\|");
    			return new HashSet<>(Arrays.asList(list));
    		} else {
    			return defValue;
    		}
    	} catch (Throwable t) {
    		return defValue;
    	}
    }
    
    public synchronized List<Long> getLongList(String key, List<Long> defValue) {
    	String val = getString(key, "");
    	return parseLongList(val, defValue);
    }


    /**
     * Static synchronized, so it locks the class rather than an instance. "3|5" gives [3, 5]. Any
     * piece that is not a long, as in "3|x", makes the whole result defValue instead of a partial
     * list.
     */
    public static synchronized List<Long> parseLongList(String s, List<Long> defValue) {
		try {
			if (!s.isEmpty()) {
				String[] list = s.split("\\|");
				List<Long> retList = new ArrayList<Long>(list.length);
				for (String longText : list) {
					retList.add(Long.valueOf(longText));
				}

				return retList;
			} else {
				return defValue;
			}
		} catch (Throwable t) {
			return defValue;
		}
	}

    public synchronized Map<String, Long> getStringLongMap(String key, Map<String, Long> defValue) {
		try {
			Map<String, Long> stringIntegerMap = new HashMap<String, Long>();
			String text = getString(key, "");
			// "a:1|b:2" becomes {a=1, b=2}, and a repeated key keeps its last value. A missing or
			// empty value splits into one piece without ':', so pair[1] throws and defValue is
			// returned.
			String[] pairStrings = text.split("\\|");
			for (String pairString : pairStrings) {
				String[] pair = pairString.split("\\:");
				stringIntegerMap.put(pair[0], Long.valueOf(pair[1]));
			}

			return stringIntegerMap;
		} catch (Throwable t) {
			return defValue;
		}
	}
    
    /**
     * Same format and fallbacks as getStringLongMap; one value outside int range sends the whole
     * map to defValue.
     */
    public synchronized Map<String, Integer> getStringIntegerMap(String key, Map<String, Integer> defValue) {
		try {
			Map<String, Integer> stringIntegerMap = new HashMap<String, Integer>();
			String text = getString(key, "");
			String[] pairStrings = text.split("\\|");
			for (String pairString : pairStrings) {
				String[] pair = pairString.split("\\:");
				stringIntegerMap.put(pair[0], Integer.valueOf(pair[1]));
			}

			return stringIntegerMap;
		} catch (Throwable t) {
			return defValue;
		}
	}

    /**
     * Checks raw storage only: an uncommitted write reports false, and a stored value that would
     * fail validation still reports true.
     */
    public synchronized boolean hasValue(String key) {
    	Map<String, ?> vals = mPreferences.getAll();
    	return vals.containsKey(key);
    }

    public void putStringSet(String key, Set<String> stringSet) {
    	synchronized (this) {
    		StringBuilder sb = new StringBuilder();
    		if (!stringSet.isEmpty()) {
    			for (String s : stringSet) {
    				sb.append(s).append("|");
    			}
    			// Drops the trailing '|' left by the loop. An empty set skips this and is stored
    			// as "", which reads back as defValue. Elements must not contain '|', because
    			// reads split on it.
    			sb.delete(sb.length() - 1, sb.length());
    		}

    		String val = sb.toString();
    		putString(key, val);
    	}
    }
    
    public void putStringList(String key, List<String> stringList) {
    	synchronized (this) {
    		StringBuilder sb = new StringBuilder();
    		if (!stringList.isEmpty()) {
    			for (String s : stringList) {
    				sb.append(s).append("|");
    			}
    			// Same join as putStringSet but keeps list order, so [a, b] is stored as "a|b".
    			sb.delete(sb.length() - 1, sb.length());
    		}
    		
    		String val = sb.toString();
    		putString(key, val);
    	}
    }

    public synchronized void putLongList(String key, List<Long> stringLongList) {
    	String val = buildLongList(stringLongList);
    	putString(key, val);
    }

	@NonNull
	public static String buildLongList(List<Long> stringLongList) {
		StringBuilder sb = new StringBuilder();
		if (!stringLongList.isEmpty()) {
			for (Long s : stringLongList) {
				sb.append(s).append("|");
			}
			sb.delete(sb.length() - 1, sb.length());
		}

		String val = sb.toString();
		return val;
	}

	public synchronized void removePref(String key) {
		if (mEditor == null) {
			mEditor = mPreferences.edit();
		}
		// Removal is only queued and takes effect on commit.
		mEditor.remove(key);
	}
	
	public void putStringLongMap(String key, Map<String, Long> stringLongMap) {
		synchronized (this) {
			StringBuilder sb = new StringBuilder();
			if (!stringLongMap.isEmpty()) {
				// Entries are written in the map's iteration order. A null value becomes the text
				// "null" through String.valueOf, which later makes getStringLongMap fall back to
				// defValue.
				for (String s : stringLongMap.keySet()) {
					String longText = String.valueOf(stringLongMap.get(s));
					sb.append(s).append(":").append(longText).append("|");
				}
				sb.delete(sb.length() - 1, sb.length());
			}

			String val = sb.toString();
			putString(key, val);
		}
	}
	
	/**
	 * Same format as putStringLongMap; it is read back by getStringIntegerMap.
	 */
	public void putStringIntegerMap(String key, Map<String, Integer> stringLongMap) {
		synchronized (this) {
			StringBuilder sb = new StringBuilder();
			if (!stringLongMap.isEmpty()) {
				for (String s : stringLongMap.keySet()) {
					String longText = String.valueOf(stringLongMap.get(s));
					sb.append(s).append(":").append(longText).append("|");
				}
				sb.delete(sb.length() - 1, sb.length());
			}

			String val = sb.toString();
			putString(key, val);
		}
	}

	public synchronized void clear() {
		if (mEditor == null) {
			mEditor = mPreferences.edit();
		}
		
		mEditor.clear();
	}
	
	/**
	 * Writes the batch synchronously. A false result is logged rather than thrown, and the editor
	 * is dropped either way, so failed changes are lost. Does nothing when no write is pending.
	 */
	public synchronized void commit() {
		if (mEditor != null) {
			if (!mEditor.commit()) {
				HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Writing of shared preferences failed"));
			}
			mEditor = null;
		}
	}
}
