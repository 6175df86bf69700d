/*
 * Lists the sessions and abstracts tied to one affiliation name held in name_, reusing the list
 * screen of ZachoEnjaActivity. The title shows that name, and bookmark checks and toggles go
 * through BookmarkShozoku keyed by the same name.
 */
package jp.co.prineza.myschedule.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * 所属の画面.
 * インテントの "name"（trn_chosha_shozoku／trn_sikai_shozoku の shozoku_name）の所属の著者がいる演題と、
 * その所属の座長がいるセッションを、日付・時刻順に表示する（表示と遷移は ZachoEnjaActivity と同じ）.
 * マイリストボタンでその所属を登録・解除する（BookmarkShozoku）.
 */
public class ShozokuActivity extends ZachoEnjaActivity {

	@Override
	protected String getTitleText() {
		return name_;
	}

	@Override
	protected boolean isBookmarked(SQLiteDatabase db) {
		return BookmarkShozoku.isBookmarked(name_, db);
	}

	@Override
	protected void setBookmark(SQLiteDatabase db) {
		BookmarkShozoku.setBookmark(name_, db);
	}

	@Override
	protected void resetBookmark(SQLiteDatabase db) {
		BookmarkShozoku.resetBookmark(name_, db);
	}

	@Override
	protected String getSubQuery() {
		// The query has two placeholders, one per UNION branch, and both filter on shozoku_name.
		// Chair rows give endai_id 0 to stand for the whole session. Author rows give the
		// abstract's own id. UNION also drops duplicate pairs.
		return "SELECT fk_trn_session AS session_id, 0 AS endai_id FROM trn_sikai_shozoku WHERE shozoku_name = ?"
				+ " UNION SELECT trn_endai.fk_trn_session AS session_id, trn_endai.pk_trn_endai AS endai_id"
				+ " FROM trn_chosha_shozoku INNER JOIN trn_endai ON trn_chosha_shozoku.fk_trn_endai = trn_endai.pk_trn_endai"
				+ " WHERE trn_chosha_shozoku.shozoku_name = ?";
	}
}
