/*
 * Shows paged medicine search results for one of two search types, public or private, filtered by
 * a name query, a vendor and a government with one of its centers, and lets the user add medicines
 * to an order. The filter lives in fields, and every reload goes through getDataFromServer: it
 * rebuilds the request body from those fields and the query text, observes the view model's paged
 * list for the current type, and attaches that type's own paging adapter. Spinner data arrives
 * asynchronously. The government list comes first and then the centers of the chosen government,
 * while the vendor list is refetched whenever showSearchType picks a type. Back press closes the
 * filter panel first, then drops a vendor filter, and only then navigates to the main screen. Item
 * adapters call back into setSelectedMedicine and getMedicineForVendor through the fragment
 * reference they are given.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.AddCardModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.SelectedMedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.adapter.Paging.MedicineSearchPagingAdapter;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.MedicineSearchAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentCentersAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search.SearchViewModel;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the selection listener of the vendor spinner (setDataToAdapter registers it), while the
 * government and center spinners use anonymous listeners set in actions.
 */
public class ResultsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    static int privateMedicinPageNumber = 1, privateMedicinTotalPages = 5;
    static int publicMediciPageNumber = 1, publicMedicinTotalPages = 5;
    RecyclerView searchRecyclerView;
    MedicineSearchAdapter medicineSearchAdapter;
    MedicineSearchPagingAdapter medicineSearchPagingAdapter,privateMedicineSearchPagingAdapter;
    UserModel userModel;
    TextView sheetUserNameTV, sheetEmailTV, sheetNameTV, sheetGovTV, sheetGovCenterTV, sheetAddressDetailsTV, sheetPhoneTV,
            sheetPhoneTwoTV, sheetPhoneThreeTV;
    LinearLayout phoneTwoLayout, phoneThreeLayout;
    ConstraintLayout orderLayout,minOrderLayout;
    ImageView bottomOrderStatusImg;
    Bundle fragmentArgs;
    CoordinatorLayout coordinatorLayout;
    CardView bottomOrderCard,vendorCardView;
    ImageView backOrderCardImg, vendorImg,privateSearchImg,publicSearchImg, searchFilterImg;
    Button applyBtn, cancelBtn;
    RecyclerView.LayoutManager mLayoutManager;
    SearchBodyModel searchBodyModel;
    List<VendorModel> vendorsList;
    Handler handler;
    TextView orderCountTV,filterTV,privateSearchHeaderTV,privateSearchDetailsTV,publicSearchHeaderTV,publicSearchDetailsTV,
            orderCountCardTV, vendorNameTV, vendorDescTV,searchTypeTV;
    CardView orderDetailsCardView,searchTypeCardView;
    Dialog dialog,orderDoneDialog,confimOrderDialog;
    /**
     * True selects the public endpoints and the public paging adapter, false the private ones. It
     * starts true and is overwritten from the arguments in init and by every showSearchType call.
     */
    boolean publicSearchType=true;
    SearchViewModel searchViewModel;
    MySharedPreference mySharedPreference;
    String token;
    Spinner townSpinner, zoneSpinner;
    LinearLayout filterLayout,searchTypeLayout,privateSearchLayout,publicSearchLayout,mainSearchLayout,emptyLayout;
    private Animation slideUpAnimation, moveAnimation, moveFrmLeftAnimation, blinkAnimation,slideDownAnimation
            ,exsitToLeftAnimation,fadeInAnimation,fadeOutAnimation;
    Utilities utilities;
    /**
     * Current vendor filter. A null reference and a model whose id is null both mean "no vendor":
     * getSearchBodyRequest then sends a null vendor id and the result observers hide the vendor
     * card.
     */
    public VendorModel selectedVendorModel = new VendorModel();
    private GovernmentModel selectedGovernmentModel = new GovernmentModel();
    private GovernmentCentersModel selectedGovernmentCentersModel = new GovernmentCentersModel();
    GovernmentAdapter governmentAdapter;
    GovernmentCentersAdapter governmentCentersAdapter;
    /**
     * Parallel to vendorsList: getVendorsName fills it in the same order, so a spinner position
     * indexes both lists alike.
     */
    private ArrayList<String> vendorNames = new ArrayList<>();
    SearchableSpinner vendorSearchSpinner;
    private List<MedicineModel> medicineList = new ArrayList<>();
    /**
     * Index-aligned with the town spinner, because fillGovernmentSpinner hands the same list to
     * this field and to the adapter. Index 0 always holds an entry with a null id, whether that is
     * the "all" entry or the no-results placeholder.
     */
    List<GovernmentModel> governmentModels;
    List<GovernmentCentersModel> governmentCentersModels;
    ImageView searchViewCloseButton;
    EditText searchPlate;
    SearchView searchET;public LinearLayout loadsearchingLayout;
    ConstraintLayout dataLayout,searchLayout;
    ArrayList<SelectedMedicineModel> selectedMedicineModels;
    /**
     * Item count shown on the order card and forwarded, together with totalPrice, to the orders
     * screen. setSelectedMedicine re-derives it from the card text before adding to it.
     */
    int totalCount = 0;
    double totalPrice = 0;
    /**
     * Set in init when the arguments carry a vendor and cleared by the filter button. It is read
     * only by onItemSelected.
     */
    private boolean  fromVendorProfile = false;
    /**
     * Framework ids of the SearchView's close button and text field, resolved by name in
     * initializeComponents.
     */
    int searchCloseButtonId, searchPlateId;

    public ResultsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model must exist before init, because init reaches getDataFromServer through
        // showSearchType. actions must follow init, because it attaches listeners to views, the
        // dialog and the search plate created there.
        View view = inflater.inflate(R.layout.fragment_results, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Scoped to the activity, so this SearchViewModel instance is shared with other fragments
        // of the same activity.
        searchViewModel = new ViewModelProvider(getActivity()).get(SearchViewModel.class);
        init(view);
        actions();
        // Here we handle back press
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handelBackPress();
            }
        };
        // Tied to the view's lifecycle, so the callback is removed with the view. Because it is
        // created enabled, it takes every back press while the view exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        return view;
    }

    /**
     * Unwinds one level per press: an open filter panel closes first, then an active vendor card
     * drops the vendor filter, and only when neither is showing does the fragment navigate away.
     */
    private void handelBackPress() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        } else if(vendorCardView.getVisibility()==View.VISIBLE){
            vendorCardView.setVisibility(View.GONE);
            // A new model with no id replaces the selection, so the vendor list entry it may have
            // come from keeps its id. That hides the vendor card in the result observers and
            // removes the vendor filter from the next request.
            selectedVendorModel = new VendorModel();
            // Reloads with the loading layout shown. The vendor list is not refetched because the
            // search type has not changed.
            getDataFromServer(true,false,1);
        }else{
            // Hands the current search type back under mSearchType so the main screen receives the
            // type last chosen here.
            Bundle bundle = new Bundle();
            bundle.putBoolean(AppParameters.mSearchType, publicSearchType);
            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_ResultsDestination_to_MainDestination, bundle);
        }
    }

    /**
     * initializeComponents runs first because it creates mySharedPreference, which the next two
     * lines read, and all views that showSearchType and the loaders touch. The first results
     * request is sent from showSearchType, using the vendor taken from the arguments.
     */
    private void init(View view) {

        initializeComponents(view);
        token = mySharedPreference.getString("myToken");
        userModel = mySharedPreference.getUser(AppSharedPrefs.mUser);
        searchBodyModel = new SearchBodyModel();
        vendorsList = new ArrayList<>();
        handler = new Handler();
        fragmentArgs = getArguments();
        selectedMedicineModels = new ArrayList<>();
        if (fragmentArgs != null) {
            // Defaults to public when the key is absent.
            publicSearchType = fragmentArgs.getBoolean(AppParameters.mSearchType, true);
            // getSerializable returns null when the key is missing, so with arguments but no
            // vendor the selection becomes null. Every reader of selectedVendorModel checks for
            // null first.
            selectedVendorModel = (VendorModel) fragmentArgs.getSerializable(AppParameters.mVendor);
            if(selectedVendorModel!=null){
                fromVendorProfile = true;
            }
        }if(publicSearchType){
            showSearchType(1);
        }else{
            showSearchType(2);
        }
        // The badge shows only for a saved order count above zero. The card text takes the form
        // count, two spaces, then the product string (for a count of 3, "3  " plus that string),
        // and setSelectedMedicine parses exactly this layout.
        if (mySharedPreference.getInt(AppSharedPrefs.mOrderCount) > 0) {
            bottomOrderStatusImg.setVisibility(View.VISIBLE);
        }else{
            bottomOrderStatusImg.setVisibility(View.GONE);
        }orderCountCardTV.setText(mySharedPreference.getInt(AppSharedPrefs.mOrderCount) +"  "+ getContext().getString(R.string.product));
        // Starts the government, then center, spinner chain. It runs independently of the results
        // request already sent by showSearchType.
        getGovernmentSpinnerData();
    }

    /**
     * Binds views from the fragment layout and from the search-type dialog. Dialog views can only
     * be found after its setContentView call. Two separate paging adapters are created so the
     * public and private results each keep their own list.
     */
    private void initializeComponents(View view) {

        sheetUserNameTV = view.findViewById(R.id.username_tv);
        sheetEmailTV = view.findViewById(R.id.email_tv);
        sheetNameTV = view.findViewById(R.id.name_tv);
        sheetGovTV = view.findViewById(R.id.gov_tv);
        sheetGovCenterTV = view.findViewById(R.id.center_tv);
        sheetAddressDetailsTV = view.findViewById(R.id.address_details_tv);
        sheetPhoneTV = view.findViewById(R.id.phone_one_tv);
        sheetPhoneTwoTV = view.findViewById(R.id.phone_two_tv);
        sheetPhoneThreeTV = view.findViewById(R.id.phone_three_tv);
        phoneTwoLayout = view.findViewById(R.id.user_phone_two_layout);
        phoneThreeLayout = view.findViewById(R.id.user_phone_three_layout);

        orderLayout = view.findViewById(R.id.order_layout);
        bottomOrderStatusImg = view.findViewById(R.id.order_status_img);
        searchRecyclerView = view.findViewById(R.id.results_recycler);
        medicineSearchPagingAdapter = new MedicineSearchPagingAdapter(ResultsFragment.this);
        privateMedicineSearchPagingAdapter = new MedicineSearchPagingAdapter(ResultsFragment.this);
        mLayoutManager = new LinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(mLayoutManager);
        mySharedPreference = new MySharedPreference(getContext());
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_search_type);
        dialog.setCancelable(true);
        // Called after setContentView so the dialog window spans the full width and wraps its
        // height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        filterLayout = view.findViewById(R.id.filter_layout);
        searchTypeLayout = view.findViewById(R.id.search_type_layout);
        mainSearchLayout = view.findViewById(R.id.main_search_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadsearchingLayout = view.findViewById(R.id.loading_layout);
        dataLayout = view.findViewById(R.id.results_layout);
        publicSearchLayout = dialog.findViewById(R.id.public_search_layout);
        privateSearchLayout = dialog.findViewById(R.id.private_search_layout);
        backOrderCardImg = view.findViewById(R.id.back_img);
        searchFilterImg = view.findViewById(R.id.search_type_img);
        privateSearchImg = dialog.findViewById(R.id.private_search_img);
        publicSearchImg = dialog.findViewById(R.id.public_search_img);

        vendorCardView = view.findViewById(R.id.phones_card);
        vendorNameTV = view.findViewById(R.id.vendor_name_tv);
        vendorDescTV =view.findViewById(R.id.email_tv);
        vendorImg = view.findViewById(R.id.vendor_type_img);

        applyBtn = view.findViewById(R.id.order_done_btn);
        cancelBtn = view.findViewById(R.id.order_cancel_btn);
        searchET = view.findViewById(R.id.med_search_searcview);
        // getIdentifier resolves the SearchView's internal children by resource name at runtime.
        // The close button and text field are then found inside searchET with those ids.
        searchCloseButtonId = searchET.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        searchPlateId = searchET.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchPlate = searchET.findViewById(searchPlateId);
        searchViewCloseButton = searchET.findViewById(searchCloseButtonId);
        searchTypeTV = view.findViewById(R.id.search_tv);
        orderCountTV = view.findViewById(R.id.order_count_tv);

        privateSearchHeaderTV = dialog.findViewById(R.id.private_search_header_tv);
        privateSearchDetailsTV = dialog.findViewById(R.id.private_search_details_tv);
        publicSearchHeaderTV = dialog.findViewById(R.id.public_search_header_tv);
        publicSearchDetailsTV = dialog.findViewById(R.id.public_search_details_tv);

        orderCountCardTV = view.findViewById(R.id.order_number_tv);
        filterTV = view.findViewById(R.id.filter_tv);
        orderDetailsCardView = view.findViewById(R.id.card_layout2);
        searchTypeCardView = view.findViewById(R.id.search_type_card);
        bottomOrderCard = view.findViewById(R.id.order_card);
        townSpinner = view.findViewById(R.id.town_spinner);
        zoneSpinner = view.findViewById(R.id.zone_spinner);

        vendorSearchSpinner = view.findViewById(R.id.vendor_spinner);
        vendorSearchSpinner.setTitle(getContext().getString(R.string.vendor));
        utilities = new Utilities(getContext());
        // The explicit durations replace whatever the animation resources declare; blink and the
        // fades keep their resource durations.
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideDownAnimation.setDuration(800);

        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slideUpAnimation.setDuration(500);

        blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

        moveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down);
        moveAnimation.setDuration(500);

        moveFrmLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_from_left);
        moveFrmLeftAnimation.setDuration(500);

        exsitToLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_exsit_left);
        exsitToLeftAnimation.setDuration(500);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        searchET.setBackgroundColor(Color.WHITE);
        searchET.setQueryHint(getContext().getString(R.string.search_name));
    }

    /**
     * Every RxView stream uses throttleFirst: after a click passes, further clicks on the same
     * view within 1000 ms are dropped, and handlers run on the main thread.
     */
    private void actions() {

        RxView.clicks(bottomOrderCard).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            bottomOrderCard.startAnimation(fadeOutAnimation);
            // Zero values are replaced by 1 before being passed on. With nothing added this
            // session, the orders screen receives count 1 and price 1.
            if(totalCount==0){
                totalCount=1;
            }if(totalPrice==0){
                totalPrice=1;
            }
            // Replaces fragmentArgs with a fresh bundle, so a later vendor card click writes into
            // this bundle rather than into the fragment's arguments.
            fragmentArgs = new Bundle();
            fragmentArgs.putInt(AppParameters.mTotalCount,totalCount);
            fragmentArgs.putDouble(AppParameters.mTotalPrice,totalPrice);
            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_ResultsDestination_to_ordersDestination,fragmentArgs);
        });
        RxView.clicks(vendorCardView).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            // fragmentArgs is null only when the fragment had no arguments and the order card was
            // never clicked. Otherwise the existing bundle is reused, and any keys already in it
            // travel along with search type, vendor and destination 1.
            if (fragmentArgs == null) {
                fragmentArgs = new Bundle();
            }
            fragmentArgs.putBoolean(AppParameters.mSearchType, publicSearchType);
            fragmentArgs.putSerializable(AppParameters.mVendor, selectedVendorModel);
            fragmentArgs.putInt(AppParameters.mDest,1);
            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_ResultsDestination_to_vendorProfiledestination,fragmentArgs);
        });

        RxView.clicks(filterTV).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            fromVendorProfile = false;
            filterLayout.setVisibility(View.VISIBLE);
            // Moves the spinner to the current vendor by comparing ids. The null-id placeholder
            // never matches a vendor with an id. The loop does not stop early, so if ids repeat,
            // the last match wins.
            if(selectedVendorModel!=null&&selectedVendorModel.getId()!=null){
                for (int i =0;i<vendorsList.size();i++){
                    if(Objects.equals(selectedVendorModel.getId(), vendorsList.get(i).getId())){
                        vendorSearchSpinner.setSelection(i);
                    }
                }
            }
        });RxView.clicks(applyBtn).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            // Fetches only with a network connection, but closes the panel either way. The chosen
            // government, center and vendor stay in their fields and apply to the next load.
            if (Utilities.isNetworkConnected(getContext())) {
                getDataFromServer(true,false,1);
            }filterLayout.setVisibility(View.GONE);
        });
        // The order layout reveals the bottom order card with the fall-down animation, and the
        // back image hides it again.
        RxView.clicks(orderLayout).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            bottomOrderCard.setVisibility(View.VISIBLE);
            bottomOrderCard.startAnimation(moveAnimation);
        });

        RxView.clicks(backOrderCardImg).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            bottomOrderCard.setVisibility(View.GONE);
        });

        RxView.clicks(cancelBtn).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> filterLayout.setVisibility(View.GONE));
        // Picking a type reloads at once via showSearchType. The dialog is dismissed 700 ms later
        // through the Handler created in init.
        RxView.clicks(publicSearchLayout).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            showSearchType(1);
            handler.postDelayed(() -> dialog.dismiss(), 700);
        });
        RxView.clicks(privateSearchLayout).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            showSearchType(2);
            handler.postDelayed(() -> dialog.dismiss(), 700);
        });
        RxView.clicks(searchTypeLayout).throttleFirst(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> dialog.show());

        // Clears the query text, then reloads with the loading layout shown if a network is
        // available.
        searchViewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setQuery("", false);
                if (Utilities.isNetworkConnected(getContext())) {
                    getDataFromServer(true,false,1);
                }
            }
        });

        searchPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchET.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query maps to a null name. getDataFromServer rebuilds the body from
                // searchET's query anyway, so each keystroke with a network sends a request
                // without showing the loading layout. Returning false keeps the SearchView's
                // default handling.
                if (newText.isEmpty()) {
                    searchBodyModel.setName(null);
                } else {
                    searchBodyModel.setName(newText.trim());
                }
                if (Utilities.isNetworkConnected(getContext())) {
                    getDataFromServer(false,false,1);
                }
                return false;
            }
        });


        // position indexes governmentModels. Choosing index 0, whose id is null, fills the center
        // spinner with its placeholder without a network call; any other choice fetches that
        // government's centers.
        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGovernmentModel = governmentModels.get(position);
                getGovernmentCentersSpinnerData(selectedGovernmentModel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Only stores the chosen center. It affects the next request body, not the current
        // results.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGovernmentCentersModel = governmentCentersModels.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void viewVendorProfile(VendorModel vendorModel) {
        sheetNameTV.setText(vendorModel.getName());
        sheetUserNameTV.setText(vendorModel.getName());
        if (vendorModel.getLocation() != null) {
            if (vendorModel.getLocation().getAddressDetails() != null)
                sheetAddressDetailsTV.setText(vendorModel.getLocation().getAddressDetails());
            if (vendorModel.getLocation().getGovernmentCenter() != null) {
                if (vendorModel.getLocation().getGovernmentCenter().getGovernment() != null &&
                        vendorModel.getLocation().getGovernmentCenter().getGovernment().getName() != null)
                    sheetGovTV.setText(vendorModel.getLocation().getGovernmentCenter().getGovernment().getName());
                if (vendorModel.getLocation().getGovernmentCenter().getName() != null)
                    sheetGovCenterTV.setText(vendorModel.getLocation().getGovernmentCenter().getName());
            }
        }if (vendorModel.getVendorPhones() != null && vendorModel.getVendorPhones().size() > 0) {
            sheetPhoneTV.setText(vendorModel.getVendorPhones().get(0).getPhoneComponents().getNumber());
            if (vendorModel.getVendorPhones() != null && vendorModel.getVendorPhones().size() > 1) {
                phoneTwoLayout.setVisibility(View.VISIBLE);
                sheetPhoneTwoTV.setText(vendorModel.getVendorPhones().get(1).getPhoneComponents().getNumber());
            }
            if (vendorModel.getVendorPhones() != null && vendorModel.getVendorPhones().size() > 2) {
                phoneThreeLayout.setVisibility(View.VISIBLE);
                sheetPhoneThreeTV.setText(vendorModel.getVendorPhones().get(2).getPhoneComponents().getNumber());
            }
        }

    }

    /**
     * Type 1 means public and any other value means private. The chosen option is tinted green,
     * the other steel, and the filter icon changes. The reload shows the loading layout and
     * refetches vendors so the vendor spinner matches the new type.
     */
    private void showSearchType(int type){
        if(type==1){
            publicSearchType = true;
            publicSearchDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.light_forest_green));
            publicSearchHeaderTV.setTextColor(utilities.getColor(getContext(),R.color.light_forest_green));
            publicSearchImg.setColorFilter(utilities.getColor(getContext(),R.color.light_forest_green), PorterDuff.Mode.SRC_IN);
            privateSearchDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.steal));
            privateSearchHeaderTV.setTextColor(utilities.getColor(getContext(),R.color.steal));
            privateSearchImg.setColorFilter(utilities.getColor(getContext(),R.color.steal), PorterDuff.Mode.SRC_IN);
            searchFilterImg.setImageResource(R.drawable.ic_world);
        }else{
            publicSearchType = false;
            publicSearchDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.steal));
            publicSearchHeaderTV.setTextColor(utilities.getColor(getContext(),R.color.steal));
            publicSearchImg.setColorFilter(utilities.getColor(getContext(),R.color.steal), PorterDuff.Mode.SRC_IN);
            privateSearchDetailsTV.setTextColor(utilities.getColor(getContext(),R.color.light_forest_green));
            privateSearchHeaderTV.setTextColor(utilities.getColor(getContext(),R.color.light_forest_green));
            privateSearchImg.setColorFilter(utilities.getColor(getContext(),R.color.light_forest_green), PorterDuff.Mode.SRC_IN);
            searchFilterImg.setImageResource(R.drawable.ic_paper);
        }getDataFromServer(true,true,1);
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
     * Builds the body first so each request reflects the current query, vendor, government and
     * center. publicSearchType then picks the endpoint, and getVendor decides whether the vendor
     * spinner is refetched.
     */
    private void getDataFromServer(boolean showDialog,boolean getVendor,int pageNumber) {
        getSearchBodyRequest();
        if (publicSearchType) {
            getPublicPaging(showDialog,this);
            if(getVendor){
                getPublicVendorsFromServer();
            }
        } else {
            getPrivateDataPaging(showDialog,this);
            if(getVendor){
                getPrivateVendorsFromServer();
            }
        }
    }

    /**
     * Public so it can be reached through the fragment reference handed to the view model. true
     * hides the loading layout and shows the results, and false changes nothing.
     */
    public void ShowLoadingLayout(boolean loading){
        if(loading){
            loadsearchingLayout.setVisibility(View.INVISIBLE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }public void ShowNoDataLayout(boolean noResult){
        loadsearchingLayout.setVisibility(View.GONE);
        if(noResult){
             dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            dataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers an observer on the paged list from the view model, then attaches the public
     * adapter with a fresh layout manager. Attaching happens right away, before the observer
     * fires, so the public adapter's current list shows until submitList replaces it.
     */
    private void getPublicPaging(boolean showLoading,ResultsFragment resultsFragment) {
        if(showLoading) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }
        searchViewModel.getPublicMedicine(token,searchBodyModel,resultsFragment).observe(getViewLifecycleOwner(),pagedList -> {
            // Shows the vendor card only for a selected vendor with an id. The description reads
            // "government - center" when the center has a government, otherwise just the center
            // name, and stays unchanged when there is no location or center.
            if(selectedVendorModel!=null){
                if(selectedVendorModel.getId()!=null){
                    vendorCardView.setVisibility(View.VISIBLE);
                    vendorNameTV.setText(selectedVendorModel.getName());
                    if(selectedVendorModel.getLocation()!=null&&selectedVendorModel.getLocation().getGovernmentCenter()!=null){
                        if(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment()!=null){
                            vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment().getName()+" - "
                                    +selectedVendorModel.getLocation().getGovernmentCenter().getName());
                        }else{
                            vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getName());
                        }

                    }
                }else{
                    vendorCardView.setVisibility(View.GONE);
                }
            }else{
                vendorCardView.setVisibility(View.GONE);
            }loadsearchingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            medicineSearchPagingAdapter.submitList(pagedList);
        });
        mLayoutManager = new LinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(mLayoutManager);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setAdapter(medicineSearchPagingAdapter);

    }private void getPrivateDataPaging(boolean showLoading,ResultsFragment resultsFragment) {
        if(showLoading) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }
        searchViewModel.getPrivateMedicineLis(token,searchBodyModel,resultsFragment).observe(getViewLifecycleOwner(),pagedList -> {
            if(selectedVendorModel!=null){
                if(selectedVendorModel.getId()!=null){
                    vendorCardView.setVisibility(View.VISIBLE);
                    vendorNameTV.setText(selectedVendorModel.getName());
                    if(selectedVendorModel.getLocation()!=null&&selectedVendorModel.getLocation().getGovernmentCenter()!=null){
                        if(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment()!=null){
                            vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment().getName()+" - "
                                    +selectedVendorModel.getLocation().getGovernmentCenter().getName());
                        }else{
                            vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getName());
                        }

                    }
                }else{
                    vendorCardView.setVisibility(View.GONE);
                }
            }else{
                vendorCardView.setVisibility(View.GONE);
            }loadsearchingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            privateMedicineSearchPagingAdapter.submitList(pagedList);
        });
        mLayoutManager = new LinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(mLayoutManager);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setAdapter(privateMedicineSearchPagingAdapter);

    }private void getPublicData(boolean showLoading) {
        if (showLoading) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }
        searchViewModel.getPublicData(token, searchBodyModel).observe(getViewLifecycleOwner(), apiMedicineSearchResponse -> {
            if (apiMedicineSearchResponse.getCode() == 200) {
                if(selectedVendorModel!=null){
                    if(selectedVendorModel.getId()!=null){
                        vendorCardView.setVisibility(View.VISIBLE);
                        vendorNameTV.setText(selectedVendorModel.getName());
                        if(selectedVendorModel.getLocation()!=null&&selectedVendorModel.getLocation().getGovernmentCenter()!=null){
                            if(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment()!=null){
                                vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment().getName()+" - "
                                        +selectedVendorModel.getLocation().getGovernmentCenter().getName());
                            }else{
                                vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getName());
                            }

                        }
                    }else{
                        vendorCardView.setVisibility(View.GONE);
                    }
                }else{
                    vendorCardView.setVisibility(View.GONE);
                }loadsearchingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                medicineList = apiMedicineSearchResponse.getMedicineModelList();
                fillData(apiMedicineSearchResponse.getMedicineModelList());

            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                loadsearchingLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
            }
        });

    }private void getPrivateData(boolean showLoading) {
        if (showLoading) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }
        searchViewModel.getPrivateData(token, searchBodyModel).observe(getViewLifecycleOwner(), apiMedicineSearchResponse -> {
            if (apiMedicineSearchResponse.getCode() == 200) {
                if(selectedVendorModel!=null){
                    if(selectedVendorModel.getId()!=null){
                        vendorCardView.setVisibility(View.VISIBLE);
                        vendorNameTV.setText(selectedVendorModel.getName());
                        if(selectedVendorModel.getLocation()!=null&&selectedVendorModel.getLocation().getGovernmentCenter()!=null){
                            if(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment()!=null){
                                vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getGovernment().getName()+" - "
                                        +selectedVendorModel.getLocation().getGovernmentCenter().getName());
                            }else{
                                vendorDescTV.setText(selectedVendorModel.getLocation().getGovernmentCenter().getName());
                            }

                        }
                    }else{
                        vendorCardView.setVisibility(View.GONE);
                    }
                }else{
                    vendorCardView.setVisibility(View.GONE);
                }loadsearchingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                medicineList = apiMedicineSearchResponse.getMedicineModelList();
                fillData(apiMedicineSearchResponse.getMedicineModelList());
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                loadsearchingLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests vendors with a blank SearchBodyModel, so the current query and filters do not
     * narrow the list. Every branch leaves vendorsList with a null-id entry at index 0: the "all"
     * label when the server returns a list, a no-providers label otherwise. The spinner is then
     * rebuilt from it.
     */
    private void getPrivateVendorsFromServer() {
        searchViewModel.getPrivateVendors(token, new SearchBodyModel()).observe(getViewLifecycleOwner(), apiVendorListResponse -> {
            if (apiVendorListResponse.getCode() != null) {
                if (apiVendorListResponse.getCode() == 200) {
                    vendorsList = apiVendorListResponse.getVendors();
                    if (vendorsList != null) {
                        // Inserting at 0 shifts server vendors by one. For server [A, B] the list
                        // becomes [placeholder, A, B], and spinner position 2 selects B.
                        vendorsList.add(0, new VendorModel(null, "الكل"));
                    } else {
                        vendorsList = new ArrayList<>();
                        vendorsList.add(0, new VendorModel(null, "لا يوجد مقدمى خدمة"));
                    }
                } else {
                    vendorsList = new ArrayList<>();
                    vendorsList.add(0, new VendorModel(null, "لا يوجد مقدمى خدمة"));
                }
            } else {
                vendorsList = new ArrayList<>();
                vendorsList.add(0, new VendorModel(null, "لا يوجد مقدمى خدمة"));
            }getVendorsName(vendorsList);
        });
    }
    /**
     * Same steps as getPrivateVendorsFromServer against the public endpoint. Here the spinner is
     * rebuilt only for a non-null response code; a null code leaves the previous vendorsList and
     * spinner in place.
     */
    private void getPublicVendorsFromServer() {
        searchViewModel.getpublicVendors(token, new SearchBodyModel()).observe(getViewLifecycleOwner(), apiVendorListResponse -> {
            if (apiVendorListResponse.getCode() != null) {
                if (apiVendorListResponse.getCode() == 200) {
                    vendorsList = apiVendorListResponse.getVendors();
                    if (vendorsList != null) {
                        vendorsList.add(0, new VendorModel(null, "الكل"));
                    } else {
                        vendorsList = new ArrayList<>();
                        vendorsList.add(0, new VendorModel(null, "لا يوجد مقدمى خدمة"));
                    }
                } else {
                    vendorsList = new ArrayList<>();
                    vendorsList.add(0, new VendorModel(null, "لا يوجد مقدمى خدمة"));
                }
                getVendorsName(vendorsList);
            }

        });
    }
    /**
     * Replaces vendorNames with the names of the given list in its order, keeping spinner
     * positions aligned with vendorsList, then rebuilds the spinner adapter.
     */
    private void getVendorsName(List<VendorModel> vendorsList){
        vendorNames = new ArrayList<>();
        for (VendorModel vendor:vendorsList){
            vendorNames.add(vendor.getName());
        }setDataToAdapter(vendorNames);
    }

    /**
     * Creates a new body on each call, so no value from an earlier request lingers. The name is
     * searchET's trimmed query, and an empty query gives an empty string, not null. Ids are sent
     * as strings, so id 12 becomes "12", and a null id becomes a null field.
     */
    private void getSearchBodyRequest() {
        searchBodyModel = new SearchBodyModel();
        searchBodyModel.setName(searchET.getQuery().toString().trim());
        if(selectedVendorModel!=null){
            if(selectedVendorModel.getId()!=null){
                searchBodyModel.setVendorId(String.valueOf(selectedVendorModel.getId()));
            }else{
                searchBodyModel.setVendorId(null);
            }
        } else {
            searchBodyModel.setVendorId(null);
        }
        if (selectedGovernmentModel.getId() != null) {
            searchBodyModel.setGovernmentID(String.valueOf(selectedGovernmentModel.getId()));
        }else {
            searchBodyModel.setGovernmentID(null);
        }if (selectedGovernmentCentersModel.getId() != null) {
            searchBodyModel.setGovernmentCenterID(String.valueOf(selectedGovernmentCentersModel.getId()));
        }else {
            searchBodyModel.setGovernmentCenterID(null);
        }
    }

    private void fillData(List<MedicineModel> data) {
        if (data.size() > 0) {
            medicineSearchAdapter = new MedicineSearchAdapter(this, data);
            searchRecyclerView.setLayoutManager(mLayoutManager);
            searchRecyclerView.setItemViewCacheSize(50);
            searchRecyclerView.setAdapter(medicineSearchAdapter);
            if(selectedVendorModel!=null){
                if(selectedVendorModel.getId()!=null){
                    vendorCardView.setVisibility(View.VISIBLE);
                    if(publicSearchType){
                        vendorImg.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_world));
                    }else{
                        vendorImg.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_paper));
                    }
                   
                }
            }
        } else {
            //no items to show
            emptyLayout.setVisibility(View.VISIBLE);
            loadsearchingLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The server call is started first, but the count on the card is raised at once, without
     * waiting for the response. Example: card "3  " plus the product string, with that string
     * removed and trimmed, leaves "3". Adding quantity 2 gives 5, written back in the same format.
     * Integer.parseInt throws if the remaining text is not a plain integer.
     */
    public void setSelectedMedicine(MedicineModel medicineModel,int quntity) {
         addMedicineOrder(medicineModel,quntity);
        totalCount = Integer.parseInt(orderCountCardTV.getText().toString().replace(getContext().getString(R.string.product),"").trim());
        totalCount = totalCount + quntity;
        orderCountCardTV.setText(totalCount +"  "+ getContext().getString(R.string.product));
    }

    /**
     * Shows the utilities dialog until the response arrives. Success needs code 200 and a body
     * that is non-null and true; anything else shows the failure toast. On success, medicineList
     * is set into the existing list adapter, or a new adapter is created with it.
     */
    public void addMedicineOrder(MedicineModel medicineModel,int quntity) {
        utilities.showDialog();
        searchViewModel.addCardToServer(token, new AddCardModel(quntity, medicineModel.getId())).observe(getViewLifecycleOwner(), apiGeneralResponse -> {
            utilities.dismissDialog();
            if (apiGeneralResponse.getCode() == 200 && apiGeneralResponse.getBody()!=null&&apiGeneralResponse.getBody()) {
                Toast.makeText(getContext(),"تم اضافه الدواء بنجاح",Toast.LENGTH_SHORT).show();
                if (medicineSearchAdapter != null) {
                    medicineSearchAdapter.setMedicineList(medicineList);
                } else {
                    medicineSearchAdapter = new MedicineSearchAdapter(this, medicineList);
                }
            } else {
                Toast.makeText(getContext(),"لم يتم اضافه الدواء ",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds entries to the list it is given. Examples: null or empty becomes [no-results
     * placeholder], and [A(id 3)] becomes ["all", A]. A list whose first id is already null gets
     * no "all" entry. Either way index 0 has a null id.
     */
    private void fillGovernmentSpinner(List<GovernmentModel> data) {
        if (data == null) {
            data = new ArrayList<>();
        }if (data.size() == 0) {
            data.add(0, new GovernmentModel(null, "لا توجد نتائج"));
        }if (data.get(0).getId() != null) {
            data.add(0, new GovernmentModel(null, "الكل"));
        }
        governmentModels = data;
        governmentAdapter = new GovernmentAdapter(getContext(), 1, data);
        townSpinner.setAdapter(governmentAdapter);
    }

    /**
     * Same normalisation as fillGovernmentSpinner with a no-areas placeholder: null or empty
     * becomes [placeholder], and a list starting with a real id gets "all" in front.
     */
    private void fillGovernmentCenterSpinner(List<GovernmentCentersModel> data) {
        if (data == null) {
            data = new ArrayList<>();
        }if (data.size() == 0) {
            data.add(new GovernmentCentersModel(null, "لا توجد مناطق "));
        }if (data.get(0).getId() != null) {
            data.add(0, new GovernmentCentersModel(null, "الكل"));
        }
        governmentCentersModels = data;
        governmentCentersAdapter = new GovernmentCentersAdapter(getContext(), 1, data);
        zoneSpinner.setAdapter(governmentCentersAdapter);
    }

    /**
     * Only status 200 fills the spinner. The centers are then loaded for index 0, which always has
     * a null id, so the center spinner gets its placeholder without another request.
     */
    private void getGovernmentSpinnerData() {
        searchViewModel.getGovernments(token).observe(getViewLifecycleOwner(), apiGovernmentsResponse -> {
            if (apiGovernmentsResponse.getStatus() == 200) {
                fillGovernmentSpinner(apiGovernmentsResponse.getGovernmentModels());
                getGovernmentCentersSpinnerData(governmentModels.get(0));
            }
        });
    }

    /**
     * A government with an id triggers a request whose response dismisses the utilities dialog;
     * any status but 200 leaves the center spinner as it was. A null id fills the placeholder
     * locally.
     */
    private void getGovernmentCentersSpinnerData(GovernmentModel governmentModel) {
        if (governmentModel.getId() != null) {
            searchViewModel.getGovernmentCenters(token, governmentModel).observe(getViewLifecycleOwner(), apiGovernmentCentersResponse -> {
                utilities.dismissDialog();
                if (apiGovernmentCentersResponse.getStatus() == 200) {
                    fillGovernmentCenterSpinner(apiGovernmentCentersResponse.getGovernmentCentersModels());
                }
            });
        }else {
            fillGovernmentCenterSpinner(null);

        }
    }

    /**
     * Builds a new adapter on each call, with separate layouts for the closed header and the
     * drop-down rows. It registers this fragment as the selection listener.
     */
    private void setDataToAdapter(ArrayList<String> spinnerData) {
        ArrayAdapter<String> vendorNamesAdapter = new ArrayAdapter<>(getContext(), R.layout.search_spinner_header, spinnerData);
        //Setting the ArrayAdapter data on the Spinner
        vendorNamesAdapter.setDropDownViewResource(R.layout.search_spinner_dorplist);
        vendorSearchSpinner.setAdapter(vendorNamesAdapter);
        vendorSearchSpinner.setOnItemSelectedListener(this);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight onto vendorsList because getVendorsName builds the spinner names
        // from the same list in the same order. Index 0 is always a placeholder with a null id, so
        // picking it drops the vendor filter in getSearchBodyRequest. A vendor passed from its
        // profile is kept until the filter panel is opened.
        if (!fromVendorProfile) selectedVendorModel = vendorsList.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sets the vendor filter from an item, moves the spinner to the matching entry and reloads
     * with the loading layout shown, without refetching vendors.
     */
    public void getMedicineForVendor(VendorModel vendorModel) {
        selectedVendorModel = vendorModel;
        // getDataFromServer rebuilds the body before sending, so the id actually sent comes from
        // selectedVendorModel through getSearchBodyRequest.
        searchBodyModel.setVendorId(String.valueOf(vendorModel.getId()));
        for (int i =0;i<vendorsList.size();i++){
            if(Objects.equals(vendorsList.get(i).getId(), vendorModel.getId())){
                vendorSearchSpinner.setSelection(i);
            }
        }selectedVendorModel = vendorModel;
        getDataFromServer(true,false,1);
    }

}
