/*
 * Holds a long primary key, a type, the memo text and a name, with the last-modified text and
 * deleted flag passed to TrnTimeDeleteDto; values are set only by the constructor.
 */
package jp.co.prineza.myschedule.dto;

/**
 * trn_memo の1行。個人メモ（type 5）は name で人を表す。
 */
public class TrnMemoDto extends TrnTimeDeleteDto {
	private long mPkTrnMemo;
	private int mType;
	private String mMemo;
	private String mName;

	public TrnMemoDto(long pkTrnMemo, int type, String lastModified, String memo, String name, int deleted) {
		super(lastModified, deleted);
		mPkTrnMemo = pkTrnMemo;
		mType = type;
		mMemo = memo;
		mName = name;
	}

	public long getPkTrnMemo() {
		return mPkTrnMemo;
	}

	public int getType() {
		return mType;
	}

	public String getMemo() {
		return mMemo;
	}

	public String getName() {
		return mName;
	}
}
