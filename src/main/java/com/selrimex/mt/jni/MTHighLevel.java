package com.selrimex.mt.jni;

/**
 * Engine-wide calls: application names and links, licence and edition, the engine's on/off state,
 * device managers and the platform services the engine offers.
 */
public class MTHighLevel {

    private static boolean loaded = false;

    /** Loads the engine library; every other engine call needs it first. */
    public static synchronized void loadEngine() {
        if (!loaded) {
            System.loadLibrary("mtengine");
            loaded = true;
        }
    }

    public static native String getAppFullName();

    public static native String getAppNameWithEdition();

    public static native int getDemoTimeoutMinutes();

    public static native boolean isDemoOnly();

    public static native boolean isLicensed();

    /** @return true if the engine accepted the key */
    public static native boolean enterLicenseKey(String key);

    /** @return 0 removed, 1 no licence present, anything else an error */
    public static native int removeCurrentUserLicense();

    public static native String getSupportURL();

    public static native String getForumURL();

    public static native String getUpdateURL();

    public static native String getPurchaseURL();

    public static native String getUserAccountURL();

    public static native boolean isEngineEnabled();

    public static native void setEngineEnabled(boolean enabled);

    /** Stops all messages and turns the engine off. */
    public static native void panic();

    public static native void bounceApplicationIcon(boolean bounce);

    public static native boolean isScreenReaderRunning();

    /** @return the chosen path, or "" if cancelled */
    public static native String askUserForFileDialog(String title, String folder, String extension,
                                                     String description, String initialPath, boolean saveMode);

    private static DeviceManager[] deviceManagers;

    /** The device managers, created once from the engine's list. */
    public static synchronized DeviceManager[] getDeviceManagers() {
        if (deviceManagers == null) {
            long[] handles = nGetDeviceManagers();
            deviceManagers = new DeviceManager[handles.length];
            for (int i = 0; i < handles.length; i++) {
                deviceManagers[i] = new DeviceManager(handles[i]);
            }
        }
        return deviceManagers;
    }

    /** @return the manager with that name, or null */
    public static DeviceManager getDeviceManager(String name) {
        for (DeviceManager m : getDeviceManagers()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    private static native long[] nGetDeviceManagers();
}
