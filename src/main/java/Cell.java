/**
 * Holds the state of one map tile: a phase code that getBuildingType turns into a building type, a
 * count, a turn number, and flags for construction, build area, move and attack marks and fog.
 */
public class Cell {
    public int phase;
    public int turn;
    public boolean underConstruction;
    public boolean inBuildArea;
    public int count;
    public boolean inMoveRange;
    public boolean inAttackRange;
    public boolean fogged;

    public Cell() {
        this.phase = 0;
        this.turn = 0;
        this.underConstruction = false;
        this.inBuildArea = false;
        this.count = 0;
        this.inMoveRange = false;
        this.inAttackRange = false;
        // Every new tile starts fogged.
        this.fogged = true;
    }

    /**
     * Phases 22 to 27 map to building types 0 to 5, so phase 24 gives 2. Every other phase gives
     * -1.
     */
    public int getBuildingType() {
        if ((this.phase <= 21) || (this.phase >= 28)) {
            return -1;
        }
        return (this.phase - 22);
    }


}
