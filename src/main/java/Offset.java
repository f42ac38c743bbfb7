// 游戏坐标
public class Offset {
    public int dx;
    public int dy;

    /**
     * Relative step used by the UnitType attack patterns. Instances are shared across all units of a
     * type.
     */
    public Offset(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
