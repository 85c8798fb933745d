/*
 * Serializable holder for one comment: its id, the post it belongs to, an optional parent comment,
 * the text, a creation time in seconds, a status, the author's id and the author as a UserEntity.
 */
package com.quarizo.microinfo.entity;

import java.io.Serializable;

/**
 * A comment on a post. Serializable, as it is passed to ReplyTwitterActivity in an Intent.
 */
public class ReviewEntity implements Serializable {

	/**
	 * Kept fixed; changing it makes copies serialized with the old value fail to read back.
	 */
	private static final long serialVersionUID = -2205818356614402174L;

	private int id;
	/**
	 * Boxed: null for a comment on the post itself.
	 */
	private Integer parentId;
	private Integer postId;
	private String reviewContent;
	/**
	 * Unix seconds.
	 */
	private int createDate;
	private int status;
	private int userId;
	/**
	 * Serialized together with the review, which works because UserEntity is Serializable too; a
	 * null user is written as null.
	 */
	private UserEntity user;

	public void setId(int id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getPostId() {
		return postId;
	}

	public void setPostId(Integer postId) {
		this.postId = postId;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public int getCreateDate() {
		return createDate;
	}

	public void setCreateDate(int createDate) {
		this.createDate = createDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

}
