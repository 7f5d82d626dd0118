/*
 * Holds the whole mutable state of one game as public fields, which the screen, the maze and every
 * actor read and write directly with no accessors, so a value set by one is seen by all the others
 * in the same frame. The constructor sets only the flow fields, the two queues and two blank
 * off-screen images. Every other field starts at 0, false or null. setLevel and loseLife are the
 * only methods, and loseLife changes only how ghosts are released. Ghost movement is gated by
 * releaseMask: a ghost moves one pixel on a fixed step only when its own speed mask shares a bit
 * with it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The whole state of one game, shared by PacManScreen, Maze, the player, the ghosts and the fruit.
 */
public class GameSettings {
    // game flow
    public int state;
    /**
     * Kept as a short, both here and in setLevel, so a level above 32767 does not read back
     * unchanged. mazeLevel keeps the starting value as a full int.
     */
    public short level;
    /**
     * Starts equal to level but is not touched by setLevel, so the two can differ after a level
     * change.
     */
    public int mazeLevel;
    public int levelIndex;
    /**
     * A death takes one life before play resumes; loseLife itself leaves this field alone.
     */
    public int lives;
    /**
     * The tests see catching a frightened ghost add 20 here.
     */
    public int score;
    public boolean demoMode;
    public boolean paused;
    public boolean playerDead;
    /**
     * The only flag the constructor sets to true; the others start false.
     */
    public boolean showExtraLife;
    public boolean extraLifeGiven;
    public boolean scoreLocked;
    public int popupTimer;
    public long lastTick;
    public long currentTick;
    public long timeLeft;
    public long timeLimit;
    /**
     * Created empty by the constructor, so it is not null when a game begins.
     */
    public Vector tasks;
    public Vector drawQueue;
    /**
     * Unused by the code shown here.
     */
    public int redrawType, redrawCol, redrawRow;

    // actors
    public PuckmanAI pacman;
    /**
     * Four ghosts: GhostAI's tables of corners and start columns have four rows. Index 0 is the
     * one that starts outside the house.
     */
    public GhostAI[] ghosts;
    /**
     * Moves with GhostAI's move(), so its pixels wrap to 0..255 the same way. Its tile column may
     * stand at 32, one past the right edge.
     */
    public FruitAI fruit;

    // images: the game sprite set, the maze tile sheets, the drawn maze
    public Image[] sprites;
    public Image[] frames;
    /**
     * backdrop and overlayImage are created blank, 196 by 217, the same 196-pixel width as the
     * playfield clip in GhostAI.paint.
     */
    public Image backdrop;
    public Image overlayImage;
    public Image mazeImage;

    // the board
    public int mazeIndex;
    public int fruitIndex;
    /**
     * One code per tile of a 32-by-32 board, indexed grid[x * 32 + y]. For example, tile (17, 24)
     * is index 17 * 32 + 24 = 568. The tests treat codes below 192 as open, which puts the 208
     * wall and 252 door codes of spriteData on the closed side.
     */
    public int[] grid;
    public boolean gridValid;
    public boolean[] occupied;
    public int[] energizerCells;
    public int boardEnd;
    /**
     * The tests see the fruit appear on the seventieth dot.
     */
    public int dotsEaten;
    public boolean firstFruitShown, secondFruitShown;

    // timing
    public int releaseMask;
    public int stepPattern;
    public int tickAccum;
    public long phaseMillis;
    /**
     * Flips every 750 ms in the tests, which see two flips in 30 frames of 50 ms.
     */
    public boolean scatterPhase;
    public int mouthTimer, mouthOpen;
    public int blinkTimer;
    public int modeTimer;

