/*
 * Registers ten handlers by method name in BookingService.METHODS. Each handler reads its string
 * parameters, looks up or adds customers through ServiceData, and answers with rows built by
 * BookingService.row. A handler can be found by name only after register has run. Missing
 * parameters become empty strings through text, and most inputs are trimmed before lookup. OTPs
 * are issued on login or registration and consumed by checkOtp or verifyCode, which remove them
 * from ServiceData.otps only after a successful check.
 */
package stub.bookingservice;

import static stub.bookingservice.BookingService.row;

import java.util.Locale;
import java.util.Map;

/**
 * The account methods of the booking service stand-in: OTP login by mobile, e-mail and social login,
 * registration and its verification code, password reset and the wallet balance, over
 * {@link ServiceData#customers}. OTPs are issued by {@link ServiceData#issueOtp} (printed in place of an
 * SMS); a password reset likewise prints the password in place of the e-mail.
 */
final class AccountMethods {

    private AccountMethods() {
    }

    /**
     * Each key must match exactly the method name callers send; putting a name again replaces the
     * earlier handler.
     */
    static void register() {
        BookingService.METHODS.put("Get_OTPBaseLogin_MobileBase", AccountMethods::otpLogin);
        BookingService.METHODS.put("Get_NewUser_GetOTP", AccountMethods::newUserOtp);
        BookingService.METHODS.put("Check_Verified_OTP_NewMobileBase", AccountMethods::checkOtp);
        BookingService.METHODS.put("NewUserRegistration_MobileBase", AccountMethods::mobileRegistration);
        BookingService.METHODS.put("Verfiy_CustomerLogin", AccountMethods::customerLogin);
        BookingService.METHODS.put("CheckSocialLogin", AccountMethods::socialLogin);
        BookingService.METHODS.put("RegistrationApp", AccountMethods::registration);
        BookingService.METHODS.put("GetVerifyVerificationCode", AccountMethods::verifyCode);
        BookingService.METHODS.put("ForgetPassword", AccountMethods::forgetPassword);
        BookingService.METHODS.put("GetCardCustomerBalanceDetail", AccountMethods::balance);
    }

    /**
     * Turns a missing parameter or field into an empty string, so the trim, matches and equals
     * calls below never meet null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** A known mobile gets an OTP and its customer (Status 1); an unknown one Status 0 and no OTP. */
    static String otpLogin(Map<String, String> params) {
        String mobile = text(params.get("MobileNo")).trim();
        ServiceData.Customer customer = ServiceData.customerByMobile(mobile);
        if (customer == null) {
            return row("LoginDetails", "CustID", 0, "Status", 0);
        }
        ServiceData.issueOtp(mobile);
        // The reply carries the stored password (empty when none), while VerificationCode and
        // CustDOB are always empty.
        return row("LoginDetails", "CustID", customer.id, "Status", 1, "CustEmail", text(customer.email),
                "CustName", text(customer.name), "CustMobile", customer.mobile, "CustPassword", text(customer.password),
                "VerificationCode", "", "CustDOB", "", "CustGender", text(customer.gender));
    }

    static String newUserOtp(Map<String, String> params) {
        String mobile = text(params.get("MobileNo")).trim();
        // The number must be ten or more digits and nothing else, so "98765 43210" fails on its
        // space while an eleven-digit number passes. Unlike otpLogin, the number need not belong
        // to a customer.
        if (!mobile.matches("[0-9]{10,}")) {
            return row("NewUserOTP", "Status", 0, "Msg", "Invalid mobile number");
        }
        ServiceData.issueOtp(mobile);
        return row("NewUserOTP", "Status", 1, "Msg", "OTP sent to " + mobile);
    }

    /** The OTP last issued to the mobile; it can be used once. */
    static String checkOtp(Map<String, String> params) {
        String mobile = text(params.get("MobileNo")).trim();
        if (!ServiceData.checkOtp(mobile, params.get("OTP"))) {
            return row("CheckVerifiedOTP", "Status", 0, "Msg", "The OTP is wrong or has expired");
        }
        // This removal is what makes the OTP single-use; a failed check here leaves it in place
        // for another try.
        ServiceData.otps.remove(mobile);
        return row("CheckVerifiedOTP", "Status", 1, "Msg", "OTP verified");
    }

    /** A refusal when the mobile or e-mail is registered already, else the new customer. */
    static String mobileRegistration(Map<String, String> params) {
        String mobile = text(params.get("MobileNo")).trim();
        String email = text(params.get("EmailID")).trim();
        // The mobile is checked before the e-mail, so when both are taken the reply names the
        // mobile.
        if (ServiceData.customerByMobile(mobile) != null) {
            return row("RegistrationMsg", "Status", 0, "Msg", "This mobile number is already registered");
        }
        if (ServiceData.customerByEmail(email) != null) {
            return row("RegistrationMsg", "Status", 0, "Msg", "This e-mail is already registered");
        }
        // The new customer gets an empty password, so customerLogin refuses him while it stays
        // empty. Gender is passed untrimmed.
        ServiceData.Customer customer = ServiceData.addCustomer(text(params.get("Name")).trim(), mobile, email, "",
                text(params.get("Gender")));
        // Two rows are joined: the status row first, then the new customer's details.
        return row("RegistrationMsg", "Status", 1, "Msg", "Registered successfully")
                + row("CustomerRegistrationDetail", "CustID", customer.id, "CustName", customer.name, "CustEmail",
                        customer.email, "CustMobile", customer.mobile, "DOB", "", "CustGender", customer.gender);
    }

