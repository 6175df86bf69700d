/*
 * Shows a weather web page. onCreate puts up a non-cancelable spinner, builds a WebView in code
 * and loads the URL from the weather_url column of the sys_settei row with key 3. CustomClient
 * closes the spinner when the page finishes loading, and onDestroy closes it if it is still
 * showing when the screen goes away. The header's left button finishes the activity.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class WeatherActivity extends Activity {
    /**
     * Reassigned on every onCreate; CustomClient dismisses the dialog this activity holds when
     * the page finishes.
     */
    private ProgressDialog progressDialog_ = null;

    /**
     * Dismissing before super.onDestroy keeps the dialog from outliving its window when the user
     * leaves mid-load.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog_ != null && progressDialog_.isShowing()) {
            progressDialog_.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheather_view);

        // 言語のセット
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        // ヘッダーの表示
        setHeader();
        // プログレスダイアログの表示
        progressDialog_ = new ProgressDialog(this);
        progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_preparing)));     // プログレスダイアログのタイトルを設定します
        progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_pleaseWait)));	// プログレスダイアログのメッセージを設定します
        // Not cancelable, so the spinner stays until the page finishes or the activity is
        // destroyed.
        progressDialog_.setCancelable(false);                // プログレスダイアログのキャンセルが可能かどうかを設定します
        progressDialog_.setIndeterminate(false);
        progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog_.show();        // プログレスダイアログを表示します

        // WebViewにhtmlファイルを読み込む
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayout02);
        // Built in code and added to LinearLayout02 with fill-parent sizes. clearCache(true) also
        // drops cached disk files, so the page is fetched fresh on every open.
        WebView webView = new WebView(this);

        // プログラムから、WebViewを配置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(params);
        // スクロールバーオーバーレイ
        webView.setVerticalScrollbarOverlay(true);

        // 読み込み終了時にダイアログを閉じるクライアント
        webView.setWebViewClient(new CustomClient());
        // キャッシュ排除
        webView.clearCache(true);
        // htmlファイルの読み込み
        // [URLの取得]
        String weatherUrl = getWeatherUrl();
        webView.loadUrl(weatherUrl);

        linearLayout.addView(webView);
    }

    // URL取得
    private String getWeatherUrl() {
        String url = null;

        // ＤＢの取り込み
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase mDB = helper.getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = mDB.query("sys_settei",
                    new String[]{"weather_url"},
                    "pk_sys_settei = 3",
                    null,
                    null, null, null  // ★仮にnullとする
            );
            // Moves the cursor from before the first row onto the first row, which getString
            // needs.
            cursor.moveToNext();
            url = cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mDB != null) {
                mDB.close();
            }
        }
        return url;
    }

    /**
     * Unlike the other screens, the left icon gets its own image and simply finishes this
     * activity. Each header view is null-checked.
     */
    private void setHeader() {
        ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
        if (leftBtn != null) {
            leftBtn.setImageResource(R.drawable.wn_button_top_selector);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView tv = (TextView)findViewById(R.id.headertitle);
        if (tv != null) {
            int titleResid = ResourceConverter.convertId(R.string.ja_weatherTitle);
            // The title is set from a resource id resolved through ResourceConverter, then shrunk
            // to 16sp.
            tv.setText(titleResid);

            // タイトルサイズが長いため、サイズ調整
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        View right = (View)findViewById(R.id.headerrighticon);
        if (right != null) {
            right.setVisibility(View.INVISIBLE);
        }
    }

    // カスタムクライアントクラス
    private class CustomClient extends WebViewClient {
        /**
         * 読み込み終了後
         * 読み込みダイアログを閉じる
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 終了
            progressDialog_.dismiss();
        }
    }
}
