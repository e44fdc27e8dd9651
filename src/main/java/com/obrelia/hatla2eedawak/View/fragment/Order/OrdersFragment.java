/*
 * Shows the user's orders in one list, switching between the active cart and finished orders
 * depending on which tab text view is activated. Every reload goes through getOrders, which
 * rebuilds the search body from the search query and the selected vendor, then asks OrderViewModel
 * for that tab's vendor list (to fill the spinner) and for that tab's orders. Each result is a
 * LiveData observed on the view lifecycle and fills ordersRecycler with one of two adapters. The
 * spinner's selectedVendorModel is shared state: it filters later reloads and drives the vendor
 * card's chat, call and profile actions. Back presses close the filter overlay, then the details
 * panel, then navigate away.
 */
package com.obrelia.hatla2eedawak.View.fragment.Order;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.CardModel;
import com.obrelia.hatla2eedawak.Model.Entities.CartDetailModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.MovableFloatingActionButton;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.ChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.ActiveOrdersAdapter;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.FinishedOrderAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Order.OrderViewModel;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is also the vendor spinner's selection listener; setDataToAdapter registers it
 * again after installing each new adapter.
 */
public class OrdersFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Treated as "no vendor" whenever its id is null, by getSearchBodyRequest, showHideVendorCard
     * and setDataToAdapter. onItemSelected replaces it with an entry of vendorsList. Position 0 of
     * the private vendor lists has a null id, so picking that entry clears the vendor filter on
     * the next reload.
     */
    public VendorModel selectedVendorModel = new VendorModel();
    //to check the order type public or private
    boolean publicSearchType = true;
    //names of the current or finished vendors
    private ArrayList<String> vendorNames = new ArrayList<>();
    LinearLayout resultsLayout, no, yes, filterLayout, loadingLayout, emptyLayout, cardDetailLayout;
    CardView orderDetailCardView, vendorDataCardView;
    Button cancelBtn, applyBtn, confirmOrderBtn, cancelOrderBtn;
    ImageView activeOrderImg, mailImg, backImg, profileImg, searchImg, vendorCallImg, vendormsgImg;
    TextView lastOrdersTV, activeOrdersTV, orderTotalPrice, orderTotalCounte, confirmOrderTV,
            orderDetailsPriceTV, orderDetailsDateTV, orderDetailsCountTV, orderDetailsBack, msg,
            vendorDetailsTV, vendorNameTV, searchLabel, filterTV;
    SearchView searchET;
    EditText searchPlate;
    ImageView searchViewCloseButton;
    SearchableSpinner vendorSearchSpinner;
    int searchCloseButtonId, searchPlateId;
    MovableFloatingActionButton orderFloatingActionButton;
    RecyclerView ordersRecycler, finishedOrdersRecycler;
    RecyclerView.LayoutManager mLayoutManager, orderDetailsLayoutManager;
    /**
     * dialog is the shared yes/cancel prompt used by deleteCart and editCart. Each of those calls
     * replaces the Yes listener, so only the most recent request runs when Yes is tapped.
     * confirmOrderDialog asks before finishing the cart, and orderDoneDialog reports success.
     */
    Dialog orderDoneDialog, dialog, confirmOrderDialog;
    /**
     * Holds the fragment arguments until showVendorProfile replaces it with the profile bundle.
     * handelBackPress passes whatever it holds at that moment to the navigation action.
     */
    Bundle bundle;
    /**
     * Read once in init and passed to every OrderViewModel request.
     */
    String token;
    ActiveOrdersAdapter activeOrdersAdapter;
    FinishedOrderAdapter finishedOrderAdapter;
    Utilities utilities;
    OrderViewModel orderViewModel;
    MySharedPreference mySharedPreference;
    /**
     * Replaced with a fresh object by getSearchBodyRequest on every getOrders call, so only fields
     * set there reach the order requests.
     */
    SearchBodyModel searchBodyModel;
    /**
     * The spinner's backing list, replaced on each vendor response. Each response path here leaves
     * a list with at least one entry, except a successful public response whose vendor list is
     * empty or null.
     */
    List<VendorModel> vendorsList;
    /**
     * Both totals come from the arguments and only steer handelBackPress. Example: totalPrice 0
     * and totalCount 0 lead to the main destination; totalCount 3 leads to the results
     * destination.
     */
    double totalPrice;

    int totalCount = 0;
    private Animation fadeInAnimation, fadeOutAnimation, moveAnimation, moveFrmLeftAnimation, slideUpAnimation, slideDownAnimation, exsitToLeftAnimation,
            blinkAnimation;

    public OrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * init must run before actions, because actions attaches listeners to views and dialogs that
     * init binds. When there is no network, init navigates away at once through handelBackPress.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_orders, container, false);
        // With ADJUST_PAN, the window pans instead of resizing when the keyboard opens for the
        // search field, so the bottom summary card is not squeezed.
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init(root);
        actions();
        // Routes the system back button into handelBackPress, so back closes overlays step by step
        // instead of popping the fragment directly.
        OnBackPressedCallback callback =
                new OnBackPressedCallback(true /* enabled by default */) {
                    @Override
                    public void handleOnBackPressed() {
                        // Handle the back button event

                        handelBackPress();
                    }
                };
        // The callback is registered with this view's lifecycle, so it is removed with the view.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), callback);
        return root;

    }

    /**
     * Order matters here: views are bound first, then the tab flags are set, and only then does
     * getOrders read those flags to choose which lists to load.
     */
    private void init(View view) {
        initializeComponents(view);

        orderFloatingActionButton.setVisibility(View.GONE);
        searchBodyModel = new SearchBodyModel();
        token = new MySharedPreference(getContext()).getString("myToken");
        // The active tab starts activated, so the first load fetches the current cart and its
        // vendors.
        activeOrdersTV.setActivated(true);
        lastOrdersTV.setActivated(false);
        // Scoped to the activity rather than this fragment, so the same OrderViewModel instance
        // outlives this fragment's view and is shared with the activity's other fragments.
        orderViewModel = new ViewModelProvider(getActivity()).get(OrderViewModel.class);
        utilities = new Utilities(getContext());
        mLayoutManager = new LinearLayoutManager(getContext());
        orderDetailsLayoutManager = new LinearLayoutManager(getContext());
        mySharedPreference = new MySharedPreference(getContext());
        // Both adapters receive this fragment; its public methods (deleteCart, editCart,
        // showOrderDetails, showVendorProfile) are the entry points available to them.
        activeOrdersAdapter = new ActiveOrdersAdapter(this);
        finishedOrderAdapter = new FinishedOrderAdapter(this);

        // Without arguments, publicSearchType stays true and both totals stay 0, so back then goes
        // to the main destination.
        bundle = getArguments();
        if (bundle != null) {
            publicSearchType = bundle.getBoolean(AppParameters.mSearchType);
            totalCount = bundle.getInt(AppParameters.mTotalCount);
            totalPrice = bundle.getDouble(AppParameters.mTotalPrice);
        }
        // Loads with the loading dialog shown. Offline, the fragment leaves immediately instead of
        // showing an empty list.
        if (Utilities.isNetworkConnected(getContext())) {
            getOrders(true);
        } else {
            handelBackPress();
        }
    }

    /**
     * Binds every view once. The two confirm-dialog buttons and the yes/no rows belong to their
     * dialogs, not to the fragment layout, so they are looked up on the dialog.
     */
    private void initializeComponents(View view) {
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        resultsLayout = view.findViewById(R.id.results_layout);
        cardDetailLayout = view.findViewById(R.id.card_detail_layout);
        orderFloatingActionButton = view.findViewById(R.id.fab);
        confirmOrderTV = view.findViewById(R.id.confirm_order);
        orderTotalPrice = view.findViewById(R.id.total_price_order);
        orderTotalCounte = view.findViewById(R.id.orders_count_tv);
        lastOrdersTV = view.findViewById(R.id.last_order_tv);
        activeOrdersTV = view.findViewById(R.id.active_order_tv);
        searchLabel = view.findViewById(R.id.search_tv);
        filterTV = view.findViewById(R.id.filter_tv);
        applyBtn = view.findViewById(R.id.order_done_btn);
        cancelBtn = view.findViewById(R.id.order_cancel_btn);
        searchET = view.findViewById(R.id.search_view);
        // The SearchView's close button and text field are internal framework children. They are
        // found by their android resource names through getIdentifier, which returns the numeric
        // id needed by findViewById.
        searchCloseButtonId = searchET.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        searchViewCloseButton = searchET.findViewById(searchCloseButtonId);
        searchPlateId = searchET.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchPlate = searchET.findViewById(searchPlateId);
        ordersRecycler = view.findViewById(R.id.results_recycler);
        backImg = view.findViewById(R.id.back_img);
        activeOrderImg = view.findViewById(R.id.order_status_img);
        profileImg = view.findViewById(R.id.profile_img);
        mailImg = view.findViewById(R.id.mail_img);
        searchImg = view.findViewById(R.id.search_img);
        finishedOrdersRecycler = view.findViewById(R.id.card_details_recycler);
        orderDetailsPriceTV = view.findViewById(R.id.total_price_tv);
        orderDetailsDateTV = view.findViewById(R.id.order_date_tv);
        orderDetailsCountTV = view.findViewById(R.id.products_num_tv);
        orderDetailsBack = view.findViewById(R.id.back_tv);
        orderDetailCardView = view.findViewById(R.id.order_details_card);
        vendorDataCardView = view.findViewById(R.id.phones_card);
        vendorNameTV = view.findViewById(R.id.vendor_name_tv);
        vendorDetailsTV = view.findViewById(R.id.vendor_details_tv);
        vendorCallImg = view.findViewById(R.id.vendor_call_img);
        vendormsgImg = view.findViewById(R.id.vendor_msg_img);
        // Shared prompt for delete and edit. Its msg text and yes listener are filled in by the
        // caller just before each show.
        dialog = new Dialog(getContext(), android.R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_custom);

        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        yes = dialog.findViewById(R.id.yes);
        no = dialog.findViewById(R.id.cancel);
        msg = dialog.findViewById(R.id.msg);
        orderDoneDialog = new Dialog(getContext());
        orderDoneDialog.setContentView(R.layout.dialog_done);
        orderDoneDialog.setCancelable(true);
        orderDoneDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmOrderDialog = new Dialog(getContext());
        confirmOrderDialog.setContentView(R.layout.dialog_confirm);
        confirmOrderDialog.setCancelable(true);
        confirmOrderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These ids match applyBtn and cancelBtn in the fragment layout. Because they are looked
        // up inside confirmOrderDialog, they are separate views.
        confirmOrderBtn = confirmOrderDialog.findViewById(R.id.order_done_btn);
        cancelOrderBtn = confirmOrderDialog.findViewById(R.id.order_cancel_btn);
        filterLayout = view.findViewById(R.id.filter_layout);
        vendorSearchSpinner = view.findViewById(R.id.vendor_spinner);
        vendorSearchSpinner.setTitle(getContext().getString(R.string.vendor));
        // Used only when the FAB reveals the summary card; 500 ms overrides the duration set in
        // the resource.
        moveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_from_right);
        moveAnimation.setDuration(500);

    }

    /**
     * Most taps go through RxView.clicks with throttleFirst of one second, which drops further
     * taps for a second after the first. Example: taps at 0 ms and 400 ms on the confirm text open
     * the dialog once.
     */
    private void actions() {
        no.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // Clears the query without submitting it, then reloads with the loading dialog. Clearing
        // the text also fires the watcher below, which starts its own reload without the dialog.
        searchViewCloseButton.setOnClickListener(view -> {

            searchET.setQuery("", false);
            if (Utilities.isNetworkConnected(getContext())) {
                getOrders(true);
            }
        });
        searchPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Every text change starts a reload without the loading dialog. getOrders rebuilds
            // searchBodyModel from the SearchView query, so the name set here is replaced by that
            // query before any request is sent.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    searchBodyModel.setName(null);
                } else {
                    searchBodyModel.setName(editable.toString());
                }
                if (Utilities.isNetworkConnected(getContext())) {
                    getOrders(false);
                }
            }
        });
        // Opens the filter overlay. Tapping the overlay itself, or its cancel button, hides it
        // again without reloading.
        RxView.clicks(filterTV).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> filterLayout.setVisibility(View.VISIBLE));
        RxView.clicks(vendormsgImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> goChat());
        RxView.clicks(filterLayout).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> filterLayout.setVisibility(View.GONE));

        // Toggles the summary card. Its visibility is also reset by showHideBottomNav on every
        // active-orders response.
        orderFloatingActionButton.setOnClickListener(view -> {

            if (orderDetailCardView.getVisibility() == View.GONE) {
                orderDetailCardView.setVisibility(View.VISIBLE);
                orderDetailCardView.startAnimation(moveAnimation);
                orderFloatingActionButton.setVisibility(View.VISIBLE);
            } else {
                orderDetailCardView.setVisibility(View.GONE);
            }

        });
        // Switches to finished orders. The activation flags change before getOrders because it
        // branches on lastOrdersTV.isActivated(). Offline, the tap does nothing and the tab stays
        // as it was.
        RxView.clicks(lastOrdersTV).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            if (Utilities.isNetworkConnected(getContext())) {
                lastOrdersTV.setActivated(true);
                activeOrdersTV.setActivated(false);
                getOrders(true);
            }
        });
        // Opens StartingChatActivity with a UserChatModel built from a fixed name and an image
        // path under Utilities.BASE_URL_Image.
        RxView.clicks(mailImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            UserChatModel userChatModel = new UserChatModel("Sam Porter ",Utilities.BASE_URL_Image+ "/user/64.png");
            Intent intent = new Intent(getActivity(), StartingChatActivity.class);
            intent.putExtra(AppParameters.mUserChat, userChatModel);
            getActivity().startActivity(intent);
        });
        // Applies the filter by reloading with the current spinner vendor and query, then closes
        // the overlay. Offline, the overlay stays open.
        RxView.clicks(applyBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            if (Utilities.isNetworkConnected(getContext())) {
                getOrders(true);
                filterLayout.setVisibility(View.GONE);
            }

        });
        RxView.clicks(cancelBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> filterLayout.setVisibility(View.GONE));
        // Going through the activity's onBackPressed reaches the callback registered in
        // onCreateView, and so handelBackPress.
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> getActivity().onBackPressed());
        RxView.clicks(orderDetailsBack).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            handelBackPress();
        });
        // Switches back to active orders, mirroring the finished-orders tab handler above.
        RxView.clicks(activeOrdersTV).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view ->

        {
            if (Utilities.isNetworkConnected(getContext())) {
                lastOrdersTV.setActivated(false);
                activeOrdersTV.setActivated(true);
                getOrders(true);
            }

        });
        // Swaps the search label and icon for the expanded SearchView. Nothing here collapses it
        // again.
        RxView.clicks(searchImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view ->

        {
            searchET.setVisibility(View.VISIBLE);
            searchLabel.setVisibility(View.GONE);
            Utilities.expand(searchET);
            searchImg.setVisibility(View.GONE);
            searchLabel.setVisibility(View.GONE);
        });
        // Finishing the cart needs a second confirmation in confirmOrderDialog; its Yes button is
        // handled further below.
        RxView.clicks(confirmOrderTV).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> confirmOrderDialog.show());
        RxView.clicks(vendorDataCardView).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> showVendorProfile(selectedVendorModel));


        // Runs only on API 23 and above, where CALL_PHONE is a runtime permission. If the
        // permission is missing, it requests it with request code 1 and places no call, so the
        // user taps again after granting.
        RxView.clicks(vendorCallImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Utilities.makeCall(selectedVendorModel.getVendorPhones(), (AppCompatActivity) getActivity());
                } else {
                    getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
        });

        // The dialog is dismissed before the network check, so it closes even when offline; the
        // order is finished only when a connection exists.
        RxView.clicks(confirmOrderBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> {
            confirmOrderDialog.dismiss();
            if (Utilities.isNetworkConnected(getContext())) {
                finishMyOrder();
            }
        });
        RxView.clicks(cancelOrderBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> confirmOrderDialog.dismiss());
        RxView.clicks(profileImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> getActivity().startActivity(new Intent(getActivity(), ProfileActivity.class)));
    }

    /**
     * Opens a chat with the selected vendor. The vendor's user data from the response is copied
     * into a new UserChatModel for ChatActivity. A null response, a null or non-200 code, or a
     * missing message model all show the same toast.
     */
    private void goChat() {

        // Each call to goChat observes a new LiveData from the ViewModel, tied to the view
        // lifecycle so the observer stops when the view is destroyed.
        orderViewModel.getVendrorById(token, selectedVendorModel.getId()).observe(getViewLifecycleOwner(), apiVendorChatResponse -> {
            if (apiVendorChatResponse != null && apiVendorChatResponse.getCode() != null) {
                if (apiVendorChatResponse.getCode() == 200) {
                    if (apiVendorChatResponse.getVendorChatMessageModel() != null) {
                        UserChatModel userChatModel = new UserChatModel();
                        userChatModel.setId(apiVendorChatResponse.getVendorChatMessageModel().getUserChatModel().getId());
                        userChatModel.setName(apiVendorChatResponse.getVendorChatMessageModel().getUserChatModel().getName());
                        userChatModel.setLocation(apiVendorChatResponse.getVendorChatMessageModel().getUserChatModel().getLocation());
                        // The chat id is set only when the response has a contact; otherwise
                        // ChatActivity receives the model without one.
                        if (apiVendorChatResponse.getVendorChatMessageModel().getContact() != null) {
                            userChatModel.setChatId(apiVendorChatResponse.getVendorChatMessageModel().getContact().getId());   //chatId
                        }
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra(AppParameters.mUserChat, userChatModel);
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the active cart's lines. The vendor card is refreshed first from selectedVendorModel.
     */
    private void fillRecyclerOrders(List<CartDetailModel> cartDetailModelList) {
        showHideVendorCard();
        activeOrdersAdapter.setCardsList(cartDetailModelList);
        ordersRecycler.setLayoutManager(mLayoutManager);
        ordersRecycler.setItemViewCacheSize(50);
        // Row actions are turned back on here because showOrderDetails turns them off on this same
        // adapter instance.
        activeOrdersAdapter.actionsEnable = true;
        ordersRecycler.setAdapter(activeOrdersAdapter);
    }

    /**
     * Shows finished orders. The empty view is only ever shown here, never hidden; getLastOrders
     * hides it before calling in.
     */
    private void fillRecyclerFinishedOrders(List<CardModel> cardModelList) {
        showHideVendorCard();
        if (cardModelList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        finishedOrderAdapter.setCardList(cardModelList);

        ordersRecycler.setLayoutManager(mLayoutManager);
        ordersRecycler.setItemViewCacheSize(50);
        ordersRecycler.setAdapter(finishedOrderAdapter);


    }

    /**
     * Finishes the current cart on the server. Success needs code 200 and a body of true. Example:
     * code 200 with body false shows the failure toast.
     */
    public void finishMyOrder() {
        utilities.showDialog();

        orderViewModel.finishOrderCard(token).observe(getViewLifecycleOwner(), apiGeneralResponse -> {
            utilities.dismissDialog();
            // getBody() is checked for null before it is unboxed, so a missing body counts as
            // failure.
            if (apiGeneralResponse.getCode() == 200 && apiGeneralResponse.getBody() != null && apiGeneralResponse.getBody()) {
                orderDoneDialog.show();
                // The active list is reloaded afterwards either way, so the screen follows the
                // server state.
                mySharedPreference.saveInt(AppSharedPrefs.mOrderCount, 0);
            } else {
                Toast.makeText(getContext(), "لم يتم تأكيد الطلب", Toast.LENGTH_SHORT).show();
            }
            getActiveOrders(true);
        });

    }


    /**
     * The vendor card is hidden first and reappears only when a list fills, through
     * showHideVendorCard. The vendor-list request and the orders request are independent, so the
     * spinner and the list may update in either order.
     */
    private void getOrders(boolean showDialog) {
        vendorDataCardView.setVisibility(View.GONE);
        // Must run before the requests below, which read searchBodyModel.
        getSearchBodyRequest();
        if (lastOrdersTV.isActivated()) {
            getPrivateVendorsFinishCart();
            vendorDataCardView.setVisibility(View.GONE);
            getLastOrders(showDialog);
        } else {
            getPrivateVendorsCurrentCart();
            getActiveOrders(showDialog);
        }

    }

    /**
     * The name is the SearchView query, so a cleared search sends an empty string rather than
     * null. The vendor id is sent as a string, or null for "all". Example: a selected vendor with
     * id 7 gives vendorId "7".
     */
    private void getSearchBodyRequest() {
        searchBodyModel = new SearchBodyModel();
        searchBodyModel.setName(searchET.getQuery().toString());
        if (selectedVendorModel != null) {
            if (selectedVendorModel.getId() != null) {
                searchBodyModel.setVendorId(String.valueOf(selectedVendorModel.getId()));
            } else {
                searchBodyModel.setVendorId(null);
            }
        } else {
            searchBodyModel.setVendorId(null);
        }
    }

    /**
     * Loads finished orders matching searchBodyModel. The loading dialog is dismissed even when it
     * was not shown.
     */
    private void getLastOrders(boolean show) {
        if (show) {
            utilities.showDialog();
        }

        orderViewModel.getFinishedOrders(token, searchBodyModel).observe(getViewLifecycleOwner(), apiOrderCardsResponse -> {
            utilities.dismissDialog();
            // Clearing the adapter first means stale rows vanish even when the request fails and
            // only the empty view is shown.
            ordersRecycler.setAdapter(null);
            if (apiOrderCardsResponse.getCode() == 200) {
                emptyLayout.setVisibility(View.GONE);
                fillRecyclerFinishedOrders(apiOrderCardsResponse.getCardModels());
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the active cart. It is reused after deleting, editing or finishing an order so the
     * list follows the server state.
     */
    private void getActiveOrders(boolean show) {
        if (show) {
            utilities.showDialog();
        }
        orderViewModel.getActiveOrder(token, searchBodyModel).observe(getViewLifecycleOwner(), apiActiveOrderCardsResponse -> {
            utilities.dismissDialog();
            ordersRecycler.setAdapter(null);
            if (apiActiveOrderCardsResponse.getCode() == 200) {
                // Runs on every 200 response, before the empty checks, so the summary card and the
                // stored order count are updated even for an empty cart. A non-200 response leaves
                // both, and the status image, as they were.
                showHideBottomNav(apiActiveOrderCardsResponse.getCardModels());
                if (apiActiveOrderCardsResponse.getCardModels() == null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    activeOrderImg.setVisibility(View.GONE);
                } else {
                    if (apiActiveOrderCardsResponse.getCardModels().getCartDetails() == null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        activeOrderImg.setVisibility(View.GONE);
                    } else {
                        if (apiActiveOrderCardsResponse.getCardModels().getCartDetails().size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            activeOrderImg.setVisibility(View.VISIBLE);
                            fillRecyclerOrders(apiActiveOrderCardsResponse.getCardModels().getCartDetails());
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            activeOrderImg.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the details panel for one finished order. Missing totals show "0.0" and "0"; the price
     * is rounded to two decimals and the quantity truncated to an int.
     */
    public void showOrderDetails(CardModel cardModel) {
        cardDetailLayout.setVisibility(View.VISIBLE);
        orderDetailsDateTV.setText(Utilities.getDateWithNewFormat(cardModel.getCreationDate()));
        orderDetailsPriceTV.setText(cardModel.getNetprofit() == null ? "0.0" : String.valueOf(Utilities.round(cardModel.getNetprofit(), 2)));
        orderDetailsCountTV.setText(cardModel.getTotalQuantity() == null ? "0" : String.valueOf(cardModel.getTotalQuantity().intValue()));
        // The details list reuses activeOrdersAdapter with row actions turned off. This replaces
        // that adapter's list until fillRecyclerOrders sets it again.
        activeOrdersAdapter.actionsEnable = false;
        activeOrdersAdapter.setCardsList(cardModel.getCartDetails());
        finishedOrdersRecycler.setLayoutManager(orderDetailsLayoutManager);
        finishedOrdersRecycler.setItemViewCacheSize(50);
        finishedOrdersRecycler.setAdapter(activeOrdersAdapter);
    }



    /**
     * Fills the spinner with vendors that have current carts. Position 0 always holds a label
     * entry with a null id: one label when the server list arrived, another when it is missing or
     * the code is null or non-200.
     */
    private void getPrivateVendorsCurrentCart() {
        orderViewModel.getCurrentCartsVendors(token).observe(getViewLifecycleOwner(), apiVendorListResponse -> {
            if (apiVendorListResponse.getCode() != null) {
                if (apiVendorListResponse.getCode() == 200) {
                    vendorsList = apiVendorListResponse.getVendors();
                    if (vendorsList != null) {
                        // Inserts into the list taken from the response, so vendor i from the
                        // server ends up at spinner position i + 1.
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
            }
            getVendorsName(vendorsList);
        });
    }

    /**
     * Same as getPrivateVendorsCurrentCart, but for vendors of finished carts; it is used while
     * the finished tab is active.
     */
    private void getPrivateVendorsFinishCart() {
        orderViewModel.getFinishedCartsVendors(token).observe(getViewLifecycleOwner(), apiVendorListResponse -> {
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
            } else {
                vendorsList = new ArrayList<>();
                vendorsList.add(0, new VendorModel(null, "لا يوجد مقدمى خدمة"));
            }
            getVendorsName(vendorsList);
        });
    }


    /**
     * Keeps names in vendorsList order, so spinner position i maps to vendorsList.get(i) in
     * onItemSelected.
     */
    private void getVendorsName(List<VendorModel> vendorsList) {
        vendorNames = new ArrayList<>();
        for (VendorModel vendorModel : vendorsList) {
            vendorNames.add(vendorModel.getName());
        }
        setDataToAdapter(vendorNames);

    }

    /**
     * Each vendor response creates a new adapter and re-registers this fragment as the selection
     * listener. The selected vendor stays selected if the new list still has it.
     */
    private void setDataToAdapter(ArrayList<String> spinnerData) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, spinnerData);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.sppiner_items);
        vendorSearchSpinner.setAdapter(spinnerArrayAdapter);
        // Restores the previous choice by id. The loop does not stop at a match, so with duplicate
        // ids the last match wins; with no match, the spinner stays at its default position.
        if (selectedVendorModel != null && selectedVendorModel.getId() != null)
            for (int i = 0; i < vendorsList.size(); i++)
                if (selectedVendorModel.getId().equals(vendorsList.get(i).getId()))
                    vendorSearchSpinner.setSelection(i);
        vendorSearchSpinner.setOnItemSelectedListener(this);

    }

    /**
     * Unlike the private lists, a 200 response keeps the server list as is, with no label entry.
     * The failure placeholder has id 0 rather than null, so selecting it produces a vendor filter
     * of "0".
     */
    private void getPublicVendorsFromServer() {
        orderViewModel.getpublicVendors(token, searchBodyModel).observe(getViewLifecycleOwner(), apiVendorListResponse -> {
            if (apiVendorListResponse.getCode() != null) {
                if (apiVendorListResponse.getCode() == 200) {
                    vendorsList = apiVendorListResponse.getVendors();
                } else {
                    vendorsList = new ArrayList<>();
                    vendorsList.add(0, new VendorModel(0, "لا يوجد مقدمى خدمة"));
                }
            } else {
                vendorsList = new ArrayList<>();
                vendorsList.add(0, new VendorModel(0, "لا يوجد مقدمى خدمة"));
            }
            getVendorsName(vendorsList);
        });
    }
    /**
     * Only stores the choice. The list does not reload until Apply is tapped or another reload
     * runs.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedVendorModel = vendorsList.get(i);
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Asks before deleting one cart line. After Yes, a 200 response reloads the active cart with
     * the loading dialog; other codes and a null response change nothing on screen.
     */
    public void deleteCart(CartDetailModel cartDetailModel) {
        msg.setText("هل تريد حذف الكمية المطلوبة");
        yes.setOnClickListener(view -> {
            dialog.dismiss();
            orderViewModel.deleteCart(token, cartDetailModel.getId()).observe(getViewLifecycleOwner(), apiGeneralResponse -> {
                if (apiGeneralResponse != null) {
                    if (apiGeneralResponse.getCode() == 200) {
                        getActiveOrders(true);
                    }
                }
            });
        });

        dialog.show();
    }

    /**
     * Asks before changing a line's quantity. The request carries a new CartDetailModel holding
     * only the quantity and the line's id. A 200 response reloads the active cart; any other code
     * shows a toast.
     */
    public void editCart(CartDetailModel cartDetailModel, String newQuantity) {
        msg.setText("هل تريد تعديل الكمية المطلوبة");
        yes.setOnClickListener(view -> {
            dialog.dismiss();
            CartDetailModel cart = new CartDetailModel();
            // newQuantity is the counter's text, parsed only when Yes is tapped; a cleared counter
            // counts as 0, as its minus and plus buttons take it.
            cart.setQuantity(newQuantity.isEmpty() ? 0 : Integer.valueOf(newQuantity));
            cart.setCartDetailId(cartDetailModel.getId());
            // Observed on the view lifecycle, so a response arriving after the view is destroyed
            // is not delivered.
            orderViewModel.updateCart(token, cart).observe(getViewLifecycleOwner(), apiGeneralResponse -> {
                if (apiGeneralResponse != null) {
                    if (apiGeneralResponse.getCode() == 200) {
                        getActiveOrders(true);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        });
        dialog.show();
    }


    /**
     * The card and FAB are hidden first, so the summary appears only for a non-empty cart. The
     * stored order count is the cart's total quantity, or 0 for an empty cart.
     */
    private void showHideBottomNav(CardModel cardModel) {
        orderDetailCardView.setVisibility(View.GONE);
        orderFloatingActionButton.setVisibility(View.GONE);
        mySharedPreference.saveInt(AppSharedPrefs.mOrderCount, 0);

        if (cardModel != null) {
            if (cardModel.getCartDetails() != null) {
                if (cardModel.getCartDetails().size() > 0) {
                    orderDetailCardView.setVisibility(View.VISIBLE);
                    // Both the stored count and the visible count come from the cart's total
                    // quantity.
                    mySharedPreference.saveInt(AppSharedPrefs.mOrderCount, cardModel.getTotalQuantity());
                    orderTotalCounte.setText(String.valueOf(cardModel.getTotalQuantity()));
                    orderTotalPrice.setText(String.valueOf(Utilities.round(cardModel.getNetprofit(), 2)));
                }
            }
        }

    }


    /**
     * Shows the vendor card only when a vendor with an id is selected. The details line prefers
     * the location: "government - center" when both exist, otherwise the center name alone.
     * Example: government "A" and center "B" give "A - B".
     */
    private void showHideVendorCard() {
        if (selectedVendorModel != null) {
            if (selectedVendorModel.getId() != null) {
                vendorDataCardView.setVisibility(View.VISIBLE);
                vendorNameTV.setText(selectedVendorModel.getName());
                String details = "";
                if (selectedVendorModel.getLocation() != null) {
                    if (selectedVendorModel.getLocation().getGovernmentCenter() != null) {
                        if (selectedVendorModel.getLocation().getGovernmentCenter().getGovernment() != null) {
                            details = selectedVendorModel.getLocation().getGovernmentCenter().getGovernment().getName() + " - " + selectedVendorModel.getLocation().getGovernmentCenter().getName();
                        } else {
                            details = selectedVendorModel.getLocation().getGovernmentCenter().getName();
                        }
                    }
                }
                if (!details.isEmpty()) {

                    vendorDetailsTV.setText(details);
                } else {
                    // With no location text, it falls back to the first phone number, or "-" for
                    // an empty phone list. With a null phone list, the previous text stays.
                    if (selectedVendorModel.getVendorPhones() != null) {
                        if (selectedVendorModel.getVendorPhones().size() > 0) {
                            vendorDetailsTV.setText(selectedVendorModel.getVendorPhones().get(0).getPhoneComponents().getNumber());
                        } else {
                            vendorDetailsTV.setText("-");
                        }
                    }
                }

            } else {
                vendorDataCardView.setVisibility(View.GONE);
            }
        } else {
            vendorDataCardView.setVisibility(View.GONE);
        }

    }

    /**
     * Passes the vendor, serialized, and destination code 3 to the vendor profile. It also
     * overwrites the bundle field that handelBackPress later forwards.
     */
    public void showVendorProfile(VendorModel vendorModel) {
        bundle = new Bundle();
        bundle.putSerializable(AppParameters.mVendor, vendorModel);
        bundle.putInt(AppParameters.mDest, 3);
        Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_ordersDestination_to_vendorProfiledestination, bundle);
    }

    /**
     * Back closes the filter overlay first, then the order details panel. Only when neither is
     * open does it leave this screen.
     */
    public void handelBackPress() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        } else {
            if (cardDetailLayout.getVisibility() == View.VISIBLE) {
                cardDetailLayout.setVisibility(View.GONE);
            } else {
                // Example: opened without totals (price 0 and count 0) it goes to the main
                // destination; opened with price 50.0 it goes back to the results destination.
                if (totalPrice == 0 && totalCount == 0) {
                    Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_ordersDestination_to_MainDestination, bundle);
                } else {
                    Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_ordersDestination_to_ResultsDestination, bundle);
                }
            }

        }

    }
}
