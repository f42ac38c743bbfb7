// 游戏当中导弹的属性
public class Missile {
    public int startX;
    public int startY;
    public int speed;
    public int damage;
    public int life;
    public int age;

    /**
     * Every missile starts at age 0. life is supplied by the caller.
     */
    public Missile(int startX, int startY, int speed, int damage, int life) {
        this.startX = startX;
        this.startY = startY;
        this.speed = speed;
        this.damage = damage;
        this.life = life;
        this.age = 0;
    }


}
