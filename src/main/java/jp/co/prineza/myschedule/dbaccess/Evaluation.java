/*
 * Reports whether trn_evaluation has a row with status 1 whose pk_trn_evaluation equals
 * fkTrnSession and whose type matches, by counting such rows.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Evaluation {
	
	public static boolean isEvaluate(SQLiteDatabase sdb,String fkTrnSession,String type){
		boolean isEvaluate =true;
		Cursor cur = null;
		try{

			//選択したセッションが評価済みかどうかの判定。
			String sql = "SELECT COUNT(*) FROM trn_evaluation WHERE pk_trn_evaluation=? AND type=? AND status=1";
			cur = sdb.rawQuery(sql, new String[]{fkTrnSession,type});

			if (cur.moveToFirst()) {
				// Any count above zero, such as 1 or 2, means evaluated.
				isEvaluate = cur.getInt(0) > 0;
			} else {
				isEvaluate = false;
			}
		}finally{
			if(cur!=null)cur.close();
		}
		return isEvaluate;
	}
}
