import javax.microedition.rms.RecordStore;

/**
 * Mutable game state, shared by the MIDlet and BrainyGameCanvas. Cell codes and states are
 * described in BrainyGameCanvas.
 */
public class GameManager {
    // level grid, 12 rows by 18 columns
    byte[][] grid = new byte[12][18];

    int level;
    int lives;
    int score;
    int bestScore;
    int timeLeft;
    int state;
    boolean paused;
    // true while a game is under way, so the menu offers Continue
    boolean active;

    // held direction key (1 up, 2 down, 3 left, 4 right) and the direction of this tick
    int keyInput;
    int moveDir;

    // player cell, and its row and column inside the view window
    byte gridRow;
    byte gridCol;
    byte viewRow;
    byte viewCol;

    // map offset on screen, and the offset saved while the pause view pans
    int mapX;
    int mapY;
    int savedX;
    int savedY;

    int scrollStep;
    int introPhase;
    int readyTimer;
    int frameDelay;
    boolean showResume;
    boolean soundEnabled;
    boolean saveFailed;

    int doorState;
    int doorAnim;
    int exitStep;
    int explodeFrame;
    int lockFrame;
    boolean switchActive;
    int switchCount;
    int blastTimer;

    // end screen animation stages
    int introStage;
    int congratsStage;
    int gameOverStage;

    // crabs (9)
    byte[] crabRow = new byte[2];
    byte[] crabCol = new byte[2];
    byte[] crabDir = new byte[2];
    int crabCount;
    int crabTick;
    boolean crabActive;

    // chasing enemies (10)
    byte[] fishRow = new byte[2];
    byte[] fishCol = new byte[2];
    byte[] fishDir = new byte[2];
    int fishCount;
    int fishTick;
    boolean fishActive;

    // bombs (13)
    byte[] bombRow = new byte[5];
    byte[] bombCol = new byte[5];
    int[] bombBlast = new int[5];
    boolean[] bombFell = new boolean[5];
    int bombCount;
    boolean bombActive;

    // falling-block queue; emptied only once every entry has finished
    byte[] slideRows = new byte[40];
    byte[] slideCols = new byte[40];
    int slideCount;
    int slideTick;
    boolean slidingActive;

    /**
     * Stores data as record recordId, first adding empty records until that id exists. A refused
     * write sets saveFailed.
     */
    public void writeRecord(RecordStore rs, byte[] data, int recordId) {
        try {
            while (rs.getNextRecordID() <= recordId) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(recordId, data, 0, data.length);
        } catch (Exception e) {
            saveFailed = true;
        }
    }
}
