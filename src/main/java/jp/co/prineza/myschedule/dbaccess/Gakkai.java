/*
 * Reads and updates the mst_gakkai table: the row count for the multi-gakkai check, gakkai names
 * that skip the placeholder names '-' and '－', passwords with their shozoku_gakkai lists, and the
 * password_entered flag. Methods taking a Context open a MySQLiteOpenHelper, either query
 * themselves or call the SQLiteDatabase overload, and close the helper in finally; several of them
 * catch SQLiteException and return a default. getPasswordEntereds and setPasswordEntereds work as
 * a pair that carries flags from one database to another by pk_mst_gakkai, so the source must be
 * read first. getOKPasswords and setPassOKtoSamePassGakkai likewise let an accepted password mark
 * the rows that still have flag 0 and the same password.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.IdNamePassListDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * 学会設定用のDBアクセスクラス
 */
public class Gakkai {

	/** 学会テーブル名 */
	private static final String MST_GAKKAI = "mst_gakkai";
	/** 学会ID */
	private static final String PK_MST_GAKKAI = "pk_mst_gakkai";
	/** 学会パスワード */
	private static final String PASSWORD = "password";
	/** 所属学会ID */
	private static final String SHOZOKU_GAKKAI = "shozoku_gakkai";
	/** 学会パスワード入力完了フラグカラム名　*/
	private static final String PASSWORD_ENTERED = "password_entered";

	/** 学会パスワード未入力 */
    public static final int PASSWORD_NOT_PASSED = 0;
    /** 学会パスワード入力済み */
    public static final int PASSWORD_PASSED = 1;

    /** 以下のカラムの内容をコピーします */
	private static final String[] COPY_COL_NAMES = new String[]{
		PK_MST_GAKKAI,
	    PASSWORD_ENTERED
	};

