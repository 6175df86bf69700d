/*
 * Looks up the name, the short name (kaijo_ryakumei) and the map file of one mst_kaijo row by
 * pk_mst_kaijo. The name and short-name lookups each have a Context overload that opens a
 * MySQLiteOpenHelper, calls the SQLiteDatabase overload and closes the helper. They return NONE
 * when no row matches or an exception is caught. getMapFile queries on its own and uses null for
 * "no map" instead.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 開場情報アクセス用クラス
 */
public class Kaijo {

	/** 開場テーブル名 */
	private static final String MST_KAIJO_TABLE = "mst_kaijo";
	/** 開場名カラム名 */
	private static final String KAIJO_NAME = "kaijo_name";
	/** 開場マップファイルカラム名 */
	private static final String MAP_FILE = "map_file";

	/** 開場略称カラム名 */
	private static final String KAIJO_RYAKUMEI = "kaijo_ryakumei";

	/** データが取得できない場合にnullの代わりとなる文字列 */
	private static final String NONE = "";

	/**
	 * 引数の開場コードから開場名を取得します。
	 * @param context コンテキスト
	 * @param pkMstKaijo 開場コード
	 * @return 開場名
	 */
	public static String getKaijoName(Context context, int pkMstKaijo) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		// The catch takes any Exception, not only SQLiteException, so every failure in opening or
		// querying gives NONE.
		String ret = NONE;
		try {
			db = dbHelper.getReadableDatabase();
			ret = getKaijoName(db, pkMstKaijo);
		} catch(Exception e) {

		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return ret;
	}
	/**
	 * 引数の開場コードから開場名を取得します。
	 * @param db データベース
	 * @param pkMstKaijo 開場コード
	 * @return 開場名
	 */
	public static String getKaijoName(SQLiteDatabase db, int pkMstKaijo) {

		String ret = NONE;
		Cursor cur = null;
		try {
			String[] whereArgs = new String[]{ Integer.toString(pkMstKaijo) };
			cur = db.query(MST_KAIJO_TABLE,
					new String[] { KAIJO_NAME },
					"pk_mst_kaijo=?",
					whereArgs,
					null,
					null,
					null
					);
			// Only the first row is read; when no row has the key, NONE is returned.
			if (cur.moveToFirst()) {
				ret = cur.getString(0);
			}

		} catch(SQLiteException e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}

	/**
	 * 引数の開場コードから開場略称を取得します。
	 * @param context コンテキスト
	 * @param pkMstKaijo 開場コード
	 * @return 開場略称
	 */
	public static String getkaijoRyakumei(Context context, int pkMstKaijo) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		// Same flow as getKaijoName: any caught exception gives NONE.
		String ret = NONE;
		try {
			db = dbHelper.getReadableDatabase();
			ret = getkaijoRyakumei(db, pkMstKaijo);
		} catch(Exception e) {

		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return ret;
	}
	/**
	 * 引数の開場コードから開場略称を取得します。
	 * @param db データベース
	 * @param pkMstKaijo 開場コード
	 * @return 開場略称
	 */
	public static String getkaijoRyakumei(SQLiteDatabase db, int pkMstKaijo) {

		String ret = NONE;
		Cursor cur = null;
		try {
			String[] whereArgs = new String[]{ Integer.toString(pkMstKaijo) };
			cur = db.query(MST_KAIJO_TABLE,
					new String[] { KAIJO_RYAKUMEI },
					"pk_mst_kaijo=?",
					whereArgs,
					null,
					null,
					null
					);
			// Only the first row is read; when no row has the key, NONE is returned.
			if (cur.moveToFirst()) {
				ret = cur.getString(0);
			}

		} catch(SQLiteException e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret;
	}

	/**
	 * 開場マップファイル名を取得します。
	 * @param context コンテキスト
	 * @param pkMstKaijo 開場コード
	 * @return ファイル名です。 取得できない場合、nullを返します。
	 */
	@Nullable
	public static String getMapFile(Context context, int pkMstKaijo) {
		// Null stands for no row, a failure, or a value that StringUtils.isEmpty accepts.
		String ret = null;

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);

		Cursor cur = null;
		try {
			db = dbHelper.getReadableDatabase();

			String[] whereArgs = new String[]{ Integer.toString(pkMstKaijo) };
			cur = db.query(MST_KAIJO_TABLE,
					new String[] { MAP_FILE },
					"pk_mst_kaijo=?",
					whereArgs,
					null,
					null,
					null
					);

			if (cur.moveToFirst()) {
				ret = cur.getString(0);

				// Turns such values into null, so callers test only for null.
				if (StringUtils.isEmpty(ret)) {
					ret = null;
				}
			}
		} catch (SQLiteException e) {
			// Only SQLiteException is caught here, so other runtime exceptions reach the caller,
			// unlike the Context lookups above.
			ret = null;
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				dbHelper.close();
			}
		}
		return ret;
	}
}
