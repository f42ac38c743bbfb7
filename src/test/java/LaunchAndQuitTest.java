/*
 * Checks the title screen right after launch, then quits from its menu. NAME_ASCENDING runs the a_
 * test before b_, so the title checks run while the MIDlet still exists.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Launch and quit share a JVM: quitting ends the MIDlet for the rest of it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchAndQuitTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void a_launchShowsTitleAndAnyKeySkipsIntro() throws Exception {
        MenuScreen title = (MenuScreen) screen();
        // Key 35, Canvas.KEY_POUND, stands for any key: it ends the intro without opening the menu
        // or leaving the title screen.
        key(35);
        assertTrue(title.introDone);
        assertFalse(title.submenuOpen);
        assertSame(title, screen());
    }

    @Test
    public void b_quitEndsTheMidlet() throws Exception {
        MenuScreen title = (MenuScreen) screen();
        key(-6);
        keys(Canvas.UP, 1);
        // Called directly on the title screen, which makes the emulator fall back to its launcher.
        title.activateSelected();
        until(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
