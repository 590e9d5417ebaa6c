/*
 * Public fields with no logic; the strings are stored as given, and turning them into colours is
 * left to the reader.
 */
package model;

/** The seat colours of GetApplicationExtraSettings_B2C, each a colour string such as "#4CAF50". */
public class ColorScheme {
    public int id;
    public String available;
    public String booked;
    public String ladies;
    public String selected;
}
