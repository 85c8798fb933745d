/*
 * Plain holder for one user search result: id, nickname, avatar string, post, fan and follow
 * counts, a self-description, tags, a follow state as an int, and an avatar Bitmap filled
 * separately.
 */
package com.quarizo.microinfo.entity;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One user found by /mobile/searchUser.
 */
public class SearchUserEntity {

	private int id;
	private String nickname;
	private String avatar;
	/**
	 * The counts default to 0 until set, so 0 also stands for a value never filled in.
	 */
	private int blogNum;
	private int fansNum;
	private int followNum;
	private String aboutMe;
	private List<String> tagsList;
	private int watchState;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBlogNum(int blogNum) {
		this.blogNum = blogNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	/**
	 * Keeps the list it is given rather than a copy, so later changes the caller makes to that
	 * list show here.
	 */
	public void setTagsList(List<String> tagsList) {
		this.tagsList = tagsList;
	}

	public int getWatchState() {
		return watchState;
	}

	public void setWatchState(int watchState) {
		this.watchState = watchState;
	}

	public Bitmap getFaceBitmap() {
		return faceBitmap;
	}

	public void setFaceBitmap(Bitmap faceBitmap) {
		this.faceBitmap = faceBitmap;
	}

}
