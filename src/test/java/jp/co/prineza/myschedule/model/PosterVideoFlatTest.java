/*
 * Covers the flat poster list and the two password gates in front of an e-poster. After the list
 * shows all seven rows, a tap on an e-poster row's thumbnail asks first the society password and
 * then the e-poster password. A wrong password shows an alert and starts nothing. The right one
 * starts the viewer on the poster URL and sets e_poster_password_entered to 1, after which a tap
 * opens the poster with no dialog. settei reads that settings row for the other poster tests too.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flat poster list (PosterVideoFlatActivity) and the e-poster password: wrong, right, already entered. */
@RunWith(RobolectricTestRunner.class)
public class PosterVideoFlatTest {

    /**
     * Reads one column of the sys_settei row with pk_sys_settei 3, as a string. The column name is
     * pasted into the SQL, so it must be a real column. moveToFirst's result is not checked, so a
     * missing row makes getString throw instead of returning null.
     */
    static String settei(String column) {
        SQLiteDatabase db = TestApp.db();
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM sys_settei WHERE pk_sys_settei = 3", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void thumbnailOpensEPosterBehindItsPassword() {
        MainActivity main = TestApp.launch();
        PosterVideoFlatActivity a = TestApp.start(PosterVideoFlatActivity.class, new Intent(main, PosterVideoFlatActivity.class));
        ListView list = a.findViewById(R.id.posterVideoContent);
        // The list fills asynchronously, so the test waits (limit 10000) for the adapter to hold
        // all seven rows before laying it out.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7, 10000);
        PosterVideoTest.layout(list);
        String texts = TestApp.texts(list);
        assertTrue(texts, texts.startsWith("P-01\n妊婦の食生活と体重増加\n"));
        assertTrue(texts, texts.contains("\nEP-02\n職域における減塩の取り組み\n"));
        // After layout, child 4 is the EP-02 row. Its thumbnail image arrives separately, hence
        // the second wait before the tap.
        ImageView thumbnail = list.getChildAt(4).findViewById(R.id.thumbnail);
        TestApp.waitFor(() -> thumbnail.getDrawable() != null, 10000);

        // the society password first, then a wrong e-poster password: an error, nothing opens
        thumbnail.performClick();
        AlertDialog society = ShadowAlertDialog.getLatestAlertDialog();
        PosterVideoTest.enter(society, (EditText) shadowOf(society).getView(), "jsphcs2027");
        TestApp.waitFor(() -> TestApp.dialog(a, "poster_video_pw_checker_dialog") != null, 5000);
        AlertDialog ePoster = (AlertDialog) TestApp.dialog(a, "poster_video_pw_checker_dialog");
        PosterVideoTest.enter(ePoster, ePoster.findViewById(R.id.password), "eposter");
        TestApp.waitFor(() -> TestApp.dialog(a, "alert_dialog") != null, 5000);
        // Null: the wrong password leaves no activity start queued.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("0", settei("e_poster_password_entered"));

        // the right one opens the e-poster and is kept
        thumbnail.performClick();
        // On this second tap the society password is not asked again; the test waits straight for
        // the e-poster dialog.
        TestApp.waitFor(() -> TestApp.dialog(a, "poster_video_pw_checker_dialog") != null, 5000);
        ePoster = (AlertDialog) TestApp.dialog(a, "poster_video_pw_checker_dialog");
        PosterVideoTest.enter(ePoster, ePoster.findViewById(R.id.password), "eposter2027");
        // The viewer gets the poster page as the intent's data string.
        assertEquals("http://127.0.0.1:18080/eposter/EP-02.html?no=EP-02", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("1", settei("e_poster_password_entered"));

        // already entered: no dialog any more
        thumbnail.performClick();
        TestApp.waitFor(() -> true, 0);
        // No e-poster dialog is shown once the flag is 1, yet the poster still opens.
        assertNull(TestApp.dialog(a, "poster_video_pw_checker_dialog"));
        assertEquals("http://127.0.0.1:18080/eposter/EP-02.html?no=EP-02", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
