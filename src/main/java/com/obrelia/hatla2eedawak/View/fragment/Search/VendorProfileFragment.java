/*
 * Shows one vendor's profile. The vendor passed in the fragment arguments is fetched again through
 * SearchViewModel, and the reply fills the name, location and up to four phone numbers. The back
 * arrow, system back and the medicines link all navigate through the main nav host, with
 * FromVendorDest choosing which screen to return to and which arguments to carry back. The call
 * buttons dial the shown numbers once CALL_PHONE is granted, and the chat icon asks the view model
 * for the vendor's chat record before opening ChatActivity. init must run before actions, because
 * the click streams read the views that init looks up.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.ChatActivity;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.MedicineSearchAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search.SearchViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VendorProfileFragment extends Fragment  {
    /**
     * Created in init and attached by fillData to the medicine list.
     */
    RecyclerView.LayoutManager mLayoutManager;

    private MedicineSearchAdapter medicineSearchAdapter;
    /**
     * Read from shared preferences under "myToken" and sent with every view model request in this
     * fragment.
     */
    String token;
    Utilities utilities;
    Handler handler;

    TextView nameTV;
    TextView emailTV;
    TextView phoneOneTv;
    TextView phoneThreeTv;
    TextView phoneFourTV;
    TextView addressTV;
    TextView govTV;
    TextView centerTV;
    TextView phoneTwoTV;
    TextView headerTV;
    TextView callPhoneOneTV;
    TextView callPhoneTwoTV;
    TextView callPhoneThreeTv;
    TextView callPhoneFourTv;
    TextView vendorMedTV;
    ImageView callVendorImg;
    LinearLayout userDataLayout;

    ImageView chatMsgImg;
    ImageView backImg;

    LinearLayout phoneTwoLayout;
    LinearLayout phoneThreeLayout;
    LinearLayout phoneFourLayout;
    LinearLayout emptyLayout;

    TranslateAnimation animation;

    SearchViewModel searchViewModel;

    RecyclerView medicineRecyclerView;

    CardView phonesCardView;

    private Animation slideUpAnimation, slideDownAnimation,moveToLeftAnimation,exsitToLeftAnimation, fade ,moveAnimation
            ,moveFrmLeftAnimation , fadeIn , blinkAnimation ;

    /**
     * Starts as the argument bundle and is replaced by fresh bundles when navigating. In the
     * code-2 branch, onBackPressed adds its keys to whichever bundle b holds at that moment.
     */
    Bundle b;
    /**
     * The vendor received in the arguments. Only its id is used for requests, and it is passed on
     * unchanged when navigating to results.
     */
    VendorModel vendorModel;


    /**
     * Search type from the arguments, defaulting to true. It picks the public or private medicine
     * request in getMedicine and is carried back on navigation.
     */
    boolean isPublicVendor = true ;
    /**
     * Destination code from the arguments, 0 when the key is missing because getInt defaults to 0.
     * onBackPressed maps 1, 2 and 3 to their own screens and every other value to results.
     */
    private int FromVendorDest;
    /**
     * These defaults are overwritten when arguments exist, with whatever is stored under the key,
     * which is null if the key is absent.
     */
    private GovernmentModel selectedGovernmentModel = new GovernmentModel();
    private GovernmentCentersModel selectedGovernmentCentersModel = new GovernmentCentersModel();

    /**
     * The vendor as returned by the server. It is set only on a 200 reply in getCurrentVendor.
     */
    private VendorModel  mVendor;
    public VendorProfileFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_vendor_profile, container, false);
        // Pan mode shifts the window instead of resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        init(view);
        actions();

        // Enabled from the start, so every system back press reaches onBackPressed while this view
        // is alive.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        // Registered with the view as lifecycle owner, so the callback goes with this view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        return view;
    }

    private void init(View view) {
        initializeComponents(view);

        mLayoutManager = new LinearLayoutManager(getContext());
        // Scoped to the activity, so this fragment shares one SearchViewModel instance with the
        // other fragments of the same activity.
        searchViewModel = new ViewModelProvider(getActivity()).get(SearchViewModel.class);
        token = new MySharedPreference(getContext()).getString("myToken");
        utilities = new Utilities(getContext());
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here.
        handler = new Handler();

        b = getArguments();
        // Without arguments the field defaults stand, so isPublicVendor stays true and
        // FromVendorDest stays 0.
        if (b != null) {
            isPublicVendor = b.getBoolean(AppParameters.mSearchType, true);
            selectedGovernmentModel = (GovernmentModel) b.getSerializable(AppParameters.mGovernments);
            selectedGovernmentCentersModel = (GovernmentCentersModel) b.getSerializable(AppParameters.mGovernmentCenters);
            vendorModel = (VendorModel) b.getSerializable(AppParameters.mVendor);
            FromVendorDest = b.getInt(AppParameters.mDest);
        }
        // When offline, nothing is fetched and the fragment navigates back at once. This happens
        // before actions has bound any clicks.
        if (Utilities.isNetworkConnected(getContext())){
            getCurrentVendor();
        }else{
            onBackPressed();
        }
    }

    private void actions() {
        // Every click stream here uses throttleFirst of one second, so taps within a second after
        // the first are dropped. Results are observed on the main thread because they touch views
        // or navigate.
        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> onBackPressed());

        RxView.clicks(callPhoneOneTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> makCall(callPhoneOneTV.getText().toString()));

        RxView.clicks(callPhoneTwoTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> makCall(callPhoneTwoTV.getText().toString()));

        RxView.clicks(callPhoneThreeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> makCall(callPhoneThreeTv.getText().toString()));

        RxView.clicks(callPhoneFourTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> makCall(callPhoneFourTv.getText().toString()));

        RxView.clicks(callVendorImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {

            // A tap on the call icon toggles the phones card between shown and gone.
            if (phonesCardView.getVisibility() == View.GONE)
                phonesCardView.setVisibility(View.VISIBLE);
            else
                phonesCardView.setVisibility(View.GONE);

        });

        RxView.clicks(chatMsgImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> goChat());

        RxView.clicks(vendorMedTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    // A fresh bundle replaces b and carries the vendor, the destination code and
                    // the search type to the results screen.
                    b = new Bundle();
                    b.putSerializable(AppParameters.mVendor, vendorModel);
                    b.putInt(AppParameters.mDest, FromVendorDest);
                    b.putSerializable(AppParameters.mSearchType, isPublicVendor);

                    Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                            .navigate(R.id.action_vendorProfiledestination_to_ResultsDestination, b);
                });

    }

    /**
     * Fetches the vendor's chat record by id. On a 200 reply that has chat data, it copies the
     * chat user's id, name and location into a UserChatModel and starts ChatActivity with it. A
     * null reply, a null or non-200 code, or missing chat data all show the same short toast.
     */
    private void goChat() {

        // Observed with the view as owner, so a reply after the view is gone is dropped.
        searchViewModel.getVendrorById(token , vendorModel.getId()).observe(getViewLifecycleOwner(), response -> {
            if (response != null && response.getCode() != null) {
                if (response.getCode() == 200) {
                    if (response.getVendorChatMessageModel() != null) {
                        UserChatModel mUserChat = new UserChatModel();
                        mUserChat.setId(response.getVendorChatMessageModel().getUserChatModel().getId());
                        mUserChat.setName(response.getVendorChatMessageModel().getUserChatModel().getName());
                        mUserChat.setLocation(response.getVendorChatMessageModel().getUserChatModel().getLocation());
                        // The chat id is set only when a contact exists. Otherwise it stays at
                        // whatever UserChatModel starts with.
                        if (response.getVendorChatMessageModel().getContact() != null)
                            mUserChat.setChatId(response.getVendorChatMessageModel().getContact().getId());

                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra(AppParameters.mUserChat, mUserChat);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getContext(), "لا يمكن الاتصال بالخادم فى الوقت الراهن", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getContext(), "لا يمكن الاتصال بالخادم فى الوقت الراهن", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(getContext(), "لا يمكن الاتصال بالخادم فى الوقت الراهن", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Binds the views and loads the animations. The setDuration calls override the durations from
     * the XML resources, for example fadeIn runs 2500 ms and exsitToLeftAnimation 1300 ms.
     */
    private void initializeComponents(View view) {
        nameTV = view.findViewById(R.id.name_tv);

        vendorMedTV = view.findViewById(R.id.med_tv);

        emailTV = view.findViewById(R.id.email_tv);
        phoneOneTv = view.findViewById(R.id.phone_one_tv);
        phoneTwoTV = view.findViewById(R.id.phone_two_tv);
        addressTV = view.findViewById(R.id.address_details_tv);
        govTV = view.findViewById(R.id.gov_tv);
        centerTV = view.findViewById(R.id.center_tv);
        phoneFourTV = view.findViewById(R.id.phone_four_tv);
        phoneThreeTv = view.findViewById(R.id.phone_three_tv);
        headerTV = view.findViewById(R.id.profile_header);

        chatMsgImg = view.findViewById(R.id.vendor_msg_img);
        backImg = view.findViewById(R.id.back_img);
        emptyLayout = view.findViewById(R.id.empty_layout);
        callVendorImg = view.findViewById(R.id.vendor_call_img);
        phonesCardView = view.findViewById(R.id.phones_card);
        callPhoneOneTV = view.findViewById(R.id.phone_one);
        callPhoneTwoTV = view.findViewById(R.id.phone_two);
        callPhoneThreeTv = view.findViewById(R.id.phone_three);
        callPhoneFourTv = view.findViewById(R.id.phone_four);

        phoneTwoLayout = view.findViewById(R.id.user_phone_two_layout);
        phoneThreeLayout = view.findViewById(R.id.user_phone_three_layout);
        phoneFourLayout = view.findViewById(R.id.user_phone_four_layout);
        userDataLayout = view.findViewById(R.id.user_data_layout);

        medicineRecyclerView = view.findViewById(R.id.medicine_recycler);

        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideDownAnimation.setDuration(500);

        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeIn.setDuration(2500);
        blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

        moveToLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_fade_exit);
        moveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_from_left);
        moveAnimation.setDuration(2500);
        exsitToLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_exsit_left);
        exsitToLeftAnimation.setDuration(1300);
        moveFrmLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_from_left);
        moveFrmLeftAnimation.setDuration(2500);
        // Moves the view 200 pixels left along x over 800 ms. With a repeat count of 0 it plays
        // once, so reverse mode has no effect, and setFillAfter keeps the view at its end
        // position.
        animation = new TranslateAnimation(0, -200, 0, 0);
        animation.setDuration(800);
        animation.setRepeatCount(0);  // animation repeat count
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Navigates according to FromVendorDest. Code 1 goes to results with a fresh bundle holding
     * the vendor and search type. Code 2 goes to the vendors list after adding the search type,
     * government and center to b. Code 3 goes to orders with no arguments. Any other value,
     * including 0 from missing arguments, goes to results with b as it stands.
     */
    public void onBackPressed() {
        if (FromVendorDest == 1) {
            b = new Bundle();
            b.putSerializable(AppParameters.mVendor, vendorModel);
            b.putSerializable(AppParameters.mSearchType, isPublicVendor);

            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                    .navigate(R.id.action_vendorProfiledestination_to_ResultsDestination, b);

        }else if (FromVendorDest == 2) {
            b.putSerializable(AppParameters.mSearchType, isPublicVendor);
            b.putSerializable(AppParameters.mGovernmentCenters, selectedGovernmentCentersModel);
            b.putSerializable(AppParameters.mGovernments, selectedGovernmentModel);

            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                    .navigate(R.id.action_vendorProfiledestination_to_vendorsdestination, b);

        }else if (FromVendorDest == 3){
            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                    .navigate(R.id.action_vendorProfiledestination_to_ordersDestination);


        }else{
            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                    .navigate(R.id.action_vendorProfiledestination_to_ResultsDestination, b);
        }
    }

    /**
     * Shows the progress dialog before the request and dismisses it on the first reply, whatever
     * that reply holds. Only a 200 reply stores the vendor and fills the views; any other reply
     * leaves the views as inflated.
     */
    private void getCurrentVendor(){
        utilities.showDialog();
        searchViewModel.getVendor(token,vendorModel.getId()).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            if (response != null) {
                if (response.getCode() == 200) {
                    mVendor = response.getVendor();
                    fillUserData(response.getVendor());
                }

            }
        });
    }

    /**
     * Fills the profile. The government name comes from the government center, and both show "-"
     * when there is no center (the government also when the center has none). The address stays unchanged when absent, and with no location none
     * of these three is touched.
     */
    private void fillUserData(VendorModel vendor) {
        nameTV.setText(vendor.getName());
        if (vendor.getLocation() != null){
            if (vendor.getLocation().getGovernmentCenter() != null && vendor.getLocation().getGovernmentCenter().getGovernment() != null) {
                govTV.setText(vendor.getLocation().getGovernmentCenter().getGovernment().getName());
            }else {
                govTV.setText("-");
            }
            if (vendor.getLocation().getGovernmentCenter() != null) {
                centerTV.setText(vendor.getLocation().getGovernmentCenter().getName());
            }else {
                centerTV.setText("-");
            }
            if (vendor.getLocation().getAddressDetails() != null) {
                addressTV.setText(vendor.getLocation().getAddressDetails());
            }

        }

        // The first phone fills both phoneOneTv and its call button. Each further phone, up to the
        // fourth, shows its layout and call button only when the list is long enough. For example,
        // a list of three shows layouts two and three and leaves the fourth as inflated. Phones
        // beyond the fourth are not shown.
        if (vendor.getVendorPhones() != null) {
            if (vendor.getVendorPhones().size()>0){
                phoneOneTv.setText(vendor.getVendorPhones().get(0).getPhoneComponents().getNumber());
                callPhoneOneTV.setText(vendor.getVendorPhones().get(0).getPhoneComponents().getNumber());
                callPhoneOneTV.setVisibility(View.VISIBLE);

                if (vendor.getVendorPhones().size()>1) {
                    phoneTwoLayout.setVisibility(View.VISIBLE);
                    phoneTwoTV.setText(vendor.getVendorPhones().get(1).getPhoneComponents().getNumber());
                    callPhoneTwoTV.setText(vendor.getVendorPhones().get(1).getPhoneComponents().getNumber());
                    callPhoneTwoTV.setVisibility(View.VISIBLE);
                }

                if (vendor.getVendorPhones().size()>2) {
                    phoneThreeLayout.setVisibility(View.VISIBLE);
                    phoneThreeTv.setText(vendor.getVendorPhones().get(2).getPhoneComponents().getNumber());
                    callPhoneThreeTv.setText(vendor.getVendorPhones().get(2).getPhoneComponents().getNumber());
                    callPhoneThreeTv.setVisibility(View.VISIBLE);
                }

                if (vendor.getVendorPhones().size()>3) {
                    phoneFourLayout.setVisibility(View.VISIBLE);
                    phoneFourTV.setText(vendor.getVendorPhones().get(3).getPhoneComponents().getNumber());
                    callPhoneFourTv.setText(vendor.getVendorPhones().get(3).getPhoneComponents().getNumber());
                    callPhoneFourTv.setVisibility(View.VISIBLE);
                }
            }else {
                // An empty list hides phone layouts two to four, the same as a null list below.
                phoneTwoLayout.setVisibility(View.GONE);
                phoneThreeLayout.setVisibility(View.GONE);
                phoneFourLayout.setVisibility(View.GONE);
            }
        }else {
            phoneTwoLayout.setVisibility(View.GONE);
            phoneThreeLayout.setVisibility(View.GONE);
            phoneFourLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Picks the public or private medicine request from the search type taken from the arguments.
     */
    private void getMedicine() {
        if (isPublicVendor)
            getPublicData();
        else
            getPrivateData();
    }

    /**
     * Sends the vendor id, as a string, in the search body. A 200 reply passes the list to
     * fillData and then hides the empty view; any other code shows it.
     */
    private void getPublicData() {
        SearchBodyModel searchBodyModel = new SearchBodyModel();
        searchBodyModel.setVendorId(String.valueOf(vendorModel.getId()));

        searchViewModel.getPublicData(token, searchBodyModel).observe(getViewLifecycleOwner(), response -> {
            if (response.getCode() == 200) {
                fillData(response.getMedicineModelList());
                emptyLayout.setVisibility(View.GONE);
            } else
                emptyLayout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Here the empty view is hidden before fillData runs, so an empty list leaves it visible,
     * because fillData shows it again.
     */
    private void getPrivateData() {
        SearchBodyModel searchBodyModel = new SearchBodyModel();
        searchBodyModel.setVendorId(String.valueOf(vendorModel.getId()));

        searchViewModel.getPrivateData(token, searchBodyModel).observe(getViewLifecycleOwner(), response -> {
            if (response.getCode() == 200) {
                emptyLayout.setVisibility(View.GONE);
                fillData(response.getMedicineModelList());
            } else
                emptyLayout.setVisibility(View.VISIBLE);
        });
    }

    /**
     * A non-empty list gets a new adapter on each call, together with the shared layout manager.
     * The item view cache of 50 keeps up to 50 off-screen rows bound without rebinding them. An
     * empty list shows the empty view and leaves the list as it was.
     */
    private void fillData(List<MedicineModel> medicineModelList) {
        if (medicineModelList.size() > 0) {
            medicineSearchAdapter = new MedicineSearchAdapter(medicineModelList);
            medicineRecyclerView.setLayoutManager(mLayoutManager);
            medicineRecyclerView.setItemViewCacheSize(50);
            medicineRecyclerView.setAdapter(medicineSearchAdapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On API 23 and later, the call is placed only if CALL_PHONE is already granted. Otherwise the
     * permission is requested with request code 1 and no call is made, so the user has to tap
     * again after granting it. Below API 23 the permission is granted at install time, so the call
     * is placed directly. ACTION_CALL with a "tel:" URI starts the call without the dialer's
     * confirmation screen.
     */
    private void makCall(String phone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            } else {
                getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }
}
