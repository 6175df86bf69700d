/*
 * Builds a memo list of one session memo and one personal memo, then checks the list rows, the CSV
 * export and the Evernote export of the whole list. The session memo is written through
 * MemoEditTest.openMemo. The list is reached from the menu in MainActivity's tab 4, and the
 * personal memo is made from the list's header button. The export menu is driven by
 * MemoEditTest.export: position 0 mails a CSV and position 1 sends notes to Evernote. read fetches
 * the CSV back through the content resolver and decodes it as Shift_JIS.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.edam.type.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My-list tab, memo list: memos by kind; the whole list exported as CSV through the FileProvider and to Evernote. */
@RunWith(RobolectricTestRunner.class)
public class MemoListExportTest {

    @Test
    public void memoListExportsCsvAndEvernoteNotes() throws Exception {
        MainActivity main = TestApp.launch();
        MemoActivity sessionMemo = MemoEditTest.openMemo();
        ((EditText) sessionMemo.findViewById(R.id.memo)).append("\"備蓄\"を確認");
        // The screen is closed without pressing save, yet the CSV later contains the appended
        // text, so closing is expected to keep the edit.
        sessionMemo.findViewById(R.id.close).performClick();

        main.getTabHost().setCurrentTab(4);
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ((ListView) tab.findViewById(R.id.menulist)).performItemClick(null, 6, 6);
        // setup takes the activity through create, start and resume, so its list is filled before
        // the rows are read.
        ActivityController<MemoListActivity> controller = Robolectric.buildActivity(MemoListActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup();
        MemoListActivity memoList = controller.get();

        // a personal memo made with the header's "+"
        memoList.findViewById(R.id.headerrighticon).performClick();
        // The header button starts MemoActivity for a result. The test starts that intent itself
        // and later hands RESULT_CANCELED back to the list.
        ShadowActivity.IntentForResult add = shadowOf(memoList).getNextStartedActivityForResult();
        MemoActivity kojin = TestApp.start(MemoActivity.class, add.intent);
        ((EditText) kojin.findViewById(R.id.memo)).setText("持ち物\n名札");
        kojin.findViewById(R.id.save).performClick();
        kojin.findViewById(R.id.close).performClick();
        // Returns the result to the list and then drops any activities it started, so the next
        // getNextStartedActivity call sees only the export's intent.
        shadowOf(memoList).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        shadowOf(memoList).clearNextStartedActivities();

        ListView list = (ListView) memoList.findViewById(R.id.memoList);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the first line of each row's texts is kept. The expected string has one heading
            // row per kind, with its count in parentheses, followed by the memo's first line.
            rows.append(TestApp.texts(list.getAdapter().getView(i, null, list)).split("\n")[0]).append('|');
        }
        assertEquals("セッション（1）|シンポジウム1 災害時の保健活動|個人メモ（1）|持ち物|", rows.toString());

        // CSV: a mail app gets the file of the list through the FileProvider
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("message/rfc822");
        shadowOf(memoList.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(memoList.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        MemoEditTest.export(memoList, 0);
        Intent mail = shadowOf(memoList).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("マイスケジュール メモ一覧", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The receiving app must be granted read access to the file's URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri csv = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String authority = memoList.getPackageName() + ".fileprovider";
        assertEquals(authority, csv.getAuthority());
        // The file name is MySchedule_, then twelve digits, then .csv.
        assertTrue(csv.getLastPathSegment(), csv.getLastPathSegment().matches("MySchedule_\\d{12}\\.csv"));
        // A FileProvider is created under the app's authority, so the content resolver can open
        // the URI.
        Robolectric.buildContentProvider(FileProvider.class).create(memoList.getPackageManager()
                .resolveContentProvider(authority, android.content.pm.PackageManager.GET_META_DATA));
        // Rows end in CRLF, while newlines inside a memo stay LF within their quoted field.
        // Splitting on CRLF therefore gives the header plus one line per memo: three in all.
        String[] lines = read(csv).split("\r\n");
        assertEquals(3, lines.length);
        assertEquals("\"種別\",\"名称\",\"メモ\",\"最終更新日時\"", lines[0]);
        // Every field is quoted, and a quote inside the memo is doubled.
        assertTrue(lines[1], lines[1].startsWith("\"セッション\",\"シンポジウム1 災害時の保健活動\",\"シンポジウム1 災害時の保健活動\n"
                + "------------------\n\"\"備蓄\"\"を確認\",\""));
        // (the name column's full-width dash has no mapping in the JVM's Shift_JIS table, so it is left out here)
        assertTrue(lines[2], lines[2].startsWith("\"個人メモ\",\"") && lines[2].contains("\",\"持ち物\n名札\",\""));

        // Evernote: after sign-in, one note a memo in the default notebook
        EvernoteHelper.getNoteClient(memoList).addNotebook(MemoEditTest.notebook("g-default", "Conference", true));
        MemoEditTest.export(memoList, 1);
        TestApp.waitFor(() -> TestApp.dialog(memoList, "list_button_dialog") != null, 5000);
        // Pressing finish without picking keeps the preselected default notebook, so both notes go
        // to g-default.
        TestApp.dialog(memoList, "list_button_dialog").getWindow().getDecorView().findViewById(R.id.finish).performClick();
        // One note per memo, created in the list's order.
        TestApp.waitFor(() -> EvernoteHelper.getNoteClient(memoList).getNotes().size() == 2, 5000);
        List<Note> notes = EvernoteHelper.getNoteClient(memoList).getNotes();
        assertEquals("シンポジウム1 災害時の保健活動", notes.get(0).getTitle());
        assertEquals("持ち物", notes.get(1).getTitle());
        assertEquals("g-default", notes.get(1).getNotebookGuid());
    }

    private static String read(Uri uri) throws Exception {
        try (InputStream in = TestApp.context().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the stream in 4096-byte chunks until read returns no more bytes. All bytes
            // are then decoded at once, so a multi-byte character split across chunks stays whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("Shift_JIS");
        }
    }
}
