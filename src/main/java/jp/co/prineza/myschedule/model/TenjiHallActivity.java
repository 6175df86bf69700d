/*
 * Shows the exhibition hall map as an image inside a WebView page whose script can place and drop
 * a pin. When launched with the update flag and a network connection, it first runs the exhibitor
 * update in a retained fragment and shows a progress dialog. The fragment then reports back
 * through the OnUpdateListener callbacks, and onPostExecute draws the map. After rotation, the
 * activity finds the same fragment by tag and either shows the dialog again or draws the map. Home
 * and list buttons swap their images while pressed and navigate to other screens.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.prineza.myschedule.fragment.ExhibitorUpdateRFragment;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class TenjiHallActivity extends Activity implements ExhibitorUpdateRFragment.OnUpdateListener {

    public static final String TENJI_IMAGE = "place_all_100_ja.png";
    
    private static final String INTENT_UPDATE = "update";
    
    private MyScheProgressDialog mProgressDialog;
    private boolean mIsUpdate;
    
    /**
     * Callers use this to set the update flag that onCreate reads.
     */
    public static Intent createIntent(Context context, boolean isUpdate) {
        Intent intent = new Intent(context, TenjiHallActivity.class);
        intent.putExtra(INTENT_UPDATE, isUpdate);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.tenji_hall);

        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIsUpdate = extras.getBoolean(INTENT_UPDATE, false);
        }

        ((TextView) findViewById(R.id.textTenjiHall)).setText(getString(ResourceConverter.convertId(R.string.ja_tenjiHall)));

        ImageView homeBtn = (ImageView)findViewById(R.id.home);		    
		// Returning false leaves the event unconsumed, so the click listener below still fires.
		// ACTION_DOWN shows the tapped image, and every other action, including UP and CANCEL,
		// restores the normal one.
		homeBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    homeBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_home_tap));
                    break;
                default:
                    homeBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_home));
                    break;
                }
            return false;
            }
		});

		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(TenjiHallActivity.this, MainActivity.class);
    			// CLEAR_TOP returns to an existing MainActivity instead of stacking a new one, and
    			// "noUpdate" is passed along to it.
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("noUpdate", true);
				startActivity(intent);
			}
		});

        // リストボタン押下時のアクション
        ImageView listBtn = (ImageView)findViewById(R.id.goList);	
        listBtn.setClickable(true);
        listBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list_tap));
                    break;
                default:
                    listBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list));
                    break;
                }
            return false;
            }
		});
        listBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TenjiHallActivity.this, TenjiListActivity.class);
                startActivity(intent);
            }
        });
        
        if(savedInstanceState == null) {
        	// 初回起動
        	final Context context = getApplicationContext();
        	if (mIsUpdate) {
        	    ExhibitorUpdateRFragment fragment = getUpdateFragment();
                // Reuses a fragment that is already registered under the tag, so no second updater
                // is added.
                if( fragment == null ) {
                    fragment = ExhibitorUpdateRFragment.newInstance();
                    FragmentManager fm = getFragmentManager();
                    fm.beginTransaction().add(fragment, "exhibitor_update_r_fragment").commit();
                }
                // データ取得
                if (Common.isConnected(context)) {
                	// The map is not drawn here; it is drawn when the fragment calls
                	// onPostExecute. Without a connection the update is skipped and the map is
                	// shown at once.
                	fragment.startUpdate();
                } else {
                	showContents();
                }
        	} else {
                showContents();
        	}
        } else {
            // 画面回転時
            ExhibitorUpdateRFragment fragment = getUpdateFragment();
            // A fragment still running after rotation means the update has not reported yet, so
            // only the dialog is restored, and onPostExecute will draw the map.
            if (fragment != null && fragment.isRunning()) {
                showProgressDialog();
            } else {
                showContents();
            }
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Sets the normal image whenever the screen returns to the front, whatever image the touch
    	// listener left on the button.
    	ImageView listBtn = (ImageView)findViewById(R.id.goList);
        listBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list));
    }
    
    @Override
    public void onCancelled(Integer result) {
        dismissProgressDialog();
    }

    @Override
    public void onPreExecute() {
        showProgressDialog();
    }

    @Override
    public void onPostExecute(Integer result) {
        dismissProgressDialog();
        showContents();
        // Negative results are error codes; the map is still drawn first, with the error dialog
        // shown on top of it.
        if( result < 0 ) {
            showUpdateError( result);
        }
    }
    
    /**
     * 天地図の表示
     */
    private void showContents() {
	    // A new WebView is added to this layout on each call.
	    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayout02);
	    
	    File mapFile = new File(MyResources.getImgPath(TenjiHallActivity.this), ResourceConverter.convertFile(TENJI_IMAGE));
	    
	    // Pin sizes are divided by scale/100 so the pin stays 14 by 23 on screen at any zoom. For
	    // example, at scale 50 it is drawn at 28 by 46, and left is x minus 14. The pin starts
	    // with its top at minus its height, and distans works out to y pixels, so dropPin slides
	    // it down until its bottom edge sits at y over 500 ms.
	    String html = "<html><head>" +
	    		"<script type='text/javascript'>" +
	    		"var pin;" +
	    		"var writePin = function(x, y, scale) {" +
	    		"if (pin != null) { hidePin(); }" +
	    		"pin = document.createElement('img');" +
	    		"pin.src = 'pin.png';" +
	    		"pin.style.width = 14 / (scale / 100);" +
	    		"pin.style.height = 23 / (scale / 100);" +
	    		"pin.style.position = 'absolute';" +
	    		"pin.style.left = x - (7 / (scale / 100));" +
	    		"pin.style.top = - 23 / (scale / 100);" +
	    		"pin.distans = y - (23 / (scale / 100)) - (-23 / (scale / 100)) + 'px';" +
	    		"pin = document.body.appendChild(pin);" +
	    		"};" +
	    		"var dropPin = function() {" +
	    		"pin.style.webkitTransitionDuration = '500ms';" +
	    		"pin.style.webkitTransform = 'translate(0px, ' + pin.distans + ')'; " +
	    		"};" +
	    		"var hidePin = function() {" +
	    		"pin.style.display = 'none';" +
	    		"};" +
	    		"</script>" +
	    		"</head><body style='margin:0px;'>" +
	    		"<img src='%s' />" +
	    		"</body></html>";
	    html = String.format(html, String.format("file://%s", mapFile.getPath()));
	    
	    // The measured image size is cached. A stored width of 0 means it has not been measured
	    // yet, and -1 that the last decode failed; both are measured again.
	    SharedPreferences pref = getSharedPreferences("imageSize", Activity.MODE_PRIVATE);
	    int imageWidth = pref.getInt("place_all_100_width", 0);
	    int imageHeight = pref.getInt("place_all_100_height", 0);
	    if (imageWidth <= 0) {
		    // 画像のサイズを取得
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // Reads only the dimensions, without decoding pixels; on failure outWidth is -1.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(mapFile.getPath(), options);
	
		    imageWidth = options.outWidth;
		    imageHeight = options.outHeight;
		    
		    SharedPreferences.Editor editor = pref.edit();
		    editor.putInt("place_all_100_width", imageWidth);
		    editor.putInt("place_all_100_height", imageHeight);
		    editor.commit();
	    }
	    
	    // Initial scale is a percentage that fits the image width to the screen. For example, a
	    // 720-pixel display and a 1440-pixel image give 720*100/1440 = 50.
	    TenjiHallWebView webView = new TenjiHallWebView(this, (Common.getDisplayWidth(this) * 100 / imageWidth), getLayoutInflater(), imageWidth, imageHeight);
	    webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.setVerticalScrollbarOverlay(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setWebViewClient(new TenjiCustomClient());
	    webView.setInitialScale(Common.getDisplayWidth(this) * 100 / imageWidth);
	    webView.clearCache(true);
	    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	    webView.loadDataWithBaseURL(
	        "file://" + MyResources.getImgPath(TenjiHallActivity.this).getPath() + "/",
	        html, "text/html", "UTF-8", "about:blank");
	    linearLayout.addView(webView);
    }
    
    /**
     * 展示会情報更新エラーダイアログ表示
     */
    private void showUpdateError(int result) {
        if (TenjiHallActivity.this != null) {
                Common.showDialog(this, getString(ResourceConverter.convertId(R.string.ja_tenjiDownloadError)), ExhibitorUpdater.getErrorText(getApplicationContext(), result));
        }
    }
    
    /**
     * After the page loads, and only if the intent has extras, it pins the hall whose number is
     * the "id" extra (0 when absent) and scrolls to it. Intents from createIntent always carry
     * extras, so this also runs with 0.
     */
    private class TenjiCustomClient extends WebViewClient {
        public void onPageFinished(WebView view, String url){
        	Integer kaijoNo = 0;
        	if (getIntent().getExtras() != null) {
        		kaijoNo = getIntent().getExtras().getInt("id");
        		((TenjiHallWebView)view).executePin(kaijoNo, 0,0);
        		((TenjiHallWebView)view).scrollToArea();
        	}
        }
    }
    
    private void showProgressDialog() {
        // A new non-cancellable dialog is created each time, including after rotation, when the
        // old one is gone with the old activity.
        mProgressDialog = new MyScheProgressDialog(this);
        mProgressDialog.setCancellable(false);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    private void dismissProgressDialog() {
        // Guards against a callback arriving when this activity never showed a dialog.
        if( mProgressDialog != null ) {
            mProgressDialog.dismissProgressDialog();
        }
    }

    private ExhibitorUpdateRFragment getUpdateFragment() {
        FragmentManager fm = getFragmentManager();
        // Uses the same tag as the add in onCreate, which is how the running updater is found
        // again after rotation.
        return (ExhibitorUpdateRFragment) fm.findFragmentByTag("exhibitor_update_r_fragment");
    }
}
