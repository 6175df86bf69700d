/*
 * Shows one floor map in a WebView above a list of sessions. onCreate reads the three Intent
 * extras into fields, then opens the database once to set the header, locate the pin and build the
 * list rows, and closes it. It calls showMap last, because showMap relies on zumenId_, pinX_ and
 * pinY_ already being set. Missing extras read as 0, which means the whole map, no hall or every
 * day. The static getZumenNo lets other screens find which map shows a given hall.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.adapter.KaisaiSessionAdapter;
import jp.co.prineza.myschedule.dbaccess.Kaijo;
import jp.co.prineza.myschedule.dto.KaisaiSessionListItemDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 会場図面画面
 * Intentの「zumenId」の図面（img/place_{zumenId}_ja.png、0は会場全体図 place_all_ja.png）を表示し、
 * 図面の会場をタップすると会場のセッション一覧・別の図面・展示会場へ進む。
 * 「pkMstKaijo」があればその会場にピンを立て、その会場のセッションを図面の下に並べる
 * （ない時は図面に載っている会場のセッション）。「pkMstNittei」があればその日のセッションだけにする。
 */
public class KaijoKaisaiSessionImageActivity extends Activity {

	/**
	 * 0 selects the whole-site map; the value is also the zumen_no used to filter sessions when no
	 * hall is given.
	 */
	private int zumenId_ = 0;
	/**
	 * 0, the value read when the extra is absent, means no hall, so there is no pin and the title
	 * is the generic hall list title.
	 */
	private int pkMstKaijo_ = 0;
	private int pkMstNittei_ = 0;

	/** 初期表示倍率（%） */
	private int initialScale_ = 100;
	/** ピンの位置（図面の座標）、ピンなしは-1 */
	private int pinX_ = -1;
	/**
	 * Both stay -1 unless onCreate finds the hall's rectangle on this map; onPageFinished checks
	 * only pinX_ before drawing.
	 */
	private int pinY_ = -1;

	private List<KaisaiSessionListItemDto> objects_;
	private KaisaiSessionAdapter customAdapater_;

