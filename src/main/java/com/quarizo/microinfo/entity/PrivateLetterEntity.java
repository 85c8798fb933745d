/*
 * Plain holder for one private letter: the receiver's id, nickname and avatar, the sender's id,
 * nickname and avatar, the text and the send time, each set through its own accessor.
 */
package com.quarizo.microinfo.entity;

/**
 * A private letter between two users. "formUserId" is the sender.
 */
public class PrivateLetterEntity {

	private int id;
	private int touserId;
	private String toNickname;
	private String toAvatar;
	private int formUserId;
	private String fromNickname;
	private String fromAvatar;
	private String message;
	/**
	 * Unix seconds.
	 */
	private int createDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTouserId() {
		return touserId;
	}

	public void setTouserId(int touserId) {
		this.touserId = touserId;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public void setToAvatar(String toAvatar) {
		this.toAvatar = toAvatar;
	}

	public int getFormUserId() {
		return formUserId;
	}

	public void setFormUserId(int formUserId) {
		this.formUserId = formUserId;
	}

	public String getFromNickname() {
		return fromNickname;
	}

	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}

	public String getFromAvatar() {
		return fromAvatar;
	}

	public void setFromAvatar(String fromAvatar) {
		this.fromAvatar = fromAvatar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * When converting to milliseconds, multiply as a long, as in createDate * 1000L. In int
	 * arithmetic, any value above 2,147,483 overflows.
	 */
	public int getCreateDate() {
		return createDate;
	}

	public void setCreateDate(int createDate) {
		this.createDate = createDate;
	}

}
