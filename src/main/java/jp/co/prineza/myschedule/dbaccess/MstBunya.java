/*
 * Runs read-only queries on the mst_bunya table. One pair of methods reports whether the table
 * holds any real entries; the other pair searches for or counts the rows whose bunya_name contains
 * every given keyword.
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

public class MstBunya {

	/**
	 * 分野テーブルが空ではないかどうか
	 * @param context コンテキスト
	 * @return true:空ではない false:空
	 */
	public static boolean isThereBunya(Context context) {
		// Any exception from opening or querying is swallowed and reported as false; the helper is
		// closed only if a database was obtained.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			return isThereBunya(db);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				helper.close();
			}
		}
		return false;
	}

	/**
	 * 分野テーブルが空ではないかどうか (「-」「－」のみの分野は除く)
	 * @param db SQLiteDatabaseオブジェクト
	 * @return true:空ではない false:空
	 */
	public static boolean isThereBunya(SQLiteDatabase db) {
		boolean ret = false;
	    Cursor cursor = null;
		if (db == null) {
			return ret;
		}
		try {
			// A table that holds only the hyphen-only entries counts as empty, because those rows
			// are left out of the count.
			String rawQuery = "SELECT COUNT(*) FROM mst_bunya WHERE bunya_name <> '-' AND bunya_name <> '\uff0d'";
			cursor = db.rawQuery(rawQuery , null);
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				// レコードがある
				ret = true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context c, @NonNull String[] keywords)  throws SQLiteException {
		if (keywords == null || keywords.length == 0) {
			throw new SQLiteException("MstBunya searchByKey() No Keywords");
		}
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(c);
		SQLiteDatabase mDB = null;
		Cursor cursor = null;
		List<KeySearchListItemDto> resultList = null;
		try {
			mDB = helper.getReadableDatabase();

			// WHERE 1 is always true, so each keyword can add its own AND clause. Adding one
			// placeholder per keyword keeps the placeholders in step with the keyword array passed
			// as bind arguments. For example, two keywords select names that contain both, in any
			// position, and a % or _ inside a keyword still acts as a LIKE wildcard.
			StringBuilder sb = new StringBuilder("SELECT "
					+ "pk_mst_bunya, bunya_name"
					+ " FROM mst_bunya WHERE 1");

			int kwLength = keywords.length;
			for (int i = kwLength ; i > 0; i--) {
				sb.append(" AND bunya_name LIKE '%' || ? || '%'");
			}
			sb.append(" ORDER BY pk_mst_bunya");

			resultList = new ArrayList<>();
			cursor = mDB.rawQuery(sb.toString(), keywords);
			// The count is taken from the cursor, so it equals the size of the returned list.
			int resultCount = cursor.getCount();
			while (cursor.moveToNext()) {
				resultList.add(new KeySearchListItemDto(
						true,
						cursor.getString(1),
						cursor.getString(0),
						null, null
				));
			}
			return Tuple2.of(resultCount, resultList);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mDB != null) {
				helper.close();
			}
		}
	}

	/**
	 * Uses the same filter as searchByKey but only counts. A SQLiteException during the query
	 * yields 0, while missing keywords throw.
	 */
	public static int getCountByKeySearch(SQLiteDatabase db, @NonNull String[] keywords) throws SQLiteException {
		if (keywords == null || keywords.length == 0) {
			throw new SQLiteException("MstBunya getCountByKeySearch() No Keywords");
		}
		int count = 0;
		Cursor cursor = null;
		String sql = getCountByKeySearchSql(keywords);
		try {
			cursor = db.rawQuery(sql, keywords);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * キーワードの数だけ検索条件を結合してSQL文を作成する。キーワードはバインド引数で渡す。
	 * @param keywords キーワード
	 */
	private static String getCountByKeySearchSql(String[] keywords) {
		StringBuilder sqlsb = new StringBuilder();
		sqlsb.append("SELECT COUNT(*) AS cnt FROM mst_bunya WHERE 1");
		for (String k : keywords) {
			sqlsb.append(" AND bunya_name LIKE '%' || ? || '%'");
		}
		String sql = sqlsb.toString();
		return sql;
	}

}
