package com.obrelia.hatla2eedawak.View.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.R;

/**
 * Profile, account edits, password change and about screens, hosted in profile_nav_host_fragment.
 */
public class ProfileActivity extends AppCompatActivity {

    private boolean forwardingBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }

    /**
     * System back goes to the shown fragment first; a fragment that hands back to the activity
     * again gets the default behaviour (pop the back stack or finish).
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.profile_nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        if (!forwardingBack && fragment instanceof OnBackPressedListener) {
            forwardingBack = true;
            try {
                ((OnBackPressedListener) fragment).onBackPressed();
            } finally {
                forwardingBack = false;
            }
        } else {
            super.onBackPressed();
        }
    }
}
