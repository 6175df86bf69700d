/*
 * Extends IdNameDto with a password string and an array of gakkai ids.
 */
package jp.co.prineza.myschedule.dto;

public class IdNamePassListDto extends IdNameDto {
	private String Password_ = null;
	private int[] GakkaiIds_ = null;
	
	public IdNamePassListDto(int id__, String name__, String password__, int[] gakkaiIds__) {
		super(id__,name__);
		this.Password_ = password__;
		this.GakkaiIds_ = gakkaiIds__;
	}

	public String getPassword(){
		return this.Password_;
	}
	
	/**
	 * Returns the same array reference that was passed to the constructor, so a change to an
	 * element through it is seen by every holder.
	 */
	public int[] getGakkaiIds(){
		return this.GakkaiIds_;
	}
}
