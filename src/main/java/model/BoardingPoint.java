/*
 * A plain bean: each setter stores its value and each getter returns it unchanged, with no parsing
 * or checks, so times and coordinates stay as text.
 */
package model;

/**
 * A boarding or dropping point of a trip, as GetBoardingDropDetails gives it (an ITSBoardingDrop
 * element); selectedState is 1 while it is the point chosen in its list.
 */
public class BoardingPoint {

    private String pickUpTime;
    private String pickUpId;
    private String pickUpAddress;
    private String pickUpName;
    private String pickupPhone;
    /**
     * Stored apart from pickUpTime; neither is derived from the other.
     */
    private String departTime;
    private String pickupDrop;
    /**
     * Kept as text; a reader using the location must parse it and allow for null or empty values.
     */
    private String latitude;
    private String longitude;
    /**
     * Starts at 0, so a newly created point is unselected.
     */
    private int selectedState;

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public String getPickUpId() {
        return pickUpId;
    }

    public void setPickUpId(String pickUpId) {
        this.pickUpId = pickUpId;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public String getPickUpName() {
        return pickUpName;
    }

    public void setPickUpName(String pickUpName) {
        this.pickUpName = pickUpName;
    }

    public String getPickupPhone() {
        return pickupPhone;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public String getDepartTime() {
        return departTime;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    /** "P" for a boarding (pick-up) point, "D" for a dropping point. */
    public String getPickupDrop() {
        return pickupDrop;
    }

    public void setPickupDrop(String pickupDrop) {
        this.pickupDrop = pickupDrop;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getSelectedState() {
        return selectedState;
    }

    /**
     * Any int is stored. Nothing here clears the other points of the list, so keeping a single
     * selected point is up to the caller.
     */
    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }
}
