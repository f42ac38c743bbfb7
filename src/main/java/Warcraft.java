/*
 * The MIDlet that owns the game's shared data and switches between its screens. The constructor
 * creates the random source and Display, builds the building and unit tables, and turns fog and
 * animation on. startApp runs a trial check once per VM and then shows the animated title screen.
 * The other screens call back into it: showArchiveList builds the lists that ListScreen shows,
 * handleSaveSlot passes a pick to the lazily created save manager, and lastScreen holds the battle
 * screen to return to.
 */
import com.brabetix.billing.midp.TrialOnLaunches;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Warcraft extends MIDlet {
    // 试用检测是否已开始
    private static boolean isMasTrialStarted = false;

    public int selection = 0;

    // 动画/黑雾设置
    public boolean animationEnabled, fogEnabled;

    // 随机数生成器
    public Random random;

    // 建筑物数组
    public BuildingType[] buildingTypes;

    // 单位数组
    public UnitType[] unitTypes;

    // 游戏存档
    public LevelManager saves;

    // 返回时显示的屏幕
    public BattleCanvas lastScreen;

    // 当前显示屏幕
    public Display display;

    /**
     * The static flag limits the trial check to the first startApp in this VM; a later call, such
     * as a resume after pauseApp, goes straight to startGame and a new animated title screen.
     */
    protected void startApp() throws MIDletStateChangeException {

        if (! isMasTrialStarted) {

            isMasTrialStarted = true;

            // When expirationOnLaunches returns true, startApp returns before any screen is set.
            if (TrialOnLaunches.expirationOnLaunches(this) == true) {
                return;
            }

            TrialOnLaunches.setIsCheckedExpiration();

        }

        startGame();

    }

    //===================================================================================

    // 返回一个随机数，max为0时返回0
    public int randomBelow(int max) {

        // This check also keeps the % below from dividing by zero.
        if (max == 0) {
            return 0;
        }

        // The >>> 1 clears the sign bit, so for a positive max the result is in 0..max-1. For
        // example, nextInt() = -7 becomes 2147483644, and with max 10 the result is 4.
        return (random.nextInt() >>> 1) % max;

    }

    // 警示提示
    public void showMessage(String message) {

        Alert alert = new Alert("信息：", message, null, AlertType.INFO);

        // With FOREVER the alert stays until the user dismisses it; because no next screen is
        // given, the display then goes back to the screen that was current.
        alert.setTimeout(Alert.FOREVER);

        display.setCurrent(alert);

    }

    // 读取图片的方法
    public Image loadImage(String name) {

        Image image = null;

        try {

            // If the resource is missing or unreadable, image stays null and the caller receives
            // null.
            image = Image.createImage(name);

        } catch (Exception e) {

            System.out.println("No pic");

        }

        return image;

    }

    // 读取档案
    public void handleSaveSlot(boolean create, int slot) {

        if (saves == null) {

            saves = new LevelManager(this);

        }

        // When create is true, slot is a mission index (ListScreen mode 0 passes 0 to 3); when it
        // is false, slot is a save slot numbered from 1.
        if (create == true) {

            saves.startLevel(slot);

        } else {

            saves.loadGame(slot);

        }

        // While lastScreen is null, the current screen is left unchanged.
        if (lastScreen != null) {

            display.setCurrent(lastScreen);

        }
    }

    //====================================================================================

    // 游戏设置
    public void showSettingsMenu() {
        display.setCurrent(new GameInfoForm(this, 2));
    }

    // 关于游戏
    public void showAboutMenu() {
        display.setCurrent(new GameInfoForm(this, 1));
    }

    // 游戏关卡列表
    public void showArchiveList(int flag) {

        String[] missions;

        // flag is also the ListScreen mode, so each list's pick is routed by the matching branch
        // of ListScreen.activate.
        if (flag == 0) {

            missions = new String[4];

            missions[0] = "序章 黑暗的造访";
            missions[1] = "首章 乌云彼端";
            missions[2] = "二章 一线曙光";
            missions[3] = "三章 地狱火焰";

            display.setCurrent(new ListScreen(this, missions, 0));

        }

        if (flag == 1) {

            if (saves == null) {

                saves = new LevelManager(this);

            }

            int saveCount = saves.getSaveCount();

            // With no saves, load mode shows an alert instead of an empty list, and dismissing it
            // returns to the menu.
            if (saveCount == 0) {

                showMessage("无存档文件！");

                return;

            }


            missions = new String[saveCount];

            for (int i = 0; i < saveCount; i++) {

                // Row labels count from 1, while the array is indexed from 0.
                missions[i] = "存档 " + (i + 1);

            }

            display.setCurrent(new ListScreen(this, missions, flag));

        }

        if (flag == 2) {

            if (saves == null) {

                saves = new LevelManager(this);

            }

            int saveCount = saves.getSaveCount();

            missions = null;

            // Below three saves, a trailing "new record" row is added. For example, 2 saves give 3
            // rows, with index 2 as the new one. ListScreen.activate treats index saveCount as new.
            if (saveCount < 3) {

                missions = new String[saveCount + 1];

                for (int i = 0; i < saveCount; i++) {

                    missions[i] = "存档 " + (i + 1);

                }

                missions[saveCount] = "增加新纪录";

            } else {

                // With three or more saves, no new-record row is added and the rows use the label
                // 文档.
                missions = new String[saveCount];

                for (int i = 0; i < saveCount; i++) {

                    missions[i] = "文档 " + (i + 1);

                }

            }

            display.setCurrent(new ListScreen(this, missions, flag));


        }

    }

    //================================================================================

    public void showIntroMenu()

    {// 显示游戏界面
        display.setCurrent(new GameInfoForm(this, 0));

    }

    // 显示标题界面
    public void showTitleScreen(boolean animate) {

        // A new MenuScreen is created on each call, and with animate true it also starts a new
        // intro timer.
        MenuScreen canvas = new MenuScreen(this, animate);

        display.setCurrent(canvas);

    }

    //=====================================================================

    // 游戏设定


    public void initData()
    {

        // Arguments are name, techLevel, cost, buildTime, buildAreaRange, iconIndex, food.
        buildingTypes = new BuildingType[6];

        // 城堡 is the only entry with techLevel 0 and the only one with a nonzero buildAreaRange
        // (3).
        buildingTypes[0] = new BuildingType("城堡", 0, 200, 5, 3, 22, 10);
        buildingTypes[1] = new BuildingType("矿场", 1, 300, 5, 0, 23, 15);
        buildingTypes[2] = new BuildingType("兵营", 2, 500, 6, 0, 24, 20);
        buildingTypes[3] = new BuildingType("农庄", 1, 100, 3, 0, 25, 50);
        buildingTypes[4] = new BuildingType("铁匠铺", 3, 500, 6, 0, 26, 20);
        buildingTypes[5] = new BuildingType("学院", 4, 800, 8, 0, 27, 50);

        // Unit.typeIndex indexes this array, so reordering entries changes existing units.
        // Arguments are name, attack, defense, moveRange, sight, attackPattern, techLevel, cost,
        // trainTime.
        unitTypes = new UnitType[8];

        // For 弓箭手, the values are attack 20, defense 10, move 3, sight 4 and pattern 2, so at
        // level 4 it attacks for 28 and sees 5 tiles.
        unitTypes[0] = new UnitType("农民", 5, 2, 2, 3, 0, 3, 10, 2);
        unitTypes[1] = new UnitType("武士", 30, 18, 2, 3, 0, 3, 30, 2);
        unitTypes[2] = new UnitType("弓箭手", 20, 10, 3, 4, 2, 3, 30, 2);
        unitTypes[3] = new UnitType("骑兵", 25, 12, 4, 4, 0, 4, 50, 3);
        unitTypes[4] = new UnitType("魔法师", 38, 0, 2, 2, 2, 4, 60, 4);
        unitTypes[5] = new UnitType("英雄", 40, 25, 3, 4, 1, 5, 100, 5);
        unitTypes[6] = new UnitType("矮人王", 45, 20, 2, 2, 0, 5, 120, 5);
        unitTypes[7] = new UnitType("投石车", 50, 4, 1, 1, 3, 5, 150, 6);

    }

    public void quitGame() {

        exitGame();

    }

    /**
     * destroyApp is empty, so it is notifyDestroyed that ends the MIDlet; the platform does not
     * call destroyApp again afterward.
     */
    public void exitGame() {

        destroyApp(true);

        notifyDestroyed();

    }

    public void destroyApp(boolean forced) {

    }

    public void pauseApp() {

    }

    public void startGame() {

        showTitleScreen(true);

    }


    /**
     * The platform constructs the MIDlet before startApp, so the tables and settings here are
     * ready before any screen is shown.
     */
    public Warcraft() {
        random = new Random();

        display = Display.getDisplay(this);
        initData();
        fogEnabled = true;
        animationEnabled = true;
    }


}
