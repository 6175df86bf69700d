/*
 * Schedules and cancels a reminder broadcast to NotificationReceiver ten minutes before a session
 * starts, and mirrors each reminder as a row in trn_alerm keyed by session id, with a
 * last_modified stamp and a soft-delete flag. setAlert and cancelAlert change the alarm and the
 * row together, while setAlertOnly arms the alarm without touching the table. For syncing,
 * readAllAlert and getJSONAllAlert export every row, and deleteAllAlert and insertAllAlert replace
 * the table wholesale. setWebData merges server rows by comparing last_modified, arming or
 * cancelling alarms when a session's flag changes. Alarm work needs the Context and AlarmManager
 * given to the constructor; the static methods need only a database.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prineza.myschedule.dto.TrnIdDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アラートを処理するクラス
 */
public class Alert {

	/** アラートが登録されているテーブル */
	public static final String TRN_ALERM_TABLE = "trn_alerm";
	/** 講演連番カラム */
	public static final String ROW_FK_TRN_SESSION = "fk_trn_session";
	/** 最終更新カラム */
	public static final String ROW_LAST_MODIFIED = "last_modified";
	/** 削除フラグカラム */
	public static final String ROW_DELETED = "deleted";

	/** 削除フラグの無効を表す値 */
	private static int NOT_DELETE = 0;
	/** 削除フラグの有効を表す値 */
	private static int DELETE = 1;

	/**
	 * Used to build the broadcast Intents and PendingIntents in every instance method that
	 * schedules or cancels an alarm.
	 */
	private Context context_;
	/**
	 * Receives every schedule and cancel call made through this instance.
	 */
	private AlarmManager am_;

    /**
     * コンストラクタ
     * @param context アプリケーションのコンテキスト
     * @param am アラームマネージャ
     */
    public Alert(Context context, AlarmManager am){
    	context_ = context;
    	am_ = am;
    }

    /**
     * 講演がアラート登録されているか判定する
     * @param sessionId 講演連番
     * @param db 参照するデータベース
     * @return 登録の有無
     */
    public static boolean isAlerted(int sessionId, SQLiteDatabase db){
		boolean bool = true;

		//アラート登録済みか
		String sql = "SELECT * FROM "+TRN_ALERM_TABLE+" WHERE "+ROW_FK_TRN_SESSION+"=? AND "+ROW_DELETED+"=0";
		Cursor cursor = db.rawQuery(sql,new String[]{Integer.toString(sessionId)});
		// Only active rows (deleted=0) match the query, so a session whose rows are all
		// soft-deleted counts as not alerted.
		if(cursor.getCount() > 0){
			cursor.close();
		}else{
			cursor.close();
			bool = false;
		}
		return bool;
    }

