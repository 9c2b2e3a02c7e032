/*
 * Gson target for a single board: its id and display name.
 */
package com.sl.slfaq.model;

public class Boards {
    public String board_id;
    public String board_name;
}
