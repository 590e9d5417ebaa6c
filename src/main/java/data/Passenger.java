/*
 * A plain holder filled through setters. The seat screen copies in the seat's layout data
 * (position, spans, block type, category, rate, low price, base fare, ladies flag, availability),
 * but only the seat number, gender, total fare, berth, type, service tax and age can be read back.
 * Nothing is derived or checked; each getter returns exactly what its setter stored.
 */
package data;

/**
 * One chosen seat of the seat screen and its traveller's gender. The fare, berth, fare type and
 * service charge are those of the seat it is made for; the age is not asked on the seat screen, so it
 * stays 0.
 */
public class Passenger {

    private String seatNo;
    private int seatId;
    private String ladiesSeat;
    /**
     * Read back through getFareType.
     */
    private int seatType;
    private int seatCategory;
    private int seatRate;
    /**
     * Read back through getFare.
     */
    private double totalFare;
    private int row;
    private int column;
    private int rowSpan;
    private int columnSpan;
    private int blockType;
    /**
     * Read back through getBerth.
     */
    private String upLowBerth;
    private String available;
    private int lowPrice;
    private double baseFare;
    /**
     * Read back through getServiceCharge.
     */
    private double serviceTax;
    private String gender;
    /**
     * Has no setter, so it keeps the int default.
     */
    private int age;

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public void setLadiesSeat(String ladiesSeat) {
        this.ladiesSeat = ladiesSeat;
    }

    public void setSeatType(int seatType) {
        this.seatType = seatType;
    }

    public void setSeatCategory(int seatCategory) {
        this.seatCategory = seatCategory;
    }

    public void setSeatRate(int seatRate) {
        this.seatRate = seatRate;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public void setUpLowBerth(String upLowBerth) {
        this.upLowBerth = upLowBerth;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setLowPrice(int lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /** The seat's total fare (base fare and service tax). */
    public double getFare() {
        // Returns what setTotalFare stored; it is not summed from baseFare and serviceTax here, so
        // the caller must keep them in step.
        return totalFare;
    }

    /** The seat's deck, as the service names it ("LB"/"UB"). */
    public String getBerth() {
        return upLowBerth;
    }

    /** The seat's type: 0 seater, 1 sleeper, 2 semi-sleeper. */
    public int getFareType() {
        return seatType;
    }

    /**
     * The same value setServiceTax stored; there is no separate charge field.
     */
    public double getServiceCharge() {
        return serviceTax;
    }

    public int getAge() {
        return age;
    }
}
