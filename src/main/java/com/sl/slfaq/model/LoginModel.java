/*
 * Login response: a status string plus LoginModelData carrying profile and session fields.
 */
package com.sl.slfaq.model;

public class LoginModel {
    public String status;
    public LoginModelData data;
}
