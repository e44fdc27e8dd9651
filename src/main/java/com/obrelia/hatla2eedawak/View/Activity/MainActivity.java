package com.obrelia.hatla2eedawak.View.Activity;

import android.os.Bundle;

import com.obrelia.hatla2eedawak.R;

/**
 * Home of pharmacy and vendor users: search, similar drugs, vendors, uploads and orders, hosted in
 * main_nav_host_fragment.
 */
public class MainActivity extends NavHostActivity {

    public MainActivity() {
        super(R.id.main_nav_host_fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
