/*
 * Shows the sessions that carry one session attribute, grouped by schedule day, with each day
 * group expandable into its list of sessions. onCreate reads the attribute ID from the intent,
 * looks up its name for the header, then starts a background task that queries the day groups.
 * Tapping a group header runs the same task in session mode and fills that group's list with rows
 * built by SessionsAdapter. GroupViews_ and SessionViews_ keep the built views so that font sizes
 * queued in Fonts_ can be applied in small batches on the main thread, resuming from
 * ContentPosition_. ExpandGroupId_ records which group is open, and opening one group empties the
 * previously open one first.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 関連セッション名リスト画面
 * 
 */
public class OtherListActivity extends Activity implements FontCallbackInterface {
	/** コンテキスト */
	Context Context_ = null;

	/** セッション属性IDを渡すためのキー */
	private static final String INTENT_KEY_SES_ATTR_NUM =
		"pkMstSesAttrNum";

	/** セッション属性ID */
	private String	PkMstSesAttrNum_ = null;
	/** グループ展開ID */
	private int		ExpandGroupId_	= 0;

	/** NULL文字列 */
	private final String	NONE		= "";
	/** グループ検索 */
	private final String 	GROUPS 		= "groups";
	/** セッション検索 */
	private final String 	SESSIONS 	= "sessions";

	/** 検索処理 */
	private SessionListItemAsyncTask	SessionListItemsTask_ = null;
	
	/** 関連セッション名グループビュー */
	private List<View>					GroupViews_		= new ArrayList<View>();
	/** セッション名ビュー */
	private List<View>					SessionViews_	= new ArrayList<View>();

	/** フォントUtil */
	private FontUtil					FontUtil_ = null;
	/** フォント初期化位置 */
	private int							ContentPosition_ = 0;

	/** 反映待ちのフォントサイズ */
	private Queue<Integer>				Fonts_ = new LinkedList<Integer>();

	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトを設定します
		setContentView(R.layout.other_list_view);

		// Contextを取得します
		Context_ = getApplicationContext();

		// 現在設定されている言語を設定します
		ResourceConverter.setLanguageFromPreferences(Context_);

		// セッション属性IDを取得します
		Bundle extras = getIntent().getExtras();

