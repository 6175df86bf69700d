/*
 * Shows the bookmarked presentations for one selected day under their sessions, ordered by session
 * start time and venue, with a row of day tabs above the list. onCreate picks the starting day
 * with Common.getNitteiId and attaches ScheduleAdapter to objects_, the same list that
 * loadSchedule refills in place. onResume rebuilds the day tabs and reloads the list on every
 * visit, and scrolls back to the top once when MainActivity.TAP_SCHEDULE_TAB is set. Tapping a day
 * tab changes nitteiId_ and runs the same rebuild. Tapping a row goes through startSecondActivity
 * to session details or to a password dialog for the presentation.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * スケジュールタブ.
 * マイリストに登録した（ブックマークした）演題とそのセッションを、日程表タブと同じ日付タブで選んだ日の時刻順に表示する.
 * セッションを選ぶとセッション情報、演題を選ぶと抄録（パスワード確認の後）を開く.
 */
public class TimeTableActivity extends Activity {

	/** 行の種類：セッション */
	private static final int ROW_SESSION = 0;
	/** 行の種類：演題 */
	private static final int ROW_ENDAI = 1;

	/** 表示中の日程 */
	private int nitteiId_;

	/** 表示中の行 */
	private List<ScheduleItem> objects_ = new ArrayList<ScheduleItem>();

