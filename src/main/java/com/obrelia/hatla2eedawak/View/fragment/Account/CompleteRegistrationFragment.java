/*
 * Collects the last sign-up fields for the user passed in the arguments, writes them into that
 * user model, submits it through AccountViewModel, and on success navigates to the done
 * destination. init reads the user, token and optional government list, and fetches governments
 * when none were passed. Picking a government loads its centers into the zone spinner, and picking
 * a center sets selectedCenter. checkButtonActivate runs on every text change and selection, and a
 * finish tap either submits or, when the button is not activated, shows the first missing field
 * through findError.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.LocationModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentCentersAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Last registration step: the pharmacy's or vendor's name (hidden for a patient) and the location,
 * then the sign-up and the done screen.
 */
public class CompleteRegistrationFragment extends Fragment implements OnBackPressedListener {
    Button finishBtn;
    ImageView backImg;
    EditText nameET, addressET;
    TextInputLayout nameLayout, addressLayout;
    Spinner townSpinner, zoneSpinner;
    Utilities utilities;
    AccountViewModel accountViewModel;
    UserModel mUser;
    String mToken;
    List<GovernmentModel> governments;
    List<GovernmentCentersModel> governmentCenters;
    GovernmentCentersModel selectedCenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_registration, container, false);
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Scoped to the host activity, so the same AccountViewModel instance is shared with other
        // fragments of that activity.
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        init(view);
        actions();
        return view;
    }

    private void init(View view) {
        finishBtn = view.findViewById(R.id.finish_btn);
        backImg = view.findViewById(R.id.back_arrow);
        nameET = view.findViewById(R.id.vendor_name_et);
        addressET = view.findViewById(R.id.address_et);
        nameLayout = view.findViewById(R.id.vendor_name_input);
        addressLayout = view.findViewById(R.id.address_input);
        townSpinner = view.findViewById(R.id.town_spinner);
        zoneSpinner = view.findViewById(R.id.zone_spinner);
        utilities = new Utilities(getContext());
        // The arguments must be present and hold a user, because the user is dereferenced straight
        // after.
        Bundle b = getArguments();
        mUser = (UserModel) b.getSerializable(AppParameters.mUser);
        mToken = b.getString(AppParameters.mToken);
        governments = (List<GovernmentModel>) b.getSerializable(AppParameters.mGovernments);
        // The hint is chosen vendor first, then pharmacy. A patient gets the name field hidden,
        // which also drops it from the checks in checkButtonActivate and findError, since both
        // test for GONE.
        if (mUser.getVendor() != null)
            nameLayout.setHint(getString(R.string.vendor_name));
        else if (mUser.getPharmacy() != null)
            nameLayout.setHint(getString(R.string.pharmacy_name));
        else
            nameLayout.setVisibility(View.GONE);
        if (governments == null)
            getGovernments();
        else
            showGovernments();
    }

    private void actions() {
        // Validity is kept in the activated state, not in enabled, so the button still receives
        // taps and an invalid tap can report its error.
        RxView.clicks(finishBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            if (finishBtn.isActivated()) {
                collectData();
                signUp();
            } else {
                findError();
            }
        });
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> onBackPressed());
        // skipInitialValue stops the subscription from running the check at once with the current
        // empty text.
        RxTextView.textChanges(nameET).skipInitialValue().subscribe(text -> checkButtonActivate());
        RxTextView.textChanges(addressET).skipInitialValue().subscribe(text -> checkButtonActivate());
        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes governments directly, which holds because the spinner
                // adapter is built from that same list.
                getGovernmentCenters(governments.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCenter = governmentCenters.get(position);
                checkButtonActivate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void getGovernments() {
        utilities.showDialog();
        // Observed with the view lifecycle owner, so the callback stops when this fragment's view
        // is destroyed.
        accountViewModel.getGovernments(mToken).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            if (response.getStatus() == 200) {
                governments = response.getGovernmentModels();
                showGovernments();
            } else {
                Toast.makeText(getContext(), R.string.cannot_connect_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showGovernments() {
        townSpinner.setAdapter(new GovernmentAdapter(getContext(), 1, governments));
    }

    private void getGovernmentCenters(GovernmentModel government) {
        // The old center is cleared and the button re-checked before the new list arrives, so a
        // center from the previous government cannot be submitted.
        selectedCenter = null;
        checkButtonActivate();
        accountViewModel.getGovernmentCenters(mToken, government).observe(getViewLifecycleOwner(), response -> {
            if (response.getStatus() == 200) {
                governmentCenters = response.getGovernmentCentersModels();
                zoneSpinner.setAdapter(new GovernmentCentersAdapter(getContext(), 1, governmentCenters));
            }
        });
    }

    private void checkButtonActivate() {
        nameLayout.setError(null);
        addressLayout.setError(null);
        // For example, a patient with a non-blank address and a chosen center is valid. A pharmacy
        // user with a blank name is not, whatever the other fields hold.
        finishBtn.setActivated((nameLayout.getVisibility() == View.GONE || !nameET.getText().toString().trim().isEmpty())
                && !addressET.getText().toString().trim().isEmpty() && selectedCenter != null);
    }

    private void findError() {
        // Reports only the first gap, in the order name, then address, then center. A missing
        // center gets a toast because a spinner has no error slot.
        if (nameLayout.getVisibility() != View.GONE && nameET.getText().toString().trim().isEmpty())
            nameLayout.setError(getString(R.string.required_field));
        else if (addressET.getText().toString().trim().isEmpty())
            addressLayout.setError(getString(R.string.required_field));
        else if (selectedCenter == null)
            Toast.makeText(getContext(), R.string.required_field, Toast.LENGTH_SHORT).show();
    }

    private void collectData() {
        LocationModel location = new LocationModel(addressET.getText().toString(), selectedCenter);
        // The location goes to the pharmacy, else the vendor, else the user itself for a patient,
        // together with the typed name for the first two.
        if (mUser.getPharmacy() != null) {
            mUser.getPharmacy().setName(nameET.getText().toString());
            mUser.getPharmacy().setLocation(location);
        } else if (mUser.getVendor() != null) {
            mUser.getVendor().setName(nameET.getText().toString());
            mUser.getVendor().setLocation(location);
        } else {
            mUser.setLocation(location);
        }
    }

    private void signUp() {
        utilities.showDialog();
        accountViewModel.singUp(mUser).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            // The status is checked for null before comparing it to 200.
            if (response.getStatus() != null && response.getStatus() == 200) {
                // After a successful sign-up, the static Utilities.MTempUpUser is cleared.
                Utilities.MTempUpUser = null;
                Bundle bundle = new Bundle();
                // The done destination receives the flag value 1 and the completed user.
                bundle.putInt(AppParameters.mDone, 1);
                bundle.putSerializable(AppParameters.mUser, mUser);
                Navigation.findNavController(getActivity(), R.id.account_nav_host_fragment)
                        .navigate(R.id.action_CompleteRegistrationDestination_to_DoneDestination, bundle);
            } else {
                Toast.makeText(getContext(), R.string.cannot_connect_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When this runs from the host's back handling, the host's forwarding flag is set, so this
        // call takes the default back path instead of calling this method again.
        getActivity().onBackPressed();
    }
}