		// Without extras PkMstSesAttrNum_ stays null, so getOtherName returns the empty title.
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, so a missing ID becomes the string
			// "0".
			PkMstSesAttrNum_ =
					Integer.toString(extras.getInt(INTENT_KEY_SES_ATTR_NUM));
		}

		// 関連セッション名を取得します
		String title = getOtherName(PkMstSesAttrNum_);

		// ヘッダを設定します
		setHeader(this, title);

		// フォントボタンを初期化します
		FontUtil_ = new FontUtil(this,
			(ImageView) findViewById(R.id.small),
			(ImageView) findViewById(R.id.large));

		// 日程グループ一覧を検索します
		searchNitteiGroups();
	}

	/**
	 * To do the operation at the time of the resume.
	 * @param 無し
	 * @return void
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// フォント状態を初期化します
		FontUtil_.setFontSize(0);
	}

	/**
	 * Called when the Activity state turns to the Pause state
	 * @param 無し
	 * @return void
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * To release the resources used by the OtherListActivity object
	 * @param 無し
	 * @return void
	 */
	@Override
	protected void onDestroy() {
		// cancel(false) lets a running query finish, but AsyncTask then calls onCancelled instead
		// of onPostExecute, so no views are built after destroy. The dialog is dismissed here.
		if (SessionListItemsTask_ != null) {
			SessionListItemsTask_.cancel(false);
			SessionListItemsTask_.dismissProgressDialog();
		}

		SessionListItemsTask_ = null;

		if (adapter != null) {
			adapter = null;
		}
		
		super.onDestroy();
	}

	/**
	 * 引数を元に関連セッション名リストIntentを作成します
	 * @param context コンテキスト
	 * @param pkMstSesAttrNum セッション属性ID
	 * @return Intent 関連セッション名リストIntent
	 */
	public static Intent createIntent(
		Context context,
		int pkMstSesAttrNum) {
		
		Intent intent = null;

		// A null context yields a null Intent instead of an exception, so callers must check the
		// result.
		if (context == null) {
			// 処理ないよ

		} else {
			intent = new Intent(context, OtherListActivity.class);

			// Stored as an int because onCreate reads it back with getInt and converts it to a
			// string for the queries.
			intent.putExtra(INTENT_KEY_SES_ATTR_NUM, pkMstSesAttrNum);
		}

		return intent;
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.model.util.FontCallbackInterface#doToModifyFont()
	 */
	@Override
	public void doToModifyFont() {
		// フォントサイズ調整処理を行います
		Fonts_.offer(MyFontSize.getFontSize(Context_));
		
		// Only the first queued size starts a pass; sizes offered while a pass runs wait in the
		// queue, because fontThread keeps its current size at the head until it finishes.
		if(Fonts_.size() == 1){
			modifyFont();
		}
	}

	/**
	 * 
	 * フォントサイズ変更処理を少し遅らせて実行します
	 * @return
	 */
	private void modifyFont() {
		// Each step is posted to the main looper after 10 ms, so the UI can process other events
		// between batches.
		new Handler().postDelayed(fontThread, 10);
	}

	/** 一定件数ずつフォントサイズを反映する処理 */
	private Runnable fontThread = new Runnable() {
		public void run() {
			
			// peek, not poll: the size stays queued until every view is updated, which keeps
			// doToModifyFont from starting a second, overlapping pass.
			int fontSize = Fonts_.peek();

			int GROUP_VIEW_SIZE = GroupViews_.size();
			// Indices 0 to G-1 address group views and G onward address session views; with 3
			// groups and 20 sessions contentCount is 23, and index 5 maps to SessionViews_ index
			// 2.
			int contentCount = GROUP_VIEW_SIZE+ SessionViews_.size();
			int count = 0;
			
			for(int i =ContentPosition_;i < contentCount ;i++){
				// The index is saved before the view is handled, so when a batch stops here the
				// next run starts again at this same index.
				ContentPosition_ = i;
				
				if(i<GROUP_VIEW_SIZE){
					View v = GroupViews_.get(i);
					if (v != null) {
						TextView name = (TextView) v.findViewById(R.id.kaniTitle);
						name.setTextSize(fontSize);
						count++;
					}
				}else{
					int j = i - GROUP_VIEW_SIZE;
					View v = SessionViews_.get(j);
					if (v != null) {
						TextView time = (TextView) v.findViewById(R.id.time);
						time.setTextSize(fontSize);

						TextView session = (TextView) v.findViewById(R.id.title);
						session.setTextSize(fontSize);

						TextView kaijo = (TextView) v.findViewById(R.id.kaijo);
						kaijo.setTextSize(fontSize);
						count++;
					}
				}

				// A batch ends once 11 views have been updated; starting at 0 with no null views,
				// the run stops at index 10 and the next run resumes from 10.
				if(count>10){
					// 続きは次回の実行で反映します
					modifyFont();
					return;
				}
			}
			// All views are done, so the position resets for the next size and the finished size
			// is removed.
			ContentPosition_ = 0;
			Fonts_.poll();
			
			// Sizes that arrived during the pass are applied in turn, oldest first.
			if(Fonts_.size() > 0){
				modifyFont();
			}
		}
	};

	/**
	 * ヘッダを設定します
	 * @param activity アクティビティ
	 * @param title タイトル
	 * @return void
	 */
	private void setHeader(Activity activity, String title) {
		ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(activity, leftBtn);
		
		TextView headerTitle = (TextView) findViewById(R.id.headertitle);
		headerTitle.setText(title);
		
		ImageView rightBtn = (ImageView)findViewById(R.id.headerrighticon);
		// INVISIBLE keeps the icon's space in the header so the title stays in the same place.
		rightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * セッション属性IDを元に関連セッション名を取得します
	 * @param  pkMstSesAttrName セッション属性ID
	 * @return String 関連セッション名
	 */
	private String getOtherName(String pkMstSesAttrName) {
		if (pkMstSesAttrName == null) {
			return NONE;
		}

		// 関連セッション名を取得します
		String[] WHEREARGS = { pkMstSesAttrName };
		// The attribute ID is bound as a where-argument; a null result becomes the empty string
		// below.
		String attrName = Common.getOneDataDB(Context_,
										"mst_session_attribute_name",
										"attribute_name",
										"pk_mst_session_attribute_name=?",
										WHEREARGS);
		
		if (attrName == null) {
			attrName = NONE;
		}

		return attrName;
	}

	/**
	 * 開催日一覧を表示します
	 * @param list 開催日と開催日グループ一覧
	 * @return void
	 */
	private void showNitteiGroupsList(final List<SessionListItemDto> list) {
		// Both the list and the layout are emptied before rebuilding, so GroupViews_ indices stay
		// equal to child positions in otherContent.
		GroupViews_.clear();
		LinearLayout otherContent =
			(LinearLayout) findViewById(R.id.otherContent);
		otherContent.removeAllViews();

		Bitmap arrowBitmap1 = MyResources.getArrowBitmap1(Context_);
		final Bitmap arrowBitmap2 = MyResources.getArrowBitmap2(Context_);
		
		int fontSize = MyFontSize.getFontSize(Context_);
		
		LayoutInflater inflater = (LayoutInflater) Context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int size = list.size();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.kani_search, null);

			LinearLayout header =
				(LinearLayout) view.findViewById(R.id.kaniHeader);
			// The tag holds the group index, used on click both as the child position in
			// otherContent and as the index into the query result.
			header.setTag(i);

			
			ImageView kaniArrow =
				(ImageView) view.findViewById(R.id.kaniArrow);
			kaniArrow.setImageBitmap(arrowBitmap1);

			TextView kaniTitle =
				(TextView) view.findViewById(R.id.kaniTitle);
			
			SessionListItemDto itemData = list.get(i);
			String count = Integer.toString(itemData.getCount());
			
			String title = itemData.getTitle() + Common.addBothParenthesis(count);
			kaniTitle.setText(title);
			
			kaniTitle.setTextSize(fontSize);
			kaniTitle.setSingleLine();
			kaniTitle.setEllipsize(TextUtils.TruncateAt.END);

			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView kaniArrow =
						(ImageView) ((LinearLayout) view).getChildAt(0);
					clearArrows();

					// Tapping the open group while it shows rows collapses it; otherwise the open
					// group is emptied and the tapped group is loaded. Because ExpandGroupId_
					// starts at 0, a first tap on group 0 takes the load branch, since its list is
					// still empty.
					if (ExpandGroupId_ == (Integer) view.getTag()
						&& getCurrentList().getChildCount() > 0) {
						removeCurrentList();
					} else {
						removeCurrentList();
						kaniArrow.setImageBitmap(arrowBitmap2);
						ExpandGroupId_ = (Integer) view.getTag();
						// The group's key is the day ID from the group query, passed on as the
						// session query's bound argument.
						searchSessions(list.get(ExpandGroupId_).getKey());
					}
				}
			};
			header.setOnClickListener(listener);

			LinearLayout group =
				(LinearLayout) view.findViewById(R.id.kaniGroup);
			// Groups are added in list order, so child i of otherContent is group i, which
			// getCurrentGroup relies on.
			otherContent.addView(group);
			// The whole inflated view is kept so fontThread can find kaniTitle in it later.
			GroupViews_.add(view);
		}
	}

	/**
	 * 現在の日程LinearLayoutを取得します
	 * @return LinearLayout 現在の日程LinearLayout
	 */
	private LinearLayout getCurrentGroup() {
		LinearLayout otherContent =
			(LinearLayout) findViewById(R.id.otherContent);
		// ExpandGroupId_ is used directly as a child index, so it must stay within the number of
		// groups added.
		return (LinearLayout) otherContent.getChildAt(ExpandGroupId_);
	}

	/**
	 * 現在の日程のヘッダLinearLayoutを取得します
	 * @return LinearLayout 現在の日程のヘッダLinearLayout
	 */
	private LinearLayout getCurrentHeader() {
		// The group layout is expected to hold its header at child 0 and its session list at child
		// 1.
		return (LinearLayout) getCurrentGroup().getChildAt(0);
	}

	/**
	 * 現在の日程のセッション一覧LinearLayoutを取得します
	 * @return LinearLayout セッション一覧LinearLayout
	 */
	private LinearLayout getCurrentList() {
		return (LinearLayout) getCurrentGroup().getChildAt(1);
	}

	/**
	 * 現在の日程のセッション一覧LinearLayoutを削除します
	 * @param 無し
	 * @return void
	 */
	private void removeCurrentList() {
		getCurrentList().removeAllViews();
	}

	/**
	 * 現在の日程の矢印を初期状態に戻します
	 * @param 無し
	 * @return void
	 */
	private void clearArrows() {
		// Only the currently expanded group's arrow is reset, which is enough because only that
		// group can show the open arrow.
		Bitmap arrowBitmap1 = MyResources.getArrowBitmap1(Context_);
		ImageView kaniArrow =
			(ImageView) getCurrentHeader().getChildAt(0);
		kaniArrow.setImageBitmap(arrowBitmap1);
	}

	/**
	 * セッション一覧を表示します
	 * @param
	 * @return void
	 */
	private void showSessionList(List<SessionListItemDto> list) {
		LinearLayout nitteiSessionList = getCurrentList();
		
		// Only the rows of the open group are kept, so a font pass updates just the visible
		// sessions.
		SessionViews_.clear();
		
		adapter = new SessionsAdapter(Context_, list);

		int size = list.size();
		for (int i = 0; i < size; i++) {
			// The adapter serves only as a row factory; rows are added straight into the
			// LinearLayout, not through a ListView.
			View view = adapter.getView(i, null, nitteiSessionList);
			nitteiSessionList.addView(view);
			SessionViews_.add(view);
		}
	}

	/**
	 * 日程グループを取得します
	 * @param
	 * @return void
	 */
	private void searchNitteiGroups() {
		SessionListItemsTask_ = new SessionListItemAsyncTask(this);

		// The parameters are mode, attribute ID and day key; the key is null here, so the group
		// query runs without where-arguments. Each search replaces SessionListItemsTask_, so
		// onDestroy reaches only the latest task.
		SessionListItemsTask_.execute(GROUPS, PkMstSesAttrNum_, null);
	}

	/**
	 * 開催情報を取得します
	 * @param pkMstNittei 日程ID
	 * @return void
	 */
	private void searchSessions(String pkMstNittei) {
		SessionListItemsTask_ = new SessionListItemAsyncTask(this);

		SessionListItemsTask_.execute(SESSIONS, PkMstSesAttrNum_, pkMstNittei);
	}

	/**
	 * セッション一覧検索タスク処理
	 *
	 */
	private class SessionListItemAsyncTask extends
		AsyncTask<String, Integer, List<SessionListItemDto>> {

		/** Activity */
		private Activity 				Activity_ 			= null;
		/** 検索種別 */
		private String					SearchStatus_		= null;
		/** プログレス */
		private ProgressDialog			progressDialog_		= null;

		/**
		 *
		 * コンストラクタ
		 * @param aActivity	画面
		 */
		public SessionListItemAsyncTask(final Activity aActivity) {
			Activity_ = aActivity;
		}

		@Override
		protected List<SessionListItemDto> doInBackground(
				final String... params) {
			// The mode is kept in a field because onPostExecute needs it to choose how to show the
			// result.
			SearchStatus_ = params[0];

			List<SessionListItemDto> sessionItems =
					new ArrayList<SessionListItemDto>();

			MySQLiteOpenHelper helper =
					new MySQLiteOpenHelper(Activity_.getApplicationContext());

			Cursor cursor = null;
			String[] WHEREARGS = null;
			SQLiteDatabase db;

			try {
				// Only the session query has a ? placeholder, so arguments are built only when a
				// day key is given.
				if (params[2] != null) {
					WHEREARGS = new String[1];
					WHEREARGS[0] = params[2];
				}
				
				db = helper.getReadableDatabase();
				
				if (SearchStatus_.equals(GROUPS)) {
					// One row per day that has sessions with this attribute: day ID as key, date
					// as title, and the number of matching sessions as count.
					String sql = String.format("SELECT fk_mst_nittei, mn.kaisaibi,COUNT(*)  FROM trn_session INNER JOIN mst_nittei AS mn ON trn_session.fk_mst_nittei=mn.pk_mst_nittei INNER JOIN trn_session_attribute ON trn_session.pk_trn_session=trn_session_attribute.fk_trn_session AND fk_mst_session_attribute_name=%s GROUP BY mn.pk_mst_nittei, mn.kaisaibi ORDER BY mn.pk_mst_nittei",
							params[1]);
					cursor = db.rawQuery(sql, WHEREARGS);
					while (cursor.moveToNext()) {
						SessionListItemDto data = new SessionListItemDto(
								cursor.getString(0),
								cursor.getString(1),
								cursor.getInt(2),
								null,
								null,
								false);
						sessionItems.add(data);
					}
				} else if (SearchStatus_.equals(SESSIONS)) {
					// Sessions on one day that carry the attribute, joined with venue and day
					// data, ordered by start time and then venue.
					String sql = String.format("SELECT vs.pk_trn_session, vs.session_name, mk.kaijo_name, vs.start_time, vs.end_time, mn.kaisaibi_naibu, vs.kyosaisha_name FROM vw_session vs, mst_kaijo mk, mst_nittei mn,(SELECT DISTINCT fk_trn_session FROM trn_session_attribute WHERE fk_mst_session_attribute_name=%s) AS tsa WHERE vs.fk_mst_kaijo = mk.pk_mst_kaijo AND vs.fk_mst_nittei = mn.pk_mst_nittei AND vs.fk_mst_nittei =? AND vs.pk_trn_session = tsa.fk_trn_session ORDER BY vs.start_time, mk.pk_mst_kaijo",
							params[1]);
					cursor = db.rawQuery(sql, WHEREARGS);
					
					Resources resource = Activity_.getResources();
					
					while (cursor.moveToNext()) {
						String sessionName = cursor.getString(1);
						String kyosai = cursor.getString(6);
						
						// A non-empty co-host name is merged into the displayed session name.
						if (kyosai != null && !"".equals(kyosai)) {
							sessionName = Common.toSessionNameWithKyosai(resource, sessionName, kyosai);
						}
						
						StringBuilder sb = new StringBuilder();
						String startTime = cursor.getString(3);
						String endTime = cursor.getString(4);
						// Removes one leading zero from each time, so "09:30" and "10:00" become
						// "9:30 - 10:00".
						sb.append(startTime.replaceAll("^0", ""))
						  .append(" - ")
						  .append(endTime.replaceAll("^0", ""));
						
						SessionListItemDto data = new SessionListItemDto(
								cursor.getString(0),
								sessionName,
								0,
								sb.toString(),
								cursor.getString(2),
								Common.isNowOn(cursor.getString(5), startTime, endTime));
						sessionItems.add(data);
					}
				}
			} catch (SQLiteException e) {
				// 検索エラー時はそれまでに取得した結果を返します
			} finally {
				if (cursor != null) {
					// カーソルを閉じます
					cursor.close();
				}
				if (helper != null) {
					// データベースを閉じます
					helper.close();
				}
			}
			// On a query error this is whatever rows were read before the failure, possibly an
			// empty list.
			return sessionItems;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<SessionListItemDto> result) {
			super.onPostExecute(result);
			
			// The result is turned into views on the main thread according to the mode saved in
			// doInBackground.
			if (SearchStatus_.equals(GROUPS)) {
				showNitteiGroupsList(result);
			} else if (SearchStatus_.equals(SESSIONS)) {
				showSessionList(result);
			}

			// The dialog is dismissed only after the views are built, so the spinner covers the
			// layout work too.
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dismissProgressDialog();
		}

		/**
		 *
		 * プログレス表示
		 * @param	なし
		 * @return	なし
		 */
		private void showProgressDialog() {
			// A new dialog is created only when none is showing, so overlapping searches do not
			// stack dialogs.
			if (progressDialog_ == null || !progressDialog_.isShowing()) {
				progressDialog_ = new ProgressDialog(Activity_);
				progressDialog_
						.setTitle(getString(ResourceConverter
								.convertId(R.string.ja_searchingTitle)));
				progressDialog_
						.setMessage(getString(ResourceConverter
								.convertId(R.string.ja_searchingDetail)));
				// Back cannot close the dialog; it goes away only through onPostExecute,
				// onCancelled or onDestroy.
				progressDialog_.setCancelable(false);
				progressDialog_.setIndeterminate(false);
				progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog_.show();
			}
		}

		/**
		 *
		 * プログレス破棄
		 * @param	なし
		 * @return	なし
		 */
		private void dismissProgressDialog() {
			if (progressDialog_ != null && progressDialog_.isShowing()) {
				progressDialog_.dismiss();
			}
		}
	}

	/**
	 * セッションAdapter
	 *
	 */
	class SessionsAdapter extends ArrayAdapter<SessionListItemDto> {

		/** コンテキスト */
		protected Context 						Context_ 							= null;
		/** フォントサイズ */
		protected int							FontSize_							= 0;
		/** 表示項目 */
		protected List<SessionListItemDto> 		Items_;
		/** Inflater */
		protected LayoutInflater				Inflater_;
		/** セッションアイコン */
		private int ResDrawableSession_								= 0;
		/** 矢印アイコン */
		private Drawable						LeftIcon_							= null;

		/**
		 * コンストラクタ
		 * @param context		コンテキスト
		 * @param list 					表示項目
		 */
		public SessionsAdapter(Context context,
				List<SessionListItemDto> list) {
			// The list given here is also kept in Items_, which getView reads by position.
			super(context, R.layout.kani_search_list_row, list);

			Context_ = context;

			// 引数の値を設定する
			Items_ = list;

			// アイテムビューの作成にはInflaterを使用する
			Inflater_ = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// セッションのアイコンを事前にリソースIDを取得しておく。
			ResDrawableSession_ =
					ResourceConverter.convertId(R.drawable.session);
			
			// セッション一覧の矢印アイコンを設定する
			String fileStr = new File(
					MyResources.getImgPath(Context_), "arrow03.png")
					.getPath();
			// The arrow image is loaded once per adapter and shared by every row.
			LeftIcon_ = Common.getToReduceDrawable(Context_, fileStr);
		}
		
		/**
		 * 行ビューを毎回新しく作成します
		 * @param position			ポジション
		 * @param converView		コンバートビュー
		 * @param parent			親ビュー
		 * @return					ビュー
		 */
		public View getView(int position, View converView, ViewGroup parent) {
			// 画面項目の取得
			final SessionListItemDto item = Items_.get(position);
			
			// convertView is ignored and a fresh row is inflated each time, because each row is
			// added to the layout permanently.
			converView = Inflater_.inflate(R.layout.kani_search_list_row, null);
			
			TableLayout table = (TableLayout)converView.findViewById(R.id.table);
			
			// クリック時の設定を行う
			table.setClickable(true);
			table.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// セッション情報画面へ遷移
					Intent intent = new Intent(OtherListActivity.this, SessionInfoActivity.class);
					// The session's primary key is passed under the "text" extra to the session
					// detail screen.
					intent.putExtra("text", item.getKey());
					startActivity(intent);
				}
			});

			// 開催時間
			TextView time = (TextView)converView.findViewById(R.id.time);
			time.setText(Common.toPlainText(item.getTime()));
			
			// The font size is read again for every row, so rows built after a size change use the
			// new size.
			int size = MyFontSize.getFontSize(Context_);
			if (FontSize_ != size) {
				FontSize_ = size;
			}
			time.setTextSize(FontSize_);

			// セッション名
			TextView title = (TextView)converView.findViewById(R.id.title);
			title.setText(Common.toPlainText(item.getTitle()));
			title.setTextSize(FontSize_);

			// 開催場所
			TextView kaijo = (TextView)converView.findViewById(R.id.kaijo);
			kaijo.setText(Common.toPlainText(item.getKaijo()));
			kaijo.setTextSize(FontSize_);

			// 左アイコン 一覧のセッションアイコンを設定する
			ImageView icon = (ImageView)converView.findViewById(R.id.icon);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			icon.setImageResource(ResDrawableSession_);

			ImageView iv = (ImageView)converView.findViewById(R.id.nowOn);
			// The ongoing marker takes no space unless the session is running now.
			int visible = View.GONE;
			
			// 開催中判定
			if (item.isNowOn()) {
				visible = View.VISIBLE;
				iv.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
			}
			iv.setVisibility(visible);

			// 右矢印 一覧の矢印アイコンを設定する
			ImageView arrow = (ImageView)converView.findViewById(R.id.arrow);
			arrow.setImageDrawable(LeftIcon_);
			
			return converView;
		}
	}
	/**
	 * Replaced on every session search and released in onDestroy.
	 */
	private SessionsAdapter adapter = null;
}
