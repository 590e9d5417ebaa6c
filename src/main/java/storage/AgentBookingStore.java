/*
 * Keeps the return leg's booking in its own preferences file, reusing every onward-leg accessor.
 */
package storage;

import android.content.Context;

/** The return leg being booked, kept as {@link OnwardBooking} keeps the onward leg. */
public class AgentBookingStore extends OnwardBooking {

    public AgentBookingStore(Context context) {
        super(context, "return_booking");
    }
}
