/*
 * A list of destination cities that behaves exactly like the source list, with its own listener
 * type for callers.
 */
package adapter;

import android.content.Context;

import java.util.List;

import model.City;

/** The destinations of the chosen source: the same rows, filter and tap as the source list. */
public class DestinationAdapter extends SourceAdapter {

    /**
     * Adds no methods, so a destination tap arrives through onCitySelected like a source tap.
     */
    public interface Listener extends SourceAdapter.Listener {
    }

    public DestinationAdapter(Context context, List<City> cities, Listener listener) {
        super(context, cities, listener);
    }
}
