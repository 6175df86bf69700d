/*
 * Checks that the tag edit screen refuses a blank name and a name held by another live tag, and
 * saves other names, by reading the trn_tag_name table afterwards. Each test first starts the app
 * through TestApp.launch, then opens TagEditActivity from its createIntent, in add mode with id 0
 * or in edit mode with a stored tag's id. The save helper types a name and clicks save.
 * assertConflict expects the screen to stay open with the conflict alert. tagId and tagNames query
 * only rows with deleted=0.
 */
package jp.co.prineza.myschedule.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tag edit screen refuses an empty name and a name that another tag has, and saves other names. */
@RunWith(RobolectricTestRunner.class)
public class TagEditTest {

    @Test
    public void emptyNameIsRefused() {
        // Launch runs the app's copy and update chain before the editor opens, so the editor and
        // the queries here use that database.
        TestApp.launch();
        TagEditActivity add = open(TagEditActivity.TAG_ADD, 0);
        Button save = (Button) add.findViewById(R.id.save);
        // With the name field still empty, save starts out disabled.
        assertFalse(save.isEnabled());
        ((EditText) add.findViewById(R.id.tagName)).setText("　 ");
        assertFalse(save.isEnabled());
        ((EditText) add.findViewById(R.id.tagName)).setText("");
        // Even when clicked with an empty name, the screen stays open and no row is stored.
        save.performClick();
        assertFalse(add.isFinishing());
        // tagNames gives "" when there is no live row.
        assertEquals("", tagNames());
    }

    @Test
    public void nameOfAnotherTagIsRefused() {
        TestApp.launch();
        // Two tags are stored first, so one name can clash on add and the other tag can clash on
        // rename.
        save(open(TagEditActivity.TAG_ADD, 0), "災害");
        save(open(TagEditActivity.TAG_ADD, 0), "感染症");

        TagEditActivity again = open(TagEditActivity.TAG_ADD, 0);
        save(again, "災害");
        assertConflict(again);

        // Edit mode needs the stored primary key of the second tag, which tagId reads back by
        // name.
        TagEditActivity rename = open(TagEditActivity.TAG_EDIT, tagId("感染症"));
        save(rename, "災害");
        assertConflict(rename);
        // Only the two first names remain, sorted, so neither refused save added a row or renamed
        // the second tag.
        assertEquals("感染症|災害|", tagNames());
    }

    @Test
    public void nameWithACharacterBeyondTheBasicPlaneIsSaved() {
        TestApp.launch();
        TagEditActivity add = open(TagEditActivity.TAG_ADD, 0);
        // The first character lies outside the basic plane and takes a surrogate pair in a Java
        // string; the name must come back from the table unchanged.
        save(add, "𠮷野家");
        assertTrue(add.isFinishing());
        assertEquals("𠮷野家|", tagNames());
    }

    private static TagEditActivity open(int mode, int tagId) {
        return TestApp.start(TagEditActivity.class, TagEditActivity.createIntent(TestApp.context(), mode, tagId));
    }

    private static void save(TagEditActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.tagName)).setText(name);
        editor.findViewById(R.id.save).performClick();
    }

    /**
     * Reads the most recent alert dialog, so this must run right after the refused save.
     */
    private static void assertConflict(TagEditActivity editor) {
        assertFalse(editor.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("同じ名前のタグが既にあります。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static int tagId(String name) {
        try (SQLiteDatabase db = TestApp.db();
             Cursor c = db.rawQuery("SELECT pk_trn_tag_name FROM trn_tag_name WHERE tag_name=? AND deleted=0", new String[] {name})) {
            // Takes the first live row whose name matches; the try block closes both the cursor
            // and the database.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The live tag names, sorted. */
    private static String tagNames() {
        // Each name is followed by '|', so one tag "a" gives "a|" and an empty table gives "".
        StringBuilder sb = new StringBuilder();
        try (SQLiteDatabase db = TestApp.db();
             Cursor c = db.rawQuery("SELECT tag_name FROM trn_tag_name WHERE deleted=0 ORDER BY tag_name", null)) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append('|');
            }
        }
        return sb.toString();
    }
}
