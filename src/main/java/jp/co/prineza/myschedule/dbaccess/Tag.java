/*
 * Maintains the trn_tag table, which links entries of four types to a tag name row through
 * fk_trn_tag_name. Removals are marked with a deleted flag and a last_modified stamp rather than
 * by dropping rows; deleteAllTagsExceptPerson is the exception. Person entries are keyed by name
 * with id 0, and the other types by id with an empty name; every lookup, insert and update
 * branches on that rule. Methods taking a Context open and close their own MySQLiteOpenHelper,
 * while methods taking a SQLiteDatabase use the caller's handle and leave it open. getJSONAllTag
 * exports rows as JSON with their tag name text, and setWebData merges such JSON back by comparing
 * last_modified strings, then soft-deletes the tags of deleted tag names.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.TrnTagDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag {

	/**
	 * Values stored in the type column; the isExist wrappers pass the same numbers as the literals
	 * 1 to 4.
	 */
	public static final int TYPE_SESSION = 1;
	public static final int TYPE_ENDAI = 2;
	public static final int TYPE_PERSON = 3;
	public static final int TYPE_EXHIBITOR = 4;

	/**
	 * Name stored for every non-person row, and passed wherever a person name plays no part in the
	 * key.
	 */
	private static final String NONE = "";
	/**
	 * Values of the deleted column: 1 marks a soft-deleted row, 0 a live one.
	 */
	private static final int DELETE = 1;
	private static final int NOT_DELETE = 0;
	/**
	 * Status codes. ERROR equals -1, the value SQLiteDatabase.insert returns on failure, so
	 * insertTag compares the insert result with it directly.
	 */
	private static final int OK = 0;
	private static final int ERROR = -1;

	static final String TRN_TAG_TABLE = "trn_tag";
	static final String ROW_ID = "id";
	static final String ROW_TYPE = "type";
	static final String ROW_FK_TRN_TAG_NAME = "fk_trn_tag_name";
	private static final String ROW_NAME = "name";
	private static final String ROW_LAST_MODIFIED = "last_modified";
	private static final String ROW_DELETED = "deleted";

	/**
	 * Soft-deletes every row for the tag name, including rows already deleted, so their
	 * last_modified is refreshed too. A null database makes this a no-op.
	 */
	public static void deleteAllTags(SQLiteDatabase db , int tagNameId) {
		if (db == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED, DELETE);
		String deleteWhereStr = ROW_FK_TRN_TAG_NAME + " = ?";
		String[] deleteWhereArgs = new String[] { Integer.toString(tagNameId) };
		db.update(TRN_TAG_TABLE, values, deleteWhereStr, deleteWhereArgs);
	}

	/**
	 * The insert wrappers return OK or ERROR from insertTag, and each opens its own connection. A
	 * person is identified only by name, so 0 is passed as the id.
	 */
	public static int insertSessionTag(Context context, int id, int tagNameId) {
		return insertTag(context, id, TYPE_SESSION, NONE, tagNameId);
	}

	public static int insertEndaiTag(Context context, int id, int tagNameId) {
		return insertTag(context, id, TYPE_ENDAI, NONE, tagNameId);
	}

	public static int insertPersonTag(Context context, String name, int tagNameId) {
		return insertTag(context, 0, TYPE_PERSON, name, tagNameId);
	}

	public static int insertExhibitorTag(Context context, int id, int tagNameId) {
		return insertTag(context, id, TYPE_EXHIBITOR, NONE, tagNameId);
	}

	/**
	 * The delete wrappers swallow SQLite errors, so a failure is silent. Only live rows that match
	 * the key are marked.
	 */
	public static void deleteSessionTag(Context context, int id, int tagNameId) {
		deleteTag(context, id, TYPE_SESSION, NONE, tagNameId);
	}

	public static void deleteEndaiTag(Context context, int id, int tagNameId) {
		deleteTag(context, id, TYPE_ENDAI, NONE, tagNameId);
	}

	public static void deletePersonTag(Context context, String name, int tagNameId) {
		deleteTag(context, 0, TYPE_PERSON, name, tagNameId);
	}

	public static void deleteExhibitorTag(Context context, int id, int tagNameId) {
		deleteTag(context, id, TYPE_EXHIBITOR, NONE, tagNameId);
	}

	/**
	 * The existence checks look across all tag names, not one, and turn an SQLiteException into
	 * false.
	 */
	public static boolean isExistEndaiTag(Context context, int id) {
		boolean isExist = false;
		try {
			isExist = isExistTag(context, id, 2, NONE);
		} catch (SQLiteException e) {
		}
		return isExist;
	}

	public static boolean isExistSessionTag(Context context, int id) {
		boolean isExist = false;
		try {
			isExist = isExistTag(context, id, 1, NONE);
		} catch (SQLiteException e) {
		}
		return isExist;
	}

	public static boolean isExistPersonTag(Context context, String name) {
		boolean isExist = false;
		try {
			isExist = isExistTag(context, 0, 3, name);
		} catch (SQLiteException e) {
		}
		return isExist;
	}

	public static boolean isExistExhibitorTag(Context context, int id) {
		boolean isExist = false;
		try {
			isExist = isExistTag(context, id, 4, NONE);
		} catch (SQLiteException e) {
		}
		return isExist;
	}

	/**
	 * Counts only live rows of one type under the tag name. A null database gives ERROR (-1), and
	 * an SQLiteException from the query is not caught here.
	 */
	public static int getTaggedSessionCount(SQLiteDatabase db, int tagNameId) {
		return (db == null) ? ERROR : getTaggedTypeCount(db, TYPE_SESSION, tagNameId);
	}

	public static int getTaggedEndaiCount(SQLiteDatabase db, int tagNameId) {
		return (db == null) ? ERROR : getTaggedTypeCount(db, TYPE_ENDAI, tagNameId);
	}

	public static int getTaggedPersonCount(SQLiteDatabase db, int tagNameId) {
		return (db == null) ? ERROR : getTaggedTypeCount(db, TYPE_PERSON, tagNameId);
	}

	public static int getTaggedExhibitorCount(SQLiteDatabase db, int tagNameId) {
		return (db == null) ? ERROR : getTaggedTypeCount(db, TYPE_EXHIBITOR, tagNameId);
	}

	/**
	 * Writes each DTO through the revive-or-insert path without stamping the tag name's
	 * last_modified. It stops at the first failed insert, leaving earlier rows written; an empty
	 * list returns OK.
	 */
	public static int setAllTags(SQLiteDatabase db, int tagNameId, List<TrnTagDto> tag) {
		if (db == null) {
			return ERROR;
		}

		int ret = OK;
		for (TrnTagDto trnTag : tag) {
			ret = insertTag(db, trnTag.getId(), trnTag.getType(), trnTag.getName(), tagNameId, false);
			if (ret == ERROR) {
				ret = ERROR;
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns null for a null database; otherwise returns only live rows, each DTO with an empty
	 * last-modified and deleted set to false. Any exception silently ends reading, so the list may
	 * hold only the rows read before it.
	 */
	public static List<TrnTagDto> getAllTags(SQLiteDatabase db, int tagNameId) {

		if (db == null) {
			return null;
		}

		Cursor cur = null;
		List<TrnTagDto> list = new ArrayList<TrnTagDto>();

		try {
			String[] columns = { ROW_ID, ROW_TYPE, ROW_NAME, ROW_FK_TRN_TAG_NAME };
			String WHERE = ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=?";
			String[] args = { Integer.toString(tagNameId), Integer.toString(0) };

			cur = db.query(TRN_TAG_TABLE, columns, WHERE, args, null, null, null, null);
			while (cur.moveToNext()) {
				TrnTagDto tag = new TrnTagDto(cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getInt(3), NONE, false);
				list.add(tag);
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}

		return list;
	}

	/**
	 * The helper is closed only once a database has been obtained, and an SQLiteException from
	 * opening or writing becomes ERROR. Passing true makes a successful write also stamp the tag
	 * name through TagName.updateLastModified.
	 */
	private static int insertTag(Context context, int id, int type, String name, int tagNameId) {

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;

		int ret = OK;
		try {
			db = helper.getWritableDatabase();
			ret = insertTag(db, id, type, name, tagNameId, true);
		} catch (SQLiteException e) {
			ret = ERROR;
		} finally {
			if (db != null) {
				helper.close();
			}
		}
		return ret;
	}

	/**
	 * First tries to revive a soft-deleted row with the same key by clearing its flag and stamping
	 * the time. The update matches only deleted rows, so when it changes nothing, including when a
	 * live match already exists, a new row is inserted with the same stamp and flag. Example:
	 * re-tagging session 5 under tag name 2 after an untag flips the old row back to live. On
	 * first tagging the update count is 0, so the row (type 1, id 5, name empty, fk 2) is added.
	 */
	private static int insertTag(SQLiteDatabase db, int id, int type, String name, int tagNameId, boolean isUpdateTagNameModified) {

		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED, NOT_DELETE);

		String WHERE;
		String[] args;
		int row_count;
		String typeStr = Integer.toString(type);
		String tagNameStr = Integer.toString(tagNameId);
		String delStr = Integer.toString(DELETE);

		if (type == TYPE_PERSON) {
			WHERE = ROW_TYPE + "=? AND " + ROW_NAME + "=? AND " + ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=?";
			args = new String[] { typeStr, name, tagNameStr, delStr };
			row_count = db.update(TRN_TAG_TABLE, values, WHERE, args);
		} else {
			WHERE = ROW_TYPE + "=? AND " + ROW_ID + "=? AND " + ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=?";
			args = new String[] { typeStr, Integer.toString(id), tagNameStr, delStr };
			row_count = db.update(TRN_TAG_TABLE, values, WHERE, args);
		}

		if (row_count == 0) {
			// Tagデータがまだ存在してないので新規追加
			values.put(ROW_TYPE, type);
			values.put(ROW_FK_TRN_TAG_NAME, tagNameId);
			// Person rows store id 0 and their name; other rows store their id and an empty name.
			// This is the key form that every lookup here expects.
			if (type == TYPE_PERSON) {
				values.put(ROW_ID, 0);
				values.put(ROW_NAME, name);
			} else {
				values.put(ROW_ID, id);
				values.put(ROW_NAME, NONE);
			}
			// On failure the tag name stamp below is skipped and ERROR is returned.
			if (db.insert(TRN_TAG_TABLE, null, values) == ERROR) {
				return ERROR;
			}
		}

		if (isUpdateTagNameModified) {
			TagName.updateLastModified(db, tagNameId);
		}

		return OK;
	}

	/**
	 * Mirrors the revive step: it matches only live rows and sets their deleted flag with a new
	 * stamp, but the tag name row is not stamped. The helper is closed only when a database was
	 * opened.
	 */
	private static void deleteTag(Context context, int id, int type, String name, int tagNameId) {

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
			values.put(ROW_DELETED, DELETE);

			String WHERE;
			String[] args;
			String typeStr = Integer.toString(type);
			String tagNameStr = Integer.toString(tagNameId);
			String delStr = Integer.toString(NOT_DELETE);

			if (type == TYPE_PERSON) {
				WHERE = ROW_TYPE + "=? AND " + ROW_NAME + "=? AND " + ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=?";
				args = new String[] { typeStr, name, tagNameStr, delStr };
				db.update(TRN_TAG_TABLE, values, WHERE, args);
			} else {
				WHERE = ROW_TYPE + "=? AND " + ROW_ID + "=? AND " + ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=?";
				args = new String[] { typeStr, Integer.toString(id), tagNameStr, delStr };
				db.update(TRN_TAG_TABLE, values, WHERE, args);
			}
		} catch (SQLiteException e) {

		} finally {
			if (db != null) {
				helper.close();
			}
		}
	}

	/**
	 * Counts live rows by type and id, or by type and name for a person, with no tag name filter,
	 * so a tag under any tag name counts. An SQLiteException propagates to the wrapper after the
	 * cursor and helper are closed in finally, and an empty cursor falls through to false.
	 */
	private static boolean isExistTag(Context context, int id, int type, String name) throws SQLiteException {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cur = null;

		String SQL;
		String[] args;
		String typeStr = Integer.toString(type);
		String delStr = Integer.toString(NOT_DELETE);

		try {
			db = helper.getReadableDatabase();
			if (type == TYPE_PERSON) {
				SQL = "SELECT COUNT(*) FROM " + TRN_TAG_TABLE + " WHERE " + ROW_TYPE + "=? AND " + ROW_NAME + "=? AND "
						+ ROW_DELETED + "=?";
				args = new String[] { typeStr, name, delStr };
			} else {
				SQL = "SELECT COUNT(*) FROM " + TRN_TAG_TABLE + " WHERE " + ROW_ID + "=? AND " + ROW_TYPE + "=? AND "
						+ ROW_DELETED + "=?";
				args = new String[] { Integer.toString(id), typeStr, delStr };
			}
			cur = db.rawQuery(SQL, args);
			if (cur.moveToFirst()) {
				return (cur.getInt(0) != 0) ? true : false;
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				helper.close();
			}
		}
		return false;
	}

	/**
	 * Returns the COUNT(*) value; the fallback 0 applies only if the cursor has no row. The
	 * caller's database stays open, and only the cursor is closed.
	 */
	private static int getTaggedTypeCount(SQLiteDatabase db, int type, int tagNameId) throws SQLiteException {

		Cursor cur = null;
		String typeStr = Integer.toString(type);
		String tagNameStr = Integer.toString(tagNameId);
		String delStr = Integer.toString(NOT_DELETE);
		String SQL = "SELECT COUNT(*) FROM " + TRN_TAG_TABLE + " WHERE " + ROW_TYPE + "=? AND " + ROW_FK_TRN_TAG_NAME
				+ "=? AND " + ROW_DELETED + "=?";
		String[] args = { typeStr, tagNameStr, delStr };

		try {
			cur = db.rawQuery(SQL, args);
			if (cur.moveToFirst()) {
				return cur.getInt(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return 0;
	}

	/**
	 * Inserts by position with no column list, so the table's column order must be type, id, name,
	 * fk_trn_tag_name, last_modified, deleted. Every value is bound as a string. Person records in
	 * the list are skipped, and deleted records are written with flag 1. The statement is closed
	 * even if an insert throws.
	 */
	public static void insertAllTagsExceptPerson(SQLiteDatabase db, List<TrnTagDto> tag) {
		if ((db == null) || (tag == null)) {
			return;
		}
		String sql = "INSERT INTO trn_tag values(?,?,?,?,?,?)";
		SQLiteStatement sqlStat = db.compileStatement(sql);
		final String DEL_STRING = Integer.toString(1);
		final String NOT_DEL_STRING = Integer.toString(0);
		int type;

		try {
		for (TrnTagDto record : tag) {

			// Personタグは除外する。
			if ((type = record.getType()) != TYPE_PERSON) {
				sqlStat.bindString(1, Integer.toString(type));
				sqlStat.bindString(2, Integer.toString(record.getId()));
				sqlStat.bindString(3, record.getName());
				sqlStat.bindString(4, Integer.toString(record.getFkTrnTagName()));
				sqlStat.bindString(5, record.getLastModDate());
				sqlStat.bindString(6, record.isDeleted() ? DEL_STRING : NOT_DEL_STRING);
				sqlStat.executeInsert();
			}
		}
		} finally {
			sqlStat.close();
		}
	}

	/**
	 * Physically removes every non-person row, live or deleted, and leaves person rows in place.
	 */
	public static void deleteAllTagsExceptPerson(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		String deleteWhereStr = ROW_TYPE + "!=?";
		String deleteWhereArgs[] = { Integer.toString(TYPE_PERSON) };
		db.delete(TRN_TAG_TABLE, deleteWhereStr, deleteWhereArgs);
	}

	/**
	 * Finds tag name keys that still have live tags but no live trn_tag_name row, either missing
	 * or flagged deleted. It soft-deletes all tags under each key via setDeleted, which leaves
	 * last_modified unchanged. Rows are updated while the cursor over the distinct keys is still
	 * open.
	 */
	public static void cleanNotTaggedData(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		Cursor cur = null;

		try {
			String SQL = "SELECT DISTINCT tt." + ROW_FK_TRN_TAG_NAME + " FROM " + TRN_TAG_TABLE + " AS tt "
					+ "WHERE NOT EXISTS(SELECT * FROM trn_tag_name AS tn WHERE tt."
					+ ROW_FK_TRN_TAG_NAME + "=tn.pk_trn_tag_name AND tn.deleted"
					+ "=0) AND tt." + ROW_DELETED + "=0";
			cur = db.rawQuery(SQL, null);
			while (cur.moveToNext()) {
				setDeleted(db, cur.getInt(0));
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
	}

	/**
	 * Unlike getAllTags, this reads deleted rows too and keeps their last_modified and flag. Name
	 * is left empty because person rows are excluded. The database must not be null.
	 */
	public static List<TrnTagDto> readAllTagsExceptPerson(SQLiteDatabase db) {
		Cursor cur = null;
		List<TrnTagDto> list = new ArrayList<TrnTagDto>();

		try {
			String[] columns = { ROW_ID, ROW_TYPE, ROW_FK_TRN_TAG_NAME, ROW_LAST_MODIFIED, ROW_DELETED };
			String WHERE = ROW_TYPE + "!=?";
			String[] args = { Integer.toString(TYPE_PERSON) };

			cur = db.query(TRN_TAG_TABLE, columns, WHERE, args, null, null, null);
			while (cur.moveToNext()) {
				TrnTagDto dto = new TrnTagDto(cur.getInt(0), cur.getInt(1), NONE, cur.getInt(2), cur.getString(3),
						(cur.getInt(4) == 1) ? true : false);
				list.add(dto);
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return list;
	}

	/**
	 * Flags every row of the tag name as deleted without touching last_modified.
	 */
	private static void setDeleted(SQLiteDatabase db, int tagNameId) {
		ContentValues values = new ContentValues();
		values.put(ROW_DELETED, DELETE);
		String WHERE = ROW_FK_TRN_TAG_NAME + " = ?";
		String[] args = { Integer.toString(tagNameId) };
		db.update(TRN_TAG_TABLE, values, WHERE, args);
	}

	/**
	 * Exports every row, deleted ones included, joined to its tag name and ordered by tag name
	 * text; the inner join drops rows whose fk has no trn_tag_name row. The JSON id carries the
	 * name column for person rows and the id column otherwise. For example, session id 5 goes out
	 * as id "5", while a person goes out as the person's name.
	 */
	public static JSONArray getJSONAllTag(SQLiteDatabase db) throws JSONException {
		JSONArray jArray = new JSONArray();
		Cursor cur = null;

		try {
			String SQL = "SELECT ttn.tag_name, tt.type, tt.id, tt.name, tt.last_modified, tt.deleted " + "FROM "
					+ TRN_TAG_TABLE + " AS tt " + "INNER JOIN trn_tag_name AS ttn " + "ON tt.fk_trn_tag_name=ttn.pk_trn_tag_name "
					+ "ORDER BY ttn.tag_name";
			cur = db.rawQuery(SQL, null);
			while (cur.moveToNext()) {
				JSONObject jObj = new JSONObject();
				// Text values pass through Common.unicodeEscape, while type and deleted stay
				// numbers.
				jObj.put("tag_name", Common.unicodeEscape(cur.getString(0)));
				int type = cur.getInt(1);
				jObj.put("type", type);
				jObj.put("id", Common.unicodeEscape(cur.getString((type == TYPE_PERSON) ? 3 : 2)));
				jObj.put("last_modified", Common.unicodeEscape(cur.getString(4)));
				jObj.put("deleted", cur.getInt(5));
				jArray.put(jObj);
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return jArray;
	}

	/**
	 * Merges exported rows into the local table, keyed by tag name text rather than the remote fk.
	 * For each record whose tag name exists locally, a missing row is inserted as received. An
	 * existing row takes the remote last_modified and deleted flag when the local stamp sorts
	 * before or equal to the remote one. A JSONException stops the loop and returns ERROR without
	 * running the final cleanup.
	 */
	public static int setWebData(SQLiteDatabase db, JSONArray jAryTrnTag) {
		if ((db == null) || (jAryTrnTag == null)) {
			return ERROR;
		}

		try {
			int len = jAryTrnTag.length();
			for (int i = 0; i < len; i++) {
				JSONObject jObj = jAryTrnTag.getJSONObject(i);
				String tagName = jObj.getString("tag_name");
				int fkTrnTag = TagName.getTagNameRecordId(db, tagName);

				// ローカル側にタグ名が存在しないケースは無視
				if ((fkTrnTag == Integer.MAX_VALUE) || (fkTrnTag == ERROR)) {
					continue;
				}

				int type = jObj.getInt("type");
				String webId = jObj.getString("id");

				int id = 0;

				// Reverses the export's id packing. For non-person rows the id is parsed back to
				// an int and the name is empty; for person rows the string stays as the name and
				// id is 0.
				if (type != TYPE_PERSON) {
					id = Integer.parseInt(webId);
					webId = NONE;
				}

				String lastModified = jObj.getString("last_modified");
				int deleted = jObj.getInt("deleted");

				TrnTagDto webRecord = new TrnTagDto(id, type, webId, fkTrnTag, lastModified,
						(deleted == 1 ? true : false));

				String dbLModified = getRecordLastModified(db, type, id, webId, fkTrnTag);

				if (dbLModified == null) {
					insertRecord(db, webRecord);
				} else {
					// This is a plain string comparison, so the merge relies on both stamps
					// sharing a format that sorts in time order. Equal stamps let the remote
					// record win, and a later local stamp keeps the local row.
					if (dbLModified.compareTo(lastModified) <= 0) {
						updateRecord(db, webRecord);
					}
				}
			}
			// Runs after the merge so that tags arriving live under a tag name already flagged
			// deleted are flagged too.
			cleanDeleteTaggedData(db);

		} catch (JSONException e) {
			return ERROR;
		}

		return OK;
	}

	/**
	 * Copies the record as is, keeping its last_modified and deleted flag rather than stamping the
	 * current time.
	 */
	private static void insertRecord(SQLiteDatabase db, TrnTagDto record) {
		ContentValues values = new ContentValues();
		values.put(ROW_TYPE, record.getType());
		values.put(ROW_ID, record.getId());
		values.put(ROW_NAME, record.getName());
		values.put(ROW_FK_TRN_TAG_NAME, record.getFkTrnTagName());
		values.put(ROW_LAST_MODIFIED, record.getLastModDate());
		values.put(ROW_DELETED, (record.isDeleted()) ? 1 : 0);
		db.insert(TRN_TAG_TABLE, null, values);
	}

	/**
	 * Matches by the same key as getRecordLastModified, whether or not the row is deleted, and
	 * overwrites only the stamp and flag. Returns the number of rows changed.
	 */
	private static int updateRecord(SQLiteDatabase db, TrnTagDto record) {
		ContentValues values = new ContentValues();
		int type = record.getType();
		String WHERE;
		String[] whereArgs;

		if (type == TYPE_PERSON) {
			WHERE = ROW_TYPE + "=? AND " + ROW_NAME + "=? AND " + ROW_FK_TRN_TAG_NAME + "=?";
			whereArgs = new String[] { Integer.toString(type), record.getName(), Integer.toString(record.getFkTrnTagName()) };
		} else {
			WHERE = ROW_TYPE + "=? AND " + ROW_ID + "=? AND " + ROW_FK_TRN_TAG_NAME + "=?";
			whereArgs = new String[] { Integer.toString(type), Integer.toString(record.getId()),
					Integer.toString(record.getFkTrnTagName()) };
		}

		values.put(ROW_LAST_MODIFIED, record.getLastModDate());
		values.put(ROW_DELETED, record.isDeleted() ? 1 : 0);

		return db.update(TRN_TAG_TABLE, values, WHERE, whereArgs);
	}

	/**
	 * Returns the stamp of the first row matching the key, deleted or not, or null when none
	 * exists; setWebData treats null as a signal to insert.
	 */
	private static String getRecordLastModified(SQLiteDatabase db, int type, int id, String name, int tagNameId) {

		String result = null;
		Cursor cur = null;

		try {
			String[] columns = { ROW_LAST_MODIFIED };
			String WHERE;
			String typeStr = Integer.toString(type);
			String tagName = Integer.toString(tagNameId);
			String[] whereArgs;
			if (type == TYPE_PERSON) {
				WHERE = ROW_TYPE + "=? AND " + ROW_NAME + "=? AND " + ROW_FK_TRN_TAG_NAME + "=?";
				whereArgs = new String[] { typeStr, name, tagName };
			} else {
				WHERE = ROW_TYPE + "=? AND " + ROW_ID + "=? AND " + ROW_FK_TRN_TAG_NAME + "=?";
				whereArgs = new String[] { typeStr, Integer.toString(id), tagName };
			}
			cur = db.query(TRN_TAG_TABLE, columns, WHERE, whereArgs, null, null, null);
			if (cur.moveToFirst()) {
				result = cur.getString(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return result;
	}

	/**
	 * For each tag name flagged deleted that still has live tags, flags those tags deleted. It
	 * copies the tag name's last_modified onto them rather than the current time.
	 */
	private static void cleanDeleteTaggedData(SQLiteDatabase db) {
		if (db == null) {
			return;
		}

		Cursor cur = null;
		try {
			String SQL = "SELECT DISTINCT tt.fk_trn_tag_name, tn.last_modified " + "FROM " + TRN_TAG_TABLE + " AS tt "
					+ "INNER JOIN trn_tag_name AS tn " + "ON tt.fk_trn_tag_name=tn.pk_trn_tag_name AND tt." + ROW_DELETED
					+ "=0 AND tn.deleted=1";
			cur = db.rawQuery(SQL, null);

			while (cur.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put(ROW_LAST_MODIFIED, cur.getString(1));
				values.put(ROW_DELETED, DELETE);
				String whereStr = ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=0";
				String[] whereArgs = { cur.getString(0) };
				db.update(TRN_TAG_TABLE, values, whereStr, whereArgs);
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
	}
}
