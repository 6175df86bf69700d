/*
 * Shows a venue overview map image in a touch-aware web view above a list of venue names, and
 * opens venue floor-map screens from either the list or a venue-selection dialog. onCreate fixes
 * portrait orientation and wires the header, whose right icon opens the dialog through
 * showKaijoList. It then loads the image through a small HTML wrapper, sizes it to the screen
 * width and fills the list from a string array. List taps go through startSecondActivity, which
 * maps the row position to a drawing id. Dialog choices instead look up a drawing number for the
 * chosen venue id.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class KaijoListActivity extends Activity {
	private AlertDialog kaijoDialog_ = null;
	private ArrayAdapter<String> kaijoAdapter_ = null;

	/** 会場リスト */
	private List<Kaijo> kaijoList_ = null;
	
	/**
	 * ピクセル密度抽出
	 * 
	 * @param scale ピクセル
	 * @return ピクセル
	 */
	private int scale(int scale) {
		// Converts a dp value to pixels rounded to nearest, e.g. 50 at density 1.5 gives
		// 50*1.5+0.5 = 75.5, truncated to 75.
		float factor = getResources().getDisplayMetrics().density;
		return (int) (scale * factor + 0.5f);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//画面を縦向きに固定する
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kaijo_listview);
		
		// ヘッダ関連の設定
		setHeader(this);
		
		// The web view is added to this container only after its content and initial scale are
		// set.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.kaijo_map);
		TouchableWebView webView = new TouchableWebView(this, 0, true);
		//画面タッチの制御
		webView.setOnTouchListener(new View.OnTouchListener() {
			// Holds the previous touch event's action and time across onTouch calls, so a tap can
			// be compared with the event before it.
			private int action_ = 0;
			private long time_ = 0;	//	動作時の時間

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A detected double tap is consumed so the web view never sees it, and it is not
				// recorded, so the earlier UP stays stored.
				if (isDoubleTap(event.getAction(), event.getEventTime())) {
					return true;
				} else {
					// 再判定用に直前に実行されたアクションの種類と時間を保持する
					action_ = event.getAction();
					time_ = event.getEventTime();
					return false;
				}
			}
			
			/**
			 * ダブルタップ判定
			 * @param action 動作内容
			 * @param time 動作時の時間
			 * @return true - ダブルタップ判定、false - ダブルタップ判定でない
			 */
			private boolean isDoubleTap(int action, long time) {
				// 状態遷移が以下の場合をダブルタップ判定とする
				// 画面上のいずれかの位置を指が押下
				// タップした箇所から指が離される
				if (action == MotionEvent.ACTION_DOWN
						&& action_ == MotionEvent.ACTION_UP) {
					// 指の離し、押下の時間が400ミリ秒以内のとき
					// ダブルタップと判定する
					if (time_ + 400 > time) {
						// Example: an UP at 1000 ms then a DOWN at 1300 gives 1400 > 1300, so it
						// is a double tap; a DOWN at 1400 is not.
						return true;
					}
				}
				return false;
			}
		});
		webView.setKaijoList(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(false);
		File file = new File(MyResources.getImgPath(this), ResourceConverter.convertFile("place_all_ja.png"));
		
		// The viewport meta and zero body margin let the image span the device width; the base URL
		// is the image directory with a trailing slash.
		webView.loadDataWithBaseURL("file://" + MyResources.getImgPath(this).getPath() + "/",
				String.format("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body style='margin:0px;'><img src=\"file://%s\" /></body></html>", file.getPath()), "text/html", "UTF-8", "about:blank");
		
		// Bounds-only decoding fills outWidth without loading pixels; that width sets the initial
		// scale, e.g. a 720 px display and a 1440 px image give 720*100/1440 = 50 percent.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(file.getPath(),options);
		} catch (OutOfMemoryError e) {
			// Retries once after a collection request; a second OutOfMemoryError is not caught.
			System.gc();
			BitmapFactory.decodeFile(file.getPath(),options);
		}
		
		//初期状態で縦画面に合わせて地図を表示するため、画面サイズに応じた表示率を計算
		webView.setInitialScale((Common.getDisplayWidth(this)*100)/options.outWidth);
		
		ll.addView(webView);
		
		// Each row gets the user's font size, black text, the list background and a fixed 50 dp
		// height.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
            //背景色など設定
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);

				view.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				view.setTextColor(Color.BLACK);
				view.setBackgroundResource(ResourceConverter.convertId(R.drawable.list_view_background));
				view.setHeight(scale(50));
				view.setMinimumHeight(scale(50));
				
				return view;
			}
		};
		//会場名を追加
		String[] strings = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_kaijoNames));
		// Names are added in array order, so each row position is the index that
		// startSecondActivity maps to a screen.
		for (String s : strings) {
			adapter.add(s);
		}

		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startSecondActivity(position);
			}
		});
	}
	
	/**
	 * 表示アクティビティの実行
	 * 
	 * @param position リスト位置 
	 */
	private void startSecondActivity(int position) {
		Intent intent = null;
		// Positions 0 to 4 become drawing ids 1 to 5 (position 2 gives 3), 5 becomes 99, 6 opens
		// the exhibition hall screen, and any other position starts nothing.
		if (position >= 0 && position < 5) {
			intent = new Intent(this, KaijoKaisaiSessionImageActivity.class);
			intent.putExtra("zumenId", position+1);
		}
		else if (position == 5) {
			intent = new Intent(this, KaijoKaisaiSessionImageActivity.class);
			intent.putExtra("zumenId", 99);
		}
		else if (position == 6) {
			intent = TenjiHallActivity.createIntent(this, true);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * 会場選択ダイアログの表示
	 */
	private void showKaijoList() {
		/* 会場リストの作成 */
		kaijoList_ = new ArrayList<Kaijo>();
		// Filled in step with kaijoList_, so a dialog index selects the matching venue in
		// kaijoList_.
		List<String> kaijoNameList = new ArrayList<String>();

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			String sql = null;
			int pkMstKaijo = 0;
			String kaijoName = null;

			db = helper.getReadableDatabase();
			// Selects distinct venue ids that have a non-empty map file and at least one
			// coordinate row with drawing number 1 to 99, ordered by id.
			sql  = "SELECT DISTINCT mk.pk_mst_kaijo ";
			sql += "FROM mst_kaijo_zahyo AS mkz ";
			sql += "INNER JOIN mst_kaijo AS mk ON mkz.fk_mst_kaijo = mk.pk_mst_kaijo ";
			sql += "WHERE mk.map_file!='' AND mk.map_file IS NOT NULL AND mkz.zumen_no BETWEEN 1 AND 99 ";
			sql += "ORDER BY mk.pk_mst_kaijo";
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				pkMstKaijo = c.getInt(0);
				// Venues whose name lookup is empty are skipped in both lists, keeping the two
				// lists aligned.
				kaijoName = jp.co.prineza.myschedule.dbaccess.Kaijo.getKaijoName(db, pkMstKaijo);
				if (StringUtils.isEmpty(kaijoName) == false) {
					// The drawing number is stored as 0 here; the real one is looked up when a
					// venue is chosen.
					kaijoList_.add(new Kaijo(pkMstKaijo, 0));
					kaijoNameList.add(kaijoName);
				}
			}

		} finally {
			// Cursor and helper are closed even if the query throws; the helper is closed only
			// when a database was opened.
			if (c != null) {
				c.close();
			}
			if (db != null) {
				helper.close();
			}
		}

		// With no qualifying venue, no dialog is shown.
		if (kaijoList_.isEmpty() == false) {
			kaijoAdapter_ = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item122, kaijoNameList);
			AlertDialog.Builder builder = new AlertDialog.Builder(KaijoListActivity.this);
			builder.setTitle(getString(ResourceConverter.convertId(R.string.ja_prompt_kaijo)));
			// Item 0 starts checked; tapping any item dismisses the dialog before opening the map.
			builder.setSingleChoiceItems(kaijoAdapter_, 0, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// kaijoDialog_ is assigned before show(), so it is set by the time an item can
					// be tapped.
					kaijoDialog_.dismiss();
					Intent intent = new Intent(KaijoListActivity.this, KaijoKaisaiSessionImageActivity.class);
					int pkMstKaijo = kaijoList_.get(which).getPkMstKaijo();
					int zumenNo = KaijoKaisaiSessionImageActivity.getZumenNo(getApplicationContext(), pkMstKaijo);
					// A drawing number of 0 or less opens nothing.
					if (zumenNo > 0) {
						intent.putExtra("pkMstKaijo", pkMstKaijo);
						intent.putExtra("zumenId", zumenNo);
						startActivity(intent);
					}
				}
			});
			kaijoDialog_ = builder.create();
			kaijoDialog_.show();
		}
	}

	
	
	/**
	 * 会場マップヘッダ設定
	 */
	private void setHeader(Activity activity) {
		//home btn
		ImageView l = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(activity, l);
		//title
		int rstr = ResourceConverter.convertId(R.string.ja_kaijoList);
		TextView headerTxt = (TextView) findViewById(R.id.headertitle);
		headerTxt.setText(rstr);
		//会場マップ検索ボタン
		ImageView selectKaijo = (ImageView) findViewById(R.id.headerrighticon);
		// The search icon is wired only when the layout provides it.
		if (selectKaijo != null) {
			selectKaijo.setImageResource(R.drawable.map_search_selector);
			selectKaijo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showKaijoList();
				}
			});
		}
	}
	
	/**
	 * Kaijoクラス（会場マップ情報）
	 */
	private class Kaijo {
		/** 会場ID */
		private int pkMstKaijo_ = 0;
		/** 図面No. */
		private int zumenNo_ = 0;
		
		/**
		 * インスタンス生成
		 */
		private Kaijo(int pkMstKaijo, int zumenNo) {
			pkMstKaijo_ = pkMstKaijo;
			zumenNo_ = zumenNo;
		}
		
		
		/**
		 * 会場IDの取得
		 * @return 会場ID
		 */
		private int getPkMstKaijo() {
			return pkMstKaijo_;
		}
		
		/**
		 * 図面No.の取得
		 * @return 図面No.
		 */
		private int getZumenNo() {
			return zumenNo_;
		}
	}
}
