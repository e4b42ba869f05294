/*
 * Wraps a native timer action that is an outgoing start, an outgoing stop or an incoming action,
 * as the nested Type gives. Getters read the timer's name, type, counter variable, user parameters
 * and timing values through the handle. The timing values come back as strings that can also be
 * wrapped in VarOrNumber. Each kind has its own static setter that takes only the fields that kind
 * uses, and further statics list timer names and execute a timer.
 */
package com.selrimex.mt.jni;

public class MTATimerAction extends MtAction {

    /**
     * represents one of three things: outgoing start of this timer, outgoing
     * stop of it, or incoming.
     */
    public enum Type {
        tttOutgoingStart(0), tttOutgoingStop(1), tttIncoming(2);

        private int code;

        Type(int code) {
            this.code = code;
        }
    }

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public String getName() {
        return nGetName(handle);
    }

    private native String nGetName(long h);

    public Type getType() {
        int i = nGetType(handle);
        // The index follows the enum's declaration order and is checked against values().length
        // rather than a count field; anything outside 0 to 2 falls back to tttOutgoingStart.
        if (i >= 0 && i < Type.values().length) {
            return Type.values()[i];
        } else {
            return Type.tttOutgoingStart;
        }
    }

    private native int nGetType(long h);

    public VarOrNumber getRepetitions() {
        // Builds a VarOrNumber from the native string, passing vonNumber and 1 as its other
        // arguments; the two delay getters pass 100 instead.
        return new VarOrNumber(getRepetitionStr(), VarOrNumber.Type.vonNumber, 1);
    }

    public String getRepetitionStr() {
        return nGetRepetitions(handle);
    }

    private native String nGetRepetitions(long h);

    public VarOrNumber getInitialDelay() {
        return new VarOrNumber(getInitialDelayStr(), VarOrNumber.Type.vonNumber, 100);
    }

    public String getInitialDelayStr() {
        return nGetInitialDelay(handle);
    }

    private native String nGetInitialDelay(long h);

    public VarOrNumber getDelay() {
        String s = nGetDelay(handle);
        return new VarOrNumber(s, VarOrNumber.Type.vonNumber, 100);
    }

    public String getDelayStr() {
        return nGetDelay(handle);
    }

    private native String nGetDelay(long h);

    public String getUserParams() {
        return nGetUserParams(handle);
    }

    private native String nGetUserParams(long h);

    public String getCounterVar() {
        return nGetCounterVar(handle);
    }

    private native String nGetCounterVar(long h);

    public static native String[] getTimerNames();

    public static native void executeTimer(int creator, int logging, boolean isInput, boolean on);

    // for outgoing start:
    public static void setStart(int creator, int logging, String counterVar,
                                VarOrNumber repetitions, VarOrNumber initialDelay,
                                VarOrNumber delay, String userParams) {
        // Each VarOrNumber is split into its isVar flag and its number or index, and a null one is
        // sent as false and 0. For example, null repetitions together with a delay whose isVar is
        // true and index is 4 send (false, 0) for repetitions and (true, 4) for delay.
        nSetStart(creator, logging, counterVar,
                repetitions != null ? repetitions.isVar() : false,
                repetitions != null ? repetitions.getNumberOrIndex() : 0,
                initialDelay != null ? initialDelay.isVar() : false,
                initialDelay != null ? initialDelay.getNumberOrIndex() : 0,
                delay != null ? delay.isVar() : false,
                delay != null ? delay.getNumberOrIndex() : 0,
                userParams);
    }

    // repetitions, initial delay and delay each as: is variable, number or variable index
    private static native void nSetStart(int creator, int logging, String counterVar,
                                         boolean repIsVar, int repValue,
                                         boolean idIsVar, int idValue,
                                         boolean dIsVar, int dValue,
                                         String userParams);

    // for outgoing stop:
    public static void setStop(int creator, int logging, String counterVar) {
        // A stop takes only the counter variable; the start's timing values and user parameters
        // are not part of it.
        nSetStop(creator, logging, counterVar);
    }

    private static native void nSetStop(int creator, int logging, String counterVar);

    // for incoming:
    public static void setIncoming(int creator, int logging, String counterVar,
                                   String counterOperator, String compareValue) {
        // Passes the counter variable, the operator and the compare value through unchanged as
        // strings.
        nSetIncoming(creator, logging, counterVar, counterOperator, compareValue);
    }

    private static native void nSetIncoming(int creator, int logging, String counterVar,
                                            String counterOperator, String compareValue);

}
