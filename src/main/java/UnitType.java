// 游戏单位信息
public class UnitType {
    public String name;
    /**
     * Base attack; Unit.getAttack adds 2 per level.
     */
    public int attack;
    /**
     * Base defense; Unit.getDefense adds 1 for every 2 levels.
     */
    public int defense;
    /**
     * Base tiles per move; Unit.getMoveRange adds 1 for every 8 levels.
     */
    public int moveRange;
    /**
     * Base sight; Unit.getSight adds 1 for every 4 levels.
     */
    public int sight;
    /**
     * Offsets in tiles from the unit's own tile, built once per type; in pattern 3 the nearer ring
     * comes first.
     */
    public Offset[] attackOffsets;
    /**
     * This is the number of valid entries in attackOffsets; for an unknown pattern it keeps Java's
     * default 0, so a loop bounded by it runs no times.
     */
    public int attackOffsetCount;
    public int techLevel;
    public int cost;
    public int trainTime;

    /**
     * attackPattern picks the tiles a unit can act on. 0 is the four orthogonal steps, 1 adds the
     * diagonals, and 2 is two-tile orthogonal jumps plus diagonals. 3 extends 2 with three-tile
     * orthogonal and two-tile diagonal steps. Any other value leaves attackOffsets null and
     * attackOffsetCount 0.
     */
    public UnitType(String name, int attack, int defense, int moveRange, int sight, int attackPattern, int techLevel, int cost,
                    int trainTime) {//各种参数信息
        // attackPattern itself is not stored; only the offsets built from it are kept.
        this.name = name;
        this.attack = attack;
        this.defense = defense;
        this.moveRange = moveRange;
        this.sight = sight;
        this.cost = cost;
        this.techLevel = techLevel;
        this.trainTime = trainTime;

        // 攻击范围.

        if (attackPattern == 0) {

            // The order is left, up, right, down, with y growing downward as in Unit's
            // tile-to-pixel mapping.
            this.attackOffsets = new Offset[4];

            this.attackOffsets[0] = new Offset(-1, 0);
            this.attackOffsets[1] = new Offset(0, -1);
            this.attackOffsets[2] = new Offset(1, 0);
            this.attackOffsets[3] = new Offset(0, 1);

            // attackOffsetCount always equals the array length for types 0 to 3.
            this.attackOffsetCount = 4;

        }

        if (attackPattern == 1) {

            // The first four entries match pattern 0 and the last four are the diagonals; 英雄 uses
            // this pattern.
            this.attackOffsets = new Offset[8];

            this.attackOffsets[0] = new Offset(-1, 0);
            this.attackOffsets[1] = new Offset(0, -1);
            this.attackOffsets[2] = new Offset(1, 0);
            this.attackOffsets[3] = new Offset(0, 1);
            this.attackOffsets[4] = new Offset(-1, -1);
            this.attackOffsets[5] = new Offset(-1, 1);
            this.attackOffsets[6] = new Offset(1, 1);
            this.attackOffsets[7] = new Offset(1, -1);

            this.attackOffsetCount = 8;

        }

        if (attackPattern == 2) {

            // There is no (±1,0) or (0,±1) entry, so 弓箭手 and 魔法师 cannot target an orthogonally
            // adjacent tile, though they can target a diagonal one.
            this.attackOffsets = new Offset[8];

            this.attackOffsets[0] = new Offset(-2, 0);
            this.attackOffsets[1] = new Offset(2, 0);
            this.attackOffsets[2] = new Offset(0, 2);
            this.attackOffsets[3] = new Offset(0, -2);
            this.attackOffsets[4] = new Offset(-1, -1);
            this.attackOffsets[5] = new Offset(-1, 1);
            this.attackOffsets[6] = new Offset(1, 1);
            this.attackOffsets[7] = new Offset(1, -1);

            this.attackOffsetCount = 8;

        }

        if (attackPattern == 3) {

            // Entries 0 to 7 are the same as pattern 2 and entries 8 to 15 add the next ring out;
            // 投石车 uses this pattern.
            this.attackOffsets = new Offset[16];

            this.attackOffsets[0] = new Offset(-2, 0);
            this.attackOffsets[1] = new Offset(2, 0);
            this.attackOffsets[2] = new Offset(0, 2);
            this.attackOffsets[3] = new Offset(0, -2);
            this.attackOffsets[4] = new Offset(-1, -1);
            this.attackOffsets[5] = new Offset(-1, 1);
            this.attackOffsets[6] = new Offset(1, 1);
            this.attackOffsets[7] = new Offset(1, -1);

            this.attackOffsets[8] = new Offset(-3, 0);
            this.attackOffsets[9] = new Offset(3, 0);
            this.attackOffsets[10] = new Offset(0, 3);
            this.attackOffsets[11] = new Offset(0, -3);
            this.attackOffsets[12] = new Offset(-2, -2);
            this.attackOffsets[13] = new Offset(-2, 2);
            this.attackOffsets[14] = new Offset(2, 2);
            this.attackOffsets[15] = new Offset(2, -2);

            this.attackOffsetCount = 16;

        }

    }
}
