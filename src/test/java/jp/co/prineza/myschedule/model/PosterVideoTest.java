/*
 * Walks the poster list grouped by field. It first shows four field headers with their counts, and
 * a tap on the first header expands its two presentations. A tap on a row asks the society
 * password and then starts AbstractsActivity for that presentation. A tap on an e-poster thumbnail
 * asks only the e-poster password before starting the viewer. layout and enter are shared helpers
 * that PosterVideoFlatTest also calls.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The poster list by field (PosterVideoActivity): a field opens, a row opens its abstract, a thumbnail its e-poster. */
@RunWith(RobolectricTestRunner.class)
public class PosterVideoTest {

    /**
     * Robolectric does not lay views out on its own, so the list is measured and placed at an
     * exact 480x1600. Without this step, getChildAt finds no rows and the texts come out empty.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    /** Enters text into the password dialog that is showing and presses OK. */
    static void enter(AlertDialog dialog, EditText field, String text) {
        // The text is set before the positive button is pressed, because the dialog reads the
        // field on that click.
        field.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true, 0);
    }

    @Test
    public void fieldOpensRowsToAbstractAndEPoster() {
        MainActivity main = TestApp.launch();
        PosterVideoActivity a = TestApp.start(PosterVideoActivity.class, new Intent(main, PosterVideoActivity.class));
        ListView list = a.findViewById(R.id.posterVideoContent);
        // Four adapter rows, one per field header, before any header is expanded.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 10000);
        layout(list);
        assertEquals("母子保健（2）\n成人・高齢者保健（2）\n感染症対策（2）\n健康危機管理（1）\n", TestApp.texts(list));

        list.getChildAt(0).findViewById(R.id.bunyaGroup).performClick();
        // Expanding 母子保健 inserts its two presentations after the header, so the count goes from 4
        // to 6 and child 1 becomes P-01.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 6, 10000);
        layout(list);
        assertEquals("P-01\n妊婦の食生活と体重増加\n岡田 理恵\n（みなと市保健所）\n14:00 - 15:00\nポスター会場（展示ホールA）\n",
                TestApp.texts(list.getChildAt(1).findViewById(R.id.endaiGroup)));

        // a row: the society password, then the abstract with the field's presentations
        list.getChildAt(1).findViewById(R.id.table).performClick();
        AlertDialog society = ShadowAlertDialog.getLatestAlertDialog();
        enter(society, (EditText) shadowOf(society).getView(), "jsphcs2027");
        Intent abstracts = shadowOf(a).getNextStartedActivity();
        assertEquals(AbstractsActivity.class.getName(), abstracts.getComponent().getClassName());
        // Both extras carry the presentation id: text holds the id alone, items holds a bracketed
        // list with one entry here.
        assertEquals("1251", abstracts.getStringExtra("text"));
        assertEquals("[1251]", abstracts.getStringExtra("items"));

        // an e-poster's thumbnail comes from the server; a tap asks the e-poster password (the society's is passed)
        ImageView thumbnail = list.getChildAt(2).findViewById(R.id.thumbnail);
        // Child 2 is the field's second presentation, the one with an e-poster. Its thumbnail
        // comes from the server, so the tap waits for the drawable.
        TestApp.waitFor(() -> thumbnail.getDrawable() != null, 10000);
        thumbnail.performClick();
        TestApp.waitFor(() -> TestApp.dialog(a, "poster_video_pw_checker_dialog") != null, 5000);
        AlertDialog ePoster = (AlertDialog) TestApp.dialog(a, "poster_video_pw_checker_dialog");
        enter(ePoster, ePoster.findViewById(R.id.password), "eposter2027");
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(PosterVideoBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The viewer receives the poster page as the intent's data, not as an extra.
        assertEquals("http://127.0.0.1:18080/eposter/EP-01.html?no=EP-01", browser.getDataString());
    }
}
