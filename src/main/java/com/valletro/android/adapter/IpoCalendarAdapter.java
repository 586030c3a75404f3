/*
 * Shows IPO calendar rows, each with an icon chosen from the item's status text and the item's
 * description. The icon comes from iconTable, whose row is the theme index read from AppSettings
 * at construction and whose column is the status's position in ThemeResources.listingStatusNames.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.ThemeResources;
import com.valletro.android.model.AppSettings;
import com.valletro.android.model.StockQuote4;
import com.valletro.tanrich.R;

import java.util.List;

public class IpoCalendarAdapter extends ArrayAdapter<StockQuote4> {

    private LayoutInflater inflater;
    private int marketIndex;
    /**
     * Both rows hold the same six icons in the same order. Column i has to line up with
     * listingStatusNames[i], and marketIndex has to be 0 or 1 to stay in range.
     */
    private int[][] iconTable = {
            {
                    R.drawable.ipo_calendar_start, R.drawable.ipo_calendar_end,
                    R.drawable.ipo_calendar_fixed, R.drawable.ipo_calendar_listing,
                    R.drawable.ipo_calendar_offer, R.drawable.ipo_calendar_result
            },
            {
                    R.drawable.ipo_calendar_start, R.drawable.ipo_calendar_end,
                    R.drawable.ipo_calendar_fixed, R.drawable.ipo_calendar_listing,
                    R.drawable.ipo_calendar_offer, R.drawable.ipo_calendar_result
            }
    };

    public IpoCalendarAdapter(Context context, List<StockQuote4> dataList, AppSettings appModel) {
        super(context, 0, dataList);
        marketIndex = appModel.getTheme();
        inflater = LayoutInflater.from(context);
    }

    // Maps a listing status name to its calendar icon
    private int findIconResource(String status) {
        // The status is matched exactly and with case: a status equal to the name at index 2 gives
        // iconTable[marketIndex][2]. If no name matches, 0 is returned.
        for (int i = 0; i < ThemeResources.listingStatusNames.length; i++) {
            if (status.equals(ThemeResources.listingStatusNames[i]))
                return iconTable[marketIndex][i];
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockQuote4 item = getItem(position);

        View view = convertView;

        if (view == null || view.getId() != R.id.layout_list_item_ipo_calnedar)
            view = inflater.inflate(R.layout.list_item_ipo_calendar, parent, false);

        ImageView imageViewIpoType = (ImageView) view.findViewById(R.id.image_view_ipo_type);
        // An unmatched status passes 0 to setImageResource.
        int id = findIconResource(item.getStatus());
        imageViewIpoType.setImageResource(id);

        TextView textViewIpoDescription = (TextView) view.findViewById(R.id.text_view_ipo_desp);
        textViewIpoDescription.setText(item.getDescription());

        return view;
    }

}
