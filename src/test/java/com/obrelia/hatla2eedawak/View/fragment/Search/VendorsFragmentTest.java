/*
 * Drives the vendor directory through a signed-in MainActivity against the server that
 * TestSupport.server starts and resets to its seed data. openVendors signs in and taps the home
 * screen's vendors entry. waitForRows keeps calling rows until the names match. rows forces a
 * fixed measure and layout on the results list so that its children exist. One test has a pharmacy
 * user switch from its private vendors to the public ones, then narrow them by search text and by
 * the filter sheet's government. The other has a vendor user, who has no private tab, and checks
 * the empty layout.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VendorsFragmentTest {

    /** Signs in through the login screen, then opens the vendor directory from the home screen. */
    static MainActivity openVendors(String username, String password) {
        MainActivity main = SearchTestSupport.main(username, password);
        // The home screen's views appear only after the navigation host has shown its first
        // fragment, so the looper is run until the vendors entry exists.
        waitFor(() -> main.findViewById(R.id.vendors_layout) != null);
        main.findViewById(R.id.vendors_layout).performClick();
        return main;
    }

    /** Waits until the rows show exactly these vendor names. */
    static RecyclerView waitForRows(MainActivity main, String... names) {
        List<String> expected = List.of(names);
        // List.equals compares in order and by size, so the check fails on reordered rows or on
        // extra rows. rows re-lays the list on every poll, so each check reads the adapter's
        // latest data.
        waitFor(() -> main.findViewById(R.id.results_recycler) != null && rows(main).equals(expected));
        return main.findViewById(R.id.results_recycler);
    }

    static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.results_recycler);
        // Measuring and laying out by hand binds rows for the current adapter contents. Only rows
        // that fit in the 1920 px height become children, which is enough for the two-name lists
        // used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        return out;
    }

    @Test
    public void pharmacySeesOwnPrivateVendorsThenPublicOnesNarrowedByNameAndGovernment() {
        MainActivity main = openVendors("pharmacy1", "pharma123");
        waitForRows(main, "مخزن الأمل", "مخزن الرحمة");
        // The location text is split at " - " and the part after the first separator is compared.
        // For "X - مدينة نصر" that part is "مدينة نصر". A text with no separator would throw
        // ArrayIndexOutOfBoundsException here.
        assertEquals("مدينة نصر", ((TextView) ((RecyclerView) main.findViewById(R.id.results_recycler)).getChildAt(0)
                .findViewById(R.id.location_tv)).getText().toString().split(" - ")[1]);

        main.findViewById(R.id.public_vendors_tv).performClick();
        waitForRows(main, "شركة ابن سينا للأدوية", "المتحدة للصيادلة");

        ((SearchView) main.findViewById(R.id.med_search_searcview)).setQuery("المتحدة", false);
        waitForRows(main, "المتحدة للصيادلة");
        ((SearchView) main.findViewById(R.id.med_search_searcview)).setQuery("", false);
        // Clearing the text must bring back both public rows, so the search filters the public
        // list and does not replace it.
        waitForRows(main, "شركة ابن سينا للأدوية", "المتحدة للصيادلة");

        main.findViewById(R.id.filter_tv).performClick();
        Spinner town = main.findViewById(R.id.town_spinner);
        // The government spinner fills from the server's list; index 2 below is only meaningful
        // while the seed list keeps this order and size of 4.
        waitFor(() -> town.getAdapter() != null && town.getAdapter().getCount() == 4);
        town.setSelection(2); // الجيزة
        // Choosing a government refills the zone spinner with that government's centers; the wait
        // for 3 entries shows the refill has landed before the filter is applied.
        waitFor(() -> ((Spinner) main.findViewById(R.id.zone_spinner)).getAdapter().getCount() == 3);
        main.findViewById(R.id.order_done_btn).performClick();
        waitForRows(main, "المتحدة للصيادلة");
        // Applying the filter also hides the filter panel.
        assertEquals(View.GONE, main.findViewById(R.id.filter_layout).getVisibility());
    }

    @Test
    public void vendorUserSeesOnlyPublicVendorsAndEmptyResultShowsEmptyLayout() {
        MainActivity main = openVendors("vendor1", "vendor123");
        waitForRows(main, "شركة ابن سينا للأدوية", "المتحدة للصيادلة");
        // A vendor user gets no private-vendors tab, only the public list.
        assertEquals(View.GONE, main.findViewById(R.id.private_vendors_tv).getVisibility());
        ((SearchView) main.findViewById(R.id.med_search_searcview)).setQuery("zz", false);
        // Both conditions are needed: the empty layout alone could show while stale rows are still
        // bound, and empty rows alone could be a list still loading.
        waitFor(() -> main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE && rows(main).isEmpty());
    }
}
