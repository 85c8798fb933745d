/*
 * Plain holder for one category the user can subscribe to: id, display name, cover image string in
 * face, description and price.
 */
package com.quarizo.microinfo.entity;

/**
 * A category the user can subscribe to. name and face come from the JSON "title" and "coverImage".
 */
public class StrandsShopEntity {

	private int id;
	private String name;
	private String face;
	private String desc;
	/**
	 * A double, so prices such as 0.1 are held only approximately.
	 */
	private double price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