    /**
     * 講演をアラート登録する
     * @param sessionId 講演連番
     * @param db 参照するデータベース
     */
    public void setAlert(int sessionId, SQLiteDatabase db){
		//開催映内日と開始時刻を取得
		String sql = "SELECT kaisaibi_naibu, start_time FROM trn_session " +
					 "INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei " +
					 "WHERE pk_trn_session=?";
		Cursor cursor = db.rawQuery(sql,new String[]{Integer.toString(sessionId)});
		// The session must exist in trn_session with a matching mst_nittei row; otherwise the
		// cursor has no row and reading it fails. Only the first joined row is used.
		cursor.moveToNext();
		// Joins the day and the start time with a space, so a start_time of 9:30 gives "<day>
		// 9:30", which must fit the yyyy/M/d H:mm pattern below.
		String startDateStr = String.format("%s %s", cursor.getString(0),cursor.getString(1));
		cursor.close();
		
		//アラートをかける
		Calendar startCal = Calendar.getInstance();
		DateFormat dateParser1 = new SimpleDateFormat("yyyy/M/d H:mm");
		try
		{
			// If parsing fails, the exception is only logged and startCal keeps the current time,
			// so after the ten-minute shift it lies in the past and no alarm is set, while the
			// table row below is still written.
			startCal.setTime(dateParser1.parse(startDateStr));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// The alarm fires ten minutes before the start, so a 9:30 start gives 9:20.
		startCal.add(Calendar.MINUTE, -10);
		
		Calendar nowCal = Calendar.getInstance();
		// A time equal to or after now is scheduled; a time already passed is skipped.
		if(startCal.compareTo(nowCal)>=0){
			Intent intent = new Intent(context_,NotificationReceiver.class);
	    	// PendingIntents are matched by Intent.filterEquals, which compares the data URI and
	    	// component but not extras, so the URI built from the session id keeps one alarm per
	    	// session and lets cancelAlert find the same one.
	    	intent.setData(Common.makeUri(sessionId));
	    	intent.putExtra(AlertShowActivity.KEY_SESSION_ID, sessionId);
	    	intent.putExtra(AlertShowActivity.KEY_SESSION_LANGUAGE,
                    ResourceConverter.LANGUAGE_MODE);
	    	
	    	// With no flags, an existing matching PendingIntent is reused, and setting an alarm
	    	// again for the same PendingIntent replaces the earlier one instead of adding a
	    	// second.
	    	PendingIntent sender  = PendingIntent.getBroadcast(context_,0,intent,0);
	    	// From API 23 setAlarmClock is used; it fires at the exact time and reports it as the
	    	// user's next alarm clock, and the null argument means no show intent. Older versions
	    	// use an RTC_WAKEUP alarm, which wakes the device at that wall-clock time.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    		AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(startCal.getTimeInMillis(),null);
	    		am_.setAlarmClock(info, sender);
            }else{
            	am_.set(AlarmManager.RTC_WAKEUP,startCal.getTimeInMillis(),sender);
            }
		}

		//アラートテーブルにレコードを入れる
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED,NOT_DELETE);
		// Revives a soft-deleted row for the session by clearing its flag and stamping
		// last_modified. The row is written whether or not an alarm was scheduled above.
		int res = db.update(TRN_ALERM_TABLE, values, ROW_FK_TRN_SESSION+"=? AND "+ROW_DELETED+"=?",
							new String[]{Integer.toString(sessionId),Integer.toString(DELETE)});
		// Only when no row with deleted=1 matched is a new row inserted, reusing the same values
		// with the session id added.
		if(res==0){
			values.put(ROW_FK_TRN_SESSION,sessionId);
			db.insert(TRN_ALERM_TABLE, null, values);
		}
    }

    /**
     * 講演のアラートを解除する
     * @param sessionId 講演連番
     * @param db 参照するデータベース
     */
    public void cancelAlert(int sessionId, SQLiteDatabase db){
		//アラートを解除する
		Intent intent = new Intent(context_,NotificationReceiver.class);
    	// Builds an Intent equal under filterEquals to the one in setAlert, so am_.cancel removes
    	// that alarm; if none is set, the cancel has no effect.
    	intent.setData(Common.makeUri(sessionId));
    	intent.putExtra(AlertShowActivity.KEY_SESSION_ID, sessionId);
        intent.putExtra(AlertShowActivity.KEY_SESSION_LANGUAGE,
                ResourceConverter.LANGUAGE_MODE);
    	PendingIntent sender  = PendingIntent.getBroadcast(context_,0,intent,0);
    	am_.cancel(sender);
    	
		//アラートテーブルのレコードを削除済みにする
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED,DELETE);
		// Soft-deletes by flagging and restamping only active rows, so the row stays and its
		// last_modified can still be synced. A session with no active row is left unchanged.
		db.update(TRN_ALERM_TABLE, values, ROW_FK_TRN_SESSION+"=? AND "+ROW_DELETED+"=?",
						  new String[]{Integer.toString(sessionId),Integer.toString(NOT_DELETE)});
    }
    
    /**
     * アラートテーブルのすべてのデータをTrnIdDtoのリストとして取得
     *
     * @param mDB 参照するデータベース
     * @return TrnIdDtoのリスト
     */
    public static List<TrnIdDto> readAllAlert(SQLiteDatabase mDB){
    	Cursor cur = null;
        List<TrnIdDto> alertList = new ArrayList<TrnIdDto>();
    	try {
    		String[] colNames = {ROW_FK_TRN_SESSION,ROW_LAST_MODIFIED,ROW_DELETED}; 
    		// Returns every row, soft-deleted ones included, ordered by session id; an empty table
    		// gives an empty list. The finally block closes the cursor even if the query or a read
    		// throws.
    		cur = mDB.query(TRN_ALERM_TABLE,colNames,
    						null,null,null,null,ROW_FK_TRN_SESSION);
    		while (cur.moveToNext()) {
    			TrnIdDto alerm = new TrnIdDto(cur.getInt(0),
    										  cur.getString(1),
    										  cur.getInt(2));
    			alertList.add(alerm);
    		}
    		
		} finally {
	    	if (cur!=null){
	    		cur.close();
	    	}
		}
    	return alertList;
    }

    /**
     * アラートテーブルの全データを削除する
     * @param db 参照するデータベース
     */
    public static void deleteAllAlert(SQLiteDatabase db){
		// Removes every row outright; no alarms are cancelled here.
		db.delete(TRN_ALERM_TABLE, null, null);
    }

    /**
     * TrnIdDtoのリストからアラートテーブルにインサートする
     *
     * @param mDB 参照するデータベース
     * @param alertList インサートするTrnIdDtoのリスト
     */
    public static void insertAllAlert(SQLiteDatabase mDB,List<TrnIdDto> alertList){
    	// The values list names no columns, so each element is bound in the table's column order:
    	// session id, last_modified, deleted. An empty list inserts nothing.
    	String sql = "INSERT INTO trn_alerm values(?,?,?)";
    	SQLiteStatement sqlStat = mDB.compileStatement(sql);
		for (TrnIdDto alerm : alertList) {
			sqlStat.bindString(1, Integer.toString(alerm.getId()));
			sqlStat.bindString(2, alerm.getLastModified());
			sqlStat.bindString(3, Integer.toString(alerm.getDeleted()));
			sqlStat.executeInsert();
        }
		sqlStat.close();
    }

    /**
     * アラートテーブルのすべてのデータを送信用JSONArrayとして取得
     *
     * @param mDB 参照するデータベース
     * @return 送信データ用JSONArray
     * @throws JSONException
     */
    public static JSONArray getJSONAllAlert(SQLiteDatabase mDB) throws JSONException{
    	Cursor cur = null;
    	
        JSONArray array = new JSONArray();
    	try {
    		String[] colNames = {ROW_FK_TRN_SESSION,ROW_LAST_MODIFIED,ROW_DELETED}; 
    		cur = mDB.query(TRN_ALERM_TABLE,colNames,
    						null,null,null,null,ROW_FK_TRN_SESSION);
    		while (cur.moveToNext()) {
		        JSONObject alert = new JSONObject();
		        alert.put("session_no", cur.getInt(0));
		        int on_off = 0;
		        int deleted = cur.getInt(2);
		        // on_off is the inverse of the flag: deleted 0 sends on_off 1, and any other value
		        // sends 0.
		        if(deleted == 0) on_off = 1;
		        alert.put("on_off", on_off);
		        alert.put("last_modified", Common.unicodeEscape(cur.getString(1)));
		        array.put(alert);
    		}
		} finally {
	    	if (cur!=null){
	    		cur.close();
	    	}
		}
    	return array;
    
    }

    /**
     * WebAPIから取り出したJSONArrayのデータからAlermテーブルを更新する
     * @param mDB 参照するデータベース
     * @param array 講演識別番号のJSONデータ
     * @return 成功時には 0、エラー発生時には -1 を返す
     */
	public int setWebData(SQLiteDatabase mDB, JSONArray array) {
		// A null database or array returns -1 at once; an empty array returns 0 with no changes.
		if (mDB == null || array == null) {
			return -1;
		}
		
		int length = array.length();
		for (int i = 0; i < length; i++) {
			
			try {
			JSONObject jObj = array.getJSONObject(i);
			int sessionId = jObj.getInt("session_no");	//講演連番

			//テーブル内の講演識別番号に対応するレコードを取得
			TrnIdDto dbRecord = getRecord(mDB, sessionId);
			int webDeleted = 1;
			// The server's on_off is mapped back to the local flag: 1 gives deleted 0 (active),
			// and any other value gives deleted 1.
			if(jObj.getInt("on_off")==1) webDeleted = 0;
			TrnIdDto webRecord = new TrnIdDto(sessionId,jObj.getString("last_modified"), webDeleted);

			// A session with no local row is inserted as received. If it is active, setAlertOnly
			// arms the alarm first, and since that method writes no row, insertRecord is the only
			// write.
			if (dbRecord == null) {			//存在しない場合
				//登録なら実際にアラートをセットする
				if(webRecord.getDeleted()==NOT_DELETE)
				{
					setAlertOnly(mDB,webRecord.getId());
				}
				insertRecord(mDB, webRecord);
			} else {						//存在する場合	
				//ローカルより新しい更新日時のデータで上書きする
				String webLModified = jObj.getString("last_modified");
				String dbLModified = dbRecord.getLastModified();
				// The stamps are compared as strings, which follows time order only when both
				// sides use the same fixed-width format. Only a strictly newer local stamp keeps
				// the local row; an equal stamp still applies the server row.
				int compLM = dbLModified.compareTo(webLModified);
				if (compLM > 0) {
					//dbのほうが新しい（何もしない）
				} else {
					//webのほうが新しい
					updateRecord(mDB, webRecord, dbRecord);
				}
			}
			} catch (JSONException e) {
				// A malformed element stops the loop and returns -1; elements handled before it
				// stay applied.
				return -1;
			}
		}
	return 0;
	}

    /**
     * 登録があった場合にアラートのみをかける
     * @param db アラートテーブルが格納されたデータベース
     * @param sessionId 講演連番
     */
    private void setAlertOnly(SQLiteDatabase db, int sessionId){
		//開催映内日と開始時刻を取得
		String sql = "SELECT kaisaibi_naibu, start_time FROM trn_session " +
					 "INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei " +
					 "WHERE pk_trn_session=?";
		// Repeats the timing steps of setAlert, reading the start, subtracting ten minutes and
		// scheduling only if that moment has not passed, but writes no table row; callers record
		// the row themselves.
		Cursor cursor = db.rawQuery(sql,new String[]{Integer.toString(sessionId)});
		cursor.moveToNext();
		String startDateStr = String.format("%s %s", cursor.getString(0),cursor.getString(1));
		cursor.close();
		
		//アラートをかける
		Calendar startCal = Calendar.getInstance();
		DateFormat dateParser1 = new SimpleDateFormat("yyyy/M/d H:mm");
		try
		{
			// On a parse failure startCal keeps the current time, so the shifted time is past and
			// no alarm is set.
			startCal.setTime(dateParser1.parse(startDateStr));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		startCal.add(Calendar.MINUTE, -10);
		
		Calendar nowCal = Calendar.getInstance();
		if(startCal.compareTo(nowCal)>=0){
			Intent intent = new Intent(context_,NotificationReceiver.class);
	    	intent.setData(Common.makeUri(sessionId));
	    	intent.putExtra(AlertShowActivity.KEY_SESSION_ID, sessionId);
            intent.putExtra(AlertShowActivity.KEY_SESSION_LANGUAGE,
                    ResourceConverter.LANGUAGE_MODE);
	    	
	    	PendingIntent sender  = PendingIntent.getBroadcast(context_,0,intent,0);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    		AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(startCal.getTimeInMillis(),null);
	    		am_.setAlarmClock(info, sender);
            }else{
            	am_.set(AlarmManager.RTC_WAKEUP,startCal.getTimeInMillis(), sender);
            }
		}
    }

    /**
     * アラートテーブルのレコード（1行）を取得する
     * @param mDB アラートテーブルが格納されたデータベース
     * @param fk_trn_session 取得するレコードの講演連番
     * @return 取得したdtoオブジェクト
     */
    private static TrnIdDto getRecord(SQLiteDatabase mDB, int fk_trn_session){
    	Cursor cur = null;
    	try {
			String[] colNames = {ROW_FK_TRN_SESSION, ROW_LAST_MODIFIED, ROW_DELETED};
			String selection = ROW_FK_TRN_SESSION + "=?";
			String[] selectArgs = {Integer.toString(fk_trn_session)};
			cur = mDB.query(TRN_ALERM_TABLE, colNames, selection,
					selectArgs, null, null, null);
			// Only the first matching row is read, and null is returned when the session has no
			// row, which setWebData treats as a new session. The return inside try still runs the
			// finally, so the cursor is closed on both paths.
			if (cur.moveToFirst()) {
				return new TrnIdDto(cur.getInt(0), cur.getString(1), cur
						.getInt(2));
			}
    	} finally {
    		if (cur!=null){
    			cur.close();
    		}
    	}
    	return null;
    }

    /**
     * アラートテーブルのレコード（1行）を新規作成する
     * @param db アラートテーブルが格納されたデータベース
     * @param record インサートするレコード
     */
    private void insertRecord(SQLiteDatabase db, TrnIdDto record){
		ContentValues values = new ContentValues();
		// Stores the server's values as given, including its last_modified, rather than the
		// current time.
		values.put(ROW_FK_TRN_SESSION, record.getId());
		values.put(ROW_LAST_MODIFIED, record.getLastModified());
		values.put(ROW_DELETED, record.getDeleted());
		db.insert(TRN_ALERM_TABLE, null, values);
    }

    /**
     * record の内容を dto の id をキーとしてアラートテーブルを更新する
     * @param mDB アラートテーブルが格納されたデータベース
     * @param webRecord　更新の基準になるレコード
     * @return 更新した行数を返す
     */
     private static int updateRecord(SQLiteDatabase mDB, TrnIdDto webRecord) {
 		int res = -1;
 		ContentValues values = new ContentValues();
 		values.put(ROW_LAST_MODIFIED, webRecord.getLastModified());
 		values.put(ROW_DELETED, webRecord.getDeleted());
 		// Updates every row with this session id whatever its flag, and returns the count from
 		// update, which is 0 when the session has no row.
 		res = mDB.update(TRN_ALERM_TABLE, values, ROW_FK_TRN_SESSION + "=?",
 				new String[] { Integer.toString(webRecord.getId()) });
 		return res;
     }

     /**
      * アラート情報の更新を行う。
      * 削除フラグが異なる場合は、アラートのセットまたは解除も行う。
      * @param db アラートテーブルが格納されたデータベース
      * @param webRecord　更新の基準になるレコード
      * @param record DBから取り出した同じ講演のレコード
      * @return 更新した行数を返す
      */
     private int updateRecord(SQLiteDatabase db, TrnIdDto webRecord,TrnIdDto record){
 		int res = -1;
 		int webDeleted = webRecord.getDeleted();
 		int dbDeleted = record.getDeleted();
 		// Equal flags mean the alarm state already matches, so only the row is overwritten.
 		if (webDeleted == dbDeleted) {
 			res = updateRecord(db, webRecord);
 		} else {
 			int sessionId = webRecord.getId();
 			//登録State
 			if(webDeleted == NOT_DELETE)
 			{
 				// Turning active arms the alarm, then writes the row.
 				setAlertOnly(db,sessionId);
 				res = updateRecord(db, webRecord);
 			}
 			else
 			{
 				//削除State
 				Intent intent = new Intent(context_,NotificationReceiver.class);
 		    	intent.setData(Common.makeUri(sessionId));
 		    	intent.putExtra(AlertShowActivity.KEY_SESSION_ID, sessionId);
                intent.putExtra(AlertShowActivity.KEY_SESSION_LANGUAGE,
                        ResourceConverter.LANGUAGE_MODE);
 		    	PendingIntent sender  = PendingIntent.getBroadcast(context_,0,intent,0);
 		    	am_.cancel(sender);
 		    	res = updateRecord(db,webRecord);
 			}
 		}
 		return res;
     }
   
   
}
