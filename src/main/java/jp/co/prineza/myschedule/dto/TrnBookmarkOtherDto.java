/*
 * Adds the bookmark's target type to the id, last-modified text and deleted flag that TrnIdDto
 * receives.
 */
package jp.co.prineza.myschedule.dto;

/**
 * trn_bookmark_other の1行（分野・展示・施設のマイリスト）。type で対象を区別する。
 */
public class TrnBookmarkOtherDto extends TrnIdDto {
	private int mType;

	public TrnBookmarkOtherDto(int type, int id, String lastModified, int deleted) {
		super(id, lastModified, deleted);
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
