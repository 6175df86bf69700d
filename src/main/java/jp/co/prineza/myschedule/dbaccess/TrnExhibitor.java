/*
 * Data access for the trn_exhibitor table: column-name constants, bulk insert and delete, a row
 * count, and keyword search over company name and furigana. getColumnArray fixes the column order
 * that insertAll binds positionally. The count method uses a caller's SQLiteDatabase, while
 * getCount and searchByKey open and close their own MySQLiteOpenHelper. The count query and the
 * search query apply the same per-keyword condition, so the count matches the search rows.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class TrnExhibitor {
    /** Table Name. */
    public static final String TABLE_NAME = "trn_exhibitor";
    
    /* Column Name(Type) */
    /** Col Name. */
    public static final String PK_TRN_EXHIBITOR_I = "pk_trn_exhibitor";
    /** Col Name. */
    public static final String COMPANY_S = "company";
    /** Col Name. */
    public static final String FURIGANA_S = "furigana";
    /** Col Name. */
    public static final String LOGO_URL_S = "logo_url";
    /** Col Name. */
    public static final String WEB_SITE_S = "web_site";
    /** Col Name. */
    public static final String AREA_S = "area";
    /** Col Name. */
    public static final String BOOTH_S = "booth";
    /** Col Name. */
    public static final String CONTENTS_S = "contents";
    /** Col Name. */
    public static final String CONTACT_ADDRESS_S = "contact_address";
    /** Col Name. */
    public static final String CONTACT_TEL_S = "contact_tel";
    /** Col Name. */
    public static final String CONTACT_FAX_S = "contact_fax";
    /** Col Name. */
    public static final String CONTACT_NAME_S = "contact_name";
    /** Col Name. */
    public static final String CONTACT_EMAIL_S = "contact_email";
    /** Col Name. */
    public static final String SESSION_NO_S = "session_no";

    /**
     * The order of this array is the bind order in insertAll, whose INSERT lists no column names.
     * It must match the table's column order and hold exactly 14 entries, one per placeholder.
     */
    public static String[] getColumnArray() {
        String [] ret = {
                PK_TRN_EXHIBITOR_I,
                COMPANY_S,
                FURIGANA_S,
                LOGO_URL_S,
                WEB_SITE_S,
                AREA_S,
                BOOTH_S,
                CONTENTS_S,
                CONTACT_ADDRESS_S,
                CONTACT_TEL_S,
                CONTACT_FAX_S,
                CONTACT_NAME_S,
                CONTACT_EMAIL_S,
                SESSION_NO_S
        };
        return ret;
    }

    /**
     * データを登録する
     *
     * @param db Database
     * @param insb 登録データ
     * @return 登録状況
     *          -1->パラメータ不正 or sql不正
     *          0->成功
     */
    public static int insertAll(@NonNull SQLiteDatabase db,
            @NonNull List<Map<String, Object>> insb) throws SQLiteException {

        // A null database or list gives -1 before any statement is compiled. An empty list inserts
        // nothing and returns 0.
        if( db == null || insb == null ) return -1;

        String [] COL = TrnExhibitor.getColumnArray();
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(TABLE_NAME);
        sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        // SQL実行の準備をする
        SQLiteStatement stmt = db.compileStatement( sb.toString() );

        try {
            for( Map<String,Object> rec : insb ) {
                // Null or empty records are skipped without affecting the result.
                if (rec == null || rec.isEmpty()) continue;
                String tmpS = null;
                // Placeholders are 1-based, so COL[i-1] is the column bound at position i.
                for( int i=1 ; i<= COL.length ; i++ ) {
                    if( i == 1 ) {
                        try {
                            // The first column is the ID. It is required, and any value whose text
                            // parses as a long works, so both Integer 42 and "42" bind as 42L. A
                            // missing or non-numeric ID stops the whole insert with -1.
                            Object tmpO = rec.get(COL[i-1]);
                            if( tmpO == null ) return -1;
                            Long tmpL = Long.parseLong(String.valueOf(tmpO));
                            stmt.bindLong(i, tmpL);
                        } catch( NumberFormatException nfException ) {
                            return -1;
                        }
                    } else {
                        // Every other value must be a String. Any other type throws
                        // ClassCastException, which ends the insert with -1. Null or empty values
                        // are stored as "".
                        tmpS = (String)rec.get(COL[i-1]);
                        if( StringUtils.isEmpty(tmpS) ){tmpS="";}
                        stmt.bindString(i,tmpS);
                    }
                }
                // Rows inserted before a failing record are not undone here. Any rollback depends
                // on a transaction held by the caller.
                long mTask = stmt.executeInsert();
                if( mTask == -1 ) {
                    return -1;
                }
            }
        } catch(ClassCastException cce) {
            return -1;
        } finally {
            stmt.close();
        }
        return 0;
    }

    /**
     * 全データを削除する.
     *
     * @param db Database
     */
    public static void deleteAll(@NonNull SQLiteDatabase db) throws SQLiteException {
        // The null where-clause deletes every row of the table.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * 出展者数をかえす.
     * @param context       Context
     * @return  出展者数
     */
    public static int getCount(Context context) throws SQLiteException {
        int ret = 0;
        MySQLiteOpenHelper oh = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB= null;
        Cursor c = null;

        try {
            mDB = oh.getReadableDatabase();
            // Counts all rows of the table, with no filter.
            String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
            c = mDB.rawQuery(sql,null);
            if( c.moveToFirst() ) {
                ret = c.getInt(0);
            }
        } finally {
            if( c != null )     c.close();
            if( mDB != null )    oh.close();
        }
        return ret;
    }

    //-----------------------------------------------------------------------------------------------
    //
    // NOTE :  getCountByKeySearch と searchByKey は表裏一体で同期をとる必要ある
    //
    //-----------------------------------------------------------------------------------------------

    /**
     * キーワードで指定したキーワードを含む出展者IDのカウントを取得する.
     * @param db SQLiteDatabase
     * @param keyword 配列キーワード
     * @return  該当数
     * @exception throws SQLiteException
     */
    public static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keyword) throws SQLiteException {
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnExhibitor getCountByKeySearch() No Keywords");
        int ret = 0;
        String sql = null;
        Cursor c = null;
        sql = getCountByKeySearchSql(keyword);
        // 会社名・ふりがなの両方に同じキーワードをバインドする
        List<String> params = new ArrayList<String>();
        for (String keyword1 : keyword) {
            params.add(String.valueOf(keyword1));
            params.add(String.valueOf(keyword1));
        }
        try {
            c = db.rawQuery(sql, params.toArray(new String[0]));
            if (c.moveToFirst()) {
                ret = c.getInt(0);
            }
        } catch (SQLiteException e) {
            return ret;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }


    /**
     * キーワードで指定したキーワードに合致する出展者IDリストを戻す.
     * @param context           Context
     * @param keyword           配列キーワード
     * @return  Tuple2(該当数, 検索結果 List<KeySearchListItemDto>)
     * @exception throw SQLiteException
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, @NonNull String[] keyword) throws SQLiteException {
        if (keyword == null || keyword.length == 0) throw new SQLiteException("TrnExhibitor searchByKey() No Keywords");
        MySQLiteOpenHelper oh = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB = null;
        Cursor c = null;
        try {
            mDB = oh.getReadableDatabase();
            StringBuilder sqlBfr = new StringBuilder( "SELECT pk_trn_exhibitor, company, furigana, area, booth " +
                    "FROM trn_exhibitor WHERE 1");
            List<String> idList = new ArrayList<String>();
            for (String keyword1 : keyword) {
                // Every keyword must appear in company or furigana; the keywords are combined with
                // AND. The two placeholders per keyword are why each is added to idList twice.
                sqlBfr.append(" AND (company LIKE '%' || ? || '%' OR furigana LIKE '%' || ? || '%')");
                idList.add(keyword1);
                idList.add(keyword1);
            }
            // UPPER makes the furigana sort ignore ASCII case.
            sqlBfr.append(" ORDER BY UPPER(furigana)");
            // 検索した結果を格納するためのリスト
            List<KeySearchListItemDto> ksldList = new ArrayList<KeySearchListItemDto>();
            c = mDB.rawQuery(sqlBfr.toString(), idList.toArray(new String[0]));
            // No header entries are added in this search, so the count equals the size of the
            // returned list.
            int count = c.getCount();
            while (c.moveToNext()) {
                // 会社名、ID、エリアとブースを設定する
                ksldList.add(new KeySearchListItemDto(true, c.getString(1), c.getString(0), null, c.getString(3) + " " + c.getString(4)));
            }
            return Tuple2.of(count, ksldList);
        } finally {
            if (c != null) {
                c.close();
            }
            if (mDB != null) {
                oh.close();
            }
        }
    }

    /**
     * String配列の検索キーワード文字列を生成します。
     * @param keywords String[] keywords
     * @return 検索キーワード文字列
     */
    private static String getCountByKeySearchSql(String[] keywords) {
        // This must emit the same per-keyword condition as searchByKey, with two placeholders
        // each, so that the count matches the search result.
        StringBuilder sqlBfr = new StringBuilder( "SELECT COUNT(*) AS cnt FROM trn_exhibitor WHERE 1");
        for(String keyword:keywords) {
            sqlBfr.append(" AND (company LIKE '%' || ? || '%' OR furigana LIKE '%' || ? || '%')");
        }
        return sqlBfr.toString();
    }


}
