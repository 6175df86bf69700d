/*
 * Mutable pair of a pkTrnNewsRead id and a lastModified string. They start at 0 and empty and
 * change only through the setters.
 */
package jp.co.prineza.myschedule.dto;

public class TrnNewsReadDto {
	private int pkTrnNewsRead = 0;
	private String lastModified = "";
	
	public int getPkTrnNewsRead() {
		return pkTrnNewsRead;
	}
	public void setPkTrnNewsRead(int pkTrnNewsRead) {
		this.pkTrnNewsRead = pkTrnNewsRead;
	}
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
