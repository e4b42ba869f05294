package com.selrimex.mt.jni;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrimex.mt.swing.Constants;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The action wrappers that no panel edits, against the engine stand-in. */
class EngineActionsTest {
    private static int preset;

    @BeforeAll
    static void makeTranslators() {
        MTHighLevel.loadEngine();
        preset = PresetJNI.getPresetCount();
        PresetJNI.addPreset(preset, "wrappers");
        for (int i = 0; i < 3; i++) {
            TranslatorJNI.addTranslator(preset, i, "t" + i);
        }
    }

    @Test
    void appleScriptStoresBothSidesAndLogsTestRun() {
        AppleScriptAction out = new AppleScriptAction();
        out.create(preset, 0, false);
        assertEquals("", out.setScript("beep 2"));
        out.setParams("pp, 3");
        out.setScriptName("two beeps");
        out.setDescription("d1");
        AppleScriptAction in = new AppleScriptAction();
        in.create(preset, 0, true);
        in.setScript("say hi");

        AppleScriptAction read = new AppleScriptAction(preset, 0, false);
        assertEquals("beep 2", read.getScript());
        assertEquals("pp, 3", read.getParams());
        assertEquals("two beeps", read.getScriptName());
        assertEquals("d1", read.getDescription());
        assertEquals("say hi", new AppleScriptAction(preset, 0, true).getScript());

        AppleScriptAction.setGlobalAppleScript("on run\nend run");
        assertEquals("on run\nend run", AppleScriptAction.getGlobalAppleScript());
        read.testExecute();
        assertTrue(Constants.getLogLines().stream().anyMatch(l -> l.contains("beep 2")));
    }

    @Test
    void appActivationTypeAppAndList() {
        MTAAppActivationJNI.setAction(preset, 1, 0, false, MTAAppActivationJNI$Type.toggle, "Synth");
        MTAAppActivationJNI.setAction(preset, 1, 0, true, MTAAppActivationJNI$Type.deactivate, "Editor");
        MTAAppActivationJNI out = new MTAAppActivationJNI();
        out.init(preset, 1, false);
        assertEquals(MTAAppActivationJNI$Type.toggle, out.getType());
        assertEquals("Synth", out.getAppName());
        MTAAppActivationJNI in = new MTAAppActivationJNI();
        in.init(preset, 1, true);
        assertEquals(MTAAppActivationJNI$Type.deactivate, in.getType());
        assertTrue(Arrays.asList(MTAAppActivationJNI.getApplicationList()).containsAll(Arrays.asList("Editor", "Synth")));
    }

    @Test
    void midiPortActionsReadAliasesBack() {
        MIDI$Alias first = MIDI.getAliasByIndex(0);
        MIDI$Alias second = MIDI.getAliasByIndex(1);
        MTAMIDIPortJNI.setIncomingAction(preset, 2, 0, MTAMIDIPortJNI$TypeIn.inUnplug, first);
        MTAMIDIPortJNI.setOutgoingAction(preset, 2, 0, MTAMIDIPortJNI$TypeOut.outOpen, second, "x");
        MTAMIDIPortJNI in = new MTAMIDIPortJNI();
        in.init(preset, 2, true);
        assertEquals(MTAMIDIPortJNI$TypeIn.inUnplug, in.getTypeIn());
        assertEquals(first, in.getPortAlias());
        MTAMIDIPortJNI out = new MTAMIDIPortJNI();
        out.init(preset, 2, false);
        assertEquals(MTAMIDIPortJNI$TypeOut.outOpen, out.getTypeOut());
        assertEquals(second, out.getPortAlias());
        assertEquals("x", out.getAssignTo());
    }

    @Test
    void midiRouterActionReadsSourceAndDestination() {
        MTAMIDIRouterJNI.setOutgoingAction(preset, 0, 0, MTAMIDIRouterJNI$TypeOut.outRemove,
                MIDI.getAliasByIndex(1), MIDI.getAliasByIndex(0));
        MTAMIDIRouterJNI r = new MTAMIDIRouterJNI();
        r.init(preset, 0, false);
        assertEquals(MTAMIDIRouterJNI$TypeOut.outRemove, r.getTypeOut());
        assertEquals(1, r.getSource().getIndex());
        assertEquals(0, r.getDestination().getIndex());
    }

