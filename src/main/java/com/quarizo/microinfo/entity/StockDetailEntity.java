package com.quarizo.microinfo.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable holder for one stock's quote and company fields. Every field is a boxed type, so
 * any of them can be null when the source leaves it unset. Callers must check for null before
 * unboxing, or they get a NullPointerException.
 */
public class StockDetailEntity implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible field changes. Change it only
	 * when a change breaks the serialized form.
	 */
	private static final long serialVersionUID = 7642449399409832550L;
	private Integer id;
	private Integer categoryId;
	private String stockCode;
	private String stockName;
	private Double currentPrice;
	private Double yesterdayPrice;
	private Double startPrice;
	private Double maxPrice;
	private Double minPrice;
	private Double trends;
	private Double trendsDesc;
	private Double turnOver;
	private Double turnOverMoney;
	/**
	 * Stored and returned by reference. The Date passed to the setter or handed out by the getter
	 * is this entity's own, so modifying it elsewhere changes the entity.
	 */
	private Date updateTime;
	private String stockPinyin;
	private String stockPinyinFull;

	private Double handover;
	private Double swing;
	private Double quantityrelative;
	private Integer upper;
	private Integer down;
	private Integer zero;
	private String aboutCompany;
	private String operateScope;

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the categoryId
	 */
	public Integer getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryId
	 *            the categoryId to set
	 */
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return the stockCode
	 */
	public String getStockCode() {
		return stockCode;
	}

	/**
	 * @param stockCode
	 *            the stockCode to set
	 */
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	/**
	 * @return the stockName
	 */
	public String getStockName() {
		return stockName;
	}

	/**
	 * @param stockName
	 *            the stockName to set
	 */
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	/**
	 * @return the currentPrice
	 */
	public Double getCurrentPrice() {
		return currentPrice;
	}

	/**
	 * @param currentPrice
	 *            the currentPrice to set
	 */
	public void setCurrentPrice(Double currentPrice) {
		this.currentPrice = currentPrice;
	}

	/**
	 * @return the yesterdayPrice
	 */
	public Double getYesterdayPrice() {
		return yesterdayPrice;
	}

	/**
	 * @param yesterdayPrice
	 *            the yesterdayPrice to set
	 */
	public void setYesterdayPrice(Double yesterdayPrice) {
		this.yesterdayPrice = yesterdayPrice;
	}

	/**
	 * @return the startPrice
	 */
	public Double getStartPrice() {
		return startPrice;
	}

	/**
	 * @param startPrice
	 *            the startPrice to set
	 */
	public void setStartPrice(Double startPrice) {
		this.startPrice = startPrice;
	}

	/**
	 * @return the maxPrice
	 */
	public Double getMaxPrice() {
		return maxPrice;
	}

	/**
	 * @param maxPrice
	 *            the maxPrice to set
	 */
	public void setMaxPrice(Double maxPrice) {
		this.maxPrice = maxPrice;
	}

	/**
	 * @return the minPrice
	 */
	public Double getMinPrice() {
		return minPrice;
	}

	/**
	 * @param minPrice
	 *            the minPrice to set
	 */
	public void setMinPrice(Double minPrice) {
		this.minPrice = minPrice;
	}

	/**
	 * @return the trends
	 */
	public Double getTrends() {
		return trends;
	}

	/**
	 * @param trends
	 *            the trends to set
	 */
	public void setTrends(Double trends) {
		this.trends = trends;
	}

	/**
	 * @return the trendsDesc
	 */
	public Double getTrendsDesc() {
		return trendsDesc;
	}

	/**
	 * @param trendsDesc
	 *            the trendsDesc to set
	 */
	public void setTrendsDesc(Double trendsDesc) {
		this.trendsDesc = trendsDesc;
	}

	/**
	 * @return the turnOver
	 */
	public Double getTurnOver() {
		return turnOver;
	}

	/**
	 * @param turnOver
	 *            the turnOver to set
	 */
	public void setTurnOver(Double turnOver) {
		this.turnOver = turnOver;
	}

	/**
	 * @return the turnOverMoney
	 */
	public Double getTurnOverMoney() {
		return turnOverMoney;
	}

	/**
	 * @param turnOverMoney
	 *            the turnOverMoney to set
	 */
	public void setTurnOverMoney(Double turnOverMoney) {
		this.turnOverMoney = turnOverMoney;
	}

	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the stockPinyin
	 */
	public String getStockPinyin() {
		return stockPinyin;
	}

	/**
	 * @param stockPinyin
	 *            the stockPinyin to set
	 */
	public void setStockPinyin(String stockPinyin) {
		this.stockPinyin = stockPinyin;
	}

	/**
	 * @return the stockPinyinFull
	 */
	public String getStockPinyinFull() {
		return stockPinyinFull;
	}

	/**
	 * @param stockPinyinFull
	 *            the stockPinyinFull to set
	 */
	public void setStockPinyinFull(String stockPinyinFull) {
		this.stockPinyinFull = stockPinyinFull;
	}

	/**
	 * @return the handover
	 */
	public Double getHandover() {
		return handover;
	}

	/**
	 * @param handover
	 *            the handover to set
	 */
	public void setHandover(Double handover) {
		this.handover = handover;
	}

	/**
	 * @return the swing
	 */
	public Double getSwing() {
		return swing;
	}

	/**
	 * @param swing
	 *            the swing to set
	 */
	public void setSwing(Double swing) {
		this.swing = swing;
	}

	public Double getQuantityrelative() {
		return quantityrelative;
	}

	public void setQuantityrelative(Double quantityrelative) {
		this.quantityrelative = quantityrelative;
	}

	public Integer getUpper() {
		return upper;
	}

	public void setUpper(Integer upper) {
		this.upper = upper;
	}

	public Integer getDown() {
		return down;
	}

	public void setDown(Integer down) {
		this.down = down;
	}

	public Integer getZero() {
		return zero;
	}

	public void setZero(Integer zero) {
		this.zero = zero;
	}

	/**
	 * @return the aboutCompany
	 */
	public String getAboutCompany() {
		return aboutCompany;
	}

	/**
	 * @param aboutCompany
	 *            the aboutCompany to set
	 */
	public void setAboutCompany(String aboutCompany) {
		this.aboutCompany = aboutCompany;
	}

	/**
	 * @return the operateScope
	 */
	public String getOperateScope() {
		return operateScope;
	}

	/**
	 * @param operateScope
	 *            the operateScope to set
	 */
	public void setOperateScope(String operateScope) {
		this.operateScope = operateScope;
	}

}
