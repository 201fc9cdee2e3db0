package com.ixneren.common.android.obfuscation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.Nullable;
import com.ixneren.common.StringUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;

public class EncryptedPreferences {

    private static final String TAG = "EncryptedPreferences";

    final static byte[] SALT =
        new byte[20];
    
    private static Obfuscator obfuscator;

    static {
    	
        String asString = "REPLACE_WITH_SALT_20_BYTES";
        // Copies the first 20 bytes of the string's platform-default encoding into SALT; arraycopy
        // throws if the encoding is shorter than 20 bytes.
        System.arraycopy(asString.getBytes(), 0, SALT, 0, 20);
    }
    
    public static PreferenceObfuscator get(Context context) {
    	return get(context, null);
    }

    public static synchronized PreferenceObfuscator get(Context context, @Nullable String preferencesName) {
    	// Created once per process under the class lock, so later calls reuse it even when given a
    	// different Context.
    	if (obfuscator == null) {
    		Log.d(TAG, "Creating AES prefs");
    		String deviceId = AndroidUtil.getAndroidId(context);
    		obfuscator = new AESObfuscator(SALT, context.getPackageName(), deviceId);
    	}
    	
    	SharedPreferences prefs;
    	if (StringUtil.isEmptyOrNull(preferencesName)) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	} else {
    		prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    	}
    	
    	return new PreferenceObfuscator(prefs, obfuscator);
    }
}
