/*
 * Callback contract for an HTTP post task: one hook before the request, plus completion and cancel
 * hooks that both receive a Tuple3 of an Integer and two Strings.
 */
package jp.co.prineza.myschedule.asynctask;

import jp.co.prineza.myschedule.dto.Tuple3;

public interface OnHttpPost2Listener {
    /**
     * onPreExecuteHttpPost2 時のインターフェース
     */
    public void onPreExecuteHttpPost2();

    /**
     * onPostExecuteHttpPost2 時のインターフェース
     */
    public void onPostExecuteHttpPost2(Tuple3<Integer, String, String> resultList);

    /**
     * onCancelledHttpPost2 時のインターフェース
     */
    public void onCancelledHttpPost2(Tuple3<Integer, String, String> resultList);
}
