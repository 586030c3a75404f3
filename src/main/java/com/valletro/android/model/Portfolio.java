/*
 * Parses a response of up to three '#' sections: a "code;name" header, a quote
 * "price;change;volume;turnover;marketValue", and a '|' list whose first chunk is
 * "category;subtitle". The remaining chunks become PortfolioItem rows when type is 0, or non-empty
 * ItemGroup entries when type is 1; any other type leaves both lists empty. An absent or blank
 * quote section ends parsing early and leaves the quote fields and changeSign null.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Portfolio implements Serializable {

	private String code, name;
	private String price, change, volume, turnover;
	private String category;
	private String subtitle;
	private String marketValue;	
	private String changeSign;
	private List< PortfolioItem > stocks;
	private List< ItemGroup > groups;
	
	public Portfolio() {		
	}
	
	public Portfolio(String response, int type) {

		stocks = new Vector< PortfolioItem >();
		groups = new Vector< ItemGroup >();
		
		CountableCursor cur0 = CursorFactory.create(response, "#");
		CountableCursor cur1 = CursorFactory.create(cur0.next(), ";");
		code = cur1.next();
		name = cur1.next();

		// With only a header, the lists are empty but not null, whereas the no-argument
		// constructor leaves them null.
		if (!cur0.hasMore())
			return;
		
		{
			String data = cur0.next();
			if (data.trim().length() == 0)
				return;			
			
			CountableCursor pc = CursorFactory.create(data, ";");
			price = pc.next();
			change = pc.next();
			volume = pc.next();
			turnover = pc.next();
			marketValue = pc.next();

			if (cur0.hasMore()) {
				data = cur0.next();
				if (data.trim().length() > 0) {
					CountableCursor cur2 = CursorFactory.create(data, "|");
					
					CountableCursor cur3 = CursorFactory.create(cur2.next(), ";");
					category = cur3.next();		
					subtitle = cur3.next();

					switch (type) {
					case 0: {
						while (cur2.hasMore()) {
							stocks.add(new PortfolioItem(cur2.next()));
						}				
						break;
					}
					case 1: {
						while (cur2.hasMore()) {
							ItemGroup g = new ItemGroup(cur2.next());
							// Groups whose count parsed as 0 are skipped.
							if (g.getItemCount() > 0)
								groups.add(g);
						}				
						break;
					}
					}
				}
			}
			
			// changeSign is "+" only when the change, with its commas stripped, parses above zero;
			// zero, negative or unparsable values give "". For example, "1,250.5" becomes 1250.5
			// and gets "+".
			try {
				changeSign = "";
				String cv = change.replaceAll(",", "");
				if (Float.parseFloat(cv) > 0.0f) {
					changeSign = "+";
				}
			}
			catch (Exception e) {				
			}
			 
		}				
	}

	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public String getChange() {
		return change;
	}

	public String getVolume() {
		return volume;
	}

	public String getTurnover() {
		return turnover;
	}
	
	public String getCategory() {
		return category;
	}

	public String getSubtitle() {
		return subtitle;
	}
	
	public List< PortfolioItem > getStocks() {
		return stocks;
	}
	
	public String getMarketValue() {
		return marketValue;
	}

	public String getChangeSign() {
		return changeSign;
	}

	public List< ItemGroup > getGroups() {
		return groups;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
