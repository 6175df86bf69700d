/*
 * Shows the sessions that match search criteria passed in the launching intent's extras. onCreate
 * runs the query from getSql, keeps only the matching session ids in objects_, and gives that list
 * to CustomAdapter. For each row it draws, CustomAdapter opens the database and reads that
 * session's details, chairs, affiliations and bookmark state. A tapped row's id goes to
 * startSecondActivity as a string. The match count is set as the activity result at creation.
 * getLayout, getSql, onListItemClick and startSecondActivity are the points subclasses override.
 */
package jp.co.prineza.myschedule.model;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class SessionListActivity extends ListActivity {

	/**
	 * One entry per matching session id, in query order. The adapter wraps this same list, so a
	 * list position indexes straight into it.
	 */
	protected List<CustomData> objects_;
	
	protected CustomAdapter customAdapater_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(getLayout());
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		
		// 対象データ無し表示テキストセット
		TextView netowrMsg = (TextView) findViewById(android.R.id.empty);
		// ListActivity shows the android.R.id.empty view in place of the list when the adapter has
		// no rows.
		netowrMsg.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));

		// ヘッダ部セット
		setHeader();

		/** データベースヘルパーのインスタンスを生成 */
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		/** データベースヘルパーから、読み込み可能なデータベースインスタンスを取得 */
		SQLiteDatabase m_Database = helper.getReadableDatabase();
		
		// No selection args are passed because getSql embeds every filter value directly in the
		// SQL text.
		Cursor c = m_Database.rawQuery(getSql(), null);
		
		objects_ = new ArrayList<CustomData>();

		// Only column 0 (pk_trn_session) is read. The joins give one row per chosha and sikai
		// combination, and the DISTINCT in getSql makes each session appear once.
		while (c.moveToNext()) {
			CustomData dto = new CustomData();
			dto.setSessionId(c.getInt(0));
			objects_.add(dto);
		}
		//カーソルを閉じる
		c.close();

		//データベースを閉じる
		m_Database.close();
		
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default text view.
		customAdapater_ = new CustomAdapter(this, 0 , objects_);
		setListAdapter(customAdapater_);
		
		// The result is set at creation, so the caller gets the count even if the user just goes
		// back. For example, three matching sessions give "count" = 3.
		Intent retIntent = new Intent();
        Bundle b = new Bundle();
        b.putInt("count", objects_.size());
        retIntent.putExtras(b);
        
        setResult(RESULT_OK, retIntent);
	}
	
	//Layoutを変更したい場合に、オーバーライドする
	protected int getLayout(){
		return R.layout.session_list_view;
	}
	
	/**
	 * Each filter is added only when its extra has a value. When extras exist but a key is absent,
	 * getString returns null, which is why every filter checks for null.
	 */
	protected String getSql() {
		/** セット系情報*/
		String keisikiId = "";
		String nitteiId = "";
		String kaijoId = "";
		String sessionName = "";
		String sikaiName = "";
		String endaiName = "";
		String choshaName = "";
		String shozokuName = "";
		String shoroku = "";

		// 開催日
		String kaisaibi = "";		

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			keisikiId = extras.getString("keisikiId");
			nitteiId = extras.getString("nitteiId");
			kaijoId = extras.getString("kaijoId");
			sessionName = extras.getString("sessionName");
			sikaiName = extras.getString("sikaiName");
			endaiName = extras.getString("endaiName");
			choshaName = extras.getString("choshaName");
			shozokuName = extras.getString("shozokuName");
			shoroku = extras.getString("shoroku");

			kaisaibi = extras.getString("kaisaibi");
		}
		
		// "WHERE 1" is always true, so each filter below can be appended the same way with " AND
		// ...".
		String sql= "SELECT DISTINCT trn_session.pk_trn_session FROM trn_endai"
				+ " INNER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai"
				+ " INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session"
				+ " INNER JOIN trn_sikai ON trn_session.pk_trn_session = trn_sikai.fk_trn_session"
				+ " LEFT OUTER JOIN trn_chosha_shozoku ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai"
				+ " WHERE 1";
		
		// An id filter is skipped for null or "0". Otherwise the value is trimmed and parsed, so "
		// 12 " adds "AND fk_mst_keisiki=12", and non-numeric text throws NumberFormatException.
		if (keisikiId != null && !keisikiId.equals("0")) {
			sql += " AND fk_mst_keisiki=" + Long.parseLong(keisikiId.trim());
		}
		if (nitteiId != null && !nitteiId.equals("0")) {
			sql += " AND fk_mst_nittei=" + Long.parseLong(nitteiId.trim());
		}
		if (kaijoId != null && !kaijoId.equals("0")) {
			sql += " AND fk_mst_kaijo=" + Long.parseLong(kaijoId.trim());
		}
		// 文字列条件はシングルクォートをエスケープして埋め込む
		if (choshaName != null && !choshaName.equals("")) {
			sql += " AND replace(replace(chosha_name,' ',''),'　','') LIKE '%" + choshaName.replaceAll("　| ", "").replace("'", "''") + "%'";
		}
		if (sessionName != null && !sessionName.equals("")) {
			// This is a substring match through '%…%'. A % or _ in the input still acts as a LIKE
			// wildcard.
			sql += " AND session_name LIKE '%" + sessionName.replace("'", "''") + "%'";
		}
		if (endaiName != null && !endaiName.equals("")) {
			sql += " AND endai_name LIKE '%" + endaiName.replace("'", "''") + "%'";
		}
		if (shozokuName != null && !shozokuName.equals("")) {
			sql += " AND shozoku_name LIKE '%" + shozokuName.replace("'", "''") + "%'";
		}
		if (shoroku != null && !shoroku.equals("")) {
			sql += " AND shoroku LIKE '%" + shoroku.replace("'", "''") + "%'";
		}
		if (sikaiName != null && !sikaiName.equals("")) {
			sql += " AND replace(replace(trn_sikai.sikai_name,' ',''),'　','') LIKE '%" + sikaiName.replaceAll("　| ", "").replace("'", "''") + "%'";
		}

		// kaisaibi only chooses the ordering and never filters. When it is present, rows sort by
		// start_time and then id.
		if (kaisaibi != null && !kaisaibi.equals("")) {
			sql += " ORDER BY trn_session.start_time, trn_session.pk_trn_session";
		} else {
			sql += " ORDER BY trn_session.pk_trn_session";
		}
		
		return sql;
	}

	//タッチ時の動作を変更したい場合に、オーバーライドする
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		// The id is sent as a decimal string, for example 42 becomes "42".
		String text = Integer.toString(objects_.get(position).getSessionId());
		
		//セッション詳細画面を表示
		startSecondActivity(text);
		
	}
	
	//遷移先を変更したい場合に、オーバーライドする
	//どの画面に遷移するか定義
	protected void startSecondActivity(String text){
		// The detail screen gets the id under the extra key "text".
		Intent intent = new Intent(this, SessionInfoActivity.class);
		intent.putExtra("text", text);
		startActivity(intent);
	}

	/**
	 * objects_ is not queried again here. Because getView reads the database for every row,
	 * redrawing still shows changed details and bookmark state for the same set of sessions.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		//The data is refreshed at the time of restart SessionListActivity from SessionInfoActivity
		
		customAdapater_.notifyDataSetChanged();
	}
	
	protected void setHeader() {

		// 左アイコン
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		
		// 画面遷移
		MyResources.setHomeIconClick(SessionListActivity.this, leftBtn);
		
		// ヘッダタイトル
		int title = ResourceConverter.convertId(R.string.ja_sessionList);
		
		TextView titleTV = (TextView) findViewById(R.id.headertitle);
		titleTV.setText(title);
		
		// 右アイコン
		ImageView rightBtn = (ImageView) findViewById(R.id.headerrighticon);
		// INVISIBLE keeps the icon's space, so the title stays where it is.
		rightBtn.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Holds only session ids and builds each row's text from the database each time the row is
	 * bound.
	 */
	class CustomAdapter extends ArrayAdapter<CustomData> {

		private LayoutInflater layoutInflater_;
		/**
		 * Kept for opening the database helper and reading the font size inside getView.
		 */
		private Context Context_=null;

		private CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Context_ = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			CustomData customData = (CustomData) this.getItem(position);

			// 特定の行(position)のデータを持つビューを準備
			if (null == convertView) {
				// A recycled convertView is reused. Every field and the shozoku visibility are set
				// on every call, so a reused row shows nothing from its previous session.
				convertView = layoutInflater_.inflate(R.layout.session_list_row, null);
			}

			// Each row opens its own readable database. It stays open through the bookmark lookup
			// and is closed after it.
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
			SQLiteDatabase m_Database = helper.getReadableDatabase();
			
			// Session情報取得
			String sql1 = "SELECT mst_keisiki.keisiki_name, trn_session.session_name, mst_kaijo.kaijo_name, mst_nittei.kaisaibi, trn_session.start_time, trn_session.end_time, trn_session.kyosaisha_name FROM trn_session INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo WHERE trn_session.pk_trn_session=?";
			Cursor c = m_Database.rawQuery(sql1, new String[]{Integer.toString(customData.getSessionId())});
			
			// The columns are read by index in SELECT order: 0 keisiki_name, 1 session_name, 2
			// kaijo_name, 3 kaisaibi, 4 start_time, 5 end_time, 6 kyosaisha_name.
			c.moveToNext();
			
			// 形式
			TextView keisikiTV = (TextView) convertView.findViewById(R.id.TextViewKeisiki);
			keisikiTV.setText(c.getString(0));
			float textSize = MyFontSize.getFontSize(Context_);
			keisikiTV.setTextSize(textSize);
			
			// セッション
			TextView sessionNameTV = (TextView) convertView.findViewById(R.id.TextViewSessionName);
			sessionNameTV.setText(Common.toPlainText(Common.toSessionNameWithKyosai(getResources(), c.getString(1), c.getString(6))));
			sessionNameTV.setTypeface(Typeface.DEFAULT_BOLD);
			sessionNameTV.setTextSize(textSize);
			
			// 会場
			TextView kaijoTV = (TextView) convertView.findViewById(R.id.TextViewKaijo);
			kaijoTV.setText(c.getString(2));
			kaijoTV.setTextSize(textSize);
			
			// 日時
			TextView nitijiTV = (TextView) convertView.findViewById(R.id.TextViewNitiji);
			// For example, kaisaibi D, start 10:00 and end 11:30 give "D 10:00 - 11:30".
			nitijiTV.setText(String.format("%s %s - %s", c.getString(3),c.getString(4), c.getString(5)));
			nitijiTV.setTextSize(textSize);
			
			c.close();
			
			// 司会者名
			String sql2 = "SELECT post, sikai_name, shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order";
			c = m_Database.rawQuery(sql2, new String[]{Integer.toString(customData.getSessionId())});
			
			String sikai = "";
			String sp = "";
			// Chair rows come in display_order. A non-empty post is prefixed as "post）name", a
			// non-empty shozoku_list is added after ":", and entries after the first start with
			// "、". For example: "P）N:S、M".
			while(c.moveToNext()){
				String ss2 = Common.toDisplayName(c.getString(1));
				if (c.getString(0) != null && !c.getString(0).equals("")) {
					ss2 = c.getString(0) + "）" + ss2;
				}
				String szStr = c.getString(2);
				if (szStr != null && !szStr.equals("")) {
					sikai = sikai + String.format("%s%s:%s", sp,Common.toPlainText(Common.toDisplayName(ss2)),Common.toPlainText(szStr));
				} else {
					sikai = sikai + String.format("%s%s", sp,Common.toPlainText(Common.toDisplayName(ss2)));	
				}
				sp="、";
			}
			c.close();
			TextView sikaiTV = (TextView) convertView.findViewById(R.id.TextViewSikai);
			sikaiTV.setText(sikai);
			sikaiTV.setTextSize(MyFontSize.getFontSize(Context_));
			
			// The affiliation block is shown only when hasShozoku is true and the list turns out
			// non-empty. Otherwise it is set to GONE, which gives up its space.
			if (Common.hasShozoku(m_Database,customData.getSessionId())) {
				//所属情報
				String sql4 = "SELECT display_order, shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? ORDER BY display_order";
				c = m_Database.rawQuery(sql4, new String[]{Integer.toString(customData.getSessionId())});
				String shozokuList = "";
				sp = "";
				while(c.moveToNext()){
					// Each entry is "order:name", for example "1:A、2:B".
					shozokuList = shozokuList + String.format("%s%d:%s", sp,c.getInt(0),Common.toPlainText(c.getString(1)));
					sp = "、";
				}
				c.close();
				if (!shozokuList.equals("")){
					convertView.findViewById(R.id.shozoku).setVisibility(View.VISIBLE);
					TextView shozoku = (TextView) convertView.findViewById(R.id.TextViewShozoku);
					shozoku.setText(shozokuList);
					shozoku.setTextSize(MyFontSize.getFontSize(Context_));
				} else {
					LinearLayout shozokuLayout = (LinearLayout) convertView.findViewById(R.id.shozoku);
					shozokuLayout.setVisibility(View.GONE);
				}
			} else {
				LinearLayout shozokuLayout = (LinearLayout) convertView.findViewById(R.id.shozoku);
				shozokuLayout.setVisibility(View.GONE);
			}
			
			// ブックマーク状態に応じたアイコン表示
			ImageView bookmarkImg = (ImageView)convertView.findViewById(R.id.ImageViewBookmarkIcon);
			// Status 0 hides the icon, 1 shows bookmark_part, and any other value shows bookmark.
			int status = Bookmark.bookmarkStatus(customData.getSessionId(),m_Database);
			switch (status) {
				case 0:
					bookmarkImg.setVisibility(View.INVISIBLE);
					break;
				case 1:
					bookmarkImg.setImageResource(R.drawable.bookmark_part);
					bookmarkImg.setVisibility(View.VISIBLE);
					break;
				default:
					bookmarkImg.setImageResource(R.drawable.bookmark);
					bookmarkImg.setVisibility(View.VISIBLE);
					break;
			}
			
			// Closed after the last database use. The icon adjustments below do not touch the
			// database.
			m_Database.close();
			
			// 画像補正
			ImageView sessionImg = (ImageView)convertView.findViewById(R.id.ImageViewSessionIcon);
			Common.adjustIcon(Context_, sessionImg);
			
			ImageView kaijoImg = (ImageView)convertView.findViewById(R.id.ImageViewKaijoIcon);
			Common.adjustIcon(Context_, kaijoImg);
			
			ImageView nitijiImg = (ImageView)convertView.findViewById(R.id.ImageViewNitijiIcon);
			Common.adjustIcon(Context_, nitijiImg);

			ImageView sikaiImg = (ImageView)convertView.findViewById(R.id.ImageViewSikaiIcon);
			Common.adjustIcon(Context_, sikaiImg);
			
			
			ImageView shozokuImg = (ImageView)convertView.findViewById(R.id.ImageViewShozokuIcon);
			Common.adjustIcon(Context_, shozokuImg);
			

			return convertView;
		}
	}
	
	/**
	 * Wraps only a session id. Its private members are still reachable from the outer activity
	 * because the class is nested.
	 */
	class CustomData{
		private int sessionId_ ;
		
		private void setSessionId(int i) {
			sessionId_ = i;
		}
		
		private int getSessionId() {
			return sessionId_;
		}
	}
}
