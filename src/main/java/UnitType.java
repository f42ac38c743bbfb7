// 游戏单位信息
public class UnitType {
    public String name;
    public int attack;
    public int defense;
    public int moveRange;
    public int sight;
    public Offset[] moveOffsets;
    public int moveOffsetCount;
    public int techLevel;
    public int cost;
    public int trainTime;

    /**
     * moveType picks the move pattern. 0 is the four orthogonal steps, 1 adds the diagonals, and 2
     * is two-tile orthogonal jumps plus diagonals. 3 extends 2 with three-tile orthogonal and
     * two-tile diagonal steps. Any other value leaves moveOffsets null and moveOffsetCount 0.
     */
    public UnitType(String name, int attack, int defense, int moveRange, int sight, int moveType, int techLevel, int cost,
                    int trainTime) {//各种参数信息
        this.name = name;
        this.attack = attack;
        this.defense = defense;
        this.moveRange = moveRange;
        this.sight = sight;
        this.cost = cost;
        this.techLevel = techLevel;
        this.trainTime = trainTime;

        // 移动信息.

        if (moveType == 0) {

            this.moveOffsets = new Offset[4];

            this.moveOffsets[0] = new Offset(-1, 0);
            this.moveOffsets[1] = new Offset(0, -1);
            this.moveOffsets[2] = new Offset(1, 0);
            this.moveOffsets[3] = new Offset(0, 1);

            // moveOffsetCount always equals the array length for types 0 to 3.
            this.moveOffsetCount = 4;

        }

        if (moveType == 1) {

            this.moveOffsets = new Offset[8];

            this.moveOffsets[0] = new Offset(-1, 0);
            this.moveOffsets[1] = new Offset(0, -1);
            this.moveOffsets[2] = new Offset(1, 0);
            this.moveOffsets[3] = new Offset(0, 1);
            this.moveOffsets[4] = new Offset(-1, -1);
            this.moveOffsets[5] = new Offset(-1, 1);
            this.moveOffsets[6] = new Offset(1, 1);
            this.moveOffsets[7] = new Offset(1, -1);

            this.moveOffsetCount = 8;

        }

        if (moveType == 2) {

            this.moveOffsets = new Offset[8];

            this.moveOffsets[0] = new Offset(-2, 0);
            this.moveOffsets[1] = new Offset(2, 0);
            this.moveOffsets[2] = new Offset(0, 2);
            this.moveOffsets[3] = new Offset(0, -2);
            this.moveOffsets[4] = new Offset(-1, -1);
            this.moveOffsets[5] = new Offset(-1, 1);
            this.moveOffsets[6] = new Offset(1, 1);
            this.moveOffsets[7] = new Offset(1, -1);

            this.moveOffsetCount = 8;

        }

        if (moveType == 3) {

            this.moveOffsets = new Offset[16];

            this.moveOffsets[0] = new Offset(-2, 0);
            this.moveOffsets[1] = new Offset(2, 0);
            this.moveOffsets[2] = new Offset(0, 2);
            this.moveOffsets[3] = new Offset(0, -2);
            this.moveOffsets[4] = new Offset(-1, -1);
            this.moveOffsets[5] = new Offset(-1, 1);
            this.moveOffsets[6] = new Offset(1, 1);
            this.moveOffsets[7] = new Offset(1, -1);

            // Entries 0 to 7 repeat pattern 2 exactly, so pattern 3 is a superset of pattern 2.
            this.moveOffsets[8] = new Offset(-3, 0);
            this.moveOffsets[9] = new Offset(3, 0);
            this.moveOffsets[10] = new Offset(0, 3);
            this.moveOffsets[11] = new Offset(0, -3);
            this.moveOffsets[12] = new Offset(-2, -2);
            this.moveOffsets[13] = new Offset(-2, 2);
            this.moveOffsets[14] = new Offset(2, 2);
            this.moveOffsets[15] = new Offset(2, -2);

            this.moveOffsetCount = 16;

        }

    }
}
