import static org.junit.Assert.assertSame;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless emulator, as the README starts it, and reaches its
 * screens and state through the MIDlet. The game loop never runs by itself: tick runs one pass of
 * it and then the paint it asks for.
 */
public abstract class GameTestBase {
    // key codes the emulator sends for the arrows, Enter and F1/F2
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static BrainBoost app;
    static BrainyGameCanvas canvas;
    static GameManager m;
    static Image screen;

    static void launch() {
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "320", "240", "BrainBoost"});
        app = (BrainBoost) MIDletBridge.getCurrentMIDlet();
        canvas = app.canvas;
        m = app.state;
        // A started game thread is never replaced, so showNotify only wakes this unstarted one.
        canvas.gameThread = new Thread();
        screen = Image.createImage(320, 240);
    }

    @Before
    public void startGame() throws Exception {
        if (app == null || MIDletBridge.getCurrentMIDlet() != app) {
            launch();
            waitFor(app.mainMenu);
        }
    }

    static Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    /**
     * Waits until d is shown and the display has handled every event posted before.
     */
    static void waitFor(Displayable d) throws InterruptedException {
        for (int i = 0; i < 1000 && current() != d; i++) {
            Thread.sleep(10);
        }
        final CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(app).callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        handled.await(10, TimeUnit.SECONDS);
        assertSame(d, current());
    }

    /**
     * Shows the main menu. Showing the shown screen again would hide it, so that is left out.
     */
    static void toMainMenu() throws InterruptedException {
        if (current() != app.mainMenu) {
            app.showMenu();
            waitFor(app.mainMenu);
        }
    }

    /**
     * Picks item in menu and presses FIRE; the menu fires its command after the next paint.
     */
    static void select(MenuScreen menu, String item) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.items[i].equals(item)) {
                menu.setSelectedIndex(i, true);
            }
        }
        menu.keyPressed(FIRE);
    }

    /**
     * Starts a new game from the main menu, then jumps to play (state 3) on level index level.
     */
    static void play(int level) throws Exception {
        if (current() != canvas) {
            toMainMenu();
            select(app.mainMenu, "New Game");
            waitFor(canvas);
        }
        m.level = level;
        canvas.startLevel();
        m.lives = canvas.initialLives;
        m.state = 3;
    }

    /**
     * Holds key for one pass of the game loop.
     */
    static void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        tick(1);
        canvas.keyReleased(keyCode);
    }

    /**
     * Runs passes of the game loop; after each one the shown canvas is painted once.
     */
    static void tick(int passes) throws Exception {
        for (int i = 0; i < passes; i++) {
            Thread loop = new Thread(canvas);
            canvas.gameThread = loop;
            canvas.running = true;
            m.paused = false;
            m.frameDelay = 60000;
            loop.start();
            while (loop.getState() != Thread.State.TIMED_WAITING && loop.isAlive()) {
                Thread.yield();
            }
            // The pass ends in wait(frameDelay): release it so that it repaints and returns.
            m.paused = true;
            canvas.gameThread = new Thread();
            synchronized (canvas) {
                canvas.notify();
            }
            loop.join();
            canvas.serviceRepaints();
        }
        m.paused = false;
    }

    /**
     * Starts loop, a screen's thread that finds running false, and runs show (the screen's
     * showNotify) after loop has read running but before it reaches its wait().
     */
    static void showJustBeforeWait(Object screen, Thread loop, Runnable show) {
        synchronized (screen) {
            loop.start();
            while (loop.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            show.run();
        }
    }

    /**
     * Puts a cell code at (row, col) of the running level.
     */
    static void put(int row, int col, int code) {
        m.grid[row][col] = (byte) code;
    }

    static void placePlayer(int row, int col) {
        put(m.gridRow, m.gridCol, 0);
        m.gridRow = (byte) row;
        m.gridCol = (byte) col;
        put(row, col, 8);
    }
}
