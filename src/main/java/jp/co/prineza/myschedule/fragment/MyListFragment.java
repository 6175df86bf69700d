/*
 * Builds the my-list menu and drives the sync flow started from it. IDS_ fixes the order of twelve
 * entries. getTextNames, getImageResources, getText2Names and startAction each filter IDS_ through
 * isAddList, so the label, icon, count and action of one visible row all come from the same index.
 * startSync asks for confirmation, and a positive answer calls MyResources.update. onEndOfUpdate,
 * given a result other than -1, checks the account and then either shows the calendar dialog or
 * starts the task on a WebSyncRFragment. That fragment is found or added under a fixed tag. The
 * WebSyncListener callbacks show and dismiss one shared progress dialog and refresh the counts on
 * success.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.BookmarkListHolderActivity;
import jp.co.prineza.myschedule.model.BookmarkOther;
import jp.co.prineza.myschedule.model.BookmarkPerson;
import jp.co.prineza.myschedule.model.BookmarkShozoku;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.LastReadEndaiListActivity;
import jp.co.prineza.myschedule.model.MemoListActivity;
import jp.co.prineza.myschedule.model.MyAbstractOneActivity;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.ReadLaterListActivity;
import jp.co.prineza.myschedule.model.SettingAccountActivity;
import jp.co.prineza.myschedule.model.SettingListActivity;
import jp.co.prineza.myschedule.model.TagListActivity;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * <h3>マイリストフラグメント</h3>
 * マイリストのクラス
 */
public class MyListFragment extends CountMenuFragment implements WebSyncAsyncTask.WebSyncListener {
    /**同期の開始リクエストコード*/
    private final int REQUEST_SYNC_START = 1;
    /**アカウント移行リクエストコード*/
    private final int REQUEST_ACCOUNT_MOVE = 2;

    /**メモ一覧のタグ*/
    private final int MEMO_LIST = 10;
    /**タグ一覧のタグ*/
    private final int TAG_LIST = 15;
    /**後で読むのタグ*/
    private final int READ_LATER = 20;
    /**最近読んだ演題100件のタグ*/
    private final int LAST_100_READ = 25;
    /**同期設定のタグ*/
    private final int SYNC_SETTING = 30;
    /**マイアブストのタグ*/
    private final int MY_ABSTRACT = 35;

    // 0〜5はブックマークの種類(セッション、人、所属、分野、展示、施設)
    private final int[] IDS_ = {SYNC_SETTING, MY_ABSTRACT, 0,
            1, 2, 3,
            4, 5, MEMO_LIST, TAG_LIST, READ_LATER,
            LAST_100_READ};

    /**
     * Found or created in onActivityCreated. onEndOfUpdate starts the sync request on it only when
     * it is non-null.
     */
    private WebSyncRFragment mWorkFragment = null;

    /**
     * フラグメントインスンタンスの生成
     *
     * @return MyListFragment
     */
    public static MyListFragment newInstance() {
        return new MyListFragment();
    }

    public MyListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        FragmentManager fm = getFragmentManager();
        // Looking up by tag first reuses a fragment already in the manager instead of adding a
        // second one. A newly created one gets this fragment as its target.
        mWorkFragment = (WebSyncRFragment) fm.findFragmentByTag("web_sync_r_fragment");
        if (mWorkFragment == null) {
            mWorkFragment = WebSyncRFragment.newInstance();
            mWorkFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(mWorkFragment, "web_sync_r_fragment").commit();
        }

        // When the found fragment reports a running task, the progress dialog is shown again, so a
        // rebuilt screen still shows that sync is in progress.
        if (mWorkFragment.isRunning()) {
            showProgressDialog();
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Closes the progress dialog so it is not left showing after this fragment is destroyed.
        dismissProgressDialog();
        super.onDestroy();
    }

