/*
 * Hosts the account screens. It passes its nav host id to NavHostActivity and sets its layout;
 * LogOut opens it as a new task.
 */
package com.obrelia.hatla2eedawak.View.Activity;

import android.os.Bundle;

import com.obrelia.hatla2eedawak.R;

/**
 * Sign-in, registration and password-reset screens, hosted in account_nav_host_fragment.
 */
public class AccountActivity extends NavHostActivity {

    public AccountActivity() {
        super(R.id.account_nav_host_fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain account_nav_host_fragment, the id given to the superclass
        // constructor.
        setContentView(R.layout.activity_account);
    }
}
