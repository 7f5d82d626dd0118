/*
 * Feeds accelerometer readings straight into the canvas's listener and checks how the layout
 * switches. Two readings tilted one way turn the wide layout on, and two the other way turn it
 * off. An arrow pressed and released between ticks is left not held, and a layout change leaves a
 * paused game paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.sensor.Data;

import org.junit.Test;

public class TiltTest {

    private static void reading(final int x, final int y) {
        // Each lambda implements Data's single method, so channel one carries x and channel two
        // carries y; no sensor connection is passed.
        SystemData.canvas.dataReceived(null, new Data[] {() -> new int[] {x}, () -> new int[] {y}}, false);
    }

    @Test
    public void twoTiltedReadingsTurnTheWideLayoutOnAndTwoTheOtherWayOff() throws Exception {
        Phone.bootStopped();
        reading(300, 0);
        assertFalse(SystemData.isWideScreen);
        reading(300, 0);
        assertTrue(SystemData.isWideScreen);
        reading(0, 300);
        assertTrue(SystemData.isWideScreen);
        reading(0, 300);
        assertFalse(SystemData.isWideScreen);
    }

    @Test
    public void anArrowPressedAndLetGoInTheWideLayoutIsNoLongerHeld() throws Exception {
        Phone.bootStopped();
        reading(300, 0);
        reading(300, 0);
        assertTrue(SystemData.isWideScreen);
        GameCanvas canvas = SystemData.canvas;
        // tick is private, so the test reaches it by reflection.
        Method tick = GameCanvas.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        tick.invoke(canvas);
        int up = canvas.getKeyCode(Canvas.UP);
        canvas.keyPressed(up);
        canvas.keyReleased(up);
        tick.invoke(canvas);
        assertEquals(0, SystemData.keysHeld & 15);
        // Two readings the other way turn the wide layout off again on the shared canvas.
        reading(0, 300);
        reading(0, 300);
    }

    @Test
    public void aTiltRightAfterPausingKeepsTheGamePaused() throws Exception {
        Phone.bootStopped();
        PacManScreen game = Phone.playing();
        game.pause();
        game.onLayoutChanged();
        Phone.frames(game, 2);
        assertTrue(game.settings.paused);
    }
}
