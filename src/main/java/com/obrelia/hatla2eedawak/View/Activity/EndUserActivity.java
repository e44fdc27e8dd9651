package com.obrelia.hatla2eedawak.View.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home of end users (patients).
 */
public class EndUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
