/*
 * Shows the web login ID and a bookmark-sync button, and drives two worker fragments that are
 * added by tag without a view: one posts a login-ID existence check, the other runs the bookmark
 * sync. Editing the ID opens a text dialog, and onSimpleEditTextDialogPositiveClick validates the
 * input and posts it to "exist_uid". The ID is stored only when onPostExecuteHttpPost gets result
 * id 0. onEndOfUpdate validates the displayed ID and starts the sync at "sync_data". Both tasks
 * share one progress dialog, which is shown in the pre-execute callbacks and dismissed in the
 * cancel and post-execute callbacks.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class SettingAccountFragment extends Fragment implements WebSyncAsyncTask.WebSyncListener,
                                                                HttpPostRFragment.OnFinishHttpPostListener {
    public static final String TAG = "setting_account_fragment";
    /**
     * Bundle key for the text shown in the login field, so an entry the server has not confirmed
     * survives recreation.
     */
    private final String BUNDLE_LOGIN_ID = "login_ID";
    private WebSyncRFragment mWorkFragment = null;
    private HttpPostRFragment mPostFragment = null;
    /** プログレスダイアログ */
    private MyScheProgressDialog ProgressDialog_ = null;
    /**
     * Null means there was no saved state, so setBodySettings falls back to the stored web user
     * ID. Any non-null value, even an empty string, is shown instead of the stored ID.
     */
    private String mBundleLoginId = null;

    public SettingAccountFragment() {
    }

    public static SettingAccountFragment newInstance() {
        SettingAccountFragment f = new SettingAccountFragment();
        return f;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状態の復元
        if (savedInstanceState != null) {
            // The current value is the default, so the field stays null when the key is absent.
            mBundleLoginId = savedInstanceState.getString(BUNDLE_LOGIN_ID, mBundleLoginId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
	   						 ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_account_fragment_view, container, false);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getFragmentManager();

        // Webに保存されているブックマークとの同期処理用Fragmentを取得する．
        mWorkFragment = (WebSyncRFragment)fm.findFragmentByTag("web_sync_r_fragment");
        if (mWorkFragment == null) {
            mWorkFragment = WebSyncRFragment.newInstance();
            mWorkFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(mWorkFragment, "web_sync_r_fragment").commit();
        }
        // onDestroy dismissed the dialog, so a task that is still running gets its progress dialog
        // shown again here.
        if (mWorkFragment.isRunning()) {
            showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
        }

        // ログインIDの確認処理用Fragmentを取得する．
        mPostFragment = (HttpPostRFragment)fm.findFragmentByTag("http_post_r_fragment");
        if (mPostFragment == null) {
        	mPostFragment = HttpPostRFragment.newInstance();
        	mPostFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(mPostFragment, "http_post_r_fragment").commit();
        }
        // Both workers can be running at once. The second showProgressDialog call dismisses the
        // first message and shows the communicating one.
        if (mPostFragment.isRunning()) {
            showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
        }

        setBodySettings();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Saves the displayed text, not the stored ID, so an entry whose check is still pending is
        // restored by onCreate.
        View v = getView();
        if (v != null) {
            TextView loginTV = (TextView)v.findViewById(R.id.textLoginId);
            if (loginTV != null) {
                outState.putString(BUNDLE_LOGIN_ID, loginTV.getText().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog belongs to this fragment's activity, so it is dismissed before the fragment
        // is torn down.
        dismissProgressDialog(); // ダイアログをdismissしてから破棄（onDestroy()）する．
    	super.onDestroy();
    }

    private void setBodySettings() {
        final View v = getView();
        if (v != null) {
	        TextView explainTV = (TextView)v.findViewById(R.id.textSyncWebSetting);
	        int explatinId = ResourceConverter.convertId(R.string.ja_syncWebComment);
	        explainTV.setText(explatinId);

	        TextView labelTV = (TextView)v.findViewById(R.id.textLoginIdLabel);
	        int labelId = ResourceConverter.convertId(R.string.ja_loginIdLabel);
	        labelTV.setText(labelId);

	        final TextView loginTV = (TextView)v.findViewById(R.id.textLoginId);
	        int loginResId = ResourceConverter.convertId(R.string.ja_warningToInputLoginId);
	        loginTV.setHint(loginResId);
	        // The saved text takes priority. Only when none exists is the stored ID used. An empty
	        // or null stored ID leaves the field blank with its hint showing.
	        if (mBundleLoginId == null) {
		        String userId = SysSettei.getWebUserId(getActivity());
		        if (userId != null && userId.length() != 0) {
		        	loginTV.setText(userId);
		        }
	        } else {
	        	loginTV.setText(mBundleLoginId);
	        }
	        loginTV.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick (View v) {
	        		String text = loginTV.getText().toString();
	        		UiUtils.showSimpleEditTextDialog(getActivity(),
											 0,
											 text);
	        	}
	        });

	        Button syncBtn = (Button)v.findViewById(R.id.SyncBookmark);
	        int syncTextId = ResourceConverter.convertId(R.string.ja_execSyncWeb);
	        syncBtn.setText(syncTextId);
	        syncBtn.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick (View v) {
	                // The confirm dialog opens only when online. Offline, an alert is shown and
	                // nothing else happens.
	                if (Common.isConnected(getActivity())) {
	                    UiUtils.showConfirmDialog(getActivity(), 0);
	                } else {
	                	UiUtils.showAlertDialog(getActivity(), 3);
	                }
                }
	        });
        }
    }

    public void onConfirmDialogPositiveClick() {
        // Confirming the sync dialog only calls MyResources.update. The sync itself is started
        // from onEndOfUpdate.
        MyResources.update(getActivity());
    }

    public void onConfirmDialogNegativeClick() {
        // nop.
    }

    public void onSimpleEditTextDialogPositiveClick(String loginText) {
        // ダイアログでOKボタンが押された場合は，文字列の処理をここに書く
        View v = getView();
        if (v != null) {
            // 画面のログインID表示部に入力されたユーザ名をセットして，ログインIDを更新する．
            TextView loginTV = (TextView)v.findViewById(R.id.textLoginId);
            loginTV.setText(loginText);
            if (loginText == null) {
            	// nop.
            } else if (loginText.length() == 0) {
                // 空ならば，ログインIDを空で保存する．
                SysSettei.setWebUserId(getActivity(), loginText);
            } else if (Common.isMatchOnlySpaceJ(loginText)) {
                // スペースのみならば，処理を終了する．
                UiUtils.showAlertDialog(getActivity(), 2);
            } else if (!Common.isMatchEMailAddress(loginText)) {
                // メールアドレスに合致しない場合は，更新しない．
                UiUtils.showAlertDialog(getActivity(), 4);
            } else if (Common.isConnected(getActivity())) {
                // サーバにログインIDの存在を確認する．
                if (mPostFragment == null || mPostFragment.isRunning()) {
                } else {
                    // The trimmed text is sent to the server, but onPostExecuteHttpPost later
                    // stores the field text as displayed.
                    String s = Common.trimJ(loginText);
                    String sendData = JSONUtils.buildJSONSendConfirmLoginId(getActivity(), s);
                    String url = SysSettei.getPostUrl(getActivity());
                    // With no post URL configured, nothing is sent and no progress dialog appears.
                    if (url != null && url.length() != 0) {
                    	url = url + "exist_uid";
                    	mPostFragment.startTask(url, sendData);
                    }
                }
            } else {
            	// オフライン状態ならば，ログインIDの入力不可
            	UiUtils.showAlertDialog(getActivity(), 3);
            }
        }
    }



    public void onSimpleEditTextDialogNegativeClick(String loginText) {
        // ダイアログでキャンセルボタンが押された場合は，文字列の処理をここに書く
        // nop.
    }

    /**
     * Resets the field to the stored web user ID and shows an empty string when none is stored.
     */
    public void invalidateLoginId() {
        View v = getView();
        if (v != null) {
        	TextView loginTV = (TextView)v.findViewById(R.id.textLoginId);
        	String userId = SysSettei.getWebUserId(getActivity());
        	if (userId == null) {
        		userId = "";
        	}
        	loginTV.setText(userId);
        }
    }

    @Override
    public void onCancelledWebSync(IdNameDto idNameDto) {
        // プログレスダイアログを削除する．
        dismissProgressDialog();
    }

    @Override
    public void onPreExecuteWebSync() {
        // プログレスダイアログを開始する．
        showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
    }

    @Override
    public void onPostExecuteWebSync(IdNameDto result) {
        // プログレスダイアログを削除する．
        dismissProgressDialog();

        // A null result only closes the dialog and shows nothing.
        if (result != null) {
        	FragmentActivity activity = getActivity();
        	int errorId = result.getId();
	        // A positive id is an error, and any other id is treated as success and refreshes
	        // bookmarks. For example, id 5 shows the server-response error text and id 10 the
	        // timeout text. Other positive ids show the name text from the result.
	        if (errorId > 0) {
	            // HTTP接続が成功して，サーバと通信できたが，エラーの場合は，メッセージダイアログで表示の上処理中断．
	            String title = getString(ResourceConverter.convertId(R.string.ja_syncError));
	            String message = result.getName();
	
	            // メッセージを書き換える．
	            switch (result.getId()) {
	            case 5: // サーバ応答エラー
	                message = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
	                break;
	            case 10: // リクエスト上限時間を越えてしまった場合
	                message = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
	                break;
	            }
	            UiUtils.showAlertDialog(activity, title, message);
	
	        } else {
	        	Common.setRefreshForBookmark(activity);
	        }

        }
    }

    @Override
    public void onCancelledHttpPost(IdNameDto idNameDto) {
        // プログレスダイアログを削除する．
        dismissProgressDialog();
    }

    @Override
    public void onPreExecuteHttpPost() {
        // プログレスダイアログを開始する．
        showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteHttpPost(IdNameDto result) {
        // プログレスダイアログを削除する．
        dismissProgressDialog();

        if (result != null) {
	        // Id 0 means the server accepted the ID, so the text currently in the field is stored.
	        // If the view is gone, nothing is stored.
	        if (result.getId() == 0) {
	            // 画面のログインID表示部に入力されたユーザ名をセットして，ログインIDを更新する．
                View v = getView();
                if (v != null) {
                    TextView loginTV = (TextView)v.findViewById(R.id.textLoginId);
    	            String loginId = loginTV.getText().toString();
    	            SysSettei.setWebUserId(getActivity(), loginId);
                }
	        } else {
	            // HTTP接続が成功して，サーバと通信できたが，エラーの場合は，メッセージダイアログで表示の上処理中断．
	            String title = getString(ResourceConverter.convertId(R.string.ja_loginError));
	            String message = result.getName();
	
	            // メッセージを書き換える．
	            switch (result.getId()) {
	            // The same id-to-message mapping as in onPostExecuteWebSync, but under the login
	            // error title.
	            case 5: // サーバ応答エラー
	                message = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
	                break;
	            case 10: // リクエスト上限時間を越えてしまった場合
	                message = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
	                break;
	            }
	            UiUtils.showAlertDialog(getActivity(), title, message);
	
	        }

        }
    }

    public void onEndOfUpdate(int result) {
        // A result of -1 stops here before any settings or view are read.
        if (result == -1) return;

		Activity activity = getActivity();
        // 自動同期が一つも設定されていなければ何もしない
        if (!SysSettei.isAutoSyncAtLeastOne(activity)) {
            return;
        }

        // ログイン情報の送信
    	View v = getView();
    	if (v == null) return;

        TextView loginTV = (TextView)v.findViewById(R.id.textLoginId);
        String loginId = loginTV.getText().toString();
        // The same space-only and e-mail checks as in the edit dialog are applied again to the
        // displayed text, which may not have been confirmed.
        if (Common.isMatchOnlySpaceJ(loginId)) {
            // スペースだけの場合は，ログインIDを送信しない．
        	UiUtils.showAlertDialog(getActivity(), 7);
        } else if (!Common.isMatchEMailAddress(loginId)) {
            // メールアドレスに合致しない場合は，ログインIDを送信しない．
        	UiUtils.showAlertDialog(getActivity(), 8);
        } else {
            // When a calendar must be chosen, the dialog is shown and the sync is not started in
            // this call.
            if (SettingCalendarFragment.shouldChooseCalendar(activity)) {
                // 同期時にカレンダーとの連携を行う設定となっていたらカレンダーの選択が必要
                BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(getActivity());
                dialog.showDialog();
            } else {
            	// A missing or busy sync worker means the request is silently skipped.
            	if (mWorkFragment == null || mWorkFragment.isRunning()) {
            		// なにもしない．
            	} else {
		            loginId = Common.trimJ(loginId);
		            String url = SysSettei.getPostUrl(activity);
		            if (url != null && url.length() != 0) {
			            url = url + "sync_data";
			            mWorkFragment.startTask(url, loginId);
		            }
            	}
            }
        }
    }

    /**
     * Creates one dialog lazily and reuses it for both tasks. Dismissing it first keeps a second
     * call from stacking dialogs.
     */
    private void showProgressDialog(int messageId) {
        // 表示している既存のダイアログがあれば，一度dismissする．
        if (ProgressDialog_ == null) {
        	ProgressDialog_ = new MyScheProgressDialog(getActivity());
        }
        ProgressDialog_.dismissProgressDialog();

        // ダイアログをキャンセル不可で表示する．
        ProgressDialog_.setCancellable(false);
        ProgressDialog_.showProgressDialog(messageId);
    }

    private void dismissProgressDialog() {
        if (ProgressDialog_ != null) {
            ProgressDialog_.dismissProgressDialog();
        }
    }

}
