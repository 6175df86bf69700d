/*
 * Searches facility rows in trn_sisetu by keywords and groups the hits under category headings
 * whose names come from paired resource arrays. A count-only query uses the same filter.
 * searchByKey opens and closes its own database, while getCountByKeySearch runs on a database the
 * caller supplies and leaves it open. Both reject an empty keyword array with SQLiteException.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 施設データ操作関連
 */
public class TrnSisetu {

    public static final int DATUM = 0;
    public static final int TOKYO_DATUM = 1;

    /**
     * Each keyword adds one LIKE placeholder, so the keywords array is passed unchanged as bind
     * arguments; the returned pair is the hit count and the list with its headings.
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, @NonNull String[] keywords) throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnSisetu searchByKey() No Keywords");
        }

        MySQLiteOpenHelper helper = null;
        helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB = null;
        Cursor cursor = null;
        try {
            // 接続
            mDB = helper.getReadableDatabase();

            // 検索SQL文字列連結
            StringBuilder sqlBfr = new StringBuilder();
            // 検索SQLメイン部
            sqlBfr.append("SELECT pk_trn_sisetu, sisetu_name, category_l FROM trn_sisetu WHERE 1");
            // WHERE句キーワード
            for (int j = keywords.length; j > 0; j--) {
                // パラメータ配列化して引数で渡す
                sqlBfr.append(" AND (sisetu_name LIKE '%' || ? || '%')");
            }
            // ORDERBY句
            sqlBfr.append(" ORDER BY category_l, sisetu_name");

            // categoryIds and categoryNames are parallel arrays: the name at index i labels the
            // category_l value categoryIds[i].
            final int[] categoryIds = context.getResources().getIntArray(ResourceConverter.convertId(R.array.ja_categoryIds));
            final String[] categoryNames = context.getResources().getStringArray(ResourceConverter.convertId(R.array.ja_categoryNames));

            String categoryName = "";
            int sisetCount = 0;
            List<KeySearchListItemDto> list = new ArrayList<>();

            // SQL実行
            cursor = mDB.rawQuery(sqlBfr.toString(), keywords);

            // Rows are sorted by category_l, so one heading per category is enough; hits in
            // categories 1, 1, 2 give heading, item, item, heading, item, and a count of 3.
            while (cursor.moveToNext()) {
                String wCategoryName = "";

                // A category_l value not found in categoryIds leaves the name empty.
                for (int i = 0; i < categoryIds.length; i++) {
                    if (categoryIds[i] == cursor.getInt(2)) {
                        wCategoryName = categoryNames[i];
                        break;
                    }
                }

                // A heading is added only when the name changes; since categoryName starts empty,
                // leading hits with an unknown category get no heading.
                if (!categoryName.equals(wCategoryName)) {
                    categoryName = wCategoryName;
                    // 見出し行
                    list.add(new KeySearchListItemDto(false, categoryName, null, null, null));
                }

                // データ行
                list.add(new KeySearchListItemDto(true, cursor.getString(1), cursor.getString(0), null, null));
                // Counts data rows only; heading items are not included.
                sisetCount++;
            }

            return Tuple2.of(sisetCount, list);
        } finally {
            // DBクローズ
            if (cursor != null) {
                cursor.close();
            }
            if (mDB != null) {
                helper.close();
            }
        }
    }

    public static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keywords) throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnSisetu getCountByKeySearch() No Keywords");
        }

        Cursor cursor = null;
        String sql = getCountByKeySearchSql(keywords);
        // One argument per keyword, matching the single placeholder in each clause of
        // getCountByKeySearchSql.
        String[] args = new String[keywords.length];
        for (int i = 0; i < keywords.length; i++) {
            args[i] = String.valueOf(keywords[i]);
        }
        try {
            cursor = db.rawQuery(sql, args);

            int count = 0;

            // テーブル[trn_sisetu]
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            return count;
        } catch (SQLiteException e) {
            // A query error yields 0 instead of an exception; the caller's database stays open
            // either way.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the same WHERE clause as searchByKey, one AND-ed LIKE per keyword, so the count
     * equals the number of data rows searchByKey returns.
     */
    private static String getCountByKeySearchSql(String[] keywords) {
        StringBuilder sqlBfr = new StringBuilder();
        // SQLメイン部
        sqlBfr.append("SELECT COUNT(*) AS cnt FROM trn_sisetu WHERE 1");
        // WHERE句キーワード
        for (int j = keywords.length; j > 0; j--) {
            // パラメータ配列化して引数で渡す
            sqlBfr.append(" AND (sisetu_name LIKE '%' || ? || '%')");
        }
        return sqlBfr.toString();
    }
}
