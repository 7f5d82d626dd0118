/*
 * Boots the phone without running the game. It then checks that one help page wraps to no wider
 * than 234 pixels, with only its heading flagged as centred and its text kept intact. It also
 * checks that a long dialog stays inside the 240-pixel screen on more than two lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameFontTest {

    @Test
    public void aHelpPageWrapsToTheScreenWithItsHeadingsCentred() throws Exception {
        Phone.bootStopped();
        Object[] page = GameFont.wrapLines(-3, SystemData.helpSections[2], 234);
        String[] lines = (String[]) page[0];
        int[] flags = (int[]) page[1];
        assertEquals(lines.length, flags.length);
        StringBuffer words = new StringBuffer();
        int centred = 0;
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], GameFont.stringWidth(-3, lines[i]) <= 234);
            // wrapLines flags every line of a "<C>" paragraph, so this check also requires the
            // heading to fit on one line.
            assertEquals(lines[i], lines[i].equals("GAME MODES:"), flags[i] != 0);
            centred += flags[i];
            words.append(lines[i]).append(' ');
        }
        assertEquals(1, centred);
        assertTrue(words.toString().contains("Normal: Tuned for handset play, a little slower."));
        // addWrapped always adds its last line, even an empty one, so the page must end in an
        // empty paragraph.
        assertEquals("", lines[lines.length - 1]);
    }

    @Test
    public void aDialogWrapsInsideTheScreen() throws Exception {
        Phone.bootStopped();
        TextBox box = new TextBox("A LONG QUESTION THAT CANNOT FIT ON ONE LINE OF THE SCREEN, SO IT IS WRAPPED BY WORDS.");
        assertTrue(box.x >= 0 && box.x + box.width <= 240);
        assertTrue(box.height > 2 * GameFont.getHeight(0));
    }
}
