/*
 * Wraps one private SharedPreferences file, "prefs", with a getter and setter for each key. Each
 * Prefs opens the file when it is constructed. Every setter writes one key with apply(), which
 * returns before the disk write, while later reads in the same process already see the new value.
 */
package com.privira.dramakoreasubtitleindonesia.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session and the consent answer, kept in the app's SharedPreferences.
 * String values read null until they are set; gdpr reads false until the consent is accepted.
 */
public class Prefs {
    private static final String PREFS_NAME = "prefs";
    private static final String TOKEN = "token";
    private static final String EMAIL = "email";
    private static final String DISPLAY_NAME = "display_name";
    private static final String PHOTO_URL = "photo_url";
    private static final String GDPR = "gdpr";

    private final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(TOKEN, null);
    }

    /**
     * Passing null stores no value, so getToken reads null again; the other string setters work
     * the same way.
     */
    public void setToken(String token) {
        preferences.edit().putString(TOKEN, token).apply();
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    public void setEmail(String email) {
        preferences.edit().putString(EMAIL, email).apply();
    }

    public String getDisplayName() {
        return preferences.getString(DISPLAY_NAME, null);
    }

    public void setDisplayName(String displayName) {
        preferences.edit().putString(DISPLAY_NAME, displayName).apply();
    }

    public String getPhotoUrl() {
        return preferences.getString(PHOTO_URL, null);
    }

    public void setPhotoUrl(String photoUrl) {
        preferences.edit().putString(PHOTO_URL, photoUrl).apply();
    }

    /**
     * Reads false both when nothing was stored and when false was stored, so a declined consent
     * and an unanswered one look the same to callers.
     */
    public boolean getGdpr() {
        return preferences.getBoolean(GDPR, false);
    }

    public void setGdpr(boolean gdpr) {
        preferences.edit().putBoolean(GDPR, gdpr).apply();
    }
}
