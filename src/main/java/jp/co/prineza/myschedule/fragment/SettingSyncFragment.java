/*
 * Shows the cloud-sync settings screen: four switches that store per-type auto-sync flags through
 * SysSettei, and a sync button that asks for confirmation only when a network connection exists. A
 * positive answer with REQUEST_SYNC_START runs MyResources.update. onEndOfUpdate, given an update
 * result, checks the auto-sync flags, the stored login ID and the calendar choice, then asks the
 * retained WebSyncRFragment to post to the stored URL plus "sync_data". The worker reports back
 * through the WebSyncListener methods, which show and close one shared, non-cancellable progress
 * dialog and turn error IDs into alerts. onActivityCreated must obtain the worker before setBody
 * so that a sync still running after recreation gets its dialog back.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SettingAccountActivity;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * クラウド同期に関する設定をするフラグメントです。
 */
public class SettingSyncFragment extends Fragment implements WebSyncAsyncTask.WebSyncListener {

    public static final String TAG = "setting_calendar_fragment";

    // リクエストコード
    private final int REQUEST_SYNC_START = 1;   // 同期確認ダイアログ
    /**
     * Both request codes come back through onConfirmDialogPositiveClick, which switches on them,
     * so they must stay distinct.
     */
    private final int REQUEST_ACCOUNT_MOVE = 2; // アカウント設定遷移

    // Fragment
    private WebSyncRFragment mWorkFragment = null;
    // 各種ノーティファイダイアログ
    private MyScheProgressDialog ProgressDialog_ = null;

    public static SettingSyncFragment newInstance() {
        return new SettingSyncFragment();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setting_sync_fragment_view, container, false);
        return view;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getFragmentManager();

        // 引き継ぎフラグメントを取得
        mWorkFragment = (WebSyncRFragment) fm.findFragmentByTag(WebSyncRFragment.TAG);
        // The worker is looked up by tag so that one kept from before recreation is reused instead
        // of added twice; only a newly created one gets this fragment as its target, which it
        // later casts to WebSyncListener.
        if (mWorkFragment == null) {
            mWorkFragment = WebSyncRFragment.newInstance();
            mWorkFragment.setTargetFragment(this, 0);
            // commit runs later, but mWorkFragment already holds the instance, so the calls below
            // do not depend on the transaction having run.
            fm.beginTransaction().add(mWorkFragment, WebSyncRFragment.TAG).commit();
        }

        // 引き継ぎフラグメントから処理中フラグを取得し、必要に応じてダイアログを表示
        if (mWorkFragment.isRunning()) {
            // A task still running from before recreation gets its dialog shown again, since
            // onDestroy closed the previous one.
            showProgressDialog();
        }

