/*
 * Keeps twelve String[][] tables and thirty-two scalar settings in one object. The tables start as
 * outer arrays with null rows, and every other field starts at Java's default until a setter
 * replaces it. Getters hand out the stored array references, so a caller that writes into a
 * returned table changes what later callers of that getter see. Several getters read fields whose
 * names differ from theirs, noted where they appear.
 */
package com.valletro.android.model;

/**
 * Holds many table arrays and layout, paging and refresh settings that are stored and returned as
 * set, with no checks between them.
 * The chart screens keep their settings here under these names: getRowCount() and
 * getColumnCount() return the US sub-chart 1 and 2 parameter tables, getRowCount2() and
 * getColumnCount2() the HK and US sub-chart 2 types.
 */
public class GridData
{
	/**
	 * fontSize, marginLeft and marginTop are the only scalars declared above the constructor; the
	 * rest are at the end of the class.
	 */
	private int fontSize;
	private int marginLeft;
	private int marginTop;
	/**
	 * Each table is a jagged array of rows whose inner lengths come from whatever callers store.
	 */
	private String[][] sectorTable;
	private String[][] indexTable;
	private String[][] gainerTable;
	private String[][] bidTable;
	private String[][] askTable;
	private String[][] dealTable;
	private String[][] tradeTable;
	private String[][] rankTable;
	private String[][] ratioTable;
	private String[][] holdingTable;
	private String[][] summaryTable;
	private String[][] detailTable;

	public GridData()
	{
		// Only the outer length is fixed here: 6 rows for the sector, index and gainer tables and
		// 14 for the other nine. Each row is null until a caller assigns a String[] into it, so
		// readers must check rows for null.
		sectorTable = new String[6][];
		indexTable = new String[6][];
		gainerTable = new String[6][];
		bidTable = new String[14][];
		askTable = new String[14][];
		dealTable = new String[14][];
		tradeTable = new String[14][];
		rankTable = new String[14][];
		ratioTable = new String[14][];
		holdingTable = new String[14][];
		summaryTable = new String[14][];
		detailTable = new String[14][];
	}

	/**
	 * Returns askTable, either the array stored by setAskTable or the 14-row array from the
	 * constructor.
	 */
	public String[][] getRowCount()
	{
		return askTable;
	}

	/**
	 * Returns rankTable, either the array stored by setRankTable or the 14-row default.
	 */
	public String[][] getColumnCount()
	{
		return rankTable;
	}

