/*
 * Downloads a news list when the screen starts, builds an HTML page from two template files and
 * shows it in a WebView created in code. onStart checks the network and runs NewsGetAsyncTask with
 * this activity as its listener; the task's onPostExecute passes the parsed News to showWebViews,
 * which fills one table row per item, marks rows already read through the trn_news_read table,
 * splits rows into an important and an ordinary section, and loads the page. Tapping a row that
 * has a detail URL runs script that calls the JavaScriptInterface bound as "Android", which
 * records the read state and then downloads a PDF or opens WhatsNewDetailActivity. onStop cancels
 * the download and removes the WebView, so every onStart rebuilds the page; onDestroy cancels both
 * tasks.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.NewsGetAsyncTask;
import jp.co.prineza.myschedule.asynctask.PdfDownloadShowAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnNewsRead;
import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * WHAT'S NEW画面のActivity
 */
public class WhatsNewActivity extends Activity implements NewsGetAsyncTask.AsyncTaskListener{

	/** ニュースファイルダウンロード用非同期タスク */
	private NewsGetAsyncTask DownloadTask_ = null;

	/** PDFダウンロード用非同期タスク */
	private PdfDownloadShowAsyncTask FileDownTask_ = null;

	/**
	 * アクティビティ生成時に実行されます。
	 * 画面レイアウトとヘッダーを設定します。
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);

		//表示画面設定ファイルの読み込み
		setContentView(R.layout.whats_new);

		//言語種別の変換
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		//ヘッダーの設定
		String title =
				this.getString(ResourceConverter.convertId(R.string.ja_whatsnewTitle));
		// The layout must already be set, because setHeader looks its views up with findViewById,
		// and the language is set first so the title string comes out in the chosen language.
		setHeader(this, title);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs on every return to this screen, so the list is fetched again each time;
		// onStop has already removed the previous WebView.
		boolean isConnected = Common.isConnected(this);
		if(isConnected){
			//インターネットへの接続が確認できた場合のみ実行
			String whatsNewFileUrl = SysSettei.getWhatsNewFileUrl(this);
			// The activity is passed both as the context and as the listener, so the result comes
			// back through onPostExecute below.
			DownloadTask_ = new NewsGetAsyncTask(this, this);
			DownloadTask_.execute(whatsNewFileUrl);
		} else {
			//接続エラー表示
			String dialogTitle = this.getString(ResourceConverter.convertId(R.string.ja_canNotGetNews));
			String dialogMessage = this.getString(ResourceConverter.convertId(R.string.ja_NewsNeedInternet));
			Common.showDialog(this, dialogTitle, dialogMessage);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		//実行中のダウンロードを停止する（onStartで再開される）
		if(DownloadTask_ != null){
			// An AsyncTask instance can run only once, so the field is cleared and the next
			// onStart creates a new task.
			DownloadTask_.cancelAll();
			DownloadTask_ = null;
		}
		//表示中のWebViewを破棄する
		LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout02);
		// Dropping the WebView here keeps the next onStart from stacking a second page under the
		// first.
		ll.removeAllViews();
	}

	/**
	 * WebViewを表示する。
	 * WebViewに渡すHtmlデータの一部は whats_ja.html及びwhats_table_ja.htmlに
	 * 記述されている。
	 */
	public void showWebViews(List<New> news, News newsObj){

		// With an empty list no template is read and only the noNews text view is shown.
		if(news.size() > 0){//お知らせが有る場合のみ

			//リスト表示に切り替える
			swithListOrEmpty(R.id.LinearLayout02);

			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayout02);

			StringBuffer whatsHtml = null;
			BufferedReader brWhats = null;
			// Reads the page template one char at a time through the platform's default charset.
			// If opening fails, whatsHtml stays null and an empty page is loaded later; a failure
			// partway leaves whatever text was already read.
			try{
				//Html読み込み開始
				brWhats = new BufferedReader(
						new InputStreamReader(new FileInputStream(
								new File(MyResources.getHtmlPath(getApplicationContext()),
										ResourceConverter.convertFile("whats_ja.html")))));

				whatsHtml = new StringBuffer();
				int cInt;
				while( (cInt = brWhats.read()) != -1 ){
					char cChr = (char)cInt;
					whatsHtml.append(cChr);
				}
			} catch(Exception e){
				Log.w("MySchedule", e.getMessage());
			} finally{
				//リソース解放
				try{
					if(brWhats != null) brWhats.close();
				} catch(IOException e){
					Log.w("MySchedule", e.getMessage());
				}
			}

			//テーブル作成用htmlファイルの読み込み
			StringBuffer tableHtml = null;
			BufferedReader brTable = null;
			try{
				brTable = new BufferedReader(new InputStreamReader(new FileInputStream(
						new File(MyResources.getHtmlPath(getApplicationContext()),
								ResourceConverter.convertFile("whats_table_ja.html")))));

				tableHtml = new StringBuffer();
				int cInt;
				while( (cInt = brTable.read()) != -1){
					char cChr = (char)cInt;
					tableHtml.append(cChr);
				}
			}catch(Exception e){
				Log.w("MySchedule", e.getMessage());
			}finally{
					//リソース解放
					try{
						if(brTable != null) brTable.close();
					}catch(IOException e){
						Log.w("MySchedule", e.getMessage());
					}
			}


			//テーブル作成をJavaで行う。
			String importantNewsHtml = "";
			String newsHtml = "";
			// If the row template could not be read, both section strings stay empty and the page
			// falls through to the no-news message.
			if(tableHtml != null){
				if(news.size() > 0){//お知らせが有る場合のみテーブル作成を行う
					Iterator<New> i = news.iterator();

					while(i.hasNext()){
						New n = i.next();
						boolean isRead = false;

						//既読状態のチェックを行う。
						MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
						// An item counts as read only when a row exists with both its id and its
						// current update value, so an item whose update value changes shows as
						// unread again. A helper and database are opened and closed for every
						// item.
						SQLiteDatabase mDB = helper.getReadableDatabase();
						Cursor c = mDB.query(
								"trn_news_read",
								new String[]{"pk_trn_news_read"},
								"pk_trn_news_read" + " = ? AND " +
								"last_modified" + " = ?",
								new String[]{String.valueOf(n.getId()),
										n.getUpdate()},
								null, null, null);
						if(c.getCount() > 0){
							isRead = true;
						}
						c.close();
						mDB.close();

						// Every row starts from a fresh copy of the template. All values except
						// the numeric id are HTML-encoded; the date is cut to its first 16 chars,
						// so a shorter date throws StringIndexOutOfBoundsException.
						String tempHtml = tableHtml.toString();

						//ID情報の置換
						tempHtml = tempHtml.replace("{ID}", String.valueOf(n.getId()));
						//既読の色分け
						tempHtml = tempHtml.replace("{READ}", isRead ? "read" : "list");

						if(!n.getDetailUrl().equals(""))
						{
							//既読表示に切り替え、お知らせIDと最終更新日時を書き込んでから詳細を表示する
							String script = "document.getElementById('" + n.getId() + "')" +
									".className = 'read';" +
									"document.getElementById('icon_" + n.getId() + "')" +
									".src = 'whats_kidoku.png';" +
									"Android.writeStatus(" + n.getId() + ",'" + toJsString(n.getUpdate()) + "');" +
									"Android.showDetail('" + toJsString(n.getDetailUrl()) + "');";
							// Only the exact text href="{URL}" is swapped for the script. String
							// values in the script go through toJsString, while the id, an int, is
							// inserted as it is.
							tempHtml = tempHtml.replace(
									"href=\"{URL}\"",
									"href=\"javascript:" + script + "\"");

							// Removing the whole pointer-events style leaves the row clickable;
							// the else branch keeps the style with none, so rows without a detail
							// URL ignore taps.
							tempHtml = tempHtml.replace("style=\"pointer-events:{POINTER};\"", "");
						}
						else
						{
							// With no detail URL the href is left empty.
							tempHtml = tempHtml.replace("{URL}", "");
							tempHtml = tempHtml.replace("{POINTER}", "none");
						}
						//画像URLの置換
						tempHtml = tempHtml.replace("{PHOTOURL}", TextUtils.htmlEncode(n.getImageUrl()));
						//日付の置換
						tempHtml = tempHtml.replace("{DATE}", TextUtils.htmlEncode(n.getDate().substring(0,16)));
						//発信者の置換
						tempHtml = tempHtml.replace("{USER}", TextUtils.htmlEncode(n.getPublisher()));
						//タイトルの置換
						tempHtml = tempHtml.replace("{TITLE}", TextUtils.htmlEncode(n.getTitle()));
						//メールアイコンの置換
						tempHtml = tempHtml.replace("{MAILICON}",
								isRead ? "whats_kidoku.png" : "whats_midoku.png");
						tempHtml = tempHtml.replace("{ICONID}", "icon_" + String.valueOf(n.getId()));
						//矢印アイコンの置換
						if(!n.getDetailUrl().equals(""))
							tempHtml = tempHtml.replace("{ARROW}", "visible");
						else
							tempHtml = tempHtml.replace("{ARROW}", "hidden");

						//tempHtmlをimportantかそうでないかで表示を変える
						if(n.isImportant()){
							// Rows go to the important or the ordinary section in the order the
							// list gives them.
							importantNewsHtml += tempHtml;
						}else{
							newsHtml += tempHtml;
						}
					}//while
				}
			}//テーブル組み込みhtmlの読み込みに成功した場合

			//全てのhtmlを取得後、表示htmlと組み合わせる。
			//塗りつぶし、ヘッダー等の処理を行う。
			String whatsHtmlTemp = "";
			// If the page template failed to load, whatsHtmlTemp stays empty and a blank page is
			// shown.
			if(whatsHtml != null){
				whatsHtmlTemp = whatsHtml.toString();

				//importantセクションヘッダーのnone制御
				if(newsObj != null && newsObj.hasImportant()){
					whatsHtmlTemp = whatsHtmlTemp.replace("{IMPORTANTNONE}", "");
				}else{
					whatsHtmlTemp = whatsHtmlTemp.replace("{IMPORTANTNONE}", "none");
				}
				//何もないセクションヘッダーのnone制御
				if(newsObj != null && newsObj.hasNotImportant()){
					whatsHtmlTemp = whatsHtmlTemp.replace("{NONE}", "");
				}else{
					whatsHtmlTemp = whatsHtmlTemp.replace("{NONE}", "none");
				}
				//ImportantとOtherの置換
				if("".equals(importantNewsHtml)){
					whatsHtmlTemp = whatsHtmlTemp.replace("{IMPORTANT}", "");
				}else{
					whatsHtmlTemp = whatsHtmlTemp.replace("{IMPORTANT}", importantNewsHtml);
				}
				// When neither section has rows, {WHATSTABLE} gets a centred paragraph with the
				// localized no-news text instead of an empty table.
				if("".equals(importantNewsHtml) && "".equals(newsHtml)){
					//お知らせが何も無い場合はNoNewsのお知らせ表示
					whatsHtmlTemp = whatsHtmlTemp.replace("{IMPORTANT}", "");
					int noNewsResId = ResourceConverter.convertId(R.string.ja_noNews);
					String noNews = this.getString(noNewsResId);
					whatsHtmlTemp = whatsHtmlTemp.replace("{WHATSTABLE}",
							"<p style='margin:auto;'>" + noNews + "</p>");
				}else{
					whatsHtmlTemp = whatsHtmlTemp.replace("{WHATSTABLE}", newsHtml);
				}
			}

			//最終処理として、表示用WebViewの生成とビューの作成
			WebView webView = new WebView(this);
			webView.clearCache(true);
			webView.setVerticalScrollbarOverlay(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// The bridge name "Android" must match the calls in the row scripts. The base URL is
			// the image directory, so relative names such as whats_kidoku.png in the page resolve
			// to files there.
			webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

			//ページの表示
			webView.loadDataWithBaseURL("file://"+MyResources.getImgPath(this).getPath()+"/",
					whatsHtmlTemp, "text/html", "UTF-8", "about:blank");
			linearLayout.addView(webView);
		}
		else
		{

			//お知らせ無し表示に切り替える
			swithListOrEmpty(R.id.noNews);

			//お知らせ無し
			int noNewsResId = ResourceConverter.convertId(R.string.ja_noNews);
			TextView noTxt = (TextView)findViewById(R.id.noNews);
			// setText is given the converted resource id, so the text follows the chosen language.
			noTxt.setText(noNewsResId);
		}
	}

