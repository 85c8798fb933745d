/*
 * Plain holder for one user profile: id, nickname, avatar string, country, city and district as
 * separate strings, a self-description, five counters for posts, fans, follows, topics and stocks,
 * and whether the current user follows this user.
 */
package com.quarizo.microinfo.entity;

/**
 * A user profile as /mobile/userInfo returns it.
 */
public class UserInfoEntity {

	private int id;
	private String nickname;
	private String avatar;
	/**
	 * Each place part is kept on its own; joining them for display is left to callers.
	 */
	private String country;
	private String city;
	private String district;
	private String aboutMe;
	/**
	 * The counters default to 0 until set, so a 0 cannot tell an unfilled value from a real zero.
	 */
	private int blogsCnt;
	private int fansCnt;
	private int followCnt;
	private int topicsCnt;
	private int stocksCnt;
	/**
	 * Whether the current user follows this user.
	 */
	private boolean watcher;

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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public int getBlogsCnt() {
		return blogsCnt;
	}

	public void setBlogsCnt(int blogsCnt) {
		this.blogsCnt = blogsCnt;
	}

	public int getFansCnt() {
		return fansCnt;
	}

	public void setFansCnt(int fansCnt) {
		this.fansCnt = fansCnt;
	}

	public int getFollowCnt() {
		return followCnt;
	}

	public void setFollowCnt(int followCnt) {
		this.followCnt = followCnt;
	}

	public int getTopicsCnt() {
		return topicsCnt;
	}

	public void setTopicsCnt(int topicsCnt) {
		this.topicsCnt = topicsCnt;
	}

	public int getStocksCnt() {
		return stocksCnt;
	}

	public void setStocksCnt(int stocksCnt) {
		this.stocksCnt = stocksCnt;
	}

	/**
	 * false both when the user is not followed and when the flag was never set.
	 */
	public boolean isWatcher() {
		return watcher;
	}

	public void setWatcher(boolean watcher) {
		this.watcher = watcher;
	}

}
