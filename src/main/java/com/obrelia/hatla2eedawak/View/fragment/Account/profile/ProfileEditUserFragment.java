/*
 * Lets a signed-in user edit their profile: the fragment receives a UserModel in its arguments,
 * fills the form from it and, for users with neither a vendor nor a pharmacy, loads governments
 * and then their centers into two spinners so a location can be picked. Text watchers and spinner
 * listeners call checkButtonActivate, which sets the edit button's activated state; a click then
 * either sends the update or marks the first empty field. editUser copies the form into mUser
 * through collectData, serializes it with Gson and sends it with an optional image part built in
 * onActivityResult from a camera or gallery pick. A 401 reply refreshes the token and retries. All
 * network calls go through the activity-scoped AccountViewModel, using the token read from shared
 * preferences.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account.profile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentModel;
import com.obrelia.hatla2eedawak.Model.Entities.LocationModel;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneComponentsModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.ImageHelper;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.RoundedCornersTransform;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentAdapter;
import com.obrelia.hatla2eedawak.View.adapter.spinner.GovernmentCentersAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements OnBackPressedListener so the host can route back presses here; onBackPressed only
 * forwards them to the activity.
 */
public class ProfileEditUserFragment extends Fragment implements OnBackPressedListener {
    /**
     * Current government and center; set from the user's stored location in fillUserData and then
     * by the spinner listeners. collectData uses only the center, whose model carries its
     * government.
     */
    private GovernmentModel selectedGovernmentModel;
    private GovernmentCentersModel selectedGovernmentCentersModel;
    AccountViewModel accountViewModel;
    GovernmentAdapter governmentAdapter;
    GovernmentCentersAdapter governmentCentersAdapter;
    List<GovernmentModel> governmentModels;
    List<GovernmentCentersModel> governmentCentersModels;
    /**
     * Id of the stored center, used once to preselect the zone spinner and reset to 0 after the
     * first match. Example: stored id 7 found at index 3 selects row 3 and sets this to 0, so
     * lists loaded later for other governments are not preselected.
     */
    int selectedGovernmentCenterId=0;

    private MySharedPreference sharedPreference;

    CountryCodePicker ccp;
    TextView headerTV, changePassTV, uploadProfileImgTV;
    EditText fullNameEditText,userAddressDetailsET, userNameET, userEmailET, userPhoneET;
    TextInputLayout userAddressDetailsInputLayout, userFullNameInputLayout,
            userUserNameInputLayout, userMailInputLayout,
            userPhoneInputLayout;
    LinearLayout userLocationLinearLayout;
    Spinner townSpinner, zoneSpinner;
    Button editBtn;
    ImageView uploadImg,backImg,profileImg;
    /**
     * Both views share this animation, which slides left by widthPixels / 2.5 and stays at the end
     * point because fillAfter is true.
     */
    TranslateAnimation animation;
    TranslateAnimation animationBack;
    Handler handler;
    public ProfileEditUserFragment() {
        // Required empty public constructor
    }

