/*
 * Covers the venue menu, a single venue's map sheet, the area guide's category map and distance
 * list, and the weather page. Each screen is built from the intent the one before it started, read
 * through SessionScreens.nextStarted. Map state is read from the GoogleMap of the
 * SupportMapFragment at R.id.mapview, and the device position is fed in with reportMyLocation.
 * Screen text is compared as the newline-joined visible texts of the window, so wording and order
 * both matter.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Venues and the area guide: the venue menu, a facility's map, the area map by category, the facility list, weather. */
@RunWith(RobolectricTestRunner.class)
public class VenueFacilityTest {

    private static GoogleMap map(android.support.v4.app.FragmentActivity a) {
        // Both map screens hold the fragment under the same view id.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
    }

    /** Taps the row of the open popup that shows this text. */
    private static void tapPopup(String text) {
        // The popup is the latest window opened on the application; a missing row fails the test
        // with the text as its message.
        View row = clickable(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        assertNotNull(text, row);
        row.performClick();
    }

    private static View clickable(View v, String text) {
        // Checks a parent before its children, so the whole row that has a click listener wins
        // over a label inside it.
        if (v.hasOnClickListeners() && TestApp.texts(v).contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((ViewGroup) v).getChildAt(i), text);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static Location at(double latitude, double longitude) {
        // The provider string only labels the fix; the tests need just latitude and longitude.
        Location l = new Location("gps");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    private static String screen(android.app.Activity a) {
        return TestApp.texts(a.getWindow().getDecorView());
    }

    @Test
    public void venueMenuOpensTheAccessPageAndAVenuesMap() {
        TestApp.launch();
        VenueActivity venues = TestApp.start(VenueActivity.class, new Intent(TestApp.context(), VenueActivity.class));
        // Title and three rows; position 0 is the access page and position 1 is the main venue.
        assertEquals("会場\n交通アクセス\nメイン会場\nサブ会場\n", screen(venues));
        venues.getListView().performItemClick(null, 0, 0);
        Intent access = SessionScreens.nextStarted();
        assertEquals(WebViewActivity.class.getName(), access.getComponent().getClassName());
        assertEquals("access_ja.html", access.getStringExtra("file"));
        venues.getListView().performItemClick(null, 1, 1);
        ShisetuBookmarkActivity venue = TestApp.start(ShisetuBookmarkActivity.class, SessionScreens.nextStarted());

        // the venue's marker and sheet; the distance once the device knows where it is
        GoogleMap map = map(venue);
        // A single marker sits on the venue, and the camera is centred on it.
        assertEquals(1, map.getMarkers().size());
        assertEquals(35.455, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(139.638, map.getCameraTarget().longitude, 1e-6);
        // Before any position is known, the distance line reads as unknown.
        assertEquals("サンプル国際会議場 本館\n神奈川県横浜市西区みなとみらい1-1-1\n045-000-0001\n現在地からの距離：不明\nマイリスト登録\n", screen(venue));
        venue.findViewById(R.id.gps).performClick();
        // Tapping the location button before any fix shows the location-check dialog.
        assertEquals("位置情報の確認", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        map.reportMyLocation(at(35.4577, 139.6324));
        // The fix is 0.0027° south of the venue, about 300 m, and 0.0056° west, about 508 m at
        // this latitude, so roughly 590 m in all.
        assertTrue(screen(venue).contains("現在地からの距離：590m\n"));
        // Once a fix exists, the same button moves the camera to the device.
        venue.findViewById(R.id.gps).performClick();
        assertEquals(35.4577, map.getCameraTarget().latitude, 1e-6);

        // bookmark and route from the popup of the my-list button
        venue.findViewById(R.id.mylistbutton).performClick();
        // The bookmark row writes the venue to my list and confirms it with a toast.
        tapPopup("マイリストに登録");
        assertEquals("マイリストに登録しました", ShadowToast.getTextOfLatestToast());
        android.database.sqlite.SQLiteDatabase db = TestApp.db();
        assertTrue(BookmarkOther.isBookmarked(2, 1, db));
        // TestApp.db opens a new helper each call, so the test closes the database itself.
        db.close();
        venue.findViewById(R.id.mylistbutton).performClick();
        // The route row's label is taken from a string resource; it starts a maps URL from the
        // device fix to the venue.
        tapPopup(TestApp.context().getString(R.string.ja_popupListRoot));
        assertEquals("https://maps.google.com/maps?saddr=35.4577,139.6324&daddr=35.455,139.638", SessionScreens.nextStarted().getDataString());
    }

    @Test
    public void areaGuideShowsACategoryOnTheMapAndListsItByDistance() {
        TestApp.launch();
        ShisetuActivity guide = TestApp.start(ShisetuActivity.class, new Intent(TestApp.context(), ShisetuActivity.class));
        // Position 3 is the fourth row under the title, the category opened here.
        assertEquals("周辺ガイド\n天気\nホテル\n交通\n休憩・食事\nコンビニ\n銀行・ATM\n見どころ\n", screen(guide));
        guide.getListView().performItemClick(null, 3, 3);
        ShuhenMapActivity area = TestApp.start(ShuhenMapActivity.class, SessionScreens.nextStarted());

        // the restaurants and the venues; a tap on a marker shows its sheet
        GoogleMap map = map(area);
        StringBuilder markers = new StringBuilder();
        for (Marker m : map.getMarkers()) {
            markers.append(m.getTitle()).append(" / ").append(m.getSnippet()).append('\n');
        }
        // The two facilities of that category come first, each with its kinds joined by a trailing
        // space, then all three venues with a fixed snippet.
        assertEquals("和食処 さくら / 和食 \nカフェ ハーバー / カフェ 洋食 \nサンプル国際会議場 本館 / MySchedule\n"
                + "サンプル国際会議場 別館 / MySchedule\n展示ホール / MySchedule\n", markers.toString());
        // The fix is set before the list opens, because the list sorts by distance from it.
        map.reportMyLocation(at(35.455, 139.639));
        // Tapping a marker opens its sheet, which shows that facility's address and phone.
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals(View.VISIBLE, area.findViewById(R.id.shisetuDetail).getVisibility());
        assertTrue(screen(area), screen(area).contains("神奈川県横浜市西区みなとみらい2-3-1\n045-000-0006\n"));

        // the list button: the restaurants, nearest first from where the device is
        area.findViewById(R.id.headerrighticon).performClick();
        // The list button finishes the map and starts the list in its place.
        assertTrue(area.isFinishing());
        ShisetuListActivity list = TestApp.start(ShisetuListActivity.class, SessionScreens.nextStarted());
        ListView lv = list.findViewById(R.id.list);
        // Nearest first: the 50 m row sorts before the 375 m row.
        assertEquals("カフェ ハーバー 現在地からの距離：50m\n和食処 さくら 現在地からの距離：375m\n", TestApp.rows(lv));
        // a detail category narrows the list
        list.findViewById(R.id.shosaiCategory).performClick();
        android.app.AlertDialog pick = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The picker's first row means no filter, so item 1 is the first real detail category.
        assertEquals("指定なし\n和食\n洋食\nカフェ\n", TestApp.rows(pick.getListView()));
        shadowOf(pick).clickOnItem(1);
        assertEquals("和食処 さくら 現在地からの距離：375m\n", TestApp.rows(lv));
        lv.getAdapter().getView(0, null, lv).performClick();
        // Tapping a row starts the facility's detail with its id in the extras.
        assertEquals(6, SessionScreens.nextStarted().getExtras().getInt("id"));
    }

    @Test
    public void weatherShowsTheServersWeatherPage() {
        TestApp.launch();
        ShisetuActivity guide = TestApp.start(ShisetuActivity.class, new Intent(TestApp.context(), ShisetuActivity.class));
        guide.getListView().performItemClick(null, 0, 0);
        WeatherActivity weather = TestApp.start(WeatherActivity.class, SessionScreens.nextStarted());
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) weather.findViewById(R.id.LinearLayout02)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page loads from the local server replacement on its fixed port, and fetching the
        // same URL shows that the server serves the weather page.
        assertEquals("http://127.0.0.1:18080/weather/index.html", url);
        assertTrue(jp.co.prineza.myschedule.model.util.HttpUtils.getStringUsingGet(url).contains("横浜（会場周辺）の天気"));
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A progress dialog stays up while the page loads; calling onPageFinished on the page's
        // client by hand closes it.
        assertTrue(progress.isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertFalse(progress.isShowing());
    }
}
