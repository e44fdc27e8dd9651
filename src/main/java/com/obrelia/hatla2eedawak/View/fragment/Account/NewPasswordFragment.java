/*
 * Lets the user set a new password after verification: the user and pin code arrive as fragment
 * arguments. Continue is activated only when both password fields are filled and identical. A
 * valid tap calls AccountViewModel.changePassword with the username, the code and the new
 * password. On a successful reply the screen navigates to the done destination with reset-specific
 * arguments; otherwise field errors are shown.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class NewPasswordFragment extends Fragment implements OnBackPressedListener {

    ImageView backImg;
    EditText newPasswordET,confirmPassET;

    TextInputLayout newPasswordLayout,confirmPassLayout;

    AccountViewModel accountViewModel;

    /**
     * arguments, code and mUser are read from the Bundle in initializeComponents and stay null
     * when no arguments were passed.
     */
    Button continueBtn;private Bundle arguments; String code; UserModel mUser;

    Utilities utilities;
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
        View view=inflater.inflate(R.layout.fragment_new_password, container, false);
        // Activity-scoped, so this is the same AccountViewModel instance other fragments in this
        // activity get with getActivity().
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);

        init(view);
        return view;
    }

    private void init(View view) {
        initializeComponents(view);
        actions();

    }

    private void actions() {
        // throttleFirst ignores repeat taps within one second, and observeOn returns to the main
        // thread before views are touched.
        RxView.clicks(continueBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            if (continueBtn.isActivated()){
                  utilities.showDialog();
                // Compares the exact text, spaces included, so "abc" and "abc " are treated as
                // different.
                if(newPasswordET.getText().toString().equals(confirmPassET.getText().toString())){

                    // Sends the username from the passed UserModel together with the pin code
                    // received from verification.
                    accountViewModel.changePassword(
                            mUser.getUsername(),
                            code,
                            newPasswordET.getText().toString()).observe(getViewLifecycleOwner(), (passwordResponse) -> {
                        utilities.dismissDialog();
                                // Success needs code 200 and a true body; any other reply only
                                // dismisses the dialog and keeps the user on this screen.
                                if(passwordResponse.getCode() !=null&&passwordResponse.getCode() == 200 && passwordResponse.getBody()){
                                    Bundle bundle=new Bundle();
                                    bundle.putBoolean(AppParameters.mNewAccountDoneDest,false);
                                    // The done screen gets false for new-account and the value 3
                                    // under mDone.
                                    bundle.putInt(AppParameters.mDone,3);

                                    Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment).navigate(R.id.action_NewPasswordDestination_to_DoneDestination,bundle);
                                }

                    });
                }else {
                     findError();
                }


            }else {
                findError();
            }

        });

        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
           onBackPressed();
        });

        newPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonActivate();
            }
        });
        confirmPassET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkButtonActivate();
            }
        });
    }

    private void initializeComponents(View view) {
        confirmPassET=view.findViewById(R.id.confirm_pass_et);
        newPasswordET=view.findViewById(R.id.new_pass_et);
        confirmPassLayout=view.findViewById(R.id.confirm_pass_layout);
        newPasswordLayout=view.findViewById(R.id.new_pass_layout);
        backImg=view.findViewById(R.id.back_arrow);
        continueBtn=view.findViewById(R.id.continue_btn);

        // Reads the user and pin code placed in the Bundle by the screen that navigated here.
        arguments = getArguments();
        if(arguments!=null) {
            mUser = (UserModel) arguments.getSerializable(AppParameters.mUser);
            code = arguments.getString(AppParameters.mPinCode);
        }
        utilities=new Utilities(getContext());
    }


    /**
     * Clears both errors on each edit of either field, then activates continue only when both are
     * non-blank and exactly equal.
     */
    private void checkButtonActivate() {
        newPasswordLayout.setError(null);
        confirmPassLayout.setError(null);
        if (!newPasswordET.getText().toString().trim().equals("") && !confirmPassET.getText().toString().trim().equals("")) {
            if(newPasswordET.getText().toString().equals(confirmPassET.getText().toString()))
            continueBtn.setActivated(true);
            else
                continueBtn.setActivated(false);
        } else {
            continueBtn.setActivated(false);
        }
    }
    /**
     * Reports one problem at a time: an empty new password, then an empty confirmation, then a
     * mismatch, which is flagged on the confirmation field.
     */
    private void findError() {
        if (newPasswordET.getText().toString().trim().equals("")){
            newPasswordLayout.setError(getContext().getString(R.string.required_field));
        }else if (confirmPassET.getText().toString().trim().equals("")){
        confirmPassLayout.setError(getContext().getString(R.string.required_field));
    }else if(!newPasswordET.getText().toString().equals(confirmPassET.getText().toString())){
        confirmPassLayout.setError(getContext().getString(R.string.password_derfarnt));
    }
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
        getActivity().onBackPressed();

    }

}
