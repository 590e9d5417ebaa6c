package stub.bookingservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The information part of the booking service stand-in: the cancellation policy with the terms, the
 * about-us page, the contact offices and the tracking of cargo consignments.
 */
final class InfoMethods {

    private InfoMethods() {
    }

    static void register() {
        BookingService.METHODS.put("GetCancellationPolicyAndTermsAndConditions_B2C", InfoMethods::policy);
        BookingService.METHODS.put("GetAboutus_B2C", params -> BookingService.row("Get_x0020_Aboutus",
                "AboutUs", ServiceData.ABOUT_US_HTML));
        BookingService.METHODS.put("GetContactDetails", InfoMethods::contactDetails);
        BookingService.METHODS.put("GetTracking", InfoMethods::tracking);
    }

    /** The cancellation policy, made from the refund rules the cancellation applies, then the terms. */
    static String policy(Map<String, String> params) {
        StringBuilder html = new StringBuilder("<html><body><h3>Cancellation policy</h3>"
                + "<table border=\"1\" cellpadding=\"4\"><tr><th>Time before departure</th><th>Refund</th></tr>");
        int[][] rules = ServiceData.REFUND_RULES;
        for (int i = 0; i < rules.length; i++) {
            html.append("<tr><td>").append(i == 0 ? "More than " + rules[i][0] + " hours"
                    : rules[i][0] + " to " + rules[i - 1][0] + " hours").append("</td><td>")
                    .append(rules[i][1]).append(" percent of the fare</td></tr>");
        }
        html.append("<tr><td>Less than ").append(rules[rules.length - 1][0])
                .append(" hours</td><td>No cancellation</td></tr></table>")
                .append(ServiceData.TERMS_HTML).append("</body></html>");
        return BookingService.row("CancellationPolicyAndTermsAndConditions", "PolictyHTML", html.toString());
    }

    /**
     * The active offices of the branch BranchID (0: every branch), of the city CityName when one is named:
     * the head office first, then the others in their order.
     */
    static String contactDetails(Map<String, String> params) {
        int branchId;
        try {
            branchId = Integer.parseInt(params.getOrDefault("BranchID", "0").trim());
        } catch (NumberFormatException e) {
            branchId = 0;
        }
        String city = params.getOrDefault("CityName", "").trim();
        List<ServiceData.Office> offices = new ArrayList<>();
        for (ServiceData.Office office : ServiceData.offices) {
            if (office.active && (branchId == 0 || office.branchId == branchId)
                    && (city.isEmpty() || office.cityName.equalsIgnoreCase(city))) {
                offices.add(office);
            }
        }
        offices.sort(Comparator.comparing((ServiceData.Office office) -> !office.headOffice)
                .thenComparingInt(office -> office.orderBy));
        StringBuilder reply = new StringBuilder();
        for (ServiceData.Office office : offices) {
            reply.append(BookingService.row("GetContactDetails", "ID", office.id, "CityName", office.cityName,
                    "CityAreaName", office.areaName, "Address", office.address, "StateName", office.stateName,
                    "ContactNumber", office.contactNumber, "EmailID", office.email, "IsHO", office.headOffice ? 1 : 0,
                    "IsActive", 1, "OrderBy", office.orderBy, "Status", "Active", "CreateDate", "2015-04-01T00:00:00",
                    "ModifyDate", "2015-04-01T00:00:00"));
        }
        return reply.toString();
    }

    /**
     * The steps of the consignment LRNO, oldest first. LR numbers start with "SS"; a number that is not
     * one, or that no consignment has, gets one row saying so.
     */
    static String tracking(Map<String, String> params) {
        String lrNo = params.getOrDefault("LRNO", "").trim().toUpperCase(Locale.US);
        StringBuilder reply = new StringBuilder();
        for (ServiceData.Consignment consignment : ServiceData.consignments) {
            if (consignment.lrNo.equals(lrNo)) {
                for (int i = 0; i < consignment.steps.size(); i++) {
                    String[] step = consignment.steps.get(i);
                    reply.append(BookingService.row("TrackingDetail", "id", i + 1, "Date", step[0], "Status", step[1]));
                }
                return reply.toString();
            }
        }
        return BookingService.row("TrackingDetail", "id", 0, "Date", "", "Status", lrNo.startsWith("SS")
                ? "No consignment found with LR No. " + lrNo : "Invalid LR No. " + lrNo + ": LR numbers start with SS");
    }
}
