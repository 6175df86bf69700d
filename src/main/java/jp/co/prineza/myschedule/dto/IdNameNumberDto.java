/*
 * Adds one fixed integer, Number_, to the id and name held by IdNameDto.
 */
package jp.co.prineza.myschedule.dto;

public class IdNameNumberDto extends IdNameDto {
	private int Number_;

	public IdNameNumberDto(int id__, String name__, int number__) {
		super(id__, name__);
		this.Number_ = number__;
	}

	public int getNumber(){
		return this.Number_;
	}
}
