/*
 * Plain public fields with no logic. SplashScreen fills it from dtImages rows, putting the Message
 * tag into imageUrl and leaving message null.
 */
package model;

/**
 * An image the service or a pushed message gives: a banner, an offer or a gallery picture. Dates are
 * epoch milliseconds in string form once parsed.
 */
public class Advertisement {
    public String id;
    public String type;
    public String title;
    public String message;
    public String imageUrl;
    public String startDate;
    public String endDate;
    public String duration;
}
