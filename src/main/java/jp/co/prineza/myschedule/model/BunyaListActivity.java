/*
 * Shows, for the pkMstBunya passed in the intent, one collapsible group per mst_nittei row that
 * has trn_endai rows of that bunya, with each group's row count in its header. onResume starts
 * kaisaibiThread_, whose handler rebuilds the headers on the main thread; tapping a header runs
 * bunyasThread_, and bunyasHandler_ then fills that group with rows built by BunyaAdapter.
 * bunyaIdx_ selects the open group for both the query and the view helpers. isFirst_ and scrollY_
 * carry state across a row tap, so the next onResume reopens the same group and restores the
 * scroll position. Font size changes are queued in fonts_ and applied by fontThread in small
 * batches on the main thread.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * Implements FontCallbackInterface so that doToModifyFont can restyle the rows that are already
 * built when the font size changes.
 */
public class BunyaListActivity extends Activity  implements FontCallbackInterface  {

	// 分野ID
	private int pkMstBunya_ = 0;

	/**
	 * Replaced by bunyasThread_ on a worker thread and read by bunyasHandler_ on the main thread
	 * only after that thread's message arrives.
	 */
	private List<ListItem> bunyas_;
	/**
	 * One item per nittei row; only pkMstNittei, kaisaibi and count are filled. An index into this
	 * list is also the index of the matching child of bunyaContent.
	 */
	private List<ListItem> bunyaKaisaibi_;
	/**
	 * Starts true and is set true again by each header tap; a row tap sets it false. When it is
	 * false, the next header rebuild reopens group bunyaIdx_ and restores scrollY_.
	 */
	private boolean isFirst_ = true; // 初回起動判定フラグ
	/**
	 * Scroll offset of bunyaScroll, captured when a row is tapped and re-applied after the
	 * reopened group's rows are added.
	 */
	private int scrollY_ = 0;
	/**
	 * Group and row indices at which the next fontThread batch resumes; both return to 0 after a
	 * full pass.
	 */
	private int contentPosition_ = 0;
	private int bunyaPosition_ = 0;
	/**
	 * Index of the selected group, used both in bunyaKaisaibi_ and among bunyaContent's children;
	 * defaults to 0.
	 */
	private int bunyaIdx_;
	/**
	 * Font sizes waiting to be applied; the head is the size the current pass uses, and a
	 * non-empty queue means a pass is in progress.
	 */
	private Queue<Integer> fonts_ = new LinkedList<Integer>();
	/**
	 * Static, so a single dialog reference is shared: showProgressDialog creates it and
	 * bunyasHandler_ dismisses it.
	 */
	private static ProgressDialog progressDialog_;
	private PopupList Popup_ = null;
	private Context Context_ = null;

	/**
	 * Used both as the delay in milliseconds between font batches and as the batch limit: a batch
	 * stops once count exceeds 10, which is after 11 rows.
	 */
	private static final int MODIFY_FONT_INTERVAL = 10;

	/**
	 * onCreateメソッド
	 */
	public void onCreate(Bundle savedInstnceState) {
		super.onCreate(savedInstnceState);

		// 画面設定
		setContentView(R.layout.bunya_list_view);

		//多言語設定
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// The application context is used for the bookmark lookups, the toasts and the font size
		// reads below.
		Context_ = getApplicationContext();

		// With no extras, pkMstBunya_ stays 0 and every query below runs with that id.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// 分野IDを取得
			this.pkMstBunya_ = extras.getInt("pkMstBunya");
		}

		// 分野名を取得
		String title = getBunyaName();

		//ヘッダを設定
		setHeader(this, title);

