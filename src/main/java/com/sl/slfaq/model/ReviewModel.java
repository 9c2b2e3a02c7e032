/*
 * Response wrapper whose only field is a ReviewNumberModel under data.
 */
package com.sl.slfaq.model;

public class ReviewModel {
    public ReviewNumberModel data;
}
