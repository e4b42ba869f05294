/*
 * Wraps one native AppleScript action behind the long handle inherited from MtAction. init or
 * create fills the handle, and every instance accessor then passes that handle to a static native
 * call. The set methods that return a String hand back the native result with null mapped to an
 * empty string, while the getters return native results unchanged. Two static natives read and
 * write a global script that is not tied to any handle.
 */
package com.selrimex.mt.jni;

public class AppleScriptAction extends MtAction {

    /**
     * Leaves the handle at whatever MtAction starts it with; isValid reports whether init or
     * create has since set a nonzero one.
     */
    public AppleScriptAction() {
        // handle remains unset
    }

    public AppleScriptAction(int creator, int log, boolean isInput) {
        init(creator, log, isInput);
    }

    @Override
    public void init(int creator, int logging, boolean isInput) {
        // Passes 0 as the id argument; create does the same but goes through nCreate instead of
        // nInit, so which native entry runs depends on which method the caller picks.
        handle = nInit(creator, logging, 0, isInput);
    }

    public boolean isValid() {
        return handle != 0;
    }

    public String getScript() {
        return nGetScript(handle);
    }

    public String setScript(String script) {
        String s = nSetScript(handle, script);
        // Null from the native side becomes "", so callers of the set methods never receive null
        // and can test the result directly.
        return s == null ? "" : s;
    }

    public String setParams(String params) {
        String s = nSetParams(handle, params);
        return s == null ? "" : s;
    }

    public String getParams() {
        return nGetParams(handle);
    }

    public String setScriptName(String name) {
        String s = nSetScriptName(handle, name);
        return s == null ? "" : s;
    }

    public String getScriptName() {
        return nGetScriptName(handle);
    }

    public String getDescription() {
        return nGetDescription(handle);
    }

    public void setDescription(String description) {
        nSetDescription(handle, description);
    }

    public void create(int creator, int logging, boolean isInput) {
        handle = nCreate(creator, logging, 0, isInput);
    }

    public void testExecute() {
        nTestExecute(handle);
    }

    // natives
    private static native long nInit(int creator, int logging, int id, boolean isInput);

    private static native long nCreate(int creator, int logging, int id, boolean isInput);

    private static native String nGetScript(long h);

    private static native String nGetDescription(long h);

    private static native String nGetScriptName(long h);

    private static native String nGetParams(long h);

    private static native String nSetScript(long h, String s);

    private static native void nSetDescription(long h, String s);

    private static native String nSetScriptName(long h, String s);

    private static native String nSetParams(long h, String s);

    private static native void nTestExecute(long h);

    public static native void setGlobalAppleScript(String script);

    public static native String getGlobalAppleScript();

    @Override
    public String toString() {
        // Makes two native calls through the handle, one for the description and one for the
        // script.
        return "AppleScriptAction(): " + getDescription() + " script=" + getScript();
    }

}
