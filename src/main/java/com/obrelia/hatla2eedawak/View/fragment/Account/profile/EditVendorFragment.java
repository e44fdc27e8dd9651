/*
 * Edits the name, address, area and up to three extra phones of the user's pharmacy, or of the
 * vendor when the user has no pharmacy. fillData shows the UserModel from the arguments, and then
 * the two spinners load in sequence. getGovernments fills the town spinner and selects the stored
 * town; each town selection then loads that town's centres into the zone spinner, where the stored
 * centre is selected once. save writes the fields back into that same UserModel and posts it as
 * JSON through updateProfile. On 200 it stores the returned user and pops back.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.LocationModel;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneComponentsModel;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentCentersAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Edits what the profile shows of the user's pharmacy or vendor: name, location and extra phones. */
public class EditVendorFragment extends Fragment implements OnBackPressedListener {
    ImageView backImg;
    Button saveBtn;
    EditText nameET, addressET;
    /**
     * These are the three extra phone fields, matched by index to the first three stored phones.
     */
    EditText[] phoneETs;
    TextInputLayout nameLayout, addressLayout;
    Spinner townSpinner, zoneSpinner;
    AccountViewModel accountViewModel;
    MySharedPreference sharedPreference;
    Utilities utilities;
    String token;
    UserModel mUser;
    boolean isPharmacy;
    List<GovernmentModel> governments;
    List<GovernmentCentersModel> centers;
    /**
     * This is the centre that save uses: the stored one at first, then whichever centre the zone
     * spinner last selected.
     */
    GovernmentCentersModel selectedCenter;
    /**
     * Holds the id of the stored centre, kept only until the zone spinner has been set to it once.
     */
    Integer storedCenterId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_vendor, container, false);
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        sharedPreference = new MySharedPreference(getContext());
        token = sharedPreference.getString("myToken");
        utilities = new Utilities(getContext());
        backImg = view.findViewById(R.id.back_img);
        saveBtn = view.findViewById(R.id.save_btn);
        nameET = view.findViewById(R.id.name_et);
        addressET = view.findViewById(R.id.address_et);
        nameLayout = view.findViewById(R.id.name_input);
        addressLayout = view.findViewById(R.id.address_input);
        townSpinner = view.findViewById(R.id.town_spinner);
        zoneSpinner = view.findViewById(R.id.zone_spinner);
        phoneETs = new EditText[]{view.findViewById(R.id.phone_two_et), view.findViewById(R.id.phone_three_et), view.findViewById(R.id.phone_four_et)};
        // The arguments must hold the UserModel under mUser, and that user needs a pharmacy or a
        // vendor, because fillData reads one of them.
        mUser = (UserModel) getArguments().getSerializable(AppParameters.mUser);
        // fillData runs before actions subscribes to the fields, so its setText calls emit nothing
        // to those subscriptions. For that reason fillData calls the check itself at its end.
        fillData();
        actions();
        getGovernments();
        return view;
    }

    private void fillData() {
        // A non-null pharmacy decides the kind for the whole screen. Otherwise every read and
        // write goes to the vendor.
        isPharmacy = mUser.getPharmacy() != null;
        nameLayout.setHint(getString(isPharmacy ? R.string.pharmacy_name : R.string.vendor_name));
        nameET.setText(isPharmacy ? mUser.getPharmacy().getName() : mUser.getVendor().getName());
        LocationModel location = isPharmacy ? mUser.getPharmacy().getLocation() : mUser.getVendor().getLocation();
        if (location != null) {
            addressET.setText(location.getAddressDetails());
            selectedCenter = location.getGovernmentCenter();
            if (selectedCenter != null) storedCenterId = selectedCenter.getId();
        }
        List<PhoneModel> phones = isPharmacy ? mUser.getPharmacy().getPhones() : mUser.getVendor().getVendorPhones();
        // The loop stops at the shorter of the stored list and the three fields. For example, five
        // stored phones fill all three fields, one fills only the first, and a null list leaves
        // all empty.
        for (int i = 0; phones != null && i < phones.size() && i < phoneETs.length; i++)
            phoneETs[i].setText(phones.get(i).getPhoneComponents().getNumber());
        checkButtonActivate();
    }

    private void actions() {
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> onBackPressed());
        RxView.clicks(saveBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            // An inactive button means the name or the address is blank. The name is checked
            // first, so each tap shows at most one error.
            if (saveBtn.isActivated())
                save();
            else if (nameET.getText().toString().trim().isEmpty())
                nameLayout.setError(getString(R.string.required_field));
            else
                addressLayout.setError(getString(R.string.required_field));
        });
        RxTextView.textChanges(nameET).skipInitialValue().subscribe(text -> checkButtonActivate());
        RxTextView.textChanges(addressET).skipInitialValue().subscribe(text -> checkButtonActivate());
        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each town selection loads that town's centres, and this includes the spinner's
                // own selection after a new adapter is set.
                getGovernmentCenters(governments.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the latest centres list, which is the same list the zone spinner's
                // adapter was built from.
                selectedCenter = centers.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void checkButtonActivate() {
        nameLayout.setError(null);
        addressLayout.setError(null);
        // Only the name and address gate saving. The phones and area may stay empty.
        saveBtn.setActivated(!nameET.getText().toString().trim().isEmpty() && !addressET.getText().toString().trim().isEmpty());
    }

    private void getGovernments() {
        accountViewModel.getGovernments(token).observe(getViewLifecycleOwner(), response -> {
            // A non-200 status leaves the town spinner without items, so no centres load and
            // selectedCenter keeps the stored value.
            if (response.getStatus() != 200) return;
            governments = response.getGovernmentModels();
            townSpinner.setAdapter(new GovernmentAdapter(getContext(), 1, governments));
            // Finds the stored centre's town by id. For example, if the stored government has id 7
            // at index 2, index 2 is selected, which in turn loads that town's centres. The loop
            // ends at once when there is no stored centre or town.
            for (int i = 0; selectedCenter != null && selectedCenter.getGovernment() != null && i < governments.size(); i++)
                if (governments.get(i).getId().equals(selectedCenter.getGovernment().getId()))
                    townSpinner.setSelection(i);
        });
    }

    private void getGovernmentCenters(GovernmentModel government) {
        accountViewModel.getGovernmentCenters(token, government).observe(getViewLifecycleOwner(), response -> {
            if (response.getStatus() != 200) return;
            centers = response.getGovernmentCentersModels();
            zoneSpinner.setAdapter(new GovernmentCentersAdapter(getContext(), 1, centers));
            // storedCenterId is cleared on the first match, so later town changes leave the zone
            // at its first entry. Until a match happens, for example after a selection of another
            // town, the id stays set.
            for (int i = 0; storedCenterId != null && i < centers.size(); i++)
                if (storedCenterId.equals(centers.get(i).getId())) {
                    zoneSpinner.setSelection(i);
                    storedCenterId = null;
                }
        });
    }

    private void save() {
        // The address is saved untrimmed, with whichever centre is current, which may be null if
        // none was stored or picked.
        LocationModel location = new LocationModel(addressET.getText().toString(), selectedCenter);
        // Extra phones take the country name and code of the user's own phone, or the fixed "EG"
        // and "+20" when the user has no phone.
        PhoneComponentsModel own = mUser.getPhone() != null ? mUser.getPhone() : new PhoneComponentsModel("EG", "+20", null);
        List<PhoneModel> phones = new ArrayList<>();
        // Blank fields are skipped and the rest are trimmed. For example, "", " 0100 ", "" yields
        // one phone, so clearing a field drops that phone.
        for (EditText phoneET : phoneETs)
            if (!phoneET.getText().toString().trim().isEmpty())
                phones.add(new PhoneModel(own.getCountryName(), own.getCode(), phoneET.getText().toString().trim()));
        if (isPharmacy) {
            mUser.getPharmacy().setName(nameET.getText().toString());
            mUser.getPharmacy().setLocation(location);
            mUser.getPharmacy().setPhones(phones);
        } else {
            mUser.getVendor().setName(nameET.getText().toString());
            mUser.getVendor().setLocation(location);
            mUser.getVendor().setVendorPhones(phones);
        }
        utilities.showDialog();
        // The whole UserModel, already edited above, is sent as JSON with null as the second
        // argument. mUser keeps these edits whatever the reply is.
        accountViewModel.updateProfile(token, null, new Gson().toJson(mUser)).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            // The code is null-checked before unboxing. On 200 the returned user replaces the
            // stored one under AppSharedPrefs.mUser before the screen is left.
            if (response.getCode() != null && response.getCode() == 200) {
                sharedPreference.saveUser(AppSharedPrefs.mUser, response.getUser());
                Navigation.findNavController(getActivity(), R.id.profile_nav_host_fragment).popBackStack();
            } else {
                Utilities.doAfterServerError(response.getCode(), getContext());
            }
        });
    }

    @Override
    public void onBackPressed() {
        getActivity().onBackPressed();
    }
}
