/*
 * Response body reduced to a single msg string, parsed by Gson.
 */
package com.sl.slfaq.model;

public class LoginFailureModel {
    public String msg;
}
