/*
 * Shows the detail of one news item, from a URL passed in the "url" extra or, failing that, from a
 * news id sent by GCMIntentService. A URL is loaded straight into the layout's WebView; an id
 * makes onCreate download the news list, and onPostExecute finds the matching item, shows its page
 * or PDF, and marks it read. Missing network, a failed download, an unknown id or an item without
 * a URL all hide the WebView and show a message instead.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.asynctask.NewsGetAsyncTask;
import jp.co.prineza.myschedule.asynctask.PdfDownloadShowAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnNewsRead;
import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * お知らせ詳細画面
 */
public class WhatsNewDetailActivity extends Activity implements NewsGetAsyncTask.AsyncTaskListener{

	/** ニュースファイルダウンロード用非同期タスク */
	private NewsGetAsyncTask DownloadTask_ = null;

	/** PDFファイル表示用非同期タスク */
	private PdfDownloadShowAsyncTask FileDownTask_ = null;

	/**
	 * Holds Integer.MAX_VALUE when no id extra was passed, and is compared against each downloaded
	 * item in onPostExecute.
	 */
	private int mNewsId;
	/**
	 * アクティビティ生成時に実行されます。
	 * 引き渡されたURLまたはニュースIDを基にお知らせ詳細を表示します。
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//表示画面設定ファイルの読み込み
		setContentView(R.layout.whats_new_detail);
		//言語種別の変換
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		//ヘッダーの設定
		setHeader();

		// The network is checked once here; without it nothing is loaded.
		boolean isConnected = Common.isConnected(this);
		if(!isConnected){
			//接続エラー表示
			showNoConnection();
		}else{
			//インターネットへの接続が確認できた場合のみ実行
			//URLが引き渡された場合
			String url = this.getIntent().getStringExtra("url");
			// A non-empty URL takes priority, and the id extra is then ignored.
			if(url != null && !url.isEmpty()){
				showContents(url);
			}
			//ニュースIDが引き渡された場合
			else {
				// Integer.MAX_VALUE is the default when the extra is missing, so it is treated as
				// no id.
				mNewsId = this.getIntent().getIntExtra(GCMIntentService.INTENT_NEWS_ID, Integer.MAX_VALUE);

				if(mNewsId != Integer.MAX_VALUE){
					String whatsNewFileUrl = SysSettei.getWhatsNewFileUrl(this);
					DownloadTask_ = new NewsGetAsyncTask(this, this);
					DownloadTask_.execute(whatsNewFileUrl);
				}else{
					//お知らせ無し表示
					showNoNewsRegistration();
				}

			}
		}
	}

	/**
	 * 解放処理です。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the list download and any PDF download so neither reports back after the
		// activity is gone.
		if(DownloadTask_ != null)
		{
			DownloadTask_.cancelAll();
			DownloadTask_ = null;
		}

		if(FileDownTask_ != null)
		{
			FileDownTask_.cancellAll();
			FileDownTask_ = null;
		}
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(News news) {
		// Stays empty unless an item with the matching id is found.
		String curUrl = "";//空指定で
		if(news == null){
			//news情報が取得できないときはエラー表示
			showCanNotGetNews();
		}
		else{
			List<New>listNews = news.getList();
			//表示すべき1件のみ表示する
			for(New n: listNews){
				// The first item whose id matches wins and the method returns after handling it.
				if(n.getId() == mNewsId){

					curUrl = n.getDetailUrl();

					//URL指定がない
					if(curUrl == null || curUrl.isEmpty()){
						showNoNewsRegistration();
						return;
					}

					//PDF表示かどうか
					if(FileUtils.isPdf(curUrl)){
						FileDownTask_ = new PdfDownloadShowAsyncTask(this);
						FileDownTask_.execute(curUrl);
					}
					else{
						//Web表示
						showContents(curUrl);
					}

					//既読にする
					String updateDate = n.getUpdate();
					// The read record is keyed by id and update value, so it is written only when
					// an update value exists.
					if(updateDate != null && !updateDate.isEmpty()){
						//既読処理
						TrnNewsRead.setRead(this, mNewsId, updateDate);
					}

					return;
				}
			}

			//対象IDのニュースなし。
			showNoNewsRegistration();
		}
	}

	/**
	 * ヘッダーに表示する情報を設定します。
	 */
	private void setHeader(){
		/*ヘッダ左*/
		ImageView headerleftImg = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, headerleftImg);

		/*ヘッダタイトル*/
		TextView headertitleTxt = (TextView)findViewById(R.id.headertitle);
		headertitleTxt.setText(ResourceConverter.convertId(R.string.ja_detail));

		/*ヘッダ右*/
		View headerRightImg = (View)findViewById(R.id.headerrighticon);
		headerRightImg.setVisibility(View.INVISIBLE);
	}

	/**
	 * WebViewを設定し、表示する。
	 * @param URL WebViewに表示するURL
	 */
	private void showContents(String URL){
		// Wide viewport with overview mode fits the page to the screen width, and zoom controls
		// let the user enlarge it.
		WebView webView = (WebView)findViewById(R.id.webView);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(layoutParams);
		webView.clearCache(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(URL);
	}

	private void showNoConnection(){
		int messageResId = ResourceConverter.convertId(R.string.ja_noConnectNetwork);
		showError(this.getString(messageResId));
	}

	private void showNoNewsRegistration(){
		int messageResId = ResourceConverter.convertId(R.string.ja_noNews);
		showError(this.getString(messageResId));
	}

	private void showCanNotGetNews(){
		int messageResId = ResourceConverter.convertId(R.string.ja_canNotGetNews);
		showError(this.getString(messageResId));
	}

	private void showError(String message)
	{
		// The first call finds no errorMessage view and inflates the ViewStub to get one, since a
		// stub can be inflated only once; later calls reuse the existing view and make it visible.
		findViewById(R.id.webView).setVisibility(View.GONE);
		View messageTV = findViewById(R.id.errorMessage);
		if(messageTV == null){
			//指定したメッセージを表示。
			messageTV = ((ViewStub)findViewById(R.id.viewStub)).inflate();
			if(messageTV != null){
				((TextView)messageTV).setText(message);
			}
		}
		else
		{
			((TextView)messageTV).setText(message);
			messageTV.setVisibility(View.VISIBLE);
		}
	}
}
