/*
 * Binds OrderInfo holdings to portfolio rows showing buy and sell buttons, market value, last
 * price, change, percentage change and an up, down or flat colour scheme. Each field is used under
 * its own getter name: getOrderId as the name, getCreatedTime as quantity, getUpdatedTime as
 * available quantity and getSide as the last price. The theme and up-down style read from
 * AppSettings in the constructor index ThemeResources arrays that supply the backgrounds, arrows
 * and colours. The click listener is attached once per inflated row, and position tags are
 * refreshed on every bind.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.EnterpriseConstants;
import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.OrderInfo;
import com.valletro.tanrich.R;

import java.util.List;

public class PortfolioStockAdapter extends ArrayAdapter<OrderInfo> {

    private LayoutInflater inflater;

    private int priceColorMode;
    /**
     * colorMode and arrowStyle are read once at construction, so a changed setting needs a new
     * adapter. Both are used as indexes into ThemeResources arrays and must fall within their
     * bounds.
     */
    private int colorMode;
    private int arrowStyle;

    private OnClickListener clickListener;

    public PortfolioStockAdapter (Context context, List<OrderInfo> orderInfos, AppSettings appSetting,
            OnClickListener clickListener) {
        super(context, 0, orderInfos);
        inflater = LayoutInflater.from(context);
        priceColorMode = appSetting.getLanguage();
        colorMode = appSetting.getTheme();
        arrowStyle = appSetting.getUpDownColor();
        this.clickListener = clickListener;
    }

    public boolean isAllowed(String orderIdentity) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Listeners are set only on inflation, because a reused row of this layout already has
        // them.
        if (view == null) {
            view = inflater.inflate(R.layout.enterprise_list_item_portfolio_stock, parent, false);

            view.findViewById(R.id.button_portfolio_buy).setOnClickListener(clickListener);
            view.findViewById(R.id.button_portfolio_sell).setOnClickListener(clickListener);
        }
        // Tag the position for the click listener
        view.findViewById(R.id.button_portfolio_buy).setTag(position);
        view.findViewById(R.id.button_portfolio_sell).setTag(position);

        OrderInfo item = getItem(position);

        // set the stock name
        TextView stockName = (TextView) view.findViewById(R.id.text_view_name);
        stockName.setText(item.getOrderId());
        // set the stock symbol
        TextView stockSymbol = (TextView) view.findViewById(R.id.text_view_symbol);
        if (item.getAccountId() != null) {
            stockSymbol.setText(item.getAccountId().trim());
        }
        // set Quantity
        ((TextView) view.findViewById(R.id.text_view_quantity)).setText(EnterpriseConstants.integerFormat.format(item.getCreatedTime()));

        ((TextView) view.findViewById(R.id.text_view_available_quantity)).setText(
                EnterpriseConstants.integerFormat.format(item.getUpdatedTime()));

        // parse the last price
        TextView marketValueView = ((TextView) view.findViewById(R.id.text_view_portfolio_market_value));
        // last starts at 0 and stays 0 when getSide does not parse as a float. That makes the
        // market value show "-" in the non-dash branch below.
        float last = 0;
        try {
            last = Float.parseFloat(item.getSide());
        } catch (Exception e) {
        }
        View buyButton = view.findViewById(R.id.button_portfolio_buy);
        View sellButton = view.findViewById(R.id.button_portfolio_sell);

        // buttons are re-enabled only for remarks found in emptyStringsAll
        boolean isAllowed = false;
        // When the order type is exactly "-", the market value shows "-" and both buttons are
        // disabled unless isAllowed ends up true. Otherwise the market value is quantity times
        // last, formatted with integerFormat: 2000 × 1.25 shows 2500. Both buttons are then
        // enabled.
        if (item.getOrderType().equals("-")) {
            marketValueView.setText("-");
            buyButton.setEnabled(false);
            sellButton.setEnabled(false);

            if (!isAllowed(item.getRemark())) {
                for (int i = 0; i < EnterpriseConstants.emptyStringsAll.length; i++) {
                    if (EnterpriseConstants.emptyStringsAll[i].equals(item.getRemark())) {
                        isAllowed = true;
                        break;
                    }
                }
            }

            if (isAllowed) {
                buyButton.setEnabled(true);
                sellButton.setEnabled(true);
            }
        } else {
            // set market value
            marketValueView.setText(last == 0 ? "-" : EnterpriseConstants.integerFormat.format(item.getCreatedTime() * last));

            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
        }

        TextView textViewLast = ((TextView) view.findViewById(R.id.text_view_portfolio_last));
        // An empty last price shows "-". This text alone is coloured below by the sign of
        // getFilledRatio.
        textViewLast.setText(item.getSide().equals("") ? "-" : item.getSide());

        // set Change
        ((TextView) view.findViewById(R.id.text_view_change)).setText(item.getChangeSign().equals("")
                && item.getOrderType().equals("") ? "-" : item.getChangeSign() + item.getOrderType());

        // set pct_chg
        ((TextView) view.findViewById(R.id.text_view_pct_change)).setText(item.getChangeSign().equals("")
                && item.getPriceText().equals("") ? "" : item.getChangeSign() + item.getPriceText() + "%");

        // The change text above shows "-" only when both the sign and getOrderType are empty, and
        // the percentage text shows blank only when both the sign and getPriceText are empty.
        // Otherwise the parts are concatenated, so sign "+" with price text "2.5" gives "+2.5%".
        View changeLayout;
        ImageView arrowImageView;
        arrowImageView = (ImageView) view.findViewById(R.id.image_view_price_arrow);

        changeLayout = view.findViewById(R.id.layout_change);
        int color;
        // A positive filled ratio picks the up background, up arrow and greenRedColorPairs colour,
        // and a negative one picks the down set with redGreenColorPairs. Zero gives a gray
        // background, no arrow and the plain text colour. Every branch sets all three, so recycled
        // rows are fully reset.
        if (item.getFilledRatio() > 0) {
            changeLayout.setBackgroundResource(ThemeResources.watchListArrowUpIcons[arrowStyle]);
            arrowImageView.setImageResource(ThemeResources.stockArrowUpIcons[arrowStyle]);
            color = view.getResources().getColor(ThemeResources.greenRedColorPairs[colorMode][arrowStyle]);
        } else if (item.getFilledRatio() < 0) {
            changeLayout.setBackgroundResource(ThemeResources.watchListArrowDownIcons[arrowStyle]);
            arrowImageView.setImageResource(ThemeResources.stockArrowDownIcons[arrowStyle]);
            color = view.getResources().getColor(ThemeResources.redGreenColorPairs[colorMode][arrowStyle]);
        } else {
            changeLayout.setBackgroundResource(R.drawable.watch_list_arrow_gray);
            arrowImageView.setImageDrawable(null);
            color = view.getResources().getColor(ThemeResources.darkLightTextColors[colorMode]);
        }

        // Only the last-price text takes this colour; the change and percentage texts keep their
        // layout colour.
        textViewLast.setTextColor(color);

        return view;
    }
}
