/*
 * Exercises the chat hub (StartingChatActivity), ChatActivity and sign-out under Robolectric
 * against StubServer. Each test stores a session through signIn, which calls the service
 * synchronously. Screens are started through start so tearDown can destroy them, and the test
 * polls with TestSupport.waitFor until replies reach the main looper, reading rows through row and
 * text, which tolerate unbound positions. Several tests sign in a second user midway, so the
 * stored session changes while earlier screens stay alive. Static state such as
 * Utilities.RequestType and StartingChatActivity.onSocketListener is shared across screens.
 */
package com.obrelia.hatla2eedawak.View.Activity.Chat;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiLoginResponse;
import com.obrelia.hatla2eedawak.Model.Api.Service;
import com.obrelia.hatla2eedawak.Model.Entities.Chat.NotificationSocketResponseModel;
import com.obrelia.hatla2eedawak.Model.Entities.ChatMessageModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.ChatAdapter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Holds controllers in the order start created them. Because JUnit makes a fresh instance for
     * each test, the list holds only the current test's screens.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the server's seed data and with
        // Utilities.RequestType at 1, whatever an earlier test changed.
        TestSupport.server();
    }

    /** Ends the screens, so replies still on their way reach no observer in the next test. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : started) controller.pause().stop().destroy();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible, so its
        // views can be looked up and clicked as soon as this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Signs in on the stand-in and stores the session as the sign-in screen does. */
    private static void signIn(String username, String password) throws Exception {
        // execute() runs the request on the test thread and returns only after the reply, so the
        // session is stored before any screen starts. A failed sign-in leaves login null and ends
        // the test with an exception.
        ApiLoginResponse login = Service.Fetcher.getInstance().login(username, password).execute().body();
        // For example, schema Bearer and token abc give the stored value Bearer abc.
        String token = login.getAuthtincationSchema() + " " + login.getToken();
        MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        prefs.saveString("myToken", token);
        // The user is fetched with the token just composed, so the stored token and user belong to
        // the same account.
        prefs.saveUser(AppSharedPrefs.mUser, Service.Fetcher.getInstance().getCurrentUser(token).execute().body());
    }

    /** Lets replies still on their way arrive (and the 1 s click throttle pass). */
    private static void settle() throws InterruptedException {
        // The sleep is real time; idle() then runs every main-looper task already due, without
        // moving the clock.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView row(RecyclerView list, int position, int id) {
        // Null while the position is not laid out yet, so waitFor conditions can read rows before
        // the list fills instead of throwing.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    private static String text(TextView v) {
        // Keeps the null, so a check such as "x".equals(text(...)) is simply false until the row
        // appears.
        return v == null ? null : v.getText().toString();
    }

    @Test
    public void firstUserFindsSecondAndTheMessageReachesTheSecondOverTheSocket() throws Exception {
        signIn("pharmacy2", "pharma456");
        StartingChatActivity hubA = start(StartingChatActivity.class, null).get();
        RecyclerView listA = hubA.findViewById(R.id.chats_recycler);
        // pharmacy2's hub must first show its empty layout, meaning no chats yet.
        waitFor(() -> hubA.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        hubA.findViewById(R.id.new_contact_layout).performClick();
        // More than one contact must load first, so the later count of exactly 1 proves the search
        // narrowed the list.
        waitFor(() -> listA.getAdapter() != null && listA.getAdapter().getItemCount() > 1);
        // Taken before the tap, so its width can still be polled once its button hides.
        View searchWord = TestSupport.word(hubA.findViewById(R.id.search_img));
        TestSupport.tapWord(hubA.findViewById(R.id.search_img));
        assertEquals(View.VISIBLE, hubA.findViewById(R.id.search_view).getVisibility());
        waitFor(() -> searchWord.getWidth() == 0); // the word goes with its hidden button
        ((EditText) hubA.findViewById(hubA.getResources().getIdentifier("android:id/search_src_text", null, null))).setText("خالد");
        // The text went into the SearchView's own edit field, found by its framework id name. The
        // wait passes once row 0 is the single matching contact.
        waitFor(() -> listA.getAdapter().getItemCount() == 1 && "خالد يوسف".equals(text(row(listA, 0, R.id.chat_user_name_tv))));
        // Robolectric records the started activity but does not launch it, so the intent is read
        // back, checked and started by hand.
        listA.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(hubA).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chatA = start(ChatActivity.class, open).get();
        assertEquals("خالد يوسف", ((TextView) chatA.findViewById(R.id.chat_user_name_tv)).getText().toString());

        // The second sign-in replaces the stored session while chatA stays open.
        signIn("vendor2", "vendor234");
        StartingChatActivity hubB = start(StartingChatActivity.class, null).get();
        RecyclerView listB = hubB.findViewById(R.id.chats_recycler);
        waitFor(() -> hubB.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        // Built by hand instead of from a hub row. The test relies on 4 being pharmacy2's id in
        // the seed data, since A's message must land in this conversation.
        UserChatModel pharmacy2 = new UserChatModel("منى سعيد", null);
        pharmacy2.setId(4);
        ChatActivity chatB = start(ChatActivity.class,
                new Intent(hubB, ChatActivity.class).putExtra(AppParameters.mUserChat, pharmacy2)).get();
        RecyclerView messagesB = chatB.findViewById(R.id.messages_recycler);
        // An empty history shows B's chat is loaded before A sends, so the message counted later
        // can only have arrived live.
        waitFor(() -> messagesB.getAdapter().getItemCount() == 0);

        RecyclerView messagesA = chatA.findViewById(R.id.messages_recycler);
        EditText input = chatA.findViewById(R.id.message_et);
        // A message of spaces alone must add no row.
        input.setText("   ");
        chatA.findViewById(R.id.send_img).performClick();
        settle();
        assertEquals(0, messagesA.getAdapter().getItemCount());
        // A full second between the two clicks, so the second send is not dropped by the throttle.
        Thread.sleep(1000);
        input.setText("مرحبا، هل الدواء متوفر؟");
        chatA.findViewById(R.id.send_img).performClick();
        waitFor(() -> messagesA.getAdapter().getItemCount() == 1);
        // After a send, the input is cleared and the message shows on the sender's side.
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, row(messagesA, 0, R.id.send_message_body).getVisibility());

        // B's open chat shows the text in its received-message view, and row 0 of B's hub shows
        // one unread message from pharmacy2, with that text as the last message.
        waitFor(() -> "مرحبا، هل الدواء متوفر؟".equals(text(row(messagesB, 0, R.id.recieve_message_body))));
        assertEquals(1, messagesB.getAdapter().getItemCount());
        waitFor(() -> "1".equals(text(row(listB, 0, R.id.unread_msg_tv))));
        assertEquals("منى سعيد", text(row(listB, 0, R.id.chat_user_name_tv)));
        assertEquals("مرحبا، هل الدواء متوفر؟", text(row(listB, 0, R.id.chat_user_msg_tv)));
    }

    @Test
    public void hubShowsUnreadBadgeReturnsFromContactsAndReloadsTheActiveTabOnNotification() throws Exception {
        // pharmacy1's seed data gives the hub two chats and a badge reading 2.
        signIn("pharmacy1", "pharma123");
        StartingChatActivity hub = start(StartingChatActivity.class, null).get();
        TextView badge = hub.findViewById(R.id.new_message_img);
        RecyclerView list = hub.findViewById(R.id.chats_recycler);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // new_messag_img and new_message_img are separate views; both must become visible.
        waitFor(() -> hub.findViewById(R.id.new_messag_img).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        settle();
        hub.findViewById(R.id.new_contact_layout).performClick();
        waitFor(() -> hub.findViewById(R.id.actions_layout).getVisibility() == View.GONE);
        // Back from contacts returns to the chat list (a ChatAdapter again, with actions shown)
        // instead of closing the hub.
        hub.onBackPressed();
        waitFor(() -> list.getAdapter() instanceof ChatAdapter && hub.findViewById(R.id.actions_layout).getVisibility() == View.VISIBLE);
        assertFalse(hub.isFinishing());
        settle();
        // Switches to the consult tab. The wait passes when that tab is empty or once the list
        // holds another adapter.
        hub.findViewById(R.id.consult_tv).performClick();
        View empty = hub.findViewById(R.id.empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE || !(list.getAdapter() instanceof ChatAdapter));
        // Both views are hidden by hand, so the next wait can only pass if the screen reloads in
        // reaction to the notification.
        empty.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        NotificationSocketResponseModel notification = new NotificationSocketResponseModel();
        notification.setCode(3);
        notification.setUserNotificationModelLis(new ArrayList<>());
        // Called from another thread, as a socket thread would call it. join makes sure the call
        // has returned, and anything it posted is queued, before the looper runs.
        Thread socket = new Thread(() -> StartingChatActivity.onSocketListener.notificationRecieved(notification));
        socket.start();
        socket.join();
        // idleFor advances the main looper's clock by 1 ms, running any task posted with a delay
        // up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitFor(() -> empty.getVisibility() == View.VISIBLE || list.getVisibility() == View.VISIBLE);
        // The consult tab stays active, so the reload served the tab in use rather than the chats
        // tab.
        assertTrue(hub.findViewById(R.id.consult_tv).isActivated());
    }

    @Test
    public void comingBackToTheHubHighlightsOnlyTheChatsTabAndTheProfilePictureOpensTheProfile() throws Exception {
        signIn("pharmacy1", "pharma123");
        ActivityController<StartingChatActivity> controller = start(StartingChatActivity.class, null);
        StartingChatActivity hub = controller.get();
        // The consult tab is selected, then RequestType is set to 1 before pause and resume.
        // Resuming must leave only the chats tab activated.
        hub.findViewById(R.id.consult_tv).performClick();
        Utilities.RequestType = 1;
        controller.pause().resume();
        assertTrue(hub.findViewById(R.id.chat_tv).isActivated());
        assertFalse(hub.findViewById(R.id.consult_tv).isActivated());
        assertFalse(hub.findViewById(R.id.medicine_order_tv).isActivated());
        hub.findViewById(R.id.profile_img).performClick();
        // The profile picture starts ProfileActivity; the intent is only inspected, not started.
        assertEquals(ProfileActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChatRowOpensItsHistoryAndReadingItClearsTheUnreadCount() throws Exception {
        signIn("pharmacy1", "pharma123");
        ActivityController<StartingChatActivity> controller = start(StartingChatActivity.class, null);
        StartingChatActivity hub = controller.get();
        RecyclerView list = hub.findViewById(R.id.chats_recycler);
        // Polls until row 1 shows this contact, which carries one unread message.
        waitFor(() -> "سارة محمود".equals(text(row(list, 1, R.id.chat_user_name_tv))));
        assertEquals("1", text(row(list, 1, R.id.unread_msg_tv)));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        UserChatModel other = (UserChatModel) open.getSerializableExtra(AppParameters.mUserChat);
        // The clicked row passes its chat id, 1, inside the UserChatModel extra.
        assertEquals(1, (int) other.getChatId());
        // The hub is paused while the chat is open and resumed after the chat loads, as when a
        // user comes back to it.
        controller.pause();
        ChatActivity chat = start(ChatActivity.class, open).get();
        RecyclerView messages = chat.findViewById(R.id.messages_recycler);
        waitFor(() -> messages.getAdapter().getItemCount() == 3 && row(messages, 2, R.id.recieve_message_body) != null);
        assertEquals("شكرا، سأمر بعد قليل", text(row(messages, 2, R.id.recieve_message_body)));
        // Row 1 is a sent message, so only its send layout shows.
        assertEquals(View.VISIBLE, messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_send_layout).getVisibility());
        assertEquals(View.GONE, messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_recieve_layout).getVisibility());
        controller.resume();
        // After the read, row 1's unread count becomes INVISIBLE, not GONE, so it still takes its
        // space.
        waitFor(() -> row(list, 1, R.id.unread_msg_tv) != null && row(list, 1, R.id.unread_msg_tv).getVisibility() == View.INVISIBLE);
    }

    /** pharmacy1's conversation with vendor1, once its history (a sent text, a received file, a received text) shows. */
    private RecyclerView pharmacy1ChatWithVendor1() throws Exception {
        signIn("pharmacy1", "pharma123");
        UserChatModel vendor1 = new UserChatModel("محمد حسن", null);
        // The test relies on 2 being vendor1's id in the seed data. The wait below ends once row 1
        // shows the received file's name, meaning the history is bound.
        vendor1.setId(2);
        ChatActivity chat = start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(AppParameters.mUserChat, vendor1)).get();
        RecyclerView messages = chat.findViewById(R.id.messages_recycler);
        waitFor(() -> "قائمة الأسعار.pdf".equals(text(row(messages, 1, R.id.recieved_file_tv))));
        return messages;
    }

    @Test
    public void longPressOnAFileNameSavesTheFileInDownloads() throws Exception {
        RecyclerView messages = pharmacy1ChatWithVendor1();
        // A long press on the file name saves it. The check is on price-list.pdf in the public
        // Downloads directory, a name that differs from the shown label, holding at least one
        // byte.
        row(messages, 1, R.id.recieved_file_tv).performLongClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("تم حفظ الملف بنجاح ", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "price-list.pdf").length() > 0);
    }

    @Test
    public void aRowBoundAgainToAnotherMessageShowsOnlyThatMessage() throws Exception {
        RecyclerView messages = pharmacy1ChatWithVendor1();
        RecyclerView.ViewHolder fileRow = messages.findViewHolderForAdapterPosition(1);
        // Binds the file row's holder to position 2, a text message, as recycling would.
        messages.getAdapter().bindViewHolder(fileRow, 2);
        assertEquals("غدا صباحا إن شاء الله", text(fileRow.itemView.findViewById(R.id.recieve_message_body)));
        // The file view from the earlier binding must be hidden, and the received layout still
        // gets a background.
        assertEquals(View.GONE, fileRow.itemView.findViewById(R.id.recieved_file_tv).getVisibility());
        assertTrue(fileRow.itemView.findViewById(R.id.message_recieve_layout).getBackground() != null);
    }

    @Test
    public void signingOutClosesTheChatSocketAndForgetsTheCartCount() throws Exception {
        signIn("patient1", "patient123");
        MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        // A nonzero cart count is stored first, so sign-out's reset to 0 can be seen.
        prefs.saveInt(AppSharedPrefs.mOrderCount, 7);
        UserChatModel pharmacy1 = new UserChatModel("أحمد علي", null);
        pharmacy1.setId(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra(AppParameters.mUserChat, pharmacy1);
        ActivityController<ChatActivity> first = start(ChatActivity.class, open);
        waitFor(() -> first.get().<RecyclerView>findViewById(R.id.messages_recycler).getAdapter().getItemCount() == 3);
        // The first chat is stopped, not destroyed, before the profile screen signs out; tearDown
        // destroys it later.
        first.pause().stop();
        ProfileActivity profile = start(ProfileActivity.class, null).get();
        waitFor(() -> profile.findViewById(R.id.edit_profile_logout_tv) != null);
        profile.findViewById(R.id.edit_profile_logout_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt(AppSharedPrefs.mOrderCount));

        // vendor1 now opens the same intent, so its conversation is with id 1.
        signIn("vendor1", "vendor123");
        RecyclerView messages = start(ChatActivity.class, open).get().findViewById(R.id.messages_recycler);
        waitFor(() -> messages.getAdapter().getItemCount() == 3);
        // pharmacy1's token is built by putting Bearer before the raw token and is not stored, so
        // the stored session stays vendor1's.
        String pharmacyToken = "Bearer " + Service.Fetcher.getInstance().login("pharmacy1", "pharma123").execute().body().getToken();
        // One message goes to id 3 and one to id 2; only the one to 2, vendor1's id, may reach
        // vendor1's open chat.
        for (int receiver : new int[]{3, 2}) {
            ChatMessageModel message = new ChatMessageModel();
            message.setText("رسالة إلى " + receiver);
            message.setReciverUser(new UserChatModel());
            message.getReciverUser().setId(receiver);
            // sendSocketMessage gets the profile screen as its context and must return true for
            // each message.
            assertTrue(Utilities.sendSocketMessage(profile, pharmacyToken, new Gson().toJson(message)));
        }
        waitFor(() -> messages.getAdapter().getItemCount() > 3);
        // settle gives any further arrival time to land before the exact count of four: the three
        // history messages plus the one sent to 2.
        settle();
        assertEquals(4, messages.getAdapter().getItemCount());
        assertEquals("رسالة إلى 2", text(row(messages, 3, R.id.recieve_message_body)));
    }
}
