/*
 * Checks sign-in through AccountActivity's login screen against the test server. It covers which
 * activity each role lands in, what is kept in MySharedPreference, and how empty fields, a wrong
 * password and a failed user fetch are reported. Each test starts the server and builds a fresh
 * activity. signIn types the credentials, clicks once and waits for either a started activity or a
 * toast.
 */
package com.obrelia.hatla2eedawak.View.fragment.Account;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private AccountActivity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private Intent signIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.username_et)).setText(username);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent; the result is null when a toast
        // appears before any activity starts.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    @Test
    public void pharmacyUserSignsInAndLandsInMain() {
        Intent next = signIn("pharmacy1", "pharma123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MySharedPreference prefs = new MySharedPreference(activity);
        // The saved token starts with "Bearer " followed by the token, and the stored user keeps
        // the username while the password comes back null.
        assertEquals("Bearer ", prefs.getString("myToken").substring(0, 7));
        assertEquals("pharmacy1", prefs.getUser(AppSharedPrefs.mUser).getUserName());
        assertNull(prefs.getUser(AppSharedPrefs.mUser).getPassword());
        // The login activity finishes itself once it starts the next screen.
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void endUserSignsInAndLandsInEndUserScreen() {
        Intent next = signIn("patient1", "patient123");
        assertEquals(EndUserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsToastAndSavesNothing() {
        assertNull(signIn("pharmacy1", "wrong"));
        assertEquals("كلمة المرور او اسم المستخدم خاطئة ", ShadowToast.getTextOfLatestToast());
        // An empty string from getString shows that no token was saved.
        assertEquals("", new MySharedPreference(activity).getString("myToken"));
    }

    @Test
    public void emptyFieldShowsRequiredErrorUntilEdited() {
        ((EditText) activity.findViewById(R.id.password_et)).setText("x");
        activity.findViewById(R.id.login_btn).performClick();
        TextInputLayout input = activity.findViewById(R.id.username_input);
        waitFor(() -> input.getError() != null);
        assertEquals(activity.getString(R.string.required_field), input.getError().toString());
        ((EditText) activity.findViewById(R.id.username_et)).setText("a");
        assertNull(input.getError());
    }

    @Test
    public void failedUserFetchShowsErrorAndStays() {
        // With a negative lifetime the test expects the login to pass but the follow-up user fetch
        // to be refused with 401; finally clears the property so later tests get normal tokens.
        System.setProperty("stubserver.tokenLifetime", "-1");
        try {
            assertNull(signIn("pharmacy1", "pharma123"));
            assertEquals("حدث خطأ فى الخادم (401)", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("stubserver.tokenLifetime");
        }
    }
}
