/*
 * Plays a booted game through the Phone helpers and checks where the screen, maze, player, ghosts
 * and fruit meet. The tests cover a death costing one life before play resumes, the seventieth dot
 * bringing the fruit onto a lane row, the next ghost let out by its dot counter or by the release
 * timer, and an energizer turning all the ghosts frightened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The jobs that run through the names PacManScreen, Maze, PuckmanAI and FruitAI share. */
public class JoinsTest {
    private PacManScreen game;
    private GameSettings settings;

    @Before
    public void play() throws Exception {
        Phone.bootStopped();
        game = Phone.playing();
        settings = game.settings;
    }

    @Test
    public void afterADeathOneLifeIsGoneAndThePlayerWalksOn() {
        int lives = settings.lives;
        GhostAI ghost = settings.ghosts[0];
        // A ghost that is not frightened, on the player's tile, makes the next frame a fatal
        // touch: player state 1.
        ghost.posX = settings.pacman.posX;
        ghost.posY = settings.pacman.posY;
        ghost.tileX = settings.pacman.tileX;
        ghost.tileY = settings.pacman.tileY;
        Phone.frames(game, 1);
        assertEquals(1, settings.pacman.state);
        // State 10 comes after the life is gone; state 3 follows when the player moves again.
        assertTrue(Phone.until(game, 100, () -> settings.state == 10));
        assertEquals(lives - 1, settings.lives);
        assertTrue(Phone.until(game, 100, () -> settings.state == 3));
        int startX = settings.pacman.posX;
        Phone.frames(game, 10);
        assertNotEquals(startX, settings.pacman.posX);
    }

    @Test
    public void theSeventiethDotBringsTheFruitOnATunnelRow() {
        settings.dotsEaten = 69;
        assertTrue(Phone.until(game, 50, () -> settings.dotsEaten == 70));
        Phone.frames(game, 1);
        // The first fruit's kind is taken from row 0 of fruitTable, and it appears on one of the
        // two lane rows of the current maze.
        assertEquals(settings.fruit.fruitTable[0][1], settings.fruitKind);
        byte[][] lanes = settings.spawnPoints[settings.mazeIndex];
        assertTrue(settings.fruit.tileY == lanes[0][2] || settings.fruit.tileY == lanes[1][2]);
    }

    @Test
    public void theDotCounterLetsTheNextGhostOut() {
        // At the start ghost 1 is already out or walking out, while ghost 2 still waits in the
        // house.
        assertNotEquals(0, settings.ghosts[1].releaseState);
        assertEquals(0, settings.ghosts[2].releaseState);
        settings.releaseCounter2 = settings.releaseLimit2 - 1;
        assertTrue(Phone.until(game, 50, () -> settings.dotsEaten == 1));
        Phone.frames(game, 1);
        assertEquals(3, settings.ghosts[2].releaseState);
        // Only ghost 2 is let out; ghost 3 keeps waiting for its own count.
        assertEquals(0, settings.ghosts[3].releaseState);
    }

    @Test
    public void aPlayerWhoEatsNothingLetsTheNextGhostOutAfterTheReleaseTime() {
        for (int i = 0; i < 4; i++) {
            Phone.hold(settings.ghosts[i]);
        }
        // With both movement masks zero the player eats nothing, so only the release timer can let
        // ghost 2 out.
        settings.pacman.moveReadyMask = settings.pacman.moveReadyMaskAlt = 0;
        Phone.frames(game, 1);
        settings.releaseTimer = 0;
        // frames of 50 ms: the timer follows the clock, however many fixed steps a frame runs
        int frames = settings.releaseThreshold / 50;
        // Ghost 2 is still in two frames short of the threshold, and four frames later it has
        // passed it. For example, a 4000 ms threshold gives 80 frames: ghost 2 is still in after
        // 78 and out after 82.
        Phone.frames(game, frames - 2);
        assertEquals(0, settings.ghosts[2].releaseState);
        Phone.frames(game, 4);
        assertEquals(3, settings.ghosts[2].releaseState);
    }

    @Test
    public void anEnergizerTurnsTheGhostsToTheFrightenedSprites() {
        int speed = settings.ghosts[1].speed;
        settings.grid[17 * 32 + 24] = 20;
        assertTrue(Phone.until(game, 50, () -> settings.ghosts[0].frightened));
        for (int i = 0; i < 4; i++) {
            // All four show sprite 17 in place of their own 2 * index + 1.
            assertEquals(17, settings.ghosts[i].sprite);
        }
        // Fright does not change speed: GhostAI.advance reads frightenedSpeed while a ghost is
        // frightened.
        assertEquals(speed, settings.ghosts[1].speed);
        assertEquals(settings.fruitTimeout, settings.frightenedTimer, 10);
    }
}
