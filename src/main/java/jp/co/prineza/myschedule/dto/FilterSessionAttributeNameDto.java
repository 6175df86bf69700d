/*
 * Pairs a pkMstSessionAttributeName key with an attributeName label. The constructor always
 * overwrites the 0 and empty-string field defaults, and no setter changes them later.
 */
package jp.co.prineza.myschedule.dto;

public class FilterSessionAttributeNameDto {
	private int pkMstSessionAttributeName_  = 0;
	private String attributeName_  = "";

	public FilterSessionAttributeNameDto(int pkMstSessionAttributeName, String attributeName) {
		this.pkMstSessionAttributeName_ = pkMstSessionAttributeName;
		this.attributeName_ = attributeName;
	}

	public int getPkMstSessionAttributeName() {
		return pkMstSessionAttributeName_;
	}
	public String getAttributeName() {
		return attributeName_;
	}
}
