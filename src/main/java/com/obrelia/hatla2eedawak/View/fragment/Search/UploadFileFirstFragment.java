/*
 * Shows a screen whose buttons open the upload step, download a spreadsheet template, open the
 * profile and start a chat, with each tap throttled to one per second. A download runs only when a
 * network connection is present and after Dexter reports the storage write permission as granted.
 * While the shared view model's LiveData result is pending, a non-cancelable progress dialog is
 * shown. A 200 response body is written as a time-suffixed .xlsx file in the public Downloads
 * folder and registered with the system download manager, and a toast reports the outcome. Back
 * presses navigate to the main destination rather than popping the stack.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.jakewharton.rxbinding4.view.RxView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrelia.hatla2eedawak.Model.Entities.UserChatModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.Model.Utilities.AppParameters;
import com.obrelia.hatla2eedawak.Model.Utilities.OnBackPressedListener;
import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.View.Activity.Chat.StartingChatActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.View.Activity.ProfileActivity;
import com.obrelia.hatla2eedawak.ViewModel.ViewModel.Search.uploadFileViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class UploadFileFirstFragment extends Fragment implements OnBackPressedListener {

    /**
     * Assigned only inside openFolder and not read elsewhere in this class.
     */
    MainActivity activity;
    Button uploadFileBtn,downloadFileBtn;
    ImageView mailImg, profile_img;
    uploadFileViewModel uploadFileViewModel;
    UploadFileProcessFragment dialogFragment;
    private String token;
    /**
     * Whole mebibytes of the last body read by downloadFile(ResponseBody), truncated by the int
     * cast.
     */
    private int totalFileSize;
    final int requestPermision = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_upload_file_first, container, false);
        init(view);
        // Created enabled, so it handles every back press while this fragment's view exists.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                onBackPressed();
            }
        };
        // The view owns the callback, so it is removed with this fragment's view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

            return view;

    }

    private void init(View view) {
        initializeComponents(view);
        // Scoped to the activity, so the view model outlives this fragment's view and is shared
        // with other fragments of the same activity.
        uploadFileViewModel = new ViewModelProvider(getActivity()).get(uploadFileViewModel.class);
        dialogFragment = new UploadFileProcessFragment();
        // Not cancelable, so the user cannot close it while a download is pending; only the
        // LiveData observer in downloadFile dismisses it.
        dialogFragment.setCancelable(false);
        MySharedPreference sharedPref = new MySharedPreference(getContext());
        // The stored token is sent with every download request; it is read once here, so a token
        // changed later is not picked up until the view is recreated.
        token = sharedPref.getString("myToken");
        actions();

    }


    private void initializeComponents(View view) {
        profile_img = view.findViewById(R.id.profile_img);
        mailImg = view.findViewById(R.id.mail_img);
        uploadFileBtn = view.findViewById(R.id.upload_file_btn);
        downloadFileBtn = view.findViewById(R.id.download_file_btn);
    }

    private void actions() {
       // throttleFirst passes the first tap and drops further taps for one second, which keeps a
       // double tap from navigating twice.
       RxView.clicks(uploadFileBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_UploadFileFirst_to_UploadFileSecond);
                });

        RxView.clicks(downloadFileBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
            // Without a connection the tap is dropped silently, with no permission request and no
            // message.
            if (Utilities.isNetworkConnected(getContext())) {
                askForPermission();
            }

        });
        RxView.clicks(profile_img)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {

                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    getActivity().startActivity(intent);
                });
       RxView.clicks(mailImg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {

           // The chat screen always receives this fixed user model, built from a fixed name and a
           // fixed image path appended to the image base URL.
           UserChatModel userChatModel = new UserChatModel("Sample User ",Utilities.BASE_URL_Image + "/user/64.png");

           Intent intent =new Intent(getActivity(), StartingChatActivity.class);
           intent.putExtra(AppParameters.mUserChat,userChatModel);
           getActivity().startActivity(intent);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void downloadFile() {
        // The dialog is shown before observing, and every emission dismisses it, whether it
        // succeeded or failed.
        dialogFragment.show(getActivity().getSupportFragmentManager(), "sometag");
        // The observer is owned by this fragment's view, so it is removed with the view.
        uploadFileViewModel.downloadFile(token).observe(getViewLifecycleOwner(), apiDownloadFileResponse -> {
            dialogFragment.dismiss();

            // Only code 200 leads to saving; any other code shows the cannot-connect-server
            // message.
            if (apiDownloadFileResponse.getCode() == 200) {

                boolean isSaved = saveFile(apiDownloadFileResponse.getResponseBody());
                // isSaved picks between the success and the failure toast.
                if (isSaved)
                    Toast.makeText(getContext(), "تم حفظ الملف بنجاح ", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), "لم يتم حفظ الملف  ", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean saveFile(ResponseBody fileBody) {
        return writeResponseBodyToDisk(fileBody);
    }

    // False when the file could not be written; only a written file is registered with the download manager.
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        String currentTimeInMillis = String.valueOf(new Date().getTime());

        // Keeps the last three digits of the millisecond clock: for example 1700000000123 gives
        // "123" and the name hatla2eedawakTemplate123.xlsx. Only 1000 suffixes are possible, so a
        // name that already exists is reused.
        String currentTime = currentTimeInMillis.substring(currentTimeInMillis.length() - 3);

        File sourceFolder = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS);

        String myFileName = "hatla2eedawakTemplate" + currentTime;

        File excelFile = new File(sourceFolder, myFileName + ".xlsx");

        try {
            // createNewFile returns false for an existing file, and the stream below then
            // overwrites it, so the same name holds only the newest body.
            excelFile.createNewFile();
            try (OutputStream fos = new FileOutputStream(excelFile)) {
                // body.bytes() loads the whole response into memory. try-with-resources closes the
                // stream even when write throws, and that IOException reaches the catch below.
                fos.write(body.bytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only after a successful write. getActivity must be non-null here, so the
        // fragment has to be attached when the observer fires.
        DownloadManager downloadmanager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        String description = "نمو>ج من الملف الذى تسطيع رفع بياناتك فية";
        downloadmanager.addCompletedDownload(myFileName, description, true, "*/*", excelFile.getAbsolutePath(),  excelFile.length(), true);

        // Below API 24 (N) the parent folder is also opened in a viewer; on 24 and above only the
        // download manager entry is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            openFolder(excelFile);
        }

        return true;
    }

    private void openFile(File url) {

        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is configured with a path covering the file.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.obrelia.hatla2eedawak.provider",url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String mimeType = "application/vnd.ms-excel";
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No Activity found to handle Intent
        }
    }

    private  void openFolder(File file  )
    {
        // Shares the Downloads directory itself, not the file, through the same provider
        // authority.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.obrelia.hatla2eedawak.provider",file.getParentFile());

        Intent intent= new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri,"vnd.android.document/directory");
        // NO_HISTORY keeps the folder viewer off the back stack; the read grant lets it access the
        // content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity = (MainActivity) getActivity();

        // With no app able to show a directory the exception is swallowed, so saving still counts
        // as successful.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No Activity found to handle Intent
        }
    }

    // Reads the whole body and tracks its progress without writing it to the output file.
private void downloadFile(ResponseBody body) throws IOException {

        int count;
        byte data[] = new byte[1024 * 4];
        long fileSize = body.contentLength();
        // The 8 KiB buffer wraps the raw byte stream, and each read fills at most the 4 KiB array.
        InputStream bis = new BufferedInputStream(body.byteStream(), 1024 * 8);
        File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sample2.xlsx");
        OutputStream output = new FileOutputStream(outputFile);
        long total = 0;
        long startTime = System.currentTimeMillis();
        while ((count = bis.read(data)) != -1) {

        total += count;
        // Integer mebibytes: 5,242,880 bytes gives 5.
        totalFileSize = (int) (fileSize / (Math.pow(1024, 2)));
        // Rounded mebibytes read so far: 1,572,864 bytes is 1.5 and rounds to 2.
        double current = Math.round(total / (Math.pow(1024, 2)));

        // Percent as a long division before the cast: 2,097,152 of 4,194,304 bytes gives 50.
        int progress = (int) ((total * 100) / fileSize);

        long currentTime = System.currentTimeMillis() - startTime;

        }
        output.flush();
        output.close();
        bis.close();
    }


    private void askForPermission() {
        // Granted leads to downloadFile. Denied does nothing visible. When a rationale is due, the
        // request continues at once, so the system dialog appears again without any explanation.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        downloadFile();
                    }
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        response.isPermanentlyDenied();
                    }
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                             PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first requested permission is checked. If it is still not granted, it is
        // requested again: alone when a rationale is due, otherwise together with the whole
        // original array under the same request code. If it is granted, the download starts.
        if (ContextCompat.checkSelfPermission(getActivity(), permissions[0]) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permissions[0])) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{permissions[0]},
                        requestCode);

            } else {
                ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);

            }
        } else if (ContextCompat.checkSelfPermission(getActivity(), permissions[0]) ==
                PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getContext(), "لم يتم منح الصلاحية لحفظ الملف", Toast.LENGTH_SHORT).show();
        } else {
            downloadFile();
        }
    }

    @Override
    public void onBackPressed() {
        // Navigates forward through the action to the main destination instead of popping back to
        // the previous screen.
        Navigation.findNavController(getActivity(), R.id.main_nav_host_fragment).navigate(R.id.action_UploadFileFirst_to_MainDestination);
        }
}
