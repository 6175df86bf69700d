/*
 * Walks one tag through its whole life across several screens: it is made, put on a session,
 * listed with its items, taken off that item, renamed and deleted. The tag list is reached from
 * the my-list tab's menu and built under an ActivityController, so pause().resume() can make it
 * reload. Each screen it starts is built by hand from the intent it recorded, and the edit helper
 * passes the editor's result back to the list with receiveResult. The app loads on worker threads
 * that post to the main looper, so every check on loaded rows goes through TestApp.waitFor.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My-list tab, tags: make, rename and delete a tag; the items under it; taking an item off it. */
@RunWith(RobolectricTestRunner.class)
public class TagListTest {

    @Test
    public void makeUseRenameAndDeleteATag() throws Exception {
        MainActivity main = TestApp.launch();
        // Tab index 4 of the five tabs that launch waits for.
        main.getTabHost().setCurrentTab(4);
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        ListView menu = (ListView) tab.findViewById(R.id.menulist);
        menu.performItemClick(null, 7, 7);
        // The controller is kept so the list can later be paused and resumed.
        ActivityController<TagListActivity> tags = Robolectric.buildActivity(TagListActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup();
        TagListActivity tagList = tags.get();

        // make: the header's add icon opens the edit screen, whose answer reloads the list
        tagList.findViewById(R.id.headerrighticon).performClick();
        // The name is padded with spaces, yet the row shows it without them, so the saved name is
        // trimmed.
        edit(tagList, "  災害  ");
        ListView list = (ListView) tagList.findViewById(R.id.tagList);
        // The list shows only once its load has come back with exactly one row.
        TestApp.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, 5000);
        // texts gives one line for each visible, non-empty TextView; with no tagged item the row
        // shows only the name.
        assertEquals("災害\n", TestApp.texts(list.getAdapter().getView(0, null, list)));

        // the tag is put on a session from its page's popup
        SessionInfoActivity session = TestApp.start(SessionInfoActivity.class,
                new Intent(TestApp.context(), SessionInfoActivity.class).putExtra("text", "102"));
        session.findViewById(R.id.popuplist).performClick();
        // The popup belongs to the application's shadow, not the activity, and its row is found by
        // its label.
        TestApp.tapText(shadowOf((android.app.Application) TestApp.context()).getLatestPopupWindow().getContentView(), "タグ");
        TagCheckListActivity check = TestApp.start(TagCheckListActivity.class, shadowOf(session).getNextStartedActivity());
        ListView checks = (ListView) check.findViewById(R.id.tagCheckList);
        // The check list's adapter is set only after its load, so its first row can be checked
        // only then.
        TestApp.waitFor(() -> checks.getAdapter() != null, 5000);
        ((CheckBox) checks.getAdapter().getView(0, null, checks).findViewById(R.id.check)).setChecked(true);

        // Pausing and resuming the list reloads it, and the row then gains a count line of 1 for
        // the tagged session.
        tags.pause().resume();
        TestApp.waitFor(() -> TestApp.texts(list.getAdapter().getView(0, null, list)).equals("災害\n1\n"), 5000);

        // the items under the tag; the row's button takes the session off the tag
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        TaggedItemsListActivity items = TestApp.start(TaggedItemsListActivity.class, shadowOf(tagList).getNextStartedActivity());
        ListView tagged = (ListView) items.findViewById(R.id.taggedlist);
        TestApp.waitFor(() -> tagged.getAdapter() != null, 5000);
        // A newline is added to the header title so it compares in the same shape as the texts
        // output.
        assertEquals("災害\n", ((TextView) items.findViewById(R.id.headertitle)).getText() + "\n");
        assertEquals(3, tagged.getAdapter().getCount()); // kind, day, session
        // The first row is the kind header with a count of one.
        assertEquals("セッション（1）\n", TestApp.texts(tagged.getAdapter().getView(0, null, tagged)));
        // Position 2 is the session row, built fresh with a null convertView.
        View row = tagged.getAdapter().getView(2, null, tagged);
        assertTrue(TestApp.texts(row).startsWith("シンポジウム1 災害時の保健活動\n13:00 - 15:00 / "));
        row.findViewById(R.id.deleteButton).performClick();
        // Removing the only tagged item swaps the list for its empty view and message.
        TestApp.waitFor(() -> items.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE, 5000);
        assertEquals("このタグが付いた項目はありません。", ((TextView) items.findViewById(R.id.emptyView)).getText().toString());

        // rename through the row's edit icon
        list.getAdapter().getView(0, null, list).findViewById(R.id.editicon).performClick();
        edit(tagList, "防災");
        // The count line is gone, as the session is no longer under the tag.
        TestApp.waitFor(() -> TestApp.texts(list.getAdapter().getView(0, null, list)).equals("防災\n"), 5000);

        // delete: the edit screen's delete button, confirmed; the list shows its empty page again
        list.getAdapter().getView(0, null, list).findViewById(R.id.editicon).performClick();
        // The editor is started here by hand rather than through edit, because this step deletes
        // instead of saving.
        TagEditActivity editor = TestApp.start(TagEditActivity.class, shadowOf(tagList).getNextStartedActivityForResult().intent);
        editor.findViewById(R.id.deleteButton).performClick();
        // The positive button of the confirm dialog carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(editor::isFinishing, 5000);
        // The reload after resume finds no tags and shows the empty web view with the tag page's
        // body.
        tags.pause().resume();
        WebView empty = (WebView) tagList.findViewById(R.id.emptywebview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(shadowOf(empty).getLastLoadDataWithBaseURL().data.contains("<body class=\"tag\">"));
    }

    /** Types a name into the edit screen the list started, saves, and hands its answer back. */
    private static void edit(TagListActivity tagList, String name) {
        // Taking the recorded start consumes it, so each call matches the start made just before
        // it.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(tagList).getNextStartedActivityForResult();
        TagEditActivity editor = TestApp.start(TagEditActivity.class, started.intent);
        ((EditText) editor.findViewById(R.id.tagName)).setText(name);
        editor.findViewById(R.id.save).performClick();
        // A valid save finishes the editor; without this the result read below would not be final.
        assertTrue(editor.isFinishing());
        // Passes the editor's result code and intent to the list's result handling, which reloads
        // the list.
        shadowOf(tagList).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }
}
