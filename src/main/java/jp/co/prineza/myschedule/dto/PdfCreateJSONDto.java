/*
 * Id, name and URL holder whose constructor replaces a null name or a null URL with an empty
 * string.
 */
package jp.co.prineza.myschedule.dto;

public class PdfCreateJSONDto extends IdNameDto {
	private String mUrl;

	public PdfCreateJSONDto(int id, String name, String url) {
		super(id, name == null ? "" : name);
		mUrl = url == null ? "" : url;
	}

	public String getUrl() {
		return mUrl;
	}
}
