/*
 * Shows the signed-in user's profile and routes to the edit, about and logout actions. When the
 * view is created, it wires the click handlers, reads the saved token and, if the device is
 * online, asks the activity-scoped AccountViewModel for the current user; when offline it goes
 * straight back. A response with code 200 is stored in mUser and drawn by fillUserData, which
 * takes exactly one of three branches: pharmacy, vendor, or the user's own location. The edit
 * buttons later put that stored mUser into the reused Bundle b as the navigation argument.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account.profile;

import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiUserModelResponse;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.RoundedCornersTransform;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RequestsFragment extends Fragment implements OnBackPressedListener {

    //options menu
    TextView editVendorTV, logOutTv, aboutTV;
    BottomSheetBehavior profileBottomSheetBehavior;
    private LinearLayout bottom_sheet;


    //screen components
    ImageView backImg, editImg, profileImg, uploadImg;
    TextView headerTV, nameTV, userNameTV, emailTV, phoneOneTv, phoneTwoTV, phoneThreeTV, phoneFourTV, vendorHeaderTV, addressTV, govTV, centerTV, vendorNameTV;
    ConstraintLayout userDataLayout;
    LinearLayout phoneTwoLayout, phoneThreeLayout, phonefourLayout;

    Handler handler;
    TranslateAnimation animation;
    /**
     * Set only by fillUserData; stays null until a successful response arrives.
     */
    UserModel mUser;

    //screen variables
    Utilities utilities;
    AccountViewModel accountViewModel;
    String token;
    /**
     * One Bundle shared by both edit navigations; each puts mUser under the same key, so the
     * latest value overwrites the earlier one.
     */
    Bundle b;

    public RequestsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        init(view);
        return view;
    }

    private void init(View view) {
        initializeComponents(view);
        // The click lambdas read b and mUser when a click happens, not when they are subscribed,
        // so wiring them before b is created below works.
        actions();
        // Scoped to the activity rather than this fragment, so the same AccountViewModel instance
        // is shared with other fragments of that activity and outlives this fragment's view.
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        token = new MySharedPreference(getContext()).getString("myToken");

        utilities = new Utilities(getContext());
        handler = new Handler();
        b = new Bundle();


        // Without a connection no request is made and the screen is left at once through the
        // activity's back handling.
        if (Utilities.isNetworkConnected(getContext())) {
            getCurrentUser();
        } else
            onBackPressed();
    }
    //actions
    private void actions() {

        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap cannot navigate or log out twice; every handler below uses the same pattern.
        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onBackPressed());

        RxView.clicks(editImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {

                    // If this is tapped before the user has loaded, mUser is still null and null
                    // is what goes into the bundle.
                    b.putSerializable(AppParameters.mUser, mUser);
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
                    // The about screen takes no arguments, so b is not passed here.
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

    //to initialize components
    private void initializeComponents(View view) {


        //to init text views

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

        //screen options
        editVendorTV = view.findViewById(R.id.edit_profile_tv);
        aboutTV = view.findViewById(R.id.edit_profile_about_tv);
        logOutTv = view.findViewById(R.id.edit_profile_logout_tv);
        headerTV = view.findViewById(R.id.profile_header);

        //to init image views
        backImg = view.findViewById(R.id.back_img);
        editImg = view.findViewById(R.id.edit_img);
        profileImg = view.findViewById(R.id.profile_img);
        uploadImg = view.findViewById(R.id.upload_img);

        //to init layouts
        phoneTwoLayout = view.findViewById(R.id.user_phone_two_layout);
        phoneThreeLayout = view.findViewById(R.id.user_phone_three_layout);
        phonefourLayout = view.findViewById(R.id.user_phone_four_layout);
        userDataLayout = view.findViewById(R.id.user_data_layout);


        //to init bottom sheet layouts
        bottom_sheet = view.findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless bottom_sheet's layout
        // params carry a BottomSheetBehavior, normally set as a direct child of a
        // CoordinatorLayout.
        profileBottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet);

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
        // Hands the back action to the hosting activity instead of popping the navigation graph
        // here.
        getActivity().onBackPressed();
    }

    private void getCurrentUser() {
        utilities.showDialog();
        // The dialog shown above is dismissed on every emission, including null or non-200 ones.
        // In those cases no field is filled and the layout keeps its default text. Observing with
        // the view lifecycle owner removes the observer when the view is destroyed.
        accountViewModel.getCurrentUser(token)
                .observe(getViewLifecycleOwner(), new Observer<ApiUserModelResponse>() {
                    @Override
                    public void onChanged(ApiUserModelResponse response) {
                        utilities.dismissDialog();
                        if (response != null && response.getCode() == 200) {
                            fillUserData(response.getUser());
                        }
                    }
                });
    }

    private void fillUserData(UserModel mUser) {
        // The parameter shadows the field; saving it is what lets the edit handlers send the
        // loaded user.
        this.mUser = mUser;

        nameTV.setText(this.mUser.getName());
        userNameTV.setText(this.mUser.getUserName());
        emailTV.setText(this.mUser.getEmail());
        displayImage(this.mUser.getImageUrl());


        // INVISIBLE keeps the option's space in the layout, while setEnabled(false) stops it from
        // taking clicks when the user has neither a vendor nor a pharmacy.
        if (this.mUser.getVendor() != null || this.mUser.getPharmacy() != null) {
            editVendorTV.setVisibility(View.VISIBLE);
            editVendorTV.setEnabled(true);
        } else {
            editVendorTV.setVisibility(View.INVISIBLE);
            editVendorTV.setEnabled(false);
        }

        // Pharmacy is checked first, so a user with both a pharmacy and a vendor is shown as a
        // pharmacy.
        if (this.mUser.getPharmacy() != null) {
            editVendorTV.setText(getContext().getString(R.string.edit_pharmacy));
            vendorHeaderTV.setText(R.string.pharmacy_name);
            vendorNameTV.setText(this.mUser.getPharmacy().getName());

            // With no pharmacy location, the address, governorate and center views keep their
            // layout text. With a location but no government center, both governorate and center
            // show "-".
            if (this.mUser.getPharmacy().getLocation() != null) {
                if (this.mUser.getPharmacy().getLocation().getAddressDetails() != null)
                    addressTV.setText(this.mUser.getPharmacy().getLocation().getAddressDetails());

                if (this.mUser.getPharmacy().getLocation().getGovernmentCenter() != null)
                    govTV.setText(this.mUser.getPharmacy().getLocation().getGovernmentCenter().getGovernment().getName());
                else
                    govTV.setText("-");

                if (this.mUser.getPharmacy().getLocation().getGovernmentCenter() != null)
                    centerTV.setText(this.mUser.getPharmacy().getLocation().getGovernmentCenter().getName());
                else
                    centerTV.setText("-");
            }
            // The first phone slot shows the user's own phone. The pharmacy's phones fill slots
            // two to four.
            if (this.mUser.getPhone() != null)
                phoneOneTv.setText(this.mUser.getPhone().getNumber());

            disPlayPhones(this.mUser.getPharmacy().getPhones());

        } else {
            if (this.mUser.getVendor() != null) {
                editVendorTV.setText(getContext().getString(R.string.edit_vendor));
                vendorHeaderTV.setText(R.string.vendor_name);
                vendorNameTV.setText(this.mUser.getVendor().getName());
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

                if (this.mUser.getPhone() != null)
                    phoneOneTv.setText(this.mUser.getPhone().getNumber());

                // Vendor phones come from getVendorPhones and fill the same three extra slots as
                // pharmacy phones.
                disPlayPhones(this.mUser.getVendor().getVendorPhones());

            } else {
                // Plain users have no extra phone list, so only slot one is filled and made
                // visible.
                addressTV.setText(this.mUser.getLocation().getAddressDetails());
                govTV.setText(this.mUser.getLocation().getGovernmentCenter().getGovernment().getName());
                centerTV.setText(this.mUser.getLocation().getGovernmentCenter().getName());
                addressTV.setText(this.mUser.getLocation().getAddressDetails());
                phoneOneTv.setText(this.mUser.getPhone().getNumber());
                phoneOneTv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void displayImage(String imageUrl) {
        String url;
        // replace removes every "/api" in the base URL, then "media", the image path and a
        // thumbnail query are appended. For example, base "X/api/" and path "/u/1.png" give
        // "X/media/u/1.png?thumb=true&width=100".
        url = Utilities.BASE_URL.replace("/api", "") + "media" + imageUrl + "?thumb=true&width=100";
        // Picasso shows ic_user until the download finishes, then draws the image with rounded
        // corners.
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.ic_user)
                .transform(new RoundedCornersTransform())
                .into(profileImg);
    }


    /**
     * Fills phone slots two to four from the first three entries. Any entries after those are
     * ignored.
     */
    private void disPlayPhones(List<PhoneModel> list) {

        // An empty list changes nothing. A null list hides the phone-two row.
        if (list != null) {
            // A slot is made visible only when the list is long enough to reach it. With two
            // entries, slots two and three are shown and filled, and slot four keeps its layout
            // visibility.
            if (list.size() > 0) {
                phoneTwoLayout.setVisibility(View.VISIBLE);
                phoneTwoTV.setText(list.get(0).getPhoneComponents().getNumber());
            }
            if (list.size() > 1) {
                phoneThreeLayout.setVisibility(View.VISIBLE);
                phoneThreeTV.setText(list.get(1).getPhoneComponents().getNumber());
            }
            if (list.size() > 2) {
                phonefourLayout.setVisibility(View.VISIBLE);
                phoneFourTV.setText(list.get(2).getPhoneComponents().getNumber());
            }
        } else {
            phoneTwoLayout.setVisibility(View.GONE);
        }
    }


}
