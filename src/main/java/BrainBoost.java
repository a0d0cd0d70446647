/*
 * Runs the game as a MIDlet: startApp builds the shared GameManager, the MIDI players and every
 * screen once, with the splash put up first. Screens send their soft-key commands to
 * commandAction, which picks the next screen by which command object arrived and, for Select, by
 * the text of the chosen item. showMenu rebuilds the main menu on every visit, and beforePaint and
 * playSound drive the players.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It makes the screens, the players and the game state once, and moves between the
 * splash, the menus, the text screen and the game.
 */
public class BrainBoost extends MIDlet implements CommandListener {
    GameManager state;
    /**
     * 0 level music, 1 splash, 2 level complete, 3 congratulations, 4 game over.
     */
    Player[] players = new Player[5];
    String[] soundNames = {"music", "splash", "level", "congrats", "gameover"};
    boolean ready;
    boolean resourcesLoaded;
    boolean soundsLoaded;
    Font softkeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    Display display;
    BrainyGameCanvas canvas;
    MenuScreen mainMenu;
    MenuScreen infoMenu;
    TextScreen textScreen;
    Command selectCommand = new Command("Select", Command.OK, 1);
    Command exitCommand = new Command("Exit", Command.EXIT, 1);
    Command backCommand = new Command("Back", Command.BACK, 1);

    public void startApp() {
        // A MIDlet can get startApp again after pauseApp; returning here keeps the running game
        // and its screens instead of building them a second time.
        if (state != null) {
            return;
        }
        state = new GameManager();
        display = Display.getDisplay(this);
        display.setCurrent(new SplashScreen(this));
        for (int i = 0; i < players.length; i++) {
            try {
                // Index i picks its file from soundNames, so 2 opens /sound/level.mid; a sound
                // that cannot be created is skipped and the rest still load.
                players[i] = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + soundNames[i] + ".mid"), "audio/midi");
            } catch (Exception e) {
            }
        }
        soundsLoaded = true;
        canvas = new BrainyGameCanvas(this, state);
        mainMenu = new MenuScreen(this, "Menu", null, null);
        mainMenu.addCommand(selectCommand);
        mainMenu.addCommand(exitCommand);
        mainMenu.setCommandListener(this);
        infoMenu = new MenuScreen(this, "Info", null, null);
        infoMenu.addItem("Help");
        infoMenu.addItem("About");
        infoMenu.addCommand(selectCommand);
        infoMenu.addCommand(backCommand);
        infoMenu.setCommandListener(this);
        textScreen = new TextScreen(this, null, null);
        textScreen.addCommand(backCommand);
        textScreen.setCommandListener(this);
        resourcesLoaded = true;
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Called first by every paint: keeps the level music looping while a level runs.
     */
    public void beforePaint() {
        // The STARTED check matters: MMAPI refuses setLoopCount on a started player. A loop count
        // of -1 repeats the tune without end, and any failure is swallowed so the paint goes on.
        if (state.soundEnabled && !state.paused && players[0].getState() != Player.STARTED) {
            try {
                players[0].setLoopCount(-1);
                players[0].start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays sound n of players.
     */
    public void playSound(int n) {
        try {
            // Any exception is caught, including one from an out-of-range n or an empty slot, so a
            // sound can never stop the caller.
            players[n].start();
        } catch (Exception e) {
        }
    }

    public void splashFinished() {
        showMenu();
    }

    public void showMenu() {
        // States 7 and 8 follow the last level and the last life, so a finished game is no longer
        // offered for Continue.
        if (state.state == 7 || state.state == 8) {
            state.active = false;
        }
        // The menu object is reused, so old items go first; Continue is added only while active,
        // which shifts positions, so commandAction matches items by text, not index.
        while (mainMenu.getItemCount() > 0) {
            mainMenu.removeItem(0);
        }
        if (state.active) {
            mainMenu.addItem("Continue");
        }
        mainMenu.addItem("New Game");
        mainMenu.addItem("Info");
        mainMenu.setSelectedIndex(0, true);
        display.setCurrent(mainMenu);
    }

    public void drawText(Graphics g, String text, int x, int y) {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSoftkey(Graphics g, Font font, int x, int y, String label) {
        g.setFont(font);
        g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            destroyApp(true);
        } else if (c == backCommand) {
            // Back from the text screen returns to the Info menu; from the Info menu it rebuilds
            // and shows the main menu.
            if (d == textScreen) {
                display.setCurrent(infoMenu);
            } else {
                showMenu();
            }
        } else if (c == selectCommand) {
            // Only the two menus carry selectCommand, so d is a MenuScreen here and the selected
            // index is read against its items array.
            MenuScreen menu = (MenuScreen) d;
            String item = menu.items[menu.getSelectedIndex()];
            if (item.equals("Continue")) {
                canvas.resumeGame();
                display.setCurrent(canvas);
            } else if (item.equals("New Game")) {
                state.level = 0;
                state.score = 0;
                state.active = true;
                canvas.startLevel();
                display.setCurrent(canvas);
            } else if (item.equals("Info")) {
                display.setCurrent(infoMenu);
            } else {
                // Help and About reach this branch; the item becomes the title, and any item other
                // than Help gets the About text.
                textScreen.setTitle(item);
                if (item.equals("Help")) {
                    textScreen.setText("Drop enough round blocks onto the door: then it opens, "
                            + "and you leave the level by stepping into it from above before the clock runs out. "
                            + "Blocks fall when nothing holds them, so stay out from under them. "
                            + "Step on the key to open the lock. Crabs, chasing fish and bomb blasts cost a life.\n"
                            + "Arrows, 2 4 6 8 or t f h b move. The left soft key pauses, and the arrows then "
                            + "look around the map; the right soft key goes to the menu.");
                } else {
                    textScreen.setText("BrainBoost\nVersion 1.0");
                }
                display.setCurrent(textScreen);
            }
        }
    }
}
