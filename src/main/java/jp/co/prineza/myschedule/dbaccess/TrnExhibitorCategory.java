package jp.co.prineza.myschedule.dbaccess;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Entity Class for `trn_exhibitor_category` table
 */
public class TrnExhibitorCategory {

    public static final String TABLE_NAME = "trn_exhibitor_category";

    // col names
    public static final String FK_TRN_EXHIBITOR_I = "fk_trn_exhibitor";
    public static final String DISPLAY_ORDER_I = "display_order";
    public static final String FK_MST_EXHIBITOR_CATEGORY_I = "fk_mst_exhibitor_category";

    /**
     * Method for retrieving array of table columns
     * @return String[]
     */
    public static String[] getColumnArray() {
        // The order must match the table's column order, because insertAll binds positionally into
        // "values(?,?,?)" with no column list.
        return new String[] {
                FK_TRN_EXHIBITOR_I,
                DISPLAY_ORDER_I,
                FK_MST_EXHIBITOR_CATEGORY_I
        };
    }

    /**
     * Method for insert multiple datum
     * @param db target SQLite DB
     * @param datum new exhibitor category datum
     * @return status 0: success, -1: failed
     * @throws SQLiteException if the insert fails
     */
    public static int insertAll(@NonNull SQLiteDatabase db, @NonNull List<Map<String, Integer>> datum) throws SQLiteException {
        // Returns -1 on failure. Rows inserted before a failing row stay in the table unless the
        // caller wraps the call in a transaction.
        if (db == null || datum == null) return -1;

        // get all Cols
        final String[] COLUMNS = TrnExhibitorCategory.getColumnArray();

        // Construct Statement
        SQLiteStatement sqlStat = db.compileStatement("INSERT INTO " +
                TrnExhibitorCategory.TABLE_NAME +
                " values(?,?,?)");
        try {
        // The one compiled statement is reused for every row. All three slots are rebound each
        // time, so no value carries over from the previous row.
        for (Map<String, Integer> data: datum) {
            // skip whenever the data is empty
            if (data == null || data.isEmpty()) continue;
            for (int i=1; i <= COLUMNS.length; i++) {
                String col = COLUMNS[i-1];
                Integer val = data.get(col);
                // The two required columns fall through into the shared binding code once their
                // null check passes.
                switch (col) {
                    case FK_TRN_EXHIBITOR_I:
                    case DISPLAY_ORDER_I:
                        // if the datum is needed, then early return whenever not found
                        if (val == null) return -1;
                    case FK_MST_EXHIBITOR_CATEGORY_I:
                        // A missing category binds 0 rather than NULL.
                        long bindVal = 0;
                        if (val != null) bindVal = val.longValue();
                        sqlStat.bindLong(i, bindVal);
                        break;
                    default: break;
                }
            }

            long pk = sqlStat.executeInsert();
            if (pk == -1) return -1;
        }

        return 0;
        } finally {
            sqlStat.close();
        }
    }

    /**
     * Delete all data in the Table
     * @param db target SQLite DB
     * @throws SQLiteException if the delete fails
     */
    public static void deleteAll(@NonNull SQLiteDatabase db) throws SQLiteException {
        db.delete(TABLE_NAME, null, null);
    }
}
