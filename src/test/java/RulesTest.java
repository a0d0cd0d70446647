/*
 * Exercises the game rules one at a time on paths the job tests skip: pushing and falling blocks,
 * the door, bombs and blasts, crab and enemy moves, scoring and the resume view. Most tests edit
 * the grid directly, then call canvas methods or run single passes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The game rules that the jobs rest on, each on a path that the job tests do not take.
 */
public class RulesTest extends GameTestBase {

    @Test
    public void blockIsPushedOnlyIntoAnEmptyCell() throws Exception {
        play(0);
        // A 7 with a 5 behind it cannot be pushed, so the player stays at column 2; once the cell
        // behind is cleared the push succeeds.
        put(4, 3, 7);
        put(4, 4, 5);
        key(RIGHT);
        assertEquals(2, m.gridCol);
        assertEquals(7, m.grid[4][3]);
        put(4, 4, 0);
        key(RIGHT);
        assertEquals(3, m.gridCol);
        assertEquals(7, m.grid[4][4]);
        put(4, 1, 5);
        // The second LEFT meets the 5 at column 1 and neither moves; the last UP fails against the
        // 7 put above the player.
        key(LEFT);
        key(LEFT);
        assertEquals(2, m.gridCol);
        assertEquals(5, m.grid[4][1]);
        key(UP);
        put(2, 2, 7);
        key(UP);
        assertEquals(3, m.gridRow);
    }

    @Test
    public void doorIsSolidUntilAllBlocksAreInAndFromTheSideOrBelow() throws Exception {
        play(0);
        placePlayer(7, 10);
        // Stepping onto the door from above is refused while switchCount is 0; with 2 counted,
        // entering from the side or from below is refused too, and play stays in state 3.
        key(DOWN);
        assertEquals(7, m.gridRow);
        m.switchCount = 2;
        put(8, 11, 0);
        placePlayer(8, 11);
        key(LEFT);
        assertEquals(11, m.gridCol);
        placePlayer(9, 10);
        key(UP);
        assertEquals(9, m.gridRow);
        assertEquals(3, m.state);
    }

    @Test
    public void fallingColumnIsNotQueuedTwiceNorSteppedInto() throws Exception {
        play(0);
        put(2, 4, 5);
        put(3, 4, 7);
        canvas.addFallingBlock((byte) 3, (byte) 4);
        canvas.addFallingBlock((byte) 3, (byte) 4);
        canvas.addFallingBlock((byte) 2, (byte) 4);
        // Neither the repeat nor the cell above the queued one adds an entry, and the player
        // cannot step into the queued column.
        assertEquals(1, m.slideCount);
        placePlayer(2, 3);
        key(RIGHT);
        assertEquals(3, m.gridCol);
    }

    @Test
    public void sevenLandingOnTheDoorIsNotCounted() throws Exception {
        play(0);
        put(6, 10, 0);
        put(7, 10, 0);
        put(5, 10, 7);
        canvas.addFallingBlock((byte) 5, (byte) 10);
        tick(9);
        // The 7 comes to rest at (7,10), above the door, without being counted.
        assertEquals(7, m.grid[7][10]);
        assertEquals(0, m.switchCount);
    }

    @Test
    public void fallingBlockSetsOffBomb() throws Exception {
        play(0);
        put(6, 4, 13);
        put(5, 4, 0);
        put(4, 4, 7);
        canvas.addFallingBlock((byte) 4, (byte) 4);
        tick(6);
        assertEquals(14, m.grid[6][4]);
        assertEquals(0, m.grid[5][4]);
        assertEquals(0, m.grid[7][4]);
    }

