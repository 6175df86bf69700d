/*
 * Shows the user's bookmarked abstracts page for one society in a WebView and turns PDF links on
 * that page into downloads run by PdfDownloadShowAsyncTask. onCreate sets the language, then the
 * header and body. setBody either loads the page built by getMyAbstractsUrl or shows a full-screen
 * no-connection message. When an HTML page finishes loading, injected JavaScript fills in the
 * selected program IDs and greys out the abstract buttons that the bookmark and password state
 * does not allow. onDestroy raises IsFinishActivity_ so later WebView callbacks start no new
 * download, then cancels the latest task and closes any open dialog.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.prineza.myschedule.asynctask.PdfDownloadShowAsyncTask;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * マイアブストラクトを表示するActivity（1学会用）
 *
 */
public class MyAbstractOneActivity extends Activity {

    /**
     * Application context, kept for the connectivity checks and bookmark queries that run from
     * WebView callbacks.
     */
    private Context Context_ = null;
    /**
     * Holds only the most recently started download, so onDestroy cancels that one alone.
     */
    private PdfDownloadShowAsyncTask DownloadTask_ = null;
    /** ゲットされないgakkai_id */
    private final int NO_GAKKAI_QUERY = Integer.MAX_VALUE;

    /**
     * Last network-error dialog, dismissed in onDestroy if it is still showing.
     */
    private AlertDialog Dialog_ = null;

    /** Activity終了フラグ */
    private boolean IsFinishActivity_ = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面の表示
        setContentView(R.layout.my_abstract_view);

        Context_ = getApplicationContext();

        // Set before the header and body are built, so they read the stored language.
        ResourceConverter.setLanguageFromPreferences(Context_);

        IsFinishActivity_ = false;

