/*
 * Response envelope: status and msg strings plus a list of CheckPoint2DataModel.
 */
package com.sl.slfaq.model;

import java.util.List;

public class CheckPoint2Model {
    public String status;
    public String msg;
    public List<CheckPoint2DataModel> data;
}
