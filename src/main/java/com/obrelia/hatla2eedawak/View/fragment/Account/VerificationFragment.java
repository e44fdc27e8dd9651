/*
 * Shows the reset-code step of password recovery. It reads the user and the chosen delivery method
 * from the arguments and keeps the continue button activated while the code field holds non-blank
 * text. A tap sends the username and code to AccountViewModel.confirmForgetPassword. A reply of
 * 200 with body true opens the new password screen with the same user and the code, any other 200
 * reply marks the code as wrong, and any other code shows a connection toast.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/** Takes the reset code the user received, checks it and goes on to the new password screen. */
public class VerificationFragment extends Fragment implements OnBackPressedListener {
    ImageView backImg;
    Button continueBtn;
    EditText codeET;
    TextInputLayout codeLayout;
    Utilities utilities;
    AccountViewModel accountViewModel;
    UserModel mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verification, container, false);
        // Pan mode shifts the window instead of resizing the layout when the keyboard opens, so
        // the focused code field stays visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The view model is scoped to the activity, so any fragment that asks the same activity
        // gets this same AccountViewModel.
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        backImg = view.findViewById(R.id.back_arrow);
        continueBtn = view.findViewById(R.id.continue_btn);
        codeET = view.findViewById(R.id.code_et);
        codeLayout = view.findViewById(R.id.code_input);
        utilities = new Utilities(getContext());
        // The arguments must hold the UserModel under mUser. For mPinCodeMethod, true picks the
        // SMS message, while false or a missing key picks the mail message.
        mUser = (UserModel) getArguments().getSerializable(AppParameters.mUser);
        ((TextView) view.findViewById(R.id.msg_tv)).setText(getArguments().getBoolean(AppParameters.mPinCodeMethod)
                ? R.string.code_sent_sms : R.string.code_sent_mail);
        actions();
        return view;
    }

    private void actions() {
        // throttleFirst passes the first tap and drops any others within one second, so a double
        // tap goes back only once.
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> onBackPressed());
        // skipInitialValue ignores the value emitted on subscribe, so the check first runs on an
        // edit. For example, typing " 12 " activates the button, while " " does not.
        RxTextView.textChanges(codeET).skipInitialValue().subscribe(text -> {
            codeLayout.setError(null);
            continueBtn.setActivated(!text.toString().trim().isEmpty());
        });
        RxView.clicks(continueBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            // The activated flag serves as the validity state, so a tap on an inactive button only
            // shows the required-field error.
            if (continueBtn.isActivated()) {
                confirmCode(codeET.getText().toString().trim());
            } else {
                codeLayout.setError(getString(R.string.required_field));
            }
        });
    }

    private void confirmCode(String code) {
        utilities.showDialog();
        // The reply is observed with the view lifecycle owner, so it is dropped if the view is
        // gone. The dialog shown above is dismissed on every reply that arrives.
        accountViewModel.confirmForgetPassword(mUser.getUsername(), code).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            // getCode is tested for null first, so an absent code never reaches the unboxing in !=
            // 200.
            if (response.getCode() == null || response.getCode() != 200) {
                Toast.makeText(getContext(), R.string.cannot_connect_server, Toast.LENGTH_SHORT).show();
            } else if (Boolean.TRUE.equals(response.getBody())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(AppParameters.mUser, mUser);
                // The trimmed code goes to the new password screen together with the user.
                bundle.putString(AppParameters.mPinCode, code);
                Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment)
                        .navigate(R.id.action_VerificationDestination_to_NewPasswordDestination, bundle);
            } else {
                codeLayout.setError(getString(R.string.wrong_code));
            }
        });
    }

    @Override
    public void onBackPressed() {
        getActivity().onBackPressed();
    }
}
