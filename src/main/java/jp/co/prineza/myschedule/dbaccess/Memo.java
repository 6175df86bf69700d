/*
 * Reads and writes the trn_memo table, where a memo is keyed by its pk_trn_memo value together
 * with its type, and type 5 marks personal memos that are in practice matched by name. Local edits
 * go through setMemo, updateMemo and deleteMemo, which stamp last_modified and use a deleted flag
 * instead of removing rows. getJSONAllMemo serialises rows to JSON, and setWebData merges JSON
 * back in: it inserts unknown records and overwrites local ones whose last_modified is not newer.
 * readAllMemoExceptPerson, deleteAllMemoExceptPerson and insertAllMemo copy the non-personal rows
 * in bulk. Methods that take a Context open and close their own helper, while those that take a
 * SQLiteDatabase expect the caller to own an open database.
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

import jp.co.prineza.myschedule.dto.TrnMemoDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トランザクションメモテーブルアクセス
 */
public class Memo {
    /**
     * table name
     */
    public static final String TRN_MEMO_TABLE = "trn_memo";
    /**
     * ROW NAME
     */
    public static final String ROW_PK_TRN_MEMO = "pk_trn_memo";
    /**
     * ROW NAME
     */
    public static final String ROW_TYPE = "type";
    /**
     * ROW NAME
     */
    public static final String ROW_LAST_MODIFIED = "last_modified";
    /**
     * ROW NAME
     */
    public static final String ROW_MEMO = "memo";
    /**
     * ROW NAME
     */
    public static final String ROW_NAME = "name";
    /**
     * ROW NAME
     */
    public static final String ROW_NAME2 = "name2";
    /**
     * ROW NAME
     */
    public static final String ROW_DELETED = "deleted";

    /**
     * エラーの場合の返却値
     */
    private static final int ERROR = -1;
    /**
     * 未登録を表す文字列
     */
    private static final String NONE = "";
    /**
     * 削除フラグ 「未削除」を表す値
     */
    public static final int NOT_DELETE = 0;
    /**
     * 削除フラグ 「削除済み」を表す値
     */
    public static final int DELETE = 1;


