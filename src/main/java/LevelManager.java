/*
 * Builds four fixed battle scenarios and saves or restores a battle in the device record store
 * named "Redlib". Each builder fills a square grid of Cell objects indexed [x][y] and lists the
 * starting Units. It hands both to the shared BattleCanvas in game.lastScreen through loadLevel,
 * creating that canvas only when none exists. saveGame flattens the same canvas into one record of
 * ints: a fourteen-int header, ten ints per unit and five per tile. loadGame reads them back in
 * that order and rebuilds units and tiles before calling loadLevel the same way, so the write and
 * read orders must stay identical.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class LevelManager  {
   /**
    * Holds lastScreen, buildingTypes, selection and showMessage. The builders, saveGame and
    * loadGame all read or change game state through this reference.
    */
   public  Warcraft game ;


    /**
     * The reference is stored, not copied, so the builders and loadGame change the caller's
     * lastScreen in place.
     */
    public LevelManager(Warcraft game) {
        this.game = game;
    }


    /**
     * Maps a zero-based level index to its builder. Index i is loaded as scenario i + 1, so 0
     * gives scenario 1 and 3 gives scenario 4. Any other value, including a negative one, does
     * nothing and leaves lastScreen as it was.
     */
    public void startLevel(int i) {
        switch(i) {
            case 0:
                   this.buildLevel0();
                   break;
            case 1:
                   this.buildLevel1();
                   break;
            case 2:
                   this.buildLevel2();
                   break;
            case 3:
                   this.buildLevel3();
                   break;
            default:
                   break;
        }
    }

    /**
     * Builds the 10×10 first scenario with 13 units, 5 on team 0 and 8 on team 1, no starting gold
     * and a 20-turn limit.
     */
    public void buildLevel0() {
        // size is both the width and the height. loadLevel receives it as mapSize, and saveGame
        // later writes size × size tiles, which is 100 here.
        int size = 10;
        // The first index is x (column) and the second is y, matching saveGame's x-outer loop.
        // Every slot gets a Cell before any phase is set, because the assignments below
        // dereference each one.
        Cell[][] cells = new Cell[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                cells[i][j] = new Cell();
            }
        }

        // Only the listed cells get a phase; every other cell keeps what a new Cell holds. An
        // index of size or more would throw ArrayIndexOutOfBoundsException.
        cells[0][0].phase = 12;
        cells[1][0].phase = 12;
        cells[2][0].phase = 12;
        cells[3][0].phase = 1;
        cells[5][0].phase = 15;
        cells[6][0].phase = 17;
        cells[7][0].phase = 18;
        cells[8][0].phase = 16;
        cells[0][1].phase = 12;
        cells[1][1].phase = 12;
        cells[2][1].phase = 5;
        cells[7][1].phase = 10;
        cells[0][2].phase = 2;
        cells[1][2].phase = 2;
        cells[4][2].phase = 4;
        cells[5][2].phase = 4;
        cells[6][2].phase = 8;
        cells[7][2].phase = 18;
        cells[8][2].phase = 1;
        cells[1][3].phase = 15;
        cells[2][3].phase = 15;
        cells[3][3].phase = 3;
        cells[4][3].phase = 18;
        cells[5][3].phase = 18;
        cells[6][3].phase = 18;
        cells[7][3].phase = 18;
        cells[8][3].phase = 1;
        cells[2][4].phase = 15;
        cells[4][4].phase = 10;
        cells[5][4].phase = 2;
        cells[6][4].phase = 2;
        cells[7][4].phase = 2;
        cells[3][5].phase = 3;
        cells[4][5].phase = 18;
        cells[5][5].phase = 1;
        cells[1][6].phase = 4;
        cells[3][6].phase = 8;
        cells[4][6].phase = 18;
        cells[5][6].phase = 1;
        cells[7][6].phase = 19;
        cells[0][7].phase = 3;
        cells[1][7].phase = 18;
        cells[2][7].phase = 11;
        cells[3][7].phase = 18;
        cells[4][7].phase = 18;
        cells[5][7].phase = 1;
        cells[9][7].phase = 15;
        cells[0][8].phase = 3;
        cells[1][8].phase = 18;
        cells[2][8].phase = 1;
        cells[3][8].phase = 2;
        cells[4][8].phase = 2;
        cells[8][8].phase = 15;
        cells[9][8].phase = 15;
        cells[0][9].phase = 3;
        cells[1][9].phase = 18;
        cells[2][9].phase = 1;
        cells[7][9].phase = 15;
        cells[8][9].phase = 16;
        cells[9][9].phase = 15;
        // This is the only cell in this level with phase 22, and the only one also given turn 1
        // and count 20. saveGame stores turn and count per tile next to phase.
        cells[7][7].phase = 22;
        cells[7][7].turn = 1;
        cells[7][7].count = 20;
        Vector vector = new Vector();
        if(!vector.isEmpty())
           vector.removeAllElements();

        // Unit arguments follow the order loadGame uses: level, aiType, maxHealth, team, typeIndex,
        // tileX, tileY, facing, supply.
        vector.addElement(new Unit(this.game,0, 0, 100, 0, 1, 0, 0, 3, 2));
        vector.addElement(new Unit(this.game,0, 0, 100, 0, 1, 1, 0, 3, 2));
        vector.addElement(new Unit(this.game,0, 0, 100, 0, 2, 1, 1, 2, 2));
        vector.addElement(new Unit(this.game,0, 0, 100, 0, 2, 2, 1, 2, 2));
        vector.addElement(new Unit(this.game,0, 0, 100, 0, 3, 1, 2, 2, 2));
        // Team 1 begins here, and every unit from here to the end of the list is on team 1.
        vector.addElement(new Unit(this.game,0, 1, 100, 1, 1, 6, 1, 3, 2));
        vector.addElement(new Unit(this.game,0, 1, 100, 1, 2, 6, 2, 2, 2));
        vector.addElement(new Unit(this.game,0, 1, 100, 1, 1, 1, 5, 2, 2));
        vector.addElement(new Unit(this.game,1, 2, 120, 1, 2, 0, 4, 1, 2));
        vector.addElement(new Unit(this.game,0, 1, 100, 1, 3, 6, 7, 3, 2));
        vector.addElement(new Unit(this.game,0, 1, 100, 1, 3, 6, 8, 2, 2));
        vector.addElement(new Unit(this.game,1, 2, 120, 1, 3, 7, 8, 2, 2));
        // This is the only level 2 unit in this scenario, with maxHealth 140 and aiType 4.
        vector.addElement(new Unit(this.game,2, 4, 140, 1, 4, 8, 7, 1, 2));
        // A canvas left from an earlier level or load is reused as it is. A new one is created
        // only when none exists yet.
        if (this.game.lastScreen == null)
        this.game.lastScreen = new BattleCanvas(this.game);

        // In the order loadGame uses, these arguments set the view to (0,0), the cursor to (1,1),
        // gold to 0, the turn limit to 20 and the scenario to 1.
        this.game.lastScreen.loadLevel(size, vector, cells, 0, 0, 1, 1, 0, 20, 1);
    }


    /**
     * Builds the 12×12 second scenario with 17 units, 5 on team 0 and 12 on team 1, 1500 gold and
     * a 30-turn limit.
     */
    public void buildLevel1() {
        // With size 12, saveGame writes 144 tiles for this map.
        int size = 12;
        Cell[][] cells = new Cell[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                cells[i][j] = new Cell();
            }
        }
                                       // Each source line below is one map row: it sets
                                       // cells[x][y] for a single y, and y grows by one per line
                                       // from 0 to 11.
                                       cells[0][0].phase = 16;
        cells[1][0].phase = 15;        cells[2][0].phase = 15;        cells[3][0].phase = 4;        cells[4][0].phase = 4;         cells[5][0].phase = 4;   cells[6][0].phase = 4;         cells[7][0].phase = 4;         cells[8][0].phase = 4;         cells[9][0].phase = 4;
                                       cells[0][1].phase = 15;        cells[2][1].phase = 3;        cells[3][1].phase = 9;        cells[4][1].phase = 9;         cells[5][1].phase = 9;   cells[6][1].phase = 9;         cells[7][1].phase = 9;         cells[8][1].phase = 9;         cells[9][1].phase = 9;         cells[10][1].phase = 1;
        cells[0][2].phase = 4;         cells[1][2].phase = 4;         cells[2][2].phase = 8;         cells[3][2].phase = 9;         cells[4][2].phase = 2;         cells[5][2].phase = 2;   cells[6][2].phase = 19;        cells[7][2].phase = 2;         cells[8][2].phase = 7;         cells[9][2].phase = 9;         cells[10][2].phase = 1;
        cells[0][3].phase = 9;         cells[1][3].phase = 9;         cells[2][3].phase = 9;         cells[3][3].phase = 9;         cells[4][3].phase = 19;          cells[7][3].phase = 19;        cells[8][3].phase = 3;        cells[9][3].phase = 9;         cells[10][3].phase = 6;         cells[11][3].phase = 8;
        cells[0][4].phase = 2;         cells[1][4].phase = 2;         cells[2][4].phase = 2;         cells[3][4].phase = 19;                                 cells[8][4].phase = 3;        cells[9][4].phase = 9;         cells[10][4].phase = 9;         cells[11][4].phase = 9;
                                       // Row 5 sets only x 8 to 11. Unlisted cells in any row keep
                                       // their constructed values.
                                       cells[8][5].phase = 17;        cells[9][5].phase = 2;         cells[10][5].phase = 2;         cells[11][5].phase = 2;
        cells[1][6].phase = 17;        cells[2][6].phase = 15;        cells[3][6].phase = 15;                                                                                                             cells[11][6].phase = 4;
        cells[3][7].phase = 15;        cells[4][7].phase = 15;        cells[5][7].phase = 15;                                                                                                             cells[10][7].phase = 8;         cells[11][7].phase = 18;
        cells[3][8].phase = 15;        cells[4][8].phase = 16;        cells[5][8].phase = 15;                                                                                     cells[9][8].phase = 8;         cells[10][8].phase = 18;        cells[11][8].phase = 18;
        cells[1][9].phase = 21;                                       cells[4][9].phase = 16;                                                         cells[7][9].phase = 4;         cells[8][9].phase = 8;          cells[9][9].phase = 18;         cells[10][9].phase = 18;        cells[11][9].phase = 18;
        cells[6][10].phase = 8;        cells[7][10].phase = 18;       cells[8][10].phase = 18;        cells[9][10].phase = 18;       cells[10][10].phase = 18;       cells[11][10].phase = 18; 
        cells[5][11].phase = 3;        cells[6][11].phase = 18;       cells[7][11].phase = 18;        cells[8][11].phase = 18;       cells[9][11].phase = 18;       cells[10][11].phase = 18;       cells[11][11].phase = 18;

       
        Vector vector = new Vector();
        if(!vector.isEmpty())
           vector.removeAllElements();

        // Team 0 units pass a last argument of 2 and team 1 units pass 3. That last argument is
        // the supply written by saveGame.
        vector.addElement(new Unit(this.game, 0, 0, 100, 0, 0, 0, 5, 3, 2));
        vector.addElement(new Unit(this.game, 0, 0, 100, 0, 1, 0, 3, 3, 2));
        vector.addElement(new Unit(this.game, 0, 0, 100, 0, 2, 1, 3, 2, 2));
        // Two team 0 units start at level 1, with maxHealth 110 and 120. The rest of team 0 is
        // level 0 with 100.
        vector.addElement(new Unit(this.game, 1, 0, 110, 0, 3, 0, 4, 2, 2));
        vector.addElement(new Unit(this.game, 1, 0, 120, 0, 4, 2, 3, 2, 2));
        // Every unit from here down is on team 1 and passes supply 3.
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 1, 6, 0, 2, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 1, 6, 1, 2, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 2, 7, 1, 2, 3));
        vector.addElement(new Unit(this.game, 1, 1, 120, 1, 1, 6, 3, 1, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 1, 6, 4, 3, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 2, 5, 4, 2, 3));
        vector.addElement(new Unit(this.game, 1, 2, 120, 1, 3, 5, 5, 2, 3));
        vector.addElement(new Unit(this.game, 2, 4, 140, 1, 3, 8, 6, 1, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 3, 8, 7, 3, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 4, 9, 6, 4, 3));
        vector.addElement(new Unit(this.game, 1, 2, 120, 1, 4, 10, 2, 4, 3));
        vector.addElement(new Unit(this.game, 2, 4, 140, 1, 5, 10, 3, 3, 3));
        if(this.game.lastScreen == null)
        this.game.lastScreen = new BattleCanvas(this.game);

        // Gold 1500, a 30-turn limit and scenario 2. The view and cursor start as in level 0.
        this.game.lastScreen.loadLevel(size, vector, cells, 0, 0, 1, 1, 1500, 30, 2);
    }


    /**
     * Builds the 14×14 third scenario with 24 units, 6 on team 0 and 18 on team 1, 1500 gold and a
     * 40-turn limit.
     */
    public void buildLevel2() {
        // With size 14, saveGame writes 196 tiles for this map.
        int size = 14;
        Cell[][] cells = new Cell[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                cells[i][j] = new Cell();
            }
        }

                                      // Lines are grouped by y as in buildLevel1, though
                                      // cells[2][0] is listed out of x order. Order within a row
                                      // changes nothing unless a cell is set twice.
                                      cells[8][0].phase = 15;       cells[2][0].phase = 21;       cells[9][0].phase = 16;       cells[10][0].phase = 15;       cells[11][0].phase = 15;       cells[12][0].phase = 15;       cells[13][0].phase = 15;
                                      cells[1][1].phase = 19;       cells[3][1].phase = 19;       cells[9][1].phase = 15;       cells[10][1].phase = 15;       cells[13][1].phase = 15;
                                      cells[1][2].phase = 19;
                                      cells[4][3].phase = 15;       cells[5][3].phase = 15;       cells[6][3].phase = 15;       cells[10][3].phase = 19;
                                  cells[3][4].phase = 16;       cells[4][4].phase = 17;       cells[5][4].phase = 15;       cells[6][4].phase = 21;       cells[12][4].phase = 19;
                                  cells[2][5].phase = 17;       cells[3][5].phase = 17;       cells[6][5].phase = 16;       cells[10][5].phase = 4;       cells[11][5].phase = 4;       cells[13][5].phase = 4;
                                  cells[6][6].phase = 15;       cells[7][6].phase = 20;       cells[9][6].phase = 3;       cells[10][6].phase = 18;       cells[11][6].phase = 18;       cells[12][6].phase = 11;       cells[13][6].phase = 18;
                                  cells[3][7].phase = 21;       cells[9][7].phase = 3;       cells[10][7].phase = 18;       cells[11][7].phase = 5;       cells[13][7].phase = 2;
                                  cells[10][8].phase = 10;
                                  cells[4][9].phase = 4;       cells[5][9].phase = 4;       cells[6][9].phase = 19;       cells[8][9].phase = 4;       cells[9][9].phase = 8;        cells[10][9].phase = 18;        cells[11][9].phase = 1;
                                  cells[3][10].phase = 3;      cells[4][10].phase = 18;       cells[5][10].phase = 18;       cells[6][10].phase = 18;      cells[7][10].phase = 11;       cells[8][10].phase = 18;       cells[9][10].phase = 18;        cells[10][10].phase = 18;        cells[11][10].phase = 1;       cells[13][10].phase = 4;
    cells[0][11].phase = 15;       cells[3][11].phase = 3;      cells[4][11].phase = 18;       cells[5][11].phase = 5;       cells[6][11].phase = 2;       cells[8][11].phase = 2;       cells[9][11].phase = 2;       cells[10][11].phase = 2;       cells[12][11].phase = 8;       cells[13][11].phase = 9;
    cells[0][12].phase = 15;       cells[1][12].phase = 15;       cells[4][12].phase = 10;       cells[9][12].phase = 4;       cells[10][12].phase = 4;       cells[11][12].phase = 8;       cells[12][12].phase = 9;       cells[13][12].phase = 9;
    cells[0][13].phase = 15;       cells[1][13].phase = 15;       cells[2][13].phase = 15;    cells[3][13].phase = 15;      cells[4][13].phase = 18;       cells[5][13].phase = 1;       cells[8][13].phase = 3;       cells[9][13].phase = 9;       cells[10][13].phase = 9;        cells[11][13].phase = 9;       cells[12][13].phase = 9;       cells[13][13].phase = 9;
    
    // The special cells below must stay after the grid rows. Four of them, [12][12], [9][12],
    // [11][12] and [11][13], get a different phase above and are overwritten here. If this block
    // moved earlier, the row values would win. For example, [12][12] is set to 9 above and ends as
    // 22.
    cells[12][12].phase=22;
    cells[12][12].turn=1;
    cells[12][12].count=20;
    
    // [9][12] is set to 4 above and becomes phase 23 here. Each of these cells gets turn 1 and
    // count 20, like the one special cell of level 0.
    cells[9][12].phase=23;
    cells[9][12].turn=1;
    cells[9][12].count=20;
    
    cells[11][12].phase=25;
    cells[11][12].turn=1;
    cells[11][12].count=20;
    
    cells[11][13].phase=25;
    cells[11][13].turn=1;
    cells[11][13].count=20;

    // [12][8] and [7][12] have no phase above. They are set only here, with the same turn and
    // count as the others.
    cells[12][8].phase=24;
    cells[12][8].turn=1;
    cells[12][8].count=20;
                                                                                                                                                  
    cells[7][12].phase=24;
    cells[7][12].turn=1;
    cells[7][12].count=20;
    
        Vector vector = new Vector();
        if(!vector.isEmpty())
           vector.removeAllElements();

        // Team 0 has six units, all near x 1 to 2 and y 1 to 5, and each passes supply 2.
        vector.addElement(new Unit(this.game, 0, 0, 100, 0, 0, 2, 1, 3, 2));
        vector.addElement(new Unit(this.game, 0, 0, 100, 0, 1, 2, 2, 3, 2));
        vector.addElement(new Unit(this.game, 0, 0, 100, 0, 2, 2, 3, 2, 2));
        vector.addElement(new Unit(this.game, 1, 0, 110, 0, 1, 1, 3, 2, 2));
        vector.addElement(new Unit(this.game, 1, 0, 120, 0, 4, 1, 4, 5, 2));
        vector.addElement(new Unit(this.game, 2, 0, 130, 0, 5, 1, 5, 3, 2));
        
        // Every team 1 unit in this level passes supply 3, as in buildLevel1.
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 1, 1, 9, 2, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 1, 2, 9, 2, 3));
        vector.addElement(new Unit(this.game, 1, 1, 100, 1, 2, 1, 10, 2, 3));
        vector.addElement(new Unit(this.game, 1, 1, 120, 1, 1, 2, 10, 2, 3));
        vector.addElement(new Unit(this.game, 1, 1, 100, 1, 1, 2, 11, 3, 3));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 2, 2, 12, 2, 3));
        vector.addElement(new Unit(this.game, 1, 2, 120, 1, 3, 9, 2, 2, 3));
        
        vector.addElement(new Unit(this.game, 1, 4, 140, 1, 3, 10, 2, 1, 3));
        vector.addElement(new Unit(this.game, 0, 1, 120, 1, 3, 11, 2, 3, 3));
        
        // Two team 1 units here and the next line face 6. Team 0's fifth unit above faces 5. The
        // other builders stay within 1 to 5.
        vector.addElement(new Unit(this.game, 2, 1, 100, 1, 4, 9, 5, 6, 3));
        vector.addElement(new Unit(this.game, 1, 2, 120, 1, 4, 10, 5, 6, 3));
        vector.addElement(new Unit(this.game, 1, 4, 130, 1, 3, 6, 12, 3, 3));
        vector.addElement(new Unit(this.game, 1, 2, 120, 1, 5, 7, 11, 2, 3));
        vector.addElement(new Unit(this.game, 2, 4, 140, 1, 1, 12, 11, 1, 3));
        vector.addElement(new Unit(this.game, 2, 1, 130, 1, 1, 12, 10, 3, 3));
        vector.addElement(new Unit(this.game, 1, 3, 130, 1, 2, 8, 12, 4, 3));
        vector.addElement(new Unit(this.game, 3, 3, 130, 1, 3, 8, 11, 4, 3));
        vector.addElement(new Unit(this.game, 3, 4, 140, 1, 5, 9, 13, 3, 3));
        if(this.game.lastScreen == null)
        this.game.lastScreen = new BattleCanvas(this.game);

        // Gold 1500, a 40-turn limit and scenario 3. The view starts at (0,0) and the cursor at
        // (1,1).
        this.game.lastScreen.loadLevel(size, vector, cells, 0, 0, 1, 1, 1500, 40, 3);
    }

      /**
       * Builds the 15×15 fourth scenario with 18 units, 6 on team 0 and 12 on team 1. All six team
       * 0 units are level 1. It also resets every building type's builtCount before loading.
       */
      public void buildLevel3() {
        // With size 15, saveGame writes 225 tiles for this map.
        int size = 15;
        Cell[][] cells = new Cell[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                cells[i][j] = new Cell();
            }
        }

                                                                                                                                            // As in the other builders, each source line is one
                                                                                                                                            // row of a single y, from 0 down to 14.
                                                                                                                                            cells[5][0].phase = 4;        cells[6][0].phase = 4;    cells[7][0].phase = 4;                                                cells[11][0].phase = 15;        cells[12][0].phase = 15;      cells[13][0].phase = 15;      cells[14][0].phase = 15;
                                                                  cells[3][1].phase = 4;        cells[4][1].phase = 8;    cells[5][1].phase = 18;       cells[6][1].phase = 18;      cells[7][1].phase = 18;       cells[8][1].phase = 6;       cells[9][1].phase = 4;                                                                                                     cells[13][1].phase = 15;      cells[14][1].phase = 15;
                                  cells[1][2].phase = 19;       cells[2][2].phase = 3;      cells[3][2].phase = 18;        cells[4][2].phase = 18;      cells[5][2].phase = 18;       cells[6][2].phase = 18;      cells[7][2].phase = 18;       cells[8][2].phase = 18;      cells[9][2].phase = 18;        cells[10][2].phase = 1;                                 cells[12][2].phase = 19;      cells[13][2].phase = 21;      cells[14][2].phase = 15;
                                  cells[2][3].phase = 3;        cells[3][3].phase = 18;    cells[4][3].phase = 18;        cells[5][3].phase = 5;       cells[6][3].phase = 2;         cells[7][3].phase = 2;       cells[8][3].phase = 2;    cells[9][3].phase = 10;          cells[10][3].phase = 12;        cells[11][3].phase = 12;      cells[12][3].phase = 12;      cells[13][3].phase = 14;      cells[14][3].phase = 15;
