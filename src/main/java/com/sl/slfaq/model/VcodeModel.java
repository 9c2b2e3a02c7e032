/*
 * Response with status, msg and a string list; ChangePasswordActivity reads all three fields.
 */
package com.sl.slfaq.model;

import java.util.List;

public class VcodeModel {
    public String status;
    public String msg;
    public List<String> data;
}
