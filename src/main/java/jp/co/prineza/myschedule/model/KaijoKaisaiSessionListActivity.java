/*
 * Lists the sessions held in one hall, grouped under day header rows. onCreate takes the hall id
 * from the kaijoNo string extra and, in a single database session, reads the hall name for the
 * header and the sessions for the list, then binds them to KaisaiSessionAdapter. Tapping a session
 * opens its details, and returning from another screen redraws the rows.
 */
package jp.co.prineza.myschedule.model;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.adapter.KaisaiSessionAdapter;
import jp.co.prineza.myschedule.dto.KaisaiSessionListItemDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 会場別セッション一覧
 * Intentの「kaijoNo」（pk_mst_kaijoの文字列）の会場で開催されるセッションを日程ごとに表示する。
 * セッションをタップするとセッション詳細を表示する。
 */
public class KaijoKaisaiSessionListActivity extends ListActivity {

	private List<KaisaiSessionListItemDto> objects_;

	private KaisaiSessionAdapter customAdapater_;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.kaijo_kaisai_session_list_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// 対象データ無し表示テキストセット
		TextView emptyMsg = (TextView) findViewById(android.R.id.empty);
		emptyMsg.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));

		// Used unchanged as the SQL argument for both queries; if it matches no hall, the title
		// stays empty and the list shows the empty message.
		String kaijoNo = getIntent().getStringExtra("kaijoNo");

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// ヘッダ部セット（タイトルは会場名）
		String kaijoName = "";
		Cursor c = db.rawQuery("SELECT kaijo_name FROM mst_kaijo WHERE pk_mst_kaijo=?", new String[] { kaijoNo });
		// Only the first matching row is used for the title.
		if (c.moveToNext()) {
			kaijoName = Common.toPlainText(c.getString(0));
		}
		c.close();
		setHeader(kaijoName);

		// 日程ごとの見出し行（type 0）の後にその日のセッション行（type 1）を並べる
		objects_ = new ArrayList<KaisaiSessionListItemDto>();
		String sql = "SELECT pk_trn_session, session_name, start_time, end_time, kyosaisha_name, mst_nittei.kaisaibi, fk_mst_nittei"
				+ " FROM vw_session INNER JOIN mst_nittei ON vw_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
				+ " WHERE fk_mst_kaijo=?"
				+ " ORDER BY mst_nittei.kaisaibi_sort, fk_mst_nittei, start_time, end_time, pk_trn_session";
		// Ordering by day before time keeps each day's sessions together, which the header loop
		// depends on.
		c = db.rawQuery(sql, new String[] { kaijoNo });
		// -1 matches no day id, so the first session always gets a header row; each change of
		// fk_mst_nittei adds another, so two days give two headers.
		int nitteiId = -1;
		while (c.moveToNext()) {
			if (c.getInt(6) != nitteiId) {
				nitteiId = c.getInt(6);
				objects_.add(new KaisaiSessionListItemDto(0, c.getString(5), "", KaisaiSessionListItemDto.HEADER, 0));
			}
			String sessionName = Common.toSessionNameWithKyosai(getResources(), c.getString(1), c.getString(4));
			// "09:30"は"9:30"と表示する
			String time = c.getString(2).replaceAll("^0", "") + "-" + c.getString(3).replaceAll("^0", "");
			objects_.add(new KaisaiSessionListItemDto(c.getInt(0), sessionName, time, KaisaiSessionListItemDto.CONTENT, 0));
		}
		c.close();
		db.close();

		customAdapater_ = new KaisaiSessionAdapter(this, objects_, false);
		setListAdapter(customAdapater_);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// 見出し行はKaisaiSessionAdapter.isEnabledで押せないので、ここに来るのはセッション行のみ
		Intent intent = new Intent(this, SessionInfoActivity.class);
		// position is an index into objects_, the same list the adapter shows.
		intent.putExtra("text", Integer.toString(objects_.get(position).getSessionId()));
		startActivity(intent);
	}

	@Override
	public void onRestart() {
		// Only the existing rows are redrawn; the sessions are not queried again.
		super.onRestart();
		// セッション詳細から戻ったときにブックマーク表示を更新する
		customAdapater_.notifyDataSetChanged();
	}

	private void setHeader(String title) {

		// 左アイコン
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(KaijoKaisaiSessionListActivity.this, leftBtn);

		// ヘッダタイトル
		TextView titleTV = (TextView) findViewById(R.id.headertitle);
		titleTV.setText(title);

		// 右アイコン
		ImageView rightBtn = (ImageView) findViewById(R.id.headerrighticon);
		rightBtn.setVisibility(View.INVISIBLE);
	}
}
