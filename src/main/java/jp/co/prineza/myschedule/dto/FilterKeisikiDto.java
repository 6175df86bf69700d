/*
 * Pairs a pkMstKeisiki key with a keisikiName label. The constructor sets both, and afterward only
 * the getters read them.
 */
package jp.co.prineza.myschedule.dto;

public class FilterKeisikiDto {
	private int pkMstKeisiki_  = 0;
	private String keisikiName_  = "";

	public FilterKeisikiDto(int pkMstKeisiki, String keisikiName) {
		this.pkMstKeisiki_ = pkMstKeisiki;
		this.keisikiName_ = keisikiName;
	}

	public int getPkMstKeisiki() {
		return pkMstKeisiki_;
	}
	public String getKeisikiName() {
		return keisikiName_;
	}
}