    String token;
    UserModel mUser;
    Bundle bundle;
    Utilities utilities;
    /**
     * Multipart image for the update; stays null until a pick yields an existing, non-empty file,
     * and keeps the last good pick after a failed one.
     */
    private MultipartBody.Part image;
    private File logoFile;
    /**
     * Camera output URI, rebuilt each time the chooser is built and cleared after every result for
     * Pick_My_Imag.
     */
    private Uri cameraImageUrl;
    /**
     * Request code shared by both image buttons and matched in onActivityResult.
     */
    final int Pick_My_Imag = 111;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_user, container, false);
        // The mode is set on the activity's window, so it applies to the whole activity and not
        // only to this view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init(root);
        actions();
        return root;
    }


    /**
     * Views must be bound before fillUserData writes to them. The ViewModel is scoped to the
     * activity, so other fragments of the same activity get the same instance. When offline, the
     * screen is left at once and no form data or spinner requests are loaded.
     */
    private void init(View root) {
        initializeComponents(root);
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        token = new MySharedPreference(getContext()).getString("myToken");
        utilities = new Utilities(getContext());
        handler = new Handler();
        bundle = getArguments();
        // fillUserData reads mUser without a null check, so the arguments must carry the user
        // under AppParameters.mUser.
        if (bundle != null) {
            mUser = (UserModel) bundle.getSerializable(AppParameters.mUser);
        }
        if (Utilities.isNetworkConnected(getContext()))
            fillUserData();
        else {
            onBackPressed();
        }

    }


    /**
     * Copies the user's name, user name, email, image and phone number into the form. Location
     * editing is shown only for users with neither a vendor nor a pharmacy; collectData and
     * editUser apply the same test.
     */
    private void fillUserData() {
        fullNameEditText.setText(mUser.getName());
        userNameET.setText(mUser.getUserName());
        userEmailET.setText(mUser.getEmail());
        displayImage(mUser.getImageUrl());
        if (mUser.getPhone() != null)
            userPhoneET.setText(mUser.getPhone().getNumber());

        if (mUser.getVendor() == null && mUser.getPharmacy() == null) {
            userAddressDetailsInputLayout.setVisibility(View.VISIBLE);
            userLocationLinearLayout.setVisibility(View.VISIBLE);
            if (mUser.getLocation() != null) {
                userAddressDetailsET.setText(mUser.getLocation().getAddressDetails());
                // The government comes from the stored center, so fillGovernmentSpinner and
                // fillGovernmentCenterSpinner can both preselect rows by id.
                if(mUser.getLocation().getGovernmentCenter()!=null) {
                    selectedGovernmentCentersModel=mUser.getLocation().getGovernmentCenter();
                    selectedGovernmentCenterId=mUser.getLocation().getGovernmentCenter().getId();
                    selectedGovernmentModel=mUser.getLocation().getGovernmentCenter().getGovernment();
                }
            }
            // Runs even when there is no stored location; the spinners then stay on their first
            // rows.
            getGovernmentSpinnerData();

        } else {
            userAddressDetailsInputLayout.setVisibility(View.GONE);
            userLocationLinearLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Each click stream passes one click per second through throttleFirst, so a double tap cannot
     * open two pickers, navigate twice or send two updates.
     */
    private void actions() {
        RxView.clicks(backImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> onBackPressed());

        RxView.clicks(uploadImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    // This button reacts only while visible. The text link below opens the same
                    // chooser with no visibility check.
                    if (uploadImg.getVisibility() == View.VISIBLE)
                        startActivityForResult(getPickImageChooserIntent(), Pick_My_Imag);

                });
        RxView.clicks(uploadProfileImgTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> startActivityForResult(getPickImageChooserIntent(), Pick_My_Imag));

        RxView.clicks(changePassTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                            // A fresh bundle replaces the field, and the password screen gets
                            // mUser as received, because collectData has not run yet.
                            bundle = new Bundle();
                            bundle.putSerializable(AppParameters.mUser, mUser);
                            Navigation.findNavController(getActivity(), R.id.profile_nav_host_fragment).
                                    navigate(R.id.action_EditUserDestination_to_changePassDestination, bundle);

                        }
                );

        RxView.clicks(editBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    // Offline clicks are ignored and show no message.
                    if(Utilities.isNetworkConnected(getContext())) {
                        // An inactive button means checkButtonActivate found a required field
                        // empty, so findError marks which one.
                        if (editBtn.isActivated())
                            editUser();
                        else
                            findError();
                    }
                });
        // Every government selection, including one made by setSelection in fillGovernmentSpinner,
        // reloads that government's centers and rechecks the button.
        townSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedGovernmentModel=governmentModels.get(i);
                getGovernmentCentersSpinnerData(selectedGovernmentModel);
                checkButtonActivate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the placeholder row stores a center whose id is null; collectData puts
                // that center into the location.
                selectedGovernmentCentersModel=governmentCentersModels.get(i);
                checkButtonActivate();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Every text change in these five fields reruns checkButtonActivate; only afterTextChanged
        // is used in each watcher.
        fullNameEditText.addTextChangedListener(new TextWatcher() {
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
        userNameET.addTextChangedListener(new TextWatcher() {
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
        userEmailET.addTextChangedListener(new TextWatcher() {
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
        userAddressDetailsET.addTextChangedListener(new TextWatcher() {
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
        userPhoneET.addTextChangedListener(new TextWatcher() {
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

    /**
     * Each call runs collectData again, shows the dialog and observes a new request. After a
     * successful token refresh it calls itself, so the retry carries the same form data and image
     * under the new token.
     */
    private void editUser() {
        collectData();
        utilities.showDialog();
        Gson gson =new Gson();
        String userString = gson.toJson(mUser);
        // Observed with this fragment's view as lifecycle owner.
        accountViewModel.updateProfile(token,image,userString).observe(getViewLifecycleOwner(), userModelResponse -> {
            utilities.dismissDialog();
            if (userModelResponse != null) {
                // On success the updated user is stored, the activity finishes and the user's home
                // screen starts with mAccountAction set to 1.
                if (userModelResponse.getCode() == 200) {
                    Toast.makeText(getContext(), "\u062a\u0645 \u062a\u0639\u062f\u064a\u0644 \u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u062d\u0633\u0627\u0628 \u0628\u0646\u062d\u0627\u062c ", Toast.LENGTH_LONG).show();
                    sharedPreference.saveUser(AppSharedPrefs.mUser, userModelResponse.getUser());
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), mUser.getVendor() == null && mUser.getPharmacy() == null ? EndUserActivity.class : MainActivity.class);
                    intent.putExtra(AppParameters.mAccountAction,1);
                    startActivity(intent);
                } else if (userModelResponse.getCode() == 401) {
                    // The refresh uses the token that was just rejected. If it fails, the login
                    // activity starts in a new task with the old task cleared, which drops the
                    // back stack.
                    accountViewModel.refreshToken(token).observe(getViewLifecycleOwner(),refreshTokenResponse -> {
                        if(refreshTokenResponse.getStatus() == 200){
                            // Stored in the same "schema token" form read in init, for example
                            // schema "Bearer" and token "abc" give "Bearer abc".
                            token = refreshTokenResponse.getAuthtincationSchema() + " " + refreshTokenResponse.getToken();
                            sharedPreference.saveString("myToken", token);
                            editUser();
                        }else{
                            Toast.makeText(getContext(),"\u064a\u0631\u062c\u0649 \u0627\u0639\u0627\u062f\u0629 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getActivity(), AccountActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Any other code goes to the shared error handler, and then the screen is
                    // left.
                    Utilities.doAfterServerError(userModelResponse.getCode(),getContext());
                    onBackPressed();
                }
            }else{
                // A null response counts as a failure with no code and also leaves the screen.
                Utilities.doAfterServerError(null,getContext());
                onBackPressed();
            }
        });
    }

    /**
     * Overwrites mUser in place from the form. The phone is built from the picker's country name
     * code, its dial code with a plus, and the typed number. The location is replaced only for
     * users with neither a pharmacy nor a vendor.
     */
    private void collectData() {
        mUser.setName(fullNameEditText.getText().toString());
        mUser.setUserName(userNameET.getText().toString());
        mUser.setEmail(userEmailET.getText().toString());
        mUser.setPhone(new PhoneComponentsModel(ccp.getSelectedCountryNameCode(), ccp.getSelectedCountryCodeWithPlus(), userPhoneET.getText().toString()));
        if (mUser.getPharmacy() == null && mUser.getVendor() == null){
            LocationModel locationModel=new LocationModel(userAddressDetailsET.getText().toString(),selectedGovernmentCentersModel);
            mUser.setLocation(locationModel);
        }
    }

    /**
     * Binds every view that the other methods use and sets up the slide animation. It also creates
     * the shared-preferences instance that editUser later writes to, so it must run before any
     * update.
     */
    private void initializeComponents(View root) {

        // init text views
        headerTV = root.findViewById(R.id.profile_header);
        changePassTV = root.findViewById(R.id.change_password_tv);
        uploadProfileImgTV = root.findViewById(R.id.upload_profile_img);

        // Text Input Layouts
        userAddressDetailsInputLayout = root.findViewById(R.id.user_address_details_input);
        userFullNameInputLayout = root.findViewById(R.id.name_input);
        userUserNameInputLayout = root.findViewById(R.id.username_input);
        userMailInputLayout = root.findViewById(R.id.email_input);
        userPhoneInputLayout = root.findViewById(R.id.phone_input);

        // Edit texts
        fullNameEditText = root.findViewById(R.id.full_name_et);
        userNameET = root.findViewById(R.id.username_et);
        userEmailET = root.findViewById(R.id.email_et);
        userPhoneET = root.findViewById(R.id.phone_et);
        userAddressDetailsET=root.findViewById(R.id.user_address_details_et);
        // init linear layouts
        userLocationLinearLayout = root.findViewById(R.id.user_location_layout);

        // init spinners
        townSpinner = root.findViewById(R.id.town_spinner);
        zoneSpinner = root.findViewById(R.id.zone_spinner);

        ccp = root.findViewById(R.id.country_code);

        // Buttons
        editBtn = root.findViewById(R.id.edit_btn);

        //ImageViews
        backImg = root.findViewById(R.id.back_img);
        profileImg = root.findViewById(R.id.profile_img);
        uploadImg = root.findViewById(R.id.upload_img);
        LinearLayout layout =root.findViewById(R.id.view);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The int width divided by 2.5 gives a float, negated next to move left. Example: 1080 px
        // gives 432, so toX is -432.
        float toX = (float) (displayMetrics.widthPixels / 2.5);
        toX *=-1;
        animation = new TranslateAnimation(0, toX, 0, 0);
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(true);
        uploadImg.setAnimation(animation);
        profileImg.setAnimation(animation);
        sharedPreference = new MySharedPreference(getContext());
    }
    /**
     * Logs in with the given user, stores the returned schema and token as "myToken", and
     * navigates to the done destination with AppParameters.mDone set to 4.
     */
    private void stupidLogin(UserModel mUser) {

        accountViewModel.login(mUser).observe(getViewLifecycleOwner(),response -> {
            sharedPreference.saveString("myToken", response.getAuthtincationSchema() +" "+response.getToken());
            bundle = new Bundle();
            bundle.putInt(AppParameters.mDone, 4);
            Navigation.findNavController(getActivity(), R.id.profile_nav_host_fragment)
                    .navigate(R.id.action_EditUserDestination_to_doneFragment, bundle);
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Forwards to the activity. init uses it when offline and editUser after a failed update.
     */
    @Override
    public void onBackPressed() {
             getActivity().onBackPressed();

    }

    /**
     * Clears errors on four layouts before rechecking; the email error lives on the EditText and
     * is not cleared here. User name and full name must be non-empty as typed; phone and email
     * must be non-empty after trimming, so a phone of "  " leaves the button inactive. The address
     * and spinners are not checked.
     */
    private void checkButtonActivate(){
        userFullNameInputLayout.setError(null);
        userUserNameInputLayout.setError(null);
        userPhoneInputLayout.setError(null);
        userAddressDetailsInputLayout.setError(null);
        if( !userNameET.getText().toString().equals("") &&
                !fullNameEditText.getText().toString().equals("") &&
                !userPhoneET.getText().toString().trim().equals("") &&
                !userEmailET.getText().toString().trim().equals("")){
            editBtn.setActivated(true);

        }else{
            editBtn.setActivated(false);
        }
    }

    private void findError(){
        // Only the first empty field gets an error, in this order; the address only where its
        // field is shown. The email error goes on the EditText, not its input layout.
        if(fullNameEditText.getText().toString().equals(""))
            userFullNameInputLayout.setError(getContext().getString(R.string.required_field));
        else if(userNameET.getText().toString().equals(""))
            userUserNameInputLayout.setError(getContext().getString(R.string.required_field));
        else if(userAddressDetailsInputLayout.getVisibility() == View.VISIBLE && userAddressDetailsET.getText().toString().equals(""))
            userAddressDetailsInputLayout.setError(getContext().getString(R.string.required_field));
        else if(userPhoneET.getText().toString().equals(""))
            userPhoneInputLayout.setError(getContext().getString(R.string.required_field));
        else if(userEmailET.getText().toString().equals(""))
            userEmailET.setError(getContext().getString(R.string.required_field));



    }

    /**
     * Handles only the chooser request. Whatever the result code, it rechecks the button and
     * clears cameraImageUrl.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Pick_My_Imag) {
            if (resultCode == Activity.RESULT_OK) {
                File file = null;
                // Data with a URI is treated as a gallery pick; with no data or an empty one, the
                // camera is expected to have written to cameraImageUrl.
                if (data != null && data.getData() != null) {
                        Uri intentUrl = data.getData();
                        // The upload needs a file path, found from the content URI, while the
                        // preview is decoded from the URI itself.
                        String path = getPathFromStorage(intentUrl);
                        file = new File(path);
                        try {
                            Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), intentUrl);
                            // The preview is forced to 120x120 without keeping the aspect ratio or
                            // filtering.
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(myBitmap, 120, 120, false);
                            profileImg.setImageBitmap(resizedBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                } else if (cameraImageUrl != null) {
                    // Same cache file that getCaptureImageOutputUri handed to the camera, so the
                    // upload reads what the camera wrote.
                    file = new File(getActivity().getExternalCacheDir(), "image.png");
                    try {
                        Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cameraImageUrl);
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(myBitmap, 120, 120, false);
                        profileImg.setImageBitmap(resizedBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Only an existing, non-empty file is shrunk and turned into the upload part;
                // otherwise image keeps its previous value.
                if (file != null && file.exists() && file.length() > 0) {
                    logoFile = ImageHelper.reduceFileSize(file);
                    image = createFileUploaded(logoFile);
                }
            }
            checkButtonActivate();
            cameraImageUrl = null;
        }

    }

    public Intent getPickImageChooserIntent() {
        cameraImageUrl = getCaptureImageOutputUri();
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getActivity().getPackageManager();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (cameraImageUrl != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUrl);
            }
            allIntents.add(intent);
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }


        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Intent does not override equals, so this removes the chosen object itself, which keeps
        // it from appearing twice in the chooser.
        allIntents.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, getContext().getString(R.string.select_source));

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        // Null when external storage is unavailable; the camera intents then carry no
        // EXTRA_OUTPUT. The file goes out as a content URI of the app's FileProvider, which the
        // camera app can write to.
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir != null) {
            outputFileUri = FileProvider.getUriForFile(getActivity(), "com.obrelia.hatla2eedawak.provider", new File(cacheDir.getPath(), "image.png"));
        }
        return outputFileUri;
    }

    /**
     * Returns null for a null file. Otherwise the part is named "image" with file name "image.png"
     * whatever the source format, and its body is the whole file.
     */
    private MultipartBody.Part createFileUploaded(File file) {
        MultipartBody.Part multiPart = null;
        if (file != null) {
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            multiPart = MultipartBody.Part.createFormData("image", "image.png", imageBody);
        }
        return multiPart;
    }

    /**
     * Turns a content URI into a filesystem path for the upload File. The result may be "" when
     * neither lookup finds a row.
     */
    public String getPathFromStorage(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        // Reads the DATA column first; a missing column, no row or a null value falls back to
        // resolving the URI as a document.
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst())
            res = cursor.getString(column_index);
        cursor.close();
        if (res == null) {
            res = getPathUpperOs(contentUri);
        }
        return res;
    }
    /**
     * Splits the document id at the colon and looks up the part after it as an image _ID. Example:
     * id "image:42" queries _ID = 42. Returns "" when no row matches.
     */
    private String getPathUpperOs(Uri contentURI) {
        String filePath = "";
        String wholeID = DocumentsContract.getDocumentId(contentURI);

        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = getActivity().getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
    /**
     * The dialog is dismissed on every response; a non-200 status leaves both spinners empty.
     */
    private void getGovernmentSpinnerData() {
        utilities.showDialog();
        accountViewModel.getGovernments(token).observe(getViewLifecycleOwner(),response ->{
                    utilities.dismissDialog();
                    if(response.getStatus()==200){
                        fillGovernmentSpinner(response.getGovernmentModels());
                        // The zone list is first loaded for the first government shown, from the
                        // built-in list when the response has none.
                        getGovernmentCentersSpinnerData(governmentModels.get(0));
                    }
                }
        );
    }

    /**
     * Called on the first load and on each government selection. Each call shows the dialog and
     * dismisses it when its own response arrives; only a 200 status refills the zone spinner.
     */
    private void getGovernmentCentersSpinnerData(GovernmentModel governmentModel) {
        utilities.showDialog();
        accountViewModel.getGovernmentCenters(token,governmentModel).observe(getViewLifecycleOwner(),response ->{
                    utilities.dismissDialog();
                    if(response.getStatus()==200){
                        fillGovernmentCenterSpinner(response.getGovernmentCentersModels());
                    }
                }
        );
    }

    /**
     * Rebuilds the town spinner's adapter each time and, for users with a stored location, selects
     * the row whose id matches the stored government.
     */
    private void fillGovernmentSpinner(List<GovernmentModel> response) {
        // A null or empty list is replaced by two built-in governments with ids 1 and 2.
        if(response==null || response.isEmpty()) {
            response = new ArrayList<>();
            response.add(new GovernmentModel(1,"\u0627\u0644\u0642\u0627\u0647\u0631\u0629"));
            response.add(new GovernmentModel(2,"\u0627\u0644\u062c\u064a\u0632\u0629"));
        }
        governmentModels=response;
        governmentAdapter =new GovernmentAdapter(getContext(),1,governmentModels);
        townSpinner.setAdapter(governmentAdapter);
        if(mUser.getLocation()!=null && selectedGovernmentModel!=null) {
            for(int i=0 ; i<governmentModels.size() ;i++){
                if(selectedGovernmentModel.getId() == governmentModels.get(i).getId())
                    townSpinner.setSelection(i);

            }

        }
    }
    /**
     * Null becomes an empty list so the placeholder below can be added and the spinner always has
     * at least one row.
     */
    private void fillGovernmentCenterSpinner(List<GovernmentCentersModel> response) {

        if(response==null) {
            response = new ArrayList<>();
        }
        // placeholder entry shown when the government has no centers
        if(response.size()==0)
            response.add(new GovernmentCentersModel(null,"\u0644\u0627 \u062a\u0648\u062c\u062f \u0645\u0646\u0627\u0637\u0642 ") );

        governmentCentersModels=response;
        governmentCentersAdapter =new GovernmentCentersAdapter(getContext(),1,governmentCentersModels);
        zoneSpinner.setAdapter(governmentCentersAdapter);
        // Rows with a null id, such as the placeholder, are skipped before comparing with the
        // stored center id.
        if(mUser.getLocation()!=null) {
            for(int i=0 ; i<governmentCentersModels.size() ;i++){
                if(governmentCentersModels.get(i).getId() != null
                        && selectedGovernmentCenterId == governmentCentersModels.get(i).getId()){
                    zoneSpinner.setSelection(i);
                    selectedGovernmentCenterId=0;
                }


            }
        }
    }
    /**
     * Builds the URL by removing "/api" from BASE_URL and appending "media", the image path and a
     * query for a 100-pixel thumbnail. Both caches are bypassed, so each load fetches the current
     * image. ic_user shows while it loads, and the result is drawn with rounded corners.
     */
    private void displayImage(String imgUrl) {
        String imageUrl = Utilities.BASE_URL.replace("/api", "");
        imageUrl +="media"+imgUrl+"?thumb=true&width=100";
        Picasso.get().load(imageUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_user).transform(new RoundedCornersTransform()).into(profileImg);

    }
    /**
     * Previews a local file as a 64x64 thumbnail; extractThumbnail crops to keep the aspect ratio,
     * unlike the scaling in onActivityResult. An IOException is printed and the current image
     * stays.
     */
    public void addImage(File file) {
        try {
            Uri  uri = Uri.fromFile(file);
            Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 64, 64);
            profileImg.setImageBitmap(resizedBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
