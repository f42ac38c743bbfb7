/*
 * Timer tick for the battle canvas that does work only while game.ready is false. It counts down
 * two timed overlays, advances the game while a build is queued or a training type is set, and
 * moves the displayed gold toward the real gold. When anything changed it repaints the whole
 * canvas; when only the gold moved, it repaints just the bottom 14-pixel strip.
 */
import java.util.TimerTask;

public class GameTickTask extends TimerTask {

    public BattleCanvas game;
    public int messageTicks;
    public int effectTicks;

    public GameTickTask(BattleCanvas game) {
        this.game = game;
        messageTicks = 0;
        effectTicks = 0;
    }

    public void run() {
        boolean paint = false;
        if (!game.ready) {
            if (game.showPaths) {
                messageTicks++;
                // The counters live on this task, so paths stay visible for 30 ticks and the turn
                // banner below for 4; each counter resets to 0 when it fires.
                if (messageTicks == 30) {
                    game.showPaths = false;
                    game.highlightedUnits.removeAllElements();
                    messageTicks = 0;
                    paint = true;
                    game.highlightedTiles.removeAllElements();
                }
            }
            if (game.showTurnBanner) {
                effectTicks++;
                if (effectTicks == 4) {
                    game.showTurnBanner = false;
                    paint = true;
                    effectTicks = 0;
                }
            }
            if (game.constructionQueue.size() != 0
                    || game.trainingType != -1) {
                game.updateGame();
                paint = true;
            }

            // Step the displayed gold toward the actual amount
            if (game.goldShown != game.gold) {
                if (game.goldShown - game.gold > 100) {
                    game.goldShown -= 100;
                } else if (game.goldShown - game.gold > 10) {
                    game.goldShown -= 10;
                } else if (game.goldShown - game.gold > 0) {
                    game.goldShown -= 1;
                }
                if (game.gold - game.goldShown > 100) {
                    game.goldShown += 100;
                } else if (game.gold - game.goldShown > 10) {
                    game.goldShown += 10;
                } else if (game.gold - game.goldShown > 0) {
                    game.goldShown += 1;
                }
                if(!paint){
                game.repaint(0, game.screenHeight-14, game.screenWidth, 14);
                game.serviceRepaints();
                }
            }

            if (paint) {
                game.repaint();
                game.serviceRepaints();
            }
        }
    }
}
