/*
 * Keeps one bookmark row per endai in trn_bookmark, holding a last_modified timestamp and a
 * deleted flag of 0 (bookmarked) or 1 (removed). A removed bookmark keeps its row with the flag
 * set; rows are only physically deleted by deleteAllBookmark. Adding a bookmark for an endai that
 * is not an e-poster or e-video first adds a calendar event through BookmarkCalendar, and the row
 * is written only if that succeeds. When a session is left with no bookmarked endai, its alert is
 * cancelled and its event removed. Count queries give per-session status, overall totals and
 * totals limited to gakkai whose password was entered. A sync path reads or serializes every row
 * and merges web JSON, keeping the entry with the later or equal last_modified.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dto.TrnIdDto;
import jp.co.prineza.myschedule.model.util.DataRetrieveUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark {
	//ブックマーク可能な最大数
	public final static int BOOKMARK_MAX_COUNT = 400;
	/**
	 * Key column of trn_bookmark; setBookmark updates by this key before inserting, so an endai
	 * that is bookmarked again reuses its row instead of gaining a second one.
	 */
	private final static String ROW_FK_TRN_ENDAI="fk_trn_endai";
	//
	//trn_bookmarkテーブル
	//
	private final static String TRN_BOOKMARK_TABLE="trn_bookmark";
	private final static String ROW_LAST_MODIFIED="last_modified";
	private final static String ROW_DELETED="deleted";
	//deleted
	private static final int NOT_DELETE=0;
	/**
	 * Flag value for a removed bookmark; such rows stay in the table so sync can carry the removal
	 * to the web side.
	 */
	private static final int DELETE=1;
	/**
	 * setWebData returns this for null arguments; its JSON failure path returns a literal -1,
	 * which is the same value.
	 */
	private static final int ERROR=-1;


	/**
	 * Only a row with deleted=0 counts, so an endai whose row is flagged 1 reports false.
	 */
	public static boolean isEndaiBookmarked(int pkTrnEndai,SQLiteDatabase db) {
		boolean result=false;
		String selection=ROW_FK_TRN_ENDAI+"=? AND "+ROW_DELETED+"=?";
		String[] selectionArgs={Integer.toString(pkTrnEndai),Integer.toString(NOT_DELETE)};
		Cursor c=null;
		try{
			c=db.query(TRN_BOOKMARK_TABLE,new String[]{ROW_FK_TRN_ENDAI},selection,selectionArgs,null,null,null);
			// True as soon as one matching row exists; no column value is read.
			if(c.moveToFirst())result=true;
			return result;
		}finally{
			if(c!=null)c.close();
		}
	}
	/**
	 * For e-poster or e-video content (type argument 2 with an endai key), the row is written with
	 * no calendar step. Otherwise the calendar event must be added first; if addEvent fails,
	 * nothing is written and false is returned.
	 */
	public static boolean setBookmark(int fk_trn_endai,SQLiteDatabase db,Activity activity){
		boolean result=true;
		if(DataRetrieveUtil.isEPosterOrEVideo(activity,2,fk_trn_endai)){
			setBookmark(fk_trn_endai,db);
		}else{
			if(BookmarkCalendar.addEvent(fk_trn_endai,db,activity)){
				setBookmark(fk_trn_endai,db);
			}else{
				result=false;
			}
		}
		return result;
	}

	/**
	 * Update first, insert only when zero rows matched. The same ContentValues object gets the key
	 * added, so the inserted row has the same timestamp and deleted=0.
	 */
	private static void setBookmark(int fk_trn_endai,SQLiteDatabase db){
		ContentValues values=new ContentValues();
		values.put(ROW_LAST_MODIFIED,Common.getCurrentDateTime());
		values.put(ROW_DELETED,NOT_DELETE);
		int recordsUpdated=db.update(
					 TRN_BOOKMARK_TABLE,
					 values,
					 ROW_FK_TRN_ENDAI+"=?",
					 new String[]{Integer.toString(fk_trn_endai)}
					);
		if(recordsUpdated==0){
			//レコードがない場合はinsert
			values.put(ROW_FK_TRN_ENDAI,fk_trn_endai);
			db.insert(TRN_BOOKMARK_TABLE,null,values);
		}

	}

	/**
	 * Flags the endai's row as deleted and always returns true. The owning session is looked up
	 * first so the whole session can be checked after the update.
	 */
	public static boolean resetBookmark(int pkTrnEndai,SQLiteDatabase db,Activity activity){
		
		//trn_sessionのPKを求める
		Cursor cur=db.query(
				  "trn_endai",
				  new String[]{"fk_trn_session"},
				  "pk_trn_endai=?",
				  new String[]{Integer.toString(pkTrnEndai)},
				  null,
				  null,
				  null
		);
		cur.moveToNext();
		int pkTrnSession=cur.getInt(0);
		cur.close();
		ContentValues values=new ContentValues();
		values.put(ROW_LAST_MODIFIED,Common.getCurrentDateTime());
		values.put(ROW_DELETED,DELETE);
		db.update(
				 TRN_BOOKMARK_TABLE,
				 values,
				 ROW_FK_TRN_ENDAI+"=?",
				 new String[]{Integer.toString(pkTrnEndai)}
		);
		// The check runs after the update, so the endai just removed already counts as
		// unbookmarked. Example: a session has two endai and the other is still bookmarked, so
		// status is 1 and the alert and event are kept.
		if(bookmarkStatus(pkTrnSession,db)==0){
			//アラートやカレンダーを消去する
			checkAlert(pkTrnSession, db, activity);
			BookmarkCalendar.removeEvent(pkTrnEndai,db,activity);
		}
		return true;
	}
	//0:ブックマークなし 1:一部ブックマーク 2:すべてブックマーク
	public static int bookmarkStatus(int pkTrnSession,SQLiteDatabase db) {
		int ret=0;
		int countBookmark=getCountInSession(db,pkTrnSession,true);
		if(countBookmark!=0)
		{
			//一つでもbookmarkしているのがある
			int countNotBookmark=getCountInSession(db,pkTrnSession,false);
			if(countNotBookmark==0)
			{
				ret=2;
			}
			else
			{
				ret=1;
			}
		}
		return ret;
	}
	
	/**
	 * True when no endai of the session lacks an active bookmark; a session with no endai at all
	 * also returns true, because the count is 0.
	 */
	public static boolean isSessionBookmarked(int pkTrnSession,SQLiteDatabase db) {
		int countNotBookmark=getCountInSession(db,pkTrnSession,false);
		if(countNotBookmark==0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Same gate as the single-endai setBookmark, with type argument 1 and a session key. The
	 * calendar event is keyed by the session's first endai, the same id resetAllBookmarks removes.
	 */
	public static boolean setAllBookmarks(int pkTrnSession,SQLiteDatabase db,Activity activity){
		boolean result=true;
		if(DataRetrieveUtil.isEPosterOrEVideo(activity,1, pkTrnSession)){
			setAllBookmarks(db,pkTrnSession,true);
		}else{
			if(BookmarkCalendar.addEvent(TrnEndai.getFirstEndaiIdFromSession(activity,pkTrnSession),db,activity)){
				setAllBookmarks(db,pkTrnSession,true);
			}else{
				result=false;
			}
		}
		return result;
	}

	/**
	 * Unlike resetBookmark, it cancels the alert and removes the event without checking status,
	 * since every endai has just been flagged removed. It always returns true.
	 */
	public static boolean resetAllBookmarks(int pkTrnSession,SQLiteDatabase db,Activity activity){
		//すべてのbookmarkを消す
		setAllBookmarks(db,pkTrnSession,false);
		//trn_alertからデータを消去
		checkAlert(pkTrnSession, db, activity);
		BookmarkCalendar.removeEvent(TrnEndai.getFirstEndaiIdFromSession(activity,pkTrnSession),db,activity);
		return true;
	}

	/**
	 * Two passes give every endai of the session exactly one row with the new flag. Endai that
	 * already have a row, whatever its flag, get one UPDATE over an IN list. Endai with no row get
	 * inserted.
	 */
	static private void setAllBookmarks(SQLiteDatabase db,int pkTrnSession,boolean newStatus){
		int[] array;
		StringBuilder sb;
		String sql;
		SQLiteStatement sqlStat;
			
		//trn_bookmarkにレコードがあるものを取得
		array=getRecordsInSession(db,pkTrnSession,true);
		if(array!=null){
			sb=new StringBuilder();
			// The timestamp and the flag are written into the SQL text, so one statement serves
			// the whole IN list.
			sb.append("UPDATE "+TRN_BOOKMARK_TABLE+" SET "+ROW_LAST_MODIFIED+"=\"");
			sb.append(Common.getCurrentDateTime());
			if(newStatus)sb.append("\","+ROW_DELETED+"=0");
			else sb.append("\","+ROW_DELETED+"=1");
			sb.append(" WHERE "+ROW_FK_TRN_ENDAI+" IN(");
			sb.append(Common.getCSVString(array));
			sb.append(")");
			db.execSQL(sb.toString());
		}
		//trn_bookmarkにレコードがないものを取得
		array=getRecordsInSession(db,pkTrnSession,false);
		if(array!=null){
			sb=new StringBuilder();
			// The positional values(?,timestamp,flag) form relies on the table's columns being
			// key, timestamp, flag, the same order insertAllBookmark binds.
			sb.append("INSERT INTO "+TRN_BOOKMARK_TABLE+" values(?,\"");
			sb.append(Common.getCurrentDateTime());
			if(newStatus)sb.append("\",0");
			else sb.append("\",1");
			sb.append(")");
				
			sql=sb.toString();
			// Compiled once and rebound per endai, and closed in finally even if an insert throws.
			sqlStat=db.compileStatement(sql);
			try{
				for(int pkTrnEndai:array){
					sqlStat.bindString(1,Integer.toString(pkTrnEndai));
					sqlStat.executeInsert();
				}
			}finally{
				sqlStat.close();
			}
		}
	}
		
	/**
	 * Returns the session's endai keys that have (inSession true) or lack (false) any trn_bookmark
	 * row, ignoring the deleted flag. Returns null instead of an empty array when there are none,
	 * which setAllBookmarks checks.
	 */
	static private int[] getRecordsInSession(SQLiteDatabase db,int pkTrnSession,boolean inSession){
		int[] array;
		Cursor cur=null;;
		try{
			String[] selectionArgs=new String[]{Integer.toString(pkTrnSession)};
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT pk_trn_endai FROM trn_endai AS te WHERE "+
					  "fk_trn_session=? AND");
			if(inSession==false)sb.append(" NOT");
			sb.append(" EXISTS(SELECT * FROM "+TRN_BOOKMARK_TABLE+" AS tb WHERE te."+
					  "pk_trn_endai=tb."+ROW_FK_TRN_ENDAI+")");
			cur=db.rawQuery(sb.toString(),selectionArgs);
			int count=cur.getCount();
			if (count==0){
				array=null;
			}else{
				int i=0;
				array=new int[count];
				
				while(cur.moveToNext()){
					array[i]=cur.getInt(0);
					i++;
				}
			}
		}finally{
			if(cur!=null)cur.close();
		}
		return array;
	}
	//アラートが設定されていれば解除する
	private static void checkAlert(int pkTrnSession,SQLiteDatabase db,Activity activity){
		// Cancellation happens only when Alert reports an alert for the session; the AlarmManager
		// is taken from the activity.
		if(Alert.isAlerted(pkTrnSession,db)) {
			AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Alert alert = new Alert(activity, am);
			alert.cancelAlert(pkTrnSession, db);
		}
	}
	//ブックマークされている企画数
	public static int getBookmarkSessionCount(Context context) {
		// -1 means a null context or a SQLiteException. The helper is closed only if a database
		// was actually opened.
		if(context==null)return -1;
		MySQLiteOpenHelper helper=new MySQLiteOpenHelper(context);
		SQLiteDatabase db=null;
		try{
			db=helper.getReadableDatabase();
			return getBookmarkSessionCount(db);
		}catch(SQLiteException e){
			return -1;
		}finally{
			if(db!=null)helper.close();
		}
	}

	/**
	 * Counts distinct sessions with at least one active bookmark that also join to vw_session,
	 * mst_nittei and mst_kaijo. A session missing a row in any of those is not counted. The ORDER
	 * BY inside the subquery does not change the count.
	 */
	public static int getBookmarkSessionCount(SQLiteDatabase db) {
		if(db==null)return -1;
		Cursor cur=null;
		try{
			String sql ="SELECT COUNT(*) FROM "+
						"vw_session AS vw, "+
						"mst_nittei AS mn, "+
						"mst_kaijo AS mk, (SELECT DISTINCT "+
						"trn_endai.fk_trn_session AS "+
						"fk_trn_session FROM "+
						TRN_BOOKMARK_TABLE+" INNER JOIN "+
						"trn_endai ON "+
						TRN_BOOKMARK_TABLE+"."+
						ROW_FK_TRN_ENDAI+" = "+
						"trn_endai."+
						"pk_trn_endai AND "+
						ROW_DELETED+"="+NOT_DELETE+" ORDER BY "+
						"trn_endai."+
						"fk_trn_session) AS bookmark WHERE "+
						"vw.pk_trn_session = "+
						"bookmark.fk_trn_session AND "+
						"vw.fk_mst_nittei = "+
						"mn.pk_mst_nittei AND "+
						"vw.fk_mst_kaijo = "+
						"mk.pk_mst_kaijo";
			cur=db.rawQuery(sql,null);
			if(cur.moveToFirst()){
				return cur.getInt(0);
			}else{
				return 0;
			}
		}catch(SQLiteException e){
			return -1;
		}finally{
			if(cur!=null)cur.close();
		}
		
	}
	
	//いくつの研題がbookmarkされているか
	public static int getCount(Context context) {
		// Same -1 convention as getBookmarkSessionCount(Context).
		if(context==null)return -1;
		MySQLiteOpenHelper helper=new MySQLiteOpenHelper(context);
		SQLiteDatabase db=null;
		try{
			db=helper.getReadableDatabase();
			return getCount(db);
		}catch(SQLiteException e){
			return -1;
		}finally{
			if(db!=null)helper.close();
		}
	}
	
	/**
	 * Counts active rows over all sessions. Unlike the other db overloads that return -1, a
	 * SQLiteException here propagates.
	 */
	public static int getCount(SQLiteDatabase db) {
		if(db==null)return -1;
		Cursor cur=null;
		try{
			String sql ="SELECT COUNT(*) FROM " + TRN_BOOKMARK_TABLE + " WHERE "+ROW_DELETED+"="+NOT_DELETE;
			cur=db.rawQuery(sql,null);
			if(cur.moveToFirst()){
				return cur.getInt(0);
			}else{
				return 0;
			}
		}finally{
			if(cur!=null)cur.close();
		}
		
	}
	
	/**
	 * Unlike getRecordsInSession, this counts only rows with deleted=0 as bookmarked. An endai
	 * whose row is flagged 1 falls into the not-bookmarked count.
	 */
	private static int getCountInSession(SQLiteDatabase db,int pkTrnSession,boolean isExists){
		Cursor cur=null;
		int retCount=0;
		try{
			String[] selectionArgs=new String[]{Integer.toString(pkTrnSession)};
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT COUNT(*) FROM trn_endai AS te WHERE "+
					  "fk_trn_session=? AND");
			if(isExists==false)sb.append(" NOT");
			sb.append(" EXISTS(SELECT * FROM "+TRN_BOOKMARK_TABLE+" AS tb WHERE te."+
					  "pk_trn_endai=tb."+ROW_FK_TRN_ENDAI+" AND tb."+
					  ROW_DELETED+"=0)");
			cur=db.rawQuery(sb.toString(),selectionArgs);
			if(cur.moveToFirst())
			{
				retCount=cur.getInt(0);
			}
			return retCount;
		}finally{
			if(cur!=null)cur.close();
		}
		
	}
	
	/**
	 * Gives the total active bookmarks there would be if the whole session were bookmarked. UNION
	 * removes duplicate keys. Example: 10 active overall, one of them in a session of 4 endai,
	 * gives 10 + 3 = 13.
	 */
	public static int getCountAfterSetSession(SQLiteDatabase db,int pkTrnSession){
		if(db==null)return -1;
		Cursor cur=null;
		try{
			String[] selectionArgs=new String[]{Integer.toString(pkTrnSession)};
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT COUNT(*) FROM (SELECT "+ROW_FK_TRN_ENDAI+" FROM "+
					  TRN_BOOKMARK_TABLE+" WHERE "+ROW_DELETED+"="+NOT_DELETE+" UNION SELECT "+
					  "pk_trn_endai FROM trn_endai AS te WHERE fk_trn_session=?");
			sb.append(" AND NOT EXISTS(SELECT * FROM "+TRN_BOOKMARK_TABLE+" AS tb WHERE te."+
					  "pk_trn_endai=tb."+ROW_FK_TRN_ENDAI+" AND "+ROW_DELETED+"="+NOT_DELETE+"))");
			cur=db.rawQuery(sb.toString(),selectionArgs);
			if(cur.moveToFirst()){
				return cur.getInt(0);
			}else{
				return 0;
			}
		}finally{
			if(cur!=null)cur.close();
		}
		
	}
	
	//パスワードの必要ないブックマークされている研題一覧を取得
	public static int[] getEndaisPasswordPassed(Context context) {
		
		// Returns null for a null context or a database error. When no password is configured,
		// every active bookmark is returned instead of the filtered set.
		if(context==null)return null;
		MySQLiteOpenHelper helper=new MySQLiteOpenHelper(context);
		SQLiteDatabase db=null;
		try{
			db=helper.getReadableDatabase();
			if(!SysSettei.isExistPassword(context))// パスワード不要
			{
				return getAll(db);
			}
			return getEndaisPasswordPassed(db);
		}catch(SQLiteException e){
			return null;
		}finally{
			if(db!=null)helper.close();
		}
	}
	
	//パスワードの必要ないブックマークされている研題一覧を取得
	public static int[] getEndaisPasswordPassed(SQLiteDatabase db) {
		Cursor cur=null;
		int[] retArray = null;
		try{
			// Keeps only endai whose session belongs to a gakkai with password_entered=1, sorted
			// by endai key.
			String[] selectionArgs=new String[]{Integer.toString(1)}; //パスワード入力済み
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT tb."+ROW_FK_TRN_ENDAI+" FROM "+TRN_BOOKMARK_TABLE+" AS tb"+
					  " INNER JOIN trn_endai AS te ON tb.fk_trn_endai=te.pk_trn_endai"+
					  " AND tb."+ROW_DELETED+"="+NOT_DELETE+
					  " INNER JOIN trn_session AS ts ON te.fk_trn_session"+
					  "=ts.pk_trn_session"+
					  " INNER JOIN mst_gakkai AS mg ON ts.fk_mst_gakkai=mg.pk_mst_gakkai"+
					  " WHERE mg.password_entered=? ORDER BY tb."+ROW_FK_TRN_ENDAI);
			cur=db.rawQuery(sb.toString(),selectionArgs);
			// The array is sized from the cursor count before iterating, so each row fills one
			// slot. A SQLiteException yields null, not an empty array.
			retArray = new int[cur.getCount()];
			int i = 0;
			while(cur.moveToNext())
			{
				//fk_trn_endai
				retArray[i]=cur.getInt(0);
				i++;
			}
		}catch(SQLiteException ex)
		{
			retArray = null;
		}
		finally
		{
			 if(cur!=null){
		        	cur.close();
		        }
		}
		return retArray;
	}
	
	//すべてのブックマークされている研題一覧を取得
	public static int[] getAll(SQLiteDatabase db) {
		Cursor cur=null;
		int[] retArray = null;
		try{
			// Sorted by key; an empty table yields a zero-length array, not null.
			cur=db.query(TRN_BOOKMARK_TABLE, new String[]{ROW_FK_TRN_ENDAI},
					ROW_DELETED+"=?",new String[]{Integer.toString(NOT_DELETE)},null,null,ROW_FK_TRN_ENDAI);
			retArray = new int[cur.getCount()];
			int i = 0;
			while(cur.moveToNext())
			{
				//fk_trn_endai
				retArray[i]=cur.getInt(0);
				i++;
			}
		}catch(SQLiteException ex)
		{
			retArray = null;
		}
		finally
		{
			if(cur!=null){
				cur.close();
	        }
		}
		return retArray;
	}
	//パスワードの必要ないブックマークされている研題数を取得
	public static int getCountPasswordPassed(Context context) {
		if(context==null)return -1;
		// With no password configured, the unfiltered count is used; it opens its own helper, so
		// none is created here.
		if(!SysSettei.isExistPassword(context))// パスワード不要
		{
			 return getCount(context);
		}
		MySQLiteOpenHelper helper=new MySQLiteOpenHelper(context);
		SQLiteDatabase db=null;
		Cursor cur=null;
		try{
			db=helper.getReadableDatabase();
			
			String[] selectionArgs=new String[]{Integer.toString(1)}; //パスワード入力済み
			StringBuilder sb=new StringBuilder();
			// Same joins and filter as getEndaisPasswordPassed, but returns one COUNT row; the
			// ORDER BY has no effect on it.
			sb.append("SELECT COUNT(*) FROM "+TRN_BOOKMARK_TABLE+" AS tb"+
					  " INNER JOIN trn_endai AS te ON tb.fk_trn_endai=te.pk_trn_endai"+
					  " AND tb."+ROW_DELETED+"="+NOT_DELETE+
					  " INNER JOIN trn_session AS ts ON te.fk_trn_session"+
					  "=ts.pk_trn_session"+
					  " INNER JOIN mst_gakkai AS mg ON ts.fk_mst_gakkai=mg.pk_mst_gakkai"+
					  " WHERE mg.password_entered=? ORDER BY tb."+ROW_FK_TRN_ENDAI);
			cur=db.rawQuery(sb.toString(),selectionArgs);
			if(cur.moveToFirst()){
				return cur.getInt(0);
			}else{
				return 0;
			}
		}catch(SQLiteException e){
			return -1;
		}finally{
			if(cur!=null)cur.close();
			// The cursor is closed before the helper that owns the database.
			if(db!=null)helper.close();
		}
	}

	//
	//すべてのtrn_bookmarkを読み込み
	//
	public static List<TrnIdDto> readAllBookmark(SQLiteDatabase db){
	    Cursor cur=null;
	    List<TrnIdDto> list=new ArrayList<TrnIdDto>();
	    try{
	        // Soft-deleted rows are included so the list mirrors the table for sync, ordered by
	        // key.
	        cur=db.query(TRN_BOOKMARK_TABLE,new String[]{ROW_FK_TRN_ENDAI,ROW_LAST_MODIFIED,ROW_DELETED},
	        			  null,null,null,null,ROW_FK_TRN_ENDAI);
	        while(cur.moveToNext()){
	        	list.add(new TrnIdDto(cur.getInt(0),cur.getString(1),cur.getInt(2)));
	        }
	    }finally{
	        if(cur!=null)cur.close();
	    }
		return list;
	}
	
	/**
	 * Physical delete of every row, the only place rows disappear; it pairs with insertAllBookmark
	 * to replace the table from a list.
	 */
	public static void deleteAllBookmark(SQLiteDatabase db){
		//trn_bookmarkをすべて消去
		db.delete(TRN_BOOKMARK_TABLE,null,null);
	}
	
	/**
	 * Binds each field as a string in key, timestamp, flag order. The statement is closed in
	 * finally even if an insert throws partway.
	 */
	public static void insertAllBookmark(SQLiteDatabase db,List<TrnIdDto> list){
		String sql="INSERT INTO "+TRN_BOOKMARK_TABLE+" values(?,?,?)";
		SQLiteStatement sqlStat=db.compileStatement(sql);
		try{
			for(TrnIdDto dto:list){
				sqlStat.bindString(1,Integer.toString(dto.getId()));
				sqlStat.bindString(2,dto.getLastModified());
				sqlStat.bindString(3,Integer.toString(dto.getDeleted()));
				sqlStat.executeInsert();
			}
		}finally{
			sqlStat.close();
		}
	}
	//
	//すべてのtrn_bookmarkのデータを読み込んでJSON形式に変換
	//
	public static JSONArray getJSONAllBookmark(SQLiteDatabase db) throws JSONException{
	    Cursor cur=null;
	    JSONArray arrayBookmark=new JSONArray();
	    JSONObject bookmark;
	    try{
	        // Includes deleted rows. The keys endai_no, last_modified and deleted match what
	        // setWebData reads back, with last_modified passed through Common.unicodeEscape.
	        cur=db.query(TRN_BOOKMARK_TABLE,new String[]{ROW_FK_TRN_ENDAI,ROW_LAST_MODIFIED,ROW_DELETED},
	        			  null,null,null,null,ROW_FK_TRN_ENDAI);
	        while(cur.moveToNext()){
        		bookmark=new JSONObject();
	        	bookmark.put("endai_no", cur.getInt(0));
		        bookmark.put("last_modified", Common.unicodeEscape(cur.getString(1)));
	        	bookmark.put("deleted", cur.getInt(2));
	        	arrayBookmark.put(bookmark);
	        }
	    }finally{
	        if(cur!=null)cur.close();
	    }
		return arrayBookmark;
	}
	/**
	 * Merges entries in order. With no local row, the entry is inserted behind the calendar gate.
	 * With a local row whose last_modified is not later than the web value, the row is updated.
	 * Returns 0 on success and -1 at the first malformed object, leaving entries already applied
	 * in place.
	 */
	public static int setWebData(Activity activity,SQLiteDatabase db,JSONArray arrayBookmark){ 
		if(db==null||arrayBookmark==null)return ERROR;

		JSONObject jObj;
		int endaiNo;
		String lastModified;
		int numOfBookmark=arrayBookmark.length();
		TrnIdDto webData,dbData;
		for(int i=0;i<numOfBookmark;i++){
			try{
				jObj=arrayBookmark.getJSONObject(i);
				endaiNo=jObj.getInt("endai_no");
				dbData=getEndaiRecord(db,endaiNo);
				webData=new TrnIdDto(endaiNo,jObj.getString("last_modified"),
						jObj.getInt("deleted"));
				if(dbData==null){
					//レコードがない場合
					insertEndaiRecord(activity,db,webData);
				}else{
					//すでにレコードがある場合
					lastModified=jObj.getString("last_modified");
					// A plain string comparison, so ordering follows character order of the two
					// timestamps; equal strings give 0, so the web entry wins ties.
					if(dbData.getLastModified().compareTo(lastModified)<=0){ 
						updateEndaiRecord(activity,db,webData,dbData);
					}
				}
			}catch(JSONException e1){
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * An active web entry for content that is not an e-poster or e-video is inserted only if its
	 * calendar event is added; otherwise it is skipped without any signal. Removed entries are
	 * inserted directly.
	 */
	private static void insertEndaiRecord(Activity activity,SQLiteDatabase db,TrnIdDto webData){
		int deleted=webData.getDeleted(); 
		if(deleted==NOT_DELETE){
			//ブックマークされている場合
			if(DataRetrieveUtil.isEPosterOrEVideo(activity,2,webData.getId())){
				insertEndaiRecord(db,webData);
			}else{
				if(BookmarkCalendar.addEvent(webData.getId(),db,activity))insertEndaiRecord(db,webData);
			}
		}else{
			insertEndaiRecord(db,webData);
		}
	}

	private static void insertEndaiRecord(SQLiteDatabase db,TrnIdDto webData){
	    ContentValues values=new ContentValues();
	    values.put(ROW_FK_TRN_ENDAI,webData.getId());
	    values.put(ROW_LAST_MODIFIED,webData.getLastModified());
	    values.put(ROW_DELETED,webData.getDeleted());
	    db.insert(TRN_BOOKMARK_TABLE,null,values);
	}

	/**
	 * Returns the rows updated, or 0 when a restored bookmark is skipped because addEvent failed.
	 * If the flag is unchanged, it only overwrites the fields. A removal becoming active goes
	 * through the calendar gate. A new removal updates the row, then clears alert and event if the
	 * session is left empty.
	 */
	private static int updateEndaiRecord(Activity activity,SQLiteDatabase db,TrnIdDto webData,TrnIdDto dbData){
		int ret=0;
		int deletedWebData=webData.getDeleted();
		int deletedDBdata=dbData.getDeleted();
		int pkTrnEndai=dbData.getId();
		if(deletedWebData==deletedDBdata){
			//削除予定の変化がない場合
			ret=updateEndaiRecord(db,webData);
		}else{
			if(deletedWebData==NOT_DELETE){
				//web版で削除が取り消された場合
				if(DataRetrieveUtil.isEPosterOrEVideo(activity,2,pkTrnEndai)){
					ret=updateEndaiRecord(db,webData);
				}else{
					if(BookmarkCalendar.addEvent(pkTrnEndai,db,activity))ret=updateEndaiRecord(db,webData);
				}
			}else{
				//web版でdeletedが1に変化した場合
				ret=updateEndaiRecord(db,webData);
				//pkTrnEndaiの含まれるpkTrnSessionが残っているかどうかを調べる
				Cursor cur=db.query(
						  "trn_endai",
						  new String[]{"fk_trn_session"},
						  "pk_trn_endai=?",
						  new String[]{Integer.toString(pkTrnEndai)},
						  null,
						  null,
						  null
				);
				// 0 is used as the session key when the endai is not found.
				int pkTrnSession=cur.moveToNext()?cur.getInt(0):0;
				cur.close();
				// Same empty-session check as resetBookmark, run after the update so this endai
				// already counts as removed.
				if(bookmarkStatus(pkTrnSession,db)==0){
					checkAlert(pkTrnSession, db, activity);
					BookmarkCalendar.removeEvent(pkTrnEndai,db,activity);
				}
			}
		}
		return ret;
	}

	/**
	 * Writes the web timestamp, not the current time, so the local row matches the web copy and
	 * the next comparison sees them as equal.
	 */
	private static int updateEndaiRecord(SQLiteDatabase db,TrnIdDto webData){
	    ContentValues values=new ContentValues();
	    values.put(ROW_LAST_MODIFIED,webData.getLastModified());
	    values.put(ROW_DELETED,webData.getDeleted());
	    return db.update(TRN_BOOKMARK_TABLE,values,
	    		ROW_FK_TRN_ENDAI+"=?",new String[]{Integer.toString(webData.getId())});
	}
	
	/**
	 * Returns null when no row exists; a row flagged deleted is still returned, so setWebData
	 * updates it instead of inserting.
	 */
	private static TrnIdDto getEndaiRecord(SQLiteDatabase db,int endai_no){
	    Cursor cur=null;
	    try{
	        cur=db.query(TRN_BOOKMARK_TABLE,new String[]{ROW_FK_TRN_ENDAI,ROW_LAST_MODIFIED,ROW_DELETED},
					ROW_FK_TRN_ENDAI+"=?",new String[]{Integer.toString(endai_no)},
					null,null,null);
	        if(cur.moveToFirst()){
	        	return new TrnIdDto(cur.getInt(0),cur.getString(1),cur.getInt(2));
	        }else{
	        	return null;
	        }
	    }finally{
	        if(cur!=null)cur.close();
	    }
	}
	
	public static int getMax(Context context){
		MySQLiteOpenHelper helper=new MySQLiteOpenHelper(context);
		SQLiteDatabase db=null;
		try{
			db=helper.getReadableDatabase();
			return getMax(db);
		}catch(SQLiteException e){
			// The default cap is used when the database cannot be opened.
			return BOOKMARK_MAX_COUNT;
		}finally{
			if(db!=null)helper.close();
		}
	}
	
	public static int getMax(SQLiteDatabase db){
		int max=SysSettei.getBookmarkMax(db);
		// A setting of zero or less is treated as unset and replaced by the default of 400.
		if(max<=0)max=BOOKMARK_MAX_COUNT;

		return max;
	}
}
