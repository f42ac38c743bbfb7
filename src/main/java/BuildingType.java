// 游戏建筑物类型数据
public class BuildingType {
    /**
     * The BuildingType tables are built once in initData, so each object describes one kind of
     * building, not one placed building.
     */
    public String name;
    public int techLevel;
    public int cost;
    public int buildTime;
    /**
     * Of the six kinds set up in initData, only 城堡 gets a nonzero value here (3).
     */
    public int buildAreaRange;
    public int iconIndex;
    public int food;
    public int builtCount;

    public BuildingType(String name, int techLevel, int cost, int buildTime, int buildAreaRange, int iconIndex, int food) {//建筑物信息
        this.name = name;
        this.techLevel = techLevel;
        this.cost = cost;
        this.buildTime = buildTime;
        this.buildAreaRange = buildAreaRange;
        this.iconIndex = iconIndex;
        this.food = food;
        // builtCount is not a constructor argument, so every kind starts at 0.
        this.builtCount = 0;

    }
}
