/*
 * Draws a customer's bookings from nine parallel arrays, one booking per index, with the count
 * taken from pnrNos. Each row joins PNR and order id, the route, date, pickup time and place, and
 * the passenger's name with the seats. It also shows a status label picked from a fixed table by
 * the numeric order status. A status outside the table shows as blank.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnofen.shrinathbus.R;

/** The rows of the customer's bookings on the my-bookings screen: one booking each, with its status. */
public class BookingListAdapter extends BaseAdapter {

    /** The labels of the order statuses 0 to 10, as the my-bookings screen names them. */
    private static final String[] STATUS_LABELS = {"Pending", "NotConfirmed", "AdminConfirm", "Confirm", "Cancelled",
        "AdminCancel", "SelfCancel", "Abandoned", "PaymentFailed", "NotCancellabel", "CancelRequested"};

    /**
     * All the arrays below are parallel; each must hold at least as many entries as pnrNos, which
     * alone sets the row count.
     */
    private final Context context;
    private final String[] custNames;
    private final int[] orderIds;
    private final int[] pnrNos;
    private final String[] journeyDates;
    private final String[] pickupTimes;
    private final String[] subRoutes;
    private final String[] seatLists;
    private final int[] orderStatuses;
    private final String[] pickupNames;

    public BookingListAdapter(Context context, String[] custNames, int[] orderIds, int[] pnrNos, String[] journeyDates,
            String[] pickupTimes, String[] subRoutes, String[] seatLists, int[] orderStatuses, String[] pickupNames) {
        this.context = context;
        this.custNames = custNames;
        this.orderIds = orderIds;
        this.pnrNos = pnrNos;
        this.journeyDates = journeyDates;
        this.pickupTimes = pickupTimes;
        this.subRoutes = subRoutes;
        this.seatLists = seatLists;
        this.orderStatuses = orderStatuses;
        this.pickupNames = pickupNames;
    }

    @Override
    public int getCount() {
        // A null pnrNos gives no rows; the other arrays are not checked.
        return pnrNos == null ? 0 : pnrNos.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the PNR, boxed as an Integer, not a booking object.
        return pnrNos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every text view is rewritten below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_my_booking, parent, false);
        // Example: status 4 shows "Cancelled", while 11 or -1 falls outside the 11 labels and
        // shows blank instead of throwing.
        int status = orderStatuses[position];
        ((TextView) row.findViewById(R.id.booking_pnr)).setText("PNR " + pnrNos[position] + "  (Order " + orderIds[position] + ")");
        ((TextView) row.findViewById(R.id.booking_status))
                .setText(status >= 0 && status < STATUS_LABELS.length ? STATUS_LABELS[status] : "");
        ((TextView) row.findViewById(R.id.booking_route)).setText(subRoutes[position]);
        ((TextView) row.findViewById(R.id.booking_journey)).setText(journeyDates[position] + "  " + pickupTimes[position]
                + " @ " + pickupNames[position]);
        ((TextView) row.findViewById(R.id.booking_passenger)).setText(custNames[position] + " - " + seatLists[position]);
        return row;
    }
}
