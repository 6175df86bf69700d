/*
 * Drives session 102's memo screen through Robolectric. Each test launches the app, reaches
 * MemoActivity through openMemo and clicks its buttons. It then checks the result both on screen
 * and in the trn_memo table, which it reads through storedMemo. export opens a screen's export
 * menu and picks an entry by position. notebook builds the notebooks the tests give to the client
 * returned by EvernoteHelper.getNoteClient. The helpers are package-visible so that
 * MemoListExportTest can reuse them. In each test, later assertions depend on the saves made
 * earlier in the same test.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The memo of a session: written, saved, mailed, sent to Evernote, deleted; cleared then saved again; kept when paging on. */
@RunWith(RobolectricTestRunner.class)
public class MemoEditTest {

    /**
     * Session 102's title. A new memo starts with it, a newline, a dashed line and another
     * newline, and both the mail subject and the Evernote note title must equal it.
     */
    private static final String TITLE = "シンポジウム1 災害時の保健活動";

    @Test
    public void writeSaveShareAndDeleteASessionMemo() throws Exception {
        TestApp.launch();
        MemoActivity memo = openMemo();
        EditText text = (EditText) memo.findViewById(R.id.memo);
        assertEquals(TITLE + "\n------------------\n", text.getText().toString());
        assertEquals("セッションメモ", ((TextView) memo.findViewById(R.id.memoType)).getText().toString());
        // The footer stays hidden until the memo has been saved once; after the first save it is
        // expected to be visible.
        assertEquals(View.GONE, memo.findViewById(R.id.footer).getVisibility());
        text.append("初動の記録を見直す");
        memo.findViewById(R.id.save).performClick();
        // The stored memo is the prefilled header followed by the appended text, with nothing
        // added after it.
        assertEquals(TITLE + "\n------------------\n初動の記録を見直す", storedMemo());
        assertEquals(View.VISIBLE, memo.findViewById(R.id.footer).getVisibility());

        // mail: the mail app gets the memo, with its first line as the subject
        export(memo, 0);
        Intent mail = shadowOf(memo).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes out as ACTION_SENDTO with a bare mailto: address, so no recipient is
        // filled in, and the body is the whole editor text.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text.getText().toString(), mail.getStringExtra(Intent.EXTRA_TEXT));

        // Evernote: sign-in, then the notebook chosen in the list gets the note
        Notebook work = notebook("g-work", "Work", false);
        EvernoteHelper.getNoteClient(memo).addNotebook(notebook("g-default", "Conference", true));
        EvernoteHelper.getNoteClient(memo).addNotebook(work);
        export(memo, 1);
        // The notebook list is a dialog tagged list_button_dialog and is not there right after the
        // click, so the test polls for it for up to 5000 ms.
        TestApp.waitFor(() -> TestApp.dialog(memo, "list_button_dialog") != null, 5000);
        View list = TestApp.dialog(memo, "list_button_dialog").getWindow().getDecorView();
        ListView books = (ListView) list.findViewById(R.id.calendarList);
        assertEquals(0, books.getCheckedItemPosition()); // the default notebook, sorted by name
        books.performItemClick(null, 1, 1);
        list.findViewById(R.id.finish).performClick();
        // The upload is polled for in the same way, until exactly one note exists.
        TestApp.waitFor(() -> EvernoteHelper.getNoteClient(memo).getNotes().size() == 1, 5000);
        Note note = EvernoteHelper.getNoteClient(memo).getNotes().get(0);
        assertEquals(TITLE, note.getTitle());
        assertEquals("g-work", note.getNotebookGuid());
        // The note content ends with an en-note element in which each memo line becomes its own
        // div, in order.
        assertTrue(note.getContent(), note.getContent().endsWith("<en-note><div>" + TITLE
                + "</div><div>------------------</div><div>初動の記録を見直す</div></en-note>"));

        // delete, confirmed
        memo.findViewById(R.id.trush).performClick();
        // Confirming with the positive button of the latest alert deletes the memo and finishes
        // the screen. storedMemo reads only rows with deleted=0, so null shows that no live row is
        // left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(memo::isFinishing, 5000);
        assertEquals(null, storedMemo());
    }

