/*
 * Serializable holder pairing a list of SearchUserEntity rows, which starts as an empty list
 * rather than null, with a separately set total count.
 */
package com.quarizo.microinfo.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchUserEntityList implements Serializable {
	private static final long serialVersionUID = -4613146416292233036L;
	/**
	 * Nothing here keeps total equal to userEntitys.size(); each value is set on its own.
	 */
	private long total;
	private List<SearchUserEntity> userEntitys=new ArrayList<SearchUserEntity>();
	public List<SearchUserEntity> getUserEntitys() {
		return userEntitys;
	}
	public void setUserEntitys(List<SearchUserEntity> userEntitys) {
		this.userEntitys = userEntitys;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
}
