/*
 * Lets a page in a WebView show video in full screen by moving the view the browser hands over
 * into a separate layout and hiding the WebView, then undoing that on exit. onShowCustomView
 * stores the container and callback and sets mIsVideoFullscreen; onHideCustomView and
 * onBackPressed act only while that flag is set. Subclasses can react through onShowFullScreen and
 * onHideFullScreen, which run after the views have switched. Every geolocation prompt is granted.
 * After onDestroy the view fields are null, so the other methods should not be called.
 */
package jp.co.prineza.myschedule.common;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class FullScreenWebChromeClient extends WebChromeClient {

    /**
     * Guards onHideCustomView, so a second hide, or a hide with no video shown, does nothing.
     */
    private boolean mIsVideoFullscreen = false;

    private WebView mWebView = null;
    private ViewGroup mVideoActivityLayout = null;
    private FrameLayout mVideoContainer = null;
    private CustomViewCallback mVideoViewCallback = null;


    /**
     * コンストラクタ
     * @param webview
     * @param activity_layout
     */
    public FullScreenWebChromeClient(WebView webview, ViewGroup activity_layout) {
        mWebView = webview;
        mVideoActivityLayout = activity_layout;
    }


    /* (非 Javadoc)
     * @see android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String, android.webkit.GeolocationPermissions.Callback)
     * ブラウザで位置情報へのアクセス許可を求められた場合、許可する
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

        // Grants access for this origin (true) without asking the WebView to remember the choice
        // (false).
        callback.invoke(origin, true, false);

    }


    /* (非 Javadoc)
     * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View, android.webkit.WebChromeClient.CustomViewCallback)
     * ブラウザでフルスクリーンの表示が要求された場合、全画面ビデオ表示にする
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        // A view that is not a FrameLayout is ignored: nothing is hidden, and the callback is not
        // kept.
        if (view instanceof FrameLayout) {

            FrameLayout frameLayout = (FrameLayout) view;

            mIsVideoFullscreen = true;
            mVideoContainer = frameLayout;

            mVideoViewCallback = callback;

            // INVISIBLE keeps the WebView's place in the layout, so it comes back in the same
            // position.
            mWebView.setVisibility(View.INVISIBLE);

            mVideoActivityLayout.addView(mVideoContainer, new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
            mVideoActivityLayout.setVisibility(View.VISIBLE);

            onShowFullScreen();
        }
    }


    /* (非 Javadoc)
     * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View, int, android.webkit.WebChromeClient.CustomViewCallback)
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is dropped; handling is the same as the two-argument form.
        onShowCustomView(view, callback);
    }


    /* (非 Javadoc)
     * @see android.webkit.WebChromeClient#onHideCustomView()
     * 全画面ビデオ表示からブラウザに戻す
     */
    @Override
    public void onHideCustomView() {

        if (mIsVideoFullscreen) {

            mVideoActivityLayout.setVisibility(View.INVISIBLE);
            mVideoActivityLayout.removeView(mVideoContainer);

            mWebView.setVisibility(View.VISIBLE);

            if (mVideoViewCallback != null) {
                // Below KitKat, a callback whose class name contains ".chromium." is not notified;
                // all other callbacks are.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    if (!mVideoViewCallback.getClass().getName().contains(".chromium.")) {
                        mVideoViewCallback.onCustomViewHidden();
                    }
                } else {
                    mVideoViewCallback.onCustomViewHidden();
                }
            }

            // Cleared after the callback so the next onShowCustomView starts from a clean state.
            mIsVideoFullscreen = false;
            mVideoContainer = null;
            mVideoViewCallback = null;

            onHideFullScreen();
        }
    }


    /* (非 Javadoc)
     * @see android.webkit.WebChromeClient#getVideoLoadingProgressView()
     */
    @Override
    public View getVideoLoadingProgressView() {
        // An empty plain View is shown while the video loads.
        return new View(mWebView.getContext());
    }


    /**
     * 全画面ビデオ表示中なら閉じる
     * @return 全画面ビデオ表示を閉じた場合 true
     */
    public boolean onBackPressed() {

        boolean is_hidden = false;

        if (mIsVideoFullscreen) {
            onHideCustomView();
            is_hidden = true;
        }

        return is_hidden;
    }


    public void onDestroy() {
        mWebView = null;
        mVideoContainer = null;
        mVideoActivityLayout = null;
        mVideoViewCallback = null;
    }


    protected void onShowFullScreen() {}


    protected void onHideFullScreen() {}
}
