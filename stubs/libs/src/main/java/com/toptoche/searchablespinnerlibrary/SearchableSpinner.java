// Stands in for com.toptoche.searchablespinner:searchablespinnerlibrary, which no registry here serves:
// a Spinner that picks in a dialog headed by the title (no search box).
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {
    public SearchableSpinner(Context context) {
        super(context, MODE_DIALOG);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
