package com.selrimex.mt.jni;

import java.util.ArrayList;

/**
 * The engine's MIDI port table (ports and aliases, each usable as input, output or both), the default ports of the project and its
 * presets, and the MIDI Thru routes.
 */
public class MIDI {

    /** Rescans the MIDI devices; force rescans even if nothing seems changed. */
    public static native void refreshDevList(boolean force);

    /** @return the entry at index, or null for an index outside the table */
    public static MIDI$Alias getAliasByIndex(int index) {
        if (index < 0 || index >= nGetPortCount()) {
            return null;
        }
        return new MIDI$Alias(index);
    }

    /** @return the entries of the port table for the given direction, in table order */
    public static MIDI$Alias[] getPorts(boolean input) {
        ArrayList list = new ArrayList();
        for (int i = 0, n = nGetPortCount(); i < n; i++) {
            if (input ? nIsInput(i) : nIsOutput(i)) {
                list.add(new MIDI$Alias(i));
            }
        }
        return (MIDI$Alias[]) list.toArray(new MIDI$Alias[0]);
    }

    /**
     * @param presetIndex the preset, or -1 for the project
     */
    public static boolean isDefaultPort(int presetIndex, MIDI$Alias port, boolean input) {
        return nIsDefaultPort(presetIndex, port.getIndex(), input);
    }

    public static void setDefaultPort(int presetIndex, MIDI$Alias port, boolean input, boolean on) {
        nSetDefaultPort(presetIndex, port.getIndex(), input, on);
    }

    public static native int getRouteCount();

    public static MIDI$Alias getRouteSource(int route) {
        return getAliasByIndex(nGetRouteSource(route));
    }

    public static MIDI$Alias getRouteDestination(int route) {
        return getAliasByIndex(nGetRouteDestination(route));
    }

    public static void addRoute(MIDI$Alias source, MIDI$Alias destination) {
        nAddRoute(source.getIndex(), destination.getIndex());
    }

    public static native void removeRoute(int route);

    static native int nGetPortCount();

    static native String nGetPortName(int index);

    static native boolean nIsAlias(int index);

    static native boolean nIsInput(int index);

    static native boolean nIsOutput(int index);

    static native int nGetAliasTarget(int index);

    static native void nSetAliasTarget(int index, int target);

    private static native boolean nIsDefaultPort(int presetIndex, int index, boolean input);

    private static native void nSetDefaultPort(int presetIndex, int index, boolean input, boolean on);

    private static native int nGetRouteSource(int route);

    private static native int nGetRouteDestination(int route);

    private static native void nAddRoute(int source, int destination);
}
