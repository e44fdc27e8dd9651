/*
 * Shows the closing screen of an account flow and decides what happens next from an integer dest
 * read from the fragment arguments. onCreateView inflates the layout and takes the activity-scoped
 * AccountViewModel. init then finds the views, reads the arguments and runs completeActions, which
 * picks the layout, the message or an immediate or delayed move to login. It then wires the start
 * button, which finishes the host activity and opens the next one. The handler is shared between
 * the delayed navigation and onDestroyView, which clears it.
 */
package com.obrelia.hatla2eedawak.View.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class DoneFragment extends Fragment implements OnBackPressedListener {

    ConstraintLayout congratulationLayout;
    LinearLayout doneLayout;
    TextView msgTextView;
    Button startBtn;
    AccountViewModel accountViewModel;
    /**
     * Stays 2 when there are no arguments, which shows the congratulation layout.
     */
    int dest = 2;
    /**
     * Kept so the delayed navigation in completeActions can forward the same bundle to login.
     */
    Bundle arguments;
    UserModel userModel = null;
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler();

    public DoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_done, container, false);
        // Scoped to the host activity, so fragments asking the same activity get the same
        // instance.
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        init(view);
        return view;
    }

    private void init(View view) {
        congratulationLayout = view.findViewById(R.id.congrate_layout);
        doneLayout = view.findViewById(R.id.done_layout);
        msgTextView = view.findViewById(R.id.msg_tv);
        startBtn = view.findViewById(R.id.start_btn);
        // If arguments exist but lack the mDone key, getInt returns 0. The else branch of
        // completeActions then navigates to login at once.
        arguments = getArguments();
        if (arguments != null) {
            dest = arguments.getInt(AppParameters.mDone);
            // May stay null when the bundle has no user. The start button then sends the user to
            // AccountActivity.
            userModel = (UserModel) arguments.getSerializable(AppParameters.mUser);
        }
        // Must run after the view lookups above, since every branch changes those layouts or the
        // message view.
        completeActions();
        actions();
    }

    private void actions() {
        // throttleFirst drops taps within one second of a handled tap, so a quick double tap
        // cannot start two activities.
        RxView.clicks(startBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    Intent intent;
                    // 3, or no user in the arguments, returns to AccountActivity. Otherwise a user
                    // with a pharmacy or a vendor goes to MainActivity, and everyone else goes to
                    // EndUserActivity.
                    if (dest == 3 || userModel == null) {
                        intent = new Intent(getActivity(), AccountActivity.class);
                    } else {
                        if (userModel.getPharmacy() != null || userModel.getVendor() != null)
                            intent = new Intent(getActivity(), MainActivity.class);
                        else
                            intent = new Intent(getActivity(), EndUserActivity.class);
                    }
                    // Finishing first removes this activity, so Back from the new one does not
                    // return here.
                    getActivity().finish();
                    getActivity().startActivity(intent);
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delayed move to login belongs to this view; leaving before it runs drops it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void completeActions() {
        // Dest 1 shows the done layout before the delayed move to login.
        if (dest == 1) {
            congratulationLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
            // Login opens 3000 ms after the done layout appears, unless the view is gone by then.
            handler.postDelayed(() -> {
                NavController mainNavController = Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment);
                mainNavController.navigate(R.id.action_DoneDestination_to_LoginDestination, arguments);
            }, 3000);
        } else if (dest == 2) {
            congratulationLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
        } else if (dest == 3) {
            // Dest 3 puts a fixed message in the message view and shows the congratulation layout.
            msgTextView.setText("\u0644\u0640\u0642\u0640\u062f \u062a\u0640\u0645 \u062a\u0640\u063a\u0640\u064a\u0640\u064a\u0640\u0631 \u0643\u0644\u0645\u0640\u0629 \u0627\u0644\u0640\u0645\u0640\u0631\u0648\u0631");
            congratulationLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
        } else if (dest == 4) {
            // Dest 4 does the same with a different fixed message.
            msgTextView.setText("\u0644\u0640\u0642\u0640\u062f \u062a\u0640\u0645 \u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a");
            congratulationLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
        } else {
            congratulationLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
            // Needs a nav host with id account_nav_host_fragment in the host activity, or the
            // lookup throws.
            NavController mainNavController = Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment);
            mainNavController.navigate(R.id.action_DoneDestination_to_LoginDestination, arguments);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from dest 4 returns to the profile. Every other case goes to login (in the profile
        // graph: the profile) without the arguments that completeActions forwards.
        if (dest == 4) {
            // Uses the controller that contains this fragment rather than looking one up by id in
            // the activity.
            NavController mainNavController = NavHostFragment.findNavController(this);
            mainNavController.navigate(R.id.action_doneFragment_to_profileDestination);
        } else {
            NavController mainNavController = NavHostFragment.findNavController(this);
            mainNavController.navigate(R.id.action_DoneDestination_to_LoginDestination);
        }
    }
}
