/*
 * Shows one conversation. onCreate reads the partner from the intent and the token and user from
 * preferences, loads the history through AccountViewModel, and puts its socket listener in the
 * static onSocketListener, which Utilities' socket calls for each chat message. Incoming messages
 * are kept only when the sender id equals the partner's id; they are parsed with DateDeserializer
 * and appended on the UI thread. Sending goes straight over the socket, and the message is shown
 * locally only after send accepts it. onResume makes sure the socket is open, and onDestroy clears
 * the static listener only if it is still this screen's.
 */
package com.obrelia.hatla2eedawak.View.Activity.Chat;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Entities.Chat.NotificationSocketResponseModel;
import com.obrelia.hatla2eedawak.Model.Entities.ChatMessageModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Service.OnSocketListener;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.DateDeserializer;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.ChatMessagesAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

/** One conversation with the user passed under AppParameters.mUserChat: its history, sending text, live messages. */
public class ChatActivity extends AppCompatActivity {
    /** The open conversation's listener; the socket hands it the chat messages that arrive. */
    public static OnSocketListener onSocketListener;
    /** The signed-in user; the messages adapter shows what was sent to this user as received. */
    public UserModel userModel;
    /**
     * The partner's id filters incoming messages and addresses outgoing ones.
     */
    UserChatModel userChat;
    /**
     * Kept so onDestroy can tell whether the static slot still points at this instance's listener.
     */
    OnSocketListener socketListener;
    /**
     * Empty when no token is stored. StartMainSocket then does nothing and sendSocketMessage
     * returns false, so every send shows the connection error.
     */
    String token;
    AccountViewModel accountViewModel;
    ChatMessagesAdapter chatMessagesAdapter;
    RecyclerView messagesRecycler;
    EditText messageEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userChat = (UserChatModel) getIntent().getSerializableExtra(AppParameters.mUserChat);
        MySharedPreference mySharedPreference = new MySharedPreference(this);
        token = mySharedPreference.getString("myToken");
        userModel = mySharedPreference.getUser(AppSharedPrefs.mUser);
        accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        ((TextView) findViewById(R.id.chat_user_name_tv)).setText(userChat.getName());
        // The query asks the server for a 100 px thumbnail, and ic_user is shown while it loads.
        Picasso.get().load(userChat.getImageUrl() + "?thumb=true&width=100").placeholder(R.drawable.ic_user)
                .into((ImageView) findViewById(R.id.chat_user_img));
        messagesRecycler = findViewById(R.id.messages_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short history at the bottom, next to the input box.
        layoutManager.setStackFromEnd(true);
        messagesRecycler.setLayoutManager(layoutManager);
        chatMessagesAdapter = new ChatMessagesAdapter(this);
        messagesRecycler.setAdapter(chatMessagesAdapter);
        messageEt = findViewById(R.id.message_et);
        // throttleFirst passes the first tap and drops any other within one second, so a double
        // tap sends once.
        RxView.clicks(findViewById(R.id.send_img)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> sendMessage());
        RxView.clicks(findViewById(R.id.back_img)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> onBackPressed());
        // DateDeserializer lets a message's date arrive either as text or as epoch milliseconds.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        socketListener = new OnSocketListener() {
            @Override
            public void chatMessageRecieved(JSONObject newMessageFromSender) {
                JSONObject sender = newMessageFromSender.optJSONObject("sender");
                // optInt gives 0 when "id" is missing. A message from anyone but this partner is
                // dropped; for example, sender 7 while chatting with 5.
                if (sender == null || sender.optInt("id") != userChat.getId()) return;
                ChatMessageModel message = gson.fromJson(newMessageFromSender.toString(), ChatMessageModel.class);
                // This callback runs on the socket's thread, so the adapter is changed on the UI
                // thread.
                runOnUiThread(() -> showNewMessage(message));
            }

            @Override
            public void notificationRecieved(NotificationSocketResponseModel notification) {
            }
        };
        // The static slot holds one listener, so only the most recently created ChatActivity
        // receives messages.
        onSocketListener = socketListener;
        getMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing when the socket for this token is already open. After forgetSocket has
        // dropped a closed or failed socket, it reconnects.
        Utilities.StartMainSocket(this, token);
    }

    private void getMessages() {
        // The history replaces the adapter's list and scrolls to the last item. Any code other
        // than 200, including the 0 or -1 kept for a call with no answer, shows an error toast
        // instead.
        accountViewModel.getChatMessages(token, userChat.getId()).observe(this, apiChatMessagesResponse -> {
            if (apiChatMessagesResponse.getCode() == 200) {
                chatMessagesAdapter.setChatsList(apiChatMessagesResponse.getChatMessageModels());
                messagesRecycler.scrollToPosition(chatMessagesAdapter.getItemCount() - 1);
            } else
                Utilities.doAfterServerError(apiChatMessagesResponse.getCode(), this);
        });
    }

    private void sendMessage() {
        String text = messageEt.getText().toString().trim();
        // Whitespace is trimmed, so a blank message is not sent.
        if (text.isEmpty()) return;
        ChatMessageModel message = new ChatMessageModel();
        message.setText(text);
        UserChatModel receiver = new UserChatModel();
        // The receiver carries only the partner's id.
        receiver.setId(userChat.getId());
        message.setReciverUser(receiver);
        // If the socket cannot take the message, the connection error is shown and the text stays
        // in the box for another try.
        if (!Utilities.sendSocketMessage(this, token, new Gson().toJson(message))) {
            Utilities.doAfterServerError(0, this);
            return;
        }
        // The date is set after serialising, so the sent JSON has none. The local copy uses the
        // device time for display.
        message.setCreationDate(new Date());
        messageEt.setText("");
        showNewMessage(message);
    }

    private void showNewMessage(ChatMessageModel message) {
        chatMessagesAdapter.addNewMessage(message);
        messagesRecycler.scrollToPosition(chatMessagesAdapter.getItemCount() - 1);
    }

    /** Saves a chat file into Downloads; a path without a scheme is taken from the server's media. */
    public void downloadFile(String url) {
        // A relative path is prefixed with the server's media address, as in Utilities.openImage.
        String address = url.startsWith("http") ? url : Utilities.BASE_URL_Image + url;
        accountViewModel.downloadFileFromChat(token, address).observe(this, apiDownloadFileResponse -> {
            if (apiDownloadFileResponse.getCode() != 200) {
                Utilities.doAfterServerError(apiDownloadFileResponse.getCode(), this);
                return;
            }
            // The file is named after the address's last path segment, so a second download with
            // the same name overwrites the first.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    Uri.parse(address).getLastPathSegment());
            // Creates the Downloads folder if it does not exist yet, before writing.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // The whole body is read into memory and written at once. addCompletedDownload
                // then lists the file in the system's downloads with a notification, using the
                // file name as both title and description.
                out.write(apiDownloadFileResponse.getResponseBody().bytes());
                ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).addCompletedDownload(file.getName(),
                        file.getName(), true, "*/*", file.getAbsolutePath(), file.length(), true);
                Toast.makeText(this, "تم حفظ الملف بنجاح ", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "لم يتم حفظ الملف  ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only a matching listener keeps an older ChatActivity destroyed late from
        // removing a newer one's listener.
        if (onSocketListener == socketListener) onSocketListener = null;
    }
}
