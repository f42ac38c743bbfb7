/*
 * Plays battles on the running MIDlet through key presses and checks the battle screen's fields
 * after each step. A test opens a mission with mission(index), places the cursor by writing
 * cursorX and cursorY on the event thread, then presses fire to select a unit and again to act on
 * a target tile. Direct edits go through ui() so they run on the same thread as the game's own
 * handlers. The MIDlet is launched once and shared, so a test that raises a building count puts it
 * back when it is done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    /**
     * findUnitAt gives an index into units, and -1 when the tile is empty, so a tile with no unit
     * makes Vector.elementAt throw instead of returning null.
     */
    static Unit at(BattleCanvas battle, int x, int y) {
        return (Unit) battle.units.elementAt(battle.findUnitAt(x, y));
    }

    /**
     * Scans every tile and stops at the first one marked for moving or attacking; the tests use it
     * to check that a finished action clears all highlights.
     */
    static boolean marked(BattleCanvas battle) {
        for (int x = 0; x < battle.mapSize; x++) {
            for (int y = 0; y < battle.mapSize; y++) {
                if (battle.tiles[x][y].inMoveRange || battle.tiles[x][y].inAttackRange) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void cursorMiniMapStatusAndUnitInfo() throws Exception {
        BattleCanvas battle = mission(1);
        // One RIGHT moves the cursor from column 1 to 2; at view column 8 a further RIGHT scrolls
        // the view by one and leaves the cursor at 8.
        keys(Canvas.RIGHT, 1);
        assertEquals(2, battle.cursorX);
        cursor(battle, 8, 1);
        keys(Canvas.RIGHT, 1);
        assertEquals(1, battle.viewX);
        assertEquals(8, battle.cursorX);

        // Key 42 is Canvas.KEY_STAR and opens the mini map; while it is open, RIGHT scrolls viewX
        // from 1 to 2 instead of moving the cursor, and fire closes it.
        key(42);
        assertTrue(battle.showMiniMap);
        paint(battle);
        keys(Canvas.RIGHT, 1);
        assertEquals(2, battle.viewX);
        fire();
        assertFalse(battle.showMiniMap);

        // Key 35 is Canvas.KEY_POUND and turns on the health bars.
        key(35);
        assertTrue(battle.showHealthBars);
        paint(battle);

        // With viewX back at 0, cursor(0,5) gives cursorX 0, so the two fires land on the unit at
        // (0,5) and open its info dialog; a third fire closes it.
        ui(() -> battle.viewX = 0);
        cursor(battle, 0, 5);
        fire();
        fire();
        assertTrue(battle.showAttackDialog);
        paint(battle);
        fire();
        assertFalse(battle.showAttackDialog);
    }

    @Test
    public void selectMoveAttackAndResupply() throws Exception {
        BattleCanvas battle = mission(0);
        Unit cavalry = at(battle, 1, 2);
        Unit archer = at(battle, 1, 1);
        // Lowering the archer to 50 leaves room for the resupply to show: it ends at 70, and the
        // cavalry keeps 1 supply.
        ui(() -> archer.health = 50);
        // resupply: the cavalry's pattern reaches the archer above it
        cursor(battle, 1, 2);
        fire();
        assertTrue(battle.tiles[1][1].inAttackRange);
        assertTrue(battle.tiles[2][2].inMoveRange);
        cursor(battle, 1, 1);
        fire();
        assertEquals(70, archer.health);
        assertEquals(1, cavalry.supply);
        // State 2 marks a unit that has acted; the archer is set back to 0 further down so it can
        // act again.
        assertEquals(2, cavalry.state);

        // move
        Unit mover = at(battle, 2, 1);
        cursor(battle, 2, 1);
        fire();
        cursor(battle, 3, 3);
        fire();
        assertEquals(3, mover.tileX());
        assertEquals(3, mover.tileY());
        assertEquals(2, mover.state);
        assertFalse(marked(battle));

        // attack an enemy unit
        Unit enemy = (Unit) battle.units.elementAt(5);
        ui(() -> enemy.pixelX = 40);
        ui(() -> enemy.pixelY = 0);
        cursor(battle, 1, 0);
        fire();
        cursor(battle, 2, 0);
        fire();
        // Damage has a random part, so only a range of remaining health is checked.
        assertTrue(enemy.health >= 79 && enemy.health <= 88);
        assertEquals(2, at(battle, 1, 0).state);

        // kill the last-listed enemy
        Unit last = (Unit) battle.units.lastElement();
        Unit killer = at(battle, 0, 0);
        // One point of health makes the next hit fatal; the dead enemy is removed, dropping the
        // mission's 13 units to 12, and the killer goes up to level 1.
        ui(() -> {
            last.pixelX = 0;
            last.pixelY = 20;
            last.health = 1;
        });
        cursor(battle, 0, 0);
        fire();
        cursor(battle, 0, 1);
        fire();
        assertEquals(12, battle.units.size());
        assertEquals(1, killer.level);
        assertFalse(marked(battle));
        paint(battle);

        // attack an enemy building
        ui(() -> archer.state = 0);
        cursor(battle, 1, 1);
        fire();
        cursor(battle, 7, 7);
        fire();
        assertEquals(16, battle.tiles[7][7].count);
        assertEquals(2, archer.state);
    }

    @Test
    public void nextTurnRunsEnemyTurnAndPaysIncome() throws Exception {
        BattleCanvas battle = mission(0);
        // Two buildings of type 1 are counted before the turn ends; the count is zeroed again at
        // the end because the game object outlives this test.
        ui(() -> game.buildingTypes[1].builtCount = 2);
        String before = positions(battle);
        // Key -6 opens the battle menu, and fire on its first item ends the turn, which runs the
        // enemy side and brings turn 2.
        key(-6);
        fire();
        assertEquals(2, battle.turnNumber);
        assertEquals(100, battle.gold);
        assertTrue(battle.showTurnBanner);
        // The enemy turn must have moved or hurt at least one unit, so the fingerprint taken
        // before no longer matches.
        assertFalse(before.equals(positions(battle)));
        paint(battle);
        ui(() -> game.buildingTypes[1].builtCount = 0);
    }

    /**
     * Builds one string of x, y and health for every unit, so two snapshots can be compared with
     * equals.
     */
    static String positions(BattleCanvas battle) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < battle.units.size(); i++) {
            Unit unit = (Unit) battle.units.elementAt(i);
            text.append(unit.tileX()).append(',').append(unit.tileY()).append(',').append(unit.health).append(' ');
        }
        return text.toString();
    }

    @Test
    public void winningKillEndsTheMission() throws Exception {
        BattleCanvas battle = mission(0);
        int selection = game.selection;
        ui(() -> {
            // Keeping the first six units leaves only the enemy at index 5 on the enemy side;
            // clearing phase at (7,7) removes the enemy building, so killing this unit from (1,2)
            // leaves no enemy and wins.
            while (battle.units.size() > 6) {
                battle.units.removeElementAt(6);
            }
            Unit enemy = (Unit) battle.units.elementAt(5);
            enemy.pixelX = 20;
            enemy.pixelY = 60;
            enemy.health = 1;
            battle.tiles[7][7].phase = 0;
        });
        cursor(battle, 1, 2);
        fire();
        cursor(battle, 1, 3);
        fire();
        // A win sets gameResult to -1, moves game.selection on to the next mission and returns to
        // the list screen in mode 0.
        assertEquals(-1, battle.gameResult);
        assertEquals(selection + 1, game.selection);
        assertEquals(0, ((ListScreen) screen()).mode);
    }

    @Test
    public void turnLimitLosesTheMission() throws Exception {
        BattleCanvas battle = mission(0);
        ui(() -> {
            // Keeping five units removes the enemy at index 5; with turnNumber already at
            // maxTurns, ending the turn sets gameResult to -2, the loss.
            while (battle.units.size() > 5) {
                battle.units.removeElementAt(5);
            }
            battle.turnNumber = battle.maxTurns;
        });
        key(-6);
        fire();
        assertEquals(-2, battle.gameResult);
        assertEquals(0, ((ListScreen) screen()).mode);
    }

    @Test
    public void fourthMissionDrawsWithThePlayersUnitsInView() throws Exception {
        BattleCanvas battle = mission(3);
        assertEquals(15, battle.mapSize);
        paint(battle);
        // The first six units are the player's; after painting, each of their rows must fall
        // inside the visible rows of the 15-tile map.
        for (int i = 0; i < 6; i++) {
            int y = ((Unit) battle.units.elementAt(i)).tileY();
            assertTrue(y >= battle.viewY && y < battle.viewY + battle.visibleRows);
        }
    }
}
