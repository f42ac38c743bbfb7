/*
 * Runs a turn-based tile battle on a full-screen canvas: it draws the map, units, fog and menus,
 * turns key presses into player orders, and plays side 1 when the player ends a turn. Every step
 * shares one tiles grid and one units Vector. The grid's per-tile flags inMoveRange,
 * inAttackRange, inBuildArea, fogged and underConstruction are set by the marking methods and read
 * by paint and the key handler. The units Vector is addressed by position, so removing a unit
 * shifts every later index. startTimer schedules a GameTickTask, given this canvas, every 250 ms,
 * and updateGame advances training and construction by one step per call. The constructor must run
 * before loadLevel, which clears the vectors it creates, and moveUnit needs markMoveRange to have
 * marked the path first.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas extends FullCanvas
{
    /**
     * Source of images, building and unit type tables, messages, random numbers, the fog switch
     * and the archive screen; the constructor needs it set before loadImages runs.
     */
    public Warcraft    game;
    /**
     * Replaced by a new Timer each time startTimer runs, which loadLevel does once per level.
     */
    public Timer       timer;
    public boolean     ready;
    /**
     * The index equals the tile phase for terrain, so only phases 0 to 21 have a frame; paint
     * draws building tiles from buildingImages instead.
     */
    private Image[]    tileImages;      // 22 terrain frames
    /**
     * The first index is a tile's getBuildingType() and the second its owner turn, 0 or 1;
     * loadImages fills 6 by 2 cells from one sheet.
     */
    private Image[][]  buildingImages;  // [building type][owner]
    /**
     * Whole unit sheets for sides 0 and 1; drawUnitSprite clips them to one tile, taking the
     * column from typeIndex and the row from facing.
     */
    private Image      weaponImage1;
    private Image      weaponImage2;
    /**
     * Menus and dialogs draw these single frames instead of clipping the whole sheets.
     */
    private Image[][]  weaponSprites;   // [unit idx][side]
    private Image      moneyIcon;
    private Image      elecIcon;
    private Image      item1Icon;
    private Image      item2Icon;
    /**
     * Drawn over each fogged visible tile, and over the whole screen by drawGameOver.
     */
    private Image      fogImage;
    // map data
    public int         mapSize;
    /**
     * A phase of 0 to 21 is terrain and anything above 21 is a building, which updateGame writes
     * as building type plus 22. For buildings, turn holds the owning side and count holds the
     * health from 0 to 20.
     */
    public Cell[][] tiles;  // [x][y] tilemap
    /**
     * Rows fit the height exactly, while columns get one extra partial column: a 176 by 208 screen
     * gives 176/20+1 = 9 columns and 208/20 = 10 rows. paint reads tiles[viewX+vx][viewY+vy]
     * without a check, so the view must keep these extents inside the map.
     */
    public int         visibleRows;
    public int         visibleCols;
    /**
     * Matches the 20 by 20 frames cut in loadImages and the 20-pixel health bars drawn in paint.
     */
    public int         tileSize;       // pixels per tile
    public int         screenWidth;
    public int         screenHeight;
    /**
     * Measured in tiles; the pixel offsets are viewX*tileSize and viewY*tileSize.
     */
    public     int viewX,viewY;           // top-left tile of viewport
    /**
     * The absolute map tile is (cursorX+viewX, cursorY+viewY), which every cursor action uses.
     */
    public     int cursorX,cursorY;         // cursor position relative to viewport
    // UI state flags
    public boolean  showMainMenu;
    public boolean  showUnitMenu;
    public boolean  showRepairMenu;
    public boolean  showBuildingMenu;
    public boolean  showBuildMenu;
    public boolean  showTrainMenu;
    public boolean  showInfoPanel;
    public int      mainMenuIndex;
    public int      subMenuIndex;
    public int      buildMenuIndex;
    public int      trainMenuIndex;
    /**
     * Each count is written by the matching draw method during paint, so keyPressed wraps the
     * selection with the size from the last paint.
     */
    public int   mainMenuCount;
    public int subMenuCount;
    public int   buildCount;
    public int trainCount;
    /**
     * drawSelectList writes the type under the red highlight here, and runMenuAction reads it for
     * menus 3 and 4; it is -1 when no list has set it.
     */
    public int   pendingBuild;
    public boolean showMiniMap;
    public boolean  showAttackDialog;
    public boolean showDemolishDialog;
    public boolean showHealthBars;
    public boolean showBattleDialog;
    /**
     * Five lines drawn by drawBattleDialog; resupplyUnit and runAiTurn fill them.
     */
    public String[]   battleLog;
    /**
     * launchAttack stores unit type indices here, resupplyUnit stores positions in units, and
     * drawBattleDialog indexes both weaponSprites and units with them.
     */
    public int   attackerIndex,defenderIndex;
    /**
     * 0 while playing; checkGameOver writes -1 for a win and -2 for a loss, and paint draws the
     * end screen for any negative value.
     */
    public int   gameResult;
    /**
     * drawStatusBar shows goldShown, not gold; loadLevel sets both to the starting amount.
     */
    public     int gold,goldShown;
    /**
     * Raised one level at a time by upgradeTech; the build and train lists offer only types whose
     * techLevel is at most this value.
     */
    public int   techLevel;
    /**
     * foodUsed rises with each building other than type 3, and type 3 buildings raise foodCapacity
     * instead. drawStatusBar divides by foodCapacity, so it must stay above zero.
     */
    public   int foodUsed,foodCapacity;
    /**
     * Units are addressed by position. Removing one (resolveAttack, buildAt) shifts every later
     * index, so stored indices such as selectedUnit or highlightedUnits entries then refer to
     * other units.
     */
    public Vector units;
    /**
     * Position in units of the unit picked with FIRE, or -1; clearSelection resets it together
     * with the move and attack marks.
     */
    private int     selectedUnit;
    public boolean showOrderMarks;
    /**
     * ConstructionSite entries that buildAt appends, updateGame advances and drawEffects visits.
     */
    public Vector   constructionQueue;
    /**
     * -1 when nothing is training. trainingTotal comes from the unit type's trainTime and
     * trainingProgress counts updateGame calls up to it; trainingX and trainingY are the tile
     * where the finished unit appears.
     */
    public int       trainingType;
    public int       trainingTotal,trainingProgress;
    public int       trainingX,trainingY;
    public Image       swordImage;
    /**
     * effectCycle is -1 when idle. paint draws the sword only for values 0 to 7, at the pixel
     * position effectFromX, effectFromY that flashEffect sets.
     */
    public int   effectCycle,effectFromX,effectFromY;
    /**
     * highlightedUnits holds Integer positions in units, and highlightedTiles holds Offsets whose
     * dx and dy are absolute tile coordinates. paint draws their health bars while showPaths is
     * set.
     */
    public Vector   highlightedUnits;
    public   Vector highlightedTiles;
    public boolean showPaths;
    /**
     * True at the start of each player turn. Finishing training or construction sets it false, and
     * checkTurnEnd ends the turn only once it is false.
     */
    public     boolean canBuild;
    public boolean  showTurnBanner;
    public boolean showEnemyBanner;
    /**
     * turnNumber starts at 1 and rises in endTurn; checkGameOver declares a loss once it reaches
     * maxTurns.
     */
    public int       turnNumber,maxTurns;
    /**
     * Chooses spawnEnemy's interval, unit type range and AI type range; scenarios 1 and 2 spawn
     * nothing.
     */
    public int                scenarioId;

    /**
     * Keeps the passed units Vector and tiles array themselves, not copies, so later changes land
     * in the caller's objects. It resets every menu, dialog, selection, training and effect field,
     * empties the three vectors the constructor made, lifts fog around side 0 units and starts the
     * tick timer.
     */
    public void loadLevel(int mapsize,Vector unit,Cell[][] tile,int viewx,int viewy,int cursorx,int cursory,int startGold,int maxturns,int scenario)
    {
        this.mapSize=mapsize;
        units=unit;
        tiles=tile;
        viewX=viewx;
        viewY=viewy;
        cursorX=cursorx;
        cursorY=cursory;
        gold=startGold;
        goldShown=startGold;
        maxTurns=maxturns;
        scenarioId=scenario;
        showMainMenu=false;
        showUnitMenu=false;
        showRepairMenu=false;
        showBuildingMenu=false;
        showBuildMenu=false;
        showTrainMenu=false;
        mainMenuIndex=0;
        subMenuIndex=0;
        buildMenuIndex=0;
        trainMenuIndex=0;
        showInfoPanel=false;
        mainMenuCount=0;
        subMenuCount=0;
        buildCount=0;
        trainCount=0;
        pendingBuild=-1;
        showMiniMap=false;
        showDemolishDialog=false;
        showAttackDialog=false;
        showHealthBars=false;
        showBattleDialog=false;
        attackerIndex=-1;
        defenderIndex=-1;
        // Five null entries until a resupply fills them.
        battleLog=new String[5];
        showOrderMarks=true;
        selectedUnit=-1;
        // This vector and the two highlight vectors exist only after the constructor, so loadLevel
        // must follow it.
        constructionQueue.removeAllElements();
        trainingType=-1;
        trainingTotal=0;
        trainingProgress=0;
        effectCycle=-1;
        effectFromX=-1;
        effectFromY=-1;
        highlightedUnits.removeAllElements();
        highlightedTiles.removeAllElements();
        // Food starts at 100 capacity with nothing used, whatever buildings the map already holds.
        foodCapacity=100;
        foodUsed=0;
        showPaths=false;
        ready=false;
        canBuild=true;
        showTurnBanner=false;
        showEnemyBanner=false;
        turnNumber=1;
        gameResult=0;

        // This only clears fogged flags; tiles outside every side 0 unit's sight keep the flag
        // they arrived with.
        for (int i=0;i<units.size();i++)
        {
            if (((Unit)units.elementAt(i)).team==0) revealFog((Unit)units.elementAt(i));
        }
        // Scheduled last, so the first tick sees a fully reset level.
        startTimer();
    }

    /**
     * Measures the screen, cuts the image strips and creates the vectors that loadLevel later
     * clears. No map exists to draw until loadLevel supplies one.
     */
    public BattleCanvas(Warcraft game)
    {
        super();
        this.game=game;
        tileSize=20;
        screenWidth=getWidth();
        screenHeight=getHeight();
        visibleCols=screenWidth/tileSize+1;
        visibleRows=screenHeight/tileSize;
        // Needs game set above, since every image comes from game.loadImage.
        loadImages();
        constructionQueue=new Vector();
        swordImage=game.loadImage("/sword.png");
        highlightedUnits=new Vector();
        highlightedTiles=new Vector();
    }

    /**
     * Draws in layers, each over the last: terrain or building, build-area marks, move fill,
     * attack border, units and their state marks, cursor, health bars, effects, fog, sword, status
     * bar, then menus and dialogs. Fog comes after the units, so a side 0 unit on a fogged tile is
     * covered by it; fogged side 1 units are skipped outright.
     */
    public void paint(Graphics g)
    {
        // render visible portion of the tilemap
        for (int vx=0;vx<visibleCols;vx++)
        {
            for (int vy=0;vy<visibleRows;vy++)
            {
                // draw tile background
                if (tiles[viewX+vx][viewY+vy].phase>=0&&tiles[viewX+vx][viewY+vy].phase<22)
                {
                    // A building tile draws only its building image; no terrain frame is drawn
                    // beneath it.
                    g.drawImage(tileImages[tiles[viewX+vx][viewY+vy].phase],vx*tileSize,vy*tileSize,
                        Graphics.TOP|Graphics.LEFT);
                }
                // draw building overlay
                else if (tiles[viewX+vx][viewY+vy].getBuildingType()!=-1)
                {
                    g.drawImage(buildingImages[tiles[viewX+vx][viewY+vy].getBuildingType()][tiles[viewX+vx][viewY+vy].turn],
                        vx*tileSize,vy*tileSize,Graphics.TOP|Graphics.LEFT);
                }
                // draw buildable area highlight
                drawBuildAreaTile(g,vx,vy);
                // draw move range highlight
                if (tiles[viewX+vx][viewY+vy].inMoveRange)
                {
                    // Fills inside a one-pixel margin: the tile in column 2 gets an 18 by 18 fill
                    // starting at pixel 41.
                    g.setColor(0xffffb3);
                    g.fillRect(vx*tileSize+1,vy*tileSize+1,tileSize-2,tileSize-2);
                }
                // draw attack highlight border
                if (tiles[viewX+vx][viewY+vy].inAttackRange)
                {
                    g.setColor(0xff0000);
                    g.drawRect(vx*tileSize,vy*tileSize,tileSize-1,tileSize-1);
                }
            }
        }
        // draw units visible in the viewport
        for (int i=0;i<units.size();i++)
        {
            Unit u=(Unit)units.elementAt(i);
            // Skips units outside the viewport, using the tile each unit currently occupies.
            if (u.tileX()>=viewX&&u.tileX()<viewX+visibleCols&&
                u.tileY()>=viewY&&u.tileY()<viewY+visibleRows)
            {
                // player units are always shown, enemy units only outside the fog
                if (u.team==0||(u.team==1&&(!game.fogEnabled||!tiles[u.tileX()][u.tileY()].fogged)))
                {
                    // Pixel coordinates are used, not tiles, so a unit is drawn between tiles
                    // while stepUnit animates it.
                    drawUnitSprite(g,u.team,u.typeIndex,u.facing,
                        u.pixelX-viewX*tileSize,u.pixelY-viewY*tileSize);
                    // draw state marks for player units in overlay mode
                    if (showHealthBars&&u.team==0)
                    {
                        // States are 0 not yet moved (green), 1 moved but still able to act
                        // (yellow) and 2 finished (red). The 4 by 4 square starts at
                        // (tileX-viewX+1)*20-6, which is 14 pixels into the tile, near its
                        // lower-right corner.
                        if (showOrderMarks&&u.state<2)
                        {
                            if (u.state==0) g.setColor(0x00ff00);
                            if (u.state==1) g.setColor(0xffff00);
                            g.fillRect((u.tileX()-viewX+1)*tileSize-6,
                                (u.tileY()-viewY+1)*tileSize-6,4,4);
                        }
                        // The finished mark is drawn even when showOrderMarks is off.
                        if (u.state==2) { g.setColor(0xff0000); g.fillRect((u.tileX()-viewX+1)*tileSize-6,(u.tileY()-viewY+1)*tileSize-6,4,4);}
                        g.setColor(0x000000);
                        g.drawRect((u.tileX()-viewX+1)*tileSize-6,(u.tileY()-viewY+1)*tileSize-6,4,4);
                    }
                }
            }
        }
        // draw cursor
        g.setColor(0x0000a0);
        // Two nested rectangles make a two-pixel cursor border inside the tile.
        g.drawRect(cursorX*tileSize+1,cursorY*tileSize+1,tileSize-2,tileSize-2);
        g.drawRect(cursorX*tileSize+2,cursorY*tileSize+2,tileSize-4,tileSize-4);
        // draw health bars above units
        for (int i=0;i<units.size();i++)
        {
            Unit u=(Unit)units.elementAt(i);
            if (showHealthBars&&(u.team==0||(u.team==1&&(!game.fogEnabled||
                !tiles[u.tileX()][u.tileY()].fogged)))&&
                u.tileX()>=viewX&&u.tileX()<viewX+visibleCols&&
                u.tileY()>=viewY&&u.tileY()<viewY+visibleRows)
            {
                if (u.team==0) g.setColor(0xff0000);
                if (u.team==1) g.setColor(0xffff00);
                // The bar width is health scaled to 20 pixels with integer division: 45 of 100
                // gives 9 pixels.
                g.fillRect((u.tileX()-viewX)*tileSize,(u.tileY()-viewY)*tileSize,u.health*20/u.maxHealth,2);
            }
        }
        // draw building health bars
        if (showHealthBars)
        {
            for (int vx=0;vx<visibleCols;vx++)
            {
                for (int vy=0;vy<visibleRows;vy++)
                {
                    // count runs from 0 to 20 and maps one to one to pixels over a white 20-pixel
                    // background.
                    if (tiles[viewX+vx][viewY+vy].phase>21)
                    {
                        g.setColor(0xffffff);
                        g.fillRect(vx*tileSize,vy*tileSize+1,20,2);
                        if (tiles[viewX+vx][viewY+vy].turn==0) g.setColor(0xff0000);
                        if (tiles[viewX+vx][viewY+vy].turn==1) g.setColor(0xffff00);
                        g.fillRect(vx*tileSize,vy*tileSize+1,tiles[viewX+vx][viewY+vy].count,2);
                        g.setColor(0x000000);
                        g.drawRect(vx*tileSize,vy*tileSize,20,3);
                    }
                }
            }
        }
        // draw health bars of units and buildings involved in the last fight
        if (showPaths&&(highlightedUnits.size()>0||highlightedTiles.size()>0))
        {
            // These bars are drawn even with showHealthBars off, so the units and buildings from
            // the last fight or resupply keep their bars. Dead units are skipped by the health
            // check.
            for (int i=0;i<highlightedUnits.size();i++)
            {
                Integer unitIdx=(Integer)highlightedUnits.elementAt(i);
                Unit u=(Unit)units.elementAt(unitIdx);
                if (u.tileX()>=viewX&&u.tileX()<viewX+visibleCols&&
                    u.tileY()>=viewY&&u.tileY()<viewY+visibleRows&&u.health>0)
                {
                    if (u.team==0) g.setColor(0xff0000);
                    if (u.team==1) g.setColor(0xffff00);
                    g.fillRect((u.tileX()-viewX)*tileSize,(u.tileY()-viewY)*tileSize,u.health*20/u.maxHealth,2);
                }
            }
            for (int i=0;i<highlightedTiles.size();i++)
            {
                Offset offsets=(Offset)highlightedTiles.elementAt(i);
                // Only tiles that are still buildings get a bar, since a destroyed building has
                // reverted to terrain.
                if (tiles[offsets.dx][offsets.dy].phase>21)
                {
                    g.setColor(0xffffff);
                    g.fillRect((offsets.dx-viewX)*tileSize,(offsets.dy-viewY)*tileSize+1,20,2);
                    if (tiles[offsets.dx][offsets.dy].turn==0) g.setColor(0xff0000);
                    if (tiles[offsets.dx][offsets.dy].turn==1) g.setColor(0xffff00);
                    g.fillRect((offsets.dx-viewX)*tileSize,(offsets.dy-viewY)*tileSize+1,tiles[offsets.dx][offsets.dy].count,2);
                    g.setColor(0x000000);
                    g.drawRect((offsets.dx-viewX)*tileSize,(offsets.dy-viewY)*tileSize,20,3);
                }
            }
        }
        drawEffects(g);
        // draw fog of war overlay
        if (game.fogEnabled)
        {
            for (int vx=0;vx<visibleCols;vx++)
            {
                for (int vy=0;vy<visibleRows;vy++)
                {
                    // Unlike the earlier loops, this one checks the map edge before indexing.
                    if (viewX+vx<mapSize&&viewY+vy<mapSize&&tiles[vx+viewX][vy+viewY].fogged)
                    {
                        g.drawImage(fogImage,vx*tileSize,vy*tileSize,
                            Graphics.TOP|Graphics.LEFT);
                    }
                }
            }
        }
        // draw sword effect animation
        if (effectCycle>=0&&effectCycle<8)
        {
            drawSword(effectFromX,effectFromY,g,effectCycle);
        }
        // ---- HUD ----
        drawStatusBar(g);
        // Shown from the order until updateGame places the unit and resets trainingType to -1.
        if (trainingType!=-1) drawProductionBar(g);
        // draw overlays
        if (showMiniMap) drawMiniMap(g);
        if (showMainMenu) drawMainMenu(g);
        if (showUnitMenu||showRepairMenu||showBuildingMenu) drawUnitMenu(g);
        if (showBuildMenu) drawBuildMenu(g);
        if (showTrainMenu) drawTrainMenu(g);
        // The shared frame is drawn before each dialog's own content.
        if (showInfoPanel) drawConfirmDialog(g);
        if (showBattleDialog) { drawConfirmDialog(g); drawBattleDialog(g); }
        if (showDemolishDialog) { drawConfirmDialog(g); drawDemolishDialog(g); }
        if (showAttackDialog) { drawConfirmDialog(g); drawUnitInfo(g); }
        if (showTurnBanner) drawTurnBanner(g);
        if (showEnemyBanner) drawEnemyBanner(g);
        if (gameResult<0) drawGameOver(g);
    }

    /**
     * Raw -6 and -7 are the FullCanvas soft keys. While any menu or dialog is open, keys go to it;
     * otherwise they move the cursor or act on the tile.
     */
    public void keyPressed(int key)
    {
        int action=getGameAction(key);
        if (showMainMenu||showUnitMenu||showRepairMenu||showBuildingMenu||
            showBuildMenu||showTrainMenu||showInfoPanel||showDemolishDialog||showAttackDialog||showBattleDialog)
        {
            // handle menu navigation keys
            if (showMainMenu)
            {
                if (action==Canvas.UP)
                {
                    mainMenuIndex--;
                    if (mainMenuIndex==-1) mainMenuIndex=mainMenuCount-1;
                    // Repaints only the menu's area, matching drawMenu's left 2 and top 30. With
                    // mainMenuCount 6, UP from index 0 gives -1, which wraps to 5.
                    repaint(2,30,80,210);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.DOWN)
                {
                    mainMenuIndex++;
                    if (mainMenuIndex==mainMenuCount) mainMenuIndex=0;
                    repaint(2,30,80,210);
                    serviceRepaints();
                    return;
                }
                // runMenuAction reads mainMenuIndex, so the index is reset only after it returns.
                // A menu it opens, such as the build list, stays open after the main menu closes.
                if (key==-6||action==Canvas.FIRE)
                {
                    runMenuAction(1);
                    mainMenuIndex=0;
                    showMainMenu=false;
                }
            }
            else if (showUnitMenu)
            {
                if (action==Canvas.UP)
                {
                    subMenuIndex--;
                    if (subMenuIndex==-1) subMenuIndex=subMenuCount-1;
                    // A smaller region than the main menu's, covering the list that drawUnitMenu
                    // places at left 40, top 20.
                    repaint(20,40,80,90);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.DOWN)
                {
                    subMenuIndex++;
                    if (subMenuIndex==subMenuCount) subMenuIndex=0;
                    repaint(20,40,80,90);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.FIRE||key==-6)
                {
                    // Menu ids are 2 for own buildings other than phase 24, 21 for buildable
                    // terrain, 22 for phase 24 buildings, 3 for the build list and 4 for the train
                    // list.
                    runMenuAction(2);
                    subMenuIndex=0;
                    showUnitMenu=false;
                }
            }
            else if (showRepairMenu)
            {
                if (action==Canvas.UP)
                {
                    subMenuIndex--;
                    if (subMenuIndex==-1) subMenuIndex=subMenuCount-1;
                    repaint(20,40,80,60);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.DOWN)
                {
                    subMenuIndex++;
                    if (subMenuIndex==subMenuCount) subMenuIndex=0;
                    repaint(20,40,80,60);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.FIRE||key==-6)
                {
                    runMenuAction(21);
                    subMenuIndex=0;
                    showRepairMenu=false;
                }
            }
            else if (showBuildingMenu)
            {
                if (action==Canvas.UP)
                {
                    subMenuIndex--;
                    if (subMenuIndex==-1) subMenuIndex=subMenuCount-1;
                    repaint(20,40,80,120);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.DOWN)
                {
                    subMenuIndex++;
                    if (subMenuIndex==subMenuCount) subMenuIndex=0;
                    repaint(20,40,80,120);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.FIRE||key==-6)
                {
                    runMenuAction(22);
                    subMenuIndex=0;
                    showBuildingMenu=false;
                }
            }
            else if (showBuildMenu)
            {
                if (action==Canvas.UP)
                {
                    buildMenuIndex--;
                    if (buildMenuIndex==-1) buildMenuIndex=buildCount-1;
                    // Two regions are repainted: the icon column at the left and the name and
                    // price box at 110,160, both redrawn by drawSelectList.
                    repaint(0,0,40,210);
                    repaint(110,160,70,40);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.DOWN)
                {
                    buildMenuIndex++;
                    if (buildMenuIndex==buildCount) buildMenuIndex=0;
                    repaint(0,0,40,210);
                    repaint(110,160,70,40);
                    serviceRepaints();
                    return;
                }
                if (key==-6||action==Canvas.FIRE)
                {
                    // Acts on pendingBuild, which the last paint of the list set from
                    // buildMenuIndex.
                    runMenuAction(3);
                    buildMenuIndex=0;
                    showBuildMenu=false;
                }
            }
            else if (showTrainMenu)
            {
                if (action==Canvas.UP)
                {
                    trainMenuIndex--;
                    if (trainMenuIndex==-1) trainMenuIndex=trainCount-1;
                    repaint(0,0,40,210);
                    repaint(110,160,70,40);
                    serviceRepaints();
                    return;
                }
                if (action==Canvas.DOWN)
                {
                    trainMenuIndex++;
                    if (trainMenuIndex==trainCount) trainMenuIndex=0;
                    repaint(0,0,40,210);
                    repaint(110,160,70,40);
                    serviceRepaints();
                    return;
                }
                if (key==-6||action==Canvas.FIRE)
                {
                    runMenuAction(4);
                    trainMenuIndex=0;
                    showTrainMenu=false;
                }
            }
            // handle dialog-specific keys
            else if (!tiles[cursorX+viewX][cursorY+viewY].underConstruction&&showDemolishDialog&&(key==-6||action==Canvas.FIRE))
            {
                demolishBuilding();
            }
            else if (showAttackDialog&&action==Canvas.FIRE)
            {
                // FIRE closes the unit info dialog; the right soft key below closes it too.
                showAttackDialog=false;
            }
            else if (showBattleDialog&&action==Canvas.FIRE)
            {
                showBattleDialog=false;
            }
            // The right soft key closes every menu and dialog, even after a branch above has
            // already handled the key.
            if (key==-7)
            {
                mainMenuIndex=0;
                subMenuIndex=0;
                buildMenuIndex=0;
                showMainMenu=false;
                showUnitMenu=false;
                showRepairMenu=false;
                showBuildingMenu=false;
                showBuildMenu=false;
                showTrainMenu=false;
                showInfoPanel=false;
                showDemolishDialog=false;
                showAttackDialog=false;
                showBattleDialog=false;
            }
        }
        else
        {
            if (showMiniMap)
            {
                // While the mini map is open the arrows scroll the view, kept so the viewport
                // stays inside the map.
                if (action==Canvas.LEFT&&viewX>0) viewX--;
                if (action==Canvas.RIGHT&&viewX<mapSize-visibleCols) viewX++;
                if (action==Canvas.UP&&viewY>0) viewY--;
                if (action==Canvas.DOWN&&viewY<mapSize-visibleRows) viewY++;
                if (action==Canvas.FIRE||key==-6) showMiniMap=false;
            }
            // handle cursor movement and main actions
            else
            {
                if (key==-6)
                {
                    showMainMenu=true;
                    this.repaint();this.serviceRepaints();return;
                }
                else if (key==-7) {clearSelection();this.repaint();this.serviceRepaints();return;}
                else if (key==Canvas.KEY_STAR)
                {
                    showMiniMap=!showMiniMap;
                    this.repaint();this.serviceRepaints();return;
                }
                else if (key==Canvas.KEY_POUND)
                {
                    showHealthBars=!showHealthBars;
                    this.repaint();this.serviceRepaints();return;
                }
                // arrow key cursor movement with auto-scroll
                if (action==Canvas.LEFT)
                {
                    // At the viewport's left edge the view scrolls instead, and the key falls
                    // through to the repaint at the end.
                    if (cursorX>0) {cursorX--;this.repaint();this.serviceRepaints();return;}
                    else if (viewX>0) viewX--;
                }
                // The absolute column must be below mapSize-1, so the cursor cannot leave the map
                // on the right.
                if (action==Canvas.RIGHT&&cursorX+viewX<mapSize-1)
                {
                    if (cursorX<visibleCols-1) {cursorX++;this.repaint();this.serviceRepaints();return;}
                    else if (viewX<mapSize) viewX++;
                }
                if (action==Canvas.UP)
                {
                    if (cursorY>0) {cursorY--;this.repaint();this.serviceRepaints();return;}
                    else if (viewY>0) viewY--;
                }
                if (action==Canvas.DOWN&&cursorY+viewY<mapSize-1)
                {
                    if (cursorY<visibleRows-1) {cursorY++;this.repaint();this.serviceRepaints();return;}
                    else if (viewY<mapSize) viewY++;
                }
                // FIRE picks one of five cases from two facts: whether a unit stands under the
                // cursor and whether one is already selected.
                if (action==Canvas.FIRE)
                {
                    int vUnit=findUnitAt(cursorX+viewX,cursorY+viewY);
                    // Nothing is selected and no unit is here. An own building with phase 22 to 27
                    // opens the building menu for phase 24 and the unit menu otherwise. Buildable
                    // terrain inside the build area opens the repair menu while canBuild holds,
                    // and that menu's first entry opens the build list.
                    if (vUnit==-1&&selectedUnit==-1)
                    {
                        if (tiles[cursorX+viewX][cursorY+viewY].phase>21&&
                            tiles[cursorX+viewX][cursorY+viewY].phase<28&&
                            tiles[cursorX+viewX][cursorY+viewY].turn==0)
                        {
                            if (tiles[cursorX+viewX][cursorY+viewY].turn==0&&
                                tiles[cursorX+viewX][cursorY+viewY].phase==24)
                                showBuildingMenu=true;
                            else
                                showUnitMenu=true;
                        }
                        else if (canBuild&&tiles[cursorX+viewX][cursorY+viewY].inBuildArea&&
                            ((tiles[cursorX+viewX][cursorY+viewY].phase>=0&&
                                tiles[cursorX+viewX][cursorY+viewY].phase<9)||
                            tiles[cursorX+viewX][cursorY+viewY].phase==21))
                            showRepairMenu=true;
                    }
                    else if (vUnit!=-1&&selectedUnit==-1)
                    {
                        // An own unit in state 0 gets move and attack marks, and one in state 1
                        // gets attack marks only; a finished unit opens the info dialog instead of
                        // being selected.
                        if (((Unit)units.elementAt(vUnit)).team==0)
                        {
                            if (((Unit)units.elementAt(vUnit)).state<2)
                            {
                                if (((Unit)units.elementAt(vUnit)).state==0) markMoveRange(((Unit)units.elementAt(vUnit)));
                                markAttackRange(((Unit)units.elementAt(vUnit)));
                                selectedUnit=vUnit;
                                this.repaint();this.serviceRepaints();return;
                            }
                            else
                            {
                                showAttackDialog=true;
                                this.repaint();this.serviceRepaints();return;
                            }
                        }
                        else
                        {
                            // An enemy opens the info dialog only when visible; the return skips
                            // the final repaint either way.
                            if (!game.fogEnabled||!tiles[((Unit)units.elementAt(vUnit)).tileX()][((Unit)units.elementAt(vUnit)).tileY()].fogged)
                            {
                                showAttackDialog=true;
                                this.repaint();this.serviceRepaints();
                            }
                            return;
                        }
                    }
                    else if (vUnit!=-1&&selectedUnit==vUnit)
                    {
                        // Pressing the selected unit again shows its info and drops the selection.
                        showAttackDialog=true;
                        clearSelection();
                    }
                    else if (vUnit==-1&&selectedUnit!=-1)
                    {
                        // Moving needs a tile marked by markMoveRange, because moveUnit's path
                        // search steps only through marked tiles. After the walk, fog lifts around
                        // the new tile and attack marks are redone there. With a target in reach
                        // the unit goes to state 1 and can be picked again to attack; otherwise it
                        // is finished and the turn may end.
                        if (tiles[cursorX+viewX][cursorY+viewY].inMoveRange)
                        {
                            if (((Unit)units.elementAt(selectedUnit)).state<2)
                            {
                                moveUnit(cursorX+viewX,cursorY+viewY,selectedUnit);
                                revealFog((Unit)units.elementAt(selectedUnit));
                                if (markAttackRange(((Unit)units.elementAt(selectedUnit)))) ((Unit)units.elementAt(selectedUnit)).state=1;
                                else
                                {
                                    ((Unit)units.elementAt(selectedUnit)).state=2;
                                    checkTurnEnd();
                                }
                                clearSelection();
                            }
                        }
                        else
                        {
                            // An unmarked tile holding another side's building is attacked at
                            // once, without consulting the attack marks, and the unit is then
                            // finished.
                            if (isOwnedByOther(0,cursorX+viewX,cursorY+viewY))
                            {
                                attackBuilding(cursorX+viewX,cursorY+viewY,selectedUnit,false);
                                ((Unit)units.elementAt(selectedUnit)).state=2;clearSelection();
                            }
                            else
                            {
                                clearSelection();
                            }
                        }
                    }
                    else if (vUnit!=-1&&selectedUnit!=vUnit&&selectedUnit!=-1)
                    {
                        // A different unit is pressed while one is selected. An enemy inside the
                        // attack marks is attacked, and a side 0 or side 2 unit inside them is
                        // resupplied.
                        if (((Unit)units.elementAt(vUnit)).team==1)
                        {
                            int tx=((Unit)units.elementAt(vUnit)).tileX();
                            int ty=((Unit)units.elementAt(vUnit)).tileY();
                            if (tiles[tx][ty].inAttackRange)
                            {
                                if (((Unit)units.elementAt(selectedUnit)).state<2)
                                {
                                    ((Unit)units.elementAt(selectedUnit)).state=2;
                                    // The state is set first because launchAttack may remove the
                                    // defender and shift indices.
                                    launchAttack(selectedUnit,vUnit);
                                    clearSelection();
                                    checkTurnEnd();
                                }
                            }
                            else
                            {
                                clearSelection();
                            }
                        }
                        else if (((Unit)units.elementAt(vUnit)).team==0||((Unit)units.elementAt(vUnit)).team==2)
                        {
                            int tx=((Unit)units.elementAt(vUnit)).tileX();
                            int ty=((Unit)units.elementAt(vUnit)).tileY();
                            if (tiles[tx][ty].inAttackRange)
                            {
                                if (((Unit)units.elementAt(selectedUnit)).state<2)
                                {
                                    // The supplier is finished only when the resupply succeeded,
                                    // so a failed attempt leaves it free to act.
                                    if (resupplyUnit(selectedUnit,vUnit))
                                    {
                                        ((Unit)units.elementAt(selectedUnit)).state=2;
                                        checkTurnEnd();
                                    }
                                    clearSelection();
                                }
                            }
                            else
                            {
                                clearSelection();
                            }
                        }
                    }
                }
            }
        }
        // Cases that did not return above repaint here.
        this.repaint();serviceRepaints();
    }

    /**
     * Runs a GameTickTask every 250 ms, the first one 250 ms after this call; each call makes a
     * fresh Timer.
     */
    public void startTimer()
    {
        timer=new Timer();
        timer.schedule(new GameTickTask(this),250L,250L);
    }

    /**
     * Marks build-area tiles that canBuildOn accepts. Phase 21 gets only the outline, so its
     * terrain shows through. The outline is tileSize wide and drawRect adds one pixel, so it spans
     * 21 pixels and touches the next tile.
     */
    public void drawBuildAreaTile(Graphics g,int vx,int vy)
    {
        if (tiles[viewX+vx][viewY+vy].inBuildArea&&canBuildOn(viewX+vx,viewY+vy))
        {
            if (tiles[viewX+vx][viewY+vy].phase!=21)
            {
                g.setColor(0x97ffb1);
                g.fillRect(vx*tileSize,vy*tileSize,tileSize,tileSize);
            }
            g.setColor(0x00a629);
            g.drawRect(vx*tileSize,vy*tileSize,tileSize,tileSize);
        }
    }

    public void drawEffects(Graphics g)
    {
        // clip to each visible under-construction tile, then restore the full clip
        for (int ci=0;ci<constructionQueue.size();ci++)
        {
            // Converts the site's tile to viewport coordinates, so only sites inside the visible
            // area are visited.
            int ax=((ConstructionSite)constructionQueue.elementAt(ci)).tileX-viewX;
            int ay=((ConstructionSite)constructionQueue.elementAt(ci)).tileY-viewY;
            if (ax>=0&&ax<visibleCols&&ay>=0&&ay<visibleRows)
            {
                g.setClip(ax*tileSize,ay*tileSize,tileSize,tileSize);
                // Nothing is drawn between the two setClip calls, so the clip is left as the full
                // canvas for the layers drawn afterwards.
                g.setClip(0,0,getWidth(),getHeight());
            }
        }
    }

    /**
     * The six entries are in the same order as the cases of runMenuAction(1), and the count is
     * stored so keyPressed can wrap the selection.
     */
    public void drawMainMenu(Graphics g)
    {
        String[] labels=new String[6];
        labels[0]="下一回合";
        labels[1]="建设菜单";
        labels[2]="察看地图";
        labels[3]="显示状态";
        labels[4]="保存游戏";
        labels[5]="结束游戏";
        mainMenuCount=labels.length;
        // drawMenu takes top before left, so this box sits at x 2, y 30, 60 pixels wide with
        // 15-pixel rows.
        drawMenu(g,labels,30,2,60,15,mainMenuIndex);
    }

    /**
     * Each list's order matches the case numbers of its runMenuAction branch. The last entry of
     * each list has no case, so choosing it only closes the menu.
     */
    public void drawUnitMenu(Graphics g)
    {
        if (showUnitMenu)
        {
            String[] labels=new String[3];
            labels[0]="修理";
            labels[1]="拆除";
            labels[2]="取消";
            subMenuCount=labels.length;
            drawMenu(g,labels,40,20,60,15,subMenuIndex);
        }
        if (showRepairMenu)
        {
            String[] labels=new String[2];
            labels[0]="修理";
            labels[1]="取消";
            subMenuCount=labels.length;
            drawMenu(g,labels,40,20,60,15,subMenuIndex);
        }
        if (showBuildingMenu)
        {
            String[] labels=new String[4];
            labels[0]="生产";
            labels[1]="修理";
            labels[2]="拆除";
            labels[3]="取消";
            subMenuCount=labels.length;
            drawMenu(g,labels,40,20,60,15,subMenuIndex);
        }
    }

    /**
     * Counts building types whose techLevel is at most the current techLevel, the same filter
     * drawSelectList applies.
     */
    public void drawBuildMenu(Graphics g)
    {
        buildCount=0;
        for (int i=0;i<game.buildingTypes.length;i++)
        if (game.buildingTypes[i].techLevel<=techLevel) buildCount++;
        // drawSelectList also sets pendingBuild from this index.
        drawSelectList(g,buildCount,buildMenuIndex,0);
    }

    /**
     * Counts unit types whose techLevel is at most the current techLevel, the same filter
     * drawSelectList applies.
     */
    public void drawTrainMenu(Graphics g)
    {
        trainCount=0;
        for (int i=0;i<game.unitTypes.length;i++)
        if (game.unitTypes[i].techLevel<=techLevel) trainCount++;
        drawSelectList(g,trainCount,trainMenuIndex,1);
    }

    /**
     * Draws every tile as a 6 by 6 square colored by terrain class or owner, then units as 3 by 3
     * dots and the viewport as a frame. The x loop stops at mapSize-2, and the outer frame is
     * sized to match. A phase with no case and no owner color keeps the color set for the previous
     * square.
     */
    public void drawMiniMap(Graphics g)
    {
        for (int x=0;x<mapSize-1;x++)
        for (int y=0;y<mapSize;y++)
        {
            switch (tiles[x][y].phase)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                { g.setColor(0x80ff80); break;}
                case 9:
                { g.setColor(0xffba75); break;}
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                { g.setColor(0xc0c0c0); break;}
                case 15:
                case 16:
                { g.setColor(0x008000); break;}
                case 17:
                { g.setColor(0x80d280); break;}
                case 18:
                { g.setColor(0x008dd9); break;}
                case 19:
                case 20:
                { g.setColor(0x808080); break;}
                case 21:
                { g.setColor(0xffff00); break;}
            }
            // Building tiles are colored by owner: red for side 0, blue for side 1.
            if (tiles[x][y].phase>21&&tiles[x][y].turn==0) g.setColor(0xff0000);
            if (tiles[x][y].phase>21&&tiles[x][y].turn==1) g.setColor(0x0000ff);
            g.fillRect(x*6,y*6,6,6);
        }
        g.setColor(0x000000);
        g.drawRect(0,0,(mapSize-1)*6,(mapSize)*6);
        for (int i=0;i<units.size();i++)
        {
            if (((Unit)units.elementAt(i)).team==0) g.setColor(0xff0000);
            if (((Unit)units.elementAt(i)).team==1) g.setColor(0x0000e1);
            if (((Unit)units.elementAt(i)).team==2) g.setColor(0xff80ff);
            g.fillRect(((Unit)units.elementAt(i)).tileX()*6,((Unit)units.elementAt(i)).tileY()*6,3,3);
        }
        g.setColor(0x000000);
        // The frame size comes from the screen size, not from visibleCols: a 176-pixel screen
        // gives 176/20*6 = 48 pixels.
        g.drawRect(viewX*6,viewY*6,screenWidth/tileSize*6,screenHeight/tileSize*6);
    }

    /**
     * Carries out the chosen entry of the menu named by menuId (1 main, 2 unit, 21 repair, 22
     * building, 3 build list, 4 train list). It reads the index fields before keyPressed resets
     * them, and menus 3 and 4 rely on pendingBuild from the last paint of the list.
     */
    public void runMenuAction(int menuId)
    {
        // handle main menu actions
        if (menuId==1)
        {
            switch (mainMenuIndex)
            {
                case 0:
                {
                    endTurn();
                    break;
                }
                case 1:
                {
                    // A finished building opens the demolish dialog. An empty build-area tile, or
                    // a typeIndex 0 unit on terrain 0 to 8, opens the build list.
                    int vUnit=findUnitAt(cursorX+viewX,cursorY+viewY);
                    if (tiles[cursorX+viewX][cursorY+viewY].phase>21&&
                        !tiles[cursorX+viewX][cursorY+viewY].underConstruction)
                        showDemolishDialog=true;
                    else if ((tiles[cursorX+viewX][cursorY+viewY].inBuildArea&&vUnit==-1)||
                            (vUnit!=-1&&((Unit)units.elementAt(vUnit)).typeIndex==0&&
                            (tiles[cursorX+viewX][cursorY+viewY].phase>=0&&
                            tiles[cursorX+viewX][cursorY+viewY].phase<9)))
                        showBuildMenu=true;
                    break;
                }
                case 2: showMiniMap=!showMiniMap;break;
                case 3: showHealthBars=!showHealthBars;break;
                case 4: game.showArchiveList(2); break;
                case 5: game.showArchiveList(0);break;
            }
        }
        // handle buildable-tile menu actions
        if (menuId==21)
        {
            // Only the first entry does anything; the other entry just closes the menu.
            switch (subMenuIndex)
            {
                case 0:
                {
                    showBuildMenu=true;
                    break;
                }
            }
        }
        // handle factory menu actions
        if (menuId==22)
        {
            switch (subMenuIndex)
            {
                case 0:
                {
                    showTrainMenu=true;
                    break;
                }
                case 1:
                {
                    repairBuilding();
                    break;
                }
                case 2:
                {
                    openDemolishDialog();
                    break;
                }
            }
        }
        // handle building menu actions
        if (menuId==2)
        {
            switch (subMenuIndex)
            {
                case 0:
                {
                    repairBuilding();
                    break;
                }
                case 1:
                {
                    openDemolishDialog();
                    break;
                }
            }
        }
        // handle building placement
        if (menuId==3)
        {
            // Placement rules by type: type 0 goes on terrain 0 to 8, either in the build area or
            // under a typeIndex 0 unit. Type 1 needs empty phase 21 in the build area. Any other
            // type needs empty build-area terrain 0 to 8. pendingBuild is cleared afterwards
            // whatever happened.
            if (canBuild)
            {
                int vUnit=findUnitAt(cursorX+viewX,cursorY+viewY);
                if (pendingBuild!=-1)
                {
                    if (pendingBuild==0)
                    {
                        if (((tiles[cursorX+viewX][cursorY+viewY].inBuildArea&&vUnit==-1)||
                            (vUnit!=-1&&((Unit)units.elementAt(vUnit)).typeIndex==0))
                            &&(tiles[cursorX+viewX][cursorY+viewY].phase>=0&&
                                tiles[cursorX+viewX][cursorY+viewY].phase<9))
                            buildAt(cursorX+viewX,cursorY+viewY,pendingBuild);
                        else
                            game.showMessage("你不能在这里建造!");
                    }
                    else if (pendingBuild==1)
                    {
                        if (tiles[cursorX+viewX][cursorY+viewY].inBuildArea&&
                            tiles[cursorX+viewX][cursorY+viewY].phase==21&&
                            vUnit==-1)
                            buildAt(cursorX+viewX,cursorY+viewY,pendingBuild);
                        else
                            game.showMessage("你不能在这里建造!");
                    }
                    else
                    {
                        if (tiles[cursorX+viewX][cursorY+viewY].inBuildArea&&
                            (tiles[cursorX+viewX][cursorY+viewY].phase>=0&&
                            tiles[cursorX+viewX][cursorY+viewY].phase<9)&&
                            vUnit==-1)
                            buildAt(cursorX+viewX,cursorY+viewY,pendingBuild);
                        else
                            game.showMessage("你不能在这里建造!");
                    }
                }
                pendingBuild=-1;
            }
            else game.showMessage("你不能在这里建造!");
        }
        // handle training
        if (menuId==4)
        {
            if (canBuild)
            {
                // The price matches the $ figure drawSelectList shows for units.
                if (gold>=game.unitTypes[pendingBuild].cost)
                {
                    if (pendingBuild>=0&&pendingBuild<game.unitTypes.length)
                    {
                        // There is one training slot: an order replaces trainingType and restarts
                        // progress at 0. The unit will appear on this cursor tile, the building
                        // that opened the menu.
                        trainingType=pendingBuild;
                        trainingTotal=game.unitTypes[trainingType].trainTime;
                        trainingProgress=0;
                        trainingX=cursorX+viewX;trainingY=cursorY+viewY;
                        // The cost is paid when ordering; updateGame later only places the unit.
                        gold-=game.unitTypes[pendingBuild].cost;
                    }
                }
                else game.showMessage("金钱不足!");
            }
            else game.showMessage("你不能训练军队!");
        }
    }

    /**
     * Checks gold first, then food; type 3 needs no food and raises capacity instead. Example:
     * foodUsed 80, capacity 100, food 30 is refused. A typeIndex 0 unit on the site is
     * removed.
     */
    public void buildAt(int bx,int by,int buildingType)
    {
        if (game.buildingTypes[buildingType].cost>gold) {game.showMessage("金钱不足!");return;}
        if (buildingType!=3)
        {
            if (game.buildingTypes[buildingType].food>(foodCapacity-foodUsed)) {game.showMessage("缺乏食物!");return;}
        }
        gold-=game.buildingTypes[buildingType].cost;
        if (buildingType!=3) foodUsed+=game.buildingTypes[buildingType].food;
        else foodCapacity+=game.buildingTypes[buildingType].food;
        // updateGame advances each queued site until its progress reaches 3.
        constructionQueue.addElement(new ConstructionSite(buildingType,0,bx,by,game.buildingTypes[buildingType].buildTime));
        // clearSelection follows the removal because it shifts the positions of later units.
        if (findUnitAt(bx,by)!=-1&&((Unit)units.elementAt(findUnitAt(bx,by))).typeIndex==0)
        {
            units.removeElementAt(findUnitAt(bx,by));
            clearSelection();
        }
        // The site blocks demolishing and markBuildArea while it is under construction, until
        // updateGame completes it.
        tiles[bx][by].underConstruction=true;
        buildMenuIndex=0;
        showBuildMenu=false;
    }

    public void openDemolishDialog()
    {
        if (tiles[cursorX+viewX][cursorY+viewY].phase>21&&
            !tiles[cursorX+viewX][cursorY+viewY].underConstruction)
            showDemolishDialog=true;
        else
            game.showMessage("你不能拆除此建筑物!");
    }

    /**
     * Turns the building on the cursor tile back to terrain: type 1 becomes phase 21 and every
     * other type phase 0. Half the cost comes back with integer division, so a cost of 75 refunds
     * 37, and the building's food use or capacity is reversed. Type 0 is refused, and the dialog
     * closes in every case.
     */
    public void demolishBuilding()
    {
        int buildingType=tiles[cursorX+viewX][cursorY+viewY].getBuildingType();
        if (buildingType==0) game.showMessage("你不能拆除基地!");
        else
        {
            if (buildingType==1)
                tiles[cursorX+viewX][cursorY+viewY].phase=21;
            else
                tiles[cursorX+viewX][cursorY+viewY].phase=0;
            gold+=game.buildingTypes[buildingType].cost/2;
            if (buildingType!=3) foodUsed-=game.buildingTypes[buildingType].food;
            else foodCapacity-=game.buildingTypes[buildingType].food;
            // count 0 clears the building health; updateGame gives new buildings 20.
            tiles[cursorX+viewX][cursorY+viewY].count=0;
        }
        showDemolishDialog=false;
    }

    /**
     * Adds 5 health to the cursor building for a quarter of its cost, capped at 20; a full
     * building is refused. Example: count 17 and cost 200 pay 50 gold and end at 20, the same
     * price as a full 5-point repair.
     */
    public void repairBuilding()
    {
        if (tiles[cursorX+viewX][cursorY+viewY].count==20)
        {
            game.showMessage("你不能修理!");
            return;
        }
        if (gold>=(game.buildingTypes[(tiles[cursorX+viewX][cursorY+viewY].getBuildingType())].cost)/4)
        {
            tiles[cursorX+viewX][cursorY+viewY].count+=5;
            if (tiles[cursorX+viewX][cursorY+viewY].count>20)
                tiles[cursorX+viewX][cursorY+viewY].count=20;
            gold-=(game.buildingTypes[(tiles[cursorX+viewX][cursorY+viewY].getBuildingType())].cost)/4;
            if (gold<0) gold=0;
        }
        else
        {
            game.showMessage("金钱缺乏!");
        }
    }

    /**
     * Advances one step per call. Training progress rises until it reaches trainingTotal. Each
     * queued site counts up to progress 3 and is finished on the next call, so a site at progress
     * 0 finishes on the fourth call: 0 to 1, 1 to 2, 2 to 3, then completion.
     */
    public void updateGame()
    {
        // advance unit training
        if (trainingType!=-1)
        {
            if (trainingTotal>trainingProgress) trainingProgress++;
            else
            {
                // The finished unit waits while its tile is occupied; trainingType stays set, so
                // each later call retries.
                if (findUnitAt(trainingX,trainingY)==-1)
                {
                    units.addElement(new Unit(game,0,0,100,0,trainingType,trainingX,trainingY,3,1));
                    trainingType=-1;
                }
                // Set on every call after training completes, including the calls where placement
                // had to wait.
                canBuild=false;
            }
        }
        // advance building construction queue
        for (int ci=0;ci<constructionQueue.size();ci++)
        {
            if (((ConstructionSite)constructionQueue.elementAt(ci)).progress!=3) ((ConstructionSite)constructionQueue.elementAt(ci)).progress++;
            else
            {
                int bx=((ConstructionSite)constructionQueue.elementAt(ci)).tileX;
                int by=((ConstructionSite)constructionQueue.elementAt(ci)).tileY;
                // Writes phase as building type plus 22, the encoding that every phase above 21
                // check relies on.
                tiles[bx][by].phase=((ConstructionSite)constructionQueue.elementAt(ci)).buildingType+22;
                int ci2=((ConstructionSite)constructionQueue.elementAt(ci)).buildingType;
                game.buildingTypes[ci2].builtCount++;
                // A finished type 0 building extends the build area by its buildAreaRange.
                if (ci2==0) markBuildArea(bx,by,game.buildingTypes[ci2].buildAreaRange);
                ((ConstructionSite)constructionQueue.elementAt(ci)).progress=((ConstructionSite)constructionQueue.elementAt(ci)).buildTime;
                // The next entry moves into this index, so the index steps back for it.
                constructionQueue.removeElementAt(ci);ci--;
                // Every building finished here starts at full health 20 and belongs to side 0.
                tiles[bx][by].underConstruction=false;
                tiles[bx][by].count=20;
                tiles[bx][by].turn=0;
                // Rechecks the tech level with the new builtCount, then ends the turn if every
                // side 0 unit is already finished.
                upgradeTech();
                canBuild=false;
                checkTurnEnd();
            }
        }
    }

    /**
     * Blinks the sword over a 32 by 32 pixel area at (tx,ty) by stepping effectCycle from 0 to 5
     * with a 200 ms pause each, blocking the calling thread for about 1.2 s; drawSword shows the
     * sword on cycles 0, 2 and 4. Callers pass the target tile's pixel corner minus 2, so the area
     * covers the tile with a margin.
     */
    public void flashEffect(int tx,int ty)
    {
        effectCycle=0;
        effectFromX=tx;
        effectFromY=ty;
        int maxStep=6;
        for (int i=0;i<maxStep;i++)
        {
            effectCycle=i;
            this.repaint(effectFromX,effectFromY,32,32);
            this.serviceRepaints();
            pause(200);
        }
        effectCycle=-1;
        effectFromX=-1;
        effectFromY=-1;
    }

    /**
     * Walks the unit to (dx,dy) one tile at a time through tiles marked inMoveRange, always taking
     * the marked neighbour closest to the target. The caller must have run markMoveRange first.
     * Health bars and paths are hidden during the walk and restored afterwards.
     */
    public void moveUnit(int dx,int dy,int unitIndex)
    {
        boolean savedHealthBars=showHealthBars;
        boolean savedPaths=showPaths;
        showHealthBars=false;
        showPaths=false;
        Vector steps=new Vector();
        int px=((Unit)units.elementAt(unitIndex)).tileX();
        int py=((Unit)units.elementAt(unitIndex)).tileY();
        int costs[]=new int[4];
        int moveCount=0;
        // greedy path: step each time to the marked neighbour closest to the target
        while (dx!=px||dy!=py)
        {
            // 100 marks a side as blocked, and a marked neighbour's squared distance replaces it.
            // From (2,2) to (4,3), with all four neighbours marked, the costs are up 8, right 2,
            // down 4 and left 10, so the unit steps right.
            for (int i=0;i<4;i++) costs[i]=100;
            if (py>0&&tiles[px][py-1].inMoveRange) costs[0]=distanceSquared(dx,dy,px,py-1);
            if (px<mapSize-1&&tiles[px+1][py].inMoveRange) costs[1]=distanceSquared(dx,dy,px+1,py);
            if (py<mapSize-1&&tiles[px][py+1].inMoveRange) costs[2]=distanceSquared(dx,dy,px,py+1);
            if (px>0&&tiles[px-1][py].inMoveRange) costs[3]=distanceSquared(dx,dy,px-1,py);
            int dist=100;
            int best=-1;
            for (int i=0;i<4;i++)
            {
                // The strict comparison keeps the first of equal costs, so ties go up, then right,
                // down, left. A squared distance of 100 or more counts the same as a blocked side.
                if (dist>costs[i]) {dist=costs[i];best=i;}
            }
            if (dist<100)
            {
                steps.addElement(new Integer(best));
                switch(best)
                {
                    case 0: py--;break;
                    case 1: px++;break;
                    case 2: py++;break;
                    case 3: px--;break;
                }
            }
            // Counts loop passes, not steps, so a walk with no marked neighbour repeats until the
            // count passes 100.
            moveCount++;
            if (moveCount>100) break;
        }
        // The animation runs only when the loop ended below 100 passes. The pixel position is set
        // to (dx,dy) afterwards either way, so the unit still ends on the target.
        if (moveCount<100)
        for (int i=0;i<steps.size();i++)
            stepUnit(((Integer)steps.elementAt(i)).intValue(),unitIndex);
        ((Unit)units.elementAt(unitIndex)).pixelX=dx*tileSize;
        ((Unit)units.elementAt(unitIndex)).pixelY=dy*tileSize;
        showHealthBars=savedHealthBars;
        showPaths=savedPaths;
    }

    /**
     * Ends the turn once every side 0 unit is in state 2 and canBuild is false; with no side 0
     * units left, the first condition holds.
     */
    public void checkTurnEnd()
    {
        int allDone=1;
        for (int i=0;i<units.size();i++)
        if (((Unit)units.elementAt(i)).state!=2&&
            ((Unit)units.elementAt(i)).team==0) allDone=0;
        if (allDone==1&&!canBuild) endTurn();
    }

    /**
     * Runs the enemy turn, restores the player's view and refogs. If the enemy turn throws, all
     * units are reset to state 0, the banner is hidden, the view restored and the fog refreshed,
     * and the remaining steps still run.
     */
    public void endTurn()
    {
        mainMenuIndex=0;
        showMainMenu=false;
        this.repaint();serviceRepaints();
        // runAiTurn and spawnEnemy move the view with centerView, so the player's view is saved
        // here and put back afterwards.
        int savedViewX=viewX,savedViewY=viewY;
        try {
            showEnemyBanner=true;
            runAiTurn(1);
            showEnemyBanner=false;
            viewX=savedViewX;viewY=savedViewY;
            refreshFog();
            this.repaint();serviceRepaints();
        }catch (Exception e)
        {
            for (int i=0;i<units.size();i++) ((Unit)units.elementAt(i)).state=0;
            showEnemyBanner=false;
            viewX=savedViewX;viewY=savedViewY;
            refreshFog();
            this.repaint();serviceRepaints();
        }
        // Checked before turnNumber rises, so with maxTurns 10 the game ends at the check made
        // while turnNumber is 10.
        checkGameOver();
        turnNumber++;
        // Every unit of every side is reset to state 0 here.
        for (int i=0;i<units.size();i++)
        {
            ((Unit)units.elementAt(i)).state=0;
            // units standing on tile type 26 are healed for gold
            if (tiles[((Unit)units.elementAt(i)).tileX()][((Unit)units.elementAt(i)).tileY()].phase==26&&gold>200
                &&((Unit)units.elementAt(i)).health<((Unit)units.elementAt(i)).maxHealth)
            {
                // Gold must exceed 200 before the charge. With 250 gold and 90 of 100 health, the
                // unit pays 200 and reaches 100 after the cap. Units are handled in order, so gold
                // can run out partway through.
                gold=gold-200;if (gold<0) gold=0;
                ((Unit)units.elementAt(i)).health+=20;
                if (((Unit)units.elementAt(i)).health>((Unit)units.elementAt(i)).maxHealth) ((Unit)units.elementAt(i)).health=((Unit)units.elementAt(i)).maxHealth;
            }
        }
        // Income is 50 per finished type 1 building counted in builtCount, so three of them give
        // 150.
        gold+=game.buildingTypes[1].builtCount*50;
        canBuild=true;
        showTurnBanner=true;
    }

    /**
     * Cuts each strip into 20 by 20 images by drawing the whole sheet at a negative offset into a
     * blank image. Frame i comes from x = -20*i, building cell (i,j) from column i and row j, and
     * unit frames from y = -40, the facing 2 row in drawUnitSprite's layout.
     */
    public void loadImages()
    {
        tileImages=new Image[22];
        buildingImages=new Image[6][2];
        weaponSprites=new Image[7][2];
        Graphics og;
        Image srcImage=null;
        int i,j;
        srcImage=game.loadImage("/dx.png");
        for (i=0;i<22;i++)
        {
            tileImages[i]=Image.createImage(20,20);
            og=tileImages[i].getGraphics();
            og.drawImage(srcImage,i*(-20),0,Graphics.TOP|Graphics.LEFT);
        }
        srcImage=game.loadImage("/building.png");
        for (i=0;i<6;i++)
        for (j=0;j<2;j++)
        {
            buildingImages[i][j]=Image.createImage(20,20);
            og=buildingImages[i][j].getGraphics();
            og.drawImage(srcImage,i*(-20),j*(-20),Graphics.TOP|Graphics.LEFT);
        }
        srcImage=game.loadImage("/weapon1.png");
        for (i=0;i<7;i++)
        {
            weaponSprites[i][0]=Image.createImage(20,20);
            og=weaponSprites[i][0].getGraphics();
            og.drawImage(srcImage,i*(-20),-40,Graphics.TOP|Graphics.LEFT);
        }
        srcImage=game.loadImage("/weapon2.png");
        for (i=0;i<7;i++)
        {
            weaponSprites[i][1]=Image.createImage(20,20);
            og=weaponSprites[i][1].getGraphics();
            og.drawImage(srcImage,i*(-20),-40,Graphics.TOP|Graphics.LEFT);
        }
        weaponImage1=game.loadImage("/weapon1.png");
        weaponImage2=game.loadImage("/weapon2.png");
        moneyIcon=game.loadImage("/money.png");
        elecIcon=game.loadImage("/elec.png");
        item1Icon=game.loadImage("/item1.png");
        item2Icon=game.loadImage("/item2.png");
        fogImage=game.loadImage("/wu.png");
    }

    public void drawSword(int tx,int ty,Graphics og,int cycle)
    {
        // blink: draw only on even cycles
        if (cycle/2*2==cycle) og.drawImage(swordImage,tx,ty,Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Moves the unit one tile in direction dir (0 up, 1 right, 2 down, 3 left, the same codes as
     * moveUnit and setFacing). It takes four 5-pixel steps with 80 ms pauses, about 320 ms per
     * tile, repainting after each. Turning first costs one extra repaint and a 20 ms pause.
     */
    public void stepUnit(int dir,int unitIndex)
    {
        int ux=((Unit)units.elementAt(unitIndex)).tileX();
        int uy=((Unit)units.elementAt(unitIndex)).tileY();
        // a step off the map edge is ignored
        switch(dir)
        {
            case 0: if (uy<=0) return; break;
            case 1: if (ux>=mapSize) return; break;
            case 2: if (uy>=mapSize) return; break;
            case 3: if (ux<=0) return; break;
        }
        if (((Unit)units.elementAt(unitIndex)).facing!=dir)
        {
            ((Unit)units.elementAt(unitIndex)).facing=dir;
            this.repaint();this.serviceRepaints();
            pause(20);
        }
        for (int i=0;i<4;i++)
        {
            pause(80);
            switch(dir)
            {
                case 0: ((Unit)units.elementAt(unitIndex)).pixelY-=5;break;
                case 1: ((Unit)units.elementAt(unitIndex)).pixelX+=5;break;
                case 2: ((Unit)units.elementAt(unitIndex)).pixelY+=5;break;
                case 3: ((Unit)units.elementAt(unitIndex)).pixelX-=5;break;
            }
            this.repaint();this.serviceRepaints();
        }
    }

    /**
     * Draws a filled box items.length*itemH+5 pixels high, then the labels, then a highlight over
     * the selected row with its label redrawn in black. top comes before left in the parameters.
     * selected must lie within items, or items[selected] throws.
     */
    public void drawMenu(Graphics og,String[] items,int top,int left,int width,int itemH,int selected)
    {
        og.setColor(81,67,47);
        og.fillRect(left,top,width,items.length*itemH+5);
        og.setColor(255,255,255);
        og.drawRect(left,top,width,items.length*itemH+5);
        og.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        for (int i=0;i<items.length;i++)
        {
            og.drawString(items[i],left+5,i*itemH+top+4,0);
        }
        og.setColor(104,252,252);
        og.fillRect(left+3,selected*itemH+top+4,width-5,itemH-2);
        og.setColor(0,0,0);
        og.drawString(items[selected],left+5,selected*itemH+top+4,0);
    }

    /**
     * Draws the icon column for buildings (menuType 0) or units (1), highlights the selected row
     * and shows its name and price in the box at 110,160. itemTypes maps rows to type indices with
     * the same techLevel filter the callers use, so totalItems must equal that filtered count.
     * Example: with techLevel 1 and type levels 0, 1, 2, the rows are types 0 and 1, and
     * selectedItem 1 sets pendingBuild to 1.
     */
    public void drawSelectList(Graphics og,int totalItems,int selectedItem,int menuType)
    {
        pendingBuild=-1;
        int boxWidth=0;
        int itemHeight=0;
        if (menuType==0)
        {
            boxWidth=24;itemHeight=24;
        }
        if (menuType==1)
        {
            boxWidth=24;itemHeight=24;
        }
        og.setColor(198,198,198);
        // The grey box offset by 4 pixels forms a drop shadow under the white list.
        og.fillRect(8,4,boxWidth,totalItems*itemHeight);
        og.setColor(255,255,255);
        og.fillRect(4,0,boxWidth,totalItems*itemHeight);
        og.setColor(0,0,0);
        og.drawRect(4,0,boxWidth,totalItems*itemHeight);
        int row=0;
        int itemTypes[]=new int[totalItems];
        int count=0;
        if (menuType==0)
        {
            for (int i=0;i<game.buildingTypes.length;i++)
            {
                if (game.buildingTypes[i].techLevel<=techLevel)
                {
                    og.drawImage(buildingImages[i][0],6,2+row*itemHeight,Graphics.TOP|Graphics.LEFT);
                    og.setColor(0,0,0);
                    og.drawRect(6,2+(row++)*itemHeight,20,20);
                    itemTypes[count]=i;count++;
                }
            }
        }
        if (menuType==1)
        {
            for (int i=0;i<game.unitTypes.length;i++)
            {
                if (game.unitTypes[i].techLevel<=techLevel)
                {
                    og.drawImage(weaponSprites[i][0],6,2+row*itemHeight,Graphics.TOP|Graphics.LEFT);
                    og.setColor(0,0,0);
                    og.drawRect(6,2+(row++)*itemHeight,20,20);
                    itemTypes[count]=i;count++;
                }
            }
        }
        og.setColor(0xff0000);
        og.drawRect(4,selectedItem*itemHeight,boxWidth,itemHeight);
        og.drawRect(3,selectedItem*itemHeight+1,boxWidth+2,itemHeight);
        // Only this line gives pendingBuild a type, so building and training act on what the last
        // paint showed.
        pendingBuild=itemTypes[selectedItem];
        og.setColor(0xffffff);
        og.fillRect(110,160,60,35);
        og.setColor(0,0,0);
        og.drawRect(110,160,60,35);
        if (menuType==0)
        {
            og.drawString(game.buildingTypes[pendingBuild].name,114,162,0);
            og.drawString(new StringBuffer().append("$").append(game.buildingTypes[pendingBuild].cost).toString(),114,180,0);
        }
        if (menuType==1)
        {
            og.drawString(game.unitTypes[pendingBuild].name,114,162,0);
            og.drawString(new StringBuffer().append("$").append(game.unitTypes[pendingBuild].cost).toString(),114,180,0);
        }
    }

    public void drawDemolishDialog(Graphics g)
    {
        g.setColor(255,255,255);
        g.drawString("你是否要拆除此建筑物?",15,150,0);
    }

    public void drawBattleDialog(Graphics g)
    {
        g.drawImage(weaponSprites[attackerIndex][((Unit)units.elementAt(attackerIndex)).team],20,80,0);
        g.drawImage(weaponSprites[defenderIndex][((Unit)units.elementAt(defenderIndex)).team],100,80,0);
        int lineHeight=15;
        g.setColor(0,0,0);
        g.drawString("对战 ",60,90,0);
        for (int i=0;i<5;i++)
        {
            g.drawString(battleLog[i],20,120+i*lineHeight,0);
        }
    }

    /**
     * Shows the unit under the cursor: a header in its side's color, sprite, name, move, attack,
     * defense, sight, a 100-pixel health bar, supply and level. Side 0 gets a blue header and
     * item2Icon, any other side a red header and item1Icon. Health 60 of 80 draws a 75-pixel bar.
     */
    public void drawUnitInfo(Graphics g)
    {
        int lineHeight=15;
        int colWidth=60;
        int x=2;
        int a=30;
        int unitIndex=findUnitAt(cursorX+viewX,cursorY+viewY);
        if (unitIndex!=-1)
        {
            if (((Unit)units.elementAt(unitIndex)).team==0) g.setColor(0,0,255);
            else g.setColor(255,0,0);
            g.fillRect(x,a-15,60,25);
            g.drawImage(weaponSprites[((Unit)units.elementAt(unitIndex)).typeIndex][((Unit)units.elementAt(unitIndex)).team],4,20,0);
            if (((Unit)units.elementAt(unitIndex)).team==0) g.drawImage(item2Icon,100,20,0);
            else g.drawImage(item1Icon,100,20,0);
            g.setColor(0xffffff);
            g.drawString(((Unit)units.elementAt(unitIndex)).getName(),30,20,0);
            g.drawString("移动:"+((Unit)units.elementAt(unitIndex)).getMoveRange(),x,a+1*lineHeight,0);
            g.drawString("战斗:"+((Unit)units.elementAt(unitIndex)).getAttack(),x+colWidth,a+1*lineHeight,0);
            g.drawString("防御:"+((Unit)units.elementAt(unitIndex)).getDefense(),x,a+2*lineHeight,0);
            g.drawString("视野:"+((Unit)units.elementAt(unitIndex)).getSight(),x+colWidth,a+2*lineHeight,0);
            g.drawString("兵力:",x,a+3*lineHeight,0);
            g.setColor(0xffffff);
            g.fillRect(x+18,a+3*lineHeight,102,11);
            g.setColor(0xff0000);
            g.fillRect(x+18,a+2+3*lineHeight,100*((Unit)units.elementAt(unitIndex)).health/((Unit)units.elementAt(unitIndex)).maxHealth,8);
            g.setColor(0xffff00);
            g.drawString("补给:"+((Unit)units.elementAt(unitIndex)).supply,x,a+4*lineHeight,0);
            g.drawString("经验:"+((Unit)units.elementAt(unitIndex)).level,x+colWidth,a+4*lineHeight,0);
        }
    }

    /**
     * Draws the turn number in a 60 by 25 box at 20,40; it stays up until showTurnBanner is
     * cleared.
     */
    public void drawTurnBanner(Graphics g)
    {
        int a,b,c=20;
        a=40;
        b=60;
        g.setColor(81,67,47);
        g.fillRect(c,a,b,25);
        g.setColor(255,255,255);
        g.drawRect(c,a,b,25);
        g.drawString("回合"+turnNumber,c+4,a+4,0);
    }

    public void drawEnemyBanner(Graphics g)
    {
        int a,b,c=20;
        a=40;
        b=70;
        g.setColor(81,67,47);
        g.fillRect(c,a,b,25);
        g.setColor(255,255,255);
        g.drawRect(c,a,b,25);
        g.drawString("敌军策略中...",c+4,a+4,0);
    }

    /**
     * Covers visibleRows+1 rows with fog so the status bar strip is hidden too, then shows the
     * text for a result of -1 or -2.
     */
    public void drawGameOver(Graphics g)
    {
        for (int x=0;x<visibleCols;x++)
        for (int y=0;y<visibleRows+1;y++)
        g.drawImage(fogImage,x*tileSize,y*tileSize,Graphics.TOP|Graphics.LEFT);
        int a,b,c=20;
        a=40;
        b=60;
        g.setColor(81,67,47);
        g.fillRect(c,a,b,25);
        g.setColor(255,255,255);
        g.drawRect(c,a,b,25);
        if (gameResult==-1) g.drawString("胜利!",c+4,a+4,0);
        if (gameResult==-2) g.drawString("失败!",c+4,a+4,0);
    }

    /**
     * Draws the 128-pixel frame that all dialogs share; the demolish dialog uses a shorter
     * 80-pixel frame at y 120, leaving the map above it visible. The left button is left out while
     * the attack-info or battle dialog is open, since FIRE only closes those.
     */
    public void drawConfirmDialog(Graphics g)
    {
        int x1=0,y1=0;
        int w1=128,h1=128;
        if (showDemolishDialog) {y1=120;h1=80;}
        g.setColor(81,67,47);
        g.fillRect(x1,y1,w1,h1);
        g.setColor(0,0,255);
        g.fillRect(x1,y1,w1,15);
        g.setColor(0,0,0);
        g.drawRect(x1,y1,w1,h1);
        g.setColor(255,255,255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        g.drawString("风之大陆",x1+2,y1+1,0);
        g.setColor(0,0,255);
        if (!showAttackDialog&&!showBattleDialog) g.fillRect(x1+1,y1+h1-16,34,15);
        g.fillRect(x1+100,y1+h1-16,34,15);
        g.setColor(255,255,255);
        if (!showAttackDialog&&!showBattleDialog) g.drawString("确定",x1+2,y1+h1-15,0);
        g.drawString("取消",x1+102,y1+h1-15,0);
        g.setColor(255,255,255);
        g.drawRect(x1,y1,w1,h1);
    }

    /**
     * The outline grows with trainingTotal at 8 pixels per step and the fill with
     * trainingProgress, so a total of 5 gives a 40-pixel bar. Once progress reaches the total, the
     * box shows a completion text until the unit is placed.
     */
    public void drawProductionBar(Graphics g)
    {
        int x=100;
        int y=4;
        int w=70;
        int h=16;
        g.setColor(81,67,47);
        g.fillRect(x,y,w,h);
        g.setColor(255,255,255);
        g.drawRect(x,y,w,h);
        if (trainingProgress<trainingTotal)
        {
            g.drawString(game.unitTypes[trainingType].name,x+2,y+2,0);
            g.setColor(255,255,255);
            g.drawRect(x+50,y+4,trainingTotal*8,10);
            g.setColor(255,0,0);
            g.fillRect(x+50+2,y+5,trainingProgress*8,8);
        }
        else
        g.drawString("生产完成!",x+2,y+2,0);
    }

    public void drawUnitSprite(Graphics g,int team,int typeIndex,int facing,int x,int y)
    {
        // the sprite sheet has one column per unit type and one row per facing
        g.setClip(x,y,tileSize,tileSize);
        // Only sides 0 and 1 have a sheet. The clip is reset to the full canvas afterwards for the
        // layers that follow.
        if (team==0) g.drawImage(weaponImage1,x-tileSize*typeIndex,y-tileSize*facing,Graphics.TOP|Graphics.LEFT);
        if (team==1) g.drawImage(weaponImage2,x-tileSize*typeIndex,y-tileSize*facing,Graphics.TOP|Graphics.LEFT);
        g.setClip(0,0,getWidth(),getHeight());
    }

    /**
     * Draws a 14-pixel bar at the bottom with goldShown and a 50-pixel food gauge; 30 of 100 food
     * fills 15 pixels.
     */
    public void drawStatusBar(Graphics g)
    {
        int x=0;
        int y=screenHeight-14;
        int w=screenWidth;
        int h=14;
        g.setColor(81,67,47);
        g.fillRect(x,y,w,h);
        g.setColor(0,0,0);
        g.drawRect(x,y,w,h);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        g.drawImage(moneyIcon,x+2,y,0);
        g.setColor(255,255,255);
        g.drawString(goldShown+"",x+15,y+3,0);
        g.drawImage(elecIcon,x+55,y,0);
        g.setColor(255,255,255);
        g.fillRect(x+70,y+2,50,8);
        g.setColor(255,0,0);
        g.fillRect(x+70,y+2,foodUsed*50/foodCapacity,8);
    }

    /**
     * Returns the first unit standing on (x,y), or -1; callers treat -1 as an empty tile.
     */
    public int findUnitAt(int x,int y)
    {
        for (int i=0;i<units.size();i++)
        if (((Unit)units.elementAt(i)).tileX()==x&&((Unit)units.elementAt(i)).tileY()==y) return i;
        return -1;
    }

    /**
     * Marks every tile the unit can reach within getMoveRange() steps, then unmarks the tiles it
     * cannot stand on. For each distance d, k runs from 1 to d with (i,j) = (k,d-k), giving four
     * mirrored tiles. When j is 0, the vertical pair replaces the duplicate horizontal pair: d=1
     * gives the four neighbours, and d=2 the four diagonals plus four tiles two away. Earlier
     * marks are kept, so callers clear them first.
     */
    public void markMoveRange(Unit unit)
    {
        int moveRange=unit.getMoveRange();
        // The unit's own tile seeds the flood. The final pass unmarks it again, because findUnitAt
        // finds the unit there.
        if (unit.tileX()>=0&&unit.tileX()<mapSize&&unit.tileY()>=0&&unit.tileY()<mapSize)
            tiles[unit.tileX()][unit.tileY()].inMoveRange=true;
        // walk diamond rings outward; a tile is marked when a marked neighbour reaches it
        for (int d=1;d<=moveRange;d++)
        {
            for (int k=1;k<=d;k++)
            {
                int i=k;int j=d-k;
                if (canMoveTo(unit.tileX()+i,unit.tileY()+j,unit.team,unit.typeIndex))
                    tiles[unit.tileX()+i][unit.tileY()+j].inMoveRange=true;
                if (canMoveTo(unit.tileX()-i,unit.tileY()+j,unit.team,unit.typeIndex))
                    tiles[unit.tileX()-i][unit.tileY()+j].inMoveRange=true;
                if (j==0)
                {
                    if (canMoveTo(unit.tileX()-j,unit.tileY()-i,unit.team,unit.typeIndex))
                        tiles[unit.tileX()-j][unit.tileY()-i].inMoveRange=true;
                    if (canMoveTo(unit.tileX()+j,unit.tileY()+i,unit.team,unit.typeIndex))
                        tiles[unit.tileX()+j][unit.tileY()+i].inMoveRange=true;
                }
                else
                {
                    if (canMoveTo(unit.tileX()-i,unit.tileY()-j,unit.team,unit.typeIndex))
                        tiles[unit.tileX()-i][unit.tileY()-j].inMoveRange=true;
                    if (canMoveTo(unit.tileX()+i,unit.tileY()-j,unit.team,unit.typeIndex))
                        tiles[unit.tileX()+i][unit.tileY()-j].inMoveRange=true;
                }
            }
        }
        // keep only tiles the unit can actually stand on
        for (int x=0;x<mapSize;x++)
        {
            for (int y=0;y<mapSize;y++)
            {
                if (tiles[x][y].inMoveRange)
                {
                    tiles[x][y].inMoveRange=false;
                    // tileCost is 0 only for empty passable tiles, so this pass drops every tile
                    // that holds a unit.
                    if (tileCost(x,y,unit.team,unit.typeIndex)==0) tiles[x][y].inMoveRange=true;
                }
            }
        }
    }

    /**
     * A tile joins the range only when one of its four neighbours is already marked and tileCost
     * accepts it, so blocked or occupied tiles cut off the tiles behind them in ring order.
     */
    public boolean canMoveTo(int x,int y,int team,int typeIndex)
    {
        boolean reachable=false;
        if (!inMap(x,y)) return false;
        if (inMap(x+1,y)&&tiles[x+1][y].inMoveRange) reachable=true;
        if (inMap(x-1,y)&&tiles[x-1][y].inMoveRange) reachable=true;
        if (inMap(x,y+1)&&tiles[x][y+1].inMoveRange) reachable=true;
        if (inMap(x,y-1)&&tiles[x][y-1].inMoveRange) reachable=true;
        if (!reachable) return false;
        int cost=tileCost(x,y,team,typeIndex);
        if (cost==-1) return false;
        return true;
    }

    public boolean inMap(int x,int y)
    {
        if (x>=0&&y>=0&&x<mapSize&&y<mapSize) return true;
        return false;
    }

    /**
     * 0 when the tile is empty and passable, -1 otherwise; team and typeIndex do not change the
     * result.
     */
    public int tileCost(int tx,int ty,int team,int typeIndex)
    {
        if (findUnitAt(tx,ty)==-1&&isPassable(tiles[tx][ty].phase,typeIndex)) return 0;
        return -1;
    }

    /**
     * Terrain 0 to 14 and phase 26 are walkable; typeIndex is not used.
     */
    public boolean isPassable(int type,int typeIndex)
    {
        return (type>=0&&type<15)||type==26;
    }

    /**
     * Marks each attack offset from the unit's tile that holds a unit of any side or another
     * side's building, and returns true when at least one was marked. Marks add to existing ones,
     * so callers clear them first.
     */
    public boolean markAttackRange(Unit unit)
    {
        boolean flag=false;
        int offsetCount=unit.getAttackOffsetCount();
        int x=0;int y=0;
        for (int i=0;i<offsetCount;i++)
        {
            x=unit.tileX()+unit.getAttackOffsets()[i].dx;
            y=unit.tileY()+unit.getAttackOffsets()[i].dy;
            if (inMap(x,y))
                if (findUnitAt(x,y)!=-1||isOwnedByOther(unit.team,x,y))
                { tiles[x][y].inAttackRange=true;flag=true;}
        }
        return flag;
    }

    /**
     * Clears selectedUnit and both mark flags over the whole map, mapSize squared tiles per call.
     */
    public void clearSelection()
    {
        selectedUnit=-1;
        for (int x=0;x<mapSize;x++)
        for (int y=0;y<mapSize;y++)
        { tiles[x][y].inMoveRange=false;tiles[x][y].inAttackRange=false;}
    }

    /**
     * Lifts fog on the diamond of radius getSight() around the unit. refreshFog sets fogged, this
     * method clears it, and paint draws fog over fogged tiles.
     */
    public void revealFog(Unit unit)
    {
        int visionRange=unit.getSight();
        // number of tiles in a diamond of radius visionRange
        int cellCount=visionRange*(4+(visionRange-1)*2)+1;
        int dx=-visionRange;
        int dy=0;
        for (int i=0;i<cellCount;i++)
        {
            int fx=unit.tileX()+dx;
            int fy=unit.tileY()+dy;
            if (inMap(fx,fy)) tiles[fx][fy].fogged=false;
            // Walks column by column from dx = -r. Within a column dy climbs to r-|dx|, then dx
            // moves right and dy restarts at |dx|-r. Sight 1 visits (-1,0), (0,-1), (0,0), (0,1),
            // (1,0).
            if (absValue(dx)+absValue(dy)==visionRange&&dy>=0)
            {
                dx++;
                dy=absValue(dx)-visionRange;
            }
            else dy++;
        }
    }

    /**
     * Fogs the whole map, then lifts fog only around side 0 units, so buildings and side 1 units
     * grant no vision.
     */
    public void refreshFog()
    {
        for (int x=0;x<mapSize;x++)
        for (int y=0;y<mapSize;y++) tiles[x][y].fogged=true;
        for (int i=0;i<units.size();i++)
        if (((Unit)units.elementAt(i)).team==0) revealFog((Unit)units.elementAt(i));
    }

    /**
     * Buildable terrain is phase 0 to 8, plus phase 21, the only phase that type 1 accepts.
     */
    public boolean canBuildOn(int x,int y)
    {
        return (tiles[x][y].phase>=0&&tiles[x][y].phase<9)||
            tiles[x][y].phase==21;
    }

    /**
     * True only for building tiles whose owner differs from team; plain terrain never counts as
     * owned.
     */
    public boolean isOwnedByOther(int team,int x,int y)
    {
        return tiles[x][y].phase>21&&tiles[x][y].turn!=team;
    }

    /**
     * Each level needs one finished building of a set type: type 0 for level 1, 3 for 2, 2 for 3,
     * 4 for 4 and 5 for 5. The levels are checked in order against the updated value, so one call
     * can climb several levels when the buildings already exist.
     */
    public void upgradeTech()
    {
        if (game.buildingTypes[0].builtCount>=1&&techLevel==0) techLevel=1;
        if (game.buildingTypes[3].builtCount>=1&&techLevel==1) techLevel=2;
        if (game.buildingTypes[2].builtCount>=1&&techLevel==2) techLevel=3;
        if (game.buildingTypes[4].builtCount>=1&&techLevel==3) techLevel=4;
        if (game.buildingTypes[5].builtCount>=1&&techLevel==4) techLevel=5;
    }

    /**
     * Clears old fight highlights, turns the attacker and records both type indices for the battle
     * dialog. The defender's tile is flashed before resolveAttack, while the defender still
     * exists.
     */
    public void launchAttack(int attacker,int defender)
    {
        highlightedUnits.removeAllElements();
        showPaths=true;
        int ax=((Unit)units.elementAt(attacker)).tileX();
        int ay=((Unit)units.elementAt(attacker)).tileY();
        setFacing(((Unit)units.elementAt(defender)).tileX()-ax,((Unit)units.elementAt(defender)).tileY()-ay,attacker);
        attackerIndex=((Unit)units.elementAt(attacker)).typeIndex;
        defenderIndex=((Unit)units.elementAt(defender)).typeIndex;
        flashEffect((((Unit)units.elementAt(defender)).tileX()-viewX)*tileSize-2,(((Unit)units.elementAt(defender)).tileY()-viewY)*tileSize-2);
        resolveAttack(attacker,defender);
    }

    /**
     * Power is attack plus luck from game.randomBelow(10), minus defense and terrainDefense, plus
     * matchupBonus, floored at 0; damage is power scaled by the attacker's health. Example: attack
     * 30, luck 4, defense 20, terrain 5 and bonus 0 give power 9, and at 50 of 100 health the
     * damage is 450/100 = 4. A kill returns false after the defender is removed.
     */
    public boolean resolveAttack(int attacker,int defender)
    {
        highlightedUnits.addElement(new Integer(defender));
        int attack=((Unit)units.elementAt(attacker)).getAttack();
        int defense=((Unit)units.elementAt(defender)).getDefense();
        int luck=game.randomBelow(10);
        int terrain=terrainDefense(defender);
        int bonus=matchupBonus(((Unit)units.elementAt(attacker)).typeIndex,((Unit)units.elementAt(defender)).typeIndex);
        int hp=((Unit)units.elementAt(attacker)).health;
        int maxHp=((Unit)units.elementAt(attacker)).maxHealth;
        int power=attack+luck-defense-terrain+bonus;
        if (power<0) power=0;
        // damage scales with the attacker's remaining strength
        int damage=power*hp/maxHp;
        if (((Unit)units.elementAt(defender)).health>damage) ((Unit)units.elementAt(defender)).health-=damage;
        else ((Unit)units.elementAt(defender)).health=0;
        // Removing the defender shifts later units down one place, so highlightedUnits is cleared
        // first, the attacker's level rises and checkGameOver runs.
        if (((Unit)units.elementAt(defender)).health<=0)
        {
            highlightedUnits.removeAllElements();
            ((Unit)units.elementAt(attacker)).level++;
            units.removeElementAt(defender);
            checkGameOver();
            return false;
        }
        return true;
    }

    /**
     * Phase 9 adds 5 to the defender's defense and phases 10 and 11 take 4 away; other tiles add
     * nothing.
     */
    public int terrainDefense(int unitIndex)
    {
        int bonus=0;
        int x=((Unit)units.elementAt(unitIndex)).tileX();
        int y=((Unit)units.elementAt(unitIndex)).tileY();
        int terrain=tiles[x][y].phase;
        if (terrain==10||terrain==11) bonus=-4;
        if (terrain==9) bonus=5;
        return bonus;
    }

    /**
     * Adds 5 for attacker type 2 against type 6, and for type 6 against types 4, 5 and 6; only one
     * bonus can apply.
     */
    public int matchupBonus(int attackerType,int defenderType)
    {
        int bonus=0;
        if (attackerType==2&&defenderType==6) bonus=5;
        if (attackerType==6&&(defenderType==4||defenderType==5||defenderType==6)) bonus=5;
        return bonus;
    }

    /**
     * Takes getAttack()/5 from the building's count, so an attack of 32 removes 6. The building
     * falls only when count drops below 0, so a building at 0 survives until the next hit. When
     * countLoss is true, builtCount and the player's food totals are reversed; keyPressed passes
     * false and runAiTurn passes true.
     */
    public void attackBuilding(int bx,int by,int unitIndex,boolean countLoss)
    {
        highlightedTiles.removeAllElements();
        showPaths=true;
        highlightedTiles.addElement(new Offset(bx,by));
        setFacing(bx-((Unit)units.elementAt(unitIndex)).tileX(),by-((Unit)units.elementAt(unitIndex)).tileY(),unitIndex);
        flashEffect((bx-viewX)*tileSize-2,(by-viewY)*tileSize-2);
        tiles[bx][by].count-=((Unit)units.elementAt(unitIndex)).getAttack()/5;
        if (tiles[bx][by].count<0)
        {
            int buildingType=tiles[bx][by].getBuildingType();
            // A destroyed building reverts the same way as in demolishBuilding: type 1 to phase
            // 21, others to phase 0.
            if (buildingType==1) tiles[bx][by].phase=21;
            else tiles[bx][by].phase=0;
            tiles[bx][by].count=0;
            if (countLoss)
            {
                game.buildingTypes[buildingType].builtCount--;
                if (buildingType!=3) foodUsed-=game.buildingTypes[buildingType].food;
                else foodCapacity-=game.buildingTypes[buildingType].food;
            }
            ((Unit)units.elementAt(unitIndex)).level++;
            checkGameOver();
        }
    }

    public boolean resupplyUnit(int supplier,int target)
    {
        highlightedUnits.removeAllElements();
        showPaths=true;
        int sx=((Unit)units.elementAt(supplier)).tileX();
        int sy=((Unit)units.elementAt(supplier)).tileY();
        setFacing(((Unit)units.elementAt(target)).tileX()-sx,((Unit)units.elementAt(target)).tileY()-sy,supplier);
        boolean supplied;
        if (((Unit)units.elementAt(target)).health!=((Unit)units.elementAt(target)).maxHealth&&((Unit)units.elementAt(supplier)).supply!=0)
            supplied=true;
        else
            supplied=false;
        String[] lines=resupplyMessages(supplier,target);
        for (int i=0;i<5;i++) battleLog[i]=lines[i];
        if (!supplied)
        {
            battleLog[2]="满员或军需不足，补给失败！";
            game.showMessage("缺乏补给!");
        }
        attackerIndex=supplier;
        defenderIndex=target;
        return supplied;
    }

    /**
     * Heals the target by supplier.supply*10, capped at maxHealth, and spends one supply; with
     * supply 0 or a target at full health nothing changes. Example: supply 3 adds 30, so 75 of 100
     * becomes 100 after the cap.
     */
    public String[] resupplyMessages(int supplier,int target)
    {
        String[] lines=new String[5];
        // The target is added to the highlights, so its health bar shows after the resupply.
        highlightedUnits.addElement(new Integer(target));
        String supplierName=((Unit)units.elementAt(supplier)).getName();
        String targetName=((Unit)units.elementAt(target)).getName();
        lines[0]=supplierName;
        lines[1]=new StringBuffer().append("补给 ").append(targetName).toString();
        int amount=((Unit)units.elementAt(supplier)).supply*10;
        if (amount>0&&((Unit)units.elementAt(target)).health<((Unit)units.elementAt(target)).maxHealth)
        {
            int newHealth=amount+((Unit)units.elementAt(target)).health;
            if (newHealth>=((Unit)units.elementAt(target)).maxHealth) newHealth=((Unit)units.elementAt(target)).maxHealth;
            lines[2]=new StringBuffer().append(targetName).append("补给为").append(newHealth).append("0人").toString();
            ((Unit)units.elementAt(target)).health=newHealth;
            ((Unit)units.elementAt(supplier)).supply--;
        }
        else
        {
            lines[2]=new StringBuffer().append(supplierName).append("军需不足，无法补给！").toString();
        }
        return lines;
    }

    /**
     * Picks the facing from the larger of |dx| and |dy|: 0 up, 1 right, 2 down, 3 left. Diagonal
     * ties go clockwise: down-right faces right, down-left down, up-left left and up-right up.
     * With dx and dy both 0 no condition holds, and the facing is kept.
     */
    public void setFacing(int dx,int dy,int unitIndex)
    {
        if (dx>0&&dy>0&&absValue(dx)>=absValue(dy)||dx>0&&dy<=0&&absValue(dx)>absValue(dy))
            ((Unit)units.elementAt(unitIndex)).facing=1;
        if (dx>0&&dy>0&&absValue(dx)<absValue(dy)||dx<=0&&dy>0&&absValue(dx)<=absValue(dy))
            ((Unit)units.elementAt(unitIndex)).facing=2;
        if (dx<0&&dy>0&&absValue(dx)>absValue(dy)||dx<0&&dy<=0&&absValue(dx)>=absValue(dy))
            ((Unit)units.elementAt(unitIndex)).facing=3;
        if (dx<0&&dy<0&&absValue(dx)<absValue(dy)||dx>=0&&dy<0&&absValue(dx)<=absValue(dy))
            ((Unit)units.elementAt(unitIndex)).facing=0;
        // Repaints just the unit's tile at its pixel position.
        this.repaint(((Unit)units.elementAt(unitIndex)).pixelX-viewX*tileSize,((Unit)units.elementAt(unitIndex)).pixelY-viewY*tileSize,tileSize,tileSize);
        this.serviceRepaints();
    }

    /**
     * Centres the screen on tile (tx,ty) in pixels, clamps to the map, then rounds down to tiles.
     * With mapSize 30 and a 176 by 208 screen, tile (3,25) gives x = -28, clamped to 0, and y =
     * 396, clamped to 392, so the view becomes (0,19).
     */
    public void centerView(int tx,int ty)
    {
        int x=tx*tileSize-screenWidth/2;
        int y=ty*tileSize-screenHeight/2;
        if (x<0) x=0;
        if (y<0) y=0;
        if (x+screenWidth>mapSize*tileSize)  x=mapSize*tileSize-screenWidth;
        if (y+screenHeight>mapSize*tileSize) y=mapSize*tileSize-screenHeight;
        viewX=x/tileSize;viewY=y/tileSize;
    }

    /**
     * Marks buildable tiles not under construction within Manhattan distance maxDist of (tx,ty).
     * It walks the same rings as markMoveRange but needs no marked neighbour, and it leaves the
     * centre tile unmarked. Radius 2 covers 12 tiles.
     */
    public void markBuildArea(int tx,int ty,int maxDist)
    {
        for (int d=1;d<=maxDist;d++)
        {
            for (int k=1;k<=d;k++)
            {
                int i=k;int j=d-k;
                if (tx+i>=0&&tx+i<mapSize&&ty+j>=0&&ty+j<mapSize&&canBuildOn(tx+i,ty+j)
                    &&!tiles[tx+i][ty+j].underConstruction) tiles[tx+i][ty+j].inBuildArea=true;
                if (tx-i>=0&&tx-i<mapSize&&ty+j>=0&&ty+j<mapSize&&canBuildOn(tx-i,ty+j)
                    &&!tiles[tx-i][ty+j].underConstruction) tiles[tx-i][ty+j].inBuildArea=true;
                if (j==0)
                {
                    if (tx-j>=0&&tx-j<mapSize&&ty-i>=0&&ty-i<mapSize&&canBuildOn(tx-j,ty-i)
                        &&!tiles[tx-j][ty-i].underConstruction) tiles[tx-j][ty-i].inBuildArea=true;
                    if (tx+j>=0&&tx+j<mapSize&&ty+i>=0&&ty+i<mapSize&&canBuildOn(tx+j,ty+i)
                        &&!tiles[tx+j][ty+i].underConstruction) tiles[tx+j][ty+i].inBuildArea=true;
                }
                else
                {
                    if (tx-i>=0&&tx-i<mapSize&&ty-j>=0&&ty-j<mapSize&&canBuildOn(tx-i,ty-j)
                        &&!tiles[tx-i][ty-j].underConstruction) tiles[tx-i][ty-j].inBuildArea=true;
                    if (tx+i>=0&&tx+i<mapSize&&ty-j>=0&&ty-j<mapSize&&canBuildOn(tx+i,ty-j)
                        &&!tiles[tx+i][ty-j].underConstruction) tiles[tx+i][ty-j].inBuildArea=true;
                }
            }
        }
    }

    public int absValue(int value)
    {
        if (value<0) return value*-1;
        return value;
    }

    /**
     * Sleeps the calling thread and ignores any exception from the sleep.
     */
    public void pause(int millis)
    {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {}
    }

    /**
     * The squared Euclidean distance, used for greedy path steps and for choosing the nearest
     * option.
     */
    public int distanceSquared(int ax,int ay,int bx,int by)
    {
        return (ax-bx)*(ax-bx)+(ay-by)*(ay-by);
    }

    /**
     * Plays every unit of the given side that is not in state 2. It first spawns new units, then
     * for each unit gathers one MoveOption per reachable tile with collectTargets, summarises the
     * options and picks an action by the unit's aiType. The action is carried out only when the
     * chosen tile is within moveRange, and the view follows each acting unit.
     */
    public void runAiTurn(int side)
    {
        spawnEnemy();
        Vector options=new Vector();
        highlightedUnits.removeAllElements();
        showPaths=true;
        for (int ui=0;ui<units.size();ui++)
        {
            if (((Unit)units.elementAt(ui)).team==side&&((Unit)units.elementAt(ui)).state!=2)
            {
                options.removeAllElements();
                collectTargets((Unit)units.elementAt(ui),options,side);
                if (options.size()!=0)
                {
                    int maxHp=((Unit)units.elementAt(ui)).maxHealth;
                    int hp=((Unit)units.elementAt(ui)).health;
                    int aiType=((Unit)units.elementAt(ui)).aiType;
                    int moveRange=((Unit)units.elementAt(ui)).getMoveRange();
                    int target=-1;
                    int action=-1;
                    boolean enemiesNear=false;
                    boolean alliesNear=false;
                    int bestAttack=0;
                    int safest=0;
                    int buildingTarget=-1;
                    int weakestAlly=-1;
                    int weakestSafeAlly=-1;
                    int bestSafeAttack=-1;
                    // The best trackers start from option 0, so bestAttack and safest point at it
                    // until a strictly better option appears.
                    int bestScore=((MoveOption)options.elementAt(0)).attackScore;
                    int fewestEnemies=((MoveOption)options.elementAt(0)).enemyCount;
                    int lowestThreat=((MoveOption)options.elementAt(0)).threat;
                    int lowestAllyHp=maxHp;
                    int lowestBuildingHp=100;
                    for (int oi=0;oi<options.size();oi++)
                    {
                        MoveOption option=(MoveOption)options.elementAt(oi);
                        if (option.enemyCount>0) enemiesNear=true;
                        if (option.allyCount>0) alliesNear=true;
                        if (option.attackScore>bestScore) {bestAttack=oi;bestScore=option.attackScore;}
                        // The lowest count wins among options that reach a player building; 100 is
                        // above any building health.
                        if (option.buildingHealth<lowestBuildingHp&&option.buildingX!=-1&&option.buildingY!=-1)
                            {buildingTarget=oi;lowestBuildingHp=option.buildingHealth;}
                        if (option.enemyCount<fewestEnemies) {safest=oi;fewestEnemies=option.enemyCount;}
                        if (option.threat<lowestThreat) lowestThreat=option.threat;
                        if (option.allyIndex>0&&((Unit)units.elementAt(option.allyIndex)).health<=lowestAllyHp
                            &&((Unit)units.elementAt(option.allyIndex)).health<((Unit)units.elementAt(option.allyIndex)).maxHealth)
                            {weakestAlly=oi;lowestAllyHp=((Unit)units.elementAt(option.allyIndex)).health;}
                        if (option.enemyCount==0&&option.attackScore>bestScore) {bestSafeAttack=oi;bestScore=option.attackScore;}
                        if (option.allyIndex>0&&option.enemyCount==0&&((Unit)units.elementAt(option.allyIndex)).health<=lowestAllyHp)
                            {weakestSafeAlly=oi;lowestAllyHp=((Unit)units.elementAt(option.allyIndex)).health;}
                    }
                    // With no positive attack score there is no attack option.
                    if (bestScore==0) bestAttack=-1;
                    // Each call finds the option closest to a reference point: the weakest foe,
                    // the weakest side 1 unit, the strongest side 1 unit, the weakest player
                    // building or the weakest side 1 building; -1 when there is none.
                    int nearWeakestFoe=findNearestOption(options,2,side);
                    int nearWeakestOwn=findNearestOption(options,1,side);
                    findNearestOption(options,3,side);
                    int nearPlayerBuilding=findNearestOption(options,4,side);
                    int nearOwnBuilding=findNearestOption(options,5,side);
                    // action: 0 move, 1 attack unit, 2 resupply ally, 3 rest, 4 attack building
                    if (aiType==1)
                    {
                        // aiType 1: with enemies in reach, it attacks the best option while above
                        // a quarter health, otherwise it moves to the option with the fewest
                        // enemies. Without enemies it attacks a building, then heads for the
                        // weakest foe or a player building, then resupplies, and otherwise rests.
                        if (enemiesNear)
                        {
                            if (hp>maxHp/4)
                            {
                                if (bestScore>0) {target=bestAttack;action=1;}
                                else {target=safest;action=0;}
                            }
                            else {target=safest;action=0;}
                        }
                        else if (buildingTarget!=-1) {target=buildingTarget;action=4;}
                        else if (hp>maxHp/4&&nearWeakestFoe!=-1) {target=nearWeakestFoe;action=0;}
                        else if (nearPlayerBuilding!=-1&&hp>maxHp/4) {target=nearPlayerBuilding;action=0;}
                        else if (alliesNear) {target=weakestAlly;action=2;}
                        else action=3;
                    }
                    // aiType 2 follows type 1 with a third of maxHp as its threshold. Without
                    // enemies it attacks a building or moves toward a side 1 building.
                    if (aiType==2)
                    {
                        if (enemiesNear)
                        {
                            if (hp>maxHp/3)
                            {
                                if (bestScore>0) {target=bestAttack;action=1;}
                                else {target=safest;action=0;}
                            }
                            else if (alliesNear) {target=weakestAlly;action=2;}
                            else {target=safest;action=0;}
                        }
                        else if (hp>maxHp/3)
                        {
                            if (buildingTarget!=-1) {target=buildingTarget;action=4;}
                            else if (nearOwnBuilding!=-1&&hp>maxHp/3) {target=nearOwnBuilding;action=0;}
                            else action=3;
                        }
                        else action=3;
                        // Runs after the choices above, so below a third of health it overrides
                        // them with a move to the option with the fewest enemies.
                        if (hp<maxHp/3) {target=safest;action=0;}
                    }
                    // aiType 3 resupplies the weakest ally while above a quarter health, and moves
                    // toward the weakest side 1 unit above half health.
                    if (aiType==3)
                    {
                        if (alliesNear)
                        {
                            if (hp>maxHp/4) {target=weakestAlly;action=2;}
                            else {target=safest;action=0;}
                        }
                        else if (hp>maxHp/2) {target=nearWeakestOwn;action=0;}
                        else action=3;
                    }
                    // aiType 4 attacks a building whenever one is in reach. Otherwise it attacks
                    // or resupplies depending on its health, then approaches a player building.
                    if (aiType==4)
                    {
                        if (buildingTarget!=-1) {target=buildingTarget;action=4;}
                        else if (enemiesNear)
                        {
                            if (hp>maxHp/3)
                            {
                                if (bestSafeAttack!=-1) target=bestSafeAttack;
                                else target=bestAttack;
                                action=1;
                            }
                            else
                            {
                                if (weakestSafeAlly!=-1) target=weakestSafeAlly;
                                else target=weakestAlly;
                                action=2;
                            }
                        }
                        else if (nearPlayerBuilding!=-1&&hp>maxHp/4) {target=nearPlayerBuilding;action=0;}
                        else action=3;
                    }
                    // withinRange compares straight-line distance with moveRange, so a tile at
                    // offset (2,2) counts as reachable for range 3. A target of -1, as when no
                    // ally needs help, skips the action.
                    if (target>=0&&withinRange(((Unit)units.elementAt(ui)).tileX(),((Unit)units.elementAt(ui)).tileY(),
                        ((MoveOption)options.elementAt(target)).tileX,((MoveOption)options.elementAt(target)).tileY,moveRange))
                    {
                        // Centres on the unit before it moves, so the player can follow the
                        // action.
                        centerView(((Unit)units.elementAt(ui)).tileX(),((Unit)units.elementAt(ui)).tileY());
                        if (target<options.size())
                        {
                            MoveOption option=(MoveOption)options.elementAt(target);
                            // The move marks must exist before moveUnit, whose path search steps
                            // only through tiles marked inMoveRange.
                            markMoveRange((Unit)units.elementAt(ui));
                            if (action==0)
                            {
                                moveUnit(option.tileX,option.tileY,ui);
                            }
                            if (action==1)
                            {
                                moveUnit(option.tileX,option.tileY,ui);
                                int tx=((Unit)units.elementAt(ui)).tileX(),ty=((Unit)units.elementAt(ui)).tileY();
                                setFacing(((Unit)units.elementAt(option.enemyIndex)).tileX()-tx,
                                    ((Unit)units.elementAt(option.enemyIndex)).tileY()-ty,ui);
                                int x1=(((Unit)units.elementAt(option.enemyIndex)).tileX()-viewX)*tileSize-2;
                                int y1=(((Unit)units.elementAt(option.enemyIndex)).tileY()-viewY)*tileSize-2;
                                // On a kill the defender's entry is gone, so its index in
                                // highlightedUnits no longer points at it and the list is cleared.
                                // The flash uses screen coordinates taken before the attack for
                                // the same reason.
                                // A kill below ui shifts this unit down one, so ui follows it and
                                // the next unit still gets its turn.
                                if (!resolveAttack(ui,option.enemyIndex))
                                {
                                    highlightedUnits.removeAllElements();
                                    if (option.enemyIndex<ui) ui--;
                                }
                                this.repaint();this.serviceRepaints();
                                flashEffect(x1,y1);
                            }
                            if (action==2)
                            {
                                moveUnit(option.tileX,option.tileY,ui);
                                int tx=((Unit)units.elementAt(ui)).tileX(),ty=((Unit)units.elementAt(ui)).tileY();
                                setFacing(((Unit)units.elementAt(option.allyIndex)).tileX()-tx,
                                    ((Unit)units.elementAt(option.allyIndex)).tileY()-ty,ui);
                                // The AI resupply heals through resupplyMessages and replaces
                                // battleLog; no dialog opens for it.
                                battleLog=resupplyMessages(ui,option.allyIndex);
                            }
                            if (action==4)
                            {
                                moveUnit(option.tileX,option.tileY,ui);
                                // countLoss true makes the player lose the building's builtCount
                                // and food effects.
                                attackBuilding(option.buildingX,option.buildingY,ui,true);
                            }
                            // Each unit's marks are cleared before the next unit is evaluated.
                            clearSelection();
                        }
                    }
                }
            }
        }
        clearSelection();
    }

    /**
     * Builds one MoveOption per tile the unit can reach this turn, its current tile included, and
     * scores the enemies, allies and player buildings in attack range from that tile. The unit's
     * pixel position is moved and restored around each evaluation.
     */
    public void collectTargets(Unit unit,Vector output,int aiPhase)
    {
        Vector reachable=new Vector();
        clearSelection();
        // The move marks are turned into a list and then cleared, since the evaluation below
        // reuses the attack flags on the same grid.
        markMoveRange(unit);
        // The current tile is added by its coordinates, because markMoveRange's final pass unmarks
        // the tile the unit occupies.
        for (int x=0;x<mapSize;x++)
        for (int y=0;y<mapSize;y++)
        if (tiles[x][y].inMoveRange||x==unit.tileX()&&y==unit.tileY()) reachable.addElement(new Offset(x,y));
        clearSelection();
        if (reachable.size()==0) return;
        for (int i=0;i<reachable.size();i++)
        {
            int x1=((Offset)reachable.elementAt(i)).dx;
            int y1=((Offset)reachable.elementAt(i)).dy;

            int realX=unit.pixelX;
            int realY=unit.pixelY;
            // evaluate the tile as if the unit already stood on it
            unit.pixelX=x1*tileSize;
            unit.pixelY=y1*tileSize;

            int bestScore=0;
            int lowestAllyHp=unit.maxHealth;
            int bountyTarget=-1;
            int hpIndex=-1;
            int enemies=0;
            int allies=0;
            int threat=0;
            int buildingX=-1;
            int buildingY=-1;
            int buildingHp=100;

            clearSelection();
            if (markAttackRange(unit))
            {
                for (int ax=0;ax<mapSize;ax++)
                for (int ay=0;ay<mapSize;ay++)
                if (tiles[ax][ay].inAttackRange)
                {
                    // The player building with the lowest count is kept; >= lets a later tile with
                    // an equal count replace an earlier one.
                    if (tiles[ax][ay].phase>=22&&tiles[ax][ay].phase<28&&tiles[ax][ay].turn==0&&
                        buildingHp>=tiles[ax][ay].count) {buildingX=ax;buildingY=ay;buildingHp=tiles[ax][ay].count;}
                    int candIdx=findUnitAt(ax,ay);
                    if (candIdx>=0)
                    {
                        boolean enemy=false;
                        // With aiPhase 1, any unit not on side 1 counts as an enemy, side 0 and
                        // side 2 alike; every other unit in range counts as an ally.
                        if (aiPhase==1&&((Unit)units.elementAt(candIdx)).team!=1) enemy=true;
                        if (enemy)
                        {
                            enemies++;
                            // threat sums what each enemy in reach could deal to this unit, while
                            // score is what this unit could deal to that enemy.
                            threat+=attackScore((Unit)units.elementAt(candIdx),unit);
                            int score=attackScore(unit,(Unit)units.elementAt(candIdx));
                            if (score>bestScore) {bestScore=score;bountyTarget=candIdx;}
                        }
                        else
                        {
                            allies++;
                            if (((Unit)units.elementAt(candIdx)).health<lowestAllyHp&&((Unit)units.elementAt(candIdx)).health<((Unit)units.elementAt(candIdx)).maxHealth)
                            {lowestAllyHp=((Unit)units.elementAt(candIdx)).health;hpIndex=candIdx;}
                        }
                    }
                }
            }
            clearSelection();
            unit.pixelX=realX;
            unit.pixelY=realY;

            int targetScore;
            if (bountyTarget>-1) targetScore=bestScore;
            else targetScore=0;
            int supplyScore=reinforcementScore(unit);
            int terrain=tiles[x1][y1].phase;

            // terrain is the phase of the evaluated tile. buildingHp stays 100, with coordinates
            // -1, when no player building is in reach.
            output.addElement(new MoveOption(x1,y1,bountyTarget,targetScore,hpIndex,supplyScore,enemies,allies,threat,terrain,buildingHp,buildingX,buildingY));
        }
        clearSelection();
    }

    /**
     * Estimates damage as attack minus defense plus matchupBonus, floored at 0, leaving out the
     * luck, terrain and health that resolveAttack uses. Attack 30 against defense 20 with bonus 5
     * scores 15.
     */
    public int attackScore(Unit unit,Unit target)
    {
        int value=unit.getAttack()-target.getDefense()+matchupBonus(unit.typeIndex,target.typeIndex);
        if (value<0) value=0;
        return value;
    }

    /**
     * supply*10, the same amount resupplyMessages heals.
     */
    public int reinforcementScore(Unit unit)
    {
        return unit.supply*10;
    }

    /**
     * Compares squared distance with range squared: offset (2,2) gives 8, inside range 3's limit
     * of 9.
     */
    public boolean withinRange(int ax,int ay,int bx,int by,int range)
    {
        return distanceSquared(ax,ay,bx,by)<=range*range;
    }

    /**
     * Finds a reference point by kind (for aiPhase 1: 1 weakest side 1 unit, 2 weakest foe, 3
     * strongest side 1 unit, 4 player building, 5 side 1 building). It returns the index of the
     * candidate nearest to that point by squared distance, keeping the first on ties, and -1 with
     * no candidates or no reference.
     */
    public int findNearestOption(Vector candidates,int kind,int aiPhase)
    {
        int unitIndex=-1;
        int minDistance;
        int index=0;
        Offset off=new Offset(-1,-1);

        if (kind==1) unitIndex=findWeakestUnit(aiPhase);
        if (kind==2) unitIndex=findWeakestFoe(aiPhase);
        if (kind==3) unitIndex=findStrongestUnit(aiPhase);
        if (kind==4) findPlayerBuilding(aiPhase,off);
        if (kind==5) findEnemyBuilding(aiPhase,off);
        if (candidates.size()==0) return -1;
        if (unitIndex>=0&&kind<4)
        {
            minDistance=distanceSquared(((MoveOption)candidates.elementAt(0)).tileX,((MoveOption)candidates.elementAt(0)).tileY,
                ((Unit)units.elementAt(unitIndex)).tileX(),((Unit)units.elementAt(unitIndex)).tileY());
            for (int i=0;i<candidates.size();i++)
            if (distanceSquared(((MoveOption)candidates.elementAt(i)).tileX,((MoveOption)candidates.elementAt(i)).tileY,
                ((Unit)units.elementAt(unitIndex)).tileX(),((Unit)units.elementAt(unitIndex)).tileY())<minDistance)
                {
                    minDistance=distanceSquared(((MoveOption)candidates.elementAt(i)).tileX,((MoveOption)candidates.elementAt(i)).tileY,
                    ((Unit)units.elementAt(unitIndex)).tileX(),((Unit)units.elementAt(unitIndex)).tileY());
                    index=i;
                }
            return index;
        }
        if (off.dx!=-1&&off.dy!=-1&&kind>=4)
        {
            minDistance=distanceSquared(((MoveOption)candidates.elementAt(0)).tileX,((MoveOption)candidates.elementAt(0)).tileY,off.dx,off.dy);
            for (int i=0;i<candidates.size();i++)
            if (distanceSquared(((MoveOption)candidates.elementAt(i)).tileX,((MoveOption)candidates.elementAt(i)).tileY,off.dx,off.dy)<minDistance)
                {
                    minDistance=distanceSquared(((MoveOption)candidates.elementAt(i)).tileX,((MoveOption)candidates.elementAt(i)).tileY,off.dx,off.dy);
                    index=i;
                }
            return index;
        }
        return -1;
    }

    /**
     * With aiPhase 1, returns the side 1 unit with the lowest health, ties going to the later one;
     * otherwise the lowest unit not on side 1. The bar starts at unit 0's health, so only units at
     * or below it qualify: if unit 0 has 40 and every candidate more, the result is -1. units must
     * not be empty.
     */
    public int findWeakestUnit(int aiPhase)
    {
        int val=((Unit)units.elementAt(0)).health;
        int ret=-1;
        for (int i=0;i<units.size();i++)
        {
            if (aiPhase==1)
            {
                if (((Unit)units.elementAt(i)).team==1&&
                ((((Unit)units.elementAt(i)).health<=val)))
                { ret=i;val=((Unit)units.elementAt(i)).health;}
            }
            else if (((Unit)units.elementAt(i)).team!=1&&
                ((((Unit)units.elementAt(i)).health<=val)))
                { ret=i;val=((Unit)units.elementAt(i)).health;}
        }
        return ret;
    }

    /**
     * Mirror of findWeakestUnit: with aiPhase 1 it searches the units not on side 1.
     */
    public int findWeakestFoe(int aiPhase)
    {
        int val=((Unit)units.elementAt(0)).health;
        int ret=-1;
        for (int i=0;i<units.size();i++)
        {
            if (aiPhase==1)
            {
                if (((Unit)units.elementAt(i)).team!=1&&
                (((Unit)units.elementAt(i)).health<=val))
                { ret=i;val=((Unit)units.elementAt(i)).health;}
            }
            else if (((Unit)units.elementAt(i)).team==1&&
                (((Unit)units.elementAt(i)).health<=val))
                { ret=i;val=((Unit)units.elementAt(i)).health;}
        }
        return ret;
    }

    /**
     * The same search with >=, returning the healthiest candidate at or above unit 0's health,
     * ties going to the later one.
     */
    public int findStrongestUnit(int aiPhase)
    {
        int val=((Unit)units.elementAt(0)).health;
        int ret=-1;
        for (int i=0;i<units.size();i++)
        {
            if (aiPhase==1)
            {
                if (((Unit)units.elementAt(i)).team==1&&
                (((Unit)units.elementAt(i)).health>=val))
                { ret=i;val=((Unit)units.elementAt(i)).health;}
            }
            else if (((Unit)units.elementAt(i)).team!=1&&
                (((Unit)units.elementAt(i)).health>=val))
                { ret=i;val=((Unit)units.elementAt(i)).health;}
        }
        return ret;
    }

    /**
     * Writes into o the side 0 building with the lowest count, taking the first in x-then-y order
     * on ties. o keeps its values when no such building exists.
     */
    public void findPlayerBuilding(int aiPhase,Offset o)
    {
        int min=100;
        for (int x=0;x<mapSize;x++)
        for (int y=0;y<mapSize;y++)
        {
            if (tiles[x][y].phase>21&&tiles[x][y].phase<28&&tiles[x][y].turn==0&&tiles[x][y].count<min)
            {o.dx=x;o.dy=y;min=tiles[x][y].count;}
        }
    }

    /**
     * The same search for side 1 buildings.
     */
    public void findEnemyBuilding(int aiPhase,Offset o)
    {
        int min=100;
        for (int x=0;x<mapSize;x++)
        for (int y=0;y<mapSize;y++)
        {
            if (tiles[x][y].phase>21&&tiles[x][y].phase<28&&tiles[x][y].turn==1&&tiles[x][y].count<min)
            {o.dx=x;o.dy=y;min=tiles[x][y].count;}
        }
    }

    /**
     * Spawn sites are empty tiles whose getBuildingType() is 2 and whose owner is side 1.
     */
    public void collectSpawnSites(Vector output)
    {
        for (int x=0;x<mapSize;x++)
        for (int y=0;y<mapSize;y++)
        if (tiles[x][y].getBuildingType()==2&&tiles[x][y].turn==1&&findUnitAt(x,y)==-1) output.addElement(new Offset(x,y));
    }

    /**
     * Every interval turns, adds one side 1 unit on a random empty spawn site. Its unitType,
     * aiType from 1 to aiRange and level 1 plus game.randomBelow(4) are drawn with
     * game.randomBelow, and the view is centred on it.
     */
    public void spawnEnemy()
    {
        int interval=0,typeRange=0,aiRange=0;
        if (scenarioId==1) return;
        if (scenarioId==2) return;
        if (scenarioId==3) {interval=5;typeRange=1;aiRange=3;}
        if (scenarioId==4) {interval=4;typeRange=2;aiRange=4;}
        if (scenarioId==5) {interval=4;typeRange=3;aiRange=4;}
        if (scenarioId==6) {interval=3;typeRange=3;aiRange=5;}
        if (scenarioId==7) {interval=3;typeRange=4;aiRange=6;}
        if (scenarioId==8) {interval=2;typeRange=5;aiRange=6;}
        // spawn every interval turns
        if (interval*(turnNumber/interval)==turnNumber)
        {
            // Reached only when turnNumber is a multiple of interval: interval 3 spawns on turns
            // 3, 6 and 9, while turn 7 gives 3*2 = 6 and skips.
            Vector sites=new Vector();
            collectSpawnSites(sites);
            if (sites.size()==0) return;
            int pos=game.randomBelow(sites.size());
            int aiType=game.randomBelow(aiRange)+1;
            int unitType=game.randomBelow(typeRange);
            int level=1+game.randomBelow(4);
            int monsterX=((Offset)sites.elementAt(pos)).dx;
            int monsterY=((Offset)sites.elementAt(pos)).dy;
            centerView(monsterX,monsterY);
            units.addElement(new Unit(game,unitType,level,100,1,aiType,monsterX,monsterY,3,1));
            int eX=monsterX,eY=monsterY;
            // Each check tests a neighbour of the spawn tile, but each moveUnit starts from
            // wherever the unit stands after the previous call, so several moves can run and the
            // last passing one decides the final tile.
            if (inMap(eX+1,eY)&&tileCost(eX+1,eY,1,-1)==0) moveUnit(eX+1,eY,units.size()-1);
            if (inMap(eX-1,eY)&&tileCost(eX-1,eY,1,-1)==0) moveUnit(eX-1,eY,units.size()-1);
            if (inMap(eX,eY+1)&&tileCost(eX,eY+1,1,-1)==0) moveUnit(eX,eY+1,units.size()-1);
            if (inMap(eX,eY-1)&&tileCost(eX,eY-1,1,-1)==0) moveUnit(eX,eY-1,units.size()-1);
        }
    }

    /**
     * Counts units and building tiles per side. Side 1 with neither means a win. Side 0 with
     * neither, or turnNumber at maxTurns, means a loss, and these later checks override a win. On
     * either result it waits a second, repaints, unlocks the next selection up to 7 on a win and
     * opens the archive list.
     */
    public void checkGameOver()
    {
        // Reset on every call, so a result lasts only while its condition still holds.
        gameResult=0;
        int pa=0,pd=0,ea=0,ed=0;
        for (int i=0;i<units.size();i++)
        {
            if (((Unit)units.elementAt(i)).team==0) pa++;
            if (((Unit)units.elementAt(i)).team==1) ea++;
        }
        for (int x=0;x<mapSize;x++)
        for (int y=0;y<mapSize;y++)
        {
            if (tiles[x][y].phase>21&&tiles[x][y].phase<28&&tiles[x][y].turn==0) pd++;
            if (tiles[x][y].phase>21&&tiles[x][y].phase<28&&tiles[x][y].turn==1) ed++;
        }
        if (ed==0&&ea==0) gameResult=-1;
        if (pd==0&&pa==0) gameResult=-2;
        if (turnNumber>=maxTurns) gameResult=-2;
        if (gameResult!=0)
        {
            pause(1000);
            this.repaint();serviceRepaints();
            if (gameResult==-1&&game.selection<7) game.selection++;
            game.showArchiveList(0);
        }
    }
}
