/*
 * Holds display text together with a list of SinglePageContentEntity parts; it is not
 * Serializable, and both fields start null.
 */
package com.quarizo.microinfo.entity;

import java.util.List;

/**
 * 文本类型信息实体类 
 *
 */
public class TextParsingEntity {
	private String contentStr; // 文本要显示的内容（含话题、链接）
	private List<SinglePageContentEntity> spce;	// 单页面内容 （文本全转链接，图片）

	public String getContentStr() {
		return contentStr;
	}

	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}

	public List<SinglePageContentEntity> getSpce() {
		return spce;
	}

	public void setSpce(List<SinglePageContentEntity> spce) {
		this.spce = spce;
	}

}
