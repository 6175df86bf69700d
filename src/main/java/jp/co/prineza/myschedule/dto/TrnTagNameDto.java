/*
 * Adds a protected id and a protected name to the last-modified and deleted values inherited from
 * TrnTimeDeleteDto.
 */
package jp.co.prineza.myschedule.dto;

public class TrnTagNameDto extends TrnTimeDeleteDto {
	protected int Id_;
	protected String Name_;

	public TrnTagNameDto(int id, String name, String lastModified, int deleted) {
		super(lastModified, deleted);
		Id_ = id;
		Name_ = name;
	}

	public int getId() {
		return Id_;
	}

	public String getName() {
		return Name_;
	}
}
