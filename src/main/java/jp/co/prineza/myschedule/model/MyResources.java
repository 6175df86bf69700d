/*
 * Rebuilds and refreshes this app's local data, and offers small UI and bitmap helpers around it.
 * On first start, copy() rebuilds two SQLite files and the img and html folders under files/res
 * from asset files, some of which are split into numbered parts. update() reads a stored version
 * and base URL, fetches a newer version number, then downloads, unzips and applies table data and
 * resource files before saving the new version. Both jobs show a progress dialog, run their file
 * and network work on a new thread, and post a result Bundle to a Handler that closes the dialog
 * and calls the activity back. The current activity, the dialog and the two updated flags are
 * shared static state, so one job should finish before the next starts.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * リソースアクセス用クラス。<br>
 */
public class MyResources {
	/**
	 * Tag for every Log call in this class.
	 */
	private static final String TAG = "MySchedule";

	// イベント詳細の【マイリストに登録】ボタンの表示状態
	public static final int MYLIST_BUTTON_ON = 0; // オン
	/**
	 * setMyListBtnImageText acts only on these three values; any other status makes it return and
	 * leaves the button as it was.
	 */
	public static final int MYLIST_BUTTON_OFF = 1; // オフ
	public static final int MYLIST_BUTTON_GRAYOUT = 2; // グレーアウト

	// MyListFragmentの空メッセージタイプ
	public static final int EMPTY_PROGRAM = 0; // プログラムタブの空メッセージ
	/**
	 * These values index the articleId array in loadEmptyMessageToWebView, so their order must
	 * match it (0 is "program", 9 is "history"); a value outside 0 to 9 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	public static final int EMPTY_AUTHOR = 1; // 個人タブの空メッセージ
	public static final int EMPTY_AFFILIATION = 2; // 所属タブの空メッセージ
	public static final int EMPTY_FIELD = 3; // 関心タブの空メッセージ
	public static final int EMPTY_EXHIBITION = 4; // 展示タブの空メッセージ
	public static final int EMPTY_AREAGUIDE = 5; // ｴﾘｱ案内タブの空メッセージ
	public static final int EMPTY_NOTE = 6; // ﾒﾓタブの空メッセージ
	public static final int EMPTY_TAG = 7; // ﾀｸﾞタブの空メッセージ
	public static final int EMPTY_READLATER = 8; // あとで読むタブの空メッセージ
	public static final int EMPTY_HISTORY = 9; // 既読タブの空メッセージ

	// 空メッセージ表示用HTMLファイル名
	private static final String EMPTY_MESSAGE_HTML_JA = "no_mylist_ja.html";

	// DBコピー完了ファイル名
	private static final String FILE_DB_SUCCESS_JA = "db_success_ja.txt";
	/**
	 * Marker files beside the databases folder; combineDevidedFiles skips a database whose marker
	 * already exists and creates the marker only after a full rebuild.
	 */
	private static final String FILE_DB_SUCCESS_EN = "db_success_en.txt";

	// コピー・アップデートメッセージ表示用
	private static ProgressDialog progressDialog_;

	// コピー・アップデート処理用
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	/**
	 * Both flags are reset when a job starts, set by the worker thread, and read by the handler
	 * once the result message arrives, to decide on reloading spinners and clearing the WebView
	 * cache.
	 */
	private static boolean databaseUpdated = false;
	private static boolean resourcesUpdated = false;

	/**
	 * 画像リソースフォルダのパスを取得します。
	 * 
	 * @param context
	 * @return File
	 */
	public static File getImgPath(Context context) {
		// Resolves to files/res/img, where copy and update place image resources.
		return new File(getResourcesPath(context), "img");
	}

	/**
	 * HTMLリソースフォルダのパスを取得します。
	 * 
	 * @param context
	 * @return File
	 */
	public static File getHtmlPath(Context context) {
		return new File(getResourcesPath(context), "html");
	}

