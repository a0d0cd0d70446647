/*
 * Checks each player-visible job end to end against one shared MIDlet: the helpers set a level,
 * press keys and advance the game loop one pass at a time, then each test asserts on GameManager
 * fields, grid cell codes or the shown screen. Tests that exit leave a destroyed MIDlet, which
 * startGame replaces with a fresh launch before the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job in shared/jobs.md, numbered as there.
 */
public class JobsTest extends GameTestBase {

    @Test
    public void job01StartShowsSplashAnimationThenMenu() throws Exception {
        // Destroys the running MIDlet and launches a new one, so the splash is seen from its
        // start.
        app.destroyApp(true);
        launch();
        for (int i = 0; i < 100 && !(current() instanceof SplashScreen); i++) {
            Thread.sleep(10);
        }
        SplashScreen splash = (SplashScreen) current();
        waitFor(app.mainMenu);
        // Stage 3, frame 15 is where the finished splash is expected to stop.
        assertEquals(3, splash.stage);
        assertEquals(15, splash.frame);
    }

    @Test
    public void job01SplashEndsWhenShownJustBeforeItsThreadWaits() throws Exception {
        Display.getDisplay(app).setCurrent(app.infoMenu);
        waitFor(app.infoMenu);
        SplashScreen splash = new SplashScreen(app);
        splash.stage = 2;
        splash.frame = 15;
        Thread thread = new Thread(splash);
        splash.animThread = thread;
        // Opens the lost-wakeup window: showNotify runs after the thread has read its run flag but
        // before it waits, and the thread must still end within five seconds.
        showJustBeforeWait(splash, thread, splash::showNotify);
        thread.join(5000);
        assertFalse(thread.isAlive());
        waitFor(app.mainMenu);
    }

