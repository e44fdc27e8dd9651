/*
 * Hosts a screen whose single RecyclerView shows one list at a time: chats, medicine requests,
 * consults, or contacts found by a search. Each list is loaded through AccountViewModel LiveData
 * observed with the activity as lifecycle owner. A matching fill method then swaps in that list's
 * adapter or shows the shared empty layout. The activated state of the three tab TextViews records
 * which list is current; tab clicks, onResume, back presses and socket notifications all read or
 * set it. onResume also starts the main socket with the stored token and picks the opening tab
 * from the static Utilities.RequestType, which it then resets.
 */
package com.obrelia.hatla2eedawak.View.Activity.Chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiChatListResponse;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiConsultsResponseModel;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiMedicineListModel;
import com.obrelia.hatla2eedawak.Model.Entities.Chat.NotificationSocketResponseModel;
import com.obrelia.hatla2eedawak.Model.Entities.ChatContactModel;
import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.Service.OnSocketListener;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.ChatAdapter;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.ConsultsAdapter;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.ContactsAdapter;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.MedicineRequestsAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Account.AccountViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class StartingChatActivity extends AppCompatActivity {
    private static String PREFERENCE_FILE_KEY = "SELF_INFO";
    private static final String SHARED_PREFERENCES_KEY_USER_SELF = "ME";

    /**
     * chatTV, medicineOrdersTV and consultTv double as tabs. Exactly one of them is kept
     * activated, and the notification listener reads that flag to decide which list to reload.
     */
    TextView medicineOrdersTV, consultTv ,chatTV, newMessageStatusTV, emptyDetailsTV, emptyHeaderTV;
    CircleImageView profileImg;
    ImageView newMessageImg, newMessageStatusBottom, searchIconImg, searchViewCloseButton;
    RecyclerView chatsRecyclerView;
    ContactsAdapter contactsAdapter;
    ChatAdapter chatAdapter;
    MedicineRequestsAdapter medicineRequestsAdapter;
    ConsultsAdapter consultsAdapter;
    /**
     * mChatsLayoutManager is shared by the chats, medicine and consult lists;
     * mContactsLayoutManager is used only for contact search results.
     */
    RecyclerView.LayoutManager mChatsLayoutManager , mContactsLayoutManager ;
    LinearLayout newChatLayout, insideNewChatLayout, emptyChatsLayout, actionsLayout;
    ConstraintLayout newChatsLayout;
    SearchView searchView;
    EditText searchPlate;
    /**
     * Resource ids of the SearchView's internal close button and text field, looked up by
     * framework name in initializeComponents.
     */
    int searchCloseButtonId , searchPlateId;

    AccountViewModel accountViewModel;
    SearchBodyModel searchBodyModel;
    /**
     * Auth token read once from preferences in init and passed to every ViewModel request and to
     * the socket start in onResume.
     */
    String token;
    public UserModel currentUser;

    MySharedPreference mySharedPreference;

    SharedPreferences sharedPref ;
    SharedPreferences.Editor editor ;
    Gson gson ;

    Utilities utilities;

    /**
     * Static, so the listener can be reached without a reference to this activity instance. It is
     * replaced with a new instance on every onCreate.
     */
    public static OnSocketListener onSocketListener;
    /**
     * Created in initializeComponents during onCreate, so it is bound to the main thread's Looper.
     */
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        init();
        actions();
        // Only notifications matter here; chatMessageRecieved is deliberately empty because this
        // screen shows no conversation.
        onSocketListener = new OnSocketListener() {
            @Override
            public void chatMessageRecieved(JSONObject newMessageFromSender) {
            }

            @Override
            public void notificationRecieved(NotificationSocketResponseModel notification) {
                // Notifications with a null code, or any code other than 3, are ignored. Code 3
                // triggers a reload only when its notification list is non-null.
                if (notification.getCode() != null) {
                    // code 3: reload the list of the currently active tab
                    if (notification.getCode().intValue() == 3)if(notification.getUserNotificationModelLis() != null){
                        // Posting through handler runs the reload on the main thread whichever
                        // thread delivers the notification. Because chatTV stays activated while
                        // contacts are shown, a code 3 notification during a search replaces the
                        // contacts with chats.
                        handler.postDelayed(() ->{
                            if (chatTV.isActivated())
                                getChats();
                            else if (medicineOrdersTV.isActivated())
                                getMedicineRequests();
                            else if (consultTv.isActivated())
                                getConsults();
                        },1);
                    }

                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the socket is
        // (re)started with the current token each time the screen returns.
        Utilities.StartMainSocket(this,token);
        // RequestType picks the tab to open: 2 gives medicine requests, 3 gives consults, anything
        // else gives chats. It is reset to 1 after use, so a value of 2 opens medicine requests
        // once and the next resume falls back to chats.
        if (Utilities.RequestType == 2) {
            newChatsLayout.setVisibility(View.GONE);
            chatTV.setActivated(false);
            medicineOrdersTV.setActivated(true);
            consultTv.setActivated(false);
            getMedicineRequests();
            Utilities.RequestType = 1;
        } else if (Utilities.RequestType == 3) {
            newChatsLayout.setVisibility(View.GONE);
            chatTV.setActivated(false);
            medicineOrdersTV.setActivated(false);
            consultTv.setActivated(true);
            getConsults();
            Utilities.RequestType = 1;
        } else {
            newChatsLayout.setVisibility(View.VISIBLE);
            chatTV.setActivated(true);
            medicineOrdersTV.setActivated(false);
            consultTv.setActivated(false);
            getChats();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void actions() {
        // Tapping the new-chat area loads the full contact list with a progress dialog; the query
        // is whatever the SearchView holds, possibly empty.
        newChatsLayout.setOnClickListener(v -> getContacts(true));

        // Entering search mode hides actionsLayout. onBackPressed uses that hidden state to know
        // it should return to chats instead of closing.
        searchIconImg.setOnClickListener(v -> {
            searchIconImg.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.GONE);
            insideNewChatLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        });
        // The new-chat area is visible only on the chats tab; the medicine and consult tabs hide
        // it.
        chatTV.setOnClickListener(v -> {
            newChatsLayout.setVisibility(View.VISIBLE);
            chatTV.setActivated(true);
            consultTv.setActivated(false);
            medicineOrdersTV.setActivated(false);
            getChats();
        });
        medicineOrdersTV.setOnClickListener(v -> {
            newChatsLayout.setVisibility(View.GONE);
            chatTV.setActivated(false);
            medicineOrdersTV.setActivated(true);
            consultTv.setActivated(false);
            getMedicineRequests();
        });
        consultTv.setOnClickListener(view -> {
            newChatsLayout.setVisibility(View.GONE);
            consultTv.setActivated(true);
            medicineOrdersTV.setActivated(false);
            chatTV.setActivated(false);
            getConsults();
        });

        profileImg.setOnClickListener(v -> {
            startActivity(new Intent(this, ProfileActivity.class));
        });
        searchPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()){
                    searchBodyModel.setName(null);
                    searchBodyModel.setUsername(null);
                }
                else {
                    searchBodyModel.setName(s.toString());
                    searchBodyModel.setUsername(s.toString());
                }
                if (Utilities.isNetworkConnected(StartingChatActivity.this))
                    getContacts(false);
            }
        });
    }

    /**
     * Shows the progress dialog until the first response arrives. A null response, a null code or
     * any code other than 200 leads to fillMedicineRequests(null), which leaves the empty layout
     * visible.
     */
    private void getMedicineRequests() {
        utilities.showDialog();
        accountViewModel.getMedicineList(token).observe(this, new Observer<ApiMedicineListModel>() {
            @Override
            public void onChanged(ApiMedicineListModel apiMedicineListModel) {
                utilities.dismissDialog();
                if (apiMedicineListModel != null && apiMedicineListModel.getCode() != null
                        && apiMedicineListModel.getCode().intValue() == 200) {
                    fillMedicineRequests(apiMedicineListModel.getMedicineResponseModel());
                } else {
                    fillMedicineRequests(null);
                }
            }
        });
    }

    /**
     * Same flow as getMedicineRequests. The list handed to fillConsults comes from the consult
     * response's getMedicineResponseModel accessor, which returns ConsultRequestModel items.
     */
    private void getConsults() {
        utilities.showDialog();
        accountViewModel.getConsultList(token).observe(this, new Observer<ApiConsultsResponseModel>() {
            @Override
            public void onChanged(ApiConsultsResponseModel apiConsultsResponseModel) {
                utilities.dismissDialog();
                if (apiConsultsResponseModel != null && apiConsultsResponseModel.getCode() != null
                        && apiConsultsResponseModel.getCode().intValue() == 200) {
                    fillConsults(apiConsultsResponseModel.getMedicineResponseModel());
                } else {
                    fillConsults(null);
                }
            }
        });
    }

    /**
     * Replaces searchBodyModel with a fresh instance whose name and username both hold the current
     * SearchView query.
     */
    private void getSearchBodyRequest() {
        searchBodyModel = new SearchBodyModel();
        searchBodyModel.setName(searchView.getQuery().toString());
        searchBodyModel.setUsername(searchView.getQuery().toString());
    }

    /**
     * Order matters here. Adapters and token must exist before initializeComponents and getChats,
     * and views must be bound before their visibility is set.
     */
    private void init() {
        accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        utilities = new Utilities(this);
        searchBodyModel = new SearchBodyModel();
        mySharedPreference = new MySharedPreference(this);
        contactsAdapter = new ContactsAdapter(this);
        chatAdapter = new ChatAdapter(this);
        medicineRequestsAdapter = new MedicineRequestsAdapter(this);
        consultsAdapter = new ConsultsAdapter(this);
        mChatsLayoutManager = new LinearLayoutManager(this);
        mContactsLayoutManager = new LinearLayoutManager(this);
        token = mySharedPreference.getString("myToken");
        currentUser = mySharedPreference.getUser(AppSharedPrefs.mUser);
        initializeComponents();
        // A user with a vendor but no pharmacy sees only the chats tab. For example, a null user,
        // or any user with a pharmacy, keeps both other tabs visible.
        if (currentUser != null && currentUser.getPharmacy() == null && currentUser.getVendor() != null){
            consultTv.setVisibility(View.GONE);
            medicineOrdersTV.setVisibility(View.GONE);
        }else{
            medicineOrdersTV.setVisibility(View.VISIBLE);
            consultTv.setVisibility(View.VISIBLE);
        }
        chatTV.setActivated(true);
        medicineOrdersTV.setActivated(false);
        getChats();
        // Clears the global unread flag when this screen opens. The two badge counts are fetched
        // only here, not again on resume.
        Utilities.UnreadNotification = false;
        getMessagesCount();
        getChatsCount();
    }

    private void initializeComponents() {
        medicineOrdersTV = findViewById(R.id.medicine_order_tv);
        consultTv = findViewById(R.id.consult_tv);
        chatTV = findViewById(R.id.chat_tv);
        newMessageStatusTV = findViewById(R.id.new_message_img);
        emptyDetailsTV = findViewById(R.id.empty_details_tv);
        emptyHeaderTV = findViewById(R.id.empty_header_tv);
        profileImg = findViewById(R.id.profile_img);
        newMessageStatusBottom = findViewById(R.id.new_bottom_message_img);
        newMessageImg = findViewById(R.id.new_messag_img);
        searchIconImg = findViewById(R.id.search_img);
        chatsRecyclerView = findViewById(R.id.chats_recycler);
        newChatLayout = findViewById(R.id.new_chat_layout);
        insideNewChatLayout = findViewById(R.id.inside_chattxt_layout);
        emptyChatsLayout = findViewById(R.id.empty_layout);
        newChatsLayout = findViewById(R.id.new_contact_layout);
        actionsLayout = findViewById(R.id.actions_layout);
        searchView = findViewById(R.id.search_view);
        // getIdentifier is given the full "package:type/name" form, so its type and package
        // arguments can be null. This reaches the framework's own views inside SearchView.
        searchCloseButtonId =
                searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        searchViewCloseButton = searchView.findViewById(searchCloseButtonId);
        searchPlateId =
                searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // The text watcher set in actions is attached to this internal EditText, so it sees every
        // character typed into the SearchView.
        searchPlate = searchView.findViewById(searchPlateId);
        handler= new Handler();
    }

    /**
     * Opens ChatActivity with the chosen conversation partner passed as an extra under
     * AppParameters.mUserChat.
     */
    public void goChat(UserChatModel userChatModel) {
        Intent goChat = new Intent(this, ChatActivity.class);
        goChat.putExtra(AppParameters.mUserChat, userChatModel);
        startActivity(goChat);
    }

    /**
     * Starts from the empty state and switches to the list only for a non-null, non-empty result.
     * The empty texts are not changed here, so they keep whatever the previous tab set.
     */
    private void fillContacts(List<UserChatModel> userChatModels) {
        emptyChatsLayout.setVisibility(View.VISIBLE);
        chatsRecyclerView.setVisibility(View.GONE);
        if (userChatModels != null)
            if (userChatModels.size() > 0) {
                emptyChatsLayout.setVisibility(View.GONE);
                chatsRecyclerView.setVisibility(View.VISIBLE);
                chatsRecyclerView.setLayoutManager(mContactsLayoutManager);
                // Keeps up to 50 off-screen item views attached without rebinding them.
                chatsRecyclerView.setItemViewCacheSize(50);
                contactsAdapter.setContactsList(userChatModels);
                chatsRecyclerView.setAdapter(contactsAdapter);
                // Showing contacts hides actionsLayout and the new-chat area and shows
                // newChatLayout. onBackPressed later undoes exactly these three changes.
                actionsLayout.setVisibility(View.GONE);
                newChatsLayout.setVisibility(View.GONE);
                newChatLayout.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Sets the chat-specific empty texts first, so an empty or failed load still shows the right
     * message. A non-empty list restores actionsLayout and the new-chat area that a contact search
     * may have hidden.
     */
    private void fillChats(List<ChatContactModel> chatContactModels) {
        emptyHeaderTV.setText(R.string.no_chats);
        emptyDetailsTV.setText(R.string.can_start_chat);
        emptyChatsLayout.setVisibility(View.VISIBLE);
        chatsRecyclerView.setVisibility(View.GONE);
        if (chatContactModels != null) {
            if (chatContactModels.size() > 0) {
                emptyChatsLayout.setVisibility(View.GONE);
                chatsRecyclerView.setVisibility(View.VISIBLE);
                chatsRecyclerView.setLayoutManager(mChatsLayoutManager);
                chatsRecyclerView.setItemViewCacheSize(50);
                chatAdapter.setChatsList(chatContactModels);
                chatsRecyclerView.setAdapter(chatAdapter);
                actionsLayout.setVisibility(View.VISIBLE);
                newChatsLayout.setVisibility(View.VISIBLE);
                newChatLayout.setVisibility(View.GONE);
            }
            else
                emptyChatsLayout.setVisibility(View.VISIBLE);
        }else
            emptyChatsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same empty-or-list pattern as fillChats, with request-specific empty texts. newChatsLayout
     * is left alone because the tab switch has already hidden it.
     */
    private void fillMedicineRequests(List<MedicineRequestModel> medicineRequestModels) {
        emptyHeaderTV.setText(R.string.no_request);
        emptyDetailsTV.setText(R.string.request_will_appeare);
        emptyChatsLayout.setVisibility(View.VISIBLE);
        chatsRecyclerView.setVisibility(View.GONE);
        if (medicineRequestModels != null)
            if (medicineRequestModels.size() > 0) {
                emptyChatsLayout.setVisibility(View.GONE);
                chatsRecyclerView.setVisibility(View.VISIBLE);
                chatsRecyclerView.setLayoutManager(mChatsLayoutManager);
                chatsRecyclerView.setItemViewCacheSize(50);
                medicineRequestsAdapter.setMedicineRequestsList(medicineRequestModels);
                chatsRecyclerView.setAdapter(medicineRequestsAdapter);
                actionsLayout.setVisibility(View.VISIBLE);
                newChatLayout.setVisibility(View.GONE);
            }
    }

    /**
     * Mirrors fillMedicineRequests but binds consultsAdapter. Both use the same empty texts.
     */
    private void fillConsults(List<ConsultRequestModel> consultRequestModels) {
        emptyHeaderTV.setText(R.string.no_request);
        emptyDetailsTV.setText(R.string.request_will_appeare);
        emptyChatsLayout.setVisibility(View.VISIBLE);
        chatsRecyclerView.setVisibility(View.GONE);
        if (consultRequestModels != null)
            if (consultRequestModels.size() > 0) {
                emptyChatsLayout.setVisibility(View.GONE);
                chatsRecyclerView.setVisibility(View.VISIBLE);
                chatsRecyclerView.setLayoutManager(mChatsLayoutManager);
                chatsRecyclerView.setItemViewCacheSize(50);
                consultsAdapter.setConsultList(consultRequestModels);
                chatsRecyclerView.setAdapter(consultsAdapter);
                actionsLayout.setVisibility(View.VISIBLE);
                newChatLayout.setVisibility(View.GONE);
            }
    }

    /**
     * showProgress is true for the explicit tap and false while typing. The dialog is dismissed on
     * every response either way.
     */
    private void getContacts(boolean showProgress) {
        getSearchBodyRequest();
        if (showProgress) {
            utilities.showDialog();
        }
        // The query string is sent directly, not searchBodyModel. Responses with a null code or a
        // code other than 200 leave the current list on screen unchanged.
        accountViewModel.getContacts(token, searchView.getQuery().toString()).observe(this, apiUserModelListResponse -> {
            utilities.dismissDialog();
            if (apiUserModelListResponse.getCode() != null) {
                if (apiUserModelListResponse.getCode().intValue() == 200) {
                    fillContacts(apiUserModelListResponse.getUser());
                }
            }
        });
    }

    /**
     * A non-200 code is passed to Utilities.doAfterServerError before the empty state is shown. A
     * null code changes nothing except dismissing the dialog.
     */
    private void getChats() {
        utilities.showDialog();
        accountViewModel.getChats(token).observe(this, new Observer<ApiChatListResponse>() {
            @Override
            public void onChanged(ApiChatListResponse apiChatListResponse) {
                utilities.dismissDialog();
                if (apiChatListResponse.getCode() != null) {
                    if (apiChatListResponse.getCode().intValue() == 200)
                        fillChats(apiChatListResponse.getChatModels());
                    else {
                        Utilities.doAfterServerError(apiChatListResponse.getCode(),StartingChatActivity.this);
                        fillChats(null);
                    }
                }
            }
        });
    }

    /**
     * Drives the numeric unread badge. It stays hidden unless the code is 200 and the body is
     * positive; for example, a body of 5 shows the text "5".
     */
    private void getChatsCount() {
        accountViewModel.getChatMessagesCount(token).observe(this, apiGeneralNumResponse -> {
            newMessageStatusTV.setVisibility(View.GONE);
            if (apiGeneralNumResponse.getCode() != null)
                if (apiGeneralNumResponse.getCode() == 200)
                    if (apiGeneralNumResponse.getBody() > 0) {
                        newMessageStatusTV.setVisibility(View.VISIBLE);
                        newMessageStatusTV.setText(String.valueOf(apiGeneralNumResponse.getBody()));
                    }
        });
    }

    /**
     * Hidden both before the request and on every response, so a failed or zero result never
     * leaves a stale indicator. Unlike the chat badge, this shows only an image, not a number.
     */
    private void getMessagesCount() {
        newMessageImg.setVisibility(View.GONE);
        accountViewModel.getMessagesCount(token).observe(this, apiGeneralNumResponse -> {
            newMessageImg.setVisibility(View.GONE);
            if (apiGeneralNumResponse.getCode() != null) {
                if (apiGeneralNumResponse.getCode() == 200) {
                    if (apiGeneralNumResponse.getBody() > 0) {
                        newMessageImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    Utilities.doAfterServerError(apiGeneralNumResponse.getCode(),StartingChatActivity.this);
                }
            }
        });
    }

    /**
     * Medicine requests and consults open the same OrderDetailsActivity; which extra key is
     * present tells the two apart.
     */
    public void goMedicineRequestDetails(MedicineRequestModel model) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra(AppParameters.MedicineRequest, model);
        startActivity(intent);
    }

    public void goConsultDetails(ConsultRequestModel model) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra(AppParameters.ConsultsRequest, model);
        startActivity(intent);
    }

    /**
     * A hidden actionsLayout means a contact list or search mode is showing. In that case back
     * restores the chat layout and reloads chats, and only a second back press leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (actionsLayout.getVisibility() == View.GONE) {
            actionsLayout.setVisibility(View.VISIBLE);
            newChatsLayout.setVisibility(View.VISIBLE);
            newChatLayout.setVisibility(View.GONE);
            getChats();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
