/*
 * Shows conference sessions and their presentations from the local SQLite database, narrowed by
 * search criteria in the launching Intent and by a list of presentation IDs downloaded over HTTP.
 * onCreate applies the stored font size, builds the layout and starts HttpGetAsyncTask. When the
 * task finishes, its text goes into mEndaiList and loadObjects runs getSql. The result becomes
 * objects_, a flat list with a session header row (type 1) before each run of presentation rows
 * (type 2). CustomAdapter.getView queries the database again for every visible row. A row click
 * gathers the neighbouring rows of the same type and opens either the session screen or a password
 * dialog.
 */
package jp.co.prineza.myschedule.model.test;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.SimpleCommunicatingAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 演題一覧画面 更新検証用画面
 *
 */
public class UpdateTestEndaiListActivity extends ListActivity {

    /**
     * 検索結果件数制限
     */
	private static final int SEARCH_RESULT_LIMIT = 100;

	/**
	 * Flat row list in session-then-presentation order; null until the download completes, and the
	 * adapter is built over this same list, so onListItemClick indexes it with the ListView
	 * position directly.
	 */
	protected List<CustomData> objects_;

	/**
	 * Stays null until the download callback runs and is reset to null in onDestroy, which is why
	 * onResume and updateListView test it before use.
	 */
	protected CustomAdapter customAdapater_;

	/**
	 * 画面生成時の処理
	 *
	 * @param savedInstanceState
	 *            保存インスタンス状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The Activity superclass must be initialised before any view or resource work below.
		super.onCreate(savedInstanceState);

		/*
		 * 言語設定
		 */
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		/*
		 * DB初期化
		 */
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		// This connection is only used to read the font setting and is closed right after, before
		// the layout is built.
		SQLiteDatabase mDB = helper.getReadableDatabase();

		// フォントサイズ
		Cursor cursor = mDB.query("sys_settei", new String[] { "font_size" }, "pk_sys_settei=3", null, null, null, null);
		// Precondition: a sys_settei row with pk 3 must exist; if none does, the cursor stays
		// before the first row and the getInt below throws.
		cursor.moveToNext();
		// Cached so that every TextView built in getView and setSectionHeader can read the size
		// through MyFontSize.getFontSize without touching sys_settei again.
		MyFontSize.saveFontSize(getApplicationContext(), cursor.getInt(0));
		cursor.close();

		/*
		 * DBを閉じる
		 */
		mDB.close();

		/*
		 * レイアウト作成
		 */
		setLayout();

