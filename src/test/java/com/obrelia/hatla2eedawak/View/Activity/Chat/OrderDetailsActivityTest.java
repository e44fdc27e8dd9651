/*
 * Drives a pharmacy user from the chat hub into one medicine request's details screen, then checks
 * that an empty reply is refused and a typed reply is sent and listed. The static helpers call the
 * API directly through Service.Fetcher. signIn must run before any activity is built, because the
 * screens read the token and user it stores in MySharedPreference. request reads the server's copy
 * of a request so the test can confirm what was saved. setUp starts the server through
 * TestSupport.server() before each test.
 */
package com.obrelia.hatla2eedawak.View.Activity.Chat;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiLoginResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.MedicineRequestsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

    /** Signs in on the stand-in and stores the session as the login screen does; returns the token. */
    public static String signIn(String username, String password) throws IOException {
        // A failed login gives a null Retrofit body, so the next line would throw
        // NullPointerException rather than return.
        ApiLoginResponse login = Service.Fetcher.getInstance().login(username, password).execute().body();
        // The stored token is the scheme, one space, then the token, for example "Bearer abc",
        // which is the form the later API calls take as their header value.
        String token = login.getAuthtincationSchema() + " " + login.getToken();
        MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        prefs.saveString("myToken", token);
        // The user is fetched with the new token and kept under AppSharedPrefs.mUser, so screens
        // built afterwards see this user as signed in.
        prefs.saveUser(AppSharedPrefs.mUser, Service.Fetcher.getInstance().getCurrentUser(token).execute().body());
        return token;
    }

    /** The seeded medicine request as medicineRequest/list gives it to this user. */
    public static MedicineRequestModel request(String token, int id) throws IOException {
        // Linear scan that returns the first request with a matching id, or null when none
        // matches; callers that then call getReplies() would throw on null.
        for (MedicineRequestModel m : Service.Fetcher.getInstance().getMedicineRequests(token).execute().body().getMedicineResponseModel())
            if (m.getId() == id) return m;
        return null;
    }

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void pharmacyRepliesToRequestAndReplyIsListed() throws Exception {
        String token = signIn("pharmacy1", "pharma123");
        StartingChatActivity hub = Robolectric.buildActivity(StartingChatActivity.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.chats_recycler);
        // Clicking the medicine-order tab swaps the hub's list to medicine requests, so the wait
        // requires both the adapter type and its two rows.
        hub.findViewById(R.id.medicine_order_tv).performClick();
        waitFor(() -> list.getAdapter() instanceof MedicineRequestsAdapter && list.getAdapter().getItemCount() == 2);
        // Under Robolectric the list has no size until it is measured and laid out, and without
        // that the view-holder lookup on the next line finds nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Position 1 is the second row; later the test checks request id 2 on the server, so it
        // relies on that row being request 2.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.data_layout).performClick();
        // The click only records the intent, so the test builds the details activity itself from
        // that intent.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.empty_layout);
        RecyclerView replies = activity.findViewById(R.id.replyies_recycler);
        // The empty layout becoming visible shows that the replies have loaded and that there are
        // none yet.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("سارة محمود", ((TextView) activity.findViewById(R.id.requester_name_tv)).getText().toString());

        EditText reply = activity.findViewById(R.id.reply_et);
        // Sending with an empty field must put an error on the field and send nothing, which the
        // zero replies on the server confirm.
        activity.findViewById(R.id.send_btn).performClick();
        waitFor(() -> reply.getError() != null);
        assertEquals(0, request(token, 2).getReplies().size());

        reply.setText("متوفر لدينا بديل");
        Thread.sleep(1100); // RxView clicks are throttled to one a second
        activity.findViewById(R.id.send_btn).performClick();
        // One row in a visible list means the posted reply came back and replaced the empty state.
        waitFor(() -> replies.getVisibility() == View.VISIBLE && replies.getAdapter().getItemCount() == 1);
        replies.measure(0, 0);
        replies.layout(0, 0, 1000, 1000);
        View row = replies.getChildAt(0);
        assertEquals("متوفر لدينا بديل", ((TextView) row.findViewById(R.id.reply_text_tv)).getText().toString());
        assertEquals("أحمد علي", ((TextView) row.findViewById(R.id.reply_user_name_tv)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());
        // The static Utilities.RequestType is expected to be left at 2 once the flow ends.
        assertEquals(2, Utilities.RequestType);
    }
}
