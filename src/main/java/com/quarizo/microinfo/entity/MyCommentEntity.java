/*
 * Carries one comment as a serializable bean: its content, the review user's id, avatar, content
 * and nickname, the author's nickname, a creation date, and the ids of the related post, author
 * and parent. It has no Table class or mapper, so nothing here ties it to the SQLite layer.
 */
package com.quarizo.microinfo.entity;

import java.io.Serializable;

public class MyCommentEntity implements Serializable {

	/**
	 * Keeps serialized forms readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = -7919934418116360455L;

	private int id;
	private String content;
	/**
	 * Spelled with a capital ID, so its accessors are getReviewUserID and setReviewUserID.
	 */
	private int reviewUserID;
	private int parentId;
	private String reviewAvatar;
	private String reviewContent;
	private String reviewNickname;
	private String authorNickname;
	/**
	 * Kept as an int, like the date fields of the other entities, rather than as a date object.
	 */
	private int createDate;
	private int postId;
	private int authorId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReviewUserID() {
		return reviewUserID;
	}

	public void setReviewUserID(int reviewUserID) {
		this.reviewUserID = reviewUserID;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getReviewAvatar() {
		return reviewAvatar;
	}

	public void setReviewAvatar(String reviewAvatar) {
		this.reviewAvatar = reviewAvatar;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public String getReviewNickname() {
		return reviewNickname;
	}

	public void setReviewNickname(String reviewNickname) {
		this.reviewNickname = reviewNickname;
	}

	public String getAuthorNickname() {
		return authorNickname;
	}

	public void setAuthorNickname(String authorNickname) {
		this.authorNickname = authorNickname;
	}

	public int getCreateDate() {
		return createDate;
	}

	public void setCreateDate(int createDate) {
		this.createDate = createDate;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

}
