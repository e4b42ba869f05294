package com.selrimex.mt.jni;

/**
 * One device of a DeviceManager, reached through its native handle. Devices sort by name, real
 * devices before aliases.
 */
public class Device implements Comparable {
    final long handle;
    boolean present;
    private final DeviceManager manager;

    Device(DeviceManager manager, long h) {
        this.manager = manager;
        this.handle = h;
    }

    public DeviceManager getDeviceManager() {
        return manager;
    }

    /** A four-character type code, such as 'SerP' for a serial port. */
    public int getDeviceType() {
        return nGetDeviceType(handle);
    }

    public String getName() {
        return nGetName(handle);
    }

    public boolean isAlias() {
        return nIsAlias(handle);
    }

    public boolean isUsedInProject() {
        return nIsUsedInProject(handle);
    }

    @Override
    public int compareTo(Object o) {
        Device d = (Device) o;
        if (isAlias() != d.isAlias()) {
            return isAlias() ? 1 : -1;
        }
        return getName().compareToIgnoreCase(d.getName());
    }

    @Override
    public String toString() {
        return getName();
    }

    private static native int nGetDeviceType(long h);

    private static native String nGetName(long h);

    private static native boolean nIsAlias(long h);

    private static native boolean nIsUsedInProject(long h);
}
