import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class MidletStartTest {

    @Test
    public void startsWithTheSplashThenAsksForSound() throws Exception {
        Phone.boot();
        assertSame(SystemData.canvas, Display.getDisplay(SystemData.midlet).getCurrent());
        // the splash shows no labels; the sound question brings Yes and No
        assertFalse(SystemData.canvas.hasLabels());
        for (int wait = 0; !SystemData.canvas.hasLabels() && wait < 200; wait++) {
            Thread.sleep(50);
        }
        assertTrue(SystemData.canvas.hasLabels());
        Thread.sleep(200);
        // the question's box is drawn in the middle of the screen
        int[] row = new int[240];
        SystemData.canvas.backBuffer.getRGB(row, 0, 240, 0, 155, 240, 1);
        int boxEdges = 0;
        for (int x = 0; x < 240; x++) {
            if ((row[x] & 0xffffff) == 0xff1c9c) {
                boxEdges++;
            }
        }
        assertEquals(2, boxEdges);
    }
}
