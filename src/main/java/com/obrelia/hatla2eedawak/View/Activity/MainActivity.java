package com.obrelia.hatla2eedawak.View.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.R;

/**
 * Home of pharmacy and vendor users: search, similar drugs, vendors, uploads and orders, hosted in
 * main_nav_host_fragment.
 */
public class MainActivity extends AppCompatActivity {

    private boolean forwardingBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /** As in AccountActivity: system back goes to the shown fragment first, then the default. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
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
