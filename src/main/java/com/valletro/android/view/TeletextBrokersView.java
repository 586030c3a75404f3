/*
 * Shows a live quote panel for one instrument: last price, change, five-level bid and ask queues,
 * recent trades and 42-slot broker queues, optionally repeated in a ten-depth layout. The
 * constructor inflates one of two layouts and caches child views, and looks up the ten-depth views
 * only when QuoteDetail reports enabled. bindQuote fills everything once. updateQuote then applies
 * only the models whose loaded flag is set and clears that flag; with dataFlash on, it flashes or
 * highlights cells whose shown value differs from the new one. Both entry points finish by calling
 * the trade-record and broker-queue updaters.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.android.CommonUtils;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.BubblePopupInfo;
import com.valletro.android.model.MarketDepth;
import com.valletro.android.model.QuoteDetail;
import com.valletro.android.model.RecentQuotes;
import com.valletro.android.model.StockQuote2;
import com.valletro.android.model.SymbolList;
import com.valletro.tanrich.R;

import java.util.HashMap;

public class TeletextBrokersView extends LinearLayout implements
        BidQueueView.BidQueueViewEventListener,
        BrokerQueueView.BrokerQueueViewEventListener,
        TradeItemView.OnColumnsChangedListener {

    /**
     * Off until setDataFlash(true) is called. While off, updates overwrite values with no flash
     * animation and no row highlight.
     */
    private boolean dataFlash = false;
    /**
     * Theme index into the ThemeResources colour tables, read once from AppSettings.
     */
    private int colorScheme = 0;
    /**
     * Picks the up/down colour pair and arrow icons. When it is 1, it also swaps which comparison
     * sign flashes green and which flashes red.
     */
    private int colorIndex;
    /**
     * Fixed in the constructor with no setter. When false, every tenDepth* field stays null, so
     * any new code that touches them must check this flag first.
     */
    private boolean tenDepth;
    private boolean showBrokerName;
    /**
     * Maps broker codes to display names. It is read only when showBrokerName is true, and it is
     * dereferenced without a null check, so it must be set before such an update.
     */
    private HashMap<String, String> brokerInfoMap;

    private View lastFlashGreen;
    private View lastFlashRed;
    private View bidFlashGreen;
    private View bidFlashRed;
    private View askFlashGreen;
    private View askFlashRed;
    
    private View bidButton;
    private View askButton;

    private TextView lastLabel;
    private TextView nameLabel;
    private TextView inputLabel;
    private TextView lastPrice;
    private TextView riseDrop;
    private TextView bidPrice;
    private TextView askPrice;
    private ImageView priceArrow;
    private BidQueueView bidQueue;
    private AskQueueView askQueue;
    private TradeItemView tradeRecord;
    private BrokerQueueView bidBrokerQueue;
    private BrokerQueueView askBrokerQueue;
    private ToggleButton addButton;
    private RelativeLayout tipLayout;
    private View emptyBubbleButton;
    private ImageView bubblePopupButton;
    private LinearLayout mainLayout;

    private TextView tenDepthLastLabel;
    private TextView tenDepthNameLabel;
    private TextView tenDepthInputLabel;
    private TextView tenDepthLastPrice;
    private TextView tenDepthRiseDrop;
    private TextView tenDepthBidPrice;
    private TextView tenDepthAskPrice;
    private ImageView tenDepthPriceArrow;
    private BidQueueView tenDepthBidQueue;
    private AskQueueView tenDepthAskQueue;
    private TradeItemView tenDepthTradeRecord;
    private BrokerQueueView tenDepthBidBrokerQueue;
    private BrokerQueueView tenDepthAskBrokerQueue;
    
    private View tenDepthLastFlashGreen;
    private View tenDepthLastFlashRed;
    private View tenDepthBidFlashGreen;
    private View tenDepthBidFlashRed;
    private View tenDepthAskFlashGreen;
    private View tenDepthAskFlashRed;
    
    private ToggleButton tenDepthAddButton;
    
    private View extraViewFirst;
    private View extraViewSecond;

    /**
     * qd only decides which layout is inflated. Moving between the normal and ten-depth layouts
     * means constructing a new view.
     */
    public TeletextBrokersView(Context context, AppSettings settings, QuoteDetail qd) {
        super(context);
        tenDepth = qd.isEnabled();
        colorScheme = settings.getTheme();
        colorIndex = settings.getUpDownColor();
        // Inflating with this as the root attaches the layout's children directly, so every later
        // findViewById searches the inflated tree.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (tenDepth) {
        	inflater.inflate(R.layout.teletext_brokers_ten_depth, this);
        } else {
            inflater.inflate(R.layout.teletext_brokers, this);
        }
        
        	// These enterprise labels and buttons are set up in every layout. With ten depth on,
        	// bidButton and askButton are then re-pointed at the ten-depth buttons, and the
        	// standard buttons get their click listener directly in setOnClickListener.
        	findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_bid_label).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
	        findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_ask_label).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
	        
	        bidButton = findViewById(R.id.button_bid);
	        bidButton.setVisibility(View.VISIBLE);
	        askButton = findViewById(R.id.button_ask);
	        askButton.setVisibility(View.VISIBLE);
        if (tenDepth) {
        	findViewById(R.id.view_ten_depth_bid_bg).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_ten_depth_bid_label).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_ten_depth_enterprise_bid_label).setVisibility(View.VISIBLE);
	        findViewById(R.id.view_ten_depth_ask_bg).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_ten_depth_ask_label).setVisibility(View.INVISIBLE);
	        findViewById(R.id.text_view_ten_depth_enterprise_ask_label).setVisibility(View.VISIBLE);
	        
	        bidButton = findViewById(R.id.button_ten_depth_bid);
	        bidButton.setVisibility(View.VISIBLE);
	        askButton = findViewById(R.id.button_ten_depth_ask);
	        askButton.setVisibility(View.VISIBLE);
        }
        
        addButton = (ToggleButton) findViewById(R.id.button_add);
        
        lastFlashGreen = findViewById(R.id.view_last_data_flash_green);
        lastFlashRed = findViewById(R.id.view_last_data_flash_red);
        bidFlashGreen = findViewById(R.id.view_bid_data_flash_green);
        bidFlashRed = findViewById(R.id.view_bid_data_flash_red);
        askFlashGreen = findViewById(R.id.view_ask_data_flash_green);
        askFlashRed = findViewById(R.id.view_ask_data_flash_red);

        lastLabel = (TextView) findViewById(R.id.text_view_last_label);
        nameLabel = (TextView) findViewById(R.id.text_view_name);
        inputLabel = (TextView) findViewById(R.id.text_view_input);
        lastPrice = (TextView) findViewById(R.id.text_view_last_price);
        riseDrop = (TextView) findViewById(R.id.text_view_rise_drop);
        bidPrice = (TextView) findViewById(R.id.text_view_bid_price);
        askPrice = (TextView) findViewById(R.id.text_view_ask_price);
        priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
        // The view registers itself on the queues and the trade record so their column callbacks
        // come back here and can be copied to sibling views.
        bidQueue = (BidQueueView) findViewById(R.id.quote_item_bid);
        bidQueue.setBidQueueViewEventListener(this);
        askQueue = (AskQueueView) findViewById(R.id.quote_item_ask);
        tradeRecord = (TradeItemView) findViewById(R.id.quote_item_record);
        tradeRecord.setTradeItemViewEventListener(this);
        bidBrokerQueue = (BrokerQueueView) findViewById(R.id.layout_broker_bid_queue);
        bidBrokerQueue.setBrokerQueueViewEventListener(this);
        askBrokerQueue = (BrokerQueueView) findViewById(R.id.layout_broker_ask_queue);

        tipLayout = (RelativeLayout) findViewById(R.id.layout_tip);
        emptyBubbleButton = findViewById(R.id.view_empty_bubble_popup_button);
        bubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
        
        mainLayout = (LinearLayout) findViewById(R.id.layout_main2);
    
        // The tip layout is shown only when sound is enabled. Otherwise it keeps the visibility
        // given in the layout XML.
        if (settings.isSoundEnabled()) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        
        if (tenDepth) {
            tenDepthAddButton = (ToggleButton) findViewById(R.id.button_ten_depth_add);
            tenDepthLastFlashGreen = findViewById(R.id.view_ten_depth_last_data_flash_green);
            tenDepthLastFlashRed = findViewById(R.id.view_ten_depth_last_data_flash_red);
            tenDepthBidFlashGreen = findViewById(R.id.view_ten_depth_bid_data_flash_green);
            tenDepthBidFlashRed = findViewById(R.id.view_ten_depth_bid_data_flash_red);
            tenDepthAskFlashGreen = findViewById(R.id.view_ten_depth_ask_data_flash_green);
            tenDepthAskFlashRed = findViewById(R.id.view_ten_depth_ask_data_flash_red);

            tenDepthLastLabel = (TextView) findViewById(R.id.text_view_ten_depth_last_label);
            tenDepthNameLabel = (TextView) findViewById(R.id.text_view_ten_depth_name);
            tenDepthInputLabel = (TextView) findViewById(R.id.text_view_ten_depth_input);
            tenDepthLastPrice = (TextView) findViewById(R.id.text_view_ten_depth_last_price);
            tenDepthRiseDrop = (TextView) findViewById(R.id.text_view_ten_depth_rise_drop);
            tenDepthBidPrice = (TextView) findViewById(R.id.text_view_ten_depth_bid_price);
            tenDepthAskPrice = (TextView) findViewById(R.id.text_view_ten_depth_ask_price);
            tenDepthPriceArrow = (ImageView) findViewById(R.id.image_view_ten_depth_price_arrow);
            tenDepthBidQueue = (BidQueueView) findViewById(R.id.ten_depth_quote_item_bid);
            tenDepthBidQueue.setBidQueueViewEventListener(this);
            tenDepthAskQueue = (AskQueueView) findViewById(R.id.ten_depth_quote_item_ask);
            tenDepthTradeRecord = (TradeItemView) findViewById(R.id.ten_depth_quote_item_record);
            tenDepthTradeRecord.setTradeItemViewEventListener(this);
            tenDepthBidBrokerQueue = (BrokerQueueView) findViewById(R.id.layout_ten_depth_broker_bid_queue);
            tenDepthBidBrokerQueue.setBrokerQueueViewEventListener(this);
            tenDepthAskBrokerQueue = (BrokerQueueView) findViewById(R.id.layout_ten_depth_broker_ask_queue);    
        }
    }

    /**
     * Stopping before starting restarts the frame animation from its first frame, even if an
     * earlier flash is still running. The view's background must be an AnimationDrawable, or the
     * cast throws.
     */
    private void startFlash(View view) {
        view.setVisibility(View.VISIBLE);
        AnimationDrawable ad = (AnimationDrawable) view.getBackground();
        ad.stop();
        ad.start();
    }

    private void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Places the bubble popup relative to the empty bubble button. The x value is measured from
     * the screen centre, and the y value is the button's window top minus both offsets.
     */
    public BubblePopupInfo getBubblePopupPosition(int offsetX, int offsetY) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Heights and window positions read zero until layout has run, so this must be called
		// after the view has been laid out.
		int realHeight = mainLayout.getHeight();
		int bubbleHeight = emptyBubbleButton.getHeight();
		int[] xy = new int[2]; 
		emptyBubbleButton.getLocationInWindow(xy);
		int[] xy2 = new int[2]; 
		mainLayout.getLocationInWindow(xy2);
		
		int mostRightSpace = metrics.widthPixels - xy[0]; 
		
		// Example: with a screen 1080 px wide and the button at x 900, mostRightSpace is 180 and x
		// is 540 - 180 + 2 = 362.
		int x = (metrics.widthPixels / 2)  - mostRightSpace + 2;
		int y = xy[1] - offsetX - offsetY;
		
		return new BubblePopupInfo(false, realHeight, bubbleHeight, new int[]{x, y});
    }
    
	/**
	 * A positive change gets the up arrow and the green/red pair, a negative change gets the down
	 * arrow and the red/green pair, and exactly zero clears the arrow and uses the neutral text
	 * colour. colorIndex and colorScheme must be valid indexes into these ThemeResources arrays.
	 */
	public void setPriceColor(float priceChange) {
		if (priceChange > 0) {
			priceArrow.setImageResource(ThemeResources.stockArrowUpIcons[colorIndex]);
			lastPrice.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorIndex]));
			riseDrop.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorIndex]));
			
			if (tenDepth) {
		        tenDepthPriceArrow.setImageResource(ThemeResources.stockArrowUpIcons[colorIndex]);
				tenDepthLastPrice.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorIndex]));
				tenDepthRiseDrop.setTextColor(getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorIndex]));	
			}
		} else if (priceChange < 0) {
			priceArrow.setImageResource(ThemeResources.stockArrowDownIcons[colorIndex]);
			lastPrice.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorIndex]));
			riseDrop.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorIndex]));
			
			if (tenDepth) {
		        tenDepthPriceArrow.setImageResource(ThemeResources.stockArrowDownIcons[colorIndex]);
				tenDepthLastPrice.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorIndex]));
				tenDepthRiseDrop.setTextColor(getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorIndex]));	
			}
		} else {
			priceArrow.setImageDrawable(null);
			lastPrice.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
			riseDrop.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
			
			if (tenDepth) {
		        tenDepthPriceArrow.setImageDrawable(null);
				tenDepthLastPrice.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
				tenDepthRiseDrop.setTextColor(getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));	
			}
		}
	}

    /**
     * Scrolls the normal scroll view and, with ten depth, the ten-depth one too, so both panels
     * stay at the same end.
     */
    public void fullScroll2(int focusDirection) {
    	ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
    	scrollView.fullScroll(focusDirection);
    	if (tenDepth) {
	    	scrollView = (ScrollView) findViewById(R.id.scroll_view_ten_depth);
	    	scrollView.fullScroll(focusDirection);
    	}
    }
    
    public void updateLastLabel(StockQuote2 sq) {
    	// The bubble button is hidden only when both the CAS and VCM flags are "X". Any other pair
    	// of values shows it.
    	if ("X".equals(sq.getCasFlag()) && "X".equals(sq.getVcmFlag())) {
    		bubblePopupButton.setVisibility(View.GONE);
    	} else {
    		bubblePopupButton.setVisibility(View.VISIBLE);
    	}
    	
    	// A "C" here selects the closing-price label. Every other case uses the last label. Both
    	// are followed by the previous close in brackets, so prevClose 12.3 gives the label text
    	// plus "(12.3)". Only the normal label is set here; bindQuote sets the ten-depth one.
    	if ("C".equals(sq.getPosBuyLowerLimit())) {// closing
    		lastLabel.setText(getContext().getString(R.string.closing_price) + "("+ sq.getPrevClose() + ")");
    	} else if ("Y".equals(sq.getCasFlag()) && sq.isCasEligible()) {
    		lastLabel.setText(getContext().getString(R.string.last) + "("+ sq.getPrevClose() + ")");
    	} else if ("Y".equals(sq.getPosFlag()) && sq.isPosEligible()) {
    		lastLabel.setText(getContext().getString(R.string.last) + "("+ sq.getPrevClose() + ")");
    	} else {
    		lastLabel.setText(getContext().getString(R.string.last) + "("+ sq.getPrevClose() + ")");
    	}
    }
    
	/**
	 * Update quote information, market depth information and record information
	 * @param sq
	 * @param bidDepth
	 * @param askDepth
	 * @param rq
	 */
	public void updateQuote(StockQuote2 sq, MarketDepth bidDepth, MarketDepth askDepth, RecentQuotes rq, SymbolList bidBrokerSymbolList, SymbolList askBrokerSymbolList) {
		// Refreshes the label when details or trade info arrived. Only one flag is cleared per
		// call, hasDetails first, so if both were set, the next call refreshes again for
		// tradeInfoLoaded.
		if (sq != null && (sq.hasDetails() || sq.isTradeInfoLoaded())) {
			updateLastLabel(sq);
			if (sq.hasDetails()) {
				sq.setHasDetails(false);
			} else {
				sq.setTradeInfoLoaded(false);
			}
		}
		
		// quote
		if (sq != null && sq.isLoaded()) {
			updateLastLabel(sq);
			sq.setLoaded(false);			
			if (dataFlash) {
				// The comparison uses the price still on screen, so it must run before
				// lastPrice.setText below overwrites it. A zero result leaves both flash views
				// untouched.
				final int index = CommonUtils.compareTextTo(lastPrice, sq.getLastPrice());
				// Colour index 1 pairs with swapped colours, so the comparison sign that flashes
				// green is inverted here. The bid and ask blocks follow the same rule.
				if (colorIndex == 1) {
				    if (index < 0) {
	                    startFlash(lastFlashGreen);
	                    hideView(lastFlashRed);
	                    if (tenDepth) {
	                        startFlash(tenDepthLastFlashGreen);
	                        hideView(tenDepthLastFlashRed);
	                    }
	                } else if (index > 0) {
	                    hideView(lastFlashGreen);
	                    startFlash(lastFlashRed);
	                    if (tenDepth) {
    	                    hideView(tenDepthLastFlashGreen);
    	                    startFlash(tenDepthLastFlashRed);
	                    }
	                }
				} else {
				    if (index > 0) {
	                    startFlash(lastFlashGreen);
	                    hideView(lastFlashRed);
	                    if (tenDepth) {
    	                    startFlash(tenDepthLastFlashGreen);
    	                    hideView(tenDepthLastFlashRed);
	                    }
	                } else if (index < 0) {
	                    hideView(lastFlashGreen);
	                    startFlash(lastFlashRed);
	                    if (tenDepth) {
    	                    hideView(tenDepthLastFlashGreen);
    	                    startFlash(tenDepthLastFlashRed);
	                    }
	                }
				}
			}
			lastPrice.setText(sq.getLastPrice());
			
			String changeRate = sq.getChangeRate();
			// An empty rate becomes "N/A". Example: sign "+", amount "0.20" and rate "1.5" give
			// "+0.20(+1.5%)". An empty rate gives "+0.20(+N/A)".
			changeRate = changeRate.equals("") ? "N/A" : changeRate + "%";
			
			riseDrop.setText(sq.getChangeSign() + sq.getChangeAmount() + "(" + sq.getChangeSign() + changeRate + ")");
			if (tenDepth) {
			    tenDepthLastPrice.setText(sq.getLastPrice());
			    tenDepthRiseDrop.setText(sq.getChangeSign() + sq.getChangeAmount() + "(" + sq.getChangeSign() + changeRate + ")");
			}
			// Colours follow the numeric price change from the model, not the flash comparison.
			setPriceColor(sq.getPriceChange());
		}
		
		// bid
		if (bidDepth != null && bidDepth.isLoaded()) {
			bidDepth.setLoaded(false);
			if (dataFlash) {
				final int index = CommonUtils.compareTextTo(bidPrice, bidDepth.getTitle());
                if (colorIndex == 1) {
                    if (index < 0) {
                        startFlash(bidFlashGreen);
                        hideView(bidFlashRed);
                        if (tenDepth) {
                            startFlash(tenDepthBidFlashGreen);
                            hideView(tenDepthBidFlashRed);
                        }
                    } else if (index > 0) {
                        hideView(bidFlashGreen);
                        startFlash(bidFlashRed);
                        if (tenDepth) {
                            hideView(tenDepthBidFlashGreen);
                            startFlash(tenDepthBidFlashRed);
                        }
                    }
                } else {
                    if (index > 0) {
                        startFlash(bidFlashGreen);
                        hideView(bidFlashRed);
                        if (tenDepth) {
                            startFlash(tenDepthBidFlashGreen);
                            hideView(tenDepthBidFlashRed);
                        }
                    } else if (index < 0) {
                        hideView(bidFlashGreen);
                        startFlash(bidFlashRed);
                        if (tenDepth) {
                            hideView(tenDepthBidFlashGreen);
                            startFlash(tenDepthBidFlashRed);
                        }
                    }
                }
			}
			// The title is written only after the flash comparison has read the old bid price.
			bidPrice.setText(bidDepth.getTitle());
			// A row is highlighted when either its value or its name differs from what is shown.
			// Highlights are only switched on here; this class never clears them.
			for (int i = 0; i < 5; i++) {
				if (dataFlash && 
						(!CommonUtils.isEqualString(bidQueue.getRowValues(i)[0], bidDepth.getBrokerValues()[i]) ||
								!CommonUtils.isEqualString(bidQueue.getRowValues(i)[1], bidDepth.getBrokerNames()[i]))) {
					bidQueue.setRowHighlighted(i, true);
				}
				bidQueue.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
			}
			
			if (tenDepth) {
			    tenDepthBidPrice.setText(bidDepth.getTitle());
		        // The ten-depth queue reads indexes 0 to 9, so the depth arrays must hold at least
		        // ten entries whenever tenDepth is true, or the loop throws.
		        for (int i = 0; i < 10; i++) {
		            if (dataFlash && 
		                    (!CommonUtils.isEqualString(tenDepthBidQueue.getRowValues(i)[0], bidDepth.getBrokerValues()[i]) ||
		                            !CommonUtils.isEqualString(tenDepthBidQueue.getRowValues(i)[1], bidDepth.getBrokerNames()[i]))) {
		                tenDepthBidQueue.setRowHighlighted(i, true);
		            }
		            tenDepthBidQueue.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
		        }	
			}	
		}
		
		// ask
		if (askDepth != null && askDepth.isLoaded()) {
			// Mirrors the bid block: flash from the old ask price, then overwrite the title and
			// rows 0 to 4 (0 to 9 with ten depth).
			askDepth.setLoaded(false);
			if (dataFlash) {
				final int index = CommonUtils.compareTextTo(askPrice, askDepth.getTitle());
                if (colorIndex == 1) {
                    if (index < 0) {
                        startFlash(askFlashGreen);
                        hideView(askFlashRed);
                        if (tenDepth) {
                            startFlash(tenDepthAskFlashGreen);
                            hideView(tenDepthAskFlashRed);
                        }
                    } else if (index > 0) {
                        hideView(askFlashGreen);
                        startFlash(askFlashRed);
                        if (tenDepth) {
                            hideView(tenDepthAskFlashGreen);
                            startFlash(tenDepthAskFlashRed);
                        }
                    }
                } else {
                	if (index > 0) {
                        startFlash(askFlashGreen);
                        hideView(askFlashRed);
                        if (tenDepth) {
                            startFlash(tenDepthAskFlashGreen);
                            hideView(tenDepthAskFlashRed);
                        }
                    } else if (index < 0) {
                        hideView(askFlashGreen);
                        startFlash(askFlashRed);
                        if (tenDepth) {
                            hideView(tenDepthAskFlashGreen);
                            startFlash(tenDepthAskFlashRed);
                        }
                    }
                }
			}
			askPrice.setText(askDepth.getTitle());
			for (int i = 0; i < 5; i++) {
				if (dataFlash && 
						(!CommonUtils.isEqualString(askQueue.getRowValues(i)[0], askDepth.getBrokerValues()[i]) ||
						!CommonUtils.isEqualString(askQueue.getRowValues(i)[1], askDepth.getBrokerNames()[i]))) {
						askQueue.setRowHighlighted(i, true);
				}
				askQueue.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
			}
			
            if (tenDepth) {
                tenDepthAskPrice.setText(askDepth.getTitle());
                for (int i = 0; i < 10; i++) {
                    if (dataFlash && 
                            (!CommonUtils.isEqualString(tenDepthAskQueue.getRowValues(i)[0], askDepth.getBrokerValues()[i]) ||
                            !CommonUtils.isEqualString(tenDepthAskQueue.getRowValues(i)[1], askDepth.getBrokerNames()[i]))) {
                            tenDepthAskQueue.setRowHighlighted(i, true);
                    }
                    tenDepthAskQueue.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
                }   
            }
		}
		
		updateTradeRecords(rq);
		updateBrokerQueues(bidBrokerSymbolList, askBrokerSymbolList);
	}  
	
	/**
	 * Writes one row per code, reading the names, prices and changes arrays at the same index, so
	 * those arrays must be at least as long as codes.
	 */
	public void updateTradeRecords(RecentQuotes rq) {
		if (rq != null && rq.isLoaded()) {
			rq.setLoaded(false);
			for (int i = 0; i < rq.getCodes().length; i++) {
				tradeRecord.setRow(i, new String[] { rq.getCodes()[i], rq.getNames()[i],
					rq.getPrices()[i], rq.getChanges()[i] });
                if (tenDepth) {
	                tenDepthTradeRecord.setRow(i, new String[] { rq.getCodes()[i], rq.getNames()[i],
	            		rq.getPrices()[i], rq.getChanges()[i] });
                }
			}
			if (dataFlash) {
				// Compares the price column of the two newest rows, so at least two rows must be
				// present. A rise highlights style 2, a fall style 1, and an equal price style 0.
				final int index = CommonUtils.compareFloats(tradeRecord.getRow(0)[2], 
						tradeRecord.getRow(1)[2]);
				if (index > 0) {
					tradeRecord.highlight(2, true);
                    if (tenDepth) {
                        tenDepthTradeRecord.highlight(2, true);
                    }
				} else if (index < 0) {
					tradeRecord.highlight(1, true);
                    if (tenDepth) {
                        tenDepthTradeRecord.highlight(1, true);
                    }
				} else {
					tradeRecord.highlight(0, true);
                    if (tenDepth) {
                        tenDepthTradeRecord.highlight(0, true);
                    }
				}
			}
		}
	}
	
	/**
	 * Fills a fixed 42 slots per side. A missing symbol, or any exception while reading one,
	 * leaves the slot as an empty string, which blanks it.
	 */
	public void updateBrokerQueues(SymbolList bidBrokerSymbolList, SymbolList askBrokerSymbolList) {
		if (bidBrokerSymbolList != null && bidBrokerSymbolList.isLoaded()) {
			bidBrokerSymbolList.setLoaded(false);
			for (int i = 0; i < 42; i++) {
				String b = "";
				try {
					if (bidBrokerSymbolList.getSymbols().size() > i) {
						b = (String) bidBrokerSymbolList.getSymbols().get(i);
					}
				} catch (Exception e) {
				}
				// A symbol starting with + or - marks a spread level, not a broker code. Its text
				// after the sign must be an integer, or parseInt throws.
				if (b.startsWith("+") || b.startsWith("-")) {
					// "+n"/"-n" refers to a queue level rather than a broker code
					int index = Integer.parseInt(b.substring(1));
					// Levels 0 to 4 borrow the price from the five-row bid queue, even in
					// ten-depth mode. Level 0 shows just that price. For example, "+2" with row 2
					// showing "10.50" gives "10.50 [+2]". Levels of 5 or more show only "[+5]".
					if (index < 5) {
						String s = bidQueue.getRowValues(index)[0];
	
						if (index == 0) {
							bidBrokerQueue.setBrokerText(i, s);
	                        if (tenDepth) {
	                            tenDepthBidBrokerQueue.setBrokerText(i, s);
	                        }
						} else {
							bidBrokerQueue.setBrokerText(i, s + " [" + b + "]");
	                        if (tenDepth) {
	                            tenDepthBidBrokerQueue.setBrokerText(i, s + " [" + b + "]");
	                        }
						}
					} else {
						bidBrokerQueue.setBrokerText(i, "[" + b + "]");
	                    if (tenDepth) {
	                        tenDepthBidBrokerQueue.setBrokerText(i, "[" + b + "]");
	                    }
					}
					// Spread markers are highlighted and broker codes are not, so each slot's
					// highlight is reset on every refresh.
					bidBrokerQueue.setBrokerHighlighted(i, true);
                    if (tenDepth) {
                        tenDepthBidBrokerQueue.setBrokerHighlighted(i, true);
                    }
				} else {
					// With names on, an unknown code falls back to showing the code itself.
					if (showBrokerName) {
						String brokerName = brokerInfoMap.get(b);
						if (brokerName != null) {
							bidBrokerQueue.setBrokerText(i, brokerName);
	                        if (tenDepth) {
	                            tenDepthBidBrokerQueue.setBrokerText(i, brokerName);
	                        }
						} else {
							bidBrokerQueue.setBrokerText(i, b);
	                        if (tenDepth) {
	                            tenDepthBidBrokerQueue.setBrokerText(i, b);
	                        }
						}
					} else {
						bidBrokerQueue.setBrokerText(i, b);
	                    if (tenDepth) {
	                        tenDepthBidBrokerQueue.setBrokerText(i, b);
	                    }
					}
					bidBrokerQueue.setBrokerHighlighted(i, false);
	                if (tenDepth) {
	                    tenDepthBidBrokerQueue.setBrokerHighlighted(i, false);
	                }
				}
			}
			// Slot text changes alone are not drawn until this invalidate requests a redraw.
			bidBrokerQueue.invalidate();
            if (tenDepth) {
                tenDepthBidBrokerQueue.invalidate();
            }
		}
		// Same rules as the bid side, with spread prices taken from the five-row ask queue.
		if (askBrokerSymbolList != null && askBrokerSymbolList.isLoaded()) {
			askBrokerSymbolList.setLoaded(false);
			for (int i = 0; i < 42; i++) {
				String b = "";
				try {
					if (askBrokerSymbolList.getSymbols().size() > i) {
						b = (String) askBrokerSymbolList.getSymbols().get(i);
					}
				} catch (Exception e) {
				}
				if (b.startsWith("+") || b.startsWith("-")) {
					int index = Integer.parseInt(b.substring(1));
					if (index < 5) {
						String s = askQueue.getRowValues(index)[0];
	
						if (index == 0) {
							askBrokerQueue.setBrokerText(i, s);
	                        if (tenDepth) {
	                            tenDepthAskBrokerQueue.setBrokerText(i, s);
	                        }
						} else {
							askBrokerQueue.setBrokerText(i, s + " [" + b + "]");
	                        if (tenDepth) {
	                            tenDepthAskBrokerQueue.setBrokerText(i, s + " [" + b + "]");
	                        }
						}
					} else {
						askBrokerQueue.setBrokerText(i, "[" + b + "]");
	                    if (tenDepth) {
	                        tenDepthAskBrokerQueue.setBrokerText(i, "[" + b + "]");
	                    }
					}
					askBrokerQueue.setBrokerHighlighted(i, true);
	                if (tenDepth) {
	                    tenDepthAskBrokerQueue.setBrokerHighlighted(i, true);
	                }
				} else {
					if (showBrokerName) {
						String brokerName = brokerInfoMap.get(b);
						if (brokerName != null) {
							askBrokerQueue.setBrokerText(i, brokerName);
	                        if (tenDepth) {
	                            tenDepthAskBrokerQueue.setBrokerText(i, brokerName);
	                        }
						} else {
							askBrokerQueue.setBrokerText(i, b);
	                        if (tenDepth) {
	                            tenDepthAskBrokerQueue.setBrokerText(i, b);
	                        }
						}
					} else {
						askBrokerQueue.setBrokerText(i, b);
	                    if (tenDepth) {
	                        tenDepthAskBrokerQueue.setBrokerText(i, b);
	                    }
					}
					askBrokerQueue.setBrokerHighlighted(i, false);
	                if (tenDepth) {
	                    tenDepthAskBrokerQueue.setBrokerHighlighted(i, false);
	                }
				}
			}
			askBrokerQueue.invalidate();
            if (tenDepth) {
                tenDepthAskBrokerQueue.invalidate();
            }
		}
	}

	/**
	 * A checked button is also disabled, so it can't be pressed again. Unchecking re-enables it.
	 * The ten-depth button is kept in the same state.
	 */
	public void setAddButtonChecked(boolean checked) {
		if (checked) {
			addButton.setChecked(true);
			addButton.setEnabled(false);
		} else {
			addButton.setChecked(false);
			addButton.setEnabled(true);
		}
        if (tenDepth) {
	        if (checked) {
	            tenDepthAddButton.setChecked(true);
	            tenDepthAddButton.setEnabled(false);
	        } else {
	            tenDepthAddButton.setChecked(false);
	            tenDepthAddButton.setEnabled(true);
	        }
        }
	}

	@Override
	public void onColumnsChanged2(int[] columnsTextX) {
		bidQueue.setTextX(columnsTextX);
		askQueue.setTextX(columnsTextX);
        if (tenDepth) {
            tenDepthBidQueue.setTextX(columnsTextX);
            tenDepthAskQueue.setTextX(columnsTextX);
        }
	}

	@Override
	public void onColumnsChanged(int[] columnsTextX) {
		tradeRecord.setTextX(columnsTextX);
        if (tenDepth) {
            tenDepthTradeRecord.setTextX(columnsTextX);
        }
	}

	/**
	 * Initial bind: it ignores loaded flags and never flashes, and sq, bidDepth and askDepth must
	 * not be null. It ends by calling the two updaters, which still apply only models whose flags
	 * are set.
	 */
	public void bindQuote(StockQuote2 sq, MarketDepth bidDepth, MarketDepth askDepth, RecentQuotes rq, 
		SymbolList bidBrokerSymbolList, SymbolList askBrokerSymbolList) {			

		updateLastLabel(sq);
		nameLabel.setText(sq.getInstrumentName());
		// The symbol is shown with ".HK" appended, e.g. "700" becomes "700.HK".
		inputLabel.setText(sq.getSymbol() + ".HK");
		lastPrice.setText(sq.getLastPrice());
		
		String changeRate = sq.getChangeRate();
		changeRate = changeRate.equals("") ? "N/A" : changeRate + "%";
		riseDrop.setText(sq.getChangeSign() + sq.getChangeAmount() + "(" + sq.getChangeSign() + changeRate + ")");
		bidPrice.setText(bidDepth.getTitle());
		askPrice.setText(askDepth.getTitle());
        if (tenDepth) {
            // The ten-depth label always uses the last-price text here, whatever the closing flag.
            tenDepthLastLabel.setText(getContext().getString(R.string.last) + "(" + sq.getPrevClose() + ")");
            tenDepthNameLabel.setText(sq.getInstrumentName());;
            tenDepthInputLabel.setText(sq.getSymbol() + ".HK");
            tenDepthLastPrice.setText(sq.getLastPrice());
            tenDepthRiseDrop.setText(sq.getChangeSign() + sq.getChangeAmount() + "(" + sq.getChangeSign() + changeRate + ")");
            tenDepthBidPrice.setText(bidDepth.getTitle());
            tenDepthAskPrice.setText(askDepth.getTitle());
        }
		setPriceColor(sq.getPriceChange());

		for (int i = 0; i < 5; i++) {
			bidQueue.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
		}
		for (int i = 0; i < 5; i++) {
			askQueue.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
		}
        if (tenDepth) {
	        // As in updateQuote, ten-depth mode needs ten entries in each depth array.
	        for (int i = 0; i < 10; i++) {
	            tenDepthBidQueue.setRowValues(i, new String[] { bidDepth.getBrokerValues()[i], bidDepth.getBrokerNames()[i] });
	        }
	        for (int i = 0; i < 10; i++) {
	            tenDepthAskQueue.setRowValues(i, new String[] { askDepth.getBrokerValues()[i], askDepth.getBrokerNames()[i] });
	        }
        }
		updateTradeRecords(rq);
		updateBrokerQueues(bidBrokerSymbolList, askBrokerSymbolList);
	}

	@Override
	public void onBrokerTextXChanged(int[] columnsTextX) {
		bidBrokerQueue.setTextX(columnsTextX);
		askBrokerQueue.setTextX(columnsTextX);
        if (tenDepth) {
            tenDepthBidBrokerQueue.setTextX(columnsTextX);
            tenDepthAskBrokerQueue.setTextX(columnsTextX);
        }
	}
	
	public HashMap<String, String> getBrokerInfoMap() {
		return brokerInfoMap;
	}
	
	public ImageView getImageViewBubblePopupButton() {
		return bubblePopupButton;
	}

	public void setBrokerInfoMap(HashMap<String, String> brokerInfoMap) {
		this.brokerInfoMap = brokerInfoMap;
	}

	public void setDataFlash(boolean dataFlash) {
		this.dataFlash = dataFlash;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		bubblePopupButton.setOnClickListener(l);
		// The bubble button's tag is reset to 0 whenever a listener is attached.
		bubblePopupButton.setTag(0);
		inputLabel.setOnClickListener(l);
		addButton.setOnClickListener(l);
		bidBrokerQueue.setOnClickListener(l);
		askBrokerQueue.setOnClickListener(l);
		tipLayout.setOnClickListener(l);
		if (bidButton != null) {
			bidButton.setOnClickListener(l);
		}
		if (askButton != null) {
			askButton.setOnClickListener(l);
		}
		
        if (tenDepth) {
            tenDepthInputLabel.setOnClickListener(l);
            // bidButton and askButton point at the ten-depth buttons at this point, so the
            // normal-layout buttons are wired by looking them up again.
            findViewById(R.id.button_bid).setOnClickListener(l);
            findViewById(R.id.button_ask).setOnClickListener(l);
        	tenDepthAddButton.setOnClickListener(l);
		    tenDepthBidBrokerQueue.setOnClickListener(l);
	        tenDepthAskBrokerQueue.setOnClickListener(l);
			if (extraViewFirst != null) {
				extraViewFirst.setOnClickListener(l);
			}
			if (extraViewSecond != null) {
				extraViewSecond.setOnClickListener(l);
			}
        }
	}
	
	/**
	 * Takes effect on the next broker-queue refresh. Turning it on needs brokerInfoMap to be set
	 * first.
	 */
	public void setShowBrokerName(boolean showBrokerName) {
		this.showBrokerName = showBrokerName;
	}

}
