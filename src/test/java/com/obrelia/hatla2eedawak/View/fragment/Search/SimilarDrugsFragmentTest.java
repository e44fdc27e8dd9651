/*
 * Drives the similar-drugs screen under Robolectric: each test signs in through SearchTestSupport,
 * moves from the home or requests screen to the similar destination, types queries into its
 * SearchView and waits with waitLaid until the RecyclerView's adapter reaches an expected count
 * before reading row text. A row is always read through row(), which scrolls first, because only
 * laid-out positions have view holders. The activity field is set by open() and read later by
 * assertions and by the adapter test, so open() has to run before anything that uses it.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import static com.obrelia.hatla2eedawak.View.fragment.Search.SearchTestSupport.waitLaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.DrugModel;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.EndUserActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.SimilarDrugsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimilarDrugsFragmentTest {
    /**
     * Set only by open(); stays null in the end-user test, which builds its own EndUserActivity
     * instead.
     */
    private MainActivity activity;

    /**
     * Signs in as the pharmacy account, waits for the home fragment to be resumed with a view,
     * taps its similar tile, then waits for the similar destination; the cast holds because
     * shown() only returns once the fragment's class name equals the destination's class name.
     */
    private SimilarDrugsFragment open() {
        activity = SearchTestSupport.main("pharmacy1", "pharma123");
        View start = SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination).getView();
        start.findViewById(R.id.similar_tv).performClick();
        return (SimilarDrugsFragment) SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.SimilarDestination);
    }

    /**
     * Reads a TextView's text inside one row or card, so the same id can be looked up per row
     * without clashing with other rows.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * scrollToPosition only asks for a layout; the holder for that position exists after the main
     * looper runs a layout pass, which waitLaid drives by idling it 50 ms per check. Callers read
     * the returned itemView at once, since a later scroll may rebind it to another position.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitLaid(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchByNameOrMaterialRelatedDrugsAndDetails() {
        View view = open().getView();
        RecyclerView list = view.findViewById(R.id.results_recycler);
        SearchView search = view.findViewById(R.id.med_search_searcview);
        // Waits for the first rows, scrolls to position 4, then waits for 7, the count expected
        // once that scroll has brought in the remaining items.
        waitLaid(() -> list.getAdapter().getItemCount() >= 5);
        list.scrollToPosition(4);
        waitLaid(() -> list.getAdapter().getItemCount() == 7);

        // Passing false means nothing is submitted, so the list narrows on text change alone;
        // "cetal" leaves one match.
        search.setQuery("cetal", false);
        waitLaid(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Cetal 500mg", text(row(list, 0), R.id.name_tv));
        // The price is printed as a double with a trailing space, so 16 shows as "16.0 LE ".
        assertEquals("16.0 LE ", text(row(list, 0), R.id.price_tv));

        ((View) view.findViewById(R.id.effected_rb)).performClick();
        // Choosing the material mode is confirmed through the query hint, which switches to the
        // effected string resource.
        assertEquals(activity.getString(R.string.effected), search.getQueryHint().toString());
        search.setQuery("paracetamol", false);
        waitLaid(() -> list.getAdapter().getItemCount() == 3);
        // Searching by material "paracetamol" gives 3 rows; the last one's material field shows
        // the matched material.
        assertEquals("Paracetamol", text(row(list, 2), R.id.effected_material_tv));

        // Tapping similar on the first row swaps the same RecyclerView's adapter to
        // SimilarDrugsAdapter and shows the chosen drug in related_drugs_card, so the list now
        // holds its 2 related drugs rather than the search results.
        row(list, 0).findViewById(R.id.similar_tv).performClick();
        waitLaid(() -> list.getAdapter() instanceof SimilarDrugsAdapter);
        assertEquals(View.VISIBLE, view.findViewById(R.id.related_drugs_card).getVisibility());
        assertEquals("Panadol 500mg", text(view.findViewById(R.id.related_drugs_card), R.id.name_tv));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Abimol 500mg", text(row(list, 0), R.id.name_tv));
        assertEquals("Cetal 500mg", text(row(list, 1), R.id.name_tv));

        // The info icon on the second related row opens a details dialog; getLatestDialog picks it
        // up. Its price text uses "L.E", unlike the row's "LE".
        row(list, 1).findViewById(R.id.more_info_img).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(" - Cetal 500mg\n - سيتال 500 مجم", ((TextView) details.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("16.0 L.E ", ((TextView) details.findViewById(R.id.priceTv)).getText().toString());
        assertEquals("Adwia", ((TextView) details.findViewById(R.id.companyNameTV)).getText().toString());
        assertEquals("مسكن وخافض للحرارة", ((TextView) details.findViewById(R.id.effectiveUsageTV)).getText().toString());
        // The image opens a second dialog; comparing identity with details proves a new dialog is
        // showing. It is dismissed before the details dialog's yes button closes that one.
        details.findViewById(R.id.medicine_img).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals(true, full != details && full.isShowing());
        full.dismiss();
        details.findViewById(R.id.yes).performClick();

        // The first back leaves the related view and brings back the earlier 3-row search list,
        // with its card hidden; only the second back leaves the screen for the home destination.
        activity.onBackPressed();
        waitLaid(() -> view.findViewById(R.id.related_drugs_card).getVisibility() == View.GONE
                && list.getAdapter() != null && !(list.getAdapter() instanceof SimilarDrugsAdapter) && list.getAdapter().getItemCount() == 3);
        activity.onBackPressed();
        SearchTestSupport.shown(activity, R.id.main_nav_host_fragment, R.id.MainDestination);
    }

    @Test
    public void endUserSearchesSimilarDrugsAndBackReturnsToRequests() {
        // A patient account signs in and starts EndUserActivity, whose first screen is the
        // requests destination, holding its own similar tile.
        EndUserActivity user = Robolectric.buildActivity(EndUserActivity.class, SearchTestSupport.signIn("patient1", "patient123")).setup().get();
        SearchTestSupport.shown(user, R.id.user_nav_host_fragment, R.id.RequestsDestination).getView().findViewById(R.id.similar_tv).performClick();
        View view = SearchTestSupport.shown(user, R.id.user_nav_host_fragment, R.id.SimilarDestination).getView();
        RecyclerView list = view.findViewById(R.id.results_recycler);
        ((SearchView) view.findViewById(R.id.med_search_searcview)).setQuery("abimol", false);
        waitLaid(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Abimol 500mg", text(row(list, 0), R.id.name_tv));
        user.onBackPressed();
        SearchTestSupport.shown(user, R.id.user_nav_host_fragment, R.id.RequestsDestination);
        user.onBackPressed(); // the left screen's back no longer answers
        // Reaching the activity's own back handling on the start destination finishes it.
        assertTrue(user.isFinishing());
    }

    @Test
    public void drugWithoutRelatedOnesShowsEmpty() {
        View view = open().getView();
        RecyclerView list = view.findViewById(R.id.results_recycler);
        ((SearchView) view.findViewById(R.id.med_search_searcview)).setQuery("brufen", false);
        // "brufen" has one match and no related drugs, so tapping similar on it shows empty_layout
        // instead of rows.
        waitLaid(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.similar_tv).performClick();
        waitLaid(() -> view.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recycledRowOfDrugWithoutPriceShowsItsOwnMaterial() {
        // Builds the adapter directly and binds one holder to position 0 and then 1 to mimic
        // recycling: the second model has no price and a different material, so both fields must
        // be rewritten rather than left as 30.0 and Paracetamol. open() runs while the
        // constructor's arguments are evaluated, which sets activity before the FrameLayout below
        // needs it.
        DrugModel priced = new DrugModel(), unpriced = new DrugModel();
        priced.setPrice(30.0);
        priced.setEffectedMaterial("Paracetamol");
        unpriced.setEffectedMaterial("Ibuprofen");
        SimilarDrugsAdapter adapter = new SimilarDrugsAdapter(Arrays.asList(priced, unpriced), open());
        SimilarDrugsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Ibuprofen", text(holder.itemView, R.id.effected_material_tv));
        // An unset price shows as 0.0, in the same "LE " format as a priced row.
        assertEquals("0.0 LE ", text(holder.itemView, R.id.price_tv));
    }
}
