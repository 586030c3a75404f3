/*
 * Holds one instrument's quote as mostly text fields, filled by a constructor that splits a
 * delimited reply and picks its field layout by an integer code. Codes 3, 4 and 10 and the other
 * numbered codes each have a fixed field order. Any other code, including the default 0, reads the
 * market type from field 1 and chooses an S, C or W layout. After construction, parseSnapshot,
 * parseOption, parseDetails, parseRows and parseTradeInfo overlay parts of the same object, and
 * some of them read fields an earlier step must already have set: parseSnapshot uses settleDate,
 * turnoverRatio, eps and bestAskVolume, and parseOption uses marketType and conversionRatio. In
 * several layouts bestAskVolume is the base price from which priceChange, changeAmount and
 * changeRate are derived, and changeSign is "+" only for a positive change.
 */
package com.valletro.android.model;

import android.text.TextUtils;

import com.valletro.android.CommonUtils;
import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class StockQuote2 implements Serializable {

	/**
	 * Shared "yyyy-MM-dd HH:mm:ss" parser used by getVcmIndex for the row start and end dates. It
	 * sets no time zone, so it parses in the device default zone.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Layout code given to the two-argument constructor; 0 through the one-string constructor, and
	 * left at 0 by the other constructors.
	 */
	private int quoteType;
	private String symbol;
	private String instrumentName;
	private String lastPrice;
	private String lotVolume;
	private String tradeQty;
	private String changeAmount;
	private String changeRate;
	private String changeSign;
	private float priceChange;
	private float percentValue;
	private String lotSize;
	private String lotType;
	private String bestBid;
	private String bestAsk;
	private String bestBidVolume;
	private String bestAskVolume;
	private String highLimit;
	private String lowLimit;
	private String eps;
	private String marketValue;
	private String priceRatio;
	private String priceMovement;
	private String dividend;
	private String yield;
	private String turnoverRatio;
	private String tradeSession;
	private String sequence;
	private boolean isSpecial;
	private String tradingDateText;
	private String tradable;
	/**
	 * The three flags start as "X" and are reset to "X" when a layout-4 reply ends before them;
	 * the getCasFlag, getVcmFlag and getPosFlag getters also turn "" into "X".
	 */
	private String statusA = "X";
	private String statusB = "X";
	private String statusC = "X";
	private String category = "";
	/**
	 * detail1 to detail5 are read back by the getCas* getters in this order; they are filled by
	 * parseDetails or by an extended default-layout reply, which also sets hasExtra.
	 */
	private String detail1 = "";
	private String detail2 = "";
	private String detail3 = "";
	private String detail4 = "";
	private String detail5 = "";
	/**
	 * Six parallel arrays with one slot per row entry, always rebuilt together (default-layout
	 * constructor or parseRows); rowValid[i] is false only when all five text fields of entry i
	 * are empty.
	 */
	private boolean[] rowValid;
	private String[] rowCodes;
    private String[] rowNames;
    private String[] rowTypes;
    private String[] rowStartDates;
    private String[] rowEndDates;
	/**
	 * Seven trade fields read back by the getPos* getters in this order; filled by parseTradeInfo
	 * or by the tail of an extended default-layout reply.
	 */
	private String tradeDate = "";
	private String tradeTime = "";
	private String tradeShares = "";
	private String tradeHigh = "";
	private String tradeLow = "";
	private String tradeClose = "";
	private String tradeNote = "";
	private String averagePrice;
	private String issuer;
	private String strikePrice;
	private String exercisePrice;
	private String issuerCode;
	private String classCode;
	private String conversionRatio;
	private String exerciseRatio;
	private String expiry;
	private String moneynessText;
	private String referencePrice;
	private String referenceRate;
	private String strikeCode;
	private String extraE;
	private String extraF;
	private String extraG;
	private String extraA;
	private String extraB;
	private String extraC;
	private String extraD;
	private String marketType;
	private String sector;
	/**
	 * True when at least one of detail1 to detail5 is non-empty after a layout parse, or when
	 * parseDetails got a non-blank reply; isCasEligible requires it.
	 */
	private boolean hasExtra =  false;
	private String updateMethod;    
	private String typeCode;      
	private String code;          
	private String nameEn;        
	private int detailCount = 0;
	private String prevClose;    
	private String premium;  
	private String settleDate;    
	private boolean hasTradeData = false;
	
	private String stockName;
	private String lastPriceText;
	private String changeText;
	private String changePercentText;
	private String openPrice;
	private String highPrice;
	private String lowPrice;
	private String turnover;
	private String volume;
	private String bidPriceText;
	private String askPriceText;
	private String bidVolume;
	private String askVolume;
	private String tradeStatus;                           
	private String sellVolume;
	/**
	 * Numeric form of the reply time for codes 1, 2 and 11; otherwise only set through
	 * setTimestamp.
	 */
	private long timestamp;
	private int index;
	/**
	 * Returned by getQuoteMeter and set by setQuoteMeter; nothing else in the class reads it.
	 */
	private int count;
	private String[] tradingHours;                    
	private String[] auctionTimes;                    
	private String[] preAuctionTimes;                 
	private String[] postAuctionTimes;                
	
	private String settlement;                            
	
	/**
	 * Reported by isFullRefresh; every constructor sets it to true, and only setFullRefresh clears
	 * it.
	 */
	private boolean isActive = false;                     
	private boolean isLoaded = false;                     
	/**
	 * Reported by isAlertChanged; set when status, detail, row or trade data has been parsed, and
	 * cleared when parseDetails or parseRows fails.
	 */
	private boolean isValid = false;                     
	private boolean isOptionValid = false;                
	private boolean hasDetails = false;                   
	private boolean tradeInfoLoaded = false;
	
	/**
	 * Builds an empty quote whose text fields read "N/A" or "0" and whose numeric change fields
	 * are zero.
	 */
	public StockQuote2() {
		instrumentName = "N/A";                            
		lotVolume = "0";
		tradeQty = "0";
		changeAmount = "N/A";
		changeRate = "N/A";
		changeSign = "";
		priceChange = 0;
		percentValue = 0;
		
		this.isActive = true;
	}
	
	/**
	 * Delegates with code 0, which takes the default branch and selects the S, C or W layout from
	 * field 1 of the reply.
	 */
	public StockQuote2(String streamString) {
		this(streamString, 0);
	}

	/**
	 * Parses one quote reply. The code selects the layout and streamString must not be null. Codes
	 * 3, 4 and 10 return early and never reach the shared changeSign assignment at the end, so for
	 * codes 4 and 10 changeSign keeps its field default of null.
	 */
	public StockQuote2(String streamString, int code) {
		String sign = "";
		this.isActive = true;
		this.quoteType = code;

		// A trimmed reply of exactly "1", "A" or "B" carries no quote: symbol becomes "-1" and
		// every other field keeps its default.
		if (!streamString.trim().equals("1") && !streamString.trim().equals("A") && !streamString.trim().equals("B")) {
			// Codes 1, 2 and 11 share one layout: fields 0 to 5 are required and fields 6 to 9 are
			// optional.
			if (code == 1 || code == 2 || code == 11) {
				// Copying every field into an array sized by count() allows indexed access and
				// lets the optional tail fail with an index error.
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				String[] array = new String[cursor.count()]; 
				int length = 0;
				while (cursor.hasMore()) { 
					array[length++] = cursor.next();
				}

				symbol = array[0];
				instrumentName = array[1];
				lastPrice = array[2];
				changeAmount = array[3];
				changeRate = array[4];
				tradeSession = array[5];
				// The reply's time as a number ("14:23:05" gives 142305): a later reply of the day is greater.
				timestamp = Long.parseLong("0" + tradeSession.replaceAll("[^0-9]", ""));
				// If any of fields 6 to 9 is missing, all four fall back to "0", including ones
				// already read. With eight fields, lotVolume and tradeQty are read and then reset
				// when field 8 is out of range.
				try {
					lotVolume = array[6];
					tradeQty = array[7];
					lowLimit = array[8];
					highLimit = array[9];
				} catch (Exception e) {
					lotVolume = "0";
					tradeQty = "0";
					lowLimit = "0";
					highLimit = "0";
				}

				// An unparsable change text such as "N/A" counts as zero change.
				try {
					priceChange = Float.parseFloat(changeAmount);
				} catch (Exception e) {
					priceChange = 0;
				}
				
				// Only a positive change gets "+"; a negative, zero or unparsable change gives an
				// empty sign.
				if (priceChange < 0) {
					sign = "";
				} else if (priceChange > 0) {
					sign = "+";
				} else { 
					sign = "";
				}
			} else if (code == 3) {  
				// Code 3 reads eight fields in order. It sets changeSign itself and returns, and
				// lotSize doubles as the percentage text that feeds percentValue.
				CountableCursor cursor = CursorFactory.create(streamString, ";");

				symbol = cursor.next();
				instrumentName = cursor.next();
				priceMovement = cursor.next();
				lastPrice = cursor.next();
				priceRatio = cursor.next();
				changeRate = cursor.next();
				lotSize = cursor.next();
				changeAmount = cursor.next();
				
				try {
					priceChange = Float.parseFloat(changeAmount);
				} catch (Exception e) {
					priceChange = 0;
				}
				if (priceChange < 0) {
					sign = "";
				} else if (priceChange > 0) {
					sign = "+";
				} else { 
					sign =  "";
				}
				changeSign = sign;
				
				// Strips "%" before parsing, so "1.25%" gives 1.25; anything unparsable gives 0.
				try {
					percentValue = Float.parseFloat(lotSize.replaceAll("%", ""));
				} catch (Exception e) {
					percentValue = 0;
				}
				return;
			} else if (code == 4) {
				// Code 4 reads fundamental fields. A zero base in the second field becomes "N/A",
				// and several numbers are reformatted to two or three decimals through
				// CommonUtils.formatStringNumber.
				CountableCursor cursor = CursorFactory.create(streamString, ";");

				instrumentName = cursor.next();		   
				bestAskVolume = cursor.next();		   
				// A base that does not parse is kept as received; only a value equal to zero is
				// replaced.
				try {
					if (Float.parseFloat(bestAskVolume) == (float)0) {
						bestAskVolume = "N/A";				 
					}
				} catch (Exception ex) {
				}
				issuer = cursor.next();	   
				dividend = CommonUtils.formatStringNumber(cursor.next(), "0.00");				 
				yield = CommonUtils.formatStringNumber(cursor.next(), "0.00");
				lotType = cursor.next();
				prevClose = cursor.next();				      
				turnoverRatio = CommonUtils.formatStringNumber(cursor.next(), "0.000");        
				eps = cursor.next();					    
				settleDate = cursor.next();	  
				strikeCode = CommonUtils.formatStringNumber(cursor.next(), "0.000");				     
				strikePrice = cursor.next(); 				
				exercisePrice = cursor.next();				 
				try {
					issuerCode = cursor.next(); 
					classCode = cursor.next(); 
					// classCode 21, 22 or 23 maps to "W", 24 to "C", and anything else to "S". If
					// the reply ends anywhere in this optional tail, every tail field takes the
					// defaults in the catch, with marketType "S".
					marketType = classCode.equals("21") || classCode.equals("22") || classCode.equals("23") ? "W" : classCode.equals("24") ? "C" : "S"; 	
					conversionRatio = CommonUtils.formatStringNumber(cursor.next(), "0.000");								 
					exerciseRatio = cursor.next();				 
					expiry = cursor.next().trim(); 				
				} catch (Exception ex) {
					issuerCode = "";
					classCode = "0";
					marketType = "S";
					conversionRatio = "0";			  
					exerciseRatio = "";
					expiry = "";
				}
				// eps and turnoverRatio are parsed here without a fallback, so this layout needs
				// both to be numeric.
				float epsValue = Float.parseFloat(eps);
				float turnoverRatioValue = Float.parseFloat(turnoverRatio);
				// Premium is turnoverRatio / eps * 100 with two decimals; for example 1.500 and 30
				// give 5 and "5.00%". A zero eps gives "N/A".
				premium = epsValue == 0 ? "N/A" : CommonUtils.formatWithPattern(turnoverRatioValue / epsValue * 100, "0.00") + "%";
				// The == test matches because marketType was just assigned from one of the
				// literals above; only W and C instruments get a days-to-expiry figure.
				if (marketType == "W" || marketType == "C") {
					if (expiry.equals("")) {
						expiry = "N/A";
						tradingDateText = "N/A";
					} else {
						// When CommonUtils.parseDmyDate returns null, tradingDateText is left
						// unset.
						Calendar date = CommonUtils.parseDmyDate(expiry);
						if (date != null) {
							// "Etc/GMT-8" is the fixed UTC+8 zone (the Etc sign is inverted), so
							// the day count is taken against the current time at UTC+8.
							Calendar gmt8 = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8"));
							tradingDateText = "" + CommonUtils.daysBetween(date, gmt8);
						}
					}
				}
				moneynessText = "";
				// Fourteen fields are skipped, then the three flags and category are read. If the
				// reply ends anywhere in this part, all three flags go back to "X" and category to
				// "".
				try {
					// skip the fields before the status flags
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();
					cursor.next();				   
					statusA = cursor.next();				    
					statusB = cursor.next();			   
					statusC = cursor.next();		   
					// isValid is set once the three flags are read. If only category is missing,
					// isValid stays true even though the catch resets the flags to "X".
					isValid = true;
					category = cursor.next();
				} catch (Exception e1) {
					statusA = "X";		  
					statusB = "X";		   
					statusC = "X";		   
					category = "";
				}
				return;
			} else if (code == 5) {
				// Code 5 is the code-1 layout with the session moved to field 7 and the volumes to
				// fields 5 and 6; it has no limit fields.
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				String[] array = new String[cursor.count()];
				int length = 0;
				while (cursor.hasMore()) { 
					array[length++] = cursor.next();
				}
				symbol = array[0];
				instrumentName = array[1];
				lastPrice = array[2];
				changeAmount = array[3];
				changeRate = array[4];
				// Field 7 is read before the try block, so a reply with fewer than eight fields
				// throws out of the constructor.
				tradeSession = array[7];
				try {
					lotVolume = array[5];
					tradeQty = array[6];
				} catch (Exception e) {
					lotVolume = "0";
					tradeQty = "0";
				}

				try {
					priceChange = Float.parseFloat(changeAmount);
				} catch (Exception e) {
					priceChange = 0;
				}
				
				if (priceChange < 0) {
					sign = "";
				} else if (priceChange > 0) {
					sign = "+";
				} else { 
					sign =  "";
				}
			} else if (code == 6) {
				// Code 6 takes the base price from the third field and derives change and change
				// rate from the last price instead of reading them from the reply.
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				symbol = cursor.next();
				instrumentName = cursor.next();
				bestAskVolume = cursor.next();
				
				// A zero base becomes "N/A". The later subtraction then fails to parse it, which
				// leaves priceChange at 0 and both change texts empty.
				try {
					if (Float.parseFloat(bestAskVolume) == (float)0) {
						bestAskVolume = "N/A";
					}
				} catch (Exception ex) {
				}
				lastPrice = CommonUtils.formatStringNumber(cursor.next(), "0.000");
				lotVolume = cursor.next();
				tradeQty = cursor.next();
				lowLimit = CommonUtils.formatStringNumber(cursor.next(), "0.000");
				highLimit = CommonUtils.formatStringNumber(cursor.next(), "0.000");

				// Change is last minus base; for example, last 10.500 and base 10.000 give 0.5.
				try {
					priceChange = Float.parseFloat(lastPrice) - Float.parseFloat(bestAskVolume);
				} catch (Exception e) {
					priceChange = 0;
				}
				
				if (priceChange < 0) {
					sign = "";
				} else if (priceChange > 0) {
					sign = "+";
				} else { 
					sign = "";
				}
				
				// Change rate is change / base * 100 with three decimals; for the example above,
				// 0.5 / 10 * 100 gives "5.000" and changeAmount is "0.500".
				if (!bestAskVolume.equals("N/A")) {
					changeAmount = CommonUtils.formatWithPattern(priceChange, "0.000");
					changeRate = CommonUtils.formatWithPattern(priceChange/ Float.parseFloat(bestAskVolume) * 100, "0.000");
				} else {
					changeAmount = "";
					changeRate = "";
				}
				
			} else if (code == 7) {
				// Code 7 is the code-6 layout without the instrument name field, so the base is
				// the second field.
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				symbol = cursor.next();
				bestAskVolume = cursor.next();
				
				try {
					if (Float.parseFloat(bestAskVolume) == (float)0) {
						bestAskVolume = "N/A";
					}
				} catch (Exception ex) {
				}
				lastPrice = CommonUtils.formatStringNumber(cursor.next(), "0.000");
				lotVolume = cursor.next();
				tradeQty = cursor.next();
				lowLimit = CommonUtils.formatStringNumber(cursor.next(), "0.000");
				highLimit = CommonUtils.formatStringNumber(cursor.next(), "0.000");

				try {
					priceChange = Float.parseFloat(lastPrice) - Float.parseFloat(bestAskVolume);
				} catch (Exception e) {
					priceChange = 0;
				}
				
				if (priceChange < 0) {
					sign = "";
				} else if (priceChange > 0) {
					sign = "+";
				} else { 
					sign = "";
				}
				
				if (!bestAskVolume.equals("N/A")) {
					changeAmount = CommonUtils.formatWithPattern(priceChange, "0.000");
					changeRate = CommonUtils.formatWithPattern(priceChange/ Float.parseFloat(bestAskVolume) * 100, "0.000");
				} else {
					changeAmount = "";
					changeRate = "";
				}
				
			} else if (code == 8) {
				// Code 8 reads name, price, change and the two volumes in order. The last four
				// fields are optional, and when they cannot be read the ones not yet read keep
				// their earlier values.
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				symbol = cursor.next();
				instrumentName = cursor.next();
				lastPrice = cursor.next();
				
				changeAmount = cursor.next();
				changeRate = cursor.next();
				
				lotVolume = cursor.next();
				tradeQty = cursor.next();
				try {
					highLimit = cursor.next();
					lowLimit = cursor.next();
					bestBid = cursor.next();
					bestAsk = cursor.next();
				} catch (Exception ex) {
				}

				try {
					priceChange = Float.parseFloat(changeAmount);
				} catch (Exception e) {
					priceChange = 0;
				}

				if (priceChange < 0) {
					sign = "";
				} else if (priceChange > 0) {
					sign = "+";
				} else { 
					sign =  "";
				}
			} else if (code == 9) {
				// Code 9 splits on '#' into sections: a skipped lead, symbol, market type, a ';'
				// name section, a ';' data section, then low and high limits as two more '#'
				// sections.
				CountableCursor cursor = CursorFactory.create(streamString.toString(), "#");	
				// The first '#' section is read only to move past it.
				cursor.next();				
				symbol = cursor.next();		
				marketType = cursor.next();		  
				// The name section's fields depend on the market type: S adds only lotType, W adds
				// strike, expiry, exercise ratio and lotType, and C also adds conversionRatio
				// before lotType. Any other type reads only the name.
				CountableCursor nameCursor = CursorFactory.create(cursor.next(), ";");	 
				instrumentName = nameCursor.next();		
				if (marketType.equals("S"))
					lotType = nameCursor.next();		    
				else if (marketType.equals("W")) { 
					strikeCode = nameCursor.next();		   
					expiry = nameCursor.next();			 
					exerciseRatio = nameCursor.next();	  
					lotType = nameCursor.next();		   
				} else if (marketType.equals("C")) { 
					strikeCode = nameCursor.next();		   
					expiry = nameCursor.next();			 
					exerciseRatio = nameCursor.next();	  
					conversionRatio = nameCursor.next();	  
					lotType = nameCursor.next();		    
				}
				CountableCursor dataCursor = CursorFactory.create(cursor.next(), ";");
				tradeSession = dataCursor.next();
				// Drops everything from the last colon, so "14:23:05" becomes "14:23". With no
				// colon, substring(0, -1) throws and the time is kept unchanged.
				try {
					tradeSession = tradeSession.substring(0, tradeSession.lastIndexOf(":")); 
				} catch (Exception e) {
				}
				bestBid = dataCursor.next(); 			
				bestAsk = dataCursor.next(); 			
				bestBidVolume = dataCursor.next(); 	
				bestAskVolume = dataCursor.next(); 	
				lastPrice = CommonUtils.formatStringNumber(dataCursor.next(),"0.000"); 
				// Low and high come from the outer '#' cursor, after the data section, not from
				// the data section itself.
				lowLimit = CommonUtils.formatStringNumber(cursor.next(),"0.000");
				highLimit = CommonUtils.formatStringNumber(cursor.next(),"0.000");
				try {
					// As in codes 6 and 7, change is last price minus base, and an unparsable
					// value gives zero.
					priceChange = Float.parseFloat(lastPrice) - Float.parseFloat(bestAskVolume);
				} catch (Exception e) {
					priceChange = 0;					
				}
				if (priceChange < 0) {
					sign = "" ;
				} else if (priceChange > 0) {
					sign = "+";
				} else {
					sign = "";
				}
				changeAmount = CommonUtils.formatWithPattern(priceChange, "0.000");
				// A zero base turns both change texts into "--" and clears the change and sign,
				// which avoids dividing by zero for the rate.
				if (Float.parseFloat(bestAskVolume) == (float)0) {
					changeAmount = "--";
					priceChange = 0;
					sign = "";
					changeRate = "--";					
				} else {
					changeRate = CommonUtils.formatWithPattern(priceChange/ Float.parseFloat(bestAskVolume) * 100, "0.000");
				}
			} else if (code == 10) { 
				// Code 10 puts the name before the symbol, skips the sixth field, takes the
				// seventh as the session and returns without setting any change fields.
				CountableCursor cursor = CursorFactory.create(streamString.toString(), ";");
				instrumentName = cursor.next();                
				symbol = cursor.next();                        
				lastPrice = CommonUtils.formatStringNumber(cursor.next(),"0.000");                        
				bestBid = CommonUtils.formatStringNumber(cursor.next(),"0.000");                      
				bestAsk = CommonUtils.formatStringNumber(cursor.next(),"0.000");                      
				cursor.next();                                   
				tradeSession = cursor.next();                                  
				return;
			} else { 
				// Default layout: field 1 names the market type ("S", "C" or "W") and selects the
				// field map. Any other type sets no field from this reply.
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				String[] array = new String[cursor.count()]; 
				int length = 0;
				while (cursor.hasMore()) { 
					array[length++] = cursor.next();
				}
				
				// An S reply has 24 fixed fields; field 23 equal to "Y" after trimming sets
				// isSpecial, which isSuspended reports.
				if ("S".equals(array[1])) {  
					symbol = array[0];
					marketType =  array[1];     	// 2 	
					instrumentName = array[2];     // 3 	
					lastPrice  = array[3];    		// 4 	
					highLimit = array[4];        	// 5 	
					lowLimit = array[5];        	// 6 	
					bestBidVolume = array[6];      	// 7 	
					bestAskVolume = array[7];    	// 8 	
					changeAmount = array[8];    	// 9 	
					changeRate = array[9];      	         // 10	
					bestBid  = array[10];      // 11	
					bestAsk = array[11];       // 12	
					lotVolume = array[12];     	// 13	
					tradeQty = array[13];     	     // 14	
					eps = array[14];        		// 15	
					marketValue = array[15];     // 16	
					priceRatio = array[16];     	             // 17	
					lotType = array[17];      	         // 18	
					priceMovement = array[18];   	 // 19	
					dividend  = array[19];     // 20	
					yield = array[20];        	     // 21	
					tradeSession = array[21];     	         // 22	
					turnoverRatio = array[22].trim(); 	 // 23	
					isSpecial = array[23].trim().equals("Y");            // 24	
					// More than 24 fields means the extended tail is present: sequence and
					// reference fields, the first flag, five detail fields, the second flag, a run
					// of caret rows, then the third flag and trade fields.
					if(array.length>24){
						sequence  = array[24];  	    // 25  
						referencePrice = array[25];     // 26	
						referenceRate = array[26];     // 27 								
						statusA = array[27];           // 28 	
						detail1  = array[28].trim();            // 29    
						detail2   = array[29].trim();            // 30   
						detail3 = array[30].trim();            // 31 	  
						detail4 = array[31].trim();            // 32  	    
						detail5     = array[32].trim();            // 33 
						// hasExtra is true as soon as any trimmed detail field is non-empty.
						if ("".equals(detail1) && "".equals(detail2) && "".equals(detail3) && "".equals(detail4) && "".equals(detail5)) {
							hasExtra = false;
						} else {
							hasExtra = true;
						}
						statusB = array[33];          // 34  	      
						// row entries follow until the first field without a caret
						int len3 = 0;
						// Counts the caret-containing fields from index 34 onward and stops at the
						// first field without '^', so at least one such field must follow the run.
						while(true){
							if (!array[34 + len3].contains("^")) {
								break;
							} else {
								len3++;
							}
						} 
						// Entries equal to "^^^^" (five empty parts) are dropped here, so they
						// take no slot in the row arrays.
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < len3; i++) {
							String str1 = array[34 + i];
							if(!str1.equals("^^^^")){
								list.add(array[34 + i]);
							}
						}
						this.rowValid = new boolean[list.size()];
						this.rowCodes = new String[list.size()];
						this.rowNames = new String[list.size()];
						this.rowTypes = new String[list.size()];
						this.rowStartDates = new String[list.size()];
						this.rowEndDates = new String[list.size()];
						// Each kept entry is split on '^' into up to five trimmed parts, and
						// missing trailing parts stay "". For example, "a^b^c" gives code "a",
						// name "b", type "c" and empty start and end.
						for (int i = 0; i < list.size(); i++) { 
							CountableCursor tableCursor = CursorFactory.create(list.get(i), "^");
							this.rowCodes[i] = "";
							this.rowNames[i] = "";
							this.rowTypes[i] = "";
							this.rowStartDates[i] = "";
							this.rowEndDates[i] = "";
							if (tableCursor.hasMore()) {     // 0
								this.rowCodes[i] = tableCursor.next().trim();
							} 
							if (tableCursor.hasMore()) {     // 1
								this.rowNames[i] = tableCursor.next().trim();
							}
							if (tableCursor.hasMore()) {     // 2
								this.rowTypes[i] = tableCursor.next().trim();
							} 
							if (tableCursor.hasMore()) {     // 3
								this.rowStartDates[i] = tableCursor.next().trim();
							}
							if (tableCursor.hasMore()) {     // 4
								this.rowEndDates[i] =  tableCursor.next().trim();
							} 
							// An entry whose parts are all blank, such as "^^^" or " ^ ^ ^ ^ ",
							// still takes a slot but is marked false.
							if ("".equals(this.rowCodes[i]) && "".equals(this.rowNames[i]) && "".equals(this.rowTypes[i]) && "".equals(this.rowStartDates[i]) && "".equals(this.rowEndDates[i])) {
								this.rowValid[i] = false;
							} else { 
								this.rowValid[i] = true;
							}
						}
						isValid = true;
						// The trailing fields sit at fixed offsets after the caret run; with two
						// row entries, statusC is field 36 and category is field 44.
						statusC = array[34+len3];
						tradeDate  = array[35+len3];
						tradeTime = array[36+len3];    
						tradeShares = array[37+len3];       
						tradeHigh  = array[38+len3];        
						tradeLow = array[39+len3];          
						tradeClose = array[40+len3];       
						tradeNote = array[41+len3];         
						category = array[42+len3];         
					 }
				} else if ("C".equals(array[1])) {  
					// C replies place their fields out of order by index; fields 17 to 23 supply
					// conversionRatio, the days text and the extra slots A, E, F and G.
					symbol = array[0];		 // 1	   
					marketType =  array[1]; 		 // 2	 
					instrumentName = array[2];       // 3	   
					lastPrice  = array[3];           // 4	   
					changeAmount = array[5];         // 6 	
					changeRate = array[6];           // 7 	
					strikeCode = array[15];          // 16	  
					tradeSession = array[16];        // 17	  
					lotVolume = array[12];           // 13	  
					tradeQty = array[13];            // 14	  
					bestAskVolume = array[4];        // 5		
					bestBidVolume = array[9];        // 10	   
					bestBid  = array[10];            // 11  	  
					bestAsk = array[11];             // 12  	  
					conversionRatio = array[17];     // 18	   
					exerciseRatio = array[21];       // 22	   
					tradingDateText = array[23];
					highLimit = array[7];            // 8		
					lowLimit = array[8];             // 9  
					moneynessText = array[14];    
					extraA= array[19];
					extraE= array[22];
					extraF= array[18];
					extraG= array[20];
					// Fields 24 and 25 are optional. If either is missing, lotType and tradable
					// become "" and isSpecial keeps its earlier value.
					try{
						lotType  = array[24];
						tradable = array[25].trim();
						isSpecial = tradable.equals("Y");
					} catch (Exception e) {
						lotType = "";
						tradable = "";
					}
					// The extended tail of a C reply starts at field 26: the same sequence as the
					// S layout, two positions later, with the caret run from field 36.
					if(array.length>26){
					        sequence =  array[26];           // 27	 
					 	referencePrice = array[27];      // 28  	
						referenceRate = array[28];       // 29  	
						statusA = array[29];             // 30 		   
						detail1 = array[30];             // 31 	 
						detail2 = array[31];             // 32  	  
						detail3 = array[32];             // 33  	   
						detail4 = array[33];             // 34	  
						detail5 = array[34];             // 35	    
						if ("".equals(detail1) && "".equals(detail2) && "".equals(detail3) && "".equals(detail4) && "".equals(detail5)) {
							hasExtra = false;
						} else {
							hasExtra = true;
						}
						statusB= array[35];              // 36		   
						// row entries follow until the first field without a caret
						int len5 = 0;
						// Same scan as the S layout, starting at index 36.
						while(true){
							if (!array[36 + len5].contains("^")) {
								break;
							} else {
								len5++;
							}
						} 
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < len5; i++) {
							String str1 = array[36 + i];
							if(!str1.equals("^^^^")){
								list.add(array[36 + i]);
							}
						}
						this.rowValid = new boolean[list.size()];
						this.rowCodes = new String[list.size()];
						this.rowNames = new String[list.size()];
						this.rowTypes = new String[list.size()];
						this.rowStartDates = new String[list.size()];
						this.rowEndDates = new String[list.size()];
						for (int i = 0; i < list.size(); i++) { 
							CountableCursor tableCursor = CursorFactory.create(list.get(i), "^");
							this.rowCodes[i] = "";
							this.rowNames[i] = "";
							this.rowTypes[i] = "";
							this.rowStartDates[i] = "";
							this.rowEndDates[i] = "";
							if (tableCursor.hasMore()) {     // 0
								this.rowCodes[i] = tableCursor.next().trim();
							} 
							if (tableCursor.hasMore()) {     // 1
								this.rowNames[i] = tableCursor.next().trim();
							}
							if (tableCursor.hasMore()) {     // 2
								this.rowTypes[i] = tableCursor.next().trim();
							} 
							if (tableCursor.hasMore()) {     // 3
								this.rowStartDates[i] = tableCursor.next().trim();
							}
							if (tableCursor.hasMore()) {     // 4
								this.rowEndDates[i] =  tableCursor.next().trim();
							} 
							if ("".equals(this.rowCodes[i]) && "".equals(this.rowNames[i]) && "".equals(this.rowTypes[i]) && "".equals(this.rowStartDates[i]) && "".equals(this.rowEndDates[i])) {
								this.rowValid[i] = false;
							} else { 
								this.rowValid[i] = true;
							}
						}
						isValid = true;
						// With len5 caret entries, the third flag sits at field 36 + len5 and
						// category at field 44 + len5.
						statusC= array[36+len5];                                        
						tradeDate  = array[37+len5];              
						tradeTime = array[38+len5];               
						tradeShares = array[39+len5];             
						tradeHigh  = array[40+len5];              
						tradeLow = array[41+len5];                
						tradeClose = array[42+len5];              
						tradeNote = array[43+len5];              
						category= array[44+len5];	
					}
				} else if ("W".equals(array[1])) {  
					// W replies use the C map except that fields 17 to 20 fill extra slots A to D,
					// field 22 fills extra E, and conversionRatio is not read.
					symbol = array[0];		 // 1	   
					marketType =  array[1]; 		 // 2	 
					instrumentName = array[2];       // 3	   
					lastPrice  = array[3];           // 4	   
					changeAmount = array[5];         // 6 	
					changeRate = array[6];           // 7 	
					strikeCode = array[15];          // 16	  
					tradeSession = array[16];        // 17	  
					lotVolume = array[12];           // 13	  
					tradeQty = array[13];            // 14	  
					bestAskVolume = array[4];        // 5		
					bestBidVolume = array[9];        // 10	   
					bestBid  = array[10];            // 11  	  
					bestAsk = array[11];             // 12  	  
					exerciseRatio = array[21];       // 22	   
					tradingDateText = array[23];                     
					highLimit = array[7];            // 8		
					lowLimit = array[8];             // 9  
					moneynessText = array[14];   
					extraA= array[17];
					extraB= array[18];
					extraC= array[19];
					extraD= array[20];
					extraE= array[22];
					// Fields 24 and 25 are optional, as in the C layout.
					try{
						lotType  = array[24];
						tradable = array[25].trim();
						isSpecial = tradable.equals("Y");
					} catch (Exception e) {
						lotType = "";
						tradable = "";
					}
					// The W extended tail has the same offsets as the C one: the caret run starts
					// at field 36.
					if(array.length>26){
					        sequence =  array[26];           // 27	 
						referencePrice = array[27];      // 28  	
						referenceRate = array[28];       // 29  	
						
						statusA = array[29];             // 30 		   
						detail1 = array[30];             // 31 	 
						detail2 = array[31];             // 32  	  
						detail3 = array[32];             // 33  	   
						detail4 = array[33];             // 34	  
						detail5 = array[34];             // 35	    
						if ("".equals(detail1) && "".equals(detail2) && "".equals(detail3) && "".equals(detail4) && "".equals(detail5)) {
							hasExtra = false;
						} else {
							hasExtra = true;
						}
						statusB= array[35];              // 36		   
						// row entries follow until the first field without a caret
						int len4 = 0;
						// Same scan as the S layout, starting at index 36.
						while(true){
							if (!array[36 + len4].contains("^")) {
								break;
							} else {
								len4++;
							}
						} 
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < len4; i++) {
							String str1 = array[36 + i];
							if(!str1.equals("^^^^")){
								list.add(array[36 + i]);
							}
						}
						this.rowValid = new boolean[list.size()];
						this.rowCodes = new String[list.size()];
						this.rowNames = new String[list.size()];
						this.rowTypes = new String[list.size()];
						this.rowStartDates = new String[list.size()];
						this.rowEndDates = new String[list.size()];
						for (int i = 0; i < list.size(); i++) { 
							CountableCursor tableCursor = CursorFactory.create(list.get(i), "^");
							this.rowCodes[i] = "";
							this.rowNames[i] = "";
							this.rowTypes[i] = "";
							this.rowStartDates[i] = "";
							this.rowEndDates[i] = "";
							if (tableCursor.hasMore()) {     // 0
								this.rowCodes[i] = tableCursor.next().trim();
							} 
							if (tableCursor.hasMore()) {     // 1
								this.rowNames[i] = tableCursor.next().trim();
							}
							if (tableCursor.hasMore()) {     // 2
								this.rowTypes[i] = tableCursor.next().trim();
							} 
							if (tableCursor.hasMore()) {     // 3
								this.rowStartDates[i] = tableCursor.next().trim();
							}
							if (tableCursor.hasMore()) {     // 4
								this.rowEndDates[i] =  tableCursor.next().trim();
							} 
							if ("".equals(this.rowCodes[i]) && "".equals(this.rowNames[i]) && "".equals(this.rowTypes[i]) && "".equals(this.rowStartDates[i]) && "".equals(this.rowEndDates[i])) {
								this.rowValid[i] = false;
							} else { 
								this.rowValid[i] = true;
							}
						}
						isValid = true;
						// With len4 caret entries, the trailing fields run from 36 + len4 to 44 +
						// len4.
						statusC = array[36+len4];                                            
						tradeDate  = array[37+len4];                  
						tradeTime = array[38+len4];                   
						tradeShares = array[39+len4];                 
						tradeHigh  = array[40+len4];                  
						tradeLow = array[41+len4];                    
						tradeClose = array[42+len4];                  
						tradeNote = array[43+len4];                  
						category = array[44+len4];   	
					}	   	
				}
				// All three default layouts take the change directly from the reply's change
				// field.
				try {
					priceChange = Float.parseFloat(changeAmount);
				} catch (Exception e) {
					priceChange = 0;
				}
				
				if (priceChange < 0) {
					sign = "";
				} else if (priceChange > 0) {
					sign = "+";
				} else { 
					sign =  "";
				}	
			}

			// Shared by every branch that does not return early; the sign was computed in the
			// branch just left.
			changeSign = sign;
		} else {	
			symbol = "-1";
		}
	}

	/**
	 * Builds a placeholder quote with only symbol and name set, zero volumes and zero change.
	 */
	public StockQuote2(String symbol, String instrumentName) {
		this.symbol = symbol;
		this.instrumentName = instrumentName;
		lotVolume = "0";
		tradeQty = "0";
		priceChange = 0;
		percentValue = 0;
		this.isActive = true;
	}

	public String getExtraB() {
		return extraB;
	}

	public void setTradeSession(String tradeSession) {
		this.tradeSession = tradeSession;
	}

	public String getExtraC() {
		return extraC;
	}

	public void setTurnoverRatio(String turnoverRatio) {
		this.turnoverRatio = turnoverRatio;
	}

	public String getExtraD() {
		return extraD;
	}

	public void setTradable(String tradable) {
		this.tradable = tradable;
	}

	public String getExerciseRatio() {
		return exerciseRatio;
	}

	public void setChangeSign(String changeSign) {
		this.changeSign = changeSign;
	}

	public String getTradingDateText() {
		return tradingDateText;
	}

	public void setUpdateMethod(String updateMethod) {
		this.updateMethod = updateMethod;
	}

	public String getTradable() {
		return tradable;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getConversionRatio() {
		return conversionRatio;
	}

	public void setPrevClose(String prevClose) {
		this.prevClose = prevClose;
	}

	public String getExtraF() {
		return extraF;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public String getExtraG() {
		return extraG;
	}

	public void setIssuerCode(String issuerCode) {
		this.issuerCode = issuerCode;
	}

	public String getChangeSign() {
		return changeSign;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	/**
	 * Returns the primitive value boxed as a Float.
	 */
	public Float getPriceChange() {
		return priceChange;
	}

	public void setPremium(String premium) {
		this.premium = premium;
	}

	public String getUpdateMethod() {
		return updateMethod;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public int getQuoteType() {
		return quoteType;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLotSize() {
		return lotSize;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public float getPercentValue() {
		return percentValue;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getAveragePrice() {
		return averagePrice;
	}

	public void setLastPriceText(String lastPriceText) {
		this.lastPriceText = lastPriceText;
	}

	public String getPrevClose() {
		return prevClose;
	}

	public void setBidPriceText(String bidPriceText) {
		this.bidPriceText = bidPriceText;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getIssuerCode() {
		return issuerCode;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	public String getReferencePrice() {
		return referencePrice;
	}

	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}

	public String getReferenceRate() {
		return referenceRate;
	}

	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}

	public String getPremium() {
		return premium;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	/**
	 * Reports isActive, which every constructor sets and setFullRefresh changes.
	 */
	public boolean isFullRefresh() {
		return isActive;
	}

	public void setChangeText(String changeText) {
		this.changeText = changeText;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setChangePercentText(String changePercentText) {
		this.changePercentText = changePercentText;
	}

	public String getStrikePrice() {
		return strikePrice;
	}

	public void setAskPriceText(String askPriceText) {
		this.askPriceText = askPriceText;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Overlays a live snapshot on a quote built earlier. It derives movement, market value,
	 * average price, price ratio and change from the new fields together with settleDate,
	 * turnoverRatio, eps and bestAskVolume, so those must be set first for the derived values to
	 * mean anything.
	 */
	public void parseSnapshot(String streamString) {
		this.isLoaded = true;

		CountableCursor cursor = CursorFactory.create(streamString, ";");
		sequence = cursor.next(); //1
		// If any of these eight fields cannot be read, all eight become "0", including those
		// already read; sequence stays as read.
		try {
			bestBid  = cursor.next(); //2
			bestAsk = cursor.next(); //3
			bestBidVolume = cursor.next(); //4
			lastPrice = cursor.next(); //5
			lotVolume = cursor.next(); //6
			tradeQty = cursor.next(); //7
			referencePrice = cursor.next(); //8
			referenceRate = cursor.next(); //9
		} catch (Exception e) {
			bestBid  = "0";
			bestAsk = "0";
			bestBidVolume = "0";
			lastPrice = "0";
			lotVolume = "0";
			tradeQty = "0";
			referencePrice = "0";
			referenceRate = "0";
		}

		float lastPriceValue = 0.0f;
		try {
			lastPriceValue = Float.parseFloat(lastPrice);
		} catch (Exception ex) {
		}

		// CommonUtils.parseSuffixedFloat(settleDate) times the last price, turned into text by
		// string concatenation with no fixed decimals.
		priceMovement = "" + CommonUtils.parseSuffixedFloat(settleDate) * lastPriceValue;

		float turnoverRatioValue = 0.0f;
		try {
			turnoverRatioValue = Float.parseFloat(turnoverRatio);
		} catch (Exception ex) {
		}

		// turnoverRatio / last price * 100 with two decimals; for example, 0.5 and 10 give
		// "5.00%". A zero or unparsable last price gives "N/A".
		marketValue = lastPriceValue == 0 ? "N/A" : CommonUtils.formatWithPattern(turnoverRatioValue / lastPriceValue * 100, "0.00") + "%";

		float lotVolumeValue = 0.0f;
		try {
			lotVolumeValue = Float.parseFloat(lotVolume);
		} catch (Exception e) {
		}

		float tradeQtyValue = 0.0f;
		try {
			tradeQtyValue = Float.parseFloat(tradeQty);
		} catch (Exception e1) {
		}

		// tradeQty divided by lotVolume, with a zero lotVolume treated as 1; for example, 1000 and
		// 200 give "5.000".
		averagePrice = CommonUtils.formatWithPattern(tradeQtyValue / (lotVolumeValue == 0 ? 1 : lotVolumeValue), "0.000");

		float epsValue = 0.0f;
		try {
			epsValue = Float.parseFloat(eps);
		} catch (Exception e) {
		}
		// Last price / eps with two decimals; for example, 20 and 2 give "10.00". A zero or
		// unparsable eps gives "N/A".
		priceRatio = epsValue == 0 ? "N/A" : CommonUtils.formatWithPattern(Float.parseFloat(lastPrice) / epsValue, "0.00");
		try {
			// Change is the new last price minus the base kept in bestAskVolume; if either fails
			// to parse, the change is 0.
			priceChange = Float.parseFloat(this.lastPrice) - Float.parseFloat(this.bestAskVolume);
		} catch (Exception e) {
			priceChange = 0;					
		}
		if (priceChange < 0) {
			changeSign = "" ;
		} else if (priceChange > 0) {
			changeSign = "+";
		} else {
			changeSign = "";
		}
		// A zero change leaves changeAmount empty rather than "0.000".
		changeAmount = priceChange == 0 ? "" : (CommonUtils.formatWithPattern(priceChange, "0.000"));
		try {
			// An unparsable base, such as "N/A", leaves the change rate empty.
			changeRate = CommonUtils.formatWithPattern(priceChange / Float.parseFloat(this.bestAskVolume) * 100, "0.000");
		} catch (Exception x) {
			changeRate = "";
		}
	}

	public void setFullRefresh(boolean active) {
		this.isActive = active;
	}

	public void setTradingHours(String[] tradingHours) {
		this.tradingHours = tradingHours;
	}

	public void setPriceChange(float priceChange) {
		this.priceChange = priceChange;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSequence() {
		return sequence;
	}

	/**
	 * Turns an empty flag into "X" and stores it, so later reads of the field also see "X".
	 */
	public String getCasFlag() {
		if("".equals(statusA)){
			statusA = "X";
		}
		return statusA;
	}

	public String getVcmFlag() {
		if("".equals(statusB)){
			statusB = "X";
		}
		return statusB;
	}

	public String getPosFlag() {
		if("".equals(statusC)){
			statusC = "X";
		}	
		return statusC;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Requires the first flag to be "y" or "Y", category to be exactly "CAS", and hasExtra to be
	 * set.
	 */
	public boolean isCasEligible() {
		return "Y".equalsIgnoreCase(statusA) && "CAS".equals(category) && hasExtra;
	}

	/**
	 * Unlike isCasEligible, this does not check hasExtra; it needs only the third flag "Y" (any
	 * case) and category exactly "POS".
	 */
	public boolean isPosEligible() {
		return "Y".equalsIgnoreCase(statusC) && "POS".equals(category);
	}

	/**
	 * The five getCas* getters return detail1 to detail5 in the order parseDetails reads them.
	 */
	public String getCasRefPrice() {
		return detail1;
	}

	public String getCasLowerLimit() {
		return detail2;
	}

	public String getCasUpperLimit() {
		return detail3;
	}

	public String getCasImbalanceSide() {
		return detail4;
	}

	public String getCasImbalance() {
		return detail5;
	}

	/**
	 * Returns the row array itself, not a copy, so it changes with the next parseRows or
	 * default-layout parse; the other getVcm* arrays share the same indexes.
	 */
	public boolean[] getVcmTriggers() {
		return rowValid;
	}

	public String[] getVcmRefPrices() {
		return rowCodes;
	}

	public String[] getVcmLowerLimits() {
		return rowNames;
	}

	public String[] getVcmUpperLimits() {
		return rowTypes;
	}

	public String[] getVcmStartTimes() {
		return rowStartDates;
	}

	public String[] getVcmEndTimes() {
		return rowEndDates;
	}

	/**
	 * The seven getPos* getters return the trade fields in the order parseTradeInfo reads them.
	 */
	public String getPosRefPrice() {
		return tradeDate;
	}

	public String getPosBuyLowerLimit() {
		return tradeTime;
	}

	public String getPosBuyUpperLimit() {
		return tradeShares;
	}

	public String getPosSellLowerLimit() {
		return tradeHigh;
	}

	public String getPosSellUpperLimit() {
		return tradeLow;
	}

	public String getPosImbalance() {
		return tradeClose;
	}

	public String getPosImbalanceSide() {
		return tradeNote;
	}

	public boolean isTradeInfoLoaded() {
		return tradeInfoLoaded;
	}

	public void setAskVolume(String askVolume) {
		this.askVolume = askVolume;
	}

	public boolean isOptionValid() {
		return isOptionValid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setBidVolume(String bidVolume) {
		this.bidVolume = bidVolume;
	}

	public int getIndex() {
		return index;
	}

	public void setSellVolume(String sellVolume) {
		this.sellVolume = sellVolume;
	}

	/**
	 * Returns the count field, which only setQuoteMeter sets.
	 */
	public int getQuoteMeter() {
		return count;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	/**
	 * Reports isSpecial, which is set from a "Y" field in the default layouts or through
	 * setSpecial.
	 */
	public boolean isSuspended() {
		return isSpecial;
	}

	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}

	public String getCode() {
		return code;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getLastPriceText() {
		return lastPriceText;
	}

	public String getBidPriceText() {
		return bidPriceText;
	}

	public String getStockName() {
		return stockName;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public String getTurnover() {
		return turnover;
	}

	public String getHighPrice() {
		return highPrice;
	}

	public String getLowPrice() {
		return lowPrice;
	}

	public String getChangeText() {
		return changeText;
	}

	public String getChangePercentText() {
		return changePercentText;
	}

	public String getAskPriceText() {
		return askPriceText;
	}

	public String getAskVolume() {
		return askVolume;
	}

	public String[] getTradingHours() {
		return tradingHours;
	}

	public String[] getAuctionTimes() {
		return auctionTimes;
	}

	public String[] getPreAuctionTimes() {
		return preAuctionTimes;
	}

	public String[] getPostAuctionTimes() {
		return postAuctionTimes;
	}

	public String getBidVolume() {
		return bidVolume;
	}

	public String getSellVolume() {
		return sellVolume;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public String getSettlement() {
		return settlement;
	}

	/**
	 * Returns the index of the last row whose start-to-end window contains currentTime, with both
	 * ends inclusive, or -1 when none does. currentTime is compared with Date.getTime() values, so
	 * it is epoch milliseconds.
	 */
	public int getVcmIndex(long currentTime) {
		int index = -1;
		try {
			// Null row arrays or any date that fails to parse stop the scan, and the method
			// returns the index found so far.
			for (int i = 0; i < rowStartDates.length; i++) {
				long startTime = dateFormat.parse(rowStartDates[i]).getTime();
				long endTime = dateFormat.parse(rowEndDates[i]).getTime();
				// Later rows override earlier ones, so with overlapping windows the highest
				// matching index wins.
				if (startTime - 0 <= currentTime && currentTime <= endTime + 0) {
					index = i;
				}
			}
		} catch (Exception ex) {}
		return index;
	}

	public String getMarketType() {
		return marketType;
	}

	/**
	 * Overlays option figures onto the extra slots and moneynessText. Field 9 is used only for C
	 * instruments, so marketType and conversionRatio should already be set.
	 */
	public void parseOption(String string) {
	
	// isOptionValid is set before parsing and cleared if any read fails; fields assigned before
	// the failure keep their new values.
	try {
			isOptionValid = true;

			CountableCursor cursor = CursorFactory.create(string, ";");
			
			// Fields 4 to 7 are read only to move past them.
			extraD = CommonUtils.formatStringNumber(cursor.next(), "0.000") + "%";   // 1
			extraC = cursor.next();                                                  // 2
			extraB = CommonUtils.formatStringNumber(cursor.next(), "0.000");         // 3
			cursor.next();                                                           // 4
			cursor.next();                                                           // 5
			cursor.next();                                                           // 6
			cursor.next();                                                           // 7
			moneynessText = cursor.next();                                           // 8
				// A positive value gets "% ITM", a negative one loses its minus and gets "% OTM",
				// and exactly zero becomes "0.000% ATM". For example, "-0.500" becomes "0.500%
				// OTM", and an unparsable text is kept unchanged.
				try {
					float moneyness = Float.parseFloat(moneynessText);
					moneynessText = moneyness > 0 ? moneynessText + "% ITM" : moneyness < 0 ? moneynessText.replace("-", "") + "% OTM" : "0.000% ATM";
				} catch (Exception e) {
				}
			if ("C".equals(marketType)) {
				String strKey = cursor.next();                                       // 9
				try{ 
					float stFl = Float.parseFloat(strKey);
					float eachFl = Float.parseFloat(conversionRatio);
					// The absolute value of (field 9 - conversionRatio) / field 9 * 100; for
					// example, 10 and 8 give "20.000%". A zero field 9 gives "N/A", and a parse
					// failure keeps the previous extraF.
					extraF = stFl == 0 ? "N/A" :
						(CommonUtils.formatWithPattern((stFl - eachFl) / stFl * 100, "0.000").replace("-", "") + "%");
				}catch(Exception e){
				}
			} else {
				// Non-C instruments skip field 9 so that fields 10 and 11 stay at the same
				// positions.
				cursor.next();                                                       // 9
			}	    
			extraA = CommonUtils.formatStringNumber(cursor.next(), "0.000") + "%";   // 10
			extraG = CommonUtils.formatStringNumber(cursor.next(), "0.000");         // 11
		}catch (Exception exp) {
			isOptionValid = false;
		}
	}

	public void setLoaded(boolean loaded) {
		this.isLoaded = loaded;
	}

	public void setAuctionTimes(String[] auctionTimes) {
		this.auctionTimes = auctionTimes;
	}

	public void setQuoteMeter(int count) {
		this.count = count;
	}

	public boolean hasDetails() {
		return hasDetails;
	}

	public boolean isAlertChanged() {
		return isValid;
	}

	public String getInstrumentName() {
		return instrumentName;
	}

	/**
	 * Fills the five detail fields from a ';' reply, or clears them when the reply is null or
	 * blank.
	 */
	public void parseDetails(String streamString) {
		try {
			hasDetails = true;
			isValid = true;	
			// hasExtra follows whether the reply is blank, not whether the fields read are empty.
			if(streamString != null && !streamString.trim().equals("")){
				hasExtra = true;
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				detail1 = cursor.next();                            // 1
				detail2 = cursor.next();                            // 2
				detail3 = cursor.next();                            // 3
				detail4 = cursor.next();                            // 4
				detail5 = cursor.next();                            // 5
				
			 }else {
				hasExtra = false;
				detail1 = "";		   
				detail2 = "";		   
				detail3 = "";		   
				detail4 = "";		   
				detail5 = "";            
			 }	    
		} catch (Exception e) {
			// A read failure clears both flags but keeps the detail fields already read, and
			// hasExtra stays true.
			hasDetails = false;
			isValid = false;
		}
	}

	public void setOptionValid(boolean isOptionValid) {
		this.isOptionValid = isOptionValid;
	}

	public void setPreAuctionTimes(String[] preAuctionTimes) {
		this.preAuctionTimes = preAuctionTimes;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	/**
	 * Replaces all six row arrays from a reply of '|'-separated rows with five ';' fields each, in
	 * the same order as the caret rows of the default layouts.
	 */
	public void parseRows(String streamString) {
		try {
			isValid = true;
			List<String> list = new ArrayList<String>();
			// rows are separated by '|', fields inside a row by ';'
			CountableCursor cursor = CursorFactory.create(streamString, "|");
			// Rows that are blank after trimming are dropped, so they take no slot.
			while (cursor.hasMore()) {
				String row = cursor.next();
				if (!TextUtils.isEmpty(row.trim())) {
					list.add(row);
				}
			}
			int size = list.size();
			this.rowCodes = new String[size];
			this.rowNames = new String[size];
			this.rowTypes = new String[size];
			this.rowStartDates = new String[size];
			this.rowEndDates = new String[size];
			this.rowValid = new boolean[size];
			for (int i = 0; i < size; i++) {
				CountableCursor rowCursor = CursorFactory.create(list.get(i), ";");
				this.rowCodes[i] = rowCursor.next();
				this.rowNames[i] = rowCursor.next();
				this.rowTypes[i] = rowCursor.next();
				this.rowStartDates[i] = rowCursor.next();
				this.rowEndDates[i] = rowCursor.next();
				// As in the constructor, a row with all five fields empty is kept but marked
				// false; these fields are not trimmed.
				if (this.rowCodes[i].equals("") && this.rowNames[i].equals("") && this.rowTypes[i].equals("") && this.rowStartDates[i].equals("") && this.rowEndDates[i].equals("")) {
					this.rowValid[i] = false;
				} else {
					this.rowValid[i] = true;
				}
			}
		} catch (Exception e) {
			// The arrays have already been replaced, so a failure leaves them sized for the new
			// reply with the rest of their slots unfilled.
			isValid = false;
		}
	}

	public void setSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}

	public void setPostAuctionTimes(String[] postAuctionTimes) {
		this.postAuctionTimes = postAuctionTimes;
	}

	public String getHighLimit() {
		return highLimit;
	}

	/**
	 * Fills the seven trade fields read by the getPos* getters from a ';' reply, or clears them
	 * for a null or blank reply. tradeInfoLoaded and isValid are set first and stay set even if a
	 * read fails.
	 */
	public void parseTradeInfo(String streamString) {
		try {
			tradeInfoLoaded = true;
			isValid = true;
			// hasTradeData records whether the reply had content; nothing in this class reads it.
			if (streamString != null && !streamString.trim().equals("")) {
				hasTradeData = true;
				CountableCursor cursor = CursorFactory.create(streamString, ";");
				tradeDate = cursor.next();
				tradeTime = cursor.next();
				tradeShares = cursor.next();
				tradeHigh = cursor.next();
				tradeLow = cursor.next();
				tradeClose = cursor.next();
				tradeNote = cursor.next();
			} else {
				hasTradeData = false;
				tradeDate = "";
				tradeTime = "";
				tradeShares = "";
				tradeHigh = "";
				tradeLow = "";
				tradeClose = "";
				tradeNote = "";
			}
		} catch (Exception e) {
		}
	}

	public void setTradeInfoLoaded(boolean tradeInfoLoaded) {
		this.tradeInfoLoaded = tradeInfoLoaded;
	}

	public String getLowLimit() {
		return lowLimit;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setHasDetails(boolean hasDetails) {
		this.hasDetails = hasDetails;
	}

	public String getBestBidVolume() {
		return bestBidVolume;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setAlertChanged(boolean isValid) {
		this.isValid = isValid;
	}

	public String getBestAskVolume() {
		return bestAskVolume;
	}

	public void setMarketType(String marketType) {
		this.marketType = marketType;
	}

	public String getChangeAmount() {
		return changeAmount;
	}

	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}

	public String getChangeRate() {
		return changeRate;
	}

	public void setLastPrice(String lastPrice) {
		this.lastPrice = lastPrice;
	}

	public String getBestBid() {
		return bestBid;
	}

	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}

	public String getBestAsk() {
		return bestAsk;
	}

	public void setLowLimit(String lowLimit) {
		this.lowLimit = lowLimit;
	}

	public String getLotVolume() {
		return lotVolume;
	}

	public void setBestBidVolume(String bestBidVolume) {
		this.bestBidVolume = bestBidVolume;
	}

	public String getTradeQty() {
		return tradeQty;
	}

	public void setBestAskVolume(String bestAskVolume) {
		this.bestAskVolume = bestAskVolume;
	}

	public String getEps() {
		return eps;
	}

	public void setChangeAmount(String changeAmount) {
		this.changeAmount = changeAmount;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public void setChangeRate(String changeRate) {
		this.changeRate = changeRate;
	}

	public String getPriceRatio() {
		return priceRatio;
	}

	public void setBestBid(String bestBid) {
		this.bestBid = bestBid;
	}

	public String getLotType() {
		return lotType;
	}

	public void setBestAsk(String bestAsk) {
		this.bestAsk = bestAsk;
	}

	public String getPriceMovement() {
		return priceMovement;
	}

	public void setLotVolume(String lotVolume) {
		this.lotVolume = lotVolume;
	}

	public String getDividend() {
		return dividend;
	}

	public void setTradeQty(String tradeQty) {
		this.tradeQty = tradeQty;
	}

	public String getYield() {
		return yield;
	}

	public void setEps(String eps) {
		this.eps = eps;
	}

	public String getTradeSession() {
		return tradeSession;
	}

	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}

	public String getTurnoverRatio() {
		return turnoverRatio;
	}

	public void setPriceRatio(String priceRatio) {
		this.priceRatio = priceRatio;
	}

	public String getMoneynessText() {
		return moneynessText;
	}

	public void setLotType(String lotType) {
		this.lotType = lotType;
	}

	public String getStrikeCode() {
		return strikeCode;
	}

	public void setDividend(String dividend) {
		this.dividend = dividend;
	}

	public String getExtraA() {
		return extraA;
	}

	public void setYield(String yield) {
		this.yield = yield;
	}

	// Set by the trading screen's quote parsers (codes 50, 56, 57): fields kept without a
	// setter above, and the figures only that screen's quotes carry.
	private String yearHigh, yearLow, quoteId, vwap, listingDate, issuedShares, industry, faceValue, earnings, bookValue, board,
			depthTime;
	/**
	 * Parallel per-level arrays stored only through their setters; nothing in this class reads
	 * them.
	 */
	private String[] bidPrices, bidVolumes, askPrices, askVolumes;

	public void setAveragePrice(String averagePrice) { this.averagePrice = averagePrice; }
	public void setReferencePrice(String referencePrice) { this.referencePrice = referencePrice; }
	public void setLotSize(String lotSize) { this.lotSize = lotSize; }
	public void setTradingDateText(String tradingDateText) { this.tradingDateText = tradingDateText; }
	public void setPriceMovement(String priceMovement) { this.priceMovement = priceMovement; }
	public void setYearHigh(String yearHigh) { this.yearHigh = yearHigh; }
	public void setYearLow(String yearLow) { this.yearLow = yearLow; }
	public void setQuoteId(String quoteId) { this.quoteId = quoteId; }
	public void setVwap(String vwap) { this.vwap = vwap; }
	public void setListingDate(String listingDate) { this.listingDate = listingDate; }
	public void setIssuedShares(String issuedShares) { this.issuedShares = issuedShares; }
	public void setIndustry(String industry) { this.industry = industry; }
	public void setFaceValue(String faceValue) { this.faceValue = faceValue; }
	public void setEarnings(String earnings) { this.earnings = earnings; }
	public void setBookValue(String bookValue) { this.bookValue = bookValue; }
	public void setBoard(String board) { this.board = board; }
	public void setDepthTime(String depthTime) { this.depthTime = depthTime; }
	public void setBidPrices(String[] bidPrices) { this.bidPrices = bidPrices; }
	public void setBidVolumes(String[] bidVolumes) { this.bidVolumes = bidVolumes; }
	public void setAskPrices(String[] askPrices) { this.askPrices = askPrices; }
	public void setAskVolumes(String[] askVolumes) { this.askVolumes = askVolumes; }
}
