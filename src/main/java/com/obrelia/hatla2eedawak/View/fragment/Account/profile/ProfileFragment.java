/*
 * Loads the signed-in user's profile through the activity-scoped AccountViewModel, using the token
 * kept in shared preferences, and fills the profile screen with it. init finds the views first,
 * then wires the click handlers, then sets up the view model, token and dialog helper. A fetch
 * starts only when a network is reported; otherwise the fragment leaves at once. getCurrentUser
 * branches on the response code: 200 fills the screen, 401 refreshes the token and retries, and
 * any other code is reported before leaving. fillUserData stores the user in mUser, which the edit
 * buttons pass on through the shared Bundle b.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiLoginResponse;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.RoundedCornersTransform;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * onBackPressed only delegates to the activity, so the back arrow, an offline start and a server
 * error all leave this screen the same way the system back key does.
 */
public class ProfileFragment extends Fragment implements OnBackPressedListener {

    TextView headerTV;
    ImageView backImg;
    ImageView editImg;
    ImageView profileImg;
    ImageView uploadImg;
    TranslateAnimation animation;
    Handler handler;


    TextView nameTV;
    TextView userNameTV;
    TextView emailTV;

    TextView phoneOneTv;

    TextView phoneTwoTV;

    TextView phoneThreeTV;

    TextView phoneFourTV;

    TextView addressTV;

    TextView govTV;

    TextView centerTV;

    TextView vendorNameTV;

    TextView vendorHeaderTV;

    LinearLayout phoneTwoLayout;
    LinearLayout phoneThreeLayout;
    LinearLayout phonefourLayout;

    LinearLayout vendorLayout;
    TextView editVendorTV;

    TextView aboutTV;
    TextView logOutTv;

    ConstraintLayout userDataLayout;
    LinearLayout locationLayout, addressLayout;


    AccountViewModel accountViewModel;
    /**
     * Read from the preference key "myToken" in init and replaced after a successful 401 refresh;
     * every request sends this value unchanged.
     */
    String token;
    /**
     * Assigned only by fillUserData, so it stays null until the first 200 response arrives.
     */
    UserModel mUser;

    Utilities utilities;

