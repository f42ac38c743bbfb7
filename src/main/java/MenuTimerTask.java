/*
 * Drives the title screen's intro once a second: it increments the canvas frame, repaints at
 * frames 2 and 4, and at frame 4 ends the intro and cancels itself.
 */
import java.util.TimerTask;

public class MenuTimerTask extends TimerTask {//菜单计时器

    public MenuScreen canvas;

    public MenuTimerTask(MenuScreen canvas) {

        super();

        this.canvas = canvas;

    }

    public void run() {

        canvas.frame++;

        if (canvas.frame == 0) {
            canvas.repaint();
            canvas.serviceRepaints();
        }

        if (canvas.frame == 2) {
            canvas.repaint();
            canvas.serviceRepaints();
        }

        if (canvas.frame == 4) {

            canvas.introDone = true;
            canvas.repaint();
            canvas.serviceRepaints();

            this.cancel();

        }

    }

}