cells[1][4].phase = 21;           cells[2][4].phase = 3;        cells[3][4].phase = 18;    cells[4][4].phase = 18;        cells[5][4].phase = 1;       cells[6][4].phase = 19;                        cells[8][4].phase = 8;   cells[9][4].phase = 18;       cells[10][4].phase = 6;                                                                                     cells[13][4].phase = 13;
// Row 5 is the only row here where x 0 to 2 all get a phase, which is 12.
cells[0][5].phase = 12;           cells[1][5].phase = 12;       cells[2][5].phase = 12;    cells[3][5].phase = 10;          cells[4][5].phase = 10;                                        cells[5][5].phase = 4;                     cells[7][5].phase = 3;       cells[8][5].phase = 18;      cells[9][5].phase = 18;        cells[10][5].phase = 18;        cells[11][5].phase = 1;                                  cells[12][5].phase = 20;      cells[13][5].phase = 13;
                                  cells[2][6].phase = 3;        cells[3][6].phase = 18;    cells[4][6].phase = 18;        cells[5][6].phase = 18;      cells[6][6].phase = 6;         cells[7][6].phase = 8;       cells[8][6].phase = 18;      cells[9][6].phase = 18;        cells[10][6].phase = 18;        cells[11][6].phase = 1;                               cells[13][6].phase = 14;      cells[14][6].phase = 12;
                                                               cells[3][7].phase = 2;      cells[4][7].phase = 7;        cells[5][7].phase = 18;       cells[6][7].phase = 18;      cells[7][7].phase = 18;       cells[8][7].phase = 18;      cells[9][7].phase = 18;        cells[10][7].phase = 18;        cells[11][7].phase = 1;
                                cells[1][8].phase = 15;                                                 cells[5][8].phase = 7;        cells[6][8].phase = 18;       cells[7][8].phase = 18;      cells[8][8].phase = 18;       cells[9][8].phase = 18;      cells[10][8].phase = 5;                                                                      cells[13][8].phase = 20;
