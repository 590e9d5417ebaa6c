/*
 * A plain bean with no logic: each setter stores its argument and each getter returns it
 * unchanged, with no parsing, trimming or checks. The fare data comes in three parallel sets of
 * six (rates, service taxes, base amounts), each set named by the same AC or NonAc prefix and
 * seat-kind part. One route carries all eighteen values, and nothing here picks among them or
 * checks one against another. Code that reads a value the reply lacked gets whatever the parser
 * passed, or null if the setter was never called.
 */
package model;

/**
 * One bus service of GetAvailableRoutes_STax, each value kept as the text of its reply tag (the routes
 * screen parses the numbers where it needs them), plus the duration in minutes for the time sort.
 */
public class RouteInfo {

    /**
     * Every String field is null, and durationMinutes is 0, until its setter runs.
     */
    private String companyId;
    private String companyName;
    private String fromCityId;
    private String fromCityName;
    private String toCityId;
    private String toCityName;
    private String routeId;
    private String routeTimeId;
    private String routeName;
    /**
     * routeTime, cityTime and arrivalTime are kept as text, so ordering routes by them requires
     * the reader to parse them.
     */
    private String routeTime;
    private String kilometer;
    private String cityTime;
    private String arrivalTime;
    /**
     * busType and busTypeName are stored separately and are never checked against each other.
     */
    private String busType;
    private String busTypeName;
    private String bookingDate;
    /**
     * arrangementId and arrangementName are likewise independent values.
     */
    private String arrangementId;
    private String arrangementName;
    /**
     * Six fare rates, one for each pairing of AC or non-AC with Seat, Sleeper or Slumber. A reply
     * value of 550 is kept as the string "550"; a null or blank value makes a plain
     * Integer.parseInt throw NumberFormatException, so readers must guard against it.
     */
    private String acSeatRate;
    private String acSleeperRate;
    private String acSlumberRate;
    private String nonAcSeatRate;
    private String nonAcSleeperRate;
    private String nonAcSlumberRate;
    /**
     * Boarding and dropping points are kept as text; this class does not split them or look them
     * up.
     */
    private String boardingPoints;
    private String droppingPoints;
    /**
     * Text, so a reader parsing it must handle null and "" as well as "0".
     */
    private String emptySeats;
    private String referenceNumber;
    private String isSameDay;
    /**
     * Text only; nothing here turns it into AmenityInfo objects.
     */
    private String routeAmenities;
    private String isPackage;
    private String packageAmenities;
    /**
     * The six tax fields carry the same AcSeat, AcSlp, AcSlmb, NonAcSeat, NonAcSlp and NonAcSlmb
     * parts as the base fields below, one value per part.
     */
    private String acSeatServiceTax;
    private String acSlpServiceTax;
    private String acSlmbServiceTax;
    private String nonAcSeatServiceTax;
    private String nonAcSlpServiceTax;
    private String nonAcSlmbServiceTax;
    /**
     * Base amounts named with the same six parts as the tax fields above. Nothing here adds a base
     * amount to its tax or compares the sum with a rate.
     */
    private String baseAcSeat;
    private String baseAcSlp;
    private String baseAcSlmb;
    private String baseNonAcSeat;
    private String baseNonAcSlp;
    private String baseNonAcSlmb;
    private String isChargeAmenities;
    /**
     * serviceTax, serviceTaxRoundUp and isIncludeTax are kept as text; any use of them as numbers
     * or flags is a parse or string comparison done by the reader.
     */
    private String serviceTax;
    private String serviceTaxRoundUp;
    private String isIncludeTax;
    /**
     * duration and durationMinutes are set separately; setting one never changes the other.
     */
    private String duration;
    private String busSeatType;
    private int durationMinutes;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setFromCityId(String fromCityId) {
        this.fromCityId = fromCityId;
    }

    public String getFromCityId() {
        return fromCityId;
    }

    public void setFromCityName(String fromCityName) {
        this.fromCityName = fromCityName;
    }

    public String getFromCityName() {
        return fromCityName;
    }

    public void setToCityId(String toCityId) {
        this.toCityId = toCityId;
    }

    public String getToCityId() {
        return toCityId;
    }

    public void setToCityName(String toCityName) {
        this.toCityName = toCityName;
    }

