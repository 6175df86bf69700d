/*
 * Describes one row of a session list. Each row carries a session id, a title, time text, a QA id
 * and a type_ that picks one of the row kinds declared below.
 */
package jp.co.prineza.myschedule.dto;

public class KaisaiSessionListItemDto {
	/**
	 * The row kinds for type_ are 0 for header, 1 for content and 2 for message. The constructor
	 * does not check that the type given is one of them.
	 */
	public static final int HEADER = 0;
	public static final int CONTENT = 1;
	public static final int MESSAGE = 2;

	private int sessionId_;
	private String title_;
	private String time_;
	private int type_;
	private int qaId_;

	public KaisaiSessionListItemDto(int sessionId, String title, String time, int type, int qaId) {
		sessionId_ = sessionId;
		title_ = title;
		time_ = time;
		type_ = type;
		qaId_ = qaId;
	}

	public int getSessionId() {
		return sessionId_;
	}

	public int getType() {
		return type_;
	}

	public String getTitle() {
		return title_;
	}

	public String getTime() {
		return time_;
	}

	public int getQAId() {
		return qaId_;
	}
}
