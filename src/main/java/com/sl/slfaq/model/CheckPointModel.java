/*
 * Response envelope: status and msg strings plus a list of CheckPointDataModel.
 */
package com.sl.slfaq.model;

import java.util.List;

public class CheckPointModel {
    public String status;
    public String msg;
    public List<CheckPointDataModel> data;
}
