/*
 * Walks the title menu: wrapping and closing, a new campaign through the story form and mission
 * list into a battle, settings for fog and animation, the help form and loading with no saves.
 * Each test starts from a fresh title screen, and choose() opens the menu with key -6, steps down
 * and picks the item with -6 again. The settings test also plays mission 0 to show that the stored
 * fog choice changes what a fire on a fogged enemy does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends GameDriver {

    @Before
    public void title() throws Exception {
        launch();
        // The MIDlet is shared across tests, so each test is put back on the title screen first.
        ui(() -> game.showTitleScreen(false));
    }

    /** Opens the title menu and chooses the item that many steps down. */
    static void choose(int item) throws Exception {
        key(-6);
        keys(Canvas.DOWN, item);
        key(-6);
    }

    @Test
    public void titleMenuWrapsAndCloses() throws Exception {
        MenuScreen title = (MenuScreen) screen();
        key(-6);
        assertTrue(title.submenuOpen);
        // The menu has five items, 0 to 4: UP from item 0 wraps to 4 and DOWN wraps back to 0.
        keys(Canvas.UP, 1);
        assertEquals(4, title.selected);
        keys(Canvas.DOWN, 1);
        assertEquals(0, title.selected);
        // Key -7 closes the menu and stays on the title screen.
        key(-7);
        assertFalse(title.submenuOpen);
        assertEquals(title, screen());
    }

    @Test
    public void newCampaignGoesThroughStoryAndMissionListIntoBattle() throws Exception {
        // Item 0 starts a campaign with the story form in mode 0; confirming it leads to a list of
        // 4 missions, and -7 goes back to the title.
        choose(0);
        GameInfoForm story = (GameInfoForm) screen();
        assertEquals(0, story.mode);
        command(story.confirmCommand);
        ListScreen missions = (ListScreen) screen();
        assertEquals(4, missions.items.length);
        key(-7);
        assertTrue(screen() instanceof MenuScreen);
        choose(0);
        command(((GameInfoForm) screen()).confirmCommand);
        // Fire picks the first mission: a 10-tile map with 13 units.
        fire();
        BattleCanvas battle = (BattleCanvas) screen();
        assertEquals(10, battle.mapSize);
        assertEquals(13, battle.units.size());
        paint(battle);
    }

    @Test
    public void settingsStoreFogAndAnimation() throws Exception {
        choose(2);
        GameInfoForm settings = (GameInfoForm) screen();
        ui(() -> {
            // Index 1 in each choice turns the setting off, so confirming stores false for both
            // fog and animation.
            settings.fogChoice.setSelectedIndex(1, true);
            settings.animationChoice.setSelectedIndex(1, true);
        });
        command(settings.confirmCommand);
        assertFalse(game.fogEnabled);
        assertFalse(game.animationEnabled);
        assertTrue(screen() instanceof MenuScreen);

        // An enemy under fog can be inspected with fog off, not with it on.
        BattleCanvas battle = mission(0);
        // Tile (6,7) holds an enemy that fog hides; with fog off, fire opens its info dialog, and
        // -7 closes it.
        cursor(battle, 6, 7);
        fire();
        assertTrue(battle.showAttackDialog);
        key(-7);
        ui(() -> game.showSettingsMenu());
        GameInfoForm again = (GameInfoForm) screen();
        // The settings form reopens showing the stored choice, index 1.
        assertEquals(1, again.fogChoice.getSelectedIndex());
        ui(() -> again.fogChoice.setSelectedIndex(0, true));
        command(again.confirmCommand);
        assertTrue(game.fogEnabled);
        // Mission 0 is loaded again with fog on, so the same fire on (6,7) opens no dialog.
        battle = mission(0);
        cursor(battle, 6, 7);
        fire();
        assertFalse(battle.showAttackDialog);

        ui(() -> game.showSettingsMenu());
        GameInfoForm back = (GameInfoForm) screen();
        ui(() -> back.fogChoice.setSelectedIndex(1, true));
        // Back discards the new choice: fog stays on.
        command(back.backCommand);
        assertTrue(game.fogEnabled);
        assertTrue(screen() instanceof MenuScreen);
    }

    @Test
    public void aboutShowsHelpAndGoesBack() throws Exception {
        // Item 3 opens the help form, mode 1.
        choose(3);
        GameInfoForm help = (GameInfoForm) screen();
        assertEquals(1, help.mode);
        command(help.backCommand);
        assertTrue(screen() instanceof MenuScreen);
    }

    @Test
    public void loadWithNoSavesShowsMessage() throws Exception {
        // Item 1 is load; with no saves it shows "No save files!".
        choose(1);
        assertEquals("无存档文件！", message());
    }
}
