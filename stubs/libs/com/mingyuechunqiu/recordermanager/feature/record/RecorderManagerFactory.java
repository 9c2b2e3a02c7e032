// Stand-in for RecorderManager's RecorderManagerFactory, written from this app's calls; not the library.
package com.mingyuechunqiu.recordermanager.feature.record;

public final class RecorderManagerFactory {
    private RecorderManagerFactory() {
    }

    public static RecorderManagerable newInstance() {
        return new RecorderManager();
    }
}
