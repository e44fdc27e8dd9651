/*
 * Handles sign-in: the user enters a username and password, which are sent to
 * AccountViewModel.login once both are non-blank and the device is online. On status 200 the auth
 * header is stored and used to fetch the current user. The user is saved without its password, and
 * the activity is replaced with either the end-user activity or the main activity. Links on the
 * screen lead to registration and password recovery through the account navigation graph.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LoginFragment extends Fragment implements OnBackPressedListener {

    Button loginBtn;
    EditText usernameET,passwordET;
    TextView forgetPassTV;
    TextView registerTV;
    ImageView backImg;
    TextInputLayout userNameInputLayout,passwordInputLayout;
    Utilities utilities;
    /**
     * Receives the "myToken" header string and the current user; it is created in init, before any
     * tap can reach login.
     */
    private MySharedPreference mySharedPreference;
    public LoginFragment() {
        // Required empty public constructor
    }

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
        View  view= inflater.inflate(R.layout.fragment_login, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Taken from the activity's ViewModelProvider, so the same AccountViewModel instance is
        // shared with other fragments hosted by that activity.
        accountViewModel  = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        init(view);
        actions();
        return view;
    }

    private void actions() {
        // As with every click stream here, throttleFirst drops repeat taps within one second, and
        // observeOn brings navigation back to the main thread.
        RxView.clicks(registerTV).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment).navigate(R.id.action_LoginDestination_to_UserTypeDestination);
        });
        RxView.clicks(forgetPassTV).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment).navigate(R.id.action_LoginDestination_to_ForgetPasswordDestination);
        });
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            onBackPressed();
        });

        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            // Activated is only a visual state, so taps still arrive; an inactive tap shows field
            // errors instead.
            if (loginBtn.isActivated()){
                // When offline the tap does nothing and no message is shown.
                if(Utilities.isNetworkConnected(getContext())){
                    login();
                }

            }else {
                findError();
            }
        });

        usernameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing this field's error on each edit removes a stale "required" message
                // while the user types.
                userNameInputLayout.setError(null);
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
                passwordInputLayout.setError(null);
                checkButtonActivate();
            }
        });
    }

     AccountViewModel accountViewModel;
    private void login() {
        utilities.showDialog();
 // collectData reads the current inputs at the moment of the tap; the progress dialog stays up
 // until the observer fires.
 accountViewModel.login(collectData())
                .observe(getViewLifecycleOwner(),response->{
                utilities.dismissDialog();
                if(response.getStatus()== 200){
                    // The stored header is the schema, a space, then the token; schema "X" and
                    // token "abc" give "X abc". The same string is passed straight to
                    // getCurrentUser.
                    mySharedPreference.saveString("myToken",response.getAuthtincationSchema()+" "+response.getToken());

                    getCurrentUser(response.getAuthtincationSchema()+" "+response.getToken());

                }else if(response.getStatus()== 403){
                    // A 403 status shows a fixed Arabic message saying the password or username is
                    // wrong; every other status shows the cannot-connect message.
                    Toast.makeText(getContext(),"كلمة المرور او اسم المستخدم خاطئة ",Toast.LENGTH_SHORT).show();

                }else {
                    Toast.makeText(getContext(),getString(R.string.cannot_connect_server),Toast.LENGTH_SHORT).show();
                }
                });
       }

    /**
     * Holds whichever activity intent getCurrentUser chose for the reply being handled.
     */
    Intent intent;

    private void getCurrentUser(String header) {
        accountViewModel.getCurrentUser(header).observe(getViewLifecycleOwner(),response->{

            if(response.getCode() !=null&& response.getCode()==200){
                // The password is nulled before the user is written to shared preferences, so the
                // stored copy carries no password.
                response.getUser().setPassword(null);
                mySharedPreference.saveUser(AppSharedPrefs.mUser,response.getUser());
            }else {
                // Without the user there is no screen to choose, so the failure is shown here.
                Utilities.doAfterServerError(response.getCode(),getContext());
                return;
            }

            // A user with neither a vendor nor a pharmacy is an end user and goes to
            // EndUserActivity; anyone else goes to MainActivity.
            if (response.getUser().getVendor() == null &&
                    response.getUser().getPharmacy() == null)//END USER
            {
                intent = new Intent(getActivity(), EndUserActivity.class);
            } else{
                intent = new Intent(getActivity(), MainActivity.class);
            }

            // finish() only schedules teardown, so startActivity on the next line still runs. The
            // account screens leave the back stack, and Back from the new activity does not return
            // to login.
            getActivity().finish();
            getActivity().startActivity(intent);
        });
    }

    private UserModel collectData() {
        // Sends the raw, untrimmed text of both fields.
        return new UserModel(usernameET.getText().toString(),passwordET.getText().toString());
    }

    private void checkButtonActivate() {
        // Both fields must contain something other than whitespace before login is activated.
        if (!passwordET.getText().toString().trim().equals("") && !usernameET.getText().toString().trim().equals("")) {
            loginBtn.setActivated(true);

        } else {
            loginBtn.setActivated(false);
        }
    }
    private void findError() {
        // Only the first empty field gets an error, username before password.
        if (usernameET.getText().toString().equals("")){
            userNameInputLayout.setError(getContext().getString(R.string.required_field));
        }else if (passwordET.getText().toString().equals("")){
        passwordInputLayout.setError(getContext().getString(R.string.required_field));
    }
    }



    private void init(View view) {
        initializeComponent(view);
        // Both helpers need a Context, which is available because onCreateView runs after the
        // fragment is attached.
        utilities =new Utilities(getContext());
        mySharedPreference =new MySharedPreference(getContext());
    }

    private void initializeComponent(View view) {
        loginBtn=view.findViewById(R.id.login_btn);
        usernameET=view.findViewById(R.id.username_et);
        passwordET=view.findViewById(R.id.password_et);
        forgetPassTV=view.findViewById(R.id.forget_pass_tv);
        registerTV=view.findViewById(R.id.register_now);
        backImg=view.findViewById(R.id.back_arrow);
        userNameInputLayout=view.findViewById(R.id.username_input);
        passwordInputLayout=view.findViewById(R.id.password_input);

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
