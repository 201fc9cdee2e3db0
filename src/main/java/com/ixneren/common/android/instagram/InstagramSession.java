/*
 * Keeps an access token together with the user's id, username and name in a private preferences
 * file, and reads the token back. storeAccessToken writes all four values, and resetAccessToken
 * empties the file.
 */
package com.ixneren.common.android.instagram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Instagram access token and the signed-in user in the app's preferences.
 */
public class InstagramSession {
    private static final String SHARED = "Instagram_Preferences";
    private static final String API_ACCESS_TOKEN = "access_token";
    private static final String API_ID = "id";
    private static final String API_USERNAME = "username";
    private static final String API_NAME = "name";

    private final SharedPreferences sharedPref;

    public InstagramSession(Context context) {
        sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
    }

    public void storeAccessToken(String accessToken, String id, String username, String name) {
        // The four values go in one edit and are applied together. apply writes to disk
        // asynchronously, but later reads in this process already see the new values.
        sharedPref.edit()
                .putString(API_ACCESS_TOKEN, accessToken)
                .putString(API_ID, id)
                .putString(API_USERNAME, username)
                .putString(API_NAME, name)
                .apply();
    }

    public void resetAccessToken() {
        // clear removes every key in this preferences file, not just the four written here.
        sharedPref.edit().clear().apply();
    }

    /**
     * Null when signed out
     */
    public String getAccessToken() {
        return sharedPref.getString(API_ACCESS_TOKEN, null);
    }
}