    /**
     * A single Bundle is reused for every navigation, and both edit handlers overwrite the same
     * AppParameters.mUser key in it.
     */
    Bundle b;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // The mode is set on the host activity's window, so it affects the whole activity and not
        // just this fragment; the window pans instead of resizing when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        init(view);
        return view;
    }

    /**
     * The order matters: actions subscribes to views that initializeComponents must already have
     * found, and utilities must exist before getCurrentUser shows its dialog.
     */
    private void init(View view) {
        initializeComponents(view);
        actions();
        // Scoping to the activity means any other fragment that asks the same activity for
        // AccountViewModel gets this same instance.
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        token = new MySharedPreference(getContext()).getString("myToken");
        utilities = new Utilities(getContext());
        handler = new Handler();
        b = new Bundle();
        // When offline, no request is made and the screen is left immediately.
        if (Utilities.isNetworkConnected(getContext())) {

            getCurrentUser();

        } else
            onBackPressed();
    }

    /**
     * Each click stream uses throttleFirst(1 s): the first tap passes and later taps within that
     * second are dropped. For example, taps at 0.0 s, 0.4 s and 1.2 s handle only 0.0 and 1.2. The
     * returned subscriptions are not kept, which is what the CheckResult suppression covers.
     */
    @SuppressLint("CheckResult")
    private void actions() {
        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    onBackPressed();
                });

        RxView.clicks(editImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // putSerializable needs UserModel to be Serializable; if tapped before
                    // loading, the bundle carries null.
                    b.putSerializable(AppParameters.mUser, mUser);
                    // The controller is looked up on the activity by the host id
                    // profile_nav_host_fragment, so these action ids must start from
                    // profileDestination in that host's graph.
                    Navigation.findNavController(getActivity(), R.id.profile_nav_host_fragment)
                            .navigate(R.id.action_profileDestination_to_EditUserDestination, b);
                });

        RxView.clicks(editVendorTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    b.putSerializable(AppParameters.mUser, mUser);
                    Navigation.findNavController(getActivity(), R.id.profile_nav_host_fragment)
                            .navigate(R.id.action_profileDestination_to_EditVendorDestination, b);
                });

        RxView.clicks(aboutTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    Navigation.findNavController(getActivity(), R.id.profile_nav_host_fragment)
                            .navigate(R.id.action_profileDestination_to_aboutFragment);
                });


        RxView.clicks(logOutTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    Utilities.LogOut(getActivity());
                });
    }

    /**
     * Every id must exist in fragment_profile. findViewById returns null otherwise, and the later
     * setText or setVisibility calls would throw.
     */
    private void initializeComponents(View view) {

        nameTV = view.findViewById(R.id.name_tv);
        userNameTV = view.findViewById(R.id.vendor_username_tv);
        emailTV = view.findViewById(R.id.email_tv);
        phoneOneTv = view.findViewById(R.id.phone_one_tv);
        phoneTwoTV = view.findViewById(R.id.phone_two_tv);
        phoneThreeTV = view.findViewById(R.id.phone_three_tv);
        phoneFourTV = view.findViewById(R.id.phone_four_tv);
        addressTV = view.findViewById(R.id.address_details_tv);
        govTV = view.findViewById(R.id.gov_tv);
        centerTV = view.findViewById(R.id.center_tv);
        vendorNameTV = view.findViewById(R.id.vendor_name_tv);
        vendorHeaderTV = view.findViewById(R.id.vendor_name_header_tv);

        editVendorTV = view.findViewById(R.id.edit_profile_tv);

        aboutTV = view.findViewById(R.id.edit_profile_about_tv);
        logOutTv = view.findViewById(R.id.edit_profile_logout_tv);

        headerTV = view.findViewById(R.id.profile_header);
        backImg = view.findViewById(R.id.back_img);
        editImg = view.findViewById(R.id.edit_img);
        profileImg = view.findViewById(R.id.profile_img);
        uploadImg = view.findViewById(R.id.upload_img);

        phoneTwoLayout = view.findViewById(R.id.user_phone_two_layout);
        phoneThreeLayout = view.findViewById(R.id.user_phone_three_layout);
        phonefourLayout = view.findViewById(R.id.user_phone_four_layout);

        vendorLayout = view.findViewById(R.id.vendor_data_layout);
        userDataLayout = view.findViewById(R.id.user_data_layout);


        addressLayout = view.findViewById(R.id.user_address_layout);
        locationLayout = view.findViewById(R.id.user_location);
    }

    @Override
    public void onAttach(@NonNull Context context) {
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

    private void getCurrentUser() {
        // The dialog is dismissed on the first emission of any kind. A null response only closes
        // the dialog and leaves the screen as inflated.
        utilities.showDialog();
        // Each call adds an observer tied to the fragment's view, removed when that view goes. A
        // 401 retry calls this method again and so adds one more.
        accountViewModel.getCurrentUser(token)
                .observe(getViewLifecycleOwner(), apiUserModelResponse -> {
                    utilities.dismissDialog();
                    if (apiUserModelResponse != null) {

                        if (apiUserModelResponse.getCode() == 200) {


                            fillUserData(apiUserModelResponse.getUser());


                        } else if (apiUserModelResponse.getCode() == 401) {

                            // Token expired: refresh it and retry, otherwise send the user back to login
                            accountViewModel.refreshToken(token).observe(getViewLifecycleOwner(), new Observer<ApiLoginResponse>() {
                                @Override
                                public void onChanged(ApiLoginResponse apiLoginResponse) {
                                    // The refreshed value is built as scheme + space + token; for
                                    // example, a scheme "Bearer" and token "abc" give "Bearer
                                    // abc". It is saved under "myToken", and the retry then shows
                                    // the dialog again.
                                    if (apiLoginResponse.getStatus() == 200) {
                                        token = apiLoginResponse.getAuthtincationSchema() + " " + apiLoginResponse.getToken();
                                        new MySharedPreference(getContext()).saveString("myToken", token);
                                        getCurrentUser();
                                    } else {
                                        // Shows a short toast before leaving for the account
                                        // screen.
                                        Toast.makeText(getContext(), "يرجى اعادة تسجيل الدخول", Toast.LENGTH_SHORT).show();
                                        Intent i = new Intent(getActivity(), AccountActivity.class);
                                        // NEW_TASK together with CLEAR_TASK discards the existing
                                        // back stack, so back cannot return to this profile.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                    }
                                }
                            });
                        } else {
                            // Any code other than 200 or 401 is handed to doAfterServerError, and
                            // then the screen is left.
                            Utilities.doAfterServerError(apiUserModelResponse.getCode(), getContext());
                            onBackPressed();
                        }
                    }

                });
    }


    /**
     * Pharmacy wins over vendor when both are set; the plain-user branch runs only when both are
     * null. The edit button becomes INVISIBLE, which keeps its space but disables it, only in that
     * last case.
     */
    private void fillUserData(UserModel mUser) {
        this.mUser = mUser;
        nameTV.setText(this.mUser.getName());
        userNameTV.setText(this.mUser.getUserName());
        emailTV.setText(this.mUser.getEmail());

        displayImage(this.mUser.getImageUrl());


        if (this.mUser.getVendor() == null && this.mUser.getPharmacy() == null) {
            editVendorTV.setVisibility(View.INVISIBLE);
            editVendorTV.setEnabled(false);
        } else {
            editVendorTV.setVisibility(View.VISIBLE);
            editVendorTV.setEnabled(true);
        }
        if (this.mUser.getPharmacy() != null) {

            editVendorTV.setText(getContext().getString(R.string.edit_pharmacy));
            vendorHeaderTV.setText(R.string.pharmacy_name);
            vendorNameTV.setText(this.mUser.getPharmacy().getName());
            // If the pharmacy has no location, the address, governorate and center texts keep
            // their inflated values.
            if (this.mUser.getPharmacy().getLocation() != null) {

                if (this.mUser.getPharmacy().getLocation().getAddressDetails() != null)
                    addressTV.setText(this.mUser.getPharmacy().getLocation().getAddressDetails());

                // A missing government center shows "-" in both the governorate and center fields.
                if (this.mUser.getPharmacy().getLocation().getGovernmentCenter() != null)
                    govTV.setText(this.mUser.getPharmacy().getLocation().getGovernmentCenter().getGovernment().getName());
                else
                    govTV.setText("-");

                if (this.mUser.getPharmacy().getLocation().getGovernmentCenter() != null)
                    centerTV.setText(this.mUser.getPharmacy().getLocation().getGovernmentCenter().getName());
                else
                    centerTV.setText("-");

            }
            // The user's own phone fills slot one, while the pharmacy or vendor phones fill slots
            // two to four.
            if (this.mUser.getPhone()!=null) {
                phoneOneTv.setText(this.mUser.getPhone().getNumber());
            }
            disPlayPhones(this.mUser.getPharmacy().getPhones());
        }

        else if (this.mUser.getVendor() != null) {

            editVendorTV.setText(getContext().getString(R.string.edit_vendor));
            vendorHeaderTV.setText(R.string.vendor_name);
            vendorNameTV.setText(this.mUser.getVendor().getName());

            // The vendor branch reads getLocation() without a null check, unlike the pharmacy
            // branch.
            addressTV.setText(this.mUser.getVendor().getLocation().getAddressDetails());

            if (this.mUser.getVendor().getLocation().getGovernmentCenter() != null)
                govTV.setText(this.mUser.getVendor().getLocation().getGovernmentCenter().getGovernment().getName());
            else
                govTV.setText("-");

            if (this.mUser.getVendor().getLocation().getGovernmentCenter() != null)
                centerTV.setText(this.mUser.getVendor().getLocation().getGovernmentCenter().getName());
            else
                centerTV.setText("-");

            addressTV.setText(this.mUser.getVendor().getLocation().getAddressDetails());

            if (this.mUser.getPhone()!=null) {
                phoneOneTv.setText(this.mUser.getPhone().getNumber());
            }

            disPlayPhones(this.mUser.getVendor().getVendorPhones());

        } else {

            // Only the plain-user branch hides the vendor section.
            vendorLayout.setVisibility(View.GONE);

            if (this.mUser.getLocation() != null) {
                addressTV.setText(this.mUser.getLocation().getAddressDetails());

                // Unlike the other branches, a missing center or government here leaves the text
                // as inflated rather than "-".
                if (this.mUser.getLocation().getGovernmentCenter() != null
                        && this.mUser.getLocation().getGovernmentCenter().getGovernment() != null)
                    govTV.setText(this.mUser.getLocation().getGovernmentCenter().getGovernment().getName());


                if (this.mUser.getLocation().getGovernmentCenter() != null)
                    centerTV.setText(this.mUser.getLocation().getGovernmentCenter().getName());
            } else {
                // With no location at all, the address and location rows are removed from the
                // layout entirely.
                addressLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
            }
            // Both the phone and its number are checked before slot one is filled.
            if (this.mUser.getPhone() != null ) {
                if ( this.mUser.getPhone().getNumber() != null)
                    phoneOneTv.setText(this.mUser.getPhone().getNumber());

            }


        }


    }

    private void displayImage(String url) {
        // replace strips every "/api" occurrence in BASE_URL, not only a trailing one, before
        // "media" and the image path are appended. The t parameter is the current time in
        // milliseconds, so each call builds a different URL, and Picasso's URL-keyed cache never
        // serves an earlier load.
        String imageUrl = Utilities.BASE_URL.replace("/api", "") + "media" + url +
                "?thumb=true&width=100&t=" + new Date().getTime();
        // The placeholder shows until the thumbnail loads, and the result is drawn with rounded
        // corners.
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.ic_user)
                .transform(new RoundedCornersTransform())
                .into(profileImg);
    }


    /**
     * Only the first three list entries are shown, in slots two, three and four; further entries
     * are ignored. For example, two phones make slots two and three visible and leave slot four as
     * it was.
     */
    private void disPlayPhones(List<PhoneModel> phones) {

        if (phones != null) {


            // Rows are only ever made visible here, never hidden again, and an empty list changes
            // nothing.
            if (phones.size() > 0) {
                phoneTwoLayout.setVisibility(View.VISIBLE);
                phoneTwoTV.setText(phones.get(0).getPhoneComponents().getNumber());
            }


            if (phones.size() > 1) {
                phoneThreeLayout.setVisibility(View.VISIBLE);
                phoneThreeTV.setText(phones.get(1).getPhoneComponents().getNumber());
            }


            if (phones.size() > 2) {
                phonefourLayout.setVisibility(View.VISIBLE);
                phoneFourTV.setText(phones.get(2).getPhoneComponents().getNumber());
            }
        } else {
            // A null list hides slot two only; slots three and four keep whatever visibility they
            // already had.
            phoneTwoLayout.setVisibility(View.GONE);

        }


    }


}
