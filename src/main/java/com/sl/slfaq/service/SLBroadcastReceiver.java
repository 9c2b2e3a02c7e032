/*
 * A broadcast receiver whose onReceive handler does nothing with the context or intent it
 * receives.
 */
package com.sl.slfaq.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SLBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
