package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * Person and affiliation lookups over trn_chosha, joined with trn_endai for one endai and unioned
 * with trn_sikai for keyword search.
 */
public class TrnChosha {
    private static String POST = "post";
    private static String CHOSHA_NAME = "chosha_name";
    private static String SHOZOKU_LIST = "shozoku_list";

    /**
     * Get the post, chosha name and affiliation list of the choshas of the given endai
     * (the first in display order, or all when kyodo_clear is set), excluding "-" names
     *
     * @param db DB connection object
     * @param fkTrnEndai ID of the endai
     * @return null if db is null or in case of DB operation error
     *    If the target DB record does not exist: 0-length list
     *    If the target DB record is hit: one {post, chosha_name, shozoku_list} array per chosha
     */
    public static List<String[]> getPostEnjaShozoku(SQLiteDatabase db, int fkTrnEndai) {
        if (db == null) {
            return null;
        }

        Cursor cur = null;

        try {
            String sql = "SELECT post, chosha_name, shozoku_list FROM trn_chosha INNER JOIN trn_endai ON fk_trn_endai=pk_trn_endai WHERE fk_trn_endai=? AND chosha_name!=\"-\" AND chosha_name!=\"\uff0d\" AND (display_order = 1 OR kyodo_clear = 1) ORDER BY display_order";
            cur = db.rawQuery(sql, new String[]{Integer.toString(fkTrnEndai)});
            int postCol = 0;
            int choshaNameCol = 0;
            int shozokuListCol = 0;

            List<String[]> result = new ArrayList<>();
            while (cur.moveToNext()) {
                // All three indexes start at 0, so this test is true only before the first lookup.
                // After it, post and chosha_name have different indexes and the lookup is not
                // repeated.
                if (postCol == choshaNameCol) {
                    postCol = cur.getColumnIndex(POST);
                    choshaNameCol = cur.getColumnIndex(CHOSHA_NAME);
                    shozokuListCol = cur.getColumnIndex(SHOZOKU_LIST);
                }
                // Callers read this array by position: 0 = post, 1 = chosha_name, 2 =
                // shozoku_list.
                String[] postNameGroup = {cur.getString(postCol), cur.getString(choshaNameCol), cur.getString(shozokuListCol)};

                result.add(postNameGroup);
            }

            return result;

        } catch (SQLiteException sqle) {
            // null means a DB error. An endai with no matching chosha gives an empty list instead.
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Search sikai and chosha persons using the list of search keywords
     * Each keyword is matched against the name and the furigana
     *
     * @param context Application context object
     * @param keys List of search keywords
     *    Can not be null / can not be a list with 0 elements
     * @return Returns the number of persons hit and the list of items grouped by name index
     * @throws SQLiteException In case of parameter error or DB operation error
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, @NonNull String[] keys) throws SQLiteException {
        // Without keywords the query would reduce to "WHERE 1" and match every person, so empty
        // input is rejected.
        if (keys == null || keys.length == 0) {
            throw new SQLiteException("TrnChosha searchByKey() No Keywords");
        }

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase mDB = null;
        try {
            mDB = helper.getReadableDatabase();
            Tuple2<Integer, List<KeySearchListItemDto>> tuple = searchByKey(mDB, keys);
            return null == tuple ? null : tuple;
        } finally {
            if (mDB != null) {
                // Closing the helper closes the database it opened.
                helper.close();
            }
        }
    }

    /**
     * Get the number of search results in search by person
     *
     * @param db DB object
     * @param keys List of search keywords
     *    Can not be null / List with 0 elements can not exist
     * @return Number of persons hit
     * @throws SQLiteException In case of parameter error or DB operation error
     */
    public static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keys) throws SQLiteException {
        if (keys == null || keys.length == 0) {
            throw new SQLiteException("TrnChosha getCountByKeySearch() No Keywords");
        }

        Tuple2<Integer, List<KeySearchListItemDto>> tuple = searchByKey(db, keys);
        // The count is the number of person items after duplicates are removed within each index
        // group, not the raw row count of the query.
        return null == tuple ? 0 : tuple.first;
    }