	/**
	 * sharedfilesフォルダのパスを取得します。
	 * 
	 * @param context
	 * @return File 
	 */
	public static File getSharedfilesPath(Context context) {
		// Creates the folder when it is missing, so callers get a directory that exists unless
		// mkdirs fails.
		File f = new File(context.getFilesDir(), "sharedfiles");
		if (f != null && !f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * DBファイルフォルダのパスを取得します。
	 * 
	 * @param context
	 * @return String
	 */
	public static String getDatabasePath(Context context) {
		// Built as a string to the databases folder beside files; copyThread writes its rebuilt
		// database files to the same place.
		return context.getFilesDir().getParent() + File.separator + "databases";
	}

	/**
	 * リソースフォルダのパスを取得します。
	 * 
	 * @param context
	 * @return File
	 */
	private static File getResourcesPath(Context context) {
		// Whether this folder exists is what copyThread uses to decide if the first-start copy is
		// still needed.
		return new File(context.getFilesDir() + "/res");
	}

	/**
	 * 一時フォルダのパスを取得します。
	 * 
	 * @param context
	 * @return File
	 */
	private static File getTempPath(Context context) {
		// Working folder for update; it is wiped before the download and again after a successful
		// update.
		return new File(context.getFilesDir().getParent() + "/tmp");
	}

	/**
	 * Activity
	 */
	private static Activity activity_ = null;

	/**
	 * コピーを開始します。
	 * 
	 * @param activity
	 */
	public static void copy(Activity activity) {
		// 指定アクティビティのメンバーをコピーします
		resourcesUpdated = false;
		// Kept in a static field because the worker thread and the handler both need the activity
		// after this method returns.
		activity_ = activity;

		// プログレスダイアログを表示します
		progressDialog_ = new ProgressDialog(activity_);
		progressDialog_.setTitle(activity_.getString(ResourceConverter
				.convertId(R.string.ja_startPreparingTitle)));
		progressDialog_.setMessage(activity_.getString(ResourceConverter
				.convertId(R.string.ja_startPreparingDetail)));
		// The dialog cannot be cancelled, so it stays up until copyHandler dismisses it.
		progressDialog_.setCancelable(false);
		progressDialog_.setIndeterminate(false);
		progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog_.show();

		// UI操作以外の処理を実行します
		new Thread(copyThread).start();
	}

	/**
	 * 非UI処理スレッド。
	 */
	private static Runnable copyThread = new Runnable() {
		@Override
		public void run() {
			// The bundle always carries an error flag, false unless a step throws, plus a message
			// on failure; the handler reads both.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("error", false);

			java.io.File resDir = getResourcesPath(activity_);
			// All copying happens only while files/res is missing; on later starts the handler
			// gets a no-error message straight away. Each database rebuild is further skipped by
			// its own marker file.
			if (!resDir.exists()) {
				resDir.mkdirs();

				try {
					// DBコピー
					combineDevidedFiles(
							activity_,
							activity_.getFilesDir().getParent()
									+ "/databases/",
							"schedule1_en.sqlite",
							"^schedule1_en\\.sqlite\\.(\\d+)$",
							activity_.getFilesDir().getParent()
									+ "/" + FILE_DB_SUCCESS_EN);
					// Same rebuild for the Japanese database, with its own marker file, so one
					// language can succeed while the other is retried later.
					combineDevidedFiles(
							activity_,
							activity_.getFilesDir().getParent()
									+ "/databases/",
							"schedule1_ja.sqlite",
							"^schedule1_ja\\.sqlite\\.(\\d+)$",
							activity_.getFilesDir().getParent()
									+ "/" + FILE_DB_SUCCESS_JA);

					// リソースフォルダコピー
					for (String path : new String[] { "img", "html" }) {
						// The asset subfolder and its copy under res share a name, so
						// catAssetsFile and copyAssetsFile can reuse "img/x" or "html/x" as both
						// the asset path and the relative target.
						java.io.File dir = new java.io.File(resDir, path);
						dir.mkdir();

						// リソースフォルダを走査
						String[] assetsFiles = activity_.getAssets().list(path);
						for (String f : assetsFiles) {
							// Names ending in a dot and digits are parts of a split file; only
							// part ".0" starts a merge, and the other parts are skipped here. For
							// example a.png.0, a.png.1 and a.png.2 give prefix "a.png" and max 2,
							// and are joined into res/img/a.png.
							if (f.matches(".*\\.\\d+")) {
								// 複数ファイルに分割されたファイルを抽出します
								String devidedFilePrefix = Common.extractMatchString("(.+)\\.0$", f);
								if (devidedFilePrefix != null) {
									int max = 0;
									for (String g : assetsFiles) {
										String s = Common.extractMatchString("^" + devidedFilePrefix + "\\.(\\d+)$", g);
										if (s == null) { continue; }
										int num = Integer.parseInt(s);
										if (num > max) { max = num; }
									}
									catAssetsFile(activity_, path + "/" + devidedFilePrefix, resDir, max);
								}
							} else {
								// 単一ファイルをコピー
								copyAssetsFile(activity_, path + "/" + f, resDir);
							}
						}
					}
				} catch (Exception e) {
					// Removing the partly filled res folder makes the next start run the whole
					// copy again.
					delete(resDir);
					bundle.putBoolean("error", true);
					bundle.putString("errorMessage", e.getMessage());
				}
				// Set whenever the copy branch ran, so the handler clears the WebView cache after
				// a fresh copy.
				resourcesUpdated = true;
			}
			msg.setData(bundle);
			// Hands the result to copyHandler, which does the UI work on its own thread.
			copyHandler.sendMessage(msg);
		}
	};

	/**
	 * 上記処理終了後に呼び出されるハンドラ。<br>
	 */
	private static Handler copyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// プログレスダイアログを閉じます
			if (progressDialog_ != null) {
				// Closes the dialog opened in copy() before showing any result.
				progressDialog_.dismiss();
			}
			
			// 非UI処理でエラーが発生しているかチェックします
			Bundle bundle = msg.getData();
			boolean error = bundle.getBoolean("error");
			// On failure the user sees the error message and the activity is finished by
			// Common.showDialogAndFinish.
			if (error) {
				String errorMessage = bundle.getString("errorMessage");

				// 準備失敗のダイアログ表示とアプリ終了処理を行います(アクティビティスレッドで実行)
				Common.showDialogAndFinish(
						activity_,
						activity_.getString(ResourceConverter.convertId(R.string.ja_failToStartPreparing)),
						errorMessage);
			} else {
				if (resourcesUpdated) {
					// アップデート後にキャッシュをクリアします
					clearWebViewCache(activity_);
				}
				// The activity is notified only if it implements MyResourceCopyInterface, and only
				// on success.
				if (activity_ instanceof MyResourceCopyInterface) {
					((MyResourceCopyInterface) activity_).endOfCopy();
				}
			}
		}
	};

