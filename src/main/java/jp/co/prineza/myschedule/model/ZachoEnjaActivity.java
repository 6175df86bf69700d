/*
 * Lists the sessions whose sikai_name equals the person name taken from the "name" extra, and the
 * presentations whose chosha_name equals it, grouped under date headings and then under sessions.
 * onCreate reads the name and fills objects_ once with loadObjects before attaching CustomAdapter.
 * onResume reads the bookmark state for the header button on each visit and wires the button to
 * toggle it. The query is built from getSubQuery and getSubQueryArgs. Those two, along with
 * getTitleText and the three bookmark methods, are protected, so a subclass can supply another
 * filter, title and bookmark store while reusing the listing and click handling.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 座長・演者の画面.
 * インテントの "name"（trn_sikai.sikai_name または trn_chosha.chosha_name）の人が座長を務めるセッションと、
 * 著者の演題を、日付・時刻順に表示する. セッションはセッション情報、演題は抄録（パスワード確認の後）を開く.
 * マイリストボタンでその人を登録・解除する（BookmarkPerson）.
 */
public class ZachoEnjaActivity extends Activity {

	/** 行の種類：日付の見出し */
	private static final int ROW_DATE = 0;
	/** 行の種類：セッション */
	private static final int ROW_SESSION = 1;
	/** 行の種類：演題 */
	private static final int ROW_ENDAI = 2;

	/** 時刻文字列の「 - 」 */
	private static final String TIME_BAR_ = " - ";
	/** 時刻文字列の「先頭に0」 */
	private static final String TIME_TOP_ZERO_REGEX_ = "^0";

	/** 座長・演者名（ShozokuActivity では所属名） */
	protected String name_ = "";