    /**
     * Search sikai and chosha persons using the list of search keywords
     * Each keyword is matched against the name and the furigana
     *
     * @param mDB Database object
     * @param keys List of search keywords
     *    Can not be null / List with 0 elements can not exist
     * @return Returns the number of persons hit and the list of items grouped by name index
     * @throws SQLiteException In case of parameter error or DB operation error
     */
    private static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(SQLiteDatabase mDB, @NonNull String[] keys) throws SQLiteException {
        if (keys == null || keys.length == 0) {
            throw new SQLiteException("TrnChosha searchByKey() No Keywords");
        }

        HashMap<String, HashMap<String, List<KeySearchListItemDto>>> listItemsMap =
                new HashMap<>();

        String addTemp = "";
        // each keyword is bound twice: for the name and for the furigana
        String[] args = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            // Spaces are removed from the stored name and furigana but not from the keyword, so
            // "山田太郎" matches a stored "山田 太郎". Every keyword must match (AND). Example: keys
            // {"a","b"} bind args {"a","a","b","b"}.
            addTemp += " AND (REPLACE(sikai_name, ' ', '') LIKE '%' || ? || '%' OR REPLACE(furigana, ' ', '') LIKE '%' || ? || '%')";
            args[i * 2] = String.valueOf(keys[i]);
            args[i * 2 + 1] = String.valueOf(keys[i]);
        }
        // UNION merges sikai and chosha rows that have the same name, furigana and name_index.
        String chk = "SELECT sikai_name, furigana, name_index FROM trn_sikai UNION SELECT chosha_name AS sikai_name, furigana, name_index FROM trn_chosha";
        chk = "SELECT DISTINCT sikai_name, furigana, name_index FROM (" + chk + ") WHERE 1" + addTemp
                + " ORDER BY furigana";

        List<KeySearchListItemDto> resultList = new ArrayList<>();

        Cursor cur = null;
        try {
            cur = mDB.rawQuery(chk, args);
            int totalCount = 0;
            while (cur.moveToNext()) {
                // Despite the variable name, this is column 1 (furigana); it is the inner map key.
                // Column 0 (sikai_name) becomes the item title.
                String name = cur.getString(1);
                // Groups are keyed by name_index after Common.convertKana, so indexes that convert
                // to the same value share a group.
                String index = Common.convertKana(cur.getString(2));
                HashMap<String, List<KeySearchListItemDto>> temp1 = listItemsMap.get(index);
                if (temp1 != null) {
                    List<KeySearchListItemDto> temp2 = temp1.get(name);
                    if (temp2 != null) {
                        temp2.add(new KeySearchListItemDto(true, cur.getString(0), cur.getString(0), null, null));
                        temp1.put(cur.getString(1), temp2);
                        listItemsMap.put(index, temp1);
                    } else {
                        temp2 = new ArrayList<>();
                        temp2.add(new KeySearchListItemDto(true, cur.getString(0), cur.getString(0), null, null));
                        temp1.put(cur.getString(1), temp2);
                        listItemsMap.put(index, temp1);
                    }
                } else {
                    temp1 = new HashMap<>();
                    List<KeySearchListItemDto> temp2 = new ArrayList<>();
                    temp2.add(new KeySearchListItemDto(true, cur.getString(0), cur.getString(0), null, null));
                    temp1.put(cur.getString(1), temp2);
                    listItemsMap.put(index, temp1);
                }
            }

            // HashMap keeps no order, so the query's ORDER BY is lost. Groups and furigana keys
            // are re-sorted in natural String order instead.
            Object[] key = listItemsMap.keySet().toArray();
            List<String> languages = new ArrayList<>();
            Arrays.sort(key);
            for (Object k : key) {
                HashMap<String, List<KeySearchListItemDto>> tempMap = listItemsMap.get(k);
                Object[] key2 = tempMap.keySet().toArray();
                Arrays.sort(key2);
                for (int i = 0; i < key2.length; i++) {
                    // Each index group starts with a header item (first argument false). languages
                    // is reset per group, so a title is shown once within a group but can appear
                    // again under another index.
                    if (i == 0) {
                        // add category
                        resultList.add(new KeySearchListItemDto(false, k.toString(), null, null, null));
                        languages = new ArrayList<>();
                    }
                    for (KeySearchListItemDto item : tempMap.get(key2[i])) {
                        if (!languages.contains(item.getTitle())) {
                            // add a item
                            resultList.add(item);
                            // Only person items are counted; header items are not.
                            totalCount++;
                            languages.add(item.getTitle());
                        }
                    }
                }
            }
            return Tuple2.of(totalCount, resultList);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
