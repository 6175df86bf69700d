/*
 * Shows the user's abstracts page from the web in a WebView and turns its links into password
 * checks and PDF downloads. onCreate sets the header, then either loads the page or, when offline,
 * shows a full-screen message. The WebViewClient intercepts links that carry gakkai_id and opens a
 * password dialog; the URL is kept in Url_ so that onDialogPasswordPassed can reload and download
 * it. After each page load an injected script fills in the bookmarked endais that passed the
 * password check. IsFinishActivity_, set in onDestroy, stops downloads that would start after the
 * activity ends.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.PdfDownloadShowAsyncTask;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * アブストラクトアクティビティクラス
 */
public class MyAbstractActivity extends Activity implements AlertDialogOnPasswordListener {
	/** コンテキスト */
	private Context Context_ = null;
	/** PDF表示タスク */
	private PdfDownloadShowAsyncTask DownloadTask_ = null;
	/** 表示用URL */
	private String Url_ = null;
	/** 学会パスワードのない（不明な）学会Id */
	private final int NO_GAKKAI_QUERY = Integer.MAX_VALUE;
	/** エラー： 開始学会Idが正常ではない場合 */
	private final int ERROR = -1;
	/** ダイアログ */
	private AlertDialog Dialog_ = null;
	/** アクティビティ終了フラグ */
	private boolean IsFinishActivity_ = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(R.layout.my_abstract_view);

		// コンテキスト取得
		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		//----- アクティビティ終了フラグ
		IsFinishActivity_ = false;

		// ヘッダー設定
		String title = getString(ResourceConverter.convertId(R.string.ja_myAbstracts));
		setHeader(this, title);

