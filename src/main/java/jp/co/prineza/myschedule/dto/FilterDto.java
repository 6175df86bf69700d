/*
 * Holds an integer id and a name. Both are fixed at construction and exposed only through getters.
 */
package jp.co.prineza.myschedule.dto;

public class FilterDto {
	private int Id_ = 0;
	private String Name_ = "";
	
	public FilterDto(int id_, String name_) {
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
