/*
 * Base id-and-name holder that IdNameCheckDto, IdNameIconNumberDto, IdNameNumberDto,
 * IdNamePassListDto and PdfCreateJSONDto extend.
 */
package jp.co.prineza.myschedule.dto;

public class IdNameDto {
	private int Id_;
	private String Name_;

	/**
	 * Leaves Id_ at 0 and Name_ at null, and no setter exists to fill them later.
	 */
	public IdNameDto() {
	}

	public IdNameDto(int id_, String name_) {
		super();
		Id_ = id_;
		Name_ = name_;
	}

	public int getId(){
		return this.Id_;
	}
	
	public String getName(){
		return this.Name_;
	}
}
