/*
 * Profile fields filled by Gson; each starts as the empty string, so a field missing from the JSON
 * reads as "" rather than null.
 */
package com.sl.slfaq.model;

public class UserInfoModel {
    public String user_nickname = "";
    public String user_mobile = "";
    public String user_province = "";
    public String user_city = "";
    public String user_grade = "";
    /** Board ids joined by ",". */
    public String teacher_subjects = "";
    public String teacher_identity_file = "";
    public String teacher_qualified_file = "";
}
