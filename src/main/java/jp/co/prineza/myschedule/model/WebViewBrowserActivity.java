/*
 * Loads a remote URL, given as the Intent data, in the layout's WebView, with zoom, JavaScript and
 * full-screen video handled by FullScreenWebChromeClient. Load errors are saved in onReceivedError
 * and shown after onPageFinished as a local error page with scrolling turned off. Whether the
 * vertical scrollbar is enabled then tells the reload button whether a normal page or the error
 * page is showing. Links to remote PDFs start a download task, tel and mailto open apps, and every
 * other link loads in place and is remembered in ReloadUrl_. The back key first leaves full-screen
 * and then walks history, skipping blank and repeated entries.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.PdfDownloadShowAsyncTask;
import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * ブラウザ使用ＷｅｂＶｉｅｗ画面
 */
public class WebViewBrowserActivity extends Activity {

	/**
	 * The title travels as an extra, while the URL travels as the Intent data.
	 */
	private static final String INTENT_KEY_TITLE = "title";

	/**
	 * Taken from the layout lazily by setInitialWebView, on the first showContents or showError
	 * call.
	 */
	private WebView WebView_ = null;
	/**
	 * Holds the last URL the WebView was asked to load, first from the Intent and then from each
	 * link it loads itself. The reload button reuses it when the error page is showing.
	 */
	private String ReloadUrl_ = null;
	/**
	 * Set only when a PDF download starts, so that onDestroy can cancel it.
	 */
	private PdfDownloadShowAsyncTask DownloadTask_ = null;
	/* エラー対処後に画面更新されるので再度エラーメッセージ表示されないように保持 */
	private String ReceivedErrorMessage_ = null;
	/**
	 * Created in setInitialWebView and released in onDestroy.
	 */
	private FullScreenWebChromeClient mFSWebChromeClient = null;

