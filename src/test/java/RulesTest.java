/*
 * Each test starts on a fresh 10-tile board with 1000 gold and a base, phase 22, at (9,9) marked
 * turn 1, then calls the battle screen's methods directly inside ui() and checks tiles, units,
 * gold and messages. hit() sets up a one-on-one fight and returns the defender's health. After
 * each test the game gets a new Random and every building count goes back to 0, since the game
 * object is shared with other tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the battle jobs rest on, called on the event thread on an open board. */
public class RulesTest extends GameDriver {

    BattleCanvas battle;

    @Before
    public void open() throws Exception {
        launch();
        battle = board(10, 1000);
        ui(() -> {
            battle.tiles[9][9].phase = 22;
            battle.tiles[9][9].turn = 1;
        });
    }

    @After
    public void reset() {
        game.random = new Random();
        for (int i = 0; i < game.buildingTypes.length; i++) {
            game.buildingTypes[i].builtCount = 0;
        }
    }

    int hit(int attackerType, int defenderType, int phase, int attackerHealth) throws Exception {
        int[] health = new int[1];
        ui(() -> {
            // Clears the board's units so the attacker is always index 0 and the defender index 1,
            // the indices resolveAttack takes.
            battle.units.removeAllElements();
            unit(battle, 0, attackerType, 0, 0).health = attackerHealth;
            unit(battle, 1, defenderType, 1, 0);
            battle.tiles[1][0].phase = phase;
            battle.resolveAttack(0, 1);
            health[0] = ((Unit) battle.units.elementAt(1)).health;
        });
        return health[0];
    }

    @Test
    public void attackSumsTerrainMatchupAndHealthWithAFloorAtZero() throws Exception {
        // nextInt() returning 0 takes the random part out of damage, so each hit below gives the
        // same number every run.
        game.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        // Type 1 hitting type 2 takes 15 health on phase 9 but 24 on phase 10, so the defender's
        // terrain changes damage; type 0 against type 5 does nothing, so damage stops at zero; and
        // at 50 health type 1 takes only 10, against 15 at full health.
        assertEquals(85, hit(1, 2, 9, 100));
        assertEquals(76, hit(1, 2, 10, 100));
        assertEquals(95, hit(2, 6, 0, 100));
        assertEquals(100, hit(0, 5, 0, 100));
        assertEquals(90, hit(1, 2, 0, 50));

        ui(() -> {
            ((Unit) battle.units.elementAt(1)).health = 5;
            assertFalse(battle.resolveAttack(0, 1));
        });
        assertEquals(1, battle.units.size());
        assertEquals(1, ((Unit) battle.units.elementAt(0)).level);
        assertTrue(battle.highlightedUnits.isEmpty());
    }

    @Test
    public void moveRangeStopsAtUnitsAndImpassableTerrain() throws Exception {
        ui(() -> {
            // Phase 18 at (6,5) cannot be entered, and an ally stands at (5,6); the cavalry
            // reaches (5,1), four tiles up, but not (5,0), and neither its own tile, the blocked
            // tiles nor the tiles past them are marked.
            battle.tiles[6][5].phase = 18;
            Unit cavalry = unit(battle, 0, 3, 5, 5);
            unit(battle, 0, 1, 5, 6);
            battle.markMoveRange(cavalry);
        });
        assertTrue(battle.tiles[5][1].inMoveRange);
        assertFalse(battle.tiles[5][0].inMoveRange);
        assertFalse(battle.tiles[5][5].inMoveRange);
        assertFalse(battle.tiles[6][5].inMoveRange);
        assertFalse(battle.tiles[7][5].inMoveRange);
        assertFalse(battle.tiles[5][6].inMoveRange);
        assertFalse(battle.tiles[5][7].inMoveRange);
    }

