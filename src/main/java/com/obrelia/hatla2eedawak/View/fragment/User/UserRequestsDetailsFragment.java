/*
 * Shows the details of one user request, either a consult or a medicine order, taken from the
 * fragment arguments, and lists the replies to it. init reads the arguments, records the request
 * type in the static Utilities.RequestType, fills the header, date, details and attachment, and
 * then asks the activity-scoped UserViewModel for the replies using the saved token. Each reply
 * request shows a progress dialog until its LiveData emits, and then shows either the reply list
 * or the empty layout. The system back key and the header back image both go through
 * onBackPressed. The public BottomSheet method fills a hidden profile sheet from a UserModel and
 * expands it.
 */
package com.obrelia.hatla2eedawak.View.fragment.User;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.UserRequestRepliesAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.User.UserViewModel;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Implements OnBackPressedListener, so onBackPressed is reached in two ways: from the dispatcher
 * callback registered in onCreateView and from the backImg click stream set up in actions.
 */
public class UserRequestsDetailsFragment extends Fragment implements OnBackPressedListener {
    EndUserActivity activity;
    /**
     * init fills this and medicineRequestModel from the arguments; when this one is non-null the
     * consult path wins and the medicine model is not displayed.
     */
    ConsultRequestModel consultRequestModel = null;
    MedicineRequestModel medicineRequestModel = null;
    UserViewModel userViewModel;
    RecyclerView replyiesRecyclerView;
    UserRequestRepliesAdapter userRequestRepliesAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    LinearLayout emptyChatsLayout;
    MySharedPreference mySharedPreference;
    /**
     * Read once in init from the shared preference key "myToken" and passed unchanged to both
     * reply requests.
     */
    String token;
    Utilities utilities;
    CoordinatorLayout coordinatorLayout;
    ImageView sheetBackImg;
    ImageView sheetProfileImg;
    TextView sheetUserNameTV;
    TextView sheetEmailTV;
    TextView sheetNameTV;
    TextView sheetGovTV;
    TextView sheetGovCenterTV;
    TextView sheetAddressDetailsTV;
    TextView sheetPhoneTV;
    TextView sheetPhoneTwoTV;
    TextView sheetPhoneThreeTV;
    LinearLayout phoneTwoLayout;
    LinearLayout phoneThreeLayout;
    /**
     * Kept from getArguments so onBackPressed can hand the same arguments back to the requests
     * screen; when it is null, back is passed to the activity instead.
     */
    Bundle bundle = null;

