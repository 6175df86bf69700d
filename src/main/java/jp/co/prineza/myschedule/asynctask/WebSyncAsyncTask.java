/*
 * Sends a sync request to a web endpoint on a background thread and, when the server reports
 * success, writes the returned JSON into the local database one section at a time. doInBackground
 * builds the JSON body with JSONUtils, POSTs it with HttpUtils, and maps each failure to an
 * IdNameDto whose id is an error code. On success, importWebData applies the bookmark, memo,
 * read-status and tag arrays that the auto-sync flags allow. A WebSyncListener hears the start,
 * the result or the cancellation, and it is cleared after a completion callback or by cancelAll,
 * so it gets at most one completion callback.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Alert;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.BookmarkOther;
import jp.co.prineza.myschedule.model.BookmarkPerson;
import jp.co.prineza.myschedule.model.BookmarkShozoku;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web同期処理の非同期処理クラス
 */
public class WebSyncAsyncTask extends AsyncTask<String, Void, IdNameDto> {

    /**
     * Status ids: 0 is returned on success and when cancelled before sending; ERROR_OTHERS covers
     * a missing URL, an empty body or response, and import exceptions; ERROR_CONNECT_TIMEOUT
     * covers a socket timeout; a positive web_result from the server is passed through as its own
     * id.
     */
    public static final int ERROR_OTHERS = 5;
    public static final int ERROR_CONNECT_TIMEOUT = 10;

    /**
     * Empty message used wherever no text goes with a status.
     */
    private static final String  NONE                     = "";

    //=====================================================================
    // インスタンス変数部
    //=====================================================================

    /**
     * コールバックリスナ
     */
    private WebSyncListener mListener                   = null;

    /**
     * The Activity builds the send data and serves as the context for the database and the system
     * service, so the task holds it until it finishes.
     */
    private Activity mActivity = null;

    //---------------------------------------------------------------------
    /**
     * コンストラクタ
     *
     * @param activity  呼び出し元のActivity
     *
     * @param listener  コールバックリスナ
     */
    public WebSyncAsyncTask(Activity activity, WebSyncListener listener) {

        try {

            mListener = listener;

        } catch ( ClassCastException e ) {

            //キャストエラー
            mListener = null;

        }

        mActivity = activity;
    }

    /**
     * コールバックリスナセット
     * @param listener  コールバックリスナ
     */
    public void setListener(WebSyncListener listener) {

        try {

            mListener = listener;

        } catch ( ClassCastException e ) {

            //キャストエラー
            mListener = null;

        }
    }

    /**
     * 処理を中断する
     */
    public void cancelAll() {
        // cancel(false) does not interrupt a request already running; clearing the listener means
        // neither onPostExecute nor onCancelled reports back afterwards.
        cancel(false);
        //コールバックリスナ破棄
        mListener = null;
    }

    //---------------------------------------------------------------------
    /**
     * Web同期処理の事前処理
     * 処理の開始をコールバックする
     *
     */
    @Override
    protected void onPreExecute() {

        if (mListener != null) {
            mListener.onPreExecuteWebSync();
        }

    }

    //---------------------------------------------------------------------
    /**
     * Web同期処理の事後処理
     * 処理の終了をコールバックする
     *
     * @param status 処理結果
     */
    @Override
    protected void onPostExecute(IdNameDto status) {

        if (mListener != null) {

            // When the task was cancelled, the listener gets onCancelledWebSync instead, with the
            // same status object.
            if (! isCancelled()) {
                //キャンセルされていない場合
                mListener.onPostExecuteWebSync(status);
            } else {
                //キャンセルされた場合
                mListener.onCancelledWebSync(status);
            }

        }

        //コールバックリスナ破棄
        mListener = null;

    }

    //---------------------------------------------------------------------
    /**
     * 処理の中断時の事後処理
     *
     * 処理の中断をコールバックする。
     *
     * @param status 処理結果
     */
    @Override
    protected void onCancelled(IdNameDto status) {

        // Clearing the listener after either completion path keeps a later callback from reaching
        // it.
        if (mListener != null) {
            mListener.onCancelledWebSync(status);
        }

        //コールバックリスナ破棄
        mListener = null;

    }

