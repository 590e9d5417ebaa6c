/*
 * Fills the home screen's bookings list, each row showing a booking's PNR, sub-route, journey
 * date, city time and m-ticket text straight from the BookingInfo fields. A holder caches the five
 * text views so binding only sets text. A null list shows no rows.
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

import model.BookingInfo;

/** The home screen's upcoming bookings: PNR, route, date and time, and the m-ticket of each. */
public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingHolder> {

    private final Context context;
    private final List<BookingInfo> bookings;

    public BookingAdapter(Context context, List<BookingInfo> bookings) {
        this.context = context;
        this.bookings = bookings;
    }

    @Override
    public BookingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookingHolder(LayoutInflater.from(context).inflate(R.layout.booking_item, parent, false));
    }

    /**
     * Every field is set on each bind, so a recycled holder never keeps text from another booking.
     */
    @Override
    public void onBindViewHolder(BookingHolder holder, int position) {
        BookingInfo booking = bookings.get(position);
        holder.pnr.setText(booking.pnrNo);
        holder.route.setText(booking.subRoute);
        holder.date.setText(booking.journeyDate);
        holder.time.setText(booking.cityTime);
        holder.ticket.setText(booking.mTicket);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bind is never reached for it.
        return bookings == null ? 0 : bookings.size();
    }

    /**
     * The five views are looked up once per holder; binding then only writes their text.
     */
    static class BookingHolder extends RecyclerView.ViewHolder {
        final TextView pnr;
        final TextView route;
        final TextView date;
        final TextView time;
        final TextView ticket;

        BookingHolder(View view) {
            super(view);
            pnr = view.findViewById(R.id.booking_item_pnr);
            route = view.findViewById(R.id.booking_item_route);
            date = view.findViewById(R.id.booking_item_date);
            time = view.findViewById(R.id.booking_item_time);
            ticket = view.findViewById(R.id.booking_item_ticket);
        }
    }
}
