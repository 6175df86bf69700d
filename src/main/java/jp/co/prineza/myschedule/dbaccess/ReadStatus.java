/*
 * Keeps a read status for each endai in trn_endai_read (fk_trn_endai, status, last_modified) and
 * syncs it through JSON. Methods that take a Context open and close their own MySQLiteOpenHelper,
 * while methods that take a SQLiteDatabase use the caller's and leave it open. Status writes go
 * through setStatus, which first reads the current value. updateStatus then tries an UPDATE and
 * falls back to an INSERT when no row changed. For syncing, getJSONAll exports the rows,
 * setWebData merges incoming rows whose timestamp is not older, and readAll, deleteAll and
 * insertAll copy the table out and back in.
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

import jp.co.prineza.myschedule.dto.TrnEndaiReadDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadStatus {
	public static final int STATUS_NOT_READ_YET = 0;
	public static final int STATUS_READ = 1;
	public static final int STATUS_READ_LATER = 2;
	public static final int STATUS_DONT_READ = 3;
	/**
	 * STATUS_MAX is the exclusive upper bound: statuses 0 to 3 are accepted by setEndaiReadStatus.
	 */
	public static final int STATUS_MAX = 4;
	
	private static final int OK = 0;
	/**
	 * ERROR also serves as the "could not read" marker returned by readStatus.
	 */
	private static final int ERROR = -1;

	public static final String TRN_ENDAI_READ_TABLE = "trn_endai_read";
	public static final String ROW_FK_TRN_ENDAI = "fk_trn_endai";
	public static final String ROW_STATUS = "status";
	public static final String ROW_LAST_MODIFIED = "last_modified";

	public static int getEndaiReadStatus(Context context, int fk_trn_endai) {
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;		
        int read_status = STATUS_NOT_READ_YET;
		try {
			db = dbHelper.getReadableDatabase();
			read_status = readStatus(fk_trn_endai, db);
			// A failed read and a missing row both come back to the caller as STATUS_NOT_READ_YET.
			if (read_status == ERROR) {
				read_status = STATUS_NOT_READ_YET;
			}
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return read_status;
	}

	public static void setEndaiReadStatus(Context context, int fk_trn_endai, int read_status) {
		// An out-of-range status such as -1 or 4 is ignored without any signal.
		if (read_status >= STATUS_NOT_READ_YET && STATUS_MAX > read_status) {
			// isUpdateTime is false here, so setting the status an endai already has writes
			// nothing.
			setEndaiReadStatus(context, fk_trn_endai, read_status, false);
		}
	};

	public static int getReadLaterCount(Context context) {
		// The result stays ERROR when context is null or when opening the database throws.
		int count = ERROR;
		if (context != null) {
			MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				count = getReadStatusCount(db, STATUS_READ_LATER);
			} catch (Exception e) {
			} finally {
				if (db != null) {
					dbHelper.close();
				}	
			}
		}
		return count;
	}

	public static int getReadLaterCount(SQLiteDatabase db) {
		int count = ERROR;
		if (db != null) {
			count = getReadStatusCount(db, STATUS_READ_LATER);
		}
		return count;
	}

	public static void setEndaiReadStatus(Context context, int fk_trn_endai, int read_status, boolean isUpdateTime) {
		if (read_status >= STATUS_NOT_READ_YET && STATUS_MAX > read_status) {
	        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
	        SQLiteDatabase db = null;		
			try {
				db = dbHelper.getWritableDatabase();
				// Exceptions are swallowed, so a failed write cannot be seen by the caller.
				setStatus(db, fk_trn_endai, read_status, isUpdateTime);
			} catch (SQLiteException e) {
			} finally {
				if (db != null) {
					dbHelper.close();
				}
			}
		}		
	};

	public static int getAlreadyReadCount(SQLiteDatabase db) {
		int count = ERROR;
		if (db != null) {
			count = getReadStatusCount(db, STATUS_READ);
		}
		return count;
	}

	public static int[] getEndaiReadStatusInSession(Context context, int sessionId) {
		int[] statuses = null;

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;		
        Cursor cur = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			// The LEFT OUTER JOIN keeps endai that have no read row; their status column comes
			// back NULL.
			String sql =
				"SELECT trn_endai_read.status FROM trn_endai" +
				" LEFT OUTER JOIN trn_endai_read ON trn_endai.pk_trn_endai = trn_endai_read.fk_trn_endai" +
				" WHERE fk_trn_session = ?" +
				" ORDER BY pk_trn_endai";
			
			cur = db.rawQuery(sql, new String[]{Integer.toString(sessionId)});
			
			// null, not an empty array, is returned when the session has no endai.
			if (cur != null && cur.getCount() > 0) {				
				statuses = new int[cur.getCount()];
				int i = 0;
				while (cur.moveToNext()) {
					int status = cur.getInt(0);
					// Any value not above 0 becomes STATUS_NOT_READ_YET. The array order follows
					// pk_trn_endai.
					statuses[i++] = (status > STATUS_NOT_READ_YET) ? status : STATUS_NOT_READ_YET;
				}
			}		
		} catch (SQLiteException e) {
			statuses = null;
		} finally {
			if (cur != null) cur.close();
			if (db != null) {
				dbHelper.close();
			}	
		}
		
		return statuses;
	}

	private static int readStatus(int fk_trn_endai, SQLiteDatabase db) {
		// ERROR survives only if the query throws, because a missing row is reported as
		// STATUS_NOT_READ_YET.
		int read_status = ERROR;
		String[] columns        = new String[]{ROW_STATUS};
		String   where          = ROW_FK_TRN_ENDAI + "=?";
		String[] selectionArgs  = new String[]{Integer.toString(fk_trn_endai)};
		
		Cursor cur = null;
		try {
			cur = db.query(TRN_ENDAI_READ_TABLE, columns, where, selectionArgs, null, null, null);
			
			if (cur.moveToFirst()) {
				read_status = cur.getInt(0);
			} else {
				read_status = STATUS_NOT_READ_YET;
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) cur.close();
		}
		return read_status;
	}
	
	private static void setStatus(SQLiteDatabase db, int fk_trn_endai, int read_status, boolean isUpdateTime) {
		int currentStatus = readStatus(fk_trn_endai, db);
		// When the current status could not be read, nothing is written.
		if (currentStatus != ERROR) {
			if (currentStatus != read_status) {
				updateStatus(db, fk_trn_endai, read_status);
			} else if (read_status == STATUS_READ && isUpdateTime) {
				updateStatus(db, fk_trn_endai, read_status);				
			}
		}
	}
	
	private static void updateStatus(SQLiteDatabase db, int fk_trn_endai, int read_status) {
		ContentValues cValues = new ContentValues();
		// Every write stamps last_modified with the current time, which setWebData later compares
		// against incoming data.
		cValues.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		cValues.put(ROW_STATUS, read_status);
				
		String   whereClause   = ROW_FK_TRN_ENDAI + " = ?";
		String[] whereArgs     = new String[]{Integer.toString(fk_trn_endai)};
		
		// updateしてみる
		int ret = db.update(TRN_ENDAI_READ_TABLE, cValues, whereClause, whereArgs);
		// updateする行がなければinsertする
		if (ret == 0) {
			// The key column is added only on the insert path, because in the update the where
			// clause already supplies it.
			cValues.put(ROW_FK_TRN_ENDAI, fk_trn_endai);
			db.insert(TRN_ENDAI_READ_TABLE, null, cValues);
		}		
	}
	
	private static int getReadStatusCount(SQLiteDatabase db, int readStatus) {
	    int     count     = 0;
		String  sql       = "SELECT COUNT(*) FROM trn_endai_read WHERE status=?";
		String[] selectionArgs  = new String[]{Integer.toString(readStatus)};
		
		Cursor  cur       = null;
		// A request for STATUS_NOT_READ_YET returns 0 without querying, so rows stored with status
		// 0 are never counted.
		if( readStatus == 0 ){
		    return 0;
		}
		try {
			cur = db.rawQuery(sql, selectionArgs);
			if( cur.moveToFirst() ){
				 count = cur.getInt(0);
			}
		} catch (SQLiteException e) {
			// An SQLiteException gives ERROR, and the finally block still closes the cursor.
			return ERROR;
		} finally {
			if( cur != null ){
				 cur.close();
			}
		}
		
		return count;
	}
	
    public static List<TrnEndaiReadDto> readAll(SQLiteDatabase db) {
        List<TrnEndaiReadDto> list = null;
        if (db != null) {
            Cursor cur = null;
            // The list is empty, not null, when the table has no rows. It is null only for a null
            // db, and query exceptions are not caught here.
            list = new ArrayList<TrnEndaiReadDto>();
            try {
                // table
                String from = TRN_ENDAI_READ_TABLE;
                // column
                String[] columns = new String[]{ROW_FK_TRN_ENDAI, ROW_STATUS, ROW_LAST_MODIFIED};
                // where
                String where = null;
                // condition
                String[] selectionArgs = null;
                // group
                String group = null;
                // having
                String having = null;
                // order
                String order =null;
                cur = db.query(from, columns, where, selectionArgs, group, having, order);
                while (cur.moveToNext()) {
                    TrnEndaiReadDto dto = new TrnEndaiReadDto(
                            cur.getInt(0),
                            cur.getInt(1),
                            cur.getString(2));
                    list.add(dto);
                }

            } finally {
                if (cur != null) cur.close();
            }
        }
        return list;
    }

    public static void deleteAll(SQLiteDatabase db) {
        if (db != null) {
            // A null where clause removes every row in the table.
            db.delete(TRN_ENDAI_READ_TABLE, null, null);
        }
    }

    public static int insertAll(SQLiteDatabase db,
                                  List<TrnEndaiReadDto> list) {
        if (db == null) {
            return ERROR;
        }
        
        // The INSERT is positional, so the three values must follow the table's column order:
        // fk_trn_endai, status, last_modified.
        String sql = "INSERT INTO " + TRN_ENDAI_READ_TABLE + " values(?,?,?)";
        SQLiteStatement sqlStat = db.compileStatement(sql);
        try {
        for (TrnEndaiReadDto record : list) {
            sqlStat.bindString(1, Integer.toString(record.getFkTrnEndai()));
            sqlStat.bindString(2, Integer.toString(record.getStatus()));
            sqlStat.bindString(3, record.getLastModified());
            // OK is returned whenever no exception escapes, because the row id from each insert is
            // not examined.
            sqlStat.executeInsert();
        }
        } finally {
            sqlStat.close();
        }
        return OK;
    }

    public static JSONArray getJSONAll(SQLiteDatabase db) throws JSONException {
        Cursor cur = null;
        JSONArray array = new JSONArray();
        try {
            // table
            String from = TRN_ENDAI_READ_TABLE;
            // column
            String[] columns = new String[]{ROW_FK_TRN_ENDAI, ROW_STATUS, ROW_LAST_MODIFIED};
            // where
            String where = null;
            // condition
            String[] selectionArgs = null;
            // group
            String group = null;
            // having
            String having = null;
            // order
            String order = "fk_trn_endai"; 
            cur = db.query(from, columns, where, selectionArgs, group, having, order);
            
            while (cur.moveToNext()) {
                JSONObject jObj = new JSONObject();
                jObj.put("endai_no", cur.getInt(0));
                jObj.put("status", cur.getInt(1));
                jObj.put("last_modified", Common.unicodeEscape(cur.getString(2)));
                array.put(jObj);
            }
        } finally {
            if (cur != null) cur.close();
        }
        return array;
    }

    public static int setWebData(SQLiteDatabase db, JSONArray jArray) {
        if (db == null || jArray == null) {
            return ERROR;
        }
        
        int size = jArray.length();
        // A JSONException on any element gives ERROR, but the elements before it have already been
        // written.
        try {
            for (int i = 0; i < size; i++) {
                JSONObject jObj = jArray.getJSONObject(i); 
                int fk_trn_endai = jObj.getInt("endai_no");
                String lastModified = jObj.getString("last_modified");
                int status = jObj.getInt("status");
                TrnEndaiReadDto record = new TrnEndaiReadDto(fk_trn_endai, status, lastModified);
                
                // WebからのデータをDBに追加orアップデート（アップデートはWebの方が新しいか同じ時のみ）
                String lastModified_DB = getRecordLastModified(db, fk_trn_endai);
            	// null means no row exists for this endai yet, so the incoming record is inserted.
            	if (lastModified_DB == null) {
            		insertRecord(db, record);
            	} else if (lastModified_DB.compareTo(lastModified) <= 0) {
                    updateRecord(db, record);
            	}
            }
        } catch (JSONException e) {
            return ERROR;
        }
        return OK;
    }
    
    private static void insertRecord(SQLiteDatabase db, TrnEndaiReadDto record) {
        ContentValues cValues = new ContentValues();
        cValues.put(ROW_FK_TRN_ENDAI, record.getFkTrnEndai());
        cValues.put(ROW_STATUS, record.getStatus());
        cValues.put(ROW_LAST_MODIFIED, record.getLastModified());
        
        String nullColumnHack = null;
        db.insert(TRN_ENDAI_READ_TABLE, nullColumnHack, cValues);
    }
    
    private static int updateRecord(SQLiteDatabase db, TrnEndaiReadDto record) {
        ContentValues cValues = new ContentValues();
        cValues.put(ROW_STATUS, record.getStatus());
        cValues.put(ROW_LAST_MODIFIED, record.getLastModified());
        
        String   whereClause   = ROW_FK_TRN_ENDAI + " = ?";
        String[] whereArgs     = new String[]{Integer.toString(record.getFkTrnEndai())};
        
        // The number of rows changed is returned but setWebData does not use it.
        return db.update(TRN_ENDAI_READ_TABLE, cValues, whereClause, whereArgs);
    }
    
    private static String getRecordLastModified(SQLiteDatabase db, int fk_trn_endai) {
        Cursor cur = null;
        try {
            // table
            String from = TRN_ENDAI_READ_TABLE;
            // column
            String[] columns = new String[]{ROW_LAST_MODIFIED};
            // where
            String where = ROW_FK_TRN_ENDAI + "=?";
            // condition
            String[] selectionArgs = new String[]{Integer.toString(fk_trn_endai)};
            // group
            String group = null;
            // having
            String having = null;
            // order
            String order =null;
            cur = db.query(from, columns, where, selectionArgs, group, having, order);
            
            if (cur.moveToFirst()) {
                // Only the first matching row's timestamp is used.
                return cur.getString(0);
            } else {
                return null;
            }
        } finally {
            if (cur != null) cur.close();
        }
    }
}