    @Test
    public void unitsOnTheLastColumnAndRowMove() throws Exception {
        // Units on column 9 and row 9, the last index of a 10-tile board, are marked and moved;
        // moveUnit's third argument is the unit's index, 0 then 1, and clearSelection runs between
        // the two moves.
        ui(() -> {
            Unit column = unit(battle, 0, 1, 9, 5);
            battle.markMoveRange(column);
            battle.moveUnit(9, 3, 0);
            Unit row = unit(battle, 0, 1, 5, 9);
            battle.clearSelection();
            battle.markMoveRange(row);
            battle.moveUnit(3, 9, 1);
            assertEquals(3, column.tileY());
            assertEquals(3, row.tileX());
        });
    }

    /**
     * A type-1 unit at (5,5) clears tiles up to 3 steps away in x plus y: (5,2), (2,5) and (6,7)
     * clear, while (7,7) and (5,1), 4 steps away, stay fogged.
     */
    @Test
    public void fogLiftsOnTheSightDiamond() throws Exception {
        ui(() -> {
            unit(battle, 0, 1, 5, 5);
            battle.refreshFog();
        });
        assertFalse(battle.tiles[5][2].fogged);
        assertFalse(battle.tiles[2][5].fogged);
        assertFalse(battle.tiles[6][7].fogged);
        assertTrue(battle.tiles[7][7].fogged);
        assertTrue(battle.tiles[5][1].fogged);
    }

    @Test
    public void techClimbsItsChainInOrder() throws Exception {
        // With types 0, 3 and 4 built, one call climbs from level 0 to 2; adding type 2 lets the
        // next call reach 4.
        ui(() -> {
            battle.techLevel = 0;
            game.buildingTypes[0].builtCount = 1;
            game.buildingTypes[3].builtCount = 1;
            game.buildingTypes[4].builtCount = 1;
            battle.upgradeTech();
            assertEquals(2, battle.techLevel);
            game.buildingTypes[2].builtCount = 1;
            battle.upgradeTech();
            assertEquals(4, battle.techLevel);
        });
    }

    @Test
    public void repairStopsAtTwentyAndRefusesWhenFull() throws Exception {
        // repairBuilding acts on the building under the cursor, so the cursor is placed first.
        cursor(battle, 2, 2);
        ui(() -> {
            battle.tiles[2][2].phase = 24;
            battle.tiles[2][2].count = 18;
            battle.repairBuilding();
        });
        // Repair stops at 20 health, 18 going to 20, and still costs 125 gold, 1000 to 875; at
        // full health it is refused with "You can't repair!" and nothing is charged.
        assertEquals(20, battle.tiles[2][2].count);
        assertEquals(875, battle.gold);
        ui(() -> battle.repairBuilding());
        assertEquals("你不能修理!", message());
        assertEquals(875, battle.gold);
    }

    @Test
    public void buildingNeedsFoodButAFarmRaisesIt() throws Exception {
        ui(() -> {
            // With 95 food used of the 100 on this board, building type 2 is refused with "Lack of
            // food!", costing no gold and queueing no site.
            battle.foodUsed = 95;
            battle.buildAt(1, 1, 2);
        });
        assertEquals("缺乏食物!", message());
        assertEquals(1000, battle.gold);
        assertTrue(battle.constructionQueue.isEmpty());
        // Type 3 is built anyway, raising capacity to 150 for 100 gold.
        ui(() -> battle.buildAt(1, 1, 3));
        assertEquals(150, battle.foodCapacity);
        assertEquals(900, battle.gold);
    }

    @Test
    public void endTurnHealsOnPhase26AndPaysPerMine() throws Exception {
        ui(() -> {
            // Phase 26 is building type 4: only the unit on it heals, 50 to 70, while the one at
            // (4,4) stays at 50; with three type-1 buildings counted, gold ends at 950 and the
            // turn moves to 2.
            battle.tiles[2][2].phase = 26;
            unit(battle, 0, 1, 2, 2).health = 50;
            unit(battle, 0, 1, 4, 4).health = 50;
            game.buildingTypes[1].builtCount = 3;
            battle.endTurn();
        });
        assertEquals(950, battle.gold);
        assertEquals(70, ((Unit) battle.units.elementAt(0)).health);
        assertEquals(50, ((Unit) battle.units.elementAt(1)).health);
        assertEquals(2, battle.turnNumber);
    }
}
