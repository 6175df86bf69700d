/*
 * Holds one session list row: key, title, count, time, kaijo and an isNowOn flag, all set by the
 * constructor.
 */
package jp.co.prineza.myschedule.dto;

public class SessionListItemDto {
	private final String FULL_WIDTH_HYPHEN = "－";
	private final String NONE = "";
	
	private String Title_;
	private String Key_;
	private String Time_;
	private String Kaijo_;
	private int Count_;
	private boolean IsNowOn_;

	/**
	 * Takes key before title, which is the reverse of the field order.
	 */
	public SessionListItemDto(String key, String title, int count, String time, String kaijo, boolean isNowOn) {
		this.Title_ = title;
		this.Key_ = key;
		this.Time_ = time;
		this.Kaijo_ = kaijo;
		this.Count_ = count;
		this.IsNowOn_ = isNowOn;
	}

	public String getTitle() {
		// A null or empty title is shown as the full-width hyphen, so both null and "" give "－".
		return (this.Title_ != null && !this.Title_.equals(NONE))? this.Title_ : FULL_WIDTH_HYPHEN;
	}
	
	public int getCount() {
		return this.Count_;
	}

	public String getKey() {
		return this.Key_;
	}

	public String getTime() {
		return this.Time_;
	}

	public String getKaijo() {
		return this.Kaijo_;
	}

	public boolean isNowOn(){
		return this.IsNowOn_;
	}	
}
