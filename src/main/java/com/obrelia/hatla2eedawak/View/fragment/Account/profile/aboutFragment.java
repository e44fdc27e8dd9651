/*
 * Builds an about screen whose controls each start an outside action: going back, a WhatsApp chat
 * or a phone call to a fixed support number, a Facebook page, the app's Play Store page, a share
 * sheet and a YouTube channel. onCreateView binds the views and subscribes every click handler
 * once. Each handler is throttled to its first click per second and runs on the main thread.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneComponentsModel;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class aboutFragment extends Fragment implements OnBackPressedListener {

    //options menu
    TextView shareTV, rateTV, supportTV;


    //screen components
    ImageView backImg, whatsappImg, facebookImg, youtubeImg;

    public aboutFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        init(view);
        return view;
    }

    private void init(View view) {
        initializeComponents(view);
        actions();
    }

    private void actions() {
        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    onBackPressed();
                });

        RxView.clicks(whatsappImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The chat is opened only on API 23 (M) and above; on older devices the tap
                    // does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        Utilities.openWhats(new PhoneComponentsModel("EG", "+2", "01000000000"), (AppCompatActivity) getActivity());
                });

        RxView.clicks(facebookImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"))));

        RxView.clicks(shareTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> ShareMyApp());

        RxView.clicks(rateTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()))));

        RxView.clicks(supportTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Calling is gated on API 23 the same way as the chat button.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        Utilities.makeCall(new PhoneComponentsModel("EG", "+2", "01000000000"), (AppCompatActivity) getActivity());

                });

        RxView.clicks(youtubeImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The first attempt targets the YouTube app through setPackage. If that app is
                    // missing, startActivity throws ActivityNotFoundException and the catch sends
                    // the same channel URL without a package, so any app that handles the link,
                    // such as a browser, can open it.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.google.android.youtube");
                        String id = "EXAMPLE_CHANNEL_ID";
                        intent.setData(Uri.parse("https://www.youtube.com/channel/" + id));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String id = "EXAMPLE_CHANNEL_ID";
                        intent.setData(Uri.parse("https://www.youtube.com/channel/" + id));
                        startActivity(intent);
                    }
                });
    }

    //to initialize components
    private void initializeComponents(View view) {

        //to init text views
        shareTV = view.findViewById(R.id.share_app_tv);
        supportTV = view.findViewById(R.id.support_tv);
        rateTV = view.findViewById(R.id.rate_app_tv);
        backImg = view.findViewById(R.id.back_img);
        facebookImg = view.findViewById(R.id.attach_img);
        whatsappImg = view.findViewById(R.id.whatsapp_img);
        youtubeImg = view.findViewById(R.id.youtube_img);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    /**
     * Sends a plain-text ACTION_SEND whose body holds the store link built from the package name,
     * with a single-space subject. createChooser makes the share picker appear on every tap
     * instead of reusing a default app.
     */
    private void ShareMyApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String shareBodyText = "\n"
                + "انصحك باستخدام تطبيق  هتلاقى دواك من خلال الرابط التالى " + "\n"
                + "\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()
                + "\n" + "\n";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, " ");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(sendIntent, "اختر وسيله المشاركة"));
    }
}
