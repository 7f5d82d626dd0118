import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.sensor.Data;

import org.junit.Test;

public class TiltTest {

    private static void reading(final int x, final int y) {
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
}
