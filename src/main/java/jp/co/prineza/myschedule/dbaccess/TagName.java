/*
 * Keeps the trn_tag_name table of tag names. Rows are soft-deleted by setting deleted to 1, and
 * last_modified is set to the current time on most writes. Methods that take a Context open a
 * MySQLiteOpenHelper and close it themselves, while methods that take a SQLiteDatabase use the
 * caller's open database and leave it open. Creating and renaming first reject a name that clashes
 * with a live row, then revive a soft-deleted row of the same name before inserting a new one.
 * Renaming moves the linked trn_tag rows, through Tag, to the new name's id. The rest copies the
 * whole table in bulk, exports it as JSON, and merges downloaded JSON by comparing last_modified
 * strings.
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

import jp.co.prineza.myschedule.dto.IdNameCheckDto;
import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.dto.TrnTagDto;
import jp.co.prineza.myschedule.dto.TrnTagNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and nothing is kept between calls
 * except what is in the database.
 */
public class TagName {

    //メソッドの戻り値
    public static final int OK = 0;
    public static final int ERROR = -1;		//メソッド内で異常が発生
    public static final int CONFLICT = -2;	//名前の重複
    /**
     * Any id found is a non-negative primary key, while ERROR and CONFLICT are negative, so the
     * largest int keeps the three outcomes apart in the switch statements below.
     */
    public static final int NO_MATCH = Integer.MAX_VALUE;

    public static final int MAX_TAGNAME_COUNT = 200;

    //テーブル行
    private static final int NO_SELECTION = Integer.MAX_VALUE;
    /**
     * These values are stored in the deleted column. Ordinary edits only flip this flag, and rows
     * are physically removed only by deleteAllTagName.
     */
    private static final int DELETE = 1;
    private static final int NOT_DELETE = 0;
    private static final String TRN_TAG_NAME_TABLE = "trn_tag_name";
    private static final String ROW_PK_TRN_TAG_NAME = "pk_trn_tag_name";
    private static final String ROW_TAG_NAME = "tag_name";
    private static final String ROW_LAST_MODIFIED = "last_modified";
    private static final String ROW_DELETED = "deleted";


