/*
 * Wraps a native app-activation action: init obtains the handle, and getType and getAppName read
 * from it. The static setAction writes an action by creator, logging and id without needing an
 * instance.
 */
package com.selrimex.mt.jni;

public class MTAAppActivationJNI extends MtAction {

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public MTAAppActivationJNI$Type getType() {
        int i = nGetType(handle);
        // A native index outside 0 to count-1, such as -1, falls back to activate instead of
        // failing.
        if (i >= 0 && i < MTAAppActivationJNI$Type.count)
            return MTAAppActivationJNI$Type.values()[i];
        else
            return MTAAppActivationJNI$Type.activate;
    }

    private native int nGetType(long h);

    public String getAppName() {
        return nGetAppName(handle);
    }

    private native String nGetAppName(long h);

    public static void setAction(int creator, int logging, int id, boolean isInput,
                                 MTAAppActivationJNI$Type type, String appName) {
        nSetAction(creator, logging, id, isInput, type.code, appName);
    }

    private static native void nSetAction(int creator, int logging, int id, boolean isInput,
                                          int type, String appName);

    public static native String[] getApplicationList();

}
