/*
 * Shows one medicine request or consult passed in the starting intent, loads its replies into a
 * list, and lets a pharmacy or vendor user post a new reply. onCreate binds the views, reads the
 * token and stored user from MySharedPreference, picks the request kind from the extras, fills the
 * header and attachment, wires throttled clicks, then calls getReplies. The two request fields are
 * the shared state: a non-null consultRequestModel selects the consult path in onCreate,
 * getReplies and sendReply alike, and otherwise the medicine request is used. A successful send
 * clears the box and calls getReplies again so the list refreshes.
 */
package com.obrelia.hatla2eedawak.View.Activity.Chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;
import com.obrelia.hatla2eedawak.Model.Api.Response.ApiRequestReplyResponse;
import com.obrelia.hatla2eedawak.Model.Entities.ConsultRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineRequestModel;
import com.obrelia.hatla2eedawak.Model.Entities.RequestReplyModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.adapter.Recycler.UserRequestRepliesAdapter;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.User.UserViewModel;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * A medicine request (extra AppParameters.MedicineRequest) or consult (AppParameters.ConsultsRequest)
 * opened from the chat hub: the request, its replies, and for a pharmacy or vendor user a reply box.
 * Sets Utilities.RequestType so the chat hub reopens the same tab on return.
 */
public class OrderDetailsActivity extends AppCompatActivity {
    /**
     * Both are filled from the intent extras in onCreate. Every later branch tests
     * consultRequestModel first, so a consult wins if both extras are present.
     */
    MedicineRequestModel medicineRequestModel;
    ConsultRequestModel consultRequestModel;
    UserViewModel userViewModel;
    /**
     * Built with the no-argument constructor, so tapping a reply on this screen does nothing.
     */
    UserRequestRepliesAdapter repliesAdapter = new UserRequestRepliesAdapter();
    Utilities utilities;
    /**
     * Read once in onCreate and passed to every view model call made here.
     */
    String token;
    TextView screenHeaderTV, nameTV, headerTV, dateTV, detailsTV;
    ImageView backImg, attachImg;
    RecyclerView repliesRecyclerView;
    LinearLayout emptyLayout, replyLayout;
    EditText replyET;
    Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        screenHeaderTV = findViewById(R.id.profile_header);
        nameTV = findViewById(R.id.requester_name_tv);
        headerTV = findViewById(R.id.header_tv);
        dateTV = findViewById(R.id.request_time_tv);
        detailsTV = findViewById(R.id.decription_tv);
        backImg = findViewById(R.id.back_img);
        attachImg = findViewById(R.id.attach_img);
        repliesRecyclerView = findViewById(R.id.replyies_recycler);
        emptyLayout = findViewById(R.id.empty_layout);
        replyLayout = findViewById(R.id.reply_layout);
        replyET = findViewById(R.id.reply_et);
        sendBtn = findViewById(R.id.send_btn);
        repliesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        repliesRecyclerView.setAdapter(repliesAdapter);

        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        utilities = new Utilities(this);
        MySharedPreference mySharedPreference = new MySharedPreference(this);
        token = mySharedPreference.getString("myToken");
        UserModel currentUser = mySharedPreference.getUser(AppSharedPrefs.mUser);
        // The reply box is made visible only for a stored user that has a pharmacy or a vendor.
        // For anyone else, or when no user is stored, it keeps the visibility the layout gives it.
        if (currentUser != null && (currentUser.getPharmacy() != null || currentUser.getVendor() != null))
            replyLayout.setVisibility(View.VISIBLE);

