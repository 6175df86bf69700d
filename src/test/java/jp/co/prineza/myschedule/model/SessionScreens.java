package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the session-page and abstract tests: screens as the app builds them, their popups and dialogs. */
final class SessionScreens {
    private SessionScreens() {
    }

    /** The session page as every list starts it ("text" = session id). */
    static Intent sessionIntent(String id) {
        return new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", id);
    }

    static SessionInfoActivity session(String id) {
        return TestApp.start(SessionInfoActivity.class, sessionIntent(id));
    }

    /** The abstracts pager as PasswordChecker starts it once the password has passed. */
    static AbstractsActivity abstracts(String endaiId) {
        AbstractsActivity act = TestApp.start(AbstractsActivity.class,
                new Intent(TestApp.context(), AbstractsActivity.class).putExtra("text", endaiId));
        TestApp.waitFor(() -> true, 0);
        return act;
    }

    static WebView sessionWebView(SessionInfoActivity act) {
        return (WebView) ((ViewGroup) act.findViewById(R.id.LinearLayout02)).getChildAt(0);
    }

    /** The page's JavaScript bridge "Android", called here as the page's links would call it. */
    static SessionInfoActivity.JavaScriptInterface bridge(SessionInfoActivity act) {
        return (SessionInfoActivity.JavaScriptInterface) shadowOf(sessionWebView(act)).getJavascriptInterface("Android");
    }

    /** The HTML the WebView was given (Robolectric's WebView runs no JS). */
    static String html(WebView wv) {
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the item of the open popup list whose title is the string of resId. */
    static void tapPopup(int resId) {
        tapPopupText(TestApp.context().getString(resId));
    }

    static void tapPopupText(String title) {
        View root = shadowOf((Application) TestApp.context()).getLatestPopupWindow().getContentView();
        View row = find(root, title);
        if (row == null) {
            throw new AssertionError("no popup item " + title + " in " + TestApp.texts(root));
        }
        row.performClick();
        TestApp.waitFor(() -> true, 0);
    }

    private static View find(View v, String title) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c instanceof TextView && title.contentEquals(((TextView) c).getText())) {
                    return g;
                }
                View r = find(c, title);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    /** Taps a button of the alert dialog on screen (its click arrives through the main looper). */
    static void tapAlert(int which) {
        latestAlert().getButton(which).performClick();
        TestApp.waitFor(() -> true, 0);
    }

    /** Types pw into the password dialog on screen and taps OK. */
    static void enterPassword(String pw) {
        ((EditText) shadowOf(latestAlert()).getView()).setText(pw);
        tapAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** The next activity started from any screen (what the system would start). */
    static Intent nextStarted() {
        return shadowOf((Application) TestApp.context()).getNextStartedActivity();
    }

    static String nextStartedClass() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }
}
