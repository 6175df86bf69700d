/*
 * Base screen for a password check done in a web page; subclasses supply the title, the
 * no-connection text, the start URL and the action on success. The page signals back through
 * custom URL schemes. app-authok passes its host to setAuthOk and finishes with RESULT_OK.
 * app-qrread opens the QR reader, and an alphanumeric result reloads the page with
 * getStartUrl(text). WebView_ is set to null whenever there is no connection or a load fails, so
 * the next setBody finds and configures the view again.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class NameCardPWCheckActivity extends Activity {

    //QRReaderからの戻り値として認識するコード
    private final int REQUEST_GET_QRCODE = 1;
    /**
     * Null before a page is loaded with a connection, and again after a load error or no
     * connection. The reload icon uses this to choose between the page's own pagereload() and
     * starting over.
     */
    private WebView WebView_ = null;

    private static final String INTENT_TEXT = "text";

	//################################## オーバーライド ###########################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 画面の表示
        setContentView(R.layout.luncheon_view);

		ResourceConverter.setLanguageFromPreferences(this);
        // header
        setHeader();
        // body
        setBody(getStartUrl(null));
    }

	/**
	 * WebViewの処理を再開する。
	 */
	@Override
	protected void onResume() {

		super.onResume();

        if(WebView_ != null) {
            WebView_.onResume();
        }
    }

	/**
	 * WebViewの処理を一時停止する。
	 */
	@Override
	protected void onPause() {

		super.onPause();

        if(WebView_ != null) {
            WebView_.onPause();
        }
	}

	@Override
	protected void onDestroy() {

		// The view is blanked after super.onDestroy. API 18 and later load about:blank because
		// clearView is deprecated there.
		super.onDestroy();

		// 画面のクリア
        if(WebView_ != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                WebView_.loadUrl("about:blank");
            } else {
                WebView_.clearView();
            }
        }
        WebView_ = null;
    }

    /**
     * QRReaderからコールバックされた時の処理。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful read with non-empty text made of letters and digits reloads the page;
        // anything else keeps the current page.
        if ((REQUEST_GET_QRCODE == requestCode) && (RESULT_OK == resultCode)) {
            String text = data.getStringExtra(INTENT_TEXT);
            if(text != null && !text.isEmpty() && Common.isMatchOnlyAlphabetNumber(text)) {
                setBody(getStartUrl(text));
            }
        }
    }

    //################################## サブクラスで実装 ###########################################

    /**
     *  ヘッダータイトルを取得する。
     *
     *  @return タイトル
     */
    protected CharSequence getHeaderTitle() {
        return "";
    }

    /**
     *  ネットワーク接続のないメッセージを取得する。
     *
     *  @return メッセージ
     */
    protected CharSequence getNoConnectionText() {
        return "";
    }

    /**
     *  開始するURLを取得する。
     *
     *  @return URL
     */
    protected String getStartUrl(String loginId) {
        // Receives null on the first load and on a reload from scratch, or the scanned text after
        // a QR read; the base class returns an empty URL.
        return "";
    }


    /**
     *  パスワード認証時の処理。
     */
    protected void setAuthOk(String loginId) {}

    //################################## プライベートメソッド #########################################

    private void setHeader() {

    	ImageView imageView = (ImageView)findViewById(R.id.headerlefticon);
    	// ImageViewにリスナーを紐付け
		MyResources.setHomeIconClick(this, imageView);

        TextView tv = (TextView)findViewById(R.id.headertitle);
        tv.setText(getHeaderTitle());

        // 再読み込みアイコン表示 / イベントセット
        setHeaderRightIcon();

    }

    private void setHeaderRightIcon() {

        // 右アイコン表示
        ImageView iv = (ImageView)findViewById(R.id.headerrighticon);
        iv.setImageResource(R.drawable.btn_reload_selector);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a live page, the page's own pagereload() JavaScript function is called.
                // Otherwise the whole body is rebuilt from the start URL, which also retries after
                // there was no connection.
                if(WebView_ != null) {
                    WebView_.loadUrl("javascript:pagereload();");
                } else {
                    setBody(getStartUrl(null));
                }
            }
        });
    }

    private void setBody(String url){
        if(Common.isConnected(this)) {
            // メイン表示
            setContents(url);
        } else {
            // Dropped so a later setBody configures the WebView again.
            WebView_ = null;
            // ネットワークなし表示
            showNoConnection();
        }
    }

    private void setContents(String url) {

        // ネットワークなしメッセージを見えなくする
        View tv = findViewById(R.id.fullscreeMessage);
        if(tv != null) {
            tv.setVisibility(View.GONE);
        }

        // プログレス表示
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // WebView表示
        findViewById(R.id.webview).setVisibility(View.VISIBLE);

        // Client setup runs only while WebView_ is null, so repeated setBody calls on a live page
        // just load the new URL.
        if(WebView_ == null) {
            // WebViewの取得
            WebView_ = (WebView) findViewById(R.id.webview);
            // 設定
            WebSettings settings = WebView_.getSettings();
            // JavaScript 有効化
            settings.setJavaScriptEnabled(true);
            // キャッシュ設定
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebView_.setVerticalScrollbarOverlay(true);
            final Activity activity = this;
            // WebViewClient 設定
            WebView_.setWebViewClient(new WebViewClient() {
                boolean mIsError = false;

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    // エラーフラグをリセット
                    mIsError = false;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean ret = false;
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (scheme.equals("app-authok")) {
                        ret = true;
                        setAuthOk(uri.getHost());
                        finishWithPasswordPassed();
                    } else if (scheme.equals("app-qrread")) {
                        ret = true;
                        Intent intent = QRCodeReaderActivity.createIntent(activity);
                        // The scanned result comes back in onActivityResult under
                        // REQUEST_GET_QRCODE.
                        startActivityForResult(intent, REQUEST_GET_QRCODE);
                    }
                    return ret;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    // A failed load shows about:blank and the message, and nulls WebView_ so the
                    // reload icon rebuilds the page.
                    if(mIsError) {
                        WebView_.loadUrl("about:blank");
                        showNoConnection();
                        WebView_ = null;
                        mIsError = false;
                    }
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    mIsError = true;
                }
            });
            WebView_.setWebChromeClient(new WebChromeClient(){

                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         JsResult result) {
                    // Returning false leaves the WebView's default alert dialog in place.
                    return false;
                }

            });
        }
        WebView_.loadUrl(url);
    }

    /**
     * RESULT_OK tells the caller that the password was accepted.
     */
    private void finishWithPasswordPassed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     *
     *  ネットワーク接続のないメッセージ表示
     */
    @SuppressLint("InflateParams")
    private void showNoConnection() {
        // WebView非表示
        findViewById(R.id.webview).setVisibility(View.GONE);

        // Inflated and added to topLayout only once; later calls find it by id and show it again.
        View tv = findViewById(R.id.fullscreeMessage);
        if(tv == null) {
            // TextViewを作成
            tv = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
            ((TextView)tv).setText(getNoConnectionText());
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((LinearLayout)findViewById(R.id.topLayout)).addView(tv);
        }
        tv.setVisibility(View.VISIBLE);
    }
}
