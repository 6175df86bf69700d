/*
 * Keeps bookmarks for exhibits, facilities and fields in trn_bookmark_other, one row per type and
 * id, with a deleted flag and a last_modified text stamp. Unbookmarking sets deleted to 1 and
 * keeps the row, so exports still carry the removal. Rows go out as JSON arrays per type, and
 * setWebData merges incoming arrays by comparing last_modified strings. Whole-table read, delete
 * and insert methods support bulk replacement. A few helpers also look up trn_personal_schedule
 * rows by exhibitor.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.TrnBookmarkOtherDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示企業・施設・分野のブックマーク操作の管理クラス
 *
 */
public class BookmarkOther {
	/**
	 * Returned by the count methods and by setWebData on failure; counts are never negative, so -1
	 * cannot be mistaken for one.
	 */
	private static final int ERROR = -1;

	private static final String TRN_BOOKMARK_OTHER_TABLE = "trn_bookmark_other";
	private static final String ROW_TYPE = "type";
	private static final String ROW_ID = "id";
	private static final String ROW_LAST_MODIFIED = "last_modified";
	private static final String ROW_DELETED = "deleted";

	//ブックマーク種別　1:展示　2:施設　3:分野
	public static final int TYPE_TENJI =  1;
	public static final int TYPE_SHISETU = 2;
	public static final int TYPE_BUNYA = 3;
	//===============================================================================
	// NAME			    : isBookmarked
	// PARAM			: int type		分野or施設or展示
	//                    int id		id
	//                    SQLiteDatabase db
	// RETURN           : boolean true:ブックマーク済み
	// COMMENT         : ブックマークされたかどうかをチェックする
	//===============================================================================
	public static boolean isBookmarked(int type,int id,SQLiteDatabase db)
	{
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM trn_bookmark_other WHERE type = ? AND id = ? AND deleted=0",
					new String[] { Integer.toString(type), Integer.toString(id) });

