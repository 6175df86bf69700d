/*
 * Adds two shozoku name strings to the last-modified text and the deleted value inherited from
 * TrnTimeDeleteDto.
 */
package jp.co.prineza.myschedule.dto;

public class TrnBookmarkShozokuDto extends TrnTimeDeleteDto {
	private String shozokuName = "";
	private String shozokuName2 = "";

	public TrnBookmarkShozokuDto(String shozokuName, String shozokuName2, String lastModified, int deleted) {
		super(lastModified, deleted);
		// Unlike the inherited fields, both names can be replaced later through their setters.
		this.shozokuName = shozokuName;
		this.shozokuName2 = shozokuName2;
	}

	public String getShozokuName() {
		return shozokuName;
	}

	public void setShozokuName(String shozokuName) {
		this.shozokuName = shozokuName;
	}

	public String getShozokuName2() {
		return shozokuName2;
	}

	public void setShozokuName2(String shozokuName2) {
		this.shozokuName2 = shozokuName2;
	}
}
