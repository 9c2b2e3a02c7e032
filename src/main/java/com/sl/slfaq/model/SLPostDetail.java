/*
 * Post detail response: the parent discussion and its child replies, both under data.
 */
package com.sl.slfaq.model;

import java.util.List;

public class SLPostDetail {
    public Data data;

    public static class Data {
        public SLPostListItem discuss_parent;
        public List<SLPostListItem> volist_children;
    }
}
