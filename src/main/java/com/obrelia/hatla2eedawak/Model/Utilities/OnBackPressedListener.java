/*
 * One-method callback interface whose method takes and returns nothing.
 */
package com.obrelia.hatla2eedawak.Model.Utilities;

public interface OnBackPressedListener {
    void onBackPressed();
}
