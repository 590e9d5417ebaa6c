/*
 * Serializable so it can go in an Intent extra; both fields are plain Strings.
 */
package model;

import java.io.Serializable;

/** An amenity of GetAvailableRoutes_STax: its id and the address of its icon. Handed to the seat screen in an extra. */
public class AmenityInfo implements Serializable {
    public String id;
    public String amenitiesUrl;
}
