// 游戏建筑物类型数据
public class BuildingType {
    public String name;
    public int id;
    public int cost;
    public int size;
    public int level;
    public int iconIndex;
    public int hitPoints;
    public int builtCount;

    /**
     * One shared record per building kind. builtCount starts at zero and is the only field not
     * taken from arguments.
     */
    public BuildingType(String name, int id, int cost, int size, int level, int iconIndex, int hitPoints) {//建筑物信息
        this.name = name;
        this.id = id;
        this.cost = cost;
        this.size = size;
        this.level = level;
        this.iconIndex = iconIndex;
        this.hitPoints = hitPoints;
        this.builtCount = 0;

    }
}
