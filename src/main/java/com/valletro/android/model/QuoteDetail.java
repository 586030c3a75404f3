/*
 * Mutable holder of display and quote attributes, with no parsing of its own. Several accessors
 * are backed by a field of another name: the username pair by title, the password pair by
 * subtitle, the level pair by leftPadding and the quote-level pair by bgColor. Other strings stay
 * null and numbers zero until set, except sortRank.
 */
package com.valletro.android.model;

public class QuoteDetail {

	private String title;
	private String subtitle;
	private boolean visible;
	private boolean enabled;
	private String symbol;
	private String market;
	private String currency;
	private String label;
	private String hint;
	private String iconName;
	private String iconUrl;
	private String colorCode;
	private int textColor;
	private int bgColor;
	private int maxLength;
	private int leftPadding;
	private int topPadding;
	private int rightPadding;
	private int bottomPadding;
	/**
	 * Stays -1 until setSortRank is called.
	 */
	private int sortRank = -1;
	/** Milliseconds between the polls of streaming lists (HK Top 20). */
	private int refreshInterval;

	/**
	 * title and subtitle start empty rather than null, so getUsername and getPassword return "" on
	 * a fresh object. Both flags start false.
	 */
	public QuoteDetail() {
		title = "";
		subtitle = "";
		visible = false;
		enabled = false;
	}

	public String getUsername() {
		return title;
	}

	public void setSortRank(int i) {
		sortRank = i;
	}
	
	public void setUsername(String s) {
		title = s;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public String getPassword() {
		return subtitle;
	}

	public void setLevel(int i) {
		leftPadding = i;
	}
	
	public void setPassword(String s) {
		subtitle = s;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setSymbol(String s) {
		symbol = s;
	}

	public void setTopPadding(int i) {
		topPadding = i;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setMarket(String s) {
		market = s;
	}

	public void setRightPadding(int i) {
		rightPadding = i;		
	}

	public String getMarket() {
		return market;
	}

	public void setCurrency(String s) {
		currency = s;
	}

	public void setBottomPadding(int i) {
		bottomPadding = i;
	}

	public String getCurrency() {
		return currency;
	}

	public void setLabel(String s) {
		label = s;
	}

	public int getSortRank() {
		return sortRank;
	}

	public void setHint(String s) {
		hint = s;
	}

	public int getLevel() {
		return leftPadding;
	}

	public void setIconName(String s) {
		iconName = s;
	}

	public int getTopPadding() {
		return topPadding;
	}

	public void setIconUrl(String s) {
		iconUrl = s;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getHint() {
		return hint;
	}

	public String getIconName() {
		return iconName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getColorCode() {
		return colorCode;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getQuoteLevel() {
		return bgColor;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setTextColor(int i) {
		textColor = i;
	}

	public void setQuoteLevel(int i) {
		bgColor = i;
	}

	public void setMaxLength(int i) {
		maxLength = i;
	}

}
