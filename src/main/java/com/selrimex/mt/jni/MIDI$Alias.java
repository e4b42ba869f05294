package com.selrimex.mt.jni;

/**
 * One entry of the engine's MIDI port table: a port, or a user alias that may point at a port.
 */
public class MIDI$Alias {
    private final int index;

    MIDI$Alias(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return MIDI.nGetPortName(index);
    }

    public boolean isAlias() {
        return MIDI.nIsAlias(index);
    }

    public boolean isInput() {
        return MIDI.nIsInput(index);
    }

    public boolean isOutput() {
        return MIDI.nIsOutput(index);
    }

    /** @return the port this alias points at, or null */
    public MIDI$Alias getTarget() {
        return MIDI.getAliasByIndex(MIDI.nGetAliasTarget(index));
    }

    /** Points this alias at a port; null points it nowhere. */
    public void setTarget(MIDI$Alias port) {
        MIDI.nSetAliasTarget(index, port == null ? -1 : port.getIndex());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MIDI$Alias && ((MIDI$Alias) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public String toString() {
        return getName();
    }
}
