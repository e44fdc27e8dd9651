package com.obrelia.hatla2eedawak.View.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;

/**
 * An activity whose screens live in one NavHostFragment. System back goes to the shown fragment
 * first; a fragment that hands back to the activity again gets the default behaviour (pop the back
 * stack or finish).
 */
public abstract class NavHostActivity extends AppCompatActivity {

    private final int navHostId;
    private boolean forwardingBack;

    protected NavHostActivity(int navHostId) {
        this.navHostId = navHostId;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(navHostId).getChildFragmentManager().getPrimaryNavigationFragment();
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
