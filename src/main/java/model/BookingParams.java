/*
 * Public fields with no logic; the city ids are Strings here, while City keeps its id as an int.
 */
package model;

/** A searched journey: the two cities and the date, as a recent search keeps it. */
public class BookingParams {
    public String fromCityId;
    public String fromCityName;
    public String toCityId;
    public String toCityName;
    public String journeyDate;
}