    @Test
    void presetActionKeepsNameAndNumberOrVariable() {
        MTAPresetJNI.setPresetAction(true, preset, 1, 0, MTAPresetJNI$Type.pcByName, "Live", null);
        MTAPresetJNI.setPresetAction(false, preset, 1, 0, MTAPresetJNI$Type.pcByNumber, "",
                new VarOrNumber("g7", "number"));
        MTAPresetJNI in = new MTAPresetJNI();
        in.init(preset, 1, true);
        assertEquals(MTAPresetJNI$Type.pcByName, in.getType());
        assertEquals("Live", in.getPresetName());
        MTAPresetJNI out = new MTAPresetJNI();
        out.init(preset, 1, false);
        assertEquals(MTAPresetJNI$Type.pcByNumber, out.getType());
        assertEquals("g7", out.getNumberedPresetString());
    }

    @Test
    void performNamesListAndExecutionLog() {
        MTAPerformJNI.setAction(preset, 0, true, "engine perform", "a1, 5");
        assertTrue(Arrays.asList(MTAPerformJNI.getPerformNames()).contains("engine perform"));
        MTAPerformJNI.execute(preset, 0, true);
        assertTrue(Constants.getLogLines().stream().anyMatch(l -> l.contains("engine perform") && l.contains("a1, 5")));
    }

    @Test
    void projectActionType() {
        MTAProjectJNI.setProjectAction(false, preset, 2, 0, MTAProjectJNI$Type.tetCloseProject);
        MTAProjectJNI p = new MTAProjectJNI();
        p.init(preset, 2, false);
        assertEquals(MTAProjectJNI$Type.tetCloseProject, p.getType());
    }

    @Test
    void wrappersOnSidesWithoutTheirActionFallBack() {
        int empty = PresetJNI.getPresetCount();
        PresetJNI.addPreset(empty, "empty");
        TranslatorJNI.addTranslator(empty, 0, "bare");
        MTAAppActivationJNI app = new MTAAppActivationJNI();
        app.init(empty, 0, false);
        assertEquals(MTAAppActivationJNI$Type.activate, app.getType());
        MTAMIDIPortJNI port = new MTAMIDIPortJNI();
        port.init(empty, 0, true);
        assertEquals(MTAMIDIPortJNI$TypeIn.inPlugIn, port.getTypeIn());
        assertEquals(MTAMIDIPortJNI$TypeOut.outAssign, port.getTypeOut());
        assertNull(port.getPortAlias());
        MTAMIDIRouterJNI router = new MTAMIDIRouterJNI();
        router.init(empty, 0, false);
        assertEquals(MTAMIDIRouterJNI$TypeOut.outAdd, router.getTypeOut());
        assertNull(router.getSource());
        MTAPresetJNI p = new MTAPresetJNI();
        p.init(empty, 0, false);
        assertEquals(MTAPresetJNI$Type.pcNext, p.getType());
        MTAProjectJNI project = new MTAProjectJNI();
        project.init(empty, 0, false);
        assertEquals(MTAProjectJNI$Type.tetOpenProject, project.getType());
        // a null type sends nothing
        MTAProjectJNI.setProjectAction(false, empty, 0, 0, null);
        assertEquals(MtActionType.ttNone, TranslatorJNI.getActionType(empty, 0, false));
    }

    @Test
    void copiedTranslatorTextPastesBackWithItsActions() {
        int p = PresetJNI.getPresetCount();
        PresetJNI.addPreset(p, "paste");
        TranslatorJNI.addTranslator(p, 0, "source");
        MTAAppActivationJNI.setAction(p, 0, 0, false, MTAAppActivationJNI$Type.toggle, "Synth");
        String[] lines = TranslatorJNI.exportAsText(p, 0);
        assertTrue(TranslatorJNI.addFromClipboardData(p, lines, 1));
        assertArrayEquals(lines, TranslatorJNI.exportAsText(p, 1));
        MTAAppActivationJNI copy = new MTAAppActivationJNI();
        copy.init(p, 1, false);
        assertEquals("Synth", copy.getAppName());
    }
}
