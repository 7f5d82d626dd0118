/*
 * Runs the maze board: a 32×32 grid of cell codes, the dot layout, per-level tuning, a fixed-step
 * game loop, and drawing into a cached 196×217 maze image. All shared state lives in
 * game.settings. The player, four ghosts and the fruit actor read and write that state through
 * their maze reference. startLevel must run before anything else, because it creates the actors
 * and the grid, occupied, energizerCells and releaseDots arrays. buildMazeImage sets boardEnd, which
 * the level-end check in update and saveDotState rely on. Each update call moves time forward,
 * runs whole fixed steps, then advances the animation and release timers and queues redraw events.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Maze {

    /**
     * Four entries per maze index; mazeIndex (0..3) selects the set. Columns 0 and 1 of each entry
     * are grid coordinates for an energizer cell, fed to tileIndex. Columns 2 and 3 are coordinates
     * fed to tileToScreen for drawing the energizer and blanking it.
     */
    public final int[][][] energizerPositions = {{
            {3, 3, 28, 28},
            {3, 28, 28, 228},
            {28, 3, 228, 28},
            {28, 28, 228, 228}
    }, {
            {3, 5, 28, 44},
            {3, 27, 28, 220},
            {28, 5, 228, 44},
            {28, 27, 228, 220}
    }, {
            {3, 4, 28, 36},
            {3, 24, 28, 196},
            {28, 4, 228, 36},
            {28, 24, 228, 196}
    }, {
            {3, 4, 28, 36},
            {3, 28, 28, 228},
            {28, 4, 228, 36},
            {28, 28, 228, 228}}};

    /**
     * One run-length list per maze. Each byte is the gap from the previous dot cell index, with
     * the running sum starting at 0. Every resulting cell also gets a mirrored twin, so a list of
     * L entries places 2L dots.
     */
    private final byte[][] wallRunLengths = {{98, 2, 1, 19, 1, 1, 1, 2, 1, 4, 3, 19, 6, 4, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 6, 4, 3, 16, 3, 6, 4, 3, 16, 3, 6, 4, 1, 1, 1, 1, 1, 1, 1, 12, 3, 1, 1, 1, 1, 1, 1, 7, 4, 12, 3, 6, 7, 4, 12, 3, 6, 4, 1, 1, 1, 4, 12, 1, 1, 1, 3, 1, 1, 1, 4, 3, 4, 15, 3, 3, 4, 3, 4, 15, 3, 3, 4, 3, 1, 1, 1, 1, 15, 1, 1, 1, 3, 4, 3, 25}, {102, 1, 1, 1, 1, 1, 3, 1, 1, 1, 11, 1, 1, 7, 6, 3, 3, 10, 3, 7, 6, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 7, 3, 1, 1, 1, 3, 7, 3, 6, 7, 3, 3, 3, 7, 3, 6, 7, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 7, 3, 13, 6, 3, 7, 3, 13, 6, 3, 4, 1, 1, 1, 1, 1, 1, 13, 3, 1, 1, 1, 3, 4, 3, 16, 3, 3, 3, 4, 3, 16, 1, 1, 1, 3, 3, 4, 3, 1, 1, 1, 1, 18, 1, 1, 1, 4, 7, 21}, {98, 1, 2, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 1, 1, 1, 1, 4, 5, 3, 11, 3, 3, 3, 4, 5, 3, 11, 1, 1, 1, 3, 3, 4, 3, 1, 1, 1, 1, 1, 11, 6, 3, 4, 3, 16, 6, 3, 4, 3, 16, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 3, 1, 1, 1, 1, 15, 10, 3, 4, 15, 10, 1, 1, 1, 4, 12, 1, 1, 1, 3, 1, 1, 1, 7, 4, 12, 3, 3, 3, 7, 4, 12, 3, 3, 3, 4, 1, 1, 1, 1, 1, 1, 1, 12, 3, 1, 1, 1, 3, 4, 7, 21}, {98, 1, 2, 1, 1, 1, 1, 15, 1, 1, 1, 2, 1, 4, 7, 15, 6, 4, 7, 1, 1, 1, 7, 1, 1, 1, 1, 1, 6, 4, 1, 1, 1, 1, 3, 3, 7, 5, 3, 1, 1, 1, 4, 4, 3, 3, 7, 5, 3, 3, 4, 4, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 3, 4, 4, 15, 3, 6, 4, 4, 15, 3, 6, 4, 1, 1, 1, 1, 1, 1, 1, 12, 1, 1, 1, 1, 1, 1, 3, 4, 7, 18, 3, 4, 7, 18, 3, 4, 3, 1, 1, 1, 1, 18, 1, 1, 1, 4, 3, 22}};

    /**
     * One row per level. Read by loadLevel as: column 0 is the levelTimings table, column 2 the
     * dotLimits row, column 3 the fruitThresholds row, columns 4 and 5 the timerBases indexes for
     * fruitTimeout and releaseThreshold, column 6 the maze index and column 7 the fruit index.
     */
    private final int[][] levelSettings = {{3, 1, 1, 0, 2, 0, 0, 0},
            {4, 1, 2, 1, 3, 0, 0, 0},
            {4, 1, 3, 2, 4, 1, 1, 1},
            {4, 2, 3, 2, 5, 1, 1, 1},
            {5, 0, 3, 2, 6, 2, 1, 1},
            {5, 1, 3, 3, 3, 2, 2, 2},
            {5, 2, 3, 3, 6, 2, 2, 2},
            {5, 2, 3, 3, 6, 2, 2, 2},
            {5, 0, 3, 4, 7, 2, 2, 2},
            {5, 1, 3, 4, 3, 2, 3, 3},
            {5, 2, 3, 4, 6, 2, 3, 3},
            {5, 2, 3, 5, 7, 2, 3, 3},
            {5, 0, 3, 5, 7, 2, 3, 3},
            {5, 2, 3, 5, 5, 2, 2, 4},
            {5, 1, 3, 6, 7, 2, 2, 4},
            {5, 2, 3, 6, 7, 2, 2, 4},
            {5, 2, 3, 6, 8, 2, 2, 4},
            {5, 2, 3, 6, 7, 2, 3, 0},
            {5, 2, 3, 7, 8, 2, 3, 0},
            {5, 2, 3, 7, 8, 2, 3, 0},
            {6, 2, 3, 7, 8, 2, 3, 0}};

    /**
     * Each table is a pair. The first array holds seven ints copied by applySpeedTable into the
     * player and ghost step fields. The second holds seven cumulative stage times, scaled by
     * 86/100 into releaseDots.
     */
    private final int[][][] levelTimings = {{{
            710224469, 1431655765, 710224469, 1246925989, 623191333, 572662306, 16843009},
            {600, 1800, 2400, 3600, 4200, 6000, 6420}},
            {{1246925989, 715806037, 710224469, 1246925989, 613566757, 608735522, 16843009},
         {0, 0, 0, 0, 0, 0, 0}},
            {{710224469, 1431655765, 715806037, 710224469, 1246925989, 608735522, 1143015492},
            {600, 2100, 2520, 4020, 4440, 5640, 5940}},
            {{1431655765, 1792371413, 1789580629, 1431655765, 715806037, 613557394, 572662306},
            {420, 1620, 2040, 3240, 3540, 4740, 5040}},
            {{1792371413, 1524020653, 1524020653, 1792371413, 1789580629, 613566757, 608735522},
            {420, 1620, 2040, 3240, 3540, 65534, 65535}},
            {{1835887981, 1835887981, 1840700269, 1835887981, 1524020653, 623191333, 613557394},
            {300, 1500, 1800, 3000, 3300, 65534, 65535}},
            {{1792371413, 1792371413, 1840700269, 1835887981, 1524020653, 608735522, 613557394},
            {300, 1500, 1800, 3000, 3300, 65534, 65535}}};

    /**
     * Step vectors indexed 0..3. Opposite directions differ by 2, so dir ^ 2 gives the reverse:
     * 0↔2 and 1↔3.
     */
    public static final byte[][] directions = {{-1, 0}, {0, 1}, {1, 0}, {0, -1}};
    /**
     * Indexed by SystemData.gameMode, so that value must stay in 0..2. Each value is the tickAccum
     * cost of one fixed step, in units of 1/16 of a time delta.
     */
    private final int[] frameDelays = {157, 195, 195};
    /** One generator for every random turn, so turns chosen in the same millisecond differ. */
    private final Random random = new Random();
    /**
     * Rows picked by levelSettings column 2. They give the counter values at which ghosts 1, 2 and
     * 3 leave their waiting state.
     */
    private final int[][] dotLimits = {{20, 30, 70}, {0, 30, 60}, {0, 0, 50}, {0, 0, 0}};
    /**
     * Rows picked by levelSettings column 3, giving bonus1Threshold and bonus2Threshold as
     * remaining-dot counts checked by updateBonusFlags.
     */
    private final int[][] fruitThresholds = {{20, 10}, {30, 15}, {40, 20}, {50, 25}, {60, 30}, {80, 40}, {100, 50}, {120, 60}};
    private final int[] levelMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    /**
     * Indexed by levelSettings columns 4 and 5. For example, index 0 gives a fruitTimeout of
     * 84*960/100 = 806 and a releaseThreshold of 17*960 = 16320.
     */
    private final int[] timerBases = {960, 840, 720, 600, 480, 360, 240, 120, 1};
    /**
     * Score increments indexed by awardScore. Ghost catches use indexes 2..5, so successive
     * catches in one frightened period score 20, 40, 80 and 160.
     */
    private int[] scoreValues = {1, 5, 20, 40, 80, 160, 10, 20, 50, 70, 100, 200, 500, 1000};
    /**
     * loadedScreen and loadedType remember the last screen drawn by loadScreen. -1 forces the next
     * load to redraw.
     */
    public int loadedScreen;
    private int loadedType;
    public boolean flashPhase;
    public int bonusSprite;
    public PacManScreen game;
    public boolean fullRedraw;

    /**
     * Builds fresh actors and state arrays for a new level. The grid has 1024 cells, 32 columns of
     * 32, and occupied holds one flag per dot slot, up to 244. Everything later in this class
     * indexes these arrays, so this must run first.
     */
    public void startLevel(int offset) {
        game.settings.pacman = new PuckmanAI(this);
        game.settings.ghosts = new GhostAI[4];
        for (byte ghostIdx = 0; ghostIdx <= 3; ghostIdx++) {
            game.settings.ghosts[ghostIdx] = new GhostAI(ghostIdx, this);
        }
        game.settings.fruit = new FruitAI((byte) 2, this);
        game.settings.occupied = new boolean[244];
        game.settings.energizerCells = new int[4];
        game.settings.releaseDots = new int[7];
        game.settings.firstFruitShown = false;
        game.settings.secondFruitShown = false;
        game.settings.grid = new int[1024];
        // releaseMask starts at bit 0 so the first fixed step lets ghosts run stepFrame.
        game.settings.releaseMask = 1;
        game.settings.phaseMillis = 750L;
        game.settings.scatterPhase = true;
        // Resetting both cache keys makes the next loadScreen clear and redraw its target image
        // even for an unchanged screen.
        loadedScreen = -1;
        loadedType = -1;
        clearBoard(true);
        SystemData.canvas.showLoadProgress(GameCanvas.loadProgress + offset);
    }

    /**
     * Advances one frame. SystemData.frameTime is added to every timer as this call's delta. Whole
     * fixed steps then run while tickAccum exceeds the step cost. Any exception ends the call with
     * state left as far as it got.
     */
    public void update() {
        try {
            // Counts phaseMillis down by the delta. Once it is at or below 0 the scatter flag
            // flips and the counter goes back to 750.
            this.game.settings.phaseMillis -= SystemData.frameTime;
            if (this.game.settings.phaseMillis <= 0L) {
                this.game.settings.scatterPhase = !this.game.settings.scatterPhase;
                this.game.settings.phaseMillis = 750L;
            }
            // The fruit timer only runs while the player is in state 0 and no ghost catch is
            // pausing play.
            if (this.game.settings.pacman.state == 0 && this.game.settings.eatingGhost == 0 ) {
                this.game.settings.fruit.updateTimer();
            }
            this.game.settings.pacman.updateState();
            for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                this.game.settings.ghosts[ghostIdx].update();
            }
            GameSettings settings = this.game.settings;
            // The delta is scaled by 16 so the step costs in frameDelays can be fractional. With a
            // delta of 20 and a cost of 157, 320 is added and the loop runs twice (320→163→6),
            // carrying 6 into the next frame.
            settings.tickAccum = (int) (settings.tickAccum + (SystemData.frameTime << 4));
            while (this.game.settings.tickAccum > this.frameDelays[SystemData.gameMode]) {

                // All collectibles are gone once dotsEaten reaches boardEnd (two per run plus four
                // energizer cells). The final redraw events are queued, nextState is set to 12, and
                // the frame ends without further steps.
                if (this.game.settings.dotsEaten == this.game.settings.boardEnd) {
                    this.game.queueEvent(26, false, null);
                  this.game.queueEvent(25, false, null);
                    if (this.game.settings.fruitKind != 0) {
                        this.game.queueEvent(16, false, null);
                        this.game.queueEvent(22, false, null);
                    }
                  this.game.queueEvent(23, false, null);
                  this.game.queueEvent(24, false, null);
                  this.game.settings.state = 12;
                    return;
                }

                // Movement and collision only run while the player is in state 0. State 1, a
                // non-frightened catch, freezes this part.
                if (this.game.settings.pacman.state == 0) {
                    // A ghost handed over by releaseHeldGhost is marked eaten one step after the
                    // pause ends, then the hand-off slot is cleared.
                    if (this.game.settings.heldGhost != 0) {
                        this.game.settings.ghosts[this.game.settings.heldGhost - 1].eaten = 1;
                        this.game.settings.heldGhost = 0;
                    }
                    for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                        this.game.settings.ghosts[ghostIdx].decideDirection();
                    }
                    if (this.game.settings.eatingGhost <= 0) {
                        int found = 0;
                        // Checks for tile-exact overlap, scanning from ghost 3 down, so the
                        // highest index wins ties. eatingGhost stores index+1, so 0 means no
                        // catch.
                        for (int ghostIdx = 3; ghostIdx >= 0; ghostIdx--) {
                            if (this.game.settings.ghosts[ghostIdx].eaten == 0 && this.game.settings.pacman.tileX == this.game.settings.ghosts[ghostIdx].tileX && this.game.settings.pacman.tileY == this.game.settings.ghosts[ghostIdx].tileY) {
                                this.game.settings.eatingGhost = ghostIdx + 1;
                                this.game.settings.pacman.state = 1;
                                found = 1;
                                break;
                            }
                        }
                        if (found != 0) {
                            // A frightened ghost does not stop the player. State goes back to 0
                            // and the catch chain grows, so the first catch awards scoreValues[2].
                            // eatingGhost stays set, which pauses movement until the bonus
                            // sequence clears it.
                            if (this.game.settings.ghosts[this.game.settings.eatingGhost - 1].frightened) {
                                this.game.settings.pacman.state = 0;

                                this.game.settings.roundIndex++;
                                awardScore(this.game.settings.roundIndex + 1);
                            } else {
                                // A normal ghost caught the player: state stays 1 and the player's
                                // frame and direction are set for the caught sequence.
                                this.game.settings.pacman.frame = 1;
                                this.game.settings.pacman.direction = 1;
                            }
                        }
                        // While the alternate mask is on, a second, looser test also counts a
                        // ghost within 4 units on both axes. This catches ghosts that cross the
                        // player between tile checks.
                        if (this.game.settings.eatingGhost == 0 && this.game.settings.pacman.useAltMask) {
                            int foundAlt = 0;
                            for (int ghostIdx = 3; ghostIdx >= 0; ghostIdx--) {
                                if (this.game.settings.ghosts[ghostIdx].eaten == 0 && Math.abs(this.game.settings.ghosts[ghostIdx].posX - this.game.settings.pacman.posX) < 4 && Math.abs(this.game.settings.ghosts[ghostIdx].posY - this.game.settings.pacman.posY) < 4) {
                                    this.game.settings.eatingGhost = ghostIdx + 1;
                                    this.game.settings.pacman.state = 1;
                                    foundAlt = 1;
                                    break;
                                }
                            }
                            // A near miss with a non-frightened ghost leaves the player in state
                            // 1, the same as a tile-exact catch.
                            if (foundAlt != 0 && this.game.settings.ghosts[this.game.settings.eatingGhost - 1].frightened) {
                                this.game.settings.pacman.state = 0;
                                this.game.settings.roundIndex++;
                                awardScore(this.game.settings.roundIndex + 1);
                            }
                        }
                        // Moving, spawning fruit and release checks only happen when no catch is
                        // pausing play.
                        if (this.game.settings.eatingGhost == 0) {
                            if (this.game.settings.fruitKind == 0) {
                                this.game.settings.fruit.trySpawn();
                            }
                            this.game.settings.pacman.move();
                            for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                                this.game.settings.ghosts[ghostIdx].advance();
                            }
                            // frightenedTimer drops by one per fixed step while any ghost is
                            // frightened. On reaching 0, every ghost not already eaten returns to
                            // normal and the catch chain resets. modeTimer 0 makes
                            // updateFrightenedTimer refresh the sprites on its next call.
                            if (this.game.settings.pacman.useAltMask) {
                                boolean anyFrightened = false;
                                for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                                    anyFrightened |= this.game.settings.ghosts[ghostIdx].frightened;
                                }
                                if (anyFrightened) {
                                    this.game.settings.frightenedTimer--;
                                }
                                if (this.game.settings.frightenedTimer == 0) {
                                    for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                                        if (this.game.settings.ghosts[ghostIdx].eaten == 0) {
                                            this.game.settings.ghosts[ghostIdx].frightened = false;
                                        }
                                    }
                                    this.game.settings.frightenedTimer = 0;
                                    this.game.settings.pacman.useAltMask = false;

                                    this.game.settings.modeTimer = 0;
                                    this.game.settings.roundIndex = 0;
                                }
                            }
                            // Ghost 1 leaves either when the global counter hits 7 or, outside
                            // global mode, when its own counter reaches its limit.
                            if (this.game.settings.ghosts[1].releaseState == 0) {
                                if (this.game.settings.globalMode) {
                                    if (this.game.settings.globalCounter == 7) {
                                        this.game.settings.ghosts[1].releaseState = 2;
                                    }
                                } else if (this.game.settings.releaseCounter1 >= this.game.settings.releaseLimit1) {
                                    this.game.settings.ghosts[1].releaseState = 2;
                                }
                            }
                            if (this.game.settings.ghosts[2].releaseState == 0) {
                                if (this.game.settings.globalMode) {
                                    if (this.game.settings.globalCounter == 17) {
                                        this.game.settings.ghosts[2].releaseState = 3;
                                    }
                                } else if (this.game.settings.releaseCounter2 >= this.game.settings.releaseLimit2) {
                                    this.game.settings.ghosts[2].releaseState = 3;
                                }
                            }
                            // In global mode, count 32 does not release ghost 3. It ends global
                            // mode and zeroes the counter, so ghost 3 then waits on
                            // releaseCounter3 like the others.
                            if (this.game.settings.ghosts[3].releaseState == 0) {
                                if (this.game.settings.globalMode) {
                                    if (this.game.settings.globalCounter == 32) {
                                        this.game.settings.globalMode = false;
                                        this.game.settings.globalCounter = 0;
                                    }
                                } else if (this.game.settings.releaseCounter3 >= this.game.settings.releaseLimit3) {
                                    this.game.settings.ghosts[3].releaseState = 3;
                                }
                            }

                        }
                    } else {
                        // Catch pause: state 0 starts the bonus display and moves to 1. State 1
                        // does nothing here, so play stays frozen until bonusState becomes 2.
                        // State 2 then ends the pause.
                        switch (this.game.settings.bonusState) {
                            case 0:
                          triggerBonus();
                                break;
                            case 2:
                          releaseHeldGhost();
                                break;
                            default:
                                break;
                        }
                    }
                }
                // releaseTimer restarts whenever the player's lastDotCount differs from dotsEaten.
                // Otherwise it accumulates each step's cost, in 1/16 of a time unit like
                // tickAccum, and when it reaches releaseThreshold the first still-waiting ghost
                // in order 1, 2, 3 is released.
                if (this.game.settings.pacman.eatenCount != this.game.settings.dotsEaten) {
                    this.game.settings.releaseTimer = 0;
                } else {
                    GameSettings settingsAlias = this.game.settings;
                    settingsAlias.releaseTimer = settingsAlias.releaseTimer + this.frameDelays[SystemData.gameMode];
                    if (this.game.settings.releaseTimer >= this.game.settings.releaseThreshold << 4) {
                        this.game.settings.releaseTimer = 0;
                        if (this.game.settings.ghosts[1].releaseState == 0) {
                            this.game.settings.ghosts[1].releaseState = 2;
                        } else if (this.game.settings.ghosts[2].releaseState == 0) {
                            this.game.settings.ghosts[2].releaseState = 3;
                        } else if (this.game.settings.ghosts[3].releaseState == 0) {
                            this.game.settings.ghosts[3].releaseState = 3;
                        }
                    }
                }
                // The mask bits 0, 4, 8, … 28 gate stepFrame, so ghosts animate on every fourth
                // fixed step. Mask 1 passes; 2, 4 and 8 do not; 16 passes.
                if (this.game.settings.eatingGhost == 0 && (0x11111111 & this.game.settings.releaseMask) != 0) {
                    for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                        this.game.settings.ghosts[ghostIdx].stepFrame();
                    }
                }
                // After bit 31 the shift yields 0, so the mask wraps back to 1 and the 32-step
                // cycle repeats.
                this.game.settings.releaseMask = this.game.settings.releaseMask << 1;
                if (this.game.settings.releaseMask == 0) {
                    this.game.settings.releaseMask = 1;
                }
                // Paying the step cost last keeps the loop condition and the carried remainder
                // consistent.
                this.game.settings.tickAccum -= this.frameDelays[SystemData.gameMode];
            }
            // These timers run once per frame, not per fixed step, so they follow real time
            // regardless of frameDelays.
            updatePacAnimation();
            updateReleaseSchedule();
            updateFrightenedTimer();
            updateIdle();
            updateFlash();
            this.game.settings.fruit.update();
            this.game.queueEvent(26, false, null);
            this.game.queueEvent(25, false, null);
            if (this.game.settings.fruitKind != 0) {
                this.game.queueEvent(16, false, null);
                this.game.queueEvent(22, false, null);
            }
            this.game.queueEvent(23, false, null);
            // During the caught sequence, once deathPhase has started, event 24 is not queued.
            if (this.game.settings.pacman.state == 1 && this.game.settings.pacman.deathPhase > 0) {
                return;
            }
            this.game.queueEvent(24, false, null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only counts once ghost 1 has left. Remaining dots are 244 - dotsEaten, so with
     * bonus1Threshold 20 the first flag sets when dotsEaten reaches 224. Each flag is set once and
     * stays set until resetGameState.
     */
    public void updateBonusFlags() {

        if (game.settings.ghosts[1].releaseState != 0) {
            int remaining = 244 - game.settings.dotsEaten;
            if (!game.settings.bonus1Done && remaining <= game.settings.bonus1Threshold) {
                game.settings.bonus1Done = true;
            }
            if (!game.settings.bonus2Done && remaining <= game.settings.bonus2Threshold) {
                game.settings.bonus2Done = true;
            }
        }
    }

    /**
     * Credits one count to the lowest-numbered ghost still waiting, or to globalCounter in global
     * mode. Once ghost 3 has left, nothing is counted.
     */
    public void incrementGhostCounter() {

        if (game.settings.globalMode) {
            game.settings.globalCounter++;
        } else if (game.settings.ghosts[3].releaseState == 0) {
            if (game.settings.ghosts[2].releaseState == 0) {
                if (game.settings.ghosts[1].releaseState == 0) {
                    game.settings.releaseCounter1++;
                } else {
                    game.settings.releaseCounter2++;
                }
            } else {
                game.settings.releaseCounter3++;
            }
        }
    }

    /**
     * Picks the bonus sprite from the catch chain length: 2→26, 3→27, 4→24, and anything else,
     * including 1, →25. It then schedules Task(9, 1000), moves bonusState from 0 to 1 and plays
     * sound 6.
     */
    public void triggerBonus() {

        switch (game.settings.roundIndex) {
            case 2:
                bonusSprite = 26;
                break;
            case 3:
                bonusSprite = 27;
                break;
            case 4:
                bonusSprite = 24;
                break;
            default:
                bonusSprite = 25;
                break;
        }
      game.scheduleTask(new Task(9, 1000));
        game.settings.bonusState++;
        SystemData.soundEngine.playSound(6);
    }

    /**
     * Ends the catch pause. The ghost moves from eatingGhost to heldGhost so update marks it eaten
     * on the next step, and bonusState returns to 0 for the next catch.
     */
    public void releaseHeldGhost() {

        game.settings.heldGhost = game.settings.eatingGhost;
        game.settings.eatingGhost = 0;
        game.settings.bonusState = 0;
    }

    /**
     * Flips mouthOpen between 0 and 1 every 134 units of accumulated delta. The subtraction keeps
     * the leftover so the rhythm does not drift.
     */
    private void updatePacAnimation() {
        GameSettings settings = this.game.settings;
        settings.mouthTimer = (int) (settings.mouthTimer + SystemData.frameTime);
        if (this.game.settings.mouthTimer >= 134) {
            this.game.settings.mouthTimer -= 134;
            this.game.settings.mouthOpen = this.game.settings.mouthOpen ^ 1;
        }
    }

    /**
     * Every 167 units flashPhase flips, and event 19 or 27 is queued with its flag set to true.
     */
    private void updateFlash() {
        GameSettings settings = this.game.settings;
        settings.blinkTimer = (int) (settings.blinkTimer + SystemData.frameTime);
        if (this.game.settings.blinkTimer >= 167) {
            this.game.settings.blinkTimer -= 167;
            this.flashPhase = !this.flashPhase;
          this.game.queueEvent(this.flashPhase ? 19 : 27, true, null);
        }
    }

    private void updateIdle() {
    }

    /**
     * Frozen during a catch pause. Every 233 units frightened ghosts alternate between sprites 17
     * and 18, but only while frightenedTimer is below 256, so blinking marks the end of the
     * frightened period. Other ghosts get sprite 2*index+1.
     */
    private void updateFrightenedTimer() {
        if (this.game.settings.eatingGhost == 0) {
            if (this.game.settings.modeTimer <= 0) {
                this.game.settings.modeTimer = 233;
                for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                    if (this.game.settings.ghosts[ghostIdx].frightened) {
                        if (this.game.settings.frightenedTimer < 256) {
                            this.game.settings.ghosts[ghostIdx].sprite = this.game.settings.ghosts[ghostIdx].sprite == 17 ? 18 : 17;
                        }
                    } else {
                        this.game.settings.ghosts[ghostIdx].sprite = ghostIdx * 2 + 1;
                    }
                }
            }
            GameSettings settings = this.game.settings;
            settings.modeTimer = (int) (settings.modeTimer - SystemData.frameTime);
        }
    }

    /**
     * Stage times are cumulative and stageTimer is never reset here. The stage advances when
     * stageTimer reaches 17*releaseDots[stage], and every ghost is told to reverse. Stopping at 7
     * keeps the index inside the seven-entry releaseDots. The timer pauses while the alternate
     * mask is on.
     */
    private void updateReleaseSchedule() {
        if (!this.game.settings.pacman.useAltMask && this.game.settings.releaseStage != 7) {
            GameSettings settings = this.game.settings;
            settings.stageTimer = (int) (settings.stageTimer + SystemData.frameTime);
            // For table 0, stage 0 needs 17 * (86*600/100) = 17*516 = 8772 units. Table 1 has all
            // zeros, so each call advances one stage.
            if (17 * this.game.settings.releaseDots[this.game.settings.releaseStage] <= this.game.settings.stageTimer) {
                this.game.settings.releaseStage++;
                for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
                    this.game.settings.ghosts[ghostIdx].reversePending = true;
                }
            }
            return;
        }
    }

    /**
     * Can be built over existing settings: actors that already exist are pointed at this maze, and
     * frames are loaded only when missing.
     */
    public Maze(PacManScreen game, int spriteSet) {
        this.loadedScreen = -1;
        this.loadedType = -1;
        this.bonusSprite = 0;

        this.game = game;

        if (this.game.settings.frames == null) {
            SystemData.loadSpriteSet(3);
            this.game.settings.frames = SystemData.loadFrames(spriteSet);
        }
        if (this.game.settings.pacman != null) {
            this.game.settings.pacman.mapComponent = this;
        }
        if (this.game.settings.fruit != null) {
            this.game.settings.fruit.maze = this;
        }
        if (this.game.settings.ghosts != null) {
            for (int ghostIdx = 0; ghostIdx <= 3; ghostIdx++) {
                if (this.game.settings.ghosts[ghostIdx] != null) {
                    this.game.settings.ghosts[ghostIdx].maze = this;
                }
            }
            // Restores bonusSprite from the saved catch chain with the same mapping as
            // triggerBonus.
            switch (this.game.settings.roundIndex) {
    
            case 2:
                bonusSprite = 26;
                break;
            case 3:
                bonusSprite = 27;
                break;
            case 4:
                bonusSprite = 24;
                break;
            default:
                bonusSprite = 25;
            }
        }
    }

    /**
     * Does nothing while scoreLocked is set. The first time the new score reaches 1000, lives
     * rise once, event 10 is queued and sound 0 plays; extraLifeGiven blocks repeats. scoreIndex
     * must be within 0..13.
     */
    public void awardScore(int scoreIndex) {

        if (!game.settings.scoreLocked) {
            int newScore = game.settings.score + scoreValues[scoreIndex];
            if (!game.settings.extraLifeGiven && newScore >= 1000) {
                game.settings.extraLifeGiven = true;
                game.settings.lives++;
                game.queueEvent(10, false, null);
                SystemData.soundEngine.playSound(0);
            }
            game.queueEvent(2, false, null);
            game.settings.score = newScore;
        }
    }

    /**
     * Snapshots which dot cells still hold 16 into occupied. Left-half dots use slot run and
     * mirrored dots use slot boardEnd-4-run, the same layout restoreDotState reads. Energizer cell
     * values are copied into energizerCells.
     */
    public void saveDotState() {
        int cell = 0;
        int spare = 0;
        int length = wallRunLengths[game.settings.mazeIndex].length;
        for (int run = 0; run < length; run++) {
            cell += wallRunLengths[game.settings.mazeIndex][run];
            // the board is symmetric: this is the cell mirrored onto the other half
            int mirrorCell = 992 + (cell & 0x1F) * 2 - cell;
            // boardEnd-4 equals 2L, so mirrored slots run from 2L down to L+1.
            game.settings.occupied[run] = game.settings.grid[cell] == 16;
            game.settings.occupied[game.settings.boardEnd - 4 - run] = game.settings.grid[mirrorCell] == 16;
        }
        for (int energizer = 0; energizer < 4; energizer++) {
            game.settings.energizerCells[energizer] = game.settings.grid[tileIndex(energizerPositions[game.settings.mazeIndex][energizer][0], energizerPositions[game.settings.mazeIndex][energizer][1])];
        }
    }

    /**
     * Cells 64..959 cover grid columns 2 through 29. Any 16, 18 or 20 there becomes 64, the value
     * clearBoard fills with.
     */
    public void eraseDots() {

        for (int cell = 64; cell != 960; cell++) {
            int value = game.settings.grid[cell];
            if (value == 16 || value == 18 || value == 20) {
                game.settings.grid[cell] = 64;
            }
        }
    }

    /**
     * Clamps the level to 19 before storing it as levelIndex, so levelMap and levelSettings are
     * never indexed past their last row through this path. Then the dot image is rebuilt.
     */
    public void resetLevelState() {

        short level = game.settings.level;
        if (level >= 20) {
            level = 19;
        }

        game.settings.levelIndex = level;

        game.settings.firstFruitShown = false;
        game.settings.secondFruitShown = false;

        game.settings.dotsEaten = 0;

        game.settings.releaseCounter1 = 0;
        game.settings.releaseCounter2 = 0;
        game.settings.releaseCounter3 = 0;

        game.settings.globalMode = false;

        buildMazeImage();
    }

    /**
     * Resets the actors, zeroes every per-round timer, counter, limit and catch field, and empties
     * the release stage times. loadLevel must run afterwards to refill limits and thresholds,
     * otherwise they stay 0.
     */
    public final void resetGameState() {

        game.settings.pacman.reset();
        for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
            game.settings.ghosts[ghostIdx].clearState();
        }

        for (int idx = 0; idx < 7; idx++) {
            game.settings.releaseDots[idx] = 0;
        }

        game.settings.releaseStage = 0;
        game.settings.stageTimer = 0;
        game.settings.stepPattern = 0;
        game.settings.mouthTimer = 0;
        game.settings.mouthOpen = 0;
        game.settings.modeTimer = 0;
        game.settings.mouthOpen = 0;
        game.settings.bonus1Done = false;
        game.settings.bonus2Done = false;

        game.settings.bonus1Threshold = 0;
        game.settings.bonus2Threshold = 0;
        game.settings.releaseLimit1 = 0;
        game.settings.releaseLimit2 = 0;
        game.settings.releaseLimit3 = 0;
        game.settings.releaseTimer = 0;
        game.settings.releaseThreshold = 0;
        game.settings.globalCounter = 0;
        game.settings.fruitTimeout = 0;
        game.settings.frightenedTimer = 0;
        game.settings.roundIndex = 0;
        game.settings.fruitKind = 0;
        game.settings.eatingGhost = 0;

        game.settings.heldGhost = 0;

        game.settings.bonusState = 0;
    }

    /**
     * The maze image origin is centred on a 240-wide, 310-tall screen, or 320×240 when wide or
     * rotated. That gives (22, 52) or (62, 17). Anchor 20 is TOP|LEFT.
     */
    public void drawMaze(Graphics graphics) {
        graphics.drawImage(game.settings.mazeImage, ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1, (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6, 20);
    }

    /**
     * Clips to the 196×217 maze rectangle at the same origin before drawing the backdrop.
     */
    public void drawMazeClipped(Graphics graphics) {

        graphics.setClip(((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1, (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6, 196, 217);

        graphics.drawImage(game.settings.backdrop, ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1, (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6, 20);
    }

    /**
     * Works in maze-image coordinates by subtracting the screen origin from tileToScreen. The
     * backdrop is redrawn inside the same clip, so only that rectangle of the cached image
     * changes.
     */
    public void fillTile(int tileX, int tileY, int width, int height, int color) {

        Graphics graphics = game.settings.mazeImage.getGraphics();
        int[] pos = tileToScreen(tileX, tileY);
        pos[0] -= ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1;
        pos[1] -= (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6;
        graphics.setColor(color);
        graphics.setClip(pos[0], pos[1], width, height);
        graphics.fillRect(pos[0], pos[1], width, height);
        graphics.drawImage(game.settings.backdrop, 0, 0, 20);
    }

    /**
     * Like fillTile, but the black rectangle is centred on the tile position instead of starting
     * at it.
     */
    public void clearTile(int tileX, int tileY, int width, int height) {

        Graphics graphics = game.settings.mazeImage.getGraphics();
        int[] pos = tileToScreen(tileX, tileY);
        pos[0] -= ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1;
        pos[1] -= (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6;
        graphics.setColor(0);
        graphics.setClip(pos[0] - (width / 2), pos[1] - (height / 2), width, height);
        graphics.fillRect(pos[0] - (width / 2), pos[1] - (height / 2), width, height);
        graphics.drawImage(game.settings.backdrop, 0, 0, 20);
    }

    /**
     * The caller's clip limits which part of the cached maze image is copied to the screen.
     */
    public void drawMazeRegion(Graphics graphics, int x, int y, int width, int height) {

        graphics.setClip(x, y, width, height);
        graphics.drawImage(game.settings.mazeImage, ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1, (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6, 20);
    }

    /**
     * X runs backwards: screen x = originX + ((240 - tileX)*7 >> 3). Screen y = originY + ((tileY
     * - 8)*7 >> 3). For tileX 128 and tileY 108 on a portrait screen, that is (22+98, 52+87).
     */
    public int[] tileToScreen(int tileX, int tileY) {

        int[] pos = new int[2];
        pos[0] = (((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1) + (((240 - tileX) * 7) >> 3);
        pos[1] = ((((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6) + (((tileY - 8) * 7) >> 3);
        return pos;
    }

    /**
     * Converts back to maze-image coordinates and draws tile 33 centred there (HCENTER|VCENTER).
     */
    public void drawTileSprite(Graphics graphics, int tileX, int tileY) {

        int[] pos = tileToScreen(tileX, tileY);
        graphics.drawImage(game.settings.sprites[33], pos[0] - (((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1), (pos[1] - ((((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6)), 1 | 2);
    }

    /**
     * Blacks out a 7×7 square at each energizer's column 2 and 3 coordinates, offset by +4 and -4.
     */
    public void eraseEnergizers(Graphics graphics) {
        for (int energizer = 0; energizer < 4; energizer++) {
            int[] pos = tileToScreen(energizerPositions[game.settings.mazeIndex][energizer][2] + 4, energizerPositions[game.settings.mazeIndex][energizer][3] - 4);
            graphics.setColor(0);
            graphics.fillRect(pos[0], pos[1], 7, 7);
        }
    }

    /**
     * An energizer whose cell value is still 20 gets the current colour scheme's frame drawn
     * centred on its position.
     */
    public void drawEnergizers(Graphics graphics) {
        for (int energizer = 0; energizer < 4; energizer++) {
            if (game.settings.energizerCells[energizer] == 20) {
                int[] pos = tileToScreen(energizerPositions[game.settings.mazeIndex][energizer][2], energizerPositions[game.settings.mazeIndex][energizer][3]);
                graphics.drawImage(game.settings.sprites[game.animFramesB[game.settings.fruitIndex]], pos[0], pos[1], 2 | 1);
            }
        }
    }

    /**
     * Copies the overlay image into the clipped maze rectangle.
     */
    public void drawBonusImage(Graphics graphics) {

        graphics.setClip(((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1, (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6, 196, 217);
        graphics.drawImage(game.settings.overlayImage, ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1, (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6, 20);
    }

    /**
     * Bodies, then the player, then eyes, then the player overlay: callers choose the layering by
     * calling these in order.
     */
    public void drawGhostBodies(Graphics graphics) {

        for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
            game.settings.ghosts[ghostIdx].paintBody(graphics);
        }
    }

    public void drawPacmanBody(Graphics graphics) {

      game.settings.pacman.paint(graphics);
    }

    public void drawGhostEyes(Graphics graphics) {

        for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
            game.settings.ghosts[ghostIdx].paint(graphics);
        }
    }

    public void drawPacmanOverlay(Graphics graphics) {

      game.settings.pacman.paintPacman(graphics);
    }

    /**
     * Clearing gridValid makes the next loadScreen rebuild the grid even for an unchanged screen.
     * Every cell is set to 64.
     */
    public void clearBoard(boolean fill) {

        game.settings.gridValid = false;
        for (int cell = 0; cell < 1024; cell++) {
            game.settings.grid[cell] = 64;
        }
    }

    /**
     * Decodes spriteData[screen] into the grid, stopping at a 0 byte. When the screen or type
     * changed, it also repaints the target image. Type 5 targets the overlay; other types target
     * the backdrop. When only gridValid was false, the grid is rebuilt without drawing.
     */
    public void loadScreen(int screen, int type) {

        // Nothing to do when the same screen is cached and the grid is intact.
        if (this.loadedType == type && this.loadedScreen == screen && game.settings.gridValid) {
            return;
        }

        int dataPos = 0;
        int cellIndex = 0;
        int column = 0;
        int row = -1;
        int maxRow = 30;
        Graphics graphics = null;
        // Clearing the whole target to black first keeps tiles from a previous screen from showing
        // through.
        if (this.loadedType != type || this.loadedScreen != screen) {
            Image source;
            if (type == 5) {
                source = game.settings.overlayImage;
            } else {
                source = game.settings.backdrop;
            }
            graphics = source.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0, 0, source.getWidth(), source.getHeight());
        }
        while (true) {
            int code = game.settings.spriteData[screen][dataPos] & 0xFF;
            if (code == 0) {
                break;
            }
            // values below 128 are skip counts followed by the tile code
            if (code < 128) {
                // A skip moves both the cell index and the drawing row, so drawing stays aligned
                // with grid cells.
                cellIndex += code - 1;
                row += code - 1;
                dataPos++;
                code = game.settings.spriteData[screen][dataPos] & 0xFF;
            }
            cellIndex++;
            if (this.loadedType != type || this.loadedScreen != screen) {
                // A tile code sitting at position 1 resets the drawing row to -1.
                if (dataPos == 1) {
                    row = -1;
                }
                // Row -1 and codes 252 and above change the grid but draw nothing.
                if (row < 0 || code >= 252) {
                } else {
                    int px = column * 7;
                    int py = row * 7;
                    // Codes 208..251 map to the 44 entries of the offset table. A drawn code below
                    // 208 would index it out of range.
                    int[] offset = getTileOffset(code - 208);
                    if (graphics != null) {
                        graphics.setClip(px, py, 7, 7);

                        Image tile = game.settings.frames[type];
                        int deltaX = px - offset[0];
                        int deltaY = py - offset[1];
                        graphics.drawImage(tile, deltaX, deltaY, 4 | 16);
                    }
                    // The mirrored cell uses code ^ 1 and sits at x 189 - px, so column 0 lands at
                    // 189 (27*7) and the half-board is drawn twice.
                    int[] mirrorOffset = getTileOffset((code ^ 1) - 208);
                    if (graphics != null) {
                        graphics.setClip(189 - px, py, 7, 7);

                        Image tile = game.settings.frames[type];
                        int deltaX = (189 - px) - mirrorOffset[0];
                        int deltaY = py - mirrorOffset[1];
                        graphics.drawImage(tile, deltaX, deltaY, 4 | 16);
                    }
                }
                // Rows go up to 30, then wrap to -1 in the next column.
                if (++row > maxRow) {
                    row = -1;
                    column++;
                }
            }
            // Each decoded cell and its mirror, column 31 - x in the grid, are written on every
            // call, including grid-only rebuilds.
            game.settings.grid[cellIndex] = code;
            game.settings.grid[992 + ((cellIndex & 0x1F) * 2) - cellIndex] = code ^ 1;
            dataPos++;
        }
        // Marking the cache valid only after the loop means a failed decode leaves the next call
        // retrying.
        game.settings.gridValid = true;
        this.loadedType = type;
        this.loadedScreen = screen;
    }

    /**
     * Returns the pixel offset in the frames image for a tile code from 0 to 43. For code 2 the
     * entry is {2, 0}, so (14, 0). loadScreen subtracts this so the right 7×7 piece falls inside
     * its clipped cell.
     */
    private int[] getTileOffset(int tileCode) {

        int[] offset = new int[2];
        int[][] table = {{0, 1}, {1, 1}, {2, 0}, {3, 0}, {3, 1}, {2, 1}, {7, 3}, {6, 3}, {4, 3}, {5, 3}, {0, 0}, {0, 0}, {1, 0}, {1, 0}, {4, 0}, {4, 0}, {5, 0}, {5, 0}, {0, 2}, {1, 2}, {7, 0}, {6, 0}, {3, 2}, {2, 2}, {4, 1}, {5, 1}, {7, 1}, {6, 1}, {0, 4}, {1, 4}, {5, 2}, {4, 2}, {6, 2}, {7, 2}, {0, 2}, {1, 2}, {3, 2}, {2, 2}, {1, 3}, {0, 3}, {2, 3}, {3, 3}, {2, 4}, {2, 4}};
        offset[0] = table[tileCode][0] * 7;
        offset[1] = table[tileCode][1] * 7;
        return offset;
    }

    /**
     * Loads all tuning for a level from levelSettings. Level 2 (row {4,1,3,2,4,1,1,1}) gives
     * limits {0,0,50}, thresholds {40,20}, fruitTimeout 84*480/100 = 403, releaseThreshold 17*840
     * = 14280, maze 1 and fruit 1.
     */
    public void loadLevel(int levelNumber) {

        // 0 means the current level: it goes through levelMap using levelIndex, which
        // resetLevelState keeps at 19 or less.
        if (levelNumber == 0) {
            levelNumber = levelMap[game.settings.levelIndex];
        }

        applySpeedTable(levelSettings[levelNumber][0]);
        applyLevelLimits(levelSettings[levelNumber][2]);
        int timerIndex = levelSettings[levelNumber][3];
        game.settings.bonus1Threshold = fruitThresholds[timerIndex][0];
        game.settings.bonus2Threshold = fruitThresholds[timerIndex][1];

        game.settings.fruitTimeout = 84 * timerBases[levelSettings[levelNumber][4]] / 100;
        game.settings.releaseThreshold = 17 * timerBases[levelSettings[levelNumber][5]];
        // After level 20, maze and fruit cycle through rows 5..20 as (level-5)%16+5. Level 21 uses
        // row 5, level 36 uses row 20, and level 37 starts again at row 5.
        if (game.settings.level <= 20) {
            game.settings.mazeIndex = levelSettings[levelNumber][6];
            game.settings.fruitIndex = levelSettings[levelNumber][7];
        } else {
            game.settings.mazeIndex = levelSettings[(game.settings.level - 5) % 16 + 5][6];
            game.settings.fruitIndex = levelSettings[(game.settings.level - 5) % 16 + 5][7];
        }
    }

    /**
     * Copies one levelTimings table into the player and ghosts. The chase and scatter lengths are
     * set on ghost 0 only. Each stage time becomes 86% of the table value, integer-truncated, so
     * 600 becomes 516.
     */
    private void applySpeedTable(int table) {
        game.settings.pacman.moveReadyMask = levelTimings[table][0][0];
        game.settings.pacman.moveReadyMaskAlt = levelTimings[table][0][1];
        game.settings.ghosts[0].scatterLength = levelTimings[table][0][3];
        game.settings.ghosts[0].chaseLength = levelTimings[table][0][2];
        for (int ghost = 0; ghost < 4; ghost++) {
            game.settings.ghosts[ghost].speed = levelTimings[table][0][4];
            game.settings.ghosts[ghost].frightenedSpeed = levelTimings[table][0][5];
            game.settings.ghosts[ghost].tunnelSpeed = levelTimings[table][0][6];
        }
        for (int dot = 0; dot < 7; dot++) {
            game.settings.releaseDots[dot] = 86 * levelTimings[table][1][dot] / 100;
        }
    }

    /**
     * limits selects a dotLimits row, 0..3.
     */
    private void applyLevelLimits(int limits) {

        game.settings.releaseLimit1 = dotLimits[limits][0];
        game.settings.releaseLimit2 = dotLimits[limits][1];
        game.settings.releaseLimit3 = dotLimits[limits][2];
    }

    /**
     * Puts every actor back at its start position, clears fruitKind and sets stepPattern. Ghost
     * 0 gets releaseState 1 so it starts outside the waiting logic, which only covers ghosts 1 to
     * 3.
     */
    public final void resetPositions(boolean flag) {
        game.settings.pacman.initPosition();
        game.settings.fruit.reset();
        for (int ghostIdx = 0; ghostIdx < 4; ghostIdx++) {
            game.settings.ghosts[ghostIdx].reset();
        }
        game.settings.fruitKind = 0;
        game.settings.stepPattern = 1431655765;

        game.settings.ghosts[0].releaseState = 1;
    }

    /**
     * Squared distance avoids a square root. Only ordering matters to chooseChaseDirection.
     */
    public int distanceSquared(int x1, int y1, int x2, int y2) {

        int dx = x1 - x2;
        int dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    /**
     * Picks the open neighbour nearest the target, never the reverse of dir. A cell is open when
     * its grid value is below 192. Strict < keeps the lowest-numbered direction on ties. If every
     * candidate is blocked, dir is returned. The result holds dx, dy and the direction index.
     */
    public int[] chooseChaseDirection(int tileX, int tileY, byte dir, int targetX, int targetY) {

        int[] result = new int[3];
        byte reverse = (byte) (dir ^ 2);
        result[2] = dir;
        int bestDist = 65536;
        for (byte candidate = 0; candidate <= 3; candidate++) {
            if (candidate != reverse) {
                int nx = tileX + directions[candidate][0];
                int ny = tileY + directions[candidate][1];
                if (game.settings.grid[tileIndex(nx, ny)] < 192) {
                    int dist = distanceSquared(nx, ny, targetX, targetY);
                    if (dist < bestDist) {
                        bestDist = dist;
                        result[2] = candidate;
                    }
                }
            }
        }
        result[0] = directions[result[2]][0];
        result[1] = directions[result[2]][1];
        return result;
    }

    /**
     * Starts at a random direction and tries up to four in turn, skipping the reverse, and keeps
     * the first open one. If none is open, the four increments bring the candidate back to its
     * random start, which is returned even though it is blocked or reversed.
     */
    public int[] chooseRandomDirection(int tileX, int tileY, byte dir) {

        int[] result = new int[3];
        byte reverse = (byte) (dir ^ 2);
        byte candidate = (byte) (random.nextInt() & 3);
        for (int attempt = 0; attempt < 4; attempt++) {
            if (candidate != reverse) {
                int nx = tileX + directions[candidate][0];
                int ny = tileY + directions[candidate][1];
                if (game.settings.grid[tileIndex(nx, ny)] < 192) {
                    break;
                }
            }
            candidate = (byte) ((candidate + 1) & 3);
        }
        result[2] = candidate;
        result[0] = directions[result[2]][0];
        result[1] = directions[result[2]][1];
        return result;
    }

    /**
     * Integer division truncates toward zero, so any x from -7 to 7 gives tile 0.
     */
    public int[] toTileCoords(int x, int y) {

        int[] tile = new int[2];
        tile[0] = x / 8;
        tile[1] = y / 8;
        return tile;
    }

    /**
     * Index is x*32 + y for 0..31. Masking wraps out-of-range values: x = -1 becomes 255*32, and &
     * 0x3FF turns that into 992 + y, column 31, so neighbour lookups never leave the grid.
     */
    public int tileIndex(int x, int y) {

        return ((x & 0xFF) * 32 + (y & 0xFF)) & 0x3FF;
    }

    /**
     * True only for the outer columns: below 3, or 29 and above.
     */
    public boolean isTunnelColumn(int column) {
        return column < 3 || column >= 29;
    }

    /**
     * Builds a fresh 196×217 maze image from the backdrop and lays down every dot from the current
     * maze's run list. It also sets boardEnd and energizer cells and marks every dot slot as occupied.
     * fruitIndex and mazeIndex must already be set by loadLevel.
     */
    public void buildMazeImage() {
        try {
            game.settings.mazeImage = Image.createImage(196, 217);
            Graphics graphics = game.settings.mazeImage.getGraphics();
            graphics.setClip(0, 0, game.settings.mazeImage.getWidth(), game.settings.mazeImage.getHeight());
            graphics.drawImage(game.settings.backdrop, 0, 0, 20);
            // Row starts at -97 so the first run of 98 lands on drawn row 1, column 1, which is
            // grid cell 98 (x 3, y 2). Drawn columns sit two grid columns left of their cells.
            int row = -97;
            int column = 1;
            int cell = 0;
            int spare = 0;
            int dotSprite = game.animFramesA[game.settings.fruitIndex];
            int length = wallRunLengths[game.settings.mazeIndex].length;
            // Two dots per run plus four energizer cells gives the count of collectibles that update
            // compares against dotsEaten.
            game.settings.boardEnd = (length << 1) + 4;
            for (int run = 0; run < length; run++) {
                game.settings.occupied[game.settings.boardEnd - 4 - run] = true;
                game.settings.occupied[run] = true;
                cell += wallRunLengths[game.settings.mazeIndex][run];
                row += wallRunLengths[game.settings.mazeIndex][run];
                // Cell 98 mirrors to 992 + 2*2 - 98 = 898, column 28, the same row.
                int mirrorCell = 992 + (cell & 0x1F) * 2 - cell;
                game.settings.grid[cell] = 16;
                game.settings.grid[mirrorCell] = 16;
                // Subtracting 32 from the row follows the grid's 32-cell column stride when a run
                // crosses into the next column.
                if (row >= 30) {
                    int overflow = row - 31;
                    column++;
                    row = -1 + overflow;
                }
                // The mirrored dot goes to drawn column 26 - column: column 1 draws at x 185 as
                // well as x 10.
                graphics.drawImage(game.settings.sprites[dotSprite], (28 - column - 1) * 7 + 3, row * 7 + 3, 1 | 2);
                graphics.drawImage(game.settings.sprites[dotSprite], column * 7 + 3, row * 7 + 3, 1 | 2);
            }
            // Draws tile 33 into the new image at board position (128, 108).
            drawTileSprite(graphics, 128, 108);
            // Every energizer cell starts at 20, the value drawEnergizers checks and eraseDots
            // removes.
            game.settings.energizerCells[1] = 20;
            game.settings.energizerCells[0] = 20;
            game.settings.energizerCells[3] = 20;
            game.settings.energizerCells[2] = 20;
            for (int energizer = 0; energizer < 4; energizer++) {
                int cellIndex = tileIndex(energizerPositions[game.settings.mazeIndex][energizer][0], energizerPositions[game.settings.mazeIndex][energizer][1]);
                game.settings.grid[cellIndex] = game.settings.energizerCells[energizer];
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts dots back where saveDotState recorded them and restores the energizer cells. Cells whose
     * flag is false are left unchanged.
     */
    public void restoreDotState() {
        int cell = 0;
        int spare = 0;
        for (int run = 0; run < wallRunLengths[game.settings.mazeIndex].length; run++) {
            cell += wallRunLengths[game.settings.mazeIndex][run];
            int mirrorCell = 992 + (cell & 0x1F) * 2 - cell;
            if (game.settings.occupied[run]) {
                game.settings.grid[cell] = 16;
            }
            // (length << 1) - run is the same slot as boardEnd - 4 - run used when saving.
            if (game.settings.occupied[(wallRunLengths[game.settings.mazeIndex].length << 1) - run]) {
                game.settings.grid[mirrorCell] = 16;
            }
        }
        for (int energizer = 0; energizer < 4; energizer++) {
            game.settings.grid[tileIndex(energizerPositions[game.settings.mazeIndex][energizer][0], energizerPositions[game.settings.mazeIndex][energizer][1])] = game.settings.energizerCells[energizer];
        }
    }

    /**
     * Draws the sprite centred into the cached maze image, in image coordinates, so it survives
     * later redraws. It also draws it straight to the screen at (x, y).
     */
    public final void drawSprite(Graphics graphics, int spriteIndex, int x, int y) {

        game.settings.mazeImage.getGraphics().drawImage(game.settings.sprites[spriteIndex], x - (((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196) >> 1), y - ((((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217) >> 1) + 6), 1 | 2);

        graphics.drawImage(game.settings.sprites[spriteIndex], x, y, 1 | 2);
    }


}
