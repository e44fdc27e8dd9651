package com.obrelia.hatla2eedawak.View.Activity;

import android.os.Bundle;

import com.obrelia.hatla2eedawak.R;

/**
 * Profile, account edits, password change and about screens, hosted in profile_nav_host_fragment.
 */
public class ProfileActivity extends NavHostActivity {

    public ProfileActivity() {
        super(R.id.profile_nav_host_fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }
}
