/*
 * Shows a searchable list of vendors in a public or a private mode, with a filter panel of two
 * spinners: a government and one of its centers. `init` reads the token and user from shared
 * preferences and any navigation arguments, then loads vendors and governments. Every reload goes
 * through `getVendors`, which rebuilds a `SearchBodyModel` from the search query and the spinner
 * selections and calls the `SearchViewModel` endpoint chosen by the tabs. Whether
 * `publicVendorsTV` is activated is the shared switch that picks the endpoint, the adapter type
 * and the mode passed to the vendor profile. Loading the governments chains into loading the
 * centers, and the back button closes the filter panel before it leaves the screen.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.SelectedMedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.RxSearch;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.VendorsAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentCentersAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search.SearchViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VendorsFragment extends Fragment {

    SearchView searchET;
    RecyclerView searchRecyclerView;
    TextView filterTV,privateVendorsTV,publicVendorsTV;
    Spinner townSpinner, zoneSpinner;
    /**
     * Starts as an empty model so a request body can be built before any argument or spinner pick.
     * Arguments without this key replace it with null, and `getSearchBodyRequest` then leaves the
     * government field unset.
     */
    private GovernmentModel selectedGovernmentModel = new GovernmentModel();
    private GovernmentCentersModel selectedGovernmentCentersModel = new GovernmentCentersModel();
    GovernmentAdapter governmentAdapter;
    GovernmentCentersAdapter governmentCentersAdapter;
    /**
     * Filled from the arguments and forced true for vendor users. Requests never read it; they
     * check the tab state, and `showDetails` recomputes it from the tabs before use.
     */
    private boolean isPublicVendor;
    LinearLayout mainSearchLayout, emptyLayout, loadsearchingLayout, filterLayout;
    Button applyBtn, cancelBtn;
    EditText searchPlate;
    ImageView searchViewCloseButton;
    int searchCloseButtonId, searchPlateId;
    Utilities utilities;
    RecyclerView.LayoutManager mLayoutManager;
    SearchViewModel searchViewModel;
    MySharedPreference mySharedPreference;
    String token;
    Dialog orderDoneDialog, confimOrderDialog, dialog;
    Bundle bundle;
    //ArrayList of objects
    ArrayList<SelectedMedicineModel> selectedMedicineModels;
    UserModel userModel;
    Handler handler;
    VendorsAdapter vendorsAdapter;
    SearchBodyModel searchBodyModel;
    List<GovernmentCentersModel> governmentCentersModels;
    /**
     * Passed to `VendorsAdapter`: 1 when the public tab is active, 2 otherwise, set in
     * `fillVendorList`.
     */
    private int searchResultType = 1;
    List<GovernmentModel> governmentModels;
    List<VendorModel> vendorsList;

    private Animation slideUpAnimation, slideDownAnimation,
            moveAnimation,moveFrmLeftAnimation,exsitToLeftAnimation;

    public VendorsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vendors, container, false);
        // Pans the window when the keyboard opens rather than resizing the layout under the search
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Scoped to the activity, so the same `SearchViewModel` instance is shared with other
        // fragments of that activity and outlives this fragment's view.
        searchViewModel = new ViewModelProvider(getActivity()).get(SearchViewModel.class);

        // `init` must run before `actions` because `actions` attaches listeners to the views that
        // `initializeComponents` finds; `init` also fires the first vendor load.
        init(view);
        actions();
        // Enabled from the start, so while this view is alive every back press comes here instead
        // of popping the back stack by default.
        OnBackPressedCallback onBackPressedCallback =new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handelBackPress();
            }
        };
        // Registered with the view as lifecycle owner.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),onBackPressedCallback);
        return view;
    }

    private void init(View view) {
        initializeComponents(view);

        // The token read here is sent with every `SearchViewModel` request made by this fragment.
        token = mySharedPreference.getString("myToken");
        userModel = mySharedPreference.getUser(AppSharedPrefs.mUser);
        searchBodyModel = new SearchBodyModel();
        vendorsList = new ArrayList<>();
        handler = new Handler();

        // The private tab is the default. Arguments, or a user who has a vendor record, override
        // it below.
        publicVendorsTV.setActivated(false);
        privateVendorsTV.setActivated(true);
        searchRecyclerView.setLayoutManager(mLayoutManager);
        searchRecyclerView.setItemViewCacheSize(50);

        // For getting bundle and fill
        bundle = getArguments();
        if (bundle != null) {
            selectedGovernmentModel = (GovernmentModel) bundle.getSerializable(AppParameters.mGovernments);
            selectedGovernmentCentersModel = (GovernmentCentersModel) bundle.getSerializable(AppParameters.mGovernmentCenters);
            // If the arguments exist but lack this key, the public mode is assumed.
            isPublicVendor = bundle.getBoolean(AppParameters.mSearchType, true);
            if (isPublicVendor) {
                privateVendorsTV.setActivated(false);
                publicVendorsTV.setActivated(true);
            } else {
                privateVendorsTV.setActivated(true);
                publicVendorsTV.setActivated(false);
            }
        }
        // A logged-in vendor only sees public vendors: the private tab is hidden and the public
        // tab activated. `getVendors` checks the public tab first, so the public endpoint is used
        // even if the arguments had activated the private tab.
        if (userModel != null) {
            if (userModel.getVendor() !=null){
                isPublicVendor = true;
                privateVendorsTV.setVisibility(View.GONE);
                publicVendorsTV.setActivated(true);
            }  
        }
        // Without a network, nothing is loaded and the back handling runs, which navigates to the
        // main screen unless the filter panel is showing.
        if (Utilities.isNetworkConnected(getContext())) {
            getVendors();
            getGovernmentSpinnerData();
        } else {
            handelBackPress();
        }
    }

    private void initializeComponents(View view) {
        mLayoutManager =   new LinearLayoutManager(getContext()) ;
        mySharedPreference = new MySharedPreference(getContext());
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_search_type);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        filterLayout = view.findViewById(R.id.filter_layout);
        mainSearchLayout = view.findViewById(R.id.main_search_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadsearchingLayout = view.findViewById(R.id.loading_layout);
        applyBtn = view.findViewById(R.id.order_done_btn);
        cancelBtn = view.findViewById(R.id.order_cancel_btn);
        searchRecyclerView = view.findViewById(R.id.results_recycler);
        searchET = view.findViewById(R.id.med_search_searcview);
        // `SearchView` does not expose its inner close button or text field publicly, so their
        // framework ids are looked up by name. `actions` then sets listeners on both views.
        searchCloseButtonId = searchET.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        searchViewCloseButton = searchET.findViewById(searchCloseButtonId);
        searchPlateId = searchET.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchPlate = searchET.findViewById(searchPlateId);
        filterTV = view.findViewById(R.id.filter_tv);
        privateVendorsTV = view.findViewById(R.id.private_vendors_tv);
        publicVendorsTV = view.findViewById(R.id.public_vendors_tv);
        townSpinner = view.findViewById(R.id.town_spinner);
        zoneSpinner = view.findViewById(R.id.zone_spinner);
        utilities = new Utilities(getContext());

        // The durations set here replace any durations defined in the animation resources.
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideDownAnimation.setDuration(800);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slideUpAnimation.setDuration(1000);
        moveAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.item_animation_from_right);
        moveAnimation.setDuration(2500);
        moveFrmLeftAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.item_animation_from_left);
        moveFrmLeftAnimation.setDuration(2500);
        exsitToLeftAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.item_animation_exsit_left);
        exsitToLeftAnimation.setDuration(2500);

        //Configure the search view
        searchET.setBackgroundColor(Color.WHITE);
        searchET.setQueryHint(getContext().getString(R.string.search_name));
    }

    /**
     * Each clickable view is throttled to its first click per one-second window, so a double tap
     * sends one request. The returned disposables are not kept, hence the suppression.
     */
    @SuppressLint("CheckResult")
    private void actions() {
        RxView.clicks(filterTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    filterLayout.setVisibility(View.VISIBLE);
                });
        // The activation flips before `getVendors` runs, because `getVendors` reads the public
        // tab's state to choose the endpoint.
        RxView.clicks(privateVendorsTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    privateVendorsTV.setActivated(true);
                    publicVendorsTV.setActivated(false);
                    getVendors();
                });
        RxView.clicks(publicVendorsTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    privateVendorsTV.setActivated(false);
                    publicVendorsTV.setActivated(true);
                    getVendors();
                });
        // A tap on the panel's own layout area dismisses it, the same as Cancel.
        RxView.clicks(filterLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    filterLayout.setVisibility(View.GONE);
                });


        // Spinner picks are stored as soon as they are made. Apply reloads with them, and Cancel
        // only hides the panel without undoing them.
        RxView.clicks(applyBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    getVendors();
                    filterLayout.setVisibility(View.GONE);
                });

        RxView.clicks(cancelBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    filterLayout.setVisibility(View.GONE);
                });


        // Clears the query without submitting it, then reloads so the list matches the empty
        // query.
        searchViewCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setQuery("", false);
                getVendors();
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
                if (s.toString().isEmpty()) {
                    searchBodyModel.setName(null);
                } else {
                    searchBodyModel.setName(s.toString());
                }
                getVendors();
            }
        });

        // Waits until 300 ms pass with no change and drops texts of one character or fewer. For
        // example, typing "ab" quickly gives one reload 300 ms after the last key, while "a" alone
        // gives none on this stream.
        RxSearch.fromSearchView(searchET)
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter((String text) -> text.length() > 1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s.isEmpty()) {
                        searchBodyModel.setName(null);
                    } else {
                        searchBodyModel.setName(s);
                    }
                    getVendors();
                });


        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // `position` indexes `governmentModels`, the same list handed to the adapter,
                // including the null-id entry inserted at 0. Each pick reloads the centers for
                // that government.
                selectedGovernmentModel = governmentModels.get(position);
                getGovernmentCentersSpinnerData(selectedGovernmentModel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only stores the pick; it reaches the server on the next `getVendors`.
                selectedGovernmentCentersModel = governmentCentersModels.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getVendors(){
        // The body is rebuilt first so the request reflects the current query and spinner
        // selections.
        getSearchBodyRequest();
        if(publicVendorsTV.isActivated())
            getPublicVendorsFromServer();
        else
            getPrivateVendorsFromServer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void getPrivateVendorsFromServer(){
        // Each call attaches a new observer owned by the activity. The loading panel stays up
        // until a reply arrives. A null code or a non-200 code yields an empty list; 200 yields
        // the response's vendors, which `fillVendorList` accepts even when null.
        showLoading(true);
        searchViewModel.getPrivateVendors(token,searchBodyModel).observe(getActivity(),vendorsListResponse -> {
            showLoading(false);
            if (vendorsListResponse.getCode() != null) {
                if(vendorsListResponse.getCode() == 200){
                    vendorsList = vendorsListResponse.getVendors();
                }else{
                    vendorsList = new ArrayList<>();
                }
            }else{
                vendorsList = new ArrayList<>();
            }
            fillVendorList(vendorsList);
        });
    }

    private void getPublicVendorsFromServer(){
        // Same flow as the private request, against the public endpoint.
        showLoading(true);
        searchViewModel.getpublicVendors(token,searchBodyModel).observe(getActivity(),vendorsListResponse -> {
            showLoading(false);
            if (vendorsListResponse.getCode() != null) {
                if(vendorsListResponse.getCode() == 200){
                    vendorsList = vendorsListResponse.getVendors();
                }else{
                    vendorsList = new ArrayList<>();
                }
            }else{
                vendorsList = new ArrayList<>();
            }
            fillVendorList(vendorsList);
        });
    }

    private void getSearchBodyRequest() {
        // A fresh body each time, so no filter leaks between requests. The name is the query text,
        // which is an empty string rather than null when nothing is typed.
        searchBodyModel = new SearchBodyModel();
        searchBodyModel.setName(searchET.getQuery().toString());

        // An entry with a null id (the inserted "all" or placeholder entry) sends a null
        // government ID. A null selected model leaves the field at whatever `SearchBodyModel`
        // defaults to.
        if (selectedGovernmentModel != null) {
            if (selectedGovernmentModel.getId() != null) {
                searchBodyModel.setGovernmentID(String.valueOf(selectedGovernmentModel.getId()));
            } else {
                searchBodyModel.setGovernmentID(null);
            }
        }
        if (selectedGovernmentCentersModel != null) {
            if (selectedGovernmentCentersModel.getId() != null) {
                searchBodyModel.setGovernmentCenterID(String.valueOf(selectedGovernmentCentersModel.getId()));
            } else {
                searchBodyModel.setGovernmentCenterID(null);
            }
        }
    }

    private void fillVendorList(List<VendorModel> vendorsList) {
        // The empty panel shows for a null list, an empty list, or a list whose first vendor has a
        // null id. For example, a list holding one vendor with a null id shows the panel and still
        // reaches the adapter.
        if (vendorsList != null) {
            if (vendorsList.size() > 0) {
                if (vendorsList.get(0).getId() == null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);

                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        if(publicVendorsTV.isActivated()){
            searchResultType = 1;
        }else{
            searchResultType = 2;
        }
        // A new adapter replaces the old one on every response, with the type taken from the tab
        // state at the time of the reply.
        vendorsAdapter = new VendorsAdapter(this, searchResultType, vendorsList);
        searchRecyclerView.setAdapter(vendorsAdapter);
    }

    /**
     * Normalises the list in place. A null list becomes empty; an empty list gets one placeholder
     * with a null id; otherwise, if the first entry has an id, a null-id "all" entry is inserted
     * at 0. For example, [A(1), B(2)] becomes [all(null), A(1), B(2)], so index 0 always ends up
     * with a null id.
     */
    private void fillGovernmentSpinner(List<GovernmentModel> governmentModels) {
        if(governmentModels == null){
            governmentModels = new ArrayList<>();
        }
        if (governmentModels.size() == 0) {
            governmentModels.add(0,new GovernmentModel(null,"لا توجد نتائج"));
        }
        if (governmentModels.get(0).getId() != null) {
            governmentModels.add(0,new GovernmentModel(null,"الكل"));
        }

        this.governmentModels = governmentModels;
        governmentAdapter = new GovernmentAdapter(getContext(),1,governmentModels);
        townSpinner.setAdapter(governmentAdapter);
        // Restores the earlier pick by id. If the earlier pick had a null id, it matches the
        // null-id entry at 0, and when several entries match, the last one wins.
        if (selectedGovernmentModel != null) {
            for (int i = 0; i < governmentModels.size(); i++) {
                if (Objects.equals(governmentModels.get(i).getId(), selectedGovernmentModel.getId())) {
                    townSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Same normalising as for governments. For an empty list, the placeholder is appended, which
     * puts it at index 0 anyway.
     */
    private void fillGovernmentCenterSpinner(List<GovernmentCentersModel> governmentCentersModels) {
        if(governmentCentersModels == null){
            governmentCentersModels = new ArrayList<>();
        }

        if (governmentCentersModels.size() == 0) {
            governmentCentersModels.add(new GovernmentCentersModel(null,"لا توجد مناطق "));
        }
        if (governmentCentersModels.get(0).getId() != null) {
            governmentCentersModels.add(0,new GovernmentCentersModel(null,"الكل"));
        }

        this.governmentCentersModels = governmentCentersModels;
        governmentCentersAdapter = new GovernmentCentersAdapter(getContext(),1,governmentCentersModels);
        zoneSpinner.setAdapter(governmentCentersAdapter);
        if (selectedGovernmentCentersModel != null) {
            for (int i = 0; i < governmentCentersModels.size(); i++) {
                if (Objects.equals(governmentCentersModels.get(i).getId(), selectedGovernmentCentersModel.getId())) {
                    zoneSpinner.setSelection(i);
                }
            }
        }
    }

    private void getGovernmentSpinnerData() {
        searchViewModel.getGovernments(token).observe(getViewLifecycleOwner(), governmentsListResponse -> {
            // A status other than 200 leaves both spinners as they are.
            if (governmentsListResponse.getStatus() == 200) {
                fillGovernmentSpinner(governmentsListResponse.getGovernmentModels());
                // After filling, index 0 always has a null id, so this fills the centers spinner
                // with its placeholder without a network request.
                getGovernmentCentersSpinnerData(governmentModels.get(0));
            }
        });
    }

    private void getGovernmentCentersSpinnerData(GovernmentModel governmentModel) {
        // A null id ("all" or no results) makes no request and shows only the placeholder.
        // Otherwise the centers are fetched, and a status other than 200 leaves the spinner
        // unchanged.
        if (governmentModel.getId() != null) {
            searchViewModel.getGovernmentCenters(token, governmentModel).observe(getViewLifecycleOwner(), governmentCentersListResponse -> {
                utilities.dismissDialog();
                if (governmentCentersListResponse.getStatus() == 200) {
                    fillGovernmentCenterSpinner(governmentCentersListResponse.getGovernmentCentersModels());
                }
            });
        } else {
            fillGovernmentCenterSpinner(null);
        }
    }

    /**
     * Public so that `VendorsAdapter`, which receives this fragment, can open a vendor. The
     * current mode and both selections travel with the vendor, so coming back through `init` can
     * restore the tab and the spinners.
     */
    public void showDetails(VendorModel vendorModel) {

        isPublicVendor = false;
        if(publicVendorsTV.isActivated())
            isPublicVendor = true;

        bundle = new Bundle();
        bundle.putBoolean(AppParameters.mSearchType, isPublicVendor);
        bundle.putSerializable(AppParameters.mGovernmentCenters, selectedGovernmentCentersModel);
        bundle.putSerializable(AppParameters.mGovernments, selectedGovernmentModel);
        bundle.putSerializable(AppParameters.mVendor, vendorModel);
        bundle.putInt(AppParameters.mDest, 2);

        Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                .navigate(R.id.action_vendorsdestination_to_vendorProfiledestination, bundle);
    }

    /**
     * Disables both tabs while a request is in flight, so the mode cannot be switched until the
     * reply has been handled.
     */
    private void showLoading(boolean isVisible) {
        if (isVisible) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            privateVendorsTV.setEnabled(false);
            publicVendorsTV.setEnabled(false);
        } else {
            loadsearchingLayout.setVisibility(View.GONE);
            privateVendorsTV.setEnabled(true);
            publicVendorsTV.setEnabled(true);
        }
    }
    /**
     * Public and also called from `init`. It closes an open filter panel first; only when the
     * panel is not visible does it navigate to the main destination.
     */
    public void handelBackPress(){
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        }else{
            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                    .navigate(R.id.action_vendorsdestination_to_MainDestination2);
        }
    }

}
