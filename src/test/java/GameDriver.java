import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless mode, behind its trial check,
 * and drives it as the window does: keys and commands go through the host's event queue.
 */
public class GameDriver {

    static Warcraft game;

    static Warcraft launch() throws Exception {
        if (game == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "176", "208", "--rms", "memory",
                    "--appclassloader", "system", "Warcraft"});
            until(() -> MIDletBridge.getCurrentMIDlet() instanceof Warcraft);
            game = (Warcraft) MIDletBridge.getCurrentMIDlet();
            until(() -> screen() != null);
        }
        return game;
    }

    static Displayable screen() {
        return Display.getDisplay(game).getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    static void key(int code) throws Exception {
        access().keyPressed(code);
        sync();
    }

    static void keys(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(((Canvas) screen()).getKeyCode(action));
        }
    }

    static void fire() throws Exception {
        keys(Canvas.FIRE, 1);
    }

    static void command(Command command) throws Exception {
        access().commandAction(command, screen());
        sync();
    }

    /** Waits for the event queue, and for the screen changes that the events queued behind them. */
    static void sync() throws Exception {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(game).callSerially(done::countDown);
            assertTrue("event queue stalled", done.await(60, SECONDS));
        }
    }

    /** Runs code on the event thread, as the host runs the game's own calls, and rethrows. */
    static void ui(Runnable code) throws Exception {
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(game).callSerially(() -> {
            try {
                code.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        sync();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Paints the screen into an image, so a fault in paint fails the test. */
    static void paint(BattleCanvas canvas) throws Exception {
        ui(() -> canvas.paint(Image.createImage(176, 208).getGraphics()));
    }

    static String message() {
        return screen() instanceof Alert ? ((Alert) screen()).getString() : null;
    }

    /** Picks a mission from the game's mission list and returns its battle screen. */
    static BattleCanvas mission(int index) throws Exception {
        ui(() -> game.showArchiveList(0));
        keys(Canvas.DOWN, index);
        fire();
        return (BattleCanvas) screen();
    }

    /** An open map of plain ground with no units, loaded through the battle screen's loadLevel. */
    static BattleCanvas board(int size, int gold) throws Exception {
        ui(() -> {
            if (game.lastScreen == null) {
                game.lastScreen = new BattleCanvas(game);
            }
            Cell[][] cells = new Cell[size][size];
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    cells[x][y] = new Cell();
                }
            }
            game.lastScreen.loadLevel(size, new Vector(), cells, 0, 0, 0, 0, gold, 30, 1);
            game.display.setCurrent(game.lastScreen);
        });
        return game.lastScreen;
    }

    static Unit unit(BattleCanvas battle, int team, int type, int x, int y) {
        Unit unit = new Unit(game, 0, team, 100, team, type, x, y, 3, 2);
        battle.units.addElement(unit);
        return unit;
    }

    static void cursor(BattleCanvas battle, int x, int y) throws Exception {
        ui(() -> {
            battle.cursorX = x - battle.viewX;
            battle.cursorY = y - battle.viewY;
        });
    }
}
