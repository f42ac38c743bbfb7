// 游戏单位属性
public class Unit {
    public Warcraft game;
    public int level;
    public int aiType;
    public int maxHealth;
    public int team;
    public int typeIndex;
    public int pixelX;
    public int pixelY;
    public int state;
    public int health;
    public int facing;
    public int supply;

    /**
     * Position is given in tiles and stored in pixels at 20 px per tile, so tile (3,2) becomes
     * (60,40). health starts at the maxHealth argument.
     */
    public Unit(Warcraft game, int level, int aiType, int maxHealth, int team, int typeIndex, int tileX, int tileY,
                int facing, int supply) {
        this.game = game;
        this.level = level;
        this.aiType = aiType;
        this.maxHealth = maxHealth;
        this.team = team;
        this.typeIndex = typeIndex;
        this.facing = facing;
        this.state = 0;
        this.health = maxHealth;
        this.supply = supply;
        this.pixelX = tileX * 20;
        this.pixelY = tileY * 20;
    }

    /**
     * Integer division truncates toward zero, so pixel 59 is tile 2 and pixel -5 is tile 0.
     */
    public int tileX() {
        return this.pixelX / 20;
    }

    public int tileY() {
        return this.pixelY / 20;
    }

    public String getName() {
        return this.game.unitTypes[this.typeIndex].name;
    }

    /**
     * Level bonuses: +1 move range per 8 levels, +2 attack per level, +1 defense per 2 levels, +1
     * sight per 4 levels. A level-8 武士 gets move range 3, attack 46, defense 22 and sight 5.
     */
    public int getMoveRange() {
        return this.game.unitTypes[this.typeIndex].moveRange + (this.level / 8);
    }

    public int getAttack() {
        return this.game.unitTypes[this.typeIndex].attack + (this.level * 2);
    }

    public int getDefense() {
        return this.game.unitTypes[this.typeIndex].defense + (this.level / 2);
    }

    public int getSight() {
        return this.game.unitTypes[this.typeIndex].sight + (this.level / 4);
    }

    /**
     * Returns the type's own array, shared by every unit of that type. It is null for an unknown
     * attackPattern.
     */
    public Offset[] getAttackOffsets() {
        return this.game.unitTypes[this.typeIndex].attackOffsets;
    }

    public int getAttackOffsetCount() {
        return this.game.unitTypes[this.typeIndex].attackOffsetCount;
    }


}