    //---------------------------------------------------------------------
    /**
     * Web同期処理を実行する。
     * @param params [0]:URL、[1]:送信データ作成用パラメータ
     * @return 処理結果
     */
    @Override
    protected IdNameDto doInBackground(String... params) {

        IdNameDto status = null;

        // A null or empty URL fails at once with ERROR_OTHERS, before any JSON is built.
        if (params[0] == null || params[0].length() == 0) {
            //URLが無い場合
            status = new IdNameDto(ERROR_OTHERS, NONE);
            return status;

        }

        //送信データ作成
        String sendData = JSONUtils.buildJSONSendSync(mActivity, params[1]);
        // params[1] goes to JSONUtils.buildJSONSendSync together with the Activity; a null or
        // empty body is reported as ERROR_OTHERS.
        if (sendData == null || sendData.length() == 0) {
            //送信データがnull
            status = new IdNameDto(ERROR_OTHERS, NONE);
            return status;
        }

        //処理中断があった場合
        if (isCancelled()) {
            // Cancellation is checked only here, just before the POST, and yields id 0 with an
            // empty message; once the request is sent it runs to the end.
            status = new IdNameDto(0, NONE);
            return status;
        }

        //POST送信
        String response = null;
        try {

            // A null or empty response counts as a communication failure (ERROR_OTHERS), while a
            // SocketTimeoutException becomes ERROR_CONNECT_TIMEOUT.
            response = HttpUtils.getStringUsingPost(params[0], sendData);
            if (response == null || response.length() == 0 ) {
                //結果が無い場合は通信エラー
                status = new IdNameDto(ERROR_OTHERS, NONE);
                return status;
            }

        } catch (SocketTimeoutException e) {
            //タイムアウトに達した場合
            status = new IdNameDto(ERROR_CONNECT_TIMEOUT, NONE);
            return status;
        }

        //送信結果を解析
        status = JSONUtils.getResult(response);
        // Only a non-null result with id 0 or less leads to the import, whose own status then
        // replaces it; a positive id such as 3, or a null result, is returned as is and the
        // database is not touched.
        if (status != null && status.getId() <= 0) {
            //送信結果がセットされていれば、正常終了
            //正常時にデータをセット
            status = importWebData(response);
        }

        return status;

    }

    //---------------------------------------------------------------------
    /**
     * 処理中か
     * @return 処理状態
     */
    public boolean isRunning() {
        // getStatus is PENDING before execute, so a task that has been created but not yet started
        // also counts as running.
        return  (getStatus() != AsyncTask.Status.FINISHED);
    }

