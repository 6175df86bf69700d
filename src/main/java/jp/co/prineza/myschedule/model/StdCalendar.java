/*
 * Wraps the device calendar provider. The constructor loads the writable calendars into two
 * parallel arrays. calendarSelected matches the calendar name stored in settings against those
 * arrays and remembers the matching calendar's id. put inserts events into that calendar, while
 * get and delete address events by id. calendarSelected has to return true before put; until then
 * the insert carries calendar id -1.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.SysSettei;

/**
 * 端末のカレンダー（CalendarContract）を扱うクラス
 * 生成時に、予定を書き込めるカレンダーのIDと名称の一覧を読み込む。
 */
public class StdCalendar {

	/** カレンダーIDの一覧（calendarNames_ と同じ並び） */
	public int[] calendarIds_;
	/** カレンダー名称の一覧（calendarIds_ と同じ並び） */
	public String[] calendarNames_;

	private ContentResolver resolver_;
	/** calendarSelected で見つかった連携カレンダーのID（未選択は -1） */
	private long selectedCalendarId_ = -1;

	/**
	 * コンストラクタ
	 * カレンダーがない場合（プロバイダなしを含む）は、どちらの一覧も長さ0になる。
	 * @param activity アクティビティ
	 */
	public StdCalendar(Activity activity) {
		resolver_ = activity.getContentResolver();

		List<Integer> ids = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		String[] projection = { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME };
		// 予定を書き込めるカレンダーのみ
		String selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?";
		// Access levels are ordered integers, so ">=" contributor keeps every calendar at that
		// level or higher.
		String[] selectionArgs = { Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) };
		// Ordering by _ID keeps the two arrays in the same order on every load. The query can
		// return null, and then both arrays stay empty.
		Cursor cursor = resolver_.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs,
				CalendarContract.Calendars._ID);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					ids.add(cursor.getInt(0));
					names.add(cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}

		// Both lists are filled together, so their sizes always match and index i refers to the
		// same calendar in each array.
		calendarIds_ = new int[ids.size()];
		calendarNames_ = new String[names.size()];
		for (int i = 0; i < calendarIds_.length; i++) {
			calendarIds_[i] = ids.get(i);
			calendarNames_[i] = names.get(i);
		}
	}

	/**
	 * 指定した名称のカレンダーが端末にあるか
	 * @param name カレンダー名（null・空文字可）
	 * @return あればtrue
	 */
	public boolean isCalendarName(String name) {
		return indexOf(name) >= 0;
	}

	/**
	 * 設定（sys_settei.cal_name）のカレンダーが端末にあるか調べ、あれば予定の登録先にする
	 * @param db データベース
	 * @return 登録先のカレンダーがあればtrue
	 */
	public boolean calendarSelected(SQLiteDatabase db) {
		// An unset or unknown setting gives -1 here, which clears any earlier selection.
		int index = indexOf(SysSettei.getSysSettei(db, SysSettei.TYPE_CAL_NAME));
		if (index < 0) {
			selectedCalendarId_ = -1;
			return false;
		}
		selectedCalendarId_ = calendarIds_[index];
		return true;
	}

	/**
	 * 登録先のカレンダーに予定を追加する
	 * @param evt 予定
	 * @return 追加した予定のID（失敗時は -1）
	 */
	public long put(MyCalendarEvent evt) {
		ContentValues values = new ContentValues();
		// This is -1 unless the last calendarSelected call succeeded.
		values.put(CalendarContract.Events.CALENDAR_ID, selectedCalendarId_);
		values.put(CalendarContract.Events.TITLE, evt.title_);
		values.put(CalendarContract.Events.EVENT_LOCATION, evt.eventLocation_);
		values.put(CalendarContract.Events.DESCRIPTION, evt.description_);
		values.put(CalendarContract.Events.DTSTART, evt.dtstart_.getTimeInMillis());
		values.put(CalendarContract.Events.DTEND, evt.dtend_.getTimeInMillis());
		// The time zone comes from the start Calendar, and the provider needs EVENT_TIMEZONE to
		// insert an event.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, evt.dtstart_.getTimeZone().getID());
		Uri uri = resolver_.insert(CalendarContract.Events.CONTENT_URI, values);
		if (uri == null) {
			return -1;
		}
		// parseId reads the trailing numeric segment of the returned URI, e.g. ".../events/42"
		// gives 42.
		return ContentUris.parseId(uri);
	}

	/**
	 * 予定を読み込む（タイトル、場所、説明、開始・終了日時）
	 * @param eventId 予定のID
	 * @param evt 読み込み先
	 * @return 見つかった件数（なければ0）
	 */
	public int get(long eventId, MyCalendarEvent evt) {
		String[] projection = { CalendarContract.Events.TITLE, CalendarContract.Events.EVENT_LOCATION,
				CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND };
		Cursor cursor = resolver_.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
				projection, null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			// Only the first row is copied. With no row, evt keeps its previous values. dtstart_
			// and dtend_ must already be Calendar objects.
			if (cursor.moveToFirst()) {
				evt.title_ = cursor.getString(0);
				evt.eventLocation_ = cursor.getString(1);
				evt.description_ = cursor.getString(2);
				evt.dtstart_.setTimeInMillis(cursor.getLong(3));
				evt.dtend_.setTimeInMillis(cursor.getLong(4));
			}
			// The row count is returned even when it is 0, so the caller can tell a missing event
			// from a loaded one.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 予定を削除する
	 * @param eventId 予定のID
	 * @return 削除した件数
	 */
	public int delete(long eventId) {
		// Deletes through the id-specific URI with no extra selection. The result is the
		// provider's row count, 0 if the event no longer exists.
		return resolver_.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
	}

	/**
	 * 名称の位置（なければ -1）
	 */
	private int indexOf(String name) {
		// A null or empty name never matches, so an empty calendar setting is always treated as
		// not selected.
		if (name == null || name.length() == 0) {
			return -1;
		}
		for (int i = 0; i < calendarNames_.length; i++) {
			// The match is exact and case-sensitive. If two calendars share a display name, the
			// first one in _ID order wins.
			if (name.equals(calendarNames_[i])) {
				return i;
			}
		}
		return -1;
	}
}