    /**
     * 個人以外のメモを登録する
     *
     * @param memoId
     *            セッションID or 出展社ID or ブースNo
     * @param type
     *            種別
     * @param memo
     *            メモ
     * @param name
     *            名前
     */
    public static void setMemo(SQLiteDatabase db, String memoId, String type, String memo, String name) {
        if (db == null) {
            return;
        }
        // An empty memo, ID or type makes the call a no-op, so this method cannot clear a memo;
        // clearing goes through deleteMemo.
        if (memo == null || memo.length() == 0
                || memoId == null || memoId.length() == 0
                || type == null || type.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        // Writing NOT_DELETE on every save also revives a row that deleteMemo had flagged as
        // deleted.
        values.put(ROW_DELETED, NOT_DELETE);
        values.put(ROW_MEMO, memo);		// メモ
        values.put(ROW_NAME, name);		// 名前

        // trn_memoに行が存在するかチェック
        String where = ROW_PK_TRN_MEMO + " = ? AND " + ROW_TYPE + " = ?";
        // The key and type go in as bind arguments, so their text needs no quoting.
        String[] whereArgs = new String[] {
                memoId, type
        };

        // 行が存在すればUPDATE、なければINSERT
        int result = db.update(TRN_MEMO_TABLE, values, where, whereArgs);
        // This is update-then-insert. The update touches only the memo, name, timestamp and flag.
        // When it matched no row, the same values plus the key columns and an empty name2 are
        // inserted, so the key columns are written only on first save.
        if (result == 0) {
            // 存在しない場合、INSERT
            values.put(ROW_PK_TRN_MEMO, memoId);
            values.put(ROW_TYPE, type);
            values.put(ROW_NAME2, NONE);
            db.insert(TRN_MEMO_TABLE, null, values);
        }
    }

    /**
     * メモの内容を消去する(deletedフラグも立てる) db前提
     *
     * @param accessKey
     *            セッションID or 出展社ID or ブースNo
     * @param type
     *            種別
     */
    public static void deleteMemo(Context context, String accessKey,
            String type) {

        if (accessKey == null || accessKey.length() == 0
                || type == null || type.length() == 0) {
            return;
        }

        // DBオープン
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        // Opens a writable database for this call only and delegates to the db overload, which
        // repeats the argument checks.
        try {
            db = helper.getWritableDatabase();
            deleteMemo(db, accessKey, type);
        } finally {
            // The helper is closed only once a database was obtained; if getWritableDatabase
            // throws, the exception propagates with nothing to close.
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * メモの内容を消去する(deletedフラグも立てる)
     *
     * @param accessKey
     *            セッションID or 出展社ID or ブースNo
     * @param type
     *            種別
     */
    public static void deleteMemo(SQLiteDatabase db, String accessKey, String type) {
        if (db == null
                || accessKey == null || accessKey.length() == 0
                || type == null || type.length() == 0) {
            return;
        }

        // This is a soft delete: the row stays, with an emptied memo, deleted=1 and a fresh
        // timestamp, so the deletion still carries a newer last_modified when rows are compared in
        // setWebData. A key with no row changes nothing.
        ContentValues values = new ContentValues();
        values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        values.put(ROW_DELETED, DELETE);
        values.put(ROW_MEMO, NONE);		// メモ

        String where = ROW_PK_TRN_MEMO + " = ? AND " + ROW_TYPE + " = ?";
        String[] whereArgs = new String[] {
                accessKey, type
        };
        db.update(TRN_MEMO_TABLE, values, where, whereArgs);
    }

    /**
     * メモの内容を更新する(deletedフラグは更新しない)
     *
     * @param accessKey
     *            セッションID or 出展社ID or ブースNo
     * @param type
     *            種別
     * @param memo
     *            メモ
     */
    public static void updateMemo(SQLiteDatabase db, String accessKey, String type, String memo) {
        if (db == null ||
                accessKey == null || accessKey.length() == 0
                || type == null || type.length() == 0) {
            return;
        }

        // Unlike setMemo, this never inserts and leaves the deleted flag as it is; the memo is
        // written as given, even null or empty.
        ContentValues values = new ContentValues();
        values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        values.put(ROW_MEMO, memo);

        String where = ROW_PK_TRN_MEMO + " = ? AND " + ROW_TYPE + " = ?";
        String[] whereArgs = new String[] {
                accessKey, type
        };
        db.update(TRN_MEMO_TABLE, values, where, whereArgs);
    }

    /**
     * メモ件数取得 db共有
     *
     * @return メモの件数 エラーの時は-1
     */
    public static int getMemoCount(SQLiteDatabase db) {
        // Counts non-deleted rows of every type, personal memos included. Returns -1 when db is
        // null or the query throws SQLiteException.
        int ret = ERROR;
        if (db == null) {
            return ret;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM " + TRN_MEMO_TABLE + " WHERE " +
                    ROW_DELETED + "=" + NOT_DELETE;
            cursor = db.rawQuery(sql, null);
            // COUNT(*) yields one row, so the else branch only guards an empty cursor.
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            } else {
                ret = 0;
            }
        } catch (SQLiteException e) { // DBにはまだデータがない場合等
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 個人登録した人のIDを取得する
     *
     * @param name 名前
     * @return IDを返す ない場合新規でIDを作成する
     */
    public static int getPersonId(Context context, String name) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            // Opens a readable database only for the lookup. The returned ID is not stored
            // anywhere here, so a row must be written with it before later calls can find it.
            db = helper.getReadableDatabase();
            return getPersonId(db, name);
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 個人登録した人のIDを取得する
     *
     * @param name 名前
     * @return IDを返す ない場合新規でIDを作成する
     */
    private static int getPersonId(SQLiteDatabase db, String name) {
        // Starts at 1, the value kept when the fallback query yields no row. A type 5 row whose
        // name equals the form from Common.toDisplayName keeps its ID, deleted or not, since the
        // query ignores the flag.
        int pkTrnMemo = 1;
        Cursor cursor = null;
        try {
            // trn_memoを検索 存在すればそのIDを返す (種別5:個人メモ)
            String[] whereArgs = new String[] {
                    Integer.toString(5),
                    Common.toDisplayName(name)
            };
            cursor = db.query(TRN_MEMO_TABLE, // テーブル名
                    new String[] { ROW_PK_TRN_MEMO }, // カラム
                    ROW_TYPE + " = ? AND " + ROW_NAME + " = ?", // ROW_TYPEがPERSON AND ROW_NAME == name
                    whereArgs, // 引数(PERSONと同姓同名の場合NGなので) 小文字の大文字化処理が必要
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                // ROW_NAME == name となる pk_trn_memoを取得
                pkTrnMemo = cursor.getInt(0);
            } else {
                // ない場合新しいIDを発行する
                cursor.close();
                // When no row matches, the new ID is one past the largest personal-memo ID. For
                // example, existing IDs 1, 2 and 7 give 8. Only type 5 rows are scanned, so
                // personal IDs are numbered apart from the keys used by other types.
                String sql = "SELECT max(" + ROW_PK_TRN_MEMO + ") FROM " + TRN_MEMO_TABLE + " WHERE " +
                        ROW_TYPE + " = ?";
                cursor = db.rawQuery(sql,
                        new String[] { Integer.toString(5) });
                if (cursor.moveToFirst()) {
                    pkTrnMemo = cursor.getInt(0);
                    pkTrnMemo++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pkTrnMemo;
    }

    /**
     * アクセスキーに該当するメモがあるかどうかを返す
     *
     * @param accessKey アクセスキー(セッションID or 出展社ID or ブースNo)
     * @return 該当するメモがあるならtrue なければfalse
     */
    public static boolean hasMemo(Context context, String accessKey, String type) {
        if (accessKey == null || accessKey.length() == 0 || type == null || type.length() == 0) {
            return false;
        }
        // DBオープン
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            // Counts only non-deleted rows with this key and type. An empty key or type, a
            // SQLiteException or a count of zero all yield false.
            String sql = "SELECT COUNT(*) FROM " + TRN_MEMO_TABLE +
                    " WHERE " + ROW_PK_TRN_MEMO + " = ? AND " + ROW_TYPE + " = ? AND " + ROW_DELETED + "=" + NOT_DELETE;
            cursor = db.rawQuery(sql, new String[] { accessKey, type });
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (SQLiteException e) { // DBにはまだデータがない場合等
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                helper.close();
            }
        }
        return false;
    }

    /**
     * 個人登録したメモが存在するかどうかを返す
     */
    public static boolean hasPersonMemo(Context context, String name) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // trn_memoを検索 (種別5:個人メモ)
            String type = Integer.toString(5);
            String displayName = Common.toDisplayName(name);
            String[] whereArgs = new String[] {
                    type,
                    displayName
            };
            // Unlike getPersonId, this query skips deleted rows, so a personal memo flagged by
            // deleteMemo reports false while getPersonId still finds its ID.
            cursor = db.query(TRN_MEMO_TABLE, // テーブル名
                    new String[] { ROW_PK_TRN_MEMO }, // カラム
                    ROW_TYPE + " = ? AND " + ROW_NAME + " = ?" + " AND " +
                            ROW_DELETED + " = 0", // ROW_TYPEがPERSON AND ROW_NAME == name
                    whereArgs, // 引数(PERSONと同姓同名の場合NGなので) 小文字の大文字化処理が必要
                    null,
                    null,
                    null);
            // The result is true when at least one live type 5 row has the display-form name; the
            // matched ID itself is not read.
            return cursor.moveToFirst();
        } finally {
            // DBクローズ
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 個人メモ以外のトランザクションメモ全件取得  db共用
     *
     * @param db DBオブジェクト
     * @return 個人メモ以外のメモ全件
     */
    public static List<TrnMemoDto> readAllMemoExceptPerson(SQLiteDatabase db) {
        List<TrnMemoDto> list = new ArrayList<>();
        Cursor cur = null;
        try {
            String table = TRN_MEMO_TABLE;
            String [] columns = new String[] {
                    ROW_PK_TRN_MEMO,
                    ROW_TYPE,
                    ROW_LAST_MODIFIED,
                    ROW_MEMO,
                    ROW_NAME,
                    ROW_DELETED
            };
            // Deleted rows are included as well as live ones, ordered by pk_trn_memo, so the list
            // is a full copy of the non-personal rows that insertAllMemo can write back.
            String selection = ROW_TYPE + " != ?";
            String [] selectionArgs = new String[] {
                    Integer.toString(5)
            };
            String orderBy = ROW_PK_TRN_MEMO;
            cur = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
            while (cur.moveToNext()) {
                // Constructor arguments follow the column array order: pk, type, last_modified,
                // memo, name, deleted.
                list.add(new TrnMemoDto(
                        cur.getLong(0),
                        cur.getInt(1),
                        cur.getString(2),
                        cur.getString(3),
                        cur.getString(4),
                        cur.getInt(5)
                ));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * メモ(個人以外)を０件にする  db前提
     * @param db DBオブジェクト
     */
    public static void deleteAllMemoExceptPerson(SQLiteDatabase db) {
        String where = ROW_TYPE + " != ?";
        String [] whereArgs = new String[] {
                Integer.toString(5)
        };
        // Physically removes every non-personal row, flagged or not, whereas deleteMemo only sets
        // the flag; type 5 rows remain.
        db.delete(TRN_MEMO_TABLE, where, whereArgs);
    }

    /**
     * 複数メモテーブルデータを登録  db前提
     * @param db SQLiteDatabaseオブジェクト
     * @param list 登録するリスト
     */
    public static void insertAllMemo(SQLiteDatabase db, List<TrnMemoDto> list) {
        // VALUES is positional, so the seven placeholders must follow the table's own column
        // order: pk, type, last_modified, memo, name, a sixth column always bound null, then
        // deleted.
        String insertSql = "INSERT INTO " + TRN_MEMO_TABLE + " values(?,?,?,?,?,?,?)";
        SQLiteStatement sqlStat = db.compileStatement(insertSql);
        try {
            for (TrnMemoDto data : list) {
                sqlStat.bindLong(1, data.getPkTrnMemo());
                // Type and deleted are bound as text, and a null name becomes SQL NULL at the
                // fifth position.
                sqlStat.bindString(2, Integer.toString(data.getType()));
                sqlStat.bindString(3, data.getLastModified());
                sqlStat.bindString(4, data.getMemo());
                String name = data.getName();
                if (name != null) {
                    sqlStat.bindString(5, name);
                } else {
                    sqlStat.bindNull(5);
                }
                sqlStat.bindNull(6);
                sqlStat.bindString(7, Integer.toString(data.getDeleted()));
                sqlStat.executeInsert();
            }
        } finally {
            // The statement is compiled once, rebound for each item and closed even if an insert
            // throws; rows already inserted stay.
            sqlStat.close();
        }
    }

    /**
     * 種別5以下のメモを JSONArray へ
     * @param db DBオブジェクト
     * @return メモ情報
     * @throws JSONException
     */
    public static JSONArray getJSONAllMemo(SQLiteDatabase db) throws JSONException {
        JSONArray jArray = new JSONArray();
        Cursor cur = null;
        try {
            String table = TRN_MEMO_TABLE;
            String [] columns = new String[] {
                    ROW_PK_TRN_MEMO,
                    ROW_TYPE,
                    ROW_LAST_MODIFIED,
                    ROW_MEMO,
                    ROW_NAME,
                    ROW_DELETED
            };								//カラム名を指定
            // Takes every type up to 5, personal memos included, ordered by type. Text values pass
            // through Common.unicodeEscape before they go into the JSON.
            String selection = ROW_TYPE + " <= ?";		//選択条件を指定
            String [] selectionArgs = new String[] {
                    Integer.toString(5)
            };										//選択項目に＂？＂を使った場合ここにセットする
            String orderBy = ROW_TYPE;								//並び順を指定
            cur = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
            while(cur.moveToNext()) {
                JSONObject jObj = new JSONObject();
                int type = cur.getInt(1);
                jObj.put(ROW_TYPE, type);
                int pk;	// 個人メモの場合はpk_trn_memoには名前をいれる
                // Personal-memo IDs are local only (see getPersonId), so for type 5 the
                // pk_trn_memo field carries the name column instead. For example, a type 5 row
                // with ID 3 and name A is sent with pk_trn_memo A, and setWebData turns A back
                // into a local ID.
                if (type == 5) {
                    pk = 4; // name
                } else {
                    pk = 0;
                }
                jObj.put(ROW_PK_TRN_MEMO, Common.unicodeEscape(cur.getString(pk)));
                jObj.put(ROW_MEMO, Common.unicodeEscape(cur.getString(3)));
                jObj.put(ROW_LAST_MODIFIED, Common.unicodeEscape(cur.getString(2)));
                jObj.put(ROW_DELETED, cur.getInt(5));
                jArray.put(jObj);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return jArray;
    }

    /**
     * JSONArrayをparseしDBに保存  db前提
     * @param db SQLiteDatabaseオブジェクト
     * @param jArray 解析するJSONArray
     * @return 0:SUCCESS -1:FAIL
     */
    public static int setWebData(SQLiteDatabase db, JSONArray jArray) {
        int ret = -1;
        if (db == null || jArray == null) {
            return ret;
        }
        int length = jArray.length();
        // Returns 0 after all elements are processed. It returns -1 for a null argument or on the
        // first malformed element; elements before that one stay applied, since nothing here rolls
        // back.
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jObj = jArray.getJSONObject(i);
                int type = jObj.getInt(ROW_TYPE);
                String pkStr = jObj.getString(ROW_PK_TRN_MEMO);
                long pk;
                String name;
                // A type 5 element's pk field holds a name, which becomes this device's ID for
                // that name or a new one. Other types carry a numeric key, and their name is
                // stored empty.
                if (type == 5) {
                    name = pkStr;
                    // 個人メモの場合は名前をpkに格納 IDはローカル専用
                    pk = getPersonId(db, name);
                } else {
                    pk = Long.parseLong(pkStr);
                    name = NONE;
                }
                String lastModified = jObj.getString(ROW_LAST_MODIFIED);
                String memo = jObj.getString(ROW_MEMO);
                int del = jObj.getInt(ROW_DELETED);
                // 送られてきたデータ
                TrnMemoDto webRecord = new TrnMemoDto(pk, type, lastModified, memo, name, del);

                // 同じ人のメモを拾ってくる
                String lm = getRecordLastModified(db, type, pk, name);

                // Inserts when no local row with that type and key (or name) exists, and
                // overwrites when the local timestamp is older or equal; a newer local row is
                // kept. Timestamps compare as strings, so this orders correctly only when both
                // sides use the same fixed-width format. For example, 9 and 10 compare with 10
                // first.
                if (lm == null) {
                    // レコードがない
                    // レコード挿入
                    insertRecord(db, webRecord);
                } else if (lm.compareTo(lastModified) <= 0) {
                    // ローカルの方が古い場合
                    // レコード更新
                    updateRecord(db, webRecord);
                }
            } catch (JSONException e) {
                return ret;
            }
        }
        return 0;
    }

    /**
     * レコード挿入 dbが開いていること前提
     * @param db SQLtieDatabaseオブジェクト
     * @param record 挿入するTrnMemoDto
     */
    private static void insertRecord(SQLiteDatabase db, TrnMemoDto record) {
        // Writes every column but name2 from the DTO, keeping the incoming timestamp rather than
        // stamping the current time.
        ContentValues values = new ContentValues();
        values.put(ROW_PK_TRN_MEMO, record.getPkTrnMemo());
        values.put(ROW_TYPE, record.getType());
        values.put(ROW_NAME, record.getName());
        values.put(ROW_MEMO, record.getMemo());
        values.put(ROW_LAST_MODIFIED, record.getLastModified());
        values.put(ROW_DELETED, record.getDeleted());
        db.insert(Memo.TRN_MEMO_TABLE, null, values);
    }

    /**
     * レコード更新 dbが開いていること前提
     * @param db SQLtieDatabaseオブジェクト
     * @param record 更新するTrnMemoDto
     */
    private static int updateRecord(SQLiteDatabase db, TrnMemoDto record) {
        // Memo, timestamp and deleted flag take the incoming values, so an incoming deletion also
        // flags the local row.
        ContentValues values = new ContentValues();
        values.put(ROW_MEMO, record.getMemo());
        values.put(ROW_LAST_MODIFIED, record.getLastModified());
        values.put(ROW_DELETED, record.getDeleted());
        int type = record.getType();
        String where;
        String [] whereArgs;
        // Personal memos are matched by type and name, because their ID is local. Other types are
        // matched by type and key, and their name is reset to empty. Returns the number of rows
        // changed.
        if (type == 5) {
            // 個人メモ
            where = ROW_TYPE + "=? AND " + ROW_NAME + "=?";
            whereArgs = new String[] {
                    Integer.toString(type),
                    record.getName()
            };
        } else {
            // 個人メモ以外
            where = ROW_TYPE + "=? AND " + ROW_PK_TRN_MEMO + "=?";
            whereArgs = new String[] {
                    Integer.toString(type),
                    Long.toString(record.getPkTrnMemo())
            };
            values.put(ROW_NAME, Memo.NONE); // 個人以外は常にnameを空に
        }
        return db.update(Memo.TRN_MEMO_TABLE, values, where, whereArgs);
    }

    /**
     * 該当するtrn_memoレコードの最終編集日時を返す  dbが開いていること前提
     * @param db SQLiteDatabaseオブジェクト
     * @param type メモの種類
     * @param pk IDNo.
     * @param name 名前
     * @return 最終編集日時
     */
    private static String getRecordLastModified(SQLiteDatabase db, int type, long pk, String name) {
        // Returns null only when no row matches. The deleted flag is not checked, so a locally
        // deleted row still counts as present and is compared by timestamp rather than inserted
        // again. If several rows match, the first row from the cursor is used.
        String lm = null;
        Cursor cursor = null;
        try {
            String [] columns = new String[] { ROW_LAST_MODIFIED } ;
            String where;
            String [] whereArgs;
            if (type == 5) {
                // 個人メモ IDが違っていてもNAMEが同じなら同一人物
                where = ROW_TYPE + "=? AND " + ROW_NAME + "=?";
                whereArgs = new String[] {
                        Integer.toString(type),
                        name
                };
            } else {
                where = ROW_TYPE + "=? AND " + ROW_PK_TRN_MEMO + "=?";
                whereArgs = new String[] {
                        Integer.toString(type),
                        Long.toString(pk)
                };
            }
            cursor = db.query(Memo.TRN_MEMO_TABLE, columns, where, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                lm = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lm;
    }

    /**
     * メモ内容を返す
     *
     * @param context
     *            コンテキスト
     * @return メモ内容 エラーの時はnull
     */
    public static List<String> getMemoContentList(Context context) {
        // Stays null if anything throws, so callers can tell an error from an empty list.
        List<String> memoList = null;	// 戻り値となるメモ内容のリスト
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            // DBオープン
            db = helper.getReadableDatabase();

            // メモ内容を取得
            String[] columns = { ROW_MEMO };
            // Only non-deleted memos of all types are read, oldest last_modified first because no
            // sort direction is given; null memo texts are skipped.
            String selection = ROW_DELETED + "=?";
            String[] selectionArgs = { Integer.toString(NOT_DELETE) };
            String orderBy = ROW_LAST_MODIFIED;
            cursor = db.query(TRN_MEMO_TABLE, columns, selection,
                    selectionArgs, null, null, orderBy);
            memoList = new ArrayList<>();
            String memoStr;
            while( cursor.moveToNext() ) {
                memoStr = cursor.getString(0);
                if (memoStr != null) {
                    memoList.add(memoStr);
                }

            }
        } catch (Exception e) {
            // エラー発生時
            memoList = null;
        } finally {
            // カーソルクローズ
            if(cursor != null)
                cursor.close();
            // DBクローズ
            if(db != null)
                helper.close();
        }
        return memoList;
    }
}
