/*
 * Lists a route's amenities, one row for each name, each with an icon loaded by Picasso. The names
 * and ids arrive as two parallel arrays indexed by position. Each row's id is looked up in the
 * amenity list to find the icon's address. A row whose id has no match, or whose match has no
 * address, shows no icon.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import model.AmenityInfo;

/** The amenities of a route on the seat screen: each name with the icon whose amenity id matches. */
public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.AmenityHolder> {

    private final Context context;
    /**
     * Parallel to amenityNames: the id at a position belongs to the name at the same position, so
     * this array must be at least as long as the names array.
     */
    private final String[] amenityIds;
    private final String[] amenityNames;
    /**
     * A raw list whose items are cast to AmenityInfo when searched; null is allowed and means no
     * icons at all.
     */
    private final List amenityList;

    public AmenitiesAdapter(Context context, String[] amenityIds, String[] amenityNames, List amenityList) {
        this.context = context;
        this.amenityIds = amenityIds;
        this.amenityNames = amenityNames;
        this.amenityList = amenityList;
    }

    static class AmenityHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AmenityHolder(View row) {
            super(row);
            icon = row.findViewById(R.id.amenity_icon);
            name = row.findViewById(R.id.amenity_name);
        }
    }

    @Override
    public AmenityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AmenityHolder(LayoutInflater.from(context).inflate(R.layout.row_amenity, parent, false));
    }

    @Override
    public void onBindViewHolder(AmenityHolder holder, int position) {
        holder.name.setText(amenityNames[position]);
        // An empty address is treated the same as a missing one, by TextUtils.isEmpty.
        String url = iconUrl(amenityIds[position]);
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(holder.icon);
        } else {
            // Holders are recycled, so the icon is cleared here; otherwise a row without an icon
            // could keep the image of the amenity it showed before.
            holder.icon.setImageDrawable(null);
        }
    }

    /**
     * A linear scan in which the first entry with an equal, non-null id wins; a null id matches
     * nothing, because equals is called on the entry's id.
     */
    private String iconUrl(String id) {
        if (amenityList != null) {
            for (Object item : amenityList) {
                AmenityInfo amenity = (AmenityInfo) item;
                if (amenity.id != null && amenity.id.equals(id)) {
                    return amenity.amenitiesUrl;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The count comes from the names alone; ids are indexed by the same positions.
        return amenityNames.length;
    }
}
