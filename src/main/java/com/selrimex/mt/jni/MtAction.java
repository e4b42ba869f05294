package com.selrimex.mt.jni;

/**
 * Base of the action wrappers: handle addresses one side (incoming or outgoing) of a translator in
 * the engine once init has run.
 */
public abstract class MtAction {
    protected long handle = 0;

    public abstract void init(int creator, int logging, boolean isInput);
}