    // タイトル名称を取得する
    @Override
    protected List<String> getTextNames() {
        // ★★文字列リソースは順番に注意
        String[] names = {
                getString(ResourceConverter.convertId(R.string.ja_syncSetting)), // 同期設定
                getString(ResourceConverter.convertId(R.string.ja_myAbstracts)), // マイアブスト
                getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderSession)), // ブックマーク(セッション)
                getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderPerson)), // ブックマーク(人)
                getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderShozoku)), // ブックマーク(所属)
                getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderBunya)), // ブックマーク(分野)
                getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderTenji)), // ブックマーク(展示)
                getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderShisetu)), // ブックマーク(施設)
                getString(ResourceConverter.convertId(R.string.ja_myListNotesTitle)), // メモ一覧
                getString(ResourceConverter.convertId(R.string.ja_tagTitle)), // タグ一覧
                getString(ResourceConverter.convertId(R.string.ja_readLaterTitle)), // 後で読む一覧
                getString(ResourceConverter.convertId(R.string.ja_lastReadEndaiTitle))}; // 最近読んだ演題100件
        // names is indexed like IDS_, so names[i] is kept only when IDS_[i] passes isAddList. When
        // MstBunya.isThereBunya is true, indices 6 and 7 (ids 4 and 5) are dropped and 10 labels
        // remain. Otherwise index 5 (id 3) goes too, leaving 9.
        List<String> list = new ArrayList<>();

        int idLen = IDS_.length;
        for (int i = 0; i < idLen; i++) {
            if (isAddList(IDS_[i])) { // 表示していい項目なら追加する
                list.add(names[i]);
            }
        }
        return list;
    }

    // メニューのアイコン画像を取得する
    @Override
    protected List<Integer> getImageResources() {
        // ★★リソースは順番に注意
        int[] icons = {
                ResourceConverter.convertId(R.drawable.mylist_config), // 同期設定
                ResourceConverter.convertId(R.drawable.mylist_myabstract), // マイアブスト
                ResourceConverter.convertId(R.drawable.mylist_program), // ブックマーク(セッション)
                ResourceConverter.convertId(R.drawable.mylist_person), // ブックマーク(人)
                ResourceConverter.convertId(R.drawable.mylist_syozoku), // ブックマーク(所属)
                ResourceConverter.convertId(R.drawable.mylist_bunya), // ブックマーク(分野)
                ResourceConverter.convertId(R.drawable.mylist_kyosai), // ブックマーク(展示)
                ResourceConverter.convertId(R.drawable.mylist_aria), // ブックマーク(施設)
                ResourceConverter.convertId(R.drawable.pop_memo), // メモ一覧
                ResourceConverter.convertId(R.drawable.mylist_tag), // タグ一覧タグ用
                ResourceConverter.convertId(R.drawable.mylist_read_status), // 後で読むタグ用
                ResourceConverter.convertId(R.drawable.mylist_recent100) // 最近読んだ演題100件
        };
        // icons must keep the order of names and IDS_, so the same indices are dropped and each
        // kept icon lines up with the kept label at the same list position.
        List<Integer> list = new ArrayList<>();

        int idLen = IDS_.length;
        for (int i = 0; i < idLen; i++) {
            if (isAddList(IDS_[i])) { // 表示していい項目なら追加する
                list.add(icons[i]);
            }
        }
        return list;
    }

    @Override
    protected List<String> getText2Names() {
        Context context = getActivity().getApplicationContext();

        // A new helper is made on each call and closed in finally when a database was obtained.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        List<String> list = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            // The read count is capped at 100 to match the last-100 entry: 250 read items give
            // 100, and 37 give 37.
            int recentCount = Math.min(100, // 既読件数(最大100)
                    ReadStatus.getAlreadyReadCount(db));
            // ★★順番に注意
            int[] counts = {0, // 同期設定
                    0, // マイアブスト
                    Bookmark.getCount(db), // ブックマーク(セッション)
                    BookmarkPerson.getPersonCount(db), // ブックマーク(人)
                    BookmarkShozoku.getShozokuCount(db), // ブックマーク(所属)
                    BookmarkOther.getBunyaCount(db), // ブックマーク(分野)
                    BookmarkOther.getTenjiCount(db), // ブックマーク(展示)
                    BookmarkOther.getShisetuCount(db), // ブックマーク(施設)
                    Memo.getMemoCount(db), // メモ一覧
                    TagName.getTagNamesCount(db), // タグ一覧
                    ReadStatus.getReadLaterCount(db), // 「後で読む」
                    recentCount // 最近読んだ演題
            };

            int idLen = IDS_.length;
            for (int i = 0; i < idLen; i++) {
                if (isAddList(IDS_[i])) { // 表示してるなら追加する
                    // A zero count becomes an empty string rather than "0", so the sync setting
                    // and my abstract entries, fixed at 0, never show a number.
                    list.add(counts[i] > 0 ? Integer.toString(counts[i]) : "");
                }
            }

        } catch (SQLiteException e) {
            // The count queries all run before the loop, so an SQLiteException from them returns
            // the empty list.
            return list;
        } finally {
            if (db != null) {
                helper.close();
            }
        }
        return list;
    }

    @Override
    protected void startAction(int position) {
        // position counts only visible rows, so the same filtered id list is rebuilt to map it
        // back to an IDS_ value. With bunya data, position 5 is bookmark id 3; without it,
        // position 5 is MEMO_LIST (10).
        List<Integer> idList = new ArrayList<>();
        for(int id : IDS_) { // 表示してる項目だけIDを集める
            if (isAddList(id)) {
                idList.add(id);
            }
        }
        // A position beyond the visible rows does nothing.
        if (position < idList.size()) {
            Context context = getActivity().getApplicationContext();
            Intent intent = null;
            switch(idList.get(position)) {
                case SYNC_SETTING: // 同期設定
                    intent = new Intent(getActivity(), SettingListActivity.class);
                    break;
                case MY_ABSTRACT: // マイアブスト
                    intent = MyAbstractOneActivity.createIntent(context);
                    break;
                case 0: // ブックマーク(セッション)
                case 1: // ブックマーク(人)
                case 2: // ブックマーク(所属)
                case 3: // ブックマーク(分野)
                case 4: // ブックマーク(展示)
                case 5: // ブックマーク(施設)
                    // All six bookmark kinds open the same screen, which is passed the kind number
                    // 0 to 5.
                    intent = BookmarkListHolderActivity.createIntent(context, idList.get(position));
                    break;
                case MEMO_LIST: // メモ一覧
                    intent = new Intent(getActivity(), MemoListActivity.class);
                    break;
                case TAG_LIST: // タグ一覧
                    intent = TagListActivity.createIntent(context);
                    break;
                case READ_LATER: // 後で読む
                    intent = ReadLaterListActivity.createIntent(context);
                    break;
                case LAST_100_READ: // 最近読んだ演題100件
                    intent = LastReadEndaiListActivity.createIntent(context);
                    break;
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * 同期を開始する.<br>
     * ネットワークに接続されていれば確認ダイアログを表示し、されていなければエラーを表示する
     */
    public void startSync() {
        // Without a connection an alert is shown and no confirmation is asked.
        if (Common.isConnected(getActivity())) {
            showConfirmDialog(0, REQUEST_SYNC_START);
        } else {
            UiUtils.showAlertDialog(getActivity(),
                    3);
        }
    }

    /**
     * A ClassCastException from the helper is swallowed, and no dialog appears.
     */
    private void showConfirmDialog(int messageId, int requestCode) {
        try {
            FragmentActivity fa = getActivity();
            UiUtils.showConfirmDialog(fa, messageId, requestCode);
        } catch (ClassCastException e) {
            return;
        }
    }

    /**
     * Dispatches on the code given to showConfirmDialog. REQUEST_SYNC_START (1) starts the update
     * through MyResources, and REQUEST_ACCOUNT_MOVE (2) opens the account settings screen. Other
     * codes are ignored.
     */
    public void onConfirmDialogPositiveClick(int requestCode) {
        switch (requestCode) {
            case REQUEST_SYNC_START:
                // 同期(アップロード/ダウンロード)処理を行う
                MyResources.update(getActivity());
                break;

            case REQUEST_ACCOUNT_MOVE:
                // アカウント設定画面を開く
                Intent intent = new Intent(getActivity(), SettingAccountActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Declining either confirmation needs no action.
     */
    public void onConfirmDialogNegativeClick(int requestCode) {
    }

    @Override
    public void onCancelledWebSync(IdNameDto idNameDto) {
    }

    // 同期開始前処理
    @Override
    public void onPreExecuteWebSync() {
        showProgressDialog();
    }

    // 同期終了後処理
    @Override
    public void onPostExecuteWebSync(IdNameDto result) {

        // The progress dialog is closed before any result handling. A null result then does
        // nothing further.
        dismissProgressDialog();

        if (result != null) {
            FragmentActivity activity = getActivity();
            int errorId = result.getId();
            // A positive id marks a failure. Ids 5 and 10 replace the returned name with fixed
            // resource messages, and any other positive id shows the name from the result as the
            // message. Zero or negative counts as success.
            if (errorId > 0) {
                String title =getString(ResourceConverter.convertId(
                        R.string.ja_syncError));

                String message = result.getName();
                switch(result.getId()) {
                    case 5:
                        message = getString(ResourceConverter.convertId(
                                R.string.ja_serverResponseError));
                        break;
                    case 10:
                        message = getString(ResourceConverter.convertId(
                                R.string.ja_timeoutConnect));
                        break;
                }
                UiUtils.showAlertDialog(activity, title, message);

            } else {
                // On success the menu counts are reloaded, and bookmark data is marked for refresh
                // through Common.
                updateCounts();
                Common.setRefreshForBookmark(activity);
            }
        }
    }

    /**
     * 処理終了時処理.<br>
     * 自動同期の設定があり、アカウント情報が未設定である場合は、アカウント設定画面への移動を確認する.<br>
     * アカウント情報設定済の場合はカレンダー設定または同期を行う。<br>
     *
     * @param result 同期結果
     *               -1以外の場合に処理を行う.<br>
     *               -1の場合は何も処理なし
     */
    public void onEndOfUpdate(int result) {
        // -1 needs no follow-up. Any other result continues only when at least one automatic sync
        // setting is on.
        if (result != -1) {
            Activity activity = getActivity();
            if (!SysSettei.isAutoSyncAtLeastOne(activity)) {
                return;
            }
            String id = SysSettei.getWebUserId(activity);
            // With no stored user id, the user is asked to go to account settings. A positive
            // answer is handled in onConfirmDialogPositiveClick as REQUEST_ACCOUNT_MOVE.
            if (id == null || id.length() == 0) {
                showConfirmDialog(1, REQUEST_ACCOUNT_MOVE);
            } else if (Common.isMatchEMailAddress(id)) {
                if (SettingCalendarFragment.shouldChooseCalendar(activity)) {// 同期した際にカレンダー登録するか選択する設定だったら
                    BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(getActivity());
                    dialog.showDialog(); // カレンダーのダイアログを表示
                } else {// 選択しなくていい設定だったら
                    // カレンダーは同期させない
                    // 同期処理を開始
                    if (mWorkFragment != null) {
                        // The request URL is the stored post URL plus "sync_data", so a base
                        // ending in "/api/" becomes "/api/sync_data". With no URL stored, the task
                        // is not started.
                        String url = SysSettei.getPostUrl(activity);
                        if(url != null && url.length() != 0) {
                            url += "sync_data";
                            mWorkFragment.startTask(url, null);
                        }
                    }
                }
            } else {
                UiUtils.showAlertDialog(getActivity(), 8);
            }
        }
    }

    /**
     * One progress dialog instance is reused for every show and dismiss.
     */
    private MyScheProgressDialog ProgressDialog_ = null;
    private void showProgressDialog() {
        if (ProgressDialog_ == null) {
            ProgressDialog_ = new MyScheProgressDialog(getActivity());
        }
        // Dismissed before each show, then set non-cancellable before the syncing message is
        // shown.
        ProgressDialog_.dismissProgressDialog();
        ProgressDialog_.setCancellable(false);
        ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
    }

    private void dismissProgressDialog() {
        if(ProgressDialog_ != null) {
            ProgressDialog_.dismissProgressDialog();
        }
    }

    /**
     * 引数の項目を表示するか.<br>
     * @return 表示するなら真
     */
    private boolean isAddList(int id) {
        // Every id is shown except these: the exhibit and facility bookmarks (4 and 5), which are
        // always hidden, and the bunya bookmark (3), which is shown only when
        // MstBunya.isThereBunya returns true.
        boolean ret = true;
        switch(id) {
            case 3: // ブックマーク(分野)
                ret = MstBunya.isThereBunya(getActivity());
                break;
            // 展示・施設は表示しない
            case 4:
            case 5:
                ret = false;
        }
        return ret;
    }
}
