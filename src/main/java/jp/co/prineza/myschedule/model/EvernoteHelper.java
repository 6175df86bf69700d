/*
 * Static helpers for the Evernote Android SDK. One part creates and reuses the singleton
 * EvernoteSession that the client, login, authentication and logout helpers all go through.
 * Another part turns plain text into a Note: the title comes from the first line, and the body is
 * ENML with one escaped div per line. A further helper sorts notebooks by name.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EvernoteHelper {

	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * Every session built by createEvernoteSession targets this service.
	 */
	public static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

	/**
	 * Evernoteへ送るノート内容を生成します
	 * 
	 * @param text
	 * @param notebookGuid
	 * @param work
	 *            生成するNoteのEvernoteNote変換時に中間的に使う文字列のwork
	 * @return
	 */
	public static Note createNote(final String text,
			@Nullable final String notebookGuid, @Nullable StringBuilder work) {
		// Returns null for null or empty text, so callers must check before sending.
		Note evNote = null;

		if (!TextUtils.isEmpty(text)) {
			// Evernoteへ送るノート内容を生成する
			evNote = new Note();
			evNote.setTitle(getNoteTitle(text));
			evNote.setContent(convertStringToENML(text, work));

			// With no GUID set, the note goes to the account's default notebook.
			if (notebookGuid != null && !notebookGuid.isEmpty()) {
				// null の場合、デフォルトのNotebook
				evNote.setNotebookGuid(notebookGuid);
			}
		}

		return evNote;
	}

	/**
	 * EvernoteSession のインスタンスを取得します
	 * 
	 * @param context
	 * @return
	 */
	public static EvernoteSession getInstance(Context context) {
		// The session is created on first use and reused after that through the SDK's singleton.
		EvernoteSession instance = EvernoteSession.getInstance();
		if (instance == null) {
			createEvernoteSession(context);
			instance = EvernoteSession.getInstance();
		}
		return instance;
	}

	public static void createEvernoteSession(Context context) {
		EvernoteSession.Builder builder = new EvernoteSession.Builder(context)
				.setEvernoteService(EVERNOTE_SERVICE);
		// asSingleton registers the built session so that EvernoteSession.getInstance returns it
		// afterwards.
		builder.build(CONSUMER_KEY, CONSUMER_SECRET).asSingleton();
	}

	/**
	 * EvernoteNoteStoreClient のインスタンスを取得します
	 * 
	 * @param context
	 * @return
	 */
	public static EvernoteNoteStoreClient getNoteClient(Context context) {
		return getInstance(context).getEvernoteClientFactory()
				.getNoteStoreClient();
	}

	public static boolean isLoggedIn(Context context) {
		return getInstance(context).isLoggedIn();
	}

	public static void authenticate(FragmentActivity activity) {
		getInstance(activity.getApplicationContext()).authenticate(activity);
	}

	public static void logOut(Context context) {
		getInstance(context).logOut();
	}

	/**
	 * 引数のnotebookListをnotebook名でソートします
	 * 
	 * @param notebookList
	 */
	public static void sortNotebooks(List<Notebook> notebookList) {
		// Case-insensitive sort by name, done in place. A null notebook or one with no name set is
		// compared as an empty string, so it sorts first.
		Collections.sort(notebookList, new Comparator<Notebook>() {

			@Override
			public int compare(Notebook lhs, Notebook rhs) {
				String lName = "";
				String rName = "";

				if (lhs != null) {
					lName = lhs.isSetName() ? lhs.getName() : "";
				}
				if (rhs != null) {
					rName = rhs.isSetName() ? rhs.getName() : "";
				}

				return lName.compareToIgnoreCase(rName);
			}

		});
	}

	private static String convertStringToENML(String enMarkupText,
			StringBuilder work) {
		// String.split drops trailing empty pieces, so "a\n\n" produces one div, while blank lines
		// between text produce empty divs.
		String[] texts = enMarkupText.split("\n");

		// When a work builder is passed, the ENML is appended to whatever it already holds, and
		// the result includes that earlier content.
		StringBuilder ENML = null != work ? work : new StringBuilder();
		ENML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">")
				.append("<en-note>");
		for (String text : texts) {
			// 各行をHTMLエスケープしてdivで囲む
			final String txt = TextUtils.htmlEncode(text);
			// Each line is HTML-encoded before it is wrapped, so characters such as < and & cannot
			// break the XML.
			ENML.append("<div>").append(txt).append("</div>");
		}
		ENML.append("</en-note>");
		return ENML.toString();
	}

	/**
	 * テキストの先頭から、255文字以内にある最初の改行までの文字列を取得します
	 * 
	 * @return
	 */
	private static String getNoteTitle(String text) {
		// After trim the text cannot start with a newline, so "Plan\nDetails" gives the title
		// "Plan". The title is then passed through Common.subStringInMaxLength with a limit of 255
		// and Common.trimJ.
		String title = text.trim();
		// 最初の改行文字までをTitleにする
		int breakpoint = title.indexOf("\n");
		if (breakpoint > 0) {
			title = title.substring(0, breakpoint);
		}

		// 255文字以内 + 不要なスペース無視
		return Common.trimJ(Common.subStringInMaxLength(title, 255));
	}
}
