/*
 * One discussion as parsed from JSON; every field, ids and time included, stays a string. The
 * image, video and voice fields hold stored media names, not full URLs.
 */
package com.sl.slfaq.model;

public class SLPostListItem {
    public String discuss_id;
    public String discuss_status;
    public String discuss_title;
    public String discuss_content;
    public String discuss_image;
    public String discuss_video;
    public String discuss_voice;
    public String discuss_time;
    public String user_id;
    public String board_id;
}