		//マイリストボタン調整
		ImageView mylistdummy1 = (ImageView)findViewById(R.id.mylistdummy1);
		ImageView mylistdummy2 = (ImageView)findViewById(R.id.mylistdummy2);
		MyResources.adjustMylistButtonByScreen(Context_, mylistdummy1, mylistdummy2);
	}

	/**
	 * onResumeメソット
	 */
	public void onResume() {
		// Runs on every return to the screen, so the headers are re-queried and rebuilt each time,
		// not only when the activity is created.
		super.onResume();

		FontUtil fontUtil = new FontUtil(this,
				(ImageView) findViewById(R.id.small),
				(ImageView) findViewById(R.id.large));
		fontUtil.setFontSize(0);

		//マイリストボタン変更
		final Button myListBtn = (Button)findViewById(R.id.mylistbutton);
		boolean isBookmark = BookmarkOther.isBookmarked(3, pkMstBunya_, Context_);
		// Type 0 is passed when the bunya is bookmarked and type 1 when it is not; the click
		// handler below uses the same mapping.
		int type  = 0;
		if(!isBookmark){
			type = 1;
		}
		MyResources.setMyListBtnImageText(BunyaListActivity.this, myListBtn, type);

		//マイリスト登録ボタン押下時
		myListBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				// Each click opens its own database handle and closes it at the end of the
				// handler.
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(BunyaListActivity.this);
				SQLiteDatabase mDB = helper.getReadableDatabase();

				//マイリストボタンのテキスト変更
				boolean isBookmark = BookmarkOther.isBookmarked(3, pkMstBunya_, mDB);

				// The button and toast are set for the opposite of the state read here, before
				// updateBookmark is called with the same kind 3 and the same id.
				if(isBookmark){
					MyResources.setMyListBtnImageText(BunyaListActivity.this, myListBtn, 1);
					MyResources.showRegDelToast(Context_, false);
				}else{
					MyResources.setMyListBtnImageText(BunyaListActivity.this, myListBtn, 0);
					MyResources.showRegDelToast(Context_, true);
				}

				//マイリスト登録
				BookmarkOther.updateBookmark(3, pkMstBunya_, mDB);
				Common.setRefreshForBookmark(BunyaListActivity.this);

				mDB.close();
			}
		});

		// 日程を取得する
		searchKaisaibi();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismisses the popup when the screen is paused if it is still showing.
		if(Popup_ != null && Popup_.isShowing()){
			Popup_.dismiss();
		}
	}

	/**
	 * キーイベント処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a TabActivity, Back hides the tab widget and its tabLine and switches to tab 0
		// instead of finishing; on its own, the activity finishes.
		if (getParent() != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				TabActivity tab = (TabActivity) getParent();
				TabHost tabHost = tab.getTabHost();
				tabHost.getTabWidget().setVisibility(View.GONE);

				View tabLine = (View) tabHost.findViewById(R.id.tabLine);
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
		// Back is consumed; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void doToModifyFont() {
		// Queues the current size, and starts a pass only when the queue was empty, since a
		// running pass starts the next queued size itself when it finishes.
		fonts_.offer(MyFontSize.getFontSize(getApplicationContext()));
		if (fonts_.size() == 1) {
			modifyFont();
		}
	}

	/**
	 * Walks bunyaContent: each group's child 0 is the header, whose child 1 is the title, and its
	 * child 1 holds the rows. A row's first child is either a TextView or a TableLayout whose
	 * first TableRow's child 1 holds the name, the author/affiliation column and the time text.
	 */
	private Runnable fontThread = new Runnable() {
		@Override
		public void run() {
			int count = 0;
			int max = ((LinearLayout) findViewById(R.id.bunyaContent))
					.getChildCount();
			boolean again = false;
			// Resumes from the saved cursor, so a batch continues where the previous one stopped;
			// every batch of a pass uses the same queue head, fonts_.peek().
			for (int i = contentPosition_; i < max; i++) {
				contentPosition_ = i;
				LinearLayout group = (LinearLayout) ((LinearLayout) findViewById(R.id.bunyaContent))
						.getChildAt(i);
				LinearLayout header = (LinearLayout) group.getChildAt(0);
				TextView bunyaTitle = (TextView) header.getChildAt(1);
				bunyaTitle.setTextSize(fonts_.peek());

				LinearLayout dataGroup = (LinearLayout) group.getChildAt(1);
				int maxList = dataGroup.getChildCount();
				for (int j = bunyaPosition_; j < maxList; j++) {
					bunyaPosition_ = j;
					LinearLayout data = (LinearLayout) dataGroup.getChildAt(j);

					// Compares exact class names, so only a plain TextView takes the first branch;
					// any other first child is read with the bunya_list_row structure.
					if (TextView.class.getName().equals(data.getChildAt(0).getClass().getName())) {
						((TextView) data.getChildAt(0)).setTextSize(fonts_.peek());
					} else {
						LinearLayout tableData = (LinearLayout) ((TableRow) ((TableLayout) data.getChildAt(0)).getChildAt(0)).getChildAt(1);

						// 演題名のFontUpdate
						TextView name = (TextView) tableData.getChildAt(0);
						name.setTextSize(fonts_.peek());

						// 著者・所属のFontUpdate
						LinearLayout choshaShozoku = (LinearLayout) tableData.getChildAt(1);
						int childNum = choshaShozoku.getChildCount();
						for (int k = 0; k < childNum; k++) {
							TextView choshaShozokuTv = (TextView) choshaShozoku.getChildAt(k);
							choshaShozokuTv.setTextSize(fonts_.peek());
						}

						TextView timeAndKaijo = (TextView) tableData.getChildAt(2);
						timeAndKaijo.setTextSize(fonts_.peek());
					}

					// 次の項目があるなら処理を進め、無いなら次の日程にずらす
					if (bunyaPosition_ == dataGroup.getChildCount() - 1) {
						bunyaPosition_ = 0;
						contentPosition_++;
					} else {
						bunyaPosition_++;
					}

					// 一定件数ごとに処理を区切り、続きは後で行う
					count++;
					// After 11 rows, schedules the rest 10 ms later and leaves both loops, so a
					// long list is restyled without one long block on the main thread.
					if (count > MODIFY_FONT_INTERVAL) {
						modifyFont();
						again = true;
						break;
					}
				}

				// 再描画したあとは次の描画に移らないようにするためのもの
				if (again) {
					break;
				}
			}

			// A pass that completed resets the cursor, drops the size it applied, and starts the
			// next queued size if there is one.
			if (!again) {
				contentPosition_ = 0;
				bunyaPosition_ = 0;
				fonts_.poll();
				if (fonts_.size() > 0) {
					modifyFont();
				}
			}
		}
	};

	private void modifyFont() {
		// The Handler binds to the looper of the calling thread, so fontThread runs on whichever
		// thread calls modifyFont.
		new Handler().postDelayed(fontThread, MODIFY_FONT_INTERVAL);
	}

	/**
	 * 分野名を取得する
	 * @return 分野名
	 */
	private String getBunyaName()
	{
		// Reads only the first matching row, so pkMstBunya_ is expected to exist in mst_bunya.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "SELECT bunya_name " +
						"FROM mst_bunya " +
						"WHERE pk_mst_bunya = ?";
			cursor = mDB.rawQuery(query, new String[] {Integer.toString(this.pkMstBunya_)});
			cursor.moveToFirst();

			return cursor.getString(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (mDB != null) {
				mDB.close();
			}
		}
	}

	/**
	 * 講演日情報取得メソッド
	 */
	private void searchKaisaibi() {
		// The query runs off the main thread; kaisaibiHandler_ does the view work once it
		// completes.
		new Thread(kaisaibiThread_).start();
	}

	/**
	 * 講演日情報取得処理
	 */
	private Runnable kaisaibiThread_ = new Runnable() {
		public void run() {
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase mDB = helper.getReadableDatabase();
			Cursor cursor = null;
			List<ListItem> kaisaibi = new ArrayList<ListItem>();

			try {
				// Counts this bunya's trn_endai rows per nittei through their session. For
				// example, 5 rows on one date and 2 on another give two items with counts 5 and 2,
				// ordered by nittei id.
				String query = "SELECT mst_nittei.pk_mst_nittei, mst_nittei.kaisaibi, COUNT(*) AS cnt "
						               + "FROM trn_endai "
						          + "INNER JOIN vw_session "
						                  + "ON trn_endai.fk_trn_session = vw_session.pk_trn_session "
						          + "INNER JOIN mst_nittei "
						                  + "ON vw_session.fk_mst_nittei = mst_nittei.pk_mst_nittei "
						              + "WHERE trn_endai.fk_mst_bunya = ? "
						           + "GROUP BY mst_nittei.pk_mst_nittei, mst_nittei.kaisaibi "
						           + "ORDER BY vw_session.fk_mst_nittei";

				cursor = mDB.rawQuery(query, new String[] {Integer.toString(pkMstBunya_)});
				while (cursor.moveToNext()) {
					// Builds a date-only item: the endai fields are left 0 or null.
					kaisaibi.add(new ListItem(0, null, null, cursor.getInt(0), cursor.getString(1), cursor.getInt(2), null, null, null));
				}
				cursor.moveToFirst();
				// Assigned before the message is sent, so the handler sees the complete list.
				bunyaKaisaibi_ = kaisaibi;
			} finally {
				if (cursor != null) {
					cursor.close();
				}

				if (mDB != null) {
					mDB.close();
				}
			}

			// Sent only when the query and cleanup finish without throwing.
			kaisaibiHandler_.sendMessage(new Message());
		}
	};

	/**
	 * 講演日情報取得スレッドのHandler
	 */
	private Handler kaisaibiHandler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LinearLayout bunyaContent = (LinearLayout) findViewById(R.id.bunyaContent);
			// Clears the old groups first, so rebuilding on each onResume does not add duplicates.
			bunyaContent.removeAllViews();

			// The two arrow bitmaps are decoded once per rebuild and shared by every header and
			// click listener.
			Bitmap arrowBitmap1 = getArrowBitmap1();
			Bitmap arrowBitmap2 = getArrowBitmap2();

			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// アイテムを作成する
			for (int i = 0; i < bunyaKaisaibi_.size(); i++) {
				View view = inflater.inflate(R.layout.bunya_list_group, null);

				// ヘッダ部分の設定
				LinearLayout header = (LinearLayout)view.findViewById(R.id.bunyaHeader);
				// The tag holds the group index; a click turns it into bunyaIdx_.
				header.setTag(i);
				ImageView kaniArrow = (ImageView) view.findViewById(R.id.bunyaArrow);

				// 選択中の日程のみ下向きの三角を表示する
				if(isFirst_ || bunyaIdx_ != i){
					kaniArrow.setImageBitmap(arrowBitmap1);					// 右向きの三角を設定
				}else{
					kaniArrow.setImageBitmap(arrowBitmap2);					// 下向きの三角を設定
				}

				// カテゴリ名を設定
				TextView kaniTitle = (TextView) view.findViewById(R.id.bunyaTitle);
				// Shows the date text followed by the row count in full-width parentheses; a count
				// of 12 gives the date plus "（12）".
				kaniTitle.setText(bunyaKaisaibi_.get(i).getKaisaibi() + "（" + bunyaKaisaibi_.get(i).getCount() + "）");
				kaniTitle.setTextSize(MyFontSize.getFontSize(Context_));
				kaniTitle.setSingleLine();
				kaniTitle.setEllipsize(TextUtils.TruncateAt.END);

				header.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// クリックされたヘッダの矢印
						ImageView kaniArrow = (ImageView) ((LinearLayout)v).getChildAt(0);

						// First resets the arrow of the previously selected group. Tapping the
						// open, non-empty group collapses it; any other tap clears the old group's
						// rows, points this arrow down, selects this index and loads its rows.
						clearBunyasArrows();
						if(bunyaIdx_ == (Integer)v.getTag() && getCurrentBunyaList().getChildCount() > 0){
							removeCurrentBunyaList();
						}else{
							removeCurrentBunyaList();
					    	kaniArrow.setImageBitmap(arrowBitmap2);
					    	bunyaIdx_ = (Integer)v.getTag();

							// Set true so that loading the newly tapped group does not jump to a
							// stale scroll position.
							isFirst_ = true;
							searchBunyas();
						}
					}
				});

				// リスト項目の構成要素を追加する
				LinearLayout group = (LinearLayout)view.findViewById(R.id.bunyaGroup);
				bunyaContent.addView(group);
			}

			// After a row tap, reloads the rows of the group that was open.
			if(!isFirst_){
				// 分野一覧情報取得メソッドコール
				searchBunyas();
			}
		}
	};

	/**
	 * 分野一覧情報取得処理
	 */
	private Runnable bunyasThread_ = new Runnable() {
		// Loads the rows of the selected bunya and date. The left join can yield several rows per
		// endai, one per author row it matches, and the ordering keeps those rows adjacent because
		// they share a session.
		@Override
		public void run() {
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase mDB = null;
			Cursor cursor      = null;

			// A new list is built on each run and replaces the previous one.
			bunyas_ = new ArrayList<ListItem>();
			try {
				mDB = helper.getReadableDatabase();

				// Sentinel that no endai id equals, so the first row always starts a new item.
				int lastPkTrnEndai = Integer.MAX_VALUE;

				// SQL文を定義する(SQLインジェクション対策)
				String query = "SELECT trn_endai.pk_trn_endai, "
						                 + "trn_endai.endai_name, "
						                 + "trn_chosha.chosha_name, "
						                 + "vw_session.start_time, "
						                 + "vw_session.end_time, "
						                 + "mst_kaijo.kaijo_name, "
						                 + "trn_chosha.shozoku_list,"
						                 + "trn_chosha.post "
						               + "FROM trn_endai "
						          + "INNER JOIN vw_session "
						                  + "ON trn_endai.fk_trn_session = vw_session.pk_trn_session "
						          + "INNER JOIN mst_kaijo "
						                  + "ON vw_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo "
						          + "LEFT OUTER JOIN trn_chosha "
						                  + "ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai "
						                  + "AND (trn_chosha.display_order = 1 "
						                     + "OR trn_endai.kyodo_clear = 1) "
						              + "WHERE trn_endai.fk_mst_bunya =? "
						                    + "AND vw_session.fk_mst_nittei =? "
						          + "ORDER BY vw_session.start_time, "
						                    + "vw_session.fk_mst_kaijo, "
						                    + "trn_endai.pk_trn_endai";

				// The date comes from bunyaKaisaibi_ at bunyaIdx_, so the index must be valid when
				// a load starts.
				cursor = mDB.rawQuery(query, new String[] { Integer.toString(pkMstBunya_) , Integer.toString(bunyaKaisaibi_.get(bunyaIdx_).getPkMstNittei())});

				ListItem item          = null;
				ArrayList<String> choshaGrouName = null;
				ArrayList<String> shozokuGroupName = null;
				while (cursor.moveToNext()) {
					// Listに追加
					if (lastPkTrnEndai != cursor.getInt(0)) {
						if (item != null) {
							bunyas_.add(item);
						}

						// 情報を追加する
						choshaGrouName = new ArrayList<String>();
						shozokuGroupName = new ArrayList<String>();
						// Column 7 (post) and column 2 (name) form the author label; column 6 is
						// kept raw for getShozokuNameList. Both author lists grow in step, so
						// index i refers to the same author in each.
						String choshaName = catPostName(cursor.getString(7), cursor.getString(2));
						choshaGrouName.add(choshaName);
						shozokuGroupName.add(cursor.getString(6));

						//時間の文言変化
						String time =
							cursor.getString(3).replaceAll("^0", "") +
							" - "              +
							cursor.getString(4).replaceAll("^0", "");

						// 処理中の演題IDを保持する
						lastPkTrnEndai     = cursor.getInt(0);

						item = new ListItem(lastPkTrnEndai, cursor.getString(1), choshaGrouName, 0, null, 0, time, cursor.getString(5), shozokuGroupName);
					} else {
						String choshaName = catPostName(cursor.getString(7), cursor.getString(2));
						shozokuGroupName.add(cursor.getString(6));
						choshaGrouName.add(choshaName);
					}
				}

				// Flushes the last item, which no later id change would add.
				if (item != null) {
					bunyas_.add(item);
				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}

				if (mDB != null) {
					mDB.close();
				}
			}

			bunyasHandler_.sendMessage(new Message());
		}
	};

	/**
	 * 分野一覧情報取得スレッドのHandler
	 */
	private Handler bunyasHandler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Appends to the selected group without clearing it; the callers have already emptied
			// that group's list, either by removeCurrentBunyaList or by a full rebuild.
			LinearLayout bunyaList = getCurrentBunyaList();

			BunyaAdapter bunyaAdapter = new BunyaAdapter(getApplicationContext(),bunyas_);

			for (int i = 0; i < bunyas_.size(); i++) {
				View view = bunyaAdapter.getView(i, null, bunyaList);
				bunyaList.addView(view);
			}

			// Posted so that the scroll runs after the new rows have been laid out; a header tap
			// leaves isFirst_ true and skips it.
			if(!isFirst_){
				// スクロールバーの位置を元に戻す
				findViewById(R.id.bunyaScroll).post(new Runnable(){
					@Override
					public void run() {
						findViewById(R.id.bunyaScroll).scrollTo(0, scrollY_);
					}
				});
			}

			progressDialog_.dismiss();
		}
	};

	/**
	 * 分野のアダプタクラス
	 */
	private class BunyaAdapter extends ArrayAdapter<ListItem> {
		protected List<ListItem> items_;
		protected LayoutInflater inflater_;
		/**
		 * Shadows the activity's Context_ and holds the context passed to the constructor.
		 */
		private Context Context_ = null;

		private final String LEFT_PARENTHESIS = "（";
		private final String RIGHT_PARENTHESIS = "）";
		private final String SLASH = " / ";

		/**
		 * 分野リストのアダプタクラス
		 */
		public BunyaAdapter(Context context, List<ListItem> items) {
			super(context, R.layout.bunya_list_row, items);
			items_ = items;
			inflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Context_ = context;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ListItem item = (ListItem)items_.get(position);

			View view1 = inflater_.inflate(R.layout.bunya_list_row, null);

			TableLayout table = (TableLayout)view1.findViewById(R.id.table);
			table.setClickable(true);
			// A row tap remembers the scroll position and clears isFirst_, so the list reopens at
			// the same place after the endai screen, then hands the endai id to PasswordChecker.
			table.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					isFirst_ = false;
					scrollY_ = findViewById(R.id.bunyaScroll).getScrollY();

					PasswordChecker pChecker = new PasswordChecker(BunyaListActivity.this, Integer.toString(item.getPkTrnEndai()), null, (LinearLayout) findViewById(R.id.bunyaContent));
					pChecker.showPasswordCheckDialog();
				}
			});

			TextView name = (TextView)view1.findViewById(R.id.name);
			// An empty or missing title is shown as "－".
			if(item.getEndaiName() == null || "".equals(item.getEndaiName())){
				name.setText("－");
			}else{
				name.setText(Common.toPlainText(item.getEndaiName()));
			}
			name.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

			LinearLayout choshaShozoku = (LinearLayout)view1.findViewById(R.id.choshashozoku);
			choshaShozoku.removeAllViews();
			int size = item.getChoshaName().size();
			int fontSize = MyFontSize.getFontSize(Context_);
			for(int i = 0; i < size; i++){

				//著者名
				TextView choshaTv = new TextView(BunyaListActivity.this);
				String choshaName = item.getChoshaName().get(i);

				// Placeholder author names are hidden but still added, so each author keeps its
				// own place in the column.
				if(choshaName == null || "".equals(choshaName) || "-".equals(choshaName) || "－".equals(choshaName)){
					choshaTv.setVisibility(View.GONE);
				}else{
					choshaTv.setText(choshaName);
					choshaTv.setTextSize(fontSize);
					choshaTv.setTextColor(Color.BLACK);
					choshaTv.setVisibility(View.VISIBLE);
					choshaTv.setSingleLine();
					choshaTv.setEllipsize(TextUtils.TruncateAt.END);

					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.FILL_PARENT,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
					choshaTv.setLayoutParams(llp);
				}

				choshaShozoku.addView(choshaTv);

				//所属名
				List<String> shozokuNames = this.getShozokuNameList(item.getPkTrnEndai(), item.getShozokuList().get(i));
				StringBuilder sb = null;
				for (String shozokuName : shozokuNames) {
					if (sb == null) {
						sb = new StringBuilder(LEFT_PARENTHESIS);
					} else {
						sb.append(SLASH);
					}
					sb.append(shozokuName);
				}
				if (sb != null) {
					sb.append(RIGHT_PARENTHESIS);
					TextView tv = new TextView(BunyaListActivity.this);
					tv.setTextColor(Color.BLACK);
					tv.setText(sb.toString());
					tv.setTextSize(fontSize);
					choshaShozoku.addView(tv);
				}

			}

			// 時間情報を設定する
			StringBuffer timeAndKaijoBfr = new StringBuffer();
			timeAndKaijoBfr.append(item.getTime());
			timeAndKaijoBfr.append(" / ");
			timeAndKaijoBfr.append(item.getKaijoName());

			TextView timeAndKaijo = (TextView)view1.findViewById(R.id.timeAndKaijo);
			timeAndKaijo.setText(timeAndKaijoBfr.toString());
			timeAndKaijo.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

			ImageView arrow = (ImageView) view1.findViewById(R.id.arrow);
			String path = new File(MyResources.getImgPath(BunyaListActivity.this), "arrow03.png").getPath();
			arrow.setImageDrawable(Common.getToReduceDrawable(BunyaListActivity.this, path));

			return view1;
		}

		/**
		 * 所属名リストを取得する
		 * @param pkTrnEndai
		 * @param shozokuList
		 * @return
		 */
		private List<String> getShozokuNameList(int pkTrnEndai, String shozokuList) {
			// The raw shozoku_list text is formatted into the IN (...) clause, so "1,2" selects
			// display_order 1 and 2 of this endai. A null or blank value returns an empty list
			// without a query, and each other call opens its own database handle.
			List<String> shozokuNameList = new ArrayList<String>();
			if (shozokuList == null || "".equals(shozokuList.trim())) {
				return shozokuNameList;
			}

			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase mDB = helper.getReadableDatabase();
			Cursor cursor = null;

			try {
				String querySinternal = String.format("SELECT shozoku_name"
											+ " " + "FROM trn_chosha_shozoku"
											+ " " + "WHERE fk_trn_endai = ? "
											+ "AND display_order"
											+ " IN (%s)", shozokuList);

				cursor = mDB.rawQuery(querySinternal, new String[] { Integer.toString(pkTrnEndai) });

				while (cursor.moveToNext()) {
					shozokuNameList.add(cursor.getString(0));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (mDB != null) {
					mDB.close();
				}
			}

			return shozokuNameList;
		}
	}

	/**
	 * リスト情報構成クラス
	 *
	 */
	private class ListItem {
		// リスト項目の情報セット用
		private int pkTrnEndai_ = 0;
		private String endaiName_ = "";
		private ArrayList<String> choshaName_ = null;
		private int pkMstNittei_ = 0;
		private String kaisaibi_ = "";
		private int count_ = 0;
		private String time_ = "";
		private String kaijoName_ = "";
		private ArrayList<String> shozokuList_ = null;

		/**
		 * Holds one of two kinds of item: a date header (nittei fields) or an endai row (endai
		 * fields), with the other fields left empty.
		 */
		public ListItem(int pkTrnEndai, String endaiName, ArrayList<String> choshaName, int pkMstNittei, String kaisaibi,
					    int count, String time, String kaijoName, ArrayList<String> shozokuList) {
			this.pkTrnEndai_ = pkTrnEndai;
			this.endaiName_ = endaiName;
			this.choshaName_ = choshaName;
			this.pkMstNittei_ = pkMstNittei;
			this.kaisaibi_ = kaisaibi;
			this.count_ = count;
			this.time_ = time;
			this.kaijoName_ = kaijoName;
			this.shozokuList_ = shozokuList;
		}

		public int getPkTrnEndai() {
			return pkTrnEndai_;
		}

		public String getEndaiName() {
			return endaiName_;
		}

		public ArrayList<String> getChoshaName() {
			return choshaName_;
		}

		public int getPkMstNittei() {
			return pkMstNittei_;
		}

		public String getKaisaibi() {
			return kaisaibi_;
		}

		public int getCount() {
			return count_;
		}

		public String getTime() {
			return time_;
		}

		public String getKaijoName() {
			return kaijoName_;
		}

		public ArrayList<String> getShozokuList() {
			return shozokuList_;
		}
	}

	/**
	 * 役職と著者名を連結する
	 * @param post 役職
	 * @param name 名前
	 * @return 連結した文字列
	 */
	private String catPostName(String post, String name) {
		// With post "P" and name "N", returns "P）" followed by toDisplayName("N"). An empty post
		// gives the name alone, and both empty give "".
		StringBuilder sb = null;
		sb = new StringBuilder();
		if (post != null && !"".equals(post)) {
			sb.append(post);
			sb.append("）");
		}
		String name1 = "";
		if (name != null && !"".equals(name)) {
			name1 = Common.toDisplayName(name);
		}

		sb.append(name1);

		return sb.toString();
	}

	/**
	 * プログレスダイアログを表示
	 */
	private void showProgressDialog() {
		// Creates and shows a dialog only when none is showing, so repeated loads do not stack
		// dialogs.
		if(progressDialog_ == null || !progressDialog_.isShowing()){
			progressDialog_ = new ProgressDialog(this);
			progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_preparing)));
			progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_pleaseWait)));
			progressDialog_.setCancelable(false);
			progressDialog_.setIndeterminate(false);
			progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog_.show();
		}
	}

    /**
     * リスト情報取得処理
     */
    private void searchBunyas() {
    	// The dialog is shown on the main thread before the worker starts and is dismissed in
    	// bunyasHandler_.
    	showProgressDialog();

    	new Thread(bunyasThread_).start();
    }

    /**
     * 分野のビューを取得する(第1階層)
     * @return
     */
    private LinearLayout getCurrentBunyasGroup() {
		// Returns bunyaContent's child at bunyaIdx_, which is null when that index is out of
		// range.
		LinearLayout bunyasContent = (LinearLayout) findViewById(R.id.bunyaContent);
		return (LinearLayout) bunyasContent.getChildAt(bunyaIdx_);
	}

	/**
	 * 分野のヘッダーを取得する
	 * @return
	 */
	private LinearLayout getCurrentBunyasHeader() {
		return (LinearLayout)getCurrentBunyasGroup().getChildAt(0);
	}

	/**
	 * 分野のリストを取得する
	 * @return
	 */
	private LinearLayout getCurrentBunyaList(){
		return (LinearLayout)getCurrentBunyasGroup().getChildAt(1);
	}

	private void removeCurrentBunyaList() {
		getCurrentBunyaList().removeAllViews();
	}

	/**
	 * 分野の矢印のアイコンをクリアする
	 */
	private void clearBunyasArrows(){
		// Only the selected group can show the down arrow, so resetting that group's arrow is
		// enough.
		ImageView aView = (ImageView)getCurrentBunyasHeader().getChildAt(0);
		aView.setImageBitmap(getArrowBitmap1());
	}

	/**
	 * 右向き三角のビットマップを取得する
	 * @return
	 */
	private Bitmap getArrowBitmap1(){
		// Decodes the file again on every call; BitmapFactory.decodeFile returns null when the
		// file cannot be decoded.
		String arrowFilePath1 = new File(MyResources.getImgPath(this), "arrow01.png").getPath();
		Bitmap arrowBitmap1 = BitmapFactory.decodeFile(arrowFilePath1);

		return arrowBitmap1;
	}

	/**
	 * 下向き三角のビットマップを取得する
	 * @return
	 */
	private Bitmap getArrowBitmap2(){
		String arrowFilePath2 = new File(MyResources.getImgPath(this), "arrow02.png").getPath();
	    Bitmap arrowBitmap2 = BitmapFactory.decodeFile(arrowFilePath2);

	    return arrowBitmap2;
	}

	/**
	 * ヘッダの部品をセットするメソッドです<br>
	 *
	 * @param activity アクティビティクラス
	 */
	private void setHeader(Activity activity, String title) {
		// 左ボタン
		ImageView headerlefticon = (ImageView) findViewById(R.id.headerlefticon);
		// Wires the home icon, sets the title, and hides the right icon with INVISIBLE, which
		// keeps its space in the header.
		MyResources.setHomeIconClick(activity, headerlefticon);

		// ヘッダおよび右ボタン
		TextView headertitle = (TextView)findViewById(R.id.headertitle);
		headertitle.setText(title);

		ImageView headerrighticon = (ImageView)findViewById(R.id.headerrighticon);
		headerrighticon.setVisibility(View.INVISIBLE);
	}
}
