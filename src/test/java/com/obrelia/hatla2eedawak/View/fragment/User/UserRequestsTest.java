/*
 * Checks the end user's home in EndUserActivity against the test server. A vendor first posts a
 * reply to request 2 through the API; then the patient signs in and should see two medicine
 * requests and one consult. The header's profile and mail icons should start ProfileActivity and
 * StartingChatActivity. Opening the second request's card shows its replies with the header
 * hidden, and tapping a reply shows the replier's card in a bottom sheet. Two back presses then
 * close that view, restoring the header, and finish the activity.
 */
package com.obrelia.hatla2eedawak.View.fragment.User;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static com.obrelia.hatla2eedawak.View.Activity.Chat.OrderDetailsActivityTest.request;
import static com.obrelia.hatla2eedawak.View.Activity.Chat.OrderDetailsActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.RequestReplyModel;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserRequestsTest {

    /**
     * findViewHolderForAdapterPosition gives a holder only for rows bound by the layout pass
     * above, so position must be among the rows that fit in 1000×2000. Otherwise itemView is read
     * from null.
     */
    private static View row(EndUserActivity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        // A spec of 0 is UNSPECIFIED with size 0, so the list measures itself freely before the
        // fixed layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void endUserSeesVendorReplyOpensItsCardAndBacksOut() throws Exception {
        // Starts and resets the server before either sign-in, so the reply count and lists below
        // start from seed data.
        TestSupport.server();
        String vendor = signIn("vendor1", "vendor123");
        RequestReplyModel reply = new RequestReplyModel();
        reply.setText("البديل متوفر لدينا");
        MedicineRequestModel body = new MedicineRequestModel();
        body.setId(2);
        body.setReplies(Collections.singletonList(reply));
        // The call runs synchronously with the vendor's sign-in result as its token. Id 2 ties the
        // reply to that request, and a 200 proves it was stored before the patient looks.
        assertEquals(200, Service.Fetcher.getInstance().addMedicineResponse(vendor, body).execute().code());

        // Its result is dropped; the EndUserActivity built next gets no intent.
        signIn("patient1", "patient123");
        EndUserActivity activity = Robolectric.buildActivity(EndUserActivity.class).setup().get();
        RecyclerView requests = activity.findViewById(R.id.medicine_recycler);
        RecyclerView consults = activity.findViewById(R.id.consults_recycler);
        // Waits for both lists, since the requests and the consults arrive from separate replies.
        waitFor(() -> requests.getAdapter().getItemCount() == 2 && consults.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, activity.headerLayout.getVisibility());
        activity.findViewById(R.id.profile_img).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the wait after the mail tap
        // sees only the new intent.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ProfileActivity.class.getName(), next[0].getComponent().getClassName());
        activity.findViewById(R.id.mail_img).performClick();
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StartingChatActivity.class.getName(), next[0].getComponent().getClassName());

        // Opens the card at position 1, which must be the request that got the reply posted above.
        row(activity, R.id.medicine_recycler, 1).findViewById(R.id.data_layout).performClick();
        waitFor(() -> activity.findViewById(R.id.replyies_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.replyies_recycler)).getVisibility() == View.VISIBLE);
        // The header is hidden while a request's replies are shown and restored on back.
        assertEquals(View.GONE, activity.headerLayout.getVisibility());
        View replyRow = row(activity, R.id.replyies_recycler, 0);
        assertEquals("البديل متوفر لدينا", ((TextView) replyRow.findViewById(R.id.reply_text_tv)).getText().toString());

        replyRow.findViewById(R.id.data_layout).performClick();
        // Checked right after the click without waiting, so the reply's card must fill name_tv
        // synchronously.
        assertEquals("محمد حسن", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        waitFor(() -> sheet.getState() != BottomSheetBehavior.STATE_HIDDEN);

        activity.onBackPressed();
        // One back press has to both remove the bottom sheet and bring back the request list.
        waitFor(() -> activity.findViewById(R.id.bottom_sheet) == null && activity.findViewById(R.id.medicine_recycler) != null);
        assertEquals(View.VISIBLE, activity.headerLayout.getVisibility());
        activity.onBackPressed();
        // With the list showing, a second back press finishes the activity instead of navigating.
        assertTrue(activity.isFinishing());
    }
}
