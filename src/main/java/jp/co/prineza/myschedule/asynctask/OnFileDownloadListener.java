package jp.co.prineza.myschedule.asynctask;

import android.net.Uri;

import jp.co.prineza.myschedule.dto.Tuple3;

/**
 * ファイルダウンロード用非同期タスクのコンストラクタに渡すためのクラスI/F
 */
public interface OnFileDownloadListener {
    /**
     * onPreExecuteDownload時のインターフェース
     */
    public void onPreExecuteDownload();

    /**
     * onPostExecuteDownload時のインターフェース
     */
    public void onPostExecuteDownload(Tuple3<Integer, String, Uri> resultList);

    /**
     * onCancelledDownload時のインターフェース
     */
    public void onCancelledDownload(Tuple3<Integer, String, Uri> resultList);
}
