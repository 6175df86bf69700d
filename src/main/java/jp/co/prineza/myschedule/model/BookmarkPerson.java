/*
 * Keeps bookmarked person names in the trn_bookmark_sikai_chosha SQLite table, where removing a
 * bookmark sets deleted=1 instead of dropping the row, so a later bookmark revives that row.
 * setBookmark and resetBookmark stamp last_modified with Common.getCurrentDateTime() and set the
 * flag, while isBookmarked and getPersonCount see only rows with deleted=0. getJSONAllBookmark
 * exports every row, flagged or not, and setWebData merges such JSON back by comparing
 * last_modified strings. Every method is static and uses a database the caller passes in.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.dto.TrnBookmarkSikaiChoshaDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkPerson {
	private static final String	TRN_BOOKMARK_SIKAI_CHOSHA_TABLE	= "trn_bookmark_sikai_chosha";
	private static final String	ROW_NAME						= "name";
	private static final String	ROW_NAME2						= "name2";
	private static final String	ROW_LAST_MODIFIED				= "last_modified";
	private static final String	ROW_DELETED						= "deleted";

	private static final int							ERROR							= -1;

	/**
	 * 「このデータはブックマークされていますか？」の戻り値はboolじゃまずいですか？ true:はい false:いいえ
	 * 
	 * @param name
	 *            個人名
	 * @param db
	 * @return Result bookmark status
	 */
	public static boolean isBookmarked(final String name, final SQLiteDatabase db) {
		boolean result = true;
		Cursor cursor = null;

		try {
			final String query = "SELECT COUNT(" + ROW_NAME + ") FROM " + TRN_BOOKMARK_SIKAI_CHOSHA_TABLE + " WHERE " + ROW_NAME + "=? AND " + ROW_DELETED + "=0";
			final String[] args = {
				name
			};

			cursor = db.rawQuery(query, args);
			// A COUNT query yields a single row, so any live match gives true: two live rows with
			// the same name still give true, and zero gives false.
			if (cursor.moveToFirst() && (0 < cursor.getInt(0)))
			{
				result = true;
			}
			else
			{
				result = false;
			}
		} catch (final SQLiteException e) {
			result = false;
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 「もし無いようなら、レコード自体を挿入し、もしあれば、deleteされているかもしれないから、更新とする」
	 * 
	 * @param name
	 * @param db
	 * @return Result bookmark status
	 */
	public static boolean setBookmark(final String name, final SQLiteDatabase db) {

		final ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED, 0);

		final String where = ROW_NAME + "=?";
		final String[] whereArgs = {
			name
		};

		// The update runs first and clears the flag on every row with this name, live or
		// soft-deleted; its affected-row count decides whether an insert is needed.
		final int count = db.update(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, values, where, whereArgs);

		if (count == 0)
		{
			// Reached only when no row has the name; the same values, with the name and an empty
			// name2 added, become the new row, so it carries the same timestamp and deleted=0.
			values.put(ROW_NAME, name);
			values.put(ROW_NAME2, "");
			db.insert(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, null, values);
		}

		return true;
	}

	/**
	 * Delete bookmarked person
	 * 
	 * @param name
	 * @param db
	 * @return Result of deleting bookmark
	 */
	public static boolean resetBookmark(final String name, final SQLiteDatabase db) {

		final ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		// Soft delete: the row stays with deleted=1 and a fresh timestamp, so the removal still
		// shows in the JSON export; a name with no row changes nothing, yet true is returned.
		values.put(ROW_DELETED, 1);

		final String where = ROW_NAME + "=?";
		final String[] whereArgs = {
			name
		};

		db.update(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, values, where, whereArgs);
		return true;
	}

	/**
	 * ブックマークされている人物の数を取得する
	 * 
	 * @param db
	 *            NULLチェックの必要有り。
	 * @return the number of bookmark items, or ERROR if db is null or the query fails.
	 */
	public static int getPersonCount(final SQLiteDatabase db) {
		if (db == null)
		{
			return ERROR;
		}
		Cursor cursor = null;

		int iResult = ERROR;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) from trn_bookmark_sikai_chosha WHERE deleted=0", null);

			if (cursor.moveToFirst()) {
				iResult = cursor.getInt(0);
			} else
			{
				iResult = 0;
			}
		} catch (final SQLiteException e) {
			iResult = ERROR;
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return iResult;
	}

	/**
	 * Lists all rows, soft-deleted ones included and ordered by name, as objects keyed
	 * person_name, last_modified and deleted, with both strings passed through
	 * Common.unicodeEscape; an empty table gives an empty array, and a JSONException propagates
	 * after the cursor is closed.
	 */
	public static JSONArray getJSONAllBookmark(final SQLiteDatabase db) throws JSONException {
		Cursor cur = null;
		String[] columns;
		JSONArray arrayBookmark = new JSONArray();
		try
		{
			/* *** trn_bookmark_sikai_chosha *** */
			columns = new String[] { ROW_NAME, ROW_LAST_MODIFIED, ROW_DELETED };
			cur = db.query(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, columns, null, null, null, null, ROW_NAME);
			while (cur.moveToNext())
			{
				final JSONObject bookmark = new JSONObject();
				bookmark.put("person_name", Common.unicodeEscape(cur.getString(0))); // ROW_NAME
				bookmark.put("last_modified", Common.unicodeEscape(cur.getString(1))); // ROW_LAST_MODIFIED
				bookmark.put("deleted", cur.getInt(2)); // ROW_DELETED
				arrayBookmark.put(bookmark);
			}
		} finally
		{
			if (null != cur)
			{
				cur.close();
			}
		}
		return arrayBookmark;
	}

	/**
	 * Returns -1 for a null db or array, or at the first element that lacks a key or has a wrong
	 * type; elements before it stay written, since no transaction wraps the loop. Returns 0 once
	 * all are processed.
	 */
	public static int setWebData(final SQLiteDatabase db, final JSONArray array) {

		if ((db == null) || (array == null))
		{
			return -1;
		}

		final int iMax = array.length();
		for (int i = 0; i < iMax; i++)
		{
			try {
				final JSONObject jObj = array.getJSONObject(i);
				final String name = jObj.getString("person_name");
				final String lastModified = jObj.getString("last_modified");
				final int deleted = jObj.getInt("deleted");
				// Incoming records carry no name2, so an empty string is stored when the record is
				// inserted.
				final TrnBookmarkSikaiChoshaDto wReq = new TrnBookmarkSikaiChoshaDto(name, "", lastModified, deleted);
				final String dbLModified = getRecordLastModified(db, name);
				// Null means no row exists for the name, so the record is inserted. Otherwise
				// String.compareTo orders the two timestamps character by character: a stored
				// value that sorts before or equal to the incoming one is overwritten, and a later
				// stored value makes this record be skipped.
				if (dbLModified == null)
				{
					// not exists; insert
					insertRecord(db, wReq);
				} else if (0 >= dbLModified.compareTo(lastModified))
				{
					// 更新日時が更新リクエストのlast_modifiedよりも過去
					// update
					updateRecord(db, wReq);
				}
			} catch (final JSONException e) {
				return -1;
			}
		}
		return 0;
	}

	private static void insertRecord(final SQLiteDatabase db, final TrnBookmarkSikaiChoshaDto record) {
		final ContentValues values = new ContentValues();

		values.put(ROW_NAME, record.getName());
		values.put(ROW_NAME2, record.getName2());
		values.put(ROW_LAST_MODIFIED, record.getLastModified());
		values.put(ROW_DELETED, record.getDeleted());

		db.insert(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, null, values);
	}

	/**
	 * Changes only last_modified and deleted on every row with the name, leaving name2 as stored;
	 * setWebData ignores the affected count returned here.
	 */
	private static int updateRecord(final SQLiteDatabase db, final TrnBookmarkSikaiChoshaDto record) {
		final ContentValues values = new ContentValues();

		values.put(ROW_LAST_MODIFIED, record.getLastModified());
		values.put(ROW_DELETED, record.getDeleted());

		final String whereClause = ROW_NAME + "=?";
		final String[] whereArgs = new String[1];
		whereArgs[0] = record.getName();

		return db.update(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, values, whereClause, whereArgs);
	}

	/**
	 * Returns last_modified of the first row for the name whatever its deleted flag, or null when
	 * there is none, which setWebData takes as absent.
	 */
	private static String getRecordLastModified(final SQLiteDatabase db, final String personName) {
		Cursor cur = null;
		String[] columns;
		String retValue = null;

		try
		{
			columns = new String[] { ROW_LAST_MODIFIED };
			cur = db.query(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, columns, ROW_NAME + "=?", new String[] { personName }, null, null, null);
			if (cur.moveToFirst())
			{
				retValue = cur.getString(0);
			}
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
		return retValue;
	}
}
