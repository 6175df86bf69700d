package jp.co.prineza.myschedule.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.Gakkai;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The conference password in front of the abstracts (society 1 lists society 2 as its member society). */
@RunWith(RobolectricTestRunner.class)
public class AbstractPasswordTest {

    private static SessionInfoActivity.JavaScriptInterface page(String sessionId) {
        return (SessionInfoActivity.JavaScriptInterface) shadowOf(sessionWebView(session(sessionId)))
                .getJavascriptInterface("Android");
    }

    /** A wrong password, and another society's password, are refused and nothing opens. */
    @Test
    public void wrongPasswordsAreRefused() {
        TestApp.launch();
        SessionInfoActivity.JavaScriptInterface js = page("104");   // society 2
        for (String wrong : new String[] {"wrong", "", "jsphcs2027"}) {
            js.showEndai("1041");
            assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith("地域看護研究会"));
            enterPassword(wrong);
            assertEquals(TestApp.context().getString(R.string.ja_passwordErrorSentence),
                    shadowOf(latestAlert()).getMessage().toString());
            assertNull(nextStarted());
        }
        assertFalse(Gakkai.IsMatchedPassword(TestApp.context(), 2));
    }

    /** A member society's password opens the abstract, and is kept: no password is asked again. */
    @Test
    public void memberSocietyPasswordOpensAndIsKept() {
        TestApp.launch();
        page("102").showEndai("1021");   // society 1
        enterPassword("cnrg2027");
        assertEquals(AbstractsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(Gakkai.IsMatchedPassword(TestApp.context(), 1));
        assertTrue(Gakkai.IsMatchedPassword(TestApp.context(), 2));

        android.app.Dialog before = latestDialog();
        page("104").showEndai("1041");
        assertSame(before, latestDialog());
        assertEquals("1041", nextStarted().getStringExtra("text"));
    }
}
