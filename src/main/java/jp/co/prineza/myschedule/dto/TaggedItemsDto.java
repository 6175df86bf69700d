/*
 * Holds one tagged-items row: a category, title, key, time, kaijo, an isNowOn flag and an integer
 * type, all set by the constructor.
 */
package jp.co.prineza.myschedule.dto;

public class TaggedItemsDto {
	
	/**
	 * Category values are 0 for title rows, 1 for date rows and 2 for contents rows. They are
	 * static but not final, so an assignment anywhere changes the value for every comparison
	 * against getCategory.
	 */
	public static int CATEGORY_TITLE = 0;
	public static int CATEGORY_DATE = 1;
	public static int CATEGORY_CONTENTS = 2;

	private int Category_;
	private String Title_;
	private String Key_;
	private String Time_;
	private String Kaijo_;
	private boolean isNowOn_;
	private int Type_;

	public TaggedItemsDto(int category, String title, String key, String time, String kaijo, boolean isNowOn, int type) {
		this.Category_ = category;
		this.Title_ = title;
		this.Key_ = key;
		this.Time_ = time;
		this.Kaijo_ = kaijo;
		this.isNowOn_ = isNowOn;
		this.Type_ = type;
	}
	
	public int getCategory() {
		return this.Category_;
	}	
	
	public String getTitle() {
		 // Returns the title as stored, with no hyphen fallback for a null or empty value.
		 return this.Title_;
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
		return this.isNowOn_;
	}

	public int getType() {
		return this.Type_;
	}
}
