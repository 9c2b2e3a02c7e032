/*
 * Post list response: SLPostListItem entries nested under data.volist.
 */
package com.sl.slfaq.model;

import java.util.List;

public class SLPostIndex {
    public Data data;

    public static class Data {
        public List<SLPostListItem> volist;
    }
}
