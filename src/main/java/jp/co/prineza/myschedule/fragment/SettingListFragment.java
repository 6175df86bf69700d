/*
 * Shows a settings menu of five rows (account, device sync, calendar sync, clear search history,
 * privacy policy) and runs the web sync that follows a successful update. The first three rows
 * open settings activities. The fourth asks for confirmation before deleting search-history
 * keywords, and the fifth opens the privacy policy in a WebViewActivity. Confirmation results come
 * back through onConfirmDialogPositiveClick, keyed by request code. When onEndOfUpdate succeeds
 * and the stored login id is an email address, the sync task starts through a worker fragment
 * found by tag, whose start and finish callbacks show and dismiss one shared progress dialog.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSearchHistory;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SettingAccountActivity;
import jp.co.prineza.myschedule.model.SettingCalendarActivity;
import jp.co.prineza.myschedule.model.SettingSyncActivity;
import jp.co.prineza.myschedule.model.WebViewActivity;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class SettingListFragment extends CountMenuFragment 
							implements WebSyncAsyncTask.WebSyncListener{

	public static final String TAG = "setting_list_fragment";
	
	// リクエストコード
	private final int REQUEST_SYNC_START = 1;
	/**
	 * Each request code selects a branch in onConfirmDialogPositiveClick, so all three values must
	 * stay distinct.
	 */
	private final int REQUEST_ACCOUNT_MOVE = 2;
	private final int REQUEST_DEL_SEARCH_HISTORY = 3;

	// Fragment
	private WebSyncRFragment mWorkFragment = null;
	
	/**
	 * 処理中ダイアログ
	 */
	private MyScheProgressDialog ProgressDialog_ = null;
	
    /**
     * 新しいインスタンスを得ます.
     * @return フラグメント
     */
	public static SettingListFragment newInstance() {
		return new SettingListFragment();
	}
	
	@Override
	protected List<String> getTextNames() {
		// The order of these labels must match getImageResources and the positions tested in
		// startAction (3 for history, 4 for privacy policy); reordering one list alone mismatches
		// rows and actions.
		String[] items = {
			getString(ResourceConverter.convertId(R.string.ja_account)),
			getString(ResourceConverter.convertId(R.string.ja_deviceSyncSetting)),
			getString(ResourceConverter.convertId(R.string.ja_syncSettingToCalendar)),
			getString(ResourceConverter.convertId(R.string.ja_deleteSearchHistory)),
			getString(ResourceConverter.convertId(R.string.ja_privacyPolicy))
		};
		return Arrays.asList(items);
	}

	@Override
	protected List<Integer> getImageResources() {
		Integer[] resources = {
			ResourceConverter.convertId(R.drawable.sync_account),
			ResourceConverter.convertId(R.drawable.sync_device),
			ResourceConverter.convertId(R.drawable.sync_cal),
			ResourceConverter.convertId(R.drawable.setting_trash),
			ResourceConverter.convertId(R.drawable.privacy)
		};
		return Arrays.asList(resources);
	}

	@Override
	protected List<String> getText2Names() {
		String[] items ={"", "", ""};
		return Arrays.asList(items);
	}

	@Override
	protected void startAction(int position) {
		// Null entries mark rows with no dedicated activity: index 3 shows the delete-history
		// confirmation, and the other null index (4) opens the privacy policy.
		Class<?>[] classNames = {SettingAccountActivity.class, 
								 SettingSyncActivity.class, 
								 SettingCalendarActivity.class, 
								 null,
								 null
								};
		Activity activity = getActivity();
		
		// Positions of 5 or more fall outside the array and are ignored.
		if (position < classNames.length) {
			Class<?> cname = classNames[position];
			if (cname != null) {
				Intent intent = new Intent(activity, cname);
				startActivity(intent);
			} else {
				if (position == 3) { // "履歴のクリア"
					// The confirmation dialog needs a FragmentActivity; with any other host the
					// tap does nothing.
					if (activity instanceof FragmentActivity) {
						UiUtils.showConfirmDialog((FragmentActivity) activity, REQUEST_DEL_SEARCH_HISTORY, REQUEST_DEL_SEARCH_HISTORY);
					}
				} else { //　"プライバシー許可"
					// webアプリのプライバシーポリシー表示
					// ActivityへのIntentを作成
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("title", getString(ResourceConverter.convertId(R.string.ja_privacyPolicy)));
					intent.putExtra("file", ResourceConverter.convertFile("privacy_policy_ja.html"));
					startActivity(intent);
				}
			}
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		FragmentManager fm = getFragmentManager();
		// Reusing the worker fragment registered under this tag keeps a running sync attached
		// after the activity is recreated; a new one, targeting this fragment for callbacks, is
		// added only when none exists.
		mWorkFragment = (WebSyncRFragment) fm.findFragmentByTag("web_sync_r_fragment");
		if (mWorkFragment == null) {
			mWorkFragment = WebSyncRFragment.newInstance();
			mWorkFragment.setTargetFragment(this, 0);
			fm.beginTransaction().add(mWorkFragment, "web_sync_r_fragment").commit();
		}
		// If a sync was already running when the fragment was rebuilt, the progress dialog is
		// shown again, because onDestroy dismissed the earlier one.
		if (mWorkFragment.isRunning()) {
			showProgressDialog();
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the fragment.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * 同期開始してよいかの確認ダイアログを表示する.
	 */
	public void startSync() {
		// Without a connection an alert is shown instead, and neither the confirmation nor the
		// sync starts.
		if (Common.isConnected(getActivity())) {
			showConfirmDialog(0,
								REQUEST_SYNC_START);
		} else {
			UiUtils.showAlertDialog(getActivity(),
									3);
		}
	}
	
	/**
	 * 確認ダイアログを作成する.
	 * @param messageResId 　メッセージリソースID
	 * @param requestCode リクエストコード.
	 */
	private void showConfirmDialog(int messageResId, int requestCode) {
		// A host that is not a FragmentActivity makes the cast fail, and the dialog is then
		// skipped without notice.
		try {
			FragmentActivity fa = (FragmentActivity) getActivity();
			UiUtils.showConfirmDialog(fa, messageResId, requestCode);
		} catch (ClassCastException e) {
			// no operation.
		}
	}
	
	/**
	 * (確認ダイアログのポジティブボタン押下時コールバックメソッド.
	 * @param requestCode リクエストコード
	 */
	public void onConfirmDialogPositiveClick(int requestCode) {
		switch (requestCode) {
		case REQUEST_SYNC_START:
			// A confirmed sync start only calls MyResources.update; the sync task itself is
			// started from onEndOfUpdate.
			MyResources.update(getActivity());
			break;
		case REQUEST_ACCOUNT_MOVE:
			Intent intent = new Intent(getActivity(), SettingAccountActivity.class);
			startActivity(intent);
			break;
		case REQUEST_DEL_SEARCH_HISTORY:
			try {
				// A database failure while deleting is swallowed, so the user sees no error.
				TrnSearchHistory.deleteKeywords(getActivity());
			} catch (SQLiteException e) {
				// no operation
			}
			break;
		}
	}
	
    /**
     * (確認ダイアログのネガティブボタン押下時コールバックメソッド.
     * @param requestCode リクエストコード
     */
	public void onConfirmDialogNegativeClick(int requestCode) {
	}
	
	//--------------------------------------------------
	// 同期処理関連
	//--------------------------------------------------
	/**
	 * WebSync中断時の処理. 
	 * (WebSyncAsyncTask.WebSyncListener)
	 */
	public void onCancelledWebSync(IdNameDto idNameDto) {
		// nothing to do;  
	}

	/**
	 * WebSync開始時の処理
	 * (WebSyncAsyncTask.WebSyncListener)
	 */
	public void onPreExecuteWebSync() {
		showProgressDialog();
	}

	/**
	 * WebSync終了時の処理 
	 * (WebSyncAsyncTask.WebSyncListener)
	 * @param result エラー
	 */
	public void onPostExecuteWebSync(IdNameDto result) {
		// The dialog is closed before the result is checked; a null result ends here with nothing
		// else shown.
		dismissProgressDialog();
		if (result != null) {
			FragmentActivity activity = getActivity();
			int errId = result.getId();
			// A positive id is an error: ids 5 and 10 replace the returned text with the
			// server-response and connect-timeout messages, and other ids show the result's name.
			// An id of 0 or less counts as success and marks bookmarks for refresh.
			if (errId > 0) {
				String title = getString(ResourceConverter.convertId(R.string.ja_syncError));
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
				UiUtils.showAlertDialog(activity, title, message);
			} else {
				// ブックマークのリフレッシュ
				Common.setRefreshForBookmark(activity);
			}
		}
	}

    /**
     * JSON文字列の全件取得の終了処理.  
     * @param result -1: エラーあり
     */
	public void onEndOfUpdate(int result) {
		// Only -1 stops here. Any other value continues, but only when at least one auto-sync
		// setting is on.
		if (result != -1) {
			Activity activity = getActivity();
			// 受信成功
			// 自動同期設定が1つでもされているかどうか.
			if (SysSettei.isAutoSyncAtLeastOne(activity)) {
				String loginId = SysSettei.getWebUserId(activity);
				// A missing or empty login id asks whether to open account settings
				// (REQUEST_ACCOUNT_MOVE). An id that is not an email address gets an alert, and
				// only an email id proceeds.
				if (loginId == null || loginId.length() == 0) {
					// ログインIDがない
					showConfirmDialog(1, REQUEST_ACCOUNT_MOVE);	
					
				} else if (Common.isMatchEMailAddress(loginId)) {
					// When a calendar still has to be chosen, the bookmark calendar dialog is
					// shown and no sync starts from here.
					if (SettingCalendarFragment.shouldChooseCalendar(activity)) {
						// カレンダーを選択してもらう
						BookmarkCalendarDialog dialog
								= new BookmarkCalendarDialog(getActivity());
						dialog.showDialog();
					} else {
						// 送信処理へ移る
						if (mWorkFragment != null) {
							String url = SysSettei.getPostUrl(activity);
							if (url != null && url.length() != 0) {
								// The endpoint name is appended directly, so a stored URL ending
								// in "/api/" becomes "/api/sync_data"; a missing or empty URL
								// skips the sync without notice.
								url = String.format("%s%s", url, "sync_data");
								mWorkFragment.startTask(url, null);
							}
						}
					}
				} else {
					UiUtils.showAlertDialog(getActivity(), 8);
				}
				
			}
		}
	}
	
	/**
	 * 処理中ダイアログを表示する.
	 */
	private void showProgressDialog() {
		if (ProgressDialog_ == null) {
			ProgressDialog_ = new MyScheProgressDialog(getActivity());
		}
		// Any visible dialog is dismissed first so a repeated call shows one fresh dialog, and it
		// is made non-cancellable so the user waits for the sync.
		ProgressDialog_.dismissProgressDialog();
		ProgressDialog_.setCancellable(false);
		ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
	}
	
	/**
	 * 処理中ダイアログを破棄する.
	 */
	private void dismissProgressDialog() {
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
	}
}
