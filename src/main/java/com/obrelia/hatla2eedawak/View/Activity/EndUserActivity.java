package com.obrelia.hatla2eedawak.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Home of end users (patients): their requests and consults, hosted in user_nav_host_fragment,
 * under a header that the details screen hides.
 */
public class EndUserActivity extends AppCompatActivity {
    public LinearLayout headerLayout;
    private boolean forwardingBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_user);
        headerLayout = findViewById(R.id.header_layout);
        RxView.clicks(findViewById(R.id.profile_img)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> startActivity(new Intent(this, ProfileActivity.class)));
        RxView.clicks(findViewById(R.id.mail_img)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> startActivity(new Intent(this, StartingChatActivity.class)));
    }

    /** System back goes to the shown fragment first, as in AccountActivity. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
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
