/*
 * Holds a title id and a message id, both fixed at construction. MessageIdsIdDto extends it with a
 * third id.
 */
package jp.co.prineza.myschedule.dto;

public class MessageIdsDto {
	private int TitleId_;
	private int MessageId_;

	public MessageIdsDto(int titleId_, int messageId_) {
		super();
		TitleId_ = titleId_;
		MessageId_ = messageId_;
	}

	public int getMessageId(){
		return this.MessageId_;
	}

	public int getTitleId(){
		return this.TitleId_;
	}
	
}