    @Test
    public void aClearedMemoIsDeletedAndSavedAgainUnderItsSession() throws Exception {
        TestApp.launch();
        MemoActivity memo = openMemo();
        EditText text = (EditText) memo.findViewById(R.id.memo);
        text.setText("一行目");
        memo.findViewById(R.id.save).performClick();
        // A memo of only spaces counts as cleared: saving it leaves no live row, so storedMemo
        // returns null.
        text.setText("  ");
        memo.findViewById(R.id.save).performClick();
        assertEquals(null, storedMemo());
        // Saving after that must store a live row again under key 102 and type 1, not leave the
        // memo deleted.
        text.setText("書き直し");
        memo.findViewById(R.id.save).performClick();
        assertEquals("書き直し", storedMemo());
    }

    @Test
    public void pagingToAnotherMemoKeepsTheEdit() {
        TestApp.launch();
        try (android.database.sqlite.SQLiteDatabase db = TestApp.db()) {
            // Inserts a second memo row, key 101, as the page the next button moves to. The VALUES
            // list is positional, so it depends on the table's column order.
            db.execSQL("INSERT INTO trn_memo VALUES (101, '1', '2020/01/01 00:00:00', ?, NULL, NULL, '0')", new Object[] {"別のメモ"});
        }
        // a memo not written yet has no next page
        MemoActivity memo = openMemo();
        assertFalse(memo.findViewById(R.id.next).isEnabled());
        EditText text = (EditText) memo.findViewById(R.id.memo);
        text.setText("一行目");
        memo.findViewById(R.id.save).performClick();

        // The screen is opened again after the save; now that session 102 has a stored memo, its
        // next button must be enabled.
        memo = openMemo();
        text = (EditText) memo.findViewById(R.id.memo);
        assertTrue(memo.findViewById(R.id.next).isEnabled());
        text.append("、二行目");
        // Clicking next while the editor holds unsaved text saves that text first. The editor then
        // shows the other memo, while session 102's stored memo holds the appended edit.
        memo.findViewById(R.id.next).performClick();
        assertEquals("別のメモ", text.getText().toString());
        assertEquals("一行目、二行目", storedMemo());
    }

    /** The memo screen opened from the popup of session 102's page. */
    static MemoActivity openMemo() {
        SessionInfoActivity session = TestApp.start(SessionInfoActivity.class,
                new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", "102"));
        session.findViewById(R.id.popuplist).performClick();
        // The popup is found as the application's latest popup window, so the one opened by the
        // click just before must be the most recent.
        TestApp.tapText(shadowOf((android.app.Application) TestApp.context()).getLatestPopupWindow().getContentView(), "メモ");
        // The memo screen is started from the intent the session page sent, not built by hand.
        return TestApp.start(MemoActivity.class, shadowOf(session).getNextStartedActivity());
    }

    /** Picks an entry of the memo's export menu. */
    static void export(android.support.v4.app.FragmentActivity activity, int which) {
        activity.findViewById(R.id.mail).performClick();
        TestApp.waitFor(() -> TestApp.dialog(activity, "export_memo_list_dialog") != null, 5000);
        AlertDialog menu = (AlertDialog) TestApp.dialog(activity, "export_memo_list_dialog");
        // which is the row position, also passed as the id; the tests use 0 for mail or CSV and 1
        // for Evernote.
        menu.getListView().performItemClick(null, which, which);
        TestApp.waitFor(() -> true, 0);
    }

    static Notebook notebook(String guid, String name, boolean isDefault) {
        Notebook notebook = new Notebook();
        notebook.setGuid(guid);
        notebook.setName(name);
        notebook.setDefaultNotebook(isDefault);
        return notebook;
    }

    /** The live memo of session 102, or null. */
    private static String storedMemo() {
        // Each call opens its own handle and cursor and closes both through try-with-resources.
        // Key 102 with type=1 selects the session memo, and deleted=0 leaves out deleted rows.
        try (android.database.sqlite.SQLiteDatabase db = TestApp.db();
             Cursor c = db.rawQuery("SELECT memo FROM trn_memo WHERE pk_trn_memo=102 AND type=1 AND deleted=0", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
