/*
 * Shows a Q&A page or a tweet page in a WebView, with the header title chosen by the type extra.
 * onCreate reads the type and ID extras put in by the two intent factories. For Q&A types it
 * builds a gateway URL from stored settings and loads it when online. For the tweet type it looks
 * up the session's tweet URL, posts a username request on an HttpPost2AsyncTask, and loads the
 * resulting URL. The WebView_ field is configured lazily and set back to null after a load error
 * or when offline, so a later setContents configures it again. Errors hide the WebView behind a
 * full-screen message view that is shared by every error path.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.HttpPost2AsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.QandAUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 *
 * 概要：Q&Aを表示するActivity
 */
public class QandAActivity extends Activity {
    /** セッション */
    public static final int TYPE_SESSION = 1;
    /** 演題 */
    public static final int TYPE_ENDAI = 2;

    public static final int TYPE_TWEET = 3;
    private static final String INTENT_TYPE = "type";
    private static final String INTENT_ID = "id";

    private WebView WebView_ = null;
    private MyScheProgressDialog mProgressDialog;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    HttpPost2AsyncTask UserNameTask_ = null;

    /** インテントの作成
     * @param context context
     * @param type 種別
     * @param id ID
     * @return 作成したIntent
     */
    public static Intent createIntent(Context context, int type, int id) {
        // Returns null unless the type is one of the three constants and the ID is nonzero, so
        // callers must check for null before starting it. For example, type 2 with ID 0 gives
        // null.
        Intent result = null;
        if ((type == TYPE_SESSION || type == TYPE_ENDAI || type == TYPE_TWEET) && id != 0) {
            result = new Intent(context, QandAActivity.class);
            result.putExtra(INTENT_TYPE, type);
            result.putExtra(INTENT_ID, id);
        }
        return result;
    }

    /** インテントの作成
     * @param context context
     * @param sessionId セッションID
     * @return 作成したIntent
     */
    public static Intent createTweetIntent(Context context, int sessionId) {
        // Same null rule as createIntent, but the type is always TYPE_TWEET, so only a zero
        // session ID yields null.
        Intent result = null;
        if (sessionId != 0) {
            result = new Intent(context, QandAActivity.class);
            result.putExtra(INTENT_TYPE, TYPE_TWEET);
            result.putExtra(INTENT_ID, sessionId);
        }
        return result;
    }

    /** リソース用IDを取得
     *
     * @param id ID
     * @return リソースID
     */
    private static int getLangId(int id) {
        return ResourceConverter.convertId(id);
    }

    /**
     * 初期表示
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luncheon_view);

        // Runs before setHeader so that the titles resolved through ResourceConverter use the
        // stored language.
        ResourceConverter.setLanguageFromPreferences(this);

        // Without extras both values stay 0, so the non-tweet branch runs with type 0 and ID 0.
        int type = 0;
        int id = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getInt(INTENT_ID);
            type = extras.getInt(INTENT_TYPE);
        }
        setHeader(type);

        if (type == TYPE_TWEET) {
            showTweetContents(id);
        } else {
            String url = getQAStartUrl(type, id);
            setBody(url);
        }
    }

    /**
     * 再表示
     */
    @Override
    protected void onResume() {
        super.onResume();

        // WebView_ is null when offline, after a load error, or before the tweet request returns,
        // so there is nothing to forward to then.
        if (WebView_ != null) {
            WebView_.onResume();
        }
    }

    /**
     * 一時停止
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (WebView_ != null) {
            WebView_.onPause();
        }
    }

    /**
     * 後処理
     */
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancelling with interruption stops a pending username request from calling setContents
        // on a destroyed activity.
        if (UserNameTask_ != null) {
            UserNameTask_.cancel(true);
        }
        UserNameTask_ = null;

