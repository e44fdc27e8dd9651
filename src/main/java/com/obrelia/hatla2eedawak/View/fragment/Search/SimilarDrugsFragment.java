/*
 * Shows drugs similar to a search query in a paged list, and on request replaces it with a plain
 * list of drugs related to one chosen drug. Listeners on the SearchView write the query into the
 * shared searchBodyModel, either as a name or as an effective material depending on the radio
 * button. Each change reloads the paged list through the activity-scoped SearchViewModel. The
 * loading, empty and results layouts are toggled so that one shows at a time. Back press returns
 * from the related-drugs card to the paged list, or otherwise leaves for a destination chosen by
 * userType.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.DrugModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.SelectedMedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.RoundedCornersTransform;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.adapter.Paging.MedicineSimilarPagingAdapter;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.SimilarDrugsAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search.SearchViewModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SimilarDrugsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    @Nullable
    private List<DrugModel> similarDrugList;
    /**
     * Query filter shared by both search listeners and by every load; the listeners change it in
     * place, and getSearchBodyRequest replaces it.
     */
    SearchBodyModel searchBodyModel;
    RecyclerView.LayoutManager mLayoutManager;
    Utilities utilities;
    TextView relatedDrugeffectedTv, relatedDrugPriceTv, relatedDrugNameTv;
    private Animation slideDownAnimation, slideUpAnimation, moveAnimation, moveFrmLeftAnimation, exsitToLeftAnimation, fadeOutAnimation;
    MySharedPreference mySharedPreference;
    String token;
    UserModel userModel;
    CardView relatedDrugsCardView;
    SearchViewModel searchViewModel;
    Bundle b;
    SimilarDrugsAdapter similarDrugsAdapter;
    LinearLayout emptyLayout;
    MedicineSimilarPagingAdapter similarPagingAdapter;
    RecyclerView searchRecyclerView;
    SimilarDrugsAdapter medicineSearchPagingAdapter;
    RadioButton nameRadioButton, effectedRadioButton;
    Dialog dialog;
    LinearLayout mainSearchLayout;
    public LinearLayout  loadsearchingLayout;
    ImageView publicSearchImg, privateSearchImg, searchFilterImg, cardVendorImg, backOrderCardImg;
    ArrayList<SelectedMedicineModel> selectedMedicineModels;
    List<VendorModel> vendorsList;
    Handler handler;
    /**
     * Defaults to 1 and is overwritten from the arguments; 2 sends back press to the user
     * navigation graph, and any other value sends it to the main one.
     */
    Integer userType = 1;
    EditText searchPlate;
    int searchCloseButtonId, searchPlateId;
    ImageView searchViewCloseButton;

    ConstraintLayout orderLayout, dataLayout;
    private boolean fromVendorProfile = false;
    SearchView searchET;
    public SimilarDrugsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_similar_drugs, container, false);
        // Pans the window instead of resizing it when the keyboard opens, so the layout keeps its
        // size while the user types in the search view.
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Scoped to the activity, so this SearchViewModel instance is shared with other fragments
        // of that activity and outlives this view.
        searchViewModel = new ViewModelProvider(getActivity()).get(SearchViewModel.class);

        // Must follow the view model lookup, because init may start the first load through
        // searchViewModel; actions needs the views that init finds.
        init(view);
        actions();
        // The view is the lifecycle owner, so this callback goes with this fragment's view.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handelBackPress();
            }
        };
        // The callback is enabled from the start, so it takes every back press while the view
        // lives and the default pop never runs here.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return view;
    }

    /**
     * Handles three cases. If the related-drugs card is showing, it reloads the paged list with
     * the loader, and that list's observer hides the card again. Otherwise userType 2 navigates in
     * the user host graph and any other type navigates in the main one.
     */
    private void handelBackPress(){
        if (relatedDrugsCardView.getVisibility() == View.VISIBLE){
            getSimilarDrugsDataPaging(true,this);
        }else if (userType==2){
            Navigation.findNavController(getActivity(), R.id.user_nav_host_fragment).navigate(R.id.action_SimilarDestination_to_RequestsDestination);

        }else {
            Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_SimilarDestination_to_MainDestination);

        }
    }

    private void init(View view) {
        // Runs first because it creates mySharedPreference, which the next two lines read.
        initializeComponents(view);
        token = mySharedPreference.getString("myToken");
        userModel = mySharedPreference.getUser(AppSharedPrefs.mUser);
        searchBodyModel = new SearchBodyModel();
        vendorsList = new ArrayList<>();
        handler = new Handler();
        // Without a connection no load starts, and the layouts keep the visibility they were
        // inflated with.
        if (Utilities.isNetworkConnected(getContext())) {
            getSimilarDrugsDataPaging(true,this);

        }
    }

    private void initializeComponents(View view) {
        orderLayout = view.findViewById(R.id.order_layout);
        relatedDrugsCardView = view.findViewById(R.id.related_drugs_card);
        relatedDrugeffectedTv = view.findViewById(R.id.effected_material_tv);
        relatedDrugPriceTv = view.findViewById(R.id.price_tv);
        relatedDrugNameTv = view.findViewById(R.id.name_tv);

        nameRadioButton = view.findViewById(R.id.name_rb);
        effectedRadioButton = view.findViewById(R.id.effected_rb);

        searchRecyclerView = view.findViewById(R.id.results_recycler);
        medicineSearchPagingAdapter = new SimilarDrugsAdapter(this);
        similarPagingAdapter = new MedicineSimilarPagingAdapter(this);
        mLayoutManager = new LinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(mLayoutManager);

        mySharedPreference = new MySharedPreference(getContext());

        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_search_type);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mainSearchLayout = view.findViewById(R.id.main_search_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadsearchingLayout = view.findViewById(R.id.loading_layout);
        dataLayout = view.findViewById(R.id.results_layout);

        backOrderCardImg = view.findViewById(R.id.back_img);
        searchFilterImg = view.findViewById(R.id.search_type_img);
        privateSearchImg = dialog.findViewById(R.id.private_search_img);
        publicSearchImg = dialog.findViewById(R.id.public_search_img);
        cardVendorImg = view.findViewById(R.id.vendor_type_img);
        searchET = view.findViewById(R.id.med_search_searcview);
        // SearchView's inner close button and text field are looked up by framework resource name;
        // getIdentifier returns 0 when no such name exists.
        searchCloseButtonId = searchET.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        searchPlateId = searchET.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchPlate = searchET.findViewById(searchPlateId);
        searchViewCloseButton = searchET.findViewById(searchCloseButtonId);

        utilities = new Utilities(getContext());

        // The durations set here replace those in the animation resources; fadeOutAnimation keeps
        // its resource duration.
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_down);
        slideDownAnimation.setDuration(800);

        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_up);
        slideUpAnimation.setDuration(500);

        moveAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.item_animation_fall_down);
        moveAnimation.setDuration(500);

        moveFrmLeftAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.item_animation_from_left);
        moveFrmLeftAnimation.setDuration(500);

        exsitToLeftAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.item_animation_exsit_left);
        exsitToLeftAnimation.setDuration(500);

        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_out);

        searchET.setBackgroundColor(Color.WHITE);
        searchET.setQueryHint(getContext().getString(R.string.search_name));

        // Arguments are optional; with no arguments, or no value under AppParameters.mUser,
        // userType stays 1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            userType = arguments.getInt(AppParameters.mUser, 1);
        }
    }

    private void actions() {

        // Only the hint changes here; the current query and searchBodyModel stay as they are until
        // the next text change.
        nameRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                searchET.setQueryHint(getContext().getString(R.string.search_name));
            } else {
                searchET.setQueryHint(getContext().getString(R.string.effected));
            }
        });

        // This watches SearchView's own text field, so an edit reaches this watcher and
        // onQueryTextChange; in effective-material mode only onQueryTextChange loads.
        searchPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In effective-material mode this watcher does nothing and leaves the load to
                // onQueryTextChange.
                if (!nameRadioButton.isChecked()) return;
                // An emptied field sets the name to null instead of sending an empty string.
                if (s.toString().isEmpty()) {
                    searchBodyModel.setName(null);
                } else {
                    searchBodyModel.setName(s.toString());
                }

                // Loads without the loader so the list stays visible while the user types; in name
                // mode, onQueryTextChange also starts a load for the same edit.
                if (Utilities.isNetworkConnected(getContext())) {
                    getSimilarDrugsDataPaging(false,SimilarDrugsFragment.this);
                }
            }
        });
        searchET.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, since results
                // already follow each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Both criteria are cleared first so that at most one is set afterwards. For
                // example, typing para with the effective radio checked leaves name null and
                // effectedMaterial set to para.
                searchBodyModel.setName(null);
                searchBodyModel.setEffectedMaterial(null);
                if (!newText.isEmpty()) {
                    if (nameRadioButton.isChecked()) {
                        searchBodyModel.setName(newText);
                    } else {
                        searchBodyModel.setEffectedMaterial(newText);
                    }
                }

                if (Utilities.isNetworkConnected(getContext())) {
                    getSimilarDrugsDataPaging(false,SimilarDrugsFragment.this);
                }

                return false;
            }
        });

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
     * Public entry that ends loading and shows either the empty layout (when noResult is true) or
     * the results layout, never both.
     */
    public void ShowNoDataLayout(boolean noResult) {
        loadsearchingLayout.setVisibility(View.GONE);
        if (noResult) {
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void getPublicPagingData(boolean showLoading, int pageIndex) {
        if (showLoading) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }

    }

    /**
     * With showLoading, only the loader shows until the first page arrives. The fragment is passed
     * to the view model along with the token and the current searchBodyModel.
     */
    private void getSimilarDrugsDataPaging(boolean showLoading,SimilarDrugsFragment fragmentt) {

        if (showLoading) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }

        // Each call adds a new observer bound to the view lifecycle, which is removed when the
        // view is destroyed. On every paged list it hides the related card and the loader and
        // shows results, even when the list is empty; the empty layout is left to
        // ShowNoDataLayout.
        searchViewModel.getSimilarMedicineLis(token,searchBodyModel,fragmentt).observe(getViewLifecycleOwner(), drugModels -> {
            relatedDrugsCardView.setVisibility(View.GONE);
            loadsearchingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            similarPagingAdapter.submitList(drugModels);
        });
        // Reattaching the paging adapter with a new layout manager replaces any related-drugs
        // adapter that fillData set.
        mLayoutManager = new LinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(mLayoutManager);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setAdapter(similarPagingAdapter);


    }


    /**
     * Non-paged variant: a 200 response with drugs fills the list. A 200 with zero drugs, or any
     * other code such as 404, shows the empty layout and hides the loader.
     */
    private void getSimilarDrugsData(boolean showLoading) {

        if (showLoading) {
            loadsearchingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }

        searchViewModel.getSimilarDrugs(token, searchBodyModel).observe(getViewLifecycleOwner(), myResponse -> {

            if (myResponse.getCode() == 200) {
                relatedDrugsCardView.setVisibility(View.GONE);
                loadsearchingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                similarDrugList = myResponse.getMedicineSimilarsModel().getDrugModels();
                // Overrides the visibility set just above according to the list size.
                if (similarDrugList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                    fillData(similarDrugList);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                loadsearchingLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces searchBodyModel with a new one that carries only the current query as the name,
     * dropping any effective-material filter.
     */
    private void getSearchBodyRequest() {
        searchBodyModel = new SearchBodyModel();
        searchBodyModel.setName(searchET.getQuery().toString());

    }

    /**
     * Builds a new SimilarDrugsAdapter for each list and reuses mLayoutManager. Callers already
     * check the size, so the empty branch only matters for a direct call with an empty list.
     */
    private void fillData(List<DrugModel> list) {
        if (list.size() > 0) {
            similarDrugsAdapter = new SimilarDrugsAdapter(list, this);
            searchRecyclerView.setLayoutManager(mLayoutManager);
            // Keeps up to 50 off-screen item views before handing them to the recycled pool.
            searchRecyclerView.setItemViewCacheSize(50);
            searchRecyclerView.setAdapter(similarDrugsAdapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            loadsearchingLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry for a chosen drug: shows the card with the drug's details and the loader, then
     * loads the drugs related to its id into the plain list.
     */
    public void getRelatedDrugs(DrugModel drugModel) {
        loadsearchingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        relatedDrugsCardView.setVisibility(View.VISIBLE);
        // String.valueOf turns a null field into the text null rather than throwing.
        relatedDrugeffectedTv.setText(String.valueOf(drugModel.getEffectedMaterial()));
        relatedDrugNameTv.setText(String.valueOf(drugModel.getName()));
        relatedDrugPriceTv.setText(String.valueOf(drugModel.getPrice()));


        // The card stays visible while the related list shows; back press then reloads the paged
        // list, whose observer hides the card.
        searchViewModel.getRelatedDrugs(token, drugModel.getId()).observe(getViewLifecycleOwner(), drugModelMyResponse -> {
            if (drugModelMyResponse.getCode() == 200) {
                loadsearchingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                // Unlike in getSimilarDrugsData, this response's getMedicineSimilarsModel is the
                // list itself.
                similarDrugList = drugModelMyResponse.getMedicineSimilarsModel();
                if (similarDrugList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                    fillData(similarDrugList);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                loadsearchingLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Opens a cancelable detail dialog for one drug; this local dialog is separate from the
     * search-type dialog field.
     */
    public void getShowDetails(DrugModel drugModel) {
        Dialog dialog;
        dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_more_info);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LinearLayout yesLayout = dialog.findViewById(R.id.yes);
        TextView nameTv = dialog.findViewById(R.id.nameTv);
        TextView companyNameTv = dialog.findViewById(R.id.companyNameTV);
        TextView priceTv = dialog.findViewById(R.id.priceTv);
        TextView effectiveNameTv = dialog.findViewById(R.id.effectiveNameTV);
        TextView effectiveUsageTv = dialog.findViewById(R.id.effectiveUsageTV);
        ImageView imageView = dialog.findViewById(R.id.medicine_img);

        // Shows getName and getNameAr on two lines, each prefixed with a dash.
        nameTv.setText(" - " + drugModel.getName() + "\n - " + drugModel.getNameAr());
        priceTv.setText(drugModel.getPrice() + " L.E ");
        effectiveNameTv.setText(drugModel.getEffectedMaterial());
        effectiveUsageTv.setText(drugModel.getPurpose());
        companyNameTv.setText(drugModel.getCompanyName());
        // Requests the image with thumb and width=100 query parameters, shows a placeholder while
        // it loads, and rounds its corners.
        Picasso.get().load(Utilities.BASE_URL_Image + drugModel.getImageUrl() + "?thumb=true&width=100")
                .placeholder(R.drawable.image_placeholder)
                .transform(new RoundedCornersTransform()).into(imageView);

        yesLayout.setOnClickListener(v -> {
            dialog.dismiss();
        });
        imageView.setOnClickListener(v -> {
            // A tap opens the full image URL, without the thumbnail parameters.
            Utilities.openImage((AppCompatActivity) getActivity(), Utilities.BASE_URL_Image + drugModel.getImageUrl(), null);
        });

        dialog.show();

    }

    /**
     * Both selection callbacks are empty, so item selections have no effect here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
