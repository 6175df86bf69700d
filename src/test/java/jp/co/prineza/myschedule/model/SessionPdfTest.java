/*
 * Covers the PDF and print actions of the session and abstract pages. After the conference
 * password check, these actions either fetch a PDF from the server and save it through the
 * system's create-document picker, or build a print page and hand it to the print manager.
 * RecordingPrintManager is installed as a shadow through @Config and collects job names in a
 * static list, which noJobs empties before each test. pickAndSave plays the user's part in the
 * picker and waits for the download fragment to stop, and text reads the saved file back with
 * PDFBox.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import jp.co.prineza.myschedule.model.util.UiUtils;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PDFs of sessions and abstracts from the server (unit_pdf), the text PDF, and printing through the print manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingPrintManager.class)
public class SessionPdfTest {
    /**
     * The job name that every print in this class is expected to produce.
     */
    private static final String JOB = "マイスケジュール Documents";

    @Before
    public void noJobs() {
        // names is static, so without this it would carry jobs from an earlier test into the list
        // equality checks.
        RecordingPrintManager.names.clear();
    }

    /** The file picker the app opened: answers it with a file, waits for the download and returns the file. */
    private static File pickAndSave(Activity act, String suggested) {
        ShadowActivity sa = shadowOf(act);
        // The picker starts only after the password check and the server's reply, so the test
        // polls for up to twenty seconds.
        TestApp.waitFor(() -> sa.peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals(suggested, picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        // Clearing the queue keeps this picker from being seen again by later reads of started
        // activities, such as the viewer intent after a save.
        sa.clearNextStartedActivities();
        File dest = new File(act.getCacheDir(), suggested);
        // The result points the save at a file in the cache directory, so the download lands where
        // the test can read it back.
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dest)));
        // A non-empty file is not enough, since the write may still be running, so the wait also
        // requires the download fragment to have stopped.
        TestApp.waitFor(() -> dest.length() > 0 && !UiUtils.findFileDownloadShowRFragment((android.support.v4.app.FragmentActivity) act).isRunning(), 20000);
        return dest;
    }

    private static String text(File pdf) throws Exception {
        // try-with-resources closes the PDFBox document once its text has been stripped.
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /** The session's PDF asks for the society's password (a wrong one stops it), then is made by the server and saved where the user picks. */
    @Test
    public void sessionPdfNeedsPasswordThenIsSavedWhereChosen() throws Exception {
        TestApp.launch();
        SessionInfoActivity act = session("102");
        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListSavePdf);
        // A wrong password brings an error alert and stops the action: no picker is started and
        // the HTTP fragment is not left running.
        enterPassword("wrong");
        assertEquals(act.getString(R.string.ja_passwordErrorSentence), alertMessage());
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(act).peekNextStartedActivityForResult());
        assertFalse(UiUtils.findHttpPost2RFragment(act).isRunning());

        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListSavePdf);
        // The second attempt passes the password check, so the request to the server goes out.
        enterPassword("jsphcs2027");
        // The suggested name lists the session's three presentation ids, 1021 to 1023, before the
        // unit and language part, and the PDF must contain all three talk numbers.
        String text = text(pickAndSave(act, "1021_1022_1023_unit_sess_ext_ja.pdf"));
        assertTrue(text, text.contains("S1-1") && text.contains("S1-2") && text.contains("S1-3"));
    }

    /** The server's refusal (a presentation it does not know) is shown with the server's message. */
    @Test
    public void serverRefusalIsShown() {
        TestApp.launch();
        // A talk the server does not know, 1029, is added to session 102, so the PDF request
        // includes it and the server refuses.
        TestApp.db().execSQL("INSERT INTO trn_endai (pk_trn_endai, fk_trn_session, endai_number, endai_name) VALUES (1029, 102, 'S1-9', 'x')");
        SessionInfoActivity act = session("102");
        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListSavePdf);
        enterPassword("jsphcs2027");
        // The wait looks for the id in the message so that it does not stop at the password
        // dialog, which is also an alert.
        TestApp.waitFor(() -> latestAlert() != null && alertMessage().contains("1029"), 20000);
        assertEquals("指定された演題が見つかりません（1029）。", alertMessage());
        // On refusal no picker is opened.
        assertNull(shadowOf(act).peekNextStartedActivityForResult());
    }

    /** Printing the session: offline it first warns that the charts need the network; after the password the print page goes to Android's print manager. */
    @Test
    public void sessionPrintGoesToPrintManager() {
        TestApp.launch();
        SessionInfoActivity act = session("102");
        // A null active network makes the device look offline, which is what brings up the warning
        // about charts.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListPrint);
        assertEquals(act.getString(R.string.ja_confirmPrintNetwork), alertMessage());
        // Agreeing to print anyway moves on to the password dialog.
        tapAlert(DialogInterface.BUTTON_POSITIVE);
        enterPassword("jsphcs2027");
        // The print HTML is loaded into the activity's PrintWebView_ field, not into the visible
        // page, so the test reads that WebView directly.
        WebView print = act.PrintWebView_;
        TestApp.waitFor(() -> shadowOf(print).getLastLoadDataWithBaseURL() != null, 20000);
        String html = html(print);
        assertTrue(html.contains("<h1>シンポジウム1 災害時の保健活動</h1>"));
        assertTrue(html.contains("<div class=\"indexItem\"><span class=\"no\">S1-3</span>保健所と医療機関の連携訓練"));
        // Calling onPageFinished by hand stands in for the load completing; the print job that the
        // shadow records is expected only after this call.
        shadowOf(print).getWebViewClient().onPageFinished(print, "about:blank");
        assertEquals(Arrays.asList(JOB), RecordingPrintManager.names);
    }

    /** From the abstracts: the page's PDF and print; the page can then leave the pager and the screen's state be saved. */
    @Test
    public void abstractPdfAndPrintFromPager() throws Exception {
        TestApp.launch();
        // The abstracts pager is built with an ActivityController instead of TestApp.start, so the
        // test can pause it, save its state and stop it at the end.
        ActivityController<AbstractsActivity> c = Robolectric.buildActivity(AbstractsActivity.class,
                new Intent(TestApp.context(), AbstractsActivity.class).putExtra("text", "1021")).setup();
        AbstractsActivity act = c.get();
        TestApp.waitFor(() -> true, 0);
        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListSavePdf);
        // Opened from abstract 1021 alone, the file name carries only that id, and the PDF must
        // hold S1-1 but not the next talk, S1-2.
        String text = text(pickAndSave(act, "1021_unit_prog_ext_ja.pdf"));
        assertTrue(text, text.contains("S1-1") && !text.contains("S1-2"));

        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListPrint);
        WebView print = act.PrintWebView_;
        TestApp.waitFor(() -> shadowOf(print).getLastLoadDataWithBaseURL() != null, 20000);
        assertTrue(html(print).contains("<div class=\"endaiName\">避難所における感染症対策の実際</div>"));
        shadowOf(print).getWebViewClient().onPageFinished(print, "about:blank");
        assertEquals(Arrays.asList(JOB), RecordingPrintManager.names);

        // Moving the pager two pages on takes the first page out of the ViewPager's default range
        // of one kept page on each side.
        ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
        pager.setCurrentItem(1, true);
        pager.setCurrentItem(2, true);
        // Idling a second of looper time lets the smooth scrolls settle before the state is saved;
        // the test only needs pause, save and stop to finish without an exception.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.pause().saveInstanceState(new Bundle()).stop();
    }

    /** The session's text PDF: password, the text login, then saved and opened in a PDF viewer through the FileProvider. */
    @Test
    public void textPdfIsSavedAndOpenedInViewer() throws Exception {
        TestApp.launch();
        // A viewer activity with an ACTION_VIEW filter for application/pdf is registered, so the
        // view intent after the save has an activity to resolve to.
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewActivity");
        ShadowPackageManager pm = shadowOf(TestApp.context().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        pm.addIntentFilterForActivity(viewer, pdf);

        SessionInfoActivity act = session("105");
        WebView wv = sessionWebView(act);
        // Session 105 links its text PDF through the custom textdownload scheme, which the page's
        // WebViewClient intercepts.
        assertTrue(html(wv).contains("href=\"textdownload://text_105.pdf\""));
        // The image tag is matched with backslash-escaped quotes because the loaded HTML holds it
        // in that escaped form.
        assertTrue(html(wv).contains("<img src=\\\"http://127.0.0.1:18080/leaflet/leaflet_105.png\\\""));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "textdownload://text_105.pdf"));
        enterPassword("jsphcs2027");
        ShadowActivity sa = shadowOf(act);
        // After the password, a separate login screen is started for a result; answering RESULT_OK
        // with no data lets the download begin.
        ShadowActivity.IntentForResult login = sa.getNextStartedActivityForResult();
        assertEquals(LuncheonICPWCheckActivity.class.getName(), login.intent.getComponent().getClassName());
        sa.receiveResult(login.intent, Activity.RESULT_OK, null);
        File saved = pickAndSave(act, "text_105.pdf");
        // The saved bytes must equal the stub server's file exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/conferenceserver/data/textpdf/text_105.pdf").toPath()),
                Files.readAllBytes(saved.toPath()));

        // The main looper is advanced 600 ms before the viewer intent is read, so anything posted
        // with a delay up to then has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent view = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a FileProvider content URI for a copy under sharedfiles, not the
        // location picked for the save.
        assertEquals("content://jp.co.prineza.myschedule.jsphcs27.fileprovider/files/sharedfiles/text_105.pdf",
                view.getData().toString());
    }
}
