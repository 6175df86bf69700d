/*
 * Shows a remote page full-screen in a WebView, opened by an Intent whose data URI comes from
 * createIntent. onCreate adds loginid and device query parameters to that URI. showBody then
 * either loads it or shows an offline message, based on a single connectivity check. The
 * WebViewClient sends http/https links whose last path segment is an m3u8 file to
 * VideoPlayActivity, and downloads of such files go there too. It also turns an app-logout scheme
 * into a logout plus close, and after each load it switches between the page and an error text.
 * Lifecycle methods forward pause, resume and destroy to the WebView and set or clear the eposter
 * update preference flag.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.common.NameCardStatus;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class PosterVideoBrowserActivity extends Activity {
    
    private final boolean IS_EPOSTER_VIDEO = true;
    
    /**
     * Stays null until showContents creates it, which happens only when the device was online in
     * showBody, so every lifecycle use checks for null.
     */
    private WebView webView = null;
    /**
     * Created together with webView, so it is also null when the page was never loaded.
     */
    private FullScreenWebChromeClient mFSWebChromeClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // フルスクリーン制御
        setFullScreen14ForVideo();
        
        setContentView(R.layout.poster_video_browser_view);
        ResourceConverter.setLanguageFromPreferences(this);

        // 閉じる
        setCloseBtn();
        
        Intent intent = getIntent();
        Uri url = intent.getData();
        String digitalPosterUrl = null;
        if (url != null) {
            digitalPosterUrl = addEPosterQuery(this, url.toString());
        }
        
        // With no Intent data an empty string is passed, so no progress bar is shown, but the
        // WebView is still created and asked to load it.
        showBody(digitalPosterUrl != null ? digitalPosterUrl : "");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // フルスクリーン制御
        setFullScreenForVideo();
        
        if (null != webView)
        {
            webView.onResume();
        }
        // Set on every resume and cleared in onPause, so the flag is true only while this screen
        // is in the foreground.
        PreferencesUtils.setEposterUpdate(getApplicationContext(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mFSWebChromeClient)
        {
            // Leaves any custom view the chrome client is showing before the WebView is paused.
            mFSWebChromeClient.onHideCustomView();
        }
        
        if (null != webView)
        {
            webView.onPause();
        }
        PreferencesUtils.setEposterUpdate(getApplicationContext(), false);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Blanks the page before destroy, loading about:blank on API 18+ and calling clearView on
        // older versions.
        clearWebView();
        if (null != webView)
        {
            webView.destroy();
        }
        webView = null;
        mFSWebChromeClient = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is first offered to the chrome client; if it consumes it, nothing else happens.
            // Otherwise WebView history is used, and only then default handling.
            if (null != mFSWebChromeClient
                    && mFSWebChromeClient.onBackPressed()) {
                return true;
            }

            // Looked up by id rather than using the field, so this works even when webView was
            // never initialized.
            WebView webView = (WebView) findViewById(R.id.webview);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null when either argument is null, so callers must check before starting it.
     */
    public static Intent createIntent(Context context, String digitalPosterUrl) {
        Intent intent = null;
        if (context != null && digitalPosterUrl != null) {
            intent = new Intent(context, PosterVideoBrowserActivity.class);
            Uri uri = Uri.parse(digitalPosterUrl);
            intent.setData(uri);
        }
        return intent;
    }
    
    private void setFullScreen14ForVideo()
    {
        // Below API 16 the window flag is used here; on 16 and above, setFullScreenForVideo
        // applies the system UI flag on every resume instead.
        if (Build.VERSION.SDK_INT < 16)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    private void setFullScreenForVideo()
    {
        if (Build.VERSION.SDK_INT >= 16)
        {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    
    private void setFullScreen14ForPoster()
    {
        // Below API 19 only the window flag is used; setFullScreenForPoster covers 19 and above.
        if (Build.VERSION.SDK_INT < 19)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    private void setFullScreenForPoster()
    {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 19)
        {
          // Hides both status and navigation bars in sticky immersive mode and lays content out
          // behind them.
          int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                  | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
          decorView.setSystemUiVisibility(uiOptions);
        }
    }
    
    private void setCloseBtn()
    {
        ImageView iv = (ImageView) findViewById(R.id.close);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mFSWebChromeClient)
                {
                    mFSWebChromeClient.onHideCustomView();
                }
                
                finish();
            }
        });
    }

    private void showBody(String digitalPosterUrl) {
        // Connectivity is checked only here; when offline, the WebView is never created and only
        // the message is shown.
        if (Common.isConnected(this)) {
            if (digitalPosterUrl != null && digitalPosterUrl.length() != 0) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
            showContents(digitalPosterUrl);
        } else {
            showNoConnection();
        }
        // The eposter update flag is true while this screen shows content; it is cleared in
        // onPause and set again in onResume.
        PreferencesUtils.setEposterUpdate(getApplicationContext(), true);
    }

    private void showContents(String digitalPosterUrl) {
        if (webView == null) {
            setInitialWebView();
        }
        webView.loadUrl(digitalPosterUrl);
    }

    private void setInitialWebView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Pinch zoom is allowed without on-screen zoom buttons; wide viewport plus overview mode
        // fits the page width to the screen.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Clears both memory and disk cache each time the WebView is set up, so content is fetched
        // again on each new screen.
        webView.clearCache(true);
        webView.setWebViewClient(webViewClient);
        
        // Only downloads whose last path segment is an m3u8 file are acted on; other downloads are
        // ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                String lastSegment = uri.getLastPathSegment();
                if (isM3u8(lastSegment)) {
                    startVideoPlayer(uri);
                }
            }
        });
        
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        mFSWebChromeClient = new FullScreenWebChromeClient(webView, videoLayout);
        webView.setWebChromeClient(mFSWebChromeClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        
        // Holds the error reported during the current load; onPageStarted resets it,
        // onReceivedError sets it, and onPageFinished reads it.
        private String mReceivedErrorMessage = null;
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            mReceivedErrorMessage = null;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme.equals("app-logout")) {
                NameCardStatus.logout(getApplicationContext(), 2);
                finish();
            } else {
                if (scheme.equals("http") || scheme.equals("https")) {
                    String lastPathSegment = uri.getLastPathSegment();
                    if (isM3u8(lastPathSegment)) {
                        startVideoPlayer(uri);
                        return result;
                    }
                }
                result = false;
            }
            return result;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            mReceivedErrorMessage = description;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Context appContext = view.getContext();
            View progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            if (null != mReceivedErrorMessage)
            {
                // Connectivity is checked again so that a dropped connection shows the offline
                // text instead of the raw error description.
                if (!Common.isConnected(appContext)) {
                    showNoConnection();
                } else {
                    showError(mReceivedErrorMessage);
                }
            }
            else
            {
                // A successful load after an earlier error hides the error text and shows the
                // WebView again, which showError had hidden.
                final View v = findViewById(R.id.errorMessage);
                if (null != v && v.getVisibility() == View.VISIBLE)
                {
                    v.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
            super.onPageFinished(view, url);
        }
        
    };
    
    private void showNoConnection() {
        int resId = ResourceConverter.convertId(R.string.ja_digitalPosterNoConnection);
        showError(getString(resId));
    }

    private void showError(String message) {
        findViewById(R.id.webview).setVisibility(View.GONE);
        View errorView = findViewById(R.id.errorMessage);
        // The first error inflates the ViewStub and sets its text; later calls find the inflated
        // view by R.id.errorMessage and only update text and visibility.
        if (errorView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
            errorView = viewStub.inflate();
            if (errorView != null) {
                TextView tv = (TextView) errorView;
                tv.setText(message);
            }
        } else {
            TextView tv = (TextView) errorView;
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
        }
    }
    
    private void clearWebView() {
        if (null != webView)
        {
            if (Build.VERSION.SDK_INT >= 18)
            {
                webView.loadUrl("about:blank");
            }
            else
            {
                webView.clearView();
            }
        }
    }

    private static String addEPosterQuery(Context context, String url) {
        // "&device=appli" is always appended, after the optional loginid parameter.
        return addEPosterLoginidQuery(context, url) + "&device=appli";
    }
    
    public static String addEPosterLoginidQuery(Context context, String url) {
        String loginid = NameCardStatus.getLoginId(context, 2);
        // An empty or missing login id leaves the URL unchanged.
        if (!StringUtils.isEmpty(loginid)) {
            url += "&loginid=" + loginid;
        }
        return url;
    }

    private boolean isM3u8(String lastSegment) {
        String ext = FileUtils.getExtension(lastSegment);
        // A segment with no extension gives false; comparison is case-insensitive through
        // lowercasing, so "M3U8" also matches.
        return ext != null ? ext.toLowerCase().equals("m3u8") : false;
    }

    private void startVideoPlayer(Uri uri) {
        Intent intent = VideoPlayActivity.createIntent(getApplicationContext(), uri);
        // When VideoPlayActivity.createIntent returns null, nothing is started and the request is
        // silently dropped.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
