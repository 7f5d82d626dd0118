/*
 * Drives new games frame by frame with the canvas loop stopped. The tests check the ready phase,
 * the lives each saved game mode gives, that an arrow moves the player, and that the timed trial
 * ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void aNewGameShowsReadyThenPlaysUnderTheArrowKeys() throws Exception {
        Phone.bootStopped();
        SystemData.gameMode = 1;
        SystemData.dataStorage.save();
        PacManScreen game = Phone.newGame();
        assertEquals(2, game.settings.state);
        assertEquals(3, game.settings.lives);
        // At 50 ms a frame, the ready state (2) still holds after 3.5 s and gives way to play
        // (state 3) within the next 0.75 s.
        Phone.frames(game, 70);
        assertEquals(2, game.settings.state);
        Phone.frames(game, 15);
        assertEquals(3, game.settings.state);
        assertTrue(SystemData.canvas.hasLabels());
        // the arrow key held in keysHeld turns the player round, to the right on screen
        int startX = game.settings.pacman.posX;
        SystemData.keysHeld = 8;
        Phone.frames(game, 5);
        SystemData.keysHeld = 0;
        assertTrue(game.settings.pacman.posX < startX);
        // The countdown has dropped below 30000 ms, which shows that it ran during these frames of
        // play.
        assertTrue(game.settings.timeLeft < 30000L);
    }

    @Test
    public void easyModeGivesFiveLives() throws Exception {
        Phone.bootStopped();
        SystemData.gameMode = 2;
        SystemData.dataStorage.save();
        assertEquals(5, Phone.newGame().settings.lives);
    }

    @Test
    public void theTrialEndsWhenItsThirtySecondsRunOut() throws Exception {
        Phone.bootStopped();
        PacManScreen game = Phone.newGame();
        Phone.untilPlay(game);
        // the countdown follows the clock: the last millisecond runs out between two frames
        game.settings.timeLeft = 1L;
        Phone.frames(game, 1);
        // The sleep lets at least one millisecond of clock time pass, so the second frame finds
        // the last millisecond gone.
        Thread.sleep(5);
        Phone.frames(game, 1);
        assertEquals(37, game.settings.state);
        Phone.frames(game, 45);
        assertTrue(game.settings.state >= 38);
    }
}
