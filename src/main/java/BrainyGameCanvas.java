import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class BrainyGameCanvas extends Canvas implements Runnable {
    /**
     * Fixed 320 by 240 size, used only to place the soft-key labels at the end of paint; all other
     * screen-relative drawing asks getWidth and getHeight.
     */
    int width = 320;
    int height = 240;
    /**
     * Owning MIDlet: paint uses it for text and soft-key drawing, run for sounds, the constructor
     * and loadCharImages for its ready flag, and the command handlers to show the menu or end the
     * application.
     */
    BrainBoost midlet;

    /**
     * Two emulated soft-key slots, filled by addCommand by command type and cleared by
     * removeCommand; keyPressed passes the slot's command to handleCommand, and paint draws the
     * label of whichever slot is not null.
     */
    Command softLeftCommand;
    Command softRightCommand;
    /**
     * menuCommand and quitCommand are EXIT commands, so addCommand puts them in the right slot,
     * while the OK commands below all share the left slot and replace one another there.
     * handleCommand matches commands by identity, so the label strings only decide what is drawn.
     */
    Command menuCommand = new Command("8", Command.EXIT, 1);

    Command quitCommand = new Command("4", Command.EXIT, 1);

    Command exitCommand = new Command("7", Command.OK, 0);
    Command nextLevelCommand = new Command("9", Command.OK, 0);
    Command pauseCommand = new Command("2", Command.OK, 0);
    Command resumeCommand = new Command("1", Command.OK, 0);

    /**
     * Shared game state read and written by the game thread, the key handlers and paint: the cell
     * grid, player, enemy and falling-stack positions, counters, camera offsets and the state
     * number that selects both the run update and the paint overlay.
     */
    GameManager manager;
    /**
     * run keeps looping only while this still refers to the thread executing it; showNotify
     * creates it once and afterwards only wakes it with notify.
     */
    Thread gameThread;
    /**
     * Used only to measure the "x" drawn between the life icon and the lives count.
     */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    // game background image
    Image backImage;

    // character facing front
    Image playerFrontImage;
    // character facing front, second frame
    Image playerFront2Image;
    // character moving left
    Image playerLeftImage;
    // character moving left, second frame
    Image playerLeft2Image;
    // character moving right
    Image playerRightImage;
    // character moving right, second frame
    Image playerRight2Image;
    // key images
    Image keyImage;
    // switch lock images
    Image lock1Image;
    Image lock2Image;
    Image lock3Image;
    Image lock4Image;
    // wall tile
    Image tile1Image;
    Image tile2Image;
    // exit door tile
    Image tile4Image;
    // ball tile
    Image tile5Image;
    // ball tile animation
    Image anim5Image;
    // ball rolling left
    Image ballLeftImage;
    // ball rolling right
    Image ballRightImage;
    Image tile6Image;
    Image anim6Image;
    Image blast06Image;
    Image tile7Image;
    // bomb
    Image bombImage;
    // time label
    Image timeImage;
    // live label
    Image lifeImage;
    // ready text
    Image nowPlayingImage;
    // bar
    Image barImage;

    // fish animation frames
    Image fish1Image;
    Image fish11Image;
    Image fish2Image;
    Image fish22Image;
    Image fish3Image;
    Image fish33Image;
    Image fish4Image;
    Image fish44Image;

    // crab animation frames
    Image crab4Image;
    Image crab44Image;
    Image crab3Image;
    Image crab33Image;
    Image crab1Image;
    Image crab11Image;
    Image crab2Image;
    Image crab22Image;

    // blast big1
    Image bigBlast1Image;
    // blast big2
    Image bigBlast2Image;
    // blast big3
    Image bigBlast3Image;
    // time up
    Image timeUpImage;
    // explosion frames
    Image brainyBlastImage;
    Image brainyBlast11Image;
    Image brainyBlast2Image;
    Image brainyBlast3Image;
    Image brainyBlast4Image;
    Image brainyBlast5Image;
    Image brainyBlast6Image;
    // door glow animation
    Image glow1Image;
    Image glow2Image;
    Image glow3Image;

    // level complete screen images
    Image levelBackImage;
    Image levelTextImage;
    Image levelText2Image;
    Image levelText3Image;
    Image levelAni1Image;
    Image levelAni2Image;
    Image levelAni3Image;
    Image levelBrainy1Image;
    Image levelBrainy3Image;
    Image levelBrainy4Image;
    Image levelBrainy5Image;
    // game over screen images
    Image overBrainy1Image;
    Image overBrainy2Image;
    Image overBrainy3Image;
    Image overBrainy4Image;
    Image overBrainy5Image;
    Image overBrainy6Image;
    Image overBrainy7Image;
    Image overBrainy8Image;
    Image overCap1Image;
    Image overCap2Image;
    Image overCap3Image;
    Image overCap4Image;
    Image overCap5Image;
    Image overCap6Image;
    Image overCap7Image;
    Image gameOverImage;
    Image sparking1Image;
    Image sparking2Image;
    Image congratsBackImage;
    Image gameOverBackImage;

    //congratulations screen
    Image congratBrainy1Image;
    Image congratBrainy2Image;
    Image congratBrainy3Image;
    Image letterHImage;
    Image letterUImage;
    Image letterRImage;
    Image letterAImage;
    Image letterYImage;
    Image xSymbolImage;
    Image congratsImage;

    /**
     * Flipped by paint on each state-2 frame so the ready text blinks; run advances readyTimer
     * only on ticks where it is true, so from 0 the timer passes 3 after roughly eight ticks
     * rather than four.
     */
    boolean showReadyText = false;
    /**
     * Flipped on every play tick; paint shows the still ball image on one tick and the animated
     * one on the next.
     */
    boolean toggleFrame = false;

    /**
     * Set by pushBlock when a ball or 7 is pushed right (faceLeft) or left (faceRight), meaning
     * the player stands on that side of it; paint draws the rolling ball image once for a 5 next
     * to the player and clears the flag.
     */
    boolean faceLeft;
    boolean faceRight;
    /**
     * True when moveCharacter's step succeeded this tick; paint needs it to show the rolling ball
     * only right after a push.
     */
    boolean playerMoved;

    boolean pendingFlag = false;
    /**
     * Set by showNotify and cleared by hideNotify; while false, run waits on this object instead
     * of stepping the game.
     */
    boolean running;

    /**
     * Level 0 layout, 12 rows by 18 columns, indexed [row][col]; loadLevelGrid copies it value by
     * value into manager.grid, so play never alters these tables. Every layout keeps walls (1) or
     * a door (4) on the outer ring, which the neighbour lookups at row ± 1 and col ± 1 rely on,
     * and its 8 cell must match playerStartPositions for that level.
     */
    byte[][] levelLayout1 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 8, 0, 0, 7, 0, 1, 2, 1, 0, 0, 0, 0, 5, 0, 0, 1},
         {1, 3, 3, 3, 3, 3, 3, 1, 2, 1, 3, 3, 3, 1, 1, 1, 1, 1},
         {1, 3, 7, 3, 3, 3, 3, 1, 2, 1, 3, 3, 3, 1, 2, 2, 2, 1},
         {1, 3, 3, 3, 3, 3, 3, 1, 2, 1, 3, 3, 3, 1, 2, 2, 2, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 4, 1, 1, 1, 2, 2, 2, 1},
         {1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1},
         {1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};

    byte[][] levelLayout2 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 9, 0, 0, 0, 1, 0, 0, 1},
         {1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1},
         {1, 3, 1, 3, 3, 3, 3, 7, 3, 1, 11, 0, 0, 0, 1, 0, 0, 1},
         {1, 3, 1, 3, 3, 3, 3, 3, 3, 1, 1, 1, 1, 1, 1, 0, 0, 1},
         {1, 3, 1, 0, 0, 0, 5, 0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 1},
         {1, 3, 1, 8, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1},
         {1, 3, 1, 3, 3, 3, 1, 1, 1, 3, 3, 3, 3, 3, 1, 0, 0, 1},
         {1, 3, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0, 0, 1},
         {1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 0, 0, 1},
         {1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0, 0, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 1}};

    byte[][] levelLayout3 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 3, 3, 3, 3, 1},
         {1, 0, 3, 3, 3, 3, 3, 3, 3, 3, 0, 1, 0, 3, 3, 3, 3, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 11, 3, 3, 3, 3, 1},
         {1, 0, 0, 2, 3, 5, 3, 13, 2, 0, 0, 1, 10, 3, 3, 3, 3, 1},
         {1, 0, 8, 2, 3, 3, 3, 3, 2, 0, 0, 1, 0, 3, 3, 3, 3, 1},
         {1, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0, 1, 0, 3, 3, 3, 3, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 3, 3, 3, 3, 1},
         {1, 0, 5, 0, 0, 0, 0, 0, 0, 5, 0, 1, 0, 3, 3, 3, 3, 1},
         {1, 3, 3, 3, 3, 1, 12, 1, 3, 3, 3, 1, 0, 3, 3, 3, 3, 1},
         {1, 3, 3, 3, 3, 1, 0, 1, 3, 3, 13, 13, 13, 3, 3, 3, 3, 1},
         {1, 1, 1, 1, 1, 1, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};

    byte[][] levelLayout4 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 2, 2, 2, 2, 2, 1, 9, 1, 7, 1, 3, 3, 3, 3, 3, 3, 1},
         {1, 2, 13, 8, 3, 2, 1, 0, 1, 12, 1, 3, 7, 3, 3, 5, 3, 1},
         {1, 2, 3, 3, 3, 2, 1, 0, 0, 0, 1, 3, 3, 3, 5, 3, 3, 1},
         {1, 2, 2, 2, 2, 2, 1, 0, 0, 0, 1, 3, 3, 7, 3, 3, 3, 1},
         {1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 2, 2, 2, 2, 2, 3, 1},
         {1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 3, 1},
         {1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1},
         {1, 0, 0, 0, 0, 0, 0, 11, 13, 13, 13, 13, 2, 0, 0, 0, 0, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1}};

    byte[][] levelLayout5 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 12, 0, 1},
         {1, 0, 3, 3, 3, 3, 3, 1, 0, 1, 3, 1, 1, 1, 3, 1, 0, 1},
         {1, 0, 3, 3, 3, 3, 3, 1, 7, 1, 0, 1, 2, 1, 0, 1, 0, 1},
         {1, 0, 3, 3, 3, 3, 3, 1, 7, 1, 0, 1, 2, 1, 0, 1, 0, 1},
         {1, 0, 3, 3, 3, 3, 3, 1, 8, 1, 0, 1, 1, 1, 0, 1, 0, 1},
         {1, 0, 3, 3, 3, 3, 3, 1, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1},
         {1, 0, 3, 3, 3, 3, 3, 1, 0, 1, 3, 3, 3, 3, 3, 1, 0, 1},
         {1, 0, 3, 3, 3, 3, 3, 0, 0, 3, 7, 3, 7, 3, 3, 1, 0, 1},
         {1, 0, 3, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1},
         {1, 0, 3, 1, 0, 0, 0, 11, 0, 3, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};

    /**
     * Level 5 holds no 5 cells, and targetSwitchCounts asks 0 deliveries of it, so its door opens
     * to the player from the start.
     */
    byte[][] levelLayout6 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1},
         {1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 9, 0, 7, 3, 1, 0, 1},
         {1, 0, 8, 0, 1, 2, 2, 2, 2, 2, 1, 0, 0, 1, 3, 2, 0, 1},
         {1, 0, 0, 0, 1, 2, 2, 2, 2, 2, 1, 0, 0, 2, 3, 2, 0, 1},
         {1, 0, 0, 0, 1, 2, 2, 2, 2, 2, 1, 0, 0, 2, 3, 2, 0, 1},
         {1, 0, 0, 0, 1, 2, 2, 2, 2, 2, 1, 0, 0, 2, 3, 2, 0, 1},
         {1, 7, 7, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 2, 3, 2, 0, 1},
         {1, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 2, 0, 1},
         {1, 3, 3, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 1, 0, 1},
         {1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1}};

    byte[][] levelLayout7 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0, 1},
         {1, 8, 3, 3, 3, 3, 3, 3, 7, 3, 3, 3, 3, 3, 3, 1, 0, 1},
         {1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0, 1},
         {1, 3, 3, 3, 5, 3, 3, 9, 0, 3, 3, 3, 5, 3, 3, 1, 0, 1},
         {1, 3, 3, 3, 3, 3, 3, 0, 0, 3, 3, 3, 3, 3, 3, 1, 0, 1},
         {1, 3, 3, 3, 3, 3, 3, 3, 3, 7, 3, 3, 3, 3, 3, 7, 0, 1},
         {1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 7, 0, 1},
         {1, 3, 3, 3, 5, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 7, 0, 1},
         {1, 9, 0, 3, 3, 3, 3, 3, 7, 3, 3, 3, 7, 3, 3, 1, 0, 1},
         {1, 0, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 7, 3, 3, 13, 0, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1}};

    /**
     * Level 7 layout; the 7 at row 4, column 4 sits over an empty cell and is started falling by
     * loadLevelGrid.
     */
    byte[][] levelLayout8 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 3, 3, 1, 0, 1, 3, 2, 0, 0, 0, 0, 13, 0, 0, 0, 0, 1},
         {1, 3, 5, 1, 0, 1, 3, 13, 0, 2, 2, 2, 2, 0, 0, 0, 0, 1},
         {1, 3, 3, 1, 0, 1, 3, 1, 0, 2, 11, 2, 2, 0, 0, 0, 0, 1},
         {1, 3, 3, 1, 7, 1, 3, 1, 0, 2, 2, 2, 10, 2, 0, 0, 0, 1},
         {1, 3, 3, 1, 0, 1, 3, 1, 0, 0, 2, 10, 2, 2, 0, 0, 0, 1},
         {1, 3, 3, 1, 0, 3, 3, 3, 0, 0, 2, 2, 2, 0, 0, 0, 0, 1},
         {1, 3, 3, 8, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 3, 3, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1},
         {1, 3, 3, 2, 0, 1, 1, 1, 3, 3, 3, 3, 3, 3, 1, 0, 0, 1},
         {1, 3, 3, 2, 13, 2, 2, 2, 3, 3, 3, 3, 3, 3, 12, 0, 0, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 1}};

    byte[][] levelLayout9 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 0, 0, 0, 0, 0, 1, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 3, 3, 3, 0, 2, 7, 2, 0, 3, 0, 3, 3, 3, 3, 0, 1},
         {1, 8, 3, 3, 3, 0, 2, 7, 2, 0, 3, 0, 3, 3, 3, 3, 0, 1},
         {1, 0, 3, 3, 3, 0, 2, 7, 2, 0, 5, 0, 3, 3, 3, 3, 0, 1},
         {1, 0, 3, 3, 3, 0, 2, 7, 2, 0, 5, 0, 3, 3, 3, 3, 0, 1},
         {1, 0, 3, 3, 3, 0, 2, 7, 2, 0, 3, 0, 3, 3, 3, 3, 0, 1},
         {1, 0, 3, 3, 3, 0, 2, 7, 2, 0, 3, 0, 3, 3, 3, 3, 0, 1},
         {1, 0, 3, 3, 3, 0, 2, 7, 2, 0, 3, 0, 3, 3, 3, 3, 0, 1},
         {1, 0, 3, 3, 3, 0, 3, 12, 3, 0, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 0, 0, 0, 0, 11, 7, 0, 0, 0, 0, 7, 1, 1, 0, 0, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 1}};

    byte[][] levelLayout10 =
        {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 1, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 8, 1, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 1, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 1},
         {1, 0, 1, 0, 0, 0, 0, 0, 0, 7, 5, 3, 0, 0, 0, 0, 0, 1},
         {1, 0, 1, 1, 1, 1, 1, 1, 1, 12, 13, 1, 1, 1, 1, 1, 4, 1},
         {1, 3, 3, 3, 1, 3, 3, 3, 1, 3, 1, 3, 3, 3, 3, 3, 3, 1},
         {1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 3, 3, 3, 3, 3, 1},
         {1, 3, 1, 3, 3, 3, 1, 3, 3, 3, 3, 3, 3, 3, 3, 11, 3, 1},
         {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};

    /**
     * Lock cell (row, col) per level, indexed by manager.level; run clears that cell once the key
     * has been taken and the sparkle has played. Entries of {0} belong to levels whose layouts
     * hold no key (11), so run's read of index 1 is never reached for them. Example: level 1 has
     * its lock at (5, 12).
     */
    byte[][] switchPositions =
        {{0}, {5, 12}, {9, 6}, {2, 9}, {1, 15}, {0}, {0}, {10, 14}, {9, 7}, {7, 9}};

    /**
     * Player start cell (row, col) per level; startLevel copies it into gridRow and gridCol and
     * sets viewRow and viewCol one less, so level 0's start (4, 2) gives view position (3, 1).
     */
    byte[][] playerStartPositions =
        {{4, 2}, {6, 3}, {5, 2}, {2, 3}, {5, 8}, {3, 2}, {2, 1}, {7, 3}, {3, 1}, {4, 1}};

    /**
     * Door cell (row, col) per level, used by paintArrival, paintGlow and paintFlash to place
     * their frames; it must match the 4 in that level's layout. Level 0's door at (8, 10) sits
     * inside the map rather than on the bottom wall.
     */
    byte[][] doorPositions =
        {{8, 10}, {11, 15}, {11, 6}, {11, 16}, {11, 1}, {11, 16}, {11, 16}, {11, 15}, {11, 15}, {7, 16}};

    /**
     * Number of crabs (9) per level; startLevel reads this many row, col pairs from
     * crabStartPositions, and those cells must hold 9 in the layout because updateCrabs only moves
     * a crab while its recorded cell shows 9.
     */
    byte[] crabCounts =
        {0, 1, 0, 1, 0, 1, 2, 0, 0, 0};

    /**
     * Number of chasing fish (10) per level, read with fishStartPositions in the same way;
     * updateFish moves a fish only while its recorded cell shows 10.
     */
    byte[] fishCounts =
        {0, 0, 1, 0, 0, 0, 0, 2, 0, 0};

    /**
     * Number of bombs (13) per level; each needs a pair in bombStartPositions.
     */
    byte[] bombCounts =
        {0, 0, 4, 5, 0, 0, 1, 3, 0, 1};

    /**
     * Crab starts as flattened row, col pairs; level 6's {9, 1, 4, 7} puts crab 0 at (9, 1) and
     * crab 1 at (4, 7). {0} marks a level without crabs and is never read because the count is
     * zero.
     */
    byte[][] crabStartPositions =
        {{0}, {1, 10}, {0}, {1, 7}, {0}, {2, 11}, {9, 1, 4, 7}, {0}, {0}, {0}};

    /**
     * Fish starts in the same flattened form; level 7's {5, 11, 4, 12} places its two fish at (5,
     * 11) and (4, 12).
     */
    byte[][] fishStartPositions =
        {{0}, {0}, {4, 12}, {0}, {0}, {0}, {0}, {5, 11, 4, 12}, {0}, {0}};

    /**
     * Bomb starts in the same flattened form; level 2's eight values give its four bombs at (4,
     * 7), (10, 10), (10, 11) and (10, 12).
     */
    byte[][] bombStartPositions =
        {{0}, {0}, {4, 7, 10, 10, 10, 11, 10, 12}, {2, 2, 10, 8, 10, 9, 10, 10, 10, 11}, {0}, {0}, {10, 15}, {10, 4, 2, 7, 1, 12}, {0}, {7, 10}};

    /**
     * Deliveries needed per level before moving down into the door ends it; tryMove compares
     * manager.switchCount with targetSwitchCount, and paintFlash only starts the door glow when
     * the two are equal.
     */
    byte[] targetSwitchCounts =
        {2, 1, 3, 2, 1, 0, 3, 1, 3, 2};

    /**
     * Points per completed level; run adds the entry for the finished level plus the whole seconds
     * left, so finishing level 2 with 17 seconds left adds 3017.
     */
    int[] levelScores =
        {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000};

    /**
     * Only element 0 is read: every level, and every restart after a lost life, starts the
     * countdown at 60 seconds.
     */
    int[] startTimeLimit =
        {60};

    /**
     * Animation counters owned by the painters: paintGlow advances glowFrame, and paintFish and
     * paintCrab flip fishFrame and crabFrame between 1 and 2 after each sprite they draw.
     */
    byte glowFrame;
    byte fishFrame;
    byte crabFrame;
    /**
     * lastTickTime is the start of the countdown second now running; run moves it forward by
     * exactly 1000 ms per second counted, and showNotify, resumeGame and the start of play reset
     * it to the clock.
     */
    long lastTickTime;
    long nowTime;
    long elapsedMillis;

    // initial lives at level start
    byte initialLives = 3;

    // exit door row in the current level
    byte doorRow;
    // exit door column in the current level
    byte doorCol;
    // current player frame
    byte playerFrame = 1;
    // blocks that must reach the door in this level
    byte targetSwitchCount;

    /**
     * Takes the whole screen and keeps the MIDlet and shared manager; images are not loaded here
     * but in showNotify.
     */
    public BrainyGameCanvas(BrainBoost midlet, GameManager manager) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.manager = manager;
        midlet.ready = true;
    }

    /**
     * Drops the end-screen, background, player, key, lock and crab images so their memory can be
     * reclaimed while the canvas is hidden; the tile, bomb, fish and effect images stay loaded.
     * Each loader tests its fields for null before creating them, so the next showNotify or
     * end-screen paint rebuilds what was dropped.
     */
    public void releaseImages() {
        backImage = null;
        overBrainy1Image = null;
        overBrainy2Image = null;
        overBrainy3Image = null;
        overBrainy4Image = null;
        overBrainy5Image = null;
        overBrainy6Image = null;
        overBrainy7Image = null;
        overBrainy8Image = null;
        overCap1Image = null;
        overCap2Image = null;
        overCap3Image = null;
        overCap4Image = null;
        overCap5Image = null;
        overCap6Image = null;
        overCap7Image = null;
        gameOverImage = null;
        sparking1Image = null;
        sparking2Image = null;
        gameOverBackImage = null;
        levelBackImage = null;
        levelTextImage = null;
        levelText2Image = null;
        levelText3Image = null;
        levelAni1Image = null;
        levelAni2Image = null;
        levelAni3Image = null;
        levelBrainy1Image = null;
        levelBrainy3Image = null;
        levelBrainy4Image = null;
        levelBrainy5Image = null;
        congratsBackImage = null;
        congratBrainy1Image = null;
        congratBrainy2Image = null;
        congratBrainy3Image = null;
        letterHImage = null;
        letterUImage = null;
        letterRImage = null;
        letterAImage = null;
        letterYImage = null;
        congratsImage = null;
        xSymbolImage = null;
        playerFrontImage = null;
        playerFront2Image = null;
        playerLeftImage = null;
        playerLeft2Image = null;
        playerRightImage = null;
        playerRight2Image = null;
        keyImage = null;
        lock1Image = null;
        lock2Image = null;
        lock3Image = null;
        lock4Image = null;
        crab1Image = null;
        crab11Image = null;
        crab2Image = null;
        crab22Image = null;
        crab3Image = null;
        crab33Image = null;
        crab4Image = null;
        crab44Image = null;
    }

    /**
     * Loads the background and the player, key, lock and crab images from the JAR, skipping any
     * guarded field that is already set, then sets midlet.ready. An exception from any image ends
     * the method silently, leaving that image and the ones after it unset and midlet.ready
     * untouched.
     */
    public void loadCharImages() {
        try {
            backImage = Image.createImage("/gameback.jpg");
            if (playerFrontImage == null) playerFrontImage = Image.createImage("/char/ch_front1.png");
            if (playerFront2Image == null) playerFront2Image = Image.createImage("/char/ch_front2.png");
            if (playerLeftImage == null) playerLeftImage = Image.createImage("/char/ch_left1.png");
            if (playerLeft2Image == null) playerLeft2Image = Image.createImage("/char/ch_left2.png");
            if (playerRightImage == null) playerRightImage = Image.createImage("/char/ch_right1.png");
            if (playerRight2Image == null) playerRight2Image = Image.createImage("/char/ch_right2.png");
            keyImage = Image.createImage("/key.png");
            if (lock1Image == null) lock1Image = Image.createImage("/lock1.png");
            if (lock2Image == null) lock2Image = Image.createImage("/lock2.png");
            if (lock3Image == null) lock3Image = Image.createImage("/lock3.png");
            if (lock4Image == null) lock4Image = Image.createImage("/lock4.png");
            if (crab1Image == null) crab1Image = Image.createImage("/crab1.png");
            if (crab11Image == null) crab11Image = Image.createImage("/crab11.png");
            if (crab2Image == null) crab2Image = Image.createImage("/crab2.png");
            if (crab22Image == null) crab22Image = Image.createImage("/crab22.png");
            if (crab3Image == null) crab3Image = Image.createImage("/crab3.png");
            if (crab33Image == null) crab33Image = Image.createImage("/crab33.png");
            if (crab4Image == null) crab4Image = Image.createImage("/crab4.png");
            if (crab44Image == null) crab44Image = Image.createImage("/crab44.png");
            midlet.ready = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the tile, ball, door-effect, explosion, glow, fish, bomb and status images; the
     * background, status images, fish, bomb and big-blast images are recreated on every call, the
     * rest only when null. As in loadCharImages a failure stops the list silently, and paint draws
     * timeImage and lifeImage without a null check, so it relies on this having completed.
     */
    public void loadSpriteImages() {
        try {
            backImage = Image.createImage("/gameback.jpg");
            if (tile1Image == null)
                tile1Image = Image.createImage("/1.png");
            if (tile2Image == null)
                tile2Image = Image.createImage("/2.png");
            if (tile4Image == null)
                tile4Image = Image.createImage("/4.png");
            if (tile5Image == null)
                tile5Image = Image.createImage("/5.png");
            if (anim5Image == null)
                anim5Image = Image.createImage("/5_anim.png");
            if (ballLeftImage == null)
                ballLeftImage = Image.createImage("/ball_left.png");
            if (ballRightImage == null)
                ballRightImage = Image.createImage("/ball_right.png");
            if (tile6Image == null)
                tile6Image = Image.createImage("/6.png");
            if (anim6Image == null)
                anim6Image = Image.createImage("/6_anim.png");
            if (blast06Image == null)
                blast06Image = Image.createImage("/06blast.png");
            if (tile7Image == null)
                tile7Image = Image.createImage("/7.png");
            timeImage = Image.createImage("/time.png");
            lifeImage = Image.createImage("/life.png");
            nowPlayingImage = Image.createImage("/nowplay.png");
            barImage = Image.createImage("/bar.png");
            if (brainyBlastImage == null)
                brainyBlastImage = Image.createImage("/brainy_blast1.png");
            if (brainyBlast11Image == null)
                brainyBlast11Image = Image.createImage("/brainy_blast11.png");
            if (brainyBlast2Image == null)
                brainyBlast2Image = Image.createImage("/brainy_blast2.png");
            if (brainyBlast3Image == null)
                brainyBlast3Image = Image.createImage("/brainy_blast3.png");
            if (brainyBlast4Image == null)
                brainyBlast4Image = Image.createImage("/brainy_blast4.png");
            if (brainyBlast5Image == null)
                brainyBlast5Image = Image.createImage("/brainy_blast5.png");
            if (brainyBlast6Image == null)
                brainyBlast6Image = Image.createImage("/brainy_blast06.png");
            if (glow1Image == null)
                glow1Image = Image.createImage("/glow01.png");
            if (glow2Image == null)
                glow2Image = Image.createImage("/glow02.png");
            if (glow3Image == null)
                glow3Image = Image.createImage("/glow03.png");
            fish1Image = Image.createImage("/fish1.png");
            fish11Image = Image.createImage("/fish11.png");
            fish2Image = Image.createImage("/fish2.png");
            fish22Image = Image.createImage("/fish22.png");
            fish3Image = Image.createImage("/fish3.png");
            fish33Image = Image.createImage("/fish33.png");
            fish4Image = Image.createImage("/fish4.png");
            fish44Image = Image.createImage("/fish44.png");
            bombImage = Image.createImage("/bomb.png");
            bigBlast1Image = Image.createImage("/blast-big1.png");
            bigBlast2Image = Image.createImage("/blast-big2.png");
            bigBlast3Image = Image.createImage("/blast-big3.png");
            timeUpImage = Image.createImage("/timeup.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Any key release stops movement: run copies keyInput into moveDir each play tick, so holding
     * a direction repeats one step per tick and releasing ends it.
     */
    public void keyReleased(int i) {
        manager.keyInput = 0;
    }

    /**
     * Direction keys only record a direction for the game thread (1 up, 2 down, 3 left, 4 right),
     * and only during play (state 3) while not paused; each direction is matched by a raw key
     * code, by getGameAction or by the number-pad key. Outside play these branches are skipped.
     */
    public void keyPressed(int keyCode) {
        if ((keyCode == -4 || keyCode == 104 || getGameAction(keyCode) == RIGHT || keyCode == KEY_NUM6)
                && !manager.paused && manager.state == 3) { // right
            manager.keyInput = 4;
        } else if ((keyCode == -1 || getGameAction(keyCode) == UP || keyCode == 116 || keyCode == KEY_NUM2)
                && !manager.paused && manager.state == 3) { // up
            manager.keyInput = 1;
        } else if ((keyCode == -3 || getGameAction(keyCode) == LEFT || keyCode == 102 || keyCode == KEY_NUM4)
                && !manager.paused && manager.state == 3) { // left
            manager.keyInput = 3;
        } else if ((keyCode == -2 || getGameAction(keyCode) == DOWN || keyCode == 98 || keyCode == KEY_NUM8)
                && !manager.paused && manager.state == 3) { // down
            manager.keyInput = 2;
        } else if (keyCode == -6) {
            midlet.players[1].deallocate();
            midlet.players[2].deallocate();
            midlet.players[3].deallocate();
            midlet.players[4].deallocate();
            handleCommand(softLeftCommand);
        } else if (keyCode == -7) {
            midlet.players[1].deallocate();
            midlet.players[2].deallocate();
            midlet.players[3].deallocate();
            midlet.players[4].deallocate();
            handleCommand(softRightCommand);
        }
    }

    /**
     * Overrides Displayable.removeCommand without calling it: the command is only taken off the
     * drawn soft key, and only if that slot holds this exact object, so removing a command that is
     * not shown does nothing.
     */
    public void removeCommand(Command c) {
        if (c == softLeftCommand) {
            softLeftCommand = null;
        } else if (c == softRightCommand) {
            softRightCommand = null;
        }
    }

    /**
     * Overrides Displayable.addCommand without calling it: BACK, CANCEL and EXIT commands take the
     * right slot and all others the left, replacing whatever was there, so the last command added
     * of each kind is the one shown and handled.
     */
    public void addCommand(Command c) {
        int type = c.getCommandType();

        if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
            softRightCommand = c;
        } else {
            softLeftCommand = c;
        }
    }

    /**
     * Runs the action for a soft-key command, matching by identity. Pause and resume require play
     * (state 3) and do not stop the game thread: pause sets showResume so direction keys pan the
     * camera through scrollCamera instead of moving the player, and resume brings the camera back
     * toward the offset saved at pause.
     */
    public void handleCommand(Command c) {
        if (c == pauseCommand && manager.state == 3) {
            manager.showResume = true;
            manager.savedX = manager.mapX;
            manager.savedY = manager.mapY;
            removeCommand(pauseCommand);
            addCommand(resumeCommand);
        } else if (c == resumeCommand && manager.state == 3) {
            manager.showResume = false;
            // Column trace for resume: the shift is the panned distance in whole 25 px tiles,
            // capped so viewCol stays at least 1. Example: savedX 0, mapX -40, viewCol 3: diff 40
            // gives 1 tile, within the cap of 2, so viewCol becomes 2 and mapX becomes 0 - 25 =
            // -25.
            if (manager.savedX > manager.mapX) {
                int diff = manager.savedX - manager.mapX;
                int colShift = diff / 25 <= manager.viewCol - 1 ? diff / 25 : manager.viewCol - 1;
                manager.viewCol -= colShift;
                manager.mapX = manager.savedX - 25 * colShift;
            } else if (manager.savedX < manager.mapX) {
                int diff = manager.mapX - manager.savedX;
                int colShift = diff / 25 <= 5 - manager.viewCol ? diff / 25 : 5 - manager.viewCol;
                manager.viewCol += colShift;
                manager.mapX = manager.savedX + 25 * colShift;
            }
            // Rows are handled the same way, with viewRow kept between 1 and 5.
            if (manager.savedY > manager.mapY) {
                int diff = manager.savedY - manager.mapY;
                int rowShift = diff / 25 <= manager.viewRow - 1 ? diff / 25 : manager.viewRow - 1;
                manager.viewRow -= rowShift;
                manager.mapY = manager.savedY - 25 * rowShift;
            } else if (manager.savedY < manager.mapY) {
                int diff = manager.mapY - manager.savedY;
                int rowShift = diff / 25 <= 5 - manager.viewRow ? diff / 25 : 5 - manager.viewRow;
                manager.viewRow += rowShift;
                manager.mapY = manager.savedY + 25 * rowShift;
            }
            removeCommand(resumeCommand);
            addCommand(pauseCommand);
        } else if (c == menuCommand) {
            manager.paused = true;
            returnToMenu();
        } else if (c == nextLevelCommand) {
            manager.level = manager.level + 1;
            startLevel();
        } else if (c == quitCommand) {
            saveProgress();
            midlet.destroyApp(true);
        } else if (c == exitCommand) {
            saveProgress();
            midlet.showMenu();
        }
    }

    /**
     * Called when the canvas leaves the screen: clearing running and setting paused makes run
     * leave its inner loop and wait, and the images released here are reloaded by showNotify or by
     * the end-screen painters.
     */
    public void hideNotify() {
        running = false;
        releaseImages();
        manager.paused = true;
    }

    /**
     * Called when the canvas is shown: reloads images, unpauses and restarts the countdown second
     * from now so time spent hidden is not charged. The first call starts the game thread; later
     * calls wake it from the wait in run, with notify issued while holding this object's monitor
     * as Object.notify requires.
     */
    public void showNotify() {
        loadCharImages();
        loadSpriteImages();
        manager.paused = false;
        lastTickTime = System.currentTimeMillis();
        running = true;
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        } else {
            synchronized (this) {
                try {
                    this.notify();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Game loop on the thread started by showNotify. While running and not paused it applies one
     * update for the current manager.state, waits frameDelay ms on this object (100 after
     * startLevel), then requests a repaint, so paint sees the state after each tick. Several
     * animations advance inside paint, so some updates here wait on counters that paint moves:
     * explodeFrame, glowFrame, lockFrame and the ready blink.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == gameThread) {
            if (running) {
                while (!manager.paused) {
                    switch (manager.state) {
                        case 1:
                            // Lives are refilled on every intro tick, so a level reached through
                            // nextLevelCommand starts with initialLives; after a lost life the
                            // level restarts in state 2 and keeps the reduced count.
                            manager.lives = initialLives;
                            updateIntro();
                            break;
                        case 2:
                            if (showReadyText) {
                                manager.readyTimer++;
                            }
                            // Play begins once readyTimer passes 3; the camera returns to its
                            // start offset, and lastTickTime is reset so the countdown does not
                            // charge the ready pause.
                            if (manager.readyTimer > 3) {
                                manager.mapY = 14;
                                manager.mapX = 0;
                                manager.moveDir = 0;
                                lastTickTime = System.currentTimeMillis();
                                manager.state = 3;
                            }
                            break;
                        case 3:
                            // Reading keyInput once per tick makes a held key move the player one
                            // cell per tick.
                            manager.moveDir = manager.keyInput;
                            playerMoved = false;
                            if (!toggleFrame) {
                                toggleFrame = true;
                            } else {
                                toggleFrame = false;
                            }
                            // Enemies and bombs move before the player does, so the player's step
                            // this tick sees their new cells.
                            updateCrabs();
                            updateFish();
                            updateBombs();
                            // Falling stacks advance one row on every third tick: slideTick counts
                            // 1, 2, 3 and dropBlocks runs on 3 before the count restarts at 0.
                            if (manager.slidingActive) {
                                manager.slideTick++;
                                if (manager.slideTick == 3) {
                                    dropBlocks();
                                    manager.slideTick = 0;
                                }
                            }
                            // While paused with showResume, direction keys pan the camera instead
                            // of moving the player.
                            if (manager.moveDir != 0 && !manager.showResume) {
                                moveCharacter();
                            } else if (manager.moveDir != 0 && manager.showResume) {
                                scrollCamera();
                            }
                            // During the door glow (doorState 2), glowFrame is rewound once
                            // paintGlow has shown its three frames, so the glow loops until the
                            // player enters.
                            if (manager.doorState == 2 && glowFrame > 3) {
                                glowFrame = 1;
                            }
                            // lockFrame is advanced by paintSparkle, so once the three sparkle
                            // frames have been drawn the level's lock cell is emptied; a 5 or 7
                            // resting directly above it starts falling at once.
                            if (manager.switchActive && manager.lockFrame > 3) {
                                byte lockRow = switchPositions[manager.level][0];
                                byte lockCol = switchPositions[manager.level][1];
                                manager.grid[lockRow][lockCol] = 0;
                                if (manager.grid[lockRow - 1][lockCol] == 5 ||
                                        manager.grid[lockRow - 1][lockCol] == 7) {
                                    addFallingBlockNow((byte) (lockRow - 1), lockCol);
                                }
                                manager.switchActive = false;
                            }
                            nowTime = System.currentTimeMillis();
                            elapsedMillis = nowTime - lastTickTime;
                            // Counting seconds from lastTickTime + 1000 rather than from now keeps
                            // late ticks from stretching the timer: a tick seen at 1040 ms costs
                            // one second and the next is due at 2000 ms, not 2040. Reaching 0
                            // costs a life.
                            if (elapsedMillis >= 1000) {
                                manager.timeLeft--;
                                lastTickTime += 1000;
                                if (manager.timeLeft == 0) {
                                    loseLife();
                                }
                            }
                            break;
                        case 4:
                            // Door exit: exitStep 1 to 3 lowers the player into the door through
                            // paintArrival, one step per tick; then doorState 4 plays the glow,
                            // and the level ends once paintGlow has shown its three frames.
                            if (manager.exitStep < 3) {
                                manager.exitStep++;
                            } else {
                                manager.doorState = 4;
                            }
                            if (manager.doorState == 4 && glowFrame > 3) {
                                if (manager.level < 9) {
                                    manager.introStage = 1;
                                    addCommand(nextLevelCommand);
                                    // Levels 0 to 8 go to the level-complete screen (state 6) with
                                    // nextLevelCommand; the last level, 9, goes to the
                                    // congratulations screen (state 7) with exit and quit commands
                                    // in place of menu.
                                    manager.score += levelScores[manager.level] + manager.timeLeft;
                                    updateBestScore();
                                    manager.state = 6;
                                    midlet.playSound(2);
                                } else if (manager.level == 9) {
                                    manager.congratsStage = 1;
                                    removeCommand(menuCommand);
                                    manager.score += levelScores[manager.level] + manager.timeLeft;
                                    updateBestScore();
                                    addCommand(exitCommand);
                                    addCommand(quitCommand);
                                    manager.state = 7;
                                    midlet.playSound(3);
                                }
                                removeCommand(pauseCommand);
                                removeCommand(resumeCommand);
                            }
                            break;
                        case 5:
                            // paint advances explodeFrame once per frame up to 6, so this waits
                            // for the whole explosion before ending the game at 0 lives or
                            // restarting the level in state 2.
                            if (manager.explodeFrame >= 6) {
                                if (manager.lives == 0) {
                                    manager.gameOverStage = 1;
                                    removeCommand(pauseCommand);
                                    removeCommand(resumeCommand);
                                    removeCommand(menuCommand);
                                    addCommand(exitCommand);
                                    addCommand(quitCommand);
                                    manager.state = 8;
                                    midlet.playSound(4);
                                } else {
                                    startLevel();
                                    manager.state = 2;
                                    manager.readyTimer = 1;
                                }
                            }
                            break;
                        case 6:
                            // States 6 to 8 only step their screen's animation stage up to its
                            // last frame (5, 11 and 8), which then stays on screen until a command
                            // is chosen.
                            if (manager.introStage < 5) {
                                manager.introStage++;
                            }
                            break;
                        case 7:
                            if (manager.congratsStage < 11) {
                                manager.congratsStage++;
                            }
                            break;
                        case 8:
                            if (manager.gameOverStage < 8) {
                                manager.gameOverStage++;
                            }
                            break;
                    }
                    // The wait shares this object's monitor with paint and showNotify; a notify
                    // from showNotify ends it early, and an interrupt is ignored.
                    synchronized (this) {
                        try {
                            this.wait(manager.frameDelay);
                        } catch (Exception ex) {
                        }
                    }
                    repaint();
                }
            } else {
                // Rechecking running while holding the monitor means a showNotify that set it just
                // before is not missed, since its notify is also sent under this monitor.
                synchronized (this) {
                    try {
                        if (!running) {
                            this.wait();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Raises the best score to the current score when higher; called right after a completed
     * level's points are added.
     */
    public void updateBestScore() {
        if (manager.score > manager.bestScore) {
            manager.bestScore = manager.score;
        }
    }

    /**
     * Called every tick, so bombs fall faster than crabs (every fourth tick) and blocks (every
     * third). Position (0, 0) marks a bomb whose blast has finished. bombActive turns off only
     * when every bomb's cell holds 0.
     */
    public void updateBombs() {
        if (manager.bombActive) {
            int fallCount = 0;
            for (int i = 0; i < manager.bombCount; i++) {
                // Only bombs still shown as 13 at their recorded cell, away from row and column 0,
                // fall or explode; a cell showing 14 is left to paintBlast, and a cell emptied by
                // a blast counts toward turning the bombs off.
                if (manager.grid[manager.bombRow[i]][manager.bombCol[i]] == 13 &&
                        manager.bombRow[i] != 0 && manager.bombCol[i] != 0) {
                    updateBomb(i);
                } else if (manager.grid[manager.bombRow[i]][manager.bombCol[i]] == 0) {
                    fallCount++;
                }
            }
            if (fallCount == manager.bombCount) {
                manager.bombActive = false;
            }
        }
    }

    public void updateFish() {
        if (manager.fishActive) {
            int removedCount = 0;
            // Fish move only on every fourth tick: fishTick counts 0 to 3, and a step happens on
            // 3.
            if (manager.fishTick == 3) {
                for (int i = 0; i < manager.fishCount; i++) {
                    if (manager.grid[manager.fishRow[i]][manager.fishCol[i]] == 10) {
                        steerEnemy(manager.fishRow[i], manager.fishCol[i], i);
                    } else {
                        // A fish whose recorded cell no longer shows 10 is counted as gone; a fish
                        // parked at (0, 0) reads the wall there. When every fish is gone,
                        // updateFish and paint stop handling fish.
                        removedCount++;
                    }
                }
                if (removedCount == manager.fishCount) {
                    manager.fishActive = false;
                }
                manager.fishTick = 0;
            } else {
                manager.fishTick++;
            }
        }
    }

    public void updateCrabs() {
        if (manager.crabActive) {
            int cleared = 0;
            // Crabs also step on every fourth tick, counted by crabTick.
            if (manager.crabTick == 3) {
                for (int i = 0; i < manager.crabCount; i++) {
                    if (manager.grid[manager.crabRow[i]][manager.crabCol[i]] == 9) {
                        moveCrab(manager.crabRow[i], manager.crabCol[i], (byte) i);
                    } else {
                        // 15 marks a crab caught by explodeAt. The shared blastTimer, set to 1
                        // there, grows once per crab step for each crab showing 15 and also serves
                        // as the paint frame; when it passes 6 the cell is emptied. Example: from
                        // 1 it reaches 7 after six crab steps, about 24 ticks.
                        if (manager.grid[manager.crabRow[i]][manager.crabCol[i]] == 15) {
                            manager.blastTimer++;
                            if (manager.blastTimer > 6) {
                                manager.grid[manager.crabRow[i]][manager.crabCol[i]] = 0;
                            }
                        } else {
                            cleared++;
                        }
                    }
                }
                if (cleared == manager.crabCount) {
                    manager.crabActive = false;
                }
                manager.crabTick = 0;
            } else {
                manager.crabTick++;
            }
        }
    }

    /**
     * Moves a bomb one row down per tick while the cell below is empty, marking that it fell; a
     * bomb that fell explodes on landing on anything, and one that has not fallen stays put until
     * pushed off a ledge.
     */
    public void updateBomb(int i) {
        if (manager.grid[manager.bombRow[i] + 1][manager.bombCol[i]] == 0) {
            manager.grid[manager.bombRow[i]][manager.bombCol[i]] = 0;
            manager.bombRow[i]++;
            manager.grid[manager.bombRow[i]][manager.bombCol[i]] = 13;
            manager.bombFell[i] = true;
        } else if (manager.bombFell[i]) {
            manager.bombFell[i] = false;
            byte bombRow = manager.bombRow[i];
            byte bombCol = manager.bombCol[i];
            // On level 7 the blast reaches 1 row up, 2 down, 2 columns left and 3 right; elsewhere
            // it covers the 3 by 3 square. Example: landing at (5, 8) on level 7 clears rows 4 to
            // 7 across columns 6 to 11.
            if (manager.level == 7) {
                blastArea(1, 2, 2, 3, bombRow, bombCol);
            } else {
                blastArea(1, 1, 1, 1, bombRow, bombCol);
            }
        }
    }

    /**
     * Blasts the rectangle from top rows above to bottom rows below (row, col), and left to right
     * columns beside it. The centre becomes 14, which paint draws as a blast for the bomb recorded
     * there; other bombs inside are blasted in turn with the same extents, and since each centre
     * is already 14 when a chain reaches back to it, the recursion ends.
     */
    public void blastArea(int top, int bottom, int left, int right, int row, int col) {
        for (int r = row - top; r <= row + bottom; r++) {
            for (int c = col - left; c <= col + right; c++) {
                // Cells outside the 12 by 18 grid are skipped, so the extents may reach past the
                // edges.
                if (r >= 0 && r <= 11 && c >= 0 && c <= 17) {
                    if (r == row && c == col) {
                        manager.grid[r][c] = 14;
                    } else if (manager.grid[r][c] == 13) {
                        blastArea(top, bottom, left, right, r, c);
                    } else if (manager.grid[r][c] == 8) {
                        manager.grid[r][c] = 0;
                        loseLife();
                    } else if (manager.grid[r][c] != 1 && manager.grid[r][c] != 14 && manager.grid[r][c] != 4) {
                        // Everything else except walls, cells already blasting and the door is
                        // cleared, including 2 and 3 cells and crabs; a fish two rows above the
                        // centre survives, which can only happen when top is 2, as in dropBlocks
                        // on levels 2, 3 and 7.
                        if (manager.grid[r][c] != 10 || r != row - 2) {
                            manager.grid[r][c] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves one crab by its heading (1 up, 2 down, 3 left, 4 right) into the first empty neighbour
     * in a fixed order: a clockwise turn, then straight on, then a counter-clockwise turn, then
     * back. Example: heading up, it tries right, up, left, down. A crab enters only 0 cells and
     * stays put if none is open; checkPlayerAdjacent runs first and may remove it or hold it
     * still.
     */
    void moveCrab(byte row, byte col, byte index) {
        switch (manager.crabDir[index]) {
            case 1:
                System.out.println("up");
                if (!checkPlayerAdjacent(row, col, index)) {
                    if (manager.grid[row][col + 1] == 0) {
                        System.out.println("up right");
                        slideRight(row, col, index);
                    } else if (manager.grid[row - 1][col] == 0) {
                        slideUp(row, col, index);
                    } else if (manager.grid[row][col - 1] == 0) {
                        System.out.println("up left");
                        slideLeft(row, col, index);
                    } else if (manager.grid[row + 1][col] == 0) {
                        System.out.println("up down");
                        slideDown(row, col, index);
                    }
                }
                break;
            case 2:
                System.out.println("down");
                if (!checkPlayerAdjacent(row, col, index)) {
                    if (manager.grid[row][col - 1] == 0) {
                        slideLeft(row, col, index);
                    } else if (manager.grid[row + 1][col] == 0) {
                        slideDown(row, col, index);
                    } else if (manager.grid[row][col + 1] == 0) {
                        slideRight(row, col, index);
                    } else if (manager.grid[row - 1][col] == 0) {
                        slideUp(row, col, index);
                    }
                }
                break;
            case 3:
                System.out.println("left");
                if (!checkPlayerAdjacent(row, col, index)) {
                    if (manager.grid[row - 1][col] == 0) {
                        slideUp(row, col, index);
                    } else if (manager.grid[row][col - 1] == 0) {
                        slideLeft(row, col, index);
                    } else if (manager.grid[row + 1][col] == 0) {
                        slideDown(row, col, index);
                    } else if (manager.grid[row][col + 1] == 0) {
                        slideRight(row, col, index);
                    }
                }
                break;
            case 4:
                System.out.println("right");
                if (!checkPlayerAdjacent(row, col, index)) {
                    if (manager.grid[row + 1][col] == 0) {
                        slideDown(row, col, index);
                    } else if (manager.grid[row][col + 1] == 0) {
                        slideRight(row, col, index);
                    } else if (manager.grid[row - 1][col] == 0) {
                        slideUp(row, col, index);
                    } else if (manager.grid[row][col - 1] == 0) {
                        slideLeft(row, col, index);
                    }
                }
                break;
        }
    }

    /**
     * Returns true when the crab must not move this tick. A player in any of the four neighbouring
     * cells costs a life and removes the crab. A 7 directly above during any slide also holds the
     * crab still, and if row - 1 is the current row of some falling entry, explodeAt blows up the
     * crab's square.
     */
    boolean checkPlayerAdjacent(byte row, byte col, byte index) {
        if (manager.grid[row - 1][col] == 8) {
            removeCrab(row, col, index);
            return true;
        } else if (manager.grid[row + 1][col] == 8) {
            removeCrab(row, col, index);
            return true;
        } else if (manager.grid[row][col + 1] == 8) {
            removeCrab(row, col, index);
            return true;
        } else if (manager.grid[row][col - 1] == 8) {
            removeCrab(row, col, index);
            return true;
        } else if (manager.grid[row - 1][col] == 7 && manager.slidingActive) {
            for (int i = 0; i < manager.slideCount; i++) {
                if (row - 1 == manager.slideRows[i]) {
                    explodeAt(row, col);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Parks the crab at (0, 0), a wall cell, so updateCrabs counts it as gone and paint skips it.
     */
    void removeCrab(int row, int col, int index) {
        manager.grid[row][col] = 0;
        manager.crabRow[index] = 0;
        manager.crabCol[index] = 0;
        // A crab reaching the player costs a life even when the player did not move.
        loseLife();
    }

    /**
     * Starts the lost-life sequence: empties the player's cell, switches to state 5 and restarts
     * the explosion at frame 1, which paint advances and run waits on. The rest of the current
     * tick's updates still run.
     */
    void loseLife() {
        manager.grid[manager.gridRow][manager.gridCol] = 0;
        manager.state = 5;
        manager.lives--;
        manager.explodeFrame = 1;
    }

    /**
     * Moves crab index one column left, rewriting both the grid and its recorded position and
     * turning its heading to 3; callers check first that the target cell is 0. slideRight, slideUp
     * and slideDown do the same for headings 4, 1 and 2.
     */
    void slideLeft(byte row, byte col, byte index) {
        manager.grid[row][col] = 0;
        byte newCol = (byte) (col - 1);
        manager.grid[row][newCol] = 9;
        manager.crabDir[index] = 3;
        manager.crabCol[index] = newCol;
    }

    void slideRight(byte row, byte col, byte index) {
        manager.grid[row][col] = 0;
        byte newCol = (byte) (col + 1);
        manager.grid[row][newCol] = 9;
        manager.crabDir[index] = 4;
        manager.crabCol[index] = newCol;
    }

    void slideUp(byte row, byte col, byte index) {
        manager.grid[row][col] = 0;
        byte newRow = (byte) (row - 1);
        manager.grid[newRow][col] = 9;
        manager.crabDir[index] = 1;
        manager.crabRow[index] = newRow;
    }

    void slideDown(byte row, byte col, byte index) {
        manager.grid[row][col] = 0;
        byte newRow = (byte) (row + 1);
        manager.grid[newRow][col] = 9;
        manager.crabDir[index] = 2;
        manager.crabRow[index] = newRow;
    }

    /**
     * Moves one fish a single cell along fishDir, then picks its next heading toward the player at
     * (gridRow, gridCol). A step happens only into an empty cell that does not pass the player's
     * row or column, so heading up needs gridRow to be at most the new row. Reaching the player's
     * cell ends the call through enemyTouchesPlayer.
     */
    void steerEnemy(byte row, byte col, int i) {
        byte nextRow = row;
        byte nextCol = col;
        boolean moved = false;
        switch (manager.fishDir[i]) {
            case 1:
                nextRow--;
                if (enemyTouchesPlayer(nextRow, nextCol, i)) {
                    return;
                }
                if (manager.gridRow <= nextRow) {
                    moved = stepEnemy(nextRow, nextCol, i);
                }
                break;
            case 2:
                nextRow++;
                if (enemyTouchesPlayer(nextRow, nextCol, i)) {
                    return;
                }
                if (manager.gridRow >= nextRow) {
                    moved = stepEnemy(nextRow, nextCol, i);
                }
                // A fish moving down drags a key (11) that sat directly above its old cell into
                // that cell, which stepEnemy has just emptied.
                if (moved && manager.grid[nextRow - 2][nextCol] == 11) {
                    manager.grid[nextRow - 2][nextCol] = 0;
                    manager.grid[nextRow - 1][nextCol] = 11;
                }
                break;
            case 3:
                nextCol--;
                if (enemyTouchesPlayer(nextRow, nextCol, i)) {
                    return;
                }
                if (manager.gridCol <= nextCol) {
                    moved = stepEnemy(nextRow, nextCol, i);
                }
                break;
            case 4:
                nextCol++;
                if (enemyTouchesPlayer(nextRow, nextCol, i)) {
                    return;
                }
                if (manager.gridCol >= nextCol) {
                    moved = stepEnemy(nextRow, nextCol, i);
                }
                break;
        }
        // After a step onto the player's row the fish turns sideways toward the player, and onto
        // the player's column it turns vertically toward it; diff is the fish's offset, so a fish
        // 4 columns right of the player gets heading 3 (left).
        if (nextRow == manager.gridRow && moved) {
            byte diff = (byte) (nextCol - manager.gridCol);
            if (diff > 0) {
                manager.fishDir[i] = 3;
            } else if (diff < 0) {
                manager.fishDir[i] = 4;
            }
        } else if (nextCol == manager.gridCol && moved) {
            byte diff = (byte) (nextRow - manager.gridRow);
            if (diff > 0) {
                manager.fishDir[i] = 1;
            } else if (diff < 0) {
                manager.fishDir[i] = 2;
            }
        } else if (row > manager.gridRow && manager.grid[row - 1][col] == 0) {
            manager.fishDir[i] = 1;
        } else if (row < manager.gridRow && manager.grid[row + 1][col] == 0) {
            manager.fishDir[i] = 2;
        } else if (col > manager.gridCol && manager.grid[row][col - 1] == 0) {
            manager.fishDir[i] = 3;
        } else if (col < manager.gridCol && manager.grid[row][col + 1] == 0) {
            manager.fishDir[i] = 4;
        }
    }

    /**
     * If the cell about to be entered holds the player, the fish's current cell is emptied, the
     * fish is parked at (0, 0), which updateFish then counts as gone, and a life is lost.
     */
    boolean enemyTouchesPlayer(byte row, byte col, int i) {
        if (manager.grid[row][col] == 8) {
            manager.grid[manager.fishRow[i]][manager.fishCol[i]] = 0;
            manager.fishRow[i] = 0;
            manager.fishCol[i] = 0;
            loseLife();
            return true;
        }
        return false;
    }

    /**
     * Moves fish i into (row, col) only when that cell is 0, clearing its old cell; returns
     * whether it moved so steerEnemy can choose a heading.
     */
    boolean stepEnemy(byte row, byte col, int i) {
        if (manager.grid[row][col] == 0) {
            manager.grid[manager.fishRow[i]][manager.fishCol[i]] = 0;
            manager.grid[row][col] = 10;
            manager.fishRow[i] = row;
            manager.fishCol[i] = col;
            return true;
        }
        return false;
    }

    /**
     * State 1 camera pan before each level, one scrollStep per tick: phase 1 decreases mapX until
     * it is -184 or below, phase 2 decreases mapY until -46 or below, then phase 3 reverses the
     * step and raises mapX until it equals 0. With the -5 step from startLevel, phase 1 takes 37
     * ticks to reach -185, phase 2 takes 12 ticks from 14 to -46, and phase 3 takes 37 ticks back
     * to 0.
     */
    void updateIntro() {
        if (manager.introPhase == 1 || manager.introPhase == 3) {
            manager.mapX += manager.scrollStep;
        }
        if (manager.mapX <= -184 && manager.introPhase == 1) {
            manager.introPhase = 2;
        }
        if (manager.introPhase == 2) {
            manager.mapY += manager.scrollStep;
        }
        if (manager.mapY <= -46 && manager.introPhase == 2) {
            manager.introPhase = 3;
            manager.scrollStep = -manager.scrollStep;
        }
        // The equality test needs the step to land exactly on 0, which -185 does in steps of 5.
        // mapY is left at -46 and reset when play begins.
        if (manager.introPhase == 3 && manager.mapX == 0) {
            manager.readyTimer = 0;
            manager.state = 2;
        }
    }

    /**
     * Moves the player one cell in moveDir. The player's cell is emptied first and 8 is written at
     * the end, at the old or new position. viewRow and viewCol (1 to 5) track the player inside
     * the visible window: inside it the player moves on screen, and at its edge the map scrolls 20
     * px instead while mapY is below 54 (up) or above -86 (down), and mapX below 40 (left) or
     * above -220 (right). tryMove undoes refused steps, and pushBlock then handles pushes and
     * unsupported stacks.
     */
    void moveCharacter() {
        manager.grid[manager.gridRow][manager.gridCol] = 0;
        switch (manager.moveDir) {
            case 1:
                if (manager.viewRow > 1) {
                    manager.gridRow--;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        manager.viewRow--;
                        pushBlock();
                    }
                } else if (manager.mapY < 54) {
                    manager.gridRow--;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        manager.mapY += 20;
                        pushBlock();
                    }
                }
                break;
            case 2:
                if (manager.viewRow < 5) {
                    manager.gridRow++;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        manager.viewRow++;
                        pushBlock();
                    }
                } else if (manager.mapY > -86) {
                    manager.gridRow++;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        pushBlock();
                        manager.mapY -= 20;
                    }
                }
                break;
            case 3:
                if (manager.viewCol > 1) {
                    manager.gridCol--;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        manager.viewCol--;
                        pushBlock();
                    }
                } else if (manager.mapX < 40) {
                    manager.gridCol--;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        pushBlock();
                        manager.mapX += 20;
                    }
                }
                break;
            case 4:
                if (manager.viewCol < 5) {
                    manager.gridCol++;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        manager.viewCol++;
                        pushBlock();
                    }
                } else if (manager.mapX > -220) {
                    manager.gridCol++;
                    playerMoved = tryMove();
                    if (playerMoved) {
                        pushBlock();
                        manager.mapX -= 20;
                    }
                }
                break;
        }
        // When the player has just stepped into the door, gridRow points at the door cell;
        // skipping the write keeps the 4 there, so the door animations go on drawing and the
        // player appears only through paintArrival.
        if (manager.doorState != 3) {
            manager.grid[manager.gridRow][manager.gridCol] = 8;
        }
    }

    /**
     * Decides whether the player may stay at (gridRow, gridCol), which moveCharacter has already
     * moved one cell in moveDir. Refused steps restore the coordinates and return false; stepping
     * onto a crab or fish costs a life. A key (11) is taken from any direction and starts the lock
     * sparkle. For sideways pushes it returns true with the column two cells past the start, which
     * pushBlock expects and steps back from.
     */
    public boolean tryMove() {
        if (manager.grid[manager.gridRow][manager.gridCol] == 11) {
            manager.grid[manager.gridRow][manager.gridCol] = 0;
            manager.switchActive = true;
            manager.lockFrame = 1;
            return true;
        }
        switch (manager.moveDir) {
            case 1:
                // Moving up, walls, bombs, the door during play, locks, 2 cells and both 5 and 7
                // block the step; nothing is pushed upward.
                if (manager.grid[manager.gridRow][manager.gridCol] == 13 || manager.grid[manager.gridRow][manager.gridCol] == 1 || (manager.grid[manager.gridRow][manager.gridCol] == 4 && manager.state == 3) || manager.grid[manager.gridRow][manager.gridCol] == 12 || manager.grid[manager.gridRow][manager.gridCol] == 2) {
                    manager.gridRow++;
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 7 || manager.grid[manager.gridRow][manager.gridCol] == 5) {
                    manager.gridRow++;
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 9) {
                    clearCrabsAtPlayer();
                    loseLife();
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 10) {
                    clearFishAtPlayer();
                    loseLife();
                    return false;
                }
                break;
            case 2:
                // Moving down onto the door once switchCount equals the level's target starts the
                // exit: state 4, doorState 3 and exitStep 1, with gridRow left on the door cell.
                if (manager.grid[manager.gridRow][manager.gridCol] == 4 && manager.switchCount == targetSwitchCount) {
                    manager.exitStep = 1;
                    glowFrame = 1;
                    manager.state = 4;
                    manager.doorState = 3;
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 13 || manager.grid[manager.gridRow][manager.gridCol] == 14 || manager.grid[manager.gridRow][manager.gridCol] == 12 || manager.grid[manager.gridRow][manager.gridCol] == 1 || (manager.grid[manager.gridRow][manager.gridCol] == 4 && manager.switchCount != targetSwitchCount) || manager.grid[manager.gridRow][manager.gridCol] == 2) {
                    manager.gridRow--;
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 6 || manager.grid[manager.gridRow][manager.gridCol] == 7 || manager.grid[manager.gridRow][manager.gridCol] == 5) {
                    manager.gridRow--;
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 9) {
                    clearCrabsAtPlayer();
                    loseLife();
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 10) {
                    clearFishAtPlayer();
                    loseLife();
                    return false;
                }
                break;
            case 3:
                // A cell that belongs to a falling stack cannot be entered sideways.
                if (!isNotFalling(manager.gridRow, manager.gridCol)) {
                    manager.gridCol++;
                    return false;
                }
                if (manager.grid[manager.gridRow][manager.gridCol] == 1 || (manager.grid[manager.gridRow][manager.gridCol] == 4 && manager.state == 3) || manager.grid[manager.gridRow][manager.gridCol] == 12 || manager.grid[manager.gridRow][manager.gridCol] == 2) {
                    manager.gridCol++;
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 13 || manager.grid[manager.gridRow][manager.gridCol] == 7 || manager.grid[manager.gridRow][manager.gridCol] == 5) {
                    manager.gridCol--;
                    if (manager.grid[manager.gridRow][manager.gridCol] != 0) {
                        manager.gridCol += 2;
                        return false;
                    }
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 9) {
                    clearCrabsAtPlayer();
                    loseLife();
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 10) {
                    clearFishAtPlayer();
                    loseLife();
                    return false;
                }
                break;
            case 4:
                if (!isNotFalling(manager.gridRow, manager.gridCol)) {
                    manager.gridCol--;
                    return false;
                }
                if (manager.grid[manager.gridRow][manager.gridCol] == 1 || (manager.grid[manager.gridRow][manager.gridCol] == 4 && manager.state == 3) || manager.grid[manager.gridRow][manager.gridCol] == 12 || manager.grid[manager.gridRow][manager.gridCol] == 2) {
                    manager.gridCol--;
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 13 || manager.grid[manager.gridRow][manager.gridCol] == 7 || manager.grid[manager.gridRow][manager.gridCol] == 5) {
                    // Mirror of the left push: the cell two to the right must be empty, and a
                    // refusal moves the column back two.
                    manager.gridCol++;
                    if (manager.grid[manager.gridRow][manager.gridCol] != 0) {
                        manager.gridCol -= 2;
                        return false;
                    }
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 9) {
                    loseLife();
                    clearCrabsAtPlayer();
                    return false;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 10) {
                    clearFishAtPlayer();
                    loseLife();
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Empties the cell of any crab recorded at the player's target cell; the crab keeps its
     * recorded position, and updateCrabs counts it as gone once that cell no longer shows 9.
     */
    public void clearCrabsAtPlayer() {
        for (int i = 0; i < manager.crabCount; i++) {
            if (manager.gridRow == manager.crabRow[i] && manager.gridCol == manager.crabCol[i]) {
                manager.grid[manager.crabRow[i]][manager.crabCol[i]] = 0;
            }
        }
    }

    /**
     * Same for any fish recorded at the player's target cell.
     */
    public void clearFishAtPlayer() {
        for (int i = 0; i < manager.fishCount; i++) {
            if (manager.gridRow == manager.fishRow[i] && manager.gridCol == manager.fishCol[i]) {
                manager.grid[manager.fishRow[i]][manager.fishCol[i]] = 0;
            }
        }
    }

    /**
     * Finishes a successful step: pushes a 5, 7 or bomb sideways and releases any stack left
     * without support. It relies on tryMove's coordinates: for a plain step, looking back one cell
     * finds the player's emptied old cell; after a push, gridCol sits two cells past the start, so
     * looking back one finds the pushed object, which is moved there before the column is stepped
     * back. Moving up pushes and releases nothing.
     */
    public void pushBlock() {
        switch (manager.moveDir) {
            case 2:
                manager.gridRow--;
                if (manager.grid[manager.gridRow][manager.gridCol] == 7 || manager.grid[manager.gridRow][manager.gridCol] == 5) {
                    byte temp = manager.grid[manager.gridRow][manager.gridCol];
                    manager.gridRow++;
                    manager.grid[manager.gridRow][manager.gridCol] = temp;
                    manager.gridRow--;
                } else {
                    manager.gridRow++;
                }
                // Moving down leaves the cell above the old position unsupported: a 5 or 7 at
                // gridRow - 2 is registered to fall on the next drop.
                addFallingBlock((byte) (manager.gridRow - 2), manager.gridCol);
                break;
            case 3:
                manager.gridCol++;
                if (manager.grid[manager.gridRow][manager.gridCol] == 7 || manager.grid[manager.gridRow][manager.gridCol] == 5) {
                    byte temp = manager.grid[manager.gridRow][manager.gridCol];
                    manager.gridCol--;
                    manager.grid[manager.gridRow][manager.gridCol] = temp;
                    byte ny = (byte) (manager.gridRow + 1);
                    // A pushed object over an empty cell starts falling at once, and slideTick
                    // restarts so the next drop is three ticks away; pushed over a crab, the
                    // crab's square is blown up and the object's cell emptied.
                    if (manager.grid[ny][manager.gridCol] == 0) {
                        addFallingBlockNow(manager.gridRow, manager.gridCol);
                        manager.slideTick = 0;
                    } else if (manager.grid[ny][manager.gridCol] == 9) {
                        explodeAt(ny, manager.gridCol);
                        manager.grid[ny - 1][manager.gridCol] = 0;
                    }
                    manager.gridCol++;
                    // A 5 pushed onto the cell directly above the door (4) is taken away at once
                    // and counted by deliverBlock.
                    if (manager.grid[manager.gridRow][manager.gridCol - 1] == 5) {
                        if (manager.grid[manager.gridRow + 1][manager.gridCol - 1] == 4) {
                            manager.grid[manager.gridRow][manager.gridCol - 1] = 0;
                            deliverBlock();
                        }
                    }
                    faceRight = true;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 13) {
                    for (int i = 0; i < manager.bombCount; i++) {
                        if (manager.bombRow[i] == manager.gridRow && manager.bombCol[i] == manager.gridCol) {
                            manager.bombCol[i]--;
                        }
                    }
                    byte temp = manager.grid[manager.gridRow][manager.gridCol];
                    manager.gridCol--;
                    manager.grid[manager.gridRow][manager.gridCol] = temp;
                    manager.gridCol++;
                } else {
                    manager.gridCol--;
                }
                // The cell above the player's old position, one column right of the new one, may
                // now be unsupported.
                addFallingBlock((byte) (manager.gridRow - 1), (byte) (manager.gridCol + 1));
                break;
            // Mirror of the left push, with the old position one column to the left of the new
            // one.
            case 4:
                manager.gridCol--;
                if (manager.grid[manager.gridRow][manager.gridCol] == 7 || manager.grid[manager.gridRow][manager.gridCol] == 5) {
                    byte temp = manager.grid[manager.gridRow][manager.gridCol];
                    manager.gridCol++;
                    manager.grid[manager.gridRow][manager.gridCol] = temp;
                    byte ny = (byte) (manager.gridRow + 1);
                    if (manager.grid[ny][manager.gridCol] == 0) {
                        addFallingBlockNow(manager.gridRow, manager.gridCol);
                        manager.slideTick = 0;
                    } else if (manager.grid[ny][manager.gridCol] == 9) {
                        explodeAt(ny, manager.gridCol);
                        manager.grid[ny - 1][manager.gridCol] = 0;
                    }
                    manager.gridCol--;
                    if (manager.grid[manager.gridRow][manager.gridCol + 1] == 5) {
                        if (manager.grid[manager.gridRow + 1][manager.gridCol + 1] == 4) {
                            manager.grid[manager.gridRow][manager.gridCol + 1] = 0;
                            deliverBlock();
                        }
                    }
                    faceLeft = true;
                } else if (manager.grid[manager.gridRow][manager.gridCol] == 13) {
                    for (int i = 0; i < manager.bombCount; i++) {
                        if (manager.bombRow[i] == manager.gridRow && manager.bombCol[i] == manager.gridCol) {
                            manager.bombCol[i]++;
                        }
                    }
                    byte temp = manager.grid[manager.gridRow][manager.gridCol];
                    manager.gridCol++;
                    manager.grid[manager.gridRow][manager.gridCol] = temp;
                    manager.gridCol--;
                } else {
                    manager.gridCol++;
                }
                addFallingBlock((byte) (manager.gridRow - 1), (byte) (manager.gridCol - 1));
                break;
        }
    }

    /**
     * Counts one delivered ball and starts the door flash; paintFlash shows three frames and then
     * opens the door glow if the target has been met, or returns the door to idle.
     */
    public void deliverBlock() {
        manager.switchCount++;
        manager.doorState = 1;
        manager.doorAnim = 1;
    }

    /**
     * Registers (row, col) as a new falling stack if it holds a 5 or 7 and is not already inside
     * one; the stack waits for the next third tick. slideRows and slideCols hold each stack's
     * lowest cell, and a row of 0 marks a finished entry.
     */
    public void addFallingBlock(byte row, byte col) {
        if (!isNotFalling(row, col)) {
            return;
        }
        if (manager.grid[row][col] == 7 || manager.grid[row][col] == 5) {
            manager.slidingActive = true;
            manager.slideRows[manager.slideCount] = row;
            manager.slideCols[manager.slideCount] = col;
            manager.slideCount++;
            manager.slideTick = 0;
        }
    }

    /**
     * Returns false when (row, col) is one of the contiguous 5, 6 or 7 cells from some entry's row
     * upward. Example: an entry at (6, 4) holding a 7, with a 5 at (5, 4) under a wall, gives
     * false for (5, 4) and true for (4, 4). Finished entries sit at row 0, a wall, so they match
     * nothing.
     */
    boolean isNotFalling(byte row, byte col) {
        for (int i = 0; i < manager.slideCount; i++) {
            byte checkRow = manager.slideRows[i];
            while (manager.grid[checkRow][manager.slideCols[i]] == 5 ||
                    manager.grid[checkRow][manager.slideCols[i]] == 6 ||
                    manager.grid[checkRow][manager.slideCols[i]] == 7) {
                if (row == checkRow && col == manager.slideCols[i]) {
                    return false;
                }
                checkRow--;
            }
        }
        return true;
    }

    /**
     * Moves every active stack down one row; called every third tick while slidingActive and at
     * once by addFallingBlockNow. Each entry first adjusts the look of its lowest cell, then
     * checks what lies below and moves, explodes, delivers or stops. When every entry has stopped,
     * the list is emptied and sliding ends.
     */
    public void dropBlocks() {
        int fallDistance = 0;
        int doneCount = 0;
        for (int i = 0; i < manager.slideCount; i++) {
            if (manager.slideRows[i] != 0) {
                fallDistance = 0;
                // A 5 with no 7 above it counts the empty cells below it; depth starts at 2 so the
                // first cell tested is row + 1.
                if (manager.grid[manager.slideRows[i] - 1][manager.slideCols[i]] != 7 &&
                        manager.grid[manager.slideRows[i]][manager.slideCols[i]] == 5) {
                    int depth = 2;
                    while (manager.grid[manager.slideRows[i] - 1 + depth][manager.slideCols[i]] == 0) {
                        depth++;
                        fallDistance++;
                    }
                }
                // More than two empty cells below turns a 5 into 6, and a 6 turns back to 5 on the
                // next drop since the count runs only for 5. Example: a ball with five empty cells
                // below shows 6, then 5, then 6 as it falls.
                if (fallDistance > 2 && manager.grid[manager.slideRows[i]][manager.slideCols[i]] == 5) {
                    manager.grid[manager.slideRows[i]][manager.slideCols[i]] = 6;
                } else if (manager.grid[manager.slideRows[i]][manager.slideCols[i]] == 6 &&
                        manager.grid[manager.slideRows[i]][manager.slideCols[i]] != 4) {
                    manager.grid[manager.slideRows[i]][manager.slideCols[i]] = 5;
                }
                int oldRow = manager.slideRows[i];
                int newRow = ++manager.slideRows[i];
                // Landing on the player costs a life, as in loseLife but keeping the player's
                // cell; the stack then stops on top of the player in the final branch.
                if (manager.grid[oldRow + 1][manager.slideCols[i]] == 8) {
                    manager.state = 5;
                    manager.explodeFrame = 1;
                    manager.lives--;
                }
                // The cell below is empty: the whole stack shifts down by copying each 5, 6 or 7
                // from the old lowest row upward into the cell beneath it, then emptying the top.
                // Example: a 5 at row 5 over a 7 at row 6 with row 7 empty ends as the 7 at row 7
                // and the 5 at row 6.
                if (manager.grid[manager.slideRows[i]][manager.slideCols[i]] == 0) {
                    for (int checkRow = oldRow;
                         manager.grid[checkRow][manager.slideCols[i]] == 5 ||
                         manager.grid[checkRow][manager.slideCols[i]] == 7 ||
                         manager.grid[checkRow][manager.slideCols[i]] == 6;
                         checkRow--) {

                        manager.grid[newRow][manager.slideCols[i]] = manager.grid[checkRow][manager.slideCols[i]];
                        newRow = checkRow;
                    }
                    manager.grid[newRow][manager.slideCols[i]] = 0;
                } else if (manager.grid[manager.slideRows[i]][manager.slideCols[i]] == 9) {
                    explodeAt(manager.slideRows[i], manager.slideCols[i]);
                    manager.grid[oldRow][manager.slideCols[i]] = 0;
                    manager.slideRows[i] = 0;
                } else if (manager.grid[manager.slideRows[i]][manager.slideCols[i]] == 13) {
                    byte bombRow = manager.slideRows[i];
                    byte bombCol = manager.slideCols[i];
                    if (manager.level == 2 || manager.level == 3) {
                        blastArea(2, 1, 1, 1, bombRow, bombCol);
                    } else if (manager.level == 7) {
                        blastArea(2, 0, 1, 3, bombRow, bombCol);
                    } else {
                        blastArea(1, 1, 1, 1, bombRow, bombCol);
                    }
                    manager.grid[oldRow][manager.slideCols[i]] = 0;
                    manager.slideRows[i] = 0;
                } else if (manager.grid[manager.slideRows[i]][manager.slideCols[i]] == 4 &&
                        (manager.grid[manager.slideRows[i] - 1][manager.slideCols[i]] == 6 ||
                         manager.grid[manager.slideRows[i] - 1][manager.slideCols[i]] == 5 ||
                         manager.grid[manager.slideRows[i] - 1][manager.slideCols[i]] == 8)) {
                    // A stack reaching the door delivers every 5 or 6 directly above it, emptying
                    // each one; a 7 ends the walk and stays. Anything else below, such as a wall,
                    // stops the entry in the final branch.
                    for (int checkRow = manager.slideRows[i] - 1;
                         manager.grid[checkRow][manager.slideCols[i]] == 5 ||
                         manager.grid[checkRow][manager.slideCols[i]] == 6;
                         checkRow--) {

                        manager.grid[checkRow][manager.slideCols[i]] = 0;
                        deliverBlock();
                    }
                    manager.slideRows[i] = 0;
                } else {
                    manager.slideRows[i] = 0;
                }
            } else {
                doneCount++;
            }
        }
        // doneCount counts entries already stopped before this call; only when all are stopped is
        // the list reset for reuse.
        if (doneCount == manager.slideCount) {
            manager.slideCount = 0;
            manager.slidingActive = false;
        }
    }

    /**
     * Clears the 3x3 square around (row, col), except walls and cells already blasting (14), and
     * restarts the shared blastTimer. A crab whose recorded position is the centre is then marked
     * 15, so updateCrabs shows its blast and later removes it. There are no bounds checks, so the
     * centre must not be on the outer ring.
     */
    public void explodeAt(byte row, byte col) {
        manager.blastTimer = 1;
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                if (manager.grid[r][c] != 1 && manager.grid[r][c] != 14) {
                    manager.grid[r][c] = 0;
                }
            }
        }
        for (int i = 0; i < manager.crabCount; i++) {
            if (manager.crabRow[i] == row && manager.crabCol[i] == col) {
                manager.grid[manager.crabRow[i]][manager.crabCol[i]] = 15;
            }
        }
    }

    /**
     * Draws one frame: background, each grid cell at mapX + col × tile width and mapY + row × tile
     * height, then crabs, bombs and fish at their recorded cells, the status bar, the overlay for
     * the current state and the soft-key labels. 0 cells draw nothing, and 9, 10, 13, 14 and 15
     * are drawn only by the sprite passes. Several painters advance animation counters, so each
     * call also moves timing that run reads.
     */
    public synchronized void paint(Graphics g) {
        midlet.beforePaint();
        if (backImage != null) {
            g.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        for (int row = 0; row < manager.grid.length; row++) {
            for (int col = 0; col < manager.grid[0].length; col++) {
                // Cell size comes from tile1Image, which must be loaded; the 3 rectangle and the
                // door, glow and explosion painters place things by 25 px tiles.
                int drawY = manager.mapY + row * tile1Image.getHeight();
                int drawX = manager.mapX + col * tile1Image.getWidth();
                switch (manager.grid[row][col]) {
                    case 1:
                        if (tile1Image != null) {
                            g.drawImage(tile1Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 2:
                        if (tile2Image != null) {
                            g.drawImage(tile2Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    // 3 cells are ground the player can walk into, which leaves them 0 afterwards;
                    // they draw as a plain filled square.
                    case 3:
                        g.setColor(197, 161, 96);
                        g.fillRect(drawX, drawY, 25, 25);
                        break;
                    case 4:
                        // The door's effects are drawn at doorRow and doorCol before the door
                        // tile, so the tile is painted over the bottom of the sinking player drawn
                        // by paintArrival.
                        switch (manager.doorState) {
                            case 1:
                                paintFlash(g);
                                break;
                            case 2:
                                paintGlow(g);
                                break;
                            case 3:
                                paintArrival(g);
                                break;
                            case 4:
                                paintGlow(g);
                                break;
                        }
                        if (tile4Image != null) {
                            g.drawImage(tile4Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 5:
                        // A 5 beside the player right after a push shows the rolling image once;
                        // otherwise it alternates still and animated frames by toggleFrame.
                        if (manager.grid[row][col - 1] == 8 && playerMoved && faceLeft) {
                            faceLeft = false;
                            g.drawImage(ballRightImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        } else if (manager.grid[row][col + 1] == 8 && playerMoved && faceRight) {
                            faceRight = false;
                            if (tile5Image != null) {
                                g.drawImage(ballLeftImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (!toggleFrame) {
                            if (tile5Image != null) {
                                g.drawImage(tile5Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (anim5Image != null) {
                            g.drawImage(anim5Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 6:
                        if (tile6Image != null) {
                            g.drawImage(tile6Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 7:
                        if (tile7Image != null) {
                            g.drawImage(tile7Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 8:
                        // The player faces front while no direction is held and walks with
                        // paintPlayer's alternating frames otherwise.
                        if (manager.moveDir == 0) {
                            g.drawImage(playerFrontImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            paintPlayer(g, drawX, drawY);
                        }
                        break;
                    case 11:
                        if (keyImage != null) {
                            g.drawImage(keyImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 12:
                        // Once the key is taken the lock plays its sparkle frames; the cell
                        // disappears when run clears it.
                        if (!manager.switchActive) {
                            g.drawImage(lock1Image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            paintSparkle(g, drawX, drawY);
                        }
                        break;
                }
            }
        }
        // Crabs are drawn from their recorded positions so that a 15 cell can show the explosion
        // frame given by blastTimer.
        if (manager.crabActive) {
            for (int i = 0; i < manager.crabCount; i++) {
                if (manager.grid[manager.crabRow[i]][manager.crabCol[i]] == 9) {
                    int drawY = manager.mapY + manager.crabRow[i] * tile1Image.getHeight();
                    int drawX = manager.mapX + manager.crabCol[i] * tile1Image.getWidth();
                    paintCrab(g, drawX, drawY, i);
                } else if (manager.grid[manager.crabRow[i]][manager.crabCol[i]] == 15) {
                    paintExplosion(g, manager.crabRow[i], manager.crabCol[i], manager.blastTimer, true);
                }
            }
        }
        // Bombs are drawn at their recorded cells; a 14 there plays paintBlast, which parks the
        // bomb once its frames are done.
        if (manager.bombActive) {
            for (int i = 0; i < manager.bombCount; i++) {
                int drawY = manager.mapY + manager.bombRow[i] * tile1Image.getHeight();
                int drawX = manager.mapX + manager.bombCol[i] * tile1Image.getWidth();
                if (manager.grid[manager.bombRow[i]][manager.bombCol[i]] == 13) {
                    if (bombImage != null) {
                        g.drawImage(bombImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (manager.grid[manager.bombRow[i]][manager.bombCol[i]] == 14) {
                    paintBlast(g, drawX, drawY, i);
                }
            }
        }
        if (manager.fishActive) {
            for (int i = 0; i < manager.fishCount; i++) {
                int drawY = manager.mapY + manager.fishRow[i] * tile1Image.getHeight();
                int drawX = manager.mapX + manager.fishCol[i] * tile1Image.getWidth();
                try {
                    if (manager.grid[manager.fishRow[i]][manager.fishCol[i]] == 10) {
                        paintFish(g, drawX, drawY, i);
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Status bar: bar images at the top and bottom, the seconds left beside the time icon, and
        // the lives count at the right.
        if (barImage != null) {
            g.drawImage(barImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(barImage, 0, getHeight() - barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(timeImage, 1, 0, Graphics.TOP | Graphics.LEFT);
        midlet.drawText(g, String.valueOf(manager.timeLeft), timeImage.getWidth() + 3, 2);
        String livesText = String.valueOf(manager.lives);
        // The lives group is placed from the right edge: the count 11 px in, the x just left of it
        // and the life icon left of that.
        g.drawImage(lifeImage, getWidth() - font.stringWidth("x") - lifeImage.getWidth() - 13, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("x", getWidth() - font.stringWidth("x") - 12, -3, Graphics.TOP | Graphics.LEFT);
        midlet.drawText(g, livesText, getWidth() - 11, 2);
        switch (manager.state) {
            case 2:
                // Each state-2 frame shows or hides the ready text, flipping showReadyText, which
                // run also reads to count readyTimer.
                if (showReadyText) {
                    g.drawImage(nowPlayingImage, getWidth() / 2, (getHeight() / 2) - (nowPlayingImage.getHeight() / 2), Graphics.TOP | Graphics.HCENTER);
                    showReadyText = false;
                } else {
                    showReadyText = true;
                }
                break;
            case 5:
                // The lost-life explosion advances one frame per paint and stops at 6, which run
                // waits for; the time-up image shows while timeLeft is 0.
                if (manager.explodeFrame < 6) {
                    manager.explodeFrame++;
                }
                paintExplosion(g, manager.gridRow, manager.gridCol, manager.explodeFrame, false);
                if (manager.timeLeft == 0) {
                    g.drawImage(timeUpImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case 6:
                paintLevelIntro(g);
                break;
            case 7:
                paintCongrats(g);
                break;
            case 8:
                paintGameOver(g);
                break;
        }
        // Soft-key labels are drawn last so they sit on top of any overlay.
        if (softLeftCommand != null) {
            midlet.drawSoftkey(g, midlet.softkeyFont, 1, height - 13, softLeftCommand.getLabel());
        }
        if (softRightCommand != null) {
            midlet.drawSoftkey(g, midlet.softkeyFont, width - 50, height - 13, softRightCommand.getLabel());
        }
    }

    /**
     * Level-complete screen drawn over the map in state 6: loads its images on first use, shows
     * the score, then the frame for introStage 1 to 5, which run steps once per tick and holds at
     * 5. Failed loads leave fields null and those images are skipped.
     */
    public void paintLevelIntro(Graphics g) {
        try {
            if (levelBackImage == null) {
                levelBackImage = Image.createImage("/level/back.jpg");
            }
            if (levelTextImage == null) {
                levelTextImage = Image.createImage("/level/text.png");
            }
            if (levelText2Image == null) {
                levelText2Image = Image.createImage("/level/text2.png");
            }
            if (levelText3Image == null) {
                levelText3Image = Image.createImage("/level/text3.png");
            }
            if (levelAni1Image == null) {
                levelAni1Image = Image.createImage("/level/ani1.png");
            }
            if (levelAni2Image == null) {
                levelAni2Image = Image.createImage("/level/ani2.png");
            }
            if (levelAni3Image == null) {
                levelAni3Image = Image.createImage("/level/ani3.png");
            }
            if (levelBrainy1Image == null) {
                levelBrainy1Image = Image.createImage("/level/brainy1.png");
            }
            if (levelBrainy3Image == null) {
                levelBrainy3Image = Image.createImage("/level/brainy3.png");
            }
            if (levelBrainy4Image == null) {
                levelBrainy4Image = Image.createImage("/level/brainy4.png");
            }
            if (levelBrainy5Image == null) {
                levelBrainy5Image = Image.createImage("/level/brainy5.png");
            }
        } catch (Exception ex) {
        }
        if (levelBackImage != null) {
            g.drawImage(levelBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        midlet.drawText(g, "Score", 100, 116);
        g.setColor(95, 21, 1);
        g.drawString(":", 155, 116 - 6, Graphics.TOP | Graphics.LEFT);
        midlet.drawText(g, String.valueOf(manager.score), 160, 116);
        // Stages build on each other: the text lines appear over stages 1 to 3, while the figure
        // and the small animation change at every stage.
        switch (manager.introStage) {
            case 1: {
                if (levelBrainy1Image != null) {
                    g.drawImage(levelBrainy1Image, 112, 131 - 8, Graphics.TOP | Graphics.LEFT);
                }
                if (levelTextImage != null) {
                    g.drawImage(levelTextImage, 50, 0 + 4, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 2: {
                if (levelBrainy1Image != null) {
                    g.drawImage(levelBrainy1Image, 112, 139 - 8, Graphics.TOP | Graphics.LEFT);
                }
                if (levelTextImage != null) {
                    g.drawImage(levelTextImage, 50, 0 + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (levelText2Image != null) {
                    g.drawImage(levelText2Image, 50, 34 + 4, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 3: {
                if (levelBrainy3Image != null) {
                    g.drawImage(levelBrainy3Image, 112, 141, Graphics.TOP | Graphics.LEFT);
                }
                if (levelTextImage != null) {
                    g.drawImage(levelTextImage, 50, 0 + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (levelText2Image != null) {
                    g.drawImage(levelText2Image, 50, 34 + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (levelText3Image != null) {
                    g.drawImage(levelText3Image, 50, 71, Graphics.TOP | Graphics.LEFT);
                }
                if (levelAni1Image != null) {
                    g.drawImage(levelAni1Image, 91, 215, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 4: {
                if (levelBrainy4Image != null) {
                    g.drawImage(levelBrainy4Image, 112, 155, Graphics.TOP | Graphics.LEFT);
                }
                if (levelTextImage != null) {
                    g.drawImage(levelTextImage, 50, 0 + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (levelText2Image != null) {
                    g.drawImage(levelText2Image, 50, 34 + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (levelText3Image != null) {
                    g.drawImage(levelText3Image, 50, 71, Graphics.TOP | Graphics.LEFT);
                }
                if (levelAni2Image != null) {
                    g.drawImage(levelAni2Image, 79, 195, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 5: {
                if (levelBrainy5Image != null) {
                    g.drawImage(levelBrainy5Image, 124, 171, Graphics.TOP | Graphics.LEFT);
                }
                if (levelTextImage != null) {
                    g.drawImage(levelTextImage, 50, 0 + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (levelText2Image != null) {
                    g.drawImage(levelText2Image, 50, 34 + 4, Graphics.TOP | Graphics.LEFT);
                }
                if (levelText3Image != null) {
                    g.drawImage(levelText3Image, 50, 71, Graphics.TOP | Graphics.LEFT);
                }
                if (levelAni3Image != null) {
                    g.drawImage(levelAni3Image, 67, 161, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
        }
    }

    /**
     * Game-over screen for state 8, built like paintLevelIntro: lazy loading, the score, then one
     * of eight frames chosen by gameOverStage, which run holds at 8.
     */
    public void paintGameOver(Graphics g) {
        try {
            if (overBrainy1Image == null) {
                overBrainy1Image = Image.createImage("/game_over/brainy1.png");
            }
            if (overBrainy2Image == null) {
                overBrainy2Image = Image.createImage("/game_over/brainy2.png");
            }
            if (overBrainy3Image == null) {
                overBrainy3Image = Image.createImage("/game_over/brainy3.png");
            }
            if (overBrainy4Image == null) {
                overBrainy4Image = Image.createImage("/game_over/brainy4.png");
            }
            if (overBrainy5Image == null) {
                overBrainy5Image = Image.createImage("/game_over/brainy5.png");
            }
            if (overBrainy6Image == null) {
                overBrainy6Image = Image.createImage("/game_over/brainy6.png");
            }
            if (overBrainy7Image == null) {
                overBrainy7Image = Image.createImage("/game_over/brainy7.png");
            }
            if (overBrainy8Image == null) {
                overBrainy8Image = Image.createImage("/game_over/brainy8.png");
            }
            if (overCap1Image == null) {
                overCap1Image = Image.createImage("/game_over/cap1.png");
            }
            if (overCap2Image == null) {
                overCap2Image = Image.createImage("/game_over/cap2.png");
            }
            if (overCap3Image == null) {
                overCap3Image = Image.createImage("/game_over/cap3.png");
            }
            if (overCap4Image == null) {
                overCap4Image = Image.createImage("/game_over/cap4.png");
            }
            if (overCap5Image == null) {
                overCap5Image = Image.createImage("/game_over/cap5.png");
            }
            if (overCap6Image == null) {
                overCap6Image = Image.createImage("/game_over/cap6.png");
            }
            if (overCap7Image == null) {
                overCap7Image = Image.createImage("/game_over/cap7.png");
            }
            if (gameOverImage == null) {
                gameOverImage = Image.createImage("/game_over/gameover.png");
            }
            if (sparking1Image == null) {
                sparking1Image = Image.createImage("/game_over/white_sparking1.png");
            }
            if (sparking2Image == null) {
                sparking2Image = Image.createImage("/game_over/white_sparking2.png");
            }
            if (gameOverBackImage == null) {
                gameOverBackImage = Image.createImage("/game_over/gameover_back.jpg");
            }
        } catch (Exception ex) {
        }
        if (gameOverBackImage != null) {
            g.drawImage(gameOverBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        midlet.drawText(g, "Score", 50, 80);
        g.setColor(95, 21, 1);
        g.drawString(":", 91, 80, Graphics.TOP | Graphics.LEFT);
        midlet.drawText(g, String.valueOf(manager.score), 136, 80);
        // From stage 4 the game-over title stays on screen, and stage 8 reuses the last cap image.
        switch (manager.gameOverStage) {
            case 1:
                if (overBrainy1Image != null) {
                    g.drawImage(overBrainy1Image, 99, 62, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap1Image != null) {
                    g.drawImage(overCap1Image, 94, 52, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                if (overBrainy2Image != null) {
                    g.drawImage(overBrainy2Image, 50, 71, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap2Image != null) {
                    g.drawImage(overCap2Image, 65, 53, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                if (overBrainy3Image != null) {
                    g.drawImage(overBrainy3Image, 28, 69, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap3Image != null) {
                    g.drawImage(overCap3Image, 17, 64, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                if (overBrainy4Image != null) {
                    g.drawImage(overBrainy4Image, 31, 64, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap4Image != null) {
                    g.drawImage(overCap4Image, 16, 83, Graphics.TOP | Graphics.LEFT);
                }
                if (gameOverImage != null) {
                    g.drawImage(gameOverImage, 57, 12, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                if (overBrainy5Image != null) {
                    g.drawImage(overBrainy5Image, 19, 99, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap5Image != null) {
                    g.drawImage(overCap5Image, 2, 134, Graphics.TOP | Graphics.LEFT);
                }
                if (gameOverImage != null) {
                    g.drawImage(gameOverImage, 57, 12, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 6:
                if (overBrainy6Image != null) {
                    g.drawImage(overBrainy6Image, 25, 125, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap6Image != null) {
                    g.drawImage(overCap6Image, 9, 150, Graphics.TOP | Graphics.LEFT);
                }
                if (gameOverImage != null) {
                    g.drawImage(gameOverImage, 57, 12, Graphics.TOP | Graphics.LEFT);
                }
                if (sparking1Image != null) {
                    g.drawImage(sparking1Image, 63, 203, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 7:
                if (overBrainy7Image != null) {
                    g.drawImage(overBrainy7Image, 61, 86, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap7Image != null) {
                    g.drawImage(overCap7Image, 2, 196, Graphics.TOP | Graphics.LEFT);
                }
                if (gameOverImage != null) {
                    g.drawImage(gameOverImage, 57, 12, Graphics.TOP | Graphics.LEFT);
                }
                if (sparking2Image != null) {
                    g.drawImage(sparking2Image, 42, 202, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 8:
                if (overBrainy8Image != null) {
                    g.drawImage(overBrainy8Image, 61, 80, Graphics.TOP | Graphics.LEFT);
                }
                if (overCap7Image != null) {
                    g.drawImage(overCap7Image, 2, 196, Graphics.TOP | Graphics.LEFT);
                }
                if (gameOverImage != null) {
                    g.drawImage(gameOverImage, 57, 12, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
    }

    /**
     * Congratulations screen for state 7 after the last level: lazy loading, the score, then one
     * of eleven frames chosen by congratsStage, which run holds at 11.
     */
    public void paintCongrats(Graphics g) {
        try {
            if (congratsBackImage == null) {
                congratsBackImage = Image.createImage("/congrates/back.jpg");
            }
            if (congratBrainy1Image == null) {
                congratBrainy1Image = Image.createImage("/congrates/brainy1.png");
            }
            if (congratBrainy2Image == null) {
                congratBrainy2Image = Image.createImage("/congrates/brainy2.png");
            }
            if (congratBrainy3Image == null) {
                congratBrainy3Image = Image.createImage("/congrates/brainy3.png");
            }
            if (letterHImage == null) {
                letterHImage = Image.createImage("/congrates/H.png");
            }
            if (letterUImage == null) {
                letterUImage = Image.createImage("/congrates/U.png");
            }
            if (letterRImage == null) {
                letterRImage = Image.createImage("/congrates/R.png");
            }
            if (letterAImage == null) {
                letterAImage = Image.createImage("/congrates/A.png");
            }
            if (letterYImage == null) {
                letterYImage = Image.createImage("/congrates/Y.png");
            }
            if (congratsImage == null) {
                congratsImage = Image.createImage("/congrates/congrats.png");
            }
            if (xSymbolImage == null) {
                xSymbolImage = Image.createImage("/congrates/xsymbol.png");
            }
        } catch (Exception ex) {
        }
        g.drawImage(congratsBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        midlet.drawText(g, "Score", 91, 40);
        g.setColor(95, 21, 1);
        g.drawString(":", 149, 35, Graphics.TOP | Graphics.LEFT);
        midlet.drawText(g, String.valueOf(manager.score), 161, 40);
        // Letters accumulate: H from stage 2, U from 3, R from 4, a second R and the A from 6, Y
        // from 8 and the x symbol from 10, while congratsImage slides in over stages 9 to 11.
        switch (manager.congratsStage) {
            case 1:
                g.drawImage(congratBrainy3Image, -2, 63, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(congratBrainy1Image, 39, 62, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(congratBrainy2Image, 43, 63, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(congratBrainy1Image, 72, 62, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(congratBrainy2Image, 70, 62, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.drawImage(congratBrainy1Image, 107, 61, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 72, 138 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterAImage, 92, 141 + 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.drawImage(congratBrainy3Image, 111, 63, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 72, 138 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterAImage, 92, 141 + 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                g.drawImage(congratBrainy1Image, 133, 62, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 72, 138 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterAImage, 92, 141 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterYImage, 112, 138 + 3, Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
                g.drawImage(congratBrainy3Image, 123, 63, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 72, 138 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterAImage, 92, 141 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterYImage, 112, 138 + 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(congratsImage, -40, 68, Graphics.TOP | Graphics.LEFT);
                break;
            case 10:
                g.drawImage(congratBrainy1Image, 152, 61, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 72, 138 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterAImage, 92, 141 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterYImage, 112, 138 + 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(xSymbolImage, 133, 137, Graphics.TOP | Graphics.LEFT);
                g.drawImage(congratsImage, 13, 68, Graphics.TOP | Graphics.LEFT);
                break;
            case 11:
                g.drawImage(congratBrainy1Image, 152, 61, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterHImage, 3, 146, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterUImage, 33, 141, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 52, 138, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterRImage, 72, 138 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterAImage, 92, 141 + 7, Graphics.TOP | Graphics.LEFT);
                g.drawImage(letterYImage, 112, 138 + 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(xSymbolImage, 133, 137, Graphics.TOP | Graphics.LEFT);
                g.drawImage(congratsImage, 21, 68, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Resets all per-level state for manager.level from the tables: camera, player cell and view
     * position, countdown, enemies, bombs, door and soft keys, then loads the grid. It leaves
     * state 1 (intro pan) set; the lost-life path in run replaces that with state 2. Score and
     * best score are kept, and scrollStep is restored to -5 because the intro leaves it at +5.
     */
    public void startLevel() {
        manager.scrollStep = -5;
        manager.slideCount = 0;
        manager.mapY = 14;
        manager.mapX = 0;
        manager.doorState = 0;
        manager.gridRow = playerStartPositions[manager.level][0];
        manager.gridCol = playerStartPositions[manager.level][1];
        // The view position starts one less than the grid position: level 1's start (6, 3) gives
        // (5, 2).
        manager.viewRow = (byte) (manager.gridRow - 1);
        manager.viewCol = (byte) (manager.gridCol - 1);
        manager.timeLeft = startTimeLimit[0];
        manager.introPhase = 1;
        manager.state = 1;
        manager.moveDir = 0;
        manager.keyInput = 0;
        manager.switchActive = false;
        manager.lockFrame = 0;
        manager.switchCount = 0;
        manager.soundEnabled = true;
        // Crabs start heading down, from the row, col pairs in crabStartPositions.
        manager.crabCount = crabCounts[manager.level];
        if (manager.crabCount > 0) {
            manager.crabActive = true;
        } else {
            manager.crabActive = false;
        }
        int ptIndex = 0;
        for (int i = 0; i < manager.crabCount; i++) {
            manager.crabDir[i] = 2;
            manager.crabRow[i] = crabStartPositions[manager.level][ptIndex];
            ptIndex++;
            manager.crabCol[i] = crabStartPositions[manager.level][ptIndex];
            ptIndex++;
        }
        manager.crabTick = 0;
        manager.bombCount = bombCounts[manager.level];
        if (manager.bombCount > 0) {
            manager.bombActive = true;
        } else {
            manager.bombActive = false;
        }
        // bombStartPositions[level] is read the same way, as pairs. Every bomb starts at blast
        // frame 1 and not yet fallen.
        ptIndex = 0;
        for (int i = 0; i < manager.bombCount; i++) {
            manager.bombBlast[i] = 1;
            manager.bombRow[i] = bombStartPositions[manager.level][ptIndex];
            manager.bombFell[i] = false;
            ptIndex++;
            manager.bombCol[i] = bombStartPositions[manager.level][ptIndex];
            ptIndex++;
        }
        manager.fishCount = fishCounts[manager.level];
        if (manager.fishCount > 0) {
            manager.fishActive = true;
        } else {
            manager.fishActive = false;
        }
        // Chasing enemies start heading down (2), from the row, col pairs in
        // fishStartPositions.
        ptIndex = 0;
        for (int i = 0; i < manager.fishCount; i++) {
            manager.fishDir[i] = 2;
            manager.fishRow[i] = fishStartPositions[manager.level][ptIndex];
            ptIndex++;
            manager.fishCol[i] = fishStartPositions[manager.level][ptIndex];
            ptIndex++;
        }
        manager.fishTick = 0;
        manager.frameDelay = 100;
        manager.showResume = false;
        playerFrame = 1;
        faceLeft = false;
        faceRight = false;
        // All end-of-level commands are dropped, and after the grid loads menu and pause are
        // added, leaving pause on the left key and menu on the right.
        removeCommand(menuCommand);
        removeCommand(quitCommand);
        removeCommand(exitCommand);
        removeCommand(nextLevelCommand);
        // The door cell, where the door animations are drawn.
        doorRow = doorPositions[manager.level][0];
        doorCol = doorPositions[manager.level][1];
        toggleFrame = false;
        targetSwitchCount = targetSwitchCounts[manager.level];
        loadLevelGrid();
        addCommand(menuCommand);
        addCommand(pauseCommand);
    }

    /**
     * Copies the layout for manager.level into the existing manager.grid cell by cell, sized by
     * level 0's layout, so all layouts must be 12 by 18 and the grid at least as large. Copying
     * values keeps the tables unchanged for later replays.
     */
    public void loadLevelGrid() {
        for (int row = 0; row < levelLayout1.length; row++) {
            for (int col = 0; col < levelLayout1[0].length; col++) {
                switch (manager.level) {
                    case 0:
                        manager.grid[row][col] = levelLayout1[row][col];
                        break;
                    case 1:
                        manager.grid[row][col] = levelLayout2[row][col];
                        break;
                    case 2:
                        manager.grid[row][col] = levelLayout3[row][col];
                        break;
                    case 3:
                        manager.grid[row][col] = levelLayout4[row][col];
                        break;
                    case 4:
                        manager.grid[row][col] = levelLayout5[row][col];
                        break;
                    case 5:
                        manager.grid[row][col] = levelLayout6[row][col];
                        break;
                    case 6:
                        manager.grid[row][col] = levelLayout7[row][col];
                        break;
                    case 7:
                        manager.grid[row][col] = levelLayout8[row][col];
                        break;
                    case 8:
                        manager.grid[row][col] = levelLayout9[row][col];
                        break;
                    case 9:
                        manager.grid[row][col] = levelLayout10[row][col];
                        break;
                }
            }
        }
        // Level 7's 7 at (4, 4) hangs over an empty cell; starting it here drops it one row at
        // once and keeps it falling every third tick.
        if (manager.level == 7)
            addFallingBlockNow((byte) 4, (byte) 4);
    }

    /**
     * Drops the menu and next-level keys and hands the screen back to the MIDlet menu;
     * handleCommand sets paused first so the loop stops.
     */
    public void returnToMenu() {
        removeCommand(menuCommand);
        removeCommand(nextLevelCommand);
        midlet.showMenu();
    }

    /**
     * Stops the game loop and stores one byte, 1 when sound is on and 0 when off, by passing it
     * with 3 to manager.writeRecord on the "Brainy" record store, which is created if missing.
     * Storage errors are ignored, and sound is switched off afterwards in every case.
     */
    public void saveProgress() {
        manager.paused = true;
        byte[] data = new byte[1];
        try {
            manager.saveFailed = false;
            RecordStore rs = RecordStore.openRecordStore("Brainy", true);
            if (manager.soundEnabled) {
                data[0] = 1;
            } else {
                data[0] = 0;
            }
            manager.writeRecord(rs, data, 3);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        manager.soundEnabled = false;
    }

    // restores the soft keys for the current state and restarts the timer
    public void resumeGame() {
        // In states 1 to 5 the left key gets pause or resume as showResume says and the right key
        // menu; state 6 gets next level and menu, states 7 and 8 exit and quit. Door and goal
        // values are re-read from the tables, animation counters restart at 1 and the countdown
        // second starts from now.
        removeCommand(menuCommand);
        removeCommand(quitCommand);
        removeCommand(exitCommand);
        removeCommand(nextLevelCommand);
        removeCommand(resumeCommand);
        removeCommand(pauseCommand);
        switch (manager.state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (manager.showResume) {
                    addCommand(resumeCommand);
                } else {
                    addCommand(pauseCommand);
                }
                addCommand(menuCommand);
                break;
            case 6:
                addCommand(nextLevelCommand);
                addCommand(menuCommand);
                break;
            case 7:
            case 8:
                addCommand(exitCommand);
                addCommand(quitCommand);
                break;
        }
        targetSwitchCount = targetSwitchCounts[manager.level];
        doorRow = doorPositions[manager.level][0];
        doorCol = doorPositions[manager.level][1];
        crabFrame = 1;
        fishFrame = 1;
        glowFrame = 1;
        lastTickTime = System.currentTimeMillis();
        manager.paused = false;
    }

    // starts a block falling right away, without waiting for the next drop tick
    public void addFallingBlockNow(byte row, byte col) {
        if (!isNotFalling(row, col)) {
            return;
        }
        // Unlike addFallingBlock it does not check that the cell holds a 5 or 7, and the
        // dropBlocks call moves every registered stack one row, not only the new one.
        manager.slidingActive = true;
        manager.slideRows[manager.slideCount] = row;
        manager.slideCols[manager.slideCount] = col;
        manager.slideCount++;
        dropBlocks();
    }

    /**
     * Pans the camera 20 px per tick while paused with showResume; the player and grid are
     * untouched. From the start offset, up takes mapY 14 to 34 and stops, down goes -6, -26, -46,
     * -66, and mapX moves between 0 and -200.
     */
    public void scrollCamera() {
        switch (manager.moveDir) {
            case 1:
                if (manager.mapY < 34)
                    manager.mapY += 20;
                break;
            case 2:
                if (manager.mapY > -66)
                    manager.mapY -= 20;
                break;
            case 3:
                if (manager.mapX < 0)
                    manager.mapX += 20;
                break;
            case 4:
                if (manager.mapX > -200)
                    manager.mapX -= 20;
                break;
        }
    }

    /**
     * Plays one blast frame per paint for bomb index, centred 10 px into its tile; on frame 4 it
     * empties the cell and parks the bomb at (0, 0), and bombBlast keeps counting so later frames
     * draw nothing.
     */
    public void paintBlast(Graphics g, int x, int y, int index) {
        switch (manager.bombBlast[index]) {
            case 1:
                g.drawImage(bigBlast1Image, x + 10 - bigBlast1Image.getWidth() / 2, y + 10 - bigBlast1Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(bigBlast2Image, x + 10 - bigBlast2Image.getWidth() / 2, y + 10 - bigBlast2Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(bigBlast3Image, x + 10 - bigBlast3Image.getWidth() / 2, y + 10 - bigBlast3Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                manager.grid[manager.bombRow[index]][manager.bombCol[index]] = 0;
                manager.bombRow[index] = 0;
                manager.bombCol[index] = 0;
                break;
        }
        manager.bombBlast[index]++;
    }

    /**
     * Shows lock2 to lock4 for lockFrame 1 to 3, advancing one per paint; run empties the lock
     * cell once lockFrame passes 3, and later frames draw nothing.
     */
    public void paintSparkle(Graphics g, int x, int y) {
        switch (manager.lockFrame) {
            case 1:
                g.drawImage(lock2Image, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(lock3Image, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(lock4Image, x, y, Graphics.TOP | Graphics.LEFT);
                break;
        }
        manager.lockFrame++;
    }

    /**
     * Draws a crab facing its heading, with crabFrame choosing one of two frames; crabFrame is
     * shared by all crabs and flips after each one, so consecutive crabs in one paint get
     * alternate frames.
     */
    public void paintCrab(Graphics g, int x, int y, int index) {
        switch (manager.crabDir[index]) {
            case 1:
                if (crabFrame == 1) {
                    g.drawImage(crab1Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(crab11Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                if (crabFrame == 1) {
                    g.drawImage(crab2Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(crab22Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                if (crabFrame == 1) {
                    g.drawImage(crab3Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(crab33Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                if (crabFrame == 1) {
                    g.drawImage(crab4Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(crab44Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
        }
        if (crabFrame == 1) {
            crabFrame = 2;
        } else {
            crabFrame = 1;
        }
    }

    /**
     * Same two-frame scheme for a fish, with headings up, down, left and right using the fish3,
     * fish4, fish2 and fish1 images.
     */
    public void paintFish(Graphics g, int x, int y, int index) {
        switch (manager.fishDir[index]) {
            case 1:
                if (fishFrame == 1) {
                    g.drawImage(fish3Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(fish33Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                if (fishFrame == 1) {
                    g.drawImage(fish4Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(fish44Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                if (fishFrame == 1) {
                    g.drawImage(fish2Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(fish22Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                if (fishFrame == 1) {
                    g.drawImage(fish1Image, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(fish11Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
        }
        if (fishFrame == 1) {
            fishFrame = 2;
        } else {
            fishFrame = 1;
        }
    }

    /**
     * Draws the front-facing player over the door for exitStep 1 to 3, with its bottom 7, 12 and
     * 17 px below the door's top edge, so it sinks 5 px per tick before the door tile is painted
     * over it.
     */
    public void paintArrival(Graphics g) {
        switch (manager.exitStep) {
            case 1:
                g.drawImage(playerFrontImage, manager.mapX + doorCol * 25, manager.mapY + doorRow * 25 - playerFrontImage.getHeight() + 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(playerFrontImage, manager.mapX + doorCol * 25, manager.mapY + doorRow * 25 - playerFrontImage.getHeight() + 12, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(playerFrontImage, manager.mapX + doorCol * 25, manager.mapY + doorRow * 25 - playerFrontImage.getHeight() + 17, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Each call shows one glow frame and advances glowFrame. At 4 it draws nothing until the
     * game loop rewinds it or ends the level.
     */
    public void paintGlow(Graphics g) {
        switch (glowFrame) {
            case 1:
                if (glow1Image != null)
                    g.drawImage(glow1Image, manager.mapX + doorCol * 25, manager.mapY + doorRow * 25 - glow1Image.getHeight() + 6, Graphics.TOP | Graphics.LEFT);
                glowFrame++;
                break;
            case 2:
                if (glow2Image != null)
                    g.drawImage(glow2Image, manager.mapX + doorCol * 25 - 7, manager.mapY + doorRow * 25 - glow2Image.getHeight() + 8, Graphics.TOP | Graphics.LEFT);
                glowFrame++;
                break;
            case 3:
                if (glow3Image != null)
                    g.drawImage(glow3Image, manager.mapX + doorCol * 25 - 7, manager.mapY + doorRow * 25 - glow3Image.getHeight() + 8, Graphics.TOP | Graphics.LEFT);
                glowFrame++;
                break;
        }
    }

    /**
     * Up and down share the front frames; playerFrame flips on every draw, so a held direction
     * alternates two frames.
     */
    public void paintPlayer(Graphics g, int x, int y) {
        switch (manager.moveDir) {
            case 1:
            case 2:
                if (playerFrame == 1) {
                    if (playerFrontImage != null)
                        g.drawImage(playerFrontImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (playerFront2Image != null)
                        g.drawImage(playerFront2Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                if (playerFrame == 1) {
                    if (playerLeftImage != null)
                        g.drawImage(playerLeftImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (playerLeft2Image != null)
                        g.drawImage(playerLeft2Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                if (playerFrame == 1) {
                    if (playerRightImage != null)
                        g.drawImage(playerRightImage, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    if (playerRight2Image != null)
                        g.drawImage(playerRight2Image, x, y, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
        if (playerFrame == 1) {
            playerFrame = 2;
        } else {
            playerFrame = 1;
        }
    }

    /**
     * Door flash after a delivery, one frame per paint for doorAnim 1 to 3. After the third it
     * opens the door glow (doorState 2) if switchCount has reached the target, otherwise it
     * returns the door to idle (0), so each delivery before the last only flashes.
     */
    public void paintFlash(Graphics g) {
        switch (manager.doorAnim) {
            case 1:
                if (tile6Image != null)
                    g.drawImage(tile6Image, manager.mapX + doorCol * 25, manager.mapY + doorRow * 25 - tile6Image.getHeight() + 9, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                if (anim6Image != null)
                    g.drawImage(anim6Image, manager.mapX + doorCol * 25, manager.mapY + doorRow * 25 - anim6Image.getHeight() + 11, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                if (blast06Image != null)
                    g.drawImage(blast06Image, manager.mapX + doorCol * 25, manager.mapY + doorRow * 25 - blast06Image.getHeight() + 7, Graphics.TOP | Graphics.LEFT);
                if (manager.switchCount == targetSwitchCount) {
                    glowFrame = 1;
                    manager.doorState = 2;
                } else {
                    manager.doorState = 0;
                }
                break;
        }
        manager.doorAnim++;
    }

    /**
     * Six-frame explosion centred 10 px into the tile at (row, col). Frame 1 uses
     * brainyBlast11Image when isCrab is true, which is what crab blasts pass.
     */
    public void paintExplosion(Graphics g, byte row, byte col, int frame, boolean isCrab) {
        // Frames outside 1 to 6 draw nothing.
        switch (frame) {
            case 1:
                if (isCrab) {
                    g.drawImage(brainyBlast11Image, manager.mapX + col * 25 + 10 - brainyBlast11Image.getWidth() / 2, manager.mapY + row * 25 + 10 - brainyBlast11Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(brainyBlastImage, manager.mapX + col * 25 + 10 - brainyBlastImage.getWidth() / 2, manager.mapY + row * 25 + 10 - brainyBlastImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                if (brainyBlast2Image != null)
                    g.drawImage(brainyBlast2Image, manager.mapX + col * 25 + 10 - brainyBlast2Image.getWidth() / 2, manager.mapY + row * 25 + 10 - brainyBlast2Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                if (brainyBlast3Image != null)
                    g.drawImage(brainyBlast3Image, manager.mapX + col * 25 + 10 - brainyBlast3Image.getWidth() / 2, manager.mapY + row * 25 + 10 - brainyBlast3Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                if (brainyBlast4Image != null)
                    g.drawImage(brainyBlast4Image, manager.mapX + col * 25 + 10 - brainyBlast4Image.getWidth() / 2, manager.mapY + row * 25 + 10 - brainyBlast4Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                if (brainyBlast5Image != null)
                    g.drawImage(brainyBlast5Image, manager.mapX + col * 25 + 10 - brainyBlast5Image.getWidth() / 2, manager.mapY + row * 25 + 10 - brainyBlast5Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                if (brainyBlast6Image != null)
                    g.drawImage(brainyBlast6Image, manager.mapX + col * 25 + 10 - brainyBlast6Image.getWidth() / 2, manager.mapY + row * 25 + 10 - brainyBlast6Image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }
}