    @Test
    public void blastIsClippedKeepsWallsAndDoorChainsBombsAndHitsPlayer() throws Exception {
        play(0);
        put(10, 11, 13);
        placePlayer(9, 9);
        // A blast around (9,10) turns that cell to 14, leaves the door (4) and walls (1) standing,
        // sets off the bomb at (10,11), whose own blast clears (10,12), and costs the player at
        // (9,9) a life.
        canvas.blastArea(1, 1, 1, 1, 9, 10);
        assertEquals(14, m.grid[9][10]);
        assertEquals(4, m.grid[8][10]);
        assertEquals(1, m.grid[8][9]);
        assertEquals(14, m.grid[10][11]);
        assertEquals(0, m.grid[10][12]);
        assertEquals(1, m.grid[11][12]);
        assertEquals(5, m.state);
        assertEquals(2, m.lives);
        canvas.blastArea(2, 0, 2, 0, 1, 1);
        assertEquals(1, m.grid[0][0]);
        assertEquals(14, m.grid[1][1]);
    }

    @Test
    public void crabTriesRightUpLeftDownWhenHeadingUp() throws Exception {
        play(1);
        // Each row is a cell the up-heading crab may take and the direction it then has; walling
        // off the first blocked candidates shows the order right, up, left, down.
        int[][] expected = {{2, 13, 4}, {1, 12, 1}, {2, 11, 3}, {3, 12, 2}};
        for (int blocked = 0; blocked < expected.length; blocked++) {
            put(m.crabRow[0], m.crabCol[0], 0);
            for (int i = 0; i < 4; i++) {
                put(expected[i][0], expected[i][1], i < blocked ? 1 : 0);
            }
            m.crabRow[0] = 2;
            m.crabCol[0] = 12;
            m.crabDir[0] = 1;
            put(2, 12, 9);
            canvas.moveCrab((byte) 2, (byte) 12, (byte) 0);
            assertEquals(expected[blocked][0], m.crabRow[0]);
            assertEquals(expected[blocked][1], m.crabCol[0]);
            assertEquals(expected[blocked][2], m.crabDir[0]);
        }
        put(m.crabRow[0], m.crabCol[0], 0);
        put(2, 12, 9);
        put(1, 12, 7);
        m.crabRow[0] = 2;
        m.crabCol[0] = 12;
        m.slidingActive = true;
        canvas.moveCrab((byte) 2, (byte) 12, (byte) 0);
        assertEquals(12, m.crabCol[0]);
        assertEquals(2, m.crabRow[0]);
    }

    @Test
    public void enemyStopsAtPlayerRowThenTurnsTowardPlayer() throws Exception {
        play(2);
        put(3, 12, 0);
        placePlayer(1, 13);
        // The first call only turns the enemy up (1) toward the player's row; the second moves it
        // to row 3.
        canvas.steerEnemy((byte) 4, (byte) 12, 0);
        assertEquals(4, m.fishRow[0]);
        assertEquals(1, m.fishDir[0]);
        canvas.steerEnemy((byte) 4, (byte) 12, 0);
        assertEquals(3, m.fishRow[0]);
    }

    @Test
    public void levelEndNeverLowersBestScore() throws Exception {
        play(1);
        m.score = 100;
        m.bestScore = 50000;
        m.state = 4;
        m.exitStep = 3;
        m.doorState = 4;
        // With the exit animation at its last step, one pass ends the level: 100 + 1000 × 2 + 17 =
        // 2117, below the best score, which stays at 50000.
        canvas.glowFrame = 4;
        m.timeLeft = 17;
        tick(1);
        assertEquals(6, m.state);
        assertEquals(2117, m.score);
        assertEquals(50000, m.bestScore);
    }

    @Test
    public void resumeShiftsViewBackNoFurtherThanTheWindow() throws Exception {
        play(0);
        key(RIGHT);
        assertEquals(2, m.viewCol);
        canvas.keyPressed(SOFT_LEFT);
        key(RIGHT);
        key(RIGHT);
        key(RIGHT);
        assertEquals(-60, m.mapX);
        canvas.keyPressed(SOFT_LEFT);
        // Resuming after three panned cells puts the window column back to 1 and the map at -25
        // px, not the panned -60.
        assertEquals(1, m.viewCol);
        assertEquals(-25, m.mapX);
        assertTrue(!m.showResume);
    }
}