    ImageView backImg;
    TextView headerTV;
    TextView screenHeaderTV;
    TextView dateTV;
    TextView detailsTV;
    ImageView orderImg;
    ImageView attachImg;
    /**
     * Created hidden in initializeComponents, expanded only at the end of BottomSheet, and hidden
     * again by the sheet's own back image.
     */
    BottomSheetBehavior behavior;
    private LinearLayout bottom_sheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_requests_details, container, false);
        // Pan mode is set on the activity window, so it stays in effect for later screens of the
        // same activity too.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Runs after inflation because initializeComponents looks views up in the new view, and
        // before actions because actions subscribes to backImg and sheetBackImg, which only exist
        // once init has found them.
        init(view);
        actions();

        // Created enabled, so while registered it takes every back press away from the default
        // handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();

            }
        };
        // Bound to the view lifecycle owner, so the callback is removed when the view is destroyed
        // and a recreated view does not stack a second one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),callback);
        return view;
    }

    private void init(View view)
    {
        initializeComponents(view);
        // The cast requires the host to be EndUserActivity; onStart later reads its headerLayout.
        activity = (EndUserActivity) getActivity();
        // Scoped to the activity, so this fragment gets the same UserViewModel instance as other
        // fragments of that activity.
        userViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);
        userRequestRepliesAdapter = new UserRequestRepliesAdapter (this);
        // Built here but only attached to the recycler when a reply list with at least one item
        // arrives.
        mLayoutManager = new LinearLayoutManager(getContext());
        mySharedPreference = new MySharedPreference(getContext());
        utilities = new Utilities(getContext());
        token = mySharedPreference.getString("myToken");
        bundle = getArguments();
        if (bundle != null) {
            consultRequestModel = (ConsultRequestModel) bundle.getSerializable(AppParameters.ConsultsRequest);
            medicineRequestModel = (MedicineRequestModel) bundle.getSerializable(AppParameters.MedicineRequest);

            if (consultRequestModel!=null) {
                // A static field, so any other code reading it sees the type of the last request
                // opened here: 3 for a consult, 2 for a medicine order.
                Utilities.RequestType = 3;
                screenHeaderTV.setText("تفاصيل الاستشارة");
                fillConsultData(consultRequestModel);
            }
            else {
                Utilities.RequestType = 2;
                screenHeaderTV.setText("تفاصيل الطلب");
                fillMedicineData(medicineRequestModel);
            }
        }
    }

    private void fillMedicineData(MedicineRequestModel medicineRequestModel)
    {
        headerTV.setText(R.string.medicine_order);
        dateTV.setText(Utilities.getDateWithNewFormat(medicineRequestModel.getCreationDate()));
        // unescapeJava turns Java escape sequences in the stored text back into characters, for
        // example a backslash followed by n becomes a real line break.
        detailsTV.setText(StringEscapeUtils.unescapeJava(medicineRequestModel.getText()));
        // Appends "?thumb=true&width=100" to load a small thumbnail into the row; tapping the
        // image opens the plain URL without that query.
        Picasso.get()
                .load(medicineRequestModel.getImageUrl()+"?thumb=true&width=100")
                .placeholder(R.drawable.ic_unread_order)
                .into(attachImg);
        getReplies(medicineRequestModel.getId());

        // throttleFirst keeps the first tap and drops further taps within one second, so a quick
        // double tap opens the image once.
        RxView.clicks(attachImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(unit -> {
                    Utilities.openImage((AppCompatActivity) getActivity(),medicineRequestModel.getImageUrl(),null);
                });
    }
    private void fillConsultData(ConsultRequestModel consultRequestModel)
    {
        headerTV.setText(R.string.consult_order);
        dateTV.setText(Utilities.getDateWithNewFormat(consultRequestModel.getCreationDate()));
        // Pain and notes are each unescaped and joined with a line break; unlike the medicine
        // path, the image is loaded without the thumbnail query.
        detailsTV.setText(StringEscapeUtils.unescapeJava(consultRequestModel.getPain())+"\n"+StringEscapeUtils.unescapeJava(consultRequestModel.getNotes()));
        Picasso.get()
                .load(consultRequestModel.getImageUrl())
                .placeholder(R.drawable.ic_unread_order)
                .into(attachImg);
        // Consults use their own reply endpoint, but the result is shown by the same recycler,
        // adapter and empty layout as medicine replies.
        getConsultReplies(consultRequestModel.getId());

        RxView.clicks(attachImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(unit -> {
                    Utilities.openImage((AppCompatActivity) getActivity(),consultRequestModel.getImageUrl(),null);
                });


    }

    /**
     * Every view field is looked up here; any setText or click binding made before this call would
     * hit null fields.
     */
    private void initializeComponents(View view) {
        headerTV = view.findViewById(R.id.header_tv);
        screenHeaderTV = view.findViewById(R.id.profile_header);
        dateTV = view.findViewById(R.id.request_time_tv);
        detailsTV = view.findViewById(R.id.decription_tv);
        orderImg = view.findViewById(R.id.order_img);
        attachImg = view.findViewById(R.id.attach_img);
        backImg = view.findViewById(R.id.back_img);
        replyiesRecyclerView = view.findViewById(R.id.replyies_recycler);
        emptyChatsLayout = view.findViewById(R.id.empty_layout);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        sheetBackImg = view.findViewById(R.id.sheet_back_img);
        sheetProfileImg = view.findViewById(R.id.sheet_profile_img);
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

        bottom_sheet = view.findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless bottom_sheet is a direct
        // child of a CoordinatorLayout with a bottom sheet behavior set in the layout.
        behavior = BottomSheetBehavior.from(bottom_sheet);
        // Starts hidden so the sheet only appears when BottomSheet has filled it.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void actions()
    {
        // The header back image goes through the same onBackPressed as the system back key, so
        // both lead to the same place.
        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(unit -> {
                   onBackPressed();
                });

        // Closing the sheet only hides it; its filled texts and phone layouts stay as they were
        // until the next BottomSheet call.
        RxView.clicks(sheetBackImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(unit -> {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                });
    }

    /**
     * Loads the replies to a medicine request by its id and shows them, or shows the empty layout.
     */
    private void getReplies(int id)
    {
        // The dialog is dismissed on the first emission whatever its outcome, so a LiveData that
        // never emits leaves it showing.
        utilities.showDialog();
        // Observed with the view lifecycle owner, so the update stops when the view is destroyed
        // and the callback never touches views that are gone.
        userViewModel.getUserRequestReplies(token,id).observe(getViewLifecycleOwner(),response -> {
            utilities.dismissDialog();
            // Three checks lead to the empty layout: a null response or code, a code other than
            // 200, or a 200 response whose list is null or empty; only a 200 response with at
            // least one reply shows the list.
            if (response!=null && response.getCode() != null) {
                if (response.getCode() == 200) {
                    if (response.getMedicineResponseModels()!=null && response.getMedicineResponseModels().size()>0) {
                        replyiesRecyclerView.setVisibility(View.VISIBLE);
                        emptyChatsLayout.setVisibility(View.GONE);
                        replyiesRecyclerView.setLayoutManager(mLayoutManager);
                        // Keeps up to 50 off-screen row views cached so scrolling back does not
                        // rebind them.
                        replyiesRecyclerView.setItemViewCacheSize(50);
                        // The list is handed to the adapter before setAdapter, so the first layout
                        // pass already has the items.
                        userRequestRepliesAdapter.setRepliesList(response.getMedicineResponseModels());
                        replyiesRecyclerView.setAdapter(userRequestRepliesAdapter);
                    }
                    else  {
                        replyiesRecyclerView.setVisibility(View.GONE);
                        emptyChatsLayout.setVisibility(View.VISIBLE);


                    }
                }
                else
                {
                    replyiesRecyclerView.setVisibility(View.GONE);
                    emptyChatsLayout.setVisibility(View.VISIBLE);            }
            }
            else {

                replyiesRecyclerView.setVisibility(View.GONE);
                emptyChatsLayout.setVisibility(View.VISIBLE);            }
        });
    }
    /**
     * Same flow and display rules as getReplies, but it calls the consult reply endpoint; its
     * response also carries the replies in getMedicineResponseModels.
     */
    private void getConsultReplies(int id)
    {
        utilities.showDialog();
        userViewModel.getUserCondultReplies(token,id).observe(getViewLifecycleOwner(),response -> {
            utilities.dismissDialog();
            if (response!=null && response.getCode() != null) {
                if (response.getCode() == 200) {
                    if (response.getMedicineResponseModels()!=null && response.getMedicineResponseModels().size()>0) {
                        replyiesRecyclerView.setVisibility(View.VISIBLE);
                        emptyChatsLayout.setVisibility(View.GONE);
                        replyiesRecyclerView.setLayoutManager(mLayoutManager);
                        replyiesRecyclerView.setItemViewCacheSize(50);
                        userRequestRepliesAdapter.setRepliesList(response.getMedicineResponseModels());
                        replyiesRecyclerView.setAdapter(userRequestRepliesAdapter);
                    }
                    else  {
                        replyiesRecyclerView.setVisibility(View.GONE);
                        emptyChatsLayout.setVisibility(View.VISIBLE);


                    }
                }
                else
                {
                    replyiesRecyclerView.setVisibility(View.GONE);
                    emptyChatsLayout.setVisibility(View.VISIBLE);            }
            }
            else {

                replyiesRecyclerView.setVisibility(View.GONE);
                emptyChatsLayout.setVisibility(View.VISIBLE);            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // With arguments present, it navigates through the action to the requests destination and
        // passes the same bundle, so the consult or medicine model goes back to that screen.
        if (bundle!=null) {
            Navigation.findNavController(getActivity(),R.id.user_nav_host_fragment).
                    navigate(R.id.action_UserRequestsDetailsDestination_to_RequestsDestination2,
                            bundle);
        }
        else {
            // Without arguments, the press is handed to the activity.
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onStart(){
        super.onStart();
        // Hides the activity's shared header while this screen is started; it relies on activity,
        // which init has already set because onCreateView runs before onStart.
        activity.headerLayout.setVisibility(View.GONE);
    }

    /**
     * Public and not called in this class; it fills the profile sheet from the given user and
     * expands it last.
     */
    public void BottomSheet(UserModel userModel)
    {
        sheetNameTV.setText(userModel.getName());
        sheetUserNameTV.setText(userModel.getUserName());
        Picasso.get()
                .load(userModel.getImageUrl()+"?thumb=true&width=100")
                .placeholder(R.drawable.vendor_store)
                .into(sheetProfileImg);
        sheetEmailTV.setText(userModel.getEmail());
        // The first phone line is only written when a phone exists; otherwise it keeps its earlier
        // text.
        if (userModel.getPhone()!=null)
            sheetPhoneTV.setText(userModel.getPhone().getCode()+" "+userModel.getPhone().getNumber());
        // A user with a vendor is shown from the vendor's location and phones; otherwise the
        // pharmacy is read instead, and getPharmacy must then be non-null.
        if (userModel.getVendor()!=null) {
            if (userModel.getVendor().getLocation() != null) {
                if (userModel.getVendor().getLocation().getAddressDetails() != null)
                    sheetAddressDetailsTV.setText(userModel.getVendor().getLocation().getAddressDetails());
                if (userModel.getVendor().getLocation().getGovernmentCenter() != null) {
                    if (userModel.getVendor().getLocation().getGovernmentCenter().getGovernment() != null &&
                            userModel.getVendor().getLocation().getGovernmentCenter().getGovernment().getName() != null)
                        sheetGovTV.setText(userModel.getVendor().getLocation().getGovernmentCenter().getGovernment().getName());
                    if (userModel.getVendor().getLocation().getGovernmentCenter().getName() != null)
                        sheetGovCenterTV.setText(userModel.getVendor().getLocation().getGovernmentCenter().getName());
                }
            }
            // At most two extra numbers are shown: with one phone only the second line appears,
            // and with three or more the first two fill the second and third lines while the rest
            // are not shown.
            if (userModel.getVendor().getVendorPhones() != null && userModel.getVendor().getVendorPhones().size() > 0) {
                phoneTwoLayout.setVisibility(View.VISIBLE);
                sheetPhoneTwoTV.setText(userModel.getVendor().getVendorPhones().get(0).getPhoneComponents().getNumber());
                if (userModel.getVendor().getVendorPhones() != null && userModel.getVendor().getVendorPhones().size() > 1) {
                    phoneThreeLayout.setVisibility(View.VISIBLE);
                    sheetPhoneThreeTV.setText(userModel.getVendor().getVendorPhones().get(1).getPhoneComponents().getNumber());
                }
            }
        }
        else
        {
            // Mirrors the vendor branch field by field, reading location and phones from the
            // pharmacy.
            if (userModel.getPharmacy().getLocation() != null) {
                if (userModel.getPharmacy().getLocation().getAddressDetails() != null)
                    sheetAddressDetailsTV.setText(userModel.getPharmacy().getLocation().getAddressDetails());
                if (userModel.getPharmacy().getLocation().getGovernmentCenter() != null) {
                    if (userModel.getPharmacy().getLocation().getGovernmentCenter().getGovernment() != null &&
                            userModel.getPharmacy().getLocation().getGovernmentCenter().getGovernment().getName() != null)
                        sheetGovTV.setText(userModel.getPharmacy().getLocation().getGovernmentCenter().getGovernment().getName());
                    if (userModel.getPharmacy().getLocation().getGovernmentCenter().getName() != null)
                        sheetGovCenterTV.setText(userModel.getPharmacy().getLocation().getGovernmentCenter().getName());
                }
            }
            if (userModel.getPharmacy().getPhones() != null && userModel.getPharmacy().getPhones().size() > 0) {
                phoneTwoLayout.setVisibility(View.VISIBLE);
                sheetPhoneTwoTV.setText(userModel.getPharmacy().getPhones().get(0).getPhoneComponents().getNumber());
                if (userModel.getPharmacy().getPhones() != null && userModel.getPharmacy().getPhones().size() > 1) {
                    phoneThreeLayout.setVisibility(View.VISIBLE);
                    sheetPhoneThreeTV.setText(userModel.getPharmacy().getPhones().get(1).getPhoneComponents().getNumber());
                }
            }
        }
        // Expanding after every field is set means the sheet opens already filled.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);


    }
}