	/** 表示中の行 */
	private List<ListItem> objects_ = new ArrayList<ListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zacho_enja_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// If the extra is missing, name_ stays "" and is still used for the query and the bookmark
		// calls.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("name") != null) {
			name_ = extras.getString("name");
		}

		// ヘッダ
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		((TextView) findViewById(R.id.headertitle)).setText(getTitleText());
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);

		// マイリストボタン調整
		MyResources.adjustMylistButtonByScreen(getApplicationContext(),
				(ImageView) findViewById(R.id.mylistdummy1), (ImageView) findViewById(R.id.mylistdummy2));

		// The rows are loaded only here, not in onResume, so the list is not refreshed when
		// returning to this screen.
		loadObjects();

		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter is backed by objects_, so a clicked position indexes that list directly.
		listView.setAdapter(new CustomAdapter(this, objects_));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startSecondActivity(objects_.get(position));
			}
		});

		// When nothing matches, the list is hidden and the "no matching data" text is shown.
		if (objects_.size() == 0) {
			listView.setVisibility(View.GONE);
			TextView empty = (TextView) findViewById(R.id.emptyMessage);
			empty.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));
			empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// マイリストボタン（登録済みなら「解除」）
		final Button myListBtn = (Button) findViewById(R.id.mylistbutton);
		// The state is read on every resume so a bookmark change made on another screen is
		// reflected in the button.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean isBookmark = isBookmarked(db);
		db.close();
		MyResources.setMyListBtnImageText(this, myListBtn,
				isBookmark ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);

		// The handler opens a writable database and checks the state again rather than reusing
		// isBookmark, so each tap toggles whatever is stored at that moment.
		myListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(ZachoEnjaActivity.this);
				SQLiteDatabase db = helper.getWritableDatabase();

				if (isBookmarked(db)) {
					resetBookmark(db);
					MyResources.setMyListBtnImageText(ZachoEnjaActivity.this, myListBtn, MyResources.MYLIST_BUTTON_OFF);
					MyResources.showRegDelToast(getApplicationContext(), false);
				} else {
					setBookmark(db);
					MyResources.setMyListBtnImageText(ZachoEnjaActivity.this, myListBtn, MyResources.MYLIST_BUTTON_ON);
					MyResources.showRegDelToast(getApplicationContext(), true);
				}
				// Called after either change, so other screens reload their bookmark state.
				Common.setRefreshForBookmark(ZachoEnjaActivity.this);

				db.close();
			}
		});
	}

	/** ヘッダの題名 */
	protected String getTitleText() {
		return Common.toDisplayName(name_);
	}

	/** マイリストに登録済みか */
	protected boolean isBookmarked(SQLiteDatabase db) {
		return BookmarkPerson.isBookmarked(name_, db);
	}

	/** マイリストに登録する */
	protected void setBookmark(SQLiteDatabase db) {
		BookmarkPerson.setBookmark(name_, db);
	}

	/** マイリストから解除する */
	protected void resetBookmark(SQLiteDatabase db) {
		BookmarkPerson.resetBookmark(name_, db);
	}

	/**
	 * 表示する (セッションID, 演題ID) の副問合せ. 演題ID 0 はセッションそのもの（座長）.
	 * 引数は getSubQueryArgs の順.
	 */
	protected String getSubQuery() {
		// The first half gives one (session, 0) pair per chaired session. The second half gives
		// one (session, presentation) pair per authored presentation. UNION removes repeated
		// pairs, so a name listed twice as author of the same presentation still gives one row.
		// Both placeholders take name_, in this order.
		return "SELECT fk_trn_session AS session_id, 0 AS endai_id FROM trn_sikai WHERE sikai_name = ?"
				+ " UNION SELECT trn_endai.fk_trn_session AS session_id, trn_endai.pk_trn_endai AS endai_id"
				+ " FROM trn_chosha INNER JOIN trn_endai ON trn_chosha.fk_trn_endai = trn_endai.pk_trn_endai"
				+ " WHERE trn_chosha.chosha_name = ?";
	}

	/** getSubQuery の引数 */
	protected String[] getSubQueryArgs() {
		return new String[] { name_, name_ };
	}

	/**
	 * 行を読む：日付が変わると見出し、セッションが変わるとセッション行、続けてその演題.
	 */
	private void loadObjects() {
		objects_.clear();

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// A presentation id of 0 matches no presentation under the LEFT OUTER JOIN, so columns
			// 8 and 9 are null for chair rows. Sorting ends on presentation id, so within a
			// session the 0 row comes before any presentation.
			String sql = "SELECT t.session_id, t.endai_id, mst_nittei.kaisaibi, vw_session.session_name, vw_session.kyosaisha_name,"
					+ " vw_session.start_time, vw_session.end_time, mst_kaijo.kaijo_name, trn_endai.endai_number, trn_endai.endai_name"
					+ " FROM (" + getSubQuery() + ") AS t"
					+ " INNER JOIN vw_session ON vw_session.pk_trn_session = t.session_id"
					+ " INNER JOIN mst_nittei ON vw_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
					+ " INNER JOIN mst_kaijo ON vw_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo"
					+ " LEFT OUTER JOIN trn_endai ON trn_endai.pk_trn_endai = t.endai_id"
					+ " ORDER BY mst_nittei.kaisaibi_sort, vw_session.start_time, vw_session.fk_mst_kaijo, t.session_id, t.endai_id";
			cursor = db.rawQuery(sql, getSubQueryArgs());

			// "" and 0 are starting values, so the first row always adds a date heading and a
			// session row.
			String lastDate = "";
			int lastSessionId = 0;
			while (cursor.moveToNext()) {
				int sessionId = cursor.getInt(0);
				if (sessionId != lastSessionId) {
					// The date is checked only when the session changes. A heading is added only
					// when kaisaibi differs from the previous session's date.
					if (!cursor.getString(2).equals(lastDate)) {
						lastDate = cursor.getString(2);
						objects_.add(new ListItem(ROW_DATE, 0, 0, lastDate, null, null));
					}
					// TIME_TOP_ZERO_REGEX_ removes a single leading zero from each time. For
					// example, "09:30" and "10:00" become "9:30 - 10:00", and then " / " plus the
					// venue name is appended.
					String time = cursor.getString(5).replaceAll(TIME_TOP_ZERO_REGEX_, "") + TIME_BAR_
							+ cursor.getString(6).replaceAll(TIME_TOP_ZERO_REGEX_, "");
					objects_.add(new ListItem(ROW_SESSION, sessionId, 0,
							Common.toPlainText(Common.toSessionNameWithKyosai(getResources(), cursor.getString(3), cursor.getString(4))),
							time + " / " + cursor.getString(7), null));
					lastSessionId = sessionId;
				}
				// A 0 presentation id marks the person as chair, and that row adds nothing beyond
				// the session row. For example, chairing session 5 and writing presentation 40 in
				// it gives the rows (5, 0) and (5, 40): one session row and one presentation row.
				if (cursor.getInt(1) != 0) {
					objects_.add(new ListItem(ROW_ENDAI, sessionId, cursor.getInt(1),
							Common.toPlainText(cursor.getString(9)), null, cursor.getString(8)));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * セッションはセッション情報、演題は同じセッションでこの画面にある演題と一緒に抄録（パスワード確認）を開く.
	 */
	private void startSecondActivity(ListItem item) {
		// Date headings fall through both branches and do nothing; isEnabled also stops them being
		// clicked.
		if (item.type_ == ROW_SESSION) {
			Intent intent = new Intent(this, SessionInfoActivity.class);
			intent.putExtra("text", Integer.toString(item.sessionId_));
			startActivity(intent);
		} else if (item.type_ == ROW_ENDAI) {
			// Collects this person's presentation ids in the same session, in list order, to pass
			// as List.toString text with the tapped id.
			List<Integer> items = new ArrayList<Integer>();
			for (ListItem other : objects_) {
				if (other.type_ == ROW_ENDAI && other.sessionId_ == item.sessionId_) {
					items.add(other.endaiId_);
				}
			}
			PasswordChecker pChecker = new PasswordChecker(this, Integer.toString(item.endaiId_), items.toString());
			pChecker.showPasswordCheckDialog();
		}
	}

	/**
	 * 一覧の1行.
	 */
	private class ListItem {
		private int type_;
		private int sessionId_;
		private int endaiId_;
		/**
		 * The date text for headings, and the name for session and presentation rows.
		 */
		private String title_;
		/**
		 * Set only on session rows, as "time / venue".
		 */
		private String timeAndKaijo_;
		/**
		 * Set only on presentation rows; may be null or empty.
		 */
		private String endaiNo_;

		private ListItem(int type, int sessionId, int endaiId, String title, String timeAndKaijo, String endaiNo) {
			type_ = type;
			sessionId_ = sessionId;
			endaiId_ = endaiId;
			title_ = title;
			timeAndKaijo_ = timeAndKaijo;
			endaiNo_ = endaiNo;
		}
	}

	/**
	 * 日付の見出しは key_search_group_list_row、セッション・演題は key_search_detail_list_row.
	 */
	private class CustomAdapter extends ArrayAdapter<ListItem> {
		private LayoutInflater layoutInflater_;

		private CustomAdapter(Context context, List<ListItem> objects) {
			super(context, 0, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// Headings use one layout. Sessions and presentations share view type 1 and the detail
			// layout, so getView resets the icon, the typeface and both optional lines for each of
			// them on recycled views.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (getItem(position).type_ == ROW_DATE) ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Heading rows cannot be selected or clicked.
			return getItem(position).type_ != ROW_DATE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem item = getItem(position);
			float fontSize = MyFontSize.getFontSize(getContext());

			if (item.type_ == ROW_DATE) {
				if (convertView == null) {
					convertView = layoutInflater_.inflate(R.layout.key_search_group_list_row, null);
				}
				TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
				groupName.setText(item.title_);
				groupName.setTextSize(fontSize);
				return convertView;
			}

			if (convertView == null) {
				convertView = layoutInflater_.inflate(R.layout.key_search_detail_list_row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView endaiNo = (TextView) convertView.findViewById(R.id.endaiNo);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView timeAndKaijo = (TextView) convertView.findViewById(R.id.timeAndKaijo);

			title.setText((item.title_ != null && !item.title_.equals("")) ? item.title_ : "－");
			title.setTextSize(fontSize);

			if (item.type_ == ROW_SESSION) {
				icon.setImageResource(ResourceConverter.convertId(R.drawable.session));
				// Set in both branches because a recycled view may have come from the other kind
				// of row.
				title.setTypeface(Typeface.DEFAULT_BOLD);
				endaiNo.setVisibility(View.GONE);
				timeAndKaijo.setText(item.timeAndKaijo_);
				timeAndKaijo.setTextSize(fontSize);
				timeAndKaijo.setVisibility(View.VISIBLE);
			} else {
				icon.setImageResource(ResourceConverter.convertId(R.drawable.presen));
				title.setTypeface(Typeface.DEFAULT);
				if (item.endaiNo_ != null && !item.endaiNo_.equals("")) {
					endaiNo.setText(item.endaiNo_);
					endaiNo.setTextSize(fontSize);
					endaiNo.setVisibility(View.VISIBLE);
				} else {
					endaiNo.setVisibility(View.GONE);
				}
				timeAndKaijo.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
