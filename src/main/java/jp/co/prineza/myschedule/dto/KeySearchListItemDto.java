/*
 * Holds one key-search list entry. The constructor sets the item flag, title, key, time and kaijo,
 * and EndaiNo_ is set separately.
 */
package jp.co.prineza.myschedule.dto;

public class KeySearchListItemDto {
	private boolean isItem;
	private String title;
	private String key;
	private String time;
	private String kaijo;
	/**
	 * Stays null until setEndaiNo is called, because the constructor does not take it.
	 */
	private String EndaiNo_ = null;

	public KeySearchListItemDto(boolean isItem, String title, String key, String time, String kaijo) {
		this.isItem = isItem;
		this.title = title;
		this.key = key;
		this.time = time;
		this.kaijo = kaijo;
	}

	public boolean isItem() {
		return isItem;
	}

	public String getTitle() {
		// A null or empty title falls back to the full-width hyphen: "" returns "－", while "Intro"
		// is returned as it is.
		return (this.title != null && !this.title.equals(""))? this.title : "－";
	}

	public String getKey() {
		return this.key;
	}

	public String getTime() {
		return this.time;
	}

	public String getKaijo() {
		return this.kaijo;
	}
	
	public String getEndaiNo() {
		return this.EndaiNo_;
	}
	
	public void setEndaiNo(String endaiNo) {
		this.EndaiNo_ = endaiNo;
	}
}
