/*
 * Callback that is told an update has finished, with its result code.
 */
package jp.co.prineza.myschedule.model;

interface MyResourceUpdateInterface {
	
	/** インターフェース 終了時に呼び出される。 */
	public void endOfUpdate(int returnCode);
}
