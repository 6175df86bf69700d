package jp.co.prineza.myschedule.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.prineza.myschedule.dbaccess.Gakkai;

import static jp.co.prineza.myschedule.model.SessionScreens.*;
import static org.junit.Assert.*;

/**
 * The conference password in front of the abstracts (PasswordChecker), from a presentation on the
 * session page. Society 1 lists society 2 as its member society; society 2 lists none.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractPasswordTest {

    /** A wrong password, an empty one and another society's own password are refused: nothing opens. */
    @Test
    public void wrongPasswordsAreRefused() {
        TestApp.launch();
        SessionInfoActivity.JavaScriptInterface page = bridge(session("104"));   // society 2
        for (String wrong : new String[] {"wrong", "", "jsphcs2027"}) {
            page.showEndai("1041");
            assertTrue(alertMessage().startsWith("地域看護研究会の"));
            enterPassword(wrong);
            assertEquals(TestApp.context().getString(R.string.ja_passwordErrorSentence), alertMessage());
            assertNull(nextStarted());
        }
        assertFalse(Gakkai.IsMatchedPassword(TestApp.context(), 2));
    }

    /** A member society's password opens the abstract and counts for both societies: no password is asked again. */
    @Test
    public void memberSocietyPasswordOpensAndIsKept() {
        TestApp.launch();
        bridge(session("102")).showEndai("1021");   // society 1
        enterPassword("cnrg2027");
        assertEquals(AbstractsActivity.class.getName(), nextStartedClass());
        assertTrue(Gakkai.IsMatchedPassword(TestApp.context(), 1));
        assertTrue(Gakkai.IsMatchedPassword(TestApp.context(), 2));

        android.app.AlertDialog before = latestAlert();
        bridge(session("104")).showEndai("1041");   // society 2, already entered
        assertSame(before, latestAlert());
        assertEquals("1041", nextStarted().getStringExtra("text"));
    }
}