    // ghosts: release, stages and fright
    public int[] releaseDots;
    /**
     * GhostAI.retarget reads only its low bit: ghosts scatter to their corners while it is even
     * and chase while it is odd. For example, stage 3 is a chase stage.
     */
    public int releaseStage;
    public int stageTimer;
    /**
     * Counted in milliseconds. In the tests, if the player eats nothing, the next ghost is let out
     * once releaseTimer, started from 0, passes releaseThreshold.
     */
    public int releaseTimer, releaseThreshold;
    /**
     * releaseLimit2 and releaseCounter2 govern ghosts[2]: in the tests, setting the counter to one
     * below the limit lets that ghost out after one more dot, and ghost 3 stays in.
     */
    public int releaseLimit1, releaseLimit2, releaseLimit3;
    public int releaseCounter1, releaseCounter2, releaseCounter3;
    public boolean globalMode;
    public int globalCounter;
    /**
     * Each changes the step mask of ghost 0 alone, and only while it is not eyes, not in a tunnel
     * column and not frightened. bonus1Done switches it to scatterLength, and bonus2Done, which
     * wins when both are set, switches it to chaseLength.
     */
    public boolean bonus1Done, bonus2Done;
    public int bonus1Threshold, bonus2Threshold;
    /**
     * The tests see it start within 10 of fruitTimeout when an energizer is eaten.
     */
    public int frightenedTimer;
    public int fruitTimeout;
    public int roundIndex;
    /**
     * One more than the index of the ghost being eaten, so 0 matches no ghost. GhostAI.paint draws
     * the catch score in place of the matching ghost.
     */
    public int eatingGhost;
    public int heldGhost;
    public int bonusState;

    // the fruit: its kind (0 none), images and timers
    public int fruitKind;
    public boolean bonusCollected;
    public int bonusTimer;
    public int fruitImage;
    public int scoreImage;

    /**
     * The four maze layouts, as Maze.loadScreen decodes them: after a first skip of 64 (to x 2,
     * y 0), one wall code per cell of x 2..15, each byte below 128 skipping that many cells of
     * corridor first; 0 ends it. 208 is a drawn wall, 252 the door.
     */
    public int[][] spriteData = {
        {
            64, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208,
            208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 5, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208,
            208, 2, 208, 208, 208, 208, 8, 208, 208, 208, 2, 208, 3, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208,
            208, 208, 2, 208, 208, 208, 208, 2, 208, 208, 208, 208, 3, 208, 208, 3, 208, 22, 208, 208, 208, 208, 2, 208,
            208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208,
            2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208,
            208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 9, 208, 208, 208, 208, 208,
            208, 208, 208, 208, 208, 208, 2, 208, 208, 8, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 2, 208, 208, 208,
            208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208,
            2, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208,
            208, 2, 208, 208, 208, 5, 208, 208, 208, 17, 208, 208, 5, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 2,
            208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208, 208, 208,
            2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 208, 2, 208, 4, 208, 2, 208, 208, 208, 208, 2, 208, 208, 2,
            208, 208, 2, 208, 208, 208, 2, 208, 208, 6, 208, 208, 208, 2, 208, 4, 208, 2, 208, 208, 208, 208, 5, 208,
            208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 2, 252, 4, 208, 2, 208, 208, 208,
            208, 208, 2, 208, 208, 208, 208, 2, 208, 208, 0},
        {
            64, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208,
            208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 8, 208, 208, 5, 208, 2, 208, 208, 208, 208,
            208, 208, 208, 5, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208,
            2, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208,
            2, 208, 208, 2, 208, 208, 12, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 5, 208, 208, 2, 208,
            208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208,
            2, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208,
            208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 12, 208, 208, 8, 208, 208, 208, 208, 208, 208, 2, 208, 208,
            2, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208,
            208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208,
            208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 8, 208, 208, 208, 11, 208, 208, 5, 208, 208, 2, 208, 208, 208,
            2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208,
            208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 4, 208, 2, 208,
            208, 5, 208, 208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 9, 208, 4, 208, 2, 208, 208, 208, 208, 208,
            2, 208, 208, 5, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 2, 252, 4, 208, 2, 208, 208,
            208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 0},
        {
            64, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208,
            208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 7, 208, 208, 13, 208, 208, 8, 208, 208, 208, 2, 208, 208,
            208, 208, 2, 208, 208, 2, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208,
            208, 2, 208, 208, 208, 2, 208, 208, 208, 208, 2, 208, 208, 2, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208,
            5, 208, 208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 7, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208,
            2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2,
            208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208,
            2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 11, 208, 208, 208, 2, 208, 208, 6,
            208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208,
            2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208,
            208, 208, 208, 208, 208, 208, 208, 208, 5, 208, 208, 208, 11, 208, 208, 5, 208, 208, 5, 208, 208, 208, 208, 208,
            208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208, 208, 2,
            208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 4, 208, 2, 208, 208, 2,
            208, 208, 2, 208, 208, 2, 208, 208, 2, 208, 208, 208, 9, 208, 208, 2, 208, 4, 208, 5, 208, 208, 5, 208,
            208, 2, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 2, 252, 4, 208, 2, 208, 208, 208, 208,
            208, 2, 208, 208, 208, 208, 208, 2, 208, 0},
        {
            64, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208,
            208, 2, 208, 208, 208, 208, 208, 208, 208, 208, 208, 10, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208,
            208, 8, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 3, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208, 208,
            208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 5, 208, 208, 208, 208,
            208, 208, 7, 208, 208, 208, 208, 208, 2, 208, 208, 208, 6, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208,
            208, 2, 208, 208, 208, 208, 2, 208, 208, 5, 208, 208, 208, 2, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2,
            208, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208,
            208, 5, 208, 208, 11, 208, 208, 5, 208, 208, 2, 208, 208, 208, 2, 208, 208, 208, 2, 208, 208, 208, 208, 208,
            2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 2, 208,
            208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2, 208, 208, 208,
            208, 208, 2, 208, 208, 208, 9, 208, 208, 8, 208, 208, 8, 208, 208, 2, 208, 208, 208, 2, 208, 208, 208, 208,
            208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 2,
            208, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 208, 208, 2, 208, 4, 208, 2, 208, 208, 208, 208, 208, 2,
            208, 208, 2, 208, 208, 2, 208, 208, 208, 2, 208, 208, 6, 208, 208, 2, 208, 4, 208, 2, 208, 208, 208, 208,
            208, 2, 208, 208, 5, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 208, 208, 2, 252, 4, 208, 2, 208,
            208, 208, 208, 208, 2, 208, 208, 2, 208, 208, 208, 208, 0}};

