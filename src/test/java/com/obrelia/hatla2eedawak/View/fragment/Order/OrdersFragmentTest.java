/*
 * Robolectric tests of the Orders cart screen that drive the real sign-in screen, add a cart line
 * through SearchRepository, and then reach Orders from the home screen of MainActivity. Every test
 * calls open first, which fills the shared fields activity, prefs and token in that order. The
 * view, list and rows helpers read the live screen through the activity. Tests tap controls and
 * answer dialogs, then poll with waitFor for the server replies. They check texts, the stored
 * order count, the activities started, and the navigation destinations, covering the active cart,
 * quantity edits and deletion, confirmation, search and vendor filtering, and back navigation.
 */
package com.obrelia.hatla2eedawak.View.fragment.Order;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.hatla2eedawak.Model.Api.Response.ApiGeneralResponse;
import com.obrelia.hatla2eedawak.Model.Entities.AddCardModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.Chat.ChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Order.OrderRepository;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search.SearchRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {
    private MainActivity activity;
    private MySharedPreference prefs;
    private String token;

    @Before
    public void setUp() {
        // Runs before each test, because every test signs in and calls the backend through the
        // app's repositories.
        TestSupport.server();
    }

    /** Signs in on the sign-in screen, adds a medicine to the cart as the results screen does, and opens Orders from home. */
    private void open(String user, String password, int medicineId, int quantity) {
        // Uses the real sign-in screen instead of seeding prefs directly, so the token that later
        // calls use is the one the login flow stores.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) account.findViewById(R.id.username_et)).setText(user);
        ((EditText) account.findViewById(R.id.password_et)).setText(password);
        account.findViewById(R.id.login_btn).performClick();
        prefs = new MySharedPreference(account);
        // Login completes asynchronously, so the test polls until a non-empty token appears under
        // "myToken" before any server call that needs it.
        waitFor(() -> !prefs.getString("myToken").isEmpty());
        token = prefs.getString("myToken");
        // The line is added on the server before MainActivity starts, so the Orders screen loads a
        // cart that already includes it; await also fails the test unless the reply code is 200.
        await(new SearchRepository().addCardToServer(token, new AddCardModel(quantity, medicineId)));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> view(R.id.order_layout) != null);
        tap(view(R.id.order_layout));
        // The load is complete once either the cart card or the empty layout is visible; the null
        // check covers the time before the Orders fragment is attached.
        waitFor(() -> view(R.id.order_details_card) != null && (shown(R.id.order_details_card) || shown(R.id.empty_layout)));
    }

    private static ApiGeneralResponse await(LiveData<ApiGeneralResponse> data) {
        waitFor(() -> data.getValue() != null);
        // Compares against Integer.valueOf(200) because getCode yields an Integer, and comparing
        // an int would pick the wrong assertEquals overload.
        assertEquals(Integer.valueOf(200), data.getValue().getCode());
        return data.getValue();
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.main_nav_host_fragment);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.results_recycler);
    }

    private int rows() {
        // The adapter is set only after the first reply arrives, so a missing adapter counts as
        // zero rows instead of throwing.
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    private void tap(View v) {
        v.performClick();
        // Running the main looper after the click lets posted work such as dialog display and list
        // updates happen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activeCartShowsAddedLineAndTotals() {
        open("pharmacy1", "pharma123", 9, 2);
        // This account's cart shows four lines once the added one is in, and the added line is the
        // last, at adapter position 3.
        waitFor(() -> rows() == 4);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and the looper idled before reading row 3.
        list().scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        View added = list().findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Ketofan 50", text(added, R.id.name_tv));
        assertEquals("2", text(added, R.id.order_counter_tv));
        assertEquals("33.0", text(added, R.id.price_tv));
        assertEquals("6.0", text(added, R.id.discount_tv));
        // The expected line total equals quantity 2 × price 33.0 = 66.0, reduced by 6.0 percent,
        // which gives 62.04.
        assertEquals("62.04", text(added, R.id.order_total_price));
        assertEquals("مخزن الأمل", text(added, R.id.vendor_name_tv));
        assertEquals("12", text(activity.getWindow().getDecorView(), R.id.orders_count_tv));
        assertEquals("518.94", text(activity.getWindow().getDecorView(), R.id.total_price_order));
        // The count of items shown in the summary must also be saved in shared preferences under
        // mOrderCount.
        assertEquals(12, prefs.getInt(AppSharedPrefs.mOrderCount));
        assertTrue(!shown(R.id.empty_layout));
        tap(view(R.id.mail_img));
        // started drains the queue of started intents, so each check sees only the activities
        // launched since the previous check.
        assertTrue(started(StartingChatActivity.class));
        tap(view(R.id.profile_img));
        assertTrue(started(ProfileActivity.class));
    }

    private boolean started(Class<?> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent().getClassName().equals(screen.getName())) return true;
        return false;
    }

    /** The drawable resource a control of the row shows. */
    private static int art(View row, int id) {
        // Reads which drawable resource the shadow records as the image's source, so two icons can
        // be compared without comparing bitmaps.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void quantityChangeAndDeleteChangeTheCartAndClearTheLastRow() {
        open("pharmacy2", "pharma456", 4, 1);
        waitFor(() -> rows() == 1);
        View row = list().findViewHolderForAdapterPosition(0).itemView;
        // Each pair of controls must show different icons, which guards against a layout that
        // shows the same image for both actions.
        assertNotEquals(art(row, R.id.order_card_img), art(row, R.id.delete_order_img));
        assertNotEquals(art(row, R.id.add_img), art(row, R.id.remove_img));
        // The card image is tapped before the plus and minus controls are used, and again in the
        // counter test below.
        tap(row.findViewById(R.id.order_card_img));
        tap(row.findViewById(R.id.add_img));
        tap(row.findViewById(R.id.add_img));
        tap(row.findViewById(R.id.add_to_card_tv));
        // Saving the new quantity asks for confirmation. The yes button of the latest dialog
        // accepts it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        // Starting from quantity 1, two taps on plus make 3, and the summary count reflects this
        // once the server has answered.
        waitFor(() -> "3".equals(text(activity.getWindow().getDecorView(), R.id.orders_count_tv)));
        assertEquals("68.4", text(activity.getWindow().getDecorView(), R.id.total_price_order));
        assertEquals(3, prefs.getInt(AppSharedPrefs.mOrderCount));
        View updated = list().findViewHolderForAdapterPosition(0).itemView;
        tap(updated.findViewById(R.id.delete_order_img));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        // Deleting the only line must leave the empty layout shown, no rows, the summary card
        // hidden and a stored count of 0.
        waitFor(() -> shown(R.id.empty_layout));
        assertEquals(0, rows());
        assertTrue(!shown(R.id.order_details_card));
        assertEquals(0, prefs.getInt(AppSharedPrefs.mOrderCount));
    }

    @Test
    public void confirmedOrderMovesToFinishedTabWithDateAndTotals() {
        open("pharmacy1", "pharma123", 9, 2);
        tap(view(R.id.confirm_order));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // order_done_btn belongs to the confirmation dialog, not the fragment, so it is found
        // through the dialog.
        tap(confirm.findViewById(R.id.order_done_btn));
        waitFor(() -> shown(R.id.empty_layout));
        ArrayList<View> done = new ArrayList<>();
        // Looks for the done message only in dialogs still showing, and exactly one view must
        // carry it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) d.getWindow().getDecorView().findViewsWithText(done, activity.getString(R.string.orders_done_msg), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, done.size());
        assertEquals(0, rows());
        assertEquals(0, prefs.getInt(AppSharedPrefs.mOrderCount));
        // The last-orders tab lists finished orders, and the one just confirmed is expected first,
        // at position 0.
        tap(view(R.id.last_order_tv));
        waitFor(() -> rows() == 3);
        View first = list().findViewHolderForAdapterPosition(0).itemView;
        // The date is formatted by the app's own Utilities helper from the current date, so the
        // expected text matches whatever day the test runs on.
        assertEquals(Utilities.getDateWithNewFormat(new Date()), text(first, R.id.order_date_tv));
        // The finished order carries the same 12 items and 518.94 total that the active cart
        // showed before confirming.
        assertEquals("12", text(first, R.id.products_num_tv));
        assertEquals("518.94", text(first, R.id.total_price_tv));
        tap(first.findViewById(R.id.card));
        assertTrue(shown(R.id.card_detail_layout));
        assertEquals(4, ((RecyclerView) view(R.id.card_details_recycler)).getAdapter().getItemCount());
        // The first back press only closes the order details layout; the screen stays on Orders.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(!shown(R.id.card_detail_layout));
    }

    @Test
    public void failedConfirmationSaysTheOrderWasNotConfirmed() {
        open("pharmacy1", "pharma123", 9, 2);
        // The cart is confirmed through the repository first, so the confirmation tapped on screen
        // afterwards is expected to fail with the toast checked below.
        await(new OrderRepository().finishOrderCard(token));
        tap(view(R.id.confirm_order));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.order_done_btn));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("لم يتم تأكيد الطلب", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAndVendorFilterNarrowLinesAndVendorCardCallsMessagesAndOpensProfile() throws Exception {
        open("pharmacy1", "pharma123", 9, 2);
        waitFor(() -> rows() == 4);
        tap(view(R.id.search_img));
        assertTrue(shown(R.id.search_view));
        ((EditText) view(R.id.search_view).findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null))).setText("panadol");
        // With the query applied, only the two matching lines of the four remain.
        waitFor(() -> rows() == 2);
        tap(view(R.id.filter_tv));
        assertTrue(shown(R.id.filter_layout));
        tap(view(R.id.vendor_spinner));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the vendor picker is the entry for all vendors. Clicking position 1 below
        // picks the first real vendor.
        assertEquals("الكل", picker.getListView().getAdapter().getItem(0));
        picker.getListView().performItemClick(null, 1, 1);
        tap(view(R.id.order_done_btn));
        // Applying the vendor filter leaves one line and shows that vendor's card above the list.
        waitFor(() -> rows() == 1 && shown(R.id.phones_card));
        assertTrue(!shown(R.id.filter_layout));
        assertEquals("شركة ابن سينا للأدوية", text(view(R.id.phones_card), R.id.vendor_name_tv));
        assertEquals("القاهرة - مدينة نصر", text(view(R.id.phones_card), R.id.vendor_details_tv));
        View row = list().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Panadol Extra", text(row, R.id.name_tv));
        // While a vendor is selected, each row hides its own vendor section, because the vendor
        // card already shows it.
        assertEquals(View.GONE, row.findViewById(R.id.vendor_layout).getVisibility());
        Thread.sleep(1100); // RxView clicks are throttled to one a second
        tap(view(R.id.filter_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reopening the filter must keep the earlier vendor selected in the spinner.
        assertEquals("شركة ابن سينا للأدوية", ((Spinner) view(R.id.vendor_spinner)).getSelectedItem());
        tap(view(R.id.order_done_btn));
        waitFor(() -> !shown(R.id.filter_layout) && rows() == 1 && shown(R.id.phones_card));

        tap(view(R.id.vendor_msg_img));
        Intent[] chat = new Intent[1];
        // The array holds the matching intent, because a lambda can only capture an effectively
        // final variable; non-matching intents are consumed while polling.
        waitFor(() -> (chat[0] = shadowOf(activity).getNextStartedActivity()) != null && chat[0].getComponent().getClassName().equals(ChatActivity.class.getName()));
        // The chat that opens is for the filtered vendor's user, whose id is 2.
        assertEquals(Integer.valueOf(2), ((UserChatModel) chat[0].getSerializableExtra(AppParameters.mUserChat)).getId());
        // Granting CALL_PHONE first makes the call icon start a dial intent instead of asking for
        // the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(view(R.id.vendor_call_img));
        assertEquals("tel:+201112345678", shadowOf(activity).getNextStartedActivity().getData().toString());

        tap(view(R.id.phones_card));
        waitFor(() -> nav().getCurrentDestination().getId() == R.id.vendorProfiledestination);
        // Back from the vendor profile returns to Orders, and a second back returns to the home
        // destination.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> nav().getCurrentDestination().getId() == R.id.ordersDestination && view(R.id.order_details_card) != null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.MainDestination, nav().getCurrentDestination().getId());
    }

    /** Waits while the main looper's clock moves on, so that layout passes and delayed posts of the results screen run. */
    private static void laid(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll advances the main looper's clock by 50 ms, because delayed posts do not
            // run on a plain idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void resultsOrderCardOpensTheCartAndBackReturnsToResults() {
        open("pharmacy2", "pharma456", 4, 1);
        // Pops back to the home destination, keeping it, so this test can reach the cart from the
        // results screen instead.
        nav().popBackStack(R.id.MainDestination, false);
        laid(() -> view(R.id.search_layout) != null);
        tap(view(R.id.search_layout));
        laid(() -> view(R.id.results_recycler) != null && list().findViewHolderForAdapterPosition(0) != null && nav().getCurrentDestination().getId() == R.id.ResultsDestination);
        View medicine = list().findViewHolderForAdapterPosition(0).itemView;
        String name = text(medicine, R.id.name_tv);
        // Tapping the row's data section opens its action controls, which hold the add-to-cart
        // button.
        tap(medicine.findViewById(R.id.data_layout));
        tap(medicine.findViewById(R.id.add_to_card_tv));
        laid(() -> ShadowToast.getLatestToast() != null);
        tap(view(R.id.order_layout));
        laid(() -> shown(R.id.order_card));
        tap(view(R.id.order_card));
        // The cart now holds its original line and the one just added, which appears second.
        laid(() -> nav().getCurrentDestination().getId() == R.id.ordersDestination && rows() == 2);
        assertEquals(name, text(list().findViewHolderForAdapterPosition(1).itemView, R.id.name_tv));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back from Orders returns to the results screen it was opened from, not to home.
        assertEquals(R.id.ResultsDestination, nav().getCurrentDestination().getId());
    }

    @Test
    public void aClearedCounterCountsAsZeroForMinusAndPlus() {
        open("pharmacy2", "pharma456", 4, 1);
        waitFor(() -> rows() == 1);
        View row = list().findViewHolderForAdapterPosition(0).itemView;
        EditText counter = row.findViewById(R.id.count_et);
        tap(row.findViewById(R.id.order_card_img));
        counter.setText("");
        // With the counter cleared, minus is expected to count from zero and stay at 0, and plus
        // afterwards gives 1.
        tap(row.findViewById(R.id.remove_img));
        assertEquals("0", counter.getText().toString());
        counter.setText("");
        tap(row.findViewById(R.id.add_img));
        assertEquals("1", counter.getText().toString());
        counter.setText("");
        tap(row.findViewById(R.id.add_to_card_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Saving with a cleared counter is expected to end with the message that the server cannot
        // be reached.
        assertEquals(activity.getString(R.string.cannot_connect_server), ShadowToast.getTextOfLatestToast());
    }
}
