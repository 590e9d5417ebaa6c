/*
 * Public fields with no logic; cityId is an int, unlike the String city ids of BookingParams and
 * RouteInfo.
 */
package model;

/** A city of the service: its id and name. */
public class City {
    public int cityId;
    public String cityName;
}