		// ボディー設定
		setBody();
	}

	@Override
	protected void onDestroy() {
		//----- アクティビティ終了
		IsFinishActivity_ = true;

		//----- WebViewのクリア
		clearWebView();

		// タスク全停止
		if (DownloadTask_ != null) {
			// Cancels any PDF download still running for this activity.
			DownloadTask_.cancellAll();
		}

		//----- ダイアログ破棄
		if (Dialog_ != null && Dialog_.isShowing()) {
			Dialog_.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * インテントの生成を行う
	 * @param context コンテキスト
	 * @return インテント
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, MyAbstractActivity.class);
	}

	/**
	 * ＷｅｂＶｉｅｗのクリア
	 */
	private void clearWebView() {
		// レイアウト用Viewから所得
		WebView webView = (WebView)findViewById(R.id.webview);
		if (webView == null) {
			return;
		}

		// SDKバージョンによって処理変更
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.loadUrl("about:blank");
		} else {
			webView.clearView();
		}
	}

	/**
	 * ヘッダーの設定
	 * @param activity アクティビティ
	 * @param title タイトル
	 */
	private void setHeader(Activity activity, String title) {
        // ホームのアイコン設定
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(activity, leftBtn);

        // ヘッダーの文字列を設定
  		TextView headerTitle = (TextView) findViewById(R.id.headertitle);
  		headerTitle.setText(title);

  		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}

	/**
	 * ボディーの設定
	 */
	private void setBody() {
		// アブストラクト　コンテンツ設定
		if (Common.isConnected(this)) {
			setContents();
		} else {
			showNoConnection();
		}
	}

	/**
	 * コンテンツ設定（WebViewに表示）
	 */
	private void setContents() {
		// エラー時に表示するＶｉｅｗを非表示に
		View messageTV = findViewById(R.id.fullscreeMessage);
		// The message view exists only after showNoConnection has inflated it, so it may be absent
		// here.
		if (messageTV != null) {
			messageTV.setVisibility(View.GONE);
		}

		// プログレスの表示
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

		// レイアウト用Viewから所得
		final WebView webView = (WebView) findViewById(R.id.webview);
		// スクロールバー
		webView.setVerticalScrollbarOverlay(true);
		// ＪＳの有効化
		webView.getSettings().setJavaScriptEnabled(true);
		// DownloadListener
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition
										, String mimetype
										, long contentLength) {
				// 再読み込みしてからダウンロード
				webView.reload();
				// Any download link the WebView hands over is fetched as a PDF through
				// downloadMyAbstract after the page reloads.
				downloadMyAbstract(url);
			}
		});
		// URLロード制御設定
		webView.setWebViewClient(new WebViewClient() {
			/** エラーフラグ */
			boolean mIsError = false;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// プログレスの表示
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every intercepted URL is remembered, so a later password success downloads the
				// last link tapped.
				Url_ = url;

				// パスワード付き対策
				if (url.startsWith("http") || url.startsWith("https")) {
					// Links whose gakkai_id parses as an integer are held back for the password
					// dialog; a missing parameter or a bad value lets the WebView load the link
					// itself. Example: ?gakkai_id=7 opens the dialog for id 7, while ?gakkai_id=x
					// yields ERROR and loads normally.
					int id = getGakkaiId(url);
					// 学会パスワードのチェック
					if (id != ERROR && id != NO_GAKKAI_QUERY) {
						GakkaiPasswordChecker pChecker = new GakkaiPasswordChecker(MyAbstractActivity.this, id);
						pChecker.setDialogInterfaceOnClickListener(MyAbstractActivity.this);
						pChecker.showPasswordCheckDialog();
						// Returning true stops the WebView from loading the link; the download
						// happens only after onDialogPasswordPassed.
						return true;
					}
				}

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// プログレスの非表示
				findViewById(R.id.progressBar).setVisibility(View.GONE);

				// エラー時は空白ページにして通信失敗を表示
				if (mIsError) {
					// A load error, flagged by onReceivedError during the page, is handled once
					// the page finishes; the flag is reset so the next load starts clean.
					webView.loadUrl("about:blank");
					showNoConnection();
					mIsError = false;
					return;
				}

				// The bookmark script is injected only into non-PDF pages, as a javascript: URL
				// loaded into the same view.
				if (!FileUtils.isPdf(url)) {
					// パスワードチェック OKしたものを表示
					String jscript = getJScriptOfBookmarkedEndais();
					if (jscript != null && jscript.length() != 0) {
						view.loadUrl(jscript);
					}
				}
			}

			@Override
			public void	onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mIsError = true;
			}
		});

		// URL設定
		String myabstractUrl = MyAbstractOneActivity.getMyAbstractsUrl(getApplicationContext());
		webView.loadUrl(myabstractUrl);
	}

	/**
	 * 学会Idを取得する
	 * @param url URL
	 * @return 学会Id
	 */
	private int getGakkaiId(String url) {
		// Returns the gakkai_id query value as an int, NO_GAKKAI_QUERY when the parameter is
		// absent, and ERROR when the value is not a number or the URI is not hierarchical, because
		// getQueryParameter throws in that case.
		int id = ERROR;
		try {
			Uri uri = Uri.parse(url);
			String idStr = uri.getQueryParameter("gakkai_id");

			if (idStr != null) {
				id = Integer.parseInt(idStr);
			} else {
				id = NO_GAKKAI_QUERY;
			}
		} catch (UnsupportedOperationException e) {

		} catch (NumberFormatException e) {

		}

		return id;
	}

	/**
	 * PDFのダウンロード表示
	 * @param url URL
	 */
	private void downloadMyAbstract(String url) {
		// 終了後のデータはとらない
		if (!IsFinishActivity_) {
			// ネットワークチェック
			if (Common.isConnected(Context_)) {
				// PDFダウンロードの実施
				DownloadTask_ = new PdfDownloadShowAsyncTask(this);
				// The task is kept in DownloadTask_ so onDestroy can cancel it; a new download
				// replaces the reference.
				DownloadTask_.execute(new String[] {url});
			} else {
				showNetworkDisconnectDialog();
			}
		}
	}

	/**
	 * ブックマークされた演題をページに設定するＪＳを生成する
	 * @return ＪＳ
	 */
	private String getJScriptOfBookmarkedEndais() {
        // Builds a javascript: URL that defines and calls setBookmarkedEndais, which writes the
        // bookmarked endai numbers into the selectedProgIds field; %s is filled by String.format
        // at the end.
        String jscript = "javascript:function setBookmarkedEndais(){document.getElementById(\"selectedProgIds\").value=\"%s\";";

		String endaiNos = "";
		// With password-passed bookmarks, the field gets their numbers joined by
		// Common.getUnderSepString, or an empty string when none come back or the join returns
		// null.
		if (Bookmark.getCountPasswordPassed(Context_) > 0) {
			int[] nos = Bookmark.getEndaisPasswordPassed(Context_);
			if (nos == null || nos.length == 0) {
				// Do Nothing
			} else {
				endaiNos = Common.getUnderSepString(nos);
				// ここは WebViewに'null'  が はいらないようnullのときは''にする
				if (endaiNos == null) {
					endaiNos = "";
				}
			}
		} else {
			// チェックOKがない場合は、Viewの選択（切り替え）
			jscript += "var myabstract=document.getElementById(\"pdflinkenable\");"
					   + "var myabdisp=myabstract.getAttribute(\"style\").replace(\"block\",\"none\");"
					   + "myabstract.setAttribute(\"style\",myabdisp);"
					   + "var grayout=document.getElementById(\"pdflinkdisable\");"
					   + "var grayoutdisp=grayout.getAttribute(\"style\").replace(\"none\",\"block\");"
					   + "grayout.setAttribute(\"style\",grayoutdisp);";
		}

        jscript += "}setBookmarkedEndais();";

		// The else branch above leaves endaiNos empty and adds the style swap that hides
		// pdflinkenable and shows pdflinkdisable; in either case the script closes and then calls
		// its own function.
		return String.format(jscript, endaiNos);
	}

	/**
	 * 通信失敗
	 */
	private void showNoConnection() {
		// エラー発生時は 描画を消す
		findViewById(R.id.webview).setVisibility(View.GONE);

		// レイアウト用Viewから所得　最初は非表示、必要なときに追加
		View messageTV = findViewById(R.id.fullscreeMessage);
		// The message view is inflated, filled and added to topLayout only when the lookup by
		// R.id.fullscreeMessage finds nothing; otherwise the found view is just made visible.
		if (messageTV == null) {
			messageTV = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
			int messageResId = ResourceConverter.convertId(R.string.ja_myAbstractsNeedInternet);
			((TextView)messageTV).setText(messageResId);
			messageTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((LinearLayout)findViewById(R.id.topLayout)).addView(messageTV);
		}

		messageTV.setVisibility(View.VISIBLE);
	}

	/**
	 * ネットワーク未接続時のダイアログを表示する
	 */
	private void showNetworkDisconnectDialog() {
		String title = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
		String message = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
		// The dialog is kept so onDestroy can dismiss it if it is still showing.
		Dialog_ = Common.showAlertDialog(this, title, message);
	}

	@Override
	public void onDialogPasswordPassed() {
		// 再読み込みしてからダウンロード
		WebView webView = (WebView) findViewById(R.id.webview);
		// After a passed check the page reloads and the URL last intercepted in
		// shouldOverrideUrlLoading is downloaded as a PDF.
		webView.reload();
		downloadMyAbstract(Url_);
	}

	@Override
	public void onDialogPasswordInvalid() {
		// Do Nothing
	}

	@Override
	public void onDialogNegativeClick() {
		// Do Nothing
	}
}
