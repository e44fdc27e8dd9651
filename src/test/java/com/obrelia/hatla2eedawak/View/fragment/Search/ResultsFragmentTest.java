/*
 * Robolectric tests of the search results screen, reached by signing in through SearchTestSupport
 * and tapping the search area on the home destination. They cover paged loading, narrowing by
 * typed query, filtering by vendor, the empty state, the quantity rules for adding to the cart,
 * and how back drops the vendor filter. openResults sets the shared activity field, which a test
 * then uses for navigation checks and strings. Waits go through waitLaid so that layout passes and
 * delayed posts run between polls.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import static com.obrelia.hatla2eedawak.View.fragment.Search.SearchTestSupport.waitLaid;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultsFragmentTest {
    private MainActivity activity;

    /**
     * Signs in, waits for the home destination, taps its search area, and returns the results
     * fragment's root view once that destination is shown.
     */
    private View openResults(String user, String password) {
        activity = SearchTestSupport.main(user, password);
        View start = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        start.findViewById(R.id.search_layout).performClick();
        return SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.ResultsDestination).getView();
    }

    private static String name(RecyclerView list, int position) {
        // Throws if the row at that position is not laid out, so callers wait for its view holder
        // first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name_tv)).getText().toString();
    }

    @Test
    public void searchPagesNarrowsFiltersByVendorAndShowsEmpty() {
        View view = openResults("pharmacy1", "pharma123");
        RecyclerView list = view.findViewById(R.id.results_recycler);
        // public stock: 7 medicines of the two public vendors, in pages of 5
        waitLaid(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 5);
        // Scrolling to the last row of the first page makes the list load the next page, which
        // brings the total to 7.
        list.scrollToPosition(4);
        waitLaid(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(6);
        waitLaid(() -> list.findViewHolderForAdapterPosition(6) != null);
        assertEquals("Concor 5", name(list, 6));

        ((SearchView) view.findViewById(R.id.med_search_searcview)).setQuery("panadol", false);
        waitLaid(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Panadol Extra", name(list, 0));

        view.findViewById(R.id.filter_tv).performClick();
        waitLaid(() -> view.findViewById(R.id.filter_layout).getVisibility() == View.VISIBLE);
        Spinner vendors = view.findViewById(R.id.vendor_spinner);
        // The spinner holds an entry for all vendors followed by the two vendors, so position 2 is
        // the second vendor.
        assertEquals(3, vendors.getCount());
        vendors.setSelection(2);
        waitLaid(() -> ((TextView) vendors.getSelectedView()).getText().toString().equals("المتحدة للصيادلة"));
        view.findViewById(R.id.order_done_btn).performClick();
        // With a vendor chosen and the query still set, one line remains and the vendor card is
        // shown.
        waitLaid(() -> view.findViewById(R.id.phones_card).getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        assertEquals("المتحدة للصيادلة", ((TextView) view.findViewById(R.id.vendor_name_tv)).getText().toString());

        SearchTestSupport.idleFor(1000); // a reply to the filter that comes late would hide the empty layout again
        ((SearchView) view.findViewById(R.id.med_search_searcview)).setQuery("nothing like this", false);
        // A query with no matches must show the empty layout and hide the results layout.
        waitLaid(() -> view.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.results_layout).getVisibility());

        // The vendor card stays tappable in the empty state and opens the vendor profile
        // destination.
        view.findViewById(R.id.phones_card).performClick();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.vendorProfiledestination);
    }

    @Test
    public void addingToCartGrowsCountAndStartsCurrentOrderButZeroIsRefusedAndAClearedQuantityCountsAsZero() {
        View view = openResults("pharmacy2", "pharma456");
        RecyclerView list = view.findViewById(R.id.results_recycler);
        waitLaid(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView count = row.findViewById(R.id.count_et);
        TextView cart = view.findViewById(R.id.order_number_tv);
        // The cart label before any add, kept so the refused add can be shown to leave it
        // unchanged.
        String noItems = cart.getText().toString();

        row.findViewById(R.id.data_layout).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_layout).getVisibility());
        count.setText(""); // a cleared quantity counts as 0 for minus and plus
        row.findViewById(R.id.remove_img).performClick();
        assertEquals("0", count.getText().toString());
        count.setText("");
        row.findViewById(R.id.add_img).performClick();
        assertEquals("1", count.getText().toString());
        // From 1, two taps on minus end at 0, not below it.
        row.findViewById(R.id.remove_img).performClick();
        row.findViewById(R.id.remove_img).performClick();
        assertEquals("0", count.getText().toString());
        row.findViewById(R.id.add_to_card_tv).performClick();
        // Adding with a quantity of 0 is refused with a toast, and no cart request changes the
        // label.
        assertEquals("يجب ان يكون عدد الكمية المطلوبة اكبر من صفر", ShadowToast.getTextOfLatestToast());
        assertEquals(noItems, cart.getText().toString());

        row.findViewById(R.id.add_img).performClick();
        row.findViewById(R.id.add_img).performClick();
        row.findViewById(R.id.add_to_card_tv).performClick();
        waitLaid(() -> "تم اضافه الدواء بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        // The label joins the item count and the product word with two spaces.
        assertEquals("2  " + activity.getString(R.string.product), cart.getText().toString());

        activity.onBackPressed();
        View start = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        // Back on home, the follow-order section appears once the cart holds an item.
        waitLaid(() -> start.findViewById(R.id.follow_order_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void vendorDroppedByBackCanBePickedAgain() {
        View view = openResults("pharmacy1", "pharma123");
        RecyclerView list = view.findViewById(R.id.results_recycler);
        Spinner vendors = view.findViewById(R.id.vendor_spinner);
        View card = view.findViewById(R.id.phones_card);
        waitLaid(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 5 && vendors.getCount() == 3);
        view.findViewById(R.id.filter_tv).performClick();
        waitLaid(() -> view.findViewById(R.id.filter_layout).getVisibility() == View.VISIBLE);
        vendors.setSelection(2);
        waitLaid(() -> ((TextView) vendors.getSelectedView()).getText().toString().equals("المتحدة للصيادلة"));
        view.findViewById(R.id.order_done_btn).performClick();
        // Without a query, the chosen vendor has three lines.
        waitLaid(() -> card.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);

        activity.onBackPressed(); // drops the vendor filter
        waitLaid(() -> card.getVisibility() == View.GONE && list.getAdapter().getItemCount() >= 5);

        SearchTestSupport.idleFor(1100); // RxView clicks are throttled to one a second
        view.findViewById(R.id.filter_tv).performClick();
        waitLaid(() -> view.findViewById(R.id.filter_layout).getVisibility() == View.VISIBLE);
        // Picking position 0 before 2 makes the second pick a real change of position, since a
        // Spinner reports a selection only when its position changes.
        vendors.setSelection(0);
        waitLaid(() -> ((TextView) vendors.getSelectedView()).getText().toString().equals("الكل"));
        vendors.setSelection(2);
        waitLaid(() -> ((TextView) vendors.getSelectedView()).getText().toString().equals("المتحدة للصيادلة"));
        view.findViewById(R.id.order_done_btn).performClick();
        // The vendor picked again must filter just as the first time, showing its card and its
        // three lines.
        waitLaid(() -> card.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
    }
}
