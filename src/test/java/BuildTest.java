/*
 * Checks building through key presses: a peasant raising a base, the build area growing, the
 * refusals for a second build in a turn and for too little gold, and a barracks being repaired,
 * training a unit and being demolished. buildMenu reaches the build item from the battle menu; on
 * a building tile the same item opens the demolish dialog. Fields are set through ui() to reach a
 * given tech level, gold or food before each step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class BuildTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    /** Chooses the main menu's build item: the build list, or the demolish dialog on a building. */
    static void buildMenu() throws Exception {
        // Key -6 opens the battle menu and one step down is the build item.
        key(-6);
        keys(Canvas.DOWN, 1);
        fire();
    }

    @Test
    public void peasantBuildsBaseThenAreaGrowsAndChecksRefuse() throws Exception {
        BattleCanvas battle = mission(1);
        // At tech level 0 the peasant at (0,5) is offered one building, and building it costs the
        // player 10 food and consumes the peasant, so no unit is found on that tile.
        ui(() -> battle.techLevel = 0);
        cursor(battle, 0, 5);
        buildMenu();
        assertTrue(battle.showBuildMenu);
        assertEquals(1, battle.buildCount);
        fire();
        assertEquals(1300, battle.gold);
        assertEquals(10, battle.foodUsed);
        assertEquals(-1, battle.findUnitAt(0, 5));
        // The site finishes on its own; phase 22 is building type 0, and finishing it raises
        // techLevel to 1 and spreads the build area down to row 8 but not row 9.
        until(() -> battle.tiles[0][5].phase == 22);
        assertEquals(1, battle.techLevel);
        assertTrue(battle.tiles[0][8].inBuildArea);
        assertFalse(battle.tiles[0][9].inBuildArea);

        // one completion a turn
        cursor(battle, 0, 7);
        // Tech level 1 now offers 3 buildings, but the completion this turn left building shut
        // off, so the choice is refused with "You can't build here!".
        buildMenu();
        assertEquals(3, battle.buildCount);
        fire();
        assertEquals("你不能在这里建造!", message());

        // The alert replaced the battle screen, so it is put back, and building is allowed again
        // with only 50 gold.
        ui(() -> {
            game.display.setCurrent(battle);
            battle.canBuild = true;
            battle.gold = 50;
        });
        buildMenu();
        // The third building costs more than 50 gold: "Not enough money!" appears and no site is
        // queued.
        keys(Canvas.DOWN, 2);
        fire();
        assertEquals("金钱不足!", message());
        assertTrue(battle.constructionQueue.isEmpty());
    }

    @Test
    public void barracksRepairsTrainsAndIsDemolishedButTheBaseStays() throws Exception {
        // Phase 24 is a barracks (type 2) at 10 health and phase 22 the base; the two barracks
        // match builtCount 2, and the type-3 building at (4,4) is the one whose demolition drops
        // foodCapacity from 150 to 100.
        BattleCanvas battle = board(10, 1000);
        ui(() -> {
            battle.techLevel = 3;
            battle.tiles[3][3].phase = 24;
            battle.tiles[3][3].count = 10;
            battle.tiles[5][5].phase = 22;
            battle.tiles[5][5].count = 20;
            battle.tiles[4][4].phase = 25;
            battle.tiles[8][9].phase = 24;
            battle.foodUsed = 40;
            battle.foodCapacity = 150;
            game.buildingTypes[2].builtCount = 2;
        });
        cursor(battle, 3, 3);
        fire();
        assertTrue(battle.showBuildingMenu);
        keys(Canvas.DOWN, 1);
        // Repair is the second item of the building menu: it adds 5 health, from 10 to 15, for 125
        // gold, from 1000 to 875.
        fire();
        assertEquals(15, battle.tiles[3][3].count);
        assertEquals(875, battle.gold);

        // Two more fires reach the training menu, which offers 3 units at tech level 3; the first
        // costs 10 gold and appears later on the barracks tile as units[0], since the board starts
        // with no units.
        fire();
        fire();
        assertTrue(battle.showTrainMenu);
        assertEquals(3, battle.trainCount);
        fire();
        assertEquals(865, battle.gold);
        until(() -> battle.findUnitAt(3, 3) != -1);
        assertEquals(0, ((Unit) battle.units.elementAt(0)).typeIndex);

        buildMenu();
        assertTrue(battle.showDemolishDialog);
        // Demolishing the barracks clears its phase, returns 250 gold (865 to 1115) and cuts
        // foodUsed from 40 to 20.
        fire();
        assertEquals(0, battle.tiles[3][3].phase);
        assertEquals(1115, battle.gold);
        assertEquals(20, battle.foodUsed);
        cursor(battle, 4, 4);
        buildMenu();
        fire();
        assertEquals(100, battle.foodCapacity);

        // an enemy razes the other barracks in its turn
        unit(battle, 1, 0, 9, 9);
        key(-6);
        fire();
        assertEquals(0, battle.tiles[8][9].phase);
        assertEquals(0, battle.foodUsed);
        assertEquals(1, game.buildingTypes[2].builtCount);

        // On the base tile, fire opens the unit menu; its second item leads to a demolish that is
        // refused with "You can't demolish the base!", and the base stays at phase 22.
        cursor(battle, 5, 5);
        fire();
        assertTrue(battle.showUnitMenu);
        keys(Canvas.DOWN, 1);
        fire();
        fire();
        assertEquals("你不能拆除基地!", message());
        assertEquals(22, battle.tiles[5][5].phase);
    }
}
