/*
 * Rates a session or presentation in EvaluateActivity, then checks both the trn_evaluation row and
 * what the test server recorded. rateAndSend taps a star, types a comment and presses send.
 * evaluationRow reads back evaluation, comment and status as "stars|comment|status". Status is 1
 * after the server accepted the rating and 0 while it is unsent. The tests cover a sent rating,
 * reopening it unchanged, changing it with no network, and a rating the server refuses.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating a session or presentation (EvaluateActivity): kept in the app and sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

    static EvaluateActivity evaluate(String id, String type) {
        Intent intent = new Intent(TestApp.context(), EvaluateActivity.class).putExtra("id", id).putExtra("type", type);
        return TestApp.start(EvaluateActivity.class, intent);
    }

    /** Rates with the n-th star and a comment, and presses send. */
    static void rateAndSend(EvaluateActivity a, int stars, String comment) {
        LinearLayout rate = a.findViewById(R.id.rate);
        // A touch-down on the n-th child of the rate bar picks n stars. stars counts from 1, so a
        // rating of 4 touches the child at index 3.
        rate.getChildAt(stars - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((EditText) a.findViewById(R.id.comment)).setText(comment);
        Button send = a.findViewById(R.id.send);
        // A fresh screen starts with send disabled, so this checks that the star touch enabled it
        // before pressing.
        assertTrue(send.isEnabled());
        send.performClick();
    }

    static String evaluationRow(String id, String type) {
        try (Cursor c = TestApp.db().rawQuery("SELECT evaluation, comment, status FROM trn_evaluation WHERE pk_trn_evaluation = ? AND type = ?",
                new String[] {id, type})) {
            // Returns null when no row exists for this id and type.
            return c.moveToFirst() ? c.getInt(0) + "|" + c.getString(1) + "|" + c.getInt(2) : null;
        }
    }

    @Test
    public void rateSessionAndSend() {
        TestApp.launch();
        EvaluateActivity a = evaluate("105", "1");
        assertEquals("このセッションを5段階で評価してください。", ((TextView) a.findViewById(R.id.descriptionOfEvaluate)).getText().toString());
        // With no rating picked yet, send is disabled.
        assertFalse(a.findViewById(R.id.send).isEnabled());
        rateAndSend(a, 4, "とても参考になりました。");
        // A successful send finishes the screen, which is why the test waits on isFinishing.
        TestApp.waitFor(a::isFinishing, 10000);

        assertEquals("4|とても参考になりました。|1", evaluationRow("105", "1"));
        String device = PosterVideoFlatTest.settei("device_id");
        // The device id stored in the app's settings starts with "android_" and is the first field
        // of the server's rating record.
        assertTrue(device, device.startsWith("android_"));
        boolean found = false;
        for (Object r : TestApp.serverRecord("EvaluationHandler", "ratings")) {
            // Any record equal to device, type, id, stars and comment, in that order, sets found.
            found |= Arrays.equals(new String[] {device, "1", "105", "4", "とても参考になりました。"}, (String[]) r);
        }
        assertTrue(found);

        // opened again: the rating as sent, nothing to send until it changes
        EvaluateActivity again = evaluate("105", "1");
        assertEquals("とても参考になりました。", ((EditText) again.findViewById(R.id.comment)).getText().toString());
        // Reopening shows the sent comment, and an unchanged rating leaves send disabled.
        assertFalse(again.findViewById(R.id.send).isEnabled());

        // changed with no network: kept unsent, so the next visit can send it
        shadowOf((ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rateAndSend(again, 2, "再評価");
        assertEquals("2|再評価|0", evaluationRow("105", "1"));
        assertTrue(evaluate("105", "1").findViewById(R.id.send).isEnabled());
    }

    @Test
    public void refusedByTheServer() {
        TestApp.launch();
        EvaluateActivity a = evaluate("99999", "2");
        rateAndSend(a, 2, "x");
        // the server's reason is shown, the screen stays, the rating is kept unsent
        TestApp.waitFor(() -> "評価の対象が見つかりません。".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
        // After the refusal, the screen stays open and the row keeps status 0.
        assertFalse(a.isFinishing());
        assertEquals("2|x|0", evaluationRow("99999", "2"));
    }
}
