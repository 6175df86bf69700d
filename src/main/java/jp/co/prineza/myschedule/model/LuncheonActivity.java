/*
 * Shows a luncheon or second-luncheon web page in a WebView and handles the app-specific links
 * that page contains. The start URL is a base path from system settings plus a page and query
 * chosen from the stored name-card login state, or from a login ID read by the QR reader. Text-PDF
 * links go through a society password check and, depending on state, an IC password screen before
 * downloading. The download runs in a fragment, and its result comes back through
 * onPostExecuteDownload, which opens the PDF or shows an alert. After each page load without an
 * error, injected JavaScript reports the page's login ID and agreement value back through the
 * "Android" interface, which updates the stored login state.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.io.File;
import java.io.IOException;

import jp.co.prineza.myschedule.asynctask.FileDownloadToPublicAsyncTask;
import jp.co.prineza.myschedule.asynctask.OnFileDownloadListener;
import jp.co.prineza.myschedule.common.NameCardStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.FileDownloadShowRFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * ランチョン・セカンドランチョン画面
 */
public class LuncheonActivity extends FragmentActivity implements
		OnFileDownloadListener, 
		AlertDialogFragment.AlertDialogListener, 
		DialogInterface.OnCancelListener, 
        OnCheckPasswordListener {

    // Activity 間の通信の定数
    public static final int TYPE_LUNCHEON = 1;  // ランチョン
    public static final int TYPE_SECOND_LUNCHEON = 2; // セカンドランチョン

    /**
     * Extra key for the screen type. onCreate treats any value other than TYPE_SECOND_LUNCHEON as
     * TYPE_LUNCHEON, including a missing extra, which getInt reads as 0.
     */
    private static final String INTENT_TYPE = "luncheon_type";

    /**
     * Title extra for the header, set by the type-based factory. The text extra is set only by the
     * text-based factory, and onCreate passes it to getStartUrl as a login ID.
     */
    private static final String INTENT_TITLE = "title";
    private static final String INTENT_TEXT = "text";

	/**
	 * Request codes are used both with startActivityForResult and with alert dialogs;
	 * REQUEST_PDF_SAVE_DOWNLOAD goes to a dialog and comes back in onDismiss.
	 */
	private final int REQUEST_GET_QRCODE = 1;
	private final int REQUEST_FILE_CHOOSER = 2;
	private final int REQUEST_PDF_SAVE_DOWNLOAD = 3;
    private final int REQUEST_IC_TEXT_DOWNLOAD = 4;

	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate.
	 */
	private final String CC_KEY_PDF_DOWNLOAD_URI = "pdf_download_uri";
	private final String CC_KEY_PDF_DESTINATION_URI = "pdf_destination_uri";
	private final String CC_KEY_PDF_INNER_URI = "pdf_inner_uri"; 

	private final String CC_KEY_IC_TEXT_URL = "ic_text_url";

	private int mType; // 本画面のタイプ
	private String mTitle;

	/**
	 * Source URL of the current download, set in downloadPdfFile and read by startPdfDownload.
	 */
	private Uri mDownloadUri; // ダウンロードURI
	/**
	 * Target of the download: the document chosen in the SAF picker on KitKat and later, or a file
	 * URI in public Downloads on older versions. It is deleted when the download fails.
	 */
	private Uri mDestinationUri; // 保存表示URI
	/**
	 * URI returned by the task on the pre-KitKat path, opened when alert 12 is dismissed.
	 */
	private Uri mInnerPdfUri; // 保存時に使用するInnerURI

	/**
	 * Kept while the IC password screen or password dialog is up, so the download can resume
	 * afterwards; also saved across recreation.
	 */
	private String mPendingICTextUrl; // IC指示テキスト・ダウンロード待ちのURL

	private MyScheProgressDialog mProgressDialog; // プログレスダイアログ

	/**
	 * Base path cached by getStartUrl; page names such as login.php are appended to it.
	 */
	private String CurrentStartPath_ = null;
	/**
	 * Set to null whenever the no-connection screen is shown and in onDestroy; setContents
	 * configures the WebView again only when this is null.
	 */
	private WebView WebView_ = null;

	/**
	 * True only between onResume and onPause. The alert helpers show nothing outside that window,
	 * so a download that finishes in the background shows no alert.
	 */
	private boolean mIsResumeState = false;

    /**
     * 表示画面を起動するインテントを生成する
     *
     * @param context アプリケーションコンテキスト
     * @param type 本画面の表示区分
     *             (TYPE_LUNCHEON : ランチョンセミナー
     *             , TYPE_SECOND_LUNCHEON : セカンドランチョンセミナー)
     * @param title 本画面のヘッダタイトル
     * @return インテント
     */
	public static Intent createIntent(Context context, int type, String title) {
		// An unknown type yields a null intent, so callers must check before starting it.
		if (type != TYPE_LUNCHEON && type != TYPE_SECOND_LUNCHEON) {
			return null;
		}

		// A null title is stored as an empty string.
		String argTitle = (title == null || title.length() == 0) ? "" : title;
		
	    final Intent intent = new Intent(context, LuncheonActivity.class);
	    intent.putExtra(INTENT_TYPE, type);
	    intent.putExtra(INTENT_TITLE, argTitle);
	    return intent;
	}
	
    /**
     * 表示画面を起動するインテントを生成する
     *
     * @param context アプリケーションコンテキスト
     * @param text インテントに付けるテキスト
     * @return インテント
     */
    public static Intent createIntent(Context context, String text) {
        // A null text yields a null intent. An empty text is accepted, but getStartUrl treats it
        // the same as no login ID.
        if (text == null) {
            return null;
        }

        final Intent intent = new Intent(context, LuncheonActivity.class);
        intent.putExtra(INTENT_TEXT, text);
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.luncheon_view);

		// 設定値を参照する
		ResourceConverter.setLanguageFromPreferences(this);

		// インテントから必要な情報を取得する
		mType = TYPE_LUNCHEON; // 画面タイプはランチョンが初期値
		// Defaults used when extras are absent, e.g. for the text-only intent, which leaves the
		// header title empty.
		mTitle = "";
		String text = null; // createIntent(Context, String) のテキスト（ログインID）
		Intent i = getIntent();
		Bundle bundle = i.getExtras();

		if (bundle != null) {
			int type = bundle.getInt(INTENT_TYPE); // 画面タイプの取得
			if (type == TYPE_SECOND_LUNCHEON) {
				mType = type;
			}

			String title = bundle.getString(INTENT_TITLE); // ヘッダータイトルの取得
			if (title != null && title.length() != 0) {
				mTitle = title;
			}
			text = bundle.getString(INTENT_TEXT);
		}

		// Restoring the URIs lets a result that reaches a recreated instance, such as the SAF
		// picker's, still find both the source and the destination.
		if (savedInstanceState != null) {

			String downloadUrl = savedInstanceState.getString(CC_KEY_PDF_DOWNLOAD_URI);
			if (!StringUtils.isEmpty(downloadUrl)) {
				mDownloadUri = Uri.parse(downloadUrl);
			}

			String dest = savedInstanceState.getString(CC_KEY_PDF_DESTINATION_URI);
			if (!StringUtils.isEmpty(dest)) {
				mDestinationUri = Uri.parse(dest);
			}
			
			String innerUri = savedInstanceState.getString(CC_KEY_PDF_INNER_URI);
			if (!StringUtils.isEmpty(innerUri)) {
				mInnerPdfUri = Uri.parse(innerUri);
			}
            // When the key is absent the field stays null.
            mPendingICTextUrl = savedInstanceState.getString(CC_KEY_IC_TEXT_URL, null);
		}

		// PDFのダウンロード用フラグメントを見つける
		FileDownloadShowRFragment downFragment = UiUtils.startFileDownloadShowRFragment(this);
		if (downFragment != null && downFragment.isRunning()) {
			showProgressDialog();
		}

		// ヘッダーを設定する
		setHeader();

		// 本体を設定する
		setBody(getStartUrl(text));

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Pauses and resumes the WebView together with the activity.
		if (WebView_ != null) {WebView_.onResume();}
		mIsResumeState = true;

	}

	@Override
	protected void onPause() {

		super.onPause();
		if (WebView_ != null) {WebView_.onPause();}
		mIsResumeState = false;

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (WebView_ != null) {
		    // On API 18 and later the page is cleared by loading about:blank, and on older
		    // versions clearView is used. The field is then dropped and any progress dialog is
		    // dismissed.
		    if (Build.VERSION.SDK_INT >= 18){
                WebView_.loadUrl("about:blank");
            }else{
                WebView_.clearView();
            }
		}
		WebView_ = null;
		dismissProgressDialog();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled, so a cancelled picker or password screen leaves the pending
		// URL and URIs unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_GET_QRCODE:
				// The QR reader returns its scan under "text". A non-empty value reloads the body
				// as a login ID, i.e. 1.php with login_id and act=edit.
				String text = data.getStringExtra("text");
				if (text != null && !text.isEmpty()) {
					setBody(getStartUrl(text));
				}
				break;

			case REQUEST_FILE_CHOOSER:	
				if (data != null) {
					// The picker returns the document the user created, and the download starts
					// into it.
					mDestinationUri = data.getData();
					startPdfDownload();
				}
				break;

			// The IC password screen succeeded; the download resumes with the URL stored by
			// downloadIcText, restored from the bundle if the activity was recreated.
			case REQUEST_IC_TEXT_DOWNLOAD: // パスワードが認証された
			    if (!StringUtils.isEmpty(mPendingICTextUrl)) {
			        downloadPdfFile(mPendingICTextUrl);
			    }
			    break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Only non-null values are written; onCreate skips empty strings, so absent keys leave the
		// fields null.
		if (mDownloadUri != null) {
			outState.putString(CC_KEY_PDF_DOWNLOAD_URI, mDownloadUri.toString());
		}

		if (mDestinationUri != null) {
			outState.putString(CC_KEY_PDF_DESTINATION_URI, mDestinationUri.toString());
		}
		if (mInnerPdfUri != null) {
			outState.putString(CC_KEY_PDF_INNER_URI, mInnerPdfUri.toString());
		}

        if (!StringUtils.isEmpty(mPendingICTextUrl)) {
            outState.putString(CC_KEY_IC_TEXT_URL, mPendingICTextUrl);
        }
	}

	@Override
	public void onCancelledDownload(Tuple3<Integer, String, Uri> result) {
		// Routed to the same cancel path the progress dialog uses.
		cancelPdfDownload();
	}

	@Override
	public void onPreExecuteDownload() {
		showProgressDialog();

	}

	@Override
	public void onPostExecuteDownload(Tuple3<Integer, String, Uri> result) {

		// The dialog is dismissed before any branch, so it never stays up after a result.
		dismissProgressDialog();

		Context context = this.getApplicationContext();
		// No result at all: the partly written destination is deleted and alert 11 is shown.
		if (result == null) {
			FileUtils.deleteUri(context, mDestinationUri);
			showAlertDialog(11);
			return;
		}

		// result.first is the task status: 0 opens the file, 1 falls back to the timeout message,
		// -2 falls back to the server-response message, and -3 shows alert 11. Any other value
		// does nothing. When result.second is non-empty, it replaces the default message.
		switch (result.first) {
		case 0:
			Uri uri = result.third;
			if (uri == null) {
				FileUtils.deleteUri(context, mDestinationUri);
				showAlertDialog(11);
				return;
			}

			// With no destination URI the returned URI is opened directly.
			if (mDestinationUri != null) {
				// On KitKat and later, the URI to open is built from the returned URI and the SAF
				// document's file name; if that name cannot be read, the returned URI is used as
				// is. showFile runs 500 ms later through a Handler.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Uri openUri = uri;
					String destName = FileUtils.getFileName(context, mDestinationUri);
					if (!StringUtils.isEmpty(destName)) {
						openUri = FileDownloadToPublicAsyncTask.getFileUriForOpen(uri, destName);
					}
					final Uri fUri = openUri;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showFile(fUri);
						}
					}, 500);
				} else {
					// Before KitKat, the file is registered with the download app. A result of 0
					// keeps the returned URI and shows alert 12, and onDismiss then opens it. Any
					// other result deletes the destination file and shows alert 11.
					int result2 = ContentRUtils.registerToDownloadApp(context, mDestinationUri);
					if (result2 == 0) {
						mInnerPdfUri = uri; 
						showAlertDialog(12, 
								REQUEST_PDF_SAVE_DOWNLOAD); // この後でPDFファイルを開く
					} else {
						FileUtils.deleteFile(new File(mDestinationUri.getPath()));
						showAlertDialog(11);
					}
				}
			} else {
				showFile(uri); // 保存先URIがNullなら直接開く
			}
			break;

		case 1:
			// For each failure status the destination is deleted before the alert.
			FileUtils.deleteUri(context, mDestinationUri);
			String toTitle = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
			String toMessage = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
			showAlertDialog(toTitle, 
					StringUtils.isEmpty(result.second) ? toMessage : result.second);
			break;

		case -2:
			FileUtils.deleteUri(context, mDestinationUri);
			String eeTitle = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
			String eeMessage = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
			showAlertDialog(eeTitle, 
					StringUtils.isEmpty(result.second) ? eeMessage : result.second);
			break;

		case -3:
			FileUtils.deleteUri(context, mDestinationUri);
            showAlertDialog(11);
			break;

		default:
			break;
		}

	}

	@Override
	public void onDialogPositiveClick(int requestCode) {

	}

	@Override
	public void onDismiss(int requestCode) {
		// Opens the saved PDF once alert 12 closes; both URIs must still be set.
		if (requestCode == REQUEST_PDF_SAVE_DOWNLOAD) {
			// ファイルを開いて閉じる
			if (mDestinationUri != null && mInnerPdfUri != null) {
				showFile(mInnerPdfUri);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A user cancelling the progress dialog stops the download task in the fragment.
		cancelPdfDownload();
	}

    @Override
    public void onNegativeClick(DialogFragment fragment, int requestCode) {}

    // 画面チェックのパスワード認証 
    @Override
    public void onPasswordPassed(DialogFragment fragment, int requestCode) {
        // Same continuation as the IC password screen result in onActivityResult.
        if (requestCode == REQUEST_IC_TEXT_DOWNLOAD) {
            if (!StringUtils.isEmpty(mPendingICTextUrl)) {
                downloadPdfFile(mPendingICTextUrl);
            }
        }
    }

    // 画面チェックのパスワード認証 
    @Override
    public void onPasswordInvalid(DialogFragment fragment, int requestCode) {
        // Shown for any request code.
        UiUtils.showAlertDialog(this, 13);
    }

    /**
	 * ヘッダーを設定する
	 */
	private void setHeader() {
		ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
		// Left header icon; the title comes from the intent or is empty.
		MyResources.setHomeIconClick(this, leftBtn);
		TextView text = (TextView)findViewById(R.id.headertitle);
		text.setText(mTitle);
		setHeaderRightIcon();
	}

	/**
	 * 右アイコンを設定する
	 */
	private void setHeaderRightIcon() {
		// The touch listener swaps the pressed image in and out and returns false, so the click
		// listener below still fires.
		final int relId = ResourceConverter.convertId(R.drawable.btn_reload);
		final int tapRelId = ResourceConverter.convertId(R.drawable.btn_reload_tap);
		ImageView iv = (ImageView)findViewById(R.id.headerrighticon);
    	iv.setImageResource(relId);
    	iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					((ImageView)v).setImageResource(tapRelId);
					break;
						
				case MotionEvent.ACTION_UP:
					((ImageView)v).setImageResource(relId);
					break;
				case MotionEvent.ACTION_CANCEL: 
					((ImageView)v).setImageResource(relId);
					break;
				default:
					break;
				}
				return false;
			}
		});
    	iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With a live WebView, the reload is done by the page's own pagereload() function.
            	// Otherwise, as on the no-connection screen, the whole body is rebuilt from the
            	// stored login state, because a null login ID is passed.
            	if (WebView_ != null) {
                    WebView_.loadUrl("javascript:pagereload();");
            	} else {
            	    setBody(getStartUrl(null));
            	}
            }
        });
	}
	
	/**
	 * 画面本体を設定する
	 * @param url 画面スタートURL
	 */
	private void setBody(String url) {
		// Connectivity is checked before each load. When offline, the WebView is hidden and its
		// field set to null, so the next successful call sets it up again.
		if (Common.isConnected(this)) {
			setContents(url);
		} else {
			showNoConnection();
			WebView_ = null;
		}
	}

	/**
	 * Webビューの初期処理
	 * @param url 画面スタートURL
	 */
	private void setContents(String url) {
		// Hides the message view that showNoConnection may have added.
		View messageTV = findViewById(R.id.fullscreeMessage);
		if (messageTV != null) {
			messageTV.setVisibility(View.GONE);
		}
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.webview).setVisibility(View.VISIBLE);
		// Settings, the JavaScript interface and the clients are applied only when WebView_ is
		// null, which holds on first use and after any offline or error state.
		if (WebView_ == null) {
			WebView_ = (WebView)findViewById(R.id.webview);
			final WebSettings settings = WebView_.getSettings();
			settings.setJavaScriptEnabled(true); // JavaScriptを許可する
			// LOAD_NO_CACHE makes every load go to the network.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // キャッシュを使用しない
			WebView_.setVerticalScrollbarOverlay(true);

			// JavaScriptインタフェースを設定する
			JavaScriptInterface jsInterface = new JavaScriptInterface();
			// The name "Android" must match the object the script in onPageFinished calls.
			WebView_.addJavascriptInterface(jsInterface, "Android");

			// URL処理はWebView自体が行うように指定する
			WebView_.setWebViewClient(new WebViewClient() {
			    // Set by onReceivedError during a load, then checked and cleared in
			    // onPageFinished.
			    boolean mIsError = false;
			    
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				/**
				 * URLを割り込ませる
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    // Returns true for the three app schemes so the WebView does not load them,
				    // and false otherwise so it loads the URL itself.
				    boolean result = false;

				    Uri uri = Uri.parse(url);
				    String scheme = uri.getScheme();

				    switch (scheme) {

				    case "app-qrread":
					    Intent intent = QRCodeReaderActivity.createIntent(getApplicationContext());
					    startActivityForResult(intent, REQUEST_GET_QRCODE);
					    result = true;
					    break;

				    case "app-session":
				        String sessionId = uri.getHost();
				        if (sessionId != null) {
				            startSessionInfo(sessionId);
				        }
				        result = true;
				        break;

                    case "app-textdownload":
                        String sIdString = uri.getHost();
                        if (!StringUtils.isEmpty(sIdString)) {
                            try {
                                int sId = Integer.parseInt(sIdString);
                                String fileName = TrnSession.getPdfFileName(getApplicationContext(), sId);
                                if (!StringUtils.isEmpty(fileName)) {
                                    String httpUrl = getString(
                                            ResourceConverter.convertId(R.string.ja_textPdfUrl))
                                            + fileName;
                                    checkAndDownloadICText(sId, httpUrl);
                                }
                            } catch (SQLiteException | NumberFormatException e) {
                                // SQLiteException : DBへのアクセスがうまくいかなかった
                                // NumberFormatException : 内部でIntegerに変換できなかった
                                // いずれの場合も何もしない
                            }
                        }
                        result = true;
                        break;

				    default:
				        break;
				    }

				    return result;
				}

				/**
				 * 終了時の処理
				 */
				@Override
				public void onPageFinished (WebView view, String url) {
					findViewById(R.id.progressBar).setVisibility(View.GONE);
					// After an error, the page is blanked, the offline message is shown and
					// WebView_ is dropped so the next setBody configures it again; the flag is
					// reset for the next load.
					if (mIsError) {
                        WebView_.loadUrl("about:blank");
                        showNoConnection();
                        WebView_ = null;
                        mIsError = false;
					} else {
					    // JavaScriptInterfaceのsetLoginIdAndAgreementを呼び出す
					    String javascript = "javascript:function getLoginId(){Android.setLoginIdAndAgreement(document.getElementById('loginid').value, document.getElementById('doui_check').value);}getLoginId();";
						view.loadUrl(javascript);
					}
				}

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mIsError = true;
                }
			});
			WebView_.setWebChromeClient(new WebChromeClient() {
				// Returning false leaves alerts to the WebView's default handling.
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// 既定の処理に任せるのでfalseを返す
					return false;
				}
			});
		}
		WebView_.loadUrl(url);
	}

	/*
	 * 画面の開始URLを取得する
	 */
	private String getStartUrl(String loginId) {
        // The base path is looked up once per instance. If settings return null, "" is returned
        // and the path stays empty, so the next call looks it up again.
        if (StringUtils.isEmpty(CurrentStartPath_)) {
			if (mType == TYPE_SECOND_LUNCHEON) {
				CurrentStartPath_ = SysSettei.getSecondLuncheonUrl(this);
			} else {
				CurrentStartPath_ = SysSettei.getLuncheonUrl(this);
			}
			if (CurrentStartPath_ == null) {
			    return "";
			}
		}

        String requestUrl;
		// コード読み込み直後はログインIDが渡される
		if (!StringUtils.isEmpty(loginId)) {
		    requestUrl = CurrentStartPath_ + "1.php";
            requestUrl = buildStartUrl(requestUrl, loginId, true);
		} else {
		    // 通常の処理
		    int nCardStatus = NameCardStatus.getStatus(this, 1);
    		switch (nCardStatus) {
    		case 1:
    			// 未登録ならログイン画面
    			requestUrl = CurrentStartPath_ + "login.php";
    			break;

    		case 2:
    			// ログアウト中ならログインIDを付けてログイン画面
    		    loginId = NameCardStatus.getLoginId(this, 1);
    			requestUrl = CurrentStartPath_ + "login.php";
    			requestUrl = buildStartUrl(requestUrl, loginId, false);
    			break;

    		case 3:
    			// ログイン中ならログインIDを付けて編集画面
    		    loginId = NameCardStatus.getLoginId(this, 1);
    			requestUrl = CurrentStartPath_ + "1.php";
                requestUrl = buildStartUrl(requestUrl, loginId, true);
    			break;
 
    		default:
    		    requestUrl = "";
    			break;
    		}
		}

		return requestUrl;
	}

    /**
     * E.g. base + "1.php", "abc", true gives base + "1.php?login_id=abc&act=edit";
     * appendQueryParameter encodes the values.
     */
    public static String buildStartUrl(String url, String loginId, boolean isAddAct) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("login_id", loginId);
        if (isAddAct) {
            builder.appendQueryParameter("act", "edit");
        }
        return builder.build().toString();
    }

	/**
	 * 圏外画面にする
	 */
	private void showNoConnection() {
        // The message view is inflated and appended to topLayout only when findViewById cannot
        // find it. The text is chosen by screen type, and either way the view ends up visible.
        findViewById(R.id.webview).setVisibility(View.GONE);
		View messageTV = findViewById(R.id.fullscreeMessage);
		if (messageTV == null) {
        	LayoutInflater inflater = this.getLayoutInflater();
        	messageTV = inflater.inflate(R.layout.text_fullscreen_view, null);
    		int messageResId = ResourceConverter.convertId(R.string.ja_luncheonNoConnection);
    		if (mType == TYPE_SECOND_LUNCHEON) {
    		    messageResId = ResourceConverter.convertId(R.string.ja_instructionNoConnection);
    		}
        	((TextView)messageTV).setText(messageResId);
            messageTV.setLayoutParams(new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout topLayout = (LinearLayout) findViewById(R.id.topLayout);
            topLayout.addView(messageTV);
		}
		messageTV.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from the page through the "Android" name after each page load without an error.
	 */
	class JavaScriptInterface {
		// onPageFinishedで実行するJavaScriptから呼び出される
		public void setLoginIdAndAgreement(String loginId, String onOff) {

		    Context context = LuncheonActivity.this.getApplicationContext();

			if (!StringUtils.isEmpty(loginId)) {
	            // A login ID of "xxx" logs out. Any other non-empty ID logs in only when the
	            // status is 1, so an existing stored ID is not replaced. An empty ID leaves the
	            // state unchanged.
	            if (loginId.equals("xxx")) {
	                NameCardStatus.logout(context, 1);
	            } else {
	                int status = NameCardStatus.getStatus(context, 1);
	                if (status == 1) {
	                    NameCardStatus.login(context, 1, loginId);
	                }
	            }
			}

            // Only "on" sets the agreement; any other value leaves it as it is, so this never
            // turns it off.
            if ("on".equals(onOff)) {
				NameCardStatus.setAgreementOn(context, 1);
			}
		}
	}

	/**
	 * The session ID is passed as the "text" extra.
	 */
	private void startSessionInfo(String text) {
        Intent intent = new Intent(this, SessionInfoActivity.class);
        intent.putExtra("text", text);
        startActivity(intent);
	}

	private void checkAndDownloadICText(final int sessionId, final String url) {
        // The session's society ID selects the password to check. Only a passed password continues
        // to the download; a negative click or an invalid password does nothing here.
        int gakkaiId = TrnSession.getGakkaiId(this, sessionId);
        GakkaiPasswordChecker gpChecker = new GakkaiPasswordChecker(
                this, gakkaiId, R.string.ja_passwordErrorTitle);

        // パスワードが認証されたら実行される処理を設定する
        gpChecker.setDialogInterfaceOnClickListener(
                new AlertDialogOnPasswordListener () {

                    @Override
                    public void onDialogNegativeClick() {
                        // Do nothing
                    }

                    @Override
                    public void onDialogPasswordInvalid() {
                        // Do nothing
                    }

                    @Override
                    public void onDialogPasswordPassed() {
                        downloadIcText(url);
                    }

                }
        );
        gpChecker.showPasswordCheckDialog();
	}

    private void downloadIcText(String url) {
        // Stored before branching so the password screen result, or a recreated instance, can
        // still reach it.
        mPendingICTextUrl = url;

        Context ctx = getApplicationContext();
        // Status 3 downloads straight away. Status 1 or 2 first opens LuncheonICPWCheckActivity,
        // and its result continues in onActivityResult. Any other status does nothing.
        int status = NameCardStatus.getStatus(ctx, 3);
        switch (status) {
        case 1:
        case 2:
            // 情報登録が未の場合や、ログアウトの場合は、IC用パスワード認証画面が必要
            Intent intent = new Intent(ctx, LuncheonICPWCheckActivity.class);
            startActivityForResult(intent, REQUEST_IC_TEXT_DOWNLOAD);
            break;

        case 3:
            // ログイン状態なら、直接、PDFファイルをダウンロードする
            downloadPdfFile(url);
            break;

        default:
            break;
        }
    }

	private void downloadPdfFile(String url) {
		// On KitKat and later, the SAF create-document picker is offered with the URL's last path
		// segment as the name, and the download starts only when the picker returns. Older
		// versions resolve a file in public Downloads at once; a null file or an IOException shows
		// alert 11.
		mDownloadUri = Uri.parse(url);

		// Android 4.4以降ならSAF (Storage Access Framework) を使う
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = UiUtils.createIntentFileCreateInSAF(mDownloadUri.getLastPathSegment());
			if (intent != null) {
				startActivityForResult(intent, REQUEST_FILE_CHOOSER);
			}
		} else {
			try {
				// Android 4.3以前
				// 公開Downloadsフォルダ内の保存先ファイルを取得する
				File destFile = FileUtils.getFileFromUriInPublicDownloads(mDownloadUri);
				if (destFile != null) {
					mDestinationUri = Uri.fromFile(destFile);
					startPdfDownload();
				} else {
					showAlertDialog(11);
				}
			} catch (IOException e) {
				showAlertDialog(11);
			}
		}
	}

	/**
	 * All three overloads skip the dialog unless the activity is resumed.
	 */
	private void showAlertDialog(int alertId) {
		if (mIsResumeState) {
			UiUtils.showAlertDialog(this, alertId);
		}
	}
	
	private void showAlertDialog(String title, String message) {
		if (mIsResumeState) {
			UiUtils.showAlertDialog(this, title, message);
		}
	}

	private void showAlertDialog(int alertId, int requestCode) {
		if (mIsResumeState) {
			UiUtils.showAlertDialog(this, alertId, requestCode);
		}
	}

	private void startPdfDownload() {
		// Both URIs are required, and no new task starts while the fragment's task is still
		// running.
		if (mDownloadUri != null && mDestinationUri != null) {
			FileDownloadShowRFragment fragment = UiUtils.findFileDownloadShowRFragment(LuncheonActivity.this);
			if (fragment != null && !fragment.isRunning()) {
				fragment.startDownloadTask(this.getApplicationContext(), mDownloadUri, mDestinationUri);
			}
		}
	}

	private void showFile(Uri uri) {

		Context context = this.getApplicationContext();

		// Only a URI whose last path segment is a PDF name is opened; any other URI returns
		// without a message. When no app can view the PDF, alert 10 is shown.
		String fileName = uri.getLastPathSegment();
		if (!StringUtils.isEmpty(fileName)) {
			if (!FileUtils.isPdf(fileName)) {
				return;
			}
		} else {
			return;
		}

		Intent intent = UiUtils.createIntentPdfView(context, uri);
		if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			showAlertDialog(10);
		}
	}

	private void showProgressDialog() {
		// A new dialog is created on each call. Cancelling it calls onCancel here, which cancels
		// the download.
		mProgressDialog = new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(true);
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
	}

	private void dismissProgressDialog() {
		// Null-checked because onDestroy and results can arrive when no dialog was shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
		}
	}

	private void cancelPdfDownload() {
		// Reached from both the dialog's cancel and the task's cancel callback; does nothing when
		// the fragment cannot be found.
		FileDownloadShowRFragment fragment = UiUtils.findFileDownloadShowRFragment(LuncheonActivity.this);
		if (fragment != null) {
			fragment.cancel();
		}
	}

}
