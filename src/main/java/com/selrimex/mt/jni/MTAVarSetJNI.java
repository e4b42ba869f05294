/*
 * Wraps a native variable save or load action. Through the handle it exposes the type, whether the
 * action targets a file, the file name, a clear-first flag, a global-storage flag, and the strings
 * of included and excluded variables. The static setAction writes all of these at once, and
 * getFilenames lists the names for the chosen storage.
 */
package com.selrimex.mt.jni;

public class MTAVarSetJNI extends MtAction {

    public enum Type {
        /**
         * Codes equal the declaration order, which getType relies on when it indexes values() with
         * the native number.
         */
        SAVE_ALL(0), SAVE_SELECTED(1), LOAD_ALL(2), LOAD_SELECTED(3);

        public final int code;

        Type(int code) {
            this.code = code;
        }
    }

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public Type getType() {
        // There is no range check here: the native value must be 0 to 3, since anything else
        // throws ArrayIndexOutOfBoundsException.
        return Type.values()[nGetType(handle)];
    }

    private static native int nGetType(long h);

    public boolean isFile() {
        return nIsFile(handle);
    }

    private static native boolean nIsFile(long h);

    public String getFilename() {
        return nGetFilename(handle);
    }

    private static native String nGetFilename(long h);

    public boolean getClearFirst() {
        return nGetClearFirst(handle);
    }

    private static native boolean nGetClearFirst(long h);

    public boolean isGlobalStorage() {
        return nIsGlobalStorage(handle);
    }

    private static native boolean nIsGlobalStorage(long h);

    public String getIncludedVariablesString() {
        return nGetIncludedVariablesString(handle);
    }

    private static native String nGetIncludedVariablesString(long h);

    public String getExcludedVariablesString() {
        return nGetExcludedVariablesString(handle);
    }

    private static native String nGetExcludedVariablesString(long h);

    public static native String[] getFilenames(boolean globalStorage);

    public static void setAction(int creator, int logging, int id, Type type,
                                 boolean isFile, String fileName, boolean clearFirst,
                                 boolean globalStorage, String inc, String exc) {
        // type must be non-null because its code is read directly; the other arguments pass
        // through unchanged.
        nSetAction(creator, logging, id, type.code, isFile, fileName,
                clearFirst, globalStorage, inc, exc);
    }

    private static native void nSetAction(int creator, int logging, int id, int type,
                                          boolean isFile, String fileName, boolean clearFirst,
                                          boolean globalStorage, String inc, String exc);
}