	/**
	 * データを格納しているＤＢから複数の学会かどうかのチェックします。
	 * @param context コンテキスト
	 * @return true 複数学会 / false 単一学会
	 */
	public static boolean isMultiGakkai(Context context) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		// Stays false when opening the database throws SQLiteException, so a failure reads as a
		// single gakkai.
		boolean isMulti = false;
		try {
			db = dbHelper.getReadableDatabase();
			isMulti = isMultiGakkai(db);
		} catch(SQLiteException e) {

		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return isMulti;
	}
	/**
	 * 引数のデータベースから複数の学会かどうかのチェックします。
	 * @param db データベース
	 * @return true 複数学会 / false 単一学会
	 */
	public static boolean isMultiGakkai(SQLiteDatabase db) {

		Cursor cur = null;
		boolean isMulti = false;
		try {
			// Counts every row in mst_gakkai, with no filter on placeholder names.
			String sql = "SELECT COUNT(*) FROM " + MST_GAKKAI;
			cur = db.rawQuery(sql, null);
			if (cur.moveToFirst()) {
				// Only a count of 2 or more gives true; 0 or 1 rows, or any exception, which is
				// caught and ignored, leave false.
				if (cur.getInt(0) > 1) {
					isMulti = true;
				}
			}
		} catch(Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return isMulti;
	}
	/**
	 * 最初の学会名を取得します。
	 * @param context コンテキスト
	 * @return 学会名
	 */
	public static String getFirstGakkaiName(Context context) {
		// Uses the fixed key 1, so the result is "" when no row has pk_mst_gakkai 1 or its name is
		// a placeholder.
		return getGakkaiName(context, 1);
	}
	/**
	 * 学会名を取得します。
	 * @param context コンテキスト
	 * @param pkMstGakkai 取得する学会コード
	 * @return 学会名
	 */
	public static String getGakkaiName(Context context, int pkMstGakkai) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		// Returned unchanged when no row matches, the name is '-' or '－', or SQLiteException is
		// thrown.
		String gakkaiName = "";
		Cursor cur = null;
		try {
			db = dbHelper.getReadableDatabase();
			String[] whereArgs = new String[]{ Integer.toString(pkMstGakkai) };

			// The NOT IN filter treats both the half-width and the full-width dash as "no name",
			// so such rows look the same as a missing row.
			cur = db.query(
					MST_GAKKAI,
					new String[] { "gakkai_name" },
					PK_MST_GAKKAI + "=? AND gakkai_name NOT IN ('-', '－')",
					whereArgs,
					null,
					null,
					null
					);
			if (cur.moveToFirst()) {
				gakkaiName = cur.getString(0);
			}
		} catch(SQLiteException e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				dbHelper.close();
			}
		}
		return gakkaiName;
	}
	/**
	 * 演題IDから、学会IDと学会名を取得します。
	 * @param context コンテキスト
	 * @param pkTrnEndai 演題ID
	 * @return 学会IDと学会名
	 */
	public static IdNameDto getGakkaiNameFromEndai(Context context, int pkTrnEndai) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		// Stays null when no row matches or SQLiteException is thrown while opening or querying.
		IdNameDto gakkaiIdNameMap = null;
		try {
			db = dbHelper.getReadableDatabase();
			gakkaiIdNameMap = getGakkaiNameFromEndai(db, pkTrnEndai);
		} catch(SQLiteException e) {
			//何もしない。
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return gakkaiIdNameMap;
	}
	/**
	 * 演題IDから、学会IDと学会名を取得します。
	 * @param db DB接続
	 * @param pkTrnEndai 演題ID
	 * @return 学会IDと学会名
	 */
	public static IdNameDto getGakkaiNameFromEndai(SQLiteDatabase db, int pkTrnEndai) {

		// 学会IDと学会名
		IdNameDto gakkaiIdNameMap = null;
		Cursor cur = null;

		// There is no catch here, so SQLiteException reaches the caller; the Context overload
		// catches it and returns null.
		try {
			String[] whereArgs = new String[]{ Integer.toString(pkTrnEndai) };
			// Follows the path trn_endai to trn_session through fk_trn_session, then trn_session
			// to mst_gakkai through fk_mst_gakkai.
			String sql = "SELECT pk_mst_gakkai, gakkai_name"
					+ " FROM mst_gakkai"
					+ " INNER JOIN trn_session ON pk_mst_gakkai=fk_mst_gakkai"
					+ " INNER JOIN trn_endai ON pk_trn_session=fk_trn_session"
					+ " WHERE pk_trn_endai=? AND gakkai_name NOT IN ('-', '－')";

			cur = db.rawQuery(sql, whereArgs);

			// Only the first joined row is used; null is returned when the endai is unknown or its
			// gakkai name is a placeholder.
			if (cur.moveToFirst()) {
				gakkaiIdNameMap = new IdNameDto(cur.getInt(0), cur.getString(1));
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return gakkaiIdNameMap;
	}

	/**
	 * 学会情報をＤＢから取得します。
	 * @param context コンテキスト
	 * @return 学会情報
	 */
	public static SparseArray<IdNamePassListDto> getGakkaiPasswords(Context context) {

		// Keyed by pk_mst_gakkai, and each value also holds that key.
		SparseArray<IdNamePassListDto> gakkaiList = new SparseArray<>();
		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);

		Cursor cur = null;
		// There is no catch, so SQLiteException and NumberFormatException from parsing reach the
		// caller.
		try {
			db = dbHelper.getReadableDatabase();

			String[] columns = new String[]{PK_MST_GAKKAI, "gakkai_name", PASSWORD, SHOZOKU_GAKKAI};
			cur = db.query(MST_GAKKAI, columns, null, null, null, null, null);
			while (cur.moveToNext()) {
				int pkGakkai = cur.getInt(0);
				String shozokuList = cur.getString(3);
				String password = cur.getString(2);
				// A NULL password becomes "", so later comparisons never see null.
				if (password == null) {
					password = "";
				}
				// A NULL or empty shozoku_gakkai gives an empty int array rather than null.
				if (shozokuList == null || "".equals(shozokuList)) {
					gakkaiList.append(pkGakkai, new IdNamePassListDto(pkGakkai, cur.getString(1), password, new int[0]));
				} else {
					// Example: "2,3" gives {2, 3}, and "2,3," also gives {2, 3} because split
					// drops trailing empty strings; "2,,3" or " 3" makes parseInt throw.
					String[] shozokus = shozokuList.split(",");
					int[] shozokuInts = new int[shozokus.length];
					for (int i = 0; i < shozokus.length; i++) {
						shozokuInts[i] = Integer.parseInt(shozokus[i]);
					}
					gakkaiList.append(pkGakkai, new IdNamePassListDto(pkGakkai, cur.getString(1), password, shozokuInts));
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				dbHelper.close();
			}
		}
		return gakkaiList;
	}
	/**
	 * パスワードをチェックし、一致するかどうかを返します。
	 * @param context コンテキスト
	 * @param pkMstGakkai 学会コード
	 * @return true パスワード入力済 / false 未入力
	 */
	public static boolean IsMatchedPassword(Context context, int pkMstGakkai) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);

		// Stays false when SQLiteException is thrown, which reads as "not entered".
		boolean status = false;
		try {
			db = dbHelper.getReadableDatabase();
			status = IsMatchedPassword(db, pkMstGakkai);
		} catch(SQLiteException e) {
			//何もしない
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return status;
	}
	/**
	 * パスワードをチェックし、一致するかどうかを返します。
	 * @param db DB接続
	 * @param pkMstGakkai 学会コード
	 * @return true パスワード入力済 / false 未入力
	 */
	public static boolean IsMatchedPassword(SQLiteDatabase db, int pkMstGakkai) {

		Cursor cur = null;
		boolean status = false;

		String[] columns = new String[]{PASSWORD_ENTERED};
		String[] whereArgs = new String[]{ Integer.toString(pkMstGakkai) };
		// The query runs before the try, so if it throws there is no cursor to close and the
		// exception reaches the caller.
		cur = db.query(MST_GAKKAI, columns, PK_MST_GAKKAI + "=?", whereArgs, null, null, null);
		try {
			// No password is compared here; the result comes only from the stored flag.
			if (cur.moveToFirst()) {
				// True only when password_entered is exactly 1; 0, any other value or a missing
				// row give false.
				status = (cur.getInt(0) == PASSWORD_PASSED);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return status;
	}
	/**
	 * 学会パスワードチェック状態を保存します。
	 * @param context コンテキスト
	 * @param pkMstGakkai 学会コード
	 */
	public static void makeGakkaiPassOK(Context context, int pkMstGakkai) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);

		try {
			db = dbHelper.getReadableDatabase();

			//選択した学会のパスワードチェックフラグを更新します。（選択した学会のみ）
			String[] whereArgs = new String[]{ Integer.toString(pkMstGakkai) };

			ContentValues values = new ContentValues();
			// Sets the flag to 1 for the given key only; when no row has that key, nothing changes
			// and no error is raised.
			values.put(PASSWORD_ENTERED,PASSWORD_PASSED);

			db.update(MST_GAKKAI, values, PK_MST_GAKKAI + "=?", whereArgs);
		} catch(SQLiteException e) {
			//何もしない
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}
	/**
	 * 単一学会で、パスワードチェックが実行されたかどうかを確認します。
	 * @param context コンテキスト
	 * @return true パスワードチェック済 / false パスワードチェック未
	 */
	public static boolean isPassedPasswordSingleGakkai(Context context){
		// Reads the flag of the row with pk_mst_gakkai 1.
		return IsMatchedPassword(context, 1);
	}

	/**
	 * 引数のデータベースから学会パスワードチェック状態をコピーするためのリストを取得します。
	 * @param sourceDb DB接続
	 * @return 学会IDとチェック状態のリスト。取得できない場合、null
	 */
	public static List<Map<String, Integer>> getPasswordEntereds(SQLiteDatabase sourceDb) {

		// A null database gives null, which is different from the empty list returned for an empty
		// table.
		if (sourceDb == null) {
			return null;
		}

		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		Cursor cur = null;
		try {
			String[] columns = new String[]{PK_MST_GAKKAI, PASSWORD_ENTERED};
			cur = sourceDb.query(MST_GAKKAI, columns, null, null, null, null, null);
			while (cur.moveToNext()) {
				// One map per row, keyed by the COPY_COL_NAMES entries, for example
				// {pk_mst_gakkai=3, password_entered=1}.
				Map<String, Integer> map = new HashMap<String, Integer>();
				for (String name: COPY_COL_NAMES) {
					// Columns are found by name, which works because every COPY_COL_NAMES entry is
					// among the queried columns.
					map.put(name, cur.getInt(
							cur.getColumnIndex(name)));
				}
				list.add(map);
			}
		} catch(SQLiteException e) {
			// On failure null is returned, and setPasswordEntereds then does nothing.
			list = null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}
	/**
	 * 引数のデータベースに学会パスワードチェック状態を保存します。
	 * @param destDb DB接続
	 * @param entered 学会IDとチェック状態のリスト
	 */
	public static void setPasswordEntereds(SQLiteDatabase destDb, List<Map<String, Integer>> entered) {

		// A null from getPasswordEntereds makes the whole copy a no-op.
		if (destDb == null || entered == null) {
			return;
		}

		// Each map updates the destination row with the same pk_mst_gakkai; keys missing from the
		// destination match no row and are skipped silently.
		for (Map<String, Integer> row: entered) {
			ContentValues values = new ContentValues();
			values.put(PASSWORD_ENTERED, row.get(PASSWORD_ENTERED));

			// The Integer is unboxed here, so a map without a pk_mst_gakkai entry throws
			// NullPointerException.
			String[] whereArgs = new String[]{ Integer.toString(
					row.get(PK_MST_GAKKAI)) };
			destDb.update(MST_GAKKAI, values, PK_MST_GAKKAI + " = ?", whereArgs);
		}
	}
	/**
	 * 引数のデータベースからパスワード認証OKのパスワードを取得します。
	 * @param sourceDb DB接続
	 * @return パスワードのリスト。取得できない場合、null
	 */
	@Nullable
	public static List<String> getOKPasswords(@NonNull SQLiteDatabase sourceDb) {

		// Checked even though the parameter is @NonNull, so a null still gives null.
		if (sourceDb == null) {
			return null;
		}

		List<String> passwords = new ArrayList<String>();
		Cursor cur = null;
		try {
			String[] columns = new String[]{PASSWORD};
			// The first argument, true, makes the query DISTINCT, so two accepted rows sharing
			// "abc" give one "abc"; a NULL password and a "" password are distinct in SQL and can
			// both end up as "".
			cur = sourceDb.query(true, MST_GAKKAI, columns, PASSWORD_ENTERED + "=?",
						new String[]{Integer.toString(PASSWORD_PASSED)},
						null, null, null, null);
			while (cur.moveToNext()) {
				String password = cur.getString(0);
				if (password == null) {password = "";}
				passwords.add(password);
			}
		} catch(SQLiteException e) {
			// On failure null is returned instead of a partial list.
			passwords = null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return passwords;
	}

	/**
	 * 引数で指定したパスワードと一致したパスワードの学会チェック済状態を更新します。
	 * @param context コンテキスト
	 * @param password パスワード
	 */
	public static void setPassOKtoSamePassGakkai(@NonNull Context context,
			@NonNull String password) {
		// A null password is treated as "" despite @NonNull.
		if (password == null) {
			password = "";
		}
		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);

		try {
			// Opened writable because the overload it calls updates rows.
			db = dbHelper.getWritableDatabase();
			setPassOKtoSamePassGakkai(db, password);
		} catch(SQLiteException e) {
			//何もしない
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}
	/**
	 * 引数で指定したパスワードと一致したパスワードの学会チェック済状態を更新します。
	 * @param sourceDb DB接続
	 * @param password パスワード
	 */
	public static void setPassOKtoSamePassGakkai(@NonNull SQLiteDatabase sourceDb,
			@NonNull String password) {
		// A null database makes the call a no-op.
		if (sourceDb == null) {
			return;
		}

		if (password == null) {
			password = "";
		}

		ContentValues values = new ContentValues();
		values.put(PASSWORD_ENTERED, PASSWORD_PASSED);

		// Example: for password "abc", a row holding "abc" with flag 0 becomes 1, a row already at
		// 1 is left alone, and rows with a NULL password never match, even when the password is
		// "", because NULL = '' is not true in SQL.
		String[] whereArgs = new String[]{ password,
				Integer.toString(PASSWORD_NOT_PASSED)};
		sourceDb.update(MST_GAKKAI, values,
				PASSWORD + "=? AND " + PASSWORD_ENTERED + "=?", whereArgs);
	}

	/**
	 * 引数で指定された学会のパスワードと所属学会IDのリストをＤＢから取得し、配列にして返します。
	 * 項目数は２です。
	 * １番目：パスワード、２番目：所属学会ID
	 * @param context コンテキスト
	 * @param pkMstGakkai 学会コード
	 * @return 該当データが取得できた場合、２つの項目を持つ配列を返します。
	 * 		取得できなかった場合、nullを返します。
	 */
	public static String[] getPasswordAndShozoku(Context context,
			int pkMstGakkai) {

		SQLiteDatabase db = null;
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);

		// Stays null when no row has the key; SQLiteException is not caught and reaches the
		// caller.
		String[] ret = null;
		Cursor cur = null;
		try {
			db = dbHelper.getReadableDatabase();

			String[] columns = new String[]{PASSWORD, SHOZOKU_GAKKAI};
			String[] whereArgs = new String[]{Integer.toString(pkMstGakkai)};
			cur = db.query(MST_GAKKAI, columns, PK_MST_GAKKAI + "=?", whereArgs, null, null, null);

			if (cur.moveToFirst()) {
				String password = cur.getString(0);
				String shozokuStr = cur.getString(1);

				// Element 0 is the password and element 1 the raw comma-joined shozoku_gakkai
				// string, each with NULL turned into "".
				ret = new String[2];
				ret[0] = (password != null) ? password : "";
				ret[1] = (shozokuStr != null) ? shozokuStr : "";
			}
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
