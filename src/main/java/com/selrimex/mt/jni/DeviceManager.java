/*
 * Keeps a Java-side list of Device objects that mirrors the devices a native manager handle
 * reports, and answers lookups and filtered listings from that list. update reconciles the list
 * with the native side by handle: it adds new Device objects, drops ones no longer reported and
 * resorts the list on any change. Lookup methods call update first whenever the list is empty. All
 * list access is synchronized on the manager, so a refresh and a lookup cannot interleave.
 */
package com.selrimex.mt.jni;

import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import unnamed.SerialPortConfigDialog;

public class DeviceManager {
    private long handle = 0;
    /**
     * Raw list of Device, resorted by Device's natural ordering after every addition or removal
     * made here.
     */
    private ArrayList devices;
    private String typeName;

    DeviceManager(long h) {
        devices = new ArrayList(10);
        handle = h;
        // The type name is fetched once here and cached, so getName never asks the native side
        // again.
        typeName = nGetTypeName(handle);
    }

    public String getName() {
        return typeName;
    }

    public boolean configureDialog(Device device) {
        boolean result = false;

        if (device == null) {
            return result;
        }

        // A device owned by a different manager is rejected, so only this manager's devices can
        // reach the dialog.
        if (device.getDeviceManager() != this) {
            return result;
        }

        // four-character type code 'SerP': serial port device
        if (device.getDeviceType() == 1399157328) {
            result = SerialPortConfigDialog.show(new SerialPortDevice(device));
        }

        return result;
    }

    public synchronized boolean update() {
        boolean changed = false;
        long h;
        Device device;
        // Entries below index old are the devices known before this pass, and new ones are
        // appended after them, which lets the bounded lookup skip the new ones.
        int old = devices.size();

        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            device = (Device) i.next();
            // Mark-and-sweep: every device starts this pass as absent and is marked present again
            // only if the native side still reports its handle.
            device.present = false;
        }

        for (int i = 0, count = nGetCount(handle); i < count; ++i) {
            h = nGetDevice(handle, i);
            // A zero handle from the native side is skipped, neither matched nor added.
            if (h != 0) {
                if ((device = getDeviceByHandle(h, old)) == null) {
                    changed = true;
                    device = new Device(this, h);
                    devices.add(device);
                }
                device.present = true;
            }
        }

        // Walking backwards keeps the indexes of entries not yet visited stable while entries are
        // removed.
        for (int i = devices.size() - 1; i >= 0; --i) {
            if (!((Device) devices.get(i)).present) {
                devices.remove(i);
                changed = true;
            }
        }

        if (changed) {
            // The list is resorted only when something was added or removed; a pass with no change
            // keeps the existing order.
            Collections.sort(devices);
            Constants.log(DeviceManager.class, "Updated: now " + getDeviceCount() + " devices.");
        }
        return changed;
    }

    // maxToSearch for speeding up a bit when a previously unknown device is being searched for
    private synchronized Device getDeviceByHandle(long h, int maxToSearch) {
        // Checks at most maxToSearch entries, and always at least the first when the list is not
        // empty, because the counter is tested after the comparison. For example, with maxToSearch
        // 3 only the first three devices, the ones known before the current update, are compared.
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            Device device;
            if ((device = (Device) i.next()).handle == h) {
                return device;
            }
            --maxToSearch;
            if (maxToSearch <= 0) {
                break;
            }
        }
        return null;
    }

    public synchronized Device getDeviceByHandle(long h) {
        // An empty list is taken as not yet loaded and triggers a native refresh, so while the
        // native side reports no devices every call repeats that refresh.
        if (devices.size() == 0) {
            update();
        }
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            Device device;
            if ((device = (Device) i.next()).handle == h) {
                return device;
            }
        }
        return null;
    }

    public synchronized Device getDeviceByName(String name, boolean includeReal, boolean includeAlias) {
        if (devices.size() == 0) {
            update();
        }
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            Device device = (Device) i.next();
            // includeReal false skips non-alias devices and includeAlias false skips aliases.
            // Names compare case-insensitively, and the first match in sorted order wins.
            if (!includeReal && !device.isAlias()) {
                continue;
            }
            if (!includeAlias && device.isAlias()) {
                continue;
            }
            if (device.getName().equalsIgnoreCase(name)) {
                return device;
            }
        }
        return null;
    }

    public synchronized ArrayList getDevices(boolean real, boolean alias,
                                             boolean usedAlias, boolean unusedAlias) {
        if (devices.size() == 0) {
            update();
        }
        ArrayList a = new ArrayList(getDeviceCount());
        Device device;
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            device = (Device) i.next();
            if (!real && !device.isAlias()) {
                continue;
            }
            if (!alias && device.isAlias()) {
                continue;
            }
            // usedAlias and unusedAlias filter only aliases, by whether they are used in the
            // project. For example, real true, alias true, usedAlias false and unusedAlias true
            // returns every real device plus the aliases not used in the project.
            if (device.isAlias() && !usedAlias && device.isUsedInProject()) {
                continue;
            }
            if (device.isAlias() && !unusedAlias && !device.isUsedInProject()) {
                continue;
            } else {
                a.add(device);
            }
        }
        return a;
    }

    private synchronized int getDeviceCount() {
        if (devices.size() == 0) {
            update();
        }
        return devices.size();
    }

    public synchronized Device createAlias(String name) {
        long h;
        // A zero handle means the native side created no alias, and null is returned without
        // touching the list.
        if ((h = nCreateAlias(handle, name)) != 0) {
            Device d = new Device(this, h);
            devices.add(d);
            Collections.sort(devices);
            return d;
        }
        return null;
    }

    // natives
    private static native String nGetTypeName(long h);

    private static native long nGetDevice(long h, int index);

    private static native int nGetCount(long h);

    private static native long nCreateAlias(long h, String name);
}
