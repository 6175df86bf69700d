/*
 * Adds one more integer id to the title id and message id of MessageIdsDto.
 */
package jp.co.prineza.myschedule.dto;

public class MessageIdsIdDto extends MessageIdsDto {
	private int Id_;

	public MessageIdsIdDto(int titleId_, int messageId_, int id_) {
		super(titleId_, messageId_);
		Id_ = id_;
	}

	public int getId() {
		return Id_;
	}
}