        //header
        String title = getString(ResourceConverter.convertId(R.string.ja_myAbstracts));
        setHeader(this, title);
        //本文
        setBody();
    }

    @Override
    protected void onDestroy() {
        // Raised before anything else so a download callback that arrives during teardown is
        // ignored by downloadMyAbstract.
        IsFinishActivity_ = true;

        clearWebView();

        if (DownloadTask_ != null) {
            DownloadTask_.cancellAll();
        }
        if(Dialog_ != null && Dialog_.isShowing()) {
            Dialog_.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Intent生成
     */
    public static Intent createIntent(Context context){

        Intent intent = new Intent(context, MyAbstractOneActivity.class);

        return intent;
    }

    /**
     * Blanks the page so it stops running. API 18 and later load about:blank because clearView is
     * deprecated there; older versions still call clearView.
     */
    private void clearWebView(){
        // webviewのクリア
        WebView webview = (WebView)findViewById(R.id.webview);
        if (webview != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webview.loadUrl("about:blank");
            } else {
                webview.clearView();
            }
        }
    }

    /**
     * The reload icon is hidden because this screen gives it no action.
     */
    private void setHeader(Activity activity, String title) {

        // ホームボタン
        ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(activity, leftBtn);

        // タイトル
        TextView tv = (TextView)findViewById(R.id.headertitle);
        tv.setText(title);

        // 再読み込みアイコン非表示
        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }


    private void setBody(){

        // Checked once at start; without a connection the WebView is never configured or loaded.
        if(Common.isConnected(this)) {
            //メイン表示
            setContents();
        } else {
            // ネットワークなし表示
            showNoConnection();
        }
    }

    private void setContents() {

        // ネットワークなしメッセージを見えなくする
        View tv = findViewById(R.id.fullscreeMessage);
        if(tv != null) {
            tv.setVisibility(View.GONE);
        }

        // プログレス表示
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setVerticalScrollbarOverlay(true);

        // JavaScript有効化
        WebSettings webSettings = webview.getSettings();
        // Needed for the javascript: URLs that onPageFinished loads to run at all.
        webSettings.setJavaScriptEnabled(true);

        // リスナーセット.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                webview.reload();//添付を表示させない
                downloadMyAbstract(url);
            }
        });

        final WebView webView = webview;
        webview.setWebViewClient(new WebViewClient(){

            // Set by onReceivedError and cleared only in onPageFinished; onPageStarted does not
            // reset it here.
            boolean mIsError = false;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") || url.startsWith("https")) {
                    Uri uri = Uri.parse(url);
                    String fileName = uri.getLastPathSegment();
                    if (FileUtils.isPdf(fileName)) {
                        int gakkaiId = getGakkaiId(url);
                        // 会期IDのパラメータがない場合
                        if (gakkaiId == NO_GAKKAI_QUERY) {
                            view.reload();//添付を表示させない
                        }
                        downloadMyAbstract(url);
                        return(true); // 呼び出し元で処理しない
                    }
                }
                return(false);
            }
            @Override
            public void onPageFinished(WebView view, String url) {

                // ProgressBarの非表示メッセージ
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                // A load error replaces the page with about:blank and the full-screen message.
                // Clearing the flag lets a later successful load inject its scripts again.
                if(mIsError) {
                    webView.loadUrl("about:blank");
                    showNoConnection();
                    mIsError = false;
                } else {
                    // Scripts are injected only into pages, not when a PDF URL has finished
                    // loading.
                    if(!FileUtils.isPdf(url)) {
                        //javascriptを実行してボタンの非活性化を行う。
                        String jscript =  getJScriptOfBookmarkedEndais();
                        if (jscript != null && jscript.length() != 0) {
                            view.loadUrl(jscript);
                        }
                        jscript = getJScriptOfAllEndais();
                        if (!jscript.equals("")) {
                            view.loadUrl(jscript);
                        }
                    }
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                mIsError = true;
            }
        });
        // 表示するURL作成
        String myabstractUrl = getMyAbstractsUrl(getApplicationContext());
        webview.loadUrl(myabstractUrl);

    }

    /**
     * Returns gakkai_id as an int, or NO_GAKKAI_QUERY when the parameter is absent. It returns -1
     * when the value is not a number (for example gakkai_id=abc) or the URI is not hierarchical,
     * which makes getQueryParameter throw UnsupportedOperationException.
     */
    private int getGakkaiId(String url) {
        int ret = -1;
        try {
            Uri uri = Uri.parse(url);
            String gakkaiId = uri.getQueryParameter("gakkai_id");
            if (gakkaiId != null) {
                ret = Integer.parseInt(gakkaiId);
            } else {
                ret = NO_GAKKAI_QUERY;
            }
        } catch(UnsupportedOperationException | NumberFormatException e) {
            // 無視
        }
        return ret;
    }

    /**
     * pdfダウンロード＆表示
     */
    private void downloadMyAbstract(String url) {
        // Nothing starts once onDestroy has run; without a connection an error dialog is shown
        // instead of a download.
        if(!IsFinishActivity_) {
            if(Common.isConnected(Context_)) {
                // A new task is created for each link and replaces the previous reference.
                DownloadTask_ = new PdfDownloadShowAsyncTask(this);
                // PDFダウンロード、表示 を開始
                DownloadTask_.execute(url);
            } else {
                showNetworkDisconnectDialog();
            }
        }
    }

    /**
     * 項目をブックマークしているかチェックするJavascriptを取得
     */
    private String getJScriptOfBookmarkedEndais() {
        // Builds a javascript: URL that defines and then calls setBookmarkedEndais; the single %s
        // is filled with selectEndais by String.format at the end.
        String jScriptFormat = "javascript:function setBookmarkedEndais(){" +
                "document.getElementById(\"selectedProgIds\").value=\"%s\";" ;

        int[] enadiPasswordPassed = null;
        String selectEndais = "";
        // With bookmarks whose password has been passed, the hidden field selectedProgIds gets the
        // string Common.getUnderSepString builds from their IDs. With none, the field gets an
        // empty string, and pdflinkenable is hidden while pdflinkdisable is shown, by swapping
        // block and none in each element's style attribute.
        if (Bookmark.getCountPasswordPassed(Context_) > 0 ) {
            enadiPasswordPassed = Bookmark.getEndaisPasswordPassed(Context_);
            if (enadiPasswordPassed != null && enadiPasswordPassed.length != 0) {

                selectEndais = Common.getUnderSepString(enadiPasswordPassed);
                if (selectEndais == null) {
                    selectEndais = "";
                }
            }
        } else {
            //抄録ボタンを非表示
            jScriptFormat += "var myabstract" +
                    "=document.getElementById(\"pdflinkenable\");var myabdisp" +
                    "=myabstract.getAttribute(\"style\")" +
                    ".replace(\"block\",\"none\");myabstract" +
                    ".setAttribute(\"style\",myabdisp);var grayout" +
                    "=document.getElementById(\"pdflinkdisable\");" +
                    "var grayoutdisp=grayout.getAttribute(\"style\")" +
                    ".replace(\"none\",\"block\");grayout.setAttribute(\"style\",grayoutdisp);";
        }
        jScriptFormat += "}setBookmarkedEndais();";
        return String.format(jScriptFormat, selectEndais);
    }

    /**
     * Returns an empty string unless a password is configured and the single society's password
     * has not been passed. In that case it hides allpdflinkenable and shows allpdflinkdisable,
     * using the same style swap as the bookmark script.
     */
    private String getJScriptOfAllEndais() {
        // javascriptに内容を反映させる。
        String jScript = "";
        if (SysSettei.isExistPassword(this)) {
            if (!Gakkai.isPassedPasswordSingleGakkai(this)) {

                jScript = "javascript:function setNopEndais(){var myabstract" +
                        "=document.getElementById(\"allpdflinkenable\");" +
                        "var myabdisp=myabstract.getAttribute(\"style\")" +
                        ".replace(\"block\",\"none\");myabstract" +
                        ".setAttribute(\"style\",myabdisp);var grayout" +
                        "=document.getElementById(\"allpdflinkdisable\");" +
                        "var grayoutdisp=grayout.getAttribute(\"style\")" +
                        ".replace(\"none\",\"block\");grayout.setAttribute(\"style\",grayoutdisp);}" +
                        "setNopEndais();";
            }
        }
        return jScript;
    }


    /**
     *
     *  ネットワーク接続のないメッセージ表示
     */
    @SuppressLint("InflateParams")
    private void showNoConnection() {
        // WebView非表示
        findViewById(R.id.webview).setVisibility(View.GONE);

        // The message view is inflated and added to topLayout only on the first call; later calls
        // find it by id and just show it again.
        View tv = findViewById(R.id.fullscreeMessage);
        if(tv == null) {
            // TextViewを作成
            tv = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
            int messageResId = ResourceConverter.convertId(R.string.ja_myAbstractsNeedInternet);
            ((TextView)tv).setText(messageResId);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((LinearLayout)findViewById(R.id.topLayout)).addView(tv);
        }
        tv.setVisibility(View.VISIBLE);
    }

    // ネットワーク接続のないダイアログ表示
    private void showNetworkDisconnectDialog() {
        String dialogTitle = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
        String dialogMessage = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
        // Kept so onDestroy can dismiss it.
        Dialog_ = Common.showAlertDialog(this, dialogTitle, dialogMessage);
    }
    /**
     * マイアブストラクトUrl生成
     */
    public static String getMyAbstractsUrl(Context context) {
        // Returns an empty string when no post URL is stored. Otherwise it appends
        // search/bookmark_program_list_i to the URI that ContentRUtils.suburi derives, plus /eng
        // unless LANGUAGE_MODE is 1. For example, base X gives
        // X/search/bookmark_program_list_i/eng in mode 0. File.separator is / on Android.
        String postUrl = SysSettei.getPostUrl(context);
        String myAbstract = "";
        // URLが設定ファイルにあるかどうか
        if (!StringUtils.isEmpty(postUrl)) {
            Uri suburi = ContentRUtils.suburi(Uri.parse(postUrl), 0);
            myAbstract = suburi.toString() +  File.separator  +
                    "search/bookmark_program_list_i";
            if (ResourceConverter.LANGUAGE_MODE != 1) {
                myAbstract += File.separator + "eng";
            }
        }
        return myAbstract;
    }
}
