/*
 * Fetches news from a URL on a background thread while a progress dialog is shown, and reports the
 * start, result or cancellation to an AsyncTaskListener. The dialog is created in the constructor,
 * shown in onPreExecute and dismissed by whichever of onPostExecute, onCancelled or cancelAll runs
 * first. The dialog and listener fields are nulled after use, so the final listener callback fires
 * at most once.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import jp.co.prineza.myschedule.model.News;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;

public class NewsGetAsyncTask extends AsyncTask<String, Integer, News> {

    private MyScheProgressDialog ProgressDialog_ = null;
    private AsyncTaskListener mListener;

    public NewsGetAsyncTask(Activity activity, AsyncTaskListener listener) {

        // プログレスダイアログ初期化
        ProgressDialog_ = new MyScheProgressDialog(activity);
        try {
            mListener = listener;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    protected void onPreExecute() {
        // UIスレッド

        super.onPreExecute();

        // プログレスダイアログを開始する
        ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);

        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    @Override
    protected News doInBackground(String... params) {
        // 非UIスレッド

        String url = params[0];

        News news = null;

        // A null or empty URL skips the request, and the listener then receives a null News.
        if ((url != null) && (url.length() != 0)) {
            news = new News();
            news.getNews(url);
        }
        return news;
    }

    @Override
    protected void onPostExecute(News news) {
        // UIスレッド

        super.onPostExecute(news);

        // プログレスダイアログを終了する
        if (ProgressDialog_ != null) {
            ProgressDialog_.dismissProgressDialog();
            ProgressDialog_ = null;
        }

        if (mListener != null) {
            mListener.onPostExecute(news);
            mListener = null;
        }
    }

    /*
     * キャンセル呼び出しに対して onCancelled() が呼び出される
     */
    @Override
    protected void onCancelled() {
        // プログレスダイアログを終了する
        super.onCancelled();
        if (ProgressDialog_ != null) {
            ProgressDialog_.dismissProgressDialog();
            ProgressDialog_ = null;
        }
        if (mListener != null) {
            mListener.onCancelled();
            mListener = null;
        }

    }

    /*
     * キャンセルを呼び出す
     */
    public void cancelAll() {
        // プログレスダイアログを終了する
        if (ProgressDialog_ != null) {
            ProgressDialog_.dismissProgressDialog();
            ProgressDialog_ = null;
        }
        // Dismisses the dialog first, then cancels with interruption; for a task already executed,
        // onCancelled then runs in place of onPostExecute and notifies the listener.
        this.cancel(true);
    }

    /**
     * ニュース取得用非同期タスクのコンストラクタに渡すためのクラスI/F
     */
    public interface AsyncTaskListener {

        /**
         * onPreExecute時のインターフェース
         */
        public void onPreExecute();

        /**
         * onPostExecute時のインターフェース
         * @param news news
         */
        public void onPostExecute(News news);

        /**
         * onCancelled時のインターフェース
         */
        public void onCancelled();
    }

}
