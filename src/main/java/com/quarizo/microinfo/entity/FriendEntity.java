/*
 * Plain holder for one friend row: numeric id, avatar string, nickname and message text, plus a
 * Bitmap slot that is filled separately. Unlike ReviewEntity and UserEntity it is not
 * Serializable, so it cannot be put in an Intent as a Serializable extra.
 */
package com.quarizo.microinfo.entity;

import android.graphics.Bitmap;

/**
 * A user the current user follows or is followed by (/mobile/friends).
 */
public class FriendEntity {

	private int id;
	private String avatar;
	private String nickname;
	private String message;
	/**
	 * The avatar once it has been loaded; null before.
	 */
	private Bitmap faceBitmap;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Bitmap getFaceBitmap() {
		return faceBitmap;
	}

	public void setFaceBitmap(Bitmap faceBitmap) {
		this.faceBitmap = faceBitmap;
	}

}