		/*
		 * 空リスト
		 */
		TextView view = (TextView) findViewById(android.R.id.empty);
		// ListActivity shows this view whenever the list has no adapter or the adapter is empty,
		// so it also shows while the download is still running.
		view.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));
		
		// Shown on every creation of the screen, before the download starts.
		Toast.makeText(UpdateTestEndaiListActivity.this, "これはデータ更新用アプリです", Toast.LENGTH_LONG).show();
		
		/*
		 * 演題リスト取得タスク作成
		 */
		mHttpTask = new HttpGetAsyncTask(this);
	    // The listener must be set before execute below, otherwise the downloaded ID list would
	    // never reach loadObjects.
	    mHttpTask.setOnExecuteListener(new SimpleCommunicatingAsyncTask.OnExecuteListener() {

			@Override
			public void onPreExecute() {

			}

			/**
			 * 演題リスト取得タスク後処理
			 */
			@Override
			public void onPostExecute(String result) {
				// Must be assigned before loadObjects, because getSql reads mEndaiList to build
				// its IN clause; an empty string (any failed download) means no ID filter is
				// added.
				mEndaiList = result;
				
				// A new list on each completion, so rows from an earlier result are never mixed
				// in.
				objects_ = new ArrayList<CustomData>();

				/*
				 * 順番に表示するためにすべてのデータを読み込む。
				 */
				loadObjects();

				/*
				 * 生成
				 */
				customAdapater_ = new CustomAdapter(getApplicationContext(), 0, objects_);

				// Binding the adapter replaces the empty-text view with the rows built by getView.
				setListAdapter(customAdapater_);
				
				/*
				 * 結果を返す
				 */
				Intent data = new Intent();

				/*
				 * 値をセット
				 */
				Bundle bundle = new Bundle();
				// The count is objects_.size(), which includes session header rows: 2 sessions
				// holding 3 presentations give 5 here, while getEndaiCount gives 3.
				bundle.putInt("count", objects_.size());
				data.putExtras(bundle);

				/*
				 * 戻り値をセット
				 */
				setResult(RESULT_OK, data);

				/*
				 * 検索結果を反映
				 */
				TextView strResultCount = (TextView) findViewById(R.id.resultCount);

				// Null when the inflated layout has no resultCount view; in that case no label is
				// written.
				if (strResultCount != null) {
					/*
					 * 検索結果のタイトルが渡ってきた場合はそのタイトルを設定
					 */
					Bundle extras = getIntent().getExtras();

					// Without any extras in the launching Intent, the label is left exactly as the
					// layout defines it.
					if (extras != null) {
						String title = extras.getString("title");

						// A caller-supplied title wins over the computed count.
						if (title != null) {
							strResultCount.setText(title);
						}
						else {
							/*
							 * 指定されなかった場合は検索結果件数をセット
							 */
							strResultCount.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_resultCount)), getEndaiCount()));
						}
					}
				}

			}

			@Override
			public void onCancelled(String result) {

			}

		});

	    
	    // Base data URL from the stored settings; list.txt is appended to it below.
	    String url = SysSettei.getDataUrl(this);
	    String buildType = "release";
	    
	    // Only when buildType equals "dupdate" is the host replaced, keeping the path of the
	    // stored base URL.
	    if ("dupdate".equals(buildType)) {
	    	Uri uri = Uri.parse(url);
		    String path = uri.getPath();
		    url = "http://update-test.example" + path;
	    }
	    
	    // Appended without a separator, so the base URL must end in "/": ".../data/" becomes
	    // ".../data/list.txt".
	    url = url + "list.txt";
		
		// 検索実行
		mHttpTask.execute(url);
        
	}

	/**
	 * データ構造
	 *
	 */
	class CustomData {
		/**
		 * 1 marks a session header row, 2 a presentation row; getView, getEndaiCount and
		 * onListItemClick branch on these two values.
		 */
		private int rowType_;
		/**
		 * Session primary key for type 1 rows, presentation primary key for type 2 rows.
		 */
		private int recordId_;
		/**
		 * Always the session key, for both row types.
		 */
		private int sessionId_;

		private void setRowType(int rowType) {
			rowType_ = rowType;
		}

		private void setRecordId(int recordId) {
			recordId_ = recordId;
		}

		private void setSessionId(int sessionId) {
			sessionId_ = sessionId;
		}

		private int getRowType() {
			return rowType_;
		}

		private int getRecordId() {
			return recordId_;
		}

		private int getSessionId() {
			return sessionId_;
		}
	}

	/**
	 * アダプタークラス
	 */
	class CustomAdapter extends ArrayAdapter<CustomData> {
		private LayoutInflater layoutInflater_;

		/**
		 * Used both to join affiliation numbers in getView and to split them again in
		 * getDistinctShozokuNumbers.
		 */
		private final String COMMA = ",";
		/**
		 * Returned when there are no affiliation numbers, and used to skip empty elements after
		 * splitting.
		 */
		private final String NONE = "";

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param textViewResourceId
		 * @param objects
		 */
		private CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
			// リスト取得
			super(context, textViewResourceId, objects);
			// Kept so that each new row can be inflated from R.layout.endai_list_row without
			// looking up the service again.
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * ビュー作成処理
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built entirely from this item's type and record ID, with fresh queries on
			// every call.
			CustomData item = (CustomData) getItem(position);
			LinearLayout layout;

			// A recycled view still holds the children of the row it showed before; they are
			// removed so that the new content does not stack under the old.
			if (convertView == null) {
				// Inflated with no parent, so the row root comes back directly and is returned as
				// convertView.
				convertView = layoutInflater_.inflate(R.layout.endai_list_row, null);
				layout = (LinearLayout) convertView.findViewById(R.id.LinearLayoutEndaiListRow);
			}
			else {
				layout = (LinearLayout) convertView.findViewById(R.id.LinearLayoutEndaiListRow);
				layout.removeAllViews();
			}

			/*
			 * DB接続
			 */
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			// Each getView opens its own connection and closes it just before returning, so no
			// cursor or connection outlives a single row.
			SQLiteDatabase mDB = helper.getReadableDatabase();

			/*
			 * 会期行の場合
			 */
			if (item.getRowType() == 1) {
				// setSectionHeader also sets the header background, so the presentation background
				// below is applied only to type 2 rows.
				setSectionHeader(layout, mDB, item.getRecordId());
			}
			else {
				/*
				 * 各種背景を設定
				 */
				layout.setBackgroundResource(ResourceConverter.convertId(R.drawable.list_view_background));

				/*
				 * 演題の場合
				 */
				String sql = "SELECT endai_number, endai_name FROM trn_endai WHERE pk_trn_endai=?";
				// Exactly one row is expected for a primary key; the columns are read without
				// checking moveToNext.
				Cursor cursor = mDB.rawQuery(sql, new String[] { Integer.toString(item.getRecordId()) });
				cursor.moveToNext();

				/*
				 * レイヤ
				 */
				LinearLayout subLayout = new LinearLayout(getApplicationContext());
				subLayout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(subLayout);

				/*
				 * 番号
				 */
				TextView textView = new TextView(getApplicationContext());
				// Presentation number on the first line, with weight 1 so that the bookmark icon
				// added next sits at the right edge.
				textView.setText(cursor.getString(0));
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				subLayout.addView(textView);

				/*
				 * ブックマーク
				 */
				addBookmarkIcon(mDB, subLayout, item.getRecordId());

				/*
				 * 演題名
				 */
				String endaiName = cursor.getString(1);

				/*
				 * 演題名が存在する場合
				 */
				if (!endaiName.equals("")) {
					/*
					 * 発表アイコン
					 */
					subLayout = new LinearLayout(getApplicationContext());
					subLayout.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(subLayout);

					ImageView imageView = new ImageView(getApplicationContext());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.presen));
					imageView.setImageBitmap(bitmap);
					Common.adjustIcon(getApplicationContext(), imageView);
					subLayout.addView(imageView);

					/*
					 * 以下、サブレイヤ
					 */
					textView = new TextView(getApplicationContext());
					// The name passes through Common.toPlainText before display, the same as the
					// speaker and affiliation texts.
					textView.setText(Common.toPlainText(endaiName));
					textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView.setTextColor(Color.rgb(0, 0, 0));
					subLayout.addView(textView);
				}

				// Closed before the variable is reused for the speaker query.
				cursor.close();

				/*
				 * 演者のレイヤ
				 */
				subLayout = new LinearLayout(getApplicationContext());
				// This line is added to the row even if no speaker text ends up in it.
				subLayout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(subLayout);

				// 筆頭演者、または共同演者を表示する場合は全演者
				sql = "SELECT post, chosha_name, shozoku_list FROM trn_chosha " + "INNER JOIN trn_endai ON trn_chosha.fk_trn_endai=trn_endai.pk_trn_endai "
						+ "WHERE fk_trn_endai=? AND (trn_chosha.display_order = 1 OR trn_endai.kyodo_clear = 1) " + "ORDER BY display_order";
				// Returns only the first author, unless the presentation has kyodo_clear = 1, in
				// which case all co-authors are returned; all are in display_order.
				cursor = mDB.rawQuery(sql, new String[] { Integer.toString(item.getRecordId()) });
				// text gathers the speaker labels joined by "、", sp holds the separator, and sb
				// gathers every speaker's affiliation numbers for the IN clause below.
				String text = "";
				String sp = "";
				/**
				 * 連結した所属順番文字列
				 * null以外：要素あり
				 * null：要素なし 
				 */
				StringBuilder sb = null;
				String shozokuName = null;
				/*
				 * 演者一覧
				 */
				while (cursor.moveToNext()) {
					// One string per speaker, used both in the visible label and in the
					// affiliation number list.
					String shozokuList = cursor.getString(2);
					String plainText = Common.toDisplayName(cursor.getString(1));

					/*
					 * 役職が存在すれば
					 */
					if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {
						// A non-empty post is placed in front of the name with "）" between them.
						plainText = cursor.getString(0) + "）" + plainText;
					}

					/*
					 * 所属が存在すれば
					 */
					if (shozokuList != null && !shozokuList.equals("")) {
						// With sp "", name "A" and shozokuList "1,2" this yields "A:1,2"; a next
						// speaker "B" with "2" appends "、B:2".
						text += String.format("%s%s:%s", sp, Common.toPlainText(plainText), shozokuList);
						// sb stays null until a speaker with affiliations appears; for the example
						// above it grows from "1,2" to "1,2,2".
						if (sb == null) {
							sb = new StringBuilder(shozokuList);
						}
						else {
							sb.append(COMMA).append(shozokuList);
						}
					}
					else {
						text += String.format("%s%s", sp, Common.toPlainText(plainText));
					}

					// Every speaker after the first gets a "、" in front.
					sp = "、";
				}

				// "1,2,2" becomes "1,2"; with no affiliations at all, shozokuName is the empty
				// string.
				if (sb != null) {
					// 要素を分割してソートし、重複を削除した所属番号を取得する
					shozokuName = getDistinctShozokuNumbers(sb.toString());
				}
				else {
					// 要素の存在がなければ
					shozokuName = NONE;
				}

				cursor.close();

				/*
				 * ユーザー
				 */
				textView = new TextView(getApplicationContext());

				// The speaker line gets an icon and text only when the text is non-empty and is
				// not a lone ASCII or full-width hyphen.
				if (text != null && !"".equals(text) && !"-".equals(text) && !"－".equals(text)) {
					ImageView imageView = new ImageView(getApplicationContext());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.user));
					imageView.setImageBitmap(bitmap);
					Common.adjustIcon(getApplicationContext(), imageView);
					subLayout.addView(imageView);

					textView.setText(text);
					textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
					subLayout.addView(textView);
				}

				/*
				 * 所属一覧
				 */
				sql = String.format("SELECT display_order, shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai=? AND display_order IN (%s) ORDER BY display_order", shozokuName);
				// shozokuName goes straight into IN (...); for an empty string SQLite accepts "IN
				// ()", which matches no rows, so no affiliation line follows.
				cursor = mDB.rawQuery(sql, new String[] { Integer.toString(item.getRecordId()) });
				text = "";
				sp = "";

				while (cursor.moveToNext()) {
					// Each affiliation is shown as number:name, e.g. "1:X、2:Y", ordered by
					// display_order.
					text += String.format("%s%d:%s", sp, cursor.getInt(0), Common.toPlainText(cursor.getString(1)));
					sp = "、";
				}

				cursor.close();

				/*
				 * 所属が存在すれば
				 */
				if (!text.equals("")) {
					// The affiliation line is added only when at least one affiliation row was
					// found.
					subLayout = new LinearLayout(getApplicationContext());
					subLayout.setOrientation(LinearLayout.HORIZONTAL);
					layout.addView(subLayout);

					ImageView imageView = new ImageView(getApplicationContext());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.building));
					imageView.setImageBitmap(bitmap);
					Common.adjustIcon(getApplicationContext(), imageView);
					subLayout.addView(imageView);

					/*
					 * 以下、サブレイヤ
					 */
					textView = new TextView(getApplicationContext());
					textView.setText(text);
					textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
					subLayout.addView(textView);
				}
			}

			// Closes the connection opened for this row; every cursor above has already been
			// closed.
			mDB.close();
			// The same view object is returned whether it was inflated or recycled.
			return convertView;
		}

		/**
		 * 順番文字列から重複要素を削除して要素を抽出
		 * 
		 * @param numberString
		 * @return ソート済みで重複のないカンマ区切りの順番文字列
		 */
		private String getDistinctShozokuNumbers(String numberString) {
			/**
			 * 区切り後の文字リスト
			 */
			String[] orderArr;
			/**
			 * 直前に追加した要素
			 */
			String number = null;

			/**
			 * 連結した所属順番文字列
			 * null以外：要素あり
			 * null：要素なし 
			 */
			StringBuilder sb = null;
			// Null or empty input returns NONE before any split.
			if (numberString == null || numberString.length() == 0) {
				return NONE;
			}

			/*
			 * カンマで区切る
			 */
			orderArr = numberString.split(COMMA);
			/*
			 * 要素を順番にソート
			 */
			Arrays.sort(orderArr);

			// After Arrays.sort, equal strings are adjacent, so comparing each one with the last
			// kept string drops duplicates. The sort is by text, so "2,10,2" becomes "10,2". This
			// order does not matter to the IN clause, whose query orders by display_order. Empty
			// elements from ",," are skipped.
			for (String string : orderArr) {
				/*
				 * 要素は空でないかつ、最後の要素と異なる場合に
				 */
				if (!string.equals(NONE) && !string.equals(number)) {
					/*
					 * 最後の要素を保存
					 */
					number = string;
					/*
					 * 連結文字なしの場合
					 */
					if (sb == null) {
						sb = new StringBuilder(number);
					} else {
						sb.append(COMMA).append(number);
					}
				}
			}

			// The kept numbers joined by commas, e.g. "1,2,2" gives "1,2".
			return sb.toString();
		}
	}

	/**
	 * Created and started in onCreate, which also attaches the listener that loads the list.
	 */
	private HttpGetAsyncTask mHttpTask;


	/**
	 * 演題リスト取得タスク
	 */
	class HttpGetAsyncTask extends SimpleCommunicatingAsyncTask {
		/**
		 * The Activity is passed to the base task class unchanged.
		 */
		public HttpGetAsyncTask(Activity activity) {
			super(activity);
		}

		/**
		 * Same as above, with the cancellable flag also passed on.
		 */
		public HttpGetAsyncTask(Activity activity, boolean isCancellable) {
			super(activity, isCancellable);
		}

		/**
		 * バックグラウンド処理
		 */
		@Override
		protected String doInBackground(String... params) {
			// Every path returns a non-null string, so onPostExecute never gets null; "" stands
			// for no URL, an empty response or a failure.
			String ret = "";
			// Only the first argument is used; onCreate passes exactly one URL.
			String url = params[0];

			/*
			 * URLが存在しない場合
			 */
			if (url == null || url.length() == 0) {
				return ret;
			}

			try {
				// The body is returned as is; getSql later checks it against the digit, comma and
				// whitespace pattern before using it.
				ret = HttpUtils.getStringUsingGet(url);

				/*
				 * データがない場合は空文字
				 */
				if (ret == null || ret.length() == 0) {
					ret = "";
				}
			} catch (Exception e) {
				/*
				 * 取得失敗時は空文字で返す
				 */
				ret = "";
			}

			return ret;
		}
	}

	/**
	 * 選択されたリスト位置
	 */
	private int position_ = 0;
	/**
	 * Raw text of the downloaded list, set in onPostExecute and read only by getSql.
	 */
	private String mEndaiList;

	/**
	 * True until the first onResume, which comes straight after onCreate and has nothing to
	 * refresh.
	 */
	private boolean IsFirstCreate_ = true;

	/**
	 * ビューが表示状態になった時の処理
	 */
	@Override
	public void onResume() {
	    // The first resume only clears the flag; later resumes, e.g. after returning from a detail
	    // screen, redraw the rows.
	    if(IsFirstCreate_){
	        IsFirstCreate_ = false;
	    }else if (customAdapater_ != null) {
	        ListView listView = (ListView)findViewById(android.R.id.list);
	        // Redrawing re-runs getView, which re-queries bookmarks and other data that may have
	        // changed on another screen.
	        customAdapater_.notifyDataSetChanged();
	
	        /*
	         * 画面遷移時にTOPに戻らないように選択位置を復元
	         */
	        listView.setItemChecked(position_, true);
			// position_ is the row last clicked, so the list reopens at that row instead of the
			// top.
			listView.setSelection(position_);
		}
		// Called after the refresh, so the redraw happens before the base resume handling.
		super.onResume();
	}

	/**
	 * 画面が非表示になる時の処理
	 */
	@Override
    protected void onPause() {
		// No extra work on pause; only the base behaviour runs.
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
		// 空リスト
		TextView view = (TextView) findViewById(android.R.id.empty);
		// Clears the empty-list message before the list is torn down.
		view.setText("");
		
		if (objects_ != null) {
			// Cleared only when a download completed; before that objects_ is still null.
			objects_.clear();
		}
		ListView listView = (ListView)findViewById(android.R.id.list);
		// Detaching the adapter stops the ListView from calling getView during teardown.
		listView.setAdapter(null);
		
		if (customAdapater_ != null) {
			// The adapter is built over objects_, so this clear acts on the same list.
			customAdapater_.clear();
			customAdapater_ = null;
		}
		
		super.onDestroy();
	}

	/**
	 * リストから選択されたときの処理
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The base handling runs first, then the click is handled here.
		super.onListItemClick(l, v, position, id);

		/*
		 * リスト位置を保存
		 */
		position_ = position;

		/**
		 * 選択された行のIDと行種別
		 */
		String clickName_ = Integer.toString(objects_.get(position).getRecordId());
		// Rows of the other type bound the neighbour scan below.
		int clickType_ = objects_.get(position).getRowType();

		/**
		 * 選択された時の次の行
		 */
		int nextPosition_ = position + 1;
		/**
		 * 選択された時の前の行
		 */
		int froPosition = position - 1;

		// Collects the IDs of the unbroken run of rows of the clicked type. With rows [H1, E10,
		// E11, H2, E12], clicking E11 adds 10 on the way back, stops at H1, stops at H2 going
		// forward, then adds 11, giving [10, 11].
		List<Integer> endaiList = new ArrayList<Integer>();

		// 選択行から逆方向に走査
		while (froPosition >= 0) {

			/*
			 * 行種別が変われば終了
			 */
			if (clickType_ != objects_.get(froPosition).getRowType()) {
				// Stops at the first row of the other type, so only the clicked row's own run is
				// taken.
				break;
			}else {
				Integer sameSessionItem = objects_.get(froPosition).getRecordId();
				endaiList.add(sameSessionItem);
			}

			// 前の行に移動
			froPosition--;
		}

		// 選択行から順方向に走査
		// ポインタが末端に到達次第 break
		while (objects_.size() > nextPosition_) {
			/*
			 * 行種別が変われば終了
			 */
			if (clickType_ != objects_.get(nextPosition_).getRowType()) {
				// Same stop rule going forward; the loop condition also stops at the end of the
				// list.
				break;
			}else {
				Integer sameSessionItem = objects_.get(nextPosition_).getRecordId();
				endaiList.add(sameSessionItem);
			}

			// 次の行に移動
			nextPosition_++;
		}

		// 選択した行のIDを追加
		Integer selectedId = objects_.get(position).getRecordId();
		// The clicked ID is added last, so it appears once in the list.
		endaiList.add(selectedId);

		// Sorted ascending by number, so the list no longer reflects the scan order.
		Collections.sort(endaiList);

		// 検索情報を引継ぎ
		startSecondActivity(clickType_, clickName_, endaiList);
	}

	/**
	 * 検索数（ListView上には演題行と会期行が入っている）
	 * 
	 * @return 演題行の件数
	 */
	private int getEndaiCount() {
		// Counts only type 2 rows, so session headers are left out of the displayed result count.
		int count = 0;

		for (CustomData data : objects_) {
			if (data.getRowType() == 2) {
				count++;
			}
		}

		return count;
	}

	/**
	 * レイアウト画面を設定
	 */
	protected void setLayout() {
		// Must run before any findViewById in onCreate, including the empty view lookup.
		setContentView(R.layout.endai_list_view);
		// 左上アイコンのクリック処理を設定
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
	}

	/**
	 * 検索結果を会期行と演題行のリストとして読み込む
	 */
	protected void loadObjects() {

		/*
		 * 検索実行
		 */
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		// This connection is opened and closed within this method, separately from the one in
		// onCreate.
		SQLiteDatabase mDB = helper.getReadableDatabase();

		// getSql orders rows by session, so a header row is needed only where the session ID
		// changes.
		Cursor cursor = mDB.rawQuery(getSql(), null);

		// 会期IDはとりあえず0にしておく。
		int preSession = 0;
		// cursorを回している
		while (cursor.moveToNext()) {
			// 会期が変わった場合は会期行を追加
			if (cursor.getInt(0) != preSession) {
				CustomData data = new CustomData();
				// type 1
				data.setRowType(1);
				// session_id
				data.setRecordId(cursor.getInt(0));
				data.setSessionId(cursor.getInt(0));
				// preSession starts at 0, so the first result always gets a header as long as
				// session IDs are non-zero; rows (5,10),(5,11),(7,12) give H5, E10, E11, H7, E12.
				objects_.add(data);
			}
			// 演題行
			CustomData endaiData = new CustomData();
			// type 2
			endaiData.setRowType(2);
			// endai_id
			endaiData.setRecordId(cursor.getInt(1));
			endaiData.setSessionId(cursor.getInt(0));
			// Every result row becomes a presentation row, placed after its session header.
			objects_.add(endaiData);
			// 会期IDを更新
			preSession = cursor.getInt(0);
		}

		// All rows have been copied into objects_ before the cursor and connection are closed.
		cursor.close();

		/*
		 * DBを閉じる
		 */
		mDB.close();
	}


	/**
	 * SQLの取得
	 * 
	 * @return SQL 検索対象が会期IDと演題ID
	 */
	protected String getSql() {

		/*
		 * 検索条件読み込み
		 */
		String sqlKeisikiId = "";
		// Criteria default to empty strings, or null for the last two, so that without extras
		// every filter below is skipped.
		String sqlNitteiId = "";
		String sqlKaijoId = "";
		String sqlBunyaId = "";
		String sqlGakkaiId = "";
		String sqlEndaiNo = "";
		String sqlSessionName = "";
		String sqlEnjaName = "";
		String sqlEndaiName = "";
		String sqlShozokuName = "";
		String sqlShoroku = "";
		String sqlreadStatus = null;
		String sqlotherEvent = null;

		/*
		 * 演題検索画面から遷移してきていれば
		 */
		Bundle extras = getIntent().getExtras();

		// Without extras, only the downloaded ID list can narrow the query.
		if (extras != null) {
			// Bundle.getString yields null for a missing key; each filter below checks for null
			// before use.
			sqlKeisikiId = extras.getString("keisikiId");
			sqlNitteiId = extras.getString("nitteiId");
			sqlKaijoId = extras.getString("kaijoId");
			sqlBunyaId = extras.getString("bunyaId");
			sqlGakkaiId = extras.getString("gakkaiId");
			sqlreadStatus = extras.getString("readStatusId");
			sqlotherEvent = extras.getString("othersId");

			// String型の「%」や「’」をSQLiteの問い合わせで使用するためにエスケープ処理を行う
			sqlEndaiNo = Common.getEscapeSqlValueForLike(extras.getString("endaiNo"));
			sqlSessionName = Common.getEscapeSqlValueForLike(extras.getString("sessionName"));
			sqlEnjaName = Common.getEscapeSqlValueForLike(extras.getString("enjaName"));
			sqlEndaiName = Common.getEscapeSqlValueForLike(extras.getString("endaiName"));
			sqlShozokuName = Common.getEscapeSqlValueForLike(extras.getString("shozokuName"));
			sqlShoroku = Common.getEscapeSqlValueForLike(extras.getString("shoroku"));
		}

		/*
		 * sql作成
		 */
		String sql = "SELECT DISTINCT trn_endai.fk_trn_session, trn_endai.pk_trn_endai FROM trn_endai "

				+ "INNER JOIN trn_chosha ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai " + "INNER JOIN trn_session ON trn_endai.fk_trn_session = trn_session.pk_trn_session "
				+ "INNER JOIN trn_sikai ON trn_session.pk_trn_session = trn_sikai.fk_trn_session "
				+ "LEFT OUTER JOIN trn_chosha_shozoku ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai "
				+ "LEFT OUTER JOIN trn_sikai_shozoku ON trn_sikai_shozoku.fk_trn_session = trn_sikai.fk_trn_session "
				+ "LEFT OUTER JOIN trn_endai_read ON trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai "
				+ "LEFT OUTER JOIN trn_session_attribute ON trn_session.pk_trn_session=trn_session_attribute.fk_trn_session " + "WHERE 1";

		/*
		 * 形式が選択されていれば
		 */
		if (sqlKeisikiId != null && !sqlKeisikiId.equals("0")) {
			// "0" means no selection; other values go through toIdValue, which throws on
			// non-numeric text.
			sql += " AND fk_mst_keisiki=" + toIdValue(sqlKeisikiId);
		}

		/*
		 * 日程が指定されていれば
		 */
		if (sqlNitteiId != null && !sqlNitteiId.equals("0")) {
			// Rows with fk_mst_nittei 99 pass along with the chosen day.
			sql += " AND (fk_mst_nittei=" + toIdValue(sqlNitteiId) + String.format(" OR fk_mst_nittei=%s) ", Integer.toString(99));
		}

		/*
		 * 会場が指定されていれば
		 */
		if (sqlKaijoId != null && !sqlKaijoId.equals("0")) {
			sql += " AND fk_mst_kaijo=" + toIdValue(sqlKaijoId);
		}

		/*
		 * 分野が指定されていれば
		 */
		if (sqlBunyaId != null && !sqlBunyaId.equals("0")) {
			sql += " AND fk_mst_bunya=" + toIdValue(sqlBunyaId);
		}

		/*
		 * 学会種別が指定されていれば
		 */
		if (sqlGakkaiId != null && !sqlGakkaiId.equals("0")) {
			sql += " AND fk_mst_gakkai=" + toIdValue(sqlGakkaiId);
		}

		/*
		 * 演者名指定
		 */
		if (sqlEnjaName != null && !sqlEnjaName.equals("")) {
			/*
			 * フリガナ、司会者名も検索条件に含む
			 */
			sql += String.format(" AND (replace(replace(chosha_name, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_chosha.furigana, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_sikai.sikai_name, ' ', ''), '　', '') LIKE '%%%s%%' OR replace(replace(trn_sikai.furigana, ' ', ''), '　', '') LIKE '%%%s%%')", sqlEnjaName,
					sqlEnjaName, sqlEnjaName, sqlEnjaName);
		}

		/*
		 * 演題番号
		 */
		if (sqlEndaiNo != null && !sqlEndaiNo.equals("")) {
			// Substring match: "12" matches any endai_number that contains 12.
			sql += " AND (endai_number LIKE '%" + sqlEndaiNo + "%')";
		}

		/*
		 * 会期名指定
		 */
		if (sqlSessionName != null && !sqlSessionName.equals("")) {
			// 共催者名でも絞り込む
			sql += " AND (session_name LIKE '%" + sqlSessionName + "%' OR kyosaisha_name LIKE '%" + sqlSessionName + "%')";
		}

		/*
		 * 演題名指定
		 */
		if (sqlEndaiName != null && !sqlEndaiName.equals("")) {
			// Substring match on the presentation name.
			sql += " AND endai_name LIKE '%" + sqlEndaiName + "%'";
		}

		/*
		 * 所属指定
		 */
		if (sqlShozokuName != null && !sqlShozokuName.equals("")) {
			// Matches either a speaker affiliation or a chair affiliation, through the two LEFT
			// OUTER JOINs.
			sql += " AND (trn_chosha_shozoku.shozoku_name LIKE '%" + sqlShozokuName + "%' OR trn_sikai_shozoku.shozoku_name LIKE '%" + sqlShozokuName + "%')";
		}

		/*
		 * 抄録
		 */
		if (sqlShoroku != null && !sqlShoroku.equals("")) {
			// Substring match on shoroku.
			sql += " AND shoroku LIKE '%" + sqlShoroku + "%'";
		}

		/*
		 * 未読既読ステータスの条件
		 */
		if (sqlreadStatus != null && !sqlreadStatus.equals("")) {
			// A non-numeric status throws NumberFormatException here.
			switch (Integer.parseInt(sqlreadStatus)) {
			/*
			 * 未読の場合は、データに登録されていない場合も未読として扱う
			 */
			case 0:
				// Status 0 also matches presentations that have no trn_endai_read row at all.
				sql += " AND (trn_endai_read.status=" + sqlreadStatus + " OR NOT EXISTS(SELECT * FROM trn_endai_read WHERE trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai))";
				break;
			case 1:
			case 2:
			case 3:
				// Statuses 1 to 3 need a matching row in trn_endai_read.
				sql += " AND trn_endai_read.status=" + sqlreadStatus;
				break;
			default:
				// Any other value adds no status condition.
				break;
			}
		}

		if (sqlotherEvent != null && !sqlotherEvent.equals("0")) {
			// "0" means no selection, as with the other ID filters.
			sql += " AND fk_mst_session_attribute_name=" + toIdValue(sqlotherEvent);
		}
		// サーバーから取得した演題IDで絞り込む（数字と区切り以外を含む場合は取得失敗と同様に扱う）
		if (mEndaiList != null && !"".equals(mEndaiList) && mEndaiList.matches("[0-9,\\s]+")) {
			if (ResourceConverter.LANGUAGE_MODE == 1) {
				// With a list such as "10, 11" this adds "AND pk_trn_endai IN (10, 11)".
				sql += " AND pk_trn_endai IN (" + mEndaiList + ")";
			} else {
				sql += " AND pk_trn_endai IN (" + mEndaiList + ")";
			}
		}
		/*
		 * ソート
		 */
		sql += " ORDER BY trn_endai.fk_trn_session, trn_endai.pk_trn_endai";
		// loadObjects relies on this ordering to group rows under one header per session.
		return sql;
	}

	/**
	 * ID文字列を数値としてSQL用の文字列に変換
	 *
	 * @param id
	 * @return 数値文字列
	 */
	private static String toIdValue(String id) {
		// Trims and normalises through long parsing, so " 007 " becomes "7"; non-numeric text
		// throws NumberFormatException.
		return Long.toString(Long.parseLong(id.trim()));
	}


	/**
	 *  詳細画面に飛ばす メソッド
	 * @param clickType_
	 * @param clickName_
	 * @param endaiList
	 */
	protected void startSecondActivity(int clickType_, String clickName_, List<Integer> endaiList) {
		/*
		 * 会期名の場合
		 */
		if (clickType_ == 1) {
			/*
			 * 会期情報画面
			 */
			Intent intent = new Intent(this, SessionInfoActivity.class);
			/*
			 * 会期IDをセット
			 */
			intent.putExtra("text", clickName_);

			/*
			 * 画面遷移
			 */
			startActivity(intent);
		}
		/*
		 * 演題名の場合
		 */
		else {
			/*
			 * パスワードチェック含む
			 */
			PasswordChecker pChecker = new PasswordChecker(this, clickName_, endaiList.toString());
			// The checker gets the clicked presentation ID and the neighbour list as text, e.g.
			// "[10, 11]".
			pChecker.showPasswordCheckDialog();
		}
	}

	/**
	 * アクティビティの再起動
	 */
	@Override
	public void onRestart() {
		// Returning to a stopped screen redraws the rows through updateListView.
		super.onRestart();

		/*
		 * リストを更新
		 */
		updateListView();
	}

	/**
	 * Safe to call before the download completes; it does nothing until the adapter exists.
	 */
	protected void updateListView() {
		if (customAdapater_ != null) {
			// Forces getView to run again for the visible rows, so changes made elsewhere show up.
			customAdapater_.notifyDataSetChanged();
		}
	}

	/**
	 * ブックマークされている演題にブックマークアイコンを追加
	 * 
	 * @param db
	 * @param layout
	 * @param endaiId
	 */
	protected void addBookmarkIcon(SQLiteDatabase db, LinearLayout layout, int endaiId) {

		/*
		 * ブックマークされている場合
		 */
		if (Bookmark.isEndaiBookmarked(endaiId, db)) {
			// The icon is added only when Bookmark.isEndaiBookmarked reports the presentation as
			// bookmarked.
			Context context = getApplicationContext();
			ImageView bookmarkImageView = new ImageView(context);
			bookmarkImageView.setImageResource(R.drawable.bookmark);
			bookmarkImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// ブックマークアイコンのサイズを調整
			Common.adjustBookMarkIcon(context, this, bookmarkImageView);

			// Appended after the weighted number text, so it lands at the right end of the first
			// line.
			layout.addView(bookmarkImageView);
		}
	}

	/**
	 * 会期見出しにアラートボタンを追加する（この画面では何もしない）
	 * @param sessionId
	 * @param layout : アイコン等を追加する際のレイアウト
	 * @param db
	 */
	protected void addAlertButton(int sessionId, LinearLayout layout, SQLiteDatabase db) {

	}

	/**
	 * 会期見出しの背景を設定
	 *
	 * @param layout
	 */
	protected void setSectionHeaderBackground(LinearLayout layout) {
		// Kept as a separate protected method so that subclasses can give headers a different
		// background.
		layout.setBackgroundResource(ResourceConverter.convertId(R.drawable.detail_search_result_color));
	}

	/**
	 * 会期見出し
	 * 
	 * @param layout
	 * @param db
	 * @param sessionId
	 */
	@SuppressWarnings("deprecation")
	private void setSectionHeader(LinearLayout layout, SQLiteDatabase db, int sessionId) {

		LinearLayout subLayout;
		ImageView imageView;
		Bitmap bitmap;
		TextView textView;

		// The background is set first; all header content is added on top of it.
		setSectionHeaderBackground(layout);

		/*
		 * sql
		 */
		String sql = "SELECT mst_keisiki.keisiki_name, trn_session.session_name, mst_kaijo.kaijo_name, mst_nittei.kaisaibi, trn_session.start_time, trn_session.end_time, trn_session.kyosaisha_name, mst_nittei.kaisaibi_naibu " + "FROM trn_session "
				+ "INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki " + "INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei "
				+ "INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo " + "WHERE pk_trn_session=?";
		// Inner joins with three master tables mean a session missing any of them returns no row.
		Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(sessionId) });
		// Exactly one row is expected for the session key; columns are read without checking.
		cursor.moveToNext();

		/*
		 * 開催中会期のみon going
		 */
		if (Common.isNowOn(cursor.getString(7), cursor.getString(4), cursor.getString(5))) {
			// The ongoing badge is shown only when Common.isNowOn accepts the session date and its
			// start and end times.
			imageView = new ImageView(getApplicationContext());
			imageView.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
			subLayout = new LinearLayout(getApplicationContext());
			subLayout.setOrientation(LinearLayout.HORIZONTAL);
			subLayout.setGravity(Gravity.LEFT);
			subLayout.addView(imageView);
			layout.addView(subLayout);
		}

		/*
		 * 形式
		 */
		textView = new TextView(getApplicationContext());
		// Session format name, shown as the first text line of the header.
		textView.setText(cursor.getString(0));
		textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
		layout.addView(textView);

		/*
		 * 会期名（共催者を含む）
		 */
		subLayout = new LinearLayout(getApplicationContext());
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(subLayout);
		imageView = new ImageView(getApplicationContext());
		bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.session));
		imageView.setImageBitmap(bitmap);
		Common.adjustIcon(getApplicationContext(), imageView);
		subLayout.addView(imageView);

		textView = new TextView(getApplicationContext());
		// The session name is combined with kyosaisha_name, then passed through toPlainText.
		textView.setText(Common.toPlainText(Common.toSessionNameWithKyosai(getResources(), cursor.getString(1), cursor.getString(6))));
		textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView.setTextColor(Color.rgb(0, 0, 0));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		subLayout.addView(textView);

		/*
		 * 会場
		 */
		subLayout = new LinearLayout(getApplicationContext());
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(subLayout);
		imageView = new ImageView(getApplicationContext());
		bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.kaijou));
		imageView.setImageBitmap(bitmap);
		Common.adjustIcon(getApplicationContext(), imageView);
		subLayout.addView(imageView);

		textView = new TextView(getApplicationContext());
		textView.setText(cursor.getString(2));
		textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
		subLayout.addView(textView);

		/*
		 * 日程、時間
		 */
		subLayout = new LinearLayout(getApplicationContext());
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(subLayout);
		imageView = new ImageView(getApplicationContext());
		bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.time));
		imageView.setImageBitmap(bitmap);
		Common.adjustIcon(getApplicationContext(), imageView);
		subLayout.addView(imageView);

		textView = new TextView(getApplicationContext());
		// Shown as "date start - end" from kaisaibi and the two time columns.
		textView.setText(String.format("%s %s - %s", cursor.getString(3), cursor.getString(4), cursor.getString(5)));
		textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
		subLayout.addView(textView);

		/*
		 * 座長・司会者
		 */
		subLayout = new LinearLayout(getApplicationContext());
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(subLayout);
		imageView = new ImageView(getApplicationContext());
		bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.zacho));
		imageView.setImageBitmap(bitmap);
		Common.adjustIcon(getApplicationContext(), imageView);
		subLayout.addView(imageView);

		textView = new TextView(getApplicationContext());
		// 会期の司会者を取得する
		textView.setText(Common.getSikaishaList(db, sessionId));
		textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
		subLayout.addView(textView);

		// Closed only after the chair line, since all columns of this cursor have been read by
		// then.
		cursor.close();

		/*
		 * 司会者所属
		 */
		if (Common.hasShozoku(db, sessionId)) {
			// Queried only when Common.hasShozoku reports that the session has chair affiliations.
			sql = "SELECT display_order, shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? ORDER BY display_order";
			cursor = db.rawQuery(sql, new String[] { Integer.toString(sessionId) });
			String text = "";
			String sp = "";

			while (cursor.moveToNext()) {
				// Each chair affiliation is shown as number:name, joined by "、".
				text += String.format("%s%d:%s", sp, cursor.getInt(0), Common.toPlainText(cursor.getString(1)));
				sp = "、";
			}

			cursor.close();

			if (!text.equals("")) {
				// The chair affiliation line is added only when the query returned rows.
				subLayout = new LinearLayout(getApplicationContext());
				subLayout.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(subLayout);
				imageView = new ImageView(getApplicationContext());
				bitmap = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.building_chair));
				imageView.setImageBitmap(bitmap);
				Common.adjustIcon(getApplicationContext(), imageView);
				subLayout.addView(imageView);

				textView = new TextView(getApplicationContext());
				textView.setText(text);
				textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
				subLayout.addView(textView);
			}
		}

		/**
		 * 会期に関する追加要素を設定する処理
		 */
		addAlertButton(sessionId, layout, db);


	}

	/**
	 * 詳細検索による演題リストの件数を求める。
	 *
	 */
	private int getEndaiCountBySql() {
		// Stays 0 if the query fails or returns no row.
		int result = 0;

		// SQLの生成
		// 演題取得用のSQLをそのまま件数取得に使う。
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) FROM (");
		// Wrapping getSql as a subquery counts exactly the rows that loadObjects would receive,
		// header rows excluded.
		sql.append(getSql()).append(")");

		// DB接続を生成
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = null;

		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// indexはCOUNT(*)のみなので常に0
			cursor = db.rawQuery(sql.toString(), null);
			// COUNT(*) always returns a single row, read from column 0.
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
				// Any value at or below 0 is returned as 0.
				if (result <= 0) {
					result = 0;
				}
			}
		} catch (Exception e) {
			// 例外時はその時点の件数を返す
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (helper != null) {
				// Closing the helper in finally also runs when the query throws.
				helper.close();
			}
		}

		return result;
	}
}
