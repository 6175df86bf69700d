/*
 * Base that holds a last-modified string and an int deleted value; TrnIdDto, TrnTagNameDto and
 * TrnBookmarkShozokuDto extend it.
 */
package jp.co.prineza.myschedule.dto;

public class TrnTimeDeleteDto {
	protected String mLastModified;
	/**
	 * Stored as a plain int; this class does not limit it to 0 or 1.
	 */
	protected int mDeleted;

	public TrnTimeDeleteDto(String lastModified, int deleted) {
		mLastModified = lastModified;
		mDeleted = deleted;
	}

	public String getLastModified() {
		return mLastModified;
	}

	public int getDeleted() {
		return mDeleted;
	}
}
