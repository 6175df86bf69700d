/*
 * Callback that is told a copy has finished.
 */
package jp.co.prineza.myschedule.model;

interface MyResourceCopyInterface {
	
	/** コピー終了時に呼び出されるインターフェース */
	public void endOfCopy();
}