    static String customerLogin(Map<String, String> params) {
        ServiceData.Customer customer = ServiceData.customerByEmail(text(params.get("EmailID")).trim());
        // Refused when no customer has the e-mail, when his stored password is empty, or when it
        // differs from Password by case-sensitive equals; a missing Password is null and never
        // equals.
        if (customer == null || text(customer.password).isEmpty() || !customer.password.equals(params.get("Password"))) {
            return row("Registration", "CustId", 0, "Msg", "Invalid e-mail or password", "Status", 0);
        }
        return row("Registration", "CustId", customer.id, "CustName", customer.name, "CustEmail", customer.email,
                "CustMobile", customer.mobile, "Msg", "Login successful", "Status", 1);
    }

    /** The customer of the account's e-mail, registered with the given password when new. */
    static String socialLogin(Map<String, String> params) {
        String email = text(params.get("EmailID")).trim();
        // Without an e-mail there is nothing to find or create the account by, so the request
        // stops here.
        if (email.isEmpty()) {
            return row("Registration", "Status", 0, "Msg", "The account has no e-mail address");
        }
        ServiceData.Customer customer = ServiceData.customerByEmail(email);
        if (customer == null) {
            // A new customer takes whatever Name, MobileNo, Password and Gender were sent; an
            // existing one is returned unchanged even if these differ.
            customer = ServiceData.addCustomer(text(params.get("Name")).trim(), text(params.get("MobileNo")).trim(), email,
                    text(params.get("Password")), text(params.get("Gender")));
        }
        return row("Registration", "Status", 1, "Msg", "Login successful", "CustId", customer.id, "CustName",
                customer.name, "CustEmail", customer.email, "CustMobile", customer.mobile, "Password",
                text(customer.password));
    }

    /**
     * Registers the customer (or, for the same mobile and e-mail, registers him again) and sends a
     * verification code to his mobile; a mobile or e-mail that another customer has is refused.
     */
    static String registration(Map<String, String> params) {
        String mobile = text(params.get("MobileNo")).trim();
        String email = text(params.get("EmailID")).trim();
        ServiceData.Customer byMobile = ServiceData.customerByMobile(mobile);
        ServiceData.Customer byEmail = ServiceData.customerByEmail(email);
        // Equal references mean both lookups found the same customer, or both found none; any
        // other mix is a clash. Example: a free mobile with a taken e-mail gives byMobile null and
        // byEmail set, so the e-mail message is chosen.
        if (byMobile != byEmail) {
            return row("Registration", "StrMsg", byMobile != null ? "This mobile number is already registered"
                    : "This e-mail is already registered", "Status", 0);
        }
        // Only a fresh pair adds a customer; a repeat for the same customer keeps the stored
        // record and its password and just gets a new code.
        if (byMobile == null) {
            ServiceData.addCustomer(text(params.get("Name")).trim(), mobile, email, text(params.get("Password")), "");
        }
        // The code is stored as the mobile's OTP, so verifyCode checks it through the same
        // ServiceData.checkOtp.
        ServiceData.issueOtp(mobile);
        return row("Registration", "StrMsg", "A verification code has been sent to " + mobile, "Status", 1);
    }

    static String verifyCode(Map<String, String> params) {
        String mobile = text(params.get("MobileNo")).trim();
        ServiceData.Customer customer = ServiceData.customerByMobile(mobile);
        // All three must hold: the mobile belongs to a customer, his e-mail matches ignoring case,
        // and the code matches the mobile's OTP.
        if (customer == null || !customer.email.equalsIgnoreCase(text(params.get("EmailID")).trim())
                || !ServiceData.checkOtp(mobile, params.get("VerificationCode"))) {
            return row("Verification", "StrMsg", "The verification code is wrong", "Status", 0);
        }
        // Consumed only on success, as in checkOtp.
        ServiceData.otps.remove(mobile);
        return row("Verification", "StrMsg", "Your mobile number is verified. Please log in.", "Status", 1);
    }

    static String forgetPassword(Map<String, String> params) {
        ServiceData.Customer customer = ServiceData.customerByEmail(text(params.get("EmailID")).trim());
        if (customer == null) {
            return row("ForgetPassword", "Msg", "This e-mail is not registered", "Status", 0);
        }
        // This console line is the only delivery; the reply says it was sent either way.
        System.out.println("[booking service] password of " + customer.email + ": " + text(customer.password));
        return row("ForgetPassword", "Msg", "Your password has been sent to " + customer.email, "Status", 1);
    }

    static String balance(Map<String, String> params) {
        ServiceData.Customer customer;
        try {
            // A missing or non-numeric CustID throws NumberFormatException (text turns a missing
            // one into ""), which is caught and read as no customer.
            customer = ServiceData.customer(Integer.parseInt(text(params.get("CustID")).trim()));
        } catch (NumberFormatException e) {
            customer = null;
        }
        // The password serves as the wallet credential. A missing Password and an empty stored
        // password compare equal, since both go through text.
        if (customer == null || !text(customer.password).equals(text(params.get("Password")))) {
            return row("CardCustomerBalanceDetail", "Status", "0", "StatusMsg", "No wallet was found for this customer");
        }
        // Two decimals under Locale.US, so 1234.5 becomes "1234.50" with a dot whatever the
        // default locale. Status here is a string, unlike the numeric Status of the other replies.
        return row("CardCustomerBalanceDetail", "Balance", String.format(Locale.US, "%.2f", customer.walletBalance),
                "Status", "1", "StatusMsg", "Success");
    }
}
