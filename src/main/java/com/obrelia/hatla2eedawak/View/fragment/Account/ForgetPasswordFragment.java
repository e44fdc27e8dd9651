/*
 * Drives the forgotten-password request screen: the user enters a username, and may also pick SMS
 * or email delivery with a phone number or email address. Text watchers and the radio listener
 * keep a delivery flag and the continue button's activated state up to date. A continue tap either
 * shows field errors or sends the username to AccountViewModel.requestForgetPassword. On a
 * successful reply it builds a UserModel and navigates to the verification screen, passing the
 * flag, the user and a not-a-new-account marker in a Bundle.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ForgetPasswordFragment extends Fragment implements OnBackPressedListener {

    CountryCodePicker ccp;
    RadioButton mailRB,smsRB;
    LinearLayout smsLayout;
    ImageView backImageView;
    Button continueBtn;
    EditText phoneET,mailET,usernameET;
    Utilities utilities;
    TextInputLayout phoneLayout,mailLayout,userNameLayout;
    UserModel userModel;
    /**
     * Filled only in the SMS branch of collectData, with the phone number after any leading zero
     * has been removed.
     */
    String phoneOrEmail="";

    /**
     * Obtained with ViewModelProvider(this), so this instance is scoped to this fragment and is
     * not shared with the other account screens.
     */
    private AccountViewModel accountViewModel;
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
        View view=inflater.inflate(R.layout.fragment_forget_password, container, false);
        // Sets pan mode on the host activity's window, so the layout slides up rather than
        // resizing when the keyboard opens; it stays in effect for that window after this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init(view);
        actions();
        return view;
    }

    private String CodeSendMethod="1";

    /**
     * The radio listener and both text watchers all write this flag, so the latest radio change or
     * edit decides its value. It is forwarded to verification as the pin-code delivery method.
     */
    boolean codeSendByPhone =false;
    private void actions() {
        usernameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the username decides whether continue is activated, so each username edit
                // re-evaluates it.
                checkButtonActivate();
            }
        });
        // Shows the phone input when SMS is chosen and the email input otherwise, then
        // re-evaluates the button, which also clears any errors being shown.
        smsRB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                codeSendByPhone =true;
                smsLayout.setVisibility(View.VISIBLE);
                mailLayout.setVisibility(View.GONE);
                }else {
                codeSendByPhone =false;
                smsLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.VISIBLE);
            }
            checkButtonActivate();
        });
        // throttleFirst lets only the first tap in each one-second window through. Its timer emits
        // off the main thread, so observeOn moves handling back to the UI thread.
        RxView.clicks(backImageView).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
           onBackPressed();
        });
        RxView.clicks(continueBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            // Activated is a visual flag, not enabled, so the button still receives taps. An
            // inactive tap shows the field errors instead of sending a request.
            if (continueBtn.isActivated()){
                utilities.showDialog();
                // The dialog opened above is dismissed in the observer. The observer is tied to
                // the view lifecycle, so it stops receiving replies once the view is destroyed.
                accountViewModel.requestForgetPassword(usernameET.getText().toString()).
                        observe(getViewLifecycleOwner(),response -> {
                            utilities.dismissDialog();
                            if(response!=null && response.getCode()!=null){
                                if(response.getCode()==200){
                                    // Success needs HTTP-style code 200, no message and a true
                                    // body; any other 200 reply shows the server's message as a
                                    // toast.
                                    if(response.getMessage()==null&& response.getBody()){

                                        collectData();
                                        Bundle bundle=new Bundle();
                                        // The verification screen receives the delivery flag, the
                                        // UserModel built by collectData, and false for new
                                        // account, which marks this as a password reset.
                                        bundle.putBoolean(AppParameters.mPinCodeMethod, codeSendByPhone);
                                        bundle.putSerializable(AppParameters.mUser,userModel);
                                        bundle.putBoolean(AppParameters.mNewAccount,false);
                                        Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment).navigate(R.id.action_ForgetPasswordDestination_to_VerificationDestination,bundle);

                                    }else {
                                        Toast.makeText(getContext(),response.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    Toast.makeText(getContext(),R.string.cannot_connect_server,Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(getContext(),R.string.cannot_connect_server,Toast.LENGTH_SHORT).show();
                            }

                        });
            }else {
               // Called only when continue is not activated, which in this class means the
               // username is blank.
               findError();
            }

        });

        mailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing an email switches the delivery flag to email even if the SMS radio is
                // still checked.
                codeSendByPhone =false;
                checkButtonActivate();
            }
        });


        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a phone number switches the delivery flag to SMS.
                codeSendByPhone =true;
                checkButtonActivate();
            }
        });

    }

    /**
     * Fills exactly one contact field: the username when it is not blank, otherwise the phone when
     * SMS is checked, otherwise the email. The username's untrimmed text is stored.
     */
    private void collectData() {
        userModel=new UserModel();
        if(!usernameET.getText().toString().trim().isEmpty()){
            userModel.setUserName(usernameET.getText().toString());
        }else
        if(smsRB.isChecked()){
            phoneOrEmail=phoneET.getText().toString();
            // One leading zero is removed, so "0123" becomes "123" before it is combined with the
            // picker's country name and plus-prefixed code.
            if (phoneOrEmail.startsWith("0")) {
                phoneOrEmail = phoneOrEmail.substring(1);
            }
            userModel.setPhone(ccp.getSelectedCountryName(),ccp.getSelectedCountryCodeWithPlus(),phoneOrEmail);
        }else {
            userModel.setEmail(mailET.getText().toString());
        }
    }

    private void init(View view) {
        initializeComponents(view);
        // Email gets focus first, even though the username field is the one that activates
        // continue.
        mailET.requestFocus();

    }

    private void initializeComponents(View view) {
        continueBtn=view.findViewById(R.id.continue_btn);
        ccp=view.findViewById(R.id.country_code);
        mailET=view.findViewById(R.id.email_et);
        mailLayout=view.findViewById(R.id.email_layout);
        mailRB=view.findViewById(R.id.mail_rb);
        smsRB=view.findViewById(R.id.sms_rb);
        phoneET=view.findViewById(R.id.phone_et);
        smsLayout=view.findViewById(R.id.phone_three_layout);
        backImageView=view.findViewById(R.id.back_arrow);
        phoneLayout=view.findViewById(R.id.phone_layout);
        mailLayout=view.findViewById(R.id.email_layout);
        userNameLayout=view.findViewById(R.id.username_input);
        usernameET=view.findViewById(R.id.username_et);

        accountViewModel=new ViewModelProvider(this).get(AccountViewModel.class);
        utilities=new Utilities(getContext());

    }

    /**
     * Clears all three input errors on every check, so an error disappears as soon as the user
     * edits the username or switches delivery.
     */
    private void checkButtonActivate() {
        mailLayout.setError(null);
        phoneLayout.setError(null);
        userNameLayout.setError(null);
        // Whitespace-only input counts as empty because of trim().
        if (!usernameET.getText().toString().trim().isEmpty()) {
            continueBtn.setActivated(true);
        } else {
            continueBtn.setActivated(false);
        }
    }
    /**
     * Shows at most one error, in priority order: a missing username, then the missing phone for
     * SMS, or for email a missing or malformed address.
     */
    private void findError() {
        if (usernameET.getText().toString().trim().isEmpty()) {
            userNameLayout.setError(getContext().getString(R.string.required_field));
        } else if(codeSendByPhone){
            if(phoneET.getText().toString().equals("")){
                phoneLayout.setError(getContext().getString(R.string.required_field));
            }
        }else {
            if (mailET.getText().toString().equals("")) {
                mailLayout.setError(getContext().getString(R.string.required_field));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(mailET.getText().toString()).matches()) {
                // Patterns.EMAIL_ADDRESS is Android's built-in address pattern; text that fails it
                // gets the valid-email message.
                mailLayout.setError(getContext().getString(R.string.valid_email));
            }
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
