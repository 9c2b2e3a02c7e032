/*
 * Checks the SLPayStatus singleton as a map from discussion id to pay status. get returns null for
 * an unknown or null id. addCurrentDiscussID files the status under whatever id
 * setmCurrentDiscussID set last, so with a null current id nothing lands under "pay-b". A later
 * add replaces the status "pay-a" had before.
 */
package com.sl.slfaq;

import com.sl.slfaq.base.SLPayStatus;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** base/SLPayStatus, the per-discussion pay status registry, as written. */
public class PayStatusTest {

    @Test
    public void statusesAreFiledByDiscussionAndUnderTheCurrentOne() {
        SLPayStatus registry = SLPayStatus.getInstance();
        registry.add("pay-a", SLPayStatus.PAY_STATUS_SUCCESS);
        assertEquals(SLPayStatus.PAY_STATUS_SUCCESS, registry.get("pay-a"));
        assertNull(registry.get("pay-never-added"));
        assertNull(registry.get(null));

        registry.setmCurrentDiscussID(null);
        registry.addCurrentDiscussID(SLPayStatus.PAY_STATUS_FALURE);
        assertNull(registry.get("pay-b"));
        registry.setmCurrentDiscussID("pay-b");
        registry.addCurrentDiscussID(SLPayStatus.PAY_STATUS_FALURE);
        registry.setmCurrentDiscussID("pay-a");
        registry.addCurrentDiscussID(SLPayStatus.PAY_STATUS_UNPAY);
        assertEquals(SLPayStatus.PAY_STATUS_FALURE, registry.get("pay-b"));
        assertEquals(SLPayStatus.PAY_STATUS_UNPAY, registry.get("pay-a"));
    }
}
