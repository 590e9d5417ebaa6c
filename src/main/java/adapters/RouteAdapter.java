/*
 * Lists recent searches as route cards showing the two city names. A tap passes the tapped search
 * and its current adapter position to the listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.R;

import java.util.List;

import model.BookingParams;

/** The home screen's recent routes: one card per searched pair of cities; a tap hands the route back. */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteHolder> {

    public interface OnItemClickListener {
        void onItemClick(BookingParams item, int position);
    }

    private final Context context;
    private final List<BookingParams> routes;
    private final OnItemClickListener listener;

    public RouteAdapter(Context context, List<BookingParams> routes, OnItemClickListener listener) {
        this.context = context;
        this.routes = routes;
        this.listener = listener;
    }

    @Override
    public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteHolder(LayoutInflater.from(context).inflate(R.layout.route_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RouteHolder holder, int position) {
        // Final so the click listener can capture the search shown at bind time.
        final BookingParams route = routes.get(position);
        holder.fromCity.setText(route.fromCityName);
        holder.toCity.setText(route.toCityName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than the position at bind time,
                // which can be out of date after a list change; it is -1 when the row is no longer
                // in the adapter.
                listener.onItemClick(route, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return routes == null ? 0 : routes.size();
    }

    static class RouteHolder extends RecyclerView.ViewHolder {
        final TextView fromCity;
        final TextView toCity;

        RouteHolder(View view) {
            super(view);
            fromCity = view.findViewById(R.id.route_item_from);
            toCity = view.findViewById(R.id.route_item_to);
        }
    }
}
