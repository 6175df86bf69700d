/*
 * Lists poster-format presentations from the local SQLite database in one flat, scrollable list,
 * and opens a presentation's e-poster when its thumbnail is tapped. onCreate restores any saved
 * poster URL and scroll position, then starts a background thread. That thread folds the joined
 * query rows into one PosterListItem per presentation and signals typeSessionsHandler, which
 * closes the progress dialog and binds PosterVideoAdapter to the ListView. A thumbnail tap runs a
 * GakkaiPasswordChecker dialog and then an e-poster password check; the check either passes at
 * once or completes later through onPasswordPassed or onActivityResult, and only then starts
 * PosterVideoBrowserActivity with the URL held in mPendignEPosterUrl. A preference change sets a
 * flag that makes onRestart drop the image cache and onStart redraw the rows.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class PosterVideoFlatActivity extends FragmentActivity implements OnCheckPasswordListener,
                                                                        FontCallbackInterface,
                                                                        SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Spliced into the SQL IN clause of the loading query, so only sessions whose fk_mst_keisiki
	 * equals this value are listed.
	 */
	private static final String PK_MST_KEISHIKI_POSTER = "9";

	/**
	 * Request code matched in onActivityResult; a RESULT_OK reply with this code launches the
	 * pending e-poster.
	 */
	private final int REQUEST_EPOSTER_AUTH = 1;

	/** 演題インスタンス */
	List<PosterListItem> mEndaiList = new ArrayList<PosterListItem>();

	// プログレスダイアログ
	private static ProgressDialog progressDialog_;

	/**
	 * Created by typeSessionsHandler once loading finishes and nulled in onDestroy, so it is null
	 * before the first load and after destruction; every lifecycle callback checks for null before
	 * using it.
	 */
	private PosterVideoAdapter adapter_;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private final String CC_KEY_POSTER_URL = "poster_url";
	private final String CC_KEY_LIST_POS = "list_position";
	private final String CC_KEY_CELL_OFFSET = "cell_offset";

	// 表示待ちのEポスターURL
	private String mPendignEPosterUrl;
	/**
	 * Scroll state restored from the bundle; it is applied in the handler with
	 * setSelectionFromTop, because the list has no adapter until loading completes.
	 */
	private int mVisiblePosition = 0;
	private int mChildTopPosition = 0;
	/**
	 * Set by onSharedPreferenceChanged. onRestart runs before onStart, so the image cache is
	 * cleared first and then onStart redraws the rows and resets the flag.
	 */
	private boolean mIsEPosterThumbUpdate = false;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.poster_video);

		ResourceConverter.setLanguageFromPreferences(this);

		// An empty string means no e-poster is waiting; startEPosterActivity returns early on
		// empty.
		mPendignEPosterUrl = "";
		if (savedInstanceState != null) {
			// The default keeps "" when the key is absent, which happens when the URL was null at
			// save time.
			mPendignEPosterUrl = savedInstanceState.getString(CC_KEY_POSTER_URL, mPendignEPosterUrl);
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_LIST_POS, 0);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CELL_OFFSET, 0);
		}

		setHeader();

		// データ取得（別スレッド・プログレスダイアログ）
		searchEndais();

		// プリファレンスの変更ハンドラを登録
		PreferencesUtils.registerOnModelSPChangeListener(getApplicationContext(), this);
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// フォントサイズ設定（縮小／拡大）ボタンの表示状態／機能設定
		ImageView small = (ImageView)findViewById(R.id.small);
		ImageView large = (ImageView)findViewById(R.id.large);
		FontUtil dispSetting = new FontUtil(this, small, large);

		dispSetting.setFontSize(0);
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		// The flag is only reset here, after the rows have been redrawn with the cache that
		// onRestart already cleared.
		if (mIsEPosterThumbUpdate) {
			if (adapter_ != null) {
				adapter_.notifyDataSetChanged();
			}
			mIsEPosterThumbUpdate = false;
		}
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (mIsEPosterThumbUpdate) {
			if (adapter_ != null) {
				// サムネイルを表示し直すため、キャッシュを破棄
				adapter_.clearCache();
			}
		}
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (adapter_ != null) {
			adapter_.clearCache();  // 画像キャッシュを破棄
		}

		// Detaching the adapter drops the list's reference to the adapter and its rows before
		// adapter_ is nulled.
		ListView list = (ListView)findViewById(R.id.posterVideoContent);  // ここでアダプタとの関連を解除しておく
		list.setAdapter(null);
		adapter_ = null;

		// progressDialog_ is static and so shared by all instances; dismissing and nulling it here
		// stops the next instance's showProgressDialog from finding this activity's dialog.
		if (progressDialog_ != null) {
			progressDialog_.dismiss();
		}
		progressDialog_ = null;
		// With mEndaiList null, the handler returns early if the loading thread finishes after
		// destruction, and the thread writes to a throwaway list instead.
		mEndaiList = null;

		PreferencesUtils.unregisterOnModelSPChangeListener(getApplicationContext(), this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes and non-OK results are ignored.
		if (requestCode == REQUEST_EPOSTER_AUTH && resultCode == Activity.RESULT_OK) {
			// EPosterのパスワード認証成功時
			startEPosterActivity();
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// 各種の状態を保存
		if (mPendignEPosterUrl != null) {
			outState.putString(CC_KEY_POSTER_URL, mPendignEPosterUrl);
		}

		// Saves the first visible position and the top offset of its cell, which is negative when
		// that row is partly scrolled off; for example, position 5 with top -40 restores row 5
		// shifted 40 pixels up.
		ListView typeContent = (ListView)findViewById(R.id.posterVideoContent);
		if (typeContent != null) {
			outState.putInt(CC_KEY_LIST_POS, typeContent.getFirstVisiblePosition());
			// リスト表示の１行目のリストセルのTopオフセットを保存
			View v = typeContent.getChildAt(0);
			outState.putInt(CC_KEY_CELL_OFFSET, (v == null) ? 0 : v.getTop());
		}
	}


	@Override
	public void doToModifyFont()
	{
		// getView reads the font size on every bind, so notifying the adapter is enough to
		// re-render all rows at the new size.
		if (adapter_ != null) {
			adapter_.notifyDataSetChanged();
		}
	}


	/**
	 * プリファレンス値の変更通知ハンドラ
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if ( "eposter_list_update".equals(key) ) {
			// Eポスター表示更新がONになった時は各演題のサムネイルの画像を表示し直す
			boolean eposterOn = PreferencesUtils.getEposterUpdate(getApplicationContext());
			// Only a switch to ON sets the flag; turning the setting off leaves any pending update
			// in place.
			if (eposterOn) {
				mIsEPosterThumbUpdate = true;
			}
		}
	}


	/**
	 * データベースより該当の形式の演題を検索
	 */
	private void searchEndais()
	{
		// (0)プログレスダイアログ表示
		showProgressDialog();

		// (1)演題取得スレッド実行
		Thread searchTypeThread = new Thread(typeEndaisThread);
		// The query runs off the UI thread. typeSessionsHandler was created during activity
		// construction with the no-argument Handler constructor, so it is bound to that thread's
		// Looper and handles the result there.
		searchTypeThread.start();
	}


	/** スレッド名：演題取得 */
	private Runnable typeEndaisThread = new Runnable() {
		@Override
		public void run() {
			/** データベースのインスタンスを取得 */
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase mDB = null;
			Cursor cursor = null;
			// Fills mEndaiList in place when it exists, so the adapter later built on mEndaiList
			// sees these items.
			List<PosterListItem> endaiList = (mEndaiList != null) ? mEndaiList : new ArrayList<PosterListItem>();

			try {
				// The LEFT OUTER JOIN gives one row per author that passes the
				// display_order/kyodo_clear filter, or a single row with null author columns when
				// none match. The ORDER BY ends with te.pk_trn_endai, so all rows of one
				// presentation are adjacent, and the grouping loop depends on that.
				mDB = helper.getReadableDatabase();

				// 演題取得
				String sql =
					"SELECT te.pk_trn_endai, te.endai_name, tc.chosha_name, vs.start_time, vs.end_time, kaijo_name, tc.shozoku_list, e_poster, e_poster_thumb, e_poster_url, endai_number, post "
					+ "FROM trn_endai AS te "
					+ "INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session "
					+ "INNER JOIN mst_kaijo ON vs.fk_mst_kaijo = pk_mst_kaijo "
					+ "INNER JOIN mst_nittei ON vs.fk_mst_nittei = pk_mst_nittei "
					+ "LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai = tc.fk_trn_endai AND (display_order = 1 OR kyodo_clear = 1) "
					+ "WHERE vs.fk_mst_keisiki IN ("
					+ PK_MST_KEISHIKI_POSTER
					+ ") ORDER BY vs.fk_mst_nittei, vs.start_time, vs.fk_mst_kaijo, te.pk_trn_endai";

				cursor = mDB.rawQuery(sql, null);

				ArrayList<String> choshaGrouName = null;
				ArrayList<String> shozokuGroupName = null;

				PosterListItem item = null;
				// Sentinel key, so the first row starts a new item unless a presentation key
				// equals Integer.MAX_VALUE.
				int pkTrnEndai = Integer.MAX_VALUE;
				// Every index starts at 0, so ePPos == thumbPos only on the first row; the named
				// columns are looked up once, and after that the two indices differ.
				int ePPos = 0, thumbPos = 0, posterPos = 0, endaiNumPos = 0, postPos = 0;
				while (cursor.moveToNext()) {
					if (ePPos == thumbPos) {
						ePPos = cursor.getColumnIndex("e_poster");
						thumbPos = cursor.getColumnIndex("e_poster_thumb");
						posterPos = cursor.getColumnIndex("e_poster_url");
						endaiNumPos = cursor.getColumnIndex("endai_number");
						postPos = cursor.getColumnIndex("post");
					}
					// A change of key closes the previous presentation and starts a new one; equal
					// keys mean another author row for the same presentation.
					if (pkTrnEndai != cursor.getInt(0)) {
						// 前レコードまでの１つの演題分をListItemとして登録
						if (item != null) {
							endaiList.add(item);
						}
						// 演題情報初期化
						choshaGrouName = new ArrayList<String>();
						shozokuGroupName = new ArrayList<String>();
						// Author text is built from the post and chosha_name columns by
						// StringUtils.catStringsWithRightParenthesis.
						String choshaName = StringUtils.catStringsWithRightParenthesis(cursor.getString(postPos), cursor.getString(2));
						choshaGrouName.add(choshaName);
						pkTrnEndai = cursor.getInt(0);
						// Runs an extra affiliation query per row on the same open database, so it
						// must happen before the finally block closes mDB.
						String shozokuName = getShozokuNameText(mDB, pkTrnEndai, cursor.getString(6));
						shozokuGroupName.add(shozokuName);
						// Drops one leading zero from each time; for example, "09:30" and "10:00"
						// become "9:30 - 10:00".
						String time = cursor.getString(3).replaceAll("^0", "") + " - " + cursor.getString(4).replaceAll("^0", "");
						// The type, pkMstBunya, isBunyaOpen, bunyaName and count arguments are
						// fixed placeholders, because this flat list never shows the section part
						// of a row.
						item = new PosterListItem(cursor.getInt(ePPos), cursor.getString(thumbPos), cursor.getString(posterPos), 0, 0, false, "",
												  pkTrnEndai, cursor.getString(1), choshaGrouName, 0, time, cursor.getString(5), shozokuGroupName,
												  cursor.getString(endaiNumPos));
					} else {
						// Each further row appends one author and one affiliation, so both lists
						// stay the same length and index-aligned; getView reads them by a shared
						// index.
						String choshaName = StringUtils.catStringsWithRightParenthesis(cursor.getString(postPos), cursor.getString(2));
						choshaGrouName.add(choshaName);
						String shozokuName = getShozokuNameText(mDB, pkTrnEndai, cursor.getString(6));
						shozokuGroupName.add(shozokuName);
					}
				}
				// 最終レコード分のListItemを登録
				if (item != null) {
					endaiList.add(item);
				}
			} finally {
				// The cursor is closed before the database it reads from.
				if (cursor != null) {
					cursor.close();
				}
				if (mDB != null) {
					mDB.close();
				}
			}

			// The message carries no data; the handler reads mEndaiList directly.
			typeSessionsHandler.sendMessage(new Message());
		}
	};


	/** ハンドラのインスタンス作成 */
	private Handler typeSessionsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mEndaiList is null only after onDestroy, when there is no view left to fill.
			if (mEndaiList == null) {
				return;
			}
			// プログレスダイアログを消す
			progressDialog_.dismiss();

			// 切り替えたコンテンツ内でのレイアウトを更新
			ListView typeContent = (ListView)findViewById(R.id.posterVideoContent);
			// The adapter wraps mEndaiList itself, the same list the loading thread filled.
			adapter_ = new PosterVideoAdapter(PosterVideoFlatActivity.this, mEndaiList, R.layout.bunya_list_row);
			typeContent.setAdapter(adapter_);
			// Reapplies the saved scroll position now that the rows exist.
			typeContent.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
		}
	};


	/**
	 * 指定された演題番号からその演題の所属名を取得
	 *
	 * @param db データベースインスタンス
	 * @param pkTrnEndai 演題番号
	 * @param shozokuList 所属IDのリスト値
	 * @return 所属名
	 */
	private String getShozokuNameText(SQLiteDatabase db, int pkTrnEndai, String shozokuList)
	{
		// Stays "" when TrnChoshaShozoku returns null, so the affiliation lists never get null
		// entries from this method.
		String buf = "";

		List<String> choshaNames = TrnChoshaShozoku.getShozokuNames(db, pkTrnEndai, shozokuList);
		if (choshaNames != null) {
			buf = StringUtils.buildParenthesisSlash(choshaNames);
		}
		return buf;
	}


	/**
	 * プログレスダイアログを表示する
	 */
	private void showProgressDialog()
	{
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		if(progressDialog_ == null || !progressDialog_.isShowing()){
			progressDialog_ = new ProgressDialog(this);
			progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_searchingTitle)));
			progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_searchingDetail)));
			// The dialog cannot be cancelled by the user; it is closed only by the handler or
			// onDestroy.
			progressDialog_.setCancelable(false);
			progressDialog_.setIndeterminate(false);
			progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog_.show();
		}
	}


	/**
	 * クラス名：リスト項目クラス
	 */
	private class ListItem
	{
		/** 内容・種別 */
		private int type_ = 0;
		// 常に0が入る

		// 部門のフィールド
		private int pkMstBunya_ = 0;
		/**
		 * Section fields: PosterListItem is constructed in one place, and that call always passes
		 * 0, false and "" for them, so they carry no data in this list.
		 */
		private boolean isBunyaOpen_ = false;
		private String bunyaName_ = "";

		// 演題のフィールド
		private int pkTrnEndai_ = 0;
		private String endaiName_ = "";
		private List<String> choshaName_ = null;
		private int count_ = 0;
		private String time_ = "";
		private String kaijoName_ = "";
		private List<String> shozokuList_ = null;

		/**
		 * コンストラクタ。内容情報を記録
		 */
		public ListItem(int type, int pkMstBunya, boolean isBunyaOpen, String bunyaName,
						int pkTrnEndai, String endaiName, List<String> choshaName, int count,
						String time, String kaijoName, List<String> shozokuList)
		{
			type_ = type;

			pkMstBunya_ = pkMstBunya;
			isBunyaOpen_ = isBunyaOpen;
			bunyaName_ = bunyaName;

			pkTrnEndai_ = pkTrnEndai;
			endaiName_ = endaiName;
			choshaName_ = choshaName;
			count_ = count;
			time_ = time;
			kaijoName_ = kaijoName;
			shozokuList_ = shozokuList;
		}

		/** 内容・種別を取得 */
		public int getType()
		{
			return type_;
		}

		// 部門用のセッター・ゲッター
		public int getPkMstBunya()
		{
			return pkMstBunya_;
		}

		public boolean isBunyaOpen()
		{
			return isBunyaOpen_;
		}

		public void setBunyaOpen(boolean isBunyaOpen)
		{
			isBunyaOpen_ = isBunyaOpen;
		}

		public String getBunyaName()
		{
			return bunyaName_;
		}

		// 演題用のゲッター
		public int getPkTrnEndai()
		{
			return pkTrnEndai_;
		}

		public String getEndaiName()
		{
			return endaiName_;
		}

		public List<String> getChoshaName()
		{
			return choshaName_;
		}

		public int getCount()
		{
			return count_;
		}

		public String getTime()
		{
			return time_;
		}

		public String getKaijoName()
		{
			return kaijoName_;
		}

		public List<String> getShozokuList()
		{
			return shozokuList_;
		}
	}


	/**
	 * クラス名：ポスター用リスト項目クラス
	 */
	private class PosterListItem extends ListItem
	{
		/**
		 * Presentations with an e-poster have 1 here; getView treats only the value 1 as true.
		 */
		private int mEPoster = 0;
		private String mThumbUrl = "";
		private String mEPosterUrl = "";
		private String mEndaiNumber = "";

		/**
		 * The three e-poster fields come first, then the base ListItem arguments in their own
		 * order, and the presentation number comes last.
		 */
		public PosterListItem(int ePoster, String thumbUrl, String ePosterUrl, int type, int pkMstBunya, boolean isBunyaOpen, String bunyaName,
							  int pkTrnEndai, String endaiName, List<String> choshaName, int count, String time, String kaijoName, List<String> shozokuList,
							  String endaiNumber)
		{
			super(type, pkMstBunya, isBunyaOpen, bunyaName,
				  pkTrnEndai, endaiName, choshaName, count,
				  time, kaijoName, shozokuList);
			mEPoster = ePoster;
			mThumbUrl = thumbUrl;
			mEPosterUrl = ePosterUrl;
			mEndaiNumber = endaiNumber;
		}

		public int getEPoster()
		{
			return mEPoster;
		}

		public String getEPosterUrl()
		{
			return mEPosterUrl;
		}

		public String getThumbUrl()
		{
			return mThumbUrl;
		}

		public String getEndaiNumber()
		{
			return mEndaiNumber;
		}
	}


	/**
	 * クラス名：リストアダプタクラス
	 */
	class PosterVideoAdapter extends ArrayAdapter<PosterListItem> implements View.OnClickListener
	{
		/** リスト項目を保持する */
		private List<PosterListItem> items_;
		/** リスト項目のビューを生成する */
		private LayoutInflater inflater_;

		private ImageLoader mImageLoader;

		/*
		 * コンストラクタ
		 *
		 * @param context　コンテキスト
		 * @param items リスト項目
		 * @param layoutId リスト項目のレイアウトID
		 */
		public PosterVideoAdapter(Context context, List<PosterListItem> items, int layoutId)
		{
			super(context, layoutId, items);
			// items_ is the same list passed to super, so get(position) here and the
			// ArrayAdapter's count refer to one list.
			this.items_ = items;

			inflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // ImageLoader
            mImageLoader = new ImageLoader(context, /* fIsRoundImage = */ false);
		}


		/**
		 * リスト表示の1項目を設定する
		 *
		 * @param position リストの位置
		 * @param view リストの項目
		 * @return 項目のView
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			final PosterListItem item = items_.get(position);
			Context context = this.getContext();
			int fontSize = MyFontSize.getFontSize(context);

			PosterViewHolder holder;
			// Standard view-holder reuse: child views are looked up once per inflated row and
			// stored in its tag.
			if (view == null) {
				view = inflater_.inflate(R.layout.poster_video_list_row, null);
				holder = new PosterViewHolder();
				// 部門
				holder.bunyaGroup = (LinearLayout)view.findViewById(R.id.bunyaGroup);
				holder.bunyaArrow = (ImageView)view.findViewById(R.id.bunyaArrow);
				holder.bunyaTitle = (TextView)view.findViewById(R.id.bunyaTitle);
				// 演題
				holder.endaiGroup = (LinearLayout)view.findViewById(R.id.endaiGroup);
				holder.table = (TableLayout)view.findViewById(R.id.table);
				holder.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				holder.endaiNo = (TextView)view.findViewById(R.id.endaiNo);
				holder.name = (TextView)view.findViewById(R.id.name);
				holder.choshaShozoku = (LinearLayout)view.findViewById(R.id.choshashozoku);
				holder.time = (TextView)view.findViewById(R.id.time);
				holder.kaijo = (TextView)view.findViewById(R.id.kaijo);
				view.setTag(holder);
			} else {
				holder = (PosterViewHolder)view.getTag();
			}

			// 部門
			holder.bunyaGroup.setVisibility(View.GONE);  // 部門情報は表示しない

			// 演題
			holder.endaiGroup.setVisibility(View.VISIBLE);

			// 演題スライド画像表示セル
			holder.table.setClickable(true);
			// A new listener is set on every bind so that it captures the current item; otherwise
			// a recycled row would open the previous item's presentation.
			holder.table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					PasswordChecker pChecker = new PasswordChecker(PosterVideoFlatActivity.this, Integer.toString(item.getPkTrnEndai()), null);
					pChecker.enableKeepImageLoaderCache();
					pChecker.showPasswordCheckDialog();
				}
			});

			// 演題番号表示
			String number = item.getEndaiNumber();
			if (number != null) {
				holder.endaiNo.setText(number);
			}
			holder.endaiNo.setTextSize(fontSize);

			// 演題名
			if(item.getEndaiName() == null || "".equals(item.getEndaiName())){
				// A missing or empty title is shown as a full-width dash.
				holder.name.setText("－");
			}else{
				holder.name.setText(Common.toPlainText(item.getEndaiName()));
			}
			holder.name.setTextSize(fontSize);

			// 演者・所属
			holder.choshaShozoku.removeAllViews();
			int size = item.getChoshaName().size();
			for (int i = 0; i < size; i++) {
				String choshaName = item.getChoshaName().get(i);
				// Blank or dash placeholder authors are skipped, but the affiliation at the same
				// index is still added, so an affiliation can appear without its author.
				if ( (choshaName != null) && !choshaName.isEmpty() && !"-".equals(choshaName) && !"－".equals(choshaName) ) {
					TextView choshaTv = new TextView(context);
					choshaTv.setText(choshaName);
					choshaTv.setTextSize(fontSize);
					choshaTv.setTextColor(Color.BLACK);
                    choshaTv.setVisibility(View.VISIBLE);
					choshaTv.setSingleLine();
					choshaTv.setEllipsize(TextUtils.TruncateAt.END);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					choshaTv.setLayoutParams(llp);
					holder.choshaShozoku.addView(choshaTv);
				}
				// Uses the same index as the author list; the loading loop keeps the two lists the
				// same length.
				String shozokuNames = item.getShozokuList().get(i);
				if ( (shozokuNames != null) && !shozokuNames.isEmpty() ) {
					TextView tv = new TextView(context);
					tv.setTextColor(Color.BLACK);
					tv.setText(shozokuNames);
					tv.setTextSize(fontSize);
					holder.choshaShozoku.addView(tv);
				}
			}

			// 発表時間
			holder.time.setText(item.getTime());
			holder.time.setTextSize(fontSize);

			// 会場名
			holder.kaijo.setText(item.getKaijoName());
			holder.kaijo.setTextSize(fontSize);

			boolean isEPoster = (item.getEPoster() == 1) ? true : false;
			String thumbUrl = item.getThumbUrl();
			// A remote thumbnail is loaded only when the e-poster flag is 1, a thumbnail URL
			// exists and the device is online; otherwise the placeholder image is shown and taps
			// are disabled.
			if ( isEPoster && (thumbUrl != null) && !thumbUrl.isEmpty() && Common.isConnected(context)) {
				// Clears the old image first, so a recycled row does not show the previous
				// thumbnail while the new one loads.
				holder.thumbnail.setImageDrawable(null); // 一度Drawableをクリアしておく
		        // The thumbnail URL is passed through addEPosterLoginidQuery before loading.
		        thumbUrl = PosterVideoBrowserActivity.addEPosterLoginidQuery(context, thumbUrl);
		        mImageLoader.DisplayImage(thumbUrl, holder.thumbnail);

		        String posterUrl = item.getEPosterUrl();
		        if ( (posterUrl != null) && !posterUrl.isEmpty() ) {
		        	// The tag carries the presentation key and poster URL for onClick. It is
		        	// cleared whenever no URL exists, so a recycled thumbnail never opens another
		        	// item's poster.
		        	holder.thumbnail.setTag( new IdNameDto(item.getPkTrnEndai(), posterUrl) );
		        	holder.thumbnail.setOnClickListener(this);
		        } else {
		        	holder.thumbnail.setTag(null);
		        	holder.thumbnail.setOnClickListener(null);
		        }
			} else {
				holder.thumbnail.setImageResource(R.drawable.noimage_poster_video);
				holder.thumbnail.setTag(null);
		        holder.thumbnail.setOnClickListener(null);
			}

			return view;
		}


		/**
		 * サムネイル画像のクリックハンドラ
		 */
		@Override
		public void onClick(View v)
		{
			// getView sets this listener only together with a non-null IdNameDto tag. The
			// connection is checked again because it may have dropped since the row was drawn.
			Context context = PosterVideoFlatActivity.this.getApplicationContext();
	        if ( Common.isConnected(context) ) {
				IdNameDto idName = (IdNameDto)v.getTag();
				String posterUrl = idName.getName();
				if ( (posterUrl != null) && !posterUrl.isEmpty() ) {
					onClickShowPosterIcon(idName.getId(), posterUrl);
				}
	        }
		}


		/**
		 * 画像キャッシュを破棄する
		 */
		public void clearCache()
		{
			// Called from onRestart and onDestroy; it empties the ImageLoader's cache so
			// thumbnails are fetched again.
			if (mImageLoader != null) {
				mImageLoader.clearCache();
			}
		}


		/**
		 * Holds the child views looked up once per inflated row; the section views are stored but
		 * only bunyaGroup is used, to hide it.
		 */
		class PosterViewHolder
		{
			LinearLayout bunyaGroup;
			ImageView bunyaArrow;
			TextView bunyaTitle;
			LinearLayout endaiGroup;
			TableLayout table;
			ImageView thumbnail;
			TextView endaiNo;
			TextView name;
			LinearLayout choshaShozoku;
			TextView time;
			TextView kaijo;
		}

	}


	/**
	 *  Eポスターアイコンを選択したときの処理
	 */
	private void onClickShowPosterIcon(int pkTrnEndai, final String url)
	{
		// When getGakkaiNameFromEndai returns null, the tap does nothing.
		IdNameDto gakkai = Gakkai.getGakkaiNameFromEndai(this, pkTrnEndai);
		if (gakkai != null) {
			GakkaiPasswordChecker pChecker = new GakkaiPasswordChecker(this, gakkai.getId(), R.string.ja_passwordErrorTitle);
			// Only a passed password continues; the invalid and negative callbacks do nothing.
			pChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
				@Override
				public void onDialogPasswordPassed() {
					// Eポスターを表示する
					showEPoster(url);
				}

				@Override
				public void onDialogPasswordInvalid()
				{}

				@Override
				public void onDialogNegativeClick()
				{}
			});
			pChecker.showPasswordCheckDialog();
		}
	}


	/**
	 * 指定されたＥポスターのURLを表示する
	 */
	private void showEPoster(String url)
	{
		// The URL is stored first because the e-poster password check may finish later, in
		// onPasswordPassed or onActivityResult, which read it from this field.
		mPendignEPosterUrl = url;
		boolean isPassed = SysSettei.isEPosterPasswordPassed(this);
		if (isPassed) {
			// ePosterパスワード認証済なら、直接表示する
			startEPosterActivity();
		} else {
			// 未認証なら、パスワード確認ダイアログを表示する
			UiUtils.showPosterVPWCheckDialog(this);
		}
	}


	/**
	 * Eポスター参照画面を起動
	 */
	private void startEPosterActivity()
	{
		// No pending URL means there is nothing to open.
		if ( (mPendignEPosterUrl == null) || mPendignEPosterUrl.isEmpty() ) {
			return;
		}
		Intent intent = PosterVideoBrowserActivity.createIntent(this, mPendignEPosterUrl);
		this.startActivity(intent);
	}


	@Override
	public void onNegativeClick(DialogFragment dialog, int id) {
	}


	@Override
	public void onPasswordPassed(DialogFragment dialog, int id) {
		// Success callback of OnCheckPasswordListener; it opens the URL that showEPoster saved.
		startEPosterActivity();
	}


	@Override
	public void onPasswordInvalid(DialogFragment dialog, int id) {
		FragmentActivity context = this;
		// Shows UiUtils alert number 13 for a rejected password.
		UiUtils.showAlertDialog(context, 13);
	}


	/**
	 * ヘッダの設定
	 */
	private void setHeader()
	{
		// 左ボタン
		ImageView headerLeft = (ImageView)findViewById(R.id.headerlefticon);
		Activity activity = this;
		// MyResources.setHomeIconClick sets up the left header icon.
		MyResources.setHomeIconClick(activity, headerLeft);

		// タイトル
		final TextView title = (TextView)findViewById(R.id.headertitle);
		final int TITLE_ID = ResourceConverter.convertId(R.string.ja_digitalPoster);
		title.setText(TITLE_ID);

		// 右ボタン
		View headerRight = findViewById(R.id.headerrighticon);
		// INVISIBLE rather than GONE keeps the icon's space, so the header layout is unchanged.
		headerRight.setVisibility(View.INVISIBLE);
	}

}
