/*
 * Shows a bundled HTML page, named in the launching Intent, in a WebView that is created in code,
 * after filling the page's placeholders. The placeholders are {INTERNET_MESSAGE}, {RENKEI},
 * {SOCIETY_TITLE}, {WEBRENKEIURL} and FONTSIZE, and the access_01 to access_04 links are rewritten
 * to call a JavaScript bridge. Link taps are routed by scheme in shouldOverrideUrlLoading: local
 * PDFs and images go to viewers, remote PDFs to a download task, map URLs to a maps app, other web
 * URLs to a browser, and mailto and tel to system apps. Font size changes reach the page through
 * the FontCallbackInterface callback, which injects JavaScript.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.asynctask.PdfDownloadShowAsyncTask;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class WebViewActivity extends Activity implements FontCallbackInterface {
	/**
	 * These keys are written by createIntent and read back in onCreate, and linkTo writes only
	 * title and file.
	 */
	private static final String INTENT_TITLE = "title";
	private static final String INTENT_FILE = "file";

	/** helpモードで使用する定数 */
	public static final int MODE_HELP = 1;
	/**
	 * getInt returns 0 when the mode extra is absent, as with pages opened through linkTo, so
	 * those pages never get the help-mode button.
	 */
	private static final String INTENT_MODE = "mode";
	/** 連携捜索マイスケジュールのみではtrue連携サイトをApp内でつなげる */
	private static final boolean IS_RELATE_WEB = true;

	/** WebView */
	private WebView webView_;
	/** フォントサイズ変更用 */
	private FontUtil FontUtil_ = null;
	/** Helpモード */
	private int mMode;

	/**
	 * この画面を起動するIntentを生成する。
	 *
	 * @param context
	 * @param title
	 * @param file
	 * @param mode
	 *            , 0, MODE_HELP
	 * @return
	 */
	public static Intent createIntent(Context context,
			String title, String file, int mode) {
		// The mode is stored before the strings, but order does not matter because each value is
		// read back by its key.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(INTENT_MODE, mode);
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_FILE, file);

		return intent;
	}

	/**
	 * onCreate
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, including those inside
		// FontUtil's constructor and setHeader.
		setContentView( R.layout.general_info );

		// Sets the language before any getString or convertId call, so the injected messages and
		// title come out in the chosen language.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		/**
		 * フォントサイズ変更用
		 * onResume時に呼ばれる
		 */
		FontUtil_ = new FontUtil(this, (ImageView) findViewById(R.id.small),
				(ImageView) findViewById(R.id.large));

		// These stay empty when the Intent has no extras, and mMode then keeps its default of 0.
		String screenTitle = "";
		String filename = "";
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			screenTitle = (String)extras.getString( INTENT_TITLE );
			filename = (String)extras.getString( INTENT_FILE );
			mMode = extras.getInt(INTENT_MODE);
		}
		// setHeader reads mMode, so it must run after the extras are read above.
		setHeader( screenTitle );

		String html = FileUtils.readFromHtmlDir( this, filename );

		/* インターネット無し */
		if ( !Common.isConnected( this ) ) {
			// When offline, the placeholder becomes a bordered 100px box holding the
			// map-needs-internet message; when online it is removed entirely.
			html = html.replace(
				"{INTERNET_MESSAGE}",
				"<div style='width:100%;height:100px;border:solid 1px #999999;text-align:center;padding-top:80px;'>"
						+ getString(ResourceConverter.convertId(R.string.ja_mapNeedInternet)) + "</div>");
		} else {
			html = html.replace("{INTERNET_MESSAGE}", "");
		}

		/* 連携サイト以外は非連携：slideMenu非表示 */
		if (ResourceConverter.convertFile("myschedule_ja.html").equals(filename)) {
			if (IS_RELATE_WEB) {
				html = html.replace( "{RENKEI}", "box" );
			} else {
				html = html.replace( "{RENKEI}", "none" );
			}
		}

		/**
		 * 複数学会の場合はアプリ名、それ以外は最初の学会名
		 */
		String societyName = "";
		// With several entries in Gakkai the app name is used, otherwise the first name. A null
		// result is turned into an empty string so replace gets no null.
		if ( Gakkai.isMultiGakkai( this ) ) {
			societyName = getString( R.string.icon_name );
		} else {
			societyName = Gakkai.getFirstGakkaiName( this );
		}
		if ( societyName == null ) {
			societyName = "";
		}
		html = html.replace( "{SOCIETY_TITLE}", societyName );
		// getMyScheduleServerUrl gives an empty string when nothing can be derived, and the null
		// check covers that path as well.
		String url = getMyScheduleServerUrl();
		if ( url == null ) {
			url = "";
		}
		html = html.replace( "{WEBRENKEIURL}", url );
		// The pattern is a regular expression, so its dots match any character. The added onclick
		// calls linkTo through the bridge registered below, and return false stops the WebView
		// from following the href itself.
		html = html.replaceAll(
			"href=\"access_01.html\"",
			"href=\"access_01.html\" onclick=\"Android.linkTo('access_01.html','会場');return false;\"" );
		html = html.replaceAll(
			"href=\"access_02.html\"",
			"href=\"access_02.html\" onclick=\"Android.linkTo('access_02.html','会場');return false;\"" );
		html = html.replaceAll(
			"href=\"access_03.html\"",
			"href=\"access_03.html\" onclick=\"Android.linkTo('access_03.html','会場');return false;\"" );
		html = html.replaceAll(
			"href=\"access_04.html\"",
			"href=\"access_04.html\" onclick=\"Android.linkTo('access_04.html','会場');return false;\"" );

		// フォントサイズセット
		// 初回はセットされないので
		if (0 == MyFontSize.getFontSize(getApplicationContext())) {

			// When the stored font size is 0, it is read once from the font_size column of the
			// sys_settei row with pk_sys_settei=3 and saved. Later opens then skip the database.
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase mDB = helper.getReadableDatabase();
			Cursor cursor = mDB.query(
					"sys_settei",
					new String[] { "font_size" }, "pk_sys_settei=3",
					null, null, null, null);

			cursor.moveToNext();
			MyFontSize.saveFontSize(getApplicationContext(),cursor.getInt(0));

			cursor.close();
			mDB.close();
		}
		// Every FONTSIZE token is replaced, for example with "16" when the saved size is 16.
		html = html.replaceAll( "FONTSIZE", Integer.toString( (int) MyFontSize.getFontSize( this ) ) );

		LinearLayout linearLayout = (LinearLayout) findViewById( R.id.LinearLayout02 );
		// The view is added to LinearLayout02 only after loading, near the end of onCreate.
		webView_ = new WebView(this);
		webView_.setVerticalScrollbarOverlay(true);
		webView_.getSettings().setJavaScriptEnabled(true);
		// The name "Android" must match the Android.linkTo calls inserted above.
		webView_.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		// Inside the anonymous client, this would mean the WebViewClient, so the activity is
		// captured here for the download task.
		final WebViewActivity activity = this;
		webView_.setWebViewClient(new WebViewClient() {
			// Returning true means the WebView does not load the URL itself, and returning false
			// lets it navigate. A scheme-less link to "plan.png" goes to showImage and returns
			// true.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// URLからファイル名の取得・パースチェック
				boolean canHandle = true;
				Uri uri = Uri.parse(url);
				String filename = uri.getLastPathSegment();
				// スキーム判別
				String scheme = uri.getScheme();
				// A URL without a scheme is taken as a file inside the app and checked by its last
				// path segment.
				if (scheme == null|| scheme.length() == 0) {	/* スキームなしは端末内のファイルと判別 */
					canHandle = showLocalFiles(filename);
				} else if (scheme.equals("http") || scheme.equals("https")) {
					 // Remote PDFs are handed to the download task with the URL, and the WebView
					 // stays on the current page.
					 if (FileUtils.isPdf(filename)) {
								PdfDownloadShowAsyncTask mDownloadTask;
								mDownloadTask = new PdfDownloadShowAsyncTask(activity);
								mDownloadTask.execute(url);
								return canHandle;
					 } else if (url.contains("maps.google.com")) {
						 showGoogleMap(url);
						 return canHandle;
					 } else {
						// canHandle stays true even if no browser resolves, so the tap then does
						// nothing.
						showBrowser(url);
					}
				} else if (scheme.equals("mailto")) {
					// The result of startMailApp is not used, so canHandle stays true whether or
					// not a mail app opened.
					startMailApp(uri);
				} else if (scheme.equals("tel")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					// Any other scheme also goes through the local-file check. Files other than
					// PDFs and images return false and load in the WebView.
					canHandle = showLocalFiles(filename);
				}

				return canHandle;
			}});

		// The base URL lets relative image paths in the HTML resolve, and about:blank is recorded
		// as the history URL.
		String baseUrl = FileUtils.getBaseUrlImg( this );
		webView_.loadDataWithBaseURL( baseUrl, html, "text/html", "UTF-8",
				"about:blank" );
		linearLayout.addView( webView_ );

	}

	/**
	 * 再開時にフォントサイズを反映する
	 */
	@Override
	public void onResume() {
		super.onResume();
		// FontUtil_ is created in onCreate, which always runs before onResume, so it is not null
		// here.
		FontUtil_.setFontSize( 0 );
	}

	/**
	 * フォントサイズ変更時にWebViewの文字サイズ変更を行う。
	 */
	@Override
	public void doToModifyFont() {
		// The callback can arrive before onCreate has created the WebView, so a null view is
		// skipped.
		if ( webView_ == null )return;
		// With a saved size of 14 this loads "javascript:document.body.style.fontSize=14 + 'px';",
		// which changes the live page without reloading it.
		String jscript = String.format(
						"javascript:document.body.style.fontSize=%s + 'px';",
						Integer.toString( MyFontSize.getFontSize( getApplicationContext() ) ) );
		webView_.loadUrl( jscript );
	}

	/**
	 * 端末内のファイルを表示する
	 * PDFと画像のみ表示
	 * @param filename
	 * @return true：PDF,画像の場合　false：それ以外
	 */
	private boolean showLocalFiles(String filename) {
		// Returns true only for PDF and image names. The caller uses false to let the WebView load
		// the link normally.
		boolean isShow = true;
		if (FileUtils.isPdf(filename)) {
			showPdf(filename);
		} else if (FileUtils.isImageFile(filename)) {
			showImage(filename);
		} else {
			isShow = false;
		}
		return isShow;
	}

	/**
	 * pdfを表示する。
	 * @param filename ファイル名
	 */
	private void showPdf( String filename ) {
		// A dialog is shown both when no Intent could be built and when no installed app can
		// handle it.
		Intent intent = UiUtils.createIntentInternalPdfView(this,filename);

		if ( intent != null && intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Common.showDialog(
					WebViewActivity.this,
					getString(ResourceConverter.convertId(R.string.ja_confirmApplicationTitle)),
					getString(ResourceConverter.convertId(R.string.ja_noInstallPdfApplication)));
		}
	}

	/**
	 * 画像を表示する。
	 * @param imgFileName ファイル名
	 */
	private void showImage( String imgFileName ) {
		// The image is opened in ZuhyoActivity, which receives the file name under the
		// "imgFileName" extra.
		Intent intent = new Intent(WebViewActivity.this, ZuhyoActivity.class);
		intent.putExtra("imgFileName", imgFileName);
		startActivity(intent);
	}

	/**
	 * ブラウザアプリに遷移する。
	 * @param url
	 */
	private void showBrowser( String url ) {
		// The Intent is addressed explicitly to the first activity that handles text/html views.
		// If none is found, nothing is started.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		PackageManager pMgr = getPackageManager();
		intent.setDataAndType(Uri.parse(url), "text/html");
		List<ResolveInfo> activitieList = pMgr.queryIntentActivities(intent, 0);
		if (activitieList != null && activitieList.size() > 0) {
			intent.setClassName(activitieList.get(0).activityInfo.packageName, activitieList.get(0).activityInfo.name);
			startActivity(intent);
		}
	}

	/**
	 * GoogleMapアプリに遷移する。
	 * @param url
	 */
	private void showGoogleMap( String url ) {
		// Only the first match whose activity name contains "com.google.android.maps" is launched.
		// If there is no such match, nothing happens.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		PackageManager pMgr = getPackageManager();
		intent.setData(Uri.parse(url));
		List<ResolveInfo> activitieList = pMgr.queryIntentActivities(intent, 0);
		if (activitieList != null && activitieList.size() > 0) {
			for (int i = 0; i < activitieList.size(); i++) {
				if (activitieList.get(i).activityInfo.name.indexOf("com.google.android.maps") != -1) {
					intent.setClassName(activitieList.get(i).activityInfo.packageName, activitieList.get(i).activityInfo.name);
					startActivity(intent);
					break;
				}
			}
		}
	}

	/**
	 * メールアプリ起動
	 * @param uri
	 * @return true：成功
	 */
	private boolean startMailApp( Uri uri ) {
		// ACTION_SENDTO with the mailto URI opens a compose screen. The method returns false when
		// no app resolves it.
		boolean ret = true;
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(uri);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * JavaScriptInterface 内部クラス
	 * JavaScriptから呼ばれるメソッドを使用する。
	 */
	class JavaScriptInterface {
		Context context_;
		JavaScriptInterface( Context context ) {
			context_ = context;
		}
		/**
		 * リンク押下処理
		 * @param filename ファイル名
		 * @param title 画面タイトル
		 */
		public void linkTo( String filename, String title ) {
			// A new WebViewActivity is stacked for the linked file without a mode extra, so its
			// header's right icon is hidden.
			Intent intent = new Intent( WebViewActivity.this, WebViewActivity.class );
			intent.putExtra( INTENT_TITLE, title );
    		intent.putExtra( INTENT_FILE, filename );
    		startActivity(intent);
		}
	}

	/**
	 * マイスケ連携URLを取得する
	 *
	 * @return ＵＲＬ
	 */
	private String getMyScheduleServerUrl() {
		// Keeps the post URL up to and just past its first path segment. If the host ends at index
		// 7 and the first segment is ab, idx is 8 and the cut is at 8+2+2=12, which keeps the
		// slash after ab.
		String postUrl = SysSettei.getPostUrl( this );

		// URLを/で分割してサーバアドレスを取得する
		String schedulerUrl = "";
		// A null or empty post URL gives an empty string.
		if ( postUrl != null && !"".equals( postUrl ) ) {
			Uri uri = Uri.parse( postUrl );
			List<String> segments = uri.getPathSegments();
			// A URL with no path has no segment to cut at, so an empty string is returned.
			if ( segments == null || segments.isEmpty() ) {
				return schedulerUrl;
			}
			String serverAddress = segments.get( 0 );
			if ( serverAddress == null || "".equals( serverAddress ) ) {
				return schedulerUrl;
			}
			// indexOf searches for "/" plus the first segment, starting after the "//" before the host.
			int idx = postUrl.indexOf( "/" + serverAddress, postUrl.indexOf( "//" ) + 2 );
			// If the segment text is not found after the host, the result stays empty. Math.min
			// keeps the cut inside the string when nothing follows the segment.
			if ( idx != -1 ) {
				schedulerUrl = postUrl.substring( 0, Math.min( idx + serverAddress.length() + 2, postUrl.length() ) );
			}
		}
		return schedulerUrl;
	}

	/**
	 * setHeader
	 *
	 * @param screen_title
	 */
	private void setHeader( String screen_title ) {

		// MyResources.setHomeIconClick wires the left header icon.
		ImageView imgView = (ImageView) findViewById( R.id.headerlefticon );
		MyResources.setHomeIconClick( this, imgView );

		final TextView title = (TextView) findViewById( R.id.headertitle );
		title.setText( screen_title );
		imgView = (ImageView) findViewById( R.id.headerrighticon );
		/* helpモードの場合は次へボタンを設定 */
		if (mMode == MODE_HELP) {
			// In help mode the right icon becomes a next button that opens IntroductionActivity
			// with argument 2.
			imgView.setImageResource(R.drawable.btn_next_selector);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = IntroductionActivity.createIntent(WebViewActivity.this, 2);
					startActivity(intent);
				}
			});
		} else {	/* それ以外の場合は非表示にする */
			// INVISIBLE rather than GONE keeps the icon's space, so the title's position does not
			// shift.
			imgView.setVisibility(View.INVISIBLE);
		}
	}

}
