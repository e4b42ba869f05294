package com.selrimex.mt.jni;

/**
 * The tablets the engine knows.
 */
public class TabletJNI {

    public static boolean hasTablet() {
        return getTabletCount() > 0;
    }

    public static native int getTabletCount();

    public static native String getTabletName(int tablet);

    public static native boolean isTabletCaptured(int tablet);

    /** Captures (enabled) or releases a tablet; -1 means all tablets. */
    public static native void setMappedTabletEnabled(int tablet, boolean enabled);
}
