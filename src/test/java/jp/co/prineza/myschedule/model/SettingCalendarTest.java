/*
 * Drives the calendar link end to end under Robolectric. It installs a device calendar provider
 * with two calendars, turns the link on in the calendar settings screen, picks the second calendar
 * from its dialog, then bookmarks and unbookmarks session 102. After each step it checks the
 * provider's events and the app's tables. Every step shares one app database and one content
 * resolver, so the order matters: the calendar is chosen before the bookmark so that the event
 * lands in it.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.host.DeviceCalendarProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Calendar link (settings → calendar): choose a calendar; a bookmarked session becomes an event in it. */
@RunWith(RobolectricTestRunner.class)
public class SettingCalendarTest {

    @Test
    public void chooseCalendar_bookmarkPutsEventIn_unbookmarkTakesItOut() {
        // The provider is installed before the app launches so the chooser dialog can list both
        // names.
        DeviceCalendarProvider.install("個人", "学会");
        ContentResolver resolver = TestApp.context().getContentResolver();
        TestApp.launch();

        SettingCalendarActivity settings = TestApp.start(SettingCalendarActivity.class,
                new Intent(TestApp.context(), SettingCalendarActivity.class));
        TextView chosen = settings.findViewById(R.id.SelectCalendar);
        // Before any choice, the label shows the no-calendar string.
        assertEquals(settings.getString(R.string.ja_noCalendar), chosen.getText().toString());
        ((Switch) settings.findViewById(R.id.RegisterCalendar)).performClick();
        // The link switch is turned on first; then a tap on the label opens the chooser.
        chosen.performClick();
        TestApp.waitFor(() -> TestApp.dialog(settings, "calendar_dialog") != null, 5000);
        // rows: no calendar, 個人, 学会
        ((AlertDialog) TestApp.dialog(settings, "calendar_dialog")).getListView().performItemClick(null, 2, 2);
        // Position 2 skips the no-calendar row and the first calendar, so it picks 学会; the dialog
        // closing shows the click was handled.
        TestApp.waitFor(() -> TestApp.dialog(settings, "calendar_dialog") == null, 5000);
        assertEquals("学会", chosen.getText().toString());
        assertEquals("学会", SysSettei.getCalName(settings));
        // The stored id reads 1 here while the event below carries calendar id 2, so the two
        // numbers are checked separately.
        assertEquals(1, SysSettei.getCalRenkeiAndName(settings).getId());

        // bookmark session 102 on its page: an event in 学会 (calendar 2)
        SessionInfoActivity page = TestApp.start(SessionInfoActivity.class,
                new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", "102"));
        page.findViewById(R.id.mylistbutton).performClick();
        Calendar start = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the expected start can equal DTSTART
        // exactly; the fields are read in the default time zone.
        start.clear();
        start.set(2027, Calendar.MARCH, 25, 13, 0);
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.EVENT_LOCATION}, null, null, null)) {
            // Exactly one event shows the bookmark added one and nothing else.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
            // The expected title is the icon_name string in brackets, followed by the session
            // name.
            assertEquals("[" + page.getString(R.string.icon_name) + "] シンポジウム1 災害時の保健活動", c.getString(1));
            assertEquals(start.getTimeInMillis(), c.getLong(2));
            assertFalse(c.getString(3).isEmpty());
        }
        // The bookmark of session 102 is stored as endai 1021; with no such row the query gives
        // null and the assert fails.
        assertEquals("1021", SyncTest.query("SELECT group_concat(fk_trn_endai) FROM trn_bookmark WHERE deleted=0 AND fk_trn_endai=1021"));

        // unbookmark: the event goes
        page.findViewById(R.id.mylistbutton).performClick();
        // A second tap on the same button unbookmarks; the null projection asks for all columns,
        // since only the count matters.
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // The session-to-event rows go as well as the live bookmarks.
        assertEquals("0", SyncTest.query("SELECT count(*) FROM trn_session_event"));
        assertEquals("0", SyncTest.query("SELECT count(*) FROM trn_bookmark WHERE deleted=0"));
    }
}
