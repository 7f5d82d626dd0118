/*
 * Runs one timed game session on the canvas. Maze builds and draws the level, and an integer state
 * held in GameSettings is advanced by update on every frame. Other methods append byte draw events
 * to settings.drawQueue, and paint drains that queue to repaint only what changed. Timed Tasks in
 * settings.tasks are checked each update and handed to dispatchEvent, which either steps the state
 * or queues more draw events. Pause, options, help, continue and end screens are MenuOverlay or
 * TextBox objects built by showScreen. While one of them is open, update only forwards keys and
 * paint redraws the playfield underneath it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PacManScreen implements BasicScreen, Runnable {
    private mspacmandemo app;
    private GameCanvas canvas;
    private MenuOverlay menu;
    private TextBox infoBox;
    private TextBox dialog;
    private TextBox pausedBox;
    /**
     * Reset to 0 on each up or down move in handleKey, and incremented only while a move key is
     * held on a menu in options mode.
     */
    private int keyRepeat;
    /**
     * Menu selection that showScreen saves when it leaves an open menu. The next showScreen with
     * restoreSelection reselects this row, so backing out of OPTIONS returns the pause menu to its
     * OPTIONS row.
     */
    private int menuIndex;
    /**
     * Which overlay is showing: -1 is plain gameplay, and any other value is the screen id last
     * passed to showScreen, which handleKey and paint branch on.
     */
    private int screenState = -1;
    /**
     * Cleared back to 0, together with infoBox, whenever the help text page is painted.
     */
    private int textOffset = 0;
    /**
     * True only while showScreen is swapping menu and dialog, so paint never draws an overlay that
     * is half rebuilt.
     */
    private boolean transitioning = false;
    /**
     * Set by onLayoutChanged. The next update in state 3 consumes it to queue a single full
     * redraw.
     */
    private boolean needsRefresh = false;
    private Maze maze;
    public GameSettings settings;
    public int[] animFramesA = {43, 44, 42, 43, 41};
    public int[] animFramesB = {51, 52, 50, 51, 49};
    private int[] colorPalette = {16693399, 4373949, 15181122, 2171334, 15189702, 0};
    /**
     * Event ids queued in this order by queueResetEvents to repaint the whole playfield and HUD.
     * Among them are the maze (0), score (2), level icons (3), sound and vibration icons (4, 5),
     * lives (10), drawGhostEyes (23), drawPacmanOverlay (24), energizers (19) and timer (29).
     */
    private final byte[] resetEvents = {0, 2, 1, 3, 4, 5, 10, 23, 24, 19, 29};
    /**
     * Static, so it is shared by every instance. It holds the time-up, game-over or clear-time
     * sentence that showScreen(38) puts in front of the end dialog text.
     */
    private static String statusMessage = "";
    /**
     * x of the 14 px leading sprite in the end-screen chase strip. It is kept 36 px ahead of rowX
     * in either direction.
     */
    private int cursorX = 0;
    /**
     * x of the first of the four 12 px trailing sprites. Each further sprite is drawn 15 px to its
     * left.
     */
    private int rowX = 0;
    /**
     * Frame counter for the chase strip, kept in 0..9. paint takes it modulo 2 or 3 to pick a
     * sprite frame.
     */
    private int animFrame = 0;
    /**
     * Direction of the chase strip: false moves right, true moves left.
     */
    private boolean scrollReverse = false;
    /**
     * When set, the next paint fills the whole screen black once and then clears the flag.
     * onLayoutChanged sets it.
     */
    public boolean needsClear = false;
    /**
     * Help page index kept so onLayoutChanged can rewrap the same page at a new width.
     */
    private int helpPage = 0;
    /**
     * True only while advanceLevel is driving a progress bar that it started itself.
     */
    public static boolean reportingProgress = false;
    /**
     * Time of the previous paint. A gap of more than 1500 ms wipes the key state so that stale
     * presses are dropped.
     */
    private long lastPaintTime = 0;
    /**
     * Set by startLevel. While it is set, update sleeps 50 ms per frame until the canvas is
     * unpaused, then plays sound 7 once and clears it.
     */
    public boolean introPending = false;

    /**
     * Sets up the session and reports load progress. Mode 9 is demo play with one life, mode 13
     * skips level setup and lives, and any other mode starts normal play.
     */
    public PacManScreen(GameCanvas gameCanvas, int mode) {
        try {
            this.canvas = gameCanvas;
            this.app = SystemData.midlet;
            this.canvas.showLoadProgress(0);
            this.settings = SystemData.settings;
            this.maze = new Maze(this, 20);
            // Sprite frames live in the shared settings, so they are loaded only when no earlier
            // screen has loaded them.
            if (this.settings.sprites == null) {
                SystemData.loadSpriteSet(2);
                this.settings.sprites = SystemData.loadFrames(40);
            }

            this.maze.startLevel(10);
            if (mode == 9) {
                this.settings.demoMode = true;
                this.settings.lives = 1;
                // Passes the part of the bar still left, so startLevel ends it at exactly 100.
                this.startLevel(100 - this.canvas.loadProgress);
            } else if (mode != 13) {
                this.settings.demoMode = false;
                if (this.settings.demoMode) {
                    this.settings.lives = 1;
                } else if (SystemData.gameMode == 2) {
                    this.settings.lives = 5;
                } else {
                    this.settings.lives = 3;
                }

                this.startLevel(100 - this.canvas.loadProgress);
            }

            // Event 12 is also inserted at the front after 0, so the queue begins 12, 0. The
            // screen is therefore cleared before the maze is drawn, and every later event is
            // appended behind them.
            this.queueEvent(0, true, (Object[])null);
            this.queueEvent(12, true, (Object[])null);
            this.queueEvent(2, false, (Object[])null);
            this.queueEvent(1, false, (Object[])null);
            this.queueEvent(3, false, (Object[])null);
            this.queueEvent(4, false, (Object[])null);
            this.queueEvent(5, false, (Object[])null);
            this.queueEvent(10, false, (Object[])null);
            this.queueEvent(19, false, (Object[])null);
            this.queueEvent(29, false, (Object[])null);
            this.canvas.showLoadProgress(100);
        } catch (Exception error) {
        }

    }

    /**
     * Body of the loader thread that update starts in state 32. update idles in state 36 until
     * advanceLevel sets state 33.
     */
    public void run() {
        try {
            this.advanceLevel();
        } catch (Exception error) {
        }

    }

    /**
     * Tasks are kept in insertion order, and update checks each one on every unpaused frame.
     */
    public final void scheduleTask(Task task) {
        this.settings.tasks.addElement(task);
    }

    /**
     * Turns a due task's event into an action. Event 0 only steps settings.state by one, and that
     * step is how each timed wait between states ends. Events 1 to 5, 7 and 8 queue draw events, 9
     * steps bonusState, and any other value does nothing.
     */
    private final void dispatchEvent(int event) {
        switch (event) {
            case 0:
                ++this.settings.state;
                break;
            case 1:
                // The popup timer restarts before the fruit box (event 16) is queued to draw.
                this.settings.popupTimer = 0;
                this.queueEvent(16, false, (Object[])null);
                break;
            case 2:
                this.queueEvent(17, false, (Object[])null);
                break;
            case 3:
                this.queueEvent(8, false, (Object[])null);
                break;
            case 4:
                this.queueEvent(14, false, (Object[])null);
                // Demo play offers only the right-hand "Back" label; normal play restores "Menu"
                // and "Pause".
                if (this.settings.demoMode) {
                    this.canvas.setLabels((String)null, "Back");
                } else {
                    this.canvas.setLabels("Menu", "Pause");
                }
                break;
            case 5:
                this.queueEvent(15, false, (Object[])null);
                break;
            case 7:
                // Clearing the flag before queuing the lives redraw makes drawLives drop the extra
                // icon it was showing.
                this.settings.showExtraLife = false;
                this.queueEvent(10, false, (Object[])null);
                break;
            case 8:
                // Redraws ghost eyes and the overlay on top of whatever the earlier events
                // painted.
                this.queueEvent(23, false, (Object[])null);
                this.queueEvent(24, false, (Object[])null);
                break;
            case 9:
                ++this.settings.bonusState;
        }

    }

    /**
     * Advances one frame. An open overlay freezes play, due tasks fire first, and then the current
     * state is handled. Exceptions are swallowed so that a single bad frame does not stop the
     * loop.
     */
    public void update() {
        try {
            if (SystemData.appPaused) {
                return;
            }

            // Below the end screen, an open menu or dialog freezes the game: only keys are
            // handled.
            if (this.settings.state < 38 && (this.menu != null || this.dialog != null)) {
                this.handleKey(SystemData.keysPressed);
                return;
            }

            if (!this.settings.paused) {
                if (this.introPending) {
                    try {
                        Thread.sleep(50L);
                    } catch (Exception sleepError) {
                    }

                    if (!this.canvas.paused) {
                        SystemData.soundEngine.playSound(7);
                        this.introPending = false;
                    }
                }

                // Dropping the box once play runs makes drawPausedBox build a fresh one on the
                // next pause.
                if (this.pausedBox != null) {
                    this.pausedBox = null;
                }

                // Tasks are checked in order each frame, and several can fire in the same frame.
                for(int index = 0; index < this.settings.tasks.size(); ++index) {
                    Task task = (Task)this.settings.tasks.elementAt(index);
                    if (task.isDue(SystemData.frameTime)) {
                        this.dispatchEvent(task.getEvent());
                        Vector tasks = this.settings.tasks;
                        // Stepping index back before removing the task makes the loop recheck the
                        // same slot. For example, removing slot 2 of 5 shifts the old slot 3 into
                        // slot 2, and that task is checked next.
                        int removed = index--;
                        tasks.removeElementAt(removed);
                    }
                }

                switch (this.settings.state) {
                    case 3:
                        // One-shot full repaint after a layout change: the clear goes to the
                        // front, then the maze and the full HUD follow.
                        if (this.needsRefresh) {
                            this.needsRefresh = false;
                            this.queueEvent(12, true, (Object[])null);
                            this.queueEvent(0, false, (Object[])null);
                            this.queueResetEvents();
                            if (this.settings.state < 14 && this.settings.state >= 28) {
                                this.queueEvent(23, false, (Object[])null);
                            }

                            this.queueEvent(24, false, (Object[])null);
                        }

                        if (this.settings.demoMode) {
                            this.queueEvent(11, false, (Object[])null);
                        }

                        // Moves the actors. While pacman.state is 1 the countdown is held by
                        // zeroing lastTick.
                        this.maze.update();
                        if (this.settings.pacman.state == 1) {
                            this.settings.lastTick = 0L;
                            break;
                        }

                        // A lastTick of 0 marks a restart of the clock, so this frame only records
                        // the time. Paused or menu time is therefore never charged. For example,
                        // with lastTick 1000 and now 1070, timeLeft drops by 70.
                        if (this.settings.lastTick == 0L) {
                            this.settings.lastTick = System.currentTimeMillis();
                        } else {
                            this.settings.currentTick = System.currentTimeMillis();
                            this.settings.timeLeft = this.settings.timeLeft - (this.settings.currentTick - this.settings.lastTick);
                            this.settings.lastTick = this.settings.currentTick;
                        }

                        // The timer digits are queued for redraw on every running frame.
                        this.queueEvent(29, false, (Object[])null);
                        // Clamping at zero keeps the display from going negative. State 37 then
                        // waits for the 2000 ms task, which steps it to 38 and opens the end
                        // dialog with the time-up message.
                        if (this.settings.timeLeft <= 0L) {
                            this.settings.timeLeft = 0L;
                            this.queueEvent(11, false, (Object[])null);
                            this.settings.state = 37;
                            this.scheduleTask(new Task(0, 2000));
                            statusMessage = "Your time is up!";
                        }
                        break;
                    // State 4 is entered when a life is lost; finishLevel decides between another
                    // round and game over.
                    case 4:
                        this.finishLevel();
                        break;
                    case 6:
                        this.settings.state = 38;
                        statusMessage = "Game Over!";
                        break;
                    // State 9 (after a lost life or a demo start) and state 33 (after the loader
                    // thread) both rebuild the board.
                    case 9:
                    case 33:
                        this.startRound();
                        break;
                    // States 11 and 35 are the last waits before play, and both go straight to the
                    // playing state 3.
                    case 11:
                    case 35:
                        this.settings.state = 3;
                        break;
                    case 12:
                        this.delayThenAdvance();
                        break;
                    // State 14 starts a chain that runs up to 30. resetGhosts and showReadyBanner
                    // each step the state and schedule a 200 ms task whose event 0 steps it again,
                    // so the even states 14 to 28 alternate the two drawings before showClearTime
                    // runs at 30.
                    case 14:
                        this.canvas.clearLabels();
                        this.resetGhosts();
                        break;
                    case 16:
                    case 20:
                    case 24:
                    case 28:
                        this.showReadyBanner();
                        break;
                    case 18:
                    case 22:
                    case 26:
                        this.resetGhosts();
                        break;
                    case 30:
                        this.showClearTime();
                        break;
                    // The state moves to 36 before the thread starts, so the next update does not
                    // start a second loader.
                    case 32:
                        this.settings.state = 36;
                        (new Thread(this)).start();
                        break;
                    case 36:
                        return;
                    // The end dialog is built once, then the state moves to 39. Falling through
                    // lets this same frame also move the chase strip.
                    case 38:
                        this.showScreen(38, false);
                        ++this.settings.state;
                    case 39:
                        int step;
                        // Portrait width 240 turns the strip back once rowX passes 312 and moves
                        // it 4 px per frame. Wide or rotated width 320 turns at rowX past 392 and
                        // moves 6 px per frame. It turns forward again once cursorX drops below
                        // -13.
                        if (this.rowX - 60 > (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) + 12) {
                            this.scrollReverse = true;
                        } else if (this.cursorX < -13) {
                            this.scrollReverse = false;
                        }

                        step = (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) / 50;
                        if (this.scrollReverse) {
                            ++this.animFrame;
                            this.rowX -= step;
                            this.cursorX = this.rowX + 36;
                        } else {
                            ++this.animFrame;
                            this.cursorX += step;
                            this.rowX = this.cursorX - 36;
                        }

                        this.animFrame %= 10;
                        break;
                    default:
                        break;
                }
            }

            // Keys are also handled during normal play whenever soft-key labels are shown.
            if (this.canvas.hasLabels()) {
                this.handleKey(SystemData.keysPressed);
            }
        } catch (Exception error) {
        }

    }

    /**
     * Pauses the game: it stops sound and vibration, sets settings.paused, shows "Resume" and
     * queues the paused box. Nothing happens while a load bar is up (loadProgress of zero or more)
     * or an overlay is open.
     */
    private final void handleResume() {
        try {
            if (this.canvas.loadProgress >= 0 || this.menu != null || this.dialog != null || this.pausedBox != null) {
                return;
            }

            try {
                SystemData.soundEngine.stopSound();
                SystemData.soundEngine.stopVibration();
            } catch (Exception soundError) {
            }

            // Demo play and the end screen are never paused.
            if (!this.settings.demoMode && this.settings.state < 38) {
                this.settings.paused = true;
                this.canvas.setLabels((String)null, "Resume");
                this.queueEvent(18, false, (Object[])null);
                // Zeroing lastTick keeps the paused time out of the countdown when play resumes.
                this.settings.lastTick = 0L;
                return;
            }
        } catch (Error error) {
        } catch (Exception error) {
        }

    }

    /**
     * Delegates to handleResume, which performs the pause described there.
     */
    public void pause() {
        this.handleResume();
    }

    /**
     * Queues a full repaint when the app comes back. Outside demo play it also queues event 18, so
     * a paused game redraws its paused box.
     */
    public void resume() {
        try {
            if (this.canvas.loadProgress >= 0) {
                return;
            }

            if (this.menu != null || this.dialog != null || this.pausedBox != null) {
                this.queueEvent(12, true, (Object[])null);
                this.queueResetEvents();
            }

            this.queueEvent(12, true, (Object[])null);
            this.queueResetEvents();
            if (!this.settings.demoMode) {
                if (this.pausedBox != null) {
                    this.canvas.setLabels((String)null, "Resume");
                }

                this.queueEvent(18, false, (Object[])null);
                return;
            }
        } catch (Error error) {
        } catch (Exception error) {
        }

    }

    /**
     * Opens overlay screen `screen` (-1 closes all overlays) by building the matching MenuOverlay
     * or TextBox and setting the soft-key labels. The playfield under any old overlay is queued
     * for repaint first.
     */
    public void showScreen(int screen, boolean restoreSelection) {
        this.transitioning = true;

        try {
            // previousIndex is the selection saved on the previous transition, captured before
            // menuIndex is overwritten. For example, pick OPTIONS (row 2) on the pause menu, then
            // press back there: showScreen(27, true) gets previousIndex 2 and reselects OPTIONS.
            int previousIndex = this.menuIndex;
            // The playfield under the overlay being replaced is queued for repaint.
            if (this.menu != null || this.dialog != null) {
                this.queueEvent(12, true, (Object[])null);
                this.queueEvent(0, false, (Object[])null);
                this.queueResetEvents();
                if (this.settings.state < 14 && this.settings.state >= 28) {
                    this.queueEvent(23, false, (Object[])null);
                }

                this.queueEvent(24, false, (Object[])null);
                if (this.menu != null) {
                    this.menuIndex = this.menu.getSelectedIndex();
                }
            }

            this.screenState = screen;
            switch (screen) {
                // Closing every overlay restores the gameplay labels for demo or normal play.
                case -1:
                    this.menu = null;
                    this.dialog = null;
                    if (this.settings.demoMode) {
                        this.canvas.setLabels((String)null, "Back");
                    } else {
                        this.canvas.setLabels("Menu", "Pause");
                    }
                    break;
                case 23:
                    // Both rows are built showing OFF text, and addOptions supplies the ON/OFF
                    // choice lists. Each row stays at choice 0 ("<ON>") unless its flag is off, in
                    // which case it moves to choice 1.
                    String[] optionItems = new String[]{"SOUND  [*]    <OFF>", "VIBRATION [#] <OFF>"};
                    int[] optionIcons = new int[]{2, 29};
                    String[] soundChoices = new String[]{"SOUND  [*]     <ON>", "SOUND  [*]    <OFF>"};
                    String[] vibrationChoices = new String[]{"VIBRATION [#]  <ON>", "VIBRATION [#] <OFF>"};
                    this.menu = new MenuOverlay("OPTIONS", optionItems, optionIcons, 6);
                    this.menu.addOptions(0, soundChoices, 0);
                    this.menu.addOptions(1, vibrationChoices, 0);
                    this.dialog = null;
                    if (!SystemData.soundOn) {
                        this.menu.setOption(0, 1);
                    }

                    if (!SystemData.vibrationEnabled) {
                        this.menu.setOption(1, 1);
                    }
                    break;
                case 25:
                    String[] helpItems = new String[]{"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
                    int[] helpIcons = new int[]{0, 1, 3, 4, 6, 7};
                    this.menu = new MenuOverlay("HELP", helpItems, helpIcons, 6);
                    this.dialog = null;
                    this.canvas.setLabels("Select", "Back");
                    break;
                case 26:
                    // The page is taken from the current menu's selection, so this case expects
                    // the help list (screen 25) to be open.
                    int selected = this.menu.getSelectedIndex();
                    this.helpPage = selected;
                    String[] helpTitles = new String[]{"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
                    String[] helpText = SystemData.helpSections[selected];

                    try {
                        // For ABOUT, the last entry of the shared SystemData.helpSections array is
                        // overwritten with the app's Internal-Version property, so the change
                        // persists.
                        if (helpTitles[selected].equals("ABOUT")) {
                            String version = this.app.getAppProperty("Internal-Version");
                            if (version != null) {
                                helpText[helpText.length - 1] = "<BR><BR>" + version;
                            }
                        }
                    } catch (Exception error) {
                    }

                    // Text is wrapped 6 px narrower than the screen: 234 px in portrait, 314 px
                    // when wide or rotated.
                    Object[] lines = GameFont.wrapLines(-3, helpText, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 6);
                    this.menu = new MenuOverlay("HELP_TEXT", (String[])null, (int[])null, 6);
                    this.menu.showOptions(helpTitles[selected], lines);
                    this.dialog = null;
                    this.canvas.setLabels((String)null, "Back");
                    break;
                case 27:
                    String[] pauseItems = new String[]{"Buy Ms. PAC-MAN", "RESUME", "OPTIONS", "HELP", "END GAME"};
                    int[] pauseIcons = new int[]{35, 8, 2, 3, 33};
                    this.menu = new MenuOverlay("PAUSED", pauseItems, pauseIcons, 6);
                    this.dialog = null;
                    this.canvas.setLabels("Select", "Back");
                    break;
                case 31:
                    this.dialog = new TextBox("END CURRENT GAME?");
                    this.menu = null;
                    this.canvas.setLabels("Yes", "No");
                    break;
                case 32:
                    // The count comes from SystemData.continuesUsed; for example, 1 used shows "2
                    // REMAINING".
                    this.dialog = new TextBox("CONTINUE GAME? " + (3 - SystemData.continuesUsed) + " REMAINING.");
                    this.menu = null;
                    this.canvas.setLabels("Yes", "No");
                    break;
                case 38:
                    // statusMessage is set by whichever path ended play before state 38 opened
                    // this dialog.
                    String message = statusMessage + " Press the BUY button to go to the download page and get the full version of Ms. PAC-MAN!";
                    this.dialog = new TextBox(message);
                    this.menu = null;
                    this.canvas.setLabels("Buy", "Title");
            }

            // Restore applies only to menus; dialogs have no selection.
            if (restoreSelection && this.menu != null) {
                this.menu.selectItem(previousIndex);
            }
        } catch (Exception error) {
        }

        // Reset outside the try, so paint resumes drawing overlays even if building one failed.
        this.transitioning = false;
    }

    /**
     * Option 0 flips sound and any other value flips vibration, and the matching HUD icon is
     * queued for redraw.
     */
    private void toggleOption(int option) {
        try {
            if (option == 0) {
                SystemData.soundEngine.setSoundEnabled(!SystemData.soundOn);
                this.queueEvent(4, false, (Object[])null);
            } else {
                SystemData.soundEngine.setVibrationEnabled(!SystemData.vibrationEnabled);
                this.queueEvent(5, false, (Object[])null);
            }
        } catch (Exception error) {
        }

    }

    /**
     * Adds a draw event to settings.drawQueue: at the end normally, or at index 0 when atFront is
     * true, so a later front insert runs before an earlier one. A non-null data array is placed
     * right after its event.
     */
    public final void queueEvent(int event, boolean atFront, Object[] data) {
        int position = atFront ? 0 : this.settings.drawQueue.size();
        this.settings.drawQueue.insertElementAt(new Byte((byte)event), position);
        if (data != null) {
            this.settings.drawQueue.insertElementAt(data, position + 1);
        }

    }

    /**
     * Paints one of four views. At state 38 and up it shows the end screen chase strip. On the
     * help text page it shows only the menu. In loading states 32 and 36 it shows a black
     * playfield. Otherwise it drains the draw queue and then adds bezels and overlays.
     */
    public void paint(Graphics graphics) {
        if (this.settings == null) {
            return;
        }

        try {
            // If paints were more than 1500 ms apart while the menu is in options mode, pending
            // key bits are discarded.
            if (this.lastPaintTime != 0L && System.currentTimeMillis() - this.lastPaintTime > 1500L && this.menu.isOptionsMode()) {
                SystemData.keysHeld = 0;
                SystemData.keysPressed = 0;
            }

            this.lastPaintTime = System.currentTimeMillis();
        } catch (Exception error) {
        }

        if (this.needsClear) {
            this.needsClear = false;
            graphics.setColor(0);
            graphics.fillRect(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, !SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240);
        }

        // End screen: the whole screen is blacked out and the chase strip runs along y 18 beneath
        // the dialog.
        if (this.settings.state >= 38) {
            graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
            graphics.setColor(0);
            graphics.fillRect(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
            int top = 18;
            int spriteX;
            int clipWidth;
            int clipX;
            // Leftward pass: four sprite 6 frames at rowX, rowX-15, rowX-30 and rowX-45, with
            // leader sprite 37 at cursorX, 36 px to their right.
            if (this.scrollReverse) {
                spriteX = this.rowX;

                for(int index = 0; index < 4; ++index) {
                    clipX = spriteX;
                    int width = 12;
                    // Clips the part left of x 0. For example, spriteX -5 gives a clip from 0 that
                    // is 7 px wide, and anything below -12 gives width 0.
                    if (spriteX < 0) {
                        clipX = 0;
                        width = spriteX < -12 ? 0 : spriteX + 12;
                    }

                    graphics.setClip(clipX, top, width, 12);
                    // The sprite is a strip of 12 px frames, and shifting left by animFrame%2*12
                    // shows one frame through the clip. Anchor 6 is LEFT|VCENTER, so top+6 aligns
                    // the 12 px frame's top edge with top.
                    graphics.drawImage(this.settings.sprites[6], spriteX - this.animFrame % 2 * 12, top + 6, 6);
                    spriteX -= 15;
                }

                Image leader = this.settings.sprites[37];
                clipX = this.cursorX;
                clipWidth = 14;
                if (clipX < 0) {
                    clipX = 0;
                    clipWidth = this.cursorX < -clipWidth ? 0 : this.cursorX + clipWidth;
                }

                graphics.setClip(clipX, top, clipWidth, 14);
                // The leader strip has three 14 px frames picked by animFrame%3, and top+7 centres
                // the 14 px frame on the same top edge.
                graphics.drawImage(leader, this.cursorX - this.animFrame % 3 * 14, top + 7, 6);
                graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
            } else {
                // Rightward pass: followers use sprites 4, 47, 31 and 10 in that order behind
                // leader sprite 38.
                spriteX = this.rowX;
                for(int index = 0; index < 4; ++index) {
                    Image follower;
                    switch (index) {
                        case 1:
                            follower = this.settings.sprites[47];
                            break;
                        case 2:
                            follower = this.settings.sprites[31];
                            break;
                        case 3:
                            follower = this.settings.sprites[10];
                            break;
                        default:
                            follower = this.settings.sprites[4];
                    }

                    clipX = spriteX;
                    int width = 12;
                    if (spriteX < 0) {
                        clipX = 0;
                        width = spriteX < -12 ? 0 : spriteX + 12;
                    }

                    graphics.setClip(clipX, top, width, 12);
                    graphics.drawImage(follower, spriteX - this.animFrame % 2 * 12, top + 6, 6);
                    spriteX -= 15;
                }

                Image leader = this.settings.sprites[38];
                clipX = this.cursorX;
                clipWidth = 14;
                if (clipX < 0) {
                    clipX = 0;
                    clipWidth = this.cursorX < -clipWidth ? 0 : this.cursorX + clipWidth;
                }

                graphics.setClip(clipX, top, clipWidth, 14);
                graphics.drawImage(leader, this.cursorX - this.animFrame % 3 * 14, top + 7, 6);
                graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
            }

            // The dialog is painted over the strip, so the strip stays visible around it.
            if (this.dialog != null && !this.transitioning) {
                this.dialog.paint(graphics);
            }

        } else if (this.screenState == 26 && this.menu != null && !this.transitioning) {
            if (this.infoBox != null || this.textOffset != 0) {
                this.textOffset = 0;
                this.infoBox = null;
            }

            this.menu.paint(graphics);
        } else if (this.settings.state != 32 && this.settings.state != 36) {
            // While paused or under an overlay, every paint queues a full repaint, so the overlay
            // is drawn over a fresh playfield on each frame.
            if (this.settings.paused || this.menu != null || this.dialog != null) {
                this.needsRefresh = false;
                this.queueEvent(12, true, (Object[])null);
                this.queueResetEvents();
                if (this.settings.state < 14 && this.settings.state >= 28) {
                    this.queueEvent(23, false, (Object[])null);
                }

                this.queueEvent(24, false, (Object[])null);
                this.queueEvent(18, false, (Object[])null);
            }

            // The queue is drained completely. Events appended while draining, such as those from
            // event 28, are handled in the same paint.
            while(this.settings.drawQueue.size() != 0) {
                graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
                byte event = (Byte)this.settings.drawQueue.firstElement();
                // Each event is removed before it is handled, and its errors are caught, so a
                // failing draw is dropped instead of repeating.
                this.settings.drawQueue.removeElementAt(0);

                try {
                    switch (event) {
                        case 0:
                            this.maze.drawMaze(graphics);
                            break;
                        case 2: {
                            // The score's rightmost digit sits at the playfield's right edge minus
                            // 10: 22+196-10 = 208 in portrait, 248 when wide.
                            int scoreX = ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) + 196 - 8 - 2;
                            // The playfield top is (height-217)/2+6, which is 52 in portrait and
                            // 17 when wide. The score digits sit one pixel above it.
                            int scoreY = ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 - this.settings.sprites[57].getHeight() - 1 + 0 + 0;
                            int scoreWidth = 8 * (("" + this.settings.score).length() + 1);
                            this.drawNumber(graphics, scoreX, scoreY, this.settings.score);
                            break;
                        }
                        case 3:
                            this.drawLevelIcons(graphics);
                            break;
                        case 4:
                            if (!this.settings.demoMode) {
                                graphics.translate(0, 0);
                                this.drawSoundIcon(graphics);
                                graphics.translate(0, 0);
                            }
                            break;
                        case 5:
                            if (!this.settings.demoMode) {
                                graphics.translate(0, 0);
                                this.drawVibrateIcon(graphics);
                                graphics.translate(0, 0);
                            }
                            break;
                        case 6:
                            this.maze.drawSprite(graphics, this.settings.redrawType, this.settings.redrawCol, this.settings.redrawRow);
                            break;
                        case 7:
                            this.settings.fruit.paintIcon(graphics);
                            break;
                        case 8:
                            // Sprite 59 is centred horizontally 119 px below the playfield top
                            // (anchor 17 is TOP|HCENTER).
                            this.drawSprite(graphics, 59, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) >> 1, 119 + (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6), 17);
                            break;
                        // Sprite 58 is drawn 77 px down. There is no break, so the lives column is
                        // redrawn as well.
                        case 9:
                            this.drawSprite(graphics, 58, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) >> 1, 77 + (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6), 17);
                        case 10:
                            this.drawLives(graphics);
                            break;
                        case 11:
                            this.drawSprite(graphics, 56, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) >> 1, 119 + (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6), 17);
                            break;
                        // Wipes the screen black and, outside demo play, redraws both status
                        // icons. The constructor and other paths put this event at the front.
                        case 12:
                            graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
                            if (!this.settings.demoMode) {
                                graphics.translate(0, 0);
                                this.drawSoundIcon(graphics);
                                this.drawVibrateIcon(graphics);
                                graphics.translate(0, 0);
                            }
                            break;
                        // Erases sprite 59 by repainting the maze region of the same size at the
                        // same spot; event 15 does the same for sprite 58.
                        case 14: {
                            int width = this.settings.sprites[59].getWidth();
                            int height = this.settings.sprites[59].getHeight();
                            this.maze.drawMazeRegion(graphics, ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) >> 1) - (width >> 1), 119 + (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6), width, height);
                            break;
                        }
                        case 15: {
                            int width = this.settings.sprites[58].getWidth();
                            int height = this.settings.sprites[58].getHeight();
                            this.maze.drawMazeRegion(graphics, ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) >> 1) - (width >> 1), 77 + (((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6), width, height);
                            break;
                        }
                        case 16:
                            this.settings.fruit.paintBox(graphics);
                            break;
                        case 17:
                            this.settings.fruit.paintScore(graphics);
                            break;
                        case 18:
                            // The paused box is drawn only when no menu or dialog would cover it.
                            if (this.settings.paused && this.menu == null && this.dialog == null) {
                                this.drawPausedBox(graphics);
                            }
                            break;
                        case 19:
                            this.maze.drawEnergizers(graphics);
                            break;
                        case 20:
                            this.maze.drawBonusImage(graphics);
                            break;
                        case 21:
                            this.maze.drawMazeClipped(graphics);
                            break;
                        case 22:
                            this.settings.fruit.paint(graphics);
                            break;
                        case 23:
                            this.maze.drawGhostEyes(graphics);
                            break;
                        case 24:
                            this.maze.drawPacmanOverlay(graphics);
                            break;
                        case 25:
                            this.maze.drawPacmanBody(graphics);
                            break;
                        case 26:
                            this.maze.drawGhostBodies(graphics);
                            break;
                        case 27:
                            this.maze.eraseEnergizers(graphics);
                            break;
                        // Blacks out both side margins, each (width-196)/2 wide (22 px in
                        // portrait, 62 px when wide), then appends the HUD events so they are
                        // redrawn in this same pass.
                        case 28:
                            graphics.setColor(0);
                            graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
                            graphics.fillRect(0, 0, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1, !SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240);
                            graphics.fillRect(((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) + 196, 0, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1, !SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240);
                            this.queueEvent(2, false, (Object[])null);
                            this.queueEvent(1, false, (Object[])null);
                            this.queueEvent(3, false, (Object[])null);
                            this.queueEvent(4, false, (Object[])null);
                            this.queueEvent(5, false, (Object[])null);
                            this.queueEvent(10, false, (Object[])null);
                            break;
                        case 29: {
                            // remaining time shown as seconds and tenths
                            int digitHeight = this.settings.sprites[57].getHeight();
                            // For timeLeft 12345 this shows 12, a dot, then 3. The box is cleared
                            // to its full width first, so a dropped tens digit below 10 s leaves a
                            // blank.
                            int boxWidth = 24 + GameFont.stringWidth(0, ".");
                            int timerX = (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1;
                            int timerY = ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 - digitHeight - 1 + 0 + 0;
                            int seconds = (int)(this.settings.timeLeft / 1000L);
                            int tenths = (int)(this.settings.timeLeft % 1000L / 100L);
                            graphics.setColor(0);
                            graphics.fillRect(timerX - 1, timerY, boxWidth + 1, digitHeight + 1);
                            graphics.setColor(16777215);
                            if (seconds >= 10) {
                                this.drawDigit(graphics, seconds / 10, timerX, timerY);
                            }

                            timerX += 8;
                            this.drawDigit(graphics, seconds % 10, timerX, timerY);
                            timerX += 8;
                            graphics.setFont(GameFont.getFont(-1));
                            // The dot uses font -1, placed from that font's height relative to the
                            // playfield top. The tenths digit follows at the dot's width past it.
                            int dotY = ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 - graphics.getFont().getHeight() + 1 + 0 + 0 + 2;
                            graphics.setColor(16777215);
                            graphics.drawString(".", timerX + 1, dotY, 20);
                            this.drawDigit(graphics, tenths, timerX + (GameFont.stringWidth(-1, ".") + 0), timerY);
                            break;
                        }
                    }
                } catch (Error error) {
                } catch (Exception error) {
                }
            }

            // The wide layout draws the bezel images after the queue, so they sit over anything
            // drawn into the margins.
            if (SystemData.isWideScreen) {
                graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
                if (this.screenState != 26 && SystemData.leftBezel != null && SystemData.rightBezel != null) {
                    graphics.drawImage(SystemData.leftBezel, -3, 0, 16 | 4);
                    graphics.drawImage(SystemData.rightBezel, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - SystemData.bezelWidth + 3, 0, 16 | 4);
                    graphics.setColor(0);
                    // Black 51 px patches over the top-right and bottom-right corners.
                    graphics.fillRect((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 51, 0, 51, 12);
                    graphics.fillRect((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 51, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 10, 51, 10);
                }

                if (this.settings.paused && this.menu == null && this.dialog == null) {
                    this.drawPausedBox(graphics);
                }
            }

            // Overlays are painted last, on top of the freshly drained playfield.
            if (this.menu != null && !this.transitioning) {
                this.menu.paint(graphics);
            }

            if (this.dialog != null && !this.transitioning) {
                this.dialog.paint(graphics);
            }

        } else {
            // Loading states: only the 196x217 playfield is blacked out, and the HUD is left as it
            // was.
            graphics.setColor(0);
            graphics.fillRect((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1, ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6, 196, 217);
        }
    }

    /**
     * Sprite 57 is a strip of 8 px digits. Offsetting by 8*digit and clipping to 8 px shows one
     * digit; for example, digit 7 draws the strip at x-56. The cell is filled black first so the
     * old digit is gone.
     */
    private final void drawDigit(Graphics graphics, int digit, int x, int y) {
        int digitWidth = 8;
        int height = this.settings.sprites[57].getHeight();
        int offset = digitWidth * digit;
        graphics.setClip(x, y, digitWidth, height);
        graphics.setColor(0);
        graphics.fillRect(x, y, digitWidth, height - 1);
        graphics.drawImage(this.settings.sprites[57], x - offset, y, 20);
        graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
    }

    /**
     * Draws right to left from x, 8 px per digit. A 0 is always drawn at x first, then the digits
     * of value. For example, 125 appears as 1250, and a value of 0 shows only that single 0.
     */
    private void drawNumber(Graphics graphics, int x, int y, int value) {
        int digitX = x;
        int digitY = y;
        int step = -8;
        this.drawDigit(graphics, 0, x, y);
        digitX += step;

        for(int remaining = value; remaining != 0; remaining /= 10) {
            int digit = remaining % 10;
            this.drawDigit(graphics, digit, digitX, digitY);
            digitX += step;
        }

    }

    /**
     * Shows spare lives as sprite 37 icons in a column left of the playfield. It shows lives-1
     * icons capped at 5, plus one while showExtraLife is set. For example, 3 lives shows 2 icons,
     * or 3 with the flag set.
     */
    private final void drawLives(Graphics graphics) {
        if (this.settings.demoMode) {
            return;
        }

        graphics.setColor(0);
        graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
        // Clears a 14x61 column ending at the playfield bottom before the icons are redrawn.
        graphics.fillRect(((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) - 12 - 2 + 0, 217 + ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 - 60, 14, 61);
        int maxIcons = 5;
        int count = this.settings.lives - 1;
        if (count > maxIcons) {
            count = maxIcons;
        }

        if (this.settings.showExtraLife) {
            ++count;
        }

        Image icon = this.settings.sprites[37];
        int iconWidth = 14;

        for(int index = 0; index < count; ++index) {
            // Icons stack upward from the playfield bottom in 12 px steps: index 0 at bottom-12,
            // index 1 at bottom-24, and so on.
            graphics.setClip(((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) - 12 - 2 + 0, ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 + 217 - (index + 1) * 12, iconWidth, icon.getHeight());
            graphics.drawImage(icon, ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) - 13 - 1 - iconWidth + 0, ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 + 217 - (index + 1) * 12, 16 | 4);
        }

        graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
    }

    /**
     * Shows fruit icons from fruitTable in a column right of the playfield. The level is clamped
     * to 6, and shown+1 icons are drawn starting from entry 0. For example, level 3 draws entries
     * 0 to 3, which is four icons.
     */
    private final void drawLevelIcons(Graphics graphics) {
        if (this.settings.demoMode) {
            return;
        }

        graphics.setColor(0);
        graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
        graphics.fillRect(196 + ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) + 2, 217 + ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 - 72, 12, 72);
        short shown = 6;
        short level = this.settings.level;
        if (level >= 7) {
            level = 6;
        }

        int itemIndex = level - shown;
        if (itemIndex < 0) {
            itemIndex = 0;
        }

        if (level < shown) {
            shown = level;
        }

        for(int index = 0; index <= shown; ++index) {
            if (itemIndex > 20) {
                itemIndex = 20;
            }

            graphics.drawImage(this.settings.sprites[this.settings.fruit.fruitTable[itemIndex++][0]], 196 + ((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 196 >> 1) + 1, 217 + ((!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) - 217 >> 1) + 6 - (index + 1) * 12, 20);
        }

    }

    /**
     * The sound icon sits at the top-left, or just inside the left bezel when wide. When sound is
     * off, a 9 px tall black rect the icon's width blanks it.
     */
    private final void drawSoundIcon(Graphics graphics) {
        if (SystemData.soundOn) {
            if (SystemData.isWideScreen) {
                graphics.drawImage(this.settings.sprites[54], SystemData.bezelWidth + 2 - 3, 1, 16 | 4);
            } else {
                graphics.drawImage(this.settings.sprites[54], 0, 1, 16 | 4);
            }
        } else {
            graphics.setColor(0);
            if (SystemData.isWideScreen) {
                graphics.fillRect(SystemData.bezelWidth + 2 - 3, 1, this.settings.sprites[54].getWidth(), 9);
            } else {
                graphics.fillRect(0, 1, this.settings.sprites[54].getWidth(), 9);
            }
        }

    }

    /**
     * Mirrors drawSoundIcon at the top-right for the vibration icon, sprite 60.
     */
    private final void drawVibrateIcon(Graphics graphics) {
        try {
            if (SystemData.vibrationEnabled) {
                if (SystemData.isWideScreen) {
                    graphics.drawImage(this.settings.sprites[60], (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - this.settings.sprites[60].getWidth() - SystemData.bezelWidth - 2 + 3, 1, 16 | 4);
                } else {
                    graphics.drawImage(this.settings.sprites[60], (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - this.settings.sprites[60].getWidth(), 1, 16 | 4);
                }
            } else {
                graphics.setColor(0);
                if (SystemData.isWideScreen) {
                    graphics.fillRect((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - this.settings.sprites[60].getWidth() - SystemData.bezelWidth - 2 + 3, 1, this.settings.sprites[60].getWidth(), 9);
                } else {
                    graphics.fillRect((!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - this.settings.sprites[60].getWidth(), 1, this.settings.sprites[60].getWidth(), 9);
                }
            }
        } catch (Exception error) {
        }

    }

    /**
     * Handles a key bit mask, normally SystemData.keysPressed. It is synchronized so that calls
     * from update and any other caller do not interleave menu changes.
     */
    public synchronized void handleKey(int key) {
        try {
            // These two bits toggle sound or vibration on any screen. On the options screen the
            // matching row is also moved to show the new state.
            if (key == 262144) {
                this.toggleOption(0);
                if (this.screenState == 23) {
                    this.menu.setOption(0, SystemData.soundOn ? 0 : 1);
                }

                this.queueEvent(4, false, (Object[])null);
            } else if (key == 524288) {
                this.toggleOption(1);
                if (this.screenState == 23) {
                    this.menu.setOption(1, SystemData.vibrationEnabled ? 0 : 1);
                }

                this.queueEvent(5, false, (Object[])null);
            }

            // Menu navigation: 2 (or 2 held on an options-mode menu) moves down, 1 moves up, and 4
            // and 8 cycle the selected row's choice. On the options screen, cycling also flips the
            // flag under the cursor.
            if (this.menu != null) {
                if (key != 2 && (SystemData.keysHeld != 2 || !this.menu.isOptionsMode() || this.keyRepeat++ < 0)) {
                    if (key != 1 && (SystemData.keysHeld != 1 || !this.menu.isOptionsMode() || this.keyRepeat++ < 0)) {
                        if (key == 4) {
                            this.menu.cycleOption(-1);
                            if (this.screenState == 23) {
                                this.toggleOption(this.menu.getSelectedIndex());
                                this.queueEvent(4, false, (Object[])null);
                                this.queueEvent(5, false, (Object[])null);
                                if (this.menu.getSelectedIndex() == 0) {
                                    this.queueEvent(4, false, (Object[])null);
                                } else {
                                    this.queueEvent(5, false, (Object[])null);
                                }
                            }
                        } else if (key == 8) {
                            this.menu.cycleOption(1);
                            if (this.screenState == 23) {
                                this.toggleOption(this.menu.getSelectedIndex());
                                this.queueEvent(4, false, (Object[])null);
                                this.queueEvent(5, false, (Object[])null);
                                if (this.menu.getSelectedIndex() == 0) {
                                    this.queueEvent(4, false, (Object[])null);
                                } else {
                                    this.queueEvent(5, false, (Object[])null);
                                }
                            }
                        }
                    } else {
                        this.keyRepeat = 0;
                        this.menu.moveSelection(-1);
                    }
                } else {
                    this.keyRepeat = 0;
                    this.menu.moveSelection(1);
                }
            }

            // Screen-specific actions follow the shared navigation, depending on the current
            // overlay.
            switch (this.screenState) {
                case -1:
                    // In demo play, either exit bit leaves to pending screen (0, 7).
                    if (this.settings.demoMode && ((key & 1048576) != 0 || (key & 64) != 0)) {
                        this.canvas.setPendingScreen(0, 7);
                        return;
                    }

                    // Bit 32 opens the pause menu. Zeroing lastTick and stopping sound keep the
                    // menu time out of the countdown.
                    if ((key & 32) != 0 && !this.settings.paused) {
                        this.settings.lastTick = 0L;
                        this.queueResetEvents();
                        SystemData.soundEngine.stopSound();
                        SystemData.soundEngine.stopVibration();
                        this.showScreen(27, false);
                        return;
                    }

                    // Bit 64 toggles pause: it unpauses and queues a repaint if paused, otherwise
                    // it pauses through handleResume.
                    if ((key & 64) != 0) {
                        if (this.settings.paused) {
                            this.settings.paused = false;
                            this.canvas.setLabels("Menu", "Pause");
                            this.queueEvent(12, true, (Object[])null);
                            this.queueResetEvents();
                            return;
                        }

                        this.handleResume();
                        return;
                    }
                    return;
                case 23:
                    // On the options screen, bits 1048576 or 32 cycle the selected row and flip
                    // its flag; bit 64 returns to the pause menu with its selection restored.
                    if ((key & 1048576) == 0 && (key & 32) == 0) {
                        if ((key & 64) != 0) {
                            this.showScreen(27, true);
                        }
                        return;
                    }

                    this.menu.cycleOption(1);
                    this.toggleOption(this.menu.getSelectedIndex());
                    if (this.menu.getSelectedIndex() == 0) {
                        this.queueEvent(4, false, (Object[])null);
                        return;
                    }

                    this.queueEvent(5, false, (Object[])null);
                    return;
                case 25:
                    if ((key & 1048576) == 0 && (key & 32) == 0) {
                        // Returning from the help list restores the pause menu, then forces its
                        // selection to row 2.
                        if ((key & 64) != 0) {
                            this.showScreen(27, true);
                            this.menu.selectItem(2);
                        }
                        return;
                    }

                    this.showScreen(26, false);
                    return;
                case 26:
                    if ((key & 64) != 0) {
                        this.showScreen(25, true);
                    }
                    return;
                case 27:
                    if ((key & 1048576) == 0 && (key & 32) == 0) {
                        if ((key & 64) != 0) {
                            this.showScreen(-1, false);
                        }
                        return;
                    }

                    // The counter follows the pauseItems order: 0 buys, 1 resumes play, 2 opens
                    // options, 3 opens help, and 4 asks to end the game.
                    int item = 0;
                    if (this.menu.getSelectedIndex() == item++) {
                        this.app.buyFullVersion();
                        return;
                    }

                    if (this.menu.getSelectedIndex() == item++) {
                        this.showScreen(-1, false);
                        return;
                    }

                    if (this.menu.getSelectedIndex() == item++) {
                        this.showScreen(23, false);
                        return;
                    }

                    if (this.menu.getSelectedIndex() == item++) {
                        this.showScreen(25, false);
                        return;
                    }

                    if (this.menu.getSelectedIndex() == item++) {
                        this.showScreen(31, false);
                    }
                    return;
                case 31:
                    // Bit 32 confirms and leaves to pending screen (0, 7); bit 64 returns to the
                    // pause menu.
                    if ((key & 32) != 0) {
                        this.canvas.setPendingScreen(0, 7);
                        return;
                    }

                    if ((key & 64) != 0) {
                        this.showScreen(27, true);
                    }
                    return;
                case 32:
                    if ((key & 32) != 0) {
                        // Continuing replaces the shared settings with new GameSettings at the
                        // current level before switching to pending screen (1, 0).
                        SystemData.settings = new GameSettings(this.settings.level);
                        this.canvas.setPendingScreen(1, 0);
                        this.canvas.clearLabels();
                        return;
                    }

                    if ((key & 64) != 0) {
                        this.canvas.setPendingScreen(0, 7);
                        return;
                    }
                    return;
                case 38:
                    if ((key & 32) != 0) {
                        this.app.buyFullVersion();
                        return;
                    }

                    if ((key & 64) != 0) {
                        this.canvas.setPendingScreen(0, 7);
                    }
                    return;
                default:
                    return;
            }

        } catch (Exception error) {
        }
    }

    /**
     * Loads the current level and splits progressSpan into quarters on the load bar. The last call
     * sets startProgress+progressSpan exactly, which absorbs rounding. For example, from 10 with a
     * span of 90 the bar goes 32, 54, 76 and then 100.
     */
    private final void startLevel(int progressSpan) {
        int startProgress = this.canvas.loadProgress;
        this.maze.resetGameState();
        short level = this.settings.level;
        // Levels from 20 up reuse level 19's data.
        if (level >= 20) {
            level = 19;
        }

        this.maze.loadLevel(level);
        this.canvas.showLoadProgress(this.canvas.loadProgress + progressSpan / 4);
        this.maze.loadScreen(this.settings.mazeIndex, 5);
        this.canvas.showLoadProgress(this.canvas.loadProgress + progressSpan / 4);
        this.maze.loadScreen(this.settings.mazeIndex, this.settings.fruitIndex);
        this.canvas.showLoadProgress(this.canvas.loadProgress + progressSpan / 4);
        this.maze.resetLevelState();
        this.queueEvent(10, false, (Object[])null);
        if (this.settings.demoMode) {
            // Demo play skips the intro and goes to state 9, so the next update runs startRound.
            this.settings.state = 9;
        } else {
            this.maze.fullRedraw = true;
            this.queueEvent(0, false, (Object[])null);
            this.queueEvent(19, false, (Object[])null);
            this.queueEvent(2, false, (Object[])null);
            this.queueEvent(9, false, (Object[])null);
            this.queueEvent(8, false, (Object[])null);
            this.maze.resetPositions(false);
            this.settings.stepPattern = 1431655765;
            this.settings.ghosts[0].releaseState = 1;
            this.queueEvent(3, false, (Object[])null);
            // The intro tasks step the state and clear the centre sprites and bonus items over the
            // first 4 seconds.
            this.scheduleTask(new Task(0, 4000));
            this.scheduleTask(new Task(5, 2000));
            this.scheduleTask(new Task(4, 4000));
            this.scheduleTask(new Task(7, 2000));
            this.scheduleTask(new Task(8, 2000));
            GameSettings current = this.settings;
            // Each level allows 30 seconds; showClearTime later uses timeLimit to work out the
            // clear time.
            this.settings.timeLeft = 30000L;
            current.timeLimit = 30000L;
            this.introPending = true;
            ++this.settings.state;
        }

        this.canvas.showLoadProgress(startProgress + progressSpan);
    }

    /**
     * Rebuilds the board for a new round, either after a lost life (state 9) or after the loader
     * thread (state 33). The maze is reloaded and dots are erased and then restored from the saved
     * dot state before actors are repositioned, and the full HUD is queued.
     */
    private void startRound() {
        this.maze.clearBoard(true);
        this.maze.fullRedraw = true;
        this.maze.loadLevel(this.settings.mazeLevel);
        this.maze.loadScreen(this.settings.mazeIndex, this.settings.fruitIndex);
        this.queueEvent(0, false, (Object[])null);
        this.queueEvent(2, false, (Object[])null);
        this.maze.resetGameState();
        this.maze.loadLevel(this.settings.mazeLevel);
        this.maze.eraseDots();
        this.maze.restoreDotState();
        this.maze.resetPositions(false);
        this.settings.pacman.initPosition();
        this.settings.stepPattern = 1431655765;
        this.settings.ghosts[0].releaseState = 1;
        this.queueEvent(3, false, (Object[])null);
        this.queueEvent(19, false, (Object[])null);
        this.queueEvent(8, false, (Object[])null);
        this.scheduleTask(new Task(0, 2000));
        this.queueEvent(10, false, (Object[])null);
        this.scheduleTask(new Task(4, 2000));
        this.queueEvent(1, false, (Object[])null);
        this.queueEvent(3, false, (Object[])null);
        this.queueEvent(4, false, (Object[])null);
        this.queueEvent(5, false, (Object[])null);
        // Steps to 10 or 34, where the scheduled tasks take over the next steps.
        ++this.settings.state;
    }

    /**
     * Waits 2000 ms in state 13 until the scheduled task steps the state on.
     */
    private void delayThenAdvance() {
        this.scheduleTask(new Task(0, 2000));
        ++this.settings.state;
    }

    /**
     * Ends the level and puts the elapsed time in statusMessage. For example, with a timeLimit of
     * 30000 and timeLeft 12345, the elapsed 17655 ms shows as "Clear time: 17.6.", and state 38
     * opens the end dialog.
     */
    private void showClearTime() {
        this.maze.clearBoard(true);
        this.maze.resetGameState();
        this.maze.eraseDots();
        this.maze.resetPositions(true);
        this.settings.stepPattern = 1431655765;
        this.settings.state = 38;
        statusMessage = "Clear time: " + (this.settings.timeLimit - this.settings.timeLeft) / 1000L + "." + (this.settings.timeLimit - this.settings.timeLeft) % 1000L / 100L + ".";
    }

    /**
     * Loader thread work: it moves to the next level and reloads maze data, then sets state 33 for
     * startRound. It drives the progress bar only if none was showing.
     */
    private void advanceLevel() {
        reportingProgress = false;
        // Once the level reaches 255 the session ends and pending screen (0, 7) is shown.
        if (this.settings.level >= 255) {
            SystemData.paused = true;
            this.canvas.showLoadProgress(-1);
            this.canvas.setPendingScreen(0, 7);
        } else {
            if (this.canvas.loadProgress < 0) {
                reportingProgress = true;
                this.canvas.showLoadProgress(0);
            }

            this.settings.setLevel((short)(this.settings.level + 1));
            if (reportingProgress) {
                this.canvas.showLoadProgress(10);
            }

            if (reportingProgress) {
                this.canvas.showLoadProgress(20);
            }

            // mazeLevel stops rising at 20.
            if (this.settings.mazeLevel != 20) {
                ++this.settings.mazeLevel;
            }

            this.maze.loadLevel(0);
            if (reportingProgress) {
                this.canvas.showLoadProgress(30);
            }

            // Per-level counters and bonus state are cleared before the screens load.
            this.settings.fruitKind = 0;
            this.settings.bonusCollected = false;
            this.settings.dotsEaten = 0;
            this.settings.bonusTimer = 0;
            this.settings.bonusState = 0;
            this.settings.roundIndex = 0;
            this.settings.playerDead = false;
            if (reportingProgress) {
                this.canvas.showLoadProgress(40);
            }

            this.maze.loadScreen(this.settings.mazeIndex, 5);
            if (reportingProgress) {
                this.canvas.showLoadProgress(60);
            }

            this.maze.loadScreen(this.settings.mazeIndex, this.settings.fruitIndex);
            if (reportingProgress) {
                this.canvas.showLoadProgress(80);
            }

            this.maze.resetLevelState();
            this.settings.state = 33;
            if (reportingProgress) {
                this.canvas.showLoadProgress(100);
            }

            reportingProgress = false;
        }
    }

    /**
     * Queues the bonus image at the front and ghost eyes behind it, zeroes the step of all four
     * ghosts, then steps the state and waits 200 ms.
     */
    private void resetGhosts() {
        this.queueEvent(20, true, (Object[])null);
        this.queueEvent(23, false, (Object[])null);
        this.scheduleTask(new Task(0, 200));

        for(int index = 0; index < 4; ++index) {
            this.settings.ghosts[index].stepX = 0;
            this.settings.ghosts[index].stepY = 0;
        }

        ++this.settings.state;
    }

    /**
     * Same pattern as resetGhosts, but draws the clipped maze (event 21) instead and leaves ghost
     * motion untouched.
     */
    private void showReadyBanner() {
        this.queueEvent(21, true, (Object[])null);
        this.queueEvent(23, false, (Object[])null);
        this.scheduleTask(new Task(0, 200));
        ++this.settings.state;
    }

    /**
     * Takes a life and saves the dot state so startRound can restore it. With lives left it
     * returns to state 9 for a new round. Otherwise it shows sprite 56 and moves to state 5, and
     * the 2000 ms task steps it to 6, where update sets game over; demo play leaves at once.
     */
    private void finishLevel() {
        this.settings.loseLife();
        this.settings.playerDead = true;
        this.maze.saveDotState();
        this.queueResetEvents();
        if (this.settings.lives > 0) {
            this.settings.state = 9;
            this.canvas.restoreLabels();
        } else {
            this.canvas.setLabels((String)null, (String)null);
            int nextEvent = 0;
            this.queueEvent(11, false, (Object[])null);
            this.queueEvent(19, false, (Object[])null);
            if (this.settings.demoMode) {
                this.canvas.setPendingScreen(0, 7);
            } else {
                ++this.settings.state;
                this.scheduleTask(new Task(nextEvent, 2000));
            }
        }

    }

    private final void drawSprite(Graphics graphics, int sprite, int x, int y, int anchor) {
        graphics.drawImage(this.settings.sprites[sprite], x, y, anchor);
    }

    /**
     * Appends every event in resetEvents, repainting the whole playfield and HUD behind whatever
     * is already queued.
     */
    private final void queueResetEvents() {
        for(int index = 0; index < this.resetEvents.length; ++index) {
            this.queueEvent(this.resetEvents[index], false, (Object[])null);
        }

    }

    /**
     * The box is created lazily on first use and then reused until update drops it once play
     * resumes.
     */
    private final void drawPausedBox(Graphics graphics) {
        if (this.pausedBox == null) {
            this.pausedBox = new TextBox("PAUSED");
        }

        graphics.setClip(0, 0, !SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320, (!SystemData.isWideScreen && !SystemData.isRotated ? 310 : 240) + 0);
        this.pausedBox.paint(graphics);
    }

    /**
     * Re-lays out overlays for the new screen shape. The help page is rewrapped to the new width;
     * any other menu just re-lays out.
     */
    public void onLayoutChanged() {
        if (this.screenState == 26) {
            String[] helpTitles = new String[]{"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
            String[] helpText = SystemData.helpSections[this.helpPage];

            try {
                if (helpTitles[this.helpPage].equals("ABOUT")) {
                    String version = this.app.getAppProperty("Internal-Version");
                    if (version != null) {
                        helpText[helpText.length - 1] = "<BR><BR>" + version;
                    }
                }
            } catch (Exception error) {
            }

            Object[] lines = GameFont.wrapLines(-3, helpText, (!SystemData.isWideScreen && !SystemData.isRotated ? 240 : 320) - 6);
            this.menu = new MenuOverlay("HELP_TEXT", (String[])null, (int[])null, 6);
            this.menu.showOptions(helpTitles[this.helpPage], lines);
        } else if (this.menu != null) {
            this.menu.layout();
        }

        // In states 2, 5 and 10 the whole board is queued for redraw. State 5 shows sprite 56, the
        // others sprite 59, and state 2 also redraws the eyes and overlay.
        if (this.settings.state == 2 || this.settings.state == 5 || this.settings.state == 10) {
            this.needsClear = true;
            this.maze.fullRedraw = true;
            this.queueEvent(0, false, (Object[])null);
            this.queueEvent(19, false, (Object[])null);
            this.queueEvent(10, false, (Object[])null);
            this.queueEvent(2, false, (Object[])null);
            if (this.settings.state == 5) {
                this.queueEvent(11, false, (Object[])null);
            } else {
                this.queueEvent(8, false, (Object[])null);
            }

            this.queueEvent(3, false, (Object[])null);
            this.queueEvent(4, false, (Object[])null);
            this.queueEvent(5, false, (Object[])null);
            if (this.settings.state == 2) {
                this.queueEvent(23, false, (Object[])null);
                this.queueEvent(24, false, (Object[])null);
            }
        }

        if (this.dialog != null) {
            this.dialog.autoSize();
        }

        // A visible paused box is reset to width 128 and queued to redraw at the new position.
        if (this.settings.paused && this.menu == null && this.dialog == null && this.pausedBox != null) {
            this.pausedBox.setBounds(-1, -1, 128, this.pausedBox.height);
            this.queueEvent(18, false, (Object[])null);
        }

        // Tells update, in state 3, to queue one more full repaint.
        this.needsRefresh = true;
    }
}