	/**
	 * activityが破棄される際に実行されます。
	 * 各種リソースの解放を行います。
	 */
	@Override
	protected void onDestroy() {
		//非同期タスクを停止する
		if(DownloadTask_ != null){
			// Both tasks are cancelled and cleared before the superclass call so neither can
			// report back to a destroyed activity.
			DownloadTask_.cancelAll();
			DownloadTask_ = null;
		}
		if(FileDownTask_ != null){
			FileDownTask_.cancellAll();
			FileDownTask_ = null;
		}
		super.onDestroy();
	}

	/**
	 * JavaScriptの文字列リテラル内に埋め込むため、英数字以外をUnicodeエスケープします。
	 */
	private static String toJsString(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int k = 0; k < s.length(); k++){
			char ch = s.charAt(k);
			if((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')){
				sb.append(ch);
			}else{
				String hex = Integer.toHexString(ch);
				sb.append("\\u");
				for(int p = hex.length(); p < 4; p++){
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Any id other than R.id.noNews shows the list container and hides the no-news text;
	 * R.id.noNews does the reverse.
	 */
	private void swithListOrEmpty(int propertyId){

		int listProperty = View.VISIBLE;
		int emptyProperty = View.GONE;

		if(propertyId == R.id.noNews){
			listProperty = View.GONE;
			emptyProperty = View.VISIBLE;
		}
		LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout02);
		ll.setVisibility(listProperty);

		TextView tv = (TextView)findViewById(R.id.noNews);
		tv.setVisibility(emptyProperty);
	}

	/**
	 * ヘッダーに表示する情報を設定します。
	 * @param activity 表示を行うアクティビティ
	 * @param title 表示するタイトル情報
	 */
	private void setHeader(Activity activity, String title){
		/*ヘッダ左*/
		ImageView headerleftImg = (ImageView)findViewById(R.id.headerlefticon);
		// The home icon behaviour is set up by MyResources.
		MyResources.setHomeIconClick(activity, headerleftImg);

		/*ヘッダタイトル*/
		TextView headertitleTxt = (TextView)findViewById(R.id.headertitle);
		headertitleTxt.setText(title);

		/*ヘッダ右*/
		setHeaderRightIcon();
	}

	/**
	 * ヘッダー右部のアイコンに対しボタン設定を行う。
	 */
	private void setHeaderRightIcon(){
		/*ヘッダ右*/
		final int reloadId = ResourceConverter.convertId(R.drawable.btn_reload);
		final int reloadTapId = ResourceConverter.convertId(R.drawable.btn_reload_tap);
		final ImageView reloadBtn = (ImageView)findViewById(R.id.headerrighticon);
		reloadBtn.setImageResource(reloadId);

		// Shows the pressed image on ACTION_DOWN and the normal image on any other action.
		// Returning false lets the click listener below still receive the tap.
		reloadBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN :
					//タッチダウンの場合にはアイコンを変える。
					reloadBtn.setImageResource(reloadTapId);
					break;
				default :
					//それ以外の場合はもとに戻す。
					reloadBtn.setImageResource(reloadId);
					break;
				}
				return false;
			}
		});


