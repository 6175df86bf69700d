/*
 * Tests the home tab of MainActivity: each icon on the two icon pages either starts a screen or
 * switches tab, the banner rotates and reports taps, the pop-up ad follows its interval and
 * display order, and the GCM registration id reaches the server. Helpers reach the HomeActivity
 * embedded in the tab host and read what the stub server recorded through TestApp.serverRecord.
 * Clicks are counted before each action, so a wait can tell when exactly one new click has been
 * recorded.
 */
package jp.co.prineza.myschedule.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.prineza.myschedule.fragment.ImagesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (tab 0): the icon pages, the rotating banner, the pop-up ad and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Switches to tab 0 and runs the main looper until it is idle, so the embedded activity is
     * current before LocalActivityManager is asked for it.
     */
    private static HomeActivity home(MainActivity main) {
        main.getTabHost().setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        return (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps icon pos of icon page 'page' and returns the screen it started (null for a tab). */
    private static Intent tap(MainActivity main, int page, int pos) {
        HomeActivity home = home(main);
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // pages, so page selects an icon page of the pager.
        ImagesFragment f = (ImagesFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        GridView grid = (GridView) f.getView();
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the icon only switched tab, which is the case assertTab checks.
        return shadowOf((android.app.Activity) main).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> cls, Intent intent) {
        assertEquals(new ComponentName(TestApp.context(), cls), intent.getComponent());
    }

    private static void assertTab(MainActivity main, int tab, Intent started) {
        assertNull(started);
        assertEquals(tab, main.getTabHost().getCurrentTab());
        // On launch the tab widget is GONE (see the first test); an icon that switches tab must
        // make it visible.
        assertEquals(View.VISIBLE, main.getTabHost().getTabWidget().getVisibility());
    }

    @Test
    public void eachIconOpensItsScreenOrTab() {
        MainActivity main = TestApp.launch();
        assertEquals(View.GONE, main.getTabHost().getTabWidget().getVisibility());

        assertScreen(KaisaiSessionList2Activity.class, tap(main, 0, 0));
        assertTab(main, 2, tap(main, 0, 1));
        assertScreen(KaijoListActivity.class, tap(main, 0, 2));
        assertScreen(WhatsNewActivity.class, tap(main, 0, 3));
        assertScreen(MenuActivity.class, tap(main, 0, 4));
        assertTab(main, 1, tap(main, 0, 5));
        Intent speakers = tap(main, 0, 6);
        assertScreen(SearchActivity.class, speakers);
        assertEquals(ImagesFragment.SEARCH_CATEGORY_SIKAI_CHOSHA, speakers.getIntExtra(ImagesFragment.INTENT_SEARCH_CATEGORY, 0));
        Intent program = tap(main, 0, 7);
        assertScreen(SearchActivity.class, program);
        assertEquals(ImagesFragment.SEARCH_CATEGORY_SESSION, program.getIntExtra(ImagesFragment.INTENT_SEARCH_CATEGORY, 0));
        assertTab(main, 4, tap(main, 0, 8));

        assertTab(main, 3, tap(main, 1, 0));
        assertScreen(SettingListActivity.class, tap(main, 1, 1));
        Intent help = tap(main, 1, 2);
        assertScreen(WebViewActivity.class, help);
        assertEquals(WebViewActivity.MODE_HELP, help.getIntExtra("mode", 0));
        assertEquals("help_ja.html", help.getStringExtra("file"));
    }

    private static String lastClickId() {
        // Each recorded click is a tab-separated line whose third field is the id of the ad.
        List<?> clicks = TestApp.serverRecord("AdClickHandler", "clicks");
        return clicks.get(clicks.size() - 1).toString().split("\t")[2];
    }

    /** Taps the banner shown, checks the URL opened and the click reported; returns the banner id. */
    private static String tapBanner(MainActivity main, View banner) {
        // The count is taken before the tap so that the wait below ends as soon as exactly one new
        // click has been recorded.
        int before = TestApp.serverRecord("AdClickHandler", "clicks").size();
        banner.performClick();
        Intent open = shadowOf((android.app.Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        TestApp.waitFor(() -> TestApp.serverRecord("AdClickHandler", "clicks").size() == before + 1, 10000);
        String id = lastClickId();
        // The opened URL is built from the same id that the click report carries, tying the page
        // to the report.
        assertEquals("http://127.0.0.1:18080/sponsor/banner" + id + ".html", open.getDataString());
        return id;
    }

    @Test
    public void bannerRotatesAfterItsDurationAndATapOpensItsUrlAndReportsTheClick() {
        MainActivity main = TestApp.launch();
        LinearLayout banner = home(main).findViewById(R.id.banner);
        View first = banner.getChildAt(0);
        String firstId = tapBanner(main, first);
        // trn_banner.duration is 5 s: the next banner comes after it
        TestApp.waitFor(() -> banner.getChildAt(0) != first, 15000);
        // The rotated banner must report an id different from the first one.
        assertFalse(firstId.equals(tapBanner(main, banner.getChildAt(0))));
    }

    private static WebView popUp(FrameLayout root) {
        // The ad, when shown, is the second child of the root: a RelativeLayout whose first child
        // is the WebView; with fewer than two children no ad is up.
        return root.getChildCount() < 2 ? null : (WebView) ((RelativeLayout) root.getChildAt(1)).getChildAt(0);
    }

    private static String settei(String column) {
        SQLiteDatabase db = TestApp.db();
        // The column name is joined into the SQL, and the value is read as a string from row 3.
        try (android.database.Cursor c = db.rawQuery("SELECT " + column + " FROM sys_settei WHERE pk_sys_settei=3", null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void popUpAdShowsOncePerIntervalInDisplayOrderAndItsLinksCloseIt() {
        MainActivity main = TestApp.launch();
        FrameLayout root = home(main).findViewById(R.id.rootFLayout);
        WebView ad = popUp(root);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("koukoku1_ja.png"));
        // A skip: URL closes the ad.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "skip:close");
        assertNull(popUp(root));

        // within koukoku_interval (3600 s) of the last show: none on the next resume
        TestApp.waitFor(() -> !settei("koukoku_display_date").isEmpty(), 10000);
        assertEquals("1", settei("koukoku_display_order"));
        // Leaving for tab 4 and coming back through home() resumes the home screen, the point
        // where an ad may show.
        main.getTabHost().setCurrentTab(4);
        home(main);
        assertNull(popUp(root));

        // the interval passed: the next ad by display_order; its detail link opens it and reports it
        SQLiteDatabase db = TestApp.db();
        // A date long in the past makes the interval count as passed, so the next resume shows the
        // ad that follows in display order.
        db.execSQL("UPDATE sys_settei SET koukoku_display_date='2000/01/01 00:00:00' WHERE pk_sys_settei=3");
        db.close();
        main.getTabHost().setCurrentTab(4);
        home(main);
        ad = popUp(root);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("koukoku2_ja.png"));
        int before = TestApp.serverRecord("AdClickHandler", "clicks").size();
        // A detail: URL closes the ad, opens its page and reports a click with the ad's id, 2.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "detail:open");
        assertNull(popUp(root));
        assertEquals("http://127.0.0.1:18080/sponsor/koukoku2.html",
                shadowOf((android.app.Activity) main).getNextStartedActivity().getDataString());
        TestApp.waitFor(() -> TestApp.serverRecord("AdClickHandler", "clicks").size() == before + 1, 10000);
        assertEquals("2", lastClickId());
    }

    @Test
    public void deviceRegisteredThroughGcmReachesTheServer() {
        TestApp.launch();
        Context ctx = TestApp.context();
        // Passes only when the registration id is no longer empty and the server's list of device
        // ids contains it, within 10 s.
        TestApp.waitFor(() -> !GCMRegistrar.getRegistrationId(ctx).isEmpty()
                && TestApp.serverRecord("DeviceRegistrationHandler", "deviceIds").contains(GCMRegistrar.getRegistrationId(ctx)), 10000);
    }
}
