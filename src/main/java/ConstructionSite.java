// 建造中的建筑物
public class ConstructionSite {
    public int buildingType;
    public int progress;
    public int tileX;
    public int tileY;
    public int buildTime;
    public int age;

    /**
     * Every site starts at age 0. buildTime is supplied by the caller.
     */
    public ConstructionSite(int buildingType, int progress, int tileX, int tileY, int buildTime) {
        this.buildingType = buildingType;
        this.progress = progress;
        this.tileX = tileX;
        this.tileY = tileY;
        this.buildTime = buildTime;
        this.age = 0;
    }


}
