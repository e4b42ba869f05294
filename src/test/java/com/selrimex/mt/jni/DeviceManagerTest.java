package com.selrimex.mt.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DeviceManager's list rules, on its own instances over the stand-in's "Virtual MIDI Ports" (handle 1). */
class DeviceManagerTest {
    private static final long MIDI_MANAGER = 1;

    @BeforeAll
    static void load() {
        MTHighLevel.loadEngine();
    }

    /** A manager of its own, filled as the program's callers do before they look up. */
    private static DeviceManager updated() {
        DeviceManager m = new DeviceManager(MIDI_MANAGER);
        m.update();
        return m;
    }

    private static List<String> names(List<?> devices) {
        List<String> out = new ArrayList<>();
        for (Object d : devices) {
            out.add(((Device) d).getName());
        }
        return out;
    }

    @Test
    void updateAddsAndRemovesAndSaysChangedOnlyThen() throws Exception {
        DeviceManager m = new DeviceManager(MIDI_MANAGER);
        assertTrue(m.update());
        assertFalse(m.update());

        new DeviceManager(MIDI_MANAGER).createAlias("Dm Added");
        assertTrue(m.update());
        assertFalse(m.update());
        List<?> all = m.getDevices(true, true, true, true);
        assertTrue(names(all).contains("Dm Added"));
        // real devices first, each part by name
        for (int i = 1; i < all.size(); i++) {
            assertTrue(((Device) all.get(i - 1)).compareTo(all.get(i)) < 0);
        }

        // a device the engine no longer lists goes on the next update
        Field list = DeviceManager.class.getDeclaredField("devices");
        list.setAccessible(true);
        long gone = 0x7F00FFFFL;
        ((List<Object>) list.get(m)).add(new Device(m, gone));
        assertTrue(m.update());
        assertNull(m.getDeviceByHandle(gone));
        assertEquals(all.size(), m.getDevices(true, true, true, true).size());
        assertFalse(m.update());
    }

    @Test
    void getDevicesFiltersRealAndUsedOrUnusedAliases() {
        DeviceManager m = updated();
        Device used = m.createAlias("Dm Used");
        m.createAlias("Dm Free");
        int preset = PresetJNI.getPresetCount();
        PresetJNI.addPreset(preset, "device filters");
        MIDI$Alias usedPort = null;
        for (MIDI$Alias port : MIDI.getPorts(true)) {
            usedPort = port.getName().equals(used.getName()) ? port : usedPort;
        }
        MIDI$Alias real = MIDI.getAliasByIndex(0);
        MIDI.setDefaultPort(preset, usedPort, true, true);
        MIDI.setDefaultPort(preset, real, false, true);
        try {
            List<String> reals = names(m.getDevices(true, false, true, true));
            assertTrue(reals.contains(real.getName()));
            assertFalse(reals.contains("Dm Used") || reals.contains("Dm Free"));
            for (Object d : m.getDevices(false, true, true, true)) {
                assertTrue(((Device) d).isAlias());
            }
            List<String> usedOnly = names(m.getDevices(false, true, true, false));
            assertTrue(usedOnly.contains("Dm Used"));
            assertFalse(usedOnly.contains("Dm Free"));
            List<String> unusedOnly = names(m.getDevices(true, true, false, true));
            assertTrue(unusedOnly.contains("Dm Free"));
            assertTrue(unusedOnly.contains(real.getName()), "a used real port is listed whatever the alias flags");
            assertFalse(unusedOnly.contains("Dm Used"));
        } finally {
            MIDI.setDefaultPort(preset, usedPort, true, false);
            PresetJNI.deletePreset(preset);
        }
    }

    @Test
    void getDeviceByNameIgnoresCaseWithinTheKindsAsked() {
        DeviceManager m = updated();
        Device alias = m.createAlias("Dm Named");
        String real = MIDI.getAliasByIndex(0).getName();
        assertEquals(real, m.getDeviceByName(real.toUpperCase(), true, false).getName());
        assertNull(m.getDeviceByName(real, false, true));
        assertSame(alias, m.getDeviceByName("dm named", false, true));
        assertNull(m.getDeviceByName("Dm Named", true, false));
        assertNull(m.getDeviceByName("Dm Nowhere", true, true));
    }

    @Test
    void createAliasRefusedGivesNullAndKeepsTheList() {
        DeviceManager m = updated();
        assertEquals("Dm Twice", m.createAlias("Dm Twice").getName());
        int count = m.getDevices(true, true, true, true).size();
        assertNull(m.createAlias("DM TWICE"));
        assertEquals(count, m.getDevices(true, true, true, true).size());
        assertEquals(count, new DeviceManager(MIDI_MANAGER).getDevices(true, true, true, true).size());
    }
}
