/*
 * Draws the recent searches in the platform's two-line list row. The first line holds the two city
 * names joined by an arrow, and the second line holds the journey date.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import model.BookingParams;

/** The recent searches, one row each: the two cities, and the date searched. */
public class RecentSearchAdapter extends BaseAdapter {

    private final List<BookingParams> searches;
    private final Context context;

    public RecentSearchAdapter(List<BookingParams> searches, Context context) {
        this.searches = searches;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike other adapters here, there is no empty fallback.
        return searches.size();
    }

    @Override
    public Object getItem(int position) {
        return searches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The built-in two-line layout supplies text1 and text2; a recycled row is reused, and
        // both lines are rewritten below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // A null city name shows as the text "null", because string concatenation converts it that
        // way.
        BookingParams search = searches.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(search.fromCityName + " \u2192 " + search.toCityName);
        ((TextView) row.findViewById(android.R.id.text2)).setText(search.journeyDate);
        return row;
    }
}
