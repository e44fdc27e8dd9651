/*
 * Runs the home search screen. It inflates the layout, wires throttled click handlers that
 * navigate to other destinations or open activities, and lets the user switch between a public and
 * a private search type. The chosen type lives in publicSearchType. It is set from the fragment
 * arguments or by taps on the two option layouts through showSearchType, and it is passed as a
 * boolean argument when navigating to results or orders. onCreateView must call init before
 * actions and checkUserOrder, because those read the views, token and view model that init fills
 * in. Two LiveData queries on the activity-scoped OrderViewModel, observed with the view
 * lifecycle, drive a new-message badge and an order-follow card.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.airbnb.lottie.LottieAnimationView;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Order.OrderViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class StartFragment extends Fragment {

    TextView similarDrugsTV;

    LinearLayout searchTypeLayout, followOrderLayout;
    ConstraintLayout searchLayout ,userOrderLayout;
    CardView searchTypeCardView,orderDetailsCardView;
    TextView selectNewFile;
    TextView hintTextView;
    CircleImageView profileImg;
    ImageView backCardImg,searchFilterImg,newMessageImg,orderStatusImg;
    TextView  allVendorsTV;

    private Animation fade;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    private Animation fadeIn;
    private Animation blinkAnimation;
    private Animation moveToLeftAnimation;
    private Animation moveAnimation;
    private Animation exsitToLeftAnimation;
    private Animation moveFrmLeftAnimation;
    /**
     * Created in init with no explicit looper, so it binds to the thread running onCreateView (the
     * main thread for fragments), and the delayed hint fade runs on the UI thread.
     */
    Handler handler;
    /**
     * Current search mode: true for public, false for private. It stays true when the fragment
     * gets no arguments, and the results and orders click handlers read it at click time, not at
     * setup.
     */
    boolean publicSearchType = true;
    LottieAnimationView lottieAnimationView;

    TextView publicSearchHeaderTV;
    TextView publicSearchDetailsTV;
    TextView privateSearchHeaderTV;
    TextView privateSearchDetailsTV;
    ImageView publicSearchImg;
    ImageView privateSearchImg;
    ConstraintLayout privateSearchLayout;
    ConstraintLayout publicSearchLayout;
    ImageView mailImg;
    Utilities utilities;
    /**
     * Auth token read from shared preferences under "myToken". It is sent with both view-model
     * queries, and checkUserOrder skips its query when it is empty.
     */
    String token;
    /**
     * Taken from the activity's ViewModelProvider, so the same instance is shared with other
     * fragments hosted by that activity.
     */
    OrderViewModel orderViewModel;
    MySharedPreference mySharedPreference;
    UserModel userModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        init(view);
        actions();
        checkUserOrder();
        // Registered with the view lifecycle owner, so it is removed when this view is destroyed.
        // While enabled it takes every back press in place of the default back-stack pop.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                handelBackPress();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        lottieAnimationView.playAnimation();
        return view;
    }


    /**
     * Back on this screen closes the app through Utilities.CloseApplication instead of navigating
     * to a previous destination.
     */
    private void handelBackPress() {
        Utilities.CloseApplication(getActivity());
    }

    private void init(View view) {

        // Views must be bound first, because the rest of init animates hintTextView and may call
        // showSearchType, which recolors option views.
        initializeComponents(view);
        utilities = new Utilities(getContext());
        orderViewModel = new ViewModelProvider(getActivity()).get(OrderViewModel.class);
        token = new MySharedPreference(getContext()).getString("myToken");
        mySharedPreference = new MySharedPreference(getContext());
        userModel = mySharedPreference.getUser(AppSharedPrefs.mUser);
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        // These setDuration calls override the durations defined in the animation resources; for
        // example, the slide-down always lasts 500 ms here.
        slideDownAnimation.setDuration(500);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        //to fade out the textView
        fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeIn.setDuration(2500);
        blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        moveToLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_fade_exit);
        moveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_from_left);
        moveAnimation.setDuration(1500);
        exsitToLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_exsit_left);
        exsitToLeftAnimation.setDuration(1500);
        moveFrmLeftAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_from_left);
        moveFrmLeftAnimation.setDuration(1500);
        handler = new Handler();
        // slide the hint in, then fade it out after a delay
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.startAnimation(slideDownAnimation);
        // The fade starts 3000 ms after the slide-down begins, so with the 500 ms slide the hint
        // rests fully shown for about 2.5 s before fading.
        handler.postDelayed(() -> {
            hintTextView.startAnimation(fade);
        }, 3000);
        Bundle bundle = getArguments();

        // With no arguments, showSearchType is not called, so the options keep the colors and icon
        // defined in the layout while the mode stays public.
        if (bundle != null) {
            // If a bundle exists but lacks this key, getBoolean returns false and private mode is
            // selected.
            publicSearchType = bundle.getBoolean(AppParameters.mSearchType);
            if (publicSearchType) {
                showSearchType(1);
            } else showSearchType(2);
        }
        getNewMessagesCount();
    }

    private void getNewMessagesCount() {
        // Hidden before the query returns, and hidden again on each emission at the next step, so
        // the badge reflects only the latest response.
        newMessageImg.setVisibility(View.GONE);
        orderViewModel.getMessagesCount(token).observe(getViewLifecycleOwner(), apiGeneralNumResponse -> {
            newMessageImg.setVisibility(View.GONE);
            // The code is null-checked before it is unboxed. The badge shows only for code 200
            // with a positive count; a body of 0, or a code of 500, leaves it hidden.
            if (apiGeneralNumResponse.getCode() != null && apiGeneralNumResponse.getCode() == 200 && apiGeneralNumResponse.getBody() > 0) {
                newMessageImg.setVisibility(View.VISIBLE);

            }
        });
    }

    private void initializeComponents(View view) {
        similarDrugsTV = view.findViewById(R.id.similar_tv);
        searchLayout = view.findViewById(R.id.search_layout);
        searchTypeLayout = view.findViewById(R.id.search_type_layout);

        searchTypeCardView = view.findViewById(R.id.search_type_card);
        selectNewFile = view.findViewById(R.id.add_new_layout);
        hintTextView = view.findViewById(R.id.hint_tv);
        profileImg = view.findViewById(R.id.profile_img);
        searchFilterImg = view.findViewById(R.id.search_filter_img);
        orderStatusImg = view.findViewById(R.id.order_status_img);
        mailImg = view.findViewById(R.id.mail_img);
        newMessageImg = view.findViewById(R.id.new_messag_img);
        allVendorsTV = view.findViewById(R.id.vendors_layout);
        lottieAnimationView = view.findViewById(R.id.new_lotie);

        privateSearchHeaderTV = view.findViewById(R.id.private_search_header_tv);
        privateSearchDetailsTV = view.findViewById(R.id.private_search_details_tv);
        privateSearchImg = view.findViewById(R.id.private_search_img);

        publicSearchHeaderTV = view.findViewById(R.id.public_search_header_tv);
        publicSearchDetailsTV = view.findViewById(R.id.public_search_details_tv);
        publicSearchImg = view.findViewById(R.id.public_search_img);

        publicSearchLayout = view.findViewById(R.id.public_search_layout);
        privateSearchLayout = view.findViewById(R.id.private_search_layout);
        userOrderLayout = view.findViewById(R.id.order_layout);
        followOrderLayout = view.findViewById(R.id.follow_order_layout);
        orderDetailsCardView = view.findViewById(R.id.card_layout2);
        backCardImg = view.findViewById(R.id.back_card_img);


    }

    private void actions() {

        // throttleFirst passes the first click and drops any others in the following second, so a
        // double tap 300 ms apart navigates once. observeOn keeps the navigation on the main
        // thread.
        RxView.clicks(similarDrugsTV).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
            NavController controller = Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment);
            controller.navigate(R.id.action_MainDestination_to_SimilarDestination);

        });
        RxView.clicks(userOrderLayout).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {

            Bundle bundle = new Bundle();
            // The same publicSearchType value is stored under two keys, both read at the moment of
            // the tap.
            bundle.putBoolean(AppParameters.mSearchType, publicSearchType);
            bundle.putBoolean(AppParameters.mTotalPrice, publicSearchType);
            NavController controller = Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment);
            controller.navigate(R.id.action_MainDestination_to_ordersDestination,bundle);

        });




        RxView.clicks(searchLayout).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
            // pass the chosen search type (public or private) on to the results screen
            Bundle bundle = new Bundle();
            // Reading publicSearchType here, rather than capturing it in actions, picks up any
            // switch the user made after setup.
            bundle.putBoolean(AppParameters.mSearchType, publicSearchType);
            NavController controller = Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment);
            controller.navigate(R.id.action_MainDestination_to_ResultsDestination,bundle);


        });
        RxView.clicks(selectNewFile).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
                NavController controller = Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment);
                controller.navigate(R.id.action_MainDestination_to_UploadFileFirst);


        });
        RxView.clicks(allVendorsTV).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
                NavController controller = Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment);
                controller.navigate(R.id.action_MainDestination_to_vendorsdestination);
        });


        // Tapping an option only changes the mode and its highlight; navigation waits for a tap on
        // searchLayout.
        RxView.clicks(publicSearchLayout).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
            showSearchType(1);
        });
        RxView.clicks(privateSearchLayout).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
            showSearchType(2);
        });

        RxView.clicks(profileImg).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
            getActivity().startActivity(new Intent(getActivity(), ProfileActivity.class));
        });
        // Opens the chat activity with a fixed UserChatModel whose image URL is an image path
        // appended to Utilities.BASE_URL_Image, passed as an intent extra.
        RxView.clicks(mailImg).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
            UserChatModel model = new UserChatModel("Sam Carter ", Utilities.BASE_URL_Image + "/user/64.png");
            Intent intent = new Intent(getActivity(), StartingChatActivity.class);
            intent.putExtra(AppParameters.mUserChat, model);
            getActivity().startActivity(intent);
        });
        // Toggles the search-type card. On show, the card is made visible before the slide-down
        // starts so the animation is drawn; on hide, the slide-up starts and the card is set to
        // GONE right away.
        RxView.clicks(searchTypeLayout).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((unit) -> {
                    if (searchTypeCardView.getVisibility() == View.VISIBLE) {
                        searchTypeCardView.startAnimation(slideUpAnimation);
                        searchTypeCardView.setVisibility(View.GONE);
                    } else
                    {
                        searchTypeCardView.setVisibility(View.VISIBLE);
                        searchTypeCardView.startAnimation(slideDownAnimation);

                    }

        });
    }

    /**
     * Type 1 selects public; any other value selects private. The chosen option's texts and icon
     * turn light_forest_green, the other's turn steal, and the filter icon switches between
     * ic_world and ic_paper to match.
     */
    private void showSearchType(int type) {
        if (type == 1) {
            publicSearchType = true;
            publicSearchDetailsTV.setTextColor(utilities.getColor(getContext(), R.color.light_forest_green));
            publicSearchHeaderTV.setTextColor(utilities.getColor(getContext(), R.color.light_forest_green));
            // SRC_IN paints the color only over the icon's opaque pixels, so its shape is kept
            // while its fill changes.
            publicSearchImg.setColorFilter(utilities.getColor(getContext(), R.color.light_forest_green), PorterDuff.Mode.SRC_IN);

            privateSearchDetailsTV.setTextColor(utilities.getColor(getContext(), R.color.steal));
            privateSearchHeaderTV.setTextColor(utilities.getColor(getContext(), R.color.steal));
            privateSearchImg.setColorFilter(utilities.getColor(getContext(), R.color.steal), PorterDuff.Mode.SRC_IN);

            searchFilterImg.setImageResource(R.drawable.ic_world);

        } else {

            publicSearchType = false;
            publicSearchDetailsTV.setTextColor(utilities.getColor(getContext(), R.color.steal));
            publicSearchHeaderTV.setTextColor(utilities.getColor(getContext(), R.color.steal));
            publicSearchImg.setColorFilter(utilities.getColor(getContext(), R.color.steal), PorterDuff.Mode.SRC_IN);

            privateSearchDetailsTV.setTextColor(utilities.getColor(getContext(), R.color.light_forest_green));
            privateSearchHeaderTV.setTextColor(utilities.getColor(getContext(), R.color.light_forest_green));
            privateSearchImg.setColorFilter(utilities.getColor(getContext(), R.color.light_forest_green), PorterDuff.Mode.SRC_IN);

            searchFilterImg.setImageResource(R.drawable.ic_paper);

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The query runs only for a non-empty token. This path can show the order card but never hides
     * it, so without a positive response the card keeps its layout-defined visibility.
     */
    private void checkUserOrder() {
        if (!token.isEmpty()) {
            orderViewModel.haveCarts(token).observe(getViewLifecycleOwner(), apiGeneralResponse -> {
                // The body is a Boolean, so it is null-checked before being unboxed as the
                // condition; a null response or a false body leaves the card unchanged.
                if (apiGeneralResponse != null && apiGeneralResponse.getCode() == 200 && apiGeneralResponse.getBody() != null && apiGeneralResponse.getBody()) {
                    showOrderCard(true);
                }
            });
        }
}

    /**
     * followOrderLayout and orderStatusImg always get the same visibility, so the card and its
     * status icon appear and disappear together.
     */
    private void showOrderCard(boolean visible) {
        if(visible){
            followOrderLayout.setVisibility(View.VISIBLE);
            orderStatusImg.setVisibility(View.VISIBLE);
        } else {
            followOrderLayout.setVisibility(View.GONE);
            orderStatusImg.setVisibility(View.GONE);
        }

    }
}
