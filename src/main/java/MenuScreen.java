/*
 * Draws the title screen and its pop-up main menu on a full-screen canvas. With animation on, a
 * MenuTimerTask advances frame once a second, and paint shows a splash image at frame 0 and a logo
 * at frame 2 until the task sets introDone at frame 4. A key press ends the intro early. After
 * that, the left soft key opens the menu, the arrow keys move the highlight, and FIRE or a second
 * left soft key hands the chosen row to one of the game's screen methods.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends FullCanvas {

    public Warcraft game;

    /**
     * This is the intro step; only MenuTimerTask advances it, and paint draws something only at 0
     * and 2.
     */
    public int frame;

    /**
     * This stays false while the intro plays and decides which branch paint takes; keyPressed and
     * the timer task both set it to true.
     */
    public boolean introDone;

    public Image splashImage;

    /**
     * This controls only whether the menu box is drawn; the arrow keys and FIRE still act while it
     * is closed.
     */
    public boolean submenuOpen;

    public String[] menuItems;
    /**
     * The menu box geometry in pixels: origin (2,45), 60 wide and 15 per row.
     */
    public int menuY, menuX, menuWidth, itemHeight, selected;

    /**
     * The canvas size is cached once in the constructor and used to clear the whole screen.
     */
    public int canvasWidth, canvasHeight;

    public MenuScreen(Warcraft game, boolean animate) {//菜单各种选项

        super();

        this.game = game;

        splashImage = game.loadImage("/firstP.png");

        frame = 0;

        submenuOpen = false;

        menuItems = new String[5];

        menuItems[0] = "新的征程";
        menuItems[1] = "旧的档案";
        menuItems[2] = "游戏设置";
        menuItems[3] = "关于游戏";
        menuItems[4] = "退出游戏";

        menuY = 45;
        menuX = 2;
        menuWidth = 60;
        itemHeight =15;
        selected = 0;

        canvasWidth = getWidth();
        canvasHeight = getHeight();

        // The timer starts only when animate is true; showTitleScreen(false), used by ListScreen's
        // back key, shows the finished title at once.
        if (animate == true) {

            startIntroTimer();

            introDone = false;

        } else {

            introDone = true;

        }

    }

    //=================================================================


    public void startIntroTimer() {
        // Each call creates a new Timer; the task first runs after one second and then once per
        // second until it cancels itself.
        Timer timer = new Timer();
        MenuTimerTask task = new MenuTimerTask(this);
        timer.schedule(task, 1000, 1000);
    }

    public void paint(Graphics g) {//图形对象

        if (introDone == false) {


            // Frames 1 and 3 match neither test, so paint draws nothing new for them; frame 0's
            // image is loaded again on every repaint.
            if (frame == 0) {


                Image image = game.loadImage("/P1.png");

                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);

            }

            if (frame == 2) {

                g.setColor(0xffffff);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                Image image = game.loadImage("/logo.png");

                g.drawImage(image, 15, 35, Graphics.TOP | Graphics.LEFT);

            }

        } else {

            g.setColor(0x000000);
            g.fillRect(0, 0, canvasWidth, canvasHeight);

            g.setColor(0x000000);
            g.fillRect(0, 0, canvasWidth, canvasHeight);


            g.drawImage(splashImage, 34, 34, Graphics.TOP | Graphics.LEFT);

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

            g.setColor(0xffff00);
            g.drawString("菜单", 5, 110, g.LEFT | g.TOP);

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

            g.setColor(0xff0000);
            // The title is drawn twice, one pixel apart horizontally, which widens every stroke by
            // a pixel.
            g.drawString("魔兽之咆哮", 28, 88, g.LEFT | g.TOP);
            g.setColor(0xff0000);
            g.drawString("魔兽之咆哮", 27, 88, g.LEFT | g.TOP);

            g.setColor(0x0000ff);
            g.drawRect(4, 4, 120, 120);


            if (submenuOpen == true) {
                drawMenu(g);
            }
        }
    }

    public void drawMenu(Graphics g) {//菜单图形设置
        drawList(g, menuItems, menuY, menuX, menuWidth, itemHeight, selected);
    }

    public void keyPressed(int keyCode) {//键盘操作

        if (introDone == false) {

            // A key during the intro only ends it; the timer keeps running and sets introDone
            // again when frame reaches 4.
            introDone = true;

            repaint();
            serviceRepaints();

        } else {

            int action = getGameAction(keyCode);
            if (action == Canvas.DOWN) {
                // Wraps within menuItems.
                selected++;
                if (selected == menuItems.length) {
                    selected = 0;
                }
            }
            if (action == Canvas.UP) {
                selected--;
                if (selected == -1) {
                    selected = menuItems.length - 1;
                }
            }
            // FIRE activates the selected row whether or not the menu is shown, then closes the
            // menu.
            if (action == Canvas.FIRE) {
                activateSelected();
                submenuOpen = false;
            }

            // The left soft key toggles: the first press opens the menu at row 0, and the second
            // press activates the highlighted row.
            if (keyCode == -6) { /* 左软键 */

                if (submenuOpen == false) {
                    submenuOpen = true;
                    selected = 0;
                } else {
                    activateSelected();
                    submenuOpen = false;
                }

            }

            if (keyCode == -7) { /* 右软键 */

                submenuOpen = false;

            }

            // Only the menu box plus 6 px above and to the right is updated. With the defaults
            // this is x 2, y 39, 66 wide and 86 high (5 rows × 15 + 5 + 6), which also clears the
            // box when the menu closes.
            repaint(menuX, menuY - 6, menuWidth + 6, (menuItems.length * itemHeight) + 5 + 6);
            serviceRepaints();

        }

    }

    /**
     * Row 1 opens the save list in load mode (flag 1), and row 4 ends the MIDlet.
     */
    public void activateSelected() {//被选中的选项

        switch (selected) {

            case 0:
                game.showIntroMenu();
                break;

            case 1:
                game.showArchiveList(1);
                break;

            case 2:
                game.showSettingsMenu();
                break;

            case 3:
                game.showAboutMenu();
                break;//选项记号：关于游戏

            case 4:
                game.quitGame();
        }
    }

    /**
     * Draws a filled, outlined box items.length rows tall, with each label 5 px in and 4 px down.
     * It then paints the selected row again as a bar inset 3 px, width-7 wide and height-2 tall,
     * with white text. With the defaults the box is 80 px high, and row 2's bar starts at y 79
     * (15*2 + 45 + 4).
     */
    public void drawList(Graphics g, String items[], int y, int x, int width, int height, int selected) {

        g.setColor(0xfcc87b);
        g.fillRect(x, y, width, (items.length * height) + 5);

        g.setColor(0x000000);
        g.drawRect(x, y, width, (items.length * height) + 5);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        for (int i = 0; i < items.length; i++) {

            g.drawString(items[i], x + 5, ((height * i) + y + 4), Graphics.LEFT | Graphics.TOP);

        }
        g.setColor(0x0000C8);
        g.fillRect(x + 3, (height * selected) + y + 4, width - 7, height - 2);
        g.setColor(0xffffff);
        g.drawString(items[selected], x + 5, (height * selected) + y + 4, Graphics.LEFT | Graphics.TOP);
    }

}
