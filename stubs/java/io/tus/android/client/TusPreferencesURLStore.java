/*
 * Stand-in for the tus Android client's URL store, which no registry serves: a TusURLStore that
 * keeps each upload's URL under its fingerprint in the given SharedPreferences.
 */
package io.tus.android.client;

import android.content.SharedPreferences;

import io.tus.java.client.TusURLStore;

import java.net.MalformedURLException;
import java.net.URL;

public class TusPreferencesURLStore implements TusURLStore {

    private final SharedPreferences preferences;

    public TusPreferencesURLStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void set(String fingerprint, URL url) {
        preferences.edit().putString(fingerprint, url.toString()).apply();
    }

    @Override
    public URL get(String fingerprint) {
        String url = preferences.getString(fingerprint, null);
        if (url == null) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            remove(fingerprint);
            return null;
        }
    }

    @Override
    public void remove(String fingerprint) {
        preferences.edit().remove(fingerprint).apply();
    }
}
