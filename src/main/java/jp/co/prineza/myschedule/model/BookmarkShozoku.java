/*
 * Stores bookmarked affiliation names in the trn_bookmark_shozoku SQLite table, where removing a
 * bookmark sets deleted=1 and keeps the row. Writes stamp last_modified with
 * Common.getCurrentDateTime(), while the lookup and the count consider only rows with deleted=0.
 * getJSONAllBookmark and setWebData move the whole table to and from JSON under the
 * affiliation_name key, settling conflicts by comparing last_modified strings. Only the Context
 * overload of isBookmarked opens and closes a database itself; every other method works on the one
 * passed in.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.dto.TrnBookmarkShozokuDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkShozoku {
	private static final String	TRN_BOOKMARK_SHOZOKU_TABLE		= "trn_bookmark_shozoku";
	private static final String	ROW_SHOZOKU_NAME				= "shozoku_name";
	private static final String	ROW_SHOZOKU_NAME2				= "shozoku_name2";
	private static final String	ROW_LAST_MODIFIED				= "last_modified";
	private static final String	ROW_DELETED						= "deleted";
	/**
	 * Returned by getShozokuCount when db is null or its query throws SQLiteException.
	 */
	private static final int			ERROR							= -1;

	/**
	 * A null context, a failure to open the database, or any exception in the lookup all yield
	 * false. The helper is closed only when a database was obtained.
	 */
	public static boolean isBookmarked(final String shozokuName, final Context context) {
		boolean result = false;
		if (context != null)
		{
			SQLiteDatabase db = null;
			final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
			try
			{
				db = helper.getReadableDatabase();
				result = isBookmarked(shozokuName, db);
			} catch (final Exception e)
			{
				// treat any failure as not bookmarked
			} finally
			{
				if (db != null)
				{
					helper.close();
				}
			}
		}
		return result;
	}

	// 「このデータはブックマークされていますか？」の戻り値はboolじゃまずいですか？ true:はい false:いいえ
	public static boolean isBookmarked(final String shozokuName, final SQLiteDatabase db) {
		// Never returned as is: the try body sets true or false, and an SQLiteException sets
		// false.
		boolean result = true;
		Cursor cursor = null;

		try {
			final String query = "SELECT COUNT(" + ROW_SHOZOKU_NAME + ") FROM " + TRN_BOOKMARK_SHOZOKU_TABLE + " WHERE " + ROW_SHOZOKU_NAME + "=? AND " + ROW_DELETED + "=0";
			final String[] args = {
				shozokuName
			};

			cursor = db.rawQuery(query, args);
			// The name is bound as a ? argument; a count of one or more live rows gives true, and
			// zero gives false.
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

	// もし無いようなら、レコード自体を挿入し、もしあれば、deleteされているかもしれないから、更新とする
	public static boolean setBookmark(final String shozokuName, final SQLiteDatabase db) {
		final ContentValues values = new ContentValues();

		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED, 0);

		final String where = ROW_SHOZOKU_NAME + "=?";
		final String[] whereArgs = {
			shozokuName
		};

		// Zero updated rows means the name was never stored, so an insert follows; otherwise the
		// update has already revived a soft-deleted row.
		final int count = db.update(TRN_BOOKMARK_SHOZOKU_TABLE, values, where, whereArgs);
		if (count == 0)
		{
			// The insert reuses the timestamp and deleted=0 already in values, adding the name and
			// an empty name2.
			values.put(ROW_SHOZOKU_NAME, shozokuName);
			values.put(ROW_SHOZOKU_NAME2, "");
			db.insert(TRN_BOOKMARK_SHOZOKU_TABLE, null, values);
		}

		return true;
	}

	// ブックマークを削除する
	public static boolean resetBookmark(final String shozokuName, final SQLiteDatabase db) {
		final ContentValues values = new ContentValues();

		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		// Marks the row removed but keeps it, so the export still reports the deletion with its
		// new timestamp; a name with no row changes nothing.
		values.put(ROW_DELETED, 1);

		final String where = ROW_SHOZOKU_NAME + "=?";
		final String[] whereArgs = {
			shozokuName
		};

		db.update(TRN_BOOKMARK_SHOZOKU_TABLE, values, where, whereArgs);
		
		return true;
	}

	// ブックマークカウントを所得する
	public static int getShozokuCount(final SQLiteDatabase db) {
		// Checked before any query. The result is ERROR for a null db or a failed query, and
		// otherwise 0 or more.
		if (db == null)
		{
			return ERROR;
		}

		Cursor cursor = null;
		int iResult = ERROR;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) from trn_bookmark_shozoku WHERE deleted=0", null);

			if (cursor.moveToFirst())
			{
				iResult = cursor.getInt(0);
			}
			else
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
	 * Exports all rows, soft-deleted ones included and sorted by affiliation name, with both
	 * strings passed through Common.unicodeEscape; an empty table gives an empty array, and a
	 * JSONException propagates after the cursor is closed.
	 */
	public static JSONArray getJSONAllBookmark(final SQLiteDatabase db) throws JSONException {
		Cursor cur = null;
		String[] columns;
		JSONArray arrayBookmark = new JSONArray();
		try
		{
			columns = new String[] { ROW_SHOZOKU_NAME, ROW_LAST_MODIFIED, ROW_DELETED };
			cur = db.query(TRN_BOOKMARK_SHOZOKU_TABLE, columns, null, null, null, null, ROW_SHOZOKU_NAME);
			while (cur.moveToNext())
			{
				final JSONObject bookmark = new JSONObject();
				bookmark.put("affiliation_name", Common.unicodeEscape(cur.getString(0))); // ROW_SHOZOKU_NAME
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
	 * Returns -1 for null arguments or at the first malformed element, leaving earlier elements
	 * already applied; returns 0 after the whole array is processed.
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
				final String name = jObj.getString("affiliation_name");
				final String lastModified = jObj.getString("last_modified");
				final int deleted = jObj.getInt("deleted");

				// The JSON has no second name, so shozoku_name2 is stored as an empty string on
				// insert.
				final TrnBookmarkShozokuDto wReq = new TrnBookmarkShozokuDto(name, "", lastModified, deleted);

				final String dbLModified = getRecordLastModified(db, name);

				// With no stored row the record is inserted. Otherwise compareTo decides: if the
				// stored string sorts before or equal to the incoming one, compareTo is 0 or less
				// and the row is updated; if it sorts after, the incoming record is ignored.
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

	private static void insertRecord(final SQLiteDatabase db, final TrnBookmarkShozokuDto record) {
		final ContentValues values = new ContentValues();

		values.put(ROW_SHOZOKU_NAME, record.getShozokuName());
		values.put(ROW_SHOZOKU_NAME2, record.getShozokuName2());
		values.put(ROW_LAST_MODIFIED, record.getLastModified());
		values.put(ROW_DELETED, record.getDeleted());

		db.insert(TRN_BOOKMARK_SHOZOKU_TABLE, null, values);
	}

	/**
	 * Updates only last_modified and deleted, leaving shozoku_name2 unchanged, and returns the
	 * number of rows hit, which setWebData does not use.
	 */
	private static int updateRecord(final SQLiteDatabase db, final TrnBookmarkShozokuDto record) {
		final ContentValues values = new ContentValues();

		values.put(ROW_LAST_MODIFIED, record.getLastModified());
		values.put(ROW_DELETED, record.getDeleted());

		final String whereClause = ROW_SHOZOKU_NAME + "=?";
		final String[] whereArgs = {
			record.getShozokuName()
		};

		return db.update(TRN_BOOKMARK_SHOZOKU_TABLE, values, whereClause, whereArgs);
	}

	// DBからlast_modifiedを取得
	private static String getRecordLastModified(final SQLiteDatabase db, final String shozokuName) 
	{
		// Yields the first matching row's last_modified regardless of its deleted flag, or null
		// when the name has no row, which signals an insert to setWebData.
		Cursor cur = null;
		String[] columns;
		String retValue = null;

		try
		{
			columns = new String[] { ROW_LAST_MODIFIED };
			cur = db.query(TRN_BOOKMARK_SHOZOKU_TABLE, columns, ROW_SHOZOKU_NAME + "=?", new String[] { shozokuName }, null, null, null);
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
