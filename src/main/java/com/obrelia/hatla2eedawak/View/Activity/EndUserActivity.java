/*
 * Hosts the end user's screens through NavHostActivity with user_nav_host_fragment, so system back
 * reaches the shown fragment first. Adds two header buttons that open ProfileActivity and
 * StartingChatActivity.
 */
package com.obrelia.hatla2eedawak.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Home of end users (patients): their requests and consults, hosted in user_nav_host_fragment,
 * under a header that the details screen hides.
 */
public class EndUserActivity extends NavHostActivity {
    /**
     * Public and assigned in onCreate after setContentView, so code holding this activity can
     * change the header from then on.
     */
    public LinearLayout headerLayout;

    public EndUserActivity() {
        super(R.id.user_nav_host_fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_user);
        headerLayout = findViewById(R.id.header_layout);
        // Each header button is throttled to one tap per second, so a double tap opens one screen,
        // not two.
        RxView.clicks(findViewById(R.id.profile_img)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> startActivity(new Intent(this, ProfileActivity.class)));
        RxView.clicks(findViewById(R.id.mail_img)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> startActivity(new Intent(this, StartingChatActivity.class)));
    }
}