        if (WebView_ != null) {
            // API 18 and above blank the page with about:blank, and older versions use clearView
            // instead; hence the NewApi suppression.
            if (Build.VERSION.SDK_INT >= 18) {
                WebView_.loadUrl("about:blank");
            } else {
                WebView_.clearView();
            }
        }
        WebView_ = null;
    }

    /*
     * ヘッダ部の共通化
     */
    private void setHeader(int type) {
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, leftBtn);

        TextView titleView = (TextView) findViewById(R.id.headertitle);
        if (titleView != null) {
            if (type == TYPE_TWEET) {
                titleView.setText(getLangId(R.string.ja_tweet));
            } else {
                titleView.setText(getLangId(R.string.ja_qanda));
            }
        }
        //右端は常にブランクを表示する
        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    /*
     * 中央部に表示するもの
     */
    private void setBody(final String url) {
        // ネット接続チェック(接続されていなかったらエラーレイアウトを出す
        if (Common.isConnected(this)) {
            setContents(url);
        } else {
            showNoConnection();
            // Keeps the field null so that onResume and onPause skip the WebView.
            WebView_ = null;
        }
    }

    /*
     * WebViewの表示
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setContents(final String url) {

        {
            // Hides any error message left from an earlier failure before the WebView is shown
            // again.
            View messageTV = findViewById(R.id.fullscreeMessage);
            if (messageTV != null) {
                messageTV.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);

        // Settings and the client are applied only on first use or after the field was reset.
        // Later calls, such as a second load, just reuse the configured view.
        if (WebView_ == null) {

            WebView_ = (WebView) findViewById(R.id.webview);

            WebSettings settings = WebView_.getSettings();
            settings.setJavaScriptEnabled(true);
            // No cache, so every load, including reloads, goes to the network.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            WebView_.setVerticalScrollbarOverlay(true);

            WebView_.setWebViewClient(new WebViewClient() {
                // Set by onReceivedError and read when the page finishes, because the error is
                // shown only after loading ends.
                boolean mIsError = false;
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean check = false;
                    final Uri uri = Uri.parse(url);
                    // A link with the qaclose scheme closes the activity, and returning true stops
                    // the WebView from loading it. Every other URL returns false and loads
                    // normally inside the WebView.
                    if (uri.getScheme().equals("qaclose")) {
                        check = true;
                        finish();
                    }
                    return check;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    if (mIsError) {
                        // Blanks the failed page, swaps in the no-connection message, and drops
                        // the field so the next setContents configures a fresh view. The flag is
                        // cleared so that the about:blank load itself is not treated as an error.
                        WebView_.loadUrl("about:blank");
                        showNoConnection();
                        WebView_ = null;
                        mIsError = false;
                    }
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mIsError = true;
                }
            });

        }

        WebView_.loadUrl(url);

    }

    /*
     * ネット接続なし表示
     */
    private void showNoConnection() {
        int resourceId = ResourceConverter.convertId(R.string.ja_postQuestionNoConnection);
        showErrorMessage(resourceId);
    }

    /*
    * ネット接続なし表示
    */
    private void showTweetNoConnection() {
        int resourceId = ResourceConverter.convertId(R.string.ja_tweetQuestionNoConnection);
        showErrorMessage(resourceId);
    }

    /*
     * エラーメッセージ表示
     * @param idResource str.xmlリフェンレンス
     */
    private void showErrorMessage(int idResource) {

        // Any error replaces the WebView with the shared message view.
        findViewById(R.id.webview).setVisibility(View.GONE);

        View messageTV = findViewById(R.id.fullscreeMessage);
        // The message view is inflated and added to topLayout only once. After that the existing
        // view is reused, and its text is set on every call.
        if(messageTV == null)
        {
            messageTV =  getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
            messageTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ((LinearLayout) findViewById(R.id.topLayout)).addView(messageTV);
        }
        ((TextView)messageTV).setText(idResource);
        messageTV.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an empty string when there is no web user ID or no post URL. Any type other than
     * TYPE_SESSION is sent as "program". For example, type 2, ID 15 and user "a@b" in English mode
     * give base + "/qa/gateway?type=program&program_id=15&email=a%40b&device=appli&lang=en".
     */
    private String getQAStartUrl(int type, int id) {
         String result;
         final String userId = SysSettei.getWebUserId(this);
         if (userId == null || userId.length() == 0) {
             result = "";
         } else {
             String baseUrl = SysSettei.getPostUrl(this);
             if (StringUtils.isEmpty(baseUrl)) {
                 result = "";
             } else {
                 // The base is what ContentRUtils.suburi returns for the parsed post URL with
                 // argument 0.
                 Uri uri =  ContentRUtils.suburi(Uri.parse(baseUrl), 0);
                 StringBuilder buf = new StringBuilder();
                 buf.append(uri.toString());
                 buf.append("/qa/gateway?");
                 buf.append("type=");
                 buf.append(type == TYPE_SESSION ? "session" : "program");
                 buf.append("&program_id=");
                 buf.append(id);
                 buf.append("&email=");
                 buf.append(Uri.encode(userId));
                 buf.append("&device=appli");
                 // LANGUAGE_MODE 1 selects Japanese, and any other value selects English.
                 buf.append(ResourceConverter.LANGUAGE_MODE == 1 ? "&lang=ja" : "&lang=en");
                 result = buf.toString();
             }
         }
         return result;
    }

    /* つぶやきコンテンツ表示 */
    private void showTweetContents(int sessionid) {
        final Context appContext = getApplicationContext();

        Tuple2<Integer, String> qas = TrnSession.getQAInfo(appContext, sessionid);
        // Continues only when the stored Q&A type equals TYPE_ENDAI and a tweet URL is present.
        // Otherwise, as with a missing user ID, nothing is loaded and no message is shown.
        if (qas != null && qas.first == TYPE_ENDAI && !StringUtils.isEmpty(qas.second)) {
            String crewId = SysSettei.getWebUserId(appContext);
            if (!StringUtils.isEmpty(crewId)) {
                if (Common.isConnected(appContext)) {
                    startTweet(qas.second, crewId);
                } else {
                    showTweetNoConnection();
                }
            }
        }
    }

    private void startTweet(final String tweetUrl, final String crewId) {

        // Both the endpoint and the JSON body must be non-empty, or no request is made and the
        // screen stays as it is.
        final String urlAccessCrevswtitter = QandAUtils.getUrlOfUsername(getApplicationContext());
        final String requestJsonBody = QandAUtils.buildJSONOfUsernameReq(crewId);
        if (!StringUtils.isEmpty(requestJsonBody) && !StringUtils.isEmpty(urlAccessCrevswtitter)) {
            UserNameTask_ = new HttpPost2AsyncTask(null) {

                @Override
                protected void onPostExecute(Tuple3<Integer, String, String> result) {
                    super.onPostExecute(result);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);

                    // Status 0 with a body loads the tweet URL. An empty body or status -2 shows
                    // the server-response error, and status 1 shows the timeout message. Any other
                    // status only hides the progress bar.
                    switch (result.first) {
                        case 0:
                            final String jsonRes = result.third;
                            if (StringUtils.isEmpty(jsonRes)) {
                                showErrorMessage(ResourceConverter.convertId(R.string.ja_serverResponseError));
                                break;
                            }
                            String username = QandAUtils.getUsernameFromJsonRes(jsonRes);

                            // A missing username is passed as an empty string, so the tweet URL is
                            // still built and loaded.
                            String startUrl = QandAUtils.buildTweetUrl(tweetUrl, username == null ? "" : username);
                            setContents(startUrl);
                            break;
                        case -2:
                            showErrorMessage(ResourceConverter.convertId(R.string.ja_serverResponseError));
                            break;
                        case 1:
                            showErrorMessage(ResourceConverter.convertId(R.string.ja_timeoutConnect));
                            break;
                        default:
                            break;
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }

                @Override
                protected void onCancelled(Tuple3<Integer, String, String> result) {
                    super.onCancelled(result);
                    // Hides the progress bar shown in onPreExecute when onDestroy cancels the
                    // task.
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                }

            };
            // The endpoint URL and the request body are passed in that order as the task's
            // arguments.
            UserNameTask_.execute(urlAccessCrevswtitter, requestJsonBody);
        }
    }
}