	/**
	 * 分割されたアセットdbファイルを再結合します。
	 * 
	 * @param context
	 * @param destination
	 * @throws Exception
	 */
	private static void combineDevidedFiles(Context context, String destination,
			String devidedFilePrefix, String regex, String successFilePath) throws Exception {
		// The marker file is the only record of a finished rebuild; while it exists this method
		// does nothing.
		File successFile = new File(successFilePath);

		if (!successFile.exists()) {
			// Drops any file left by an earlier, unfinished attempt before the parts are scanned.
			File objFile = new File(destination + devidedFilePrefix);
			if (objFile.exists()) {
				objFile.delete();
			}

			// dbファイルを走査
			AssetManager assetManager;
			// Scans the root asset list with the given pattern, whose first group is the part
			// number, to find the highest part. Parts must then run without gaps from 0 to that
			// number, or opening the missing part throws.
			int max = 0;
			try {
				assetManager = context.getAssets();
				for (String s : assetManager.list("")) {
					String i = Common.extractMatchString(regex, s);
					if (i != null) {
						int num = Integer.parseInt(i);
						if (num > max) {
							max = num;
						}
					}
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw e;
			}

			// With max still 0, no file is written and no marker is created; the merge runs only
			// when a part numbered 1 or higher exists.
			if (max != 0) {
				new File(destination).mkdirs();
				String dest = destination + devidedFilePrefix;
				File destinationFile = new File(dest);

				// 分割ファイルを再結合
				InputStream in = null;
				OutputStream out = null;
				try {
					assetManager = context.getAssets();
					out = new FileOutputStream(destinationFile);
					// Parts are appended in numeric order, 0 through max, into one output stream,
					// so the result is the parts' bytes joined end to end.
					for (int i = 0; i <= max; i++) {
						in = assetManager.open(
								devidedFilePrefix + "." + String.valueOf(i),
								AssetManager.ACCESS_BUFFER);
						byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
						int size;
						while ((size = in.read(buffer)) > 0) {
							out.write(buffer, 0, size);
						}
						in.close();
					}
					out.close();
				} catch (Exception e) {
					// On any failure both streams are closed, the partial database is deleted and
					// the exception is rethrown, so copyThread deletes res and reports the error.
					Log.e(TAG, e.getMessage());
					if (out != null) {
						try {
							out.close();
						} catch (IOException e2) {
							Log.e(TAG, e2.getMessage());
							throw e2;
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							Log.e(TAG, e2.getMessage());
							throw e2;
						}
					}
					destinationFile.delete();
					throw e;
				}
				// 完了ファイルを作成
				successFile.createNewFile();
			}
		}
	}

	/**
	 * アセットファイルを結合します。
	 * 
	 * @param context
	 * @param src
	 * @param destinationPath
	 * @throws Exception
	 */
	private static void catAssetsFile(Context context, String src,
			File destinationPath, int max) throws Exception {
		// Writes to destinationPath/src, where src already holds the subfolder, for example
		// res/img/a.png; copyThread creates that subfolder first.
		InputStream in = null;
		OutputStream out = null;
		try {
			AssetManager assetManager = context.getAssets();
			out = new FileOutputStream(new File(destinationPath, src));
			// Joins parts src.0 through src.max in order; a missing part number makes open throw.
			for (int i = 0; i <= max; i++) {
				in = assetManager.open(src + "." + String.valueOf(i),
						AssetManager.ACCESS_BUFFER);
				byte[] buffer = new byte[1024];
				while (true) {
					int size = in.read(buffer);
					// A read of zero or fewer bytes ends the current part and moves on to the next
					// one.
					if (size <= 0) { break; }
					out.write(buffer, 0, size);
				}
				in.close();
				in = null;
			}
			out.close();
		} catch (Exception e) {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			throw e;
		}
	}

	/**
	 * アセットファイルをコピーします。
	 * 
	 * @param context
	 * @param src
	 * @param destinationDir
	 * @throws Exception
	 */
	private static void copyAssetsFile(Context context, String src,
			File destinationDir) throws Exception {
		// コピーの準備
		InputStream in = context.getAssets().open(src,
				AssetManager.ACCESS_BUFFER);
		// Target is the res folder plus the asset path, for example res/html/index.html.
		OutputStream out = new FileOutputStream(new File(destinationDir, src));
		// copyFile closes both streams, so nothing is left open here after it returns or throws.
		copyFile(in, out);
	}

	/**
	 * ファイルのコピーを行います。
	 * 
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	private static void copyFile(InputStream in, OutputStream out)
			throws Exception {
		// Streams the bytes through a 1024-byte buffer; the finally block closes input and then
		// output, whether the copy succeeds or fails.
		try {
			// コピーの実行
			byte[] buffer = new byte[1024];
			int size;
			while ((size = in.read(buffer)) > 0) {
				out.write(buffer, 0, size);
			}
		} finally {
			// ストリームを閉じます
			in.close();
			out.close();
		}
	}

	/**
	 * WebViewキャッシュをクリアします。
	 * 
	 * @param context
	 */
	private static void clearWebViewCache(Context context) {
		// The WebView cache is shared by the app, so clearing it through a throwaway WebView with
		// true also removes cached disk files, making pages load the new resources.
		WebView webView = new WebView(context);
		webView.clearCache(true);
	}

	/**
	 * アップデート処理を開始します。
	 * 
	 * @param activity
	 */
	public static void update(Activity activity) {
		// アクティビティのメンバーをコピーします
		databaseUpdated = false;
		// Both flags start false so the handler acts only on parts this run actually changed.
		resourcesUpdated = false;
		activity_ = activity;

		// アップデートメッセージ用のダイアログを表示します
		progressDialog_ = new ProgressDialog(activity_);
		progressDialog_.setTitle(activity_.getString(ResourceConverter
				.convertId(R.string.ja_updatingDataTitle)));
		progressDialog_.setMessage(activity_.getString(ResourceConverter
				.convertId(R.string.ja_updatingDataDetail)));
		progressDialog_.setCancelable(false);
		progressDialog_.setIndeterminate(false);
		progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog_.show();

		// UI操作以外の処理を実行します
		new Thread(updateThread).start();
	}

	/**
	 * 更新中ダイアログを非表示にします。<br>
	 */
	public static void dismissUpdateDialog() {
		// Clears the field after dismissing, so a second call does nothing; updateHandler calls
		// this before it shows any result.
		if (progressDialog_ != null && progressDialog_.isShowing()) {
			progressDialog_.dismiss();
			progressDialog_ = null;
		}
	}

	/**
	 * 非UI処理スレッド。
	 */
	private static Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			// Same result protocol as copyThread: an error flag and, on failure, a message for
			// updateHandler.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("error", false);

			SQLiteDatabase db = null;
			try {
				// Without an active connected network the job stops at once with a localized
				// message that the handler shows.
				ConnectivityManager conMgr = (ConnectivityManager) activity_
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				if (netInfo == null || !netInfo.isConnected()) {
					throw new Exception(
							activity_.getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork)));
				}

				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_);

				// DBから設定を取得
				db = helper.getReadableDatabase();
				// Reads the base data URL and the current data version from the sys_settei row
				// whose key is 3; the cursor's first row is read directly.
				Cursor cursor = db.query("sys_settei", new String[] { "data_url", "data_version" }, "pk_sys_settei=3", null, null, null, null);
				cursor.moveToNext();
				String dataUrl = cursor.getString(0);
				int dataVersion = cursor.getInt(1);
				cursor.close();
				db.close();
				db = null;

				// バージョン情報を取得
				String json = doGet(dataUrl + "version.txt");
				// Line breaks are stripped so a body like "12\r\n" parses as 12; any other
				// non-digit text makes parseInt throw, which is reported as an update error.
				json = json.replaceAll("\r|\n", "");
				int latestDataVersion = Integer.parseInt(json);

				// Work is done only when the server version is higher; an equal or lower version
				// ends the job with no error.
				if (dataVersion < latestDataVersion) {
					// 一時フォルダを作成
					java.io.File tmpDir = getTempPath(activity_);
					// Clearing tmp first keeps files from an earlier attempt out of this update.
					delete(tmpDir);

					// zipファイルをダウンロード
					download(dataUrl, "update.zip", tmpDir);

					// zipを展開
					unzip(new java.io.File(tmpDir, "update.zip"));

					// データベース・リソースアップデート
					java.io.File updateDir;
					// Table data is applied only if the archive contains update/db.
					updateDir = new java.io.File(tmpDir, "update/db");
					if (updateDir.exists()) {
						updateDatabase(updateDir, helper);
						databaseUpdated = true;
					}

					// Each of update/res/img and update/res/html, when present, overwrites files
					// in the matching res subfolder.
					for (String f : new String[] { "img", "html" }) {
						updateDir = new java.io.File(tmpDir, "update/res/" + f);
						if (updateDir.exists()) {
							updateResources(activity_, updateDir);
							resourcesUpdated = true;
						}
					}

					// バージョン情報をDBに保存
					db = helper.getWritableDatabase();
					// The new version is saved only after every step above succeeded, so a failure
					// leaves the old version and the next update tries again.
					ContentValues values = new ContentValues();
					values.put("data_version", latestDataVersion);
					db.update("sys_settei", values, "pk_sys_settei=3", null);
					db.close();
					db = null;

					// 一時フォルダを削除
					delete(tmpDir);
				}
			} catch (Exception e) {
				// エラー表示
				bundle.putBoolean("error", true);
				bundle.putString("errorMessage", e.getMessage());
			} finally {
				// Closes the database if an exception skipped the close calls above.
				if (db != null) {
					db.close();
				}
			}

			msg.setData(bundle);
			updateHandler.sendMessage(msg);
		}
	};

	/**
	 * 上記処理終了後に呼び出されるハンドラ。<br>
	 */
	private static Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissUpdateDialog();

			// Both paths set result, which is passed on to the activity's endOfUpdate.
			int result; // 成功：0、失敗：-1

			Bundle bundle = msg.getData();
			boolean error = bundle.getBoolean("error");
			if (error) {
				String errorMessage = bundle.getString("errorMessage");
				Common.showDialog(
						activity_,
						activity_.getString(ResourceConverter.convertId(R.string.ja_canNotUpadteData)),
						errorMessage);
				result = -1;
			} else {
				result = 0;
				// アップデート後に検索タブの各スピナーを更新します
				if (Common.searchActivity_ != null && databaseUpdated) {
					// The search screen reloads its spinner data only when table data changed and
					// that screen is registered in Common.
					Common.searchActivity_.loadSpinnerData();
				}
				if (resourcesUpdated) {
					// アップデート後にキャッシュをクリアします
					clearWebViewCache(activity_);
				}
			}

			// The activity is notified with 0 or -1 whether the update succeeded or failed.
			if (activity_ instanceof MyResourceUpdateInterface) {
				((MyResourceUpdateInterface) activity_).endOfUpdate(result);
			}
		}
	};

	/**
	 * URLを指定してGET処理を行います。<br>
	 * 
	 * @param url
	 * @return String
	 * @throws Exception
	 */
	private static String doGet(String url) throws Exception {
		// GETメソッドの設定
		HttpGet method = new HttpGet(url);
		// A new client is made for each call, with 10-second connect and socket timeouts.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		method.setHeader("Connection", "Keep-Alive");

		// GET実行
		HttpResponse response = httpClient.execute(method);

		// ステータスコードを確認
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			// Any status other than 200 throws, sending updateThread into its error branch.
			throw new Exception("");
		}

		// HttpResponseをString型に変換する
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * 指定されたファイル（ディレクトリ）を削除します。
	 * 
	 * @param f
	 */
	private static void delete(java.io.File f) {
		// Removes a file or a whole folder tree depth first; a path that does not exist is left
		// alone.
		if (f.exists()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				// Children are deleted before the folder, since File.delete fails on a folder that
				// is not empty.
				java.io.File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
				f.delete();
			}
		}
	}

	/**
	 * ファイルをダウンロードします。
	 * 
	 * @param sourceUrl
	 * @param destination
	 * @throws Exception
	 */
	private static void download(String sourceUrl, String file,
			java.io.File destination) throws Exception {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// The file name is appended directly to the base URL, so the base must end with "/"
			// for the two to form one path.
			URL url = new URL(sourceUrl + file);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// Only a 60-second connect timeout is set on this connection.
			connection.setConnectTimeout(60000);
			connection.connect();
			in = connection.getInputStream();
			// Recreates the tmp folder removed by delete before the download starts.
			destination.mkdirs();
			java.io.File destinationFile = new java.io.File(destination, file);
			out = new FileOutputStream(destinationFile);
			byte buf[] = new byte[DEFAULT_BUFFER_SIZE];
			int size = 0;
			while ((size = in.read(buf)) > 0) {
				out.write(buf, 0, size);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * ファイルを解凍します。
	 * 
	 * @param file
	 * @throws Exception
	 */
	private static void unzip(java.io.File file) throws Exception {
		// Entries are extracted beside the zip, inside the tmp folder.
		java.io.File baseDir = new java.io.File(file.getParent());
		String basePath = baseDir.getCanonicalPath();
		ZipFile zf = new ZipFile(file);
		for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries
				.hasMoreElements();) {
			ZipEntry entry = entries.nextElement();

			java.io.File zipEntryFile = new java.io.File(baseDir,
					entry.getName());
			String entryPath = zipEntryFile.getCanonicalPath();
			// Entries whose canonical path falls outside the tmp folder, such as "../x", make
			// unzip close the archive and throw, which fails the whole update.
			if (!entryPath.equals(basePath)
					&& !entryPath.startsWith(basePath + java.io.File.separator)) {
				zf.close();
				throw new IOException("Invalid zip entry: " + entry.getName());
			}
			// Folder entries only create folders; files are streamed out below.
			if (entry.isDirectory()) {
				// ZipEntryがディレクトリであった場合、ディレクトリを作成
				zipEntryFile.mkdirs();
			} else {
				// ZipEntryがファイルであった場合、ファイルを出力
				InputStream is = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;

				try {
					is = zf.getInputStream(entry);
					bis = new BufferedInputStream(is);
					int size = 0;
					byte[] buffer = new byte[128];

					// Parent folders are created here because an archive may list a file before,
					// or without, its folder entry.
					if (!zipEntryFile.getParentFile().exists()) {
						// 親ディレクトリが無い場合は再帰的に作成
						zipEntryFile.getParentFile().mkdirs();
					}

					bos = new BufferedOutputStream(new FileOutputStream(
							zipEntryFile));

					while ((size = bis.read(buffer, 0, buffer.length)) > 0) {
						bos.write(buffer, 0, size);
					}
				} finally {
					if (is != null) {
						is.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
				}
			}
		}
		// Closed only after all entries are written; an exception from an entry's streams
		// propagates before this call.
		zf.close();
	}

	/**
	 * データベースをアップデートします。
	 * 
	 * @param updateDir
	 * @param helper
	 * @throws Exception
	 */
	private static void updateDatabase(java.io.File updateDir,
			MySQLiteOpenHelper helper) throws Exception {
		// データベースをオープン
		FileReader fr = null;
		BufferedReader br = null;
		// All files are applied in one transaction, so one failing statement rolls back every
		// change from this update.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// テキストファイルのリストを作成(sqlが先頭に来るように並び替え）
			java.io.File[] files = updateDir.listFiles();
			// Moves sql.txt to the front so its statements run before any table rows, whatever
			// order listFiles returned.
			for (int i = 1; i < files.length; i++) {
				if (files[i].getName().replaceFirst("\\.txt$", "").equals("sql")) {
					java.io.File buf = files[0];
					files[0] = files[i];
					files[i] = buf;
					break;
				}
			}

			// Each file name without ".txt" names the target table, except "sql", whose lines are
			// run as statements.
			for (java.io.File file : files) {
				// ファイル名からテーブル名を取得
				String tableName = file.getName().replaceFirst("\\.txt$", "");

				// ファイルをオープン
				fr = new FileReader(file);
				br = new BufferedReader(fr);

				// 1行ずつ処理を行います
				String line;
				while ((line = br.readLine()) != null) {
					String sql;

					// sqlファイルの場合は行をそのまま実行
					if (tableName.equals("sql")) {
						// Each line of sql.txt must be one complete SQL statement.
						sql = line;
					}

					// データファイルの場合はINSERT文を生成
					else {
						// 行を列に分割
						String[] columns = line.split("\t");
						// split drops trailing empty fields, so the tab count gives the real
						// column count. For "a\tb\t\t", split gives 2 values, there are 3 tabs, so
						// 4 columns, and the loop below adds two empty strings: VALUES
						// ('a','b','','').
						int countOfColumns = charCount(line, "\t") + 1;

						// INSERT文の先頭を設定
						sql = String.format("INSERT OR REPLACE INTO %s VALUES (", tableName);

						// 各列ごとにINSERT文に文字列列を連結
						String sp = "";
						for (String c : columns) {
							// Each value is quoted with its single quotes doubled, so every column
							// is inserted as a string literal; rows with an existing key are
							// replaced.
							sql = sql.concat(String.format("%s'%s'", sp, c.replaceAll("'", "''")));
							sp = ",";
						}

						// 列の値が設定されていない空欄を空文字列で補完します
						for (int i = columns.length + 1; i <= countOfColumns; i++) {
							sql = sql.concat(String.format("%s''", sp));
							sp = ",";
						}

						// INSERT文の終端を設定
						sql = sql.concat(")");
					}

					// A statement that fails throws here; the transaction is never marked
					// successful and is rolled back.
					db.execSQL(sql);
				} // while end
				// Each reader is closed before the next file is opened; the finally block closes
				// the last one if an exception occurs.
				br.close();

			} // foreach (files) end

			// Marks the transaction successful only after every file has been applied.
			db.setTransactionSuccessful();
		} // try end
		finally {
			// 接続をクローズ
			if (br != null) {
				br.close();
			}
			if (fr != null) {
				fr.close();
			}
			// Commits if it was marked successful and rolls back otherwise, then closes the
			// database that helper opened.
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 文字数をカウントします。
	 * 
	 * @param searchString
	 * @param searchCharacter
	 * @return int
	 */
	private static int charCount(String searchString, String searchCharacter) {
		// Compares one character at a time, so only a one-character search string can ever match;
		// "a\tb\t" with "\t" gives 2.
		int result = 0;
		for (int i = 0; i < searchString.length(); i++) {
			if (searchString.substring(i, i + 1).equals(searchCharacter)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * リソースをアップデートします。
	 * 
	 * @param context
	 * @param updateDir
	 * @throws Exception
	 */
	private static void updateResources(Context context, java.io.File updateDir)
			throws Exception {
		// Copies every file in the update folder into res/<folder name>/ under the same name,
		// replacing what is there.
		java.io.File[] files = updateDir.listFiles();
		for (java.io.File file : files) {
			Log.d(TAG, String.format("copied %s", file.getName()));

			// コピーの準備
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(new java.io.File(
					getResourcesPath(context), updateDir.getName() + "/"
							+ file.getName()));

			// コピーの実行
			copyFile(in, out);
		}
	}

	/**
	 * 指定アクティビティのHOMEアイコンクリックイベントを設定します。
	 * 
	 * @param activity
	 * @param imageView
	 */
	public static void setHomeIconClick(final Activity activity, ImageView imageView) {
		// Resource ids pass through ResourceConverter.convertId before use.
		final int resHome = ResourceConverter.convertId(R.drawable.btn_home);
		final int resHomeTap = ResourceConverter.convertId(R.drawable.btn_home_tap);
		imageView.setImageResource(resHome);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((ImageView) v).setImageResource(resHomeTap);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						((ImageView) v).setImageResource(resHome);
						break;
				}
				// Returning false lets the click listener below still receive the tap after the
				// image swap.
				return false;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 最初のメニュー画面を生成して表示します
				Intent intent = new Intent(activity, MainActivity.class);
				// CLEAR_TOP returns to a MainActivity already in the task rather than stacking a
				// new one, and the extra passes noUpdate as true.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("noUpdate", true);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * タブボタンの色を変更するメソッドです。
	 * 
	 * @param activity
	 * @param button
	 * @param tabSwitch
	 */
	public static void toggleTabButtonAttribute(Activity activity, Button button, boolean tabSwitch) {
		Resources resource = activity.getResources();

		int resBackground = 0;
		int resTextColor = 0;

		// The on state uses the title bar colour for text on the on shape; the off state uses
		// white text on the plain tab shape.
		if (tabSwitch) {
			// ONの時
			resBackground = R.drawable.shape_button_tab_on;
			resTextColor = resource.getColor(R.color.titleBarBackground);
		} else {
			// OFFの時
			resBackground = R.drawable.shape_button_tab;
			resTextColor = resource.getColor(R.color.white);
		}

		// ボタンにくっついている情報を変えます
		button.setBackgroundResource(resBackground);
		button.setTextColor(resTextColor);
	}

	/**
	 * HTML内セマンティック要素の置き換え文字列MAPを作成します。<br>
	 * 
	 * @return Map<String, String>
	 */
	public static HashMap<String, String> getReplaceMap() {
		// Maps each placeholder to an image file name, pairing the two arrays by index.
		HashMap<String, String> targetImageFileMap = new HashMap<String, String>();
		String[] keyWords = { "{UNREAD}", "{READ}", "{READLATER}", "{NOTREAD}" };
		String[] newWords;

		// 言語に応じてファイルを指定します
		if (ResourceConverter.LANGUAGE_MODE == 1) {
			newWords = new String[] { "unread_ja.png", "readed_ja.png", "readlater_ja.png", "notread_ja.png" };
		} else {
			newWords = new String[] { "unread_en.png", "readed_en.png", "readlater_en.png", "notread_en.png" };
		}
		int max = keyWords.length;

		for (int i = 0; i < max; i++) {
			targetImageFileMap.put(keyWords[i], newWords[i]);
		}
		return targetImageFileMap;
	}

	/**
	 * 「矢印アイコン１」を取得します。<br>
	 * 
	 * @param context
	 * @return Bitmap
	 */
	public static Bitmap getArrowBitmap1(Context context) {
		File f = new File(MyResources.getImgPath(context), "arrow01.png");
		String arrowFilePath1 = f.getPath();
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		Bitmap arrowBitmap1 = BitmapFactory.decodeFile(arrowFilePath1);
		return arrowBitmap1;
	}

	/**
	 * 「矢印アイコン２」を取得します。<br>
	 * 
	 * @param context
	 * @return Bitmap
	 */
	public static Bitmap getArrowBitmap2(Context context) {
		File f = new File(MyResources.getImgPath(context), "arrow02.png");
		String arrowFilePath2 = f.getPath();
		Bitmap arrowBitmap2 = BitmapFactory.decodeFile(arrowFilePath2);
		return arrowBitmap2;
	}

	/**
	 * 登録・削除のトーストを表示します。<br>
	 * 
	 * @param context
	 * @param checkStatus
	 */
	public static void showRegDelToast(Context context, boolean checkStatus) {
		int resID;
		if (checkStatus) {
			// 登録
			resID = ResourceConverter.convertId(R.string.ja_toastRegistered);
		} else {
			// 削除
			resID = ResourceConverter.convertId(R.string.ja_toastDeleted);
		}
		// The message id goes through ResourceConverter.convertId like the other strings here.
		Toast toast = Toast.makeText(context, resID, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 空メッセージ用HTMLファイルを取得し、WebViewに読み込ませます。<br>
	 * 
	 * @param context
	 * @param emptyMessageType
	 * @param webView
	 */
	public static void loadEmptyMessageToWebView(Context context, int emptyMessageType, WebView webView) {
		if (webView != null) {
			// Names are listed in EMPTY_* order, so emptyMessageType picks the category written
			// into the page.
			String[] articleId = { "program", "author", "affiliation", "field", "exhibition", "areaguide", "note", "tag", "readlater", "history" };

			// ファイルを読み込みます
			String fileName = EMPTY_MESSAGE_HTML_JA;
			// The file name passes through ResourceConverter.convertFile before it is read from
			// the html folder.
			fileName = ResourceConverter.convertFile(fileName);
			String html = FileUtils.readFromHtmlDir(context, fileName);

			// HTML中のMYLIST_CATEGORYだけを置換します
			html = html.replace("{MYLIST_CATEGORY}", articleId[emptyMessageType]);

			// WebViewに読み込ませます
			String baseUrl = FileUtils.getBaseUrlImg(context);
			// Relative image links in the page resolve against the base URL from
			// FileUtils.getBaseUrlImg.
			webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * MyリストボタンとMyリスト文字のセットを行います。<br>
	 * 
	 * @param button
	 * @param myListButtonStatus
	 */
	public static void setMyListBtnImageText(Activity activity, Button button, int myListButtonStatus) {
		// These starting values are replaced in each case below; an unknown status returns before
		// they are used.
		int resImage = R.drawable.btn_bookmark_off;
		int resText = R.string.ja_registermylist;
		int resTextColor = R.color.myListBtnOn;
		int resTextPressed = R.color.myListBtnOnTap;
		boolean enabled = true;
		Drawable drawable;

		// ステータスに応じて設定を行います
		switch (myListButtonStatus) {
		case MYLIST_BUTTON_ON:
			resImage = R.drawable.btn_bookmark_on;
			resText = R.string.ja_unRegistermylist;
			resTextColor = R.color.myListBtnOn;
			resTextPressed = R.color.myListBtnOnTap;
			enabled = true;
			break;
		case MYLIST_BUTTON_OFF:
			resImage = R.drawable.btn_bookmark_off;
			resText = R.string.ja_registermylist;
			resTextColor = R.color.white;
			resTextPressed = R.color.myListBtnTextTap;
			enabled = true;
			break;
		case MYLIST_BUTTON_GRAYOUT:
			resImage = R.drawable.btn_bookmark_off_gray;
			resText = R.string.ja_registermylist;
			resTextColor = R.color.myListBtnGrayout;
			resTextPressed = R.color.myListBtnGrayout;
			enabled = false;
			break;
		// Unknown status values leave the button unchanged.
		default:
			return;
		}

		// 画像を取得
		drawable = getMyListDrawable(activity, resImage);

		// ボタンに画像と文字列を設定します
		if (drawable != null) {
			// If no drawable is found, the text and colours are not set either.
			setBtnImgText(activity.getResources(), button, drawable, resText, resTextColor, resTextPressed, enabled);
		}
	}

	/**
	 * Myリスト用ボタンの画像を取得します。<br>
	 * 
	 * @param activity
	 * @param resId
	 * @return Drawable
	 */
	public static Drawable getMyListDrawable(Activity activity, int resId) {
		// Passes 2 as the divisor, so the image's intrinsic size is halved before Common.scale.
		return getPreferredSizeDrawable(activity, resId, 2); // 画像サイズを半分に設定しています
	}

	/**
	 * 画像を取得します。<br>
	 * 
	 * @param activity
	 * @param resId
	 * @param dividFactor
	 * @return Drawable
	 */
	public static Drawable getPreferredSizeDrawable(Activity activity, int resId, int dividFactor) {
		Drawable drawable = activity.getResources().getDrawable(resId);
		if (drawable != null) {
			// Integer division happens before scaling: an intrinsic width of 61 with divisor 2
			// becomes 30, which is then passed to Common.scale.
			int iw = Common.scale(activity, drawable.getIntrinsicWidth() / dividFactor);
			int ih = Common.scale(activity, drawable.getIntrinsicHeight() / dividFactor);
			// Bounds must be set because setCompoundDrawables draws a drawable at its bounds and
			// does not size it.
			drawable.setBounds(0, 0, iw, ih);
		}
		return drawable;
	}

	/**
	 * 現在言語モードに応じた既読状態画像のリソースIDを取得します。<br>
	 * 
	 * @param readstatus
	 * @return int
	 */
	public static int getReadStatusResource(int readstatus) {
		// Statuses 0 to 3 map to the four images in order; any other value returns 0.
		int[] statusId = { 0, 1, 2, 3 };
		int[] resStatusImg = {
			ResourceConverter.convertId(R.drawable.unread_ja),
			ResourceConverter.convertId(R.drawable.readed_ja),
			ResourceConverter.convertId(R.drawable.readlater_ja),
			ResourceConverter.convertId(R.drawable.notread_ja) };
		int resId = 0;

		for (int i = 0, l = statusId.length; i < l; i++) {
			if (statusId[i] == readstatus) {
				resId = resStatusImg[i];
				break;
			}
		}
		return resId;
	}

	/**
	 * 画面サイズに応じてMyリストボタンを調整します。
	 * 
	 * @param context
	 * @param imageViewSmall
	 * @param imageViewThin
	 */
	public static void adjustMylistButtonByScreen(Context context, ImageView imageViewSmall, ImageView imageViewThin) { 
		// 画面サイズを取得し
		int displayWidthPixel = Common.getDisplayWidth(context);
		int displayWidthDip = Common.getDipFromPixel(context, displayWidthPixel);

		// ダミー画像の可視・不可視を切り替えます
		int visibility = View.GONE;
		// Wider than 390 dip makes the dummy images INVISIBLE, which keeps their space; otherwise
		// GONE removes it. For example 411 dip gives INVISIBLE and 360 dip gives GONE.
		if (displayWidthDip > 390) {
			visibility = View.INVISIBLE;
		}

		imageViewSmall.setVisibility(visibility);
		// The thin image is optional; a null one is skipped.
		if (imageViewThin != null) {
			imageViewThin.setVisibility(visibility);
		}
	}

	/**
	 * 汎用的なbtn画像・文字セットを行います。<br>
	 * 
	 * @param res
	 * @param button
	 * @param drawable
	 * @param resText
	 */
	public static void setGeneralBtnImgText(final Resources res, final Button button, final Drawable drawable, int resText) {
		// Uses white text, the tap text colour and an enabled button.
		setBtnImgText(res, button, drawable, resText, R.color.white, R.color.myListBtnTextTap, true);
	}

	/**
	 * ボタンの画像と文字列のセットを行います。<br>
	 * 
	 * @param res
	 * @param button
	 * @param drawable
	 * @param resText
	 * @param resTextColor
	 * @param resTextPressed
	 * @param enabled
	 */
	public static void setBtnImgText(final Resources res, final Button button, final Drawable drawable, int resText, final int resTextColor, final int resTextPressed, final boolean enabled) {
		button.setEnabled(enabled);
		// Text ids go through ResourceConverter.convertId, so callers pass the base id.
		button.setText(ResourceConverter.convertId(resText));
		button.setTextColor(res.getColor(resTextColor));
		// The drawable sits to the left of the text and needs bounds set beforehand, as
		// getPreferredSizeDrawable does.
		button.setCompoundDrawables(drawable, null, null, null);
		// タッチで色を変更
		if (enabled) {
			// Only enabled buttons get a touch listener that shows the pressed look.
			button.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// On press, the icon is tinted with SRC_ATOP and the text and background
						// take the tap colours; release or cancel restores them.
						drawable.setColorFilter(res.getColor(R.color.myListBtnTapBackground), PorterDuff.Mode.SRC_ATOP);
						button.setTextColor(res.getColor(resTextPressed));
						button.setBackgroundColor(res.getColor(R.color.myListBtnTapBackground));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						drawable.clearColorFilter();
						button.setTextColor(res.getColor(resTextColor));
						button.setBackgroundColor(res.getColor(android.R.color.transparent));
						break;
					}
					// Returning false leaves the touch for the button's own click handling.
					return false;
				}
			});
		}
	}

    /* 画像リサイズ関連 */

    /**
     * 画像ファイルの読み込みおよび画像リサイズを行います。<br>
     * 指定幅に収まるようリサイズを行います。
     * 
     * @param filePath
     * @param maxWidth
     * @return Bitmap
     */
    public static Bitmap getResizedBitmapFittingWidth(String filePath, int maxWidth) {
        Bitmap bitmap = null;
        Bitmap orgBitmap;
        // Returns null for an empty or null path, or for a width of 0.
        if (filePath == null || filePath.length() == 0 || maxWidth == 0) {
            return bitmap;
        }
        orgBitmap = BitmapFactory.decodeFile(filePath);
        if (orgBitmap != null) {
            bitmap = resizeBitmapFittingWidth(orgBitmap, maxWidth);
            // The original is recycled only when a new bitmap was made, since createBitmap can
            // return the source itself when the scale changes nothing.
            if (bitmap != orgBitmap && !orgBitmap.isRecycled()) {
                orgBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * 画像リサイズを行います。<br>
     * 指定幅に収まるようリサイズを行います。
     * 
     * @param orgBitmap
     * @param newWidth
     * @return Bitmap
     */
    public static Bitmap resizeBitmapFittingWidth(Bitmap orgBitmap, int newWidth) {
        Bitmap bitmap = null;
        // Returns null for a null source or a width of 0.
        if (orgBitmap == null || newWidth == 0) {
            return bitmap;
        }

        int width = orgBitmap.getWidth();
        int height = orgBitmap.getHeight();

        // One factor is used for both axes, so the aspect ratio holds: 800x600 with newWidth 400
        // gives scale 0.5 and 400x300. A narrower source is scaled up.
        float scale = (float) newWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
     
        bitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, false);
        return bitmap;
    }

    /**
     * リサイズした画像を取得します。
     * @param filePath ファイルパス
     * @param reqWidth 希望する幅
     * @param reqHeight 希望する高さ
     * @param conf 画像のフォーマット。RGB_565, ARGB_4444, ARGB_8888
     * （ノイズが酷くなる場合はARGB_8888に変更しましょう）
     * @return 出力画像
     */
    public static Bitmap decodeSampledBitmap(
            String filePath, int reqWidth, int reqHeight, Bitmap.Config conf) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads width and height into options; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The second decode loads pixels downsampled by this factor, in the requested config when
        // one is given.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        if (conf != null) {
            options.inPreferredConfig = conf;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 適用するinSampleSize値を算出します。
     * @param options
     * @param reqWidth 希望する幅
     * @param reqHeight 希望する高さ
     * @return inSampleSize値
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles the factor while either half side divided by it still reaches the request. For
        // 4000x3000 and a 1000x1000 request: at 1 it goes on (1500 >= 1000), at 2 it goes on (1000
        // >= 1000), at 4 it stops (500, 375), so 4 gives about 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    || (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