cells[0][9].phase = 15;           cells[1][9].phase = 16;                                                                                                               cells[6][9].phase = 2;        cells[7][9].phase = 2;       cells[8][9].phase = 7;        cells[9][9].phase = 18;      cells[10][9].phase = 1;                             cells[11][9].phase = 4;
cells[0][10].phase =17;           cells[1][10].phase= 16;                        cells[3][10].phase=21;                                                                                                                                            cells[8][10].phase = 3;         cells[9][10].phase = 18;     cells[10][10].phase = 11;       cells[11][10].phase = 18;       cells[12][10].phase = 1;     cells[13][10].phase = 21;
cells[0][11].phase = 16;          cells[1][11].phase = 16;                                                                                                  cells[5][11].phase = 21;                                                                                         cells[9][11].phase = 2;       cells[10][11].phase = 3;        cells[11][11].phase = 18;       cells[12][11].phase = 1;
cells[0][12].phase = 16;           cells[7][12].phase = 16;                                                                                                                                                                                                                                                       cells[10][12].phase = 3;            cells[11][12].phase = 18;        cells[12][12].phase= 1;
                                         cells[5][13].phase = 16;         cells[6][13].phase = 16;                       cells[7][13].phase = 16;       cells[8][13].phase = 14;      cells[9][13].phase = 12;      cells[10][13].phase = 12;       cells[11][13].phase = 10;       cells[12][13].phase = 12;     cells[13][13].phase = 12;      cells[14][13].phase = 12;
                                                                                                                                                                                                 cells[8][14].phase = 13;                               cells[10][14].phase = 3;                           cells[11][14].phase = 18;       cells[12][14].phase = 1;    
        
                                                                                                                                                                              // These seven special cells must stay after the
                                                                                                                                                                              // rows. Five of them, [3][1], [7][1], [7][3], [8][4]
                                                                                                                                                                              // and [4][2], get other phases above and are
                                                                                                                                                                              // overwritten here. For example, [3][1] is set to 4
                                                                                                                                                                              // in row 1 and ends as 22.
                                                                                                                                                                              cells[3][1].phase = 22;
        
