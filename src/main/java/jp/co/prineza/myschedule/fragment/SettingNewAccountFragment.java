package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.WebViewActivity;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * 新規アカウント作成画面
 * 
 */
public class SettingNewAccountFragment extends Fragment 
							implements HttpPostRFragment.OnFinishHttpPostListener {

	public static final String TAG = "setting_new_account_fragment";
	
	/**
	 * Request code of the success alert; onAlertDialogPositiveClick acts only on this code.
	 */
	private final int REQUEST_SUCCESS = 1;
	
	// インターフェスのリスナー
	private OnSettingNewAccountListener mListener = null;
	
	// AsyncTaskのフラグメント
	private HttpPostRFragment mPostFragment = null;
	
	// 処理中ダイアログ
	private MyScheProgressDialog ProgressDialog_ = null;
	
	// ログインID
	private String mLoginId = null;
	
	// インスタンスのゲッター.
	public static SettingNewAccountFragment newInstance() {
		return new SettingNewAccountFragment();
	}
	
	/**
	 *  コンストラクター
	 */
	public SettingNewAccountFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The address sent before recreation is restored so that a result arriving afterwards
			// can still store it.
			mLoginId = savedInstanceState.getString("login_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("login_id", mLoginId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_new_account_fragment_view,
				container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// リソースフラグメント作成
		FragmentManager fm = getFragmentManager();
		// Looking up the worker by tag reattaches a post that is still running after recreation; a
		// new worker targeting this fragment is added only when none exists.
		mPostFragment =
				(HttpPostRFragment) fm.findFragmentByTag("http_post_r_fragment");
		if (mPostFragment == null) {
			mPostFragment = HttpPostRFragment.newInstance();
			mPostFragment.setTargetFragment(this, 0);
			fm.beginTransaction().add(mPostFragment,
					"http_post_r_fragment").commit();
		}
		// A post still in progress gets its progress dialog shown again on the rebuilt fragment.
		if (mPostFragment.isRunning()) {
			showProgressDialog();
		}
		
		// setContents needs the inflated view from onCreateView, so it runs here.
		setContents();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener leaves it null, and a successful
			// registration then only closes the alert.
			mListener = (OnSettingNewAccountListener) activity;
		} catch (ClassCastException e) {
			mListener = null;
	    }
	}

	
	/**
	 * ダイアログのOKのコールバック
	 * @param requestCode リクエストコード
	 */
	public void onAlertDialogPositiveClick(int requestCode) {
		if (requestCode == REQUEST_SUCCESS) {
			// アカウント登録に成功した場合は、リスナーに通知する.
			if (mListener != null) {
				mListener.onFinishSuccess();
			}
		}
	}
	
	
	/**
	 * HttpPost中断時の処理. 
	 * (HttpPostAsyncTask.OnFinishHttpPostListener)
	 */
	public void onCancelledHttpPost(IdNameDto idNameDto) {
		dismissProgressDialog(); 
	}

	/**
	 * HttpPost開始時の処理
	 * (HttpPostAsyncTask.OnFinishHttpPostListener)
	 */
	public void onPreExecuteHttpPost() {
		showProgressDialog();
	}

	/**
	 * HttpPost終了時の処理 
	 * (HttpPostAsyncTask.OnFinishHttpPostListener)
	 * @param result 結果を格納したDTO
	 */
	public void onPostExecuteHttpPost(IdNameDto result) {
		dismissProgressDialog();
		if (result !=null) {
			// Id 0 means the account was created. Any other id is an error: 5 and 10 use fixed
			// server-response and timeout messages, and others show the returned name.
			if (result.getId() == 0) {
				// 成功した場合は、LoginIdを設定に登録
				if (mLoginId != null && mLoginId.length() != 0) {
					SysSettei.setWebUserId(getActivity(), mLoginId);
				}
				// 完了ダイアログの表示
				showAlertDialog(5, REQUEST_SUCCESS);
			} else {
				// エラーの場合
				String title = 
						getString(ResourceConverter.convertId(R.string.ja_createAccountError));
				String message = result.getName();
				switch(result.getId()) {
				case 5:
					message = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
					break;
				case 10:
					message = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
					break;
				default:
					break;
				}
				UiUtils.showAlertDialog(getActivity(), title, message);
			}
		}
	}
	
	
	/**
	 * ビューの設定
	 */
	private void setContents() {
		View v = getView();
		// Before the view exists nothing is set up.
		if (v != null) {
			String data = FileUtils.readFromHtmlDir(getActivity(),
					ResourceConverter.convertFile("create_account_ja.html"));
			WebView webView = (WebView) v.findViewById(R.id.webview);
			webView.setVerticalScrollbarOverlay(true);
			// JavaScript is required both for the injected script and for the "Android" bridge
			// object it calls.
			webView.getSettings().setJavaScriptEnabled(true);
			JavaScriptInterface jsInterface = new JavaScriptInterface();
			webView.addJavascriptInterface(jsInterface, "Android");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 自作プロトコルの判断を行う
					boolean retval = true;
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					if ("app".equals(scheme) && "privacy".equals(uri.getAuthority())) {
						// webアプリのプライバシーポリシー表示
						// ActivityへのIntentを作成
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("title", getString(ResourceConverter.convertId(R.string.ja_privacyPolicy)));
						intent.putExtra("file", ResourceConverter.convertFile("privacy_policy_ja.html"));
						startActivity(intent);
					} else if ("mailto".equals(scheme)) {
						// Returning false lets the WebView handle mailto links itself.
						retval = false;
					} else {
						// Viewに直接Javascriptを送り込む
						String js = "javascript:"
								+ "function getLoginId(){"
								+ "Android.onGetLoginId("
								+ "document.getElementById(\"mailaddress\").value);"
								+ "}" + "getLoginId();";
						// Any other link is not followed; instead the script passes the current
						// value of the element with id mailaddress to onGetLoginId.
						view.loadUrl(js);
					}
					
					return retval;
				}
			});
			String baseUrl = FileUtils.getBaseUrlImg(getActivity());
			// The base URL lets the page's relative resource paths resolve, and about:blank is
			// recorded as the history URL.
			webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", "about:blank");
		}
	}
	

	/**
	 * アラートダイアログを作成する.
	 * @param messageResId 　メッセージリソースID
	 * @param requestCode リクエストコード.
	 */
	private void showAlertDialog(int messageResId, int requestCode) {
		try {
			FragmentActivity fa = (FragmentActivity) getActivity();
			UiUtils.showAlertDialog(fa, messageResId, requestCode);
		} catch (ClassCastException e) {
			// no operation.
		}
	}
	
	/**
	 * 処理中ダイアログを表示する.
	 */
	private void showProgressDialog() {
		if (ProgressDialog_ == null) {
			ProgressDialog_ = new MyScheProgressDialog(getActivity());
		}
		ProgressDialog_.dismissProgressDialog();
		ProgressDialog_.setCancellable(false);
		ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}
	
	/**
	 * 処理中ダイアログを破棄する.
	 */
	private void dismissProgressDialog() {
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
	}
	
	
	/**
	 * JavaScript用のインターフェクラス.
	 */
	class JavaScriptInterface {
		public void onGetLoginId(String idString) {
			// A blank entry gets one alert and a malformed address another; only a valid address
			// is trimmed and sent.
			if (Common.isMatchOnlySpaceJ(idString)) {
				// 空のエラー
				UiUtils.showAlertDialog(getActivity(), 6);
			} else if (!Common.isMatchEMailAddress(idString)) {
				// メールアドレス妥当性のエラー
				UiUtils.showAlertDialog(getActivity(), 9);
			}
			else {
				mLoginId = Common.trimJ(idString);
				if (mPostFragment != null) {
					// While a post is running, further submissions are ignored, so a double tap
					// sends one request.
					if (!mPostFragment.isRunning()) {
						String sendData =
								JSONUtils.buildJSONSendCreateLoginId(getActivity(), mLoginId);
						String url = SysSettei.getPostUrl(getActivity());
						if (url != null && url.length() != 0) {
							// The endpoint is appended directly, so a stored URL ending in "/api/"
							// becomes "/api/create_uid"; a missing or empty URL sends nothing.
							url = String.format("%s%s", url, "create_uid");
							mPostFragment.startTask(url, sendData);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Implemented by the host activity to learn that the account was created and the success alert
	 * was confirmed.
	 */
	public interface OnSettingNewAccountListener {
		void onFinishSuccess();
	}
}
