/*
 * Fills the routes list from a list of RouteInfo and hands each tapped route to the caller's
 * listener. Binding combines the bus type with the arrangement name when there is one. The fare
 * column shows the lowest positive fare across six seat-class strings, which lowestFare parses and
 * compares; when no class has one, the column is left blank. The free-seat count is followed by a
 * label from resources.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrinathbus.R;

import java.util.List;

import model.RouteInfo;

/**
 * The rows of the routes screen: operator and bus type, departure and arrival, the lowest fare and the
 * free seats of each route; a tap hands the row's route to the listener.
 */
public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.RouteHolder> {

    public interface RouteClickListener {
        void onRouteClick(RouteInfo route);
    }

    private final Context context;
    private final List<RouteInfo> routes;
    private final RouteClickListener listener;

    public RoutesAdapter(Context context, List<RouteInfo> routes, RouteClickListener listener) {
        this.context = context;
        this.routes = routes;
        this.listener = listener;
    }

    @Override
    public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteHolder(LayoutInflater.from(context).inflate(R.layout.row_available_route, parent, false));
    }

    @Override
    public void onBindViewHolder(RouteHolder holder, int position) {
        final RouteInfo route = routes.get(position);
        holder.name.setText(route.getCompanyName());
        // With an arrangement the text reads "bus type, arrangement"; an empty or null arrangement
        // shows the bus type alone.
        holder.busType.setText(TextUtils.isEmpty(route.getArrangementName()) ? route.getBusTypeName()
                : route.getBusTypeName() + ", " + route.getArrangementName());
        holder.departure.setText(route.getCityTime());
        holder.arrival.setText(route.getArrivalTime());
        double fare = lowestFare(route);
        // A zero result means no class had a usable fare, so the column is left blank rather than
        // showing 0; 380 shows as the currency symbol, a space and "380.0", since a double joins
        // as text with its decimal.
        holder.fare.setText(fare > 0 ? context.getString(R.string.currencySymbol) + " " + fare : "");
        holder.seats.setText(route.getEmptySeats() + " " + context.getString(R.string.seatsLabel));
        // A new listener on each bind captures the route for this position, so a recycled holder
        // reports the route it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRouteClick(route);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but bind would still fail if called, so it is never called
        // on an empty adapter.
        return routes == null ? 0 : routes.size();
    }

    /** The lowest positive base fare of the route's seat classes, or 0. */
    private static double lowestFare(RouteInfo route) {
        // 0 serves as "none yet", which is safe because only positive values are ever taken.
        double lowest = 0;
        for (String fare : new String[] {route.getBaseAcSeat(), route.getBaseAcSlp(), route.getBaseAcSlmb(),
                route.getBaseNonAcSeat(), route.getBaseNonAcSlp(), route.getBaseNonAcSlmb()}) {
            try {
                double value = Double.parseDouble(fare);
                // Example: fares "450", "0", null, "380", "abc", "" give 450, skip 0, throw on
                // null, take 380 as lower, and throw on the last two; the result is 380.
                if (value > 0 && (lowest == 0 || value < lowest)) {
                    lowest = value;
                }
            } catch (Exception e) {
                // no fare for this class
            }
        }
        return lowest;
    }

    static class RouteHolder extends RecyclerView.ViewHolder {
        final TextView name, busType, departure, arrival, fare, seats;

        RouteHolder(View row) {
            super(row);
            name = row.findViewById(R.id.arrangementText);
            busType = row.findViewById(R.id.busTypeText);
            departure = row.findViewById(R.id.departureTimeText);
            arrival = row.findViewById(R.id.arrivalTimeText);
            fare = row.findViewById(R.id.fareLabel);
            seats = row.findViewById(R.id.seatCountText);
        }
    }
}
