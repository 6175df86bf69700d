/*
 * Opens two presentations of session 102, marks the first as read later from its page's popup,
 * then checks the read-later and recently-read entries of the my-list tab. openEndai calls the
 * session page's JavaScript bridge the way a link does, answering the password dialog when a
 * password is given. query reads a single value from the app database. It is used both to wait for
 * the status change and to fetch a presentation's name for the row checks. open starts whichever
 * activity a menu row asks for.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My-list tab: read later and recently read presentations, each opening its page again. */
@RunWith(RobolectricTestRunner.class)
public class MyListReadStatusTest {

    @Test
    public void readLaterAndRecentlyRead() throws Exception {
        MainActivity main = TestApp.launch();
        // two presentations of session 102 opened from the session page (society password asked once)
        SessionInfoActivity session = TestApp.start(SessionInfoActivity.class,
                new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", "102"));
        AbstractsActivity first = openEndai(session, "1021", "jsphcs2027");
        // The second presentation is opened with null, so no dialog is answered, and the earlier
        // answer must still hold.
        openEndai(session, "1022", null);

        // the first one is put on "read later" from its page's popup
        first.findViewById(R.id.headerrighticon).performClick();
        TestApp.tapText(popupView(), "既読状態");
        TestApp.tapText(popupView(), "後で読む");
        // Marking read later stores status 2 for 1021 in trn_endai_read; the test polls up to 5000
        // ms for it.
        TestApp.waitFor(() -> "2".equals(query("SELECT status FROM trn_endai_read WHERE fk_trn_endai=1021")), 5000);

        main.getTabHost().setCurrentTab(4);
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ListView menu = (ListView) tab.findViewById(R.id.menulist);
        // Rows 8 and 9 are read later and recently read, and each shows a count of 1. The recent
        // list later holds only 1022, since 1021 moved to read later.
        assertEquals("1", rowText(menu, 8, R.id.text2));
        assertEquals("1", rowText(menu, 9, R.id.text2));

        Activity readLater = open(tab, menu, 8);
        ListView later = (ListView) readLater.findViewById(R.id.endaiList);
        // The adapter is set only after loading, so the test waits for it.
        TestApp.waitFor(() -> later.getAdapter() != null, 5000);
        assertEquals(2, later.getAdapter().getCount()); // day, presentation
        String row = TestApp.texts(later.getAdapter().getView(1, null, later));
        // The presentation row shows the plain-text name and the session's time range.
        assertTrue(row, row.contains(endaiName("1021")) && row.contains("13:00 - 15:00 / "));

        Activity recent = open(tab, menu, 9);
        ListView read = (ListView) recent.findViewById(R.id.endaiList);
        assertEquals(1, read.getAdapter().getCount());
        View readRow = read.getAdapter().getView(0, null, read);
        assertTrue(TestApp.texts(readRow).contains(endaiName("1022")));
        // The tap goes to the row's table view rather than a list item click, and it starts
        // AbstractsActivity for the same presentation id.
        readRow.findViewById(R.id.table).performClick();
        Intent again = shadowOf(recent).getNextStartedActivity();
        assertEquals(AbstractsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1022", again.getStringExtra("text"));
    }

    /** Opens a presentation as the session page's link does, typing the society password when asked. */
    private static AbstractsActivity openEndai(SessionInfoActivity session, String endaiId, String password) throws Exception {
        // The session page's WebView is the first child of LinearLayout02. Its JavaScript
        // interface, registered as Android, is called by reflection through showEndai(String).
        WebView page = (WebView) ((LinearLayout) session.findViewById(R.id.LinearLayout02)).getChildAt(0);
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        bridge.getClass().getMethod("showEndai", String.class).invoke(bridge, endaiId);
        if (password != null) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The first EditText found in the dialog takes the password.
            TestApp.find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.waitFor(() -> true, 0);
        }
        Intent intent = shadowOf(session).getNextStartedActivity();
        AbstractsActivity page2 = TestApp.start(AbstractsActivity.class, intent);
        TestApp.waitFor(() -> true, 0);
        return page2;
    }

    private static View popupView() {
        return shadowOf((android.app.Application) TestApp.context()).getLatestPopupWindow().getContentView();
    }

    private static String endaiName(String id) {
        // The stored name goes through Common.toPlainText before it is compared with the texts of
        // a row.
        return Common.toPlainText(query("SELECT endai_name FROM trn_endai WHERE pk_trn_endai=" + id));
    }

    private static String query(String sql) {
        // Returns the first column of the first row as a string, or null when there is no row,
        // closing its own handle and cursor.
        try (SQLiteDatabase db = TestApp.db(); Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static Activity open(Activity tab, ListView menu, int position) throws Exception {
        menu.performItemClick(null, position, position);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = TestApp.start(cls, intent);
        TestApp.waitFor(() -> true, 0);
        return activity;
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
