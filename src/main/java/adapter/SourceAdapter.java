/*
 * Shows a list of cities and narrows it as the user types. allCities holds the full list and
 * shownCities holds the part on screen; the filter builds a new matching list off the main thread
 * and publishes it as shownCities. A tap reports the city's id and name to the listener.
 * DestinationAdapter reuses all of this for destinations.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.City;
import res.LayoutIds;

/** The source cities, one name a row; typing narrows them to the names that hold the text; a tap picks one. */
public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.CityHolder> implements Filterable {

    public interface Listener {
        void onCitySelected(int id, String name);
    }

    private final Context context;
    /**
     * The full list given to the constructor; it is only read, and every search starts from it
     * again rather than from the last result.
     */
    private final List<City> allCities;
    /**
     * Starts as the same list object as allCities and is replaced, never edited, by each published
     * filter result.
     */
    private List<City> shownCities;
    private final Listener listener;

    public SourceAdapter(Context context, List<City> cities, Listener listener) {
        this.context = context;
        this.allCities = cities;
        this.shownCities = cities;
        this.listener = listener;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(LayoutInflater.from(context).inflate(LayoutIds.city_dropdown_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        final City city = shownCities.get(position);
        ((TextView) holder.itemView).setText(city.cityName);
        // Set on each bind so that a recycled holder reports the city it now shows, not one from
        // an earlier filter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(city.cityId, city.cityName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownCities.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; all of them read allCities and write shownCities on this
        // adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // A null query becomes empty text, and every name contains the empty string, so
                // clearing the box shows all cities again.
                String text = query == null ? "" : query.toString().trim().toLowerCase(Locale.ROOT);
                List<City> matches = new ArrayList<>();
                for (City city : allCities) {
                    // A case-insensitive substring test: "un" matches "Pune" and "Jaunpur" alike;
                    // Locale.ROOT keeps the lowering the same on every device language.
                    if (city.cityName.toLowerCase(Locale.ROOT).contains(text)) {
                        matches.add(city);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread, so swapping the list and notifying here keeps the count
                // and the rows in step.
                shownCities = (List<City>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class CityHolder extends RecyclerView.ViewHolder {
        CityHolder(View view) {
            super(view);
        }
    }
}