    //=====================================================================
    /**
     * 受信データをDBに書き込む
     * @param recvData 受信データ
     * @return 処理結果
     */
    private IdNameDto importWebData(String recvData) {

        IdNameDto status = null;

        // The whole import shares one writable connection, which is closed in finally.
        MySQLiteOpenHelper  receiver = new MySQLiteOpenHelper(mActivity);
        SQLiteDatabase      db = null;

        try {

            //DB更新用接続を取得する。
            db = receiver.getWritableDatabase();

            //json解析
            JSONObject jObj = new JSONObject(recvData);

            //Webの処理結果を取得する
            int result = jObj.getInt("web_result");
            // A positive web_result stops before any table is touched and returns that number with
            // web_message; if the key is missing, getInt or getString throws JSONException, and
            // the outer catch turns it into ERROR_OTHERS.
            if (result > 0 ) {
                //webエラーがセットされていれば、エラーとする
                String webMessage = jObj.getString("web_message");
                if (webMessage == null) {
                    webMessage = NONE;
                }
                status = new IdNameDto(result, webMessage);
                return status;
            }

            //同期設定を読み込み
            boolean[] syncs = SysSettei.getAutoSyncs(mActivity);

            // Flag indices are 0 for bookmarks and alerts, 1 for memos, 2 for tags and 3 for read
            // status; a false flag leaves those tables alone even when the response carries the
            // arrays.
            if (syncs[0]) {

                //ブックマークの同期フラグ＝１の場合
                JSONArray        jarr;

                //スケジュールのブックマーク
                try {

                    // Each array has its own try, so a missing key or any JSONException in one
                    // section skips only that section, and the import still returns id 0.
                    jarr = jObj.getJSONArray("bookmark");
                    Bookmark.setWebData(mActivity, db, jarr);

                } catch (JSONException e) {

                    //bookmark要素が無い場合、無視される
                }

                //出演者のブックマーク
                try {

                    jarr = jObj.getJSONArray("person_bookmark");
                    BookmarkPerson.setWebData(db, jarr);

                } catch (JSONException e) {

                    //person_bookmark要素が無い場合、無視される
                }

                //所属先のブックマーク
                try {

                    jarr = jObj.getJSONArray("affiliation_bookmark");
                    BookmarkShozoku.setWebData(db, jarr);

                } catch (JSONException e) {

                    //affiliation_bookmark要素が無い場合、無視される
                }

                //分野のブックマーク
                try {

                    jarr = jObj.getJSONArray("field_bookmark");
                    // The third argument selects the kind for BookmarkOther: 3 here for field, 1
                    // for exhibitor and 2 for facility.
                    BookmarkOther.setWebData(db, jarr, 3);

                } catch (JSONException e) {

                    //field_bookmark要素が無い場合、無視される
                }

                //出展者のブックマーク
                try {

                    jarr = jObj.getJSONArray("exhibitor_bookmark");
                    BookmarkOther.setWebData(db, jarr, 1);

                } catch (JSONException e) {

                    //exhibitor_bookmark要素が無い場合、無視される
                }

                //共催セミナーのブックマーク
                try {

                    jarr = jObj.getJSONArray("facility_bookmark");
                    BookmarkOther.setWebData(db, jarr, 2);

                } catch (JSONException e) {

                    //facility_bookmark要素が無い場合、無視される
                }

                //アラート設定
                try {

                    jarr = jObj.getJSONArray("alert");
                    // Alert is built with the system AlarmManager obtained from the Activity
                    // before the alert array is applied.
                    AlarmManager alarmMgr
                    = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                    Alert alert = new Alert(mActivity, alarmMgr);
                    alert.setWebData(db, jarr);

                } catch (JSONException e) {

                    //alert要素が無い場合、無視される
                }

            }

            if (syncs[1]) {

                //メモの同期フラグ＝１の場合
                JSONArray jarr;

                //メモ
                try {

                    jarr = jObj.getJSONArray("memo");
                    Memo.setWebData(db, jarr);

                } catch (JSONException e) {

                    //memo要素が無い場合、無視される
                }

            }

            // Read status is handled before tags, so processing follows code order rather than
            // flag index order.
            if (syncs[3]) {

                //既読の同期フラグ＝１の場合
                JSONArray jarr;

                //既読
                try {

                    jarr = jObj.getJSONArray("read_status");
                    ReadStatus.setWebData(db, jarr);

                } catch (JSONException e) {

                    //read_status要素が無い場合、無視される
                }

            }

            if (syncs[2]) {

                //タグの同期フラグ＝１の場合
                JSONArray jarr;

                try {

                    //タグ名処理
                    jarr = jObj.getJSONArray("tag_name");
                    // tag_name is applied before tag on the same connection, so Tag.setWebData
                    // runs after this response's names are written.
                    TagName.setWebData(db, jarr);

                } catch (JSONException e) {

                    //tag_name要素が無い場合、無視される
                }

                //タグ処理
                try {

                    jarr = jObj.getJSONArray("tag");
                    Tag.setWebData(db, jarr);

                } catch (JSONException e) {

                    //tag要素が無い場合、無視される
                }

            }

            //リターンステータスをセット
            status = new IdNameDto(0, NONE);

        } catch ( Exception e ) {

            // Any other failure, such as a database error or JSON text that cannot be parsed,
            // becomes ERROR_OTHERS carrying the exception message, which may be null.
            status = new IdNameDto(ERROR_OTHERS, e.getMessage());

        } finally {

            // The helper is closed only when a database was obtained.
            if (db != null) {
                //データベース接続を閉じる
                receiver.close();
            }

        }

        return status;

    }

    //=====================================================================
    /**
     * コールバックリスナ
     */
    public interface WebSyncListener {

        /**
         * コールバック
         */
        public void onPreExecuteWebSync();

        /**
         * コールバック
         * @param status 処理結果
         */
        public void onCancelledWebSync(IdNameDto status);

        /**
         * コールバック
         * @param status 処理結果
         */
        public void onPostExecuteWebSync(IdNameDto status);

    }

}
