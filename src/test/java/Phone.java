import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless, once per test JVM (each test class runs in its
 * own), and drives a game frame by frame once the canvas loop is stopped.
 */
public class Phone {

    static void boot() throws Exception {
        if (SystemData.canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "mazechase.jad", "mspacmandemo"});
        for (int wait = 0; SystemData.canvas == null && wait < 100; wait++) {
            Thread.sleep(50);
        }
    }

    /** Boots and stops the canvas loop, so that the test alone advances time. */
    static void bootStopped() throws Exception {
        if (SystemData.canvas != null && SystemData.canvas.stopped) {
            return;
        }
        boot();
        SystemData.canvas.stopped = true;
        Thread.sleep(300);
    }

    /** START in the NEW GAME menu, then the game screen the canvas switches to. */
    static PacManScreen newGame() {
        TitleScreen title = new TitleScreen(SystemData.canvas, 8);
        title.setScreen(22, false);
        title.handleKey(1048576);
        return new PacManScreen(SystemData.canvas, 0);
    }

    /** In play, the player at its start heads for the dot on its left on screen, (17, 24). */
    static PacManScreen playing() {
        PacManScreen game = newGame();
        untilPlay(game);
        return game;
    }

    /** Frames until the condition holds, at most max. */
    static boolean until(PacManScreen game, int max, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            frames(game, 1);
        }
        return condition.getAsBoolean();
    }

    /** Stops a ghost: it neither leaves the house nor moves. */
    static void hold(GhostAI ghost) {
        ghost.speed = ghost.frightenedSpeed = ghost.tunnelSpeed = ghost.scatterLength = ghost.chaseLength = 0;
    }

    private static Graphics screen;

    /** Runs frames of 50 ms, as GameCanvas.run does: update, then paint. */
    static void frames(PacManScreen game, int count) {
        if (screen == null) {
            screen = Image.createImage(240, 310).getGraphics();
        }
        for (int i = 0; i < count; i++) {
            SystemData.frameTime = 50L;
            game.update();
            game.paint(screen);
        }
    }

    /** Runs frames until the game reaches play (state 3). */
    static void untilPlay(PacManScreen game) {
        for (int i = 0; i < 400 && game.settings.state != 3; i++) {
            frames(game, 1);
        }
    }
}
