/*
 * Adds an integer id, protected so that subclasses can reach it, to the last-modified and deleted
 * values of TrnTimeDeleteDto.
 */
package jp.co.prineza.myschedule.dto;

public class TrnIdDto extends TrnTimeDeleteDto {
	protected int mId;

	public TrnIdDto(int id, String lastModified, int deleted) {
		super(lastModified, deleted);
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
