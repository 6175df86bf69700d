/*
 * Builds printable HTML for a session (type 1) or, through getHtmlFromEndai, for type 2 on a
 * background thread, then loads it into a WebView. The WebView is held through a weak reference,
 * so a view that has been released is skipped. A progress dialog is shown from onPreExecute until
 * the task finishes or is cancelled. dismissProgressDialog clears the field after dismissing, so
 * later calls do nothing.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PrintContents;

/**
 * 印刷用HTML作成用非同期処理クラス
 */
public class PrintContentsAsyncTask extends AsyncTask<Integer, Void, String> {

	/*
	 * コンテキスト
	 */
	private Context mContext = null;
	/*
	 * WebView
	 */
	private WeakReference<WebView> mWVReference = null;
	/*
	 * プログレスダイアログ
	 */
	private MyScheProgressDialog mProgressDialog = null;
	/*
	 * 種別
	 * 1:セッション用 2:演題用
	 */
	private int mType = 0;
	/*
	 * ID
	 */
	private int mId = 0;

	/*
	 * コンストラクタ
	 *
	 * @param activity アクティビティ
	 * @param webView WebView
	 */
	public PrintContentsAsyncTask(Activity activity, WebView webView) {
		mContext = activity;
		mWVReference = new WeakReference<WebView>(webView);
		mProgressDialog = new MyScheProgressDialog(activity);
		mProgressDialog.setCancellable(true);
	}

	/*
	 * バックグランド処理
	 *
	 * @param params params[0] type 1:セッション用 2:演題用
	 *               params[1] id セッションidまたは演題id
	 *
	 * @return WebViewに読み込ませるHTML文字列
	 */
	@Override
	protected String doInBackground(Integer... params) {
		String html = null;
		// With fewer than two parameters the result is null, and onPostExecute leaves the WebView
		// untouched.
		if (params.length >= 2) {
			mType = params[0];
			mId = params[1];
		} else {
			return html;
		}

		// Any type other than 1 or 2 also gives null HTML.
		switch (mType) {
			case 1:
				html = PrintContents.getHtmlFromSession(mContext, mId);
				break;
			case 2:
				html = PrintContents.getHtmlFromEndai(mContext, mId);
				break;
			default:
				break;
		}

		return html;
	}

	/*
	 * バックグランド処理終了後処理
	 *
	 * @param html 設定するHTML文字列
	 */
	@Override
	protected void onPostExecute(String html) {
		super.onPostExecute(html);
		dismissProgressDialog();
		// A result that arrives after cancellation is not loaded.
		if (isCancelled() == false) {
			if (html != null) {
				if (mWVReference != null) {
					WebView wv = mWVReference.get();
					if (wv != null) {
						// Relative references in the HTML, such as images, resolve against the
						// base URL from FileUtils; about:blank is passed as the history URL.
						String basePath = FileUtils.getBaseUrlImg(mContext);
						wv.loadDataWithBaseURL(basePath, html, "text/html", "UTF-8", "about:blank");
					}
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PRINTING);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgressDialog();
	}

	public void cancelAll() {
		// cancel(false) lets an HTML build that is already running finish, but its result then
		// goes to onCancelled and is never loaded.
		cancel(false);
		dismissProgressDialog();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
		}
		// Nulling the field makes later calls from onPostExecute, onCancelled or cancelAll do
		// nothing.
		mProgressDialog = null;
	}
}
