/*
 * Shows a chart image in a WebView, loaded from a local image file or from a remote base URL
 * stored in the sys_settei table. createSessionIntent builds an intent carrying the type and image
 * file name; onCreate uses the type to choose the URL source (the leaflet URL from SysSettei for
 * sessions, otherwise the chart_url column of the row with key 3) and then adds the file name. An
 * empty URL means a local file; a remote URL with no active network shows a full-screen message in
 * place of the WebView.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 図表画像をWebViewで表示するためのActivity
 */
public class ZuhyoActivity extends Activity {
	/**
	 * The "type" value that selects the session leaflet URL; any other value reads chart_url
	 * instead.
	 */
	public static int TYPE_SESSION = 1;

	private static final String INTENT_KEY_TYPE = "type";

	/**
	 * Returns false when there is no active network, otherwise that network's connected state.
	 */
	private boolean isConnected(Context context){
		boolean ret_val = false;
		//インターネット接続チェック
		ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getActiveNetworkInfo() != null){
			ret_val = cm.getActiveNetworkInfo().isConnected();
		}
		return ret_val;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//言語種別の変換
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		setContentView(R.layout.my_abstract_view);
		setHeader();

		Bundle bundle = getIntent().getExtras();
		// Without extras only the header is shown.
		if(bundle != null){
			String chartUrl = null;

			//DB接続開始
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = helper.getReadableDatabase();

			//タイプの取得
			int type = bundle.getInt(INTENT_KEY_TYPE);

			if(type == TYPE_SESSION)//セッション表
			{
				chartUrl =
					SysSettei.getSysSettei(db, SysSettei.TYPE_LEAFLET_URL);
			}
			else//その他の表
			{
				// Reads chart_url from the sys_settei row whose key is 3.
				Cursor cur = db.query("sys_settei", new String[]{"chart_url"},
						"pk_sys_settei" + "=3", null, null, null, null);
				cur.moveToNext();
				chartUrl = cur.getString(0);
				cur.close();
			}

			//DB接続終了
			db.close();

			//クラウド画像の場合、インターネット接続を促す。
			if(!chartUrl.equals("") && !isConnected(getApplicationContext()))
			{
				// Only a remote URL needs the network; local images are shown even offline.
				showNoConnection();
			}
			else
			{
				WebView wv = (WebView)findViewById(R.id.webview);
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				wv.getSettings().setLoadWithOverviewMode(true);
				wv.getSettings().setUseWideViewPort(true);

				//コンテンツ表示
				if(chartUrl.equals(""))
				{
					wv.loadUrl(String.format("file://%s/%s", MyResources.getImgPath(this).getPath(), bundle.getString("imgFileName")));
				}
				else
				{
					//クラウド画像の場合、キャッシュをクリアする。
					wv.clearCache(true);
					// The URL is plain concatenation, so the stored base must already end with its
					// separator: a base ending in "/charts/" plus "a.png" gives
					// ".../charts/a.png".
					wv.loadUrl(chartUrl + bundle.getString("imgFileName"));
				}
			}
		}
	}

	/**
	 * 引数を基に生成したIntentを返します。
	 * @param context コンテキスト
	 * @param imgFileName 画像ファイル名(代表四分類名)
	 * @return 画像表示Activity用Intent
	 */
	public static Intent createSessionIntent(Context context, String imgFileName)
	{
		// Returns null when the context is null or the file name is null or empty, so callers must
		// check before starting it.
		Intent intent = null;

		if(context != null && imgFileName != null && imgFileName.length() != 0)
		{
			intent = new Intent(context, ZuhyoActivity.class);
			intent.putExtra(INTENT_KEY_TYPE, TYPE_SESSION);
			intent.putExtra("imgFileName", imgFileName);
		}

		return intent;
	}

	private void setHeader(){
		//ヘッダ左
		ImageView headerleftImg = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, headerleftImg);

		//ヘッダタイトル
		int imageTitleID = ResourceConverter.convertId(R.string.ja_image);
		TextView headertitleTxt = (TextView)findViewById(R.id.headertitle);
		headertitleTxt.setText(imageTitleID);

		//ヘッダ右
		View headerRightImg = (View)findViewById(R.id.headerrighticon);
		headerRightImg.setVisibility(View.INVISIBLE);
	}

	private void showNoConnection()
	{
		//対象の画像ビューを非表示に
		findViewById(R.id.webview).setVisibility(View.GONE);

		// The message view is inflated and added only once; later calls find it by id and just
		// make it visible.
		View messageTV = findViewById(R.id.fullscreeMessage);
		if(messageTV == null)
		{
			//接続先にインターネットが必要のメッセージ表示
			messageTV = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
			int messageResId = ResourceConverter.convertId(R.string.ja_needInternet);
			((TextView)messageTV).setText(messageResId);
			// The view is inflated with no parent, so its layout parameters are set here to fill
			// the top layout.
			messageTV.setLayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout topLayout = (LinearLayout)findViewById(R.id.topLayout);
			topLayout.addView(messageTV);
		}
		messageTV.setVisibility(View.VISIBLE);
	}
}