	public String[][] getSummaryTable()
	{
		return summaryTable;
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public int getMarginTop()
	{
		return marginTop;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getTotalPages()
	{
		return totalPages;
	}

	public int getSelectedRow()
	{
		return selectedRow;
	}

	public int getMinRows()
	{
		return minRows;
	}

	public String getFootnote()
	{
		return footnote;
	}

	public int getCellWidth()
	{
		return cellWidth;
	}

	public int getVisibleRows()
	{
		return visibleRows;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String[][] getGainerTable()
	{
		return gainerTable;
	}

	public String[][] getDealTable()
	{
		return dealTable;
	}

	public String[][] getRatioTable()
	{
		return ratioTable;
	}

	public String[][] getDetailTable()
	{
		return detailTable;
	}

	public String getCaption()
	{
		return caption;
	}

	public int getSortField()
	{
		return sortField;
	}

	public void setSortField(int sortField)
	{
		this.sortField = sortField;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * autoRefresh stays false until this is called.
	 */
	public void setAutoRefresh(boolean autoRefresh)
	{
		this.autoRefresh = autoRefresh;
	}

	/**
	 * Replaces the array reference rather than copying rows into the existing array. The new
	 * array's length need not be 6, and the caller keeps sharing it with this object.
	 */
	public void setSectorTable(String[][] sectorTable)
	{
		this.sectorTable = sectorTable;
	}

	/**
	 * Starts at 0 until setTimeout is called; this class attaches no unit to the number.
	 */
	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setBidTable(String[][] bidTable)
	{
		this.bidTable = bidTable;
	}

	public int getColorIndex()
	{
		return colorIndex;
	}

	public void setColorIndex(int colorIndex)
	{
		this.colorIndex = colorIndex;
	}

	public void setFootnote(String footnote)
	{
		this.footnote = footnote;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setTradeTable(String[][] tradeTable)
	{
		this.tradeTable = tradeTable;
	}

	/**
	 * Returns the rowCount int written by setRowCount, whereas getRowCount returns the ask table.
	 */
	public int getRowCount2()
	{
		return rowCount;
	}

	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public void setHoldingTable(String[][] holdingTable)
	{
		this.holdingTable = holdingTable;
	}

	public int getEndIndex()
	{
		return endIndex;
	}

	public void setEndIndex(int endIndex)
	{
		this.endIndex = endIndex;
	}

	public void setIndexTable(String[][] indexTable)
	{
		this.indexTable = indexTable;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * The replacement array is what getRowCount returns afterwards.
	 */
	public void setAskTable(String[][] askTable)
	{
		this.askTable = askTable;
	}

	public int getSelectedColumn()
	{
		return selectedColumn;
	}

	public void setSelectedColumn(int selectedColumn)
	{
		this.selectedColumn = selectedColumn;
	}

	/**
	 * The replacement array is what getColumnCount returns afterwards.
	 */
	public void setRankTable(String[][] rankTable)
	{
		this.rankTable = rankTable;
	}

	public String getTitle()
	{
		return title;
	}

	public void setHeaderHeight(int headerHeight)
	{
		this.headerHeight = headerHeight;
	}

	public void setSummaryTable(String[][] summaryTable)
	{
		this.summaryTable = summaryTable;
	}

	public int getHeaderHeight()
	{
		return headerHeight;
	}

	public void setChartType(int chartType)
	{
		this.chartType = chartType;
	}

	public void setGainerTable(String[][] gainerTable)
	{
		this.gainerTable = gainerTable;
	}

	public int getChartType()
	{
		return chartType;
	}

	/**
	 * Any int, negatives included, is stored as passed.
	 */
	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public void setDealTable(String[][] dealTable)
	{
		this.dealTable = dealTable;
	}

	public void setMarginLeft(int marginLeft)
	{
		this.marginLeft = marginLeft;
	}

	public void setRatioTable(String[][] ratioTable)
	{
		this.ratioTable = ratioTable;
	}

	public boolean isAutoRefresh()
	{
		return autoRefresh;
	}

	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
	}

	public void setDetailTable(String[][] detailTable)
	{
		this.detailTable = detailTable;
	}

	public String[][] getSectorTable()
	{
		return sectorTable;
	}

	/**
	 * Stored as passed; for example, setPageIndex(5) while totalPages is 3 keeps 5.
	 */
	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	public String[][] getBidTable()
	{
		return bidTable;
	}

	public void setRefreshInterval(int refreshInterval)
	{
		this.refreshInterval = refreshInterval;
	}

	public String[][] getTradeTable()
	{
		return tradeTable;
	}

	public void setMaxRows(int maxRows)
	{
		this.maxRows = maxRows;
	}

	public String[][] getHoldingTable()
	{
		return holdingTable;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setFooterHeight(int footerHeight)
	{
		this.footerHeight = footerHeight;
	}

	public int getMarginLeft()
	{
		return marginLeft;
	}

	public void setScrollOffset(int scrollOffset)
	{
		this.scrollOffset = scrollOffset;
	}

	/**
	 * Returns the columnCount int written by setColumnCount, whereas getColumnCount returns the
	 * rank table.
	 */
	public int getColumnCount2()
	{
		return columnCount;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setMarginTop(int marginTop)
	{
		this.marginTop = marginTop;
	}

	public int getRefreshInterval()
	{
		return refreshInterval;
	}

	public void setStartIndex(int startIndex)
	{
		this.startIndex = startIndex;
	}

	public int getMaxRows()
	{
		return maxRows;
	}

	public void setTotalPages(int totalPages)
	{
		this.totalPages = totalPages;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSelectedRow(int selectedRow)
	{
		this.selectedRow = selectedRow;
	}

	public int getFooterHeight()
	{
		return footerHeight;
	}

	public void setMinRows(int minRows)
	{
		this.minRows = minRows;
	}

	public int getScrollOffset()
	{
		return scrollOffset;
	}

	public void setCellWidth(int cellWidth)
	{
		this.cellWidth = cellWidth;
	}

	public void setVisibleRows(int visibleRows)
	{
		this.visibleRows = visibleRows;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public String[][] getIndexTable()
	{
		return indexTable;
	}

	/**
	 * These fields are declared after the methods that use them, which Java allows for instance
	 * fields. Ints start at 0, Strings at null and booleans at false until set.
	 */
	private int pageIndex;
	private int totalPages;
	private int startIndex;
	private int endIndex;
	private int sortOrder;
	private int minRows;
	private int columnCount;
	private int rowCount;
	private int selectedRow;
	private int selectedColumn;
	private int refreshInterval;
	private int scrollOffset;
	private int headerHeight;
	private int footerHeight;
	private int cellWidth;
	private int chartType;
	private int visibleRows;
	private String title;
	private String subtitle;
	private String footnote;
	private String caption;
	private boolean autoRefresh;
	private int timeout;
	private int retryCount;
	private int maxRows;
	private boolean enabled;
	private boolean visible;
	private int sortField;
	private int colorIndex;
}
