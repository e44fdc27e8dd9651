/*
 * Tests the vendor profile opened from a row of the vendors list, reusing VendorsFragmentTest's
 * openVendors and waitForRows to sign in and wait for named rows. It checks the profile fields,
 * the phones card and its CALL_PHONE permission flow, the chat icon for private and public
 * vendors, spinner choices kept across back, a vendor's own medicine list, and a back press made
 * before the chat reply. openRow waits until vendor_msg_img exists and name_tv holds the expected
 * name, which shows the profile rather than the list is on screen.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static com.obrelia.hatla2eedawak.View.fragment.Search.VendorsFragmentTest.openVendors;
import static com.obrelia.hatla2eedawak.View.fragment.Search.VendorsFragmentTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.ChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VendorProfileFragmentTest {

    /**
     * Searches the whole activity, so it returns the first view with that id among those on
     * screen.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void openRow(MainActivity main, int row, String name) {
        ((RecyclerView) main.findViewById(R.id.results_recycler)).getChildAt(row).performClick();
        waitFor(() -> main.findViewById(R.id.vendor_msg_img) != null && text(main, R.id.name_tv).equals(name));
    }

    /** pharmacy1 on the vendors screen's public tab, with its two vendors listed. */
    private static MainActivity openPublicVendors() {
        // The private tab's two rows are awaited first so the switch to the public tab happens
        // after the first load; the public tab then lists its two vendors.
        MainActivity main = openVendors("pharmacy1", "pharma123");
        waitForRows(main, "مخزن الأمل", "مخزن الرحمة");
        main.findViewById(R.id.public_vendors_tv).performClick();
        waitForRows(main, "شركة ابن سينا للأدوية", "المتحدة للصيادلة");
        return main;
    }

    @Test
    public void profileShowsDataAndFourPhonesAndCallsAfterPermission() throws Exception {
        MainActivity main = openVendors("pharmacy1", "pharma123");
        waitForRows(main, "مخزن الأمل", "مخزن الرحمة");
        openRow(main, 1, "مخزن الرحمة");
        // The second private vendor's government, center, address and fourth phone are shown, with
        // the fourth phone's row visible.
        assertEquals("الإسكندرية", text(main, R.id.gov_tv));
        assertEquals("سموحة", text(main, R.id.center_tv));
        assertEquals("12 طريق الحرية", text(main, R.id.address_details_tv));
        assertEquals("1544445555", text(main, R.id.phone_four_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_phone_four_layout).getVisibility());

        main.findViewById(R.id.vendor_call_img).performClick();
        waitFor(() -> main.findViewById(R.id.phones_card).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.phone_four).performClick();
        // The first tap on the fourth phone has no CALL_PHONE grant, so it only asks for the
        // permission.
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity(); // the permission request
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Thread.sleep(1100);
        // After the grant, a second tap made more than a second later starts ACTION_CALL with a
        // tel: uri of the fourth phone.
        main.findViewById(R.id.phone_four).performClick();
        Intent[] call = new Intent[1];
        waitFor(() -> (call[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:1544445555", call[0].getDataString());

        main.findViewById(R.id.vendor_msg_img).performClick(); // a private vendor has no user to chat with
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // For the private vendor the chat icon ends in this server-error toast instead of a chat.
        assertEquals("لا يمكن الاتصال بالخادم فى الوقت الراهن", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatIconStartsChatWithTheVendorsUser() {
        MainActivity main = openPublicVendors();
        openRow(main, 0, "شركة ابن سينا للأدوية");
        main.findViewById(R.id.vendor_msg_img).performClick();
        Intent[] chat = new Intent[1];
        waitFor(() -> (chat[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        // The chat intent carries a UserChatModel under mUserChat; the public vendor's user has id
        // and chat id 2.
        UserChatModel user = (UserChatModel) chat[0].getSerializableExtra(AppParameters.mUserChat);
        assertEquals(Integer.valueOf(2), user.getId());
        assertEquals(Integer.valueOf(2), user.getChatId());
        assertEquals("محمد حسن", user.getName());
    }

    @Test
    public void backReturnsToVendorsWithTheChosenGovernmentAndCenter() {
        MainActivity main = openPublicVendors();
        Spinner town = main.findViewById(R.id.town_spinner);
        // The town spinner holds 4 entries; picking index 2 loads 3 zones, zone index 1 is picked,
        // and order_done_btn applies the filter, leaving one vendor.
        waitFor(() -> town.getAdapter() != null && town.getAdapter().getCount() == 4);
        town.setSelection(2);
        waitFor(() -> ((Spinner) main.findViewById(R.id.zone_spinner)).getAdapter().getCount() == 3);
        ((Spinner) main.findViewById(R.id.zone_spinner)).setSelection(1); // الدقي
        main.findViewById(R.id.order_done_btn).performClick();
        waitForRows(main, "المتحدة للصيادلة");
        openRow(main, 0, "المتحدة للصيادلة");

        // back_img returns to the vendors list with the same filtered row; once the zone spinner
        // is filled again, applying the filter shows the zone selection is still at index 1.
        main.findViewById(R.id.back_img).performClick();
        waitForRows(main, "المتحدة للصيادلة");
        Spinner zone = main.findViewById(R.id.zone_spinner);
        waitFor(() -> zone.getAdapter() != null && zone.getAdapter().getCount() == 3);
        main.findViewById(R.id.order_done_btn).performClick();
        waitForRows(main, "المتحدة للصيادلة");
        assertEquals(1, zone.getSelectedItemPosition());
    }

    @Test
    public void medTvListsOnlyThatVendorsMedicinesAndBackFromItsProfileKeepsThem() {
        MainActivity main = openPublicVendors();
        openRow(main, 0, "شركة ابن سينا للأدوية");
        // med_tv lists only this vendor's four medicines, and the vendor spinner fills with 3
        // entries; the query then narrows the list to one row.
        main.findViewById(R.id.med_tv).performClick();
        waitForRows(main, "Panadol Extra", "Augmentin 1g", "Brufen 400", "Antinal");
        Spinner vendors = main.findViewById(R.id.vendor_spinner);
        waitFor(() -> vendors.getAdapter() != null && vendors.getAdapter().getCount() == 3);
        ((SearchView) main.findViewById(R.id.med_search_searcview)).setQuery("panadol", false);
        waitForRows(main, "Panadol Extra");

        main.findViewById(R.id.phones_card).performClick(); // the vendor card opens its profile, whose back returns here
        waitFor(() -> main.findViewById(R.id.vendor_msg_img) != null && text(main, R.id.name_tv).equals("شركة ابن سينا للأدوية"));
        main.findViewById(R.id.back_img).performClick();
        // Back from the profile shows all four of the vendor's medicines again.
        waitForRows(main, "Panadol Extra", "Augmentin 1g", "Brufen 400", "Antinal");
    }

    @Test
    public void leavingBeforeTheChatReplyOpensNoChat() {
        MainActivity main = openPublicVendors();
        openRow(main, 0, "شركة ابن سينا للأدوية");
        main.findViewById(R.id.vendor_msg_img).performClick();
        // Back goes through the dispatcher straight after the tap, so the chat request is still
        // pending when the profile is left.
        main.getOnBackPressedDispatcher().onBackPressed(); // leaves before the tap's request is even sent
        waitForRows(main, "شركة ابن سينا للأدوية", "المتحدة للصيادلة");
        // idleFor gives a late reply a second to arrive; no activity must have been started by it.
        SearchTestSupport.idleFor(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
