/*
 * Adds an icon resource id and a number to the id and name inherited from IdNameDto; all four are
 * fixed at construction.
 */
package jp.co.prineza.myschedule.dto;

public class IdNameIconNumberDto extends IdNameDto {
	private int IconResId_;
	private int Number_;

	public IdNameIconNumberDto(int id_, String name_, int iconResId_, int number_) {
		super(id_, name_);
		IconResId_ = iconResId_;
		Number_ = number_;
	}

	public int getIconResId() {
		return IconResId_;
	}

	public int getNumber() {
		return Number_;
	}
}
