/*
 * Callback that FontUtil invokes on its activity after each font size change.
 */
package jp.co.prineza.myschedule.model.util;

public interface FontCallbackInterface {
	/** フォントの大きさを変更したときに実行されるメソッド */
	public void doToModifyFont();
}