        // getSerializableExtra returns null for a missing extra, and that null is what steers the
        // branch below.
        consultRequestModel = (ConsultRequestModel) getIntent().getSerializableExtra(AppParameters.ConsultsRequest);
        medicineRequestModel = (MedicineRequestModel) getIntent().getSerializableExtra(AppParameters.MedicineRequest);
        String imageUrl;
        if (consultRequestModel != null) {
            Utilities.RequestType = 3;
            screenHeaderTV.setText("تفاصيل الاستشارة");
            headerTV.setText(R.string.consult_order);
            // The details are the unescaped pain, followed by the unescaped notes on a new line
            // when notes are not null. For example, pain "headache" with notes "since morning"
            // shows as two lines, and with null notes only "headache" shows.
            fillRequest(consultRequestModel.getUser(), consultRequestModel.getCreationDate(), StringEscapeUtils.unescapeJava(consultRequestModel.getPain())
                    + (consultRequestModel.getNotes() == null ? "" : "\n" + StringEscapeUtils.unescapeJava(consultRequestModel.getNotes())));
            imageUrl = consultRequestModel.getImageUrl();
        } else {
            Utilities.RequestType = 2;
            screenHeaderTV.setText("تفاصيل الطلب");
            headerTV.setText(R.string.medicine_order);
            // unescapeJava turns escape sequences stored in the text, such as a literal
            // backslash-n, into the real characters before display.
            fillRequest(medicineRequestModel.getUser(), medicineRequestModel.getCreationDate(), StringEscapeUtils.unescapeJava(medicineRequestModel.getText()));
            imageUrl = medicineRequestModel.getImageUrl();
        }
        if (imageUrl != null) {
            // Only the preview request gets the thumb and width query parameters appended. A tap
            // passes the unchanged imageUrl to Utilities.openImage.
            Picasso.get().load(imageUrl + "?thumb=true&width=100").placeholder(R.drawable.ic_unread_order).into(attachImg);
            RxView.clicks(attachImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unit -> Utilities.openImage(this, imageUrl, null));
        } else
            attachImg.setVisibility(View.GONE);
        RxView.clicks(backImg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> finish());
        // throttleFirst keeps the first tap in each one-second window, so a quick double tap on
        // send calls sendReply once.
        RxView.clicks(sendBtn).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> sendReply());
        // Called last, after the request kind is known, because getReplies branches on
        // consultRequestModel.
        getReplies();
    }

    /**
     * Fills the request header: a null asker shows " - ", and the date goes through
     * Utilities.getTimeWithNewFormat.
     */
    private void fillRequest(UserModel asker, Date date, String details) {
        nameTV.setText(asker == null ? " - " : asker.getName());
        dateTV.setText(Utilities.getTimeWithNewFormat(date));
        detailsTV.setText(details);
    }

    /**
     * Shows the progress dialog, picks the consult or medicine replies call by the request kind,
     * and observes the result with this activity as lifecycle owner, so the callback stops once
     * the activity is destroyed.
     */
    private void getReplies() {
        utilities.showDialog();
        LiveData<ApiRequestReplyResponse> replies = consultRequestModel != null
                ? userViewModel.getUserCondultReplies(token, consultRequestModel.getId())
                : userViewModel.getUserRequestReplies(token, medicineRequestModel.getId());
        replies.observe(this, response -> {
            utilities.dismissDialog();
            // The list counts as present only for code 200 with a non-empty list. Code 200 with no
            // replies shows the empty layout without an error. Code 500 goes to doAfterServerError
            // and also shows the empty layout.
            boolean any = response.getCode() == 200 && response.getMedicineResponseModels() != null
                    && response.getMedicineResponseModels().size() > 0;
            if (response.getCode() != 200)
                Utilities.doAfterServerError(response.getCode(), this);
            if (any)
                repliesAdapter.setRepliesList(response.getMedicineResponseModels());
            repliesRecyclerView.setVisibility(any ? View.VISIBLE : View.GONE);
            emptyLayout.setVisibility(any ? View.GONE : View.VISIBLE);
        });
    }

    /** Sends the typed reply as the request's one new reply; an empty reply is not sent. */
    private void sendReply() {
        // Trimmed first, so a reply of only spaces counts as empty and gets the reply_hint error
        // on the field.
        String text = replyET.getText().toString().trim();
        if (text.isEmpty()) {
            replyET.setError(getString(R.string.reply_hint));
            return;
        }
        RequestReplyModel reply = new RequestReplyModel();
        reply.setText(text);
        utilities.showDialog();
        LiveData<Integer> sent;
        if (consultRequestModel != null) {
            // The body carries only the request id and a one-item replies list holding the new
            // reply, not the rest of the request.
            ConsultRequestModel body = new ConsultRequestModel();
            body.setId(consultRequestModel.getId());
            body.setReplies(Collections.singletonList(reply));
            // Both response types are reduced to their code, so the single observer below handles
            // either path.
            sent = Transformations.map(userViewModel.addConsultResponse(token, body), r -> r.getCode());
        } else {
            MedicineRequestModel body = new MedicineRequestModel();
            body.setId(medicineRequestModel.getId());
            body.setReplies(Collections.singletonList(reply));
            sent = Transformations.map(userViewModel.addMedicineResponse(token, body), r -> r.getCode());
        }
        sent.observe(this, code -> {
            utilities.dismissDialog();
            // On 200 the box is cleared and the list is fetched again. Any other code goes to
            // doAfterServerError, and the typed text stays in place.
            if (code == 200) {
                replyET.setText("");
                getReplies();
            } else
                Utilities.doAfterServerError(code, this);
        });
    }
}
