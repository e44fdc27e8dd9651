/*
 * Shared helpers for the app's screens: server addresses, a per-instance progress dialog, error
 * toasts, sign-out, number and date formatting, call and chat intents, a full-screen image viewer,
 * an expand animation, a URI-to-path lookup and the chat websocket. The socket part keeps a static
 * map from token to open socket. StartMainSocket opens one, sendSocketMessage reuses or opens it,
 * and a close, a failure or LogOut removes it through forgetSocket. Text arriving on the socket
 * goes to the static listeners of StartingChatActivity and ChatActivity, and notifications also
 * set UnreadNotification.
 */
package com.obrelia.hatla2eedawak.Model.Utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrelia.hatla2eedawak.Model.Entities.PhoneComponentsModel;
import com.obrelia.hatla2eedawak.Model.Entities.PhoneModel;
import com.obrelia.hatla2eedawak.Model.Entities.UserModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.AppSharedPrefs;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Entities.Chat.NotificationSocketResponseModel;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.Chat.ChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URI;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {
    /** Server address from the "hatla2eedawak.server" setting; Retrofit needs the trailing "/". */
    public static String BASE_URL = System.getProperty("hatla2eedawak.server", "http://localhost:8089") + "/api/";
    public static String BASE_URL_Image = BASE_URL.replace("/api/", "/media");

    /** User being registered, kept while the user goes back to the user type screen. */
    public static UserModel MTempUpUser;
    /** Tab the chat hub opens on its next resume: 2 medicine requests, 3 consults, else chats. */
    public static int RequestType = 1;
    /**
     * Set to true by the socket when a notification arrives; nothing in this class sets it back to
     * false.
     */
    public static boolean UnreadNotification;

    private final Context context;
    /**
     * Created on the first showDialog and reused afterwards, so showDialog and dismissDialog
     * always act on the same dialog.
     */
    private ProgressDialog progressDialog;

    public Utilities(Context context) {
        this.context = context;
    }

    /** Shows the one progress dialog of this instance; a second call while it shows does nothing. */
    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("جارى التحميل ...");
            progressDialog.setCancelable(false);
        }
        // A dialog is not shown for a finishing activity, because showing a window there can throw
        // a BadTokenException. The isShowing check makes repeated calls do nothing.
        if (!progressDialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing()))
            progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so it may be called on
     * every result path.
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Uses the context passed in, not the one this instance was built with.
     */
    public int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * A missing ConnectivityManager or no active network both give false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Code kept as status when a call got no HTTP answer: 0 for a network failure, -1 otherwise. */
    public static int getErrorCode(Throwable t) {
        // OkHttp and Retrofit report transport failures, such as a timeout or no connection, as
        // IOException, which gives 0. A RuntimeException, such as a JSON parse failure, gives -1.
        return t instanceof IOException ? 0 : -1;
    }

    public static void doAfterServerError(Integer code, Context context) {
        // Null, 0 and -1 all give the connection message, while a positive code, such as 500, is
        // put into the server-error message in parentheses.
        String message = code == null || code <= 0 ? "تعذر الاتصال بالخادم، حاول مرة اخرى"
                : "حدث خطأ فى الخادم (" + code + ")";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Forgets the stored session (its chat socket and cart count too) and opens the sign-in screen as a new task. */
    public static void LogOut(Activity activity) {
        MySharedPreference preference = new MySharedPreference(activity);
        // The socket is looked up by the stored token, so it must be closed before "myToken" is
        // removed below.
        closeSocket(preference.getString("myToken"));
        preference.remove("myToken");
        preference.remove(AppSharedPrefs.mUser);
        preference.remove(AppSharedPrefs.mOrderCount);
        Intent intent = new Intent(activity, AccountActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to a signed-in
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void CloseApplication(Activity activity) {
        // Finishes this activity and every activity below it in the task that shares its affinity.
        activity.finishAffinity();
    }

    public static double round(double value, int places) {
        // BigDecimal(double) takes the exact binary value, so round(2.675, 2) gives 2.67: 2.675 is
        // stored as 2.67499999…, and HALF_UP rounds that value. NaN or infinity makes the
        // constructor throw NumberFormatException.
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getDateWithNewFormat(Date date) {
        return format(date, "dd/MM/yyyy");
    }

    public static String getTimeWithNewFormat(Date date) {
        return format(date, "dd/MM/yyyy hh:mm a");
    }

    public static String getChatTimeWithNewFormat(Date date) {
        return format(date, "hh:mm a");
    }

    /**
     * A null date gives " - ". Locale.US keeps Latin digits and AM/PM, and no zone is set, so the
     * device's time zone applies. With "hh", 13:05 shows as "01:05 PM".
     */
    private static String format(Date date, String pattern) {
        return date == null ? " - " : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Calls the first phone of the list. */
    public static void makeCall(List<PhoneModel> phones, AppCompatActivity activity) {
        // Only the first phone is used. A null list, an empty list, or a first phone without
        // components does nothing.
        if (phones != null && !phones.isEmpty() && phones.get(0).getPhoneComponents() != null)
            makeCall(phones.get(0).getPhoneComponents(), activity);
    }

    /** Places the call when CALL_PHONE is granted; otherwise asks for it (request code 1). */
    public static void makeCall(PhoneComponentsModel phone, AppCompatActivity activity) {
        // Granting the permission does not place this call; the activity's
        // onRequestPermissionsResult receives request code 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fullNumber(phone))));
        else
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
    }

    public static void openWhats(PhoneComponentsModel phone, AppCompatActivity activity) {
        // The plus sign is removed because the link takes digits only. Code "+20" and number "123"
        // give "20123".
        String number = fullNumber(phone).replace("+", "");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + number)));
    }

    private static String fullNumber(PhoneComponentsModel phone) {
        // A null code is treated as empty, so only the number is used.
        return (phone.getCode() == null ? "" : phone.getCode()) + phone.getNumber();
    }

    /** Shows the picture full screen; a path without a scheme is taken from the server's media. */
    public static void openImage(AppCompatActivity activity, String url, View view) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        // A URL not starting with "http" is taken as a media path and prefixed; for example,
        // "/x.jpg" becomes BASE_URL_Image + "/x.jpg". Tapping the picture dismisses the dialog.
        Picasso.get().load(url != null && !url.startsWith("http") ? BASE_URL_Image + url : url).into(imageView);
        dialog.show();
    }

    /** Shows the view and grows it from no height to its own height. */
    public static void expand(final View view) {
        // Measures at the parent's exact width and unbounded height to learn the full content
        // height before collapsing. The view must already have a laid-out parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The view starts at 1 px so it is visible but collapsed when the animation begins.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float time, Transformation t) {
                // Height grows in proportion to the animation time; with a target of 200, time 0.5
                // gives 100. At the end it switches to WRAP_CONTENT so later content changes can
                // resize it.
                view.getLayoutParams().height = time == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * time);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework the animation changes the view's layout bounds, not just how
                // it is drawn.
                return true;
            }
        };
        // The animation runs for 300 ms.
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /** File path behind a content or file URI, or null when the provider does not give one. */
    public String getRealPathFromURI_API19(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Uri contentUri = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id has the form "type:id"; "image:42" queries the images table for
            // _id 42. Types other than image and video fall back to the general files table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
            selection = "_id=?";
            args = new String[]{split[1]};
        }
        // After the mapping, a URI that is not a content URI gives null.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(contentUri.getScheme())) return null;
        // Only the "_data" column is asked for. A missing row gives null, and a provider without
        // that column throws, which is caught and also gives null.
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * Holds at most one socket per token. It is read and written only inside static synchronized
     * methods, so every access is locked on the Utilities class.
     */
    private static final Map<String, WebSocket> SOCKETS = new HashMap<>();
    /**
     * Created lazily and shared by every socket.
     */
    private static OkHttpClient socketClient;

    /**
     * Opens the chat socket of this signed-in user once (a websocket on the server's port + 1000, path /socket):
     * notifications go to the chat hub's listener, chat messages to the open conversation's.
     */
    public static synchronized void StartMainSocket(Context context, String token) {
        // Returns early when there is no token or a socket is already open for it, so calls from
        // each onResume do not open duplicates.
        if (token == null || token.isEmpty() || SOCKETS.containsKey(token)) return;
        if (socketClient == null) socketClient = new OkHttpClient();
        URI base = URI.create(BASE_URL);
        Request request = new Request.Builder().url("ws://" + base.getHost() + ":" + (base.getPort() + 1000) + "/socket")
                .header("Authorization", token).build();
        SOCKETS.put(token, socketClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject json = new JSONObject(text);
                    // A "code" key marks a notification; anything else is treated as a chat
                    // message. Text that is not valid JSON is dropped silently.
                    if (json.has("code")) {
                        UnreadNotification = true;
                        if (StartingChatActivity.onSocketListener != null)
                            StartingChatActivity.onSocketListener.notificationRecieved(new Gson().fromJson(text, NotificationSocketResponseModel.class));
                    } else if (ChatActivity.onSocketListener != null)
                        ChatActivity.onSocketListener.chatMessageRecieved(json);
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // The socket is cancelled right away instead of finishing the close handshake, and
                // it leaves the map so the next StartMainSocket can reconnect.
                forgetSocket(token, webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forgetSocket(token, webSocket);
            }
        }));
    }

    private static synchronized void closeSocket(String token) {
        WebSocket webSocket = SOCKETS.get(token);
        if (webSocket != null) forgetSocket(token, webSocket);
    }

    private static synchronized void forgetSocket(String token, WebSocket webSocket) {
        // The identity check stops a late callback from an old socket from removing a newer one
        // opened for the same token. The given socket is cancelled in every case.
        if (SOCKETS.get(token) == webSocket) SOCKETS.remove(token);
        webSocket.cancel();
    }

    /** Sends a chat message (JSON) on this user's socket; false when it cannot be sent. */
    public static synchronized boolean sendSocketMessage(Context context, String token, String json) {
        // Opens the socket if needed. OkHttp connects asynchronously but queues sent messages
        // until it is open, so true means the message was queued, not delivered. send returns
        // false once the socket is closing or failed.
        StartMainSocket(context, token);
        WebSocket webSocket = SOCKETS.get(token);
        return webSocket != null && webSocket.send(json);
    }
}
