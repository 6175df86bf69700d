/*
 * Downloads a file from a URL into a work directory on external storage and, when it is a PDF,
 * opens it in an installed viewer through an Intent. onPreExecute shows a progress dialog, and
 * doInBackground runs downloadHttpFile. That method deletes earlier PDFs in the directory, fetches
 * the URL with an HTTP GET and streams the body to disk through downloadFile and transferStream.
 * onPostExecute dismisses the dialog and then shows an error dialog or calls showPdf. The target
 * file is kept in mSharePath so that failure paths and onCancelled can delete a partly written
 * download.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * PDFファイルダウンロードと表示用非同期処理クラス
 * 前回ダウンロードして保存してあった同じディレクトリ内のPDFファイルは削除する
 */
public class PdfDownloadShowAsyncTask
	extends AsyncTask<String, Integer, File>
	implements DialogInterface.OnCancelListener
{
	/*
	 * Activity
	 */
	private Activity mActivity = null;
	/*
	 * プログレスダイアログ
	 */
	private MyScheProgressDialog ProgressDialog_ = null;
	/*
	 * 中断時削除用ファイル
	 */
	private File mSharePath = null;

	/*
	 * コンストラクタ
	 *
	 * @param activity アクティビティ
	 */
	public PdfDownloadShowAsyncTask(Activity activity) {
		// The activity owns the progress dialog and is used later on the UI thread to build the
		// view Intent and show message dialogs.
		mActivity = activity;
		ProgressDialog_ = new MyScheProgressDialog(activity);
		// Registers this task so that cancelling the dialog reaches onCancel, which cancels the
		// download.
		ProgressDialog_.setOnCancelListener(this);
	}

	/*
	 * バックグランド処理
	 *
	 * @param params URL文字列
	 *
	 * @return PDFファイルパス
	 */
	@Override
	protected File doInBackground(String... params) {
		// Every failure is swallowed here and becomes a null result, so a timeout and a network
		// error look the same to the user.
		File outfile = null;
		try {
			/* ダウンロードと保存 */
			outfile = downloadHttpFile(params[0]);

		} catch (SocketTimeoutException e) {
			/* タイムアウト */

		} catch (IOException | IllegalAccessError e) {
			/* ネットワークエラー */
		}
		return outfile;
	}

	/*
	 * バックグランド処理開始前処理
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		/* ダウンロード中ダイアログ表示 */
		ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
	}

	/*
	 * バックグランド処理終了後処理
	 *
	 * @param result PDFファイルパス
	 */
	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
		// A null result covers a timeout, a non-200 response, unmounted storage, a directory that
		// cannot be created and a null connection from HttpUtils; all of them show the same
		// download error dialog.
		if (result == null) {
			/*
			 * 各種エラーメッセージ表示
			 */
			showDownloadErrorMessage();
			return;
		} else if (isCancelled()) {
			/*
			 * キャンセル
			 */
			/* ダウンロードしてあるファイルが存在していたら削除しておく */
			if (mSharePath.exists()) {
				mSharePath.delete();
			}
			return;
		} else if (FileUtils.isPdf(result) == false) {
			return;
		}
		/*
		 * ファイル表示
		 */
		showPdf(result);
	}

	/*
	 * バックグランド処理キャンセル時の後処理
	 */
	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute once cancel has been requested, so this is
		// where the dialog goes away after a cancel.
		super.onCancelled();
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
		/* ダウンロードしてあるファイルが存在していたら削除しておく */
		if ((mSharePath != null) &&
				(mSharePath.exists() != false)) {
			mSharePath.delete();
		}
	}

	/*
	 * 終了時、可能なことはすべて中断させる
	 */
	public void cancellAll() {
		// For the owner to call when leaving the screen: the dialog is always dismissed, but a
		// task that has already finished is not cancelled, and cancel(true) also interrupts the
		// background thread.
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
		if ((this.getStatus() != AsyncTask.Status.FINISHED)) {
			cancel(true);
		}
	}

	/*
	 * ダイアログのキャンセルイベント
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Same guard as cancellAll, without dismissing the dialog, which is already closing
		// because the user cancelled it.
		if ((this.getStatus() != AsyncTask.Status.FINISHED)) {
			cancel(true);
		}
	}

	/*
	 * PDF表示
	 *
	 * @param outfile PDFファイルパス
	 */
	private void showPdf(File outfile) {

		Intent intent = UiUtils.createIntentPdfView(mActivity, outfile);
		// A null Intent from UiUtils is reported with the download error dialog rather than a
		// dialog of its own.
		if (intent == null) {
			/*
			 * Intentの作成エラー
			 * システムエラー
			 */
			showDownloadErrorMessage();
			return;
		}
		/* pdf viewerが存在するかの確認 */
		if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
			/*
			 * Intentを発行してPDFファイルを開く
			 */
			mActivity.startActivity(intent);

		} else {
			// No installed activity can handle the Intent, so the user is told that no PDF
			// application is installed; calling startActivity here would throw
			// ActivityNotFoundException.
			String title = mActivity.getString(ResourceConverter.convertId(R.string.ja_confirmApplicationTitle));
			String detail = mActivity.getString(ResourceConverter.convertId(R.string.ja_noInstallPdfApplication));
			Common.showDialog(mActivity, title, detail);
		}
	}

	/*
	 * 指定のパスのファイルを取得し外部ストレージの作業ディレクトリに保存する
	 * 戻り値は取得ファイルパス（ファイル名含む）となる
	 *
	 * @param urlString URL文字列
	 *
	 * @return ファイルパス
	 *
	 * @throws IOException
	 * @throws IllegalAccessError
	 */
	private File downloadHttpFile(String urlString)
			throws IOException, IllegalAccessError
	{
		/*
		 * ダウンロードと保存はここ(doInBackground)の中で行う必要がある
		 */

		String state = Environment.getExternalStorageState();
		// Without mounted external storage there is nowhere to save, so this becomes an
		// IOException and ends as the generic download error.
		if (Environment.MEDIA_MOUNTED.equals(state) == false) {
			throw new IOException();
		}

		/* 外部ストレージの作業ディレクトリに保存 */
		File path = new File(Environment.getExternalStorageDirectory(), FileUtils.getExternalWorkDir(mActivity));
		/*
		 * ディレクトリがなければ作成する
		 * 作成に失敗してディレクトリでもない場合はエラーとする
		 */
		if (path.mkdirs() == false) {
			// mkdirs also returns false when the directory already exists, so only a path that is
			// still not a directory counts as an error.
			if (path.isDirectory() == false) {
				/* ネットワークエラーとして */
				throw new IOException();
			}
		}

		/* 前回ダウンロードして保存しているPDFファイルは削除する */
		for (File f : path.listFiles()) {
			// Only files that FileUtils.isPdf accepts are deleted, which stops earlier downloads
			// from piling up in the work directory.
			if (FileUtils.isPdf(f)) {
				f.delete();
			}
		}

		Uri uri = Uri.parse(urlString);
		// The saved name is the last segment of the URL path; for example, a URL ending in
		// /docs/abc.pdf is saved as abc.pdf in the work directory.
		String fileName = uri.getLastPathSegment();
		// Set before connecting, so the catch blocks below and onCancelled know which file to
		// delete.
		mSharePath = new File(path, fileName);
		HttpURLConnection urlConnection = null;
		try {

			URL url = new URL(urlString);
			urlConnection = HttpUtils.getHttpGetConnection(url);
			if (urlConnection == null) {
				// A null connection gives a null result, which onPostExecute reports as a download
				// error.
				return null;
			}

			urlConnection.connect();

			/* Responseの確認 */
			boolean downloaded = false;
			// Only HTTP 200 is accepted; any other status is thrown as an IOException so that the
			// catch block deletes the target file.
			switch (urlConnection.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					downloadFile(urlConnection, mSharePath);
					downloaded = true;
					break;
				default:
					throw new IOException();
			}

			if (downloaded != false) {
				return mSharePath;
			}

		} catch (SocketTimeoutException e) {
			/* タイムアウト */
			if (mSharePath.exists()) {
				mSharePath.delete();
			}
			// Rethrown so that doInBackground turns it into a null result; this clause comes
			// before the IOException clause because SocketTimeoutException is a subclass of
			// IOException.
			throw e;

		} catch (IOException e) {
			/* ネットワークエラーとして */
			/* 何らかのエラーが発生してしている可能性があるので保存先のファイルは削除しておく */
			if (mSharePath.exists()) {
				mSharePath.delete();
			}
			throw e;

		} catch (IllegalAccessError e) {
			/* ストレージアクセスエラー */
			/* 何らかのエラーが発生してしている可能性があるので保存先のファイルは削除しておく */
			if (mSharePath.exists()) {
				mSharePath.delete();
			}
			throw e;

		} finally {
			if (urlConnection != null) {
				// Runs after success and after each rethrown exception, so the connection is
				// released on every path.
				urlConnection.disconnect();
			}
		}

		return null;
	}

	/*
	 * HttpURLConnectionストリームからファイルストリームにデータを転送する
	 *
	 * @param http httpURLConnection
	 * @param dstFile ファイル
	 *
	 * @throw IOException
	 */
	private void downloadFile(HttpURLConnection http, File dstFile)
			throws IOException
	{
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(http.getInputStream());
			// FileOutputStream creates dstFile or truncates an existing file of that name.
			out = new BufferedOutputStream(new FileOutputStream(dstFile));

			transferStream(in, out);

			// Flushing inside the try means a write error surfaces as an IOException instead of
			// being lost in the ignored close below.
			out.flush();

		} catch (IOException e) {
			throw e;

		} finally {
			// Close errors are ignored so that they cannot replace the exception from the
			// transfer; the file stream is closed first, then the HTTP input.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// 無視するしかない
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// 無視するしかない
				}
			}
		}
	}

	/*
	 * ファイルストリームからファイルストリームにデータを転送する
	 *
	 * @param is 入力ファイルストリーム
	 * @param os 出力ファイルストリーム
	 *
	 * @throw IOException
	 */
	private void transferStream(InputStream is, OutputStream os)
			throws IOException
	{
		if ((is == null) || (os == null)) {
			throw new IOException();
		}
		/* 転送 */
		byte[] buff = new byte[1024];
		while (true) {
			int len = is.read(buff);
			if (len == -1) {
				break;
			}

			os.write(buff, 0, len);

			/* taskがキャンセルされたら転送を中断する */
			if (isCancelled()) {
				break;
			}
		}
	}

	/*
	 * ダウンロードエラーメッセージ
	 */
	private void showDownloadErrorMessage() {
		// Shared by the null-result path in onPostExecute and the Intent failure in showPdf; the
		// string ids go through ResourceConverter before lookup.
		String title = mActivity.getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
		String detail = mActivity.getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorDetail));
		Common.showDialog(mActivity, title, detail);
	}
}
