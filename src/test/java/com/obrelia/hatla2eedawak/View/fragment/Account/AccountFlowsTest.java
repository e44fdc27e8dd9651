/*
 * Taps through AccountActivity's registration and password-reset screens as a user would, against
 * the server from TestSupport.server(). The Rx computation scheduler is swapped for a
 * TestScheduler. The screens' time-based click throttles then move only when tap advances that
 * clock, two seconds per tap. Small helpers type into fields, read TextInputLayout errors and read
 * the current navigation destination. registerPharmacy and requestCode build on openRegistration
 * and tap to reach the later steps that several tests share. tearDown resets RxJavaPlugins so the
 * swapped scheduler does not reach other test classes.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import stubserver.StubServer;

/** Registration and password reset through AccountActivity, as a user taps through them. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    /**
     * Every computation scheduler returns this clock after setUp, and its time moves only through
     * advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private AccountActivity activity;

    @Before
    public void setUp() {
        // The handler must be installed before the activity is built, so the throttles created
        // during setup already run on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TestSupport.server();
        // Clears the static MTempUpUser so registration data left by an earlier test does not
        // carry into this one.
        Utilities.MTempUpUser = null;
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A tap a second after the previous one, so the screens' throttles let it through. */
    private void tap(int id) {
        // Two seconds is more than the one-second spacing the throttles need, so every tap passes;
        // idle then runs the main-looper work the click posted.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        // The view may only exist after a navigation step finishes, so the tap waits for it to
        // appear.
        waitFor(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        waitFor(() -> activity.findViewById(id) != null);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * From the login screen, opens registration, passes the first step, chooses the user type by
     * the given card id, and fills the account fields all registrations share.
     */
    private void openRegistration(int card) {
        tap(R.id.register_now);
        tap(R.id.next_btn);
        tap(card);
        tap(R.id.next_btn);
        type(R.id.username_et, "newpharmacy");
        type(R.id.password_et, "secret1");
        type(R.id.confirm_password_et, "secret1");
        type(R.id.email_et, "new@example.com");
        type(R.id.phone_et, "01012345678");
    }

    private Intent signIn(String username, String password) {
        // Old toasts are cleared so a toast from an earlier step cannot end the wait at once.
        ShadowToast.reset();
        type(R.id.username_et, username);
        type(R.id.password_et, password);
        tap(R.id.login_btn);
        // The one-element array lets the lambda keep the intent; a null return means a toast came
        // first, which tests read as a refused sign-in.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    /** Registers a new pharmacy through the screens up to the done layout. */
    private void registerPharmacy() {
        openRegistration(R.id.pharmacy_card);
        // This toast comes from the first next tap in openRegistration, made before any card was
        // chosen.
        assertEquals(activity.getString(R.string.select_user_type), ShadowToast.getTextOfLatestToast());
        type(R.id.fullname_et, "صيدلية جديدة");
        tap(R.id.reggister_btn);
        waitFor(() -> activity.findViewById(R.id.zone_spinner) != null);
        Spinner zones = activity.findViewById(R.id.zone_spinner);
        // The zone list is loaded from the server, so the wait needs at least one entry before the
        // town spinner's three entries are checked.
        waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 0);
        assertEquals(3, ((Spinner) activity.findViewById(R.id.town_spinner)).getAdapter().getCount());
        type(R.id.vendor_name_et, "صيدلية النور");
        type(R.id.address_et, "شارع التحرير");
        // The finish button turns activated only once the vendor fields are valid, so tapping
        // earlier would do nothing.
        waitFor(() -> activity.findViewById(R.id.finish_btn).isActivated());
        tap(R.id.finish_btn);
        waitFor(() -> activity.findViewById(R.id.done_layout) != null && activity.findViewById(R.id.done_layout).isShown());
    }

    @Test
    public void newPharmacyRegistersAndSignsIn() {
        registerPharmacy();
        // After three seconds of main-looper time the done screen is expected to have returned to
        // login, since register_now is tapped next from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(R.id.register_now);
        // A fresh registration must start with next not activated, showing that the earlier card
        // choice was not kept.
        assertFalse(activity.findViewById(R.id.next_btn).isActivated());
        activity.onBackPressed();
        Intent next = signIn("newpharmacy", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user's pharmacy name must equal the vendor name typed during registration,
        // showing that sign-in saved the server's full user.
        assertEquals("صيدلية النور", new MySharedPreference(activity).getUser(AppSharedPrefs.mUser).getPharmacy().getName());
    }

    @Test
    public void backFromDoneStaysOnLogin() {
        registerPharmacy();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.id.LoginDestination, currentDestination());
    }

    @Test
    public void unreachableServerOnRegisterEndsTheWait() {
        openRegistration(R.id.patient_card);
        type(R.id.fullname_et, "اسم");
        // Stopping the server makes the register call fail, and the test then expects the
        // connection toast with the progress dialog dismissed.
        TestSupport.server().stop();
        ShadowToast.reset();
        tap(R.id.reggister_btn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.cannot_connect_server), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takenUsernameShowsToastAndStays() {
        openRegistration(R.id.patient_card);
        // pharmacy1 is an existing account on the server, so registration must be refused while
        // the screen stays on registration.
        type(R.id.username_et, "pharmacy1");
        type(R.id.fullname_et, "اسم");
        ShadowToast.reset();
        tap(R.id.reggister_btn);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("اسم المستخدم موجود من قبل ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.RegistrationDestination, currentDestination());
    }

    @Test
    public void differentPasswordsMarkConfirmField() {
        openRegistration(R.id.phones_card);
        // The mismatch shows on the confirm field; retyping a matching value clears it and
        // reactivates the button without another tap.
        type(R.id.confirm_password_et, "other");
        type(R.id.fullname_et, "اسم");
        tap(R.id.reggister_btn);
        assertEquals(activity.getString(R.string.password_derfarnt), error(R.id.confirm_pass_input).toString());
        type(R.id.confirm_password_et, "secret1");
        assertNull(error(R.id.confirm_pass_input));
        assertEquals(true, activity.findViewById(R.id.reggister_btn).isActivated());
    }

    private int currentDestination() {
        // Reads the destination id from the activity's account navigation host.
        return androidx.navigation.Navigation.findNavController(activity, R.id.account_nav_host_fragment).getCurrentDestination().getId();
    }

    private void requestCode() {
        tap(R.id.forget_pass_tv);
        type(R.id.username_et, "patient1");
        tap(R.id.continue_btn);
        waitFor(() -> activity.findViewById(R.id.code_et) != null);
    }

    @Test
    public void passwordResetLetsNewPasswordSignIn() {
        requestCode();
        tap(R.id.continue_btn);
        // Continuing with an empty code must show the required-field error without calling the
        // server.
        assertEquals(activity.getString(R.string.required_field), error(R.id.code_input).toString());
        // StubServer.lastResetCode returns the code the server issued for patient1, so the test
        // does not need to know how codes are made.
        type(R.id.code_et, StubServer.lastResetCode("patient1"));
        tap(R.id.continue_btn);
        waitFor(() -> activity.findViewById(R.id.new_pass_et) != null);
        type(R.id.new_pass_et, "fresh123");
        type(R.id.confirm_pass_et, "fresh123");
        tap(R.id.continue_btn);
        waitFor(() -> activity.findViewById(R.id.start_btn) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.congrate_layout).getVisibility());
        tap(R.id.start_btn);
        // The start button relaunches AccountActivity; since that launch is only recorded, the
        // test builds a fresh activity to sign in.
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The old password must now be refused with a toast (null), while the new one reaches
        // EndUserActivity.
        assertNull(signIn("patient1", "patient123"));
        assertEquals(EndUserActivity.class.getName(), signIn("patient1", "fresh123").getComponent().getClassName());
    }

    @Test
    public void wrongCodeStaysOnVerification() {
        requestCode();
        type(R.id.code_et, "wrong");
        tap(R.id.continue_btn);
        waitFor(() -> error(R.id.code_input) != null);
        assertEquals(activity.getString(R.string.wrong_code), error(R.id.code_input).toString());
        // Going back from the verification screen must land on the forget-password step, not on
        // login.
        activity.onBackPressed();
        waitFor(() -> currentDestination() == R.id.ForgetPasswordDestination);
    }
}
