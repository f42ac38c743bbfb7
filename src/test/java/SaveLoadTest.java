/*
 * Saves a battle into the save list, changes it, and loads it back through the title menu, then
 * adds saves until there are three and checks that saving on the last row overwrites instead of
 * adding. saveList opens the battle menu and picks its fifth item; loadList goes through the title
 * menu's load item. Gold, turn number, a unit's health and a tile's phase are set to distinct
 * values so each can be told apart after a load.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveLoadTest extends GameDriver {

    static ListScreen saveList() throws Exception {
        key(-6);
        keys(Canvas.DOWN, 4);
        fire();
        return (ListScreen) screen();
    }

    static void loadList() throws Exception {
        ui(() -> game.showTitleScreen(false));
        key(-6);
        keys(Canvas.DOWN, 1);
        key(-6);
    }

    @Test
    public void saveThenLoadBringsTheBattleBack() throws Exception {
        // This class has no @BeforeClass, so the test starts the shared MIDlet itself.
        launch();
        BattleCanvas battle = mission(1);
        ui(() -> {
            battle.gold = 777;
            battle.turnNumber = 5;
            ((Unit) battle.units.elementAt(0)).health = 42;
            battle.tiles[5][5].phase = 26;
        });
        // With no saves the list has one row, and choosing it saves and returns to the battle.
        ListScreen slots = saveList();
        assertEquals(1, slots.items.length);
        fire();
        assertSame(battle, screen());
        ui(() -> {
            battle.gold = 1;
            battle.turnNumber = 9;
            ((Unit) battle.units.elementAt(0)).health = 100;
            battle.tiles[5][5].phase = 0;
        });

        loadList();
        // The first save is listed as "Save 1"; loading it restores gold, turn, health and tile
        // phase on the same battle screen.
        assertEquals("存档 1", ((ListScreen) screen()).items[0]);
        fire();
        assertSame(battle, screen());
        assertEquals(777, battle.gold);
        assertEquals(5, battle.turnNumber);
        assertEquals(42, ((Unit) battle.units.elementAt(0)).health);
        assertEquals(26, battle.tiles[5][5].phase);
        paint(battle);

        slots = saveList();
        assertEquals(2, slots.items.length);
        // Once a save exists, a last row "Add new record" follows it; choosing that row twice
        // makes saves 2 and 3.
        assertEquals("增加新纪录", slots.items[1]);
        keys(Canvas.DOWN, 1);
        fire();
        saveList();
        keys(Canvas.DOWN, 2);
        fire();

        // with three saves the last row overwrites the third
        ui(() -> battle.gold = 333);
        slots = saveList();
        // The third save is listed as "Document 3"; saving on that row keeps the count at 3, and
        // loading it brings back 333 gold.
        assertEquals("文档 3", slots.items[2]);
        keys(Canvas.DOWN, 2);
        fire();
        assertEquals(3, game.saves.getSaveCount());
        ui(() -> battle.gold = 1);
        loadList();
        keys(Canvas.DOWN, 2);
        fire();
        assertEquals(333, battle.gold);
    }
}
