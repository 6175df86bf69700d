/*
 * Holds a pkMstBunya key and a bunyaName label. The constructor sets both, and they can only be
 * read afterward because the class has no setters.
 */
package jp.co.prineza.myschedule.dto;

public class FilterBunyaDto {
	private int pkMstBunya_  = 0;
	private String bunyaName_  = "";

	public FilterBunyaDto(int pkMstBunya, String bunyaName) {
		this.pkMstBunya_ = pkMstBunya;
		this.bunyaName_ = bunyaName;
	}

	public int getPkMstBunya() {
		return pkMstBunya_;
	}
	public String getBunyaName() {
		return bunyaName_;
	}
}