			// Only rows with deleted=0 count, so a soft-deleted row reads as not bookmarked; a
			// SQLiteException is also reported as false.
			return (cursor.moveToFirst() && cursor.getInt(0) > 0) ? true : false;

		} catch(SQLiteException e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	//===============================================================================
	// NAME			    : updateBookmark
	// PARAM			: int type		分野or施設or展示
	//                    int id		id
	//                    SQLiteDatabase db
	// RETURN           : boolean ブックマークを設定 or 解除に成功
	// COMMENT         : ブックマーク状態を更新する
	//===============================================================================
	public static boolean updateBookmark(int type,int id,SQLiteDatabase db)
	{
		String[] whereArgs = {Integer.toString(type),Integer.toString(id)};

		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		// Toggles the bookmark: a live row is soft-deleted, and otherwise an existing deleted row
		// is revived by the update. Only when no row matched is a new one inserted. For example,
		// the first call for (1, 42) inserts a row with deleted=0, the second sets deleted to 1,
		// and the third revives the row without inserting.
		if (isBookmarked(type,id,db)){
			values.put(ROW_DELETED, 1);
			db.update(TRN_BOOKMARK_OTHER_TABLE, values, ROW_TYPE + "=?" + " AND " + ROW_ID + "=?", whereArgs);
		}
		else {
			values.put(ROW_DELETED, 0);
			int count = db.update(TRN_BOOKMARK_OTHER_TABLE, values, ROW_TYPE + "=?" + " AND " + ROW_ID + "=?", whereArgs);
			if(count == 0)
			{
				//コンテンツバリューの設定
				values.put(ROW_TYPE, type);
				values.put("id", id);
				db.insert(TRN_BOOKMARK_OTHER_TABLE, null, values);
			}
		}
		// Reports success in every case; the update and insert results are not checked.
		return true;
	}

	public static boolean isSchedule(int pk_trn_exhibitor,SQLiteDatabase db)
	{
		Cursor cursor = null;
		try {
			cursor = db
				 .query("trn_personal_schedule",
				 new String[] {"fk_trn_exhibitor"},
				 "fk_trn_exhibitor=?",
				 new String[] {Integer.toString(pk_trn_exhibitor)},
				 null,null, null);
			// True when at least one schedule row refers to the exhibitor.
			return cursor.moveToNext();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}

	/**
	 * Returns the eventid of the first schedule row for the exhibitor, or 0 when there is none.
	 */
	public static int getEventId(int pk_trn_exhibitor,SQLiteDatabase db)
	{
		int eventId = 0;
		Cursor cursor = null;
		try {
			cursor = db
				 .query("trn_personal_schedule",
				 new String[] {"eventid"},
				 "fk_trn_exhibitor=?",
				 new String[] {Integer.toString(pk_trn_exhibitor)},
				 null,null, null);
			if(cursor.moveToNext()){
				eventId = cursor.getInt(0);
			}
			return eventId;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}

	/**
	 * Maps a schedule key to its exhibitor key, giving 0 when no row matches.
	 */
	public static int getFkTrnExhibitorOfSchedule(int fk_trn_personal_schedule,SQLiteDatabase db)
	{
		int fk_trn_exhibitor = 0;
		Cursor cursor = null;
		try {
			cursor = db
				 .query("trn_personal_schedule",
				 new String[] {"fk_trn_exhibitor"},
				 "pk_trn_personal_schedule=?",
				 new String[] {Integer.toString(fk_trn_personal_schedule)},
				 null,null, null);
			if(cursor.moveToNext()){
				fk_trn_exhibitor = cursor.getInt(0);
			}
			return fk_trn_exhibitor;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}

	/**
	 * The reverse of the lookup above: exhibitor key to the first schedule key, or 0.
	 */
	public static int getPkTrnPersonalScheduleOfSchedule(int fk_trn_exhibitor,SQLiteDatabase db)
	{
		int pk_trn_personal_schedule = 0;
		Cursor cursor = null;
		try {
			cursor = db
					 .query("trn_personal_schedule",
					 new String[] {"pk_trn_personal_schedule"},
					 "fk_trn_exhibitor=?",
					 new String[] {Integer.toString(fk_trn_exhibitor)},
					 null,null, null);
			if(cursor.moveToNext()){
				pk_trn_personal_schedule = cursor.getInt(0);
			}
			return pk_trn_personal_schedule;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}

	//ブックマーク展示数の取得
	public static int getTenjiCount(SQLiteDatabase db){
		// A null database gives -1 instead of a count.
		return (db == null)? ERROR : getCount(db, TYPE_TENJI);
	}
	//ブックマーク施設数の取得
	public static int getShisetuCount(SQLiteDatabase db){
		return (db == null)? ERROR : getCount(db, TYPE_SHISETU);
	}
	//ブックマーク分野数の取得
	public static int getBunyaCount(SQLiteDatabase db){
		return (db == null)? ERROR : getCount(db, TYPE_BUNYA);
	}
	/**
	 * Opens its own helper for a single check and closes it only when a database was obtained; any
	 * exception reads as not bookmarked.
	 */
	public static boolean isBookmarked(int type, int id, Context context) {
		
		MySQLiteOpenHelper cMyDbOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = cMyDbOpenHelper.getReadableDatabase();
			return isBookmarked(type,id,db);
		} catch(Exception e){
			return false;
		} finally {
			if (db != null) {
				cMyDbOpenHelper.close();
			}
		}
	}

	private static int getCount(SQLiteDatabase db, int type) {
		int count = 0;
		String strSql;
		switch(type)
		{
			case TYPE_TENJI:
				// The inner join with the master table means bookmarks whose id no longer exists
				// there are not counted.
				strSql = "SELECT COUNT(*) FROM trn_exhibitor INNER JOIN trn_bookmark_other ON trn_bookmark_other.type = 1 AND trn_exhibitor.pk_trn_exhibitor = trn_bookmark_other.id AND trn_bookmark_other.deleted=0";
				break;
			case TYPE_SHISETU:
				strSql = "SELECT COUNT(*) FROM trn_sisetu INNER JOIN trn_bookmark_other ON trn_bookmark_other.type = 2 AND trn_sisetu.pk_trn_sisetu = trn_bookmark_other.id AND trn_bookmark_other.deleted=0";
				break;
			case TYPE_BUNYA:
				strSql = "SELECT COUNT(*) FROM mst_bunya INNER JOIN trn_bookmark_other ON trn_bookmark_other.type = 3 AND mst_bunya.pk_mst_bunya = trn_bookmark_other.id AND trn_bookmark_other.deleted=0";
				break;
			default:
				// Any unknown type falls back to the field count.
				strSql = "SELECT COUNT(*) FROM mst_bunya INNER JOIN trn_bookmark_other ON trn_bookmark_other.type = 3 AND mst_bunya.pk_mst_bunya = trn_bookmark_other.id AND trn_bookmark_other.deleted=0";
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strSql, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch(SQLiteException e) {
			// A query error turns the result into -1 rather than 0.
			count = ERROR;
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return count;		
	}
	
	/**
	 * Deleted rows are included, ordered by type and then id, so the list can be written back
	 * unchanged.
	 */
	public static List<TrnBookmarkOtherDto> readAllBookmark(SQLiteDatabase db) {
		
		Cursor cur = null; 
		List<TrnBookmarkOtherDto> listBookmarks = new ArrayList<TrnBookmarkOtherDto>();
		
		try {
			String[] columns = {ROW_TYPE, ROW_ID, ROW_LAST_MODIFIED, ROW_DELETED};
			String orderBy = "type,id";
			cur = db.query(TRN_BOOKMARK_OTHER_TABLE, columns, 
							null, null, null, null, orderBy);
	
			while (cur.moveToNext()) {
				listBookmarks.add(new TrnBookmarkOtherDto( 
						cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getInt(3)
						));
			}
	
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return listBookmarks;
	}

	public static void deleteAllBookmark(SQLiteDatabase db) {

		// Removes every row, soft-deleted ones too, and is meant to come before insertAllBookmark.
		db.delete(TRN_BOOKMARK_OTHER_TABLE, null, null);

	}

	public static void insertAllBookmark(SQLiteDatabase db, List<TrnBookmarkOtherDto> listBookmarks) {

		// Having no column list, the statement needs the table's columns in the order type, id,
		// last_modified, deleted, which is the order bound below.
		String sql = "INSERT INTO trn_bookmark_other values(?,?,?,?)";
		// One compiled statement is rebound for each element and is closed in the finally block
		// even when an insert throws.
		SQLiteStatement sqlStat = db.compileStatement(sql);

		try {
		for (TrnBookmarkOtherDto bookmark : listBookmarks) {
			sqlStat.bindString(1, Integer.toString(bookmark.getType()));
			sqlStat.bindString(2, Integer.toString(bookmark.getId()));
			sqlStat.bindString(3, bookmark.getLastModified());
			sqlStat.bindString(4, Integer.toString(bookmark.getDeleted()));

			sqlStat.executeInsert();

		}
		} finally {
			sqlStat.close();
		}
	}
	public static JSONArray getJSONFieldBookmark(SQLiteDatabase db) throws JSONException {
		return getJSONAllBookmark(db, TYPE_BUNYA);
	}

	public static JSONArray getJSONFacilityBookmark(SQLiteDatabase db) throws JSONException {
		return getJSONAllBookmark(db, TYPE_SHISETU);
	}

	public static JSONArray getJSONExhibitorBookmark(SQLiteDatabase db) throws JSONException {
		return getJSONAllBookmark(db, TYPE_TENJI);
	}
	/**
	 * Rows of one type, deleted ones included, ordered by id, so the receiver also learns about
	 * removals.
	 */
	private static JSONArray getJSONAllBookmark(SQLiteDatabase db, int type) throws JSONException{
		
		Cursor cur = null;		
		JSONArray arrayBookmark = new JSONArray();
		
		try {				
			String[] columns = {ROW_ID, ROW_LAST_MODIFIED, ROW_DELETED};
			String[] whereArgs = {Integer.toString(type)};
			cur = db.query(TRN_BOOKMARK_OTHER_TABLE, columns

					, ROW_TYPE + " = ?", whereArgs, null, null, ROW_ID );

			while (cur.moveToNext()) {

				JSONObject bookmark = new JSONObject();
				
				String strtype;
				switch(type){
					case TYPE_BUNYA:
						strtype = "field_no";
						break;
					case TYPE_SHISETU:
						strtype = "facility_no";
						break;
					// Any type other than field or facility is exported under the exhibitor key.
					default:
						strtype = "exhibitor_no";
						break;
				}
				bookmark.put(strtype, cur.getInt(0));
				bookmark.put(ROW_LAST_MODIFIED, 
						Common.unicodeEscape(cur.getString(1)));
				bookmark.put(ROW_DELETED, cur.getInt(2));
				
				arrayBookmark.put(bookmark);
			}
			
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
		return arrayBookmark;
		
	}	
	/**
	 * Returns 0 after merging the whole array, and -1 when db or array is null or any element
	 * fails to parse.
	 */
	public static int setWebData(SQLiteDatabase db, JSONArray array ,int type) {
		
		int iReturn = ERROR;

		if (db != null && array != null) {

			int length = array.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject jObj = array.getJSONObject(i);
					
					String strtype;
					switch(type){
						case TYPE_TENJI:
							strtype = "exhibitor_no";
							break;
						case TYPE_SHISETU:
							strtype = "facility_no";
							break;
						// On import, an unknown type is read under the field key, whereas export
						// uses the exhibitor key.
						default:
							strtype = "field_no";
							break;
					}
					
					TrnBookmarkOtherDto webRecord = new TrnBookmarkOtherDto(
							type, 
							jObj.getInt(strtype),
							jObj.getString(ROW_LAST_MODIFIED),
							jObj.getInt(ROW_DELETED)
							);

					// null means no local row exists for this id and type.
					String dbLModified = getRecordLastModified(db, webRecord.getId(), type);
					if (dbLModified == null) {
						//データが存在しないので追加
						insertRecord(db, webRecord);
						
					} else if (dbLModified.compareTo(webRecord.getLastModified()) <= 0){
						//last_modified値が同じか新しければ更新
						updateRecord(db, webRecord);
					}
					
				} catch (JSONException e) {
					// Returns at once, and elements merged before the bad one stay written.
					return ERROR; 
				}
			}

			iReturn = 0;
		}
		
		return iReturn;
		
	}
	
	private static void insertRecord(SQLiteDatabase db, TrnBookmarkOtherDto record) {

		ContentValues values = new ContentValues();
		values.put(ROW_ID, record.getId());
		values.put(ROW_TYPE, record.getType());
		values.put(ROW_LAST_MODIFIED, record.getLastModified());
		values.put(ROW_DELETED, record.getDeleted());

		db.insert(TRN_BOOKMARK_OTHER_TABLE, null, values);
		
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this id and type.
	 */
	private static int updateRecord(SQLiteDatabase db, TrnBookmarkOtherDto record) {
		
		int iReturn = ERROR;
		
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, record.getLastModified());
		values.put(ROW_DELETED, record.getDeleted());
		String[] whereArgs = {Integer.toString(record.getId()), Integer.toString(record.getType())};
		iReturn = db.update(TRN_BOOKMARK_OTHER_TABLE, values, ROW_ID + "=?" + " AND " + ROW_TYPE + "=?", whereArgs);
		
		return iReturn;
		
	}

	private static String getRecordLastModified(SQLiteDatabase db, int id,int type) {
		
		String strReturn = null;

		Cursor cur = null;

		try {

			String[] columns = { ROW_LAST_MODIFIED};
			String[] whereArgs = {Integer.toString(id), Integer.toString(type)};
			cur = db.query(TRN_BOOKMARK_OTHER_TABLE, columns, 
					ROW_ID + "=?" + " AND " + ROW_TYPE + "=?",

					whereArgs, null, null, null);
			
			if (!cur.moveToFirst()) {
				
				return null;
				
			} else {
				
				strReturn = cur.getString(0);
				
				return strReturn;
				
			}
			
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		
	}

}
