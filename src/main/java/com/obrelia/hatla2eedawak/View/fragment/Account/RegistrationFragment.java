/*
 * Collects the account fields (full name, username, password twice, email, and a phone number with
 * a country picker) and keeps the Next button activated only while every field is non-blank, the
 * two passwords match and the email fits the platform pattern. A click while activated and online
 * copies the fields into the user model and logs in with a guest account to get a token. It then
 * asks the view model whether the username is free, and on success navigates to the next
 * registration step with the user, token and lists in a bundle. A click while not activated shows
 * one error on the first failing field instead. When arguments carry a user that already has a
 * password, the form is refilled from it, and the user is also published through a static in
 * Utilities for the user-type screen.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneComponentsModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RegistrationFragment extends Fragment implements OnBackPressedListener {
    Button nextBtn;
    ImageView backImg;
    Utilities utilities;
    EditText passwordET,emailET,confirmPasswordET,fullNameET,usernameET,phoneET;
    AccountViewModel accountViewModel;
    UserModel mUserModel;
    PhoneComponentsModel phoneComponentsModel;
    CountryCodePicker ccp;
    /**
     * Set to "+20" at start and replaced by the picker listener, but collectData later overwrites
     * it with the typed phone number.
     */
    String countryCode="+20";
    TextInputLayout usernaInputLayout,confirmPaInputLayout,emaiInputLayout,phoneInputLayout,fullNameLayout,passwordInputLayout;
    private List<GovernmentModel> myGovernments = null;
    private List<GovernmentCentersModel> myGovernmentCenters = null;
    /**
     * Holds "Bearer " plus the guest login token once getData succeeds; stays "" until then.
     */
    private String myToken = "" ;
    /**
     * The bundle handed to the next destination: the fragment's own arguments, or a new bundle
     * from init.
     */
    Bundle b ;


    public RegistrationFragment() {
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
        View  view= inflater.inflate(R.layout.fragment_registration, container, false);
        // Pan mode moves the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Scoped to the activity, so the same AccountViewModel instance is shared by fragments
        // hosted in that activity.
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
       // init must run before actions, because actions subscribes to views that init finds; init
       // also runs fillData before any text watcher is attached.
       init(view);
       actions();
       return view ;
    }

    private void actions() {

        // throttleFirst drops further taps within one second, so a double tap does not start two
        // guest logins.
        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {

                    // The activated state is the validity flag kept by checkButtonActivate and set
                    // by fillData.
                    if (nextBtn.isActivated()) {
                        // With no network the click does nothing and shows no message.
                        if (Utilities.isNetworkConnected(getContext())) {
                            // collectData must come first, because checkUserName sends mUserModel.
                            collectData();
                            getData();
                        }

                    } else {

                        findError();
                    }

                });

        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {

                    onBackPressed();

                });


        // Keeps countryCode in the "+NN" form of the picked country.
        ccp.setOnCountryChangeListener(() ->{
                   countryCode= ccp.getSelectedCountryCodeWithPlus() ;

        });
        ccp.registerCarrierNumberEditText(phoneET);
        // skipInitialValue stops the check from running on the text already present when the
        // subscription starts.
        RxTextView.textChanges(fullNameET).skipInitialValue().subscribe(text -> checkButtonActivate());

        // The remaining fields use plain TextWatchers that only recheck validity after each edit.
        usernameET.addTextChangedListener(new TextWatcher() {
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

        passwordET.addTextChangedListener(new TextWatcher() {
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

        confirmPasswordET.addTextChangedListener(new TextWatcher() {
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

        emailET.addTextChangedListener(new TextWatcher() {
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


        phoneET.addTextChangedListener(new TextWatcher() {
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

    private void collectData() {
        // countryCode is reused for the typed number; one leading zero is dropped, so
        // "01012345678" becomes "1012345678", while "0010" becomes "010".
        countryCode=phoneET.getText().toString();
        if(countryCode.startsWith("0"))
        {
            countryCode=countryCode.substring(1);
        }

        // The phone model takes the picker's country name code and dialing code with plus, plus
        // the trimmed local number.
        phoneComponentsModel = new PhoneComponentsModel(ccp.getSelectedCountryNameCode() ,ccp.getSelectedCountryCodeWithPlus() ,
                                                        countryCode);

        mUserModel.setPhone(phoneComponentsModel);
        // Values are stored untrimmed, although checkButtonActivate trims when testing for blanks.
        mUserModel.setEmail(emailET.getText().toString());
        mUserModel.setPassword(passwordET.getText().toString());
        mUserModel.setUserName(usernameET.getText().toString());
        mUserModel.setName(fullNameET.getText().toString());



    }

    private void init(View view) {
        initializeComponents(view);
        utilities = new Utilities(getContext());
        b = getArguments();
        if(b!=null) {
            // When arguments exist they are expected to hold a user under AppParameters.mUser;
            // this is the user the type screen sent on.
            mUserModel = (UserModel) b.getSerializable(AppParameters.mUser);
            // UserTypeFragment reads this static on creation to restore the chosen role when the
            // user goes back, then clears it.
            Utilities.MTempUpUser = mUserModel;
            // A password is present once the model has been through collectData, so a model
            // carrying one refills the form.
            if (mUserModel.getPassword()!=null)
                fillData(mUserModel);

        }else {
            mUserModel=new UserModel();
            // A fresh bundle gives checkUserName somewhere to put the values for the next screen.
            b=new Bundle();
        }


    }

    private void initializeComponents(View view) {
        ccp = view.findViewById(R.id.country_code);
        nextBtn = view.findViewById(R.id.reggister_btn);
        backImg = view.findViewById(R.id.back_arrow);
        usernameET = view.findViewById(R.id.username_et);
        passwordET = view.findViewById(R.id.password_et);
        confirmPasswordET = view.findViewById(R.id.confirm_password_et);
        emailET = view.findViewById(R.id.email_et);
        phoneET = view.findViewById(R.id.phone_et);
        fullNameET = view.findViewById(R.id.fullname_et);
        usernaInputLayout = view.findViewById(R.id.username_input);
        fullNameLayout = view.findViewById(R.id.fullname_input);
        passwordInputLayout = view.findViewById(R.id.pass_input);
        confirmPaInputLayout = view.findViewById(R.id.confirm_pass_input);
        emaiInputLayout = view.findViewById(R.id.email_input);
        phoneInputLayout = view.findViewById(R.id.phone_input);

    }

    /**
     * Errors are cleared first, so any message from findError disappears on the next edit to a
     * field.
     */
    private void checkButtonActivate() {
        fullNameLayout.setError(null);
        usernaInputLayout.setError(null);
        passwordInputLayout.setError(null);
        confirmPaInputLayout.setError(null);
        emaiInputLayout.setError(null);
        phoneInputLayout.setError(null);

        // Each field is trimmed first, so a field of only spaces counts as empty and keeps the
        // button inactive.
        boolean allIsSelected = !passwordET.getText().toString().trim().equals("") && !fullNameET.getText().toString().trim().equals("") && !usernameET.getText().toString().trim().equals("")
                                && !emailET.getText().toString().trim().equals("") && !phoneET.getText().toString().trim().equals("")
                                 && !confirmPasswordET.getText().toString().trim().equals("");

        if (!allIsSelected) {

            nextBtn.setActivated(false);

        }else {
            // Passwords are compared exactly, untrimmed: "abc1" and "abc1 " do not match.
            if (!passwordET.getText().toString().equals(confirmPasswordET.getText().toString())) {
                nextBtn.setActivated(false);


            }else if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()) {
                nextBtn.setActivated(false);


            }else
                nextBtn.setActivated(true);
        }

    }

    /**
     * Checks in a fixed order and sets an error on the first failing field only; the rest stay
     * clear until the next click.
     */
    private void findError() {
        // These required checks compare untrimmed text with "", so a field of only spaces gets no
        // required message here.
        if (fullNameET.getText().toString().equals("")) {
            fullNameLayout.setError(getContext().getString(R.string.required_field));
        }

        else if (usernameET.getText().toString().equals("")) {
            usernaInputLayout.setError(getContext().getString(R.string.required_field));
        }

        else if (passwordET.getText().toString().equals("")) {
            passwordInputLayout.setError(getContext().getString(R.string.required_field));
        }


        else if (confirmPasswordET.getText().toString().equals("")) {
            confirmPaInputLayout.setError(getContext().getString(R.string.required_field));
        }

        else if (emailET.getText().toString().equals("")) {
            emaiInputLayout.setError(getContext().getString(R.string.required_field));
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()) {
            emaiInputLayout.setError(getContext().getString(R.string.valid_email));
        }

        else if (!passwordET.getText().toString().equals(confirmPasswordET.getText().toString())) {
            confirmPaInputLayout.setError(getContext().getString(R.string.password_derfarnt));
        }
        else if (phoneET.getText().toString().equals("")) {
            phoneInputLayout.setError(getContext().getString(R.string.required_field));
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

        // Back is handed to the activity, which pops this destination.
        getActivity().onBackPressed();

    }

    /**
     * Logs in with a fixed guest account only to get a token. On status 200 the dialog shown here
     * is dismissed in checkUserName's callback; any other reply dismisses it here.
     */
    private void getData(){
        utilities.showDialog();
        // Observing with the view lifecycle owner stops callbacks once this fragment's view is
        // destroyed.
        accountViewModel.login(new UserModel("guest", "guest@android")).observe(getViewLifecycleOwner(), apiLoginResponse -> {
            // A null status or any status other than 200 falls through to dismiss the dialog and
            // show the connection toast.
            if(apiLoginResponse.getStatus()!=null)
            {
                if(apiLoginResponse.getStatus()==200)
                {
                    // The token is stored with the "Bearer " prefix and passed straight on to
                    // checkUserName.
                    myToken="Bearer "+apiLoginResponse.getToken();
                    checkUserName(myToken);
                    return;
                }

            }
            utilities.dismissDialog();
            Toast.makeText(getContext(), R.string.cannot_connect_server, Toast.LENGTH_SHORT).show();

        });

    }

    private void checkUserName(String tokan) {
        accountViewModel.checkUserName(tokan,mUserModel).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            // Starts as true, so only a 200 reply with a non-null false body blocks navigation;
            // for example a 500 reply still navigates.
            boolean isUsernameAvailable=true;
            if (response.getCode()!=null)  {
                if(response.getCode()==200)  {
                    if (response.getBody()!=null) {
                        isUsernameAvailable=response.getBody();
                    }
                }

            }

            if (isUsernameAvailable) {
                // This extends the fragment's own argument bundle, or the one made in init when
                // there were no arguments. The governments and centers are passed as they stand,
                // and may be null.
                b.putSerializable(AppParameters.mUser,mUserModel);
                b.putSerializable(AppParameters.mGovernments, (Serializable) myGovernments);
                b.putSerializable(AppParameters.mGovernmentCenters, (Serializable) myGovernmentCenters);
                b.putString(AppParameters.mToken,tokan);

                // Navigation uses the nav host found in the activity by its id, not this
                // fragment's own controller.
                Navigation.findNavController(
                                  getActivity(), R.id.account_nav_host_fragment)
                        .navigate(R.id.action_RegistrationDestination_to_CompleteRegistrationDestination,b);

            }else {

                // Otherwise a long toast with a fixed message is shown and the user stays on this
                // screen.
                Toast.makeText(getContext(), "اسم المستخدم موجود من قبل ", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void getSpinnerData(){
        accountViewModel.getGovernments(myToken).observe(getViewLifecycleOwner(), apiGovernmentsResponse -> {
            if (apiGovernmentsResponse.getStatus()==200) {
                myGovernments=apiGovernmentsResponse.getGovernmentModels();
                getGovernmentCenter(apiGovernmentsResponse.getGovernmentModels().get(0));
            }

        });

    }
    private void getGovernmentCenter( GovernmentModel parentModel){

        accountViewModel.getGovernmentCenters(myToken,parentModel).observe(getViewLifecycleOwner(), response -> {

            if (response.getStatus()==200) {

                myGovernmentCenters = response.getGovernmentCentersModels();

            }

        });


    }


    /**
     * Fills the confirm field with the same password so the two always match, and activates Next
     * directly because no watcher is attached yet.
     */
    private void fillData(UserModel mUserModel) {
        fullNameET.setText(mUserModel.getName());
        usernameET.setText(mUserModel.getUserName());
        passwordET.setText(mUserModel.getPassword());
        confirmPasswordET.setText(mUserModel.getPassword());
        emailET.setText(mUserModel.getEmail());
        // The phone field gets the stored number, which has already lost its leading zero in
        // collectData.
        phoneET.setText(mUserModel.getPhone().getNumber());
        nextBtn.setActivated(true);


    }




}
