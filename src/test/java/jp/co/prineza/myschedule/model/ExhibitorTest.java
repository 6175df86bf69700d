/*
 * Robolectric tests drive the exhibitor screens from the outside: the hall map (TenjiHallActivity
 * and its web view), the list with its category and booth filters (TenjiListActivity,
 * TenjiCategoryActivity), an exhibitor's page (TenjiActivity) and the update done by
 * ExhibitorUpdater. Each test begins with TestApp.launch and reads the screens back as
 * newline-joined text through TestApp.rows and TestApp.texts, so each expected string encodes
 * section headers, names and booths in display order. Screens that a click would start are not
 * run; their intents are taken from SessionScreens.nextStarted or from the shadow activity. The
 * update tests compare against the stub server's files and the update dates kept in SysSettei, so
 * the order of steps inside those tests matters.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jp.co.prineza.myschedule.dbaccess.SysSettei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitors: the hall map, the list (all, by category, bookmarked), an exhibitor's page, the update from the server. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

    private static Context ctx() {
        return TestApp.context();
    }

    /**
     * Reads the rows of the list activity from the ListView with the framework's list id, so the
     * activity passed must be one whose layout uses that id.
     */
    private static String rows(Activity list) {
        return TestApp.rows((ListView) list.findViewById(android.R.id.list));
    }


    /** A tap on the map at these page coordinates (the host's WebView has no engine to map screen to page). */
    private static void tap(View map, int x, int y) {
        ((TouchableWebView) map).touchedAction(x, y);
    }

    @Test
    public void hallMapPinsTheBoothOfATappedAreaAndOpensTheExhibitor() {
        TestApp.launch();
        // The id extra names the exhibitor whose booth gets the pin and popup once the page has
        // finished loading.
        TenjiHallActivity hall = TestApp.start(TenjiHallActivity.class, new Intent(ctx(), TenjiHallActivity.class).putExtra("id", 3));
        TenjiHallWebView map = (TenjiHallWebView) ((LinearLayout) hall.findViewById(R.id.LinearLayout02)).getChildAt(0);
        assertTrue(shadowOf(map).getLastLoadDataWithBaseURL().data.contains("place_all_100_ja.png"));

        // the page is loaded: the booth of exhibitor 3 gets its pin and popup
        shadowOf(map).getWebViewClient().onPageFinished(map, "about:blank");
        // The condition is already true and the time limit is zero, so any effect of this call
        // comes from what waitFor does before its first check.
        TestApp.waitFor(() -> true, 0);
        // Only the first 25 characters are compared, which is the length of
        // "javascript:window.scroll(", because the scroll coordinates that follow depend on where
        // the booth lies.
        assertEquals("javascript:window.scroll(", shadowOf(map).getLastLoadedUrl().substring(0, 25));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(TestApp.texts(popup.getContentView()).startsWith("ヘルスデータシステムズ\n"));

        // a tap on booth A-02 (300,50)-(500,200) of the map moves the pin there
        tap(map, 400, 125);
        // Compares popup references, because the first exhibitor's popup stays the latest one
        // until the tap has produced a new popup; the wait is limited to 2000 ms.
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup, 2000);
        assertEquals("javascript:dropPin();", shadowOf(map).getLastLoadedUrl());
        View booth = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(TestApp.texts(booth).startsWith("地域保健出版\n"));
        booth.performClick();
        Intent page = SessionScreens.nextStarted();
        assertEquals(TenjiActivity.class.getName(), page.getComponent().getClassName());
        // A page opened from the map carries showLink 0, while the list below opens it with
        // showLink 1.
        assertEquals(2, page.getExtras().getInt("id"));
        assertEquals(0, page.getExtras().getInt("showLink"));

        // the list button opens the exhibitor list
        hall.findViewById(R.id.goList).performClick();
        assertEquals(TenjiListActivity.class.getName(), SessionScreens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void listShowsAllExhibitorsOrOneCategory() {
        TestApp.launch();
        ActivityController<TenjiListActivity> c = Robolectric.buildActivity(TenjiListActivity.class,
                new Intent(ctx(), TenjiListActivity.class)).setup();
        TenjiListActivity list = c.get();
        // Each kana header row is followed by its exhibitors as "name booth" rows.
        assertEquals("サ\nサンプル医療機器株式会社 A 01\nサンプル製薬株式会社 B 02\nタ\n地域保健出版 A 02\nハ\nヘルスデータシステムズ B 01\n", rows(list));

        // the category tab lists the categories with their exhibitor counts; one is picked
        list.findViewById(R.id.categoryBtn).performClick();
        // The category button starts TenjiCategoryActivity for a result; the test starts that
        // screen itself from the same intent and hands its result back by hand.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        TenjiCategoryActivity categories = TestApp.start(TenjiCategoryActivity.class, pick);
        ListView cl = categories.getListView();
        // The counts add up to 5 for only 4 exhibitors, because exhibitor 3 is listed under two
        // categories (see its page in the next test).
        assertEquals("医療機器 3\n出版 1\nソフトウェア・サービス 1\n", TestApp.rows(cl));
        cl.getAdapter().getView(0, null, cl).performClick();
        assertTrue(categories.isFinishing());
        // The result is delivered between pause and resume, the order in which the framework
        // returns a result to an activity.
        c.pause();
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        c.resume();
        assertEquals("サ\nサンプル医療機器株式会社 A 01\nサンプル製薬株式会社 B 02\nハ\nヘルスデータシステムズ B 01\n", rows(list));

        // a booth search within the category
        list.findViewById(R.id.boothBtn).performClick();
        ((android.widget.EditText) list.findViewById(R.id.keyword)).setText("B 0");
        // The keyword "B 0" keeps only the booths B 01 and B 02 among the exhibitors of the chosen
        // category.
        assertEquals("サ\nサンプル製薬株式会社 B 02\nハ\nヘルスデータシステムズ B 01\n", rows(list));

        // a row opens the exhibitor's page with the link to the hall map
        ListView lv = list.getListView();
        // Position 0 is the header row, so position 1 is the first exhibitor row, which is
        // exhibitor 4.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.table).performClick();
        Intent page = SessionScreens.nextStarted();
        assertEquals(4, page.getExtras().getInt("id"));
        assertEquals(1, page.getExtras().getInt("showLink"));
    }

    @Test
    public void exhibitorPageBookmarksAndTheBookmarkedListFollows() {
        TestApp.launch();
        ActivityController<TenjiActivity> c = Robolectric.buildActivity(TenjiActivity.class,
                new Intent(ctx(), TenjiActivity.class).putExtra("id", Integer.valueOf(3)).putExtra("showLink", 1)).setup();
        TenjiActivity page = c.get();
        String texts = TestApp.texts(page.getWindow().getDecorView());
        assertTrue(texts, texts.contains("ヘルスデータシステムズ\nB 01\nカテゴリ：ソフトウェア・サービス / 医療機器\n"));
        assertTrue(texts, texts.contains("保健指導記録システムのデモを行います。"));

        // The bookmark button works as a toggle: this first click registers the exhibitor and the
        // click below removes it again, each with its own toast.
        page.findViewById(R.id.mylistbutton).performClick();
        assertEquals(ctx().getString(R.string.ja_toastRegistered), ShadowToast.getTextOfLatestToast());
        // The bookmarkOnly extra limits the list to bookmarked exhibitors; the same intent is
        // reused for both checks.
        Intent bookmarked = new Intent(ctx(), TenjiListActivity.class).putExtra("bookmarkOnly", true);
        assertEquals("ハ\nヘルスデータシステムズ B 01\n", rows(TestApp.start(TenjiListActivity.class, bookmarked)));

        // removed again: the bookmarked list is empty
        page.findViewById(R.id.mylistbutton).performClick();
        assertEquals(ctx().getString(R.string.ja_toastDeleted), ShadowToast.getTextOfLatestToast());
        TenjiListActivity empty = TestApp.start(TenjiListActivity.class, bookmarked);
        assertEquals("", rows(empty));
        // With nothing bookmarked, the noData view carries the explanation instead.
        assertEquals(ctx().getString(R.string.ja_noBookmark), TestApp.texts(empty.findViewById(R.id.noData)).trim());

        // the map button shows the booth on the hall map
        page.findViewById(R.id.headerrighticon).performClick();
        Intent hall = SessionScreens.nextStarted();
        assertEquals(TenjiHallActivity.class.getName(), hall.getComponent().getClassName());
        assertEquals(3, hall.getExtras().getInt("id"));
    }

    @Test
    public void updateFetchesTheNewerExhibitorsAndHallMap() throws Exception {
        TestApp.launch();
        // Passing true to createIntent makes the list start an update from the server.
        TenjiListActivity list = TestApp.start(TenjiListActivity.class, TenjiListActivity.createIntent(ctx(), true));
        // Waits up to 20 s for the row of the exhibitor that exists only on the server; the full
        // list checked next also shows an existing exhibitor's name replaced by the server's.
        TestApp.waitFor(() -> rows(list).contains("みなとヘルスケア株式会社 C 01"), 20000);
        assertEquals("サ\nサンプル医療機器株式会社 A 01\nサンプル製薬株式会社 B 02\nタ\n地域保健出版株式会社 A 02\nハ\n"
                + "ヘルスデータシステムズ B 01\nマ\nみなとヘルスケア株式会社 C 01\n", rows(list));
        // A successful update stores the server's date for both the exhibitor data and the hall
        // map.
        assertEquals("2027-03-01 09:00", SysSettei.getSysSettei(ctx(), SysSettei.TYPE_EXHIBITOR_CMS_UPDATE));
        assertEquals("2027-03-01 09:00", SysSettei.getSysSettei(ctx(), SysSettei.TYPE_EXHIBITOR_MAP_UPDATE));
        // The downloaded hall image must match the stub server's file byte for byte, saved in the
        // directory given by MyResources.getImgPath.
        assertArrayEquals(Files.readAllBytes(new File("stubs/conferenceserver/data/iphone_update/ja/place_all_100_ja.png").toPath()),
                Files.readAllBytes(new File(MyResources.getImgPath(ctx()), "place_all_100_ja.png").toPath()));

        // the new booth is on the hall map, with its category
        TenjiHallActivity hall = TestApp.start(TenjiHallActivity.class, new Intent(ctx(), TenjiHallActivity.class));
        tap(((LinearLayout) hall.findViewById(R.id.LinearLayout02)).getChildAt(0), 280, 250);
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 2000);
        assertTrue(TestApp.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).startsWith("みなとヘルスケア株式会社\n"));
        // Exhibitor 5 is the one added by the update.
        TenjiActivity page = TestApp.start(TenjiActivity.class, new Intent(ctx(), TenjiActivity.class).putExtra("id", 5));
        assertTrue(TestApp.texts(page.getWindow().getDecorView()).contains("カテゴリ：医療機器 / ヘルスケアサービス\n"));

        // nothing newer on the server now
        assertEquals(1, new ExhibitorUpdater().updateAll(ctx(), null));

        // only the hall map newer: the exhibitors keep their categories
        android.database.sqlite.SQLiteDatabase db = TestApp.db();
        // Setting the map date back makes only the hall map older than the server's; updateAll
        // then returns 0, unlike the 1 it returned just before with nothing newer.
        SysSettei.setSysSettei(db, SysSettei.TYPE_EXHIBITOR_MAP_UPDATE, "2027-01-01 00:00");
        db.close();
        assertEquals(0, new ExhibitorUpdater().updateAll(ctx(), null));
        page = TestApp.start(TenjiActivity.class, new Intent(ctx(), TenjiActivity.class).putExtra("id", 5));
        // The categories of exhibitor 5 survive an update that only fetches the map.
        assertTrue(TestApp.texts(page.getWindow().getDecorView()).contains("カテゴリ：医療機器 / ヘルスケアサービス\n"));
    }

    @Test
    public void updateWithTheServerDownShowsTheErrorAndKeepsTheData() {
        TestApp.launch();
        // The server is stopped before the hall screen starts its update, so the download fails.
        TestApp.stopServer();
        TenjiHallActivity hall = TestApp.start(TenjiHallActivity.class, TenjiHallActivity.createIntent(ctx(), true));
        // the progress dialog comes first; the error follows it
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 20000);
        // The condition above skips the progress dialog, so this is the error dialog that follows
        // it.
        ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ctx().getString(R.string.ja_tenjiDownloadError), error.getTitle().toString());
        // The message is the download-error format filled in with the update-info string.
        assertEquals(ctx().getString(R.string.ja_cantDownloadFromServer, ctx().getString(R.string.ja_updateInfo)), error.getMessage().toString());
        // the map is still shown, from the data the app has
        assertTrue(((ViewGroup) hall.findViewById(R.id.LinearLayout02)).getChildAt(0) instanceof TenjiHallWebView);
        // A failed update leaves the exhibitor update date empty, and the exhibitors already
        // stored are still listed.
        assertEquals("", SysSettei.getSysSettei(ctx(), SysSettei.TYPE_EXHIBITOR_CMS_UPDATE));
        assertTrue(rows(TestApp.start(TenjiListActivity.class, new Intent(ctx(), TenjiListActivity.class))).contains("地域保健出版 A 02\n"));
    }
}
