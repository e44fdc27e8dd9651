/*
 * Stores settings in the app-private preferences file "SELF_INFO". Strings and ints have typed
 * getters with fixed defaults. A UserModel is kept as Gson JSON under a string key. Every write
 * goes through apply, so the value is in memory at once and is written to disk in the background.
 */
package com.obrelia.hatla2eedawak.Model.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;

public class MySharedPreference {
    private static final String PREFERENCE_FILE_KEY = "SELF_INFO";
    private final SharedPreferences sharedPreferences;

    public MySharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // apply makes the value visible to the next getString at once, even before the disk write
        // finishes.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key gives "" and not null. A caller testing for absence must check for empty,
        // as Utilities.StartMainSocket does with the token.
        return sharedPreferences.getString(key, "");
    }

    public void saveInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void saveUser(String key, UserModel user) {
        // The user is written as its Gson JSON, so getUser must read it back from the same key.
        saveString(key, new Gson().toJson(user));
    }

    public UserModel getUser(String key) {
        // The default is null, and Gson returns null for a null string, so a missing user comes
        // back as null rather than an empty UserModel.
        return new Gson().fromJson(sharedPreferences.getString(key, null), UserModel.class);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
