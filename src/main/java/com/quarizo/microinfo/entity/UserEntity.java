/*
 * Serializable holder for one user's id, activation flag, nickname, login name, password, auth key
 * and e-mail; every field has a plain getter and setter.
 */
package com.quarizo.microinfo.entity;

import java.io.Serializable;

/**
 * The logged-in user, or a user named in a post or review. Serializable because a ReviewEntity
 * carries one in an Intent.
 */
public class UserEntity implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable. Every field, password and authkey included,
	 * is part of that serialized form.
	 */
	private static final long serialVersionUID = 5386612367218390532L;

	/**
	 * Boxed: null until the server has given the user an id.
	 */
	private Integer id;
	/**
	 * 0 while the account has not been activated by mail.
	 */
	private int active;
	private String nickname;
	private String username;
	private String password;
	private String authkey;
	private String email;

	/**
	 * May return null. Unboxing it into an int before the server has set an id throws
	 * NullPointerException.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthkey() {
		return authkey;
	}

	public void setAuthkey(String authkey) {
		this.authkey = authkey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
