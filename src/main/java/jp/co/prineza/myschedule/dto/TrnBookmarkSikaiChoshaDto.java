/*
 * Holds two names and passes the last-modified text and deleted flag to TrnTimeDeleteDto; the ""
 * defaults are always overwritten by the constructor arguments, null included.
 */
package jp.co.prineza.myschedule.dto;

/**
 * trn_bookmark_sikai_chosha の1行（座長・演者のマイリスト）
 */
public class TrnBookmarkSikaiChoshaDto extends TrnTimeDeleteDto {
	private String name = "";
	private String name2 = "";

	public TrnBookmarkSikaiChoshaDto(String name, String name2, String lastModified, int deleted) {
		super(lastModified, deleted);
		this.name = name;
		this.name2 = name2;
	}

	public String getName() {
		return name;
	}

	public String getName2() {
		return name2;
	}
}
