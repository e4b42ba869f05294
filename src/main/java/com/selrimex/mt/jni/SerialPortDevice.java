package com.selrimex.mt.jni;

/**
 * The settings of a serial port device.
 */
public class SerialPortDevice {

    public enum StopBits {
        ONE("1"), ONE_AND_HALF("1.5"), TWO("2");

        private final String text;

        StopBits(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public enum Parity {
        NONE, ODD, EVEN, MARK, SPACE
    }

    private final Device device;

    public SerialPortDevice(Device device) {
        this.device = device;
    }

    public int getBaudRate() {
        return nGetBaudRate(device.handle);
    }

    public int getDataBits() {
        return nGetDataBits(device.handle);
    }

    public StopBits getStopBits() {
        return StopBits.values()[nGetStopBits(device.handle)];
    }

    public Parity getParity() {
        return Parity.values()[nGetParity(device.handle)];
    }

    public boolean isExposedToMIDI() {
        return nIsExposedToMIDI(device.handle);
    }

    public void setExposedToMIDI(boolean exposed) {
        nSetExposedToMIDI(device.handle, exposed);
    }

    /** @return false if the engine refused the values */
    public boolean set(int baudRate, int dataBits, Parity parity, StopBits stopBits) {
        return nSet(device.handle, baudRate, dataBits, parity.ordinal(), stopBits.ordinal());
    }

    @Override
    public String toString() {
        return device.getName();
    }

    private static native int nGetBaudRate(long h);

    private static native int nGetDataBits(long h);

    private static native int nGetStopBits(long h);

    private static native int nGetParity(long h);

    private static native boolean nIsExposedToMIDI(long h);

    private static native void nSetExposedToMIDI(long h, boolean exposed);

    private static native boolean nSet(long h, int baudRate, int dataBits, int parity, int stopBits);
}
