// 游戏当中导弹的属性
public class Missile {
    public int buildingType;
    public int progress;
    public int tileX;
    public int tileY;
    public int buildTime;
    public int age;

    /**
     * Every missile starts at age 0. buildTime is supplied by the caller.
     */
    public Missile(int buildingType, int progress, int tileX, int tileY, int buildTime) {
        this.buildingType = buildingType;
        this.progress = progress;
        this.tileX = tileX;
        this.tileY = tileY;
        this.buildTime = buildTime;
        this.age = 0;
    }


}
