/*
 * Gson-filled entry holding a check point id and its description text.
 */
package com.sl.slfaq.model;

public class CheckPointDataModel {
    public String check_point_id;
    public String check_point_desc;
}
