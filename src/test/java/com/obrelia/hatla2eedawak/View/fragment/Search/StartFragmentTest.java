/*
 * Checks the home screen shown after sign-in: the unread dot and follow-order card that depend on
 * server data, the search-type card that recolours its headers, the profile and mail icons that
 * start other activities, and the tiles that lead to the results, similar, vendors, upload and
 * orders destinations. Each trip is confirmed with SearchTestSupport.shown and undone by back or
 * by popBackStack; the home view is fetched again after every return, since the one taken before
 * leaving need not be the one shown now.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

    @Test
    public void homeShowsUnreadDotAndFollowOrderFromServerAndOpensItsScreens() {
        MainActivity activity = SearchTestSupport.main("pharmacy1", "pharma123");
        View view = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        // Both views change only after server replies arrive, so the test polls for them instead
        // of asserting at once.
        waitFor(() -> view.findViewById(R.id.new_messag_img).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.follow_order_layout).getVisibility() == View.VISIBLE);

        view.findViewById(R.id.search_type_layout).performClick();
        waitFor(() -> view.findViewById(R.id.search_type_card).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.private_search_layout).performClick();
        // Choosing private search turns its header light forest green while the public header
        // keeps the steal colour.
        waitFor(() -> ((TextView) view.findViewById(R.id.private_search_header_tv)).getCurrentTextColor() == activity.getColor(R.color.light_forest_green));
        assertEquals(activity.getColor(R.color.steal), ((TextView) view.findViewById(R.id.public_search_header_tv)).getCurrentTextColor());

        TestSupport.tapWord(view.findViewById(R.id.profile_img));
        // peek leaves the intent queued so that get then takes it off; the queue is empty again
        // before the mail icon is tapped, so its check cannot see the profile intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.tapWord(view.findViewById(R.id.mail_img));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StartingChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.search_layout).performClick();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.ResultsDestination).getView();
        // The results destination's back-stack arguments carry mSearchType as false.
        assertEquals(false, SearchTestSupport.nav(activity, R.id.main_nav_host_fragment).getBackStackEntry(R.id.ResultsDestination).getArguments().getBoolean(AppParameters.mSearchType));
        activity.onBackPressed();
        View start = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        start.findViewById(R.id.similar_tv).performClick();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.SimilarDestination);
        // Back from the similar screen returns home; the vendors, upload and orders trips are
        // undone with popBackStack on the same controller instead.
        activity.onBackPressed();
        start = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        start.findViewById(R.id.vendors_layout).performClick();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.vendorsdestination);
        SearchTestSupport.nav(activity, R.id.main_nav_host_fragment).popBackStack();
        start = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        start.findViewById(R.id.add_new_layout).performClick();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.UploadFileFirst);
        SearchTestSupport.nav(activity, R.id.main_nav_host_fragment).popBackStack();
        start = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        start.findViewById(R.id.order_layout).performClick();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.ordersDestination);
        SearchTestSupport.nav(activity, R.id.main_nav_host_fragment).popBackStack();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination);

        // Back on the home destination is handled by the activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithoutCurrentCartSeesNoFollowOrderCard() {
        // The vendor account has no current cart: the dot shows that replies are arriving, and
        // idleFor gives the remaining ones a second, so the card's GONE is checked only after the
        // reply that could show it has come.
        MainActivity activity = SearchTestSupport.main("vendor1", "vendor123");
        View view = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        waitFor(() -> view.findViewById(R.id.new_messag_img).getVisibility() == View.VISIBLE);
        SearchTestSupport.idleFor(1000);
        assertEquals(View.GONE, view.findViewById(R.id.follow_order_layout).getVisibility());
    }
}
