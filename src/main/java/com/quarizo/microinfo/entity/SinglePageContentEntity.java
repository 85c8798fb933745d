/*
 * Plain holder for one linked part of a post text: its character range, a kind code, the text, and
 * stock code and stock name strings.
 */
package com.quarizo.microinfo.entity;

/**
 * One linked part of a post text: a topic, a mention, a stock or a link, found between start and end.
 */
public class SinglePageContentEntity {

	/**
	 * IntentSpan passes start and end to setSpan, which covers characters start up to end minus 1.
	 * For example, in "see #news# now" the topic runs from 4 to 10.
	 */
	private int start;
	private int end;
	/**
	 * The kind of link; the values are those the callers switch on.
	 */
	private int contentLogo;
	private String contentText;
	private String stockCode;
	private String stockName;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getContentLogo() {
		return contentLogo;
	}

	public void setContentLogo(int contentLogo) {
		this.contentLogo = contentLogo;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

}
