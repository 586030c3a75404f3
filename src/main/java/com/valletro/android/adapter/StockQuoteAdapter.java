/*
 * Binds StockQuote2 quotes to watch-list rows. Each row shows the name, code, last price, signed
 * change and percent change. If the inflated layout has a bid view, it also shows bid, ask, volume
 * and turnover. The arrow background and the last-price colour follow the sign of getPriceChange.
 * Theme, up/down colour style and language are read once from AppSettings in the constructor and
 * then used as indexes into ThemeResources and as the unit type for formatting amounts.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.android.CommonUtils;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.StockQuote2;
import com.valletro.tanrich.R;

import java.util.List;

/**
 * Settings are copied into fields at construction, so a later change to AppSettings does not
 * affect an adapter that already exists.
 */
public class StockQuoteAdapter extends ArrayAdapter<StockQuote2> {

	private LayoutInflater inflater;
	/** Display settings. */
	private int unitType, colorScheme, colorStyle;

	/**
	 * Constructs an instance.
	 * @param context Context.
	 * @param list List.
	 * @param appSettings App Settings.
	 */
	public StockQuoteAdapter(Context context, List<StockQuote2> list, AppSettings appSettings) {
		// ArrayAdapter keeps the list, and getItem reads each quote from it.
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
		// Passed later as the unit type to CommonUtils.formatAmountWithUnit.
		unitType = appSettings.getLanguage();
		colorScheme = appSettings.getTheme();
		// colorStyle picks the column of the colour pairs and the arrow icon arrays, and
		// colorScheme picks the row.
		colorStyle = appSettings.getUpDownColor();
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when its root id is the stock item. Otherwise a new row
		// is inflated.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_stock) {
			convertView = inflater.inflate(R.layout.list_item_stock, parent, false);
		}
		StockQuote2 stockQuote = getItem(position);
		((TextView) convertView.findViewById(R.id.text_view_name)).setText(stockQuote.getInstrumentName());
		((TextView) convertView.findViewById(R.id.text_view_code)).setText(stockQuote.getSymbol());
		// Kept in a variable because its text colour is set later, after the direction of the
		// change is known.
		TextView vTextViewLast = (TextView) convertView.findViewById(R.id.text_view_last);
		// The change and percent lines below both start with getChangeSign. An empty change rate
		// shows N/A instead of a bare sign and percent mark. Otherwise, for example, sign + and
		// rate 1.25 give +1.25%.
		vTextViewLast.setText(stockQuote.getLastPrice());
		((TextView) convertView.findViewById(R.id.text_view_change)).setText(stockQuote.getChangeSign() + stockQuote.getChangeAmount());
		((TextView) convertView.findViewById(R.id.text_view_pct_change)).setText((stockQuote.getChangeRate().equals("")) ? "N/A" : (stockQuote.getChangeSign() + stockQuote.getChangeRate() + "%"));
		// If the layout has no bid view, bid, ask, volume and turnover are all skipped, so these
		// four views must appear together.
		if (convertView.findViewById(R.id.text_view_bid) != null) {
			((TextView) convertView.findViewById(R.id.text_view_bid)).setText(stockQuote.getBestBid());
			((TextView) convertView.findViewById(R.id.text_view_ask)).setText(stockQuote.getBestAsk());
			// Type 2 shows the strings as they are. Other types parse them with
			// Double.parseDouble, which throws on a non-numeric value such as an empty string, and
			// format the number with a unit and the pattern 0.00.
			if (stockQuote.getQuoteType() == 2) { // values shown as delivered
				((TextView) convertView.findViewById(R.id.text_view_vol)).setText(stockQuote.getLotVolume());
				((TextView) convertView.findViewById(R.id.text_view_turnover)).setText(stockQuote.getTradeQty());
			} else { // values formatted with a unit
				((TextView) convertView.findViewById(R.id.text_view_vol))
						.setText(CommonUtils.formatAmountWithUnit(unitType, Double.parseDouble(stockQuote.getLotVolume()), "0.00", getContext()));
				((TextView) convertView.findViewById(R.id.text_view_turnover))
						.setText(CommonUtils.formatAmountWithUnit(unitType, Double.parseDouble(stockQuote.getTradeQty()), "0.00", getContext()));
			}
		}
		// The change indicator is a view whose background is swapped for an up, down or gray
		// arrow.
		View vImageViewChangeIcon = convertView.findViewById(R.id.layout_change);
		// For example, a price change of 0.15 gives watchListArrowUpIcons[colorStyle] and
		// greenRedColorPairs[colorScheme][colorStyle]. A change of exactly zero gives the gray
		// arrow and the neutral text colour.
		if (stockQuote.getPriceChange() > 0) { // Up arrow
			vImageViewChangeIcon.setBackgroundResource(ThemeResources.watchListArrowUpIcons[colorStyle]);
			vTextViewLast.setTextColor(convertView.getResources().getColor(ThemeResources.greenRedColorPairs[colorScheme][colorStyle]));
		} else if (stockQuote.getPriceChange() < 0) { // Down arrow
			vImageViewChangeIcon.setBackgroundResource(ThemeResources.watchListArrowDownIcons[colorStyle]);
			vTextViewLast.setTextColor(convertView.getResources().getColor(ThemeResources.redGreenColorPairs[colorScheme][colorStyle]));
		} else { // Gray arrow
			vImageViewChangeIcon.setBackgroundResource(R.drawable.watch_list_arrow_gray);
			vTextViewLast.setTextColor(convertView.getResources().getColor(ThemeResources.darkLightTextColors[colorScheme]));
		}
		// The arrow and colour are set in every branch, so a recycled row never keeps the
		// direction of a previous quote.
		return convertView;
	}

}
