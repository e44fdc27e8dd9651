/*
 * Tests the screens of ProfileActivity after signing in through AccountViewModel.login. They cover
 * how pharmacy, vendor and end-user profiles are shown, editing of data, picture and password,
 * logout, token refresh and the about screen. As in the account tests, the computation scheduler
 * is replaced by a TestScheduler that tap advances two seconds at a time, so throttled clicks
 * pass. Picture changes are checked by downloading bytes from Utilities.BASE_URL_Image before and
 * after an upload and comparing lengths. pickPicture registers a gallery entry and answers the
 * chooser with a picture file, and the nested Gallery provider serves that file for content URIs.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account.profile;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;

import com.google.android.material.textfield.TextInputLayout;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiLoginResponse;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Entities.GovernmentCentersModel;
import com.obrelia.hatla2eedawak.Model.Entities.LocationModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Entities.VendorModel;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneComponentsModel;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/** The profile screens in ProfileActivity after a real sign-in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final TestScheduler clock = new TestScheduler();
    /**
     * Built on the application context, so it reads and writes the same preferences the screens
     * use.
     */
    private final MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TestSupport.server();
        // FileProvider keeps the folders it first saw; each test here has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, hence reflection, setAccessible and a null receiver
        // when reading it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Clears the token-lifetime property that some tests set, even when they fail, so later
        // tests get normal tokens.
        System.clearProperty("stubserver.tokenLifetime");
    }

    /** Signs in with the app's own login call and keeps the token as the sign-in screen does. */
    private ApiLoginResponse signIn(String username, String password) {
        // login fills the LiveData asynchronously, so the value is awaited; a token is kept only
        // on status 200, and other replies are returned so tests can check their status, such as
        // 403.
        LiveData<ApiLoginResponse> reply = new AccountViewModel().login(new UserModel(username, password));
        waitFor(() -> reply.getValue() != null);
        if (reply.getValue().getStatus() == 200)
            prefs.saveString("myToken", reply.getValue().getAuthtincationSchema() + " " + reply.getValue().getToken());
        return reply.getValue();
    }

    private void openProfile(String username, String password) {
        signIn(username, password);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A non-empty name shows the profile has loaded from the server.
        waitFor(() -> text(R.id.name_tv).length() > 0);
    }

    private void tap(int id) {
        // Two seconds on the test clock clears the click throttles, and idling the main looper
        // runs the work each click posts.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        waitFor(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        waitFor(() -> activity.findViewById(id) != null);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pharmacyProfileShowsItsPharmacyAndEveryPhone() {
        openProfile("pharmacy1", "pharma123");
        assertEquals("pharmacy1", text(R.id.vendor_username_tv));
        assertEquals("صيدلية النور", text(R.id.vendor_name_tv));
        assertEquals(activity.getString(R.string.pharmacy_name), text(R.id.vendor_name_header_tv));
        assertEquals("15 شارع عباس العقاد", text(R.id.address_details_tv));
        assertEquals("1001234567", text(R.id.phone_one_tv));
        // Both the first and second phone rows show the main number, the third shows the other
        // number, and the fourth row stays hidden.
        assertEquals("1001234567", text(R.id.phone_two_tv));
        assertEquals("224001122", text(R.id.phone_three_tv));
        assertEquals(View.GONE, visibility(R.id.user_phone_four_layout));
    }

    @Test
    public void endUserProfileShowsOwnAddressWithoutVendorData() {
        openProfile("patient1", "patient123");
        assertEquals("سارة محمود", text(R.id.name_tv));
        assertEquals("8 شارع التحرير", text(R.id.address_details_tv));
        assertEquals("1223456789", text(R.id.phone_one_tv));
        assertEquals(View.GONE, visibility(R.id.vendor_data_layout));
        // End users get no vendor section, and the vendor-edit entry is invisible rather than
        // gone.
        assertEquals(View.INVISIBLE, visibility(R.id.edit_profile_tv));
    }

    @Test
    public void newVendorWithoutExtraPhonesKeepsMainPhone() {
        // Signs up a vendor with only a main phone and a location whose center has id 1 and a null
        // name, to check the profile for a vendor without extra phones.
        UserModel user = new UserModel("vendor9", "vendor999");
        user.setName("مخزن جديد");
        user.setPhone(new PhoneComponentsModel("EG", "+20", "1099999999"));
        user.setVendor(new VendorModel("مخزن الشفاء"));
        user.getVendor().setLocation(new LocationModel("شارع الهرم", new GovernmentCentersModel(1, null)));
        // The sign-up result arrives asynchronously, so the profile is opened only once the
        // LiveData holds a value.
        LiveData<?> signUp = new AccountViewModel().singUp(user);
        waitFor(() -> signUp.getValue() != null);
        openProfile("vendor9", "vendor999");
        assertEquals("1099999999", text(R.id.phone_one_tv));
        assertEquals(View.GONE, visibility(R.id.user_phone_two_layout));
    }

    @Test
    public void expiredTokenIsRefreshedAndProfileLoads() throws Exception {
        // With a two-second token lifetime, sleeping 2.1 seconds leaves the saved token expired
        // before the activity loads. The profile must still load and the saved token must change,
        // showing a refresh was made and stored.
        System.setProperty("stubserver.tokenLifetime", "2");
        String old = signIn("vendor1", "vendor123").getToken();
        Thread.sleep(2100);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(R.id.name_tv).length() > 0);
        assertEquals("شركة ابن سينا للأدوية", text(R.id.vendor_name_tv));
        assertEquals("1112345678", text(R.id.phone_two_tv));
        assertEquals("222601234", text(R.id.phone_three_tv));
        assertEquals("1501234567", text(R.id.phone_four_tv));
        assertNotEquals("Bearer " + old, prefs.getString("myToken"));
    }

    @Test
    public void refusedRefreshAsksToSignInAgain() {
        // A token the server does not know makes the refresh fail, and the screen is expected to
        // send the user to AccountActivity.
        prefs.saveString("myToken", "Bearer unknown");
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AccountActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void logOutForgetsTokenAndOpensSignIn() {
        openProfile("pharmacy2", "pharma456");
        tap(R.id.edit_profile_logout_tv);
        // Logging out empties the saved token before AccountActivity is started.
        assertEquals("", prefs.getString("myToken"));
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private byte[] picture(String path) throws Exception {
        // Opens the image URL for the given path and reads it to the end; the bytes are used only
        // for length comparison.
        try (InputStream in = new URL(Utilities.BASE_URL_Image + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps the upload text with a gallery installed, and answers the chooser with a square picture written to file. */
    private void pickPicture(int side, File file, Intent answer) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        tap(R.id.upload_profile_img);
        // Keeps the intent started for result, because receiveResult must be given that same
        // intent to route the answer to the matching request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A square bitmap of the given side is written as PNG into the file before the answer
        // arrives, so the activity finds a real picture there.
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D6B);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer may be null, an empty intent (the camera case) or an intent with a content
        // URI (the gallery case).
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, answer);
    }

    @Test
    public void editedNameAndPictureAreStoredAndShown() throws Exception {
        byte[] before = picture("/user/3.png");
        openProfile("patient1", "patient123");
        tap(R.id.edit_img);
        waitFor(() -> activity.findViewById(R.id.full_name_et) != null);
        Spinner zones = activity.findViewById(R.id.zone_spinner);
        long loaded = System.currentTimeMillis() + 500; // the zone list comes twice; each choice in it clears the errors
        // The wait needs both a loaded adapter and half a second gone, so later typing is not
        // undone by the zone list arriving.
        waitFor(() -> zones.getAdapter() != null && System.currentTimeMillis() > loaded);
        assertEquals("سارة محمود", text(R.id.full_name_et));
        type(R.id.full_name_et, "سارة أحمد");
        // With a null answer, the picture written to image.png in the external cache is expected
        // to be the one sent, as the later size check shows.
        pickPicture(200, new File(activity.getExternalCacheDir(), "image.png"), null);
        // Clearing the username makes the first save fail with the required-field error; restoring
        // it lets the second save go through.
        type(R.id.username_et, "");
        tap(R.id.edit_btn);
        assertEquals(activity.getString(R.string.required_field), ((TextInputLayout) activity.findViewById(R.id.username_input)).getError().toString());
        type(R.id.username_et, "patient1");
        tap(R.id.edit_btn);
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes one intent, so intents without a component are
        // skipped until the explicit launch of EndUserActivity appears.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(EndUserActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("سارة أحمد", prefs.getUser(AppSharedPrefs.mUser).getName());
        // A different byte length at the stored image URL shows the uploaded picture replaced the
        // earlier one.
        assertNotEquals(before.length, picture(prefs.getUser(AppSharedPrefs.mUser).getImageUrl()).length);

        // A freshly built profile must show the new name, showing that the edit reached what the
        // profile loads.
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(R.id.name_tv).equals("سارة أحمد"));
    }

    @Test
    public void cameraAnswerWithAnEmptyIntentSendsTheCapturedPicture() throws Exception {
        byte[] before = picture("/user/3.png");
        openProfile("patient1", "patient123");
        tap(R.id.edit_img);
        // An empty intent as the camera answer must still send image.png from the external cache,
        // which the changed picture length confirms.
        pickPicture(200, new File(activity.getExternalCacheDir(), "image.png"), new Intent());
        tap(R.id.edit_btn);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertNotEquals(before.length, picture(prefs.getUser(AppSharedPrefs.mUser).getImageUrl()).length);
    }

    @Test
    public void userWithoutCenterOpensAccountEdit() {
        UserModel user = new UserModel("patient9", "patient999");
        user.setName("منى علي");
        user.setPhone(new PhoneComponentsModel("EG", "+20", "1098765432"));
        // The location has a null center, so the edit screen must still open, keep the address and
        // fill the town list.
        user.setLocation(new LocationModel("شارع النيل", null));
        LiveData<?> signUp = new AccountViewModel().singUp(user);
        waitFor(() -> signUp.getValue() != null);
        openProfile("patient9", "patient999");
        tap(R.id.edit_img);
        Spinner zones = activity.findViewById(R.id.zone_spinner);
        waitFor(() -> zones.getAdapter() != null);
        assertEquals("شارع النيل", text(R.id.user_address_details_et));
        assertNotEquals(0, ((Spinner) activity.findViewById(R.id.town_spinner)).getAdapter().getCount());
    }

    @Test
    public void aboutRatesAndSharesTheApp() {
        openProfile("pharmacy2", "pharma456");
        tap(R.id.edit_profile_about_tv);
        tap(R.id.rate_app_tv);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // Rating opens the app-store details URL built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), rate.getDataString());
        tap(R.id.share_app_tv);
        // Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void vendorDataEditIsStoredAndShown() {
        openProfile("vendor1", "vendor123");
        tap(R.id.edit_profile_tv);
        waitFor(() -> activity.findViewById(R.id.save_btn) != null);
        // The vendor edit form is prefilled from the stored vendor, for example the third phone.
        assertEquals("222601234", text(R.id.phone_three_et));
        type(R.id.name_et, "مخزن الأمل");
        // Clearing the fourth phone must hide its row on the profile after saving.
        type(R.id.phone_four_et, "");
        tap(R.id.save_btn);
        waitFor(() -> activity.findViewById(R.id.vendor_name_tv) != null && text(R.id.vendor_name_tv).equals("مخزن الأمل"));
        assertEquals(View.GONE, visibility(R.id.user_phone_four_layout));
        assertEquals("مخزن الأمل", prefs.getUser(AppSharedPrefs.mUser).getVendor().getName());
    }

    @Test
    public void passwordChangeLetsOnlyTheNewPasswordSignIn() {
        openProfile("pharmacy2", "pharma456");
        tap(R.id.edit_img);
        tap(R.id.change_password_tv);
        type(R.id.old_pass_et, "wrong");
        type(R.id.new_pass_et, "newpass1");
        type(R.id.confirm_pass_et, "newpass2");
        // The mismatched confirmation is caught first; after it is fixed, the wrong old password
        // brings back an error on the old-password field.
        tap(R.id.continue_btn);
        assertEquals(activity.getString(R.string.password_derfarnt), ((TextInputLayout) activity.findViewById(R.id.confirm_pass_layout)).getError().toString());
        type(R.id.confirm_pass_et, "newpass1");
        tap(R.id.continue_btn);
        TextInputLayout old = activity.findViewById(R.id.old_pass_layout);
        waitFor(() -> old.getError() != null);
        type(R.id.old_pass_et, "pharma456");
        tap(R.id.continue_btn);
        waitFor(() -> activity.findViewById(R.id.msg_tv) != null);
        assertEquals(View.VISIBLE, visibility(R.id.congrate_layout));
        // After the change the old password gets status 403 and the new one 200; signIn keeps a
        // token only for the 200 reply.
        assertEquals(403, (int) signIn("pharmacy2", "pharma456").getStatus());
        assertEquals(200, (int) signIn("pharmacy2", "newpass1").getStatus());
    }

    @Test
    public void pharmacyEditWithoutPhoneShowsThePhoneError() {
        openProfile("pharmacy2", "pharma456");
        tap(R.id.edit_img);
        type(R.id.phone_et, "");
        tap(R.id.edit_btn);
        // A pharmacy saving with an empty phone must get the required-field error on the phone
        // input.
        assertEquals(activity.getString(R.string.required_field), ((TextInputLayout) activity.findViewById(R.id.phone_input)).getError().toString());
    }

    /** The gallery's provider: the picked picture's file, as the media store gives it. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns a single row whose DATA column holds the file path, ignoring the URI,
            // projection, selection and order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the picture read-only whatever URI is asked for.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * insert, delete and update change nothing and return null or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPictureIsShrunkAndSentInNativeGraphics() throws Exception {
        openProfile("patient1", "patient123");
        tap(R.id.edit_img);
        // The provider is registered under the authority "gallery", which the content URI in the
        // answer names.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.picture = new File(activity.getCacheDir(), "picked.png");
        // The picked picture is 2000 pixels square, and the sent one is expected to decode at 1000
        // pixels wide.
        pickPicture(2000, Gallery.picture, new Intent().setData(Uri.parse("content://gallery/images/1")));
        tap(R.id.edit_btn);
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        byte[] sent = picture(prefs.getUser(AppSharedPrefs.mUser).getImageUrl());
        // The test runs with Robolectric's native graphics, so creating, compressing and decoding
        // bitmaps use real pixel data and the decoded width is the real width.
        assertEquals(1000, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
    }
}
