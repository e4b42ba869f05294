package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrimex.mt.swing.MidiTranslator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startGoesThroughTheReminderToTheMainWindowWithItsMenus() throws Exception {
        MidiTranslator frame = AppDriver.start();
        List<String> menus = AppDriver.onEdt(() -> {
            JMenuBar bar = frame.getJMenuBar();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                names.add(bar.getMenu(i).getText());
            }
            return names;
        });
        assertTrue(AppDriver.onEdt(frame::isShowing));
        assertEquals("Edit", menus.get(0));
        assertEquals("MIDI", menus.get(1));
        assertEquals("Help", menus.get(menus.size() - 1));
    }
}
