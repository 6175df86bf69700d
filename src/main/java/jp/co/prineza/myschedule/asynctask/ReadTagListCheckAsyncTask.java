/*
 * Reads all tag names together with check information for one target, given by the id, type and
 * name passed to the constructor. The read runs on a background thread, and the list goes to the
 * activity if it implements ReadTagListCheckCallbackInterface. A spinner dialog appears only when
 * the expected count is above MAX_COUNT. The dialog is dismissed after a result and on cancel, and
 * only onPostExecute delivers the list.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameCheckDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * タグ名群読み込み(チェック情報付き) 用非同期処理クラス
 */
public class ReadTagListCheckAsyncTask
    extends AsyncTask<Void, Integer, List<IdNameCheckDto>> {

    /*
     * コンテキスト
     */
    private Context Context_ = null;
    /*
     * アクティビティ
     */
    private Activity Activity_ = null;
    /*
     * コールバック
     */
    private ReadTagListCheckCallbackInterface Callback_ = null;
    /*
     * カウント
     */
    private int Count_ = 0;
    /*
     * 数
     *
     * これを超えるとプログレスダイアログを出す
     */
    private final int MAX_COUNT = 100;
    /*
     * プログレスダイアログ
     */
    private ProgressDialog progressDialog_ = null;
    /*
     * ID
     */
    private int Id_ = 0;
    /*
     * 種別
     */
    private int Type_ = 0;
    /*
     * 文字列
     */
    private String Name_ = null;

    /*
     * コンストラクタ
     *
     * @param activity Activityオブジェクト
     * @param cnt 読み込む数
     * @param id ID
     * @param type 種別
     * @param name 文字列
     */
    public ReadTagListCheckAsyncTask(
            Activity activity,
            int cnt,
            int id,
            int type,
            String name) {
        Activity_ = activity;
        // The database read uses the application context, while the activity is kept because the
        // dialog must be built on it.
        Context_ = Activity_.getApplicationContext();
        Count_ = cnt;
        Id_ = id;
        Type_ = type;
        // A null name is replaced by an empty string, so the query never receives null for it.
        Name_ = (name == null) ? "" : name;
        try {
            // An activity without the callback interface is accepted; Callback_ stays null and the
            // list is dropped.
            Callback_ = (ReadTagListCheckCallbackInterface)Activity_;
        } catch (ClassCastException e) {
            Callback_ = null;
        }
    }

    /*
     * バックグランド処理(非同期処理)
     *
     * @param params なし
     *
     * @return タグ群リスト
     */
    @Override
    protected List<IdNameCheckDto> doInBackground(Void... params) {
        /* タグ名群取得 */
        List<IdNameCheckDto> list =
                TagName.readAllTagNamesWithCheck(Context_, Id_, Type_, Name_);
        // Id_, Type_ and Name_ are fixed at construction, so one task instance always queries the
        // same target.
        return list;
    }

    /*
     * バックグランド処理開始前処理(非同期処理開始前)
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Strictly greater: with an expected count of 100 no dialog appears, with 101 it does.
        if (Count_ > MAX_COUNT) {
            showProgressDialog();
        }
    }

    /*
     * バックグランド処理終了後処理(非同期処理終了後)
     *
     * @param result doInBackground()で返却されたタグ群リスト
     */
    @Override
    protected void onPostExecute(List<IdNameCheckDto> result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the callback, so the activity gets control with the
        // spinner already gone.
        dismissProgressDialog();
        // The list is handed over unchanged, including whatever TagName returns for an empty
        // result.
        if (Callback_ != null) {
            /* 読み込み結果をコールバック */
            Callback_.onReadResult(result);
        }
    }

    /*
     * バックグランド処理(非同期処理)キャンセル時の後処理
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation only removes the dialog; the callback is not called.
        dismissProgressDialog();
    }

    /*
     * 検索中用プログレスダイアログ
     */
    private void showProgressDialog() {
        // A dialog is created only when none is showing, so calling this twice does not open two
        // dialogs.
        if ((progressDialog_ == null)
            || (progressDialog_.isShowing() == false)) {
            progressDialog_ = new ProgressDialog(Activity_);
            String title = Activity_.getString(ResourceConverter.convertId(R.string.ja_searchingTitle));
            progressDialog_.setTitle(title);
            String detail = Activity_.getString(ResourceConverter.convertId(R.string.ja_searchingDetail));
            progressDialog_.setMessage(detail);
            // Not cancelable by the user, so the spinner stays until the task finishes or is
            // cancelled from outside.
            progressDialog_.setCancelable(false);
            progressDialog_.setIndeterminate(false);
            progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog_.show();
        }
    }

    /*
     * 検索中用プログレスダイアログ削除
     */
    public void dismissProgressDialog() {
        // Public so the owner can clear the dialog directly; the checks make it harmless when no
        // dialog exists or it is already dismissed.
        if ((progressDialog_ != null)
            && (progressDialog_.isShowing() != false)) {
            progressDialog_.dismiss();
        }
    }
}
