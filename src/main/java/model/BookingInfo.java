/*
 * Public fields with no logic; every value, the journey date included, is kept as text.
 */
package model;

/** An upcoming booking as the home screen lists it. */
public class BookingInfo {
    public String pnrNo;
    public String subRoute;
    public String journeyDate;
    public String cityTime;
    public String mTicket;
}
