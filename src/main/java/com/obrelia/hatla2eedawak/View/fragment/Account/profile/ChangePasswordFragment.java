/*
 * Changes the signed-in user's password. Each of the three fields feeds checkButtonActivate, which
 * clears all errors and activates continue only when the old password is non-empty, the new one is
 * non-blank and the confirmation matches it exactly. A tap on an active button calls
 * changePassword, which reads the stored token and sends the old and new passwords through
 * AccountViewModel.changePass. A tap on an inactive button calls findError instead, which marks
 * the first problem. A 200 reply with body true opens the done screen, other 200 replies flag the
 * old password, and other codes go to Utilities.doAfterServerError.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account.profile;

import android.os.Bundle;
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
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/** The signed-in user's password change: old password, new password twice, then the done screen. */
public class ChangePasswordFragment extends Fragment implements OnBackPressedListener {
    ImageView backImg;
    Button continueBtn;
    EditText oldPassET, newPassET, confirmPassET;
    TextInputLayout oldPassLayout, newPassLayout, confirmPassLayout;
    AccountViewModel accountViewModel;
    Utilities utilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        utilities = new Utilities(getContext());
        backImg = view.findViewById(R.id.back_img);
        continueBtn = view.findViewById(R.id.continue_btn);
        oldPassET = view.findViewById(R.id.old_pass_et);
        newPassET = view.findViewById(R.id.new_pass_et);
        confirmPassET = view.findViewById(R.id.confirm_pass_et);
        oldPassLayout = view.findViewById(R.id.old_pass_layout);
        newPassLayout = view.findViewById(R.id.new_pass_layout);
        confirmPassLayout = view.findViewById(R.id.confirm_pass_layout);
        actions();
        return view;
    }

    private void actions() {
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> onBackPressed());
        // The activated flag is the only gate. It is recomputed on every text change, never at tap
        // time.
        RxView.clicks(continueBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            if (continueBtn.isActivated())
                changePassword();
            else
                findError();
        });
        // There is one subscription per field, all to the same check, so editing any field
        // re-evaluates all three and clears every error.
        for (EditText editText : new EditText[]{oldPassET, newPassET, confirmPassET})
            RxTextView.textChanges(editText).skipInitialValue().subscribe(text -> checkButtonActivate());
    }

    private void checkButtonActivate() {
        oldPassLayout.setError(null);
        newPassLayout.setError(null);
        confirmPassLayout.setError(null);
        // Only the new password is trimmed, and only for the blank test. The equality test is
        // untrimmed, so "abc" and "abc " do not match and the button stays inactive.
        continueBtn.setActivated(!oldPassET.getText().toString().isEmpty() && !newPassET.getText().toString().trim().isEmpty()
                && newPassET.getText().toString().equals(confirmPassET.getText().toString()));
    }

    /**
     * Checks run in the same order as the activation rule and set one error per tap. Reaching the
     * last branch means all fields are filled, so the only cause left is the mismatch.
     */
    private void findError() {
        if (oldPassET.getText().toString().isEmpty())
            oldPassLayout.setError(getString(R.string.required_field));
        else if (newPassET.getText().toString().trim().isEmpty())
            newPassLayout.setError(getString(R.string.required_field));
        else if (confirmPassET.getText().toString().isEmpty())
            confirmPassLayout.setError(getString(R.string.required_field));
        else
            confirmPassLayout.setError(getString(R.string.password_derfarnt));
    }

    private void changePassword() {
        utilities.showDialog();
        // The token is read under the key myToken at tap time and passed unchanged to the view
        // model.
        String token = new MySharedPreference(getContext()).getString("myToken");
        accountViewModel.changePass(token, oldPassET.getText().toString(), newPassET.getText().toString()).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            if (response.getCode() == null || response.getCode() != 200) {
                Utilities.doAfterServerError(response.getCode(), getContext());
            } else if (Boolean.TRUE.equals(response.getBody())) {
                Bundle bundle = new Bundle();
                // On success the done screen opens through the profile nav host, with 3 under
                // mDone as its only argument.
                bundle.putInt(AppParameters.mDone, 3);
                Navigation.findNavController(getActivity(), R.id.profile_nav_host_fragment)
                        .navigate(R.id.action_changePassDestination_to_doneFragment, bundle);
            } else {
                // A 200 reply with a non-true body counts as a refused change. The server's
                // message is shown on the old password field, or the stock wrong-old-password text
                // when the reply has no message.
                oldPassLayout.setError(response.getMessage() != null ? response.getMessage() : getString(R.string.wrong_old_password));
            }
        });
    }

    @Override
    public void onBackPressed() {
        getActivity().onBackPressed();
    }
}
