/*
 * A process-wide singleton that keeps an Integer pay status per discussion id in a
 * ConcurrentHashMap. A caller can first store a current discussion id, then record a status for it
 * without passing the id again.
 */
package com.sl.slfaq.base;

import java.util.concurrent.ConcurrentHashMap;

public class SLPayStatus {
    public static Integer PAY_STATUS_UNPAY = 0;
    public static Integer PAY_STATUS_SUCCESS = 1;
    public static Integer PAY_STATUS_FALURE = 2;


    private static final SLPayStatus instance = new SLPayStatus();

    private ConcurrentHashMap<String, Integer> mPayStatus = new ConcurrentHashMap<>();
    private String mCurrentDiscussID;

    private SLPayStatus() {
    }

    public static SLPayStatus getInstance() {
        return instance;
    }

    public void setmCurrentDiscussID(String mCurrentDiscussID) {
        this.mCurrentDiscussID = mCurrentDiscussID;
    }

    /**
     * Does nothing until setmCurrentDiscussID has stored a non-null id, since ConcurrentHashMap
     * rejects null keys.
     */
    public void addCurrentDiscussID(Integer statu) {
        if (mCurrentDiscussID != null) {
            mPayStatus.put(mCurrentDiscussID, statu);
        }
    }

    public void add(String discussId, Integer statu) {
        mPayStatus.put(discussId, statu);
    }

    /**
     * A null id returns null here because ConcurrentHashMap.get throws on a null key. Ids that
     * were never added also give null.
     */
    public Integer get(String discussId) {
        if (discussId == null) {
            return null;
        }
        return mPayStatus.get(discussId);
    }
}
