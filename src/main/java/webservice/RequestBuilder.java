/*
 * Turns each service call's arguments into a flat run of XML elements, one <Name>value</Name> per
 * argument, which the SOAP client then wraps. Simple calls pass name/value pairs straight to
 * params. The booking calls with dozens of fields take bare values, and named pairs them with a
 * fixed name list built once from shared blocks by join. Values are converted with String.valueOf,
 * so numbers appear as Java prints them and null becomes an empty element. Element order follows
 * argument order, so callers of the value-only builders must supply values in exactly the list's
 * order.
 */
package webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the parameters of each web-service request: one element per argument, in the order the
 * service method names them. {@link ServiceClient#callService} wraps them in the SOAP envelope.
 */
public class RequestBuilder {

    /** The elements {@code <name>value</name>} of the given name/value pairs, values escaped. */
    static String params(Object... namesAndValues) {
        StringBuilder xml = new StringBuilder();
        // The loop stops while a full pair remains, so an odd trailing name is dropped; no
        // arguments give "".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String name = String.valueOf(namesAndValues[i]);
            // Null becomes an empty element; doubles come out in Java's form, e.g. 1050.0, and
            // ints as plain digits.
            String value = namesAndValues[i + 1] == null ? "" : String.valueOf(namesAndValues[i + 1]);
            // Only the value is escaped; names are written as given.
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
        return xml.toString();
    }

    private static String escape(String value) {
        // "&" is replaced first so that the entities added after it are not escaped again; "A&B<C"
        // gives "A&amp;B&lt;C".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- seats ----

    /** The seat layout of a trip on a date ("dd-MM-yyyy"), with the seats taken on that date. */
    public String getSeatArrangementRequest(String tripId, String journeyDate) {
        return params("TripID", tripId, "JourneyDate", journeyDate);
    }

    /** The boarding and dropping points of a trip. */
    public String getBoardingDropRequest(String tripId) {
        return params("TripID", tripId);
    }

    // ---- payment ----

    /** GetDefaultDiscountCouponCode: the coupon the service offers this customer by default, if any. */
    public String buildCouponRequest(int agentId, String boardingPoint, String returnBoardingPoint, String email,
            String mobile) {
        // Both boarding points are sent even for a one-way journey, as the service expects every
        // element.
        return params("AgentID", agentId, "BoardingPoint", boardingPoint, "ReturnBoardingPoint", returnBoardingPoint,
                "Email", email, "Mobile", mobile);
    }

    /** GetDiscountCouponsB2CAPP: each leg's fare, tax and discount with the coupon (if any) applied. */
    public String buildDiscountCouponsRequest(int journeyId, String couponCode, double onwardFare, double onwardTax,
            double returnFare, double returnTax, int companyId, String email, String mobile, String alternateMobile,
            String onwardSeatList, String returnSeatList, String onwardRemarks, String returnRemarks,
            double onwardTotal, double returnTotal, int onwardSeats, int returnSeats, int tripType, String deviceId,
            String boardingPoint, String returnBoardingPoint, int agentId, int returnAgentId) {
        // The element order follows the parameter list; the trip type and agent ids are sent as
        // integer text.
        return params("JourneyID", journeyId, "CouponCode", couponCode, "OnwardFare", onwardFare, "OnwardTax", onwardTax,
                "ReturnFare", returnFare, "ReturnTax", returnTax, "CM_CompanyID", companyId, "Email", email,
                "Mobile", mobile, "AlternateMobile", alternateMobile, "OnwardSeatList", onwardSeatList,
                "ReturnSeatList", returnSeatList, "OnwardRemarks", onwardRemarks, "ReturnRemarks", returnRemarks,
                "OnwardTotal", onwardTotal, "ReturnTotal", returnTotal, "OnwardSeats", onwardSeats,
                "ReturnSeats", returnSeats, "TripType", tripType, "DeviceID", deviceId, "BoardingPoint", boardingPoint,
                "ReturnBoardingPoint", returnBoardingPoint, "AgentID", agentId, "ReturnAgentID", returnAgentId);
    }

    /** GetCardCustomerResendOTP: the pass's OTP sent again. */
    public String buildResendOtpRequest(String cardNo, String email, String mobile) {
        return params("CardNo", cardNo, "Email", email, "Mobile", mobile);
    }

    /** B2C_CheckValidConfirmPass: checks the pass for the booking and has its OTP sent to the holder. */
    public String buildCheckConfirmPassRequest(String boardingPoint, String cardNo, String customerName, String mobile,
            String email, int seatCount, String seatCodes, double baseFare, double totalAmount) {
        return params("BoardingPoint", boardingPoint, "CardNo", cardNo, "CustomerName", customerName, "Mobile", mobile,
                "Email", email, "SeatCount", seatCount, "SeatCodes", seatCodes, "BaseFare", baseFare,
                "TotalAmount", totalAmount);
    }

    /** BlockSeatV2, one way: holds the onward seats (see BLOCK_SEAT for what each value is). */
    public String buildBlockSeatRequest(Object... values) {
        // BLOCK_SEAT has 70 names (JOURNEY 56, SEAT_LISTS 12 and two insurance fields), so exactly
        // 70 values must be passed.
        return named(BLOCK_SEAT, values);
    }

    /** BlockSeatV2 for a return journey: holds the seats of both legs. */
    public String buildReturnBlockSeatRequest(Object... values) {
        // RETURN_BLOCK_SEAT has 120 names: 56 + 41 + 12 + 8 + 3.
        return named(RETURN_BLOCK_SEAT, values);
    }

    /** Insert_Order, one way: the order that the gateway page takes payment for. */
    public String buildInsertOrderRequest(Object... values) {
        // INSERT_ORDER has 69 names: JOURNEY, SEAT_LISTS and AgentID.
        return named(INSERT_ORDER, values);
    }

    /** Insert_Order for a return journey. */
    public String buildReturnInsertOrderRequest(Object... values) {
        // RETURN_INSERT_ORDER has 119 names: 56 + 41 + 12 + 8 + 2.
        return named(RETURN_INSERT_ORDER, values);
    }

    /** B2C_ConfirmPassBookingV2: books one leg, or both, against the pass checked before. */
    public String buildConfirmPassBookingRequest(Object... values) {
        // The values follow CONFIRM_PASS_BOOKING's order, where names with a trailing digit such
        // as DeviceID2 or OTP2 are separate elements, each needing its own value.
        return named(CONFIRM_PASS_BOOKING, values);
    }

    /** The elements of the values under the names, in order; a value without a name is a caller's mistake. */
    private static String named(String[] names, Object[] values) {
        // A count mismatch throws before any XML is built, so a shifted argument list fails at
        // once instead of sending values under the wrong names.
        if (values.length != names.length) {
            throw new IllegalArgumentException(names.length + " values expected, " + values.length + " given");
        }
        // Builds the interleaved name, value, name, value array that params expects.
        Object[] pairs = new Object[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            pairs[2 * i] = names[i];
            pairs[2 * i + 1] = values[i];
        }
        return params(pairs);
    }

    /** What every order and block names first: the journey, the customer, and the onward leg. */
    private static final String[] JOURNEY = {
            "JourneyID", "CouponID", "CouponCode", "DiscountAmount", "JourneyType", "TravelDate", "TotalAmount",
            "TotalDiscount", "DepartmentCategory", "CustomerName", "Email", "AlternateMobile", "Mobile", "ChildCount",
            "AgentCode", "CM_CompanyID", "FromCityID", "FromCityName", "ToCityID", "ToCityName", "RouteID",
            "RouteTimeID", "CompanyID", "CompanyName", "RouteName", "RouteTime", "ArrangementName", "JourneyDate",
            "ReportingTime", "PickupAddress", "RouteTitle", "PickupID", "PickupName", "SeatCodes", "SeatNames",
            "SeatGenders", "SeatFares", "BusTypeID", "BusTypeName", "TotalPayable", "TotalSeats", "SeaterCount",
            "SleeperCount", "SemiSleeperCount", "BaseFare", "ServiceTax", "NetFare", "DropID", "DropName", "DropTime",
            "BookingDate", "TotalFare", "Discount", "AgencyName", "TotalBaseFare", "TotalStax"};

    /** The return leg, as JOURNEY names the onward one. */
    private static final String[] RETURN_LEG = {
            "R_CM_CompanyID", "R_FromCityID", "R_FromCityName", "R_ToCityID", "R_ToCityName", "R_RouteID",
            "R_RouteTimeID", "R_CompanyID", "R_CompanyName", "R_RouteName", "R_RouteTime", "R_ArrangementName",
            "R_JourneyDate", "R_ReportingTime", "R_PickupAddress", "R_RouteTitle", "R_PickupID", "R_PickupName",
            "R_SeatCodes", "R_SeatNames", "R_SeatGenders", "R_SeatFares", "R_BusTypeID", "R_BusTypeName",
            "R_TotalPayable", "R_TotalSeats", "R_SeaterCount", "R_SleeperCount", "R_SemiSleeperCount", "R_BaseFare",
            "R_ServiceTax", "R_NetFare", "R_DropID", "R_DropName", "R_DropTime", "R_BookingDate", "R_TotalFare",
            "R_Discount", "R_AgencyName", "R_TotalBaseFare", "R_TotalStax"};

    /** The device and the onward leg's seat and fare lists. */
    private static final String[] SEAT_LISTS = {
            "DeviceID", "BookingSource", "OnwardSeatDetails", "ReturnSeatDetails", "OnwardFareTotal",
            "OnwardSeatList", "BaseFareList", "ServiceTaxList", "RoundUpList", "TotalStaxWithOutRoundUp",
            "STaxRoundUpAmount", "SeatStringPara"};

    /** The return leg's seat and fare lists. */
    private static final String[] RETURN_SEAT_LISTS = {
            "ReturnFareTotal", "ReturnSeatList", "R_BaseFareList", "R_ServiceTaxList", "R_RoundUpList",
            "R_TotalStaxWithOutRoundUp", "R_STaxRoundUpAmount", "R_SeatStringPara"};

    /**
     * These lists are built during class initialisation in the order of declaration, so JOURNEY,
     * RETURN_LEG, SEAT_LISTS and RETURN_SEAT_LISTS must be declared above; if they were not, join
     * would get nulls and the class would fail to load.
     */
    private static final String[] BLOCK_SEAT = join(JOURNEY, SEAT_LISTS,
            new String[] {"InsuranceOption", "InsuranceAmount"});

    private static final String[] RETURN_BLOCK_SEAT = join(JOURNEY, RETURN_LEG, SEAT_LISTS, RETURN_SEAT_LISTS,
            new String[] {"InsuranceOption", "ReturnInsuranceOption", "InsuranceAmount"});

    private static final String[] INSERT_ORDER = join(JOURNEY, SEAT_LISTS, new String[] {"AgentID"});

    private static final String[] RETURN_INSERT_ORDER = join(JOURNEY, RETURN_LEG, SEAT_LISTS, RETURN_SEAT_LISTS,
            new String[] {"AgentID", "ReturnAgentID"});

    /**
     * Concatenates the blocks in argument order, which fixes the element order of each request.
     */
    private static String[] join(String[]... parts) {
        List<String> names = new ArrayList<>();
        for (String[] part : parts) {
            names.addAll(Arrays.asList(part));
        }
        return names.toArray(new String[0]);
    }

    /**
     * A single flat list, not built from the shared blocks, so its names and order are kept here
     * alone.
     */
    private static final String[] CONFIRM_PASS_BOOKING = {
            "IPAddress", "CouponID", "CouponCode", "DiscountAmount", "JourneyType", "TotalAmount", "TotalDiscount",
            "PaymentMode", "IsAgent", "IsWallet", "CM_CompanyID", "FromCityID", "FromCityName", "ToCityID",
            "ToCityName", "RouteID", "RouteTimeID", "CompanyID", "CompanyName", "RouteName", "RouteTime",
            "ArrangementName", "JourneyDate", "ReportingTime", "PickupAddress", "RouteTitle", "PickupID",
            "PickupName", "SeatList", "SeatCodes", "SeatDetails", "SeatGenders", "SeatFares", "BusTypeID",
            "BusTypeName", "TotalPayable", "TotalSeats", "SeaterCount", "SleeperCount", "SemiSleeperCount",
            "BaseFare", "ServiceTax", "NetFare", "BookingDate", "TotalFare", "Discount", "Remarks", "CustomerName",
            "Email", "PassengerName", "IsLoggedIn", "AlternateMobile", "Mobile", "TotalBaseFare", "TotalStax",
            "BoardingTime", "AlternateMobile2", "ArrivalTime", "GSTNumber", "DeviceID", "TotalStax2",
            "OnwardSeatDetails", "BaseFareList", "ServiceTaxList", "RoundUpList", "TotalStaxWithOutRoundUp",
            "STaxRoundUpAmount", "SeatStringPara", "ChildCount", "AgentCode", "CardNo", "CardID", "IsPrepaidCard",
            "CardBaseFare", "CardServiceTax", "CardRoundUp", "CardTotalAmount", "PassPaidAmount", "OnwardTotalFare",
            "PassMessage", "OTP", "CardPayableAmount", "CardOriginalAmount", "DiscountRechargeWise",
            "CardHolderName", "CardHolderEmail", "R_SeatStringPara", "R_STaxRoundUpAmount",
            "R_TotalStaxWithOutRoundUp", "R_RoundUpList", "R_ServiceTaxList", "R_BaseFareList", "ReturnSeatDetails",
            "InsuranceAmount", "DeviceID2", "Remarks2", "R_SeatList", "AlternateMobile3", "InsuranceAmount2",
            "CardRoundUp2", "CardServiceTax2", "CardBaseFare2", "IsPrepaidCard2", "PassMessage2", "OTP2",
            "CardOriginalAmount2", "CardPayableAmount2", "DiscountRechargeWise2", "CardTotalAmount2", "PassRefund",
            "ReturnTotalFare", "CardID2", "CardNo2", "R_TotalBaseFare", "R_Discount", "R_NetFare", "R_TotalFare2",
            "R_ServiceTax", "R_BaseFare", "R_SemiSleeperCount", "R_SleeperCount", "R_SeaterCount", "R_TotalSeats",
            "R_TotalPayable", "R_BusTypeName", "R_BusTypeID", "R_SeatFares", "R_SeatGenders", "R_SeatDetails",
            "R_SeatCodes", "R_PickupName", "R_PickupID", "R_RouteTitle", "R_PickupAddress", "R_ReportingTime",
            "R_JourneyDate", "R_ArrangementName", "R_RouteTime", "R_RouteName", "R_CompanyName", "R_CompanyID",
            "R_RouteTimeID", "R_RouteID", "R_ToCityName", "R_ToCityID", "R_FromCityName", "R_FromCityID",
            "CM_CompanyID2", "IsWallet2", "AgentCode2", "ChildCount2", "IsAgent2", "PaymentMode2", "TotalDiscount2",
            "TotalAmount2", "JourneyType2", "DiscountAmount2", "CouponCode2", "CouponID2", "Mobile2",
            "AlternateMobile4"};

    // ---- routes ----

    /** GetAvailableRoutes_STax: the services from one city to another on the date "dd-MM-yyyy". */
    public String buildAvailableRoutesRequest(int fromCityId, int toCityId, String journeyDate) {
        // The ids are sent as integer text and the date as given.
        return params("FromCityId", fromCityId, "ToCityId", toCityId, "JourneyDate", journeyDate);
    }

    // ---- home, menu, cities ----

    /** CheckVersionInfo: the client, the company, and the app's version name and code. */
    public String buildVersionRequest(int clientId, int companyId, String versionName, int versionCode) {
        return params("ClientID", clientId, "CompanyID", companyId, "VersionName", versionName, "VersionCode", versionCode);
    }

    /** GetApplicationExtraSettings_B2C: the settings of that id (0 for all). */
    public String extraSettingsRequest(int settingId) {
        return params("ID", settingId);
    }

    /** GetSources_B2C: every city a bus starts from. */
    public String buildSourcesRequest() {
        // No parameters, so the body is an empty string.
        return params();
    }

    /** GetDestinationsBasedOnSource: the cities reached from that source city. */
    public String buildDestinationsRequest(int sourceCityId) {
        return params("SourceID", sourceCityId);
    }

    /** FetchImageSplashScreenURL: the images (banners, offers, gallery) shown on that date "dd-MM-yyyy". */
    public String buildFetchImageRequest(int userId, String date) {
        return params("UserID", userId, "Date", date);
    }

    // ---- account ----

    /** Verfiy_CustomerLogin: the e-mail and password of a customer. */
    public String verifyCustomerLogin(int clientId, String email, String password) {
        return params("ClientID", clientId, "EmailID", email, "Password", password);
    }

    /** CheckSocialLogin: the account a Google (type "1") or Facebook (type "2") sign-in gave. */
    public String checkSocialLogin(String name, String email, String mobile, String dateOfBirth, String gender,
            String password, String loginType, String socialId) {
        return params("Name", name, "EmailID", email, "MobileNo", mobile, "DOB", dateOfBirth, "Gender", gender,
                "Password", password, "LoginType", loginType, "SocialID", socialId);
    }

    /** Get_OTPBaseLogin_MobileBase: the customer of that mobile, and an OTP sent to it. */
    public String buildOtpLoginMobile(int companyId, String mobile) {
        return params("CompanyID", companyId, "MobileNo", mobile);
    }

    /** Get_NewUser_GetOTP: an OTP sent to a mobile that no customer has yet. */
    public String buildNewUserGetOtp(int companyId, String mobile, String key) {
        return params("CompanyID", companyId, "MobileNo", mobile, "Key", key);
    }

    /** Check_Verified_OTP_NewMobileBase: the OTP typed for that mobile. */
    public String buildCheckVerifiedOtp(int companyId, String mobile, String otp) {
        return params("CompanyID", companyId, "MobileNo", mobile, "OTP", otp);
    }

    /** NewUserRegistration_MobileBase: a new customer of a verified mobile. */
    public String buildRegistrationRequest(int companyId, String name, String email, String gender, String mobile,
            int customerId) {
        // Overloaded with the seven-argument version below; the argument count chooses which
        // service fields are sent.
        return params("CompanyID", companyId, "Name", name, "EmailID", email, "Gender", gender, "MobileNo", mobile,
                "CustID", customerId);
    }

    /** RegistrationApp: a customer registering with a password, who is sent a verification code. */
    public String buildRegistrationRequest(int customerId, String name, String email, String mobile,
            String dateOfBirth, String password, String ipAddress) {
        return params("CustID", customerId, "Name", name, "EmailID", email, "MobileNo", mobile, "DOB", dateOfBirth,
                "Password", password, "IPAddress", ipAddress);
    }

    /** GetVerifyVerificationCode: the code typed for a registration. */
    public String buildVerificationRequest(int registrationId, String code, String mobile, String email) {
        return params("RegistrationID", registrationId, "VerificationCode", code, "MobileNo", mobile, "EmailID", email);
    }

    /** ForgetPassword: the e-mail whose password is to be sent. */
    public String buildForgetPasswordRequest(int userId, String email) {
        return params("UserID", userId, "EmailID", email);
    }

    /** GetCardCustomerBalanceDetail: the balance of the customer with that id and password. */
    public String buildBalanceRequest(int customerId, String password) {
        return params("CustID", customerId, "Password", password);
    }

    // ---- bookings, cancellation, information ----

    /** GetMyBooking: the bookings of the customer with that id, or (for id 0) of that e-mail or mobile. */
    public String getMyBookingRequest(int customerId, String email, String mobile) {
        // The mobile and e-mail are sent even when a customer id is given.
        return params("CustomerID", customerId, "EmailID", email, "MobileNo", mobile);
    }

    /** TicketCancellationDetails_B2C: finds the booking of that name and e-mail on the date "yyyy-MM-dd" between the cities. */
    public String ticketCancellationDetailsRequest(int userId, String name, String journeyDate, String email, int fromCityId,
            int toCityId) {
        return params("UserID", userId, "CustName", name, "JourneyDate", journeyDate, "EmailID", email,
                "FromCityID", fromCityId, "ToCityID", toCityId);
    }

    /** GetCancellationPolicyAndTermsAndConditions_B2C. */
    public String buildPolicyRequest(int userId) {
        return params("UserID", userId);
    }

    /** TicketConfirmCancellation_B2C: comma-separated PNRs, order detail ids and MD5 checksums of the legs to cancel. */
    public String buildCancelRequest(int userId, String pnrNos, String orderIds, String orderDetailIds, String refundAmounts,
            String checksums) {
        // Each field is one comma-separated string, so the n-th entries of all of them must
        // describe the same leg.
        return params("UserID", userId, "PNRNo", pnrNos, "OrderID", orderIds, "OrderDetailID", orderDetailIds,
                "RefundAmount", refundAmounts, "CheckSum", checksums);
    }

    /** GetContactDetails: the offices of the branch (0 for all), of that city when one is named. */
    public String buildContactDetailsRequest(int branchId, String cityName) {
        // A null city name becomes an empty CityName element.
        return params("BranchID", branchId, "CityName", cityName);
    }

    /** GetAboutus_B2C. */
    public String buildAboutUsRequest(int userId) {
        return params("UserID", userId);
    }

    /** GetTracking: the steps of the cargo consignment with that LR number. */
    public String buildTrackingRequest(String lrNo) {
        return params("LRNO", lrNo);
    }
}
