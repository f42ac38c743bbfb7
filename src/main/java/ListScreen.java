/*
 * Shows a vertical list of names, each with an icon and a highlight bar, and turns the chosen row
 * into a game action picked by mode. Mode 0 lists missions to start, mode 1 lists saves to load
 * and mode 2 lists save slots to write; the game's showArchiveList builds all three. UP and DOWN
 * move the selection and wrap at both ends. FIRE or the left soft key calls activate. The right
 * soft key goes back to the title in modes 0 and 1, or to lastScreen in mode 2.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListScreen extends FullCanvas {

    public Warcraft game;
    /**
     * Mode is 0, 1 or 2; any other value makes both activate and the back key do nothing.
     */
    public int mode;

    public Image itemIcon;

    public String[] items;

    /**
     * This is the highlighted row index; paint sets it to -1 when the list is empty.
     */
    public int selected;//参数

    public ListScreen(Warcraft game, String[] items, int mode) {//信息

        super();

        this.game = game;

        this.items = items;

        this.mode = mode;

        // The icon is loaded once per screen and drawn on every row.
        itemIcon = game.loadImage("/item1.png");

        selected = 0;

    }

    //=====================================================================================

    public void paint(Graphics g) {//图形显示

        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (items.length > 0) {

            drawItems(g);

            drawSelection(g);

            // The icons are drawn after the highlight bar, so they stay visible on the selected
            // row.
            for (int i = 0; i < items.length; i++) {

                g.drawImage(itemIcon, 10, 20 * i, Graphics.TOP | Graphics.LEFT);

            }
        } else {

            g.drawString("内容为空!", 10, 50, Graphics.LEFT | Graphics.TOP);

            // An empty list marks no selection, so a later confirm passes -1 to activate, which
            // mode 1 skips.
            selected = -1;

        }

        g.setColor(0x000000);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The soft-key labels sit 18 px above the bottom edge: confirm on the left for key -6,
        // back on the right for key -7.
        g.drawString("确定", 4, (getHeight()) - 18, Graphics.TOP | Graphics.LEFT);
        g.drawString("返回", (getWidth()) - 30, (getHeight()) - 18, Graphics.TOP | Graphics.LEFT);

    }

    public void drawItems(Graphics g) {

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x000000);

        for (int i = 0; i < items.length; i++) {

            // Row i starts at y = 20*i, so row 3 starts at 60; the text begins at x 32, to the
            // right of the icon at x 10.
            g.drawString(items[i], 32, 20 * i, Graphics.TOP | Graphics.LEFT);

        }

    }

    public void drawSelection(Graphics g) {

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x4397d6);
        // The 19-px bar leaves a 1-px gap before the next 20-px row, and the label is drawn again
        // in white on top of it.
        g.fillRect(2, 20 * selected, 200, 19);
        g.setColor(0xffffff);
        g.drawString(items[selected], 32, 20 * selected, Graphics.TOP | Graphics.LEFT);

    }

    //=========================================================================================


    public void keyPressed(int keyCode) {//键盘操作

        int action = getGameAction(keyCode);

        if (action == Canvas.DOWN) {

            selected++;

            if (selected == items.length) {
                selected = 0;
            }

        }

        if (action == Canvas.UP) {

            selected--;

            if (selected == -1) {
                selected = (items.length - 1);
            }

        }

        if (action == Canvas.FIRE || keyCode == -6/* 左软键 */) {//游戏选项

            activate(selected);

        }
        // Key -7 is the right soft key, labelled 返回 by paint.
        if (keyCode == -7) {

            if (mode == 0 || mode == 1) {
                game.showTitleScreen(false);
            }

            if (mode == 2) {
                game.display.setCurrent(game.lastScreen);
            }

        }

        // serviceRepaints waits for the paint, so the new highlight is on screen before the key
        // handler returns.
        repaint();
        serviceRepaints();

    }

    public void activate(int index) {

        if (mode == 0) {
            game.handleSaveSlot(true, index);
        }

        if (mode == 1) {

            // Save slots are numbered from 1, so row 0 loads slot 1.
            if (index != -1) {
                game.handleSaveSlot(false, index + 1);
            }

        }

        if (mode == 2) {

            // The save manager is created on first use, as in the game's other save paths.
            if (game.saves == null) {
                game.saves = new LevelManager(game);
            }

            boolean saved;

            // The row at index saveCount passes true. showArchiveList puts the "new record" row
            // there when there are fewer than three saves; with three, every row is overwritten.
            if (index == game.saves.getSaveCount()) {
                saved = game.saves.saveGame(index, true);
            } else {
                saved = game.saves.saveGame(index, false);
            }

            // A failed save leaves its message up, over this list.
            if (saved) {
                game.display.setCurrent(game.lastScreen);
            }

        }
    }

}
