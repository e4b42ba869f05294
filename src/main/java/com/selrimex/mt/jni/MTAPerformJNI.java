/*
 * Wraps a native perform action whose name and parameter string are read through the handle.
 * Static calls list the available perform names, run a perform and store one. Unlike the other
 * setters here, setAction takes no id argument.
 */
package com.selrimex.mt.jni;

public class MTAPerformJNI extends MtAction {

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public String getName() {
        return nGetName(handle);
    }

    private native String nGetName(long h);

    public String getParams() {
        return nGetParams(handle);
    }

    private native String nGetParams(long h);

    public static native String[] getPerformNames();

    public static native void execute(int creator, int logging, boolean isInput);

    public static void setAction(int creator, int logging, boolean isInput,
                                 String name, String params) {
        nSetAction(creator, logging, isInput, name, params);
    }

    private static native void nSetAction(int creator, int logging, boolean isInput,
                                          String name, String params);

}
