// 游戏单位属性
public class Unit {
    public Warcraft game;
    public int level;
    public int id;
    public int maxHealth;
    public int team;
    public int typeIndex;
    public int pixelX;
    public int pixelY;
    public int state;
    public int health;
    public int facing;
    public int stateTimer;

    /**
     * Position is given in tiles and stored in pixels at 20 px per tile, so tile (3,2) becomes
     * (60,40). health starts at the maxHealth argument, not at getMaxHealth().
     */
    public Unit(Warcraft game, int level, int id, int maxHealth, int team, int typeIndex, int tileX, int tileY,
                int facing, int stateTimer) {
        this.game = game;
        this.level = level;
        this.id = id;
        this.maxHealth = maxHealth;
        this.team = team;
        this.typeIndex = typeIndex;
        this.facing = facing;
        this.state = 0;
        this.health = maxHealth;
        this.stateTimer = stateTimer;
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
     * Level bonuses: +1 armor per 8 levels, +2 attack per level, +1 health per 2 levels, +1 sight
     * per 4 levels. A level-8 武士 gets armor 3, attack 46, health 22 and sight 5.
     */
    public int getArmor() {
        return this.game.unitTypes[this.typeIndex].armor + (this.level / 8);
    }

    public int getAttack() {
        return this.game.unitTypes[this.typeIndex].attack + (this.level * 2);
    }

    public int getMaxHealth() {
        return this.game.unitTypes[this.typeIndex].health + (this.level / 2);
    }

    public int getSight() {
        return this.game.unitTypes[this.typeIndex].sight + (this.level / 4);
    }

    /**
     * Returns the type's own array, shared by every unit of that type. It is null for an unknown
     * moveType.
     */
    public Offset[] getMoveOffsets() {
        return this.game.unitTypes[this.typeIndex].moveOffsets;
    }

    public int getMoveOffsetCount() {
        return this.game.unitTypes[this.typeIndex].moveOffsetCount;
    }


}
