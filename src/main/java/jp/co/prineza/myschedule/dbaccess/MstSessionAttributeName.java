/*
 * Reports whether mst_session_attribute_name has any rows by running COUNT(*) on a database the
 * caller supplies. A null database or any exception gives false, and the cursor is closed in the
 * finally block.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MstSessionAttributeName {
	public static boolean isThereSessionAttribute(SQLiteDatabase db) {
		boolean isThere = false;
		if (db != null) {
			String sql = "SELECT COUNT(*) FROM mst_session_attribute_name";
			Cursor cur = null;

			try {
				cur = db.rawQuery(sql, null);
				if (cur.moveToFirst() && cur.getInt(0) > 0) {
					isThere = true;
				}
			} catch (Exception e) {
			} finally {
				if (cur != null) cur.close();
			}
		}
		return isThere;
	}
}
