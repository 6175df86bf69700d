/*
 * Holds the WebSyncAsyncTask in a UI-less fragment kept across activity recreation by
 * setRetainInstance, so a sync outlives configuration changes. startTask launches a task only when
 * none is running and uses the target fragment as its listener; onActivityCreated points an
 * existing task at the current target, and onDestroy cancels a running one.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask;

/**
 * Webとの同期を担当する引き継ぎフラグメントです。
 */
public class WebSyncRFragment extends Fragment {

    public static final String TAG = "web_sync_r_fragment";
    private WebSyncAsyncTask mAsyncTask = null;

    /**
     * インスタンスを生成します。
     *
     * @return 当クラスのハンドラ
     */
    public static WebSyncRFragment newInstance() {
        return new WebSyncRFragment();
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
        setRetainInstance(true);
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

        // タスクセット
        if (mAsyncTask != null) {
            WebSyncAsyncTask.WebSyncListener listener = null;
            try {
                // リスナーセット
                listener = (WebSyncAsyncTask.WebSyncListener) getTargetFragment();
            } catch (ClassCastException e) {
                // バッドフラグメントアタッチ
                listener = null;
            }
            mAsyncTask.setListener(listener);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        if (isRunning()) {
            mAsyncTask.cancelAll();
        }
        mAsyncTask = null;
        super.onDestroy();
    }

    /**
     * WEBサーバーとの同期処理タスクを開始します。
     *
     * @param url     リクエストURL
     * @param loginId ログインID
     */
    public void startTask(String url, String loginId) {
        // タスクが実行中でなければ
        if (!isRunning()) {
            // A call while a task is running is ignored.
            WebSyncAsyncTask.WebSyncListener listener = null;
            try {
                // リスナーセット
                listener = (WebSyncAsyncTask.WebSyncListener) getTargetFragment();
            } catch (ClassCastException e) {
                // バッドフラグメントアタッチ
                listener = null;
            }

            mAsyncTask = new WebSyncAsyncTask(getActivity(), listener);

            // url and loginId reach the task as its two execute parameters in that order.
            mAsyncTask.execute(url, loginId);
        }
    }

    /**
     * 実行タスクの実行状態を取得します。
     *
     * @return 処理実行中ならtrue、でなければfalse
     */
    public boolean isRunning() {
        // With no task yet, or after onDestroy, it reports not running.
        if (mAsyncTask != null) {
            return mAsyncTask.isRunning();
        }
        return false;
    }
}
