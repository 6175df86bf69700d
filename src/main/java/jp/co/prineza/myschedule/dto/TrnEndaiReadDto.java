/*
 * Holds a presentation foreign key, a status code and last-modified text; unlike its neighbours it
 * has no base class and no deleted flag.
 */
package jp.co.prineza.myschedule.dto;

/**
 * trn_endai_read の1行（演題の既読状態）
 */
public class TrnEndaiReadDto {
	private int mFkTrnEndai;
	private int mStatus;
	private String mLastModified;

	public TrnEndaiReadDto(int fkTrnEndai, int status, String lastModified) {
		mFkTrnEndai = fkTrnEndai;
		mStatus = status;
		mLastModified = lastModified;
	}

	public int getFkTrnEndai() {
		return mFkTrnEndai;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getLastModified() {
		return mLastModified;
	}
}