	/**
	 * WebViewClient
	 */
	private WebViewClient WebViewClient_ = new WebViewClient() {

		/**
		 * ページ読み込み開始
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			/* プログレスダイアログ出す */
			View rootView = findViewById(R.id.progressBar);
			// The progress bar also appears when a link loads in place, not only on the first
			// load.
			rootView.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * ページ読み込みエラー
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The message is only stored here and shown in onPageFinished. When offline, the
			// WebView's description is replaced with the localized no-network text.
			ReceivedErrorMessage_ = description;
			if (!Common.isConnected(getApplicationContext())) {
				/* ネットワーク接続がありません */
				int resId = ResourceConverter.convertId(R.string.ja_noConnectNetwork);
				ReceivedErrorMessage_ = getString(resId);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * ページ読み込み完了
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			/* プログレスダイアログ消す */
			View rootView = findViewById(R.id.progressBar);
			// showError loads a page of its own, which runs this method again. Clearing the
			// message stops that second pass from loading the error page once more.
			rootView.setVisibility(View.GONE);
			/* ページのエラーがある場合はここで処理 */
			if (ReceivedErrorMessage_ != null) {
				showError(ReceivedErrorMessage_);
				ReceivedErrorMessage_ = null;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A return of true keeps the WebView on its page, and false lets it load the URL.
			boolean canHandle = true;
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();

			// Only http and https links whose last segment is a PDF are intercepted here. Other
			// web links fall through to the branch at the end.
			if (scheme.equals("http") || scheme.equals("https")) {

				// URLからファイル名の取得・パースチェック
				String filename = uri.getLastPathSegment();

				// http・https均一処理はPDFのみが対象
				if (filename != null) {
					if (FileUtils.isPdf(filename)) {
						// PDFダウンロード・表示起動
						showPdf(url);
						return canHandle;
					}
				}

			}

			// Phone and mail links open apps while the WebView stays on the current page.
			if (scheme.equals("tel")) {
				startTelApp( uri );
			} else if (scheme.equals("mailto")) {
				startMailApp( uri );
			} else {
				// The URL is remembered for the reload button before the WebView loads it.
				ReloadUrl_ = url;
				canHandle = false;
			}

			return canHandle;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.web_view_browser_view );

		ResourceConverter.setLanguageFromPreferences(this);

		// インテントからURL取得
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// Without data the URL is empty, so showBody shows no progress bar but still loads the
		// empty string.
		ReloadUrl_ = (uri != null ? uri.toString() : "");
		// インテントから画面タイトル取得
		String screenTitle = null;
		Bundle extras = intent.getExtras();
		if ( extras != null ) {
			screenTitle = extras.getString(INTENT_KEY_TITLE);
			if ( screenTitle == null ) {
				screenTitle = "";
			}
		}

		// The header is set before the body, and the body may load an error page at once.
		setHeader( screenTitle );
		// 画面表示処理
		showBody();
	}

	/**
	 * 再開：WebViewを再開
	 */
	@Override
	protected void onResume() {
		// Forwards lifecycle events so the WebView pauses and resumes its own work.
		if ( WebView_ != null ) {
			WebView_.onResume();
		}
		super.onResume();
	}

	/**
	 * 一時停止：WebViewを一時停止し、フルスクリーン表示を解除
	 */
	@Override
	protected void onPause() {
		if ( WebView_ != null ) {
			WebView_.onPause();
		}
		if (null != mFSWebChromeClient){
			// Leaves full-screen video when the activity goes to the background.
			mFSWebChromeClient.onHideCustomView();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the chrome client first, then blanks the WebView before destroying it. The
		// field is nulled so later callbacks skip it, and any PDF download is cancelled with
		// cancellAll.
		super.onDestroy();
		if (null != mFSWebChromeClient){
			mFSWebChromeClient.onDestroy();
			mFSWebChromeClient = null;
		}
		/* WebView のクリア処理 */
		clearWebView();
		if (null != WebView_) {
			WebView_.destroy();
		}
		WebView_ = null;

		if ( DownloadTask_ != null ) {
			DownloadTask_.cancellAll();
		}

	}

	/**
	 * backキーおして言った時の処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// バックボタン押下時はフルスクリーン解除、またはWebViewの履歴を戻る
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& ((mFSWebChromeClient != null && mFSWebChromeClient
						.onBackPressed()) || (WebView_ != null && goBackWebView()))) {
			// The back key is consumed when it leaves full-screen or steps back in history.
			// Otherwise the default handling runs.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * この画面を起動するIntentを生成する
	 */
	public static Intent createIntent(Context context, String url, String title) {
		// Returns null when the context or URL is null, and a null title becomes an empty string.
		Intent intent = null;
		if ( context != null && url != null ) {
			intent = new Intent(context, WebViewBrowserActivity.class);
			Uri uri = Uri.parse( url );
			intent.setData( uri );
			intent.putExtra( INTENT_KEY_TITLE, ( title != null ? title : "" ) );
		}
		return intent;
	}

	/**
	 * showBody
	 */
	private void showBody() {
		/* ネットワーク接続状態なら通信可能な場合のみ表示 */
		if ( Common.isConnected(this) ) {
			// Shows the progress bar at once only when there is a URL to load.
			if ( ReloadUrl_ != null && ReloadUrl_.length() != 0 ) {
				// プログレスダイアログ出す
				View rootView = findViewById( R.id.progressBar );
				rootView.setVisibility( View.VISIBLE );
			}
			showContents(ReloadUrl_);
		} else {
			// When offline, no load is tried and the error page is shown directly.
			showNoConnection();
		}
	}

	/**
	 * URLの内容を表示する
	 */
	private void showContents( String url ) {
		if ( WebView_ == null ) {
			setInitialWebView();
		}
		// Turns scrolling back on and removes the drag blocker that showError set, so the reload
		// button sees a normal page again.
		WebView_.setVerticalScrollBarEnabled(true);
		WebView_.setOnTouchListener(null);
		WebView_.loadUrl(url);
	}

	/**
	 * 初期表示
	 */
	private void setInitialWebView() {
		// The WebView is taken from the layout, so it is never null after this call.
		WebView_ = (WebView) findViewById( R.id.webview );
		WebSettings settings = WebView_.getSettings();
		/* すでにpinch-to-zoomだけ対応 */
		settings.setBuiltInZoomControls( true );
		/* その他の設定 */
		settings.setJavaScriptEnabled( true );
		settings.setLoadWithOverviewMode( true );
		settings.setUseWideViewPort( true );

		// 必要ないかもしれないが位置情報の直接使用を許可する
		settings.setGeolocationEnabled( true );

		WebView_.setVerticalScrollbarOverlay( true );
		// clearCache(true) also clears disk files, so each session starts without cached content.
		WebView_.clearCache( true );
		
		WebView_.setWebViewClient( WebViewClient_ );
		
		View vVideoLayout = (View)findViewById( R.id.videoLayout );
		// Entering or leaving full-screen video calls toggleFullScreen to hide or show the header
		// and status bar.
		mFSWebChromeClient = new FullScreenWebChromeClient( WebView_ , (ViewGroup)vVideoLayout) {
			@Override
			protected void onHideFullScreen() {
				toggleFullScreen(false);
			}
			
			@Override
			protected void onShowFullScreen() {
				toggleFullScreen(true);
			}
		};
		WebView_.setWebChromeClient( mFSWebChromeClient );		
	}
	
	/**
	 * フルスクリーンモードの切り替え処理
	 * @param bOn
	 */
	private void toggleFullScreen(final boolean bOn) {
		
		// The status bar is toggled only on API 16 and above, where setSystemUiVisibility with
		// these flags exists.
		final View vHeaderLayout = (View)findViewById( R.id.headerLayout );
		if(null != vHeaderLayout){
			vHeaderLayout.setVisibility( (bOn) ? View.GONE : View.VISIBLE);

			if (Build.VERSION.SDK_INT >= 16) {
				getWindow().getDecorView().setSystemUiVisibility( bOn ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE );			
			}
		}
		
	}

	/**
	 * WebViewの履歴を戻る
	 * @return true 戻った：前のページが最後の履歴URLと同じではない。
	 */
	private boolean goBackWebView() {
		// With history [A, B, about:blank, B] at index 3, step -1 is blank and step -2 equals B,
		// so both are skipped and it goes back 3 to A. It returns false when every earlier entry
		// is skipped.
		boolean blGoBack = false;

		WebBackForwardList histry = WebView_.copyBackForwardList();
		/* 現在のURLを取得 */
		int toIdx = -1;
		int nowIdx = histry.getCurrentIndex();

		/* 履歴が無い場合は戻らない */
		if (nowIdx < 0) {
			return blGoBack;
		}

		String nowUrl = histry.getItemAtIndex(nowIdx).getUrl();
		while (WebView_.canGoBackOrForward(toIdx)) {
			/* 過去の方向でページを取得 */
			String prevUrl = histry.getItemAtIndex(histry.getCurrentIndex()+toIdx).getUrl();

			/* 空白ページや現在と同じURLは飛ばす */
			if (prevUrl.equals("about:blank") || (prevUrl.equals(nowUrl))) {
				toIdx -= 1;
			} else {
				String testUrl = histry.getItemAtIndex(histry.getCurrentIndex()+toIdx).getUrl();
				nowUrl = testUrl;
				// Leaving through history may leave the error page, so scrolling and touch are
				// restored as in showContents.
				WebView_.setVerticalScrollBarEnabled( true );
				WebView_.setOnTouchListener( null );
				WebView_.goBackOrForward(toIdx);
				blGoBack = true;
				break;
			}
		}

		return blGoBack;
	}

	/**
	 * エラーは個々別々なのでエラーメッセージ表示
	 */
	private void showError( String errorMessage ) {
		// Creates the WebView if needed, since this can run before any URL has loaded, for example
		// when offline at start.
		if ( WebView_ == null ) {
			setInitialWebView();
		}
		// A disabled scrollbar marks the error page for the reload button, and consuming
		// ACTION_MOVE stops the page from being dragged.
		WebView_.setVerticalScrollBarEnabled( false );
		WebView_.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		// The message replaces {MESSAGE} in the bundled template, which is loaded with a null
		// history URL.
		String html = FileUtils.readFromHtmlDir(this, "webview_text.html");
		html = html.replace("{MESSAGE}", errorMessage);
		String baseUrl = FileUtils.getBaseUrlImg(this);
		WebView_.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}

	/**
	 * ネットワークに接続出来ない場合
	 */
	private void showNoConnection() {
		/* ネットワーク接続がありません */
		int errorMessage = ResourceConverter.convertId(R.string.ja_noConnectNetwork);
		// Shows the same no-network text that onReceivedError uses when offline.
		this.showError(getString(errorMessage));
	}

	/**
	 * WebViewをクリアする
	 */
	private void clearWebView() {
		if ( WebView_ != null ) {
			// On API 18 and above the page is blanked by loading about:blank, and older versions
			// use clearView.
			if (Build.VERSION.SDK_INT >= 18) {
				WebView_.loadUrl("about:blank");
			} else {
				WebView_.clearView();
			}
		}
	}

	/**
	 * setHeader
	 *
	 * @param screen_title
	 */
	private void setHeader( String screen_title ) {

		ImageView imgView = (ImageView) findViewById( R.id.headerlefticon );
		MyResources.setHomeIconClick( this, imgView );

		final TextView title = (TextView) findViewById( R.id.headertitle );
		title.setText( screen_title );
		setHeaderRightIcon();
	}

	/**
	 * ヘッダー右のリロードアイコンを設定する
	 */
	private void setHeaderRightIcon() {
		// Shows the pressed image while the icon is held. Returning false lets the click listener
		// below still receive the tap.
		final int tapImgId = ResourceConverter.convertId(R.drawable.btn_reload_tap);
		final int imgId = ResourceConverter.convertId(R.drawable.btn_reload);
		ImageView riconimg = (ImageView) findViewById(R.id.headerrighticon);
		riconimg.setImageResource(imgId);
		riconimg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				/* タッチダウン時 */
				case MotionEvent.ACTION_DOWN:
					((ImageView) v).setImageResource(tapImgId);
					break;
				/* タッチアップ時 */
				case MotionEvent.ACTION_UP:
					((ImageView) v).setImageResource(imgId);
					break;
				/* キャンセル時 */
				case MotionEvent.ACTION_CANCEL:
					((ImageView) v).setImageResource(imgId);
					break;
				default:
					break;
				}
				// この後の処理をする
				return false;
			}
		});
		riconimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WebView_ != null) {
					// エラーメッセージ表示中かどうかで
					// リロードすべきかURLを再表示するか判定
					if (WebView_.isVerticalScrollBarEnabled()) {
						WebView_.reload(); 						//	通常のリロード処理
					} else {
						showContents(ReloadUrl_);
					}
				}
			}
		});
	}

	/**
	 * pdfを表示する。
	 * 
	 * @param url
	 *            PDFのURL
	 */
	private void showPdf( String url ) {

		// ネットワーク接続チェック
		if (!Common.isConnected(this)) {
			// When offline, a dialog is shown and no download starts.
			String title = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
			String message = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
			Common.showDialog(this, title, message);
			return;
		}

		// PDFダウンロード・表示起動
		DownloadTask_ = new PdfDownloadShowAsyncTask(this);
		DownloadTask_.execute(url);
	}

	/**
	 * メールアプリ起動
	 *
	 * @param uri
	 */
	private void startMailApp(Uri uri) {

		// If no app can handle the mailto URI, nothing happens and no message is shown.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(uri);

		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * 電話アプリ起動
	 *
	 * @param uri
	 */
	private void startTelApp(Uri uri) {

		// Unlike mail, a missing phone app gets a dialog.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);

		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
            String title = getString(ResourceConverter.convertId(R.string.ja_confirmApplicationTitle));
            String message = getString(ResourceConverter.convertId(R.string.ja_noInstallTelApplication));
            Common.showDialog(this, title, message);
		}
	}

}