		//再読み込みボタンが押された場合、画面をリロードする。
		reloadBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//Activityを再起動して再読み込みする
				WhatsNewActivity.this.finish();
				// finish followed by startActivity with the same intent starts a new instance,
				// which downloads and builds the list again.
				WhatsNewActivity.this.startActivity(WhatsNewActivity.this.getIntent());
			}
		});
	}


	/**
	 * 以降、非同期タスク用のイベントです。
	 */
	@Override
	public void onCancelled() {
		//onDestroyでキャンセルされた場合
	}

	@Override
	public void onPreExecute() {
		//今のところ処理なし。
	}

	@Override
	public void onPostExecute(News news) {
		// A null result means the download or parse failed; the dialog has only a title.
		if(news == null){
			//news情報が取得できないときはエラーでダイアログ表示
			String dialogTitle = this.getString(ResourceConverter.convertId(R.string.ja_canNotGetNews));
			Common.showDialog(this, dialogTitle, null);
		}else{
			//正常ロード時のみimportant情報を表示する。
			List<New>listNews = news.getList();
			this.showWebViews(listNews, news);
		}
	}

	/**
	 * WebViewのJavaScriptから呼び出されるインターフェース
	 */
	class JavaScriptInterface{
		/**
		 * The activity passed in at construction, used when the read state is saved.
		 */
		Context context_;

		JavaScriptInterface(Context context) {
			context_ = context;
		}

		/**
		 * Called from row script with the item id and its update value, which together form the
		 * read record the list checks.
		 */
		public void writeStatus(int pkTrnNewsRead,String lastModified){
			TrnNewsRead.setRead(context_,pkTrnNewsRead,lastModified);
		}

		public void showDetail(String url){
			// PDF URLs are downloaded and shown by PdfDownloadShowAsyncTask only when the network
			// is up; any other URL opens WhatsNewDetailActivity through the "url" extra, which
			// that activity loads directly.
			if(FileUtils.isPdf(url)){
				if(Common.isConnected(getApplicationContext())){
					FileDownTask_ = new PdfDownloadShowAsyncTask(WhatsNewActivity.this);
					FileDownTask_.execute(url);
				}else{
					String title = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
					String msg = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
					Common.showDialog(WhatsNewActivity.this, title, msg);
				}
				return;
			}
			Intent intent = new Intent(WhatsNewActivity.this,WhatsNewDetailActivity.class);
			intent.putExtra("url", url);
			WhatsNewActivity.this.startActivity(intent);
		}
	}
}