        // 各部品のセッティング
        setBody();    // 画面本体
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // プログレスダイアログを解除
        dismissProgressDialog();
        // The dialog is closed before the fragment goes away so it is not left open over the
        // activity.
        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
     * 各部品のセッティングをします
     */
    private void setBody() {
        View v = getView();
        // With no view from onCreateView nothing below is set up, including the sync button.
        if (v != null) {
            TextView explainTV = (TextView) v.findViewById(R.id.textSync);
            int explatinId = ResourceConverter.convertId(R.string.ja_syncExplain);
            explainTV.setText(explatinId);
            // resIds and labels are parallel arrays: index i of each, and of syncSetting, belongs
            // to the same switch, so their order must match.
            int[] resIds = {
                    R.id.switchBookmark
                    , R.id.switchMemo
                    , R.id.switchTag
                    , R.id.switchReadStatus
            };
            int[] labels = {
                    ResourceConverter.convertId(R.string.ja_bookmarks),
                    ResourceConverter.convertId(R.string.ja_memos),
                    ResourceConverter.convertId(R.string.ja_tags),
                    ResourceConverter.convertId(R.string.ja_prompt_readStatus)
            };
            int len = resIds.length;
            // A null result from getAutoSyncs becomes an all-false array of the same length, so
            // every switch starts unchecked.
            boolean[] syncSetting = SysSettei.getAutoSyncs(getActivity());
            if (syncSetting == null) {
                syncSetting = new boolean[len];
                for (int i = 0; i < len; i++) {
                    syncSetting[i] = false;
                }
            }
            for (int i = 0; i < len; i++) {
                Switch sw = (Switch) v.findViewById(resIds[i]);
                sw.setText(labels[i]);
                // The stored state is applied before the listener is attached, so loading it does
                // not write it back through setAutoSync.
                sw.setChecked(syncSetting[i]);
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        int syncType;
                        // The switch's view ID is mapped to sync type 1 to 4 in the order
                        // bookmark, memo, tag, read status; any other ID returns without saving.
                        switch (buttonView.getId()) {
                            case R.id.switchBookmark:
                                syncType = 1;
                                break;
                            case R.id.switchMemo:
                                syncType = 2;
                                break;
                            case R.id.switchTag:
                                syncType = 3;
                                break;
                            case R.id.switchReadStatus:
                                syncType = 4;
                                break;
                            default:
                                return;
                        }

                        // setAutoSync returns -1 on failure; the switch is then reset to the value
                        // isAutoSync reads back, and if that differs from isChecked, setChecked
                        // runs this listener again with it.
                        int ret = SysSettei.setAutoSync(SettingSyncFragment.this.getActivity(), syncType, isChecked);
                        if (ret == -1) {  // 更新失敗したら
                            // スイッチ状態を戻す
                            buttonView.setChecked(SysSettei.isAutoSync(SettingSyncFragment.this.getActivity(), syncType));
                        }

                    }
                });
            }

            Button syncBtn = (Button) v.findViewById(R.id.btnSync);
            syncBtn.setText(ResourceConverter.convertId(R.string.ja_execSyncWeb));

            // 同期ボタン
            syncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, the confirm step is skipped and an alert with message ID 3 is
                    // shown; online, message ID 0 selects the standard text and REQUEST_SYNC_START
                    // tags the answer.
                    if (Common.isConnected(getActivity())) {
                        showConfirmDialog(0, REQUEST_SYNC_START);
                    } else {
                        showAlertDialog(3);
                    }
                }
            });

        }

    }

    /**
     * 確認ダイアログを表示します。
     *
     * @param messageId  確認メッセージID(0の場合に標準のものになる)
     * @param requestCode 結果が返ってくるときのコード
     */
    private void showConfirmDialog(int messageId, int requestCode) {
        // A ClassCastException from the call is caught and ignored, so no dialog appears in that
        // case.
        try {
            FragmentActivity fa = getActivity();
            UiUtils.showConfirmDialog(fa, messageId, requestCode);
        } catch (ClassCastException e) {
        }
    }

    /**
     * 警告ダイアログを表示します。
     *
     * @param messageId メッセージ内容のID(0の場合に標準のものになる)
     */
    private void showAlertDialog(int messageId) {
        try {
            FragmentActivity fa = getActivity();
            UiUtils.showAlertDialog(fa, messageId);
        } catch (ClassCastException e) {
        }
    }

    /**
     * 確認ダイアログで肯定ボタンが押されたときの処理をします。
     *
     * @param requestCode 確認ダイアログのリクエストコード
     */
    public void onConfirmDialogPositiveClick(int requestCode) {
        // Any request code other than the two known ones is ignored, as is every negative answer
        // below.
        switch (requestCode) {
            case REQUEST_SYNC_START:    // 同期開始確認

                // マスタデータの更新処理
                MyResources.update(getActivity());

                break;
            case REQUEST_ACCOUNT_MOVE:  // アカウント設定遷移

                Intent intent = new Intent(getActivity(), SettingAccountActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * 確認ダイアログで否定ボタンが押されたときの処理をします。
     *
     * @param requestCode 確認ダイアログのリクエストコード
     */
    public void onConfirmDialogNegativeClick(int requestCode) {
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask.
     * WebSyncListener#onCancelledWebSync(jp.co.prineza.myschedule.dto.IdNameDto)
     */
    @Override
    public void onCancelledWebSync(IdNameDto dto) {
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask.WebSyncListener#
     * onPreExecuteWebSync()
     */
    @Override
    public void onPreExecuteWebSync() {
        // Opens the progress dialog as the worker's task begins.
        showProgressDialog();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask.WebSyncListener#
     * onPostExecuteWebSync(jp.co.prineza.myschedule.dto.IdNameDto)
     */
    @Override
    public void onPostExecuteWebSync(IdNameDto result) {
        // The dialog is closed for every outcome; a null result shows nothing further.
        dismissProgressDialog();
        if (result != null) {
            FragmentActivity activity = getActivity();
            int errorId = result.getId();
            // A positive ID is an error: 5 and 10 replace the text with the ja_serverResponseError
            // and ja_timeoutConnect strings, any other keeps the result's name as the message.
            // Zero or below counts as success and marks bookmarks for refresh.
            if (errorId > 0) {
                String title = getString(ResourceConverter.convertId(R.string.ja_syncError));
                String message = result.getName();
                switch (result.getId()) {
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
                Common.setRefreshForBookmark(activity);
            }
        }
    }

    /**
     * 更新処理の終了を受けて、同期タスクを開始します。
     *
     * @param result 直前の更新処理の結果(-1なら失敗)
     */
    public void onEndOfUpdate(int result) {

        // 自動同期となる同期対象データがないか、マスタデータが不正なら処理なし
        if (!(result != -1 && SysSettei.isAutoSyncAtLeastOne(getActivity()))) {
            // Stops when the update returned -1 or no data type has auto-sync on; both must pass
            // before the login checks.
            return;
        }

        Activity activity = getActivity();

        // ログインIDチェック
        String loginId = SysSettei.getWebUserId(activity);
        // A null or empty login ID asks, with message ID 1, to open account settings; a positive
        // answer returns as REQUEST_ACCOUNT_MOVE.
        if (loginId == null || loginId.length() == 0) {   // ログインユーザー未設定なら
            showConfirmDialog(1, REQUEST_ACCOUNT_MOVE);
            return;
        }

        // 簡易なユーザーID正当性チェック
        if (!(Common.isMatchEMailAddress(loginId))) {
            // A login ID that fails the e-mail pattern check shows alert message ID 8 and no sync
            // starts.
            showAlertDialog(8);
            return;
        }

        // When a device calendar still has to be chosen, the calendar dialog is shown instead and
        // this call starts no sync.
        if (SettingCalendarFragment.shouldChooseCalendar(activity)) {    // デバイスカレンダーの設定が必要か
            // 同期カレンダー選択ダイアログを表示
            BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(getActivity());
            dialog.showDialog();
        } else if (mWorkFragment != null) {
            // "sync_data" is appended with no separator, so a stored URL U becomes U +
            // "sync_data"; a null or empty URL skips the sync silently, and the login ID argument
            // is passed as null.
            String url = SysSettei.getPostUrl(getActivity());
            if (url != null && url.length() != 0) {
                url += "sync_data";
                mWorkFragment.startTask(url, null);
            }
        }
    }

    /**
     * プログレスダイアログを表示します。
     */
    private void showProgressDialog() {
        // One dialog object is created lazily and reused; it is dismissed before being shown
        // again, so a second call from onActivityCreated or onPreExecuteWebSync redisplays the
        // same dialog.
        if (ProgressDialog_ == null) {
            ProgressDialog_ = new MyScheProgressDialog(getActivity());
        }
        ProgressDialog_.dismissProgressDialog();
        ProgressDialog_.setCancellable(false);
        ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
    }

    /**
     * プログレスダイアログを閉じます。
     */
    private void dismissProgressDialog() {
        // Does nothing if showProgressDialog has never created the dialog.
        if (ProgressDialog_ != null) {
            ProgressDialog_.dismissProgressDialog();
        }
    }
}