    /**
     * Per maze, the two tunnel lanes the fruit enters and leaves on; the third entry of a lane is
     * its tile row.
     */
    public byte[][][] spawnPoints = {{{0, 0, 9}, {0, 0, 19}}, {{0, 0, 9}, {0, 0, 19}}, {{0, 0, 12}, {0, 0, 18}}, {{0, 0, 10}, {0, 0, 24}}};

    /**
     * A new game at the given level. state 1 becomes 2 (READY) as PacManScreen.startLevel ends.
     */
    public GameSettings(int level) {
        // The tests see state 3 while the player walks and 10 once a death has taken a life.
        this.state = 1;
        // The cast keeps only the low 16 bits: a level of 40000 reads back here as 40000 - 65536 =
        // -25536, while mazeLevel on the next line keeps 40000.
        this.level = (short) level;
        this.mazeLevel = level;
        this.showExtraLife = true;
        // Both queues start empty, never null, so callers can add to them at once.
        this.tasks = new Vector();
        this.drawQueue = new Vector();
        // Image.createImage(width, height) gives mutable images, filled white, that can be drawn
        // into through getGraphics.
        this.backdrop = Image.createImage(196, 217);
        this.overlayImage = Image.createImage(196, 217);
    }

    /**
     * Changes level only; mazeLevel and the board stay as they are.
     */
    public void setLevel(short level) {
        this.level = level;
    }

    /**
     * The death animation has already taken the life. After a death the ghosts are let out by the
     * global counter.
     */
    public void loseLife() {
        // Positions, timers and lives are not touched here; only the way ghosts are released
        // changes.
        this.globalMode = true;
        // Restarts the shared count from 0 on each death, so no count from before the death
        // carries over.
        this.globalCounter = 0;
    }
}
