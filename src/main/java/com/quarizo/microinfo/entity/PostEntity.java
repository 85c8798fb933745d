/*
 * Holds one post as a serializable bean: author details, the message, counts of copies and
 * reviews, attachment and link data, a status code and an optional nested post that this one
 * copies. The accessors are plain getters and setters, except setAvatar, which also passes the
 * avatar through Utils. Three static getters return the status constants.
 */
package com.quarizo.microinfo.entity;

import com.quarizo.microinfo.utils.Utils;

import java.io.Serializable;

public class PostEntity implements Serializable {

	/**
	 * The status codes are 0, 1 and 3; no constant uses 2.
	 */
	public static final int Status_UnAduit = 0;
	public static final int Status_Aduit = 1;
	public static final int Status_Delete = 3;
	
	private static final long serialVersionUID = -3137155522931622302L;
	
	private int parentId;
	private int copyNums;
	private int reviewNums;
	/**
	 * Boxed, so unlike the other numeric fields it starts as null and can be left unset.
	 */
	private Integer id;
	private int apiId;
	private String avatar;
	private String nickname;
	private int userId;
	private String message;
	private short mentioned;
	private String attachedLink;
	private boolean attachments;
	private int date;
	private short stockState;
	private long ipAddress;
	private boolean isFeed;
	
	private int status;
	private String source;
	/**
	 * Also a PostEntity, so serializing a post serializes the post it copies and any chain behind
	 * that one.
	 */
	private PostEntity copyPost;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
		// Hands the URL that Utils.getUrl builds from the avatar to Utils.returnLocalBitMap, with
		// null as the first argument, so every call to this setter does that work too. Java
		// deserialization fills the field directly and skips this call.
		Utils.returnLocalBitMap(null,Utils.getUrl(avatar));
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getApiId() {
		return apiId;
	}

	public void setApiId(int apiId) {
		this.apiId = apiId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public short getMentioned() {
		return mentioned;
	}

	public void setMentioned(short mentioned) {
		this.mentioned = mentioned;
	}

	public String getAttachedLink() {
		return attachedLink;
	}

	public void setAttachedLink(String attachedLink) {
		this.attachedLink = attachedLink;
	}

	public boolean isAttachments() {
		return attachments;
	}

	public void setAttachments(boolean attachments) {
		this.attachments = attachments;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public short getStockState() {
		return stockState;
	}

	public void setStockState(short stockState) {
		this.stockState = stockState;
	}

	public long getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(long ipAddress) {
		this.ipAddress = ipAddress;
	}

	public boolean isFeed() {
		return isFeed;
	}

	public void setFeed(boolean isFeed) {
		this.isFeed = isFeed;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getCopyNums() {
		return copyNums;
	}

	public void setCopyNums(int copyNums) {
		this.copyNums = copyNums;
	}

	public int getReviewNums() {
		return reviewNums;
	}

	public void setReviewNums(int reviewNums) {
		this.reviewNums = reviewNums;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Returns the same value as the public constant Status_UnAduit; the next two getters do the
	 * same for the other codes.
	 */
	public static int getStatusUnaduit() {
		return Status_UnAduit;
	}

	public static int getStatusAduit() {
		return Status_Aduit;
	}

	public static int getStatusDelete() {
		return Status_Delete;
	}

	public PostEntity getCopyPost() {
		return copyPost;
	}

	public void setCopyPost(PostEntity copyPost) {
		this.copyPost = copyPost;
	}
	

}
