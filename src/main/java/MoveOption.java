// 电脑单位在一个格子上的行动选项
public class MoveOption {
    public int tileX;
    public int tileY;
    public int enemyIndex;
    public int attackScore;
    public int buildingHealth;
    public int buildingX;
    public int buildingY;
    public int allyIndex;
    public int supplyScore;
    public int enemyCount;
    public int allyCount;
    public int threat;
    public int terrain;

    /**
     * Parameter order differs from field order: allyIndex through terrain come before buildingHealth,
     * buildingX and buildingY. Callers must follow this parameter list, not the field list.
     */
    public MoveOption(int tileX, int tileY, int enemyIndex, int attackScore, int allyIndex, int supplyScore, int enemyCount, int allyCount, int threat, int terrain, int buildingHealth, int buildingX, int buildingY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.enemyIndex = enemyIndex;
        this.attackScore = attackScore;
        this.allyIndex = allyIndex;
        this.supplyScore = supplyScore;
        this.enemyCount = enemyCount;
        this.allyCount = allyCount;
        this.threat = threat;
        this.terrain = terrain;
        this.buildingHealth = buildingHealth;
        this.buildingX = buildingX;
        this.buildingY = buildingY;
    }
}