	/**
	 * 会場が載っている図面番号を取得する
	 *
	 * @param context コンテキスト
	 * @param pkMstKaijo 会場ID
	 * @return 会場が載っている図面（1〜99）のうち一番小さい番号、ない時は-1
	 */
	public static int getZumenNo(Context context, int pkMstKaijo) {
		int zumenNo = -1;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// MIN over no matching rows still returns one row holding NULL, so the isNull check, not
		// moveToFirst alone, decides whether -1 is kept.
		Cursor c = db.rawQuery("SELECT MIN(zumen_no) FROM mst_kaijo_zahyo WHERE fk_mst_kaijo=? AND zumen_no BETWEEN 1 AND 99",
				new String[]{Integer.toString(pkMstKaijo)});
		if (c.moveToFirst() && !c.isNull(0)) {
			zumenNo = c.getInt(0);
		}
		c.close();
		db.close();
		return zumenNo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaijo_kaisai_session_image_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an absent extra keeps the "none" meaning
		// described above.
		zumenId_ = extras.getInt("zumenId");
		pkMstKaijo_ = extras.getInt("pkMstKaijo");
		pkMstNittei_ = extras.getInt("pkMstNittei");

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// ヘッダ（会場の指定がある時は会場名）
		String title = getString(ResourceConverter.convertId(R.string.ja_kaijoList));
		if (pkMstKaijo_ > 0) {
			title = Common.toPlainText(Kaijo.getKaijoName(db, pkMstKaijo_));
		}
		setHeader(title);

		// ピンの位置は図面上の会場の範囲の中央
		if (pkMstKaijo_ > 0 && zumenId_ > 0) {
			Cursor c = db.rawQuery("SELECT x1, y1, x2, y2 FROM mst_kaijo_zahyo WHERE zumen_no=? AND fk_mst_kaijo=?",
					new String[]{Integer.toString(zumenId_), Integer.toString(pkMstKaijo_)});
			if (c.moveToFirst()) {
				// The center of the hall's rectangle in image pixels; for example, x1 100 and x2
				// 300 give 200.
				pinX_ = (c.getInt(0) + c.getInt(2)) / 2;
				pinY_ = (c.getInt(1) + c.getInt(3)) / 2;
			}
			c.close();
		}

		// セッション一覧（日程ごとの見出し行の後にその日のセッション行）
		objects_ = new ArrayList<KaisaiSessionListItemDto>();
		List<String> args = new ArrayList<String>();
		String sql = "SELECT pk_trn_session, session_name, start_time, end_time, kyosaisha_name, mst_nittei.kaisaibi, fk_mst_nittei"
				+ " FROM vw_session INNER JOIN mst_nittei ON vw_session.fk_mst_nittei = mst_nittei.pk_mst_nittei";
		// Values are appended to args in the same order as their placeholders, so the hall or map
		// condition must come before the day condition.
		if (pkMstKaijo_ > 0) {
			sql += " WHERE fk_mst_kaijo=?";
			args.add(Integer.toString(pkMstKaijo_));
		} else {
			sql += " WHERE fk_mst_kaijo IN (SELECT fk_mst_kaijo FROM mst_kaijo_zahyo WHERE zumen_no=?)";
			args.add(Integer.toString(zumenId_));
		}
		if (pkMstNittei_ > 0) {
			sql += " AND fk_mst_nittei=?";
			args.add(Integer.toString(pkMstNittei_));
		}
		// Sorting by day first keeps each day's sessions together, which the header loop below
		// depends on.
		sql += " ORDER BY mst_nittei.kaisaibi_sort, fk_mst_nittei, start_time, end_time, pk_trn_session";
		Cursor c = db.rawQuery(sql, args.toArray(new String[args.size()]));
		// -1 matches no day id, so the first row always gets a header; another header row (id 0,
		// holding the date text) is added each time fk_mst_nittei changes.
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

		ListView listView = (ListView) findViewById(R.id.kaijoSessionList);
		TextView emptyMsg = (TextView) findViewById(R.id.kaijoSessionEmpty);
		emptyMsg.setText(ResourceConverter.convertId(R.string.ja_noSessionList));
		listView.setEmptyView(emptyMsg);
		customAdapater_ = new KaisaiSessionAdapter(this, objects_, false);
		listView.setAdapter(customAdapater_);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 見出し行は押せないので、ここに来るのはセッション行のみ
				Intent intent = new Intent(KaijoKaisaiSessionImageActivity.this, SessionInfoActivity.class);
				// position indexes objects_ directly; this matches because the adapter was built
				// on the same list. The session id is passed as a string extra.
				intent.putExtra("text", Integer.toString(objects_.get(position).getSessionId()));
				startActivity(intent);
			}
		});

		showMap();
	}

	@Override
	public void onRestart() {
		// Only the rows already in objects_ are redrawn; the session query is not run again.
		super.onRestart();
		// セッション詳細から戻ったときにブックマーク表示を更新する
		customAdapater_.notifyDataSetChanged();
	}

	/**
	 * 図面の表示
	 */
	private void showMap() {
		// Map 0 uses the whole-site file name, and other maps insert their number, so 3 gives
		// place_3_ja.png; the name goes through ResourceConverter.convertFile before it is
		// resolved under the image directory.
		String fileName = (zumenId_ == 0) ? "place_all_ja.png" : String.format("place_%d_ja.png", zumenId_);
		File file = new File(MyResources.getImgPath(this), ResourceConverter.convertFile(fileName));

		// 画像の幅から、画面の幅に合わせる表示率を計算
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the image size is read and no bitmap is allocated;
		// outWidth feeds the scale below.
		BitmapFactory.decodeFile(file.getPath(), options);
		// The zoom percent that fits the image width to the screen; for example, a 1080 px screen
		// and a 2160 px image give 50.
		initialScale_ = Common.getDisplayWidth(this) * 100 / options.outWidth;

		// ピンの表示（TenjiHallActivityと同じ）
		String html = "<html><head>" +
				"<script type='text/javascript'>" +
				"var pin;" +
				"var writePin = function(x, y, scale) {" +
				"if (pin != null) { hidePin(); }" +
				"pin = document.createElement('img');" +
				"pin.src = 'pin.png';" +
				"pin.style.width = 14 / (scale / 100);" +
				"pin.style.height = 23 / (scale / 100);" +
				"pin.style.position = 'absolute';" +
				"pin.style.left = x - (7 / (scale / 100));" +
				"pin.style.top = - 23 / (scale / 100);" +
				"pin.distans = y - (23 / (scale / 100)) - (-23 / (scale / 100)) + 'px';" +
				"pin = document.body.appendChild(pin);" +
				"};" +
				"var dropPin = function() {" +
				"pin.style.webkitTransitionDuration = '500ms';" +
				"pin.style.webkitTransform = 'translate(0px, ' + pin.distans + ')'; " +
				"};" +
				"var hidePin = function() {" +
				"pin.style.display = 'none';" +
				"};" +
				"</script>" +
				"</head><body style='margin:0px;'>" +
				"<img src='%s' />" +
				"</body></html>";
		// The only %s is the img src, which is filled with a file URL. In the script every pin
		// size is divided by scale/100, so the pin keeps a 14x23 look on screen; at 50 it is drawn
		// 28x46. The pin starts 23/(scale/100) above the page and distans works out to exactly y,
		// so after dropPin's 500 ms translate its tip lands on the pin point, with the left offset
		// centering it on x.
		html = String.format(html, String.format("file://%s", file.getPath()));

		// 全体図（0）のタップは図面へ進む
		TouchableWebView webView = new TouchableWebView(this, zumenId_, zumenId_ == 0);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript is needed for the writePin and dropPin calls made after the page loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setInitialScale(initialScale_);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (pinX_ >= 0) {
					// The same initialScale_ that setInitialScale uses is passed in, so the pin's
					// size compensation matches the starting zoom.
					view.loadUrl(String.format("javascript:writePin(%d, %d, %d)", pinX_, pinY_, initialScale_));
					view.loadUrl("javascript:dropPin();");
				}
			}
		});
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The trailing slash on the base URL lets the relative pin.png resolve inside the image
		// directory.
		webView.loadDataWithBaseURL("file://" + MyResources.getImgPath(this).getPath() + "/",
				html, "text/html", "UTF-8", "about:blank");

		((LinearLayout) findViewById(R.id.kaijo_map)).addView(webView);
	}

	private void setHeader(String title) {
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, leftBtn);
		((TextView) findViewById(R.id.headertitle)).setText(title);
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}
}
