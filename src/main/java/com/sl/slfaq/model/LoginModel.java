package com.sl.slfaq.model;

public class LoginModel {
    public LoginModelData data;
}