    @Test
    public void job02MainMenuWrapsSelectsAndExits() throws Exception {
        toMainMenu();
        MenuScreen menu = app.mainMenu;
        // UP on the first item wraps to the last, and DOWN from the last wraps back to 0.
        menu.keyPressed(UP);
        assertEquals(menu.getItemCount() - 1, menu.getSelectedIndex());
        menu.keyPressed(DOWN);
        assertEquals(0, menu.getSelectedIndex());
        menu.setSelectedIndex(menu.getItemCount() - 1, true);
        menu.keyPressed(SOFT_LEFT);
        waitFor(app.infoMenu);
        app.showMenu();
        waitFor(app.mainMenu);
        // The right soft key is Exit, after which app is no longer the current MIDlet.
        app.mainMenu.keyPressed(SOFT_RIGHT);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void job03InfoShowsHelpAndAboutThenBackReturns() throws Exception {
        toMainMenu();
        select(app.mainMenu, "Info");
        waitFor(app.infoMenu);
        select(app.infoMenu, "Help");
        waitFor(app.textScreen);
        assertEquals("Help", app.textScreen.title);
        assertTrue(app.textScreen.lineCount > 3);
        app.textScreen.keyPressed(SOFT_RIGHT);
        waitFor(app.infoMenu);
        select(app.infoMenu, "About");
        waitFor(app.textScreen);
        assertEquals("About", app.textScreen.title);
        app.textScreen.keyPressed(SOFT_RIGHT);
        waitFor(app.infoMenu);
        app.infoMenu.keyPressed(SOFT_RIGHT);
        waitFor(app.mainMenu);
    }

    @Test
    public void job04NewGamePansBlinksReadyThenPlays() throws Exception {
        toMainMenu();
        select(app.mainMenu, "New Game");
        waitFor(canvas);
        assertEquals(0, m.level);
        assertTrue(m.active);
        // Starts at 0 so that min keeps the farthest the map pans left while state is 1.
        int leftmost = 0;
        for (int i = 0; i < 200 && m.state == 1; i++) {
            tick(1);
            leftmost = Math.min(leftmost, m.mapX);
        }
        // The intro pan of level index 0 is expected to reach -185 px before the ready state 2.
        assertEquals(-185, leftmost);
        assertEquals(2, m.state);
        for (int i = 0; i < 20 && m.state == 2; i++) {
            tick(1);
        }
        assertEquals(3, m.state);
        assertEquals(60, m.timeLeft);
        assertEquals(3, m.lives);
    }

    @Test
    public void job05PlayerMovesByArrowNumberAndLetterKeys() throws Exception {
        play(0);
        // The player starts at row 4, column 2; '4' moves left to column 1 and the map shifts 20
        // px, one cell, to the right.
        key('4');
        assertEquals(1, m.gridCol);
        assertEquals(20, m.mapX);
        // Column 0 does not let the player in, so LEFT leaves it at column 1; 'h' and RIGHT then
        // move two cells right to column 3.
        key(LEFT);
        assertEquals(1, m.gridCol);
        key('h');
        key(RIGHT);
        assertEquals(3, m.gridCol);
        assertEquals(8, m.grid[4][3]);
        put(3, 3, 2);
        key(UP);
        assertEquals(4, m.gridRow);
    }

    @Test
    public void job06PushedBlockAndFallingStackCrushPlayer() throws Exception {
        play(0);
        placePlayer(4, 4);
        key(RIGHT);
        assertEquals(7, m.grid[4][6]);
        assertEquals(5, m.gridCol);
        placePlayer(4, 2);
        put(3, 2, 7);
        put(2, 2, 5);
        // With a 7 and a 5 stacked over the player, three passes drop the stack one row so the 7
        // lands on the player's cell; three more end in state 5 with a life lost.
        key(DOWN);
        tick(3);
        assertEquals(7, m.grid[4][2]);
        assertEquals(5, m.grid[3][2]);
        assertEquals(0, m.grid[2][2]);
        tick(3);
        assertEquals(5, m.state);
        assertEquals(2, m.lives);
    }

    @Test
    public void job07KeyOpensLockAndBlockOnItFalls() throws Exception {
        play(1);
        put(5, 3, 11);
        put(4, 12, 5);
        key(UP);
        assertTrue(m.switchActive);
        tick(3);
        assertFalse(m.switchActive);
        // Three passes after the key, the lock at (5,12) has gone and the 5 above has fallen into
        // it.
        assertEquals(5, m.grid[5][12]);
        assertEquals(0, m.grid[4][12]);
    }

    @Test
    public void job08BlocksOnDoorOpenItAndEnteringEndsLevel() throws Exception {
        play(0);
        put(5, 10, 0);
        put(6, 10, 0);
        put(7, 10, 0);
        put(4, 11, 5);
        placePlayer(4, 12);
        // One block is counted already, so the pushed 5, falling down the cleared column, brings
        // switchCount to 2 and opens this door.
        m.switchCount = 1;
        key(LEFT);
        tick(9);
        assertEquals(2, m.switchCount);
        tick(2);
        assertEquals(2, m.doorState);
        placePlayer(7, 10);
        key(DOWN);
        assertEquals(4, m.state);
        for (int i = 0; i < 20 && m.state == 4; i++) {
            tick(1);
        }
        assertEquals(6, m.state);
        // The level bonus is 1000 × (level index + 1) plus the time left; from a score of 0 on
        // level 0 that gives 1000 + timeLeft.
        assertEquals(1000 + m.timeLeft, m.score);
        assertEquals(m.score, m.bestScore);
        canvas.keyPressed(SOFT_LEFT);
        assertEquals(1, m.level);
        assertEquals(1, m.state);
    }

    @Test
    public void job09CrabWalksTouchesPlayerAndBlowsUpUnderBlock() throws Exception {
        play(1);
        tick(4);
        // After four passes the level-1 crab is at (2,10); a 7 dropped onto it from (1,10) turns
        // that cell into 15.
        assertEquals(9, m.grid[2][10]);
        put(1, 10, 7);
        canvas.addFallingBlock((byte) 1, (byte) 10);
        tick(3);
        assertEquals(15, m.grid[2][10]);
        play(1);
        placePlayer(2, 10);
        tick(4);
        assertEquals(5, m.state);
        assertEquals(0, m.crabRow[0]);
    }

    @Test
    public void job10ChasingEnemyTurnsTowardPlayerAndTouches() throws Exception {
        play(2);
        tick(4);
        assertEquals(10, m.grid[5][12]);
        assertEquals(3, m.fishDir[0]);
        play(2);
        placePlayer(5, 12);
        tick(4);
        assertEquals(5, m.state);
        assertEquals(0, m.fishRow[0]);
    }

    @Test
    public void job11BombFallsAndExplodesWideOnLevel8() throws Exception {
        play(7);
        // Clearing (2,12) lets a bomb drop into it in one pass; the next pass sets it off (14),
        // and the blast reaches (3,10), two columns aside.
        put(2, 12, 0);
        tick(1);
        assertEquals(13, m.grid[2][12]);
        tick(1);
        assertEquals(14, m.grid[2][12]);
        assertEquals(0, m.grid[3][10]);
        tick(4);
        assertEquals(0, m.grid[2][12]);
    }

    @Test
    public void job12LostLifeRestartsLevelThenGameOverAndQuit() throws Exception {
        play(0);
        placePlayer(1, 1);
        m.timeLeft = 1;
        // timeLeft 1 with lastTickTime 0 makes this pass run the clock out, losing a life.
        canvas.lastTickTime = 0;
        tick(1);
        assertEquals(5, m.state);
        tick(6);
        // Six passes restart the level in the ready state with 60 on the clock and the player back
        // at (4,2).
        assertEquals(2, m.state);
        assertEquals(2, m.lives);
        assertEquals(60, m.timeLeft);
        assertEquals(8, m.grid[4][2]);
        m.lives = 1;
        m.state = 3;
        canvas.loseLife();
        tick(6);
        assertEquals(8, m.state);
        canvas.keyPressed(SOFT_RIGHT);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void job13LastLevelShowsCongratulationsThenExit() throws Exception {
        play(9);
        m.switchCount = 2;
        placePlayer(6, 16);
        key(DOWN);
        for (int i = 0; i < 20 && m.state == 4; i++) {
            tick(1);
        }
        assertEquals(7, m.state);
        // Congratulations (state 7), with bonus 1000 × 10 plus the time left.
        assertEquals(10000 + m.timeLeft, m.score);
        canvas.keyPressed(SOFT_LEFT);
        waitFor(app.mainMenu);
        // showMenu clears active in state 7, so Continue is gone and New Game comes first.
        assertFalse(m.active);
        assertEquals("New Game", app.mainMenu.items[0]);
    }

    @Test
    public void job14PausePansViewAndResumePutsItBack() throws Exception {
        play(0);
        canvas.keyPressed(SOFT_LEFT);
        // The left soft key pauses; in the pause view RIGHT moves the map 20 px but not the
        // player.
        assertTrue(m.showResume);
        key(RIGHT);
        assertEquals(-20, m.mapX);
        assertEquals(2, m.gridCol);
        canvas.keyPressed(SOFT_LEFT);
        assertFalse(m.showResume);
        assertEquals(0, m.mapX);
        assertSame(canvas.pauseCommand, canvas.softLeftCommand);
    }

    @Test
    public void job15MenuDuringPlayOffersContinue() throws Exception {
        play(0);
        key(RIGHT);
        canvas.keyPressed(SOFT_RIGHT);
        waitFor(app.mainMenu);
        assertTrue(m.paused);
        select(app.mainMenu, "Continue");
        waitFor(canvas);
        assertFalse(m.paused);
        assertEquals(3, m.state);
        assertEquals(3, m.gridCol);
        assertSame(canvas.menuCommand, canvas.softRightCommand);
    }

    @Test
    public void job15GameRunsWhenShownJustBeforeItsThreadWaits() throws Exception {
        play(0);
        m.frameDelay = 60000;
        // The same lost-wakeup window as for the splash: the loop must still reach its timed wait,
        // and is then released the way tick releases it.
        canvas.running = false;
        Thread loop = new Thread(canvas);
        canvas.gameThread = loop;
        showJustBeforeWait(canvas, loop, canvas::showNotify);
        for (int i = 0; i < 500 && loop.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        Thread.State reached = loop.getState();
        m.paused = true;
        canvas.gameThread = new Thread();
        synchronized (canvas) {
            canvas.notify();
        }
        loop.join();
        assertEquals(Thread.State.TIMED_WAITING, reached);
    }

    @Test
    public void job16ExitFromGameOverSavesRecord3() throws Exception {
        try {
            // Deletes the store so record 3 can only come from this game over; a missing store
            // throws, which is ignored.
            RecordStore.deleteRecordStore("Brainy");
        } catch (Exception e) {
        }
        play(0);
        m.lives = 1;
        canvas.loseLife();
        tick(6);
        // Leaving game over with the left soft key must store record 3 as a single byte holding 1.
        canvas.keyPressed(SOFT_LEFT);
        waitFor(app.mainMenu);
        RecordStore rs = RecordStore.openRecordStore("Brainy", false);
        assertEquals(1, rs.getRecord(3).length);
        assertEquals(1, rs.getRecord(3)[0]);
        rs.closeRecordStore();
    }

    @Test
    public void job17MusicPlaysInLevelAndEndSoundsStopOnKeys() throws Exception {
        toMainMenu();
        play(0);
        tick(1);
        assertEquals(Player.STARTED, app.players[0].getState());
        app.playSound(4);
        assertEquals(Player.STARTED, app.players[4].getState());
        // The right soft key stops the game-over sound, and once the menu shows, the music has
        // stopped too.
        canvas.keyPressed(SOFT_RIGHT);
        assertTrue(app.players[4].getState() != Player.STARTED);
        waitFor(app.mainMenu);
        assertTrue(app.players[0].getState() != Player.STARTED);
    }
}