cells[3][1].turn=1;
cells[3][1].count=20;
                                                                                                                                                               cells[7][1].phase = 23;
   cells[7][1].turn=1;
cells[7][1].count=20;
                                                                                                                                                                              cells[7][3].phase = 25;
   cells[7][3].turn=1;
cells[7][3].count=20;
                                                                                                                                                                              cells[8][4].phase = 25;
   cells[8][4].turn=1;
cells[8][4].count=20;

                                                                                                                                                                              cells[4][2].phase = 25;
   cells[4][2].turn=1;
cells[4][2].count=20;
                                        // [0][7] and [1][6] have no phase in the rows above, so
                                        // these two add special cells rather than replace row
                                        // values.
                                        cells[0][7].phase = 24;
   cells[0][7].turn=1;
cells[0][7].count=20;
                                        // Phase 26 is used only in this level. Like every special
                                        // cell, it gets turn 1 and count 20.
                                        cells[1][6].phase = 26;
   cells[1][6].turn=1;
cells[1][6].count=20;
    
    
    Vector vector = new Vector();
        if(!vector.isEmpty())
           vector.removeAllElements();
        
        // Here the six team 0 units start with a supply of 0, while team 1 uses 2.
        vector.addElement(new Unit(this.game, 1, 0, 100, 0, 0, 1, 12, 3, 0));
        vector.addElement(new Unit(this.game, 1, 0, 100, 0, 1, 1, 13, 2, 0));
        vector.addElement(new Unit(this.game, 1, 0, 100, 0, 2, 2, 12, 2, 0));
        vector.addElement(new Unit(this.game, 1, 0, 100, 0, 2, 2, 13, 2, 0));
        vector.addElement(new Unit(this.game, 1, 0, 100, 0, 3, 3, 13, 5, 0));
        vector.addElement(new Unit(this.game, 1, 0, 100, 0, 4, 3, 11, 2, 0));
        // Team 1 begins here. Its first three units stand at x 0, y 3 to 5.
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 1, 0, 3, 3, 2));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 2, 0, 4, 2, 2));
        vector.addElement(new Unit(this.game, 0, 1, 100, 1, 2, 0, 5, 2, 2));
        // maxHealth 200 appears only in this level, on four team 1 units.
        vector.addElement(new Unit(this.game, 1, 1, 200, 1, 4, 8, 12, 1, 2));
        vector.addElement(new Unit(this.game, 0, 2, 100, 1, 1, 9, 11, 3, 2));
        vector.addElement(new Unit(this.game, 0, 2, 100, 1, 2, 8, 10, 2, 2));
        vector.addElement(new Unit(this.game, 1, 2, 200, 1, 2, 4, 8, 2, 2));
        vector.addElement(new Unit(this.game, 1, 2, 200, 1, 4, 5, 10, 1, 2));
        vector.addElement(new Unit(this.game, 0, 3, 100, 1, 3, 12, 12, 3, 2));
        vector.addElement(new Unit(this.game, 0, 3, 100, 1, 3, 13, 11, 3, 2));
        vector.addElement(new Unit(this.game, 2, 4, 100, 1, 2, 10, 2, 2, 2));
        vector.addElement(new Unit(this.game, 2, 4, 200, 1, 4, 10, 3, 1, 2));
        
        // This is the only builder here that clears builtCount, so the other levels keep counts
        // from earlier play.
        for(int i=0;i<this.game.buildingTypes.length;i++){
            // The loop runs from index 0 to buildingTypes.length - 1, so an empty array leaves
            // nothing to reset.
            this.game.buildingTypes[i].builtCount=0;
        }
        
        
        // The canvas check comes after the reset, so the reset happens whether the canvas is new
        // or reused.
        if (this.game.lastScreen == null)
            this.game.lastScreen = new BattleCanvas(this.game);

        // The view starts at y 5 instead of 0. Gold 1000, 40 turns, scenario 4.
        this.game.lastScreen.loadLevel(size, vector, cells, 0, 5, 1, 1, 1000, 40, 4);
    }

    

    /**
     * Opens "Redlib" with create set to true, so this call also creates an empty store if none
     * exists, and then returns its record count. Any RecordStore exception is caught and 0 is
     * returned, so an error looks the same as having no saves.
     */
    public  int getSaveCount()
    {
        int count = 0;

        try
        {

            RecordStore store = RecordStore.openRecordStore("Redlib", true);
            // getNumRecords counts the records currently in the store, regardless of which record
            // IDs they hold.
            count = store.getNumRecords();
            store.closeRecordStore();

        }
        catch (Exception e)
        {

        }

        return count;
    }

    // Record layout: game header, unit list, then every map tile. Returns true once the record is
    // written.
    public  boolean saveGame(int slot, boolean isNew)
    {
        // With no canvas, false is returned without opening the store or showing a message.
        if (this.game.lastScreen != null)
        {
            try
            {
                // The whole record is built in memory first, so a failure while reading game state
                // happens before the store is opened.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // The header is 14 ints in this order, ending with the unit count. loadGame reads
                // the same 14 in the same order, so a change here needs a matching change there.
                out.writeInt(this.game.selection);
                out.writeInt(this.game.lastScreen.gold);
                out.writeInt(this.game.lastScreen.mapSize);
                out.writeInt(this.game.lastScreen.viewX);
                out.writeInt(this.game.lastScreen.viewY);
                out.writeInt(this.game.lastScreen.cursorX);
                out.writeInt(this.game.lastScreen.cursorY);
                out.writeInt(this.game.lastScreen.techLevel);
                out.writeInt(this.game.lastScreen.foodCapacity);
                out.writeInt(this.game.lastScreen.foodUsed);
                out.writeInt(this.game.lastScreen.turnNumber);
                out.writeInt(this.game.lastScreen.maxTurns);
                out.writeInt(this.game.lastScreen.scenarioId);
                // The count comes before the unit entries so the reader knows how many 10-int
                // entries follow. For level 0 (13 units, 10×10 map), the record is 14×4 + 13×40 +
                // 100×20 = 2576 bytes.
                out.writeInt(this.game.lastScreen.units.size());

                for (int u = 0; u < this.game.lastScreen.units.size(); ++u)
                {
                    // Each unit takes ten ints in constructor order, except health, which is
                    // fourth here and is restored after construction in loadGame. An element that
                    // is not a Unit makes the cast throw, and the save reports failure.
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).level);
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).aiType);
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).maxHealth);
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).health);
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).team);
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).typeIndex);
                    // Position is stored as tile coordinates from tileX() and tileY(), which is
                    // the form the Unit constructor takes back.
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).tileX());
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).tileY());
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).facing);
                    out.writeInt(((Unit)this.game.lastScreen.units.elementAt(u)).supply);
                }

                // Tiles are written x-outer, y-inner, for mapSize × mapSize cells at five ints
                // each. tiles must be at least mapSize in both dimensions, or the index throws and
                // the save fails.
                for (int x = 0; x < this.game.lastScreen.mapSize; ++x)
                {
                    for (int y = 0; y < this.game.lastScreen.mapSize; ++y)
                    {
                        out.writeInt(this.game.lastScreen.tiles[x][y].phase);
                        out.writeInt(this.game.lastScreen.tiles[x][y].turn);
                        out.writeInt(this.game.lastScreen.tiles[x][y].count);

                        // Booleans are stored as 1 or 0. loadGame treats only 1 as true.
                        if (this.game.lastScreen.tiles[x][y].underConstruction)
                        {
                            out.writeInt(1);
                        }
                        else
                        {
                            out.writeInt(0);
                        }

                        if (this.game.lastScreen.tiles[x][y].inBuildArea)
                        {
                            out.writeInt(1);
                        }
                        else
                        {
                            out.writeInt(0);
                        }
                    }
                }

                // The store is opened only after serialization, with create set to true, so the
                // first save also creates it.
                RecordStore store = RecordStore.openRecordStore("Redlib", true);
                byte[] data = bytes.toByteArray();

                try
                {
                    // When isNew is true, the record is appended under an ID the store picks and
                    // slot is ignored. Otherwise slot is zero-based and maps to record ID slot +
                    // 1, because RMS IDs start at 1; slot 0 overwrites record 1.
                    if (isNew)
                    {
                        store.addRecord(data, 0, data.length);
                    }
                    else
                    {
                        // If no record has that ID, setRecord throws. That lands in the catch
                        // below, which shows a message and makes the method return false.
                        store.setRecord(slot + 1, data, 0, data.length);
                    }
                }
                finally
                {
                    // Closed whether or not the write succeeded.
                    store.closeRecordStore();
                }

                // This is reached only when both the write and the close in finally succeed; a
                // throwing close also goes to the catch.
                return true;
            }
            catch (Exception e)
            {
                // Any failure is shown, and the caller is told nothing was saved.
                this.game.showMessage("保存失败!");
            }
        }

        return false;
    }

    /**
     * Restores a battle from one record of "Redlib". recordId goes to getRecord unchanged, so it
     * is the RMS record ID itself, which starts at 1; saveGame's slot 0 is record 1.
     */
    public  void loadGame(int recordId)
    {
        try
        {
            // create is false, so a missing store throws and ends in the catch below. Loading
            // never creates a store.
            RecordStore store = RecordStore.openRecordStore("Redlib", false);
            byte[] data;

            try
            {
                // The record bytes are fetched and the store is closed in finally before any
                // parsing starts.
                data = store.getRecord(recordId);
            }
            finally
            {
                store.closeRecordStore();
            }

            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            // selection is the first field read and goes straight into game, so it is already
            // changed if a later read fails. Every other header value stays in a local until the
            // end.
            this.game.selection = in.readInt();
            int gold = in.readInt();
            int mapSize = in.readInt();
            int viewX = in.readInt();
            int viewY = in.readInt();
            int cursorX = in.readInt();
            int cursorY = in.readInt();
            int techLevel = in.readInt();
            int foodCapacity = in.readInt();
            int foodUsed = in.readInt();
            int turnNumber = in.readInt();
            int maxTurns = in.readInt();
            int scenarioId = in.readInt();
            // unitCount sets how many 10-int entries are read. A value of zero or less reads none.
            // A record shorter than its counts require throws EOFException, which the catch below
            // handles.
            int unitCount = in.readInt();
            Vector units = new Vector();

            for (int u = 0; u < unitCount; ++u)
            {
                int level = in.readInt();
                int aiType = in.readInt();
                int maxHealth = in.readInt();
                int health = in.readInt();
                int team = in.readInt();
                int typeIndex = in.readInt();
                int tileX = in.readInt();
                int tileY = in.readInt();
                int facing = in.readInt();
                int supply = in.readInt();
                // The constructor takes maxHealth but not health. The saved health is therefore
                // assigned right after construction and replaces whatever the constructor set.
                Unit unit = new Unit(this.game, level, aiType, maxHealth, team, typeIndex, tileX, tileY, facing, supply);
                unit.health = health;
                units.addElement(unit);
            }

            // A negative mapSize makes this allocation throw NegativeArraySizeException, which the
            // catch treats like any other load failure.
            Cell[][] tiles = new Cell[mapSize][mapSize];

            for (int x = 0; x < mapSize; ++x)
            {
                for (int y = 0; y < mapSize; ++y)
                {
                    // Each tile gets a new Cell, then its five ints in saveGame's order: phase,
                    // turn, count, underConstruction, inBuildArea.
                    tiles[x][y] = new Cell();
                    tiles[x][y].phase = in.readInt();
                    tiles[x][y].turn = in.readInt();
                    tiles[x][y].count = in.readInt();

                    // Any value other than 1, not only 0, reads as false.
                    if (in.readInt() == 1)
                    {
                        tiles[x][y].underConstruction = true;
                    }
                    else
                    {
                        tiles[x][y].underConstruction = false;
                    }

                    if (in.readInt() == 1)
                    {
                        tiles[x][y].inBuildArea = true;
                    }
                    else
                    {
                        tiles[x][y].inBuildArea = false;
                    }
                }
            }

            // Loading works even when no level was ever started, because the canvas is created
            // here on demand.
            if (this.game.lastScreen == null)
            {
                this.game.lastScreen = new BattleCanvas(this.game);
            }

            // The canvas is changed only after the whole record has parsed. A failed load leaves
            // the current battle untouched, apart from game.selection.
            this.game.lastScreen.loadLevel(mapSize, units, tiles, viewX, viewY, cursorX, cursorY, gold, maxTurns, scenarioId);
            // These four header values are not loadLevel parameters, so they are set after it
            // returns. Whatever loadLevel assigns to these fields, the saved values are the ones
            // left, so these lines must stay after the call.
            this.game.lastScreen.foodCapacity = foodCapacity;
            this.game.lastScreen.foodUsed = foodUsed;
            this.game.lastScreen.turnNumber = turnNumber;
            this.game.lastScreen.techLevel = techLevel;
        }
        catch (Exception e)
        {
            // Every failure shows this same message and also prints to standard output. That
            // includes a missing store or record ID, a short record and a bad size.
            this.game.showMessage("没有存档!");
            System.out.println("error");
        }
    }


    }
