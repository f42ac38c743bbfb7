// 游戏单位属性
public class UnitStats {
    public int id;
    public int damage;
    public int range;
    public int cooldown;
    public int buildCost;
    public int buildTime;
    public int bounty;
    public int spawnDelay;
    public int woodCost;
    public int foodCost;
    public int sightRange;
    public int mana;
    public int speed;

    /**
     * Parameter order differs from field order: spawnDelay through speed come before buildCost,
     * buildTime and bounty. Callers must follow this parameter list, not the field list.
     */
    public UnitStats(int id, int damage, int range, int cooldown, int spawnDelay, int woodCost, int foodCost, int sightRange, int mana, int speed, int buildCost, int buildTime, int bounty) {
        this.id = id;
        this.damage = damage;
        this.range = range;
        this.cooldown = cooldown;
        this.spawnDelay = spawnDelay;
        this.woodCost = woodCost;
        this.foodCost = foodCost;
        this.sightRange = sightRange;
        this.mana = mana;
        this.speed = speed;
        this.buildCost = buildCost;
        this.buildTime = buildTime;
        this.bounty = bounty;
    }
}