	/**
	 * The adapter is built once over objects_, and loadSchedule clears and refills that same list
	 * before calling notifyDataSetChanged, so objects_ must stay the same list instance for the
	 * adapter to see new rows.
	 */
	private ScheduleAdapter customAdapter_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_table_view);
		// The saved language is loaded before any ResourceConverter.convertId call, so the header
		// title and later messages use the chosen language.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// ヘッダ（タブの中なので左右のアイコンは出さない）
		findViewById(R.id.headerlefticon).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.headertitle)).setText(ResourceConverter.convertId(R.string.ja_scheduleTab));
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);

		// The starting day comes from Common.getNitteiId. The database is closed at once because
		// only the id is kept.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		nitteiId_ = Common.getNitteiId(db);
		db.close();

		customAdapter_ = new ScheduleAdapter(this, objects_);
		ListView listView = (ListView) findViewById(R.id.scheduleList);
		listView.setAdapter(customAdapter_);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes objects_ directly, because the adapter is backed by that
				// list.
				startSecondActivity(objects_.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This is the same "model" preference file that ResourceConverter keeps the language in.
		SharedPreferences pref = getSharedPreferences("model", MODE_PRIVATE);
		// タブ（またはホームのスケジュールアイコン）が押された時は一度だけ、今日（無ければ初日）の先頭に戻す
		boolean reset = pref.getBoolean(MainActivity.TAP_SCHEDULE_TAB, false);
		if (reset) {
			// The flag is removed before anything else, so later resumes, such as coming back from
			// session details, keep the day the user picked instead of jumping back again.
			pref.edit().remove(MainActivity.TAP_SCHEDULE_TAB).commit();
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = helper.getReadableDatabase();
			nitteiId_ = Common.getNitteiId(db);
			db.close();
		}

		// 他の画面で登録・解除されたものを反映するため毎回読み直す
		displayNitteiTab();
		// The tabs are drawn from nitteiId_ before the list is loaded for that same id, so the
		// highlighted tab matches the rows shown.
		loadSchedule();

		// The selection is reset only after loadSchedule has refilled the adapter, so it applies
		// to the new rows.
		if (reset) {
			((ListView) findViewById(R.id.scheduleList)).setSelection(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hosted inside a TabActivity, Back hides the tab bar and the optional tab line and
		// switches to tab 0 instead of finishing. When standalone, Back finishes this activity.
		if (getParent() != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// TabActivityのカレントを0に移す。
				TabHost tabHost = ((TabActivity) getParent()).getTabHost();
				tabHost.getTabWidget().setVisibility(View.GONE);
				View tabLine = tabHost.findViewById(R.id.tabLine);
				if (tabLine != null) {
					tabLine.setVisibility(View.GONE);
				}
				tabHost.setCurrentTab(0);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}
		// Returns true for Back so the default back handling does not also run; every other key
		// goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 日付タブ（日程表タブと同じもの、99 は除く）を作る.
	 */
	private void displayNitteiTab() {
		// The selected tab gets a white background and the others a light grey one.
		final int COLOR_SELECT_NITTEI = Color.parseColor("#FFFFFF");
		final int COLOR_NO_SELECT_NITTEI = Color.parseColor("#E9E9E9");

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		int nitteiCount;
		Cursor cursor = null;
		try {
			// Counts the day rows other than the one keyed "99". Tab i is given day id i+1, so
			// with 3 counted rows the tabs carry ids 1, 2 and 3, which relies on the counted keys
			// running from 1 without gaps.
			cursor = db.rawQuery("SELECT COUNT(*) FROM mst_nittei WHERE pk_mst_nittei <> ?", new String[] { "99" });
			cursor.moveToFirst();
			nitteiCount = cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		LinearLayout nitteiTabs = (LinearLayout) findViewById(R.id.nitteis);
		// Old tabs are removed because this runs on every resume and on every tab tap.
		nitteiTabs.removeAllViews();

		for (int i = 0; i < nitteiCount; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setPadding(0, (int) Common.pixelToDip(5, this), 0, (int) Common.pixelToDip(5, this));
			iv.setAdjustViewBounds(true);

			// Only the tab whose id equals nitteiId_ gets the selected background and the image
			// variant chosen with true.
			if (i + 1 == nitteiId_) {
				iv.setBackgroundColor(COLOR_SELECT_NITTEI);
				iv.setImageResource(Common.getDayImageResource(db, nitteiId_, true));
			} else {
				iv.setBackgroundColor(COLOR_NO_SELECT_NITTEI);
				iv.setImageResource(Common.getDayImageResource(db, i + 1, false));
			}
			// The day id is stored on the view so the shared click handler can read which tab was
			// tapped.
			iv.setTag(i + 1);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap redraws the tabs to move the highlight, reloads the list for the new
					// day and scrolls to its first row.
					nitteiId_ = (Integer) v.getTag();
					displayNitteiTab();
					loadSchedule();
					((ListView) findViewById(R.id.scheduleList)).setSelection(0);
				}
			});

			// Each tab asks for a 46 by 46 size from Common.pixelToDip and has weight 1, so the
			// tabs share the width. Inner edges get 1-pixel margins: with 3 tabs the first has a
			// right margin, the middle one both, and the last a left margin, giving 2-pixel gaps.
			// A single tab has no margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Common.pixelToDip(46, this), (int) Common.pixelToDip(46, this));
			params.weight = 1f;
			if (nitteiCount > 1 && i < nitteiCount - 1)
				params.rightMargin = 1;
			if (nitteiCount > 1 && i > 0)
				params.leftMargin = 1;
			nitteiTabs.addView(iv, params);
		}
		// The database stays open through the loop because getDayImageResource reads from it for
		// each tab.
		db.close();
	}

	/**
	 * 表示中の日のブックマーク済み演題を、セッションの開始時刻・会場順に、セッションごとにまとめて読む.
	 */
	private void loadSchedule() {
		// The list is cleared in place so the adapter keeps its reference.
		objects_.clear();

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Only bookmarks with deleted = 0 on the shown day are read. Sorting by start time,
			// then venue, then session id, then presentation id keeps all rows of one session
			// together, and the grouping loop below depends on that.
			String sql = "SELECT vw_session.pk_trn_session, trn_endai.pk_trn_endai, vw_session.session_name, vw_session.kyosaisha_name,"
					+ " vw_session.start_time, vw_session.end_time, mst_kaijo.kaijo_name, mst_nittei.kaisaibi_naibu,"
					+ " trn_endai.endai_number, trn_endai.endai_name"
					+ " FROM trn_bookmark"
					+ " INNER JOIN trn_endai ON trn_bookmark.fk_trn_endai = trn_endai.pk_trn_endai"
					+ " INNER JOIN vw_session ON trn_endai.fk_trn_session = vw_session.pk_trn_session"
					+ " INNER JOIN mst_kaijo ON vw_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo"
					+ " INNER JOIN mst_nittei ON vw_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
					+ " WHERE trn_bookmark.deleted = 0 AND vw_session.fk_mst_nittei = ?"
					+ " ORDER BY vw_session.start_time, vw_session.fk_mst_kaijo, vw_session.pk_trn_session, trn_endai.pk_trn_endai";
			cursor = db.rawQuery(sql, new String[] { Integer.toString(nitteiId_) });

			// 0 is the starting value, so the first row always opens a session row unless a
			// session id is itself 0.
			int lastSessionId = 0;
			while (cursor.moveToNext()) {
				int sessionId = cursor.getInt(0);
				// A new session row is added whenever the session id changes. For example, rows
				// with session ids 5, 5, 8 give: session 5, presentation, presentation, session 8,
				// presentation.
				if (sessionId != lastSessionId) {
					ScheduleItem session = new ScheduleItem(ROW_SESSION, sessionId, 0);
					session.name_ = Common.toPlainText(Common.toSessionNameWithKyosai(getResources(), cursor.getString(2), cursor.getString(3)));
					session.startTime_ = cursor.getString(4);
					session.endTime_ = cursor.getString(5);
					session.kaijo_ = cursor.getString(6);
					session.kaisaibiNaibu_ = cursor.getString(7);
					// The bookmark status is read once per session row. The adapter hides the icon
					// for 0, shows the partial icon for 1 and shows the full icon for any other
					// value.
					session.bookmarkStatus_ = Bookmark.bookmarkStatus(sessionId, db);
					objects_.add(session);
					lastSessionId = sessionId;
				}
				// Every cursor row adds one presentation row, whose id comes from column 1.
				ScheduleItem endai = new ScheduleItem(ROW_ENDAI, sessionId, cursor.getInt(1));
				endai.endaiNo_ = cursor.getString(8);
				endai.name_ = Common.toPlainText(cursor.getString(9));
				objects_.add(endai);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The cursor and the database are closed in finally, so they are released even when
			// the query throws.
			db.close();
		}

		// The adapter is notified only after the list has been completely refilled.
		customAdapter_.notifyDataSetChanged();

		ListView listView = (ListView) findViewById(R.id.scheduleList);
		TextView noSchedule = (TextView) findViewById(R.id.noSchedule);
		// With no rows, the list is hidden and the localized "no schedule" text is shown instead.
		if (objects_.size() == 0) {
			listView.setVisibility(View.GONE);
			noSchedule.setVisibility(View.VISIBLE);
			noSchedule.setText(ResourceConverter.convertId(R.string.ja_noSchedule));
		} else {
			listView.setVisibility(View.VISIBLE);
			noSchedule.setVisibility(View.GONE);
		}
	}

	/**
	 * セッションはセッション情報、演題は同じセッションの登録済み演題と一緒に抄録（パスワード確認）を開く.
	 */
	private void startSecondActivity(ScheduleItem item) {
		// A session row opens SessionInfoActivity and passes the session id as a string under
		// "text".
		if (item.type_ == ROW_SESSION) {
			Intent intent = new Intent(this, SessionInfoActivity.class);
			intent.putExtra("text", Integer.toString(item.sessionId_));
			startActivity(intent);
		} else {
			// Collects, in list order, the ids of every presentation row of the tapped session,
			// that is, only the bookmarked ones for this day. These are passed as List.toString
			// text, for example "[12, 15]", together with the tapped id.
			List<Integer> items = new ArrayList<Integer>();
			for (ScheduleItem other : objects_) {
				if (other.type_ == ROW_ENDAI && other.sessionId_ == item.sessionId_) {
					items.add(other.endaiId_);
				}
			}
			PasswordChecker pChecker = new PasswordChecker(this, Integer.toString(item.endaiId_), items.toString());
			pChecker.showPasswordCheckDialog();
		}
	}

	/**
	 * スケジュールの1行.
	 */
	private class ScheduleItem {
		/**
		 * ROW_SESSION or ROW_ENDAI; the adapter uses this value directly as the view type.
		 */
		private int type_;
		private int sessionId_;
		/**
		 * 0 for session rows.
		 */
		private int endaiId_;
		private String name_;
		private String startTime_;
		private String endTime_;
		private String kaijo_;
		private String kaisaibiNaibu_;
		/**
		 * Filled only on session rows, from Bookmark.bookmarkStatus.
		 */
		private int bookmarkStatus_;
		/**
		 * Filled only on presentation rows; may be null or empty.
		 */
		private String endaiNo_;

		private ScheduleItem(int type, int sessionId, int endaiId) {
			type_ = type;
			sessionId_ = sessionId;
			endaiId_ = endaiId;
		}
	}

	/**
	 * セッション行は日程表タブのリスト表示と同じ行（nittei_session_list_row）、演題行は演題番号と演題名.
	 */
	private class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {
		private LayoutInflater layoutInflater_;
		/**
		 * The context given to the constructor, used for font size and icon adjustments.
		 */
		private Context Context_;

		private ScheduleAdapter(Context context, List<ScheduleItem> objects) {
			super(context, 0, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Context_ = context;
		}

		@Override
		public int getViewTypeCount() {
			// The two row layouts match ROW_SESSION = 0 and ROW_ENDAI = 1, so type_ can be
			// returned as the view type. A recycled convertView then always has the layout its row
			// needs.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type_;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScheduleItem item = getItem(position);
			// The font size is read on every call, so a size changed elsewhere shows once rows are
			// redrawn.
			final float fontSize = MyFontSize.getFontSize(Context_);

			if (item.type_ == ROW_ENDAI) {
				if (convertView == null) {
					// Presentation rows reuse the search-result row layout. Its time-and-venue
					// line is hidden below because presentations here do not fill it.
					convertView = layoutInflater_.inflate(R.layout.key_search_detail_list_row, null);
				}
				((ImageView) convertView.findViewById(R.id.icon)).setImageResource(ResourceConverter.convertId(R.drawable.presen));
				TextView endaiNo = (TextView) convertView.findViewById(R.id.endaiNo);
				if (item.endaiNo_ != null && !item.endaiNo_.equals("")) {
					endaiNo.setText(item.endaiNo_);
					endaiNo.setTextSize(fontSize);
					endaiNo.setVisibility(View.VISIBLE);
				} else {
					endaiNo.setVisibility(View.GONE);
				}
				TextView title = (TextView) convertView.findViewById(R.id.title);
				// An empty or missing title is shown as "－".
				title.setText((item.name_ != null && !item.name_.equals("")) ? item.name_ : "－");
				title.setTextSize(fontSize);
				convertView.findViewById(R.id.timeAndKaijo).setVisibility(View.GONE);
				return convertView;
			}

			if (convertView == null) {
				convertView = layoutInflater_.inflate(R.layout.nittei_session_list_row, null);
			}

			ImageView imageView;
			LinearLayout nowOnGoing = (LinearLayout) convertView.findViewById(R.id.nowOnGoing);
			// While a session is running, the layout's "ongoing" area has its own bookmark icon,
			// and the normal icon is hidden; otherwise the reverse. imageView points at whichever
			// icon stays in use, so the bookmark switch below updates the visible one.
			if (Common.isNowOn(item.kaisaibiNaibu_, item.startTime_, item.endTime_)) {
				nowOnGoing.setVisibility(View.VISIBLE);
				((ImageView) convertView.findViewById(R.id.nowOn)).setVisibility(View.VISIBLE);
				((ImageView) convertView.findViewById(R.id.nowOn)).setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
				convertView.findViewById(R.id.ImageViewBookmarkIcon).setVisibility(View.GONE);
				imageView = (ImageView) convertView.findViewById(R.id.nowOnBookmarkIcon);
			} else {
				nowOnGoing.setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.nowOn)).setVisibility(View.GONE);
				imageView = (ImageView) convertView.findViewById(R.id.ImageViewBookmarkIcon);
				convertView.findViewById(R.id.nowOnBookmarkIcon).setVisibility(View.GONE);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.TextViewSessionName);
			textView.setText(item.name_);
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			// Session texts are sized in dip units from the same font size value.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			TextView kaijoTextView = (TextView) convertView.findViewById(R.id.TextViewKaijo);
			kaijoTextView.setText(item.kaijo_);
			kaijoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			TextView nitijiTextView = (TextView) convertView.findViewById(R.id.TextViewNitiji);
			// Shown as start and end joined by " - ", for example "10:00 - 11:30".
			nitijiTextView.setText(String.format("%s - %s", item.startTime_, item.endTime_));
			nitijiTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			Common.adjustBookMarkIcon(Context_, TimeTableActivity.this, imageView);
			switch (item.bookmarkStatus_) {
				case 0:
					// INVISIBLE keeps the icon's space, so session names stay aligned whether or
					// not a bookmark icon is shown.
					imageView.setVisibility(ImageView.INVISIBLE);
					break;
				case 1:
					imageView.setImageResource(R.drawable.bookmark_part);
					imageView.setScaleType(ScaleType.FIT_CENTER);
					imageView.setVisibility(ImageView.VISIBLE);
					break;
				default:
					imageView.setImageResource(R.drawable.bookmark);
					imageView.setScaleType(ScaleType.FIT_CENTER);
					imageView.setVisibility(ImageView.VISIBLE);
					break;
			}

			// Each of the three label icons is sized through Common.adjustIcon.
			Common.adjustIcon(Context_, (ImageView) convertView.findViewById(R.id.ImageViewSessionIcon));
			Common.adjustIcon(Context_, (ImageView) convertView.findViewById(R.id.ImageViewKaijoIcon));
			Common.adjustIcon(Context_, (ImageView) convertView.findViewById(R.id.ImageViewNitijiIcon));

			return convertView;
		}
	}
}
