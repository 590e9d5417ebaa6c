/*
 * Public fields with no logic, with every value, flags and dates included, kept as text. It has no
 * head-office field; FeedbackActivity reads IsHO, IsActive and EmailID from the XML itself.
 */
package model;

/** A contact office of the company, as GetContactDetails gives it and the contact store keeps it. */
public class ContactInfo {
    public String id;
    public String orderBy;
    public String status;
    public String cityName;
    public String cityAreaName;
    public String address;
    public String stateName;
    public String contactNumber;
    public String emailId;
    public String isActive;
    public String createDate;
    public String modifyDate;
}
