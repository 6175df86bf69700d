package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = RecordingPrintManager.class)
public class SessionPdfTest {

    /** The session's abstracts PDF: the society password, the server's unit_pdf, then saved where the user picks. */
    @Test
    public void sessionPdfFromServerIsSavedWhereChosen() throws Exception {
        TestApp.launch();
        SessionInfoActivity act = session("102");
        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListSavePdf);
        enterPassword("jsphcs2027");
        ShadowActivity sa = shadowOf(act);
        TestApp.waitFor(() -> sa.peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        System.out.println("picker " + picker.intent + " " + picker.intent.getExtras());
        File dest = new File(act.getCacheDir(), "chosen.pdf");
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dest)));
        TestApp.waitFor(() -> dest.length() > 0, 20000);
        try (PDDocument pdf = Loader.loadPDF(dest)) {
            String text = new PDFTextStripper().getText(pdf);
            System.out.println(text);
        }
    }

    @Test
    public void printExplore() throws Exception {
        TestApp.launch();
        SessionInfoActivity act = session("102");
        act.findViewById(R.id.popuplist).performClick();
        tapPopup(R.string.ja_popupListPrint);
        enterPassword("jsphcs2027");
        android.webkit.WebView pw = act.PrintWebView_;
        TestApp.waitFor(() -> shadowOf(pw).getLastLoadDataWithBaseURL() != null, 20000);
        System.out.println(shadowOf(pw).getLastLoadDataWithBaseURL().data);
        System.out.println("PM " + act.getSystemService(android.content.Context.PRINT_SERVICE));
        shadowOf(pw).getWebViewClient().onPageFinished(pw, "about:blank");
        System.out.println("printed " + RecordingPrintManager.names + RecordingPrintManager.adapters);
    }

    @Test
    public void abstractExplore() throws Exception {
        TestApp.launch();
        AbstractsActivity act = TestApp.start(AbstractsActivity.class,
                new Intent(TestApp.context(), AbstractsActivity.class).putExtra("text", "1031"));
        TestApp.waitFor(() -> true, 0);
        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListSavePdf);
        ShadowActivity sa = shadowOf(act);
        TestApp.waitFor(() -> sa.peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        System.out.println("picker " + picker.intent + " " + picker.intent.getExtras() + " rc " + picker.requestCode);
        File dest = new File(act.getCacheDir(), "chosen.pdf");
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dest)));
        TestApp.waitFor(() -> dest.length() > 0, 20000);
        try (PDDocument pdf = Loader.loadPDF(dest)) {
            String text = new PDFTextStripper().getText(pdf);
            System.out.println(text);
        }
        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListPrint);
        android.webkit.WebView pw = act.PrintWebView_;
        TestApp.waitFor(() -> shadowOf(pw).getLastLoadDataWithBaseURL() != null, 20000);
        System.out.println(shadowOf(pw).getLastLoadDataWithBaseURL().data);
        shadowOf(pw).getWebViewClient().onPageFinished(pw, "about:blank");
        System.out.println("printed " + RecordingPrintManager.names + RecordingPrintManager.adapters);
    }

    @Test
    public void textExplore() throws Exception {
        TestApp.launch();
        android.content.ComponentName viewer = new android.content.ComponentName("org.example.pdfviewer", "org.example.pdfviewer.View");
        org.robolectric.shadows.ShadowPackageManager spm = shadowOf(TestApp.context().getPackageManager());
        spm.addActivityIfNotPresent(viewer);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        spm.addIntentFilterForActivity(viewer, filter);
        SessionInfoActivity act = session("105");
        android.webkit.WebView wv = sessionWebView(act);
        System.out.println(html(wv).contains("textdownload://text_105.pdf"));
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "textdownload://text_105.pdf");
        enterPassword("jsphcs2027");
        ShadowActivity sa = shadowOf(act);
        ShadowActivity.IntentForResult login = sa.getNextStartedActivityForResult();
        System.out.println("login " + login.intent + " rc " + login.requestCode);
        sa.receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        System.out.println("picker " + picker.intent + " " + picker.intent.getExtras() + " rc " + picker.requestCode);
        File dest = new File(act.getCacheDir(), "chosen.pdf");
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dest)));
        sa.clearNextStartedActivities();
        TestApp.waitFor(() -> dest.length() > 0, 20000);
        for (int i = 0; i < 50 && sa.peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Intent view = sa.getNextStartedActivity();
        System.out.println("view " + view + " " + (view == null ? "" : view.getData()));
        System.out.println("app view " + nextStarted());
    }

    @Test
    public void staleExplore() throws Exception {
        TestApp.launch();
        org.robolectric.android.controller.ActivityController<AbstractsActivity> c = org.robolectric.Robolectric.buildActivity(AbstractsActivity.class,
                new Intent(TestApp.context(), AbstractsActivity.class).putExtra("text", "1021")).setup();
        AbstractsActivity act = c.get();
        TestApp.waitFor(() -> true, 0);
        act.findViewById(R.id.headerrighticon).performClick();
        tapPopup(R.string.ja_popupListSavePdf);
        ShadowActivity sa = shadowOf(act);
        TestApp.waitFor(() -> sa.peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        File dest = new File(act.getCacheDir(), "chosen.pdf");
        sa.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(dest)));
        TestApp.waitFor(() -> dest.length() > 0, 20000);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) act.findViewById(R.id.pager);
        pager.setCurrentItem(1, true);
        TestApp.waitFor(() -> true, 0);
        pager.setCurrentItem(2, true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("frags " + act.getSupportFragmentManager().getFragments());
        c.pause().saveInstanceState(new android.os.Bundle()).stop();
        System.out.println("saved ok");
    }
}
