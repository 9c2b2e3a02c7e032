/*
 * Response wrapper holding the list of Boards under data.
 */
package com.sl.slfaq.model;

import java.util.List;

public class SLBoards {
    public List<Boards> data;
}