    public String getToCityName() {
        return toCityName;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteTimeId(String routeTimeId) {
        this.routeTimeId = routeTimeId;
    }

    public String getRouteTimeId() {
        return routeTimeId;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteTime(String routeTime) {
        this.routeTime = routeTime;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public void setKilometer(String kilometer) {
        this.kilometer = kilometer;
    }

    public void setCityTime(String cityTime) {
        this.cityTime = cityTime;
    }

    public String getCityTime() {
        return cityTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusTypeName(String busTypeName) {
        this.busTypeName = busTypeName;
    }

    public String getBusTypeName() {
        return busTypeName;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setArrangementId(String arrangementId) {
        this.arrangementId = arrangementId;
    }

    public String getArrangementId() {
        return arrangementId;
    }

    public void setArrangementName(String arrangementName) {
        this.arrangementName = arrangementName;
    }

    public String getArrangementName() {
        return arrangementName;
    }

    public void setAcSeatRate(String acSeatRate) {
        this.acSeatRate = acSeatRate;
    }

    /**
     * Returns the text unchanged; which of the six rates applies to a seat is decided by the
     * reader, not here.
     */
    public String getAcSeatRate() {
        return acSeatRate;
    }

    public void setAcSleeperRate(String acSleeperRate) {
        this.acSleeperRate = acSleeperRate;
    }

    public String getAcSleeperRate() {
        return acSleeperRate;
    }

    public void setAcSlumberRate(String acSlumberRate) {
        this.acSlumberRate = acSlumberRate;
    }

    public String getAcSlumberRate() {
        return acSlumberRate;
    }

    public void setNonAcSeatRate(String nonAcSeatRate) {
        this.nonAcSeatRate = nonAcSeatRate;
    }

    public String getNonAcSeatRate() {
        return nonAcSeatRate;
    }

    public void setNonAcSleeperRate(String nonAcSleeperRate) {
        this.nonAcSleeperRate = nonAcSleeperRate;
    }

    public String getNonAcSleeperRate() {
        return nonAcSleeperRate;
    }

    public void setNonAcSlumberRate(String nonAcSlumberRate) {
        this.nonAcSlumberRate = nonAcSlumberRate;
    }

    public String getNonAcSlumberRate() {
        return nonAcSlumberRate;
    }

    public void setBoardingPoints(String boardingPoints) {
        this.boardingPoints = boardingPoints;
    }

    public String getBoardingPoints() {
        return boardingPoints;
    }

    public void setDroppingPoints(String droppingPoints) {
        this.droppingPoints = droppingPoints;
    }

    public String getDroppingPoints() {
        return droppingPoints;
    }

    public void setEmptySeats(String emptySeats) {
        this.emptySeats = emptySeats;
    }

    /**
     * Returned exactly as stored, or null if never set.
     */
    public String getEmptySeats() {
        return emptySeats;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setIsSameDay(String isSameDay) {
        this.isSameDay = isSameDay;
    }

    public void setRouteAmenities(String routeAmenities) {
        this.routeAmenities = routeAmenities;
    }

    public String getRouteAmenities() {
        return routeAmenities;
    }

    public void setIsPackage(String isPackage) {
        this.isPackage = isPackage;
    }

    public void setPackageAmenities(String packageAmenities) {
        this.packageAmenities = packageAmenities;
    }

    public void setAcSeatServiceTax(String acSeatServiceTax) {
        this.acSeatServiceTax = acSeatServiceTax;
    }

    public String getAcSeatServiceTax() {
        return acSeatServiceTax;
    }

    public void setAcSlpServiceTax(String acSlpServiceTax) {
        this.acSlpServiceTax = acSlpServiceTax;
    }

    public String getAcSlpServiceTax() {
        return acSlpServiceTax;
    }

    public void setAcSlmbServiceTax(String acSlmbServiceTax) {
        this.acSlmbServiceTax = acSlmbServiceTax;
    }

    public String getAcSlmbServiceTax() {
        return acSlmbServiceTax;
    }

    public void setNonAcSeatServiceTax(String nonAcSeatServiceTax) {
        this.nonAcSeatServiceTax = nonAcSeatServiceTax;
    }

    public String getNonAcSeatServiceTax() {
        return nonAcSeatServiceTax;
    }

    public void setNonAcSlpServiceTax(String nonAcSlpServiceTax) {
        this.nonAcSlpServiceTax = nonAcSlpServiceTax;
    }

    public String getNonAcSlpServiceTax() {
        return nonAcSlpServiceTax;
    }

    public void setNonAcSlmbServiceTax(String nonAcSlmbServiceTax) {
        this.nonAcSlmbServiceTax = nonAcSlmbServiceTax;
    }

    public String getNonAcSlmbServiceTax() {
        return nonAcSlmbServiceTax;
    }

    public void setBaseAcSeat(String baseAcSeat) {
        this.baseAcSeat = baseAcSeat;
    }

    public String getBaseAcSeat() {
        return baseAcSeat;
    }

    public void setBaseAcSlp(String baseAcSlp) {
        this.baseAcSlp = baseAcSlp;
    }

    public String getBaseAcSlp() {
        return baseAcSlp;
    }

    public void setBaseAcSlmb(String baseAcSlmb) {
        this.baseAcSlmb = baseAcSlmb;
    }

    public String getBaseAcSlmb() {
        return baseAcSlmb;
    }

    public void setBaseNonAcSeat(String baseNonAcSeat) {
        this.baseNonAcSeat = baseNonAcSeat;
    }

    public String getBaseNonAcSeat() {
        return baseNonAcSeat;
    }

    public void setBaseNonAcSlp(String baseNonAcSlp) {
        this.baseNonAcSlp = baseNonAcSlp;
    }

    public String getBaseNonAcSlp() {
        return baseNonAcSlp;
    }

    public void setBaseNonAcSlmb(String baseNonAcSlmb) {
        this.baseNonAcSlmb = baseNonAcSlmb;
    }

    public String getBaseNonAcSlmb() {
        return baseNonAcSlmb;
    }

    public void setIsChargeAmenities(String isChargeAmenities) {
        this.isChargeAmenities = isChargeAmenities;
    }

    public void setServiceTax(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setServiceTaxRoundUp(String serviceTaxRoundUp) {
        this.serviceTaxRoundUp = serviceTaxRoundUp;
    }

    public String getServiceTaxRoundUp() {
        return serviceTaxRoundUp;
    }

    public void setIsIncludeTax(String isIncludeTax) {
        this.isIncludeTax = isIncludeTax;
    }

    public String getIsIncludeTax() {
        return isIncludeTax;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setBusSeatType(String busSeatType) {
        this.busSeatType = busSeatType;
    }

    public String getBusSeatType() {
        return busSeatType;
    }

    /**
     * Whoever builds the route must call this as well as setDuration, or the route keeps 0
     * minutes.
     */
    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    /**
     * 0 for a route never given a value, so such a route comes first in an ascending sort by this
     * value.
     */
    public int getDurationMinutes() {
        return durationMinutes;
    }
}
