/*
 * Two counts, notReviewed and notPassed, kept as strings exactly as received.
 */
package com.sl.slfaq.model;

public class ReviewNumberModel {
    public String notReviewed;
    public String notPassed;
}
