/*
 * Gson-filled entry holding a check point id and its description text.
 */
package com.sl.slfaq.model;

public class CheckPoint2DataModel {
    public String check_point_id;
    public String check_point_2_desc;
}
