/*
 * Runs the splash sequence, title screen and front-end menus, using a phase number in state[3].
 * Phase 4 loads the bezel and splash images, phase 5 animates the splash for 2000 ms, phase 6
 * waits on the sound prompt, phase 7 swaps in the title images, and phase 8 shows the title and
 * its menus. update moves between phases each frame, and paint draws whatever the current phase
 * shows. handleKey turns key bits into menu moves and setScreen calls. setScreen rebuilds the
 * single active MenuOverlay or TextBox for a screen id and sets the soft-key labels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen implements BasicScreen {
    private mspacmandemo midlet;     // Main MIDlet reference
    private GameCanvas canvas;       // Game canvas
    private MenuOverlay menu;        // Active menu overlay
    private TextBox textBox;         // Active dialog/text box
    private TextBox helpBox;         // Help text box
    private Image[] images = new Image[6];
    // [1] idle timer, [2] blink timer, [3] phase, [4] splash frame size, [5] splash timer,
    // [6] animation time accumulator, [7]..[9] animation frames, [10] animation tick count
    private int[] state = new int[11];
    /**
     * Counter used by the held-key conditions in handleKey; it is reset to 0 whenever the
     * selection moves.
     */
    private int repeatCount;
    /**
     * Selected index of the overlay most recently replaced by setScreen. Example: choosing OPTIONS
     * (index 2) records 2, and a later setScreen(SCREEN_MAIN_MENU, true) selects index 2 again.
     */
    private int lastSelection;

    // Screen identifiers for setScreen
    private static final int SCREEN_TITLE = -1;
    private static final int SCREEN_MAIN_MENU = 21;
    private static final int SCREEN_NEW_GAME = 22;
    private static final int SCREEN_OPTIONS = 23;
    private static final int SCREEN_HIGH_SCORE = 24;
    private static final int SCREEN_HELP = 25;
    private static final int SCREEN_HELP_TEXT = 26;
    private static final int SCREEN_EXIT = 28;
    private static final int SCREEN_SOUND = 29;
    private static final int SCREEN_CONGRATS = 30;

    private int currentScreen = -1;
    private int scrollOffset = 0;

    private boolean blinkOn = false;
    /**
     * True for the whole of setScreen, so paint skips the menu or text box while it is being
     * replaced.
     */
    private boolean busy = false;

    /**
     * Stays 0 until the first paint, so the paint-gap test is skipped on the first frame.
     */
    private long lastPaintTime = 0L;

    /**
     * Kept so onLayoutChanged can rebuild the help text after the help menu that chose it has been
     * replaced.
     */
    private int helpTopic = 0;

    /**
     * Phase 0 starts the full sequence at phase 4. Any other value starts at that phase directly;
     * for example, 7 skips the splash and the sound prompt.
     */
    public TitleScreen(GameCanvas canvas, int phase) {
        try {
            this.canvas = canvas;
            midlet = SystemData.midlet;
            currentScreen = SCREEN_TITLE;
            if (phase == 0) {
                state[3] = 4;
            } else {
                state[3] = phase;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called once per frame. Phases 4 to 6 return early, and phases 7 and 8 go on to the shared
     * blink and key handling after the switch.
     */
    public void update() {
        try {
            switch (state[3]) {
                case 4:
                    canvas.clearLabels();
                    SystemData.leftBezel = Image.createImage("/mspac_lbezel_52x240.png");
                    SystemData.rightBezel = Image.createImage("/mspac_rbezel_52x240.png");
                    // The shift binds looser than the addition, so this is the average of the two
                    // widths; two 52-pixel-wide bezels give 52.
                    SystemData.bezelWidth = SystemData.leftBezel.getWidth() + SystemData.rightBezel.getWidth() >> 1;
                    // If a load fails here, images[0] can be null, and the height read below then
                    // throws to the outer catch. That leaves the phase at 4, so the load runs
                    // again on the next update.
                    try {
                        images[0] = Image.createImage("/splash_anim.png");
                        images[1] = Image.createImage("/splash_logo.png");
                    } catch (Exception e) {
                    }

                    // The strip's height is used as the square frame size in every splash
                    // calculation in paint.
                    state[4] = images[0].getHeight();
                    state[5] = 2000;
                    state[3] = 5;
                    return;
                case 5: {
                    // Turns elapsed milliseconds into 100 ms animation ticks and keeps the
                    // remainder; for example, 70 left over plus a 250 ms frame gives 320, which is
                    // 3 ticks with 20 kept.
                    int ticks = 0;
                    state[6] = (int) (state[6] + SystemData.frameTime);
                    while (state[6] >= 100) {
                        state[6] -= 100;
                        ++ticks;
                    }

                    // The total tick count drives the frame indices: state[7] and state[9] cycle 0
                    // to 3, and state[8] cycles 0 to 1.
                    state[10] += ticks;
                    state[7] = state[10] % 4;
                    state[8] = state[10] % 2;
                    state[9] = state[10] % 4;
                    // When the 2000 ms countdown drops below zero, the sound prompt opens and
                    // phase 6 starts reading keys.
                    state[5] = (int) (state[5] - SystemData.frameTime);
                    if (state[5] < 0) {
                        setScreen(SCREEN_SOUND, false);
                        state[3] = 6;
                    }
                    return;
                }
                case 6:
                    // In this phase only the sound prompt is active; answering it in handleKey
                    // sets the phase to 7.
                    handleKey(SystemData.keysPressed);
                    return;
                case 7:
                    try {
                        // The splash images are dropped and a collection is requested before the
                        // four title images load, so both sets are not held at once.
                        images[0] = null;
                        images[1] = null;
                        System.gc();
                        images[2] = Image.createImage("/title.png");
                        images[3] = Image.createImage("/copyright.png");
                        images[4] = Image.createImage("/namco.png");
                        images[5] = Image.createImage("/mspacman_medium.png");
                    } catch (Exception e) {
                    }

                    // When SystemData.paused is set, the congratulations box is shown instead of
                    // the title prompt with the Menu label.
                    if (SystemData.paused) {
                        setScreen(SCREEN_CONGRATS, false);
                    } else {
                        canvas.setLabels("Menu", (String) null);
                    }

                    // The break, rather than a return, lets this frame also run the blink timers
                    // and key forwarding below.
                    state[3] = 8;
                    break;
                case 8:
                    break;
                default:
                    return;
            }

            if (textBox != null) {
                int screen = currentScreen;
            }

            // Both timers advance only while no overlay is shown; blinkOn flips every 500 ms and
            // decides whether the start prompt is drawn.
            if (menu == null && textBox == null) {
                state[1] = (int) (state[1] + SystemData.frameTime);
                state[2] = (int) (state[2] + SystemData.frameTime);
                if (state[2] >= 500) {
                    blinkOn = !blinkOn;
                    state[2] = 0;
                }

                // idle time is counted but triggers nothing
                if (state[1] >= 7500) {
                }
            }

            if (canvas.hasLabels()) {
                handleKey(SystemData.keysPressed);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws according to the same phase as update. Phases 4 and 7 fall to the default and show
     * only the black background.
     */
    public void paint(Graphics g) {
        try {
            try {
                // If menu is null, this throws and is swallowed. Input state is reset only after a
                // paint gap longer than 1500 ms while the menu shows an options list.
                if (lastPaintTime != 0L && System.currentTimeMillis() - lastPaintTime > 1500L && menu.isOptionsMode()) {
                    SystemData.keysHeld = 0;
                    SystemData.keysPressed = 0;
                }
                lastPaintTime = System.currentTimeMillis();
            } catch (Exception e) {
            }

            // The logical screen is 320x240 when wide or rotated and 240x310 otherwise; the clip
            // and black fill cover all of it.
            g.setClip(0, 0, SystemData.isWideScreen || SystemData.isRotated ? 320 : 240, SystemData.isWideScreen || SystemData.isRotated ? 240 : 310);
            g.setColor(0);
            g.fillRect(0, 0, SystemData.isWideScreen || SystemData.isRotated ? 320 : 240, SystemData.isWideScreen || SystemData.isRotated ? 240 : 310);

            switch (state[3]) {
                case 5:
                    try {
                        // Anchor 3 is HCENTER|VCENTER, so the logo is centered on the screen.
                        g.drawImage(images[1], (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) >> 1, (SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) >> 1, 3);
                        // The animation baseline sits a quarter of the height above the center;
                        // with a height of 310, that is 155 - 77 = 78.
                        int baseY = ((SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) >> 1) - ((SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) >> 2);
                        int centerX = (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) >> 1;
                        // rightX places the third window one and a half frames right of center,
                        // and step is a quarter frame.
                        int rightX = centerX + state[4] + (state[4] >> 1);
                        int step = state[4] >> 2;
                        // The first draw is clipped to the left part of the screen and
                        // right-anchored (40 is BOTTOM|RIGHT). It slides by step * state[9]; with
                        // a 40-pixel frame, that is 0, 10, 20 or 30 pixels.
                        g.setClip(0, baseY - state[4], -20 + ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) >> 1), images[0].getHeight());
                        g.drawImage(images[0], -20 + centerX - (state[4] >> 1) + step * state[9], baseY, 40);
                        // Each later draw clips a one-frame window and shifts the strip left by
                        // one frame size per frame index, so frame state[7] appears in the window;
                        // anchor 36 is BOTTOM|LEFT.
                        int frameX = centerX - 2 * state[4] - state[4] * state[7];
                        g.setClip(-20 + centerX - (state[4] >> 1), baseY - state[4], state[4], state[4] + 5);
                        g.drawImage(images[0], -20 + frameX - (state[4] >> 1), baseY, 36);
                        // The right window alternates between the strip's first two frames, using
                        // state[8].
                        frameX = rightX - 0 * state[4] - state[4] * state[8];
                        g.setClip(-20 + rightX - (state[4] >> 1), baseY - state[4], state[4], state[4]);
                        g.drawImage(images[0], -20 + frameX - (state[4] >> 1), baseY, 36);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case 6:
                    // During the sound prompt, only the prompt box is drawn on the black
                    // background.
                    if (textBox != null && !busy) {
                        textBox.paint(g);
                    }
                    return;
                case 8:
                    try {
                        // The help text screen draws only its overlay, without title art; any
                        // leftover helpBox and scroll offset are cleared first.
                        if (currentScreen == SCREEN_HELP_TEXT && menu != null && !busy) {
                            if (helpBox != null || scrollOffset != 0) {
                                scrollOffset = 0;
                                helpBox = null;
                            }
                            menu.paint(g);
                            break;
                        }

                        int gap = ((SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - images[3].getHeight() - images[4].getHeight() - 2 - images[2].getHeight() - images[5].getHeight()) / 3;
                        int titleY = gap > 0 ? gap : 3;
                        int mascotY = titleY + images[2].getHeight() + gap;
                        // The mascot uses TOP|HCENTER (17); the other images use TOP|LEFT at an x
                        // computed to center them.
                        g.drawImage(images[5], (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) >> 1, mascotY, 17);
                        g.drawImage(images[2], ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - images[2].getWidth()) / 2, titleY, 16 | 4);
                        int copyrightY = (SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - images[3].getHeight() - 1;
                        g.drawImage(images[3], ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - images[3].getWidth()) / 2, copyrightY, 16 | 4);
                        int logoY = copyrightY - (images[4].getHeight() + 1);
                        g.drawImage(images[4], ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - images[4].getWidth()) / 2, logoY, 16 | 4);
                        // A text box takes precedence over the blinking prompt, and the prompt is
                        // drawn only on blink-on frames with no menu open.
                        if (textBox != null && !busy) {
                            textBox.paint(g);
                        } else if (blinkOn && menu == null) {
                            // the prompt is split over two lines when it does not fit the screen width
                            if (GameFont.stringWidth(0, "PRESS MENU KEY TO START") < (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240)) {
                                // The single-line prompt sits five pixels above the logo, over a
                                // black band with two pixels of padding.
                                int textY = logoY - GameFont.getHeight(0) - 5;
                                g.setColor(0);
                                g.fillRect(0, textY - 2, SystemData.isWideScreen || SystemData.isRotated ? 320 : 240, GameFont.getHeight(0) + 4);
                                GameFont.drawString(0, "PRESS MENU KEY TO START", g, (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) / 2, textY, 17);
                            } else {
                                // The two lines are drawn two font heights apart, and the band
                                // spans three font heights plus padding to cover both.
                                int textY = logoY - 2 * GameFont.getHeight(0) - 5;
                                g.setColor(0);
                                g.fillRect(0, textY - GameFont.getHeight(0) - 2, SystemData.isWideScreen || SystemData.isRotated ? 320 : 240, 3 * GameFont.getHeight(0) + 4);
                                GameFont.drawString(0, "PRESS MENU KEY", g, (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) / 2, textY - GameFont.getHeight(0), 17);
                                GameFont.drawString(0, "TO START", g, (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) / 2, textY + GameFont.getHeight(0), 17);
                            }
                        }

                        // The menu is drawn last, so it sits over the title art.
                        if (menu != null && !busy) {
                            menu.paint(g);
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                default:
                    return;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Synchronized with setScreen, so key handling never runs while an overlay is being swapped.
     * Menu movement uses exact key values, and the screen dispatch below tests bits, so a key
     * combining several bits moves nothing but can still confirm.
     */
    public synchronized void handleKey(int key) {
        try {
            if (state[3] == 8) {
                // shortcut keys toggle sound and vibration
                if (key == 262144) {
                    toggleSetting(0);
                    if (currentScreen == SCREEN_OPTIONS) {
                        menu.setOption(0, SystemData.soundOn ? 0 : 1);
                    }
                } else if (key == 524288) {
                    toggleSetting(1);
                    if (currentScreen == SCREEN_OPTIONS) {
                        menu.setOption(1, SystemData.vibrationEnabled ? 0 : 1);
                    }
                }
            }

            if (menu != null) {
                // Key 2 moves the selection down and key 1 moves it up. A direction still held in
                // keysHeld also moves the selection while the menu shows an options list.
                // repeatCount is reset to 0 on every move.
                if (key != 2 && (SystemData.keysHeld != 2 || !menu.isOptionsMode() || repeatCount++ < 0)) {
                    if (key != 1 && (SystemData.keysHeld != 1 || !menu.isOptionsMode() || repeatCount++ < 0)) {
                        // Keys 4 and 8 cycle the selected row's option by -1 or +1. On the options
                        // screen, the matching setting is flipped too, so the label and SystemData
                        // stay in step.
                        if (key == 4) {
                            menu.cycleOption(-1);
                            if (currentScreen == SCREEN_OPTIONS) {
                                toggleSetting(menu.getSelectedIndex());
                            }
                        } else if (key == 8) {
                            menu.cycleOption(1);
                            if (currentScreen == SCREEN_OPTIONS) {
                                toggleSetting(menu.getSelectedIndex());
                            }
                        }
                    } else {
                        repeatCount = 0;
                        menu.moveSelection(-1);
                    }
                } else {
                    repeatCount = 0;
                    menu.moveSelection(1);
                }
            }

            // After the menu update, each screen reads bit 1048576 or bit 32 as confirm, and bit
            // 64 as the way back.
            switch (currentScreen) {
                case -1:
                    if (state[3] == 8) {
                        if ((key & 1048576) != 0 || (key & 32) != 0) {
                            setScreen(SCREEN_MAIN_MENU, false);
                        }
                    }
                    break;
                case 21:
                    if ((key & 1048576) == 0 && (key & 32) == 0) {
                        if ((key & 64) != 0) {
                            setScreen(SCREEN_TITLE, false);
                            canvas.setLabels("Menu", (String) null);
                        }
                    } else {
                        // The post-increment makes each test check the next index: 0 buy, 1 new
                        // game, 2 options, 3 help, 4 extras, and anything else quit. This order
                        // must match the item array built in setScreen.
                        int item = 0;
                        if (menu.getSelectedIndex() == item++) {
                            midlet.buyFullVersion();
                        } else if (menu.getSelectedIndex() == item++) {
                            setScreen(SCREEN_NEW_GAME, false);
                        } else if (menu.getSelectedIndex() == item++) {
                            setScreen(SCREEN_OPTIONS, false);
                        } else if (menu.getSelectedIndex() == item++) {
                            setScreen(SCREEN_HELP, false);
                        } else if (menu.getSelectedIndex() == item++) {
                            midlet.openExtrasPage();
                        } else {
                            setScreen(SCREEN_EXIT, false);
                        }
                    }
                    break;
                case 22:
                    if ((key & 1048576) == 0 && (key & 32) == 0) {
                        if ((key & 64) != 0) {
                            // The mode option index maps inversely to gameMode (index 0 gives 2,
                            // index 2 gives 0), matching the "2 - gameMode" used when the menu is
                            // built.
                            SystemData.gameMode = (byte) (2 - menu.getOption(1));
                            SystemData.dataStorage.save();
                            setScreen(SCREEN_MAIN_MENU, true);
                        }
                    } else if (menu.getSelectedIndex() == 0) {
                        canvas.setLabels((String) null, (String) null);
                        SystemData.settings = new GameSettings(0);
                        SystemData.continuesUsed = 0;
                        SystemData.gameMode = (byte) (2 - menu.getOption(1));
                        SystemData.dataStorage.save();
                        canvas.setPendingScreen(1, 0);
                    } else {
                        menu.cycleOption(1);
                    }
                    break;
                case 23:
                    if ((key & 1048576) == 0 && (key & 32) == 0) {
                        if ((key & 64) != 0) {
                            setScreen(SCREEN_MAIN_MENU, true);
                        }
                    } else {
                        // Confirming a row behaves like key 8: it cycles the row and flips that
                        // setting.
                        menu.cycleOption(1);
                        toggleSetting(menu.getSelectedIndex());
                    }
                    break;
                case 24:
                    if ((key & 64) != 0) {
                        setScreen(SCREEN_MAIN_MENU, true);
                    }
                    break;
                case 25:
                    if ((key & 1048576) == 0 && (key & 32) == 0) {
                        if ((key & 64) != 0) {
                            setScreen(SCREEN_MAIN_MENU, true);
                            // After a help topic has been visited, lastSelection holds the help
                            // menu's index rather than the main menu's, so HELP (index 3) is
                            // reselected explicitly.
                            menu.selectItem(3);
                        }
                    } else {
                        setScreen(SCREEN_HELP_TEXT, false);
                    }
                    break;
                case 26:
                    if ((key & 64) != 0) {
                        setScreen(SCREEN_HELP, true);
                    }
                    break;
                case 28:
                    if ((key & 32) != 0) {
                        // Stops the canvas loop before telling the platform the MIDlet is
                        // finished.
                        canvas.stopped = true;
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    } else if ((key & 64) != 0) {
                        setScreen(SCREEN_MAIN_MENU, true);
                    }
                    break;
                case 29:
                    // Either answer sets sound, clears the prompt by returning to the title
                    // screen, and sets phase 7 so the next update loads the title images.
                    if ((key & 32) != 0) {
                        SystemData.soundEngine.setSoundEnabled(true);
                        setScreen(SCREEN_TITLE, false);
                        state[3] = 7;
                    } else if ((key & 64) != 0) {
                        SystemData.soundEngine.setSoundEnabled(false);
                        setScreen(SCREEN_TITLE, false);
                        state[3] = 7;
                    }
                    break;
                case 30:
                    // Confirm hands off to canvas screen 3 with argument 10 and clears the labels.
                    if ((key & 32) != 0) {
                        canvas.setPendingScreen(3, 10);
                        canvas.setLabels((String) null, (String) null);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * The old lastSelection is captured before being overwritten. Passing true reselects that
     * index in the new menu, which gives one level of return position.
     */
    public synchronized void setScreen(int screen, boolean restoreSelection) {
        busy = true;

        try {
            int previousSelection = lastSelection;
            if (menu != null) {
                lastSelection = menu.getSelectedIndex();
            }
            currentScreen = screen;
            String[] items;
            switch (screen) {
                // The bare title has no overlay and no labels, and its idle timer restarts.
                case -1:
                    menu = null;
                    textBox = null;
                    canvas.setLabels((String) null, (String) null);
                    state[1] = 0;
                    break;
                case SCREEN_MAIN_MENU: {
                    items = new String[] {"Buy Ms. PAC-MAN", "NEW GAME", "OPTIONS", "HELP", "MORE PIXELSOFT GAMES", "QUIT"};
                    int[] icons = new int[] {35, 8, 2, 3, 7, 33};
                    menu = new MenuOverlay("MAIN MENU", items, icons, 6);
                    textBox = null;
                    canvas.setLabels("Select", "Back");
                    break;
                }
                case SCREEN_NEW_GAME: {
                    // Stored data is reloaded before the mode row's starting index is taken from
                    // gameMode.
                    SystemData.dataStorage.load();
                    items = new String[] {"START", "MODE <ORIGINAL>"};
                    int[] icons = new int[] {10, 15};
                    // The order of these mode labels must agree with the "2 - gameMode" index
                    // mapping used in handleKey.
                    String[] modes = new String[] {"MODE     <EASY>", "MODE   <NORMAL>", "MODE <ORIGINAL>"};
                    menu = new MenuOverlay("NEW GAME", items, icons, 6);
                    // For example, gameMode 0 starts on index 2 (ORIGINAL), and gameMode 2 starts
                    // on index 0 (EASY).
                    menu.addOptions(1, modes, 2 - SystemData.gameMode);
                    textBox = null;
                    break;
                }
                case SCREEN_OPTIONS: {
                    // The option lists replace these labels. Both rows start at ON (index 0) and
                    // switch to OFF below when the setting is off; this screen keeps the previous
                    // labels.
                    items = new String[] {"SOUND  [*]    <OFF>", "VIBRATION [#] <OFF>"};
                    int[] icons = new int[] {2, 29};
                    String[] soundOptions = new String[] {"SOUND  [*]     <ON>", "SOUND  [*]    <OFF>"};
                    String[] vibrationOptions = new String[] {"VIBRATION [#]  <ON>", "VIBRATION [#] <OFF>"};
                    menu = new MenuOverlay("OPTIONS", items, icons, 6);
                    menu.addOptions(0, soundOptions, 0);
                    menu.addOptions(1, vibrationOptions, 0);
                    textBox = null;
                    if (!SystemData.soundOn) {
                        menu.setOption(0, 1);
                    }

                    if (!SystemData.vibrationEnabled) {
                        menu.setOption(1, 1);
                    }
                    break;
                }
                case SCREEN_HIGH_SCORE: {
                    // Stored high scores are shown multiplied by ten; a stored 1234 displays as
                    // 12340.
                    items = new String[] {"EASY:     " + Integer.toString(SystemData.easyHighScore * 10), "NORMAL:   " + Integer.toString(SystemData.normalHighScore * 10), "ORIGINAL: " + Integer.toString(SystemData.originalHighScore * 10)};
                    int[] icons = new int[] {-1, -1, -1};
                    menu = new MenuOverlay("HIGH SCORE", items, icons, 6);
                    menu.setEnabled(false);
                    textBox = null;
                    canvas.setLabels((String) null, "Back");
                    break;
                }
                case SCREEN_HELP: {
                    items = new String[] {"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
                    int[] icons = new int[] {0, 1, 3, 4, 6, 7};
                    menu = new MenuOverlay("HELP", items, icons, 6);
                    textBox = null;
                    canvas.setLabels("Select", "Back");
                    break;
                }
                case SCREEN_HELP_TEXT: {
                    // The topic is read from the help menu before that menu is replaced; it
                    // indexes both helpSections and the titles.
                    int topic = menu.getSelectedIndex();
                    helpTopic = topic;
                    String[] topics = new String[] {"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
                    String[] text = SystemData.helpSections[topic];

                    try {
                        // the last line of the ABOUT text shows the build version
                        if (topics[topic].equals("ABOUT")) {
                            // text is the array held in SystemData.helpSections, so this
                            // assignment changes the stored section itself, and it stays changed
                            // for later visits.
                            String version = midlet.getAppProperty("Internal-Version");
                            if (version != null) {
                                text[text.length - 1] = "<BR><BR>" + version;
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Lines are wrapped to the screen width minus 6 pixels, which is 234 in
                    // portrait and 314 in landscape.
                    Object[] lines = GameFont.wrapLines(-3, text, (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 6);
                    menu = new MenuOverlay("HELP_TEXT", null, null, 6);
                    menu.showOptions(topics[topic], lines);
                    textBox = null;
                    canvas.setLabels((String) null, "Back");
                    break;
                }
                case SCREEN_EXIT:
                    // The text box screens clear the menu, so only the screen switch in handleKey
                    // reacts to their keys.
                    textBox = new TextBox("QUIT THE GAME?");
                    menu = null;
                    canvas.setLabels("Yes", "No");
                    break;
                case SCREEN_SOUND:
                    textBox = new TextBox("START MS. PAC-MAN WITH SOUND?");
                    menu = null;
                    canvas.setLabels("Yes", "No");
                    break;
                case SCREEN_CONGRATS:
                    textBox = new TextBox("CONGRATULATIONS! YOU ARE A DOT-CHOMPING CHAMP. PLAY SOME MORE FOR A HIGHER SCORE.");
                    menu = null;
                    canvas.setLabels("Victory", (String) null);
                    break;
                default:
                    break;
            }

            // The text box screens have no menu, so no selection is restored there.
            if (restoreSelection && menu != null) {
                menu.selectItem(previousSelection);
            }
        } catch (Exception e) {
        }
        // This runs even when the body throws, because the catch swallows the exception, so paint
        // is never left blocked.
        busy = false;
    }

    /**
     * Option 0 flips sound, and any other value flips vibration; each flip is based on the current
     * SystemData flag and goes through the sound engine.
     */
    private void toggleSetting(int option) {
        try {
            if (option == 0) {
                SystemData.soundEngine.setSoundEnabled(!SystemData.soundOn);
            } else {
                SystemData.soundEngine.setVibrationEnabled(!SystemData.vibrationEnabled);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Help text wrapping depends on screen width, so that overlay is rebuilt from helpTopic; other
     * menus only lay out again, and any text box resizes.
     */
    public void onLayoutChanged() {
        if (currentScreen == SCREEN_HELP_TEXT) {
            String[] topics = {"INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT"};
            String[] text = SystemData.helpSections[helpTopic];

            try {
                if (topics[helpTopic].equals("ABOUT")) {
                    String version = midlet.getAppProperty("Internal-Version");
                    if (version != null) {
                        text[text.length - 1] = "<BR><BR>" + version;
                    }
                }
            } catch (Exception e) {
            }

            Object[] lines = GameFont.wrapLines(-3, text, (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 6);
            menu = new MenuOverlay("HELP_TEXT", null, null, 6);
            menu.showOptions(topics[helpTopic], lines);
        } else if (menu != null) {
            menu.layout();
        }

        if (textBox != null) {
            textBox.autoSize();
        }
    }
}
