/*
 * Adds and removes calendar events for the session that an endai row belongs to, and only does so
 * when the calendar-link setting is on. Both public methods first check that setting, then look up
 * the session and any event already linked to it in trn_session_event. addEvent builds an event
 * from the session, date and venue rows, writes it through StdCalendar and then records the
 * returned event id. removeEvent deletes the event only if it still matches the session, and then
 * drops the link row.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class BookmarkCalendar {
	/**
	 * Reads the cal_renkei column of the sys_settei row whose key is 3; linking counts as on only
	 * when the value equals 1.
	 */
	private static boolean isRenkei(SQLiteDatabase db)
	{
		//システム設定(カレンダー連携)取得
		Cursor cursor = db.query("sys_settei",
				new String[]{"cal_renkei"}, "pk_sys_settei=3", null, null, null, null);
		cursor.moveToNext();		
		int cal_renkei = cursor.getInt(0);
		cursor.close();
		return (cal_renkei == 1);
	}
	/**
	 * Finds the session of the endai row and checks whether that session already has a calendar
	 * event. Results go out through the one-element arrays: pk_trn_session[0] is always set (0 for an unknown endai),
	 * eventId[0] only when true is returned.
	 */
	private static boolean sessionExistInCalendar(SQLiteDatabase db,int pk_trn_endai,int[] pk_trn_session,long[] eventId)
	{		
		Cursor cursor = db.query("trn_endai",
				new String[]{"fk_trn_session"}, "pk_trn_endai=?",
				new String[] { Integer.toString(pk_trn_endai) }, null, null, null);
		// An endai with no row gives session 0, and the event lookup below then runs for that
		// value.
		pk_trn_session[0] = cursor.moveToNext() ? cursor.getInt(0) : 0;
		cursor.close();
		
		cursor = db.query("trn_session_event", new String[] { "eventid" },
				"fk_trn_session=?", new String[] { Integer.toString(pk_trn_session[0]) }, null, null,
				null);
		boolean existSesssion;
		if (cursor.getCount() > 0) {
			existSesssion = true;
			cursor.moveToNext();
			// The event id is stored as text, so it is parsed back to a long; only the first
			// matching row is read.
			eventId[0] = Long.parseLong(cursor.getString(0));
		} else {
			existSesssion = false;			
		}
		cursor.close();

		return existSesssion;
	}
	/**
	 * Returns false when linking is on but no calendar is selected, after showing a dialog, or
	 * when the endai's session is not in the program.
	 * When linking is off or the session already has an event, nothing is written and true is
	 * returned.
	 */
	public static boolean addEvent(int pk_trn_endai,SQLiteDatabase db,Activity activity)
	{
		if (!isRenkei(db)) {
			return true;
		}

		int[] sessionId = new int[1];
		long[] eventId = new long[1];
		// A session that already has an event gets no second one, so bookmarking several endai of
		// the same session writes one event.
		if (sessionExistInCalendar(db, pk_trn_endai, sessionId, eventId)) {
			return true;
		}

		StdCalendar stdCal = new StdCalendar(activity);
		if (!stdCal.calendarSelected(db)) {
			// 「カレンダー連携」がオンの場合のみ、アラートを表示する。
			Common.showDialog(activity,activity.getString(ResourceConverter.convertId(R.string.ja_canNotBookmark)),activity.getString(ResourceConverter.convertId(R.string.ja_canNotBookmarkDetail)));

			return false;
		}

		// Inner joins on the date and venue tables mean a session that lacks either row returns
		// nothing, and addEvent then returns false.
		Cursor cursor = db.rawQuery("SELECT session_name, kaijo_name, kaisaibi_naibu, start_time, end_time, kyosaisha_name FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo WHERE pk_trn_session=?", new String[] { Integer.toString(sessionId[0]) });
		if (!cursor.moveToNext()) {
			cursor.close();
			return false;
		}
		MyCalendarEvent evt = new MyCalendarEvent();
		// セッションブックマークと分かるようにアイコン用文字列を冒頭に追加し、共催社名の文字列を連結する
		String withKyosai = "[" + activity.getString(R.string.icon_name) + "] " + Common.toSessionNameWithKyosai(activity.getResources(),cursor.getString(0), cursor.getString(5));
		evt.title_ = Common.toPlainText(withKyosai);
		evt.eventLocation_ = cursor.getString(1);
		// Start and end share the session's date column and differ only in the time column joined
		// after a space.
		evt.dtstart_ = Common.stringToCalendar(String.format("%s %s", cursor.getString(2), cursor.getString(3)));
		evt.dtend_ = Common.stringToCalendar(String.format("%s %s", cursor.getString(2), cursor.getString(4)));
		cursor.close();

		// The id returned by put is stored as text and is later read by sessionExistInCalendar
		// with Long.parseLong.
		long ret = stdCal.put(evt);

		// カレンダー登録後、ブックマークテーブルに登録する
		ContentValues values = new ContentValues();
		values.put("fk_trn_session", sessionId[0]);
		values.put("eventid", Long.toString(ret));
		db.insert("trn_session_event", "", values);
		Log.d("test", String.format("session=%d,eventid=%d",sessionId[0], ret));
		return true;
	}
	public static void removeEvent(int pk_trn_endai,SQLiteDatabase db,Activity activity)
	{
		if (!isRenkei(db)) {
			return;
		}

		// 演題pkから、セッションpkとカレンダーイベントIDを取得
		int[] pk_trn_session = new int[1];
		long[] eventId = new long[1];
		if (!sessionExistInCalendar(db, pk_trn_endai, pk_trn_session, eventId)) {
			return;
		}


		StdCalendar stdCal = new StdCalendar(activity);
		MyCalendarEvent evt = new MyCalendarEvent();

		// The event is compared only when get returns a positive value, and evt holds the
		// calendar's current data.
		if (stdCal.get(eventId[0], evt) > 0) {

			// This query joins only the date table, because only the name, co-host and start are
			// needed to match the event.
			Cursor cursor = db
					.rawQuery(
							"SELECT session_name, kaisaibi_naibu, start_time, kyosaisha_name FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei WHERE pk_trn_session=?",
							new String[] { Integer.toString(pk_trn_session[0]) });
			cursor.moveToNext();
			// DBのセッション名から装飾文字列を排除して、プレーンテキストのセッション名にする。
			String SessionName_ = 
				Common.toPlainText(Common.toSessionNameWithKyosai(activity.getResources(),cursor.getString(0), cursor.getString(3)));
			Calendar cal = Common.stringToCalendar(String.format("%s %s", cursor.getString(1), cursor.getString(2)));
			cursor.close();

			// 'delete'をカレンダーeventと同時に実行する条件
			// 1. セッション名が一致する
			// 2. 開始日時が一致する
			// を満たした場合
			// また、カレンダーの登録時に付加したアイコン文字列は排除する
			final String KEY_STARTICON = "[" + activity.getString(R.string.icon_name) + "] ";
			String strKEY_STARTICONWithDelLFCD = evt.title_;
			if(strKEY_STARTICONWithDelLFCD.startsWith(KEY_STARTICON)){
				strKEY_STARTICONWithDelLFCD = strKEY_STARTICONWithDelLFCD.substring(KEY_STARTICON.length());
			}			
			// The event is deleted only when its title, minus the icon prefix, equals the plain
			// session name with the co-host and its start compares equal, so an event edited in
			// the calendar is left in place.
			if(SessionName_.equals(strKEY_STARTICONWithDelLFCD) && (0 == cal.compareTo(evt.dtstart_))){
				// カレンダーのイベントデータを削除する
				stdCal.delete(eventId[0]);
			}
		}
		// The link row is removed even when the event was missing or not deleted, so a later
		// addEvent will create a new event.
		db.delete("trn_session_event", "fk_trn_session=?",new String[] {Integer.toString(pk_trn_session[0])});
	}
}
