/*
 * Wraps a native project action whose only readable property is its type. The static
 * setProjectAction stores an action from the input flag, creator, logging, id and type code.
 */
package com.selrimex.mt.jni;

public class MTAProjectJNI extends MtAction {

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public MTAProjectJNI$Type getType() {
        int i = nGetType(handle);
        // Values outside 0 to count-1 fall back to tetOpenProject, and a null type passed to
        // setProjectAction returns without any native call.
        if (i >= 0 && i < MTAProjectJNI$Type.count) {
            return MTAProjectJNI$Type.values()[i];
        } else {
            return MTAProjectJNI$Type.tetOpenProject;
        }
    }

    private native int nGetType(long h);

    public static void setProjectAction(boolean isInput, int creator, int logging, int id, MTAProjectJNI$Type type) {
        if (type == null)
            return;
        nSetProjectAction(isInput, creator, logging, id, type.code);
    }

    private static native void nSetProjectAction(boolean isInput, int creator, int logging, int id, int type);

}
