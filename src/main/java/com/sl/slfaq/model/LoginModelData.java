package com.sl.slfaq.model;

/**
 * The logged-in user: the profile plus the session fields.
 */
public class LoginModelData extends UserInfoModel {
    public String token;
    /** "1" teacher, "0" student. */
    public String is_teacher;
    /** Teachers only: "1" approved, "0" under review, "-1" rejected. */
    public String user_enabled;
    public String teacher_not_pass_text;
}
