/*
 * Preference keys used with MySharedPreference; Utilities.LogOut removes both.
 */
package com.obrelia.hatla2eedawak.Model.SharedPref;

public class AppSharedPrefs {
    public static final String mUser = "mUser";
    public static final String mOrderCount = "mOrderCount";
}
