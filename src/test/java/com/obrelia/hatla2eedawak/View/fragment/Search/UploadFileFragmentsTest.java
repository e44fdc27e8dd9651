/*
 * Runs the two-step upload flow reached from the home "add new" tile: the first step saves an xlsx
 * template into public Downloads, the second picks a file through a chooser intent and uploads it,
 * with a toast or done_layout reporting the outcome. setUp starts the server and grants storage
 * writing before each test. main is set by openUploadAs and read by every other helper, so it is
 * called first. pick answers the chooser through ShadowActivity.receiveResult, and
 * tapUploadAndWaitForToast clears old toasts so only a new toast or the done layout ends its wait.
 */
package com.obrelia.hatla2eedawak.View.fragment.Search;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.obrelia.hatla2eedawak.Model.Api.Response.APiMedicineSearchPagingResponse;
import com.obrelia.hatla2eedawak.Model.Entities.MedicineModel;
import com.obrelia.hatla2eedawak.Model.Entities.SearchBodyModel;
import com.obrelia.hatla2eedawak.Model.SharedPref.MySharedPreference;
import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;
import com.obrelia.hatla2eedawak.ViewModel.Rrepository.Search.SearchRepository;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadFileFragmentsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.server();
        // Granted up front so saving the template does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs in on the real sign-in screen, opens the home screen it starts and taps "add new" there. */
    private void openUploadAs(String username, String password) {
        // Repeats the sign-in flow inline; the activity the sign-in starts becomes main, and the
        // download button appearing shows the first upload step is on screen.
        AccountActivity login = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_et)).setText(username);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.add_new_layout).performClick();
        waitFor(() -> main.findViewById(R.id.download_file_btn) != null);
    }

    private void openSecondStep() {
        // The same button id serves on both steps: on the first it moves to the second step, on
        // the second it uploads.
        main.findViewById(R.id.upload_file_btn).performClick();
        waitFor(() -> main.findViewById(R.id.upload_file_layout) != null);
    }

    private void pick(Uri uri) {
        main.findViewById(R.id.upload_file_layout).performClick();
        // Idling runs the click's posted work so the chooser has been started; the chooser wraps
        // the GET_CONTENT request in EXTRA_INTENT.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A null uri returns RESULT_OK with no data intent at all, the case where no file is
        // chosen.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, uri == null ? null : new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapUploadAndWaitForToast() {
        ShadowToast.reset();
        main.findViewById(R.id.upload_file_btn).performClick();
        // Ends on either outcome, since a successful upload shows done_layout and a failed one
        // shows a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null || main.findViewById(R.id.done_layout).getVisibility() == View.VISIBLE);
    }

    private static File[] templates() {
        // listFiles returns null when the directory is missing, so null becomes an empty array and
        // counts stay valid.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles((d, n) -> n.startsWith("hatla2eedawakTemplate"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void vendorUserDownloadsTheTemplateAndUploadsIt() {
        openUploadAs("vendor1", "vendor123");
        main.findViewById(R.id.download_file_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("تم حفظ الملف بنجاح ", ShadowToast.getTextOfLatestToast());
        // Exactly one template is expected after one download.
        assertEquals(1, templates().length);

        openSecondStep();
        // For the vendor account the vendor chooser stays hidden on the second step.
        assertEquals(View.GONE, main.findViewById(R.id.select_vendor_layout).getVisibility());
        pick(Uri.fromFile(templates()[0]));
        assertEquals(templates()[0].getName(), ((TextView) main.findViewById(R.id.file_name_tv)).getText().toString());
        tapUploadAndWaitForToast();
        assertEquals(View.VISIBLE, main.findViewById(R.id.done_layout).getVisibility());
    }

    @Test
    public void unwritableDownloadsReportsTheFileAsNotSaved() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates directories under every name from hatla2eedawakTemplate000.xlsx to
        // hatla2eedawakTemplate999.xlsx, so the template cannot be saved under any of those names
        // and the not-saved toast is expected.
        for (int i = 0; i < 1000; i++) new File(downloads, String.format("hatla2eedawakTemplate%03d.xlsx", i)).mkdirs();
        openUploadAs("pharmacy1", "pharma123");
        main.findViewById(R.id.download_file_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("لم يتم حفظ الملف  ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pharmacyUploadsASheetForANewVendor() throws Exception {
        // Writes a real workbook with a header row of name, price and discount and two drug rows;
        // the second row leaves its discount cell empty.
        File sheet = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stock.xlsx");
        try (FileOutputStream out = new FileOutputStream(sheet)) {
            Workbook wb = new Workbook(out, "test", "1.0");
            Worksheet ws = wb.newWorksheet("s");
            ws.value(0, 0, "name");
            ws.value(0, 1, "price");
            ws.value(0, 2, "discount");
            ws.value(1, 0, "Zyrtec 10mg");
            ws.value(1, 1, 55.5);
            ws.value(1, 2, 5);
            ws.value(2, 0, "Zantac 150");
            ws.value(2, 1, 30);
            wb.finish();
        }
        openUploadAs("pharmacy1", "pharma123");
        openSecondStep();
        Spinner zone = main.findViewById(R.id.zone_spinner);
        // The zone spinner is filled before the file is picked, so the later selection is made
        // against loaded items.
        waitFor(() -> zone.getAdapter() != null && zone.getAdapter().getCount() > 0);
        pick(Uri.fromFile(sheet));
        main.findViewById(R.id.add_vendor_btn).performClick();
        // Adding a vendor reveals its name and phone fields; idling lets them appear before text
        // is entered.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.vendor_name_et)).setText("مخزن الشفاء");
        ((EditText) main.findViewById(R.id.phone_et)).setText("1055556666");
        // With a file and the new vendor's details entered, the upload button is activated.
        assertTrue(main.findViewById(R.id.upload_file_btn).isActivated());
        tapUploadAndWaitForToast();
        assertEquals(View.VISIBLE, main.findViewById(R.id.done_layout).getVisibility());
        // the chosen center keeps its name in the spinner
        TextView shown = zone.getAdapter().getView(zone.getSelectedItemPosition(), null, zone).findViewById(R.id.spinner_header);
        // After the upload, the selected zone item still shows its center's name.
        assertEquals("مدينة نصر", shown.getText().toString());
        // the pharmacy's private search finds the uploaded rows
        SearchBodyModel body = new SearchBodyModel();
        body.setName("zyrtec");
        // Searches privately with the token kept in shared preferences under "myToken"; the first
        // match must belong to the new vendor and carry 55.5 from the sheet's first drug row.
        LiveData<APiMedicineSearchPagingResponse> found = new SearchRepository().getPrivateDataPaging(new MySharedPreference(main).getString("myToken"), body);
        waitFor(() -> found.getValue() != null);
        MedicineModel medicine = found.getValue().getMedicineModelList().get(0);
        assertEquals("مخزن الشفاء", medicine.getVendor().getName());
        assertEquals(55.5, medicine.getPrice(), 0.001);
    }

    @Test
    public void uploadReportsAMissingOrUnreadableFile() throws Exception {
        openUploadAs("vendor1", "vendor123");
        openSecondStep();
        // With no file chosen, uploading only gives the choose-a-file toast.
        tapUploadAndWaitForToast();
        assertEquals("يرجى اختيار الملف ", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pick(null);
        assertEquals("لم يتم اختيار  املف", ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100); // the file picker opens at most once in 3 s
        File notASheet = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.xlsx");
        // Plain text under an xlsx name cannot be parsed, so the upload fails; the check uses
        // startsWith because more text follows the fixed prefix.
        Files.write(notASheet.toPath(), "not a workbook".getBytes());
        pick(Uri.fromFile(notASheet));
        tapUploadAndWaitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("تعذر قراءة الملف"));
        main.onBackPressed(); // a file is chosen: leaving asks first
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog's message asks whether to leave the page.
        assertEquals("هل متأكد من مغادرة هذة الصفحة ؟", ((TextView) confirm.findViewById(R.id.msg)).getText().toString());
    }

    @Test
    public void pharmacyOfflineLeavesTheSecondStepWithBack() {
        openUploadAs("pharmacy1", "pharma123");
        // A null active network makes the device look offline before the second step opens; the
        // zone spinner still gets items, which the wait below depends on.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openSecondStep();
        Spinner zone = main.findViewById(R.id.zone_spinner);
        waitFor(() -> zone.getAdapter() != null && zone.getAdapter().getCount() > 0);
        main.onBackPressed(); // no vendor list came and nothing is chosen: back leaves at once
        // Back from the second step returns to the first upload step.
        assertEquals(R.id.UploadFileFirst, SearchTestSupport.nav(main, R.id.main_nav_host_fragment).getCurrentDestination().getId());
    }
}
