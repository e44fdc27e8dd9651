/*
 * Lets the user pick one Excel spreadsheet, tie it to a vendor and send it to the server through
 * uploadFileViewModel. The vendor is either chosen from a server list, or typed in as a new vendor
 * with a phone, government and center; a new vendor is saved first and then the file is uploaded.
 * Users whose first role has id 3 skip vendor choice entirely. Each input change calls
 * checkButtonActivate, which marks the upload button activated from the shared fields
 * uploadedFile, the selected models and isVendorUser. Spinner positions index straight into the
 * vendor, government and center lists, so each list field must be the list its adapter holds.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.LocationModel;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.UriUtils;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentCentersAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.VendorAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search.uploadFileViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadFileSecondFragment extends Fragment implements OnBackPressedListener {
    Bundle args;
    ImageView message_img, vendor_img, profile_img, backImg;
    LottieAnimationView lottieAnimationView;
    LinearLayout uploadFileLayout, fileDataLayout, vendorDataLayout, doneLottieLayout, selectVendorLayout;
    Spinner townSpinner, zoneSpinner, vendorsSpinner;
    EditText vendorNameEditText, phoneET;
    Button addNewVendorBtn, uploadFileBtn;
    UploadFileProcessFragment dialogFragment;
    VendorAdapter vendorAdapter;
    private Animation slideDownAnimation, slideUpAnimation;
    private MySharedPreference myShared;
    /**
     * Both selectFile and openFile use this request code, so onActivityResult handles a pick from
     * either launcher the same way.
     */
    private int REQUEST_CODE_DOC = 234;
    private ArrayList<Uri> docPaths;
    GovernmentAdapter governmentAdapter;
    GovernmentCentersAdapter governmentCentersAdapter;
    List<GovernmentModel> governmentModels;
    List<GovernmentCentersModel> governmentCentersModels;
    GovernmentModel selectedGovernmentModel;
    GovernmentCentersModel selectedGovernmentCentersModel;
    Utilities utilities;
    String token;
    TextView fileNameTV, fileSizeTV;
    List<VendorModel> vendorModels;
    VendorModel selectedVendorModel;
    CountryCodePicker ccp;
    private Uri fileUri;
    private File selectedFile;
    private Uri fileUrl;
    uploadFileViewModel uploadFileViewModel;
    /**
     * Null means no file is chosen, which checkButtonActivate, findError and onBackPressed each
     * test first; restartView sets it back to null after a successful upload.
     */
    private MultipartBody.Part uploadedFile = null;
    TextInputLayout phoneTextInputLayout, vendorNameTextInputLayout;
    /**
     * Set once in init from the stored user; when true, the vendor picker stays hidden and a
     * chosen file alone is enough to activate the upload button.
     */
    private boolean isVendorUser = false;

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
        View view = inflater.inflate(R.layout.fragment_upload_file_second, container, false);
        // init must run before the back callback is registered, because onBackPressed reads the
        // layouts and flags that init fills in.
        init(view);
        // Routes the system back button into onBackPressed for as long as this view lives.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        // Bound to the view lifecycle owner, so the callback is dropped when the view is destroyed
        // and does not pile up if the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        return view;
    }

    private void init(View view) {
        initializeComponents(view);
        vendor_img.setVisibility(View.GONE);
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

        token = new MySharedPreference(getContext()).getString("myToken");
        // Scoped to the hosting activity, so the view model outlives this fragment's view and is
        // shared with other fragments of that activity that ask for the same class.
        uploadFileViewModel = new ViewModelProvider(getActivity()).get(uploadFileViewModel.class);
        dialogFragment = new UploadFileProcessFragment();
        // Not cancelable, so the progress dialog closes only from the response handler in
        // uploadFileToServer.
        dialogFragment.setCancelable(false);

        // When args carry both lists, the government request below is skipped; if either list is
        // missing, a fresh request replaces both.
        if (args != null) {
            governmentModels = (List<GovernmentModel>) args.getSerializable(AppParameters.mGovernments);
            governmentCentersModels = (List<GovernmentCentersModel>) args.getSerializable(AppParameters.mGovernmentCenters);
        }
        utilities = new Utilities(getContext());
        // Vendors are only requested when online; offline, the vendor spinner gets no adapter and
        // vendorModels stays null.
        if (Utilities.isNetworkConnected(getContext()))
            getVendorsFromServer();
        if (governmentModels == null || governmentCentersModels == null)
            getGovernmentSpinnerData();

        myShared = new MySharedPreference(getContext());
        selectedFile = null;
        fileUri = null;
        fileUrl = null;
        UserModel userModel = myShared.getUser(AppSharedPrefs.mUser);
        // Each link of the chain is null-checked, so a user without roles falls through as a
        // non-vendor; only a first role whose id equals 3 sets the flag.
        if (userModel != null && userModel.getUserRoles() != null && userModel.getUserRoles().size() > 0 &&
                userModel.getUserRoles().get(0).getRole() != null &&
                userModel.getUserRoles().get(0).getRole().getId() != null &&
                userModel.getUserRoles().get(0).getRole().getId() == 3)
            isVendorUser = true;
        if (isVendorUser) {
            selectVendorLayout.setVisibility(View.GONE);
            // A vendor user uploads with this null vendor id, which uploadFileToServer passes on
            // unchanged.
            selectedVendorModel = new VendorModel();
            selectedVendorModel.setId(null);
            vendor_img.setVisibility(View.VISIBLE);
        } else selectVendorLayout.setVisibility(View.VISIBLE);
        actions();
    }

    /**
     * Requests vendors with an empty SearchBodyModel. A missing or non-200 code still calls
     * fillVendorsSpinner with null, so a failed request yields a spinner holding only its
     * placeholder.
     */
    private void getVendorsFromServer() {
        utilities.showDialog();
        uploadFileViewModel.getPrivateVendors(token, new SearchBodyModel()).observe(getViewLifecycleOwner(), vendorResponse -> {
            utilities.dismissDialog();
            if (vendorResponse.getCode() != null) {
                if (vendorResponse.getCode() == 200) {
                    fillVendorsSpinner(vendorResponse.getVendors());
                } else {
                    fillVendorsSpinner(null);
                }
            } else {
                fillVendorsSpinner(null);
            }
        });
    }

    private void initializeComponents(View view) {
        backImg = view.findViewById(R.id.back_img);
        message_img = view.findViewById(R.id.mail_img);
        profile_img = view.findViewById(R.id.profile_img);
        vendor_img = view.findViewById(R.id.vendor_img);
        vendorNameTextInputLayout = view.findViewById(R.id.vendor_text_layout);
        phoneTextInputLayout = view.findViewById(R.id.phone_input);
        lottieAnimationView = view.findViewById(R.id.lotie);
        doneLottieLayout = view.findViewById(R.id.done_layout);
        townSpinner = view.findViewById(R.id.town_spinner);
        zoneSpinner = view.findViewById(R.id.zone_spinner);
        vendorsSpinner = view.findViewById(R.id.vendor_spinner);
        uploadFileLayout = view.findViewById(R.id.upload_file_layout);
        fileDataLayout = view.findViewById(R.id.file_data_layout);
        vendorDataLayout = view.findViewById(R.id.vendor_data_layout);
        selectVendorLayout = view.findViewById(R.id.select_vendor_layout);
        vendorNameEditText = view.findViewById(R.id.vendor_name_et);
        phoneET = view.findViewById(R.id.phone_et);
        ccp = view.findViewById(R.id.country_code);
        addNewVendorBtn = view.findViewById(R.id.add_vendor_btn);
        uploadFileBtn = view.findViewById(R.id.upload_file_btn);
        fileNameTV = view.findViewById(R.id.file_name_tv);
        fileSizeTV = view.findViewById(R.id.file_size_tv);
    }
    /**
     * Wires every control. Clicks pass through throttleFirst, which lets the first click through
     * and drops the rest within the window (one second, or three for the file areas), so a double
     * tap does not open two pickers or send two requests.
     */
    private void actions() {
        RxView.clicks(addNewVendorBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
           checkButtonActivate();
            // Swaps the vendor picker for the new-vendor form; onBackPressed reverses this swap
            // for non-vendor users.
            selectVendorLayout.setVisibility(View.GONE);
            vendorDataLayout.setVisibility(View.VISIBLE);
            vendorDataLayout.startAnimation(slideDownAnimation);
        });
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            // Back then re-checks the button, since leaving the form changes which branch of
            // checkButtonActivate applies.
            onBackPressed();
            checkButtonActivate();
        });

        // Both the empty upload area and the chosen-file summary open the picker, so tapping the
        // summary replaces the chosen file.
        RxView.clicks(uploadFileLayout).throttleFirst(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            openFile();
        });
        RxView.clicks(fileDataLayout).throttleFirst(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            openFile();
        });
        RxView.clicks(profile_img).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            getActivity().startActivity(new Intent(getActivity(), ProfileActivity.class));
        });
        // The activated state, not enabled, marks readiness, so an inactive button still gets
        // clicks and runs findError to report what is missing. When activated, a visible
        // new-vendor form means the vendor is saved first, and saveVendor uploads on success.
        // Offline clicks do nothing.
        RxView.clicks(uploadFileBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
            if (Utilities.isNetworkConnected(getContext())) {
                if (uploadFileBtn.isActivated()) {
                    if (vendorDataLayout.getVisibility() != View.VISIBLE)
                        uploadFileToServer();
                    else
                        saveVendor();
                } else
                    findError();
            }
        });

        vendorsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Positions map straight into vendorModels because fillVendorsSpinner put its
                // placeholder at index 0 of the same list it gave the adapter.
                selectedVendorModel = vendorModels.get(pos);
                checkButtonActivate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Picking a government reloads the center list for it.
                // selectedGovernmentCentersModel keeps its old value until the zone spinner
                // reports a selection from the new list.
                selectedGovernmentModel = governmentModels.get(pos);
                getGovernmentCentersSpinnerData(selectedGovernmentModel);
                checkButtonActivate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedGovernmentCentersModel = governmentCentersModels.get(pos);
                checkButtonActivate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both text watchers only re-run checkButtonActivate, which also clears any required-field
        // error shown by findError as soon as the user edits.
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkButtonActivate();
            }
        });
        vendorNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkButtonActivate();
            }
        });
    }

    /**
     * Launches the file picker library's activity for a single non-empty file with the xlsx
     * suffix. Images, audio, video and capture are turned off and permission checking is on. The
     * result arrives in onActivityResult under the shared request code.
     */
    private void selectFile() {
        Intent intent = new Intent(getActivity(), FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.CONFIGS, new Configurations.Builder()
                .setCheckPermission(true)
                .setShowImages(false)
                .setShowFiles(true)
                .setShowAudios(false)
                .setShowVideos(false)
                .enableImageCapture(false)
                .setMaxSelection(1)
                .setSkipZeroSizeFiles(true)
                .setSuffixes("xlsx")
                .build());
        startActivityForResult(intent, REQUEST_CODE_DOC);
    }

    /**
     * Asks any app that can serve content for a file of either Excel MIME type, through a system
     * chooser.
     */
    public void openFile() {// Choose only files in the list
        String[] mimetypes = {
                "application/vnd.ms-excel",//xls
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",//xlsx
        };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With two types, the intent type is the wildcard and the real list goes in
            // EXTRA_MIME_TYPES, which pickers use to narrow the choice; a single type would be set
            // directly.
            intent.setType(mimetypes.length == 1 ? mimetypes[0] : "*/*");
            if (mimetypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            }
        } else {
            // Older versions get the types joined with "|", and the trailing separator is cut off,
            // so types a and b give "a|b|" and then "a|b".
            String mimeTypes = "";
            for (String mimeType : mimetypes) {
                mimeTypes += mimeType + "|";
            }
            intent.setType(mimeTypes.substring(0, mimeTypes.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), REQUEST_CODE_DOC);
    }

    /**
     * Shows the blocking progress dialog, then uploads the held part with the selected vendor's
     * id. Any code other than 200 shows the server message if there is one; otherwise codes 400,
     * 600, 601 and 602 show the connection message, and anything else shows a generic toast.
     */
    private void uploadFileToServer() {
        dialogFragment.show(getActivity().getSupportFragmentManager(), "sometag");
        uploadFileViewModel.uploadFile(token, uploadedFile, selectedVendorModel.getId()).observe(getViewLifecycleOwner(), uploadFileResponse -> {
            dialogFragment.dismiss();
            if (uploadFileResponse.getCode() != null) {
                switch (uploadFileResponse.getCode()) {
                    case 200:
                        doneLottieLayout.setVisibility(View.VISIBLE);
                        lottieAnimationView.playAnimation();
                        // The done animation plays for 3000 ms before the form is reset, so the
                        // success state is visible before restartView clears it.
                        new Handler().postDelayed(() -> {
                            doneLottieLayout.setVisibility(View.GONE);
                            lottieAnimationView.pauseAnimation();
                            restartView();
                        }, 3000);
                        break;
                    default:
                        if (uploadFileResponse.getMessage() != null) {
                            Toast.makeText(getContext(), uploadFileResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.e("upload file error", uploadFileResponse.getMessage());
                        } else if (uploadFileResponse.getCode() == 400 || uploadFileResponse.getCode() == 600
                                || uploadFileResponse.getCode() == 601 || uploadFileResponse.getCode() == 602)
                            Toast.makeText(getContext(), getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Returns to the empty state: no file, button inactive and new-vendor form hidden. Non-vendor
     * users also get the picker back, with the spinner on position 0, the placeholder.
     */
    private void restartView() {
        uploadedFile = null;
        uploadFileLayout.setVisibility(View.VISIBLE);
        fileDataLayout.setVisibility(View.GONE);
        uploadFileBtn.setActivated(false);
        vendorDataLayout.setVisibility(View.GONE);
        if (isVendorUser)
            selectVendorLayout.setVisibility(View.GONE);
        else {
            selectVendorLayout.setVisibility(View.VISIBLE);
            fileNameTV.setText("");
            phoneET.setText("");
            // reset the selection without clearing the id of a vendor that is still in the spinner list
            selectedVendorModel = new VendorModel();
            selectedVendorModel.setId(null);
            vendorsSpinner.setSelection(0);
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

    /**
     * Order matters here. No file turns the button off, and a vendor user with a file turns it on.
     * With the new-vendor form visible, it needs a non-blank name and phone plus a selected
     * government and center whose ids are non-null and non-zero, so the placeholder government
     * with id 0 keeps it off. Otherwise the selected vendor needs a non-null id.
     */
    private void checkButtonActivate() {
        // Errors set by findError are cleared at each check, so they show only until the next edit
        // or selection.
        vendorNameTextInputLayout.setError(null);
        phoneTextInputLayout.setError(null);
        if (uploadedFile == null)
            uploadFileBtn.setActivated(false);
        else if (isVendorUser)
            uploadFileBtn.setActivated(true);
        else if (vendorDataLayout.getVisibility() == View.VISIBLE) {
            if (vendorNameEditText.getText().toString().trim().equals("") || phoneET.getText().toString().trim().equals("")) {
                uploadFileBtn.setActivated(false);
            } else if (selectedGovernmentModel != null) {
                if (selectedGovernmentModel != null) {
                    if (selectedGovernmentCentersModel != null) {
                        if (selectedGovernmentCentersModel.getId() == null || selectedGovernmentModel.getId() == null)
                            uploadFileBtn.setActivated(false);
                        else if (selectedGovernmentCentersModel.getId() == 0 || selectedGovernmentModel.getId() == 0)
                            uploadFileBtn.setActivated(false);
                        else
                            uploadFileBtn.setActivated(true);
                    } else uploadFileBtn.setActivated(false);
                } else uploadFileBtn.setActivated(false);
            } else uploadFileBtn.setActivated(false);
        } else {
            if (selectedVendorModel == null)
                uploadFileBtn.setActivated(false);
            else if (selectedVendorModel.getId() == null)
                uploadFileBtn.setActivated(false);
            else {
                uploadFileBtn.setActivated(true);
            }
        }
    }

    /**
     * Reports the first missing input: the file; then, in the new-vendor form, name, phone,
     * government and center (null or id 0); otherwise a vendor-pick toast. An error on a text
     * field is set on its input layout, and the rest are toasts.
     */
    private void findError() {
        if (uploadedFile == null) {
            Toast.makeText(getContext(), "يرجى اختيار الملف ", Toast.LENGTH_SHORT).show();
        } else if (vendorDataLayout.getVisibility() == View.VISIBLE) {
            if (vendorNameEditText.getText().toString().equals(""))
                vendorNameTextInputLayout.setError(getContext().getString(R.string.required_field));
            else if (phoneET.getText().toString().equals(""))
                phoneTextInputLayout.setError(getContext().getString(R.string.required_field));
            else if (selectedGovernmentModel == null)
                Toast.makeText(getContext(), getContext().getString(R.string.select_gonernment), Toast.LENGTH_SHORT).show();
            else if (selectedGovernmentModel == null)
                Toast.makeText(getContext(), getContext().getString(R.string.select_gonernment), Toast.LENGTH_SHORT).show();
            else if (selectedGovernmentCentersModel == null)
                Toast.makeText(getContext(), getContext().getString(R.string.select_gonernment_center), Toast.LENGTH_SHORT).show();
            else if (selectedGovernmentModel.getId() == 0)
                Toast.makeText(getContext(), getContext().getString(R.string.select_gonernment), Toast.LENGTH_SHORT).show();
            else if (selectedGovernmentCentersModel.getId() == 0)
                Toast.makeText(getContext(), getContext().getString(R.string.select_gonernment_center), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "يرجى اختيار المخزن / المورد ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches governments. On status 200 it fills the town spinner and loads centers for the first
     * entry; other statuses only close the progress dialog and leave the spinners as they were.
     */
    private void getGovernmentSpinnerData() {
        utilities.showDialog();
        uploadFileViewModel.getGovernments(token).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            if (response.getStatus() == 200) {
                governmentModels = response.getGovernmentModels();
                fillGovernmentSpinner(response.getGovernmentModels());
                // Reads the field, which fillGovernmentSpinner has just set to a list of at least
                // one entry, so get(0) holds even for an empty response; centers are then
                // requested for the id-0 placeholder.
                getGovernmentCentersSpinnerData(governmentModels.get(0));
            }
        });
    }

    /**
     * Loads centers for the given government and refills the zone spinner on status 200.
     * fillGovernmentCenterSpinner then overwrites the field with the list given to the adapter,
     * which differs from the response when the response list is null.
     */
    private void getGovernmentCentersSpinnerData(GovernmentModel governmentModel) {
        utilities.showDialog();
        uploadFileViewModel.getGovernmentCenters(token, governmentModel).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            if (response.getStatus() == 200) {
                governmentCentersModels = response.getGovernmentCentersModels();
                fillGovernmentCenterSpinner(response.getGovernmentCentersModels());
            }
        });
    }

    /**
     * A null list becomes an empty one. The placeholder is inserted at index 0 of the same list
     * object, so the caller's list changes too; three vendors from the server give four spinner
     * rows.
     */
    private void fillVendorsSpinner(List<VendorModel> vendorModels) {
        if (vendorModels == null) {
            vendorModels = new ArrayList<>();
        }
        vendorModels.add(0, new VendorModel("select"));
        this.vendorModels = vendorModels;
        vendorAdapter = new VendorAdapter(getContext(), 1, vendorModels);
        vendorsSpinner.setAdapter(vendorAdapter);
    }
    /**
     * A null or empty list becomes a single entry with id 0, which checkButtonActivate and
     * findError treat as nothing selected. The first entry is preselected before the adapter is set.
     */
    private void fillGovernmentSpinner(List<GovernmentModel> governmentModels) {
        if (governmentModels == null || governmentModels.size() == 0) {
            governmentModels = new ArrayList<>();
            governmentModels.add(new GovernmentModel(0, "لا توجد مناطق"));
        }
        this.governmentModels = governmentModels;
        governmentAdapter = new GovernmentAdapter(getContext(), 1, governmentModels);
        if (governmentModels.size() > 0)
            selectedGovernmentModel = governmentModels.get(0);
        townSpinner.setAdapter(governmentAdapter);
    }

    /**
     * A null list gets four fixed entries with ids 1, 1, 2 and 2, and an empty one gets a single
     * entry with id 0, which checkButtonActivate rejects. Either way, the field ends up pointing
     * at the list the adapter shows.
     */
    private void fillGovernmentCenterSpinner(List<GovernmentCentersModel> governmentCentersModels) {
         if (governmentCentersModels == null) {
             governmentCentersModels = new ArrayList<>();
            governmentCentersModels.add(new GovernmentCentersModel(1, "مدينه نصر"));
            governmentCentersModels.add(new GovernmentCentersModel(1, "التجمع"));
             governmentCentersModels.add(new GovernmentCentersModel(2, "الدقى"));
             governmentCentersModels.add(new GovernmentCentersModel(2, "البحوث"));
           this.governmentCentersModels = governmentCentersModels;
        }
        else if (governmentCentersModels.size() == 0 ) {
            governmentCentersModels.add(new GovernmentCentersModel(0, "لا توجد مناطق "));
        }
        this.governmentCentersModels = governmentCentersModels;
        governmentCentersAdapter = new GovernmentCentersAdapter(getContext(), 1, governmentCentersModels);
        zoneSpinner.setAdapter(governmentCentersAdapter);
    }

    /**
     * Sends the vendor built by collectVendor. On code 200 with a vendor in the body, that vendor
     * becomes the selection and the upload starts at once. A 200 without a vendor only closes the
     * dialog, and any other code shows the connection toast.
     */
    private void saveVendor() {
        utilities.showDialog();
        uploadFileViewModel.saveVendor(token, collectVendor()).observe(getViewLifecycleOwner(), response -> {
            utilities.dismissDialog();
            if (response.getCode() == 200) {
                if (response.getVendor() != null) {
                    selectedVendorModel = response.getVendor();
                    uploadFileToServer();
                }
            } else
                Toast.makeText(getContext(), getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The center is read by the zone spinner position, so governmentCentersModels must be the same
     * list the zone adapter holds. Only the center's id is sent, in a copy, so the spinner keeps its
     * name.
     */
    private VendorModel collectVendor() {
         LocationModel locationModel = new LocationModel();
         locationModel.setGovernmentCenter(new GovernmentCentersModel(governmentCentersModels.get( zoneSpinner.getSelectedItemPosition()).getId(), null));
         List<PhoneModel>phoneModels = new ArrayList<>();
         // The single phone entry takes the picker's country name and code with a plus sign, and
         // the phone text as typed.
         phoneModels.add(new PhoneModel(ccp.getSelectedCountryName(),
                 ccp.getDefaultCountryCodeWithPlus() , phoneET.getText().toString()));
        VendorModel vendorModel = new VendorModel();
        vendorModel.setName(vendorNameEditText.getText().toString());
        vendorModel.setVendorPhones(phoneModels);
         vendorModel.setLocation(locationModel);
        return vendorModel;
    }

    /**
     * Runs for every result, but the nested checks accept only REQUEST_CODE_DOC with RESULT_OK.
     * The path comes from UriUtils.getPath, or from getRealPathFromURI_API19 when that gives null.
     * It must name an existing non-empty file before the summary is shown and the part is built.
     * Each failure shows a long toast and leaves the previous uploadedFile in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DOC)
            if (resultCode != Activity.RESULT_CANCELED)
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = data == null ? null : data.getData();
                    String filePath = uri == null ? null : UriUtils.getPath(getContext(), uri);
                    if(filePath == null && uri != null)
                        filePath = utilities.getRealPathFromURI_API19(getContext(), uri);
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            if (file.length() > 0) {
                                uploadFileLayout.setVisibility(View.GONE);
                                fileDataLayout.setVisibility(View.VISIBLE);
                                fileDataLayout.startAnimation(slideDownAnimation);
                                fileNameTV.setText(file.getName());
                                // Size is shown in whole kilobytes by integer division: 2,560
                                // bytes shows "2 KB ", and anything under 1,024 bytes shows "0 KB
                                // ".
                                fileSizeTV.setText(String.valueOf(file.length() / 1024)+ " KB ");
                                uploadedFile = createFileUploaded(file);
                            } else
                                Toast.makeText(getContext(), "لم يتم تحميل املف", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getContext(), "لم يتم تحميل املف", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getContext(), "لم يتم اختيار  املف", Toast.LENGTH_LONG).show();
                }
        // Runs after uploadedFile is assigned, so the button reflects the new file. It also runs
        // for cancelled or other results, where it only re-checks the unchanged state.
        checkButtonActivate();
        fileUrl = null;
    }

    /**
     * Wraps the file as form field "file" with media type multipart/form-data; a null file gives a
     * null part.
     */
    private MultipartBody.Part createFileUploaded(File file) {
        // the server receives the file under a fixed name
        MultipartBody.Part body = file != null ? MultipartBody.Part.
                createFormData("file", "phar.xlsx",
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)) : null;
        checkButtonActivate();
        return body;
    }

    /**
     * Static, so it takes the activity it needs both for the dialog and for the nav controller.
     * Yes navigates with the action to UploadFileFirst and closes the dialog, dropping whatever
     * was entered; cancel only closes it. Back or touching outside also closes it, since it is
     * cancelable.
     */
    public static void showDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_custom);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout yesLayout = dialog.findViewById(R.id.yes);
        LinearLayout cancelLayout = dialog.findViewById(R.id.cancel);
        TextView msg = dialog.findViewById(R.id.msg);
        TextView details = dialog.findViewById(R.id.details);
        details.setVisibility(View.VISIBLE);
        msg.setText("هل متأكد من مغادرة هذة الصفحة ؟");
        details.setText("سوف تفقد البيانات التى تم ادخالها");
        yesLayout.setOnClickListener(view -> {
            Navigation.findNavController(activity, R.id.main_nav_host_fragment)
                    .navigate(R.id.action_UploadFileSecond_to_UploadFileFirst);
            dialog.dismiss();
        });
        cancelLayout.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Handles both the system back button and the back image. From the new-vendor form, a
     * non-vendor user returns to the vendor picker. Otherwise it leaves at once when nothing is
     * entered, meaning no file and no vendor with an id, and asks for confirmation when something
     * is. A vendor user's selection starts with a null id, so only the file decides.
     */
    @Override
    public void onBackPressed() {
        if (!isVendorUser && selectVendorLayout.getVisibility() == View.GONE) {
            vendorDataLayout.setVisibility(View.GONE);
            selectVendorLayout.setVisibility(View.VISIBLE);
            selectVendorLayout.startAnimation(slideDownAnimation);
        } else {
            if (uploadedFile == null && (selectedVendorModel == null || selectedVendorModel.getId() == null))
                Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment)
                        .navigate(R.id.action_UploadFileSecond_to_UploadFileFirst);
            else {
                showDialog(getActivity());
            }
        }
    }
}
