/*
 * Holds user settings as plain fields behind accessors, plus two id lists that the add methods
 * keep newest-first and within fifty entries. Several accessor names differ from the field they
 * touch, so follow the field rather than the name. Both lists start null and must be supplied
 * through setRecentIds and setPortfolio before either add method is called.
 */
package com.valletro.android.model;

import java.util.ArrayList;

public class AppSettings {

	private boolean showHeader;
	private String sortKey;
	private String sortOrder;
	private String filter;
	private String searchText;
	private boolean compact;
	private int refreshInterval;
	private long lastUpdate;
	private int gridSize;
	private int rowCount;
	private int pageSize;
	private int pageIndex;
	private int columnCount;
	private int colorIndex;
	private int upDownColor;
	private int marginSize;
	private int cornerRadius;
	private int cardWidth, cardHeight;
	private int columnWidth;
	private int rowHeight;
	private int dividerHeight;
	private int headerHeight;
	private int iconSize;
	private int fontSize;
	private int lineSpacing;
	private int maxItems;
	private int cacheSize;
	private int padding;
	private boolean showGrid;
	private boolean autoRefresh;
	private boolean soundEnabled;
	private long timestamp;
	private int futuresMode;
	private ArrayList<Integer> favoriteIds;
	private ArrayList<Integer> recentIds;

	public int getFuturesMode() {
		return futuresMode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Backed by the maxItems field.
	 */
	public int getDisplayMode() {
		return maxItems;
	}

	public void setDisplayMode(int maxItems) {
		this.maxItems = maxItems;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * Reads and writes the fontSize field.
	 */
	public int getUserId() {
		return fontSize;
	}

	public void setUserId(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Reads and writes the autoRefresh field.
	 */
	public boolean isShowBrokerName() {
		return autoRefresh;
	}

	public void setShowBrokerName(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	/**
	 * Backed by the dividerHeight field.
	 */
	public int getSignalType() {
		return dividerHeight;
	}

	public void setSignalType(int dividerHeight) {
		this.dividerHeight = dividerHeight;
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	/**
	 * Backed by the cornerRadius field.
	 */
	public int getBullishSignal() {
		return cornerRadius;
	}

	public void setBullishSignal(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	/**
	 * Backed by cardWidth; getHomeTab below is backed by cardHeight.
	 */
	public int getWebViewScale() {
		return cardWidth;
	}

	public void setWebViewScale(int cardWidth) {
		this.cardWidth = cardWidth;
	}

	public int getHomeTab() {
		return cardHeight;
	}

	public void setHomeTab(int cardHeight) {
		this.cardHeight = cardHeight;
	}

	/**
	 * Returns colorIndex, which PortfolioDetailAdapter uses as the first index of its color
	 * tables.
	 */
	public int getTheme() {
		return colorIndex;
	}

	public void setTheme(int colorIndex) {
		this.colorIndex = colorIndex;
	}

	public int getUpDownColor() {
		return upDownColor;
	}

	public void setUpDownColor(int upDownColor) {
		this.upDownColor = upDownColor;
	}

	/**
	 * Backed by the gridSize field.
	 */
	public int getDataFlashMode() {
		return gridSize;
	}

	public void setDataFlashMode(int gridSize) {
		this.gridSize = gridSize;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Backed by the pageSize field.
	 */
	public int getBearishSignal() {
		return pageSize;
	}

	public void setBearishSignal(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Returns columnCount. PortfolioDetailAdapter stores it as its displayMode.
	 */
	public int getLanguage() {
		return columnCount;
	}

	public void setLanguage(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getMarginSize() {
		return marginSize;
	}

	public void setMarginSize(int marginSize) {
		this.marginSize = marginSize;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Backed by the sortOrder field.
	 */
	public String getLastSymbol() {
		return sortOrder;
	}

	public void setLastSymbol(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Returns the searchText field.
	 */
	public String getDefaultSzSymbol() {
		return searchText;
	}

	public boolean isCompact() {
		return compact;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public ArrayList<Integer> getRecentIds() {
		return recentIds;
	}

	public void setRecentIds(ArrayList<Integer> recentIds) {
		this.recentIds = recentIds;
	}

	/**
	 * Returns the favoriteIds list itself, so any change a caller makes to it changes these
	 * settings.
	 */
	public ArrayList<Integer> getPortfolio() {
		return favoriteIds;
	}

	public void setPortfolio(ArrayList<Integer> favoriteIds) {
		this.favoriteIds = favoriteIds;
	}

	/**
	 * Moves id to the front. The first existing copy is found with indexOf and removed by
	 * position, because remove(int) works on an index, not a value. The list is then trimmed to 50
	 * by dropping the last entry. For example, [5, 7, 9] with id 7 becomes [7, 5, 9]. Always
	 * returns true.
	 */
	public boolean addRecentId(int id) {
		int index = recentIds.indexOf(id);
		if (index != -1)
			recentIds.remove(index);
		recentIds.add(0, id);
		if (recentIds.size() > 50)
			recentIds.remove(recentIds.size() - 1);
		return true;
	}

	/**
	 * Refuses once 50 ids are stored, even when id is already present and would only move.
	 * Otherwise it moves or inserts id at the front, as addRecentId does, but without trimming.
	 */
	public boolean addToPortfolio(int id) {
		if (favoriteIds.size() >= 50)
			return false;
		int index = favoriteIds.indexOf(id);
		if (index != -1)
			favoriteIds.remove(index);
		favoriteIds.add(0, id);
		return true;
	}

}