    //IDからタグ名を読み出す
    public static String readTagName(Context context, int id) {
        SQLiteDatabase db = null;
        Cursor c = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        try {
            db =helper.getReadableDatabase();

            String[] COLUMNS = {TagName.ROW_TAG_NAME};
            String[] WHEREARGS = {Integer.toString(id), Integer.toString(NOT_DELETE)};
            c = db.query(TagName.TRN_TAG_NAME_TABLE, COLUMNS, 
                    TagName.ROW_PK_TRN_TAG_NAME + " = ? AND " +
                    TagName.ROW_DELETED + " = ?"
                    , WHEREARGS, null, null, null);

            // The primary key matches at most one row, so only the first row is read.
            if (! c.moveToFirst())
                return null;
            return c.getString(0);
            }
        catch(SQLiteException e) {
            return null;
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                // Closing the helper also closes db. It is skipped when opening failed, because db
                // is then still null.
                helper.close();
            }
        }
    }


    //タグ名の新規作成
    public static int insertTagNameWithOnConflict(Context context, String tagName) {
        // A null or empty name is rejected before any database is opened.
        if ( tagName == null || tagName.length() == 0)
            return ERROR;

        SQLiteDatabase db = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        try {
            db =helper.getWritableDatabase();
            long ret;
            ContentValues val;

            //同じ名前のレコードがないか調べる
            int id = readIdMatchingName(db, tagName, NO_SELECTION);
            // ERROR and NO_MATCH are handled explicitly, and any other value is the id of a
            // clashing row. For example, if live "Work" has id 4, id is 4 and the method returns
            // CONFLICT.
            switch(id) {
            case ERROR:
                return ERROR;
            case NO_MATCH:
                break;
            default:
                return CONFLICT;
            }
            //新しいタグ名
            val = new ContentValues();
            // The same ContentValues object serves both the revive update and the insert, so both
            // get the new timestamp.
            val.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());

            //既存の削除レコードのうち一つを復活
            val.put(ROW_DELETED, NOT_DELETE);
            // Every soft-deleted row with exactly this name is set live again, not just one, and
            // ret holds how many rows changed. The name is not in val yet, so the update leaves
            // tag_name as it is.
            String[] WHERE1 = {tagName, Integer.toString(DELETE)};
            ret = db.update(TRN_TAG_NAME_TABLE, val, 
                    ROW_TAG_NAME + " = ? AND " + ROW_DELETED + " = ?"
                    , WHERE1);
            if (ret != 0)
                return OK;

            //新しいレコードを追加
            val.put(ROW_TAG_NAME, tagName);
            // tag_name is added to val only here, so the new row carries the name, the timestamp
            // and deleted=0.
            ret = db.insert(TRN_TAG_NAME_TABLE, null, val);
            if (ret == -1)
                return ERROR;

            // 0 is the same value as OK.
            return 0;

        } catch (SQLiteException e) {
            return ERROR;
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    //タグ名の更新
    public static int updateTagNameWithOnConflict(Context context, int tagNameId, String tagName) {
        // The same null and empty check as for insert, done before the database is opened.
        if ( tagName == null || tagName.length() == 0)
            return ERROR;

        SQLiteDatabase db = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        try {
            db =helper.getWritableDatabase();

            long ret;
            ContentValues val;


            //同じタグ名のレコードを探す（自分を除く）
            int id = readIdMatchingName(db, tagName, tagNameId);
            switch(id) {
            case ERROR:
                return ERROR;
            case NO_MATCH:
                break;
            default:
                return CONFLICT;
            }

            //更新前のタグ名を削除
            val = new ContentValues();
            // The old row is soft-deleted rather than renamed, so its id stays tied to the old
            // name.
            val.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
            val.put(ROW_DELETED, DELETE);
    
            String[] WHERE1 = {Integer.toString(tagNameId)};
            db.update(TRN_TAG_NAME_TABLE , val, 
                    ROW_PK_TRN_TAG_NAME + " = ?"
                    , WHERE1);


            //タグ名と紐づくタグをすべて読み出す
            List<TrnTagDto> tagList = Tag.getAllTags(db, tagNameId);

            //更新前のすべてのタグをTagテーブルから削除
            Tag.deleteAllTags(db, tagNameId);
    
            //既存の削除レコードが使えるか調べる
            //新しいタグ名の文字列
            val.put(ROW_DELETED, NOT_DELETE);
            String[] WHERE2 = {tagName, Integer.toString(DELETE)};
            ret = db.update(TRN_TAG_NAME_TABLE, val, 
                    ROW_TAG_NAME + " = ? AND " + ROW_DELETED + " = ?"
                     , WHERE2);

            //既存の使える削除レコードがなければ、新しく作る
            if (ret == 0) {
                // No deleted row with the new name existed, so a fresh row is inserted with the
                // name, the timestamp and deleted=0.
                val.put(ROW_TAG_NAME, tagName);
                ret = db.insert(TRN_TAG_NAME_TABLE, null, val);
                if (ret == -1)
                    return ERROR;
            }

            //新しいタグ名の_idを読み出す
            id = readIdMatchingName(db, tagName, NO_SELECTION);

            //受け取ったすべてのタグをTagテーブルに記録
            ret = Tag.setAllTags(db, id, tagList);
            // Tag.setAllTags reports failure with -1, which is turned into ERROR here.
            if (ret == -1)
                return ERROR;

            return OK;

        } catch (SQLiteException e) {
            return ERROR;
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    //last_modifiedを現在時刻に更新する
    public static void updateLastModified(SQLiteDatabase db, int tagNameId) {
        // Uses the caller's database and changes only last_modified. An unknown id updates no rows
        // and reports nothing.
        ContentValues v = new ContentValues();
        v.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime() );
        String[] StringArray = {Integer.toString(tagNameId)};
        db.update(TagName.TRN_TAG_NAME_TABLE, v, 
                ROW_PK_TRN_TAG_NAME+"=?"
                , StringArray);
    }


    //タグ名の削除（deletedを1にする）
    public static void deleteTagName(Context context, int id) {
        // There is no catch block, so a SQLiteException reaches the caller after the helper is
        // closed in finally.
        SQLiteDatabase db = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        try {
            db =helper.getWritableDatabase();

            //タグ名のレコードのdeletedを更新
            ContentValues val = new ContentValues();
            val.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
            val.put(ROW_DELETED, DELETE);
            String[] WHERE1 = {Integer.toString(id)};
            db.update(TRN_TAG_NAME_TABLE, val, 
                    ROW_PK_TRN_TAG_NAME + " = ?"
                    , WHERE1);

            // Linked tags are removed through Tag after the name row is flagged, using the same
            // open database.
            Tag.deleteAllTags(db, id);

        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }


 
    /*
     * 削除されていないレコードから同じタグ名のレコードを探し、その_idを返す。
     * ・selectionが NO_SELECTION の場合、読み飛ばしなし。
     * ・selection != NO_SELECTION ならば、そのIDのレコードは読み飛ばす。
     * 同じタグ名がなければNO_MATCH、異常時はERRORを返す。
     */
    private static int readIdMatchingName(SQLiteDatabase db, String tagName, int selection) {
        // Names are compared in Java with String.equals, so the match is exact and case-sensitive.
        // Rows are scanned in tag_name order, and the first equal one decides the result.
        Cursor c = null;
        //タグ名が空白か異常な文字列
        if ( tagName == null || tagName.length() == 0)
            return ERROR;
        try {
            String[] COLUMNS = {ROW_PK_TRN_TAG_NAME, ROW_TAG_NAME};

            //Selectionがない場合
            if (selection == NO_SELECTION) {
                String[] WHEREARGS2 = {Integer.toString(NOT_DELETE)};
                c = db.query(TRN_TAG_NAME_TABLE, COLUMNS, 
                        ROW_DELETED + " = ?"
                        , WHEREARGS2, null, null, ROW_TAG_NAME);

            //Selectionがある場合
            } else {
                String[] WHEREARGS3 = {Integer.toString(selection), Integer.toString(NOT_DELETE)};
                // The != condition leaves out the caller's own row, so a record never clashes with
                // itself.
                c = db.query(TRN_TAG_NAME_TABLE, COLUMNS, 
                        ROW_PK_TRN_TAG_NAME
                                + " != ? AND " + ROW_DELETED + " = ?"
                        , WHEREARGS3, null, null, ROW_TAG_NAME);
            }

            //読み出させたカーソルの内容を調べる
            while(c.moveToNext()) {
                //同じ名前があればその_idを返す。
                if(tagName.equals(c.getString(1))) {
                    return c.getInt(0);
                }
            }
            return NO_MATCH;	//同じ名前がなかった

        } catch (Exception e) {
            return ERROR;
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }


    //削除されていないタグ名の数
    public static int getTagNamesCount(Context context) {
        // -1 means a null context or a failure while opening the database. Otherwise the result
        // comes from the SQLiteDatabase overload.
        if ( context == null)
            return -1;

        int count = -1;
        SQLiteDatabase db = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

        try {
            db =helper.getReadableDatabase();
            count = getTagNamesCount(db);
        }
        catch(Exception e){
            return count;
        }
        finally {
            if (db != null) {
                helper.close();
            }
        }

        return count;
    }
    //削除されていないタグ名の数
    public static int getTagNamesCount(SQLiteDatabase db) {
        // Returns -1 for a null database or a SQLiteException, 0 if the cursor has no row, and
        // otherwise the count of rows with deleted=0.
        if ( db == null)
            return -1;

        Cursor c = null;
        int count = -1;

        try {
            c = db.rawQuery("SELECT COUNT(*) FROM trn_tag_name WHERE deleted=0", null);
            if (! c.moveToFirst())
                return 0;
            count = c.getInt(0);
                    
        } catch(SQLiteException e) {
            return count;
        } finally {
                    if (c != null)
                        c.close();
        }
        
        return count;
    }


    //タグ名をタグ数付きで読み出す
    public static List<IdNameNumberDto> readAllTagNamesWithCount(Context context) {
        // Null is returned only for a null context. After a SQLiteException, the rows read so far
        // are returned instead.
        List<IdNameNumberDto> tagList = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        if ( context == null)
            return null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

        tagList = new ArrayList<IdNameNumberDto>();

        try {
            db =helper.getReadableDatabase();

            // The subquery counts the live trn_tag rows for each tag name, and the LEFT OUTER JOIN
            // keeps names that have no tags, whose count is NULL. For example, "Work" with three
            // live tags and one deleted tag gets a count of 3.
            c = db.rawQuery("SELECT "
                            + "pk_trn_tag_name"
                            + ", tag_name"
                            + ", count"
                    + " FROM trn_tag_name"
                    	+ " LEFT OUTER JOIN ("
                            + "SELECT fk_trn_tag_name"
                            + ", COUNT(fk_trn_tag_name) AS count"
                        + " FROM trn_tag"
                            + " WHERE trn_tag.deleted = " + NOT_DELETE
                        + " GROUP BY fk_trn_tag_name"
                    + ") AS tt ON tt.fk_trn_tag_name=pk_trn_tag_name"
                    + " WHERE trn_tag_name.deleted = " + NOT_DELETE
                    + " ORDER BY tag_name"
                    		, null);

            while(c.moveToNext()) {
                // The column order is pk_trn_tag_name, tag_name, count, as listed in the SELECT.
                tagList.add(new IdNameNumberDto(c.getInt(0), c.getString(1), c.getInt(2)));
            }

        } catch(SQLiteException e) {
            return tagList;
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                helper.close();
            }
        }

        return tagList;
    }



    //それぞれのタグ名をタグとして持つかどうかのチェックをつけて読み出す（あとでListViewのCheckbox表示に使う）
    public static ArrayList<IdNameCheckDto> readAllTagNamesWithCheck(
            Context context, int id, int type, String name) {
        // Type 3 matches trn_tag rows by name, bound as a query argument. Any other type matches
        // by id and type, written into the SQL text through %s. Both lists cover every live tag
        // name, in name order.
        ArrayList<IdNameCheckDto> tagList = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        boolean savetag = false;
        try {
            db =helper.getReadableDatabase();

            tagList = new ArrayList<IdNameCheckDto>();
            String sql;
            String[] args = null;

            //タイプ3は名前で照合する
            if (type == 3) {
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT pk_trn_tag_name");
                builder.append(", tag_name");
                builder.append(", id");
                builder.append(" FROM trn_tag_name");
                builder.append(" LEFT OUTER JOIN (SELECT fk_trn_tag_name, id");
                builder.append(" FROM trn_tag WHERE type=%s");
                builder.append(" AND name=?");
                builder.append(" AND trn_tag.deleted=0)");
                builder.append(" AS tt ON tt.fk_trn_tag_name = pk_trn_tag_name");
                builder.append(" WHERE trn_tag_name.deleted=0");
                builder.append(" ORDER BY tag_name");
                String sqlbase = builder.toString();
                // Only the integer type is formatted into the SQL, and the name stays a bound
                // argument.
                sql = String.format(sqlbase, Integer.toString(type));
                // String.valueOf turns a null name into the text "null", so a null name is bound
                // as those four letters.
                args = new String[] {String.valueOf(name)};

            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("SELECT pk_trn_tag_name");
                builder.append(", tag_name");
                builder.append(", id");
                builder.append(" FROM trn_tag_name");
                builder.append(" LEFT OUTER JOIN (SELECT fk_trn_tag_name, id");
                builder.append(" FROM trn_tag");
                builder.append(" WHERE id=%s");
                builder.append(" AND type=%s");
                builder.append(" AND trn_tag.deleted=0)");
                builder.append(" AS tt ON tt.fk_trn_tag_name = pk_trn_tag_name");
                builder.append(" WHERE trn_tag_name.deleted=0");
                builder.append(" ORDER BY tag_name");
                String sqlbase = builder.toString();
                // id and type are ints turned into strings, so the formatted SQL contains only
                // digits and a possible minus sign.
                sql = String.format(sqlbase, Integer.toString(id), Integer.toString(type));
            }


            c = db.rawQuery(sql, args);

            while(c.moveToNext()) {

                //タイプ3はidが空でなければタグ付き
                if (type == 3) {
                    // Column 2 is the joined trn_tag.id, and it is NULL when no tag row matched. A
                    // null or empty value leaves the name unchecked.
                    String dbName = c.getString(2);
                    if (dbName == null || dbName.length() == 0)
                        savetag = false;
                    else
                        savetag = true;
                }
                //それ以外はidが0でなければタグ付き
                else {
                    // For example, tag name 5 linked to a live trn_tag row with id 12 and type 1
                    // is checked when the method is called with id=12 and type=1.
                    if(c.getInt(2) != 0)
                        savetag = true;
                    else
                        savetag = false;
                }

                tagList.add(new IdNameCheckDto(c.getInt(0), c.getString(1), savetag));
            }

        } catch(SQLiteException e) {
            // Unlike readAllTagNamesWithCount, a SQL failure here yields null rather than a
            // partial list.
            return null;
        } finally {
            if (c != null)
                c.close();
            if (db != null) {
                helper.close();
            }
        }
        return tagList;
    }


    //全レコードを読み出してリストにして返す。
    //dbがnullの場合はnullを返す。
    public static ArrayList<TrnTagNameDto> readAllTagNames(SQLiteDatabase db) {
        // Deleted rows are included, in primary-key order. SQLite exceptions are not caught and
        // reach the caller.
        if (db == null)
            return null;

        Cursor c = null;
        ArrayList<TrnTagNameDto> tagList = null;

        try {
            tagList = new ArrayList<TrnTagNameDto>();
            //テーブルから読み出したカラムの順番
            String[] COLUMNS = {ROW_PK_TRN_TAG_NAME,
                    ROW_TAG_NAME, ROW_LAST_MODIFIED, ROW_DELETED};

            //レコードを読み出す
            c = db.query(TagName.TRN_TAG_NAME_TABLE, COLUMNS, null, null, null, null, ROW_PK_TRN_TAG_NAME);
            //テーブルから読み出させたカーソルの内容を入れる
            while(c.moveToNext()) {
                // The DTO takes id, name, last_modified and deleted in the order of COLUMNS.
                tagList.add(new TrnTagNameDto(c.getInt(0),
                        c.getString(1), c.getString(2), c.getInt(3)));
            }
            return tagList;

        } finally {
            if (c != null)
                c.close();
        }
    }


    //無条件全消し
    public static void deleteAllTagName(SQLiteDatabase db) {
        // Removes every row, live or deleted. Nothing in this method clears the linked trn_tag
        // rows.
        db.delete(TRN_TAG_NAME_TABLE, null, null);
    }


    //受け取った配列の全レコードを書き込む。
    public static void insertAllTagName(SQLiteDatabase db, List<TrnTagNameDto> tagList) {
        // The four positional values follow the table's column order: pk, tag_name, last_modified,
        // deleted. This is the same order readAllTagNames reads, so its output can be written back
        // unchanged, ids included.
        String sql = "INSERT INTO trn_tag_name values(?,?,?,?)";
        SQLiteStatement sqlStat = db.compileStatement(sql);

        try {
        //全レコードを書き込む
        for(TrnTagNameDto w: tagList) {
            // Each iteration binds all four parameters again on the one compiled statement, so no
            // value from the previous row is carried over.
            sqlStat.bindString(1, Integer.toString(w.getId()));
            sqlStat.bindString(2, w.getName());
            sqlStat.bindString(3, w.getLastModified());
            sqlStat.bindString(4, Integer.toString(w.getDeleted()));

            sqlStat.executeInsert();
        }
        } finally {
            // The statement is closed in finally even if an insert throws partway through the
            // list.
            sqlStat.close();
        }
    }



    //全レコードをJSONデータにして渡す。
    public static JSONArray getJSONAllTagName(SQLiteDatabase db) throws JSONException {
        Cursor c = null;

        JSONArray array = new JSONArray();

        try {
            // The primary key is left out, so exported records are identified only by tag_name.
            // Deleted rows are exported too, keeping their flag.
            String[] COLUMNS = {ROW_TAG_NAME, ROW_LAST_MODIFIED, ROW_DELETED};

            c = db.query(TRN_TAG_NAME_TABLE
                    , COLUMNS
                    , null
                    , null
                    , null
                    , null
                    , ROW_TAG_NAME);

            while(c.moveToNext()) {
                JSONObject jObj = new JSONObject();
                // The text fields pass through Common.unicodeEscape, while deleted is written as a
                // plain int.
                jObj.put(ROW_TAG_NAME, Common.unicodeEscape(c.getString(0)));
                jObj.put(ROW_LAST_MODIFIED, Common.unicodeEscape(c.getString(1)));
                jObj.put(ROW_DELETED, c.getInt(2));

                array.put(jObj);
            }
            return array;
        } finally {
            if(c != null)
                c.close();
        }
    }



    //WebからダウンロードしたJSONデータをモバイルデータベースに登録する。
    public static int setWebData(SQLiteDatabase db, JSONArray jArray) {
        // Each downloaded record is matched to a local row by tag_name. A name with no local row
        // is inserted, and a name whose local last_modified sorts lower than or equal to the
        // downloaded one is updated. Otherwise the local row is kept.
        if ( db == null || jArray == null)
            return ERROR;

            int arraySize = jArray.length();
            JSONObject jObj;
            TrnTagNameDto webRecord;

            String name;
            String lastModified;
            int deleted;
            String dbLModified;

        try {
            for (int i = 0; i < arraySize; i++) {
                jObj = jArray.getJSONObject(i);
                name = jObj.getString(ROW_TAG_NAME);

                lastModified = jObj.getString(ROW_LAST_MODIFIED);

                deleted = jObj.getInt(ROW_DELETED);

                // The id 0 is a placeholder that is never written, because insertRecord and
                // updateRecord use only the name, timestamp and flag.
                webRecord = new TrnTagNameDto(0, name, lastModified, deleted);

                dbLModified = getRecordLastModified(db, name);
                //レコードがなければ、インサート
                if ( dbLModified == null)
                    insertRecord(db, webRecord);
                else if( dbLModified.compareTo(lastModified) <= 0) {
                    updateRecord(db, webRecord);
                }
            }
        } catch(JSONException e) {
            // A malformed record stops the loop, and records already written earlier in the array
            // stay in the database.
            return ERROR;
        }
        return OK;
    }

    //レコードを追加する
    private static void insertRecord(SQLiteDatabase db, TrnTagNameDto record) {
        // No primary key is put, so the id is left for the table to supply.
        ContentValues cV = new ContentValues();
        cV.put(ROW_TAG_NAME, record.getName());
        cV.put(ROW_LAST_MODIFIED, record.getLastModified());
        cV.put(ROW_DELETED, record.getDeleted());
        db.insert(TRN_TAG_NAME_TABLE, null, cV);
    }

    //last_modified, deletedを更新するだけ
    private static int updateRecord(SQLiteDatabase db, TrnTagNameDto record) {
        ContentValues val = new ContentValues();

        val.put(ROW_LAST_MODIFIED, record.getLastModified());
        val.put(ROW_DELETED, record.getDeleted());

        String WHERE = ROW_TAG_NAME + "=?";
        String[] WHEREARGS = {record.getName()};

        // Updates every row with this name and returns how many changed. setWebData ignores that
        // count.
        return db.update(TRN_TAG_NAME_TABLE, val, WHERE, WHEREARGS);
    }


    //タグ名のレコードの_idを読み出す。
    public static int getTagNameRecordId(SQLiteDatabase db, String name) {
        // Unlike readIdMatchingName, this lookup also finds soft-deleted rows. With several rows
        // of the same name, it takes whichever the unordered query returns first.
        Cursor c = null;
        int id;
        try {
            String[] COLUMNS = {ROW_PK_TRN_TAG_NAME};
            String WHERE = ROW_TAG_NAME + "=?";
            String[] WHEREARGS = new String[] {name};
            c = db.query(TRN_TAG_NAME_TABLE, COLUMNS, WHERE, WHEREARGS, null, null, null);

            if(c.moveToFirst())
                return c.getInt(0);
            return NO_MATCH;

        } catch (SQLiteException e) {
            // A SQL failure yields ERROR, and a missing name yields NO_MATCH.
            id = ERROR;
            return id;
        } finally {
            if(c != null)
                c.close();
        }
    }

    //タグ名のレコードのlast_modifiedを読み出す。
    private static String getRecordLastModified(SQLiteDatabase db, String name) {
        // Deleted rows also count here, so null means the name is not in the table at all. SQLite
        // exceptions are not caught.
        Cursor c = null;
        try {
            String[] COLUMNS = {ROW_LAST_MODIFIED};
            String WHERE = ROW_TAG_NAME + "=?";
            String[] WHEREARGS = new String[] {name};
            c = db.query(TRN_TAG_NAME_TABLE, COLUMNS, WHERE, WHEREARGS, null, null, null);

            if(c.moveToFirst())
                return c.getString(0);
            return null;
        } finally {
            if(c != null)
                c.close();
        }
    }
}
